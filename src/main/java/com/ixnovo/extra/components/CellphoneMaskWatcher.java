/*
 * Formats a phone number as it is typed, with the same cycle as the card watcher: unmask, choose a
 * mask, fill it and write back. It shares isUpdating and maskChanged with CellphoneKeyListener.
 */
package com.ixnovo.extra.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

class CellphoneMaskWatcher implements TextWatcher {

	private final EditText ediTxt;
	String mask1 = "(##) ####-####";
	String mask2 = "(##) #####-####";
	String mask;
	boolean isUpdating;
	String old = "";
	boolean maskChanged = true;
	View.OnKeyListener keyListener;

	CellphoneMaskWatcher(EditText wrapped) {
		ediTxt = wrapped;
		mask = mask1;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if(this.keyListener == null) {
			View.OnKeyListener keyListener = new CellphoneKeyListener(this, ediTxt);
			ediTxt.setOnKeyListener(keyListener);
		}

		String str = AppMask.unmask(s.toString());
		String mascara = "";

		if (str.length() == 0) {
			return;
		}

		if (isUpdating && !maskChanged) {
			old = str;
			isUpdating = false;
			return;
		}

		// Ten digits select mask1 and eleven select mask2; other counts keep the current mask. For
		// example, deleting the last digit of "(11) 98765-4321" leaves ten digits, and with
		// maskChanged set by the key listener the text becomes "(11) 9876-5432".
		if (str.length() == 10) {
			mask = mask1;
			maskChanged = true;
		}

		if (str.length() == 11) {
			mask = mask2;
			maskChanged = true;
		}

		int i = 0;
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

		// Setting isUpdating makes the re-entrant call from setText only record the digits.
		if (str.length() >= old.length() || maskChanged) {
			isUpdating = true;
			maskChanged = false;
			ediTxt.setText(mascara);
			ediTxt.setSelection(mascara.length());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
