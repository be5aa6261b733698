// Stand-in for the GifDrawable class of the pl.droidsonroids.gif library, whose published artifact
// is native-only and cannot run here. Only getDuration() and e() are implemented.
package pl.droidsonroids.gif;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable {
    private int duration;

    /** Walks the blocks of the file, summing the frame delays. Throws for anything but a whole GIF. */
    public GifDrawable(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] head = new byte[13];
            in.readFully(head);
            if (head[0] != 'G' || head[1] != 'I' || head[2] != 'F') throw new IOException("Not a GIF: " + file);
            skipColors(in, head[10]);
            for (int code; (code = in.readUnsignedByte()) != 0x3B; ) {
                if (code == 0x21) {
                    readBlocks(in, in.readUnsignedByte() == 0xF9);
                } else if (code == 0x2C) {
                    byte[] descriptor = new byte[9];
                    in.readFully(descriptor);
                    skipColors(in, descriptor[8]);
                    in.readUnsignedByte(); // LZW code size
                    readBlocks(in, false);
                } else {
                    throw new IOException("Bad GIF block " + code + ": " + file);
                }
            }
        }
    }

    private static void skipColors(DataInputStream in, int packed) throws IOException {
        if ((packed & 0x80) != 0) in.readFully(new byte[3 * (2 << (packed & 7))]);
    }

    /** Reads sub-blocks up to the empty one; a graphic control block adds its delay (1/100 s). */
    private void readBlocks(DataInputStream in, boolean control) throws IOException {
        for (int n; (n = in.readUnsignedByte()) != 0; ) {
            byte[] b = new byte[n];
            in.readFully(b);
            if (control && n >= 4) duration += ((b[1] & 0xff) | (b[2] & 0xff) << 8) * 10;
        }
    }

    /** The sum of the frame delays in milliseconds. */
    public int getDuration() {
        return duration;
    }

    /** Recycles the drawable. Nothing is held after the constructor, so there is nothing to free. */
    public void e() {
    }
}
