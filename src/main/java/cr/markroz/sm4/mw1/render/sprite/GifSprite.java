/*
 * Shows an animated GIF as one textured quad. readGif must run first: it reads the total duration
 * through GifDrawable, decodes the frames with GifDecoder, and sets the frame count, size,
 * vertices and texture coordinates from the activity's scale factors. loadTexture then uploads
 * each frame to the renderer in consecutive slots starting at the given index, drops the decoder
 * and unlocks the activity. draw binds the slot of the current frame, which advanceFrame chooses
 * by elapsed time.
 */
package cr.markroz.sm4.mw1.render.sprite;

import android.graphics.Bitmap;
import android.util.Log;

import cr.markroz.sm4.mw1.activity.Configura_GIF_Activity;
import cr.markroz.sm4.mw1.render.Sprite;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.util.GifDecoder;

import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GifSprite extends Sprite {
    private GifDecoder decoder;
    /**
     * Total animation length in milliseconds; 1000 until readGif stores the file's value.
     */
    private int duration = 1000;
    protected int frameIndex = -1;
    private long lastFrameMillis = 0;
    private Configura_GIF_Activity activity;
    private GifDecoder previousDecoder;
    public GifSprite(Configura_GIF_Activity activity, String path, float x, float y, float width, float height, boolean visible,  WallpaperRenderer renderer) {
        super(path,x,y,width,height,visible,renderer);
        this.activity = activity;
        this.setAnimated(true);
    }

    /**
     * Base slot plus the current frame, so base 3 and frame 2 give slot 5.
     */
    private int textureIndex() {
        return getTextureIndex() + advanceFrame(duration);
    }

    @Override
    public void loadTexture(int index) {
        this.setTextureIndex(index);
        decoder.advance();
        Bitmap img1 = Bitmap.createBitmap(decoder.getNextFrame());
        renderer.loadTexture(index,img1,this);

         
        for (int i = 1; i < decoder.frameCount; i++) {
            decoder.advance();
            Bitmap img = Bitmap.createBitmap(decoder.getNextFrame());

            renderer.loadTexture(index + i, img, this);
        }

        decoder.framePointer = 0;
        decoder.clear();
        this.decoder = null;
        activity.unlock();
    }


    
    @Override
    public void draw(GL10 gl10) {
        if(renderer.getTextureIds() != null) {
            if (this.blend) {
                gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }
            gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glBindTexture(GL10.GL_TEXTURE_2D, renderer.getTextureIds()[textureIndex()]);

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder());

            FloatBuffer vertexBuffer = byteBuffer.asFloatBuffer();
            vertexBuffer.put(vertices);
            vertexBuffer.rewind();
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

            gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
            gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            if (this.blend) {
                gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ZERO);
            }
        }
    }

    /**
     * With gifSpeed -1, each frame lasts duration / frame ms in integer division, for example 1000
     * / 10 = 100 ms; otherwise each frame lasts gifSpeed ms. frameIndex starts at -1 and
     * lastFrameMillis at 0, so the first call moves to frame 0, and later steps wrap modulo frame.
     */
    public int advanceFrame(int duration) {
        long speed = getRenderer().getGifSpeed();

        long now = System.currentTimeMillis();

        // Avanza si ha pasado el tiempo necesario
        if (speed == -1 ? now > lastFrameMillis + duration / frame : now > lastFrameMillis + getRenderer().getGifSpeed()) {
            lastFrameMillis = System.currentTimeMillis();
            frameIndex = (frameIndex + 1) % frame; // Avanza y repite cuando llega al final
        }

        return frameIndex;
    }

    @Override
    public void readGif() {
        File filePath = new File(texturePath);
        try {
            GifDrawable gifFromFile = new GifDrawable(filePath);

            this.duration = gifFromFile.getDuration();

                Log.e("GifSprite", duration + " ");

            gifFromFile.e();

            blend = activity.isAlphaEnabled();

            decoder = new GifDecoder();
            decoder.read(new FileInputStream(filePath), filePath.length());
            frame = decoder.frameCount;

            this.imageHeight = decoder.height;
            this.imageWidth = decoder.width;

            this.updateSize(decoder.width*activity.getScaleX(), decoder.height*activity.getScaleY());

            this.vertices = new float[]{position.x, position.y, 0.0f,
                    position.x+decoder.width*activity.getScaleX(), position.y, 0.0f,
                    position.x, position.y+decoder.height*activity.getScaleY(), 0.0f,
                    position.x+decoder.width*activity.getScaleX(), position.y+decoder.height*activity.getScaleY(), 0.0f};

            // Texture corners follow the same order as the vertices, so the image's top-left maps
            // to the quad's top-left.
            float[] texturesRect = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
            this.texCoordBuffer = ByteBuffer.allocateDirect(texturesRect.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(texturesRect)
                    .rewind();

            this.setAnimated(true);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        if (previousDecoder != null) {
            previousDecoder.release();
            previousDecoder.clear();
            previousDecoder = null;
        }
    }
}
