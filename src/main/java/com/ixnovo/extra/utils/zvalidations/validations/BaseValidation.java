/*
 * Holds the Context that validators use to load error-message strings.
 */
package com.ixnovo.extra.utils.zvalidations.validations;

import android.content.Context;

abstract class BaseValidation implements Validation {
    protected Context mContext;

    protected BaseValidation(Context context) {
        this.mContext = context;
    }
}
