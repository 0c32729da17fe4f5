package com.zalrazo.pixlui.components.chronometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.zalrazo.pixlui.intern.PixlUIfaceManager;

/**
 * Override class to handle custom typeface
 * 
 */
public class Chronometer extends android.widget.Chronometer {

	public Chronometer(Context context) {
		this(context, null);
	}

	public Chronometer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors delegate here, so the font from XML attributes is applied once for
	 * every creation path.
	 */
	public Chronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		PixlUIfaceManager.applyFont(this, attrs, defStyle, context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The helper receives a callback so it can run the base drawing itself.
		PixlUIfaceManager.onDrawHelper(canvas, this, drawCallback);
		super.onDraw(canvas);
	}

	/**
	 * Calls the base onDraw directly, bypassing this override, so the helper can draw without
	 * recursing. Calling onDraw by hand is intended, hence the lint suppression.
	 */
	private final PixlUIfaceManager.DrawCallback drawCallback = new PixlUIfaceManager.DrawCallback() {
		@SuppressLint("WrongCall")
		@Override
		public void onDraw(Canvas canvas) {
			Chronometer.super.onDraw(canvas);
		}
	};

	/**
	 * Allow you to set a custom font to this TextView.
	 * 
	 * @param context
	 *            Activity's Context.
	 * @param assetName
	 *            name of the custom font which you are using, asset name
	 * @return true if custom font is set otherwise false
	 */
	public boolean setCustomFont(Context context, String assetName) {
		// If the asset cannot be resolved, the current typeface stays and false is returned.
		Typeface tf = PixlUIfaceManager.getInstance(context).getTypeface(assetName);
		if (tf != null) {
			setTypeface(tf);
			return true;
		}
		return false;
	}

}
