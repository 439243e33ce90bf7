/*
 * Spinner that can be flagged as in error. setError sets a flag, puts an error icon at the right
 * end of the selected item's text and refreshes the drawable state; onCreateDrawableState then
 * adds the custom state_error so state-list drawables can react. removeError clears both the flag
 * and the icon.
 */
package com.ixnovo.extra.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnovo.extra.R;

/**
 * Custom spinner with an error state
 */
public class AppSpinner extends Spinner {

	Drawable errorIcon; // Drawable for error
	Context mContext;

	private boolean mIsError = false;
	private static final int[] ERROR_STATE_SET = { R.attr.state_error };

	public AppSpinner(Context context) {
		super(context);
		this.mContext = context;
	}

	public AppSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public AppSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * Set the spinner to error state, showing the error icon
	 */
	public void setError() {
		mIsError = true;
		errorIcon = this.getResources().getDrawable(R.drawable.ic_error_edit_text);
		// Bounds are needed because setCompoundDrawables draws each drawable at its own bounds;
		// without them the icon would have no size.
		errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));
		((TextView) this.getSelectedView()).setCompoundDrawables(null, null, errorIcon, null);
		refreshDrawableState();
	}

	/**
	 * Remove the error state, hiding the error icon
	 */
	public void removeError() {
		mIsError = false;
		// Looks up the child view at the selected position. If no child exists at that index,
		// nothing is cleared and the drawable state is not refreshed here.
		TextView theText = (TextView) this.getChildAt(this.getSelectedItemPosition());
		if (theText != null) {
			theText.setCompoundDrawables(null, null, null, null);
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks for extra slots so mergeDrawableStates has room to append the error state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		if (mIsError) {
			mergeDrawableStates(drawableState, ERROR_STATE_SET);
		}
		return drawableState;
	}
}
