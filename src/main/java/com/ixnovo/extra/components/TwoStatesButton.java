package com.ixnovo.extra.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * Button with a checked and an unchecked state, for tabs and toolbar toggles. Its drawable state
 * carries state_checked, so a selector background shows which state it is in. A click does not
 * change the state; the owner calls setChecked or toggle.
 */
public class TwoStatesButton extends Button implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;

	public TwoStatesButton(Context context) {
		super(context);
	}

	public TwoStatesButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoStatesButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked)
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		return drawableState;
	}
}
