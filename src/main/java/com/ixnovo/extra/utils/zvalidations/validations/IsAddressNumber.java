/*
 * Accepts a whole string made only of digits, and takes its error text from string resources
 * through the inherited Context.
 */
package com.ixnovo.extra.utils.zvalidations.validations;

import android.content.Context;

import com.ixnovo.extra.R;

public class IsAddressNumber extends BaseValidation {
    private static final String ADDRESS_NUMBER_PATTERN = "^\\d{1,}$";

    public IsAddressNumber(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new IsAddressNumber(context);
    }

    @Override
    public boolean isValid(String subject) {
        // String.matches must cover the entire input, so "12" passes while "12A" and "" fail; a
        // null subject throws.
        return subject.matches(ADDRESS_NUMBER_PATTERN);
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.validations_not_address_number);
    }
}
