/*
 * Runs a two-tab sign-up screen. The left tab takes an individual's name, surname, CPF, gender and
 * birth date, and the right tab takes business data; email, passwords, phones and offer choices
 * are shared. Three Form objects hold the field checks for left-only, right-only and shared
 * fields. enviar runs the shared checks, then manual checks, then the active tab's form, and stops
 * at the first failure. If all pass, it posts a ClienteCreateRequest and, on success, stores the
 * credentials, logs in and defers to the parent's enviar. mIsOnLeft selects the tab for layout,
 * validation and payload.
 */
package com.ixnovo.extra.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.request.ClienteCreateRequest;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppDatePicker;
import com.ixnovo.extra.components.AppEditText;
import com.ixnovo.extra.components.AppMask;
import com.ixnovo.extra.components.AppSpinner;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.FormActivity;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.TwoStatesButton;
import com.ixnovo.extra.utils.Helper;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.validations.InRange;
import com.ixnovo.extra.utils.zvalidations.validations.IsCpf;
import com.ixnovo.extra.utils.zvalidations.validations.IsEmail;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

public class SignUpActivity extends FormActivity implements
        View.OnClickListener,
        PlaceholderView.RetryListener,
        AppDatePicker.AppDatePickerListener {

    public enum OffersState {
        EMAIL_SMS,
        ONLY_SMS,
        ONLY_EMAIL,
        NONE
    }


    OffersState mOffersState = OffersState.NONE;

    private LinearLayout mFormContainer;
    private LinearLayout mSignUpContainer;
    private LinearLayout mTabsContainer;
    private LinearLayout mBusinessContainer;

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private AppEditText mCompanyNameEditText;
    private AppEditText mTradingNameEditText;
    private AppEditText mStateRegistrationEditText;
    private AppEditText mCNPJEditText;
    private AppEditText mNameEditText;
    private AppEditText mSurnameEditText;


    private AppEditText mCellphoneEditText;
    private AppEditText mTelephoneEditText;
    private AppSpinner mGenderSpinner;
    private AppDatePicker mBirthDateTextView;
    private AppEditText mCPFEditText;
    private AppEditText mEmailEditText;
    private AppEditText mEmailConfirmationEditText;
    private AppEditText mPasswordEditText;
    private AppEditText mPasswordConfirmationEditText;
    private CheckBox mExemptCheckBox;
    private CheckBox mOfferByEmailCheckBox;
    private CheckBox mOfferBySMSCheckBox;
    private CheckBox mOfferNoneCheckBox;
    private TwoStatesButton mTabLeft, mTabRight;

    private ImageView mVisibilityPasswordImage1;
    private ImageView mVisibilityPasswordImage2;


    /**
     * Holds what getText returned for the state registration field when "exempt" was checked, so
     * unchecking can put it back.
     */
    private Editable mCurrentStateRegistration;

    /**
     * Each Form is created in onCreate and filled through addEditTextToForm. isValid returning
     * null is treated as valid.
     */
    private Form mFormLeftTab;
    private Form mFormRightTab;
    private Form mFormBothTab;

    /**
     * True while the left (individual) tab is active. It starts on the left, only onClick flips
     * it, and enviar and switchedTab branch on it.
     */
    private Boolean mIsOnLeft = true;
    /**
     * Track whether each password field currently shows plain text; each visibility button toggles
     * its own flag.
     */
    private boolean showPassword1 = false,showPassword2 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The forms must exist before setAndConfigureGeneralLayout, because that method registers
        // fields on them. The layout must be set up before the checkbox and title setup, which use
        // the views it looks up.
        super.onCreate(savedInstanceState);
        // Inflated with attachToRoot false and then added by hand to the container provided by
        // FormActivity.
        mSignUpContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_sign_up, mContainer, false);
        mContainer.addView(mSignUpContainer);
        // mPlaceholder comes from the parent class; it is prepared before any field setup runs.
        mPlaceholder.prepare();

        mFormLeftTab = new Form(this);
        mFormRightTab = new Form(this);
        mFormBothTab = new Form(this);

        setAndConfigureGeneralLayout();
        setAndConfigureCheckBoxes();
        setAndConfigureTitles();
        setAndConfigureTabs();
        setAndConfigureButtons();
        setAndConfigureSharedPrefs();



    }


    private void setAndConfigureSharedPrefs() {
        // A private preferences file. The success handler of enviar writes the email and password
        // to it through editor.
        sharedPref = getSharedPreferences("EXTRA_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

    }

    /**
     * Set and configure titles for each section of Form.
     */
    private void setAndConfigureTitles() {
        AppTextView mBusinessTitle = (AppTextView) mFormContainer.findViewById(R.id.info_business_section_title).findViewById(R.id.topic_title);
        mBusinessTitle.setText(getResources().getString(R.string.sign_up_business_section_title));

        AppTextView mUserTitle = (AppTextView) mFormContainer.findViewById(R.id.info_contact_section_title).findViewById(R.id.topic_title);
        mUserTitle.setText(getResources().getString(R.string.sign_up_user_section_title));

        AppTextView mAccessTitle = (AppTextView) mFormContainer.findViewById(R.id.info_access_section_title).findViewById(R.id.topic_title);
        mAccessTitle.setText(getResources().getString(R.string.sign_up_access_section_title));
    }

    private void setAndConfigureGeneralLayout() {
        mFormContainer = (LinearLayout) findViewById(R.id.sign_up_form_container);
        // Attaches the form layout inside the container, so the activity-wide findViewById calls
        // below can reach its fields.
        getLayoutInflater().inflate(R.layout.login_sign_up_form, mFormContainer);

        mBusinessContainer = (LinearLayout) mFormContainer.findViewById(R.id.info_business);

        mCompanyNameEditText = (AppEditText) findViewById(R.id.company_name_edit_text);
        mTradingNameEditText = (AppEditText) findViewById(R.id.trading_name_edit_text);
        mCNPJEditText = (AppEditText) findViewById(R.id.cnpj_edit_text);
        mStateRegistrationEditText = (AppEditText) findViewById(R.id.state_registration_edit_text);
        mNameEditText = (AppEditText) findViewById(R.id.name_edit_text);
        mSurnameEditText = (AppEditText) findViewById(R.id.surname_edit_text);
        mCellphoneEditText = (AppEditText) findViewById(R.id.cellphone_edit_text);
        mTelephoneEditText = (AppEditText) findViewById(R.id.telephone_edit_text);

        mBirthDateTextView = (AppDatePicker) findViewById(R.id.birth_date_date_picker);
        mBirthDateTextView.setFragmentManager(getSupportFragmentManager());
        mBirthDateTextView.setAppDatePickerListener(this);

        mGenderSpinner = (AppSpinner) findViewById(R.id.gender_spinner);
        mGenderSpinner.setAdapter(Helper.createAdapterWithEntries(this, getResources().getStringArray(R.array.gender_entries)));


        mCPFEditText = (AppEditText) findViewById(R.id.cpf_edit_text);


        mExemptCheckBox = (CheckBox) findViewById(R.id.exempt_checkbox);
        mExemptCheckBox.setOnCheckedChangeListener(setExemptChangeListener());


        mEmailEditText = (AppEditText) findViewById(R.id.login_email);
        mEmailConfirmationEditText = (AppEditText) findViewById(R.id.login_email_confirmation);
        mPasswordEditText = (AppEditText) findViewById(R.id.login_password);
        mPasswordConfirmationEditText = (AppEditText) findViewById(R.id.login_password_confirmation);

        mOfferByEmailCheckBox = (CheckBox) findViewById(R.id.offer_email);
        mOfferBySMSCheckBox = (CheckBox) findViewById(R.id.offer_sms);
        mOfferNoneCheckBox = (CheckBox) findViewById(R.id.offer_none);


        // Right tab: company name, trading name, CNPJ and state registration need only NotEmpty.
        // Left tab: name and surname need NotEmpty, and CPF is also checked with IsCpf. Both tabs:
        // the two email fields need NotEmpty plus IsEmail. Phones and passwords are not registered
        // here; enviar checks them by hand.
        addEditTextToForm(mFormRightTab, mCompanyNameEditText, 0);
        addEditTextToForm(mFormRightTab, mTradingNameEditText, 0);
        addEditTextToForm(mFormRightTab, mCNPJEditText, 0);
        addEditTextToForm(mFormRightTab, mStateRegistrationEditText, 0);
        addEditTextToForm(mFormLeftTab, mNameEditText, 0);
        addEditTextToForm(mFormLeftTab, mSurnameEditText, 0);
        addEditTextToForm(mFormLeftTab, mCPFEditText, 3);
        addEditTextToForm(mFormBothTab, mEmailEditText, 2);
        addEditTextToForm(mFormBothTab, mEmailConfirmationEditText, 2);


    }

    private CompoundButton.OnCheckedChangeListener setExemptChangeListener() {
        // Exemption makes state registration optional. Checking saves, clears, disables and
        // unregisters the field, so NotEmpty no longer blocks the right tab. Unchecking restores
        // the saved text, enables the field and registers it again with NotEmpty. Removes and adds
        // alternate from the first add in setAndConfigureGeneralLayout, so the field is in the
        // form at most once.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCurrentStateRegistration = mStateRegistrationEditText.getText();
                    mStateRegistrationEditText.setText("");
                    mStateRegistrationEditText.removeError();
                    mStateRegistrationEditText.setEnabled(false);
                    mFormRightTab.removeField(mStateRegistrationEditText);
                } else {
                    mStateRegistrationEditText.setText(mCurrentStateRegistration);
                    mStateRegistrationEditText.setEnabled(true);
                    addEditTextToForm(mFormRightTab, mStateRegistrationEditText, 0);
                }

            }
        };
        return listener;
    }

    private void setAndConfigureTabs() {
        mTabsContainer = (LinearLayout) findViewById(R.id.sign_up_fragment_tabs);
        mTabLeft = (TwoStatesButton) mTabsContainer.findViewById(R.id.sign_up_fragment_tab_left);
        mTabRight = (TwoStatesButton) mTabsContainer.findViewById(R.id.sign_up_fragment_tab_right);

        // Shows the left tab as selected at start, matching the initial value of mIsOnLeft.
        mTabLeft.setChecked(mIsOnLeft);
        mTabRight.setChecked(!mIsOnLeft);
        mTabLeft.setOnClickListener(this);
        mTabRight.setOnClickListener(this);
    }

    private void setAndConfigureCheckBoxes() {
        // Email and SMS may both be checked together, but neither can be checked alongside "none".
        // setChecked(false) fires the other listeners, but they act only on a checked state, so
        // the changes do not bounce back and forth. Example: email and SMS are on and the user
        // checks "none"; both are cleared, and their listeners do nothing.
        mOfferByEmailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mOfferNoneCheckBox.isChecked()) {
                        mOfferNoneCheckBox.setChecked(false);
                    }
                }
            }
        });

        mOfferBySMSCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mOfferNoneCheckBox.isChecked()) {
                        mOfferNoneCheckBox.setChecked(false);
                    }
                }
            }
        });


        mOfferNoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mOfferByEmailCheckBox.isChecked()) {
                        mOfferByEmailCheckBox.setChecked(false);
                    }
                    if (mOfferBySMSCheckBox.isChecked()) {
                        mOfferBySMSCheckBox.setChecked(false);
                    }
                }
            }
        });

    }


    private void setAndConfigureButtons() {
        mVisibilityPasswordImage1 = (ImageView) findViewById(R.id.password_visibility_image_1);
        mVisibilityPasswordImage2 = (ImageView) findViewById(R.id.password_visibility_image_2);

        // Each button switches one password field between masked (PasswordTransformationMethod)
        // and plain text (a null transformation). It also swaps the eye icon to match the new
        // state.
        findViewById(R.id.password_visibility_button_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPassword1) {
                    showPassword1 = false;
                    mVisibilityPasswordImage1.setImageResource(R.drawable.ic_data_hide);
                    mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPassword1 = true;
                    mVisibilityPasswordImage1.setImageResource(R.drawable.ic_data_show);
                    mPasswordEditText.setTransformationMethod(null);
                }
            }
        });

        findViewById(R.id.password_visibility_button_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPassword2) {
                    showPassword2 = false;
                    mVisibilityPasswordImage2.setImageResource(R.drawable.ic_data_hide);
                    mPasswordConfirmationEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPassword2 = true;
                    mVisibilityPasswordImage2.setImageResource(R.drawable.ic_data_show);
                    mPasswordConfirmationEditText.setTransformationMethod(null);
                }


            }
        });


    }

    /**
     * Maps a type code to a validator chain and adds the field to the given form. Only codes 0, 2
     * and 3 are used in this class. Code 4 adds InRange with bounds 4 and 8, and code 5 adds
     * InRange with bounds 10 and 11. Any other code, including 1, falls to default and leaves the
     * field unregistered.
     */
    public void addEditTextToForm(Form form, AppEditText et, int tipoDoEditText) {

        // 0: general, 2: e-mail, 3: CPF, 4: password, 5: phone
        switch (tipoDoEditText) {
            case 0:
                form.addField(Field.using(et)
                        .validate(NotEmpty.build(this)));
                break;
            case 2:
                form.addField(Field.using(et)
                        .validate(NotEmpty.build(this))
                        .validate(IsEmail.build(this)));
                break;
            case 3:
                form.addField(Field.using(et)
                        .validate(NotEmpty.build(this))
                        .validate(IsCpf.build(this)));
                break;
            case 4:
                form.addField(Field.using(et)
                        .validate(NotEmpty.build(this))
                        .validate(InRange.build(this, 4, 8)));
                break;
            case 5:
                form.addField(Field.using(et)
                        .validate(NotEmpty.build(this))
                        .validate(InRange.build(this, 10, 11)));
                break;
            default:
                break;
        }
    }


    @Override
    protected void enviar() {
        // Result code 1 is set before any check, so it is already in place whether or not the
        // submission goes through.
        setResult(1);

        // Hides the soft keyboard, if a view has focus, so the toast and loading state are not
        // covered.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Trimming comes before isValid, so the validators and the payload see the same trimmed
        // values.
        removeFieldSpaces();

        // All three forms are evaluated up front, but only the active tab's result is used. The
        // checks below run in a fixed order and stop at the first failure. Example: on the left
        // tab with both phones empty, the phone error is shown even if the gender is unset.
        final String errorBothForms = mFormBothTab.isValid();
        final String errorFormPF = mFormLeftTab.isValid();
        final String errorFormPJ = mFormRightTab.isValid();
        if (errorBothForms == null) {
            if (!validatePhoneNumbers()) {
                showError(getResources().getString(R.string.validations_phones));
            } else if (mIsOnLeft && mGenderSpinner.getSelectedItemPosition() == 0) {
                showError(getResources().getString(R.string.validations_gender_empty));
            } else if (mPasswordEditText.getText().toString().length() < 4) {
                showError(getResources().getString(R.string.login_message_senha_failed));
            } else if (mPasswordConfirmationEditText.getText().toString().length() < 4) {
                showError(getResources().getString(R.string.login_message_confirmar_senha_failed));
            } else if (!validatePasswords()) {
                showError(getResources().getString(R.string.validations_password_match));
            } else if (!validateEmails()) {
                showError(getResources().getString(R.string.validations_email_match));
            } else if(mIsOnLeft && !validateBirthDate()){
                showError(getResources().getString(R.string.validations_birth_date));
            } else if (mIsOnLeft && errorFormPF == null ||
                       !mIsOnLeft && errorFormPJ == null) {

                ClienteProvider provider = new ClienteProvider(getApplicationContext());
                ClienteCreateRequest clienteCreateRequest = new ClienteCreateRequest();
                ClienteCreateRequest.Cliente cliente = clienteCreateRequest.initNewCliente();
                cliente.setCep("");
                // Masks are removed from the phone and ID numbers before sending; other text
                // fields go as typed, after trimming.
                cliente.setTelefonecelular(AppMask.unmask(mCellphoneEditText.getText().toString()));
                cliente.setTelefoneresidencialcomercial(AppMask.unmask(mTelephoneEditText.getText().toString()));
                cliente.setEmail(mEmailEditText.getText().toString());
                cliente.setSenha(mPasswordEditText.getText().toString());
                cliente.setSenha_confirmar(mPasswordConfirmationEditText.getText().toString());
                cliente.setNome(mNameEditText.getText().toString());
                cliente.setSobrenome(mSurnameEditText.getText().toString());
                // "None" forces both flags to false. Otherwise only the checked channels are set
                // to true, and an unchecked channel keeps whatever initNewCliente gave it.
                if (mOfferNoneCheckBox.isChecked()) {
                    cliente.setReceberofertasemail(false);
                    cliente.setReceberofertassms(false);
                } else {
                    if (mOfferByEmailCheckBox.isChecked()) {
                        cliente.setReceberofertasemail(true);
                    }
                    if (mOfferBySMSCheckBox.isChecked()) {
                        cliente.setReceberofertassms(true);
                    }
                }

                // Left tab sends gender, birth date, pessoajuridica false and the CPF. Right tab
                // sends empty gender, null birth date, pessoajuridica true, the CNPJ and the
                // company fields, including the exemption flag and the (possibly cleared) state
                // registration.
                if(mIsOnLeft){
                    cliente.setSexo(mGenderSpinner.getSelectedItem().toString());
                    cliente.setDatanascimento(mBirthDateTextView.getText().toString());
                    cliente.setPessoajuridica(false);
                    cliente.setCpfcnpj(AppMask.unmask(mCPFEditText.getText().toString()));
                } else {
                    cliente.setSexo("");
                    cliente.setDatanascimento(null);
                    cliente.setPessoajuridica(true);
                    cliente.setCpfcnpj(AppMask.unmask(mCNPJEditText.getText().toString()));
                    cliente.setRazaosocial(mCompanyNameEditText.getText().toString());
                    cliente.setNomefantasia(mTradingNameEditText.getText().toString());
                    cliente.setIsento(mExemptCheckBox.isChecked());
                    cliente.setInscricaoestadual(mStateRegistrationEditText.getText().toString());

                }

                clienteCreateRequest.setCliente(cliente);
                clienteCreateRequest.setSenha(mPasswordEditText.getText().toString());

                CommonJsonHttpResponseHandler.ResourceParserHandler handler =  new CommonJsonHttpResponseHandler.ResourceParserHandler() {

                    @Override
                    public void onSuccess(Object resource) {
                        // On success, the toast is shown and the email and password are saved to
                        // preferences. commit writes synchronously before the login call, which
                        // receives resource.toString(). The flow then ends in the parent's enviar.
                        Toast.makeText(getBaseContext(),R.string.sign_up_register_success, Toast.LENGTH_SHORT).show();
                        editor.putString("email",mEmailEditText.getText().toString());
                        editor.putString("password",mPasswordEditText.getText().toString());
                        editor.commit();
                        SecurityService.getInstance().loginWithUserData(resource.toString());
                        SignUpActivity.super.enviar();

                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // Leaves the loading state entered by showLoading before the error toast,
                        // which includes the server's message.
                        SignUpActivity.super.showContent();
                        showError(getResources().getString(R.string.my_extra_send_form_error, errorMessage));
                    }

                };

                // Loading is shown before the request is posted, and the handler runs only after
                // the response arrives.
                showLoading();
                provider.postCreateUser(clienteCreateRequest, handler);
            } else {
                if (mIsOnLeft) {
                    showError(errorFormPF);
                } else {
                    showError(errorFormPJ);

                }

            }
        } else {
            showError(errorBothForms);
        }
    }

    /**
     * Rewrites each text field with its trimmed value, both tabs' fields included, whether or not
     * they are visible. Example: "  Ana " becomes "Ana".
     */
    private void removeFieldSpaces() {
        mNameEditText.setText(mNameEditText.getText().toString().trim());
        mSurnameEditText.setText(mSurnameEditText.getText().toString().trim());
        mCellphoneEditText.setText(mCellphoneEditText.getText().toString().trim());
        mTelephoneEditText.setText(mTelephoneEditText.getText().toString().trim());
        mCPFEditText.setText(mCPFEditText.getText().toString().trim());
        mCompanyNameEditText.setText(mCompanyNameEditText.getText().toString().trim());
        mTradingNameEditText.setText(mTradingNameEditText.getText().toString().trim());
        mCNPJEditText.setText(mCNPJEditText.getText().toString().trim());
        mStateRegistrationEditText.setText(mStateRegistrationEditText.getText().toString().trim());
        mEmailEditText.setText(mEmailEditText.getText().toString().trim());
        mEmailConfirmationEditText.setText(mEmailConfirmationEditText.getText().toString().trim());
        mPasswordEditText.setText(mPasswordEditText.getText().toString().trim());
        mPasswordConfirmationEditText.setText(mPasswordConfirmationEditText.getText().toString().trim());
    }


    private boolean validatePasswords() {
        return mPasswordEditText.getText().toString().equals(mPasswordConfirmationEditText.getText().toString());
    }


    private boolean validateEmails() {
        return mEmailEditText.getText().toString().equals(mEmailConfirmationEditText.getText().toString());
    }

    private boolean validateBirthDate() {
        // Fails while the picker still shows its fixed default label; no selected date is
        // otherwise inspected.
        return !mBirthDateTextView.getText().toString().equals("Selecione");
    }

    private boolean validatePhoneNumbers() {
        // Passes when at least one of the two phone fields is non-empty. Example: an empty
        // cellphone with a telephone of "1133334444" returns true.
        return (!mCellphoneEditText.getText().toString().equals("")
                || !mTelephoneEditText.getText().toString().equals(""));
    }

    private void showError(String error) {
        // Validators may return a null message, so a generic registration error replaces it.
        Toast.makeText(this, error == null ? getResources().getString(R.string.sign_up_default_registration_error) : error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        TwoStatesButton tsb = null;
        if (view instanceof TwoStatesButton) {
            tsb = ((TwoStatesButton) view);
        }
        if (tsb != null) {

            if (tsb.equals(mTabLeft)) {

                if (!mIsOnLeft) {
                    mTabLeft.setChecked(true);
                    mTabRight.setChecked(false);
                    mIsOnLeft = !mIsOnLeft;
                    switchedTab();


                }
            } else if (tsb.equals(mTabRight)) {
                if (mIsOnLeft) {
                    mTabLeft.setChecked(false);
                    mTabRight.setChecked(true);
                    mIsOnLeft = !mIsOnLeft;
                    switchedTab();

                }
            }
        }
    }

    @TargetApi(13)
    private void switchedTab() {
        // Visibility is toggled field by field. Left tab: the business block is hidden; name,
        // surname, birth date, gender and CPF are shown; the hint is "residential"; the section
        // keeps the user title. Right tab: the reverse, with the "commercial" hint and the contact
        // title. Focus is cleared first, so the keyboard is not left on a field that is about to
        // hide.
        if (mIsOnLeft) {
            clearFocus();
            mBusinessContainer.setVisibility(View.GONE);
            mNameEditText.setVisibility(View.VISIBLE);
            findViewById(R.id.name_edit_text_constraint).setVisibility(View.VISIBLE);
            mSurnameEditText.setVisibility(View.VISIBLE);
            findViewById(R.id.surname_edit_text_constraint).setVisibility(View.VISIBLE);
            findViewById(R.id.birth_date_container).setVisibility(View.VISIBLE);
            findViewById(R.id.gender_container).setVisibility(View.VISIBLE);
            findViewById(R.id.cpf_container).setVisibility(View.VISIBLE);
            mTelephoneEditText.setHint(R.string.sign_up_residential_telephone);

            AppTextView mUserTitle = (AppTextView) mFormContainer.findViewById(R.id.info_contact_section_title).findViewById(R.id.topic_title);
            mUserTitle.setText(getResources().getString(R.string.sign_up_user_section_title));
        } else {
            clearFocus();
            mBusinessContainer.setVisibility(View.VISIBLE);
            mNameEditText.setVisibility(View.GONE);
            findViewById(R.id.name_edit_text_constraint).setVisibility(View.GONE);
            mSurnameEditText.setVisibility(View.GONE);
            findViewById(R.id.surname_edit_text_constraint).setVisibility(View.GONE);
            findViewById(R.id.birth_date_container).setVisibility(View.GONE);
            findViewById(R.id.gender_container).setVisibility(View.GONE);
            findViewById(R.id.cpf_container).setVisibility(View.GONE);
            mTelephoneEditText.setHint(R.string.sign_up_commercial_telephone);

            AppTextView mUserTitle = (AppTextView) mFormContainer.findViewById(R.id.info_contact_section_title).findViewById(R.id.topic_title);
            mUserTitle.setText(getResources().getString(R.string.sign_up_contact_section_title));

        }
    }

    /**
     * Clears the focus from all fields present on the screen.
     */
    public void clearFocus() {
        // Hides the keyboard and moves focus to the sign-up container. Both happen only when some
        // view holds focus; otherwise nothing is done.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            mSignUpContainer.requestFocus();
        }
    }

    @Override
    public void onDateSelectedListener(String year, String month, String day) {

    }


}
