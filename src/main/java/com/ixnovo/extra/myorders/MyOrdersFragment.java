/*
 * Shows the user's orders and switches a placeholder view between loading, network error, no
 * results and not-logged-in states around the list. onCreateView finds the views and builds the
 * adapter. It then either fetches orders directly or first attempts an automatic login; both paths
 * end in asynchronous handlers that update the placeholder and the list. Tapping retry or coming
 * back from the login screen restarts the flow. Tapping an order opens its detail screen on the
 * back stack.
 */
package com.ixnovo.extra.myorders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.zenravio.models.providers.pedido.PedidosProvider;
import br.com.zenravio.models.providers.response.pedido.PedidosResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.PlaceholderView.PlaceholderState;
import com.ixnovo.extra.login.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyOrdersFragment extends DataFetchingFragment implements
        PlaceholderView.RetryListener, ListView.OnItemClickListener {

    private static final String LOG_TAG = "MyOrdersFragment";

    // Views vivas durante o ciclo de vida do fragment.
    private PlaceholderView mPlaceholder;
    private ViewGroup mContentContainer;
    private MyOrdersAdapter mAdapter;
    private ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.my_orders_fragment, container, false);

        // The host activity is cast to MainActivity to reach its action bar.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.my_orders_title);
        actionBar.setSubtitle(null);
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);

        // The views must be found before initLayoutState uses them. The adapter must exist before
        // any handler calls handleNetworkStatus, so both steps come before the login or fetch.
        findAndInflateViews(layout, inflater);
        initLayoutState();
        setupAnalytics();

        // When already logged in, orders are fetched at once. Otherwise a silent login is tried
        // first, and orders are fetched only when it succeeds.
        if (SecurityService.getInstance().isLogged()) {
            fetchOrders();
        } else {
            retryLogin();
        }

        return layout;
    }

    /**
     * Also called by retry, so every retry goes through automatic login before fetching, even when
     * the user is already logged in.
     */
    public void retryLogin() {
        ResourceParserHandler handler = new ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                SecurityService.setupSuccessfulLogin(resource, getActivity());
                fetchOrders();
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failed login is shown as not logged in only when the device is online. When
                // offline, handleNetworkStatus has already shown the network error or left
                // existing rows in place.
                if (handleNetworkStatus()) {
                    showNotLogged();
                }
            }
        };
        SecurityService.automaticLogin(getActivity(), handler);
    }

    /**
     * Returns whether the device is online and adjusts the placeholder along the way. Offline with
     * an empty list shows the network error; offline with rows keeps them and only logs. Online
     * hides the placeholder and, if there are no rows yet, switches it to loading.
     */
    private boolean handleNetworkStatus() {
        boolean isOnline = MainActivity.isConnected();
        boolean hasntItems = mAdapter.getCount() == 0;

        if (!isOnline) {
            Log.w(LOG_TAG, "No network available");
            if (hasntItems) {
                mPlaceholder.changeToState(PlaceholderState.NETWORK_ERROR);
            } else {
                Log.w(LOG_TAG, "Couldn't fetch more products");
            }
        } else {
            // Ocultar o placeholder
            mPlaceholder.setVisibility(View.GONE);
            if (hasntItems) {
                mPlaceholder.changeToState(PlaceholderState.LOADING);
            }
        }

        return isOnline;
    }

    private void showNotLogged() {
        // The list is hidden so that only the login prompt set up in preparePlaceholder shows.
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderState.NO_LOGIN);
    }

    private void findAndInflateViews(View layout, LayoutInflater inflater) {

        mContentContainer = (ViewGroup) layout.findViewById(R.id.my_orders_content);
        mList = (ListView) mContentContainer.findViewById(R.id.my_orders_list);
        mPlaceholder = (PlaceholderView) layout.findViewById(R.id.my_orders_placeholder);
    }

    private void initLayoutState() {
        // Conteúdo inicialmente oculto até o carregamento dos pedidos
        mContentContainer.setVisibility(View.GONE);

        preparePlaceholder();

        // The adapter is created once per view creation, before any request is made.
        mAdapter = new MyOrdersAdapter(getActivity().getLayoutInflater(), getResources());

        mList.setAdapter(mAdapter);
        mList.setDividerHeight(0);
        mList.setOnItemClickListener(this);
    }

    /**
     * When offline, no request is made and the network error shows directly. When online, the
     * loading state is set before the call because the response arrives later through the handler.
     */
    private void fetchOrders() {
        if (!MainActivity.isConnected()) {
            mPlaceholder.changeToState(PlaceholderState.NETWORK_ERROR);
        } else {
            PedidosProvider provider = new PedidosProvider(getActivity());
            ResourceParserHandler handler = ordersHandler(provider);

            mPlaceholder.changeToState(PlaceholderState.LOADING);
            provider.get(handler);
        }
    }

    /**
     * The handler keeps the provider because the same provider that made the request parses the
     * raw response.
     */
    private ResourceParserHandler ordersHandler(final PedidosProvider provider) {
        ResourceParserHandler handler = new ResourceParserHandler() {
            @Override
            public void onSuccess(Object resource) {
                PedidosResponse response = provider.getParsedObject(resource);
                Log.v(LOG_TAG, String.format("Response has %d orders", response.getPedidos().size()));
                // An empty order list hides the content and shows the no-results message.
                // Otherwise the rows are loaded and the content takes the placeholder's place.
                if (response.getPedidos().size() == 0) {
                    mPlaceholder.changeToState(PlaceholderState.NO_RESULTS);
                    mContentContainer.setVisibility(View.GONE);
                } else {
                    mAdapter.setOrders(response.getPedidos());
                    mPlaceholder.setVisibility(View.GONE);
                    mContentContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.w(LOG_TAG, "Couldn't fetch orders: " + errorMessage);
                // Any request failure shows the network-error state. Its retry button leads back
                // through retry to retryLogin.
                mPlaceholder.changeToState(PlaceholderState.NETWORK_ERROR);
            }
        };
        return handler;
    }

    @Override
    public void retry() {
        Log.v(LOG_TAG, "Retry tapped");
        retryLogin();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        PedidosResponse.Pedido order = mAdapter.getItem(position);
        Log.v(LOG_TAG, "Order #" + order.getPedidoId());
        openOrder(order);
    }

    private void openOrder(PedidosResponse.Pedido pedido) {
        Log.v(LOG_TAG, "Open order with id: " + pedido.getPedidoId());

        Date dataPedido = pedido.getData();
        // Uses the default locale, unlike the app locale used by the adapter rows. The detail
        // screen receives this date text together with the order id.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Fragment fragment = new MyOrderDetailsFragment();
        fragment.setArguments(MyOrderDetailsFragment.bundlePedido(pedido.getPedidoId(), sdf.format(dataPedido)));

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The detail screen replaces the main content container and is put on the back stack, so
        // going back returns to this list.
        transaction.replace(R.id.content_container, fragment, "MeusPedidosDetalhe")
                .addToBackStack(null)
                .commit();
    }

    private void preparePlaceholder() {
        mPlaceholder.prepare();
        // The network error gets a subtitle and this fragment as its retry listener. The
        // no-results state gets an empty subtitle and no action.
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
        mPlaceholder.setupNotFound(getResources().getString(R.string.my_orders_no_results), "", null);

        // Starts in the loading state so progress shows while the login or fetch is pending.
        mPlaceholder.changeToState(PlaceholderState.LOADING);

        mPlaceholder.setupNoLogin(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                // This request code must match the one checked in onActivityResult.
                startActivityForResult(i, 10001);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the login screen fetches again. Any other result leaves
        // the not-logged-in placeholder showing.
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                fetchOrders();
            }
        }
    }

    /**
     * Each constant carries a text value in str.
     */
    public enum OrderStatus {
        ONGOING("EmAndamento"),
        DELIVERED("Entregue");

        public final String str;

        private OrderStatus(String str) {
            this.str = str;
        }
    }


    private void setupAnalytics() {
        // Reports this screen's state each time the view is created, with no extra context data.
        Analytics.trackState("NP:EX:meus_pedidos", null);
    }

}
