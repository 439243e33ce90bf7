/*
 * Builds a shopping app's home screen: a scrolling list of banners and product cells filled from
 * three parallel network requests, a strip of the last three viewed products, a login prompt for
 * visitors, and a static map preview of the nearest physical store. startSearch fires the banner,
 * promoted-product and collection requests. Each handler sets its fetched flag and calls
 * synchronizeResults, and only when all three flags are set does renderBannersAndProducts lay out
 * the cells and fetchPrecos request prices, which renderPrecos writes into cells found by their
 * product-id tag. Separately, onResume takes the map from its child fragment and registers for
 * location updates, and the first fix is sent to the store lookup, whose answer picks one of the
 * MapCellType modes in setMapMode. Fetched data stays in instance fields across view recreation,
 * so onCreateView and retry can render again without refetching, and the static scroll offset
 * saved in onPause is restored after each render.
 */
package com.ixnovo.extra.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenravio.models.providers.BannerProvider;
import br.com.zenravio.models.providers.BuscaProvider;
import br.com.zenravio.models.providers.LojasProvider;
import br.com.zenravio.models.providers.PrecoProvider;
import br.com.zenravio.models.providers.ProdutoHistoricoProvider;
import br.com.zenravio.models.providers.ProdutosPromovidosProvider;
import br.com.zenravio.models.providers.request.BannerRequest;
import br.com.zenravio.models.providers.request.PrecoRequest;
import br.com.zenravio.models.providers.request.ProdutosPromovidosRequest;
import br.com.zenravio.models.providers.request.busca.BuscaColecaoRequest;
import br.com.zenravio.models.providers.response.BannerResponse;
import br.com.zenravio.models.providers.response.BuscaResponse;
import br.com.zenravio.models.providers.response.LojasResponse;
import br.com.zenravio.models.providers.response.PrecoResponse;
import br.com.zenravio.models.providers.response.ProdutosPromovidosResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.adobe.mobile.Analytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.departments.DepartmentsFragment;
import com.ixnovo.extra.login.LoginActivity;
import com.ixnovo.extra.lojasfisicas.LojasFisicasFragment;
import com.ixnovo.extra.productdetail.ProductDetailFragment;
import com.ixnovo.extra.search.SearchFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeFragment extends DataFetchingFragment implements PlaceholderView.RetryListener,
        LocationListener, GoogleMap.InfoWindowAdapter {

    /**
     * Collection id sent by performCollectionProductsRequest to fetch the catalog products shown
     * after the promoted ones.
     */
    public static final String HOME_COLECAO_ID = "16189";
    public static final String LOG_TAG = "Home Listagem";
    /**
     * Upper bound on a container's child count. addNextBanner and addNextTwoProducts stop adding
     * once a container reaches it, so later banners and products are not shown, and prices fetched
     * for them find no cell.
     */
    public static final int MAX_SIZE_CONTAINER_HOME = 27;
    /**
     * Static so the scroll offset outlives this instance: onPause stores it and every render posts
     * a scrollTo with it. It stays -1 until the first pause.
     */
    public static int mScrollY = -1;
    /**
     * Static flag set false when the view is created and true when it is destroyed.
     */
    public static boolean amIDestroyed = true;
    /**
     * Kept from onPrepareOptionsMenu so onResume and retry can refresh the cart and notification
     * items after connectivity changes.
     */
    public Menu mMenu;
    private GoogleMap mGoogleMap;
    private PlaceholderView mPlaceholder;
    private LinearLayout mContainer;
    private ScrollView mContentContainer;
    private ArrayList<BannerResponse.BannerDetalheBusca> mBanners;
    /**
     * Three slots for recently viewed products, filled from the left. A null first slot means
     * there is no history, which also makes renderBannersAndProducts put an extra banner at the
     * top of the second container.
     */
    private BuscaResponse.ProdutoDetalheBusca[] mHistoryList = new BuscaResponse.ProdutoDetalheBusca[3];
    private ProdutosPromovidosResponse mPromotedProducts;
    private BuscaResponse mCollectionProducts;
    private LinearLayout mHistoryView;
    private ImageView mHistoryImageLeftView;
    private ImageView mHistoryImageMiddleView;
    private ImageView mHistoryImageRightView;
    private LinearLayout mMapContainerView;
    private SupportMapFragment mMapFragment;
    LinearLayout mNewVisitorView;
    /**
     * Each request handler sets its flag on success and on failure, and startSearch resets all
     * three. When all three are true the data fields are filled and rendering may proceed.
     */
    private boolean mFetchedBanners = false;
    private boolean mFetchedPromotedProducts = false;
    private boolean mFetchedCollectionProducts = false;
    /**
     * True once the current view hierarchy holds the rendered cells. It is reset in onCreateView
     * because a newly inflated view starts empty.
     */
    private boolean mRenderedInView = false;
    /**
     * Cursors into the banner, promoted and collection lists. They advance as cells are added and
     * are reset at each render, so the lists are always consumed from the start.
     */
    private int mCurrentBannerCount = 0;
    private int mCurrentPromotedProductCount = 0;
    private int mCurrentCollectionProductCount = 0;
    /**
     * Incremented for every product cell. Its parity picks the left or right cell layout, so cells
     * alternate sides across calls and across containers.
     */
    private int mCurrentItemSide = 0;
    private boolean argumentsRead;
    private ImageLoader imgLoader;

    public HomeFragment() {
    }

    /**
     * Inflates the home layout, switches the action bar to the home logo and wires the fixed
     * sections before deciding what to show. Offline, only the network-error placeholder appears.
     * Online, data still held from an earlier view of this instance is rendered at once instead of
     * being fetched again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        amIDestroyed = false;
        mRenderedInView = false;

        // Obtém a instância do gerenciador de imagens
        imgLoader = ImageLoader.getInstance();
        Analytics.trackState("NP:EX:Home", null);
        mContainer = (LinearLayout) inflater.inflate(R.layout.home_fragment, null);
        final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(null);
        actionBar.setSubtitle(null);
        actionBar.setLogo(getResources().getDrawable(R.drawable.ic_action_bar_logo_home));
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        setHasOptionsMenu(true);
        setAndConfigureGeneralLayout();
        setAndConfigureSearchButton();
        setAndConfigureDepartmentsButton();
        setAndConfigureNewVisitorCell();
        setAndConfigureHistoryView();
        setAndConfigureMap();

        if (MainActivity.isConnected()) {
            if (mFetchedBanners && mFetchedPromotedProducts &&
                    mFetchedCollectionProducts) {
                renderBannersAndProducts();
            } else {
                startSearch();
            }
            // Reads the locally stored history in the same call and shows the strip only when at
            // least one product exists.
            performProductHistoryRequest();
            final Bundle arguments = getArguments();
            if (arguments != null) {

                if (arguments.getBoolean("fromPush")) {
                    parseIncomingData(arguments);
                }
            }
        } else {
            showNoConnection();
        }

        return mContainer;
    }

    private void parseIncomingData(final Bundle arguments) {

        if (!argumentsRead) {
            argumentsRead = true;
        }

    }

    /**
     * The placeholder gets this fragment as its retry listener, so its retry action ends in retry
     * below.
     */
    private void setAndConfigureGeneralLayout() {
        mContentContainer = (ScrollView) mContainer.findViewById(R.id.home_content_container);
        mContentContainer.setSmoothScrollingEnabled(true);
        mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.home_placeholder);
        mPlaceholder.prepare();
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
    }

    /**
     * Content and placeholder are swapped by visibility. Loading and network error hide the scroll
     * view and change the placeholder state, while showContent hides the placeholder.
     */
    private void showContent() {
        mContentContainer.setVisibility(View.VISIBLE);
        mPlaceholder.setVisibility(View.GONE);
    }

    private void showLoading() {
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
    }

    private void showNoConnection() {
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
    }

    private void setAndConfigureSearchButton() {
        // Tapping the search image expands the activity's search action view rather than opening a
        // new screen.
        ImageButton mBuscaButton = (ImageButton) mContentContainer.findViewById(R.id.home_busca_button);
        mBuscaButton.setBackgroundResource(R.drawable.temp_background_home_search);
        mBuscaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final MainActivity main = (MainActivity) getActivity();
                MenuItemCompat.expandActionView(main.mSearchItem);
            }
        });
    }

    private void setAndConfigureDepartmentsButton() {
        AppButton mHomeDepartmentButton = (AppButton) mContentContainer.findViewById(R.id.home_departments_button);
        mHomeDepartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FragmentTransaction transaction =
                        ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Like the other navigations here, this replaces the whole content container and
                // adds to the back stack, so Back returns to this fragment and its onCreateView
                // runs again.
                transaction.replace(R.id.content_container, new DepartmentsFragment(), "DepartmentsFragment").addToBackStack(null).commit();
            }
        });
    }

    /**
     * Logged-in users get setUnlockDrawer. Visitors see the login cell and setLockDrawer is called
     * instead. The login activity is started with request code 10001, which onActivityResult
     * matches to hide the cell after a successful login.
     */
    private void setAndConfigureNewVisitorCell() {
        if (isUserLoggedIn()) {
            ((MainActivity) getActivity()).setUnlockDrawer(false, true);
        } else {
            mNewVisitorView = (LinearLayout) mContentContainer.
                    findViewById(R.id.home_list_new_visitor_cell_button);
            mNewVisitorView.setVisibility(View.VISIBLE);
            mNewVisitorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(i, 10001);
                }

            });
            ((MainActivity) getActivity()).setLockDrawer(false, true);
        }
    }

    private void setAndConfigureHistoryView() {
        mHistoryView = (LinearLayout) mContentContainer.findViewById(R.id.home_history_view_container);
        mHistoryImageLeftView = (ImageView) mContentContainer.findViewById(R.id.history_image_left);
        mHistoryImageMiddleView = (ImageView) mContentContainer.findViewById(R.id.history_image_middle);
        mHistoryImageRightView = (ImageView) mContentContainer.findViewById(R.id.history_image_right);
        // Any tap on the strip opens the search screen in history mode, whichever image is
        // touched.
        mHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Fragment buscaFragment = new SearchFragment();
                buscaFragment.setArguments(SearchFragment.historicoBundle());
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_container, buscaFragment, "SearhFragment").addToBackStack(null).commit();
            }
        });
    }

    /**
     * Picks image views by how many slots are filled, assuming they fill from the left. One
     * product shows only in the middle view, two fill the left and right views, and three fill all
     * three. Example: history [A, B, null] hides the middle view and shows A on the left and B on
     * the right.
     */
    private void renderHistoryView() {
        mHistoryView.setVisibility(View.VISIBLE);
        final BuscaResponse.ProdutoDetalheBusca productLeft = mHistoryList[0];
        final BuscaResponse.ProdutoDetalheBusca productMiddle = mHistoryList[1];
        final BuscaResponse.ProdutoDetalheBusca productRight = mHistoryList[2];
        if (productRight == null && productMiddle == null) {
            mHistoryImageLeftView.setVisibility(View.GONE);
            mHistoryImageRightView.setVisibility(View.GONE);
            setImageInView(mHistoryImageMiddleView, productLeft.getImagemurl());
        } else if (productRight == null) {
            mHistoryImageMiddleView.setVisibility(View.GONE);
            setImageInView(mHistoryImageLeftView, productLeft.getImagemurl());
            setImageInView(mHistoryImageRightView, productMiddle.getImagemurl());
        } else {
            setImageInView(mHistoryImageLeftView, productLeft.getImagemurl());
            setImageInView(mHistoryImageMiddleView, productMiddle.getImagemurl());
            setImageInView(mHistoryImageRightView, productRight.getImagemurl());
        }
    }

    /**
     * Null or empty URLs are skipped, so the view keeps whatever image its layout gives it.
     */
    private void setImageInView(final ImageView imageView, final String imgUrl) {
        if (imgUrl != null && !imgUrl.equals("")) {
            imgLoader.displayImage(imgUrl, imageView);
        }
    }

    private void setAndConfigureMap() {
        // All gestures and zoom controls are off, so the map acts as a fixed preview of the store
        // position.
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        mapOptions.rotateGesturesEnabled(false);
        mapOptions.scrollGesturesEnabled(false);
        mapOptions.tiltGesturesEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        mapOptions.zoomGesturesEnabled(false);
        mapOptions.zOrderOnTop(true);
        final FragmentManager fm = getChildFragmentManager();
        // Cleared so that onResume fetches the map again from the fragment belonging to this view.
        mGoogleMap = null;
        // A map fragment already attached to the child manager is reused. A new one with the
        // options above is created only when none is found.
        mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance(mapOptions);
            fm.beginTransaction().replace(R.id.map_container, mMapFragment).commit();
        }
        mMapContainerView = (LinearLayout) mContentContainer.findViewById(R.id.home_map_container);
    }

    public enum MapCellType {
        DISABLED, NO_STORE_CLOSE, STORE
    }

    /**
     * Each mode shows exactly one of three buttons. DISABLED offers a dialog to turn location on,
     * NO_STORE_CLOSE opens the physical stores list, and STORE fills the store card, wires the
     * dial and directions actions and centers the map on the store. The store argument is read
     * only in STORE mode, so callers pass null for the others.
     */
    private void setMapMode(final MapCellType newType, final LojasResponse.Loja mClosestStore) {

        final AppButton mapFoundBtn = (AppButton) mMapContainerView.findViewById(R.id.home_list_map_found_button);
        final AppButton mapNotFoundBtn = (AppButton) mMapContainerView.findViewById(R.id.home_list_map_not_found_button);
        final AppButton mapNoStoreBtn = (AppButton) mMapContainerView.findViewById(R.id.home_list_map_no_store);
        final View contentContainer = mMapContainerView.findViewById(R.id.home_map_content_container);
        if (newType == MapCellType.DISABLED) {
            mapNoStoreBtn.setVisibility(View.GONE);
            mapFoundBtn.setVisibility(View.GONE);
            mapNotFoundBtn.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            mapNotFoundBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createNoGpsDialog();
                }
            });
        } else if (newType == MapCellType.NO_STORE_CLOSE) {
            mapNoStoreBtn.setVisibility(View.VISIBLE);
            mapFoundBtn.setVisibility(View.GONE);
            mapNotFoundBtn.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);

            mapNoStoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.content_container, new LojasFisicasFragment(),
                            "MapFragment").addToBackStack(null).commit();
                }
            });
        } else {
            mapNoStoreBtn.setVisibility(View.GONE);
            mapFoundBtn.setVisibility(View.VISIBLE);
            mapNotFoundBtn.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            // In STORE mode the found button is shown but not clickable; the store details below
            // it carry the actions.
            mapFoundBtn.setEnabled(false);

            final AppTextView storeTitle = (AppTextView) mMapContainerView.findViewById(R.id.home_map_store_title);
            final AppTextView storeAddress = (AppTextView) mMapContainerView.findViewById(R.id.home_map_store_address);
            final AppTextView storePhone = (AppTextView) mMapContainerView.findViewById(R.id.home_map_store_phone);
            final View storeDirections = mMapContainerView.findViewById(R.id.home_map_store_directions);

            storeTitle.setText(mClosestStore.getNome());
            storeAddress.setText(mClosestStore.getEndereco());
            // Displays the phone as "(ddd) number", while the dial URI below joins the two parts
            // with no separator. For example, ddd 11 and number 5555 give "tel:115555".
            storePhone.setText("(" + mClosestStore.getTelefoneddd() + ") " + mClosestStore.getTelefonenumero());
            storePhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call. A device with no dialer lands in the catch, which only
                        // logs.
                        final Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + mClosestStore.getTelefoneddd() + mClosestStore.getTelefonenumero()));
                        startActivity(callIntent);
                    } catch (final ActivityNotFoundException activityException) {
                        Log.e("helloandroid dialing example", "Call failed", activityException);
                    }

                }

            });

            storeDirections.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final String uri = "http://maps.google.com/maps?daddr=" + mClosestStore.getLocalizacao().getLatitude()
                            + "," + mClosestStore.getLocalizacao().getLongitude();
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    // Checks for an activity able to open the directions URI first, because
                    // startActivity would throw without one. In that case a toast is shown
                    // instead.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.lojas_fisicas_no_map_app_found),
                                Toast.LENGTH_LONG).show();
                    }

                }

            });

            // The store location is used both for the marker and for a camera at zoom 15 with no
            // tilt or bearing.
            final LatLng latlong = new LatLng(mClosestStore.getLocalizacao().getLatitude(),
                    mClosestStore.getLocalizacao().getLongitude());

            mGoogleMap.addMarker(new MarkerOptions().
                    position(latlong).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_lojas_fisicas_marker)));

            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlong, 15f, 0.0f, 0.0f)));


        }


    }

    /**
     * Lays out the fetched data in a fixed order. The first banner container gets one banner and
     * the first product container two products. The second container takes an extra banner when
     * there is no history, then alternating product pairs and single banners until both sources
     * run out or it is full. Example with 3 banners, 3 promoted, 2 collection products and no
     * history: banner 0; P0, P1; then banner 1, P2, C0, banner 2, C1. C1 loses its divider, and
     * both calls then return false.
     */
    private void renderBannersAndProducts() {

        // Counters restart so a later render, such as one from retry, reads the lists from the
        // beginning.
        mCurrentBannerCount = 0;
        mCurrentPromotedProductCount = 0;
        mCurrentCollectionProductCount = 0;
        mCurrentItemSide = 0;
        mRenderedInView = true;

        final List<ProdutosPromovidosResponse.ProdutoPromovido> produtosPromovidos =
                mPromotedProducts.getProdutospromovidos();
        final List<BuscaResponse.ProdutoDetalheBusca> produtosDeColecao =
                mCollectionProducts.getProdutos();

        final LinearLayout mFirstBannerContainer = (LinearLayout) mContentContainer.
                findViewById(R.id.home_first_banner_container);
        addNextBanner(mFirstBannerContainer);

        final LinearLayout mFirstTwoProductsContainer = (LinearLayout) mContentContainer.
                findViewById(R.id.home_first_two_products_container);
        addNextTwoProducts(mFirstTwoProductsContainer, produtosPromovidos, produtosDeColecao);

        final LinearLayout mSecondTwoProductsContainer = (LinearLayout) mContentContainer.
                findViewById(R.id.home_second_two_products_container);
        if (mHistoryList[0] == null) {
            addNextBanner(mSecondTwoProductsContainer);
        }

        boolean existingProducts, existingBanners;
        do {
            existingProducts = addNextTwoProducts(mSecondTwoProductsContainer,
                    produtosPromovidos, produtosDeColecao);
            existingBanners = addNextBanner(mSecondTwoProductsContainer);
        } while (existingProducts || existingBanners);

        // The scroll is posted so it runs after the new cells are measured and laid out; scrolling
        // at once would use the old content height.
        mContentContainer.post(new Runnable() {
            @Override
            public void run() {
                mContentContainer.scrollTo(0, mScrollY);
            }
        });

        showContent();
        // Prices are requested only now, because renderPrecos finds cells by tag and needs them to
        // exist.
        fetchPrecos();
        mContentContainer.refreshDrawableState();
        mContentContainer.requestLayout();
    }

    /**
     * Adds the banner at the cursor when banners remain and the container is below the cap. The
     * return value, whether one was added, drives the loop in renderBannersAndProducts.
     */
    private boolean addNextBanner(final LinearLayout containerView) {

        boolean toReturn = false;
        if (mCurrentBannerCount < mBanners.size()) {
            if (containerView.getChildCount() < MAX_SIZE_CONTAINER_HOME) {
                containerView.addView(getNextBannerView(mBanners.get(mCurrentBannerCount)));
                mCurrentBannerCount++;
                toReturn = true;
            }
        }

        return toReturn;
    }

    /**
     * A banner click opens a collection search if the banner has a collection, otherwise product
     * detail by SKU, otherwise product detail by product id. With none of the three, the
     * transaction is begun but never committed, so nothing happens.
     */
    private View getNextBannerView(final BannerResponse.BannerDetalheBusca banner) {

        final View bannerView = LayoutInflater.from(getActivity()).
                inflate(R.layout.home_list_banner_cell, null);
        final ImageView imageView = (ImageView) bannerView.findViewById(R.id.banner_image);
        final String imgUrl = banner.getImagemurl();
        setImageInView(imageView, imgUrl);
        bannerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final FragmentTransaction transaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                if (banner.getColecao() != null) {

                    final Fragment searchFragment = new SearchFragment();
                    searchFragment.setArguments(SearchFragment.colecaoBundle(banner.getColecao()));
                    transaction.replace(R.id.content_container, searchFragment, "SearhFragment").
                            addToBackStack(null).commit();
                } else if (banner.getSku() != null) {

                    final Fragment productDetailFragment = new ProductDetailFragment();
                    productDetailFragment.setArguments(ProductDetailFragment.skuBundle(banner.getSku()));
                    transaction.replace(R.id.content_container, productDetailFragment, "ProductDetailFragment").
                            addToBackStack(null).commit();
                } else if (banner.getProdutoid() != null) {

                    final Fragment productDetailFragment = new ProductDetailFragment();
                    productDetailFragment.setArguments(ProductDetailFragment.productIdBundle(banner.getProdutoid()));
                    transaction.replace(R.id.content_container, productDetailFragment, "ProductDetailFragment").
                            addToBackStack(null).commit();
                }

            }

        });
        return bannerView;
    }

    //	Adiciona até dois produtos ao container, primeiro os promovidos e depois
    //	os da coleção. Retorna false quando as listas acabam ou quando o
    //	container já está cheio.
    private boolean addNextTwoProducts(final LinearLayout containerView,
                                       final List<ProdutosPromovidosResponse.ProdutoPromovido> produtos,
                                       final List<BuscaResponse.ProdutoDetalheBusca> produtosDeColecao) {

        // Promoted products are used up before any collection product, and each added cell
        // advances mCurrentItemSide. When both lists run out, the divider of the last cell added
        // during this same call is hidden; if the call added nothing, no divider changes. The cap
        // is checked once before the pair, so a container one below the cap ends one cell over it.
        boolean toReturn = true;

        View productView = null;
        if (containerView.getChildCount() < MAX_SIZE_CONTAINER_HOME) {
            for (int i = 0; i < 2; ++i) {
                if (mCurrentPromotedProductCount < produtos.size()) {
                    final ProdutosPromovidosResponse.ProdutoPromovido produto = produtos.get(mCurrentPromotedProductCount);
                    // Promoted products pass their SKU, so a click opens detail by SKU. Collection
                    // products pass null below and open by product id.
                    productView = getNextProductView(String.valueOf(produto.getSku()), produto.getProdutoid(),
                            produto.getNome(), produto.getImagemurl(),
                            (mCurrentItemSide++) % 2);
                    containerView.addView(productView);
                    mCurrentPromotedProductCount++;
                } else if (mCurrentCollectionProductCount < produtosDeColecao.size()) {
                    final BuscaResponse.ProdutoDetalheBusca produto = produtosDeColecao.get(mCurrentCollectionProductCount);
                    productView = getNextProductView(null, produto.getProdutoid(), produto.getTitulo(),
                            produto.getImagemurl(),
                            (mCurrentItemSide++) % 2);
                    containerView.addView(productView);
                    mCurrentCollectionProductCount++;
                } else {
                    toReturn = false;
                    if (productView != null) {
                        productView.findViewById(R.id.home_product_cell_divider).
                                setVisibility(View.GONE);
                    }
                }
            }
        } else {
            toReturn = false;
        }
        return toReturn;
    }

    /**
     * Side 0 inflates the left cell layout and any other value the right one. The product id
     * becomes the view tag that renderPrecos uses to find this cell again.
     */
    private View getNextProductView(final String sku, final String produtoId,
                                    final String nome, final String imgUrl, final int side) {

        View productView;
        if (side == 0) {
            productView = LayoutInflater.from(getActivity()).
                    inflate(R.layout.home_list_product_cell_left, null);
        } else {
            productView = LayoutInflater.from(getActivity()).
                    inflate(R.layout.home_list_product_cell_right, null);
        }

        productView.setTag(produtoId);
        final TextView tituloTextView = (TextView) productView.findViewById(R.id.item_titulo);

        if (nome != null) {
            tituloTextView.setText(nome);
        }

        final TextView precoDeTextView = (TextView) productView.findViewById(R.id.item_preco_de);
        final TextView precoPorTextView = (TextView) productView.findViewById(R.id.item_preco_por);
        final TextView precoParcelasTextView = (TextView) productView.findViewById(R.id.item_preco_parcelas);

        // The strike-through is cleared because renderPrecos may set it. Until prices
        // arrive, the cell shows only the "check price" text.
        precoDeTextView.setPaintFlags(precoDeTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        precoDeTextView.setVisibility(View.VISIBLE);
        precoPorTextView.setVisibility(View.VISIBLE);
        precoParcelasTextView.setVisibility(View.VISIBLE);

        // Until prices arrive, only the first price view is visible, holding the check-price text;
        // the other two are hidden.
        precoDeTextView.setText(getActivity().getResources().getString(R.string.search_result_check_price));
        precoPorTextView.setVisibility(View.GONE);
        precoParcelasTextView.setVisibility(View.GONE);

        final ImageView imageView = (ImageView) productView.findViewById(R.id.item_image);
        setImageInView(imageView, imgUrl);
        productView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The title switches to the pressed color before navigating, marking the product
                // as opened while this view lives.
                tituloTextView.setTextColor(getResources().getColor(R.color.color_busca_list_cell_titulo_pressed));
                final Fragment productDetailFragment = new ProductDetailFragment();
                if (sku != null) {
                    productDetailFragment.setArguments(ProductDetailFragment.skuBundle(sku));
                } else {
                    productDetailFragment.setArguments(ProductDetailFragment.productIdBundle(produtoId));
                }
                FragmentTransaction transaction =
                        getActivity().
                                getSupportFragmentManager().
                                beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.content_container, productDetailFragment,
                        "ProductDetailFragment").addToBackStack(null).commit();
            }

        });
        return productView;
    }

    //	Carrega a lista de preços na lista e para os produtos previamente obtidos
    private void renderPrecos(final PrecoResponse[] precos) {

        // Finds each price's cell by its product-id tag and skips prices with no cell, such as
        // products past the container cap. When one id tags several cells, findViewWithTag returns
        // only the first it meets, so only that cell is updated.
        final Resources res = getActivity().getResources();

        for (final PrecoResponse preco : precos) {
            final View productView = mContentContainer.
                    findViewWithTag(String.valueOf(preco.getProdutoid()));
            if (productView != null) {
                final TextView precoDeTextView = (TextView) productView.
                        findViewById(R.id.item_preco_de);
                final TextView precoPorTextView = (TextView) productView.
                        findViewById(R.id.item_preco_por);
                final TextView precoParcelasTextView = (TextView) productView.
                        findViewById(R.id.item_preco_parcelas);

                if (preco.isDisponivel()) {

                    final String precoDe = preco.getPrecode();
                    final String precoPor = preco.getPrecopor();

                    precoPorTextView.setVisibility(View.VISIBLE);
                    precoParcelasTextView.setVisibility(View.VISIBLE);

                    precoPorTextView.setTextColor(res.getColor(R.color.color_busca_list_cell_preco_por));
                    precoPorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimension(R.dimen.search_list_cell_preco_por));

                    // Equal old and new prices hide the old one; otherwise the old price is shown
                    // struck through. Example: de "199,90" and por "149,90" show 199,90 crossed
                    // out next to 149,90.
                    if (precoDe.equals(precoPor)) {

                        precoDeTextView.setText("");
                        precoDeTextView.setVisibility(View.GONE);
                    } else {

                        precoDeTextView.setText(precoDe);
                        precoDeTextView.setPaintFlags(precoDeTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    precoPorTextView.setText(precoPor);

                    // The installment text from the response is shown after an "ou " prefix.
                    final String parcelas = String.format("ou %s", preco.getParcelamento());
                    precoParcelasTextView.setText(parcelas);

                } else {

                    // Unavailable products reuse the two price views for the unavailable text and
                    // a warning with its own color and size. The installment view is hidden.
                    precoDeTextView.setText(getActivity().
                            getResources().getString(R.string.search_result_unavailable));

                    precoPorTextView.setText(getActivity().
                            getResources().getString(R.string.search_result_unavailable_warn));
                    precoPorTextView.setTextColor(res.getColor(R.color.color_busca_list_cell_unavailable_warn));
                    precoPorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            res.getDimension(R.dimen.search_list_cell_unavailable_warn));

                    precoPorTextView.setVisibility(View.VISIBLE);
                    if (precoParcelasTextView != null) {
                        precoParcelasTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The cart item is shown and enabled only when connected. The notification item is changed
     * only for logged-in users, so for visitors it keeps the state from the menu definition.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        if (MainActivity.isConnected()) {
            menu.findItem(R.id.action_bar_cart).setVisible(true).setEnabled(true);
            if (isUserLoggedIn()) {
                menu.findItem(R.id.action_bar_notification).setVisible(true).setEnabled(true);
            }
        } else {
            menu.findItem(R.id.action_bar_cart).setVisible(false);
            if (isUserLoggedIn()) {
                menu.findItem(R.id.action_bar_notification).setVisible(false);
            }
        }
        mMenu = menu;
    }

    @Override
    public void onDestroyView() {
        // Location updates are removed here as well as in onPause. The action bar gets back the
        // default logo that onCreateView replaced with the home logo.
        final LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(this);
        amIDestroyed = true;
        final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setLogo(getResources().getDrawable(R.drawable.ic_action_bar_logo));
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // If the map is not ready yet, getMap returns null and the method returns early. This
        // skips the location request, the badges and the menu refresh until a later resume. Once
        // obtained, the map uses this fragment as its info window adapter.
        super.onResume();

        if (MainActivity.isConnected()) {
            if (mGoogleMap == null) {

                mGoogleMap = mMapFragment.getMap();
                if (mGoogleMap == null) {
                    return;
                }
                mGoogleMap.setMyLocationEnabled(false);
                mGoogleMap.setInfoWindowAdapter(this);

            }

            // Location tracking starts on every resume and onPause removes it, so updates run only
            // while the fragment is resumed.
            getUserCoordinates();
            ((MainActivity) getActivity()).updateBadges();
        } else {
            showNoConnection();
            ((MainActivity) getActivity()).setLockDrawer(false, true);
        }
        if (mMenu != null) {
            onPrepareOptionsMenu(mMenu);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position in the static field, so the next render returns to it even in
        // a new instance.
        mScrollY = mContentContainer.getScrollY();
        final LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(this);
    }


    @Override
    public View getInfoContents(final Marker arg0) {
        return null;
    }

    /**
     * Returning a hidden empty view instead of null makes the map use it as the whole info window.
     * Tapping the marker then shows nothing, and getInfoContents is not consulted.
     */
    @Override
    public View getInfoWindow(final Marker arg0) {
        final View toReturn = new View(getActivity());
        toReturn.setVisibility(View.GONE);
        return toReturn;
    }


    /**
     * Resets the fetched flags and fires the three requests without waiting. Completion order does
     * not matter, because each handler reports to synchronizeResults.
     */
    public void startSearch() {

        showLoading();
        Log.d(LOG_TAG, "startSearch");
        mFetchedBanners = false;
        mFetchedPromotedProducts = false;
        mFetchedCollectionProducts = false;
        performBannerRequest();
        performProdutosPromovidosRequest();
        performCollectionProductsRequest();
    }

    private boolean performBannerRequest() {
        final BannerProvider provider = new BannerProvider(getActivity());
        final BannerRequest mBannerRequest = new BannerRequest();
        provider.get(mBannerRequest, bannerHandler(provider));
        return true;
    }

    private boolean performProdutosPromovidosRequest() {
        final ProdutosPromovidosProvider provider = new ProdutosPromovidosProvider(getActivity());
        final ProdutosPromovidosRequest mRequest = new ProdutosPromovidosRequest();
        provider.get(mRequest, produtosPromovidosHandler(provider));
        return true;
    }

    /**
     * The provider returns the history in the same call, and it replaces the three-slot array. The
     * strip is shown only when the first slot holds a product.
     */
    private void performProductHistoryRequest() {
        final ProdutoHistoricoProvider provider = new ProdutoHistoricoProvider(getActivity());
        mHistoryList = provider.getLastThreeProducts();
        if (mHistoryList[0] != null) {
            renderHistoryView();
        }
    }

    private void performCollectionProductsRequest() {
        final BuscaProvider provider = new BuscaProvider(getActivity());
        final BuscaColecaoRequest request = new BuscaColecaoRequest();
        // Requests the home collection with an rpp of 30, in the request's default order.
        request.setRpp(30);
        request.setColecaoId(HOME_COLECAO_ID);
        request.setOrdem(request.getOrdemPadrao());

        provider.post(request, false, collectionProductsHandler(provider));
    }

    //	Faz o fetching da lista de precos para os produtos obtidos para a Home
    private void fetchPrecos() {

        // A set removes ids found in both lists, so each product's price is requested once.
        final Set<String> produtoIds = new HashSet<String>();
        for (final ProdutosPromovidosResponse.ProdutoPromovido produto :
                mPromotedProducts.getProdutospromovidos()) {
            produtoIds.add(produto.getProdutoid());
        }

        for (final BuscaResponse.ProdutoDetalheBusca produto : mCollectionProducts.getProdutos()) {
            produtoIds.add(produto.getProdutoid());
        }

        final PrecoRequest request = new PrecoRequest();
        request.setProdutoids(produtoIds);
        request.setMarketplace(false);
        final PrecoProvider provider = new PrecoProvider(getActivity());
        provider.get(request, precosHandler(provider));
    }

    /**
     * A null parse result and a failure both leave an empty banner list. A banner problem
     * therefore does not block rendering; the products simply appear without banners between them.
     */
    private ResourceParserHandler bannerHandler(final BannerProvider provider) {
        return new ResourceParserHandler() {

            @Override
            public void onSuccess(final Object resource) {
                mBanners = (ArrayList<BannerResponse.BannerDetalheBusca>) provider.getParsedObject(resource);
                if (mBanners == null) {
                    mBanners = new ArrayList<BannerResponse.BannerDetalheBusca>();
                }
                mFetchedBanners = true;
                synchronizeResults();
            }

            @Override
            public void onFailure(final String errorMessage) {
                mBanners = new ArrayList<BannerResponse.BannerDetalheBusca>();
                mFetchedBanners = true;
                synchronizeResults();
            }

        };
    }

    /**
     * Each of the three handlers calls this after setting its flag. The render runs only on the
     * call that finds all three set, which is the call from whichever response arrives last.
     * synchronized keeps two handlers from running this check at the same moment.
     */
    private synchronized void synchronizeResults() {
        if (mFetchedBanners && mFetchedPromotedProducts &&
                mFetchedCollectionProducts) {
            renderBannersAndProducts();
        }
    }

    private ResourceParserHandler produtosPromovidosHandler(final ProdutosPromovidosProvider provider) {
        return new ResourceParserHandler() {

            @Override
            public void onSuccess(final Object resource) {
                mPromotedProducts = provider.getParsedObject(resource);
                mFetchedPromotedProducts = true;
                synchronizeResults();
            }

            // On failure, an empty response with an empty list is stored, so the render can go
            // ahead with banners and collection products alone.
            @Override
            public void onFailure(final String errorMessage) {

                mPromotedProducts = new ProdutosPromovidosResponse();
                mPromotedProducts.setProdutospromovidos(new ArrayList<ProdutosPromovidosResponse.ProdutoPromovido>());
                mFetchedPromotedProducts = true;
                synchronizeResults();
            }

        };
    }

    private ResourceParserHandler collectionProductsHandler(final BuscaProvider provider) {
        return new ResourceParserHandler() {

            @Override
            public void onSuccess(final Object resource) {
                mCollectionProducts = provider.getParsedObject(resource);
                mFetchedCollectionProducts = true;
                synchronizeResults();
            }

            // On failure, an empty product list is stored, so promoted products and banners still
            // render.
            @Override
            public void onFailure(final String errorMessage) {
                mCollectionProducts = new BuscaResponse();
                mCollectionProducts.setProdutos(new ArrayList<BuscaResponse.ProdutoDetalheBusca>());
                mFetchedCollectionProducts = true;
                synchronizeResults();
            }

        };
    }

    private ResourceParserHandler precosHandler(final PrecoProvider provider) {
        return new ResourceParserHandler() {

            @Override
            public void onSuccess(final Object resource) {
                renderPrecos(provider.getParsedObject(resource));
            }

            // A price failure is only logged; cells keep their check-price text.
            @Override
            public void onFailure(final String errorMessage) {
                Log.w(LOG_TAG, String.format("Prices fetch failed. %s", errorMessage));
            }

        };
    }

    /**
     * Called from the placeholder's retry action; offline it does nothing. If everything is
     * fetched and this view already holds the cells, it only shows the content. If everything is
     * fetched but not yet rendered here, it reloads history first, because the render reads
     * mHistoryList[0] to place banners. If data is missing, it starts all requests again.
     */
    @Override
    public void retry() {
        if (MainActivity.isConnected()) {
            if (mFetchedBanners && mFetchedPromotedProducts &&
                    mFetchedCollectionProducts) {
                if (mRenderedInView) {
                    showContent();
                } else {
                    performProductHistoryRequest();
                    renderBannersAndProducts();
                }
            } else {
                startSearch();
            }
            if (mMenu != null) {
                onPrepareOptionsMenu(mMenu);
            }
        }
    }

    public boolean isUserLoggedIn() {
        return SecurityService.getInstance().isLogged();
    }

    /**
     * With both GPS and network providers off, the map cell switches straight to DISABLED.
     * Otherwise updates are requested from both providers with zero minimum time and distance, and
     * the first fix from either one ends all updates in onLocationChanged.
     */
    private void getUserCoordinates() {

        // Adquire uma instância de LocationManager do android para registrar a
        // posição do usuário e checar o status do gps.
        final LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Verificar se o provider está ativo
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // não foi possivel obter a localicação
            setMapMode(MapCellType.DISABLED, null);
        } else {
            final Criteria criteria = new Criteria();

            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0, 0, this);

            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }

    }

    /**
     * Updates are removed first, so only the first fix is used for the lookup. A null store answer
     * selects NO_STORE_CLOSE and a lookup failure selects DISABLED.
     */
    @Override
    public void onLocationChanged(Location location) {

        final LocationManager lm = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        lm.removeUpdates(this);
        final LojasProvider provider = new LojasProvider(getActivity());
        provider.getClosestStore(location.getLatitude(), location.getLongitude(),
                new ResourceParserHandler() {

                    @Override
                    public void onSuccess(final Object resource) {
                        if (resource != null) {
                            setMapMode(MapCellType.STORE, (LojasResponse.Loja) resource);
                        } else {
                            setMapMode(MapCellType.NO_STORE_CLOSE, null);
                        }
                    }

                    @Override
                    public void onFailure(final String errorMessage) {
                        setMapMode(HomeFragment.MapCellType.DISABLED, null);
                    }

                });

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Either provider turning off switches the cell to DISABLED, even while the other provider
        // is still on.
        setMapMode(HomeFragment.MapCellType.DISABLED, null);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // A provider that comes back, here or when its status turns AVAILABLE below, is registered
        // again with zero interval and distance.
        final LocationManager lm = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        lm.requestLocationUpdates(provider, 0, 0, this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == LocationProvider.AVAILABLE) {
            final LocationManager lm = (LocationManager) getActivity().getSystemService(
                    Context.LOCATION_SERVICE);
            lm.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    /**
     * Builds a custom dialog: cancel only dismisses it, while accept opens the system location
     * settings and dismisses it. Returning from the settings screen resumes this fragment, and
     * onResume reads the location again.
     */
    private void createNoGpsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        final View locationActivateDialogView =
                inflater.inflate(R.layout.dialog_location_activate, null);
        final AlertDialog mLocationActivateDialog = builder.
                setView(locationActivateDialogView).
                create();

        final Button mCancelButton = (Button) locationActivateDialogView.
                findViewById(R.id.activate_location_cancel);
        final Button mAcceptButton = (Button) locationActivateDialogView.
                findViewById(R.id.activate_location_accept);

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLocationActivateDialog.dismiss();
            }

        });

        mAcceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                mLocationActivateDialog.dismiss();
            }

        });

        mLocationActivateDialog.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // 10001 is the code used when the login cell starts LoginActivity; only a successful
        // result hides the cell and refreshes the badges. The cell is assigned only when the user
        // was a visitor at view creation, which is the only case that can start this request.
        if ((requestCode == 10001) &&
                (resultCode == Activity.RESULT_OK)) {
            ((MainActivity) getActivity()).updateBadges();
            mNewVisitorView.setVisibility(View.GONE);
        }
    }

}
