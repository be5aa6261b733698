/*
 * Builds a wallpaper preview around one sprite that is swapped in the background. Each of the four
 * load methods starts a worker that sets recreating, clears ready and waits for the inherited
 * drawing flag to clear. The worker then releases the current sprites, builds a new sprite into
 * pendingSprite and queues reset on the screen's event queue. reset moves pendingSprite into
 * mainSprite on another worker, reads GIF data for animated sprites and queues startLoad back. The
 * touch, scale, blend and position calls dereference mainSprite, so calling them before a sprite
 * is installed throws NullPointerException.
 */
package cr.markroz.sm4.mw1.render.wallpaper;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import cr.markroz.sm4.mw1.activity.Configura_GIF_Activity;
import cr.markroz.sm4.mw1.activity.view.RenderActivity;
import cr.markroz.sm4.mw1.render.Sprite;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.render.sprite.ImageSprite;
import cr.markroz.sm4.mw1.render.sprite.GifSprite;
import cr.markroz.sm4.mw1.screen.ResizableGLSurfaceView;
import cr.markroz.sm4.mw1.util.ScreenSize;

public class GifRenderer extends WallpaperRenderer {

    /**
     * Holds the sprite a load method built until reset's worker copies it into mainSprite; it is
     * written and read on different threads.
     */
    Sprite pendingSprite = null;

    public GifRenderer(Context context, ResizableGLSurfaceView screen) {
        super(context, screen, true);
    }

    public void scaleBoth(float x, float y) {
        // X is scaled by getImageWidth and y by getImageHeight. For example, x = 10 with an image width of 2
        // gives 20.
        mainSprite.setBounds(x * mainSprite.getImageWidth(), y * mainSprite.getImageHeight());
    }

    /**
     * Uses raw screen coordinates: ACTION_DOWN records the touch offset and each ACTION_MOVE
     * recenters the sprite on the new point; every other action is ignored.
     */
    public void onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mainSprite.setTouchOffset(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mainSprite.centerOn(x, y);
                break;
        }
    }

    /**
     * Loads a GifSprite using the host's filter, with zeros where loadGifAt passes its x and y.
     */
    public void loadGif(final Configura_GIF_Activity host, final String path) {
        new Thread(new Runnable() {
            @Override public void run() {
                recreating = true;
                ready = false;
                // Polls in 10 ms steps until the current frame finishes, so sprites are not
                // released mid-draw; an interrupt is only printed and the wait goes on.
                while (drawing) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                releaseSprites();
                if (pendingSprite != null) {
                    pendingSprite = null;
                }
                pendingSprite = new GifSprite(host, path, 0, 0, 0, 0, host.getFilter(), GifRenderer.this);
                // reset is queued rather than called here, so it runs on the screen's thread
                // instead of this worker.
                screen.queueEvent(new Runnable() {
                    @Override public void run() {
                        reset();
                    }
                });
            }
        }).start();
    }

    /**
     * Same sequence as loadGif, but the GifSprite is placed at x, y.
     */
    public void loadGifAt(final Configura_GIF_Activity host, final String path, final float x, final float y) {
        new Thread(new Runnable() {
            @Override public void run() {
                recreating = true;
                ready = false;
                while (drawing) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                releaseSprites();
                if (pendingSprite != null) {
                    pendingSprite = null;
                }
                pendingSprite = new GifSprite(host, path, x, y, 0, 0, host.getFilter(), GifRenderer.this);
                screen.queueEvent(new Runnable() {
                    @Override public void run() {
                        reset();
                    }
                });
            }
        }).start();
    }

    /**
     * Same sequence, but builds an ImageSprite for a RenderActivity and passes no filter.
     */
    public void loadGifFromView(final RenderActivity activity, final String path) {
        new Thread(new Runnable() {
            @Override public void run() {
                recreating = true;
                ready = false;
                while (drawing) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                releaseSprites();
                if (pendingSprite != null) {
                    pendingSprite = null;
                }
                pendingSprite = new ImageSprite(activity, path, 0, 0, 0, 0, GifRenderer.this);
                screen.queueEvent(new Runnable() {
                    @Override public void run() {
                        reset();
                    }
                });
            }
        }).start();
    }

    /**
     * As loadGifFromView, with the ImageSprite placed at x, y.
     */
    public void loadGifFromViewAt(final RenderActivity activity, final String path, final float x, final float y) {
        new Thread(new Runnable() {
            @Override public void run() {
                recreating = true;
                ready = false;
                while (drawing) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                releaseSprites();
                if (pendingSprite != null) {
                    pendingSprite = null;
                }
                pendingSprite = new ImageSprite(activity, path, x, y, 0, 0, GifRenderer.this);
                screen.queueEvent(new Runnable() {
                    @Override public void run() {
                        reset();
                    }
                });
            }
        }).start();
    }

    public void setBlend(boolean blend) {
        mainSprite.setBlend(blend);
    }

    /**
     * width multiplies the image width: 1.5 on an image 200 wide sets 300.
     */
    public void scaleWidth(float width) {
        mainSprite.setWidth(width * mainSprite.getImageWidth());
    }

    /**
     * height multiplies the image height the same way: 0.5 on an image 400 high sets 200.
     */
    public void scaleHeight(float height) {
        mainSprite.setHeight(height * mainSprite.getImageHeight());
    }

    /**
     * Sets loading before the swap. If pendingSprite is null, mainSprite becomes null too.
     * startLoad is queued back onto the GL thread after the swap.
     */
    @Override public void reset() {
        super.reset();
        loading = true;
        new Thread(new Runnable() {
            @Override public void run() {
                mainSprite = pendingSprite;
                // readGif runs on this worker, off the screen's thread, and only for animated
                // sprites.
                if (mainSprite != null && mainSprite.isAnimated()) {
                    mainSprite.readGif();
                }
                // startLoad is queued only after readGif has returned, so it sees the fully read
                // sprite.
                screen.queueEvent(new Runnable() { @Override public void run() { startLoad(); } });
            }
        }).start();
    }

    public ScreenSize getSpritePosition() {
        return mainSprite.getPosition();
    }

    /**
     * Queued so that glDeleteTextures runs on the screen's thread where gl is used; a null sprite
     * or gl is caught and logged rather than thrown to the caller.
     */
    public void releaseTextures() {
        screen.queueEvent(new Runnable() {
            @Override public void run() {
                try {
                    mainSprite.onPause();
                    if (textureIds != null)
                        gl.glDeleteTextures(textureIds.length, textureIds, 0);
                } catch (NullPointerException exception) {
                    Log.e("Error", exception.getLocalizedMessage());
                }
            }

        });
    }
}
