/*
 * Screen that asks for an e-mail address and posts it to ClienteProvider.postForgotPassword.
 * onCreate prepares the placeholder and the Form before wiring the field and button. The button
 * validates the field, switches to the loading placeholder and sends the request. Success shows a
 * toast and closes the screen, while failure restores the form and shows the server message.
 */
package com.ixnovo.extra.login;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.request.ClienteEsqueciSenhaRequest;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppEditText;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.validations.IsEmail;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

public class ForgotPasswordActivity extends ActionBarActivity {

	private Form mForm;
	
	private LinearLayout mContentContainer;
	private PlaceholderView mPlaceholder;
	private AppEditText mEmailEditText;
	private AppButton mRecoverPasswordButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forgot_password_activity);
		mPlaceholder = (PlaceholderView) findViewById(R.id.placeholder);
		
		mPlaceholder.prepare();
		mForm = new Form(this);
		setAndConfigureGeneralLayout();
		setAndConfigureButtons();
	}
	
	private void setAndConfigureGeneralLayout(){
		mContentContainer = (LinearLayout) findViewById(R.id.content_container);
		mEmailEditText = (AppEditText) findViewById(R.id.forgot_email_edit_text);
		// Type 2 makes the field both required and a valid e-mail address.
		addEditTextToForm(mEmailEditText, 2);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.action_bar_login_forgot_password));
		actionBar.setSubtitle(null);
	}
	
	public void setAndConfigureButtons(){
		mRecoverPasswordButton = (AppButton) findViewById(R.id.forgot_password_recover_password);
		mRecoverPasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String error = mForm.isValid();
				if (error == null) {
					showLoading();
					ClienteEsqueciSenhaRequest esqueciSenhaRequest = new ClienteEsqueciSenhaRequest();
					esqueciSenhaRequest.setEmail(mEmailEditText.getText().toString());
					// The same typed address fills both the e-mail and its confirmation, so the
					// two always match.
					esqueciSenhaRequest.setConfirmaremail(mEmailEditText.getText().toString());
					
					ClienteProvider provider = new ClienteProvider(ForgotPasswordActivity.this);
					provider.postForgotPassword(esqueciSenhaRequest, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
						
						@Override
						public void onSuccess(Object resource) {
							Toast.makeText(ForgotPasswordActivity.this, R.string.forgot_password_default_success, Toast.LENGTH_LONG).show();
							// No showContent is needed here because the activity closes.
							finish();
						}
						
						@Override
						public void onFailure(String message) {
							showContent();
							// Double quotes are stripped from the server message before it is
							// shown, so a quoted reply appears without its quotes.
							Toast.makeText(ForgotPasswordActivity.this, message.replaceAll("[\"]", ""), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					showError(error);
				}
			}
		});
	}
	
	/**
	 * Falls back to the default error string when given null.
	 */
	private void showError(String error){
		Toast.makeText(this, error != null ? error : getResources().getString(R.string.forgot_password_default_error), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Only types 0 and 2 add rules; any other value leaves the field unvalidated.
	 */
	public void addEditTextToForm(AppEditText appEditText, int tipoDoEditText) {
		switch (tipoDoEditText) {

		case 0:
			mForm.addField(Field.using(appEditText).validate(NotEmpty.build(this)));
			break;
		case 2:
			mForm.addField(Field.using(appEditText)
					.validate(NotEmpty.build(this))
					.validate(IsEmail.build(this)));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Hides the placeholder and shows the form again, undoing showLoading.
	 */
	private void showContent() {
		mContentContainer.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
	}

	/**
	 * Hides the form and puts the placeholder into its loading state while a request is pending.
	 */
	private void showLoading() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
	}
}
