package cr.markroz.sm4.mw1.util;

import android.graphics.Bitmap;

import java.io.InputStream;

// PLACEHOLDER: being written
public class GifDecoder {
    public int width;
    public int height;
    public int frameCount;
    public int framePointer = -1;

    public int read(InputStream is, long contentLength) { return 0; }
    public void advance() { }
    public Bitmap getNextFrame() { return null; }
    public void release() { }
    public void clear() { }
}
