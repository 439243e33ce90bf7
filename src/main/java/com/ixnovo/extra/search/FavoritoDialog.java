/*
 * Asks the user for a name for a favourite in a DialogFragment, with Cancel and Add buttons inside
 * a custom layout. The caller sets the listener and an optional suggested name before showing it.
 * onCreateDialog inflates the view, wires the text watcher and buttons, then fills in the
 * suggestion. Add is enabled only while the trimmed text is non-empty, and tapping it passes the
 * trimmed name to the listener and closes the dialog.
 */
package com.ixnovo.extra.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixnovo.extra.R;

public class FavoritoDialog extends DialogFragment {
    public static final String LOG_TAG = "FavoritoDialog";

    // listener
    private FavoritoDialogListener mListener;

    // controls
    private EditText mNomeEditText;
    private Button mCancelButton;
    private Button mAddButton;

    /**
     * Suggested name
     */
    private String mSuggestion;

    /**
     * Builds an AlertDialog around the 'dialog_favorito' layout
     *
     * @param savedInstanceState app state
     * @return configured AlertDialog instance
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // get inflater
        LinearLayout dialogView = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.dialog_favorito, null);

        // prepare android dialog
        AlertDialog dialog = builder.setView(dialogView).create();

        // get views
        mNomeEditText = (EditText)dialogView.findViewById(R.id.favorite_dialog_edit_text);
        mCancelButton = (Button)dialogView.findViewById(R.id.favorite_dialog_cancel);
        mAddButton = (Button)dialogView.findViewById(R.id.favorite_dialog_add);

        // set listeners
        setListeners();

        // set suggestion
        mNomeEditText.setText(mSuggestion);
        mNomeEditText.requestFocus();

        return dialog;
    }

    private void setListeners() {
        // EditText text change listener
        mNomeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // stub
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // stub
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes spaces-only input count as empty: "  " disables Add, while " Casa
                // " enables it.
                String textual = editable.toString().trim();
                boolean adicionar = !textual.isEmpty();

                mAddButton.setEnabled(adicionar);
                // The disabled state uses the pressed-background color as the text color, so the
                // button looks greyed out.
                int color = adicionar ? R.color.color_dialog_button_text : R.color.color_dialog_button_pressed_background;
                mAddButton.setTextColor(getResources().getColor(color));
            }
        });

        // cancel button
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // add button
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emptiness check is repeated here, so the click handler does not depend on
                // the button's enabled state; the listener receives the trimmed name, not the raw
                // text.
                String nome = getText().trim();

                if (!nome.isEmpty()) {
                    // setDialogListener must have been called before this point, since mListener
                    // is used without a check.
                    mListener.onAddFavoritoClicked(nome);
                    dismiss();
                }
            }
        });
    }

    /**
     * Assigns dialog listener
     *
     * @param listener The listener to be associated to the dialog
     */
    public void setDialogListener(FavoritoDialogListener listener) {
        mListener = listener;
    }

    public interface FavoritoDialogListener {
        void onAddFavoritoClicked(String favoritoName);
    }

    private String getText() {
        return mNomeEditText.getText().toString();
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog reads mSuggestion only
     * once.
     */
    public void setSuggestion(String suggestion) {
        mSuggestion = suggestion;
    }
}
