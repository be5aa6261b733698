/*
 * Lets the user pick an image, scale and place it in a touch preview, set how fast and how far it
 * moves, and apply it as the live wallpaper. onCreate sets up the window, ads, screen size and
 * every control, adds the renderer to the layout, and then starts loadSavedState to restore the
 * last setup from the shared preferences. A new pick goes from buscarImagen to onActivityResult,
 * which copies the image to cache and previews it. Apply clears the preferences, lets savePrefs
 * write the keys, the kept original and a cropped bitmap, then finishes and opens the live
 * wallpaper chooser, sometimes through showAdThen. The listeners write scaleX, scaleY, moveSpeed,
 * moveRange, filterOn and alphaOn, which savePrefs reads.
 */
package cr.markroz.sm4.mw1.activity;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import cr.markroz.sm4.mw1.R;
import cr.markroz.sm4.mw1.preview.TouchWallpaperView;
import cr.markroz.sm4.mw1.activity.view.Vista;
import cr.markroz.sm4.mw1.activity.view.RenderActivity;
import cr.markroz.sm4.mw1.util.UiUtils;
import cr.markroz.sm4.mw1.util.FileManager;
import cr.markroz.sm4.mw1.util.ScreenSize;
import cr.markroz.sm4.mw1.util.WallpaperStorage;
import cr.markroz.sm4.mw1.servicio.GLWallpaperService;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Uses fields and views it does not declare, such as prefs, renderer, imagePath and the seek bars;
 * the only fields declared here are the two ad objects.
 */
public class Configura_Mueve extends RenderActivity {

    /**
     * Banner found in onCreate; the lifecycle methods check it for null and catch any exception
     * from it.
     */
    private AdView adView;
    /**
     * Created and loaded in onCreate; Apply hands the chooser intent to showAdThen when
     * interstitial.b() returns true.
     */
    private InterstitialAd interstitial;

    /**
     * Restores the last applied setup, but only when savedOriginal gives a file for its
     * tipo_de_imagen (2 or 3 here) and that file still exists. The progress dialog is dismissed
     * in every case, including when nothing is restored.
     */
    protected void loadSavedState() {
        // loadSavedState is reached from a background thread in onCreate, so the dialog has to be
        // created on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(Configura_Mueve.this, "Cargando", "Cargando....", true);
            }
        });
        // The busy wait and the file copy run here so the UI thread is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With the default 0, savedOriginal returns null, so only the dismiss step at the
                // end runs.
                int tipo = prefs.getInt("tipo_de_imagen", 0);
                File archivo = savedOriginal(tipo);
                if (archivo != null) {
                    if (archivo.exists()) {
                        lock();
                        // Wait until the renderer is no longer busy
                        while (renderer.getRender().isBusy()) {
                            try {
                                // Polls every 100 ms; an interrupt only prints a stack trace and
                                // the loop keeps waiting.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The preview works on a temp copy of the kept original; the result is
                        // checked for null before the preview is loaded.
                        imagePath = FileManager.importFileToTemp(Configura_Mueve.this, archivo.getPath());
                        // The controls and the preview are views, so they are set on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scaleX = prefs.getFloat("scalaX", 1);
                                scaleY = prefs.getFloat("scalaY", 1);
                                // Inverse of the listener formula scale = progress / 500 * 5, so
                                // progress = 100 * scale; a scale of 1.5 gives 150. The listener
                                // then runs with fromUser false, so it updates the field but does
                                // not call the renderer.
                                widthBar.setProgress((int) (500 * (scaleX / 5)));
                                heightBar.setProgress((int) (500 * (scaleY / 5)));

                                // The default speed is getScreenSize().y / 32 * 0.35. Example: height
                                // 1920 gives 60 * 0.35 = 21 px/s. A stored value equal to this default
                                // means the custom-speed box was off. Anything else is shown as a
                                // percentage of the default.
                                moveSpeed = prefs.getFloat("veloM", (getScreenSize().y / 32.0f) * 0.35f);
                                if (moveSpeed == (getScreenSize().y / 32.0f) * 0.35f) {
                                    speedCheck.setChecked(false);
                                    speedBar.setVisibility(View.GONE);
                                } else {
                                    speedText.setText(formatter.format(moveSpeed) + " px/s");
                                    speedBar.setVisibility(View.VISIBLE);
                                    // Example: a stored 10.5 with a default of 21 gives 50. A
                                    // value above 100 passes the bar's max of 100, and the bar
                                    // holds it at 100.
                                    int progress = (int) ((moveSpeed / ((getScreenSize().y / 32.0f) * 0.35f)) * 100);
                                    // The speed listener fires here and sets moveSpeed again to
                                    // progress / 100 times the default, so a fractional percentage
                                    // is dropped; 10.5 of 21 stays 10.5.
                                    speedBar.setProgress(progress);
                                    speedCheck.setChecked(true);

                                }
                                // 1.0 means the box is off, the same value rangeCheck's listener
                                // sets on uncheck.
                                moveRange = prefs.getFloat("rango_mueve", 1.0f);
                                if (moveRange == 1.0f) {
                                    rangeCheck.setChecked(false);
                                    rangeBar.setVisibility(View.GONE);
                                } else {
                                    rangeBar.setVisibility(View.VISIBLE);
                                    // A stored 0.4 gives progress 40.
                                    int progress = (int) (moveRange * 100);
                                    rangeBar.setProgress(progress);
                                    rangeCheck.setChecked(true);

                                }

                                // The y offset is read from yR and not from y, because savePrefs
                                // writes 0 to y when the bitmap was cropped, while yR keeps the
                                // raw offset the preview needs.
                                float x = prefs.getFloat("x", 0);
                                float y = prefs.getFloat("yR", 0);
                                filterOn = prefs.getBoolean("filtro", false);
                                filterCheck.setChecked(filterOn);
                                alphaOn = prefs.getBoolean("alfa", false);
                                alphaCheck.setChecked(alphaOn);
                                if (imagePath != null)
                                    loadPreviewAt(imagePath, x, y);
                            }
                        });
                    }
                }
                // Posted after the restore runnable from the same thread, so the UI thread runs
                // the restore before this dismiss.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog.cancel();
                        }

                    }
                });
            }
        }).start();

    }


    // Crops the wallpaper bitmap vertically to the visible screen area when it overflows the screen
    public Bitmap cropBitmap(float posY, float factorEscala, float screenHeight) {
        // A negative posY means the image starts above the top of the screen; the sign goes into
        // scrollUp and posY becomes positive for the math below.
        boolean scrollUp = false;
        if (posY<0) {
            scrollUp = true;
            posY = -1* posY;
        }

        // With no bitmap, null is returned, and savePrefs passes that null on to WallpaperStorage.
        Bitmap bitmap = loadImage();
        if (bitmap == null)
            return null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();


        // Height of the image on screen after scaling.
        float resultingHeight = bitmapHeight * factorEscala;
        float bottom = resultingHeight + posY;
        // Crops only when the scaled image begins inside the screen and runs past its bottom.
        // Example: a 2000 px bitmap at 1.5 is 3000 px; at posY 100 on a 1920 screen the bottom is
        // 3100, so it crops. The test uses screenSize.y, while the cap below uses screenHeight;
        // savePrefs passes screenSize.y for both.
        if (!(bottom > 0 && posY < screenSize.y && bottom > screenSize.y))
            isCropedY = false;
        else {
            // Example: 3000 - 100 = 2900, which is more than 1920 plus 5 dp, so the height is
            // capped at 1920 plus 5 dp and cropHeight is that divided by 1.5, about 1280 bitmap
            // rows plus the margin.
            resultingHeight = resultingHeight - posY;
            if (resultingHeight>UiUtils.dpToPx(5,this)+screenHeight)
                resultingHeight = screenHeight+UiUtils.dpToPx(5,this);
            int cropHeight = (int) (resultingHeight / factorEscala);
            int cropTop = 0;
            // Only a scrolled-up image skips its hidden top rows: posY -300 at scale 1.5 gives
            // cropTop 200. Otherwise the crop starts at row 0.
            if (scrollUp)
                cropTop = (int) (posY / factorEscala);

            try {


                // If the crop region runs past the bitmap, createBitmap throws; the catch then
                // leaves isCropedY false and the full bitmap is returned.
                Bitmap resulting = Bitmap.createBitmap(bitmap, 0, cropTop, bitmapWidth, cropHeight);
                // The source is recycled only after a successful crop, because the caller receives
                // just the new bitmap.
                bitmap.recycle();
                isCropedY = true;
                return resulting;

            } catch (Exception e) {
                isCropedY = false;
            }
        }
        Log.e("Configura_Mueve", bitmap.getWidth()+"   "+bitmap.getHeight()+"          "+resultingHeight+"  "+screenHeight+"  "+posY+"  "+bitmapHeight);
        return bitmap;


    }

    /**
     * The flag makes sure next is started at most once by this listener. When next is null, as in
     * onCreate, only the reload steps run.
     */
    public void showAdThen(final Intent next) {
        // Each call replaces the listener: onCreate installs one with null, and Apply installs one
        // that carries the chooser intent.
        interstitial.setAdListener(new AdListener() {
            // Held per listener instance, so a fresh listener from a later call can launch its own
            // intent once.
            boolean lanzado = false;
            @Override
            public void a() {
                // Builds and loads a new request only when both interstitial.b() and
                // interstitial.c() return false.
                if (!interstitial.b()&&!interstitial.c()) {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.b("YOUR_TEST_DEVICE_ID");
                    interstitial.loadAd(builder.a());
                }
                // The follow-up intent is started from a() only.
                if(next!=null)
                if (!lanzado) {
                    lanzado = true;
                    startActivity(next);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Same reload check as in a(), after a failed load.
                if (!interstitial.b()&&!interstitial.c()) {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.b("YOUR_TEST_DEVICE_ID");
                    interstitial.loadAd(builder.a());
                }
            }

            @Override
            public void e() {
                super.e();
                // Same reload check as in a().
                if (!interstitial.b()&&!interstitial.c()) {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.b("YOUR_TEST_DEVICE_ID");
                    interstitial.loadAd(builder.a());
                }
            }
        });
    }

    /**
     * Writes this screen's setup after Apply has cleared the earlier one.
     */
    protected void savePrefs() {
        // 2 is one of the two values savedOriginal accepts, so the next visit restores this setup.
        int tipo_de_imagen = 2;

        prefsEditor.putInt("tipo_de_imagen", tipo_de_imagen);

        prefsEditor.putFloat("scalaX", scaleX);
        prefsEditor.putFloat("scalaY", scaleY);
        // Stores the working path; loadSavedState does not read it and uses the kept original
        // instead.
        prefsEditor.putString("ruta", imagePath);
        prefsEditor.putBoolean("filtro", filterOn);
        prefsEditor.putFloat("rango_mueve", moveRange);
        prefsEditor.putFloat("veloM", moveSpeed);

        prefsEditor.putBoolean("alfa", alphaOn);
        UiUtils.logSpeed(moveSpeed);

        // Despite its type, this value's y is used as the vertical offset for
        // cropping and is stored under y and yR. Its x is stored under x and
        // xR, which loadSavedState reads back as the image position.
        ScreenSize position = renderer.getImagePosition();
        Log.e("Configura_Mueve", screenSize.x + "  " + screenSize.y);

        renderer.reset();
        // Copies the current image to the fixed name that savedOriginal looks up, so it can be
        // restored later.
        FileManager.importFile(Configura_Mueve.this, "original_imagen.wanda", imagePath);
        // cropBitmap has to run before the next line because it sets isCropedY; scaleY is the
        // vertical scale factor it uses.
        WallpaperStorage.saveWallpaperBitmap(Configura_Mueve.this, cropBitmap(position.y, scaleY, screenSize.y));
        // A cropped bitmap already starts at the visible top, so its offset is stored as 0;
        // otherwise the raw offset is kept.
        prefsEditor.putFloat("y", isCropedY ? 0 : position.y);
        prefsEditor.putFloat("xR", position.x);
        prefsEditor.putFloat("yR", position.y);
        prefsEditor.putFloat("x", position.x);
    }

    /**
     * Puts a newly picked image into the preview at the renderer's default placement.
     */
    protected void loadPreview(String path) {
        renderer.loadImage(this, path);
    }

    /**
     * Used on restore to place the image at the saved offsets.
     */
    protected void loadPreviewAt(String path, float x, float y) {
        renderer.loadImageAt(this, path, x, y);
    }

    /**
     * The kept original that loadSavedState restores for this tipo_de_imagen, or null when this
     * screen does not restore that tipo.
     */
    protected File savedOriginal(int tipo) {
        // Both accepted tipos map to the same kept file; any other value, including the default 0,
        // gives null.
        return tipo == 2 || tipo == 3 ? new File(FileManager.getWallpaperPath(this, "original_imagen.wanda")) : null;
    }

    /**
     * Request code 1 is the one onActivityResult checks for.
     */
    public void buscarImagen(View view) {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful pick for request 1 with a content Uri goes on.
            if (requestCode == 1 && data.getData() != null) {

                Uri selectedImageUri = data.getData();
                // Copies the picked content into cache so the later steps work on a file path; on
                // null nothing is reset or loaded.
                imagePath = FileManager.copyUriToCache(this,selectedImageUri);
                if (imagePath != null) {
                    Log.e("Configura_Mueve", imagePath);
                    // With a max of 500 and progress 100, each scale returns to 1.0 (100 / 500 *
                    // 5). Setting bothBar also moves the other two bars through its listener.
                    bothBar.setMax(500);
                    heightBar.setMax(500);
                    widthBar.setMax(500);
                    widthBar.setProgress(100);
                    heightBar.setProgress(100);
                    bothBar.setProgress(100);
                    // The renderer is created in onCreate; this check covers a result that arrives
                    // while it is still null.
                    if (renderer != null)
                        loadPreview(imagePath);
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

        // These flags let the layout extend under the system bars; the margins set below keep the
        // controls clear of those bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Draw behind the nav and status bars on Lollipop or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(0, 0, 0, 0));
            window.setNavigationBarColor(Color.argb(0, 0, 0, 0));
        }

        // The layout has to be set before any findViewById call below.
        setContentView(R.layout.activity_configura__mueve);
        // The first interstitial is loaded here, and showAdThen(null) installs a listener that
        // only reloads and starts nothing.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.inter_mueve));
        AdRequest.Builder interstitialRequest = new AdRequest.Builder();
        interstitialRequest.b("YOUR_TEST_DEVICE_ID");
        interstitial.loadAd(interstitialRequest.a());
        showAdThen(null);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder bannerRequest = new AdRequest.Builder();
        bannerRequest.b("YOUR_TEST_DEVICE_ID");
        AdRequest a1 = bannerRequest.a();
        adView.loadAd(a1);

        // Same private file that savePrefs writes and loadSavedState reads.
        prefs = this.getSharedPreferences("wallpaperconfi", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mainButton = (Button) findViewById(R.id.button);
        renderer = new TouchWallpaperView(this);

        LinearLayout linearLayout = ((LinearLayout) findViewById(R.id.contenedor));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        // The top margin moves the container below the status bar, plus the action bar when there
        // is one, plus a spacing dimension.
        int margin = 0;
        if (getActionBar() != null) {
            UiUtils.setupTitleBar(Configura_Mueve.this, getResources().getString(R.string.app_name),
                    getString(R.string.movible_confi));
            margin = getStatusBarHeight() + getActionBarHeight() + getResources().getDimensionPixelOffset(R.dimen.espacio);
        } else
            margin = getStatusBarHeight() + getResources().getDimensionPixelOffset(R.dimen.espacio);
        layoutParams.topMargin = margin;


        // Starts with the display metrics, then on KitKat or newer asks for the real size through
        // reflection, which counts the system bars too; on any exception the metrics values are
        // kept.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = null;
        if (wm != null)
            disp = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        if (disp != null)
            disp.getMetrics(dm);
        int rx = dm.widthPixels;
        int ry = dm.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            try {
                Point realSize = new Point();

                Display.class.getMethod("getRealSize", Point.class).invoke(disp, realSize);
                rx = realSize.x;
                ry = realSize.y;
            } catch (Exception ignored) {
            }

        // cropBitmap reads this size for its crop test and for the 5 dp cap.
        screenSize = new ScreenSize(rx, ry);


        // Default speed before any restore; the same formula appears in every place the speed is
        // computed.
        moveSpeed = (getScreenSize().y / 32.0f) * 0.35f;
        vista = (Vista) findViewById(R.id.gi);
        sizeLayout = ((LinearLayout) findViewById(R.id.tamanios));
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) sizeLayout.getLayoutParams();
        // The window draws behind the navigation bar, so this margin lifts the size controls above
        // it.
        layoutParams1.bottomMargin = RenderActivity.getNavigationBarHeight(getResources());

        sizeLayout.setLayoutParams(layoutParams1);
        sizeLayout.invalidate();

        widthBar = (SeekBar) findViewById(R.id.ancho);
        widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                {
                    // Progress 0 to 500 maps to a scale of 0 to 5, so 100 gives 1.0. The renderer
                    // is updated only on user drags; changes made in code update just the field.
                    scaleX = progress / 500.0f * 5;

                    if (fromUser) {
                        renderer.setImageScaleX(scaleX);
                    }

                }
            }
        });

        heightBar = (SeekBar) findViewById(R.id.alto);
        heightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                {
                    scaleY = progress / 500.0f * 5;

                    if (fromUser) {
                        renderer.setImageScaleY(scaleY);
                    }

                }
            }
        });

        bothBar = (SeekBar) findViewById(R.id.anbos);
        bothBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                {
                    // Moving the two bars in code runs their listeners with fromUser false, which
                    // update scaleX and scaleY; setScale then passes both to the renderer in one
                    // call.
                    heightBar.setProgress(progress);
                    widthBar.setProgress(progress);
                    if (renderer != null)
                        renderer.setScale(scaleX, scaleY);
                }
            }
        });

        filterCheck = (CheckBox) findViewById(R.id.filtr);
        filterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterOn = isChecked;
            }
        });
        // filterOn still holds its starting value at this point; loadSavedState sets the box again
        // later.
        filterCheck.setChecked(filterOn);

        rangeCheck = (CheckBox) findViewById(R.id.rango_m);
        rangeBar = (SeekBar) findViewById(R.id.rango_moverse);

        rangeBar.setMax(100);
        rangeBar.setProgress(rangeProgress);
        rangeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                {
                    // Progress 0 to 100 maps to a range of 0 to 1, so 40 gives 0.4. The field
                    // changes even while the bar is hidden.
                    moveRange = progress / 100.0f;

                }
            }
        });
        // The box starts unchecked, so the branch below hides the bar.
        rangeCheck.setChecked(false);
        if (rangeCheck.isChecked())
            rangeBar.setVisibility(View.VISIBLE);
        else
            rangeBar.setVisibility(View.GONE);
        rangeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rangeBar.setVisibility(View.VISIBLE);
                    moveRange = rangeBar.getProgress() / 100.0f;

                } else {
                    rangeBar.setVisibility(View.GONE);
                    // 1 is the value loadSavedState reads as the box being off.
                    moveRange = 1;
                }
            }
        });

        speedText = (TextView) findViewById(R.id.velo);
        speedCheck = (CheckBox) findViewById(R.id.velo_m);
        speedCheck.setChecked(false);
        formatter = new DecimalFormat();
        // The px/s label shows up to two decimals.
        formatter.setMaximumFractionDigits(2);
        speedBar = (SeekBar) findViewById(R.id.velo_moverse);
        speedBar.setMax(100);
        // Starts at 100 percent, so checking the box keeps the default speed until the bar moves.
        speedBar.setProgress(100);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                {
                    // Speed is a percentage of the default; at a height of 1920, progress 50 gives
                    // 10.5 px/s.
                    moveSpeed = progress / 100.0f * ((getScreenSize().y / 32.0f) * 0.35f);
                    speedText.setText(formatter.format(moveSpeed) + " px/s");
                }
            }
        });

        // speedCheck was just set to false, so the else branch runs.
        if (speedCheck.isChecked()) {
            speedBar.setVisibility(View.VISIBLE);

            moveSpeed = speedBar.getProgress() / 100.0f * ((getScreenSize().y / 32.0f) * 0.35f);
            speedText.setText(formatter.format(moveSpeed) + " px/s");
        } else {
            speedBar.setVisibility(View.GONE);

            moveSpeed = (getScreenSize().y / 32.0f) * 0.35f;
            speedText.setText(Html.fromHtml("<html><font color=#ffc0cb>Miau</font></html>"));
        }

        speedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    speedBar.setVisibility(View.VISIBLE);
                    speedText.setVisibility(View.VISIBLE);
                    // Reads the bar again so the speed matches the bar the user sees.
                    moveSpeed = speedBar.getProgress() / 100.0f * ((getScreenSize().y / 32.0f) * 0.35f);
                    speedText.setText(formatter.format(moveSpeed) + " px/s");
                } else {
                    speedBar.setVisibility(View.GONE);

                    // Returns to the exact default, which loadSavedState reads as the box being
                    // off.
                    moveSpeed = (getScreenSize().y / 32.0f) * 0.35f;

                    speedText.setText(Html.fromHtml("<html><font color=#ffc0cb>Miau</font></html>"));
                }

            }
        });


        alphaCheck = (CheckBox) findViewById(R.id.alfa);
        alphaCheck.setChecked(alphaOn);
        alphaCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alphaOn = isChecked;
                // Alpha goes to the renderer at once, while the filter setting is only kept in its
                // field until saving.
                renderer.setAlphaEnabled(alphaOn);
            }
        });

        applyButton = (Button) findViewById(R.id.aplicar);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lock();
                progressDialog = ProgressDialog.show(Configura_Mueve.this, "Creando", "Creando imagen....", true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first drops keys from any earlier setup before savePrefs writes
                        // the new ones; commit writes synchronously, so the values are stored
                        // before the chooser opens.
                        prefsEditor.clear();
                        prefsEditor.apply();
                        prefsEditor.commit();
                        savePrefs();
                        prefsEditor.apply();
                        prefsEditor.commit();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog.cancel();
                                }
                                // finish comes before the intent, but this activity still starts
                                // the chooser or the ad below.
                                finish();

                                // The chooser is opened with GLWallpaperService preselected.
                                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                        new ComponentName(Configura_Mueve.this, GLWallpaperService.class));
                                // When interstitial.b() returns true, the intent is given to the
                                // listener, whose a() starts it; otherwise it starts directly.
                                if (interstitial.b()) {
                                    showAdThen(intent);
                                    interstitial.d();
                                } else {
                                    startActivity(intent);
                                    Log.d("TAG", "The interstitial wasn't loaded yet.");

                                }


                            }
                        });
                    }
                }).start();
            }
        });
        hidePanel();
        vista.addView(renderer);
        // Deferred by post so it runs after onCreate returns; loadSavedState sends its own view
        // work back with runOnUiThread.
        renderer.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadSavedState();


                    }
                }).start();


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        {
            // Deletes the temp image and resets the renderer; errors from the ad view are caught
            // so they do not stop onDestroy.
            FileManager.deleteTempImage(this);
            renderer.reset();
            try {
                if (adView != null)
                    adView.a();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The ad view's call runs on each pause, and any exception is only printed.
        try {
            if (adView != null)
                adView.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad view's call runs on each resume, and any exception is only printed.
        try {
            if (adView != null)
                adView.c();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
