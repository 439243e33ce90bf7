/*
 * Form screen that sends an old password, a new password and its confirmation to
 * ClienteProvider.postChangePassword. onCreate inflates the form into the inherited container,
 * registers the three fields in a Form with a not-empty rule, and gives each field a button that
 * toggles whether its text is masked. On submit, enviar checks lengths, then changePassword hides
 * the keyboard and runs the form and equality checks; the request is sent only when no error
 * remains. Success closes the screen, while failure shows a toast and restores the form.
 */
package com.ixnovo.extra.login;

import android.app.Service;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.request.ChangePasswordRequest;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppEditText;
import com.ixnovo.extra.components.FormActivity;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

public class ChangePasswordActivity extends FormActivity {

    private Form mForm;
    protected static final String LOG_TAG = "MyExtraMyDataLog";

    private ImageView  mVisibilityPasswordImage1,  mVisibilityPasswordImage2,  mVisibilityPasswordImage3;

    private AppEditText mOldPasswordEditText;
    private AppEditText mNewPasswordEditText;
    private AppEditText mNewPasswordConfirmationEditText;

    private LinearLayout mFormContainer;
    /**
     * Each flag tracks whether its field currently shows plain text; they start false, so the
     * first tap on a button unmasks its field.
     */
    private boolean showPassword1 = false;
    private boolean showPassword2 = false;
    private boolean showPassword3 = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with attachToRoot false and added by hand; this must happen before
        // setAndConfigureLayout, whose findViewById calls look up views inside this layout.
        mFormContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.login_change_password_activity, mContainer, false);
        mContainer.addView(mFormContainer);

        // Created before setAndConfigureLayout, which adds fields to it.
        mForm = new Form(this);


        setAndConfigureLayout();

        setAndConfigureButtons();


    }

    private void setAndConfigureButtons() {




        mVisibilityPasswordImage1 = (ImageView) findViewById(R.id.password_visibility_image_1);
        findViewById(R.id.password_visibility_button_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Masking uses PasswordTransformationMethod, and a null transformation shows the
                // characters as typed. The flag and icon switch together so they stay in step with
                // the field; the other two buttons follow the same pattern.
                if(showPassword1){
                    showPassword1 = false;
                    mVisibilityPasswordImage1.setImageResource(R.drawable.ic_data_hide);
                    mOldPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    showPassword1 = true;
                    mVisibilityPasswordImage1.setImageResource(R.drawable.ic_data_show);
                    mOldPasswordEditText.setTransformationMethod(null);
                }
            }
        });

        mVisibilityPasswordImage2 = (ImageView) findViewById(R.id.password_visibility_image_2);
        findViewById(R.id.password_visibility_button_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(showPassword2){
                    showPassword2 = false;
                    mVisibilityPasswordImage2.setImageResource(R.drawable.ic_data_hide);
                    mNewPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    showPassword2 = true;
                    mVisibilityPasswordImage2.setImageResource(R.drawable.ic_data_show);
                    mNewPasswordEditText.setTransformationMethod(null);
                }
            }
        });

        mVisibilityPasswordImage3 = (ImageView) findViewById(R.id.password_visibility_image_3);
        findViewById(R.id.password_visibility_button_3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(showPassword3){
                    showPassword3 = false;
                    mVisibilityPasswordImage3.setImageResource(R.drawable.ic_data_hide);
                    mNewPasswordConfirmationEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    showPassword3 = true;
                    mVisibilityPasswordImage3.setImageResource(R.drawable.ic_data_show);
                    mNewPasswordConfirmationEditText.setTransformationMethod(null);
                }
            }
        });



    }

    private void setAndConfigureLayout() {
        mOldPasswordEditText = (AppEditText) findViewById(R.id.change_password_old_password);
        mNewPasswordEditText = (AppEditText) findViewById(R.id.change_password_new_password);
        mNewPasswordConfirmationEditText = (AppEditText) findViewById(R.id.change_password_new_password_confirmation);

        addEditTextToForm(mOldPasswordEditText, 0);
        addEditTextToForm(mNewPasswordEditText, 0);
        addEditTextToForm(mNewPasswordConfirmationEditText, 0);

    }

    /**
     * Every field needs at least 4 characters before anything else is checked. For example, an old
     * password "abc" (3 characters) only shows the failure toast, and changePassword is not
     * called.
     */
    @Override
    protected void enviar() {
        int sizeOld = mOldPasswordEditText.getText().toString().length();
        int sizeNew = mNewPasswordEditText.getText().toString().length();
        int sizeNewConfirma = mNewPasswordConfirmationEditText.getText().toString().length();

        if(sizeOld>=4 && sizeNew>=4 && sizeNewConfirma>=4){
            changePassword();
            return;
        }

        Toast.makeText(getBaseContext(),R.string.login_message_senha_failed,Toast.LENGTH_SHORT).show();


    }


    /**
     * Only type 0 is handled, adding a not-empty rule; any other value adds nothing, so that field
     * would not be validated.
     */
    public void addEditTextToForm(AppEditText appEditText, int tipoDoEditText) {
        switch (tipoDoEditText) {
            case 0:
                mForm.addField(Field.using(appEditText).validate(NotEmpty.build(this)));
                break;

            default:
                break;
        }
    }


    protected void changePassword() {

        // Result code 1 is set as soon as a submit passes the length check, whether or not the
        // change later succeeds.
        setResult(1);
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // A null result means every rule passed; otherwise it is the message to show.
        String error = mForm.isValid();

        String sOldEditText = mOldPasswordEditText.getText().toString();
        String sNewEditText = mNewPasswordEditText.getText().toString();
        String sNewEditTextConfirmation = mNewPasswordConfirmationEditText.getText().toString();


        // These checks can overwrite the form's error. A new password equal to the old one yields
        // the same-password message; otherwise a mismatched confirmation yields the confirmation
        // message. For example, old "abcd", new "wxyz" and confirmation "wxyz" keep whatever
        // isValid returned.
        if(!sNewEditText.equals(sOldEditText)){
            if(!sNewEditText.equals(sNewEditTextConfirmation)){
                error = getResources().getString(R.string.hint_change_password_confirmation_error);
            }

        }
        else{
            error = getResources().getString(R.string.hint_change_password_same_pass_error);
        }




        if (error == null) {
            // The loading state lasts until a handler callback calls showContent or the activity
            // finishes.
            showLoading();

            ClienteProvider provider = new ClienteProvider(getApplicationContext());

            ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();

            changePasswordRequest.setSenha(sOldEditText);
            changePasswordRequest.setSenhaNova(sNewEditText);
            changePasswordRequest.setConfirmaSenhaNova(sNewEditTextConfirmation);



            CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

                @Override
                public void onSuccess(Object resource) {
                    showContent();
                    Log.v(LOG_TAG, "changePass form was sent successfully");
                    Toast.makeText(getBaseContext(),R.string.hint_change_password_sucess,Toast.LENGTH_SHORT).show();
                    // Closing on success returns to the caller with the result code set above.
                    finish();

                }

                @Override
                public void onFailure(String message) {
                    showContent();
                    Log.w(LOG_TAG, "changePass form couldn't be sent" + "\n" + message);
                    Toast.makeText(getBaseContext(),R.string.hint_change_password_fail,Toast.LENGTH_SHORT).show();
                }
            };

            provider.postChangePassword(changePasswordRequest,handler);

        } else {
            showError(error);
        }

    }

    /**
     * Falls back to a fixed resource string when given null; changePassword only calls this with a
     * non-null error.
     */
    private void showError(String error) {
        Toast.makeText(this, error != null ? error : getResources().getString(R.string.cep_dialog_location_not_found), Toast.LENGTH_SHORT).show();
    }

}
