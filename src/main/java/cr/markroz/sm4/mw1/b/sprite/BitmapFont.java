/*
 * Renders ASCII text with OpenGL ES 1.0 from a glyph atlas that is built at load time. loadTexture
 * draws characters 32 to 126, plus a space in the last slot, from an asset typeface into an
 * ALPHA_8 bitmap of equal cells. It records each glyph's advance width and texture region, then
 * hands the bitmap to the renderer under the given index. drawText binds that texture, splits the
 * string on newlines and queues one quad per character into a QuadBatch, then flushes the batch
 * and restores blending and client state. loadTexture must run before any drawing, because cell
 * sizes, regions and the texture all come from it.
 */
package cr.markroz.sm4.mw1.b.sprite;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

import cr.markroz.sm4.mw1.render.Sprite;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.util.QuadBatch;
import cr.markroz.sm4.mw1.util.TextureRegion;

public class BitmapFont extends Sprite {

    private Paint paint;
    private GL10 gl;

    AssetManager assets;
    private int paddingX, paddingY;
    private String fontPath;

    private float fontSize;

    QuadBatch batch;

    /**
     * Advance width per atlas slot: slot n holds character 32+n for n from 0 to 94. Slot 95 holds
     * a space, which also stands in for any character outside that range.
     */
    final float[] glyphWidths = new float[96];
    /**
     * Each entry is the texture region of one slot's cell, filled in the same order in which
     * glyphs are drawn into the bitmap.
     */
    TextureRegion[] glyphRegions = new TextureRegion[96];

    int marginX = 0;
    int marginY = 0;
    float fontHeight = 0;

    float descent = 0;
    int textureSize = 0;
    float maxGlyphWidth = 0;
    float lineHeight = 0;

    int cellWidth =  0;
    int cellHeight =  0;

    int columns = 0;

    /**
     * Scale factors apply to cell size, advance and line height at draw time only; the atlas is
     * not rebuilt.
     */
    float scaleX = 1f;

    float scaleY = 1f;

    /**
     * Extra advance added after every glyph, in unscaled pixels, then multiplied by scaleX.
     */
    float spacing = 0f;


    /**
     * Only stores settings; no typeface, bitmap or texture exists until loadTexture runs. Cell
     * padding is fixed at 15 pixels per side.
     */
    public BitmapFont (GL10 gl, AssetManager assets, String fontInAssets, int fontSize, WallpaperRenderer renderer){
        super();
        this.gl = gl;
        this.assets = assets;
        this.renderer = renderer;
        this.paddingX = 15;
        this.paddingY = 15;
        this.fontPath = fontInAssets;
        this.fontSize = fontSize;
        batch = new QuadBatch(gl, 100);

        setVisible(false);
    }

    /**
     * Channels are taken in the range 0..255 and divided down to OpenGL's 0..1, so 128 gives about
     * 0.5. This also opens the batch, so it must precede drawChars.
     */
    public void setColor(float r, float g, float b, float alpha){
        gl.glColor4f(r / 255f, g / 255f, b / 255f, alpha / 255f);
        batch.beginBatch();
    }



    @Override
    public void loadTexture(int index) {
        setTextureIndex(index);

        this.marginX = paddingX;
        this.marginY = paddingY;

        Typeface typeface = Typeface.createFromAsset(assets, fontPath);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(fontSize);
        this.paint.setColor(Color.WHITE);
        this.paint.setTypeface(typeface);

        char chars[] = new char[2];

        Paint.FontMetrics metrics = this.paint.getFontMetrics();
        // Cell height covers the font's full top-to-bottom extent, rounded up; for example, top
        // -30.2 and bottom 8.1 give 39.
        this.fontHeight = (float)Math.ceil(Math.abs(metrics.bottom) + Math.abs(metrics.top));

        descent = (float)Math.ceil(Math.abs(metrics.descent));

        float widths[] = new float[2];

        lineHeight = maxGlyphWidth = 0;


        int i=0,j;

        for (j = 32; j <= 126; j++, i++)
        {
            chars[0] = (char)j;

            paint.getTextWidths(chars, 0, 1, widths);
            // Advances are widened by 10 percent, so a glyph measured at 10 pixels advances 11.
            glyphWidths[i] = widths[0] + widths[0] * 0.1f;

            if ( glyphWidths[i] > maxGlyphWidth )
            {
                maxGlyphWidth = glyphWidths[i];
            }
        }
        // i is 95 here after the loop, so slot 95 is measured as a space.
        chars[0] = ' ';

        paint.getTextWidths(chars, 0, 1, widths);
        glyphWidths[i] = widths[0] + widths[0] * 0.1f;
        if ( glyphWidths[i] > maxGlyphWidth )
        {
            maxGlyphWidth = glyphWidths[i];
        }

        lineHeight = fontHeight;
        // Every cell is the widest glyph plus the margin on both sides; for example, a widest
        // glyph of 30.5 with margin 15 gives (int)30.5 + 30 = 60.
        cellWidth = (int) maxGlyphWidth + marginX * 2;
        cellHeight = (int) lineHeight + marginY * 2;

        int maxSize = cellWidth > cellHeight ? cellWidth : cellHeight;

        // Cells under 6 or over 180 pixels leave the font with no texture and no glyph regions.
        if ( maxSize < 6 || maxSize > 180 )
        {

            return;
        }

        // The atlas side comes from the larger cell side. A 70-pixel cell falls in the 41..80 band
        // and gets 1024, which fits 1024/60 = 17 cells of width 60 per row.
        if ( maxSize <= 24 )
        {
            textureSize = 256;
        }
        else if ( maxSize <= 40 )
        {
            textureSize = 512;
        }
        else if ( maxSize <= 80 )
        {
            textureSize = 1024;
        }
        else
        {
            textureSize = 2048;
        }


        Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);

        bitmap.eraseColor(0x00000000);
        columns = textureSize / (cellWidth);


        float x = marginX;
        // First-row baseline sits one pixel above the cell bottom, raised by the descent and the
        // margin so that descenders stay inside the cell.
        float y = (float)(cellHeight - 1) - descent - marginY;

        for (i = 0, j = 32; j <= 126; i++, j++)
        {
            char ch = (char)j;

            String text = ch+"";
            canvas.drawText(text,x,y,paint);

            x += cellWidth;
            // x is always px + marginX, so this wrap test matches the region loop below and glyph
            // n lands in region n.
            if ((x + cellWidth - marginX) > textureSize)
            {
                x = marginX;
                y += cellHeight;
            }
        }

        chars[0] = ' ';
        // Draws the space into slot 95 at the position where the loop stopped.
        canvas.drawText(chars, 0, 1, x, y, paint);

        float px = 0;
        float py = 0;

        // Rebuilds the same grid from the texture origin, one region per slot in drawing order.
        for (i = 0; i < 96; i++)
        {

            this.glyphRegions[i] = new TextureRegion(textureSize,textureSize,px, py, cellWidth - 1, cellHeight - 1);
            px += cellWidth;

            if ((px + cellWidth) > textureSize)
            {
                px = 0;
                py += cellHeight;
            }
        }

        renderer.loadTexture(index, bitmap, this);
    }

    public void drawChars(String text,float x,float y)
    {
        float currentX = x;

        float currentY = y;

        float recWidth = cellWidth * scaleX;
        float recHeight = cellHeight * scaleY;

        TextureRegion tempG = null;

        int len = text.length();
        int glyphIndex = 0;

        // Shifts the start by half a scaled cell minus the scaled margin; a 60-pixel cell with
        // margin 15 and scale 1 gives +15.
        currentX += recWidth / 2f - marginX * scaleX;

        currentY += recHeight / 2f - marginY * scaleY;

        for (int i =0; i < len; i++)
        {
            glyphIndex =  text.charAt(i);

            glyphIndex -= 32;
            // Characters outside 32..126, such as tabs or non-ASCII, fall back to slot 95, the
            // space.
            if (glyphIndex < 0 || glyphIndex >= 96)
            {
                glyphIndex = 95;
            }

            tempG = glyphRegions[glyphIndex];

            batch.drawSprite(currentX, currentY, recWidth, recHeight, tempG);

            // Advances by the widened glyph width rather than the cell width, so neighbouring
            // cells overlap in their empty margins.
            currentX += (glyphWidths[glyphIndex] + spacing) * scaleX;
        }
    }

    /**
     * Colour arguments use 0..255. Each line after the first is drawn getLineHeight() further
     * along y.
     */
    public void drawText(String text, boolean center, float x, float y, int r, int g, int b, int a)
    {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, renderer.getTextureIds()[getTextureIndex()]);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        String[] splitText = text.split("\\n");

        setColor(r, g, b, a);
        for (int i = 0; i < splitText.length; i++){
            if (!center){
                drawChars(splitText[i], x, y + getLineHeight() * i);
            } else {
                // Centring shifts the line left by half its Paint-measured width times scaleX;
                // that measure uses Paint's own advances, not the 10-percent-wider ones.
                drawChars(splitText[i], x - paint.measureText(splitText[i]) * scaleX / 2f, y + getLineHeight() * i);
            }
        }

        flush();

        flushAndResetColor();

        // Puts the blend function back to SRC_ALPHA, ZERO, the same value the sprite draw methods
        // restore.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ZERO);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    public void flushAndResetColor()
    {
        batch.endBatch();
        // Resets the GL colour to opaque white so later textured draws are not tinted by the text
        // colour.
        gl.glColor4f(1, 1, 1, 1);
    }

    public void flush()
    {
        batch.endBatch();
    }

    public float getLineHeight()
    {
        return lineHeight * scaleY;
    }

}
