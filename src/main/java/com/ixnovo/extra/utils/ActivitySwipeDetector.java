package com.ixnovo.extra.utils;

import android.view.MotionEvent;
import android.view.View;

import com.ixnovo.extra.MainActivity;

/**
 * Closes the notifications drawer of MainActivity on a swipe to the right. Touches are never
 * consumed, so lists keep scrolling and clicking.
 */
public class ActivitySwipeDetector implements View.OnTouchListener {

	private static final int MIN_DISTANCE = 100;

	private MainActivity mActivity;
	private float mDownX;

	public ActivitySwipeDetector(MainActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				if (event.getX() - mDownX > MIN_DISTANCE) {
					mActivity.getCloseDrawerRight();
				}
				break;
		}
		return false;
	}
}
