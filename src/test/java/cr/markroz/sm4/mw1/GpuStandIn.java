package cr.markroz.sm4.mw1;

import android.opengl.GLES10;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU under Robolectric, which has none: a GLSurfaceView runs its renderer's
 * onSurfaceCreated, queued events and requested frames in order on one thread of its own, with a
 * GL10 that draws nothing and only hands out texture ids. GLES10 reports a real maximum texture
 * size, and GLUtils keeps what it uploads. Named under shadows= in robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class GpuStandIn extends ShadowSurfaceView {
    private static final AtomicInteger textureIds = new AtomicInteger();
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                if (method.getName().equals("glGenTextures")) {
                    int[] ids = (int[]) args[1];
                    for (int i = 0; i < (int) args[0]; i++) {
                        ids[(int) args[2] + i] = textureIds.incrementAndGet();
                    }
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? false : type == int.class ? 0 : null;
            });
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        glThread.execute(() -> renderer.onSurfaceCreated(gl, null));
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        glThread.execute(event);
    }

    @Implementation
    protected void requestRender() {
        glThread.execute(() -> renderer.onDrawFrame(gl));
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Waits until the GL thread has run everything queued so far. */
    public void idle() throws Exception {
        glThread.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    /** Keeps a copy of each picture handed to the GPU, in order. */
    @Implements(GLUtils.class)
    public static class Uploads {
        public static final List<Bitmap> pictures = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            pictures.add(bitmap.copy(bitmap.getConfig(), false));
        }
    }

    @Implements(GLES10.class)
    public static class Gles {
        @Implementation
        protected static void glGetIntegerv(int pname, int[] params, int offset) {
            if (pname == GLES10.GL_MAX_TEXTURE_SIZE) {
                params[offset] = 4096;
            }
        }
    }
}
