/*
 * On a delete key press, flags the MaskTextWatcher so the resulting change is not reformatted. The
 * event is never consumed.
 */
package com.ixnovo.extra.components;

import android.view.KeyEvent;
import android.view.View;

class MaskKeyListener implements View.OnKeyListener {

	final MaskTextWatcher outer;

	MaskKeyListener(MaskTextWatcher o) {
		outer = o;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_DEL) {
			outer.isUpdating = true;
		}
		return false;
	}

}
