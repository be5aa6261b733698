package cr.markroz.sm4.mw1.util;

/**
 * A pair of floats: a size (x wide, y high) or a position (x, y), in pixels.
 */
public class ScreenSize {
    public float x;
    public float y;

    public ScreenSize(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
