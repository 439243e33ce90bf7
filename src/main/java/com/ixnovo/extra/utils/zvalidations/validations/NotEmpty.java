package com.ixnovo.extra.utils.zvalidations.validations;

import android.content.Context;

import com.ixnovo.extra.R;

public class NotEmpty extends BaseValidation {

    private NotEmpty(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new NotEmpty(context);
    }

    /**
     * Whitespace alone counts as empty, so "  " fails.
     */
    @Override
    public boolean isValid(String subject) {
        return subject != null && subject.trim().length() > 0;
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.validations_empty);
    }
}
