/*
 * Loads sixteen typefaces from the app's assets once and hands them out by enum. setContext must
 * be called before getInstance, which throws until then; getFont then indexes the cached array by
 * the enum's value.
 */
package com.ixnovo.extra.components;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFonts {

	private Typeface[] fonts;

	public static enum Font {
		/**
		 * Each value is the index of its path in mFontPaths and of its typeface in fonts, so a new
		 * font needs a new value, a path at that position and a larger FONTS_ARRAY_SIZE.
		 */
		PlutoCondBold(0), PlutoCondLight(1), PlutoCondRegular(2), PlutoCondThin(
				3), PlutoLight(4), PlutoMedium(5), PlutoRegular(6), PlutoThin(
				7), SegoeUIBold(8), SegoeUIBoldItalic(9), SegoeUIItalic(10), SegoeUILight(
				11), SegoeUILightItalic(12), SegoeUISemibold(13), SegoeUISemiboldItalic(
				14), SegoeUI(15);

		public int value;

		private Font(int value) {

			this.value = value;
		}
	}

	private String[] mFontPaths = {
			"fonts/PlutoCondBold.otf",
			"fonts/PlutoCondLight.otf",
			"fonts/PlutoCondRegular.otf",
			"fonts/PlutoCondThin.otf",
			"fonts/PlutoLight.otf",
			"fonts/PlutoMedium.otf",
			"fonts/PlutoRegular.otf",
			"fonts/PlutoThin.otf",
			"fonts/SegoeUI-Bold.ttf",
			"fonts/SegoeUI-BoldItalic.ttf",
			"fonts/SegoeUI-Italic.ttf",
			"fonts/SegoeUI-Light.ttf",
			"fonts/SegoeUI-LightItalic.ttf",
			"fonts/SegoeUI-Semibold.ttf",
			"fonts/SegoeUI-SemiboldItalic.ttf",
			"fonts/SegoeUI.ttf",
	};

	private final int FONTS_ARRAY_SIZE = 16;

	private static CustomFonts mInstance;

	private CustomFonts(Context ctx) {
		fonts = new Typeface[FONTS_ARRAY_SIZE];
		for (int i = 0; i < FONTS_ARRAY_SIZE; i++) {
			fonts[i] = Typeface
					.createFromAsset(ctx.getAssets(), mFontPaths[i]);
		}
	}

	private CustomFonts() {

	}

	public static void setContext(Context ctx) {
		// Only the first call builds the instance; later contexts are ignored.
		if (mInstance == null) {
			mInstance = new CustomFonts(ctx);
		}
	}

	/**
	 * @return the instance of CustomFonts. If an Exception is thrown,
	 *         setContext should be called first.
	 */
	public static CustomFonts getInstance() throws Exception {
		if (mInstance == null) {
			throw new Exception(
					"You need to set the Context before getting and instance of CustomFonts");
		}
		return mInstance;
	}

	public Typeface getFont(Font fontIndex) {
		return fonts[fontIndex.value];
	}

}
