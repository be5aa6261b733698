/*
 * Base activity for a wallpaper preview screen. It holds the preview's controls, the render
 * settings and the preferences, none of which are assigned in this class. lock and unlock set the
 * renderer's setBloqueado flag on the calling thread, then post the button and panel change to the
 * UI thread. The other helpers read platform bar heights, or decode imagePath and shrink it to the
 * renderer's maximum texture size. renderer, mainButton, sizeLayout and imagePath must be set
 * before lock, unlock or loadImage run, since those methods use them directly.
 */
package cr.markroz.sm4.mw1.activity.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cr.markroz.sm4.mw1.util.ScreenSize;
import cr.markroz.sm4.mw1.preview.TouchWallpaperView;

import java.text.DecimalFormat;

public class RenderActivity extends Activity  {

	protected float moveSpeed;

	protected DecimalFormat formatter;

	protected LinearLayout sizeLayout;
	protected Button applyButton;
	protected Button mainButton;
	protected ProgressDialog progressDialog;

	protected CheckBox filterCheck;
	protected CheckBox rangeCheck;
	protected CheckBox speedCheck;
	protected CheckBox alphaCheck;
	protected SeekBar widthBar;
	protected SeekBar heightBar;
	protected SeekBar bothBar;
	protected SeekBar rangeBar;
	protected SeekBar speedBar;
	protected Vista vista;

	protected TextView speedText;

	protected TouchWallpaperView renderer;
	protected ScreenSize screenSize;

	protected String imagePath = null;

	/**
	 * Defaults of 1 are returned by getScaleX and getScaleY; nothing in this class changes them.
	 */
	protected float scaleX = 1f;
	protected float scaleY = 1f;
	protected Boolean visibleFlag = false;
	protected int rangeProgress = 100;
	protected float moveRange = 1f;
	protected boolean filterOn = false;
	protected boolean isCropedY = false;
	protected boolean alphaOn = false;

	public SharedPreferences.Editor prefsEditor;
	protected SharedPreferences prefs;

	/**
	 * Looks up the platform dimension by name. It returns 0 when that resource is absent (id 0) or
	 * hasNavigationBar says false, so callers can add the result without checking first.
	 */
	public static int getNavigationBarHeight(Resources resources) {
		int result = 0;
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		if (resourceId > 0 && hasNavigationBar(resources)) {
			result = resources.getDimensionPixelSize(resourceId);
		}
		return result;
	}
	/**
	 * A missing platform flag counts as no navigation bar.
	 */
	private static boolean hasNavigationBar(Resources resources) {
		int id = resources.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if (id > 0) {
			return resources.getBoolean(id);
		}
		return false;
	}

	public void lock() {
		renderer.setBloqueado(true);
		// Views may only be touched on the UI thread, so the change is posted there; the renderer
		// flag is already set when the button is disabled a moment later.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainButton.setEnabled(false);
				hidePanel();
			}
		});

	}

	/**
	 * The reverse of lock: the renderer flag clears first, then the button and panel come back on
	 * the UI thread.
	 */
	public void unlock() {
		renderer.setBloqueado(false);
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainButton.setEnabled(true);
				showPanel();
			}
		});

	}

	public void showPanel() {
		sizeLayout.setVisibility(View.VISIBLE);
	}

	protected void hidePanel() {
		sizeLayout.setVisibility(View.GONE);
	}

	/**
	 * The height is resolved from the current theme and is 0 when the theme has no actionBarSize;
	 * recycle must come after the read, since it hands the array back for reuse.
	 */
	public int getActionBarHeight() {
		// Calculate ActionBar height
		TypedArray attributes = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.actionBarSize });
		int height = (int) attributes.getDimension(0, 0f);
		attributes.recycle();
		return height;
	}

	public boolean isAlphaEnabled() {
		return alphaOn;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	/**
	 * Decodes at full pixel size (inScaled off) in ARGB_8888. If either side exceeds the
	 * renderer's max texture size, both sides are scaled by the same fitScale factor, so aspect
	 * ratio holds: 4096x2048 with factor 0.5 becomes 2048x1024. Null when the file cannot be decoded.
	 */
	public Bitmap loadImage() {
		 BitmapFactory.Options bfo = new BitmapFactory.Options();

	        bfo.inScaled = false;                       // we don't want scaled copy
	        bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
	       Bitmap b2  = BitmapFactory.decodeFile(imagePath, bfo);


		// The null check comes first because a failed decode yields null, and there is nothing to
		// measure then.
		if (b2 != null && (b2.getWidth() > renderer.getRender().getMaxTextureSize() || b2.getHeight() > renderer.getRender().getMaxTextureSize())) {
			float newScaleFactor = renderer.getRender().fitScale(b2);
			// The int cast truncates, so with factor 0.5 a width of 4097 gives 2048.5 and becomes
			// 2048; filter false picks nearest pixels rather than blending them.
			b2 = Bitmap.createScaledBitmap(b2, (int)(b2.getWidth()*newScaleFactor), (int) (b2.getHeight()*newScaleFactor), false);
		}
		return b2;
	}

	/**
	 * Returns 0 when the platform has no status bar height resource.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			result = getResources().getDimensionPixelSize(resId);
		}
		return result;
	}

	public ScreenSize getScreenSize() {
		return screenSize;
	}

}
