/*
 * Signs a user in with an email and password, or hands off to a sign-up screen, and reports the
 * outcome through the activity result to whichever screen started it. onCreate binds the views and
 * click listeners and reads the "checkout" intent extra, which only changes which analytics state
 * names are tracked. The login button validates the fields; login then swaps the form for a
 * loading placeholder and sends the credentials through ClienteProvider. On success the callback
 * saves the credentials to private preferences, tracks the user id, registers for push if needed
 * and finishes with RESULT_OK; on failure it restores the form. A sign-up screen returning
 * ACTIVITY_FORM_RESULT_SENT also finishes this screen with RESULT_OK.
 */
package com.ixnovo.extra.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.response.LoginResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.gcm.GcmManager;

import java.util.HashMap;

/**
 * Provides all the mechanism that allows the user to sign in into the service, as well as creating
 * an account, if needed.
 */
public class LoginActivity extends ActionBarActivity {

	/* Whether the screen was opened from the checkout flow; used for analytics tracking.
	 */
	private boolean isFromCheckout;
	/* Whether the password is currently shown in plain text.
	 */
	private boolean showPassword = false;
	/**
	 * Value 1 equals Activity.RESULT_FIRST_USER, so it cannot be confused with RESULT_OK (-1) or
	 * RESULT_CANCELED (0) coming back from the sign-up screen.
	 */
	private static final int ACTIVITY_FORM_RESULT_SENT = 1;

	SharedPreferences sharedPref;
	/**
	 * Editor over the preferences file opened in onCreate; it is only written from the login
	 * success callback, which runs after onCreate has set it.
	 */
	SharedPreferences.Editor editor;

	/* Android Widgets */
	private ScrollView mContentContainer;
	private PlaceholderView mPlaceholder;


	// TELA DE LOGIN
	private EditText mEditEmail;
	private EditText mEditSenha;
	private ImageView mVisibilityPasswordButton;
	private LinearLayout mVisibilityPasswordButtonContainer;
	private AppTextView mForgotEmailButton;


	/* Life cycle */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setAndConfigureLayout();
		setAndConfigureButtons();
		loadExtra();

		sharedPref = getSharedPreferences(
				"EXTRA_PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		editor = sharedPref.edit();
	}

	private void loadExtra() {
		isFromCheckout = getIntent().getBooleanExtra("checkout", false);
	}

	private void setAndConfigureLayout() {
		// INSTANTIATE LAYOUT ITEMS
		mContentContainer = (ScrollView) findViewById(R.id.login_content_container);
		mPlaceholder = (PlaceholderView) findViewById(R.id.login_placeholder);
		mPlaceholder.prepare();
		mEditEmail = (EditText) findViewById(R.id.login_email);
		mEditSenha = (EditText) findViewById(R.id.login_password);
		mVisibilityPasswordButton = (ImageView) findViewById(R.id.password_visibility_button);
		mVisibilityPasswordButtonContainer = (LinearLayout) findViewById(R.id.password_visibility_button_container);

		mForgotEmailButton = (AppTextView) findViewById(R.id.forgot_email_button);

		// ACTION BAR STUFF
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.action_bar_login));
		actionBar.setSubtitle(null);
	}

	private void setAndConfigureButtons() {
		//show and hide password button
		mVisibilityPasswordButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles between masked and plain text, where a null transformation method shows
				// the characters as typed, and swaps the icon to match the new state.
				if (showPassword) {
					showPassword = false;
					mVisibilityPasswordButton.setImageResource(R.drawable.ic_data_hide);
					mEditSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else {
					showPassword = true;
					mVisibilityPasswordButton.setImageResource(R.drawable.ic_data_show);
					mEditSenha.setTransformationMethod(null);
				}
			}
		});

		//Forgot email button
		mForgotEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});

		// REGULAR LOGIN
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String email = mEditEmail.getText().toString();
				String senha = mEditSenha.getText().toString();

				// The password length is checked before the email, so with "a@b" and "123" only
				// the password message appears; an email passes as soon as it contains "@",
				// wherever it appears.
				if (senha.length() >= 4) {
					if (email.contains("@")) {
						login();
					}
					else {
						Toast.makeText(LoginActivity.this, R.string.login_message_email_failed, Toast.LENGTH_SHORT)
								.show();
					}
				}
				else {
					Toast.makeText(LoginActivity.this, R.string.login_message_senha_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// SIGN UP
		findViewById(R.id.sign_up_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isFromCheckout) {
					Analytics.trackState("NP:EX:checkout:login_cadastro", null);
				}

				Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
				// Request code 10001 is the one matched in onActivityResult, which is how this
				// screen learns the sign-up outcome.
				LoginActivity.this.startActivityForResult(intent, 10001);
			}
		});
	}

	private void login() {
		// TELA DE LOADING
		showLoading();
		// The fields are read again here rather than passed from the click handler; these final
		// copies are what the success callback later saves.
		final ClienteProvider provider = new ClienteProvider(this);
		final String email = mEditEmail.getText().toString();
		final String senha = mEditSenha.getText().toString();
		provider.login(email, senha, SecurityService.getInstance().loginHandler(new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				SecurityService.setupSuccessfulLogin(resource, getBaseContext());

				// The typed email and password go into the preferences file opened in onCreate;
				// commit writes them synchronously before the screen closes.
				editor.putString("email", email);
				editor.putString("password", senha);
				editor.commit();

				LoginResponse loginResponse = provider.getParsedObject(resource);
				HashMap<String, Object> userIdContextData = new HashMap<String, Object>();
				userIdContextData.put("userid", loginResponse.getClienteId());

				if (isFromCheckout) {
					Analytics.trackState("NP:EX:checkout:login", userIdContextData);
				}
				else {
					Analytics.trackState("NP:EX:login", userIdContextData);
				}

				new GcmManager(LoginActivity.this).registerIfNeeded();
				// The result is set before finish so the calling screen receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(String errorMessage) {
				Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
				// The screen stays open with RESULT_CANCELED recorded, which the caller receives
				// if the user then leaves without a later success; showContent replaces the
				// loading placeholder with the form again.
				setResult(RESULT_CANCELED);
				showContent();
			}
		}));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10001) {
			// Any other result from sign-up, including the user backing out of it, leaves this
			// screen open for a normal login.
			if (resultCode == ACTIVITY_FORM_RESULT_SENT) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation closes the screen without setting a result, so the caller gets the
				// last value set: RESULT_CANCELED by default or after a failed attempt.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows the content that are showed. It can be errors or the content itself.
	 */
	private void showContent() {
		mContentContainer.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
	}

	/**
	 * Shows a loading screen
	 */
	private void showLoading() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.setVisibility(View.VISIBLE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
	}
}
