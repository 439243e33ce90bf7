/*
 * Shows the home notification list, which merges messages from the push SDK inbox with
 * notifications fetched from the server. When the view is created, and on each resume, it searches
 * directly if the user is logged in or first tries an automatic login. Each search resets the
 * adapter, shows a loading placeholder and requests notifications; on the answer it reads the
 * inbox and hands both to HomeNotificationItemsAdapter. The placeholder switches between loading,
 * no-results, no-network and no-login states. Row taps open an inbox message in
 * HomeNotificationShingle or route a server notification through NotificationRouter, depending on
 * which part of the merged list was tapped.
 */
package com.ixnovo.extra.home.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.NotificationProvider;
import br.com.zenravio.models.providers.request.NotificationRequest;
import br.com.zenravio.models.providers.response.DepartamentoResponse;
import br.com.zenravio.models.providers.response.NotificationResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AmazingListView;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.login.LoginActivity;
import com.ixnovo.extra.utils.ActivitySwipeDetector;

import java.util.ArrayList;

import nornedex.android.sdk.push.TQInbox;
import nornedex.android.sdk.push.TQInboxMessage;

public class HomeNotificationFragment extends Fragment implements  PlaceholderView.RetryListener, AdapterView.OnItemClickListener{

    DepartamentoResponse[] mDepartamentoResponse;
    protected String LOG_TAG = "HomeNotificationLog";

    private AmazingListView mList;
    private HomeNotificationItemsAdapter mAdapter;
    private PlaceholderView mPlaceholder;
    private LinearLayout mContainer;
    private ViewGroup mContentContainer;
    private NotificationRequest mNotificationRequest;
    TQInbox tqInbox;
    private ArrayList<TQInboxMessage> shingleResponse;
    private ActivitySwipeDetector swipe;
    /**
     * Counts consecutive failures of the mark-all-read call; it goes back to 0 on success and
     * after the third failure.
     */
    private int clearNotificationsCounter = 0;



    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
    {
        mContainer = (LinearLayout) inflater.inflate(R.layout.home_notification_fragment, null);
        mContentContainer = (ViewGroup) mContainer.findViewById(R.id.my_notifications_content);
        tqInbox = new TQInbox(getActivity().getApplicationContext());
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);

        // Layout and adapter must exist before any search, because startSearch and its handler use
        // mList and mAdapter.
        setGeneralLayout();
        if (SecurityService.getInstance().isLogged()) {
            startSearch();
        } else {
            retryLogin();
        }
        return mContainer;
    }

    /**
     * On first display both onCreateView and onResume run this check, so the search can be started
     * twice; each answer replaces the rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SecurityService.getInstance().isLogged()) {
            startSearch();
        } else {
            retryLogin();
        }
    }

    public void retryLogin() {
        CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

            @Override
            public void onSuccess(Object json) {
                // Login setup runs before startSearch, so the search only follows a completed
                // login; a failed login shows the no-login placeholder instead of searching.
                SecurityService.setupSuccessfulLogin(json, getActivity());
                startSearch();
            }

            @Override
            public void onFailure(String message) {
                showNotLogged();
            }
        };

        SecurityService.automaticLogin(getActivity(), handler);
    }

    private void showNotLogged() {
        // The whole content container is hidden here, and only showContent makes it visible again.
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_LOGIN);
    }

    private void showContent() {
        mContentContainer.setVisibility(View.VISIBLE);
        mList.setVisibility(View.VISIBLE);
        mPlaceholder.setVisibility(View.GONE);
    }

    private void showNoResults() {
        // Loading and no-results hide only the list and put the placeholder in its place.
        mList.setVisibility(View.GONE);
        mPlaceholder.setVisibility(View.VISIBLE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_RESULTS);
    }

    private void showLoading() {
        mList.setVisibility(View.GONE);
        mPlaceholder.setVisibility(View.VISIBLE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
    }

    private void preparePlaceholder() {
        mPlaceholder.prepare();

        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
        mPlaceholder.setupNotFound(getResources().getString(R.string.my_notifications_no_results), "", null);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);

        // Tapping the no-login placeholder opens LoginActivity for a result.
        mPlaceholder.setupNoLogin(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(i, 10001);
            }
        });
    }

    public void setGeneralLayout() {
        mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.notifications_placeholder);
        preparePlaceholder();
        mPlaceholder.setOnTouchListener(swipe);

        mList = (AmazingListView) mContentContainer.findViewById(R.id.notification_home_list);
        // The adapter outlives a recreated view: on later onCreateView calls it is kept and
        // emptied instead of rebuilt.
        if (mAdapter == null) {
            mAdapter = new HomeNotificationItemsAdapter(this);
        } else {
            mAdapter.resetData();
        }
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnTouchListener(swipe);
    }

    public void startSearch() {
        // Old rows are dropped and the list returned to the top before the new request goes out.
        mAdapter.resetData();
        mList.scrollTo(0, 0);
        performNotificationRequest();
    }

    private void performNotificationRequest() {
        showLoading();
        NotificationProvider provider = new NotificationProvider(getActivity());
        // A new default request is built on every search.
        mNotificationRequest = new NotificationRequest();
        provider.get(getActivity(), mNotificationRequest, notificationHandler(provider));
    }

    private CommonJsonHttpResponseHandler.ResourceParserHandler notificationHandler(final NotificationProvider provider) {
        return new CommonJsonHttpResponseHandler.ResourceParserHandler() {

            @Override
            public void onSuccess(Object json) {
                NotificationResponse response = provider.getParsedObject(json);
                // The inbox is read only once the server answers, so when the request fails no
                // inbox messages are shown either.
                shingleResponse=tqInbox.getInboxMessageList();
                if(shingleResponse!=null){
                    //print the array for debugging
                    for (int i = 0; i < shingleResponse.size(); i++) {
                        Log.v("MessageList", shingleResponse.get(i).getAlert() + " " + shingleResponse.get(i).getContent() + " " + shingleResponse.get(i).getId() + " " + shingleResponse.get(i).getTimestamp() + " " + shingleResponse.get(i).getStatus());
                    }
                }
                // The reset is needed because updateNotificationResponse appends to stored
                // notifications; with it, each answer replaces the rows.
                mAdapter.resetData();
                mAdapter.updateNotificationResponse(response, shingleResponse);
                // The list count includes inbox messages, so inbox messages alone are enough to
                // show the list.
                if (mList.getCount() > 0) {
                    showContent();
                } else {
                    showNoResults();
                }
            }

            @Override
            public void onFailure(String message) {
                showNoResults();
            }
        };
    }




    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // The adapter puts inbox messages first, so a position below the inbox size is an inbox
        // message; this relies on shingleResponse being the same list last given to the adapter.
        if (shingleResponse != null && position < shingleResponse.size()) { //it's from the shingle
            TQInboxMessage shingleNotification = (TQInboxMessage)mAdapter.getItem(position);

            // Messages without a type do nothing when tapped.
            if(shingleNotification.getType()!=null){
                String pid=shingleNotification.getId();
                TQInbox.TQInboxMessageStatus status=shingleNotification.getStatus();
                //if it hasn't been read, markAsRead it to dismiss it from the banner and add it to the analytics bucket
                if ("UNREAD".equals(status.toString())){
                    // An unread message is queued with the SDK and marked read before it is
                    // opened; already read messages are just opened.
                    tqInbox.addPushNotificationToConnectionQueue(pid);
                    tqInbox.markAsRead(pid);
                }
                Log.v("tag", "html is: " + shingleNotification.getContent());
                // The opened activity looks the message up again from the id passed as
                // EXTRA_PUSH_ID.
                Intent intent = new Intent(getActivity().getApplicationContext(), HomeNotificationShingle.class);
                intent.putExtra(HomeNotificationShingle.EXTRA_PUSH_ID,pid);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        } else {  //it's from the normal notifications database
            // Positions past the inbox messages are server notifications, which NotificationRouter
            // handles with the current activity as context.
            NotificationResponse.Notification notification = (NotificationResponse.Notification) mAdapter.getItem(position);
            NotificationRouter.setContext(getActivity());
            NotificationRouter.routeNotification(notification);
        }
    }

    public void onNotificationsMadeVisible() {
        showLoading();
        NotificationProvider provider = new NotificationProvider(getActivity());
        // Marks every notification read on the server. On success the list is searched again, and
        // badges are updated only if the fragment is still attached to MainActivity.
        provider.markAllNotificationsRead(new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object obj) {
                clearNotificationsCounter = 0;
                startSearch();
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.updateBadges();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                // The call is retried until three failures in a row: the first and second failures
                // call this method again, and the third resets the counter and shows whatever the
                // list already holds. Each failure shows its message as a toast.
                clearNotificationsCounter = clearNotificationsCounter + 1;
                if (clearNotificationsCounter < 3) {
                    onNotificationsMadeVisible();
                } else {
                    clearNotificationsCounter = 0;
                    if (mList.getCount() > 0) {
                        showContent();
                    } else {
                        showNoResults();
                    }
                }
            }
        });
    }

    @Override
    public void retry() {
        // Retry from the no-network placeholder starts a fresh search.
        startSearch();
    }
}
