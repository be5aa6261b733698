package cr.markroz.sm4.mw1.preview;

import android.content.Context;
import android.view.SurfaceHolder;

import cr.markroz.sm4.mw1.screen.ResizableGLSurfaceView;

/**
 * The GL view of the live wallpaper. It has no window of its own: it draws on the surface of the
 * wallpaper engine that made it, whose holder it answers with.
 */
public class WallpaperView extends ResizableGLSurfaceView {
    private final SurfaceHolder holder;

    public WallpaperView(Context context, SurfaceHolder holder) {
        super(context);
        this.holder = holder;
    }

    @Override
    public SurfaceHolder getHolder() {
        // Null only while the view's own constructor runs.
        return holder != null ? holder : super.getHolder();
    }

    public void onDestroy() {
        super.onDetachedFromWindow();
    }
}
