package cr.markroz.sm4.mw1.util;

/**
 * A rectangle of a texture, kept as texture coordinates: (u1, v1) top left, (u2, v2) bottom right.
 */
public class TextureRegion {
    public final float u1, v1, u2, v2;

    public TextureRegion(float texWidth, float texHeight, float x, float y, float width, float height) {
        this.u1 = x / texWidth;
        this.v1 = y / texHeight;
        this.u2 = u1 + width / texWidth;
        this.v2 = v1 + height / texHeight;
    }
}
