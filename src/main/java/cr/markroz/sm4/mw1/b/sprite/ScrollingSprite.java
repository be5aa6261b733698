/*
 * Draws the wallpaper bitmap as a quad that slides horizontally with device tilt. loadTexture
 * sizes the quad from the stored wallpaper and records its starting x as the rest position
 * offsetX. On each onUpdate, a tilt at or below -2 moves the sprite right toward a limit derived
 * from offsetX and the renderer's move range. A tilt at or above 2 moves it left while its right
 * edge stays beyond a limit tied to screen width, and any tilt in between eases it back to offsetX
 * through alignScroll. Steps are bounded by the renderer's speed, and very small steps are rounded
 * to zero.
 */
package cr.markroz.sm4.mw1.b.sprite;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import cr.markroz.sm4.mw1.render.Sprite;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.util.WallpaperStorage;

public class ScrollingSprite extends Sprite{

    /**
     * Resting x, captured in loadTexture; the tilt limits and alignScroll's target are measured
     * from it, so onUpdate before loadTexture works from 0.
     */
    private float offsetX = 0f;

    private float scaleX = 1f;
    private float scaleY = 1f;

    public ScrollingSprite(float x, float y, float scaleX, float scaleY, WallpaperRenderer renderer){
        super();
        this.renderer = renderer;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.blend = renderer.isAlpha();
        setPosition(x, y);
    }

    /**
     * Cuts the step by 10 percent when offsetX minus x is smaller than the step.
     */
    private float dampLeft(float moveBy){
        if (offsetX - position.x < moveBy){
            return moveBy * 0.9f;
        } else {
            return moveBy;
        }

    }

    /**
     * Same as dampLeft, but with the distance taken as x minus offsetX.
     */
    private float dampRight(float moveBy){
        if (position.x - offsetX < moveBy){
            return moveBy * 0.9f;
        } else {
            return moveBy;
        }
    }

    /**
     * The step toward offsetX is (offsetX - x) / speed; with speed 2 and x 50 pixels right of
     * offsetX it is -25 before clamping.
     */
    private void alignScroll(){

        float moveBy = (position.x - offsetX) / -renderer.getSpeed();
        // Steps smaller than 0.1 count as arrived and end the easing.
        if ((moveBy > 0 && moveBy < 0.1f) || (moveBy < 0 && moveBy > -0.1f))
            moveBy = 0;

        if (moveBy != 0) {

            // Caps the step at speed plus renderer.scale(0.1) in either direction.
            if (moveBy > 0 && moveBy > renderer.getSpeed() + getRenderer().scale(0.1f)) {
                moveBy = renderer.getSpeed() + getRenderer().scale(0.1f);
            } else if (moveBy < 0 && moveBy < -(renderer.getSpeed() + getRenderer().scale(0.1f))) {
                moveBy = -(renderer.getSpeed() + getRenderer().scale(0.1f));
            }

            // Picks the damping side by comparing x, biased by 40 speeds, with offsetX.
            if (position.x + renderer.getSpeed() * 40f > offsetX) {
                moveBy = dampRight(moveBy);
            } else if (position.x + renderer.getSpeed() * 40f < offsetX) {
                moveBy = dampLeft(moveBy);
            }

            // Steps smaller than 0.025 after damping are dropped.
            if ((moveBy > 0 && moveBy < 0.025f) || (moveBy < 0 && moveBy > -0.025f))
                moveBy = 0;

            if (moveBy != 0) {
                if (position.x + moveBy > offsetX || position.x + moveBy < offsetX) {
                    moveX(moveBy);
                }
            }
        }
    }

    @Override
    public void onUpdate(){
        // allowedOffset stays 0 in the dead zone, where alignScroll handles the movement.
        float allowedOffset = 0f;

        if (renderer.getTiltX() <= -2){

            // Left tilt: the limit is |offsetX| minus |offsetX·moveRange|, made negative. For
            // offsetX -200 and range 0.5 it is -100, so the sprite may slide from -200 to about
            // -100.
            float availableSpace = offsetX * renderer.getMoveRange();
            availableSpace = availableSpace < 0 ? availableSpace * -1 : availableSpace;

            float absOffsetX = offsetX < 0 ? offsetX * -1 : offsetX;

            allowedOffset = absOffsetX - availableSpace;
            if (allowedOffset > 0) allowedOffset *= -1;


            // More than 60 speeds from the limit, the sprite steps right by the full speed, but
            // never so far that x passes 0.
            if (position.x + (renderer.getSpeed() * 60f) < allowedOffset){

                if (position.x + renderer.getSpeed() <= 0f){
                    moveX(renderer.getSpeed());
                }

            } else {
                // Near the limit, the step is the remaining distance divided by 0.9·speed, dropped
                // below 0.1 and capped at speed. It is applied only if x stays below the limit and
                // at or below 0.
                if (position.x < allowedOffset){
                    float moveByBack = (position.x - allowedOffset) / -(renderer.getSpeed() * 0.9f);
                    if (moveByBack < 0.1f)
                        moveByBack = 0;
                    if (moveByBack > renderer.getSpeed())
                        moveByBack = renderer.getSpeed();

                    if (position.x + moveByBack < allowedOffset && position.x + moveByBack <= 0f) {
                        moveX(moveByBack);
                    }
                }
            }
        } else if (renderer.getTiltX() >= 2){

                // Right tilt: the free space is |size.x - |offsetX|| minus the screen width, and
                // the limit is that space times (1 - moveRange). A 2000-pixel sprite with offsetX
                // -200, a 1080 screen and range 0.5 gives a space of 720 and a limit of 360.
                float absOffsetX = offsetX < 0 ? offsetX * -1 : offsetX;
                float availableSpace = size.x - absOffsetX;
                availableSpace = availableSpace < 0 ? availableSpace * -1 : availableSpace;

                availableSpace -= renderer.getScreenWidth();
                float allowedPadding = renderer.getMoveRange() * availableSpace;
                allowedOffset = (availableSpace - allowedPadding);
                // Far from the limit, the sprite steps left by the speed while its right edge
                // stays at or past the screen width.
                if (position.x - (renderer.getSpeed() * 60f) + size.x - allowedOffset > renderer.getScreenWidth()){

                    if (position.x - renderer.getSpeed() + size.x >= renderer.getScreenWidth()){
                        position.x -= renderer.getSpeed();
                        moveX(-renderer.getSpeed());
                    }

                } else {
                    // Near the limit, the left-tilt easing is mirrored, keeping the right edge at
                    // or past the screen's right side.
                    if (position.x + size.x - allowedOffset > renderer.getScreenWidth()) {
                        float moveByBack = (renderer.getScreenWidth() - (position.x + size.x - allowedOffset)) / -(renderer.getSpeed() * 0.9f);
                        if (moveByBack < 0.1f)
                            moveByBack = 0;
                        if (moveByBack > renderer.getSpeed())
                            moveByBack = renderer.getSpeed();

                        if (position.x - moveByBack + size.x >= renderer.getScreenWidth()) {
                            moveX(-moveByBack);
                        }
                    }
                }


        } else {
            // A tilt strictly between -2 and 2 returns the sprite toward offsetX.
            alignScroll();
            return;
        }
    }

    @Override
    public void loadTexture(int index){
        setTextureIndex(index);

        try {
            Bitmap bitmap = WallpaperStorage.loadWallpaperBitmap(renderer.getContext());
            updateSize(bitmap.getWidth() * scaleX, bitmap.getHeight() * scaleY);
            offsetX = this.position.x;
            vertices = new float[]{
                    this.position.x, this.position.y, 0.0f, //V1 - bottom left
                    this.position.x + size.x, this.position.y, 0.0f, //V2 - bottom right
                    this.position.x, this.position.y + size.y, 0.0f, //V3 - top left
                    this.position.x + size.x, this.position.y + size.y, 0.0f //V4 - top right
            };
            float[] texCoords = {
                    0.0f, 0.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 1.0f
            };

            // Rewound to 0 so that GL reads the coordinates from the start.
            texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(texCoords);
            texCoordBuffer.position(0);
            renderer.loadTexture(index, bitmap, this);
        } catch (NullPointerException e){
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, renderer.getTextureIds()[getTextureIndex()]);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        if (blend){
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Rebuilt from vertices on every draw, so any change to vertices shows on the next frame.
        FloatBuffer verticesFloatBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
        verticesFloatBuffer.position(0);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesFloatBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        // vertices.length / 3 gives the quad's 4 corners.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        if (blend){
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ZERO);
        }

    }


}
