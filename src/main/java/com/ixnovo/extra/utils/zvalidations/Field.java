/*
 * Pairs one AppEditText with an ordered list of rules added through chained validate(Validation)
 * calls. validate() sets or clears the error and records the first failing rule's message for Form
 * to read, while isValid() only reports a result.
 */
package com.ixnovo.extra.utils.zvalidations;

import android.widget.EditText;

import com.ixnovo.extra.components.AppEditText;
import com.ixnovo.extra.utils.zvalidations.validations.Validation;

import java.util.LinkedList;
import java.util.List;

public class Field {
	private AppEditText mTextView;
	private List<Validation> mValidations = new LinkedList<Validation>();
	private String errorMessage;

	private Field(AppEditText textView) {
		mTextView = textView;
	}

	public static Field using(AppEditText textView) {
		return new Field(textView);
	}

	public Field validate(Validation what) {
		mValidations.add(what);
		return this;
	}

	public EditText getTextView() {
		return mTextView;
	}

	/**
	 * Hidden fields are cleared, not checked. The first failing rule stores its message and stops
	 * the loop. With no rules, the previous message stays.
	 */
	public void validate() {
		for (Validation validation : mValidations)
			if(!mTextView.isShown()) {
				removeTheError();
				continue;
			}
			else if (!validation.isValid(mTextView.getText().toString())) {
				setErrorMessage(validation.getErrorMessage());
				mTextView.setError(null);
				break;
			} else {
				removeTheError();
			}
	}

	private void removeTheError() {
		setErrorMessage(null);
		mTextView.removeError();
	}
	public String getErrorMessage() {
		return errorMessage;
	}

	private void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Checks every rule, whether or not the field is shown, and changes no error state.
	 */
	public boolean isValid() {
		boolean isValid = true;
		
		for (Validation validation : mValidations)
			if (!validation.isValid(mTextView.getText().toString()))
				isValid = false;
		
		return isValid;
	}
}
