package com.ixnovo.extra.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ixnovo.extra.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Class with masks capabilities for app inputs
 */
public class AppMask {

	/**
	 * Remove the mask of a string
	 * 
	 * @param string The masked string
	 * @return The unmasked string
	 */
	public static String unmask(String string) {
		// Only '.', '-', '/', '(', ')' and spaces are removed; other characters such as '*' stay.
		// For example "(11) 2345-6789" becomes "1123456789".
		return string.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "").replaceAll("[ ]", "");
	}

	/**
	 * Add a text watcher with mask to an edit text
	 * 
	 * @param mask
	 *            The mask
	 * @param ediTxt
	 *            The edit text
	 * @return The text watcher
	 */
	public static TextWatcher insert(String mask, EditText ediTxt) {
		return new MaskTextWatcher(ediTxt, mask);
	}

	/**
	 * Add a text watcher with a currency mask to an edit text
	 * 
	 * @param ediTxt
	 *            The edit text
	 * @return The text watcher
	 */
	public static TextWatcher insertCurrencyMask(final AppEditText ediTxt) {
		return new TextWatcher() {
			String old = "";
			Locale locale = new Locale("pt", "BR");
			// Set before setText so the nested onTextChanged call it causes only clears the flag
			// instead of formatting again.
			boolean isUpdating;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isUpdating) {
					isUpdating = false;
				} else {
					if (!s.toString().equals(old)) {
						isUpdating = true;
						// Text matching the mask_currency_replacement pattern is stripped; if the
						// rest is not a number, parseDouble throws and the text stays as typed.
						String cleanString = s.toString().replaceAll(ediTxt.getResources().getString(R.string.mask_currency_replacement), "");
						try {
							double parsed = Double.parseDouble(cleanString);
							// Typed digits are read as cents, so "1234" becomes 12.34 before pt-BR
							// formatting; a space is then forced after "R$".
							String formated = NumberFormat.getCurrencyInstance(locale).format((parsed / 100)).replace("R$", "R$ ");
							old = formated;
							ediTxt.setText(formated);
							ediTxt.setSelection(formated.length());
						} catch (NumberFormatException e) {
							isUpdating = false;
							e.printStackTrace();
						}
					}
					if (old.length() > s.length() && s.length() > 0) {
						old = s.toString();
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Add a text watcher with a cellphone mask to an edit text
	 * 
	 * @param ediTxt
	 *            The edit text
	 * @return The text watcher
	 */
	public static TextWatcher insertCellphoneMask(EditText ediTxt) {
		return new CellphoneMaskWatcher(ediTxt);
	}

	/**
	 * Add a text watcher with a visible card number mask to an edit text
	 * 
	 * @param ediTxt
	 *            The edit text
	 * @return The text watcher
	 */
	public static TextWatcher insertCardNumberVisibleMask(EditText ediTxt) {
		return new CardNumberVisibleMaskWatcher(ediTxt);
	}

	/**
	 * Add a text watcher with a card number mask to an edit text
	 * 
	 * @param ediTxt
	 *            The edit text
	 * @return The text watcher
	 */
	public static TextWatcher insertCardNumberMask(final AppEditText ediTxt) {
		// Shows only the first and last four digits and masks the middle eight with '*'; the full
		// digits are kept through setRealValue.
		return new TextWatcher() {
			String old = "";
			boolean isUpdating;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isUpdating) {
					isUpdating = false;
					return;
				} else if(s.length() == 16 && s.toString().replaceAll("[*]", "").length() == 16) { // Updates mask all at once
					isUpdating = true;
					ediTxt.setRealValue(s.toString());
					String str = s.toString();
					str = str.substring(0, 4) + " **** **** " + str.substring(12);
					old = str.toString();
					ediTxt.setText(str);
					ediTxt.setSelection(str.length());
					return;
				} else if (old.length() > s.length() && s.length() > 0) { // Erases number on the real value
					if(old.charAt(old.length() - 1) == ' ') {
						old = s.toString();
					} else {
						ediTxt.setRealValue(ediTxt.getRealValue().substring(0, ediTxt.getRealValue().length() - 1));
						old = s.toString();
					}
					return;
				}
				isUpdating = true;
				String str = s.toString();

				// Up to four characters, the display equals the real value; at four, a separator
				// is appended.
				if(str.length() < 5) { // First group is kept as typed
					ediTxt.setRealValue(str);
					if(str.length() == 4) {
						str = str + " ";
					}
				}

				// Positions 4, 9 and 14 hold separators; a digit landing there moves after a new
				// space, so "12345" becomes "1234 5".
				if(str.length() == 5 && str.charAt(4) != ' ') { // Inserts the missing group separator
					str = str.substring(0, str.length() - 1) + " " + str.charAt(str.length() - 1);
				} else if(str.length() == 10 && str.charAt(9) != ' ') {
					str = str.substring(0, str.length() - 1) + " " + str.charAt(str.length() - 1);
				} else if(str.length() == 15 && str.charAt(14) != ' ') {
					str = str.substring(0, str.length() - 1) + " " + str.charAt(str.length() - 1);
				}

				// Characters 6 to 14 are the hidden groups: the typed digit goes to the real value
				// and shows as '*'.
				if(str.length() > 5 && str.length() < 15) {
					char lastInputedNumber = str.charAt(str.length() - 1);
					ediTxt.setRealValue(ediTxt.getRealValue() + lastInputedNumber);
					str = str.substring(0, str.length() - 1).concat("*");

					if(str.length() == 9 || str.length() == 14) {
						str = str + " ";
					}
				}

				// Past fifteen characters, digits stay visible but are still appended to the real
				// value.
				if(str.length() > 15) {
					char lastInputedNumber = str.charAt(str.length() - 1);
					ediTxt.setRealValue(ediTxt.getRealValue() + lastInputedNumber);
				}

				old = str;
				ediTxt.setText(str);
				ediTxt.setSelection(str.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}
}
