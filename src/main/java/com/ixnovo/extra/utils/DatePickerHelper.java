package com.ixnovo.extra.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Dialog that picks a date for AppDatePicker. Type 0 picks day, month and year; any other type
 * picks only month and year, with the day wheel hidden. It opens on today until setInitialDate is
 * called.
 */
public class DatePickerHelper extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * Receives the chosen date; month is zero-based, as in Calendar.
	 */
	public interface DatePickerSelectListener {
		public void onDateSelected(int year, int month, int day);
	}

	private static final int TYPE_COMPLETE = 0;

	private int mType = TYPE_COMPLETE;
	private int mYear, mMonth, mDay;
	private DatePickerSelectListener mCallback;

	public DatePickerHelper() {
		Calendar today = Calendar.getInstance();
		mYear = today.get(Calendar.YEAR);
		mMonth = today.get(Calendar.MONTH);
		mDay = today.get(Calendar.DAY_OF_MONTH);
	}

	public static DatePickerHelper newInstance(int type) {
		DatePickerHelper helper = new DatePickerHelper();
		helper.mType = type;
		return helper;
	}

	public void setCallback(DatePickerSelectListener callback) {
		mCallback = callback;
	}

	public void setInitialDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mType == TYPE_COMPLETE)
			return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);

		// The wheel style keeps a day field apart from month and year, so it can be hidden.
		DatePickerDialog dialog = new DatePickerDialog(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog, this, mYear, mMonth, mDay);
		View dayField = dialog.getDatePicker().findViewById(
				Resources.getSystem().getIdentifier("day", "id", "android"));
		if (dayField != null)
			dayField.setVisibility(View.GONE);
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		setInitialDate(year, month, day);
		if (mCallback != null)
			mCallback.onDateSelected(year, month, day);
	}
}
