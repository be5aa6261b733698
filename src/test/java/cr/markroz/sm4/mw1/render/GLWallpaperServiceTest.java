/*
 * Exercises GLWallpaperService's engine the way the host drives it: created and given its surface,
 * then shown and hidden while the wallpaperconfi prefs and the saved picture change between
 * showings. Each test reuses the one engine built in the constructor. show polls until the
 * renderer has an active sprite and is not busy. draws feeds a sprite a recording GL10 proxy to
 * see which textures it binds. The tests cover tilt scrolling, still placement and scale, GIF
 * frame order and timing, missing pictures, and the font atlas behind the loading text.
 */
package cr.markroz.sm4.mw1.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;

import cr.markroz.sm4.mw1.GpuStandIn;
import cr.markroz.sm4.mw1.b.sprite.BitmapFont;
import cr.markroz.sm4.mw1.b.sprite.GifSprite;
import cr.markroz.sm4.mw1.b.sprite.ScrollingSprite;
import cr.markroz.sm4.mw1.b.sprite.StaticSprite;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.servicio.GLWallpaperService;
import cr.markroz.sm4.mw1.util.FileManager;
import cr.markroz.sm4.mw1.util.GifDecoderTest;
import cr.markroz.sm4.mw1.util.WallpaperStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GLWallpaperServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Robolectric's sensor manager shadow adds an accelerometer and pushes its readings to
     * listeners.
     */
    private final ShadowSensorManager shadowSensors = shadowOf(sensors);
    private final WallpaperService.Engine engine;

    /**
     * Each test instance builds a fresh engine before it writes any prefs.
     */
    public GLWallpaperServiceTest() throws Exception {
        engine = engine();
    }

    /** A wallpaper engine as the host makes it, once its GL thread has read the setup there is. */
    public static WallpaperService.Engine engine() throws Exception {
        // Follows the host's lifecycle steps: the service is created, then the engine is made,
        // created and given its surface.
        WallpaperService.Engine engine = Robolectric.buildService(GLWallpaperService.class).create().get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // A setup written while that read runs could be taken as read without being loaded.
        ((GpuStandIn) Shadow.extract(field(engine, "view"))).idle();
        return engine;
    }

    /** Shows the wallpaper as the host does and answers its renderer once the sprite is loaded. */
    public static WallpaperRenderer show(WallpaperService.Engine engine) throws Exception {
        engine.onVisibilityChanged(true);
        // renderer is a private engine field, read through field().
        WallpaperRenderer renderer = (WallpaperRenderer) field(engine, "renderer");
        waitFor(() -> renderer.mainSprite != null && renderer.mainSprite.isActive() && !renderer.isBusy());
        return renderer;
    }

    /**
     * Looks for the field from the object's own class upward through its superclasses, so private
     * fields declared in a parent class are found too.
     */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Makes up to 300 checks 20 ms apart, about 6 s, without running any looper; the last
        // check fails the test if the condition is still false.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What a setup screen's Apply leaves: the prefs and the saved picture. */
    SharedPreferences.Editor saved(int tipo, int width, int height) {
        // The picture keeps the size given, so tests can check the loaded sprite. clear() drops
        // keys left by earlier setups. The editor is returned uncommitted, so the caller can add
        // keys before commit.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        FileManager.getWallpaperDir(context);
        WallpaperStorage.saveWallpaperBitmap(context, picture);
        return context.getSharedPreferences("wallpaperconfi", 0).edit().clear().putInt("tipo_de_imagen", tipo);
    }

    /**
     * Sends times accelerometer readings of x, 0, 9.8 to the registered listeners, 60 ms apart.
     */
    void tilt(WallpaperRenderer renderer, float x, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{x, 0, 9.8f}).build());
            Thread.sleep(60);
        }
    }

    @Test
    public void movingPictureFollowsTheTiltWithinItsRangeAndShowsAgainChanged() throws Exception {
        // Registers an accelerometer, so getDefaultSensor in tilt finds one.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A 600 px picture at x -100 on the 320 px screen the comment below uses overhangs 100 px
        // left and 180 px right. rango_mueve 0.3 allows 0.3 of an overhang: 0.3 x 100 = 30 px, up
        // to -70.
        saved(2, 600, 100).putFloat("x", -100).putFloat("xR", -100).putFloat("rango_mueve", 0.3f)
                .putFloat("veloM", 4f).commit();
        WallpaperRenderer renderer = show(engine);
        assertTrue(renderer.mainSprite instanceof ScrollingSprite);
        assertEquals(600f, renderer.mainSprite.size.x, 0.01f);
        assertTrue(shadowSensors.hasListener(renderer));

        Sprite sprite = renderer.mainSprite;
        tilt(renderer, -3f, 20);
        assertTrue(sprite.position.x > -100f);
        assertTrue(sprite.position.x <= -70f);
        // Tilting the other way moves it left of its saved -100.
        tilt(renderer, 3f, 30);
        assertTrue(sprite.position.x < -100f);
        // The right overhang 600 - 100 - 320 keeps 0.7 of its 180 px from the screen's edge.
        assertTrue(sprite.position.x >= -155f);
        // A level reading brings it back to the saved -100, within 1 px.
        tilt(renderer, 0f, 20);
        assertEquals(-100f, sprite.position.x, 1f);

        // Hiding unregisters the sensor listener and clears the render thread.
        engine.onVisibilityChanged(false);
        assertFalse(shadowSensors.hasListener(renderer));
        assertNull(field(renderer, "renderThread"));

        // Same engine with a new still setup. The next show places the 50 by 40 picture at 20, 30
        // with scales 2 and 3, so the right edge is 20 + 100 = 120 and the bottom 30 + 120 = 150.
        saved(3, 50, 40).putFloat("x", 20).putFloat("y", 30).putFloat("scalaX", 2).putFloat("scalaY", 3).commit();
        show(engine);
        assertTrue(renderer.mainSprite instanceof StaticSprite);
        assertEquals(20f, renderer.mainSprite.vertices[0], 0.01f);
        assertEquals(30f, renderer.mainSprite.vertices[1], 0.01f);
        assertEquals(120f, renderer.mainSprite.vertices[3], 0.01f);
        assertEquals(150f, renderer.mainSprite.vertices[7], 0.01f);
        engine.onDestroy();
    }

    /** The texture each draw binds, drawn by hand while the wallpaper is hidden. */
    static List<Integer> draws(Sprite sprite, int count) throws InterruptedException {
        List<Integer> bound = new ArrayList<>();
        // The proxy answers every GL call with null and records glBindTexture's second argument,
        // the texture id.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glBindTexture")) bound.add((Integer) args[1]);
            return null;
        });
        // Draws are 200 ms apart, so the sprite's own clock decides which frame each one binds.
        for (int i = 0; i < count; i++) {
            sprite.draw(gl);
            Thread.sleep(200);
        }
        return bound;
    }

    @Test
    public void gifShowsItsFramesInTurnAtItsOwnOrAFixedSpeed() throws Exception {
        // Only tipo 1 and ruta are set; the GIF is drawn from its path.
        String gif = GifDecoderTest.write(GifDecoderTest.composedGif()).getPath();
        context.getSharedPreferences("wallpaperconfi", 0).edit().putInt("tipo_de_imagen", 1).putString("ruta", gif).commit();
        GpuStandIn.Uploads.pictures.clear();
        WallpaperRenderer renderer = show(engine);
        assertTrue(renderer.mainSprite instanceof GifSprite);
        // 4 + 3 + 2 texture ids, the 4 being the GIF's frames.
        assertEquals(4 + 3 + 2, renderer.getTextureIds().length);
        // Its frames, composed as their disposal says, went to the GPU after the loading sprites.
        List<Bitmap> uploaded = GpuStandIn.Uploads.pictures;
        // The GIF's frames are the last four uploads.
        List<Bitmap> gifFrames = uploaded.subList(uploaded.size() - 4, uploaded.size());
        assertEquals(Color.RED, gifFrames.get(1).getPixel(1, 1));
        assertEquals(Color.GREEN, gifFrames.get(1).getPixel(2, 2));
        assertEquals(0, gifFrames.get(2).getPixel(1, 1));
        assertEquals(Color.BLUE, gifFrames.get(2).getPixel(3, 3));
        assertEquals(Color.RED, gifFrames.get(3).getPixel(3, 3));
        // Hidden, so no render thread draws the sprite alongside the draws made by hand.
        engine.onVisibilityChanged(false);
        // Its own timing: 650 ms over 4 frames, so each draw 200 ms apart shows the next frame.
        List<Integer> frames = draws(renderer.mainSprite, 4);
        for (int i = 1; i < 4; i++) {
            // Adding 4 before the modulo keeps the step positive when the ids wrap from the last
            // frame to the first: ids 9 then 6 give (6 - 9 + 4) % 4 = 1.
            int step = (frames.get(i) - frames.get(i - 1) + 4) % 4;
            assertEquals(1, step);
        }

        // With velocigif 1000, the frame does not change across three draws 400 ms apart, so the
        // first and third binds match.
        context.getSharedPreferences("wallpaperconfi", 0).edit().putInt("velocigif", 1000).commit();
        renderer = show(engine);
        engine.onVisibilityChanged(false);
        frames = draws(renderer.mainSprite, 3);
        assertEquals(frames.get(0), frames.get(2));
        engine.onDestroy();
    }

    @Test
    public void aSetupWhosePictureIsGoneLeavesTheWallpaperBlankTillTheNextOne() throws Exception {
        // The renderer is read directly, because show waits for an active sprite and a missing
        // picture never gives one.
        WallpaperRenderer renderer = (WallpaperRenderer) field(engine, "renderer");
        // The GIF path does not exist, so a GifSprite is made but stays inactive.
        context.getSharedPreferences("wallpaperconfi", 0).edit().putInt("tipo_de_imagen", 1).putString("ruta", "gone.gif").commit();
        engine.onVisibilityChanged(true);
        waitFor(() -> renderer.mainSprite instanceof GifSprite && !renderer.isBusy());
        assertFalse(renderer.mainSprite.isActive());
        engine.onVisibilityChanged(false);
        // Deleting the saved picture leaves a moving setup just as blank.
        new File(FileManager.getWallpaperPath(context, "imagen_de_fondo.wanda")).delete();
        context.getSharedPreferences("wallpaperconfi", 0).edit().putInt("tipo_de_imagen", 2).commit();
        engine.onVisibilityChanged(true);
        waitFor(() -> renderer.mainSprite instanceof ScrollingSprite && !renderer.isBusy());
        assertFalse(renderer.mainSprite.isActive());
        engine.onVisibilityChanged(false);
        // Once a still setup saves its picture again, the same engine shows it normally.
        saved(3, 10, 10).commit();
        assertTrue(show(engine).mainSprite instanceof StaticSprite);
        engine.onDestroy();
    }

    // Native graphics draw the glyphs into the atlas for real.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadingTextIsOneQuadALetterFromTheFontAtlas() throws Exception {
        saved(3, 10, 10).commit();
        WallpaperRenderer renderer = show(engine);
        // Records the arguments of the vertex pointer call and of glDrawElements. Each drawText
        // makes one of each, vertices first.
        List<Object[]> calls = new ArrayList<>();
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().startsWith("glVertexPointer") || method.getName().equals("glDrawElements")) calls.add(args);
            return null;
        });
        BitmapFont font = new BitmapFont(gl, context.getAssets(), "Blogger Sans.ttf", 20, renderer);
        font.loadTexture(1);
        font.drawText("Cargando", false, 20, 100, 255, 255, 255, 255);
        assertEquals(2, calls.size());
        // The glDrawElements count is 6 indices per letter, times Cargando's 8 letters.
        assertEquals(8 * 6, calls.get(1)[1]);
        FloatBuffer quads = (FloatBuffer) calls.get(0)[3];
        // The first letter's cell starts its margin (15 px) before x, y.
        assertEquals(5f, quads.get(0), 0.01f);
        assertEquals(85f, quads.get(1), 0.01f);

        // A line is centred on its own width, whatever the lines beside it.
        font.drawText("Cargando", true, 200, 100, 255, 255, 255, 255);
        // Each drawText adds two calls, so calls 2 and 4 hold the vertex buffers of the lone line
        // and of the two-line text.
        float alone = ((FloatBuffer) calls.get(2)[3]).get(0);
        font.drawText("ab\nCargando", true, 200, 100, 255, 255, 255, 255);
        // A letter quad is 16 floats, four corners of x, y, u, v. Offset 2 x 16 is the first x of
        // the third quad: the C of the second line, since the newline adds no quad.
        assertEquals(alone, ((FloatBuffer) calls.get(4)[3]).get(2 * 16), 0.01f);

        // A character the atlas has no glyph for shows its blank cell.
        font.drawText("\u00e9", false, 20, 100, 255, 255, 255, 255);
        // In the escaped character's buffer, floats 2, 3 and 10, 11 are the u, v of its first and
        // third corners, opposite corners of its atlas cell.
        quads = (FloatBuffer) calls.get(6)[3];
        // Waits until the font reports active; then its atlas is the last picture uploaded.
        waitFor(font::isActive);
        Bitmap atlas = GpuStandIn.Uploads.pictures.get(GpuStandIn.Uploads.pictures.size() - 1);
        int size = atlas.getWidth();
        // Scaling the cell's u and v by the atlas width gives its pixel range, and each pixel
        // there is asserted fully transparent.
        for (int x = Math.round(quads.get(2) * size); x < Math.round(quads.get(10) * size); x++) {
            for (int y = Math.round(quads.get(3) * size); y < Math.round(quads.get(11) * size); y++) {
                assertEquals(0, Color.alpha(atlas.getPixel(x, y)));
            }
        }
        engine.onDestroy();
    }
}
