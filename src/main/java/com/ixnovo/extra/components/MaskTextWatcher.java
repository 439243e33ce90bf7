/*
 * Applies a mask given by the caller, where each # takes the next digit and any other character is
 * copied as it is.
 */
package com.ixnovo.extra.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

class MaskTextWatcher implements TextWatcher {

	private final EditText ediTxt;

	boolean isUpdating;
	String old = "";
	String mask;
	View.OnKeyListener keyListener;

	MaskTextWatcher(EditText wrapped, String m) {
		ediTxt = wrapped;
		mask = m;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if(this.keyListener == null) {
			View.OnKeyListener keyListener = new MaskKeyListener(this);
			ediTxt.setOnKeyListener(keyListener);
		}

		String str = AppMask.unmask(s.toString());
		String mascara = "";

		// Clearing the field also clears isUpdating, so the next input is formatted.
		if (str.length() == 0) {
			isUpdating = false;
			return;
		}

		// Both this watcher's own setText echo and deletions flagged by MaskKeyListener end here,
		// only recording the digits.
		if (isUpdating) {
			old = str;
			isUpdating = false;
			return;
		}

		int i = 0;
		// For example, mask "###.###.###-##" with digits 123456 gives "123.456." because each
		// literal is appended before the watcher runs out of digits.
		for (char m : mask.toCharArray()) {
			if (m != '#') {
				mascara += m;
				continue;
			} else {
				try {
					mascara += str.charAt(i);
				} catch (Exception e) {
					break;
				}
			}
			i++;
		}

		if (str.length() >= old.length()) {
			isUpdating = true;
			ediTxt.setText(mascara);
			ediTxt.setSelection(mascara.length());
			return;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
