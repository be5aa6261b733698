/*
 * Shows a still image file as a textured quad sized from the decoded bitmap and the view's scale
 * factors. The bitmap is shrunk when it exceeds the GPU texture limit, and activation after the
 * upload also unlocks the view.
 */
package cr.markroz.sm4.mw1.render.sprite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cr.markroz.sm4.mw1.activity.view.RenderActivity;
import cr.markroz.sm4.mw1.render.Sprite;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class ImageSprite extends Sprite {
    private RenderActivity view;

    public ImageSprite(RenderActivity view, String path, float x, float y, float width, float height,  WallpaperRenderer renderer) {
        super(path, x, y, width, height, renderer);
        this.view = view;
    }

    @Override
    public void loadTexture(int index) {
        this.setTextureIndex(index);
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap decoded = BitmapFactory.decodeFile(this.texturePath, options);
            Bitmap img;
            if (decoded.getWidth() > renderer.getMaxTextureSize() || decoded.getHeight() > renderer.getMaxTextureSize()) {
                float scale = renderer.fitScale(decoded);
                img = Bitmap.createScaledBitmap(decoded, (int) (decoded.getWidth() * scale), (int) (decoded.getHeight() * scale), false);
            } else {
                img = decoded;
            }

            this.blend = view.isAlphaEnabled();

            this.imageWidth = img.getWidth();
            this.imageHeight = img.getHeight();
            // The size is set before the vertices because they are built from it.
            this.updateSize(img.getWidth() * view.getScaleX(), img.getHeight() * view.getScaleY());

            this.vertices = new float[]{this.position.x, this.position.y, 0.0f,
                    this.position.x + this.size.x, this.position.y, 0.0f,
                    this.position.x, this.position.y + this.size.y, 0.0f,
                    this.position.x + this.size.x, this.position.y + this.size.y, 0.0f};

            float[] texturesRect = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
            this.texCoordBuffer = ByteBuffer.allocateDirect(texturesRect.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(texturesRect)
                    .rewind();

            renderer.loadTexture(index, img, this);

        } catch (NullPointerException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void draw(GL10 gl) {
        super.draw(gl);
    }

    @Override
    public void activate() {
        super.activate();
        this.view.unlock();
    }
}
