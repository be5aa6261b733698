package cr.markroz.sm4.mw1.activity;

import android.os.Bundle;
import android.view.View;

import cr.markroz.sm4.mw1.R;
import cr.markroz.sm4.mw1.util.UiUtils;

/**
 * The still wallpaper's setup: Configura_Mueve's screen without its range and speed controls,
 * saved as tipo_de_imagen 3, which the live wallpaper draws as a StaticSprite.
 */
public class Configura_Estatico extends Configura_Mueve {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setupTitleBar(this, getString(R.string.app_name), getString(R.string.estatico_confi));
        rangeCheck.setVisibility(View.GONE);
        speedCheck.setVisibility(View.GONE);
        speedText.setVisibility(View.GONE);
    }

    @Override
    protected void savePrefs() {
        super.savePrefs();
        prefsEditor.putInt("tipo_de_imagen", 3);
    }
}
