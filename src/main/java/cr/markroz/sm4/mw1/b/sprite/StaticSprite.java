/*
 * Draws the stored wallpaper bitmap as a fixed quad at the given position, scaled by scaleX and
 * scaleY. The constructor only records placement and blending. loadTexture loads the bitmap,
 * builds the vertices and texture coordinates, and uploads the bitmap under the given index.
 */
package cr.markroz.sm4.mw1.b.sprite;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import cr.markroz.sm4.mw1.render.Sprite;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.util.WallpaperStorage;

public class StaticSprite extends Sprite{

    private float scaleX = 1f;
    private float scaleY = 1f;

    /**
     * The position has to be set here, because loadTexture builds the vertices from it.
     */
    public StaticSprite(float x, float y, float scaleX, float scaleY, WallpaperRenderer renderer){
        super();
        this.renderer = renderer;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.blend = renderer.isAlpha();
        setPosition(x,y);
    }

    @Override
    public void loadTexture(int index){
        setTextureIndex(index);

        // A null bitmap throws at getWidth. It is logged below and passed on, so the renderer stops
        // loading and leaves this sprite undrawn.
        try {
            Bitmap bitmap = WallpaperStorage.loadWallpaperBitmap(renderer.getContext());
            updateSize(bitmap.getWidth() * scaleX, bitmap.getHeight() * scaleY);
            vertices = new float[] {
                     this.position.x, this.position.y, 0.0f, //V1 - bottom left
                    this.position.x + size.x, this.position.y, 0.0f, //V2 - bottom right
                    this.position.x, this.position.y + size.y, 0.0f, //V3 - top left
                    this.position.x + size.x, this.position.y + size.y, 0.0f //V4 - top right
            };
            // The whole bitmap maps onto the quad, from (0,0) at V1 to (1,1) at V4.
            float[] texCoords = {
                    0.0f, 0.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 1.0f
            };

            // Rewound to 0 so that GL reads from the first coordinate.
            texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(texCoords);
            texCoordBuffer.position(0);
            renderer.loadTexture(index, bitmap, this);
        } catch (NullPointerException e){
            e.printStackTrace();
            throw e;
        }
    }
}
