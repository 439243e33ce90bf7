/*
 * Formats a card number as it is typed, keeping all digits visible. Each change is unmasked to
 * digits, a mask is chosen by digit count, and the digits are filled into it and written back with
 * the cursor at the end. isUpdating and maskChanged, shared with CardNumberVisibleKeyListener,
 * decide when a change passes through unformatted.
 */
package com.ixnovo.extra.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

class CardNumberVisibleMaskWatcher implements TextWatcher {

    private final EditText ediTxt;
    /**
     * 15 digits select mask3, 16 select mask1 and more than 16 select mask2. Below 15 the watcher
     * keeps whichever mask it chose last.
     */
    String mask1 = "#### #### #### ####";
    String mask2 = "### #### #### #### ####";
    String mask3 = "#### ###### #####";
    String mask;
    boolean isUpdating;
    String old = "";
    boolean maskChanged = true;
    View.OnKeyListener keyListener;

    CardNumberVisibleMaskWatcher(EditText wrapped) {
        ediTxt = wrapped;
        mask = mask1;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if(this.keyListener == null) {
            View.OnKeyListener keyListener = new CardNumberVisibleKeyListener(this, ediTxt);
            ediTxt.setOnKeyListener(keyListener);
        }

        String str = AppMask.unmask(s.toString());
        String mascara = "";

        if (str.length() == 0) {
            return;
        }

        // Skips formatting for the echo of this watcher's own setText and for deletions below the
        // 14-character threshold, only recording the digits.
        if (isUpdating && !maskChanged) {
            old = str;
            isUpdating = false;
            return;
        }

        if (str.length() == 15) {
            mask = mask3;
            maskChanged = true;
        } else if (str.length() > 15) {
            mask = mask1;
            maskChanged = true;
            if (str.length() > 16) {
                mask = mask2;
                maskChanged = true;
            }
        }

        int i = 0;
        // Literals are appended before checking whether digits remain, so four digits under mask1
        // give "1234 " with a trailing space. Digits beyond the mask's slots are dropped.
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

        // Writes back only when the digits grew or the mask changed. Setting isUpdating makes the
        // re-entrant call from setText return early.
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
