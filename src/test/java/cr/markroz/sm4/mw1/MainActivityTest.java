/*
 * Robolectric tests of the app's main screen: its title bar, layout and permission request, the
 * comment request on a later launch, the buttons that open the three setup screens and the title
 * bar's link icon. Each test launches MainActivity through launch and inspects what it started or
 * showed through Robolectric shadows.
 */
package cr.markroz.sm4.mw1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cr.markroz.sm4.mw1.activity.Configura_Estatico;
import cr.markroz.sm4.mw1.activity.Configura_GIF_Activity;
import cr.markroz.sm4.mw1.activity.Configura_Mueve;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        // setup drives the activity through create, start and resume, so onCreate and onResume
        // have both run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreenShowsItsPartsAndAsksForStorage() {
        MainActivity activity = launch();
        View bar = activity.getActionBar().getCustomView();
        assertEquals("Bienvenidos", ((TextView) bar.findViewById(R.id.subtitulo)).getText().toString());
        assertEquals(activity.getString(R.string.app_name), ((TextView) bar.findViewById(R.id.titulo)).getText().toString());
        assertNotNull(activity.findViewById(R.id.adView));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(R.id.contenedor).getLayoutParams();
        // The button container sits below the status bar by the espacio dimension.
        assertEquals(activity.getStatusBarHeight() + activity.getResources().getDimensionPixelOffset(R.dimen.espacio), params.topMargin);
        // 20 is the request code the activity must use for its permission request.
        assertEquals(20, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void secondLaunchAsksForACommentOnce() {
        launch();
        // The first launch shows no dialog; only the second does, and after ShadowDialog.reset a
        // third shows none, so the request appears once.
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity second = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking comentar must close the dialog and start an intent aimed at the store's
        // package.
        dialog.findViewById(R.id.comentar).performClick();
        assertTrue(!dialog.isShowing());
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity activity = launch();
        Class<?>[] screens = {Configura_Estatico.class, Configura_GIF_Activity.class, Configura_Mueve.class};
        View buttons = activity.findViewById(R.id.contenedor);
        // The container's children are expected in the order of screens: Configura_Estatico, then
        // Configura_GIF_Activity, then Configura_Mueve.
        for (int i = 0; i < screens.length; i++) {
            ((android.view.ViewGroup) buttons).getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeBarIconOpensTheLink() {
        MainActivity activity = launch();
        activity.getActionBar().getCustomView().findViewById(R.id.pagi).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.brightleaf.example", web.getDataString());
    }
}
