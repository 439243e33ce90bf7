/*
 * Collects fields and validates them together.
 */
package com.ixnovo.extra.utils.zvalidations;

import android.app.Activity;

import com.ixnovo.extra.components.AppEditText;

import java.util.ArrayList;
import java.util.List;

public class Form {
    private List<Field> mFields = new ArrayList<Field>();

    public Form(@SuppressWarnings("unused") Activity activity) {
    }

    public void addField(Field field) {
        mFields.add(field);
    }

    public void removeField(AppEditText field) {
        for (int i = 0; i < mFields.size(); i++)
            if (mFields.get(i).getTextView().equals(field))
                mFields.remove(i);
    }

    /**
     * Validates every field, even after an error, so each one refreshes its own error state.
     * Returns the first message in insertion order, or null when all fields pass.
     */
    public String isValid() {
        String error = null;

        for (Field field : mFields) {
            field.validate();
            if (error == null)
                error = field.getErrorMessage();
        }

        return error;
    }
}
