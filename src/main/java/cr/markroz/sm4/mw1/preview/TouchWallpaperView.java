package cr.markroz.sm4.mw1.preview;

import android.view.MotionEvent;

import cr.markroz.sm4.mw1.activity.view.RenderActivity;
import cr.markroz.sm4.mw1.render.wallpaper.GifRenderer;
import cr.markroz.sm4.mw1.screen.ResizableGLSurfaceView;
import cr.markroz.sm4.mw1.util.ScreenSize;

/**
 * The setup screens' GL preview: draws through its own GifRenderer, rendering when asked, and
 * drags the picture with the finger unless locked. Locked until a picture is shown.
 */
public class TouchWallpaperView extends ResizableGLSurfaceView {
    private final GifRenderer render;
    private boolean bloqueado = true;

    public TouchWallpaperView(RenderActivity activity) {
        super(activity);
        render = new GifRenderer(activity, this);
        setRenderer(render);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public GifRenderer getRender() {
        return render;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!bloqueado && render.mainSprite != null) {
            render.onTouchEvent(event);
        }
        return true;
    }

    public void loadImage(RenderActivity activity, String path) {
        render.loadGifFromView(activity, path);
    }

    public void loadImageAt(RenderActivity activity, String path, float x, float y) {
        render.loadGifFromViewAt(activity, path, x, y);
    }

    public void setImageScaleX(float scaleX) {
        if (render.mainSprite != null) render.scaleWidth(scaleX);
    }

    public void setImageScaleY(float scaleY) {
        if (render.mainSprite != null) render.scaleHeight(scaleY);
    }

    public void setScale(float scaleX, float scaleY) {
        if (render.mainSprite != null) render.scaleBoth(scaleX, scaleY);
    }

    public void setAlphaEnabled(boolean alpha) {
        if (render.mainSprite != null) render.setBlend(alpha);
    }

    /**
     * Where the picture's top left corner is on the screen, in pixels.
     */
    public ScreenSize getImagePosition() {
        return render.getSpritePosition();
    }

    /**
     * Lets go of the GL side: stops the render thread and frees the textures.
     */
    public void reset() {
        render.stopRenderThread();
        render.releaseTextures();
    }
}
