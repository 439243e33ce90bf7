package com.ixnovo.extra.utils.zvalidations.validations;

import android.content.Context;

import com.ixnovo.extra.R;

public class IsCpf extends BaseValidation {

    private IsCpf(Context context) {
        super(context);
    }

    public static Validation build(Context context) {
        return new IsCpf(context);
    }

    /**
     * Takes the masked ("123.456.789-09") or the bare form. Eleven digits are needed, not all the
     * same, and the last two must be the check digits of the first nine.
     */
    @Override
    public boolean isValid(String cpf) {
        String digits = cpf.replaceAll("[.\\- ]", "");
        if (!digits.matches("\\d{11}") || digits.matches("(\\d)\\1{10}"))
            return false;

        return checkDigit(digits, 9) == digits.charAt(9) - '0'
                && checkDigit(digits, 10) == digits.charAt(10) - '0';
    }

    /**
     * The digits before position length, weighted from length + 1 down to 2; a remainder under 2
     * gives 0.
     */
    private static int checkDigit(String digits, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++)
            sum += (digits.charAt(i) - '0') * (length + 1 - i);

        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }

    @Override
    public String getErrorMessage() {
        return mContext.getString(R.string.validations_not_cpf);
    }
}
