package com.ixnovo.extra.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.PlaceholderView;

/**
 * Fragment that provides the login functionality.
 *
 * Checks the "isLogged()" method and tries to log in automatically if necessary. Please configure
 * the listener.
 */
public class LoginFragment extends Fragment implements PlaceholderView.RetryListener
{

    protected String mUserName;
    protected String LOG_TAG = "LoginFragmentLog";

    /* Android Widgets */
    private PlaceholderView mPlaceholder;

	/* Listener */

    /**
     * Interface to obtain a callback for the fragment's actions.
     */
    public interface LoginFragmentListener
    {
        /**
         * Called when the user logs in successfully.
         */
        void onLogin();

        /**
         * Called when the user cancels the login.
         */
        void onCancel();
    }

    private LoginFragmentListener mListener;

    public LoginFragmentListener getLoginFragmentListener ()
    {
        return mListener;
    }

    public void setLoginFragmentListener (LoginFragmentListener listener)
    {
        this.mListener = listener;
    }

    /* Life cycle */

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.login_fragment, container, false);

        // GRAB LOADING SCREEN
        mPlaceholder = (PlaceholderView) view.findViewById(R.id.login_placeholder);
        preparePlaceholder();

        // CHECK IF IT SHOULD TRY TO LOG
        if (!SecurityService.getInstance().isLogged()) {
            retryLogin();
        }

        return view;
    }

    /**
     * Tries to login if it doesn't have a successful login yet.
     */
    public void retryLogin ()
    {
        CommonJsonHttpResponseHandler.ResourceParserHandler loginHandler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess (Object resource)
            {
                SecurityService.setupSuccessfulLogin(resource, getActivity());
                mListener.onLogin();

            }

            @Override
            public void onFailure (String errorString)
            {
                Log.v(LOG_TAG, errorString);
                mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_LOGIN);
            }
        };

        SecurityService.automaticLogin(getActivity(), loginHandler);
    }

    @Override
    public void retry ()
    {
    }

    // Receives the result of the login screen started from the placeholder.
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 10001:
                if (mListener != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        mListener.onLogin();
                    }
                    else {
                        mListener.onCancel();
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Prepares all the placeholder views for its initial use on the fragment.
     */
    private void preparePlaceholder ()
    {
        mPlaceholder.prepare();
        // NETWORK
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
        // NOT FOUND
        mPlaceholder.setupNotFound(getResources().getString(R.string.my_orders_no_results), "", null);
        // LOADING
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
        // NO LOGIN
        mPlaceholder.setupNoLogin(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                i.putExtra("checkout", true);
                startActivityForResult(i, 10001);
            }
        });
    }
}
