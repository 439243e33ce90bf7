/*
 * Builds a coupon-entry dialog from the dialog_coupon layout, with a cancel button and a right
 * button that validates the field and passes the dialog to a listener. onCreateDialog inflates the
 * views, creates the form, wires the clicks and then registers the field. The caller reads the
 * code through getEditText and clears the spinner with hideLoading. Without a listener, a valid
 * entry does nothing.
 */
package com.ixnovo.extra.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixnovo.extra.R;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

public class CouponDialog extends DialogFragment {
    public static final String LOG_TAG = "AppDialog";
    private CouponDialogListener mListener;
    private Button mCancelButton;
    private LinearLayout mRightButton;
    private AppEditText mDialogEditText;
    Form mForm;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout dialogView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_coupon, null);
        // The local dialog is returned to DialogFragment, which shows it; the views are found on
        // the inflated layout, not on the dialog.
        AlertDialog mDialog = builder.setView(dialogView).create();

        mCancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);
        mRightButton = (LinearLayout) dialogView.findViewById(R.id.dialog_concluir);
        mDialogEditText = (AppEditText) dialogView.findViewById(R.id.dialog_edit_text);

        // The form must exist before the click handlers and addField below, since both use mForm.
        initialiazeForm();
        setButtonsOnClickListeners();

        mDialogEditText.requestFocus();

        // Validates the coupon on the edit text
        mForm.addField(Field.using(mDialogEditText).validate(NotEmpty.build(getActivity()))
                .validate(NotEmpty.build(getActivity())));

        return mDialog;
    }



    /**
     * It initialize the form in order to validate the edit texts.
     */
    public void initialiazeForm() {
        mForm = new Form(getActivity());
    }

    /**
     * Sets the listener to pass the event to the caller activity
     *
     * @param listener
     */
    public void setCouponDialogListener(CouponDialogListener listener) {
        mListener = listener;
    }

    private void setButtonsOnClickListeners() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponDialog.this.dismiss();
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means every validation passed; otherwise it is the message to
                // show, such as NotEmpty's when the field is blank.
                String error = mForm.isValid();
                if (error == null) {
                    if (mListener != null) {
                        // The spinner stays visible until the caller calls hideLoading; a second
                        // tap calls the listener again.
                        showLoading();
                        mListener.onRightButtonClicked(CouponDialog.this);
                    }
                } else {
                    showError(error);
                }
            }
        });
    }

    /**
     * The spinner is looked up inside the right button on each call, so onCreateDialog must have
     * run first.
     */
    public void showLoading() {
        mRightButton.findViewById(R.id.dialog_loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        mRightButton.findViewById(R.id.dialog_loading).setVisibility(View.GONE);
    }

    /**
     * Returns the value of the edit text.
     *
     * @return
     */
    public String getEditText() {
        // The text is returned as typed, with nothing trimmed or removed.
        return mDialogEditText.getText().toString();
    }

    public interface CouponDialogListener {
        public void onRightButtonClicked(CouponDialog dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * A null text falls back to the coupon_dialog_error string; getResources needs the fragment
     * attached.
     */
    public void showError(String text) {
        if (text == null) {
            text = getResources().getString(R.string.coupon_dialog_error);
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
