/*
 * Shared pt-BR money formatting, plus helpers that show and hide the soft keyboard.
 */
package com.ixnovo.extra.utils.zvalidations;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormUtils {
    public static final Locale BRAZIL = new Locale("pt", "BR");
    public static final DecimalFormatSymbols REAL = new DecimalFormatSymbols(BRAZIL);
    /**
     * R$ is a literal prefix; with pt-BR symbols, 1234.5 formats as R$ 1.234,50 and 0.5 as R$
     * 0,50.
     */
    public static final DecimalFormat DINHEIRO_REAL = new DecimalFormat("R$ ###,###,##0.00", FormUtils.REAL);

    public static void showKeyboard(Context context, TextView view) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the request is skipped.
        if (keyboard != null)
            keyboard.showSoftInput(view, 0);
    }

    public static void hideKeyboard(Context context, TextView view) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (keyboard != null)
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
