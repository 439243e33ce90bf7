package com.ixnovo.extra.utils.zvalidations.validations;

import android.content.Context;

import com.ixnovo.extra.R;

public class IsEmail extends BaseValidation {
    /**
     * A local part, one "@", and a domain with at least one dot: "ana@loja.com.br" passes, while
     * "ana@loja", "ana.loja.com" and "ana @loja.com" fail.
     */
    private static final String EMAIL_PATTERN = "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}";

    private IsEmail(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new IsEmail(context);
    }

    @Override
    public boolean isValid(String email) {
        return email.trim().matches(EMAIL_PATTERN);
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.validations_not_email);
    }
}
