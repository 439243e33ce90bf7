package com.ixnovo.extra.utils.zvalidations.validations;

import android.content.Context;

import com.ixnovo.extra.R;

public class InRange extends BaseValidation {
    private int mMin;
    private int mMax;

    private InRange(Context context, int min, int max) {
        super(context);
        mMin = min;
        mMax = max;
    }

    /**
     * Bounds on the length, both inclusive: with 4 and 8, "1234" and "12345678" pass.
     */
    public static Validation build(Context context, int min, int max) {
        return new InRange(context, min, max);
    }

    @Override
    public boolean isValid(String subject) {
        return subject.length() >= mMin && subject.length() <= mMax;
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.validations_not_in_range, mMin, mMax);
    }
}
