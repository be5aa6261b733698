/*
 * Small Android UI helpers: dp conversion, a speed log, opening a link, and two builders that
 * replace the action bar with an inflated custom layout. Both builders do nothing when the
 * activity has no action bar. The settings bar gets a transparent background and a back icon that
 * finishes the activity. The home bar gets top padding and an icon that opens a fixed website.
 */
package cr.markroz.sm4.mw1.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cr.markroz.sm4.mw1.R;
import cr.markroz.sm4.mw1.activity.view.Vista;

public class UiUtils {

    /**
     * Scales by display density: 16 dp at density 2.0 gives 32 px, and the int cast truncates
     * toward zero.
     */
    public static int dpToPx(float dp, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static void logSpeed(float velocity) {
        Log.e("Velocidad: ", velocity + " m/s");
    }

    /**
     * ACTION_VIEW lets the system choose the handler; startActivity throws
     * ActivityNotFoundException when none matches.
     */
    public static void openUrl(Activity activity, String url) {
        Uri webUri = Uri.parse(url);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
        activity.startActivity(webIntent);
    }

    public static void setupTitleBar(final Activity activity, String title, String subtitle) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            // Turning off the title, home and logo leaves only the custom view showing.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Alpha 0 makes the bar background fully transparent.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            // The cast requires the layout's root to be a Vista; it is inflated with no parent, so
            // setCustomView supplies its layout params.
            Vista actionView = (Vista) LayoutInflater.from(activity).inflate(R.layout.barra_configuraciones_layout, null);
            ((TextView) actionView.findViewById(R.id.titulo)).setText(title);
            ((TextView) actionView.findViewById(R.id.subtitulo)).setText(subtitle);
            ImageView imageView = (ImageView) actionView.findViewById(R.id.atras);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    activity.finish();
                }
            });
            actionBar.setCustomView(actionView);
        }
    }

    public static void setupHomeBar(final Activity activity, String title, String subtitle, int padding) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            Vista actionView = (Vista) LayoutInflater.from(activity).inflate(R.layout.barra_inicio_layout, null);
            // Only the top padding is set; the other sides are zero.
            actionView.setPadding(0, padding, 0, 0);
            ((TextView) actionView.findViewById(R.id.titulo)).setText(title);
            ((TextView) actionView.findViewById(R.id.subtitulo)).setText(subtitle);
            ImageView imageView = (ImageView) actionView.findViewById(R.id.pagi);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    openUrl(activity, "http://www.brightleaf.example");
                }
            });
            actionBar.setCustomView(actionView);
        }
    }

}
