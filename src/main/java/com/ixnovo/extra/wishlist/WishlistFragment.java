/*
 * Shows the signed-in user's wishlist, fetches prices for its items, and lets the user open,
 * delete or add an item to the cart. onCreateView builds the views and calls startSearch, which
 * requests page 1 through WishListProvider, or first tries an automatic login and searches again
 * when that succeeds. Each network callback reports back through updateStatus, which hides the
 * list and the placeholder and then shows the list or sets a placeholder state according to
 * mStatus. Adding to the cart first loads product detail for the chosen SKU. If that SKU has
 * warranties, ExtendedWarrantyActivity opens and onActivityResult finishes the add; otherwise
 * AddToCartHelper is called at once, with mSelectedSku and mLojistaId carrying the choice across
 * that round trip.
 */
package com.ixnovo.extra.wishlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import br.com.zenravio.models.providers.PrecoProvider;
import br.com.zenravio.models.providers.ProdutoDetalheProvider;
import br.com.zenravio.models.providers.WishListProvider;
import br.com.zenravio.models.providers.request.PrecoRequest;
import br.com.zenravio.models.providers.request.ProdutoDetalheRequest;
import br.com.zenravio.models.providers.request.WishListDELETERequest;
import br.com.zenravio.models.providers.request.WishListRequest;
import br.com.zenravio.models.providers.response.PrecoResponse;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;
import br.com.zenravio.models.providers.response.WishlistResponse;
import br.com.zenravio.models.providers.response.WishlistResponse.ListaDeDesejoProduto;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.cart.ExtendedWarrantyActivity;
import com.ixnovo.extra.components.AmazingListView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.login.LoginActivity;
import com.ixnovo.extra.productdetail.ProductDetailFragment;
import com.ixnovo.extra.utils.AddToCartHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WishlistFragment extends DataFetchingFragment
    implements AdapterView.OnItemClickListener
    ,View.OnClickListener
    , PlaceholderView.RetryListener
    , WishlistResultsAdapter.WhishlistCellClickListener
    , AddToCartHelper.AddToCartHelperListener {

    private LinearLayout mContainer;
    private AmazingListView mList;
    private PlaceholderView mPlaceholder;

    /**
     * Kept across view recreation: onCreateView creates it only when null and otherwise clears its
     * data.
     */
    private WishlistResultsAdapter mAdapter;
    private ActionBar actionBar;

    /**
     * The last wishlist request sent; createRequest reuses it for pages after the first.
     */
    private WishListRequest mRequest;

    /**
     * The SKU and seller id chosen in onAddClick, read again in onActivityResult once the warranty
     * screen returns.
     */
    private String mSelectedSku;
    private String mLojistaId;
    private ProdutoDetalheResponse mProductDetail;

    /**
     * Selects the views that updateStatus shows; performRequest also reads it and sends nothing
     * while it is RESULTS_AND_LOADING.
     */
    private WishlistStatus mStatus = WishlistStatus.LOADING;


    private enum WishlistStatus {
        LOADING, RESULTS, RESULTS_AND_LOADING, EMPTY, NO_LOGIN
    }

    public static final String LOG_TAG = "ListaDesejos";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.wishlist);
        actionBar.setSubtitle(null);

        mContainer = (LinearLayout) inflater
                .inflate(R.layout.wishlist_fragment, null);

        mList = (AmazingListView) mContainer.findViewById(R.id.wishlist_list);
        mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.wishlist_placeholder);


        // The placeholder must be wired before startSearch runs, because the network and login
        // paths change its state.
        preparePlaceholder();

        // A reused adapter is cleared so the count checks in handleNetworkStatus and
        // wishListHandler start from zero items.
        if (mAdapter == null) {
            this.mAdapter = new WishlistResultsAdapter(this, this);
        } else {
            this.mAdapter.resetData();
        }
        this.mList.setAdapter(mAdapter);
        this.mList.setOnItemClickListener(this);
        startSearch();
        return mContainer;
    }


    /**
     * Sets up the network-error retry, which calls retry on this fragment, and the no-login
     * button, which opens LoginActivity with request code 10001 so that onActivityResult restarts
     * the search after a successful login.
     */
    private void preparePlaceholder() {
        mPlaceholder.prepare();
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
        mPlaceholder.setupNoLogin(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(i, 10001);
            }
        });
    }

    /**
     * When logged in, clears the items and loads page 1. Otherwise it tries an automatic login,
     * whose success handler calls startSearch again.
     */
    public void startSearch() {
        if (SecurityService.getInstance().isLogged()) {
            mAdapter.resetData();
            performRequest(1);
        } else {
            retryLogin();
        }
    }

    /**
     * On success the login response is stored and the search restarts. On failure the no-login
     * placeholder is shown only when the network is up, because handleNetworkStatus has already
     * shown the network error when it is down.
     */
    public void retryLogin() {
        CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
            @Override
            public void onSuccess(Object response) {
                SecurityService.setupSuccessfulLogin(response, getActivity());
                startSearch();
            }

            @Override
            public void onFailure(String message) {
                if (handleNetworkStatus()) {
                    updateStatus(WishlistStatus.NO_LOGIN);
                }
            }
        };

        SecurityService.automaticLogin(getActivity(), handler);
    }

    /**
     * Loads one page with the refresh flag off and returns whether a request was sent.
     */
    public boolean performRequest(int page) {
        return performRequest(page, false);
    }

    /**
     * Loads the results
     */
    private boolean performRequest(int page, boolean refresh) {
        // Stays false when offline or when a request is counted as in progress; only the else
        // branch sends a request.
        boolean success = false;
        if (handleNetworkStatus()) {
            // RESULTS_AND_LOADING acts as a busy flag: the call only sets the placeholder to
            // loading and returns false.
            if (mStatus == WishlistStatus.RESULTS_AND_LOADING) {
                mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
                Log.v(LOG_TAG, "Hold your horses, there's already a request in progress.");
            } else {
                mRequest = createRequest(page);
                WishListProvider provider = new WishListProvider(getActivity());
                // The handler receives the provider so it can parse the raw response, together
                // with the page number.
                provider.get(mRequest, wishListHandler(provider, page));
                success = true;
            }
        }
        return success;
    }

    /**
     * Concentrates common code for when network state changes. Returns whether
     * we have internet connectivity.
     */
    private boolean handleNetworkStatus() {
        // The adapter count chooses what to show. With no items the whole screen switches to the
        // network error or to loading. With items already on screen the list is left alone, and
        // offline only a log entry is written.
        boolean connected = MainActivity.isConnected();
        boolean zeroItems = mAdapter.getCount() == 0;
        if (!connected) {
            Log.w(LOG_TAG, "No network available");
            if (zeroItems) {
                updateStatus(WishlistStatus.EMPTY);
                mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
            } else {
                Log.w(LOG_TAG, "Couldn't fetch more products");
            }
        } else {
            // Being online hides any earlier error placeholder before a request starts.
            mPlaceholder.setVisibility(View.GONE);
            if (zeroItems) {
                updateStatus(WishlistStatus.LOADING);
            }
        }
        return connected;
    }

    private void updateStatus(WishlistStatus status) {
        mStatus = status;

        // Both views are hidden first, so each case only turns on what it needs; EMPTY, LOADING
        // and NO_LOGIN leave the list hidden.
        mList.setVisibility(View.GONE);
        mPlaceholder.setVisibility(View.GONE);

        switch (mStatus) {
            case LOADING:
                mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
                break;
            case RESULTS:
                mList.setVisibility(View.VISIBLE);
                break;
            case EMPTY:
                mPlaceholder.changeToState(PlaceholderView.PlaceholderState.WISHLIST_NO_RESULTS);
                break;
            case RESULTS_AND_LOADING:
                mList.setVisibility(View.VISIBLE);
                break;
            case NO_LOGIN:
                mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_LOGIN);
                break;
            default:
                break;
        }
    }

    private WishListRequest createRequest(int page) {
        WishListRequest result;
        // For page 2 and later the previous request object is reused with only its page changed,
        // so it keeps any other fields it carries. Page 1, or a call with no earlier request,
        // builds a new one. Example: after page 1, createRequest(2) sets page 2 on that same
        // object.
        if (page > 1 && this.mRequest != null) {
            mRequest.setPagina(page);
            result = mRequest;
        } else {
            result = new WishListRequest();
            if (result != null) {
                result.setPagina(page);
            }
        }
        return result;
    }

    /**
     * Asks for prices of the given SKU set with marketplace off; precosHandler merges the reply
     * into the adapter.
     */
    private void fetchPrecos(Set<String> produtoIds) {
        PrecoRequest precoRequest = new PrecoRequest();
        precoRequest.setSkus(produtoIds);
        precoRequest.setMarketplace(false);
        PrecoProvider provider = new PrecoProvider(getActivity());
        provider.get(precoRequest, precosHandler(provider));
    }

    private ResourceParserHandler wishListHandler(final WishListProvider provider, final int page) {
        return new ResourceParserHandler() {
            @Override
            public void onSuccess(Object response) {
                WishlistResponse wishListResponse = provider
                        .getParsedObject(response);
                // The adapter takes in the parsed page first, so the status below reflects its
                // total count and not just this page.
                mAdapter.updatewishListResponse(wishListResponse);

                updateStatus(mAdapter.getCount() > 0 ? WishlistStatus.RESULTS : WishlistStatus.EMPTY);
                if (mStatus == WishlistStatus.RESULTS) {
                    // A HashSet drops repeated SKUs, so each is priced once. Example: entries with
                    // SKUs 10, 10 and 20 yield one price request for {10, 20}. Only this page's
                    // values are collected.
                    Set<String> produtoIds = new HashSet<>();
                    for (ListaDeDesejoProduto produto : wishListResponse.getValores()) {
                        produtoIds.add(produto.getSku());
                    }
                    if (produtoIds.size() > 0) {
                        fetchPrecos(produtoIds);
                    }
                } else {
                    return;
                }
            }

            @Override
            public void onFailure(String message) {
                Log.w(LOG_TAG, String.format("Search failed. %s", message));
                // Items already shown stay visible; the empty placeholder appears only when
                // nothing has loaded.
                updateStatus(mAdapter.getCount() > 0 ? WishlistStatus.RESULTS : WishlistStatus.EMPTY);

            }
        };
    }

    /**
     * Prices arrive separately from the list; a failed fetch only logs, and the adapter is not
     * updated.
     */
    private ResourceParserHandler precosHandler(final PrecoProvider provider) {
        return new ResourceParserHandler() {
            @Override
            public void onSuccess(Object response) {
                mAdapter.updatePrecosResponse(provider.getParsedObject(response));
            }

            @Override
            public void onFailure(String message) {
                Log.w(LOG_TAG, String.format("Prices fetch failed. %s", message));
            }
        };
    }

    /**
     * A successful delete reloads the whole list from page 1 through startSearch; a failed delete
     * only logs, so the item stays shown.
     */
    private ResourceParserHandler wishListDELETEHandler(WishListProvider provider) {
        return new ResourceParserHandler() {
            @Override
            public void onSuccess(Object response) {
                Log.w(LOG_TAG, String.format("DELETE Success"));

                startSearch();

            }

            @Override
            public void onFailure(String message) {
                Log.w(LOG_TAG, String.format("DELETE fetch failed. %s", message));
            }
        };
    }


    @Override
    public void retry() {
        retryLogin();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Opens the detail screen for the tapped item's SKU in the content container and adds it
        // to the back stack, so Back returns to the wishlist.
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        productDetailFragment.setArguments(ProductDetailFragment.skuBundle(((WishlistResponse.ListaDeDesejoProduto) mAdapter.getItem(i)).getSku()));

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.content_container, productDetailFragment, "ProductDetailFragment").addToBackStack(null).commit();
    }

    @Override
    public void onDeleteClick(final String sku) {

        // The delete request is sent only when the user confirms in the dialog; cancel closes the
        // dialog without a request.
        final String mSku = sku;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.wishlist_alert_deletar)
                .setCancelable(true)
                .setPositiveButton(R.string.wishlist_alert_apagar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        WishListDELETERequest wishListDELETERequest = new WishListDELETERequest(mSku);
                        WishListProvider provider = new WishListProvider(getActivity());
                        provider.delete(wishListDELETERequest, wishListDELETEHandler(provider));
                    }
                })
                .setNegativeButton(R.string.wishlist_alert_cancelar, null)
                .show();
    }

    @Override
    public void onAddClick(PrecoResponse precosResponse) {

        PrecoResponse.Lojista mLojistaselecionado;

        mLojistaselecionado = precosResponse.getLojistaselecionado();

        // When the price response has no selected seller, the fixed id "15" is used instead.
        if (mLojistaselecionado !=null) {

            mLojistaId = mLojistaselecionado.getLojistaid();
        }
        else {
            mLojistaId = "15";
        }

        // Kept as a string so it can be compared with each product SKU code after
        // Integer.toString.
        mSelectedSku = String.valueOf(precosResponse.getSku());

        final ProdutoDetalheRequest productDetailRequest = new ProdutoDetalheRequest();
        final ProdutoDetalheProvider provider = new ProdutoDetalheProvider(getActivity());
        productDetailRequest.setSku(mSelectedSku);
        productDetailRequest.setProdutoid(null);
        // Product detail is loaded first to learn whether this SKU offers warranties before
        // anything goes into the cart.
        provider.get(productDetailRequest, new ResourceParserHandler() {
            @Override
            public void onSuccess(Object response) {

                boolean serviceAvailable = false;

                ArrayList<ProdutoDetalheResponse.Garantia> serviceList = null;


                mProductDetail = provider.getParsedObject(response);

                // Every SKU of the product is scanned, and the one whose code text equals
                // mSelectedSku decides the path. Example: "123" matches a SKU whose getCodigosku()
                // is 123; if its warranty list is empty, the item goes straight to the cart.
                for (ProdutoDetalheResponse.ProdutoSku sku : mProductDetail.getSkus()) {
                    if (mSelectedSku.equals(Integer.toString(sku.getCodigosku()))) {

                        if (sku.getGarantias().size() > 0) {

                            serviceList = (ArrayList<ProdutoDetalheResponse.Garantia>) sku.getGarantias();
                            serviceAvailable = true;
                        }
                    }
                }

                if (serviceAvailable) {

                    Intent i = new Intent(getActivity(), ExtendedWarrantyActivity.class);
                    i.putExtra("warranty", serviceList);
                    // Request code 4 sends the result to the warranty branch of onActivityResult,
                    // which finishes the add.
                    startActivityForResult(i, 4);

                } else {

                    AddToCartHelper cartController = new AddToCartHelper(getActivity(), WishlistFragment.this);
                    // Loading shows while AddToCartHelper works; onCartItemAdded switches the
                    // screen back to RESULTS.
                    updateStatus(WishlistStatus.LOADING);
                    cartController.performAddCarrinho(mSelectedSku, mLojistaId);
                }

            }

            @Override
            public void onFailure(String message) {
                // A failed detail load only logs, so nothing is added to the cart.
                Log.v(LOG_TAG, message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4 returns from the warranty screen. -1 is the value of Activity.RESULT_OK, so
        // any other result, such as a cancel, adds nothing.
        if (requestCode == 4) {
            if (resultCode == -1) {
                String garantia = data.getExtras().getString("selectedService");
                AddToCartHelper cartController = new AddToCartHelper(getActivity(), WishlistFragment.this);
                updateStatus(WishlistStatus.LOADING);
                // The value "NO_RESULTS" means no warranty was picked, so the item is added
                // without one.
                if (!garantia.equals("NO_RESULTS")) {
                    cartController.performAddCarrinho(mSelectedSku, mLojistaId, garantia);
                } else {
                    cartController.performAddCarrinho(mSelectedSku, mLojistaId);
                }
            }
        } else if (requestCode == 10001) {
            // Request 10001 returns from LoginActivity; a successful login reloads the wishlist.
            if (resultCode == Activity.RESULT_OK) {
                startSearch();
            }
        }
    }

    @Override
    public void onCartItemAdded() {
        // Shows the list again and refreshes the badges, which requires the host activity to be a
        // MainActivity.
        updateStatus(WishlistStatus.RESULTS);
        ((MainActivity) getActivity()).updateBadges();
    }

}
