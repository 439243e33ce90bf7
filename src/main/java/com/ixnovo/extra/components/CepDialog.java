package com.ixnovo.extra.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovo.extra.R;
import com.ixnovo.extra.utils.Helper;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.validations.IsCep;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

import java.io.IOException;
import java.util.List;

/**
 * This dialog controls shows the edit text to fill the CEP. It also contains the buttons' functionality and the getting of the actual
 * cep with GPS. See the setEditTextText method to change the editext text in runtime.
 *
 */
public class CepDialog extends DialogFragment implements LocationListener {
    public static final String LOG_TAG = "CepDialog";
    private AppEditText mCepEditText;
    private boolean changeDialogRightButton = false;
    private CepDialogListener mListener;
    private LinearLayout mLocationContainer;
    private AlertDialog mDialog;
    private Button mCancelButton;
    private LinearLayout mRightButtonContainer;
    private TextView mRightButtonText;
    private Geocoder mGeocoder;
    private double mLongitude;
    private double mLatitude;
    private ImageView mLocationIcon;
    private ProgressBar mProgressBar;
    /**
     * Static so the timeout task can tell whether a dialog is still showing. It is false from
     * onCreateDialog until onDismiss.
     */
    public static boolean amIDestroyed = true;
    private AppTextView mCepNotKnownTextView;
    private Form mForm;
    /**
     * Static, so the last confirmed CEP outlives this instance and prefills the next dialog.
     */
    public static String mUserFrete;
    private boolean locationListenerCallbacksCalled = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        amIDestroyed = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout cepDialogView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_cep, null);
        AlertDialog mDialog = builder.setView(cepDialogView).create();

        mCepEditText = (AppEditText) cepDialogView.findViewById(R.id.cep_dialog_edit_text);
        mLocationContainer = (LinearLayout) cepDialogView.findViewById(R.id.cep_dialog_location_container);
        mLocationIcon = (ImageView) cepDialogView.findViewById(R.id.dialog_cep_ic_location);
        mProgressBar = (ProgressBar) cepDialogView.findViewById(R.id.dialog_cep_progress_bar);
        mCancelButton = (Button) cepDialogView.findViewById(R.id.cep_dialog_cancel);
        mRightButtonContainer = (LinearLayout) cepDialogView.findViewById(R.id.cep_dialog_right_button);
        mRightButtonText = (TextView) cepDialogView.findViewById(R.id.cep_dialog_right_button_text);
        mCepNotKnownTextView = (AppTextView) cepDialogView.findViewById(R.id.cep_dialog_not_known);

        // The flag is read only here, so changeRightButtonText must be called before the dialog is
        // created. A later call has no visible effect.
        if (changeDialogRightButton) {
            mRightButtonText.setText(R.string.buscar);
        }

        initialiazeForm();
        setButtonsOnClickListeners();
        setLocationContainerOnClickListener();

        // Prefills the CEP confirmed in an earlier dialog. Otherwise the empty field just takes
        // focus.
        if (mUserFrete != null) {
            setEditTextStr(mUserFrete);
        } else {
            mCepEditText.requestFocus();
        }

        // Validates the CEP on the edit text
        mForm.addField(Field.using(mCepEditText).validate(NotEmpty.build(getActivity()))
                .validate(IsCep.build(getActivity())));

        return mDialog;
    }

    /**
     * It initialize the form in order to validate the edit texts.
     */
    public void initialiazeForm() {
        mForm = new Form(getActivity());
    }

    /**
     * This method allows the change of the right button text. If true is passed, the right button will show 'buscar' when the
     * dialog is created.
     *
     * @param isButtonProcurar
     */
    public void changeRightButtonText(boolean isButtonProcurar) {
        changeDialogRightButton = isButtonProcurar;
    }

    private void setButtonsOnClickListeners() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CepDialog.this.dismiss();
            }
        });

        mRightButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CEP is stored in mUserFrete only after validation passes. With no listener
                // set, a valid click does nothing.
                String error = mForm.isValid();
                if (error == null) {
                    if (mListener != null) {
                        mUserFrete = mCepEditText.getText().toString();
                        mListener.onRightButtonClicked(CepDialog.this);
                    }
                } else {
                    showError(error);
                }
            }
        });


        mCepNotKnownTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Opens the postal lookup page in a browser. Devices with no activity that can
                    // view it get a toast instead.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.correios.com.br/movel/buscaCep.do"));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    showError(getResources().getString(R.string.cep_dialog_web_not_exists));
                }

            }

        });
    }

    /**
     * Sets the listener to pass the event to the caller activity
     *
     * @param listener
     */
    public void setCepDialogListener(CepDialogListener listener) {
        mListener = listener;
    }

    private void setLocationContainerOnClickListener() {
        mLocationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserLocation();
            }
        });
    }

    private void getUserLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // With both providers off no fix can come, so the user is offered the location settings
        // screen instead of waiting.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // notify user
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LinearLayout locationActivateDialogView = (LinearLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_location_activate, null);
            mDialog = builder.setView(locationActivateDialogView).create();
            Button mCancelButton = (Button) locationActivateDialogView.findViewById(R.id.activate_location_cancel);
            Button mAcceptButton = (Button) locationActivateDialogView.findViewById(R.id.activate_location_accept);
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLoading();

                    mDialog.dismiss();
                }
            });
            mAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    mDialog.dismiss();
                }
            });

            mDialog.show();

        } else {
            // If at least one of the providers are enabled
            showLoading();
            Criteria c = new Criteria();
            c.setAccuracy(Criteria.ACCURACY_FINE);

            // Reset before requesting updates, so a callback from an earlier attempt cannot
            // silence this attempt's timeout.
            locationListenerCallbacksCalled = false;

            // Only enabled providers are considered, and the check above ensures at least one
            // exists.
            String PROVIDER = lm.getBestProvider(c, true);

            // A cached fix is used at once. Null means there is no fix yet, so live updates are
            // requested from both providers.
            Location location = lm.getLastKnownLocation(PROVIDER);
            if (location == null) {
                if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    // Zero time and distance ask for every update. onLocationChanged removes the
                    // listener after the first fix.
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }

                if (lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }

                // Starts the watchdog that reports failure if no listener callback arrives in
                // time.
                new LongTimeWithNoCallbacksTask().execute("");
            } else {
                mLongitude = location.getLongitude();
                mLatitude = location.getLatitude();
                doReverseGeocoding();
            }
        }

    }

    /**
     * Private class to do a Asynctask which gets called when the location not found, but it was set to get the location from gps or
     * location. Since the location manager does not triggers the onProviderDisabled callback unless the gps or network changes from
     * enabled to disabled we need this asynctask to check if its gone too long after the asynctask did run.
     */
    private class LongTimeWithNoCallbacksTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * It does no other operation in background. It just waits 15s and returns immediately after that.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // 15000 ms, which is 15 s of waiting for any location callback.
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                Thread.interrupted();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Skipped when a callback already answered or the dialog was dismissed. getResources
            // and getActivity need the fragment to be attached; amIDestroyed is shared by every
            // dialog, so isAdded checks this one.
            if (!locationListenerCallbacksCalled && !amIDestroyed && isAdded()) {
                hideLoading();
                showError(getResources().getString(R.string.cep_dialog_location_not_found));
                LocationManager lm = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
                lm.removeUpdates(CepDialog.this);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Marks the attempt as answered so the watchdog stays silent.
        locationListenerCallbacksCalled = true;
        mLongitude = location.getLongitude();
        mLatitude = location.getLatitude();
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the first fix is used. Further updates are stopped before geocoding.
        lm.removeUpdates(this);
        doReverseGeocoding();
    }

    @Override
    public void onProviderDisabled(String provider) {
        locationListenerCallbacksCalled = true;
        hideLoading();
        showError(getResources().getString(R.string.cep_dialog_enable_gps));
    }

    @Override
    public void onProviderEnabled(String provider) {
        locationListenerCallbacksCalled = true;
        System.out.println("teste");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Any status change counts as an answer. Both unavailable states show the default location
        // error.
        locationListenerCallbacksCalled = true;
        if (status == LocationProvider.OUT_OF_SERVICE) {
            showError(null);
        } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            showError(null);
        }
        hideLoading();
    }

    private void doReverseGeocoding() {
        // Created once and reused. Address fields follow the app locale.
        if (mGeocoder == null) {
            mGeocoder = new Geocoder(getActivity(), Helper.getAppLocale());
        }
        // The geocoder blocks on the network, so it runs on a background thread and the answer
        // is shown on the UI thread.
        final Activity activity = getActivity();
        new Thread(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                List<Address> found = null;
                boolean failed = false;
                try {
                    // Asks for at most one result.
                    found = mGeocoder.getFromLocation(mLatitude, mLongitude, 1);
                } catch (IOException e) {
                    failed = true;
                    e.printStackTrace();
                }
                final List<Address> addresses = found;
                final boolean geocodingFailed = failed;

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog may have been dismissed while the geocoder worked.
                        if (!isAdded()) {
                            return;
                        }
                        if (geocodingFailed) {
                            showError(getResources().getString(R.string.cep_dialog_cep_not_found));
                        // A result with no postal code counts as not found.
                        } else if (addresses != null && addresses.size() >= 1 && addresses.get(0).getPostalCode() != null) {
                            setEditTextText(addresses.get(0).getPostalCode().toString());
                        } else {
                            showError(getResources().getString(R.string.cep_dialog_address_not_found));
                        }
                        // Reached on every path, so the spinner never stays visible after an attempt.
                        hideLoading();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the value of the edit text without any non-numerical character.
     *
     * @return
     */
    public String getEditTextText() {
        // For example, "01310-100" becomes "01310100".
        return mCepEditText.getText().toString().replaceAll("[^0-9]", "");
    }

    /**
     * Returns the value of the edit text with any format on it
     *
     * @return
     */
    public String getCepFormatted() {
        return mCepEditText.getText().toString();
    }

    /**
     * Sets the text of the edit text
     *
     * @param text
     */
    public void setEditTextText(String text) {
        // The edit text exists only after onCreateDialog. Earlier calls are ignored.
        if (mCepEditText != null) {
            setEditTextStr(text);
        }
    }

    private void setEditTextStr(String text) {
        mCepEditText.setText(text);
        mCepEditText.requestFocus();
        // Moves the cursor after the inserted text.
        mCepEditText.setSelection(mCepEditText.getText().length());
    }

    private void showLoading() {
        mLocationIcon.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLocationIcon.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    private void showError(String text) {
        // Null selects the generic location-not-found message.
        if (text == null) {
            text = getResources().getString(R.string.cep_dialog_location_not_found);
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public interface CepDialogListener {
        public void onRightButtonClicked(CepDialog dialog);

        public void onCepDialogCancelClicked();
    }

    /**
     * The caller shows and hides this spinner; the dialog itself never hides it.
     */
    public void showCalculateLoading() {
        mRightButtonContainer.findViewById(R.id.cep_dialog_calculate_loading).setVisibility(View.VISIBLE);
    }

    public void hideCalculateLoading() {
        mRightButtonContainer.findViewById(R.id.cep_dialog_calculate_loading).setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Fires on every dismissal, whether by the cancel button, by the caller or from outside
        // the dialog.
        if (mListener != null) {
            mListener.onCepDialogCancelClicked();
        }

        // A fix still awaited would reach a dismissed dialog. The dialog's context still has the
        // activity when this arrives after the fragment is detached.
        ((LocationManager) ((Dialog) dialog).getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        amIDestroyed = true;
    }
}
