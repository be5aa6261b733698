/*
 * Batches sprite quads for GL ES 1.0: drawSprite writes four interleaved corners, position then
 * texture coordinate, into a float array, and endBatch copies them into a direct buffer and draws
 * every quad with one glDrawElements over index data built once in the constructor. beginBatch
 * must run before the first drawSprite of a frame; endBatch resets the count itself.
 */
package cr.markroz.sm4.mw1.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects textured quads, each centred on its x, y, and draws them in one call at endBatch, with
 * the texture that is bound then. Holds at most maxSprites quads; a full batch is drawn first.
 */
public class QuadBatch {
    // x, y, u, v for each corner
    private static final int VERTEX_FLOATS = 4;
    /**
     * 16 bytes from one corner to the next in the interleaved buffer.
     */
    private static final int STRIDE = VERTEX_FLOATS * 4;

    private final GL10 gl;
    private final int maxSprites;
    private final float[] vertices;
    private final FloatBuffer vertexBuffer;
    private final ShortBuffer indexBuffer;
    private int bufferIndex;
    private int numSprites;

    public QuadBatch(GL10 gl, int maxSprites) {
        this.gl = gl;
        this.maxSprites = maxSprites;
        this.vertices = new float[maxSprites * 4 * VERTEX_FLOATS];
        this.vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Quad k uses corners 4k to 4k+3, so quad 1 gets indices 4, 5, 6, 6, 7, 4.
        short[] indices = new short[maxSprites * 6];
        // Two triangles a quad: corners 0, 1, 2 and 2, 3, 0.
        for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
            indices[i] = (short) j;
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) j;
        }
        this.indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices).flip();
    }

    public void beginBatch() {
        numSprites = 0;
        bufferIndex = 0;
    }

    public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
        // A full batch is drawn and emptied here, so the quad about to be added starts the next
        // batch.
        if (numSprites == maxSprites) {
            endBatch();
        }
        // Example: x 100, y 50, width 40, height 20 gives corners from 80, 40 to 120, 60.
        float left = x - width / 2f;
        float top = y - height / 2f;
        float right = x + width / 2f;
        float bottom = y + height / 2f;
        putVertex(left, top, region.u1, region.v1);
        putVertex(right, top, region.u2, region.v1);
        putVertex(right, bottom, region.u2, region.v2);
        putVertex(left, bottom, region.u1, region.v2);
        numSprites++;
    }

    public void endBatch() {
        if (numSprites > 0) {
            vertexBuffer.clear();
            vertexBuffer.put(vertices, 0, bufferIndex);
            // Both pointers read the same buffer with the same stride; position 2 starts the
            // texture coordinates after each corner's x and y.
            vertexBuffer.position(0);
            gl.glVertexPointer(2, GL10.GL_FLOAT, STRIDE, vertexBuffer);
            vertexBuffer.position(2);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, STRIDE, vertexBuffer);
            indexBuffer.position(0);
            // Six indices per quad, so only the quads added since the last batch are drawn.
            gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
        beginBatch();
    }

    private void putVertex(float x, float y, float u, float v) {
        vertices[bufferIndex++] = x;
        vertices[bufferIndex++] = y;
        vertices[bufferIndex++] = u;
        vertices[bufferIndex++] = v;
    }
}
