/*
 * RelativeLayout subclass that stores a parent ViewGroup and two integer offsets through plain
 * getters and setters. setAccionClick and setNoMover have empty bodies, so calls to them do
 * nothing unless a subclass overrides them. The three constructors pass straight to
 * RelativeLayout, which covers creation both from code and from layout inflation.
 */
package cr.markroz.sm4.mw1.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cr.markroz.sm4.mw1.util.WallpaperListener;

/**
 * Contiene lo comun para todas las vistas
 *
 */
public class Vista   extends RelativeLayout {
	private ViewGroup padre = null;
	private int xDelta;
	private int yDelta;

	public ViewGroup getPadre() {
		return padre;
	}

	public int get_xDelta() {
		return xDelta;
	}

	public int get_yDelta() {
		return yDelta;
	}

	public void  setAccionClick(WallpaperListener l){

	}



	public void setNoMover(boolean noMover){
	}

	public void setPadre(ViewGroup padre) {
		this.padre = padre;
	}

	public void set_xDelta(int xDelta) {
		this.xDelta = xDelta;
	}

	public void set_yDelta(int yDelta) {
		this.yDelta = yDelta;
	}

	public Vista(Context context) {
		super(context);
	}
	
	public Vista(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Vista(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
