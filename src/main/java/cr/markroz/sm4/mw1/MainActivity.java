/*
 * Main menu screen. onCreate makes the window draw behind transparent system bars and pads the
 * content container by the measured bar heights. It then loads a banner and an interstitial, and
 * shows a rating dialog on the second launch. The three menu handlers either start their
 * configuration activity directly, or call showInterstitialThen with that intent and then
 * interstitialAd.d(). In the second case the listener starts the activity once a() fires.
 * onResume, onPause and onDestroy forward to the banner, and onDestroy also calls
 * FileManager.deleteTempImage.
 */
package cr.markroz.sm4.mw1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import cr.markroz.sm4.mw1.activity.Configura_Estatico;
import cr.markroz.sm4.mw1.activity.Configura_GIF_Activity;
import cr.markroz.sm4.mw1.activity.Configura_Mueve;
import cr.markroz.sm4.mw1.util.FileManager;
import cr.markroz.sm4.mw1.util.UiUtils;

public class MainActivity extends Activity {
    /**
     * Banner found in onCreate; the lifecycle methods null-check it before use.
     */
    private AdView adView;
    /**
     * Shared by onCreate, the menu handlers and every listener that showInterstitialThen installs.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Draw behind transparent status and navigation bars
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // From API 21 the translucent flags are swapped for system-drawn bar backgrounds painted
        // with alpha 0, so the bars stay see-through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(0, 0, 0, 0));
            window.setNavigationBarColor(Color.argb(0, 0, 0, 0));
        }
        setContentView(R.layout.activity_main);
        // The check is on read access, while the request asks for write access with request code
        // 20.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 20);
        }
        FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, getString(R.string.codigo_app));
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.inter_inicio));
        AdRequest.Builder interstitialBuilder = new AdRequest.Builder();
        interstitialBuilder.b("065C7ED75F569BE466F34E2828D7DBF4");
        this.interstitialAd.loadAd(interstitialBuilder.a());
        // Installs the reloading listener with no intent, so its handlers cover the interstitial
        // load started just above.
        showInterstitialThen(null);
        this.adView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder bannerBuilder = new AdRequest.Builder();
        bannerBuilder.b("065C7ED75F569BE466F34E2828D7DBF4");
        AdRequest bannerRequest = bannerBuilder.a();
        this.adView.loadAd(bannerRequest);
        // The window is laid out with no limits, so this container is pushed in by hand. For
        // example, a 63 px status bar and a 16 px espacio give topMargin 79.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.contenedor).getLayoutParams();
        // The home bar is only set up when the window has an action bar.
        if (getActionBar() != null) {
            UiUtils.setupHomeBar(this, getResources().getString(R.string.app_name), "Bienvenidos", getStatusBarHeight());
        }
        layoutParams.topMargin = getStatusBarHeight() + getResources().getDimensionPixelOffset(R.dimen.espacio);
        layoutParams.bottomMargin = getNavigationBarHeight(getResources()) + getResources().getDimensionPixelOffset(R.dimen.espacio);
        // Counts the first launches and asks for a comment on the second one
        SharedPreferences sharedPreferences = getSharedPreferences("conteos", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int count = sharedPreferences.getInt("conteo", 0) + 1;
        // The count is only written while it is at most 3. Across launches the stored value goes
        // 1, 2 (dialog shown), 3; from the fourth launch count is 4, nothing is written and the
        // dialog never shows again.
        if (count <= 3) {
            editor.putInt("conteo", count);
            editor.apply();
            editor.commit();
            if (sharedPreferences.getInt("conteo", 0) == 2) {
                showCommentDialog();
            }
        }
    }

    /**
     * Returns 0 when the platform dimen is missing or when hasNavigationBar says there is no bar.
     * The bottom margin then gets only the espacio spacing.
     */
    private static int getNavigationBarHeight(Resources resources) {
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (identifier <= 0 || !hasNavigationBar(resources)) {
            return 0;
        }
        return resources.getDimensionPixelSize(identifier);
    }

    /**
     * Returns false when the platform config_showNavigationBar resource cannot be found.
     */
    private static boolean hasNavigationBar(Resources resources) {
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (identifier <= 0) {
            return false;
        }
        return resources.getBoolean(identifier);
    }

    /**
     * Both the builder and the dialog are made non-cancelable, so only the two buttons can close
     * it. "comentar" opens the store listing before dismissing.
     */
    public void showCommentDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View inflate = LayoutInflater.from(this).inflate(R.layout.popup_comen, null);
        builder.setView(inflate);
        builder.setCancelable(false);
        final AlertDialog showAlert = builder.create();
        showAlert.setCancelable(false);
        Button button = (Button) inflate.findViewById(R.id.comentar);
        Button button2 = (Button) inflate.findViewById(R.id.cancelar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.openStoreListing();
                showAlert.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert.dismiss();
            }
        });
        showAlert.show();
    }

    /**
     * Each call replaces the previous listener. The alreadyIntentDone flag lives in each new
     * listener, so a given intent is started at most once even if a() fires again.
     */
    public void showInterstitialThen(final Intent intent) {
        this.interstitialAd.setAdListener(new AdListener() {
            boolean alreadyIntentDone = false;

            @Override
            public void e() {
                super.e();
                // Requests a fresh ad only when both b() and c() are false. Unlike in onCreate,
                // the rebuilt requests skip the builder's b(...) call.
                if (!MainActivity.this.interstitialAd.b() && !MainActivity.this.interstitialAd.c()) {
                    MainActivity.this.interstitialAd.loadAd(new AdRequest.Builder().a());
                }
            }

            @Override
            public void a() {
                if (!MainActivity.this.interstitialAd.b() && !MainActivity.this.interstitialAd.c()) {
                    MainActivity.this.interstitialAd.loadAd(new AdRequest.Builder().a());
                }
                // A null intent, as passed from onCreate, only reloads and never starts an
                // activity.
                if (intent != null && !this.alreadyIntentDone) {
                    this.alreadyIntentDone = true;
                    MainActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (!MainActivity.this.interstitialAd.b() && !MainActivity.this.interstitialAd.c()) {
                    MainActivity.this.interstitialAd.loadAd(new AdRequest.Builder().a());
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions from the banner call are printed, not rethrown, so the lifecycle callback
        // still completes; onPause and onDestroy do the same.
        try {
            if (this.adView != null) {
                this.adView.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileManager.deleteTempImage(this);
        try {
            if (this.adView != null) {
                this.adView.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If interstitialAd.b() is true, the intent is handed to a new listener and d() is called, and
     * the activity starts only when that listener's a() runs. Otherwise the activity starts at
     * once. The GIF and Mueve handlers below repeat this with their own activity class.
     */
    public void abrirConfigurarEstatico(View view) {
        Intent intent = new Intent(this, Configura_Estatico.class);
        if (this.interstitialAd.b()) {
            showInterstitialThen(intent);
            this.interstitialAd.d();
            return;
        }
        startActivity(intent);
        Log.d("TAG", "The interstitial wasn't loaded yet.");
    }

    public void abrirConfigurarGIF(View view) {
        Intent intent = new Intent(this, Configura_GIF_Activity.class);
        if (this.interstitialAd.b()) {
            showInterstitialThen(intent);
            this.interstitialAd.d();
            return;
        }
        startActivity(intent);
        Log.d("TAG", "The interstitial wasn't loaded yet.");
    }

    public void abrirConfigurarMueve(View view) {
        Intent intent = new Intent(this, Configura_Mueve.class);
        if (this.interstitialAd.b()) {
            showInterstitialThen(intent);
            this.interstitialAd.d();
            return;
        }
        startActivity(intent);
        Log.d("TAG", "The interstitial wasn't loaded yet.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (this.adView != null) {
                this.adView.b();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL is built from this app's own package name, and the intent is pinned to the
     * com.android.vending package. There is no catch, so startActivity throws
     * ActivityNotFoundException when nothing can handle it.
     */
    public void openStoreListing() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    /**
     * Returns 0 when the platform status_bar_height dimen cannot be found, leaving only the
     * espacio spacing for the top margin and the home bar height argument.
     */
    public int getStatusBarHeight() {
        Resources resources = getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }
}
