/*
 * Screen for creating or editing a postal address: it builds a validated form inside the parent
 * container, fills it from an address passed in the launching intent when editing, and sends the
 * fields to the address provider on save. A single change that inserts a full 9-character CEP
 * starts a lookup that fills street, district, city and state. A pin button gets the device
 * position from the location manager, reverse-geocodes it on a worker thread into a postal code,
 * and writes that into the CEP field, which can start the same lookup. A 15-second background task
 * ends the location wait if no listener callback arrived. Existing addresses can also be deleted,
 * which returns a dedicated result code.
 */
package com.ixnovo.extra.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.zenravio.models.providers.EnderecoProvider;
import br.com.zenravio.models.providers.request.EnderecoDELETERequest;
import br.com.zenravio.models.providers.request.EnderecoPOSTRequest;
import br.com.zenravio.models.providers.request.EnderecoPorCepRequest;
import br.com.zenravio.models.providers.response.EnderecoPorCepResponse;
import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.utils.Helper;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.validations.IsEmail;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class EnderecoFormActivity extends FormActivity
	implements PlaceholderView.RetryListener, LocationListener {

	/**
	 * Length of a CEP written with its hyphen, e.g. "12345-678" is 9 characters.
	 */
	private static final int CEP_LENGHT = 9;

	/**
	 * Returned instead of RESULT_OK after a successful delete, so the caller can tell a removed
	 * address from a saved one.
	 */
	public static final int RESULT_ADDRESS_DELETED = 12001;

	protected static String LOG_TAG = "EnderecoFormActivity";

	// Address form fields
	private AppEditText mDestinatarioNomeEditText;
	private AppEditText mDestinatarioSobrenomeEditText;
	private AppEditText mEnderecoEditText;
	private AppEditText mCepEditText;
	private AppEditText mNumeroEditText;
	private AppEditText mCidadeEditText;
	private AppEditText mBairroEditText;
	private AppEditText mComplementoEditText;
	private AppEditText mPontoReferenciaEditText;
	private AppEditText mNomeEditText;

	private AppSpinner mEstadoSpinner;
	private AppSpinner mTipoEnderecoSpinner;

	/**
	 * Built from the same array as the state spinner's adapter, so a state string's index here is
	 * also its spinner position.
	 */
	List<String> estadosList;

	private LinearLayout mEnderecoFormContainer;

	private Form mForm;

	/**
	 * True only when an address arrived in the intent; it picks the success message and adds the
	 * address id to the request.
	 */
	private boolean mIsEditing = false;

	/**
	 * Static, so it is shared by every instance of this screen. It is set false at the end of
	 * onCreate and true in onDestroy. The location timeout task reads it so it does not touch a
	 * destroyed screen.
	 */
	public static boolean amIDestroyed = true;

	private EnderecosGETResponse.Enderecos mEndereco;

	private AppButton mDeleteAddressButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mEnderecoFormContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_endereco_form,
				mContainer, false);

		mContainer.addView(mEnderecoFormContainer);

		mForm = new Form(this);
		estadosList = Arrays.asList(getResources().getStringArray(R.array.estados_array));

		setAndConfigureLayout();

		// A null extra means a new address. In that case mDeleteAddressButton stays hidden, which
		// keeps deleteEndereco from running without an address id.
		mEndereco = (EnderecosGETResponse.Enderecos) getIntent().getSerializableExtra("endereco");

		boolean isEntregaAddress = false;
		// getBoolean returns false when the key is missing, so the flag is true only when the
		// caller sets it explicitly.
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isEntregaAddress"))
			isEntregaAddress = getIntent().getExtras().getBoolean("isEntregaAddress");

		if (mEndereco == null)
			mDeleteAddressButton.setVisibility(View.GONE);
		else {
			mIsEditing = true;
			if (isEntregaAddress)
				mDeleteAddressButton.setVisibility(View.GONE);
			setFormFields();
		}

		// CEP TEXT CHANGE LISTENER
		mCepEditText.addTextChangedListener(getCepTextWatcher());
		amIDestroyed = false;
	}

	@Override
	public void onDestroy() {
		amIDestroyed = true;
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Stops any pending GPS or network updates so the location manager does not keep calling
		// back into a finished screen.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	private TextWatcher getCepTextWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// count is how many characters this single change inserted, not the field length.
				// The lookup runs only when 9 characters arrive at once, as with setText or a
				// paste. For "12345-678" the request carries "12345678".
				if (count == CEP_LENGHT) {
					showCepLoading();

					final EnderecoProvider provider = new EnderecoProvider(
							EnderecoFormActivity.this);

					EnderecoPorCepRequest request = new EnderecoPorCepRequest();
					request.setCep(s.toString().replace("-", ""));

					provider.getEnderecoForCep(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
						@Override
						public void onSuccess(Object resource) {
							EnderecoPorCepResponse response = provider
                                    .parseEnderecoPorCep(resource);
							// A response without a street counts as an unknown CEP. The address
							// fields are cleared and focus goes back to the CEP.
							if (response.getRua() != null) {
								mEnderecoEditText.setText(response.getRua());
								mBairroEditText.setText(response.getBairro());
								mCidadeEditText.setText(response.getMunicipio());
								mEstadoSpinner
										.setSelection(estadosList.indexOf(response
												.getEstado()));
							} else {
								showMessage(getString(R.string.my_extra_data_cep_not_found));
								clearCepFields();
							}
							hideCepLoading();
						}

						@Override
						public void onFailure(String errorMessage) {
							showMessage(getString(R.string.my_extra_data_cep_not_found));
							clearCepFields();
							hideCepLoading();
						}
					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	private void setAndConfigureLayout() {
		mDestinatarioNomeEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_destinatario_nome);
		mDestinatarioSobrenomeEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_destinatario_sobrenome);
		mEnderecoEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_endereco);
		mCepEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_cep);
		mCepProgressBar = (ProgressBar) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_cep_progress_bar);
		// Declared in the GPS section further down; these views are wired here along with the rest
		// of the layout.
		mCepPinLocation = (ImageView) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_location);

		mCepPinLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCepLoading();
				getCurrentCep();
			}
		});

		mNumeroEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_numero);
		mCidadeEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_cidade);
		mBairroEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_bairro);
		mPontoReferenciaEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_ponto_referencia);
		mComplementoEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_complemento);
		mNomeEditText = (AppEditText) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_nome);

		mEstadoSpinner = (AppSpinner) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_estado);
		mEstadoSpinner.setAdapter(Helper.createAdapterWithEntries(getBaseContext(), getResources().getStringArray(R.array.estados_array)));

		mTipoEnderecoSpinner = (AppSpinner) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_tipos_endereco);
		mTipoEnderecoSpinner.setAdapter(Helper.createAdapterWithEntries(getBaseContext(), getResources().getStringArray(R.array.tipos_endereco)));

		mTipoEnderecoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// The key strings are compared below to tell an auto-filled name from one the user
				// typed.
				String residencial = getResources().getString(R.string.tipo_endereco_residencial_key),
					comercial = getResources().getString(R.string.tipo_endereco_comercial_key);

				// Position 0 is the placeholder and changes nothing. Positions 1 and 2 hide the
				// name field and fill it with the type key, so its NotEmpty rule passes and the
				// request carries that key as the name. Position 3 shows the field for a custom
				// name and wipes it only if it still holds one of the keys.
				switch (position) {
					case 1:
						mNomeEditText.setVisibility(View.GONE);
						mNomeEditText.setText(residencial);
						break;
					case 2:
						mNomeEditText.setVisibility(View.GONE);
						mNomeEditText.setText(comercial);
						break;
					case 3:
						mNomeEditText.setVisibility(View.VISIBLE);
						if (mNomeEditText.getText().toString().equals(residencial) ||
								mNomeEditText.getText().toString().equals(comercial))
							mNomeEditText.setText("");
						mNomeEditText.requestFocus();
						break;
					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Sets the initial visibility directly, because the selection listener above has not fired
		// yet at this point.
		if (mTipoEnderecoSpinner.getSelectedItemPosition() == 3)
			mNomeEditText.setVisibility(View.VISIBLE);
		else mNomeEditText.setVisibility(View.GONE);

		mCepNotKnownTextView = (AppTextView) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_cep_not_known);

		mCepNotKnownTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.correios.com.br/movel/buscaCep.do"));
				startActivity(myIntent);
			}
		});

		mDeleteAddressButton = (AppButton) mEnderecoFormContainer.findViewById(R.id.activity_endereco_form_delete_btn);
		mDeleteAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteEndereco();
			}
		});

		changeRightButtonTitle("Salvar");

		// Add edittexts to validation (type 0: not empty)
		addEditTextToForm(mDestinatarioNomeEditText, 0);
		addEditTextToForm(mDestinatarioSobrenomeEditText, 0);
		addEditTextToForm(mEnderecoEditText, 0);
		addEditTextToForm(mCepEditText, 0);
		addEditTextToForm(mNumeroEditText, 0);
		addEditTextToForm(mCidadeEditText, 0);
		addEditTextToForm(mBairroEditText, 0);
		addEditTextToForm(mPontoReferenciaEditText, 0);
		addEditTextToForm(mNomeEditText, 0);
	}

	@Override
	protected void cancelar() {
		setResult(71);
		finish();
	}

	@Override
	protected void enviar() {
		// Both checks run before branching, so every invalid field and spinner gets its error mark
		// even when only one message is shown.
		String mErrorString = mForm.isValid();
		String spinnerErrorString = isSpinnerValid();
		if (mErrorString == null && spinnerErrorString == null) {
			EnderecoProvider provider = new EnderecoProvider(this);
			EnderecoPOSTRequest mRequest = getRequestWithFormParams();

			showLoading();

			provider.postEndereco(mRequest,
					new CommonJsonHttpResponseHandler.ResourceParserHandler() {
								@Override
								public void onSuccess(Object resource) {
									setResult(RESULT_OK);

									if (mIsEditing) {
										Toast.makeText(
												EnderecoFormActivity.this,
												R.string.my_extra_address_updated,
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(EnderecoFormActivity.this,
												R.string.my_extra_address_saved,
												Toast.LENGTH_LONG).show();
									}
									finish();
								}

								@Override
								public void onFailure(String errorMessage) {
									// A null message is handled as a connection problem and shows
									// the no-connection placeholder; its retry calls retry(),
									// which re-validates and posts again. A message from the
									// server is shown, and the content view comes back from the
									// loading state.
									if (errorMessage == null) {
										showNoConnection();
									} else {
										Toast.makeText(EnderecoFormActivity.this, errorMessage, Toast.LENGTH_LONG).show();
										showContent();
									}
								}
							});
		} else {
			// A text-field error takes priority over a spinner error in the single toast.
			if (mErrorString != null) {
				spinnerErrorString = mErrorString;
			}
			Toast.makeText(this, spinnerErrorString, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void retry() {
		super.retry();
		enviar();
	}

	public void addEditTextToForm(AppEditText editTextView, int editTextType) {
		// Type 0 requires a non-empty value and type 2 also requires an e-mail format. Any other
		// type adds no field, so that view goes unvalidated.
		switch (editTextType) {
		case 0:
			mForm.addField(Field.using(editTextView).validate(NotEmpty.build(this)));
			break;
        case 2:
            mForm.addField(Field.using(editTextView).validate(NotEmpty.build(this))
                    .validate(IsEmail.build(this)));
            break;
        default:
            break;
        }
	}

	private String isSpinnerValid() {
		String spinnerErrorString = null;
		String spinnerErrorString2 = null;

		// Position 0 of both spinners is the placeholder entry. If both are unset, the
		// address-type message is the one returned.
		if (mEstadoSpinner.getSelectedItemPosition() == 0) {
			mEstadoSpinner.setError();
			spinnerErrorString = getResources().getString(R.string.estado_error);
		}

		if (mTipoEnderecoSpinner.getSelectedItemPosition() == 0) {
			mTipoEnderecoSpinner.setError();
			spinnerErrorString2 = getResources().getString(R.string.tipo_endereco_error);
		}

		if (spinnerErrorString2 != null)
			spinnerErrorString = spinnerErrorString2;

		return spinnerErrorString;

	}

	private void setFormFields() {
		// Only the exact strings "Residencial" and "Comercial" map to positions 1 and 2; any other
		// type selects position 3, the free-named entry.
		mTipoEnderecoSpinner.setSelection(mEndereco.getTipoendereco().equals("Residencial") ? 1
				: mEndereco.getTipoendereco().equals("Comercial") ? 2 : 3);

		// Splits on the first whitespace only, e.g. "Maria de Souza" gives the name "Maria" and
		// the surname "de Souza". getRequestWithFormParams joins the two with one space again.
		String[] values = mEndereco.getDestinatario().split("\\s", 2);
		String nome = values[0] != null ? values[0] : "";
		String sobreNome = (values.length >= 2 && values[1] != null) ? values[1]
				: "";
		mDestinatarioNomeEditText.setText(nome);
		mDestinatarioSobrenomeEditText.setText(sobreNome);

		// Endereco
		mCepEditText.setText(mEndereco.getCep());
		// Appending "" turns the number into text for setText.
		mNumeroEditText.setText(mEndereco.getNumero() + "");
		mBairroEditText.setText(mEndereco.getBairro());
		mEnderecoEditText.setText(mEndereco.getRua());
		mCidadeEditText.setText(mEndereco.getMunicipio());
		mEstadoSpinner.setSelection(estadosList.indexOf(mEndereco.getEstado()));
		if (mEndereco.getComplemento() != null)
			mComplementoEditText.setText(mEndereco.getComplemento());
		mPontoReferenciaEditText.setText(mEndereco.getPontoreferencia());
		mNomeEditText.setText(mEndereco.getNome());
	}

	private EnderecoPOSTRequest getRequestWithFormParams() {
		EnderecoPOSTRequest request = new EnderecoPOSTRequest();

		request.setBairro(mBairroEditText.getText().toString());
		request.setCep(mCepEditText.getText().toString());
		request.setRua(mEnderecoEditText.getText().toString());
		request.setMunicipio(mCidadeEditText.getText().toString());
		// The state and address type are sent as the displayed entry text, not as positions.
		request.setEstado(mEstadoSpinner.getSelectedItem().toString());
		request.setTipoEndereco(mTipoEnderecoSpinner.getSelectedItem().toString());

		request.setDestinatario(mDestinatarioNomeEditText.getText().toString()
				+ " " + mDestinatarioSobrenomeEditText.getText().toString());

		request.setNome(mNomeEditText.getText().toString());
		request.setNumero(mNumeroEditText.getText().toString());
		request.setPontoReferencia(mPontoReferenciaEditText.getText().toString());

		if (mComplementoEditText.getText().toString() != null)
			request.setComplemento(mComplementoEditText.getText().toString());

		// The id is set only for edits. A new address is posted without one.
		if (mIsEditing)
			request.setEnderecoid(mEndereco.getEnderecoid());

		return request;
	}

	public void deleteEndereco() {
		final EnderecoDELETERequest deleteRequest = new EnderecoDELETERequest();
		// mEndereco is non-null here because the delete button is hidden whenever no address was
		// passed in.
		deleteRequest.setEnderecoId(mEndereco.getEnderecoid());

		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                setResult(RESULT_ADDRESS_DELETED);
                showMessage(getResources().getString(R.string.endereco_activity_delete_success));
                finish();
            }

            @Override
            public void onFailure(String errorMessage) {
                showMessage(errorMessage);
            }
        };

		// The provider is given the base context here, while the other requests pass this screen.
		EnderecoProvider enderecoProvider = new EnderecoProvider(getBaseContext());
		enderecoProvider.deleteEndereco(deleteRequest, handler);
	}

	////// GPS LOCATION SERVICES ///////

	private ImageView mCepPinLocation;
	private ProgressBar mCepProgressBar;
	private AppTextView mCepNotKnownTextView;

	private Geocoder mGeocoder;

	private double mLongitude;
	private double mLatitude;

	private AlertDialog mDialog;

	/**
	 * A timeout for the location request. doInBackground sleeps 15 seconds off the UI thread, then
	 * onPostExecute on the UI thread gives up only if no listener callback arrived in the meantime
	 * and the screen still exists. In that case it hides the spinner, shows the not-found message
	 * and removes the updates.
	 */
	private class LongTimeWithNoCallbacksTask extends AsyncTask<String, Void, String> {

		@Override  protected void onPreExecute(){}
		@Override  protected void onProgressUpdate(Void... values) {}

		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(15000);
			} catch (InterruptedException e) {
				Thread.interrupted();
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if (!locationListenerCallbacksCalled && !amIDestroyed) {
				hideCepLoading();
				showMessage(getResources().getString(R.string.cep_dialog_location_not_found));
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.removeUpdates(EnderecoFormActivity.this);
			}
		}
	}

	/**
	 * Reset to false before each location request. Any LocationListener callback sets it to true,
	 * which stops the timeout task from reporting a failure.
	 */
	private boolean locationListenerCallbacksCalled = false;


	private void getCurrentCep() {
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// With both GPS and network off there is nothing to request, so a dialog offers to open
		// the system location settings. Both of its buttons hide the CEP spinner before
		// dismissing.
		if (!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )
    		&& !locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {

		    AlertDialog.Builder builder = new AlertDialog.Builder(this);

		    LinearLayout locationActivateDialogView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_location_activate, null);

		    mDialog = builder.setView(locationActivateDialogView).create();

		    Button mCancelButton = (Button) locationActivateDialogView.findViewById(R.id.activate_location_cancel);
		    Button mAcceptButton = (Button) locationActivateDialogView.findViewById(R.id.activate_location_accept);

		    mCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideCepLoading();
					mDialog.dismiss();
				}
			});

		    mAcceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideCepLoading();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        			startActivity(intent);
        			mDialog.dismiss();
				}
			});

		    mDialog.show();

		} else {
			showCepLoading();
            Criteria c = new Criteria();
            c.setAccuracy(Criteria.ACCURACY_FINE);

            locationListenerCallbacksCalled = false;

            // Takes the best enabled provider that meets fine accuracy, then tries its cached fix
            // first so reverse geocoding can start without waiting.
            String PROVIDER = locationManager.getBestProvider(c, true);
            Location location = locationManager.getLastKnownLocation(PROVIDER);

            if (location == null) {
            	// With no cached fix, every change from each available provider is requested, with
            	// 0 ms and 0 m as the minimums. onLocationChanged removes the updates after the
            	// first fix, so only one fix is geocoded per request.
            	if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
            		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this);
                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
            		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);

                new LongTimeWithNoCallbacksTask().execute("");

            } else {
                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();
                doReverseGeocoding();
            }
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		locationListenerCallbacksCalled = true;
		mLongitude = location.getLongitude();
        mLatitude = location.getLatitude();
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Removing the updates here means later fixes from the other provider do not geocode again
        // or overwrite the CEP.
        locationManager.removeUpdates(this);
        doReverseGeocoding();
	}

	@Override
	public void onProviderDisabled(String provider) {
		locationListenerCallbacksCalled = true;
		showMessage(getResources().getString(R.string.cep_dialog_enable_gps));
	}

	@Override
	public void onProviderEnabled(String provider) {
		locationListenerCallbacksCalled = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		locationListenerCallbacksCalled = true;
		// A null message falls back to the generic location-not-found text in showMessage.
		if (status == LocationProvider.OUT_OF_SERVICE) {
			showMessage(null);
		} else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			showMessage(null);
		}
		// Any state other than AVAILABLE ends the loading indicator, so a stalled provider does
		// not leave the spinner showing.
		if (status != LocationProvider.AVAILABLE)
			hideCepLoading();
	}

	private void doReverseGeocoding() {

		// Created lazily on first use and then reused, with the app's locale for the returned
		// addresses.
		if (mGeocoder == null)
			mGeocoder = new Geocoder(this, Helper.getAppLocale());

		// getFromLocation blocks on I/O, so it runs on a plain thread at background priority. The
		// result is copied into final locals and handed to runOnUiThread, since views may only be
		// changed on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				List<Address> found = null;
				boolean failed = false;
				try {
					// Asks for at most one address for the coordinates stored by getCurrentCep or
					// onLocationChanged.
					found = mGeocoder.getFromLocation(
							mLatitude, mLongitude, 1);
				} catch (IOException e) {
					failed = true;
					e.printStackTrace();
				}
				final List<Address> addressList = found;
				final boolean geocodingFailed = failed;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (geocodingFailed) {
							showMessage(getResources().getString(R.string.cep_dialog_cep_not_found));
						} else if (addressList.size() < 1 || addressList.get(0).getPostalCode() == null) {
							showMessage(getResources().getString(R.string.cep_dialog_address_not_found));
						} else {
							// Writing the postal code here goes through the CEP watcher, which
							// looks up the rest of the address if the code arrives as 9
							// characters.
							mCepEditText.setText(addressList.get(0).getPostalCode().toString());
						}

						hideCepLoading();
					}
				});
			}
		}).start();
	}

	/**
	 * Resets only the fields that the CEP lookup fills. The state goes back to the placeholder at
	 * position 0, and the CEP text is kept so the user can correct it.
	 */
	public void clearCepFields() {
		mEnderecoEditText.setText("");
		mBairroEditText.setText("");
		mCidadeEditText.setText("");
		mEstadoSpinner.setSelection(0);
		mCepEditText.requestFocus();
	}
	/**
	 * A null message shows the location-not-found text, which is how onStatusChanged reports an
	 * unavailable provider.
	 */
	private void showMessage(String message) {
		if (message == null)
			message = getResources().getString(R.string.cep_dialog_location_not_found);
		Toast.makeText(EnderecoFormActivity.this, message,Toast.LENGTH_SHORT).show();
	}

	/**
	 * The pin and the progress bar share one spot: loading swaps the pin for the bar, and
	 * hideCepLoading swaps them back.
	 */
	private void showCepLoading() {
		mCepPinLocation.setVisibility(View.GONE);
		mCepProgressBar.setVisibility(View.VISIBLE);
	}

	private void hideCepLoading() {
		mCepPinLocation.setVisibility(View.VISIBLE);
		mCepProgressBar.setVisibility(View.GONE);
	}
}
