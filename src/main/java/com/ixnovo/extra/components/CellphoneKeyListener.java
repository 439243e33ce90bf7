/*
 * A delete key press sets the phone watcher's isUpdating so the change passes through. At 14 or
 * more characters, the length of "(##) ####-####", it also sets maskChanged so the watcher
 * reformats and can switch masks. Other keys clear isUpdating.
 */
package com.ixnovo.extra.components;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class CellphoneKeyListener implements View.OnKeyListener {

	final CellphoneMaskWatcher outer;
	private final EditText ediTxt;

	CellphoneKeyListener(CellphoneMaskWatcher cellphoneMaskWatcher, EditText ediTxt) {
		outer = cellphoneMaskWatcher;
		this.ediTxt = ediTxt;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_DEL) {
			outer.isUpdating = true;
			outer.maskChanged = false;
			if (ediTxt.getText().toString().length() >= 14) {
				outer.maskChanged = true;
			}
		} else {
			outer.isUpdating = false;
		}
		return false;
	}

}
