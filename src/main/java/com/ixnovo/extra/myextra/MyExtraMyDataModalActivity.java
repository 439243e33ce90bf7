/*
 * Loads the logged-in customer's profile and lets the user edit and resend it. It shows one of two
 * layouts, an individual (CPF) form or a company (CNPJ) form, chosen by the fetched pessoaJuridica
 * flag. onCreate calls fetchForm. Its success callback stores the profile in mCliente and renders
 * a layout, which creates mForm and fills the views. If the fetch fails, it runs one automatic
 * login and fetches again. enviar validates mForm, builds a ClienteEdit from the rendered layout's
 * fields, and sends it. On success it refreshes the stored session tokens and finishes, so enviar
 * needs mCliente and mForm to be set by a render first.
 */
package com.ixnovo.extra.myextra;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.request.ClienteDetalheRequest;
import br.com.zenravio.models.providers.response.ClienteDetalheResponse;
import br.com.zenravio.models.providers.response.LoginResponse;
import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.google.gson.GsonBuilder;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppDatePicker;
import com.ixnovo.extra.components.AppEditText;
import com.ixnovo.extra.components.AppSpinner;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.FormActivity;
import com.ixnovo.extra.utils.Helper;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.validations.IsCpf;
import com.ixnovo.extra.utils.zvalidations.validations.IsEmail;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyExtraMyDataModalActivity extends FormActivity implements
AppDatePicker.AppDatePickerListener {
	protected static final String LOG_TAG = "MyExtraMyDataLog";
	public static final int ACTIVITY_MY_DATA = 11000;
	public static final int ACTIVITY_MY_DATA_SUCCESS = 11001;
	public static final int ACTIVITY_MY_DATA_CANCEL = 11002;
	private LinearLayout mMyDataContainer;
	private AppEditText mNomeEditText;
	private AppEditText mSobrenomeEditText;
	private AppEditText mCelularEditText;
	private AppEditText mTelefoneEditText;
	private AppEditText mCpfEditText;
	private AppEditText mEmailEditText;

	private AppDatePicker mBirthDateTextView;
	private AppSpinner mGeneroSpinner;
	
	private Form mForm;
	
	/**
	 * Profile loaded by fetchForm; stays null until the fetch succeeds. enviar also reads it for
	 * the pessoaJuridica flag and the offer preferences, which the form does not edit.
	 */
	private ClienteDetalheRequest.ClienteEdit mCliente;
	
	//PJ
	private AppEditText mStateRegistrationEditText;
	private AppEditText mCompanyNameEditText;
	private AppEditText mTradingNameEditText;
	private AppEditText mCnpjEditText;
	private CheckBox mExemptCheckBox;
	/**
	 * Holds the Editable taken from the state-registration field when exemption is checked, so
	 * unchecking can write it back.
	 */
	private Editable mCurrentStateRegistration;
	/**
	 * Set on the first fetch failure, so the automatic login and the refetch happen at most once
	 * per activity instance.
	 */
	private boolean mLoginRetried;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
		fetchForm();
	}
	
	/**
	 * Position 0 counts as no gender chosen: the spinner is marked with an error and the localized
	 * message is returned, otherwise null.
	 */
	private String isSpinnerValid() {
		String errorGenero = null;
		if(this.mGeneroSpinner.getSelectedItemPosition() == 0){
			mGeneroSpinner.setError();
			 errorGenero = getResources().getString(R.string.genero_error);
		}	
		return errorGenero;
	}
	
	@Override
	protected void cancelar() {		
		setResult(RESULT_CANCELED);
		finish();
	}


	@Override
	protected void enviar() {		
		// getCurrentFocus can be null when no view has focus, so the keyboard is hidden only when
		// one does.
		if (getCurrentFocus() != null) {
		    InputMethodManager imm = (InputMethodManager) getSystemService(
		    		Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		}	

		final ClienteProvider provider = new ClienteProvider(getApplicationContext());
		ClienteDetalheRequest clienteDetalheRequest = new ClienteDetalheRequest();
		final ClienteDetalheRequest.ClienteEdit clientEdit = clienteDetalheRequest.new ClienteEdit();
		
		// Returns a validation message, or null when every field passes.
		String error = mForm.isValid();
		// Gender is checked only for individuals; the company layout never binds mGeneroSpinner.
		String spinnerError = 
				(mCliente.getPessoaJuridica() == true)? null : isSpinnerValid();
		
		// Only one message is shown, and a form error takes precedence over the gender error.
		if (error != null)
			showMessage(error);
		else if(spinnerError != null)
			showMessage(spinnerError);
		else{
			// For companies the personal fields are sent blank with a null birth date, and the
			// CNPJ travels in the same cpfCnpj field the CPF uses.
			if(mCliente.getPessoaJuridica()){
				clientEdit.setNome("");
				clientEdit.setSobrenome("");
				clientEdit.setDataDeNascimento(null);
				clientEdit.setSexo("");
				clientEdit.setCpfCnpj(mCnpjEditText.getText().toString());
				clientEdit.setInscricaoEstadual(mStateRegistrationEditText.getText().toString());
				clientEdit.setIsento(mExemptCheckBox.isChecked());
				clientEdit.setRazaoSocial(mCompanyNameEditText.getText().toString());
				clientEdit.setNomeFantasia(mTradingNameEditText.getText().toString());
			}else{
				clientEdit.setNome(mNomeEditText.getText().toString());
				clientEdit.setSobrenome(mSobrenomeEditText.getText().toString());
				clientEdit.setDataDeNascimento(mBirthDateTextView.getText().toString());
				clientEdit.setSexo(mGeneroSpinner.getSelectedItem().toString());
				clientEdit.setCpfCnpj(mCpfEditText.getText().toString());
			}
			
			// Phone, second phone and e-mail exist in both layouts, so they are filled for either
			// kind of customer.
			clientEdit.setTelefoneCelular(mCelularEditText.getText().toString());
			clientEdit.setTelefoneResidencialComercial(mTelefoneEditText.getText().toString());
			clientEdit.setEmail(mEmailEditText.getText().toString());
			clientEdit.setPessoaJuridica(mCliente.getPessoaJuridica());
			// Offer preferences are copied unchanged from the loaded profile.
			clientEdit.setReceberOfertasEmail(mCliente.isReceberOfertasEmail());
			clientEdit.setReceberOfertasSMS(mCliente.isReceberOfertasSMS());
			
			clienteDetalheRequest.setCliente(clientEdit);
			
			// The loading state stays up until one of the callbacks replaces it.
			showLoading();
			provider.putClienteDetalhes(clienteDetalheRequest,
					new CommonJsonHttpResponseHandler.ResourceParserHandler() {

						@Override
						public void onSuccess(Object resource) {
							showMessage(getString(R.string.my_extra_send_form_sucess));
							
							try {
								ClienteProvider provider = new ClienteProvider(MyExtraMyDataModalActivity.this);
								// The response is parsed as a LoginResponse, but only its cart and
								// user tokens are taken; the rest of the stored user is kept.
								LoginResponse userNewData = provider.getParsedObject(resource);
								LoginResponse user = SecurityService.getInstance().getLoggedUser(MyExtraMyDataModalActivity.this);
								
								// For individuals the stored display name is rebuilt as first plus
								// last name, e.g. "Ana" and "Silva" give "Ana Silva"; a company
								// keeps its existing name.
								if (!mCliente.getPessoaJuridica())
									user.setNome(mNomeEditText.getText().toString() + " " + mSobrenomeEditText.getText().toString());
								user.setCarrinhoToken(userNewData.getCarrinhoToken());
								user.setUsuarioToken(userNewData.getUsuarioToken());
								
								// The updated user is serialized with Gson, keeping nulls, passed
								// through JSONObject and handed to loginWithUserData as the new
								// stored session data.
								JSONObject json = new JSONObject();
								json = new JSONObject(
										new GsonBuilder().serializeNulls()
												.create().toJson(user));
								SecurityService.getInstance().loginWithUserData(json.toString());
								
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (OfflineDataService.OfflineDataException e) {
								e.printStackTrace();
							}
							
							setResult(10001);
							finish();
						}

						@Override
						public void onFailure(String errorMessage) {
							
							showMessage(errorMessage);
							showContent();
						}
					});
		}

	}
	
	protected void fetchForm() {
		showLoading();
			
		final ClienteProvider provider = new ClienteProvider(getApplicationContext());
		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {
				// Content is shown before parsing, so a null resource leaves the screen empty with
				// no layout rendered.
				showContent();

				if (resource != null) {
					ClienteDetalheResponse response = provider.parseClienteDetalhes(resource);
					mCliente = response.getCliente();
					// The layout is chosen by the server's flag, not by anything the user picks.
					if(mCliente.getPessoaJuridica())
						renderPessoaJuridica();
					else
						renderPessoaFisica();
				}
					
			}

			@Override
			public void onFailure(String errorMessage) {
				// Log in again and retry the fetch once the session is restored
				if (mLoginRetried) {
					showNoResults();
					return;
				}
				// The flag is set before the login attempt. If the refetch fails again, the check
				// above shows no results instead of looping.
				mLoginRetried = true;
				CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

					@Override
					public void onSuccess(Object resource) {
						// The refetch builds a new handler, and the mLoginRetried guard limits it
						// to this one extra attempt.
						fetchForm();
					}

					@Override
					public void onFailure(String errorMessage) {
						showNoResults();
					}
				};
				SecurityService.automaticLogin(getApplicationContext(),
						handler);
			}
		};
		provider.getClienteDetalhes(handler);
	}
	
	/**
	 * Inflates the CPF layout into the mContainer inherited from FormActivity, then binds and
	 * fills it from mCliente.
	 */
	private void renderPessoaFisica(){
		mMyDataContainer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.my_extra_my_data_modal_activity_cpf,
				mContainer, false);
		mContainer.addView(mMyDataContainer);
		// The Form must exist before setAndConfigureLayout, because addEditTextToForm adds fields
		// to mForm.
		mForm = new Form(this);
		setAndConfigureLayout();	
				
		mNomeEditText.setText(mCliente.getNome());
		
		mSobrenomeEditText.setText(mCliente.getSobrenome());
		mCelularEditText.setText(mCliente.getTelefoneCelular());
		mTelefoneEditText.setText(mCliente.getTelefoneResidencialComercial());
		mCpfEditText.setText(mCliente.getCpfCnpj());
		mEmailEditText.setText(mCliente.getEmail());	
		
		// The server sends the birth date as "yyyy-MM-dd'T'HH:mm:ss" and it is shown as
		// "dd/MM/yyyy". For example, "1990-05-17T00:00:00" becomes "17/05/1990", and the picker is
		// seeded with 1990, 4 (Calendar months start at 0) and 17. A ParseException leaves the
		// field empty and the picker unseeded.
		SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat ("dd/MM/yyyy");
		try {			
			Date oldDate = sdf1.parse(mCliente.getDataDeNascimento());
			String BirthDate = sdf2.format(oldDate);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(oldDate);
			
			mBirthDateTextView.setText(BirthDate);
			mBirthDateTextView.setInitialDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		mGeneroSpinner.setAdapter(Helper.createAdapterWithEntries(this, 
				getResources().getStringArray(R.array.gender_entries)));
		// The adapter must be set before the lookup, since getIndex scans the spinner's items.
		mGeneroSpinner.setSelection(getIndex(mGeneroSpinner, mCliente.getSexo()));
		
	}
	
	/**
	 * Linear scan of the items. The last match wins, and with no match it returns 0, the position
	 * isSpinnerValid treats as unselected.
	 */
	private int getIndex(AppSpinner spinner, String text){
		int index = 0;
		for(int i =0; i < spinner.getCount(); i++){
			if(spinner.getItemAtPosition(i).equals(text)){
				index = i;
			}
		}
		return index;
	}	
	
	/**
	 * Must run after mMyDataContainer is inflated, because every view is looked up inside it.
	 */
	private void setAndConfigureLayout(){		
		mNomeEditText = (AppEditText) mMyDataContainer.findViewById(R.id.my_data_form_name);
		mSobrenomeEditText = (AppEditText) mMyDataContainer.findViewById(R.id.my_data_form_surname);
		mCelularEditText = (AppEditText) mMyDataContainer.findViewById(R.id.my_data_form_cellphone);
		mTelefoneEditText = (AppEditText) mMyDataContainer.findViewById(R.id.my_data_form_telephone);
		mCpfEditText = (AppEditText) mMyDataContainer.findViewById(R.id.my_data_form_cpf);				
		mEmailEditText = (AppEditText) mMyDataContainer.findViewById(R.id.my_data_form_email);
		
		mBirthDateTextView = (AppDatePicker) mMyDataContainer.findViewById(R.id.my_data_form_birth_date);
		mBirthDateTextView.setFragmentManager(getSupportFragmentManager());
		mBirthDateTextView.setAppDatePickerListener(this);
		
		
		mGeneroSpinner = (AppSpinner) mMyDataContainer.findViewById(R.id.my_data_form_gender);

		changeRightButtonTitle(getResources().getString(R.string.concluido));
		
		// Every field of the individual form is registered, so both phone numbers are required
		// too.
		addEditTextToForm(mNomeEditText, 0);
		addEditTextToForm(mSobrenomeEditText, 0);
		addEditTextToForm(mCelularEditText, 0);
		addEditTextToForm(mTelefoneEditText, 0);
		addEditTextToForm(mCpfEditText, 3);		
		addEditTextToForm(mEmailEditText, 2);
	}
	
	/**
	 * Inflates the CNPJ layout and fills the company and contact fields. It never binds the name,
	 * CPF, birth-date or gender views.
	 */
	private void renderPessoaJuridica(){		
		mMyDataContainer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.my_extra_my_data_modal_activity_cnpj,
				mContainer, false);
		mContainer.addView(mMyDataContainer);
		mForm = new Form(this);

		changeRightButtonTitle(getResources().getString(R.string.concluido));
		
		final AppTextView mBusinessTitle = (AppTextView) mMyDataContainer.findViewById(R.id.info_business_section_title)
				.findViewById(R.id.topic_title);
    	mBusinessTitle.setText(getResources().getString(R.string.sign_up_business_section_title));
    	
    	mCompanyNameEditText = (AppEditText) mMyDataContainer.findViewById(R.id.company_name_edit_text);
    	mCompanyNameEditText.setText(mCliente.getRazaoSocial());
    	
    	mTradingNameEditText = (AppEditText) mMyDataContainer.findViewById(R.id.trading_name_edit_text);   	
    	mTradingNameEditText.setText(mCliente.getNomeFantasia());
    	
    	mCnpjEditText = (AppEditText) mMyDataContainer.findViewById(R.id.cnpj_edit_text);   	
    	mCnpjEditText.setText(mCliente.getCpfCnpj());
    	
    	mStateRegistrationEditText = (AppEditText) mMyDataContainer.findViewById(R.id.state_registration_edit_text);   	
    	mStateRegistrationEditText.setText(mCliente.getInscricaoEstadual());
    	
    	mExemptCheckBox = (CheckBox) mMyDataContainer.findViewById(R.id.exempt_checkbox);   	
    	mExemptCheckBox.setChecked(mCliente.isIsento());
    	mExemptCheckBox.setOnCheckedChangeListener(setExemptChangeListener());
    	// An exempt company starts with the state-registration field disabled.
    	mStateRegistrationEditText.setEnabled(!mCliente.isIsento());
    	
    	final AppTextView mUserTitle = (AppTextView) mMyDataContainer.findViewById(R.id.info_contact_section_title)
				.findViewById(R.id.topic_title);
    	mUserTitle.setText(getResources().getString(R.string.sign_up_user_section_title));
    	
    	mCelularEditText = (AppEditText) mMyDataContainer.findViewById(R.id.my_data_form_cellphone);
    	mCelularEditText.setText(mCliente.getTelefoneCelular());
    	
    	mTelefoneEditText = (AppEditText) mMyDataContainer.findViewById(R.id.my_data_form_telephone);
    	mTelefoneEditText.setText(mCliente.getTelefoneResidencialComercial());    	
    	
    	mEmailEditText = (AppEditText) mMyDataContainer.findViewById(R.id.my_data_form_email);
    	mEmailEditText.setText(mCliente.getEmail());
    	    	
		addEditTextToForm(mCompanyNameEditText, 0);
		addEditTextToForm(mTradingNameEditText, 0);
		addEditTextToForm(mCnpjEditText, 0);
		// The state registration is validated only when not exempt; the checkbox listener adds or
		// removes it later.
		if (!mCliente.isIsento())
			addEditTextToForm(mStateRegistrationEditText, 0);
		addEditTextToForm(mCelularEditText, 0);
		addEditTextToForm(mTelefoneEditText, 0);		
		addEditTextToForm(mEmailEditText, 2);
		

	}
	// tipoDoEditText: 0 = required, 2 = required e-mail, 3 = required CPF
	public void addEditTextToForm(AppEditText editText, int tipoDoEditText) {
		// Codes other than 0, 2 and 3, e.g. 1, add no field and therefore no validation.
		switch (tipoDoEditText) {
		case 0:
			mForm.addField(Field.using(editText).validate(
					NotEmpty.build(this)));
			break;

		case 2:
			mForm.addField(Field.using(editText)
					.validate(NotEmpty.build(this))
					.validate(IsEmail.build(this)));
			break;
		case 3:
			mForm.addField(Field.using(editText)
					.validate(NotEmpty.build(this))					
					.validate(IsCpf.build(this)));
			break;
		default:
			break;
		}
	}
	
	
	private CompoundButton.OnCheckedChangeListener setExemptChangeListener(){

		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// When checked, the field is emptied, its error cleared, it is disabled and
				// removed from mForm, so its required check cannot block sending.
				if(isChecked){
					mCurrentStateRegistration = mStateRegistrationEditText.getText();
					mStateRegistrationEditText.setText("");
					mStateRegistrationEditText.removeError();
					mStateRegistrationEditText.setEnabled(false);
					mForm.removeField(mStateRegistrationEditText);
				}else{
					// When unchecked, the saved text is written back and the required validation
					// is registered again.
					mStateRegistrationEditText.setText(mCurrentStateRegistration);
					mStateRegistrationEditText.setEnabled(true);
					addEditTextToForm(mStateRegistrationEditText, 0);
				}				
			}
		};

		return listener;
	}
		
	/**
	 * Left empty: enviar reads the picker's text directly instead of tracking the selected date.
	 */
	@Override
	public void onDateSelectedListener(String year, String month, String day) {
	}
	
	/**
	 * A null message falls back to a fixed string resource, so the toast always has text.
	 */
	private void showMessage(String error) {

		Toast toast = Toast.makeText(
				this,
				error == null ? getResources().getString(
						R.string.cep_dialog_location_not_found) : error,
				Toast.LENGTH_SHORT);
		toast.show();

	}

}
