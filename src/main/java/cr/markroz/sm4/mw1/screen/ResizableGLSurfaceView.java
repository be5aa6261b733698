/*
 * GLSurfaceView that requests an OpenGL ES 1 context, preserved across pause, and records the
 * display size in pixels at construction. getTamanio exposes the result. The size is set in up to
 * three steps, and each later step that succeeds overwrites the one before: DisplayMetrics, then
 * the raw size through reflection below API 17, then getRealSize through reflection from API 19.
 * Reflection failures are ignored, so the last value that succeeded stays.
 */
package cr.markroz.sm4.mw1.screen;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cr.markroz.sm4.mw1.util.ScreenSize;

public class ResizableGLSurfaceView extends GLSurfaceView {
    /**
     * Filled only in the constructor; getTamanio returns this same object rather than a copy.
     */
    private ScreenSize size;

    public ScreenSize getTamanio() {
        return this.size;
    }

    public ResizableGLSurfaceView(Context context) {
        super(context);
        // The 100 by 100 start is always overwritten. With a null display the DisplayMetrics
        // fields stay 0, each reflective invoke then throws and is ignored, and the size ends up 0
        // by 0.
        this.size = new ScreenSize(100.0f, 100.0f);
        // The client version has to be set before a renderer is attached, so it is done here at
        // construction.
        setEGLContextClientVersion(1);
        setPreserveEGLContextOnPause(true);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (display != null) {
            display.getMetrics(displayMetrics);
        }
        this.size.x = displayMetrics.widthPixels;
        this.size.y = displayMetrics.heightPixels;
        // Prefer the raw or real display size, which includes the system bars
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                this.size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                this.size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        }
        // getRealSize is only tried from API 19. On API 17 and 18 the DisplayMetrics values from
        // above are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Point point = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, point);
                this.size.x = point.x;
                this.size.y = point.y;
            } catch (Exception ignored) {
            }
        }
    }
}
