/*
 * TextView that picks its typeface from an integer XML attribute and shows an error state through
 * text color and a custom drawable state. The attribute constructors read that attribute and load
 * the error and default colors. setError switches to the error color and sets a flag that
 * onCreateDrawableState turns into state_error, and removeError reverses both. The context-only
 * constructor skips attribute parsing, so it gets neither a custom font nor the two colors.
 */
package com.ixnovo.extra.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.ixnovo.extra.R;

public class AppTextView extends TextView {

	/**
	 * Values of the typeface attribute; each number selects one CustomFonts font in
	 * parseAttributes.
	 */
	private static final int PLUTO_COND_BOLD = 0;
	private static final int PLUTO_COND_LIGHT = 1;
	private static final int PLUTO_COND_REGULAR = 2;
	private static final int PLUTO_COND_THIN = 3;
	private static final int PLUTO_LIGHT = 4;
	private static final int PLUTO_MEDIUM = 5;
	private static final int PLUTO_REGULAR = 6;
	private static final int PLUTO_THIN = 7;
	private static final int SEGOE_UI_BOLD = 8;
	private static final int SEGOE_UI_BOLD_ITALIC = 9;
	private static final int SEGOE_UI_ITALIC = 10;
	private static final int SEGOE_UI_LIGHT = 11;
	private static final int SEGOE_UI_LIGHT_ITALIC = 12;
	private static final int SEGOE_UI_SEMIBOLD = 13;
	private static final int SEGOE_UI_SEMIBOLD_ITALIC = 14;
	private static final int SEGOE_UI = 15;

	Drawable errorIcon; // Drawable for error
	int colorRed;
	int colorBlack;
	int lastColor;

	private boolean mIsError = false;
	private static final int[] ERROR_STATE_SET = { R.attr.state_error };

	public AppTextView(Context context) {
		super(context);
	}

	public AppTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.parseAttributes(context, attrs, android.R.attr.textViewStyle);
	}

	public AppTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.parseAttributes(context, attrs, defStyle);
	}

	/**
	 * Parses the xml tag attributes, seeking for a custom font
	 *
	 * @param context
	 *            Context to be used
	 * @param attrs
	 *            Attributes
	 * @param defStyle
	 *            Style resource id
	 */
	private void parseAttributes(Context context, AttributeSet attrs, int defStyle) {

		Typeface font = null;
		// Reads only the first entry of the appTextView styleable. When the attribute is absent
		// the value falls back to SEGOE_UI_SEMIBOLD_ITALIC, 14. The array is recycled right away
		// because only this int is needed.
		TypedArray values = getContext().obtainStyledAttributes(attrs, R.styleable.appTextView, defStyle, 0);
		int typeface = values.getInt(0 /* index */, SEGOE_UI_SEMIBOLD_ITALIC);
		values.recycle();
		try {
			// A value outside 0 to 15 matches no case, so font stays null and null is what gets
			// passed to setTypeface.
			switch (typeface) {
			case PLUTO_COND_BOLD:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoCondBold);
				break;
			case PLUTO_COND_LIGHT:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoCondLight);
				break;
			case PLUTO_COND_REGULAR:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoCondRegular);
				break;
			case PLUTO_COND_THIN:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoCondThin);
				break;
			case PLUTO_LIGHT:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoLight);
				break;
			case PLUTO_MEDIUM:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoMedium);
				break;
			case PLUTO_REGULAR:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoRegular);
				break;
			case PLUTO_THIN:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoThin);
				break;
			case SEGOE_UI_BOLD:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.SegoeUIBold);
				break;
			case SEGOE_UI_BOLD_ITALIC:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.SegoeUIBoldItalic);
				break;
			case SEGOE_UI_ITALIC:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.SegoeUIItalic);
				break;
			case SEGOE_UI_LIGHT:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.SegoeUILight);
				break;
			case SEGOE_UI_LIGHT_ITALIC:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.SegoeUILightItalic);
				break;
			case SEGOE_UI_SEMIBOLD:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.SegoeUISemibold);
				break;
			case SEGOE_UI_SEMIBOLD_ITALIC:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.SegoeUISemiboldItalic);
				break;
			case SEGOE_UI:
				font = CustomFonts.getInstance().getFont(CustomFonts.Font.SegoeUI);
				break;
			}
			setTypeface(font);
		} catch (Exception e) {
			Log.e("AppTextView", e.toString());
		}

		colorRed = context.getResources().getColor(R.color.color_app_text_field_error);
		colorBlack = context.getResources().getColor(R.color.color_app_text_field_default);
	}

	@Override
	public void setError(CharSequence error) {
		mIsError = true;
		setTextColor(colorRed);
		refreshDrawableState();
	}

	/**
	 * Remove the error state, changing the image and text color
	 */
	public void removeError() {
		mIsError = false;
		// Also drops any compound drawables, then restores the default text color.
		setCompoundDrawables(null, null, null, null);
		setTextColor(colorBlack);
		refreshDrawableState();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves room in the state array so the error state can be merged in when the flag is
		// set.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		if (mIsError) {
			mergeDrawableStates(drawableState, ERROR_STATE_SET);
		}
		return drawableState;
	}
}
