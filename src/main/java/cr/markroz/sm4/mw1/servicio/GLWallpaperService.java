/*
 * Runs the live wallpaper: each engine the system asks for builds a WallpaperView on its own
 * surface holder and a WallpaperServiceRenderer that draws into it, then forwards the engine's
 * surface and visibility events to that view. Frames are drawn only when requested, and the render
 * thread is stopped whenever the wallpaper is hidden or destroyed.
 */
package cr.markroz.sm4.mw1.servicio;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import cr.markroz.sm4.mw1.preview.WallpaperView;
import cr.markroz.sm4.mw1.render.wallpaper.WallpaperServiceRenderer;

/**
 * The live wallpaper: each engine draws the saved setup through a WallpaperServiceRenderer on a
 * WallpaperView over the engine's surface.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    public class GLEngine extends Engine {
        private WallpaperView view;
        private WallpaperServiceRenderer renderer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The engine's holder goes to the view, so GL draws on the wallpaper surface rather
            // than on a window of the view's own.
            view = new WallpaperView(GLWallpaperService.this, surfaceHolder);
            renderer = new WallpaperServiceRenderer(GLWallpaperService.this, view);
            view.setRenderer(renderer);
            view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            view.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            view.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            view.surfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // On showing, the view resumes before the renderer checks for a changed setup; on
            // hiding, the render thread stops before the view pauses.
            if (visible) {
                view.onResume();
                renderer.reloadIfChanged();
            } else {
                renderer.stopRenderThread();
                view.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The render thread is stopped before the view lets go of its GL side.
            renderer.stopRenderThread();
            view.onDestroy();
        }
    }
}
