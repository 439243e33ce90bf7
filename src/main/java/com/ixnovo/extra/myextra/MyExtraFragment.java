/*
 * Shows the account screen: a list whose header holds the user's name and a logout link, above
 * four fixed topic rows, and a placeholder that takes the list's place while loading, offline or
 * logged out. On view creation it builds the adapter, layout and listeners in that order, then
 * checks connectivity and either shows the user name or tries an automatic login. Results from the
 * automatic login, or from the login screen started for result, lead to showContent or the
 * not-logged placeholder. Row taps open the data or password screens, or swap in the address or
 * review fragments. Logout first unregisters the push device id when one exists, then opens the
 * login screen.
 */
package com.ixnovo.extra.myextra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.NotificationSettingsProvider;
import br.com.zenravio.models.providers.request.NotificationRemoveUserDeviceRequest;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.gcm.GcmManager;
import com.ixnovo.extra.login.ChangePasswordActivity;
import com.ixnovo.extra.login.LoginActivity;

public class MyExtraFragment extends DataFetchingFragment implements PlaceholderView.RetryListener, AdapterView.OnItemClickListener{

    private LinearLayout mContainer;

    /**
     * Set by the callbacks in getUserName. After a failed lookup it holds "Nao logado", which
     * showContent treats as not logged in.
     */
    private String mUserName;

    private BaseAdapter mAdapter;

    private AppTextView userName;
    private AppTextView mLogoutTextView;

    private PlaceholderView mPlaceholder;

    private ListView mList;

    /**
     * Number of rows ahead of the topics. The header added in setUpLayout takes position 0, so
     * onItemClick subtracts this to get the topic index.
     */
    private int customCells = 1;

    private String LOG_TAG = MyExtraFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters here: setUpLayout hands mAdapter to the list, so the adapter must exist
        // first. setListeners uses mLogoutTextView and mList, which setUpLayout creates.
        setUpListViewAdapter();
        setUpLayout();
        setListeners();
        setupAnalytics();

        // The placeholder must be assigned before preparePlaceholder and handleNetworkStatus,
        // because both use it.
        mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.meu_extra_placeholder);
        preparePlaceholder();

        // When offline, handleNetworkStatus has already shown the network error state, so no login
        // is tried.
        if(handleNetworkStatus()){
            if(SecurityService.getInstance().isLogged()){
                showContent(getUserName());
            } else {
                retryLogin();
            }
        }


        return mContainer;

    }

    public void retryLogin() {
        // Runs the automatic login. On success it refreshes the activity badges, stores the login,
        // shows the name and registers for push messages if needed.
        CommonJsonHttpResponseHandler.ResourceParserHandler requestHandler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

            @Override
            public void onSuccess(Object resource) {
                ((MainActivity)getActivity()).updateBadges();
                SecurityService.setupSuccessfulLogin(resource, getActivity());
                showContent(getUserName());

                GcmManager manager = new GcmManager(getActivity());
                manager.registerIfNeeded();
            }

            @Override
            public void onFailure(String errorMessage) {

                // On failure the not-logged state is shown only while the network is up. Otherwise
                // handleNetworkStatus has switched to the network error state.
                if(handleNetworkStatus()){
                    showNotLogged();
                }
            }
        };
        // The loading state covers the list until one of the callbacks above replaces it.
        showLoading();
        SecurityService.automaticLogin(getActivity(), requestHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 10001: login screen
        if(requestCode == 10001){
            if(resultCode == Activity.RESULT_OK){
                ((MainActivity) getActivity()).updateBadges();
                showContent(getUserName());
            } else {
                showNotLogged();
            }

        }

        // 11000: "my data" screen
        if(requestCode == 11000){
            showContent(getUserName());
        }
    }

    private void setUpLayout() {

        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle("Meu Extra");
        actionBar.setSubtitle(null);
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);

        // Both layouts are inflated without a parent. The container becomes the fragment's root
        // view, and the second layout becomes the list header.
        mContainer = (LinearLayout) getLayoutInflater(null).inflate(R.layout.meu_extra_fragment, null);
        View v = getLayoutInflater(null).inflate(R.layout.meu_extra_list_header, null);
        userName = (AppTextView) v.findViewById(R.id.meu_extra_header_username_text_view);
        mLogoutTextView = (AppTextView) v.findViewById(R.id.meu_extra_header_logout);
        mList = (ListView) mContainer.findViewById(R.id.meu_extra_list);

        // Passing false makes the header non-selectable. It still takes position 0, which
        // customCells accounts for.
        mList.addHeaderView(v, null, false);
        mList.setAdapter(mAdapter);
    }

    private void setUpListViewAdapter() {
        mAdapter = new BaseAdapter() {

            // Read once when the adapter is built. getView indexes it by position, so the array
            // needs at least getCount entries.
            String[] topics = getResources().getStringArray(R.array.meu_extra_topics);

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // The row count is fixed at four, matching the four icon cases and the four click
                // cases in onItemClick.
                return 4;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.meu_extra_list_item, parent, false);
                }

                AppTextView textView = (AppTextView) convertView.findViewById(R.id.meu_extra_item_title);
                textView.setText(topics[position]);

                ImageView image = (ImageView) convertView.findViewById(R.id.meu_extra_item_icon);
                switch (position) {
                    case 0:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_meus_dados));
                        break;
                    case 1:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_key));
                        break;
                    case 2:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_address));
                        break;
                    case 3:
                        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_ratings));
                        break;
                }

                return convertView;
            }
        };

    }

    /**
     * Converts a list position to a topic index by skipping the header. For example, position 1
     * becomes 0.
     */
    public int getItemPositionIgnoreCustomCells(int position){
        return position - 1;
    }

    private void showNotLogged() {
        mList.setVisibility(View.GONE);
        mPlaceholder.setVisibility(View.VISIBLE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_LOGIN);
    }

    private void showContent(String userName) {
        // "Nao logado" is the value getUserName's failure handler stores. Seeing it starts another
        // automatic login instead of showing the list.
        if(!userName.equals("Nao logado")){
            mList.setVisibility(View.VISIBLE);
            mPlaceholder.setVisibility(View.GONE);
            this.userName.setText(userName);
        } else {
            retryLogin();
        }

    }

    private void showLoading() {
        mList.setVisibility(View.GONE);
        mPlaceholder.setVisibility(View.VISIBLE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
    }

    /**
     * Starts an asynchronous fetch of the logged user's data. The handlers write the name, or "Nao
     * logado", into mUserName.
     */
    private String getUserName() {
        CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                mUserName = new ClienteProvider(getActivity()).getParsedObject(resource).getNome();
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.i(LOG_TAG, "");
                mUserName = "Nao logado";
            }
        };
        SecurityService.getInstance().getLoggedUserData(handler, getActivity());

        // Returns whatever mUserName holds when this line runs. The handlers above overwrite the
        // field once the fetch responds.
        return mUserName;
    }

    private void setListeners() {
        mLogoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GcmManager gcmManager = new GcmManager(getActivity());
                String deviceId = gcmManager.getRegistrationId();

                // The device id is removed on the server only when one is stored. With no id,
                // logout proceeds at once.
                if(deviceId != null && !deviceId.isEmpty()) {
                    NotificationSettingsProvider provider = new NotificationSettingsProvider(getActivity());
                    NotificationRemoveUserDeviceRequest request = new NotificationRemoveUserDeviceRequest();

                    request.setDeviceId(deviceId);

                    // Both outcomes continue to logoutCompletion, so a failed unregister does not
                    // stop the logout.
                    provider.removeUserDevice(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
                        @Override
                        public void onSuccess(Object resource) {
                            logoutCompletion();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            logoutCompletion();
                        }
                    });
                } else {
                    logoutCompletion();
                }
            }
        });

        mList.setOnItemClickListener(this);
    }

    private void logoutCompletion(){
        // The local logout happens before the login screen opens. Request code 10001 sends that
        // screen's result to onActivityResult, which shows the name or the not-logged state.
        SecurityService.getInstance().logout(getActivity());

        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(i, 10001);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Maps list positions to topics by subtracting the header row. For example, tapping the
        // first topic gives position 1, 1 - 1 = 0, which opens the data screen; the header itself
        // is never passed here because it was added as non-selectable.
        switch(position-customCells){
            case 0:

                Intent intent = new Intent(getActivity(), MyExtraMyDataModalActivity.class);
                startActivityForResult(intent, 11000);

                break;

            case 1:
                // Started without a request code, so onActivityResult does nothing when this
                // screen closes.
                Intent i = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(i);
                break;

            case 2:
                Fragment destiny = new MyAddressesFragment();
                replaceFragment(destiny);
                break;

            case 3:
                Fragment d = new MyReviewsFragment();
                replaceFragment(d);
                break;
        }
    }

    /**
     * Refreshes the header name from outside the fragment, by the same path used after returning
     * from the data screen.
     */
    public void updateUser() {
        showContent(getUserName());
    }

    private void replaceFragment(Fragment destiny){

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Adding to the back stack lets the back button return to this fragment instead of leaving
        // the screen.
        transaction.replace(R.id.content_container, destiny).addToBackStack(null).commit();
    }

    private void preparePlaceholder() {
        mPlaceholder.prepare();
        // Registers this fragment as the retry listener, so the network error state's retry leads
        // to retry() and a fresh automatic login.
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);

        mPlaceholder.setupNoLogin(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 10001, the same one logout uses, so both routes into the login
                // screen share one result handler.
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(i, 10001);
            }
        });
    }

    private void setupAnalytics() {
        Analytics.trackState("NP:EX:meu_extra", null);
    }

    private boolean handleNetworkStatus() {
        // Shows the list when connected and the network error placeholder when not. The boolean is
        // returned so callers can skip network work while offline.
        boolean isConnected = MainActivity.isConnected();

        if(!isConnected){
            Log.w(LOG_TAG, "No network available");
            mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
            mList.setVisibility(View.GONE);
            mPlaceholder.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.VISIBLE);
            mPlaceholder.setVisibility(View.GONE);
        }
        return isConnected;
    }

    @Override
    public void retry() {
        this.retryLogin();
    }
}
