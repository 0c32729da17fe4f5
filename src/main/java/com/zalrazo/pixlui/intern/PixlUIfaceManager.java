/*
 * applyFont reads the Fonts attributes when a view is inflated: it sets a typeface from assets,
 * loaded through the single shared instance and cached by asset name, and stores a positive border
 * as a tag on the view. onDrawHelper, called while the view draws, reads that tag and, when
 * present, strokes the text in the border color through the callback before the view fills it. The
 * tag is the only state linking the two calls.
 */
package com.zalrazo.pixlui.intern;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrazo.pixlui.R;

import java.util.HashMap;

/**
 * Applies the Fonts attributes (typeface from assets, text style, border) to a TextView
 * and keeps the typefaces it has loaded.
 */
public class PixlUIfaceManager {

	public interface DrawCallback {
		void onDraw(Canvas canvas);
	}

	private static class Border {
		final int color;
		final float width;

		Border(int color, float width) {
			this.color = color;
			this.width = width;
		}
	}

	private static PixlUIfaceManager instance;

	private final Context context;
	private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private PixlUIfaceManager(Context context) {
		// The application context is kept so the static instance does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized PixlUIfaceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PixlUIfaceManager(context);
		}
		return instance;
	}

	/**
	 * @return the typeface of that asset, null when there is none
	 */
	public Typeface getTypeface(String assetName) {
		// Checks containsKey rather than null, so an asset that failed to load is cached as null
		// and not retried.
		if (!typefaces.containsKey(assetName)) {
			Typeface tf = null;
			try {
				tf = Typeface.createFromAsset(context.getAssets(), assetName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			typefaces.put(assetName, tf);
		}
		return typefaces.get(assetName);
	}

	public static void applyFont(TextView view, AttributeSet attrs, int defStyle, Context context) {
		if (attrs == null) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Fonts, defStyle, 0);
		String typeface = a.getString(R.styleable.Fonts_typeface);
		int style = a.getInt(R.styleable.Fonts_android_textStyle, Typeface.NORMAL);
		int borderColor = a.getColor(R.styleable.Fonts__BorderColor, 0);
		float borderWidth = a.getDimension(R.styleable.Fonts__BorderWidth, 0);
		a.recycle();

		if (typeface != null) {
			Typeface tf = getInstance(context).getTypeface(typeface);
			if (tf != null) {
				view.setTypeface(tf, style);
			}
		}
		// A zero or unset width stores no tag, so onDrawHelper draws nothing extra for that view.
		if (borderWidth > 0) {
			view.setTag(R.id._FontsExtraData, new Border(borderColor, borderWidth));
		}
	}

	/**
	 * Draws the border stroke through the callback; the view then draws its text over it.
	 */
	public static void onDrawHelper(Canvas canvas, TextView view, DrawCallback callback) {
		Object extra = view.getTag(R.id._FontsExtraData);
		if (!(extra instanceof Border)) {
			return;
		}
		Border border = (Border) extra;
		Paint paint = view.getPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(border.width);
		// SRC_IN gives every stroke pixel the border color, whatever the text color is.
		paint.setColorFilter(new PorterDuffColorFilter(border.color, PorterDuff.Mode.SRC_IN));
		callback.onDraw(canvas);
		// The shared paint goes back to fill with no filter, so the view's own text draw that
		// follows is not stroked or tinted.
		paint.setColorFilter(null);
		paint.setStyle(Paint.Style.FILL);
	}
}
