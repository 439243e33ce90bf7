/*
 * View used as an on/off indicator. setIsActive stores the flag and swaps the background between
 * the selected and default left-menu status bar colors, and isActive reports the stored flag.
 */
package com.ixnovo.extra.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixnovo.extra.R;

public class AppStatusBar extends View {

	private boolean isActive = false;

	public AppStatusBar(Context context) {
		super(context);
	}

	public AppStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppStatusBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean active) {
		isActive = active;
		if(active) {
			this.setBackgroundResource(R.color.color_left_menu_status_bar_selected);
		} else {
			this.setBackgroundResource(R.color.color_left_menu_status_bar_default);
		}
	}
}
