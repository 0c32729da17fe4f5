package com.zalrazo.pixlui;

public final class R {

	public static final class attr {
		public static final int typeface = 0x7f010152;
		public static final int _BorderColor = 0x7f010153;
		public static final int _BorderWidth = 0x7f010154;
	}
	
	public static final class id {
		public static final int _FontsExtraData = 0x7f110000;
	}

	public static final class styleable {
		public static final int[] Fonts = { android.R.attr.textStyle,
				R.attr.typeface, R.attr._BorderColor, R.attr._BorderWidth };
		public static final int Fonts_android_textStyle = 0;
		public static final int Fonts_typeface = 1;
		public static final int Fonts__BorderColor = 2;
		public static final int Fonts__BorderWidth = 3;
	}
}
