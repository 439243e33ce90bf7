/*
 * A horizontal row of equally wide step labels with one step selected. setup rebuilds the row from
 * string resource ids and selects the first step. setCurrentStep then moves the selection by
 * clearing the selected state of the old child and setting it on the new one. Each StepView draws
 * the shared divider drawables on its edges that border another step.
 */
package com.ixnovo.extra.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnovo.extra.R;

public class StepIndicator extends LinearLayout {
	private int mStepsCount;
	private int mSelectedStepIndex;
	
	/**
	 * Shared by every StepView; bounds are reset before each draw, so sharing does not mix
	 * positions.
	 */
	private Drawable mLeftDivider = getResources().getDrawable(R.drawable.step_indicator_separator_left);
	private Drawable mRightDivider = getResources().getDrawable(R.drawable.step_indicator_separator_right);
	
	private class StepView extends AppTextView {
		private boolean mHasLeftDivider;
		private boolean mHasRightDivider;
		
		public StepView(Context context) {
			super(context, null, R.attr.stepIndicatorStyle);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// Dividers are centred vertically. With a height of 48 and a divider 20 tall, top is
			// 24 - 10 = 14 and the divider spans 14 to 34.
			int center = getHeight() / 2;
			
			if (mHasLeftDivider) {
				int top = center - (mLeftDivider.getIntrinsicHeight() / 2);
				mLeftDivider.setBounds(0, top, mLeftDivider.getIntrinsicWidth(), top + mLeftDivider.getIntrinsicHeight());
				mLeftDivider.draw(canvas);
			}
			
			if (mHasRightDivider) {
				int width = getWidth();
				int top = center - (mRightDivider.getIntrinsicHeight() / 2);
				mRightDivider.setBounds(width - mRightDivider.getIntrinsicWidth(), top, width, top + mRightDivider.getIntrinsicHeight());
				mRightDivider.draw(canvas);
			}
		}
	}
	
	public StepIndicator(Context context) {
		this(context, null);
	}
	
	public StepIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Expects at least one title, since the final setCurrentStep(0) looks up the first child.
	 * mStepsCount is set before the loop because addStep uses it to decide the right divider.
	 */
	public void setup(int[] titles) {
		removeAllViews();
		mSelectedStepIndex = 0;
		
		mStepsCount = titles.length;
		
		for (int i = 0; i < mStepsCount; i++) {
			addStep(titles[i], i);
		}
		
		setCurrentStep(0);
	}
	
	/**
	 * Out-of-range indexes are clamped: with 3 steps, 5 becomes 2 and -1 becomes 0. Relies on
	 * setup having created the children.
	 */
	public void setCurrentStep(int stepIndex) {
		if (stepIndex < 0) {
			stepIndex = 0;
		} else if (stepIndex >= mStepsCount) {
			stepIndex = mStepsCount - 1;
		}
		
		getChildAt(mSelectedStepIndex).setSelected(false);
		
		mSelectedStepIndex = stepIndex;
		
		getChildAt(stepIndex).setSelected(true);
	}
	
	private void addStep(int resId, int index) {
		addStep(getResources().getString(resId), index);
	}

	private void addStep(CharSequence text, int index) {
		StepView stepView = new StepView(getContext());
		stepView.setText(text);
		// Only inner edges get dividers. With 3 steps, step 0 has only a right one, step 1 has
		// both and step 2 has only a left one; a single step has none.
		stepView.mHasLeftDivider = index > 0;
		stepView.mHasRightDivider = index < mStepsCount - 1;
		
		// Zero width with weight 1 makes all steps share the row width equally.
		addView(stepView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}
}
