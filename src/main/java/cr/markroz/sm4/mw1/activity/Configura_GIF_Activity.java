package cr.markroz.sm4.mw1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import cr.markroz.sm4.mw1.R;
import cr.markroz.sm4.mw1.util.FileManager;
import cr.markroz.sm4.mw1.util.ScreenSize;
import cr.markroz.sm4.mw1.util.UiUtils;

import java.io.File;

/**
 * The animated GIF wallpaper's setup: Configura_Mueve's screen showing a GIF, whose speed box sets
 * a fixed time per frame instead (off: the file's own timing). Saved as tipo_de_imagen 1.
 */
public class Configura_GIF_Activity extends Configura_Mueve {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setupTitleBar(this, getString(R.string.app_name), getString(R.string.gif_confi));
        rangeCheck.setVisibility(View.GONE);
        speedText.setText("");
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showGifSpeed();
            }
        });
        speedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                speedBar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                showGifSpeed();
            }
        });
    }

    // Milliseconds a frame, or -1 for the file's own timing.
    private int gifSpeed() {
        return speedCheck.isChecked() ? (speedBar.getProgress() + 1) * 10 : -1;
    }

    private void showGifSpeed() {
        int speed = gifSpeed();
        renderer.getRender().setGifSpeed(speed);
        speedText.setText(speed == -1 ? "" : speed + " ms");
    }

    @Override
    public void buscarImagen(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/gif");
        startActivityForResult(Intent.createChooser(intent, "Select GIF"), 1);
    }

    @Override
    protected void loadPreview(String path) {
        renderer.getRender().loadGif(this, path);
    }

    // Only a GIF setup is shown again here, from its kept copy.
    @Override
    protected File savedOriginal(int tipo) {
        return tipo == 1 ? new File(prefs.getString("ruta", "")) : null;
    }

    // The restored GIF gets its saved speed back (-1: box off) before it is shown.
    @Override
    protected void loadPreviewAt(String path, float x, float y) {
        int speed = prefs.getInt("velocigif", -1);
        if (speed != -1)
            speedBar.setProgress(speed / 10 - 1);
        speedCheck.setChecked(speed != -1);
        renderer.getRender().loadGifAt(this, path, x, y);
    }

    @Override
    protected void savePrefs() {
        ScreenSize position = renderer.getImagePosition();
        renderer.reset();
        prefsEditor.putInt("tipo_de_imagen", 1);
        // The wallpaper reads the GIF itself, so it keeps a copy the screen does not delete.
        prefsEditor.putString("ruta", FileManager.importFile(this, "original_gif.wanda", imagePath));
        prefsEditor.putFloat("scalaX", scaleX);
        prefsEditor.putFloat("scalaY", scaleY);
        prefsEditor.putFloat("x", position.x);
        prefsEditor.putFloat("y", position.y);
        // The wallpaper reloads when these change; the restore reads yR as the GIF's place.
        prefsEditor.putFloat("xR", position.x);
        prefsEditor.putFloat("yR", position.y);
        prefsEditor.putBoolean("filtro", filterOn);
        prefsEditor.putBoolean("alfa", alphaOn);
        prefsEditor.putInt("velocigif", gifSpeed());
    }

    public boolean getFilter() {
        return filterOn;
    }
}
