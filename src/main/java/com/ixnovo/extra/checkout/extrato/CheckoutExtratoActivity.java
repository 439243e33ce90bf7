package com.ixnovo.extra.checkout.extrato;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AmazingListView;
import com.ixnovo.extra.components.PlaceholderView;

/**
 * Statement screen listing credits and debits. A PlaceholderView covers the list for the loading,
 * empty and network error states.
 */
public class CheckoutExtratoActivity extends ActionBarActivity implements PlaceholderView.RetryListener {

    public static final String LOG_TAG = "Extrato List";

    private static enum ExtratoListStatus {
        LOADING,
        RESULTS,
        RESULTS_AND_LOADING,
        EMPTY
    }

    private CheckoutExtratoAdapter mAdapter;

    AmazingListView mList;

    private PlaceholderView mPlaceholder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.checkout_extrato_activity);
        OfflineDataService.setUp(getApplicationContext());

        // Configuring views
        mList = (AmazingListView) findViewById(R.id.extrato_list);
        mPlaceholder = (PlaceholderView) findViewById(R.id.extrato_placeholder);
        mPlaceholder.prepare();
        // This activity is registered as the retry listener for the network error state.
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);


        // Post view creation
        if (mAdapter == null) {
            mAdapter = new CheckoutExtratoAdapter(this);
        } else {
            mAdapter.resetData();
        }

        // Entries are built locally before the adapter is attached. resetData only notifies the
        // list, so these entries survive getExtrato.
        mAdapter.mockUpdateExtratoResponse();
        mList.setAdapter(mAdapter);

        getExtrato();

    }

    // Performs the extrato request
    private void getExtrato() {

        // loads the view with loading visible
        showLoading();
        // refreshes the adapter data
        mAdapter.resetData();
        // This only hides the placeholder, so the list shows right after the loading state.
        performExtratoRequest();

    }

    // Shows the content; no request is made yet
    private void performExtratoRequest() {

        showContent();

    }

    /**
     * A failure switches the placeholder to the network error state; a success changes nothing.
     */
    private CommonJsonHttpResponseHandler.ResourceParserHandler extratoHandler() {
        return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
            }

            @Override
            public void onFailure(String errorMessage) {
                showNoConnection();
            }
        };
    }


    /**
     * Shows the view content loaded
     */
    protected void showContent() {
        // Only the placeholder is hidden; the list underneath becomes visible.
        mPlaceholder.setVisibility(View.GONE);
    }

    /**
     * Shows the loading screen
     */
    protected void showLoading() {
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the screen without results when the request made returns no results screen
     */
    protected void showNoResults() {
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_RESULTS);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    /**
     * Shows no connection placeholder, so the user knows no connection was found
     */
    protected void showNoConnection() {
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void retry() {
    }
}
