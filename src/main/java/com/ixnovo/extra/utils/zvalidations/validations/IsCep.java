/*
 * Accepts five digits, an optional hyphen, then three digits, and reads its error message from
 * string resources.
 */
package com.ixnovo.extra.utils.zvalidations.validations;

import android.content.Context;

import com.ixnovo.extra.R;

public class IsCep extends BaseValidation {
    private static final String CEP_PATTERN = "\\d{5}-?\\d{3}";

    private IsCep(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new IsCep(context);
    }

    @Override
    public boolean isValid(String cep) {
        // The whole string must match: "12345-678" and "12345678" pass, "1234-5678" fails.
        return cep.matches(CEP_PATTERN);
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.validations_not_cep);
    }
}
