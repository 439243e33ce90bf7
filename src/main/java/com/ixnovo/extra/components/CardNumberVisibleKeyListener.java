/*
 * Key listener for the visible card number watcher. A delete key press sets isUpdating so the next
 * change passes through unformatted, unless the field holds 14 or more characters, in which case
 * maskChanged forces a reformat. Any other key clears isUpdating.
 */
package com.ixnovo.extra.components;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class CardNumberVisibleKeyListener implements View.OnKeyListener {

    final CardNumberVisibleMaskWatcher outer;
    private final EditText ediTxt;

    CardNumberVisibleKeyListener(CardNumberVisibleMaskWatcher cardNumberMaskWatcher, EditText ediTxt) {
        outer = cardNumberMaskWatcher;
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
        // Returning false leaves the event unconsumed, so the deletion itself still happens.
        return false;
    }

}
