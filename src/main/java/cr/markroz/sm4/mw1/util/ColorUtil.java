package cr.markroz.sm4.mw1.util;

public class ColorUtil {

    /**
     * A colour channel from 0..255 to the 0..1 that GL takes: 255 gives 1, 21 about 0.082.
     */
    public static float toFloat(int channel) {
        return channel / 255f;
    }
}
