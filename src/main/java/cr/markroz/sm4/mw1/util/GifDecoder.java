/*
 * Decodes GIF files: read loads the whole stream into a byte array and parses the header, colour
 * tables, graphic control extensions and image descriptors into Frame records that keep each
 * frame's still-compressed data, then drops the raw bytes. Playback is advance, which moves
 * framePointer round the frames, then getNextFrame, which composes onto a shared canvas, applying
 * each earlier frame's disposal before drawing the next. Canvas, saved and drawn carry that
 * composition between calls; release empties it.
 */
package cr.markroz.sm4.mw1.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a whole GIF into memory and composes its frames one by one, as the disposal of each
 * frame says. Frames are asked for in order; asking for an earlier frame composes again from 0.
 */
public class GifDecoder {
    private static final int STATUS_OK = 0;
    private static final int STATUS_FORMAT_ERROR = 1;
    private static final int STATUS_OPEN_ERROR = 2;

    public int width;
    public int height;
    public int frameCount;
    /**
     * Minus one before the first advance, so the first advance selects frame 0.
     */
    public int framePointer = -1;

    private static class Frame {
        /**
         * transIndex stays -1 when the frame has no transparent colour; dispose is the disposal
         * method from the graphic control extension.
         */
        int x, y, w, h, dispose, transIndex = -1, codeSize;
        boolean interlace;
        int[] colors;
        byte[] data;
    }

    private List<Frame> frames = new ArrayList<>();
    private byte[] in;
    private int pos;
    private int[] canvas;
    private int[] saved;
    private int drawn = -1;

    /**
     * Returns 0 when the whole file was read, 1 for something that is not a GIF and 2 for a read
     * error or a file cut short. The frames read before an error are kept. The stream is closed.
     */
    public int read(InputStream is, long contentLength) {
        frames = new ArrayList<>();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(
                    contentLength > 0 && contentLength < Integer.MAX_VALUE ? (int) contentLength : 8192);
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) out.write(buf, 0, n);
            in = out.toByteArray();
            pos = 0;
            return readContents();
        } catch (IOException e) {
            // An EOFException from u8 or readBlocks lands here too, so a file cut short reports 2.
            return STATUS_OPEN_ERROR;
        } finally {
            in = null;
            // Runs on every outcome, so frameCount counts whatever frames were parsed before an
            // error.
            frameCount = frames.size();
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    private int readContents() throws IOException {
        if (u8() != 'G' || u8() != 'I' || u8() != 'F') return STATUS_FORMAT_ERROR;
        pos = 6;
        width = u16();
        height = u16();
        int packed = u8();
        pos += 2; // background colour index and aspect ratio
        // The low three bits give the table size: 2 << 2 is 8 colours, 2 << 7 is 256.
        int[] globalColors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;
        // One Frame collects the graphic control extension that comes before its image descriptor,
        // and is replaced only once that descriptor's frame is added.
        Frame frame = new Frame();
        while (true) {
            int code = u8();
            if (code == 0x3B) {
                return STATUS_OK;
            } else if (code == 0x21) {
                int label = u8();
                byte[] b = readBlocks();
                if (label == 0xF9 && b.length >= 4) { // graphic control extension
                    frame.dispose = (b[0] >> 2) & 7;
                    frame.transIndex = (b[0] & 1) != 0 ? b[3] & 0xff : -1;
                }
            } else if (code == 0x2C) {
                frame.x = u16();
                frame.y = u16();
                frame.w = u16();
                frame.h = u16();
                packed = u8();
                frame.interlace = (packed & 0x40) != 0;
                frame.colors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : globalColors;
                frame.codeSize = u8();
                frame.data = readBlocks();
                if (frame.colors == null || frame.codeSize < 1 || frame.codeSize > 11) {
                    return STATUS_FORMAT_ERROR;
                }
                frames.add(frame);
                frame = new Frame();
            } else {
                return STATUS_FORMAT_ERROR;
            }
        }
    }

    private int u8() throws IOException {
        if (pos >= in.length) throw new EOFException();
        return in[pos++] & 0xff;
    }

    private int u16() throws IOException {
        // Little endian: bytes 0x40, 0x01 give 320.
        return u8() | u8() << 8;
    }

    private int[] readColors(int n) throws IOException {
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) colors[i] = 0xFF000000 | u8() << 16 | u8() << 8 | u8();
        return colors;
    }

    /** Joins data sub-blocks up to the empty block that ends them. */
    private byte[] readBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = u8()) != 0; pos += n) {
            if (pos + n > in.length) throw new EOFException();
            out.write(in, pos, n);
        }
        return out.toByteArray();
    }

    public void advance() {
        // Wraps round: with 3 frames the pointer runs 0, 1, 2, 0. With no frames it stays -1.
        if (frameCount > 0) framePointer = (framePointer + 1) % frameCount;
    }

    /** The frame at framePointer drawn over the frames before it, or null when there is none. */
    public Bitmap getNextFrame() {
        if (frames == null || framePointer < 0 || framePointer >= frames.size()) return null;
        // The first call, or going back to an earlier frame, restarts from a blank canvas, because
        // disposals already applied cannot be undone.
        if (canvas == null || framePointer < drawn) {
            canvas = new int[width * height];
            drawn = -1;
        }
        // Example: drawn 2 and framePointer 4 disposes frame 2, draws 3, disposes 3, draws 4.
        while (drawn < framePointer) {
            if (drawn >= 0) dispose(frames.get(drawn));
            Frame frame = frames.get(++drawn);
            // A frame with disposal 3 keeps a copy of the canvas as it was before it, for dispose
            // to restore.
            if (frame.dispose == 3) saved = canvas.clone();
            draw(frame);
        }
        return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
    }

    private void dispose(Frame frame) {
        if (frame.dispose == 2) {
            // Disposal 2 clears the frame's rectangle, clipped to the canvas, to transparent zero.
            for (int y = frame.y; y < Math.min(frame.y + frame.h, height); y++) {
                for (int x = frame.x; x < Math.min(frame.x + frame.w, width); x++) {
                    canvas[y * width + x] = 0;
                }
            }
        } else if (frame.dispose == 3 && saved != null) {
            canvas = saved;
            saved = null;
        }
    }

    private void draw(Frame frame) {
        byte[] pixels = new byte[frame.w * frame.h];
        int count = decodeLzw(frame.data, frame.codeSize, pixels);
        int[] rows = new int[frame.h];
        if (frame.interlace) {
            int k = 0;
            // Interlaced rows come in four passes; with h 5, rows becomes 0, 4, 2, 1, 3, so the
            // second decoded row lands on row 4.
            int[] start = {0, 4, 2, 1};
            int[] step = {8, 8, 4, 2};
            for (int p = 0; p < 4; p++) {
                for (int r = start[p]; r < frame.h; r += step[p]) rows[k++] = r;
            }
        } else {
            for (int r = 0; r < frame.h; r++) rows[r] = r;
        }
        for (int i = 0; i < count; i++) {
            int index = pixels[i] & 0xff;
            int x = frame.x + i % frame.w;
            int y = frame.y + rows[i / frame.w];
            // Skips the transparent index, indices past the colour table and pixels off the
            // canvas; count may stop short of w*h when the data ends early.
            if (index == frame.transIndex || index >= frame.colors.length || x >= width || y >= height) {
                continue;
            }
            canvas[y * width + x] = frame.colors[index];
        }
    }

    /** Fills out with colour indices and returns how many were decoded before the data ended. */
    private static int decodeLzw(byte[] data, int codeSize, byte[] out) {
        // With codeSize 2, clear is 4, end is 5, the first free code is 6 and codes start 3 bits
        // wide.
        int clear = 1 << codeSize;
        int end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
        int size = codeSize + 1, next = end + 1, old = -1, first = 0;
        int bits = 0, bitCount = 0, pos = 0, n = 0;
        while (n < out.length) {
            while (bitCount < size) {
                if (pos >= data.length) return n;
                bits |= (data[pos++] & 0xff) << bitCount;
                bitCount += 8;
            }
            int code = bits & ((1 << size) - 1);
            bits >>>= size;
            bitCount -= size;
            if (code == clear) {
                size = codeSize + 1;
                next = end + 1;
                old = -1;
                continue;
            }
            if (code == end) break;
            if (old == -1) {
                // After a clear the first code must be a single index; it is written out and
                // becomes old, with no table entry added.
                if (code >= clear) break;
                out[n++] = suffix[code];
                old = first = code;
                continue;
            }
            int current = code, top = 0;
            // A code equal to next stands for old's string plus its own first character; a code
            // beyond next is invalid and ends decoding.
            if (code >= next) {
                if (code > next) break;
                stack[top++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain, stacking characters last to first, then pops them into out
            // so they come out in order.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            while (top > 0 && n < out.length) out[n++] = stack[--top];
            if (next < 4096) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // With size 3, adding entry 7 makes next 8, so codes become 4 bits wide; once next
                // reaches 4096 no entries are added and size stays 12.
                if (next == (1 << size) && size < 12) size++;
            }
            old = current;
        }
        return n;
    }

    public void release() {
        // With frames gone getNextFrame returns null; width, height and frameCount keep their
        // values.
        frames = null;
        canvas = null;
        saved = null;
        drawn = -1;
    }

    public void clear() {
        release();
    }
}
