/*
 * Launches the app inside Robolectric the way a device would and reports what it shows. app finds
 * the launcher activity through the package manager, runs it through setup, prints every shown
 * TextView that printTexts finds, and saves the window's drawing as a PNG. wallpaper stores a
 * still setup and takes a GLWallpaperService engine through create, surface creation and
 * visibility. It then polls the engine's private renderer until the main sprite is active, and
 * prints where that sprite is drawn and with which texture.
 */
package cr.markroz.sm4.mw1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cr.markroz.sm4.mw1.render.renderer.WallpaperRenderer;
import cr.markroz.sm4.mw1.servicio.GLWallpaperService;
import cr.markroz.sm4.mw1.util.FileManager;
import cr.markroz.sm4.mw1.util.WallpaperStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Starts the app under Robolectric, its host here, the way the device does.
 * app: the manifest's MAIN/LAUNCHER activity; prints its texts, saves target/main-screen.png.
 * wallpaper: the live wallpaper service, its engine shown; prints what its renderer draws.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void app() throws Exception {
        // The query is limited to this app's package, so launcher activities of other packages are
        // left out; the first match is the one started.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // setup() runs create, start, postCreate, resume and visible, so the decor view is laid
        // out and has a real width and height for the bitmap below.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // NATIVE graphics mode makes the draw below produce real pixels; the bitmap takes the
        // laid-out decor view's size.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    /**
     * Walks the view tree depth first and prints each shown TextView with its class name; the loop
     * runs only for ViewGroups, so any other view ends the recursion.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void wallpaper() throws Exception {
        // The host starts with no setup saved: leave the one a still setup's Apply leaves.
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        FileManager.getWallpaperDir(RuntimeEnvironment.getApplication());
        WallpaperStorage.saveWallpaperBitmap(RuntimeEnvironment.getApplication(), picture);
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("wallpaperconfi", 0).edit();
        // Values of a still setup: tipo_de_imagen 3, and the 120 by 80 picture placed at 20, 40
        // and scaled by 2 each way, so it is drawn 240 by 160 px.
        prefs.putInt("tipo_de_imagen", 3).putFloat("x", 20).putFloat("y", 40).putFloat("scalaX", 2).putFloat("scalaY", 2).commit();

        GLWallpaperService service = Robolectric.buildService(GLWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // renderer is a private field of the engine's class, so it is read by reflection.
        Field field = engine.getClass().getDeclaredField("renderer");
        field.setAccessible(true);
        WallpaperRenderer renderer = (WallpaperRenderer) field.get(engine);
        // Polls up to 200 times, 25 ms apart, and idles the main looper each time until the
        // renderer has an active main sprite.
        for (int i = 0; i < 200 && (renderer.mainSprite == null || !renderer.mainSprite.isActive()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The GL texture id is found by indexing the renderer's id table with the sprite's texture
        // index.
        System.out.println("The wallpaper draws " + renderer.mainSprite.getClass().getSimpleName()
                + " at " + renderer.mainSprite.getPosition().x + ", " + renderer.mainSprite.getPosition().y
                + " with texture " + renderer.getTextureIds()[renderer.mainSprite.getTextureIndex()]);
        // Hides the engine and then destroys it, in the order the host uses.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
