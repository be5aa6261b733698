/*
 * Drives the setup screens Configura_Mueve, Configura_Estatico and Configura_GIF_Activity from
 * picking a picture to Apply. It then checks what they leave in the wallpaperconfi prefs and
 * files, and what a later visit or a wallpaper engine shows from them. The static helpers act as
 * the user: pick answers the screen's image request with a file made by picture, userMoves and
 * drag imitate seek bar and touch input, and apply presses Apply and checks the live wallpaper
 * screen that follows. waitFor alternates the renderer's GL work with the main looper, so that
 * loading work finishes before each check.
 */
package cr.markroz.sm4.mw1.activity.view;

import cr.markroz.sm4.mw1.activity.Configura_Estatico;
import cr.markroz.sm4.mw1.activity.Configura_GIF_Activity;
import cr.markroz.sm4.mw1.activity.Configura_Mueve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import cr.markroz.sm4.mw1.GpuStandIn;
import cr.markroz.sm4.mw1.R;
import cr.markroz.sm4.mw1.b.sprite.GifSprite;
import cr.markroz.sm4.mw1.b.sprite.StaticSprite;
import cr.markroz.sm4.mw1.render.GLWallpaperServiceTest;
import cr.markroz.sm4.mw1.render.Sprite;
import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.servicio.GLWallpaperService;
import cr.markroz.sm4.mw1.util.FileManager;
import cr.markroz.sm4.mw1.util.GifDecoderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Configura_MueveTest {

    /** Runs the GL thread and the main looper until the condition holds. */
    static void waitFor(Configura_Mueve activity, BooleanSupplier condition) throws Exception {
        // The renderer view's shadow is a GpuStandIn, whose idle runs the work queued for the GL
        // thread.
        GpuStandIn gpu = Shadow.extract(activity.renderer);
        // Runs at most 200 rounds 25 ms apart, about 5 s; if the condition still does not hold,
        // the final assertion fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            gpu.idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sprite keeps its corners as three floats each: index 0 and 1 are the first corner's x and y,
     * 3 is the second corner's x and 7 is the third corner's y. Sizes below are differences of
     * these.
     */
    static float[] vertices(Sprite sprite) throws Exception {
        Field field = Sprite.class.getDeclaredField("vertices");
        field.setAccessible(true);
        return (float[]) field.get(sprite);
    }

    /** A picture file the test makes, answered to the screen's image request. */
    static Uri picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * T keeps the subclass type, so the still and GIF screens come back as themselves. The request
     * carries the GET_CONTENT intent in its EXTRA_INTENT and is answered with the Uri. Visible
     * size controls mark the picture as loaded.
     */
    static <T extends Configura_Mueve> T pick(T activity, Uri uri) throws Exception {
        activity.buscarImagen(null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(activity, () -> activity.sizeLayout.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Sends only a down and a move with one timestamp and no up. The sprite follows by the move's
     * offset: from 10, 10 to 40, 60 it moves by 30, 50.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
    }

    /**
     * setProgress reports the change as not from the user, so the listener is called again with
     * fromUser true, as a touch on the bar would report it.
     */
    static void userMoves(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * Waits, running queued GL and looper work, until the screen is finishing. The next started
     * activity must be the live wallpaper change screen, naming GLWallpaperService.
     */
    static void apply(Configura_Mueve activity) throws Exception {
        activity.applyButton.performClick();
        waitFor(activity, activity::isFinishing);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, GLWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void pickScaleDragApplyThenRestore() throws Exception {
        // Before any pick, the size controls stay hidden.
        ActivityController<Configura_Mueve> controller = Robolectric.buildActivity(Configura_Mueve.class).setup();
        Configura_Mueve activity = controller.get();
        assertEquals(View.GONE, activity.sizeLayout.getVisibility());

        // A cancelled pick changes nothing.
        activity.buscarImagen(null);
        // A cancelled result with no data must leave imagePath null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(activity.imagePath);

        pick(activity, picture("pic.png", 200, 100));
        Sprite sprite = activity.renderer.getRender().mainSprite;
        // On a 200 px wide picture, width progress 200 gives 400 px, so progress is a percentage
        // of the picture's size. Height 300 on its 100 px gives 300 px. These become scalaX 2 and
        // scalaY 3 after Apply.
        userMoves(activity.widthBar, 200);
        assertEquals(400f, vertices(sprite)[3] - vertices(sprite)[0], 0.01f);
        userMoves(activity.heightBar, 300);
        assertEquals(300f, vertices(sprite)[7] - vertices(sprite)[1], 0.01f);

        // The finger travels 30, 50 px, and the sprite is asserted at 30, 50.
        drag(activity.renderer, 10, 10, 40, 60);
        assertEquals(30f, sprite.getPosition().x, 0.01f);
        assertEquals(50f, sprite.getPosition().y, 0.01f);
        // While setBloqueado(true) holds, a drag leaves the sprite where it was.
        activity.renderer.setBloqueado(true);
        drag(activity.renderer, 40, 60, 100, 100);
        assertEquals(30f, sprite.getPosition().x, 0.01f);
        activity.renderer.setBloqueado(false);

        // rangeBar 40 is saved as rango_mueve 0.4. moveSpeed is read after the speed bar moves, so
        // the saved veloM can be matched exactly.
        activity.alphaCheck.setChecked(true);
        activity.rangeCheck.setChecked(true);
        userMoves(activity.rangeBar, 40);
        activity.speedCheck.setChecked(true);
        userMoves(activity.speedBar, 50);
        float speed = activity.moveSpeed;
        apply(activity);

        // tipo_de_imagen 2 is the value that makes the wallpaper engine in GLWallpaperServiceTest
        // load a ScrollingSprite.
        SharedPreferences prefs = activity.getSharedPreferences("wallpaperconfi", 0);
        assertEquals(2, prefs.getInt("tipo_de_imagen", 0));
        assertEquals(2f, prefs.getFloat("scalaX", 0), 0.001f);
        assertEquals(3f, prefs.getFloat("scalaY", 0), 0.001f);
        assertEquals(0.4f, prefs.getFloat("rango_mueve", 0), 0.001f);
        assertEquals(speed, prefs.getFloat("veloM", 0), 0.001f);
        assertTrue(prefs.getBoolean("alfa", false));
        // The dragged x is saved under x, and the y under yR.
        assertEquals(30f, prefs.getFloat("x", 0), 0.01f);
        assertEquals(50f, prefs.getFloat("yR", 0), 0.01f);
        // The kept original and the saved background are both written; the background is still 200
        // px wide, the picked picture's width, not the scaled 400.
        assertTrue(new File(FileManager.getWallpaperPath(activity, "original_imagen.wanda")).exists());
        Bitmap saved = BitmapFactory.decodeFile(FileManager.getWallpaperPath(activity, "imagen_de_fondo.wanda"));
        assertEquals(200, saved.getWidth());
        // Destroying the screen removes its working file imagen_gestionando.wanda.
        controller.destroy();
        assertFalse(new File(FileManager.getWallpaperPath(activity, "imagen_gestionando.wanda")).exists());

        // A second visit shows the saved setup again, setting its views on the UI thread.
        ActivityController<Configura_Mueve> second = Robolectric.buildActivity(Configura_Mueve.class).create();
        // Collects every thread that changes speedText. The watcher is added after create() alone,
        // before start and resume restore the setup, so it sees the first write.
        Set<Thread> writers = ConcurrentHashMap.newKeySet();
        second.get().speedText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { writers.add(Thread.currentThread()); }
            public void afterTextChanged(Editable s) { }
        });
        // Finishes the lifecycle by hand, with the same steps setup() takes after create.
        Configura_Mueve again = second.start().postCreate(null).resume().visible().get();
        waitFor(again, () -> again.sizeLayout.getVisibility() == View.VISIBLE);
        // Only the test thread, which runs the main looper here, may have written the text.
        assertEquals(Collections.singleton(Thread.currentThread()), writers);
        assertEquals(200, again.widthBar.getProgress());
        assertEquals(300, again.heightBar.getProgress());
        assertTrue(again.alphaCheck.isChecked());
        assertTrue(again.rangeCheck.isChecked());
        assertEquals(40, again.rangeBar.getProgress());
        assertTrue(again.speedCheck.isChecked());
        assertEquals(50, again.speedBar.getProgress());
        // The speed text is the screen's formatter output for the saved speed followed by px/s.
        assertEquals(again.formatter.format(speed) + " px/s", again.speedText.getText().toString());
        assertEquals(30f, again.renderer.getRender().mainSprite.getPosition().x, 0.01f);
        assertEquals(50f, again.renderer.getRender().mainSprite.getPosition().y, 0.01f);
    }

    @Test
    public void cropKeepsTheVisiblePartOfATallPicture() throws Exception {
        Configura_Mueve activity = Robolectric.buildActivity(Configura_Mueve.class).setup().get();
        waitFor(activity, () -> activity.renderer.getRender().getMaxTextureSize() > 0);
        float screen = activity.screenSize.y;
        // A picture 50 px wide and three screen heights tall.
        activity.imagePath = new File(picture("tall.png", 50, (int) screen * 3).getPath()).getPath();
        // The result keeps about one screen height plus 5 dp, within 1 px, and sets isCropedY.
        Bitmap tall = activity.cropBitmap(-10, 1f, screen);
        assertTrue(activity.isCropedY);
        assertEquals((int) screen + activity.getResources().getDisplayMetrics().density * 5, tall.getHeight(), 1f);

        activity.imagePath = new File(picture("small.png", 50, 20).getPath()).getPath();
        // A 20 px tall picture fits the screen, so it comes back whole and isCropedY is false.
        assertEquals(20, activity.cropBitmap(0, 1f, screen).getHeight());
        assertFalse(activity.isCropedY);
    }

    // Native graphics decode for real, so a file that is gone gives no bitmap.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applyGoesOnWhenThePictureIsGone() throws Exception {
        // The picture is deleted after it is loaded. Apply must still finish, and it writes no
        // imagen_de_fondo.wanda.
        Configura_Mueve activity = pick(Robolectric.buildActivity(Configura_Mueve.class).setup().get(), picture("gone.png", 20, 10));
        new File(activity.imagePath).delete();
        apply(activity);
        assertFalse(new File(FileManager.getWallpaperPath(activity, "imagen_de_fondo.wanda")).exists());
    }

    @Test
    public void backArrowClosesTheScreen() {
        Configura_Mueve activity = Robolectric.buildActivity(Configura_Mueve.class).setup().get();
        // The back arrow R.id.atras lives in the action bar's custom view.
        activity.getActionBar().getCustomView().findViewById(R.id.atras).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stillScreenSavesATipo3ThatTheWallpaperDrawsStill() throws Exception {
        // The still screen hides the range and speed options. Its single bothBar at 200 saves
        // scalaY 2, and rango_mueve is saved as 1.
        Configura_Estatico activity = pick(Robolectric.buildActivity(Configura_Estatico.class).setup().get(), picture("still.png", 80, 60));
        assertEquals(View.GONE, activity.rangeCheck.getVisibility());
        assertEquals(View.GONE, activity.speedCheck.getVisibility());
        userMoves(activity.bothBar, 200);
        apply(activity);
        SharedPreferences prefs = activity.getSharedPreferences("wallpaperconfi", 0);
        assertEquals(3, prefs.getInt("tipo_de_imagen", 0));
        assertEquals(2f, prefs.getFloat("scalaY", 0), 0.001f);
        assertEquals(1f, prefs.getFloat("rango_mueve", 0), 0.001f);
        // A new engine built after Apply reads tipo 3 and draws a StaticSprite.
        WallpaperRenderer wallpaper = GLWallpaperServiceTest.show(GLWallpaperServiceTest.engine());
        assertTrue(wallpaper.mainSprite instanceof StaticSprite);
    }

    @Test
    public void gifScreenPreviewsEveryFrameAndSavesAKeptCopy() throws Exception {
        ActivityController<Configura_GIF_Activity> controller = Robolectric.buildActivity(Configura_GIF_Activity.class).setup();
        // Uploads are cleared after setup, so only those made from the picked GIF onward are
        // counted.
        GpuStandIn.Uploads.pictures.clear();
        Configura_GIF_Activity activity = pick(controller.get(), Uri.fromFile(GifDecoderTest.write(GifDecoderTest.composedGif())));
        int gifUploads = 0;
        // GIF frames are told apart from other uploads by their 4 px width; the composed GIF gives
        // four of them.
        for (Bitmap picture : GpuStandIn.Uploads.pictures) gifUploads += picture.getWidth() == 4 ? 1 : 0;
        assertEquals(4, gifUploads);
        assertEquals(4 + 1, activity.renderer.getRender().mainSprite.getFrameCount());
        assertEquals(3 + 5 + 1, activity.renderer.getRender().getTextureIds().length);
        activity.speedCheck.setChecked(true);
        // Speed bar 9 gives a GIF speed of 100, which is saved as velocigif 100.
        userMoves(activity.speedBar, 9);
        assertEquals(100, activity.renderer.getRender().getGifSpeed());
        userMoves(activity.widthBar, 200);
        userMoves(activity.heightBar, 150);
        // A drag of 15, 25 from the origin leaves the sprite at x 15 and y 25.
        drag(activity.renderer, 0, 0, 15, 25);
        apply(activity);
        // The screen is destroyed before ruta is read, so the copy it names is checked to outlive
        // the screen.
        controller.destroy();
        SharedPreferences prefs = activity.getSharedPreferences("wallpaperconfi", 0);
        assertEquals(1, prefs.getInt("tipo_de_imagen", 0));
        assertEquals(100, prefs.getInt("velocigif", 0));
        assertEquals(25f, prefs.getFloat("y", 0), 0.01f);
        assertTrue(new File(prefs.getString("ruta", "")).exists());
        WallpaperRenderer wallpaper = GLWallpaperServiceTest.show(GLWallpaperServiceTest.engine());
        assertTrue(wallpaper.mainSprite instanceof GifSprite);

        // A second visit shows the saved GIF setup again.
        Configura_GIF_Activity again = Robolectric.buildActivity(Configura_GIF_Activity.class).setup().get();
        waitFor(again, () -> again.sizeLayout.getVisibility() == View.VISIBLE);
        assertEquals(200, again.widthBar.getProgress());
        assertEquals(150, again.heightBar.getProgress());
        assertTrue(again.speedCheck.isChecked());
        assertEquals(9, again.speedBar.getProgress());
        assertEquals(100, again.renderer.getRender().getGifSpeed());
        assertEquals(15f, again.renderer.getRender().mainSprite.getPosition().x, 0.01f);
        assertEquals(25f, again.renderer.getRender().mainSprite.getPosition().y, 0.01f);
    }
}
