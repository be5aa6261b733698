/*
 * Shows an animated GIF as a textured quad, with one OpenGL texture per frame. The constructor
 * reads the loop's play time through GifDrawable, decodes the frames with GifDecoder and builds a
 * quad at the given position, scaled by scaleX and scaleY. loadTexture uploads the frames to
 * consecutive texture slots starting at the given index and then drops the decoder. Each draw
 * binds the slot of the current frame, which advances by elapsed wall-clock time.
 */
package cr.markroz.sm4.mw1.b.sprite;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import cr.markroz.sm4.mw1.render.Sprite;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.util.GifDecoder;
import pl.droidsonroids.gif.GifDrawable;

public class GifSprite extends Sprite{

    /**
     * Holds decoded frames only between construction and loadTexture, which releases it and sets
     * it to null.
     */
    private GifDecoder decoder;
    /**
     * Play time of one loop in milliseconds as reported by GifDrawable; it stays 1000 if reading
     * fails first.
     */
    private int duration = 1000;
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Starts at -1 so that the first advance lands on frame 0.
     */
    protected int frameIndex = -1;
    /**
     * Wall-clock time of the last frame change; its starting value of 0 makes the first call
     * advance at once.
     */
    private long lastFrameTime = 0;

    public GifSprite(String path, float x, float y, float scaleX, float scaleY, boolean alpha, WallpaperRenderer renderer) {
        super(path, renderer);
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        this.blend = renderer.isAlpha();

        File file = new File(path);
        setPosition(x, y);

        decoder = new GifDecoder();
        try {
            GifDrawable gifDrawable = new GifDrawable(file);
            duration = gifDrawable.getDuration();
            Log.e("GifSprite", duration + " ");
            gifDrawable.e();
            FileInputStream in = new FileInputStream(file);

            decoder.read(in, file.length());
            // frame holds the frame count and serves as the modulus in getCurrentFrame.
            frame = decoder.frameCount;
            // Marks it as having several frames, so the renderer makes room for all of them.
            setAnimated(true);
            Log.e("GifSprite", "" + duration);
            float width = decoder.width * scaleX;
            float height = decoder.height * scaleY;
            updateSize(width, height);
            vertices = new float[] {
                       x, y, 0.0f, //V1 - bottom left
                    x + width, y , 0.0f, //V2 - bottom right
                     x, y + height, 0.0f, //V3 - top left
                    x + width, y + height, 0.0f //V4 - top right
            };
            float[] texCoords = {
                    0.0f, 0.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 1.0f
            };
            setBlend(true);
            // The texture coordinates map the whole frame onto the quad, from (0,0) at V1 to (1,1)
            // at V4.
            texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(texCoords).rewind();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the renderer's GIF speed is -1, each frame is held for the loop time divided by the
     * frame count; 1000 ms over 10 frames gives 100 ms. Any other value is used directly as the
     * hold time in ms. Each call moves at most one frame and wraps to 0 after the last.
     */
    private int getCurrentFrame(int frameDuration){
        long speed = getRenderer().getGifSpeed();

        if (speed == -1){
            if (System.currentTimeMillis() > lastFrameTime + (frameDuration / frame)){
                lastFrameTime = System.currentTimeMillis();
                frameIndex = (frameIndex + 1) % frame;
            }
        } else {
            if (System.currentTimeMillis() > lastFrameTime + getRenderer().getGifSpeed()){
                lastFrameTime = System.currentTimeMillis();
                frameIndex = (frameIndex + 1) % frame;
            }
        }

        return frameIndex;
    }

    /**
     * Frame n lives in texture slot index+n, as loadTexture lays them out; calling this also moves
     * the animation clock.
     */
    private int currentTextureIndex(){
        return getTextureIndex() + getCurrentFrame(duration);
    }

    /**
     * The decoder is advanced before every read, so the first read yields frame 0 and frames
     * 1..frameCount-1 go to index+1 onward. Because the decoder is set to null at the end, this
     * can run only once per instance.
     */
    @Override
    public void loadTexture(int index) {
        setTextureIndex(index);
        decoder.advance();
        Bitmap bitmap = Bitmap.createBitmap(decoder.getNextFrame());
        renderer.loadTexture(index, bitmap, this);
        for (int i = 1; i < decoder.frameCount; i++){
            decoder.advance();
            bitmap = Bitmap.createBitmap(decoder.getNextFrame());
            renderer.loadTexture(index + i, bitmap, this);
        }
        decoder.framePointer = 0;
        decoder.release();
        decoder = null;
    }

    @Override
    public void draw(GL10 gl) {
            if (renderer.getTextureIds() != null){
                if (blend){
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                }
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

                gl.glBindTexture(GL10.GL_TEXTURE_2D, renderer.getTextureIds()[currentTextureIndex()]);

                // The vertex buffer is rebuilt from vertices on each draw, so changes to vertices
                // show on the next frame.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices).rewind());
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                if (blend){
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ZERO);
                }

            }

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
