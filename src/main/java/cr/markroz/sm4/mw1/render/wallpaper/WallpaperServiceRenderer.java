/*
 * Rebuilds the service's wallpaper sprite from saved settings. reset loads the preferences, then a
 * worker picks a sprite class by imageType and queues startLoad on the screen's event queue.
 */
package cr.markroz.sm4.mw1.render.wallpaper;

import android.content.Context;

import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.b.sprite.GifSprite;
import cr.markroz.sm4.mw1.b.sprite.ScrollingSprite;
import cr.markroz.sm4.mw1.b.sprite.StaticSprite;
import cr.markroz.sm4.mw1.preview.WallpaperView;

public class WallpaperServiceRenderer extends WallpaperRenderer {

    public WallpaperServiceRenderer(Context context, WallpaperView screen) {
        super(context, screen, false);
    }

    @Override public void reset() {
        super.reset();
        loading = true;
        loadPrefs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // imageType 1 builds a GifSprite from imagePath with the filter, 2 a
                // ScrollingSprite plus sensor registration, 3 a StaticSprite; any other value
                // assigns nothing.
                if (imageType == 1) {
                    mainSprite = new GifSprite(imagePath, position.x, position.y, scaleX, scaleY, filter, WallpaperServiceRenderer.this);
                } else if (imageType == 2) {
                    mainSprite = new ScrollingSprite(position.x, position.y, scaleX, scaleY, WallpaperServiceRenderer.this);
                    registerSensors();
                } else if (imageType == 3) {
                    mainSprite = new StaticSprite(position.x, position.y, scaleX, scaleY, WallpaperServiceRenderer.this);
                }

                screen.queueEvent(new Runnable() { @Override public void run() { startLoad(); } });
            }
        }).start();
    }

}
