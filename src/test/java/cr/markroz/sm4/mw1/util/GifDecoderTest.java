/*
 * Tests GifDecoder under Robolectric on GIFs built in memory with javax.imageio. Each frame is an
 * indexed BufferedImage over the fixed eight-colour RGB table. It gets GIF metadata for its
 * position, disposal, transparency, delay and interlacing, and then all frames are written as one
 * sequence. The tests check that frames are composed as their disposal methods say, that
 * interlaced rows are restored to their order, and that a cut file or a non-GIF file makes read
 * fail.
 */
package cr.markroz.sm4.mw1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
    /**
     * Palette shared by every frame, so a pixel index i means colour RGB[i]; the 3-bit colour
     * model limits indices to 0..7.
     */
    private static final int[] RGB = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF, 0xFFFFFF, 0x808080};
    /**
     * Fully opaque ARGB values, the form Bitmap.getPixel returns.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
    /**
     * Native GIF image-metadata format name; mergeTree only accepts trees rooted at this name.
     */
    private static final String FORMAT = "javax_imageio_gif_image_1.0";

    /** 4x4 red; a 2x2 green patch at (1,1) whose corner is transparent; a blue dot; a green dot. */
    public static byte[] composedGif() throws IOException {
        int[] red = {0, 0, 0, 0};
        // Index 0 is red and index 7 is the patch's transparent colour. Delays are in hundredths
        // of a second. Tracing the disposals: frame 1 is cleared after showing, which leaves (1,1)
        // and (2,2) empty. Frame 2 is undone after showing, so (3,3) goes back to red before frame
        // 3 paints (0,0) green.
        return gif(frame(new int[][] {red, red, red, red}, 0, 0, "none", -1, 10, false),
                frame(new int[][] {{7, 1}, {1, 1}}, 1, 1, "restoreToBackgroundColor", 7, 20, false),
                frame(new int[][] {{2}}, 3, 3, "restoreToPrevious", -1, 30, false),
                frame(new int[][] {{1}}, 0, 0, "none", -1, 5, false));
    }

    @Test
    public void composesFramesAsDisposalSays() throws IOException {
        byte[] gif = composedGif();
        GifDecoder decoder = new GifDecoder();
        // A result of 0 means the whole stream decoded.
        assertEquals(0, decoder.read(new ByteArrayInputStream(gif), gif.length));
        assertEquals(4, decoder.frameCount);
        assertEquals(4, decoder.width);
        assertEquals(4, decoder.height);
        Bitmap[] frames = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            // advance must come before each getNextFrame. Copying the bitmap keeps each frame's
            // pixels even if the decoder reuses one bitmap.
            decoder.advance();
            frames[i] = Bitmap.createBitmap(decoder.getNextFrame());
        }
        assertPixels(frames[0], RED, RED, RED, RED);   // pixels (0,0), (1,1), (2,2), (3,3)
        assertPixels(frames[1], RED, RED, GREEN, RED); // (1,1) is transparent, so frame 0 shows
        assertPixels(frames[2], RED, 0, 0, BLUE);      // the patch was cleared to transparent
        assertPixels(frames[3], GREEN, 0, 0, RED);     // and the blue dot was undone
        decoder.release();
        decoder.clear();
    }

    @Test
    public void interlacedRowsGoToTheirPlace() throws IOException {
        // Eight one-pixel rows, row y holding index y. Interlacing stores them in pass order 0, 4,
        // 2, 6, 1, 3, 5, 7, so only a decoder that puts each row back yields RGB[y] at row y.
        byte[] gif = gif(frame(new int[][] {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}}, 0, 0, "none", -1, 0, true));
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.read(new ByteArrayInputStream(gif), gif.length));
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        for (int y = 0; y < 8; y++) assertEquals(0xFF000000 | RGB[y], frame.getPixel(0, y));
    }

    @Test
    public void truncatedOrForeignFilesAreErrors() throws IOException {
        byte[] gif = composedGif();
        // Dropping the last six bytes removes the trailer and cuts into the fourth frame's image
        // data, as the expected count of 3 shows.
        byte[] cut = Arrays.copyOf(gif, gif.length - 6);
        GifDecoder decoder = new GifDecoder();
        assertNotEquals(0, decoder.read(new ByteArrayInputStream(cut), cut.length));
        assertEquals(3, decoder.frameCount); // the frames before the cut are kept
        // The five bytes lack the GIF signature.
        assertNotEquals(0, new GifDecoder().read(new ByteArrayInputStream("hello".getBytes()), 5));
    }

    /**
     * Checks pixel (i,i) for each expected value, so four values cover the diagonal of a 4x4
     * frame.
     */
    private static void assertPixels(Bitmap bitmap, int... diagonal) {
        for (int i = 0; i < diagonal.length; i++) assertEquals("pixel " + i, diagonal[i], bitmap.getPixel(i, i));
    }

    public static File write(byte[] gif) throws IOException {
        File file = File.createTempFile("test", ".gif");
        file.deleteOnExit();
        return Files.write(file.toPath(), gif).toFile();
    }

    /** Writes the frames as one GIF; its logical screen and colour table come from the first frame. */
    private static byte[] gif(IIOImage... frames) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            // Each frame carries its own metadata, so position, disposal and transparency can
            // differ per frame.
            for (IIOImage frame : frames) writer.writeToSequence(frame, null);
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    private static IIOImage frame(int[][] rows, int left, int top, String disposal, int transparent, int delay,
            boolean interlace) throws IOException {
        BufferedImage image = new BufferedImage(rows[0].length, rows.length, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(3, 8, RGB, 0, false, -1, DataBuffer.TYPE_BYTE));
        // setPixels takes palette indices, one row at a time.
        for (int y = 0; y < rows.length; y++) image.getRaster().setPixels(0, y, rows[y].length, 1, rows[y]);
        // Without a LocalColorTable node the writer pairs the indices with a default palette.
        IIOMetadataNode table = node("LocalColorTable", "sizeOfLocalColorTable", 8, "sortFlag", "FALSE");
        for (int i = 0; i < 8; i++) {
            // Splits the packed colour into channels; for 0x808080 this gives red 0x80, green 0x80
            // and blue 0x80. Red needs no mask because the top byte is zero.
            table.appendChild(node("ColorTableEntry", "index", i, "red", RGB[i] >> 16, "green", RGB[i] >> 8 & 0xff,
                    "blue", RGB[i] & 0xff));
        }
        IIOMetadataNode root = node(FORMAT);
        // A negative transparent argument means none: the flag is FALSE and the index is written
        // as 0, so it is never negative.
        root.appendChild(node("GraphicControlExtension", "disposalMethod", disposal, "userInputFlag", "FALSE",
                "transparentColorFlag", transparent >= 0 ? "TRUE" : "FALSE",
                "transparentColorIndex", Math.max(transparent, 0), "delayTime", delay));
        root.appendChild(node("ImageDescriptor", "imageLeftPosition", left, "imageTopPosition", top,
                "imageWidth", image.getWidth(), "imageHeight", image.getHeight(),
                "interlaceFlag", interlace ? "TRUE" : "FALSE"));
        root.appendChild(table);
        // Starts from the writer's defaults for this image type; mergeTree then replaces the
        // attributes given in root.
        IIOMetadata meta = ImageIO.getImageWritersByFormatName("gif").next()
                .getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        meta.mergeTree(FORMAT, root);
        return new IIOImage(image, null, meta);
    }

    private static IIOMetadataNode node(String name, Object... attrs) {
        IIOMetadataNode node = new IIOMetadataNode(name);
        // attrs alternate name and value, and each value is turned into its string form. An odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < attrs.length; i += 2) node.setAttribute((String) attrs[i], "" + attrs[i + 1]);
        return node;
    }
}
