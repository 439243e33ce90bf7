/*
 * Screen where the user picks a delivery date and a delivery period from two spinners, then posts
 * that choice along with an address id through PagamentoProvider. onCreate inflates the layout
 * into FormActivity's mContainer and fills the date spinner from the "Datas" intent extra. Each
 * date selection refills the hour spinner from a per-position extra. enviar reads both current
 * selections and sends them. It ends with RESULT_OK on success and RESULT_CANCELED on failure or
 * cancel.
 */
package com.ixnovo.extra.checkout;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.zenravio.models.providers.PagamentoProvider;
import br.com.zenravio.models.providers.request.pagamento.PagamentoEnderecoRequest;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.FormActivity;
import com.ixnovo.extra.components.PlaceholderView;

import java.util.ArrayList;

/**
 * Listens to the date spinner so it can swap the period list, and acts as the placeholder retry
 * listener.
 */
public class ScheduledDeliveryActivity extends FormActivity implements AdapterView.OnItemSelectedListener, PlaceholderView.RetryListener {

    /**
     * Root of the inflated layout; the spinners and title are looked up inside it, so it must be
     * set before they are.
     */
    LinearLayout mContentContainer;

    Spinner spinnerData;
    Spinner spinnerHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load layout
        mContentContainer = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.activity_scheduled_delivery, mContainer, false);
        // Inflated with attachToRoot false and then added by hand, so the layout params come from
        // mContainer.
        mContainer.addView(mContentContainer);

        // load spinners
        loadSpinnerData();

        // Must run after the inflation above because it finds the title view inside
        // mContentContainer.
        setAndconfigureTitlesLayout();
    }

    @Override
    protected void enviar() {
        showLoading();

        PagamentoProvider provider = new PagamentoProvider(this);
        PagamentoEnderecoRequest request = new PagamentoEnderecoRequest();

        // configure the request parameters
        request.setData(spinnerData.getSelectedItem().toString());
        // Reads spinnerHour, which only has an adapter once onItemSelected has run for a date.
        request.setPeriodoId(getPeriodoId());
        request.setEntregaTipoId(getEntregaTipoId());
        request.setEnderecoId(getEnderecoId());

        // send them and wait after a return handler
        provider.postPagamentoEndereco(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                // The caller gets RESULT_OK only from a successful post; a failure shows the
                // server message as a toast and returns RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();

            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(ScheduledDeliveryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();

            }
        });
    }

    @Override
    protected void cancelar() {
        // Sets the result before the base class closes the screen.
        setResult(RESULT_CANCELED);
        super.cancelar();
    }

    private void setAndconfigureTitlesLayout() {

        AppTextView dateHourTitle = (AppTextView) mContentContainer.findViewById(R.id.scheduled_delivery_date_title)
                .findViewById(R.id.topic_title);


        dateHourTitle.setText(getResources().getString(R.string.checkout_delivery_date_title));
    }

    private void loadSpinnerData() {
        spinnerData = (Spinner) mContentContainer.findViewById(R.id.delivery_date_spinner);
        spinnerHour = (Spinner) mContentContainer.findViewById(R.id.delivery_hour_spinner);

        // Each date's index in this list also keys its own period list in the same extras.
        ArrayList<String> datas = getIntent().getExtras().getStringArrayList("Datas");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datas);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerData.setAdapter(dataAdapter);
        spinnerData.setOnItemSelectedListener(this);
    }

    // ---------------------------------------------
    // ---- Code for the Spinner listeners --- -----
    // ---------------------------------------------

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Bundle receivedBundle = getIntent().getExtras();
        // The key is the prefix, a space, then the position; position 2 reads
        // "NomesPeriodosFormatados 2". The hour adapter is replaced on every selection.
        ArrayList<String> periodosDisponiveis = receivedBundle.getStringArrayList("NomesPeriodosFormatados " + position);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, periodosDisponiveis);

        spinnerHour.setAdapter(dataAdapter);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // ---------------------------------------------
    // ---- Methods that treats Ids --- -----
    // ---------------------------------------------

    private int getEntregaTipoId() {
        // Every request carries the constant 5 here.
        return 5;
    }

    private int getEnderecoId() {
        // Bundle.getInt yields 0 when "EnderecoId" is absent.
        int enderecoid = getIntent().getExtras().getInt("EnderecoId");
        return enderecoid;
    }

    private int getPeriodoId() {

        int periodoId = 0;
        // Maps the chosen period text to an id by substring match against string resources.
        String hourDescription = spinnerHour.getSelectedItem().toString();

        // Tests run in the order 7, 8, 9 and the first match wins; text matching none of them
        // leaves 0.
        if (hourDescription.contains(getResources().getString(R.string.scheduled_delivery_schedule_description_id_7))) {
            periodoId = 7;
        } else if (hourDescription.contains(getResources().getString(R.string.scheduled_delivery_schedule_description_id_8))) {
            periodoId = 8;
        } else if (hourDescription.contains(getResources().getString(R.string.scheduled_delivery_schedule_description_id_9))) {
            periodoId = 9;
        }

        return periodoId;
    }


    @Override
    public void retry() {
        // Rebuilds and resends the whole request from the current spinner selections.
        enviar();

    }
}
