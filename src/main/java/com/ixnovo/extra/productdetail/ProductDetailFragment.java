/*
 * Shows one product's detail screen and drives everything a shopper can do on it. onCreateView
 * looks up and wires every view through the setAndConfigure methods, and onResume then picks the
 * loading path. That path is a full fetch, a price-only refresh, or nothing while a login attempt
 * is in progress. Data flows fetchData, then fetchPrices, then parseProductDetailInfo, then
 * setSelectedSku, which updates prices, availability, the CEP freight box, the seller line, the
 * image carousel and analytics. Fields shared across these steps (the detail, the price array, the
 * selected SKU, the CEP strings and the mSelectSkuBefore flags) let an action resume after the
 * user picks a SKU or logs in.
 */
package com.ixnovo.extra.productdetail;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.zenravio.models.providers.EnderecoProvider;
import br.com.zenravio.models.providers.FreteProvider;
import br.com.zenravio.models.providers.PrecoProvider;
import br.com.zenravio.models.providers.ProdutoDetalheProvider;
import br.com.zenravio.models.providers.ProdutoHistoricoProvider;
import br.com.zenravio.models.providers.WishListProvider;
import br.com.zenravio.models.providers.request.EnderecoPorCepRequest;
import br.com.zenravio.models.providers.request.FreteRequest;
import br.com.zenravio.models.providers.request.PrecoRequest;
import br.com.zenravio.models.providers.request.ProdutoDetalheRequest;
import br.com.zenravio.models.providers.request.WishListPOSTRequest;
import br.com.zenravio.models.providers.response.BuscaResponse;
import br.com.zenravio.models.providers.response.EnderecoPorCepResponse;
import br.com.zenravio.models.providers.response.FreteResponse;
import br.com.zenravio.models.providers.response.PrecoResponse;
import br.com.zenravio.models.providers.response.ProdutoDetalheResponse;
import br.com.zenravio.models.providers.response.WishlistPOSTResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.adobe.mobile.Analytics;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.cart.ExtendedWarrantyActivity;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.CepDialog;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.ScreenSlidePagerAdapter;
import com.ixnovo.extra.login.LoginActivity;
import com.ixnovo.extra.productdetail.characteristics.ProductDetailCharacteristicsFragment;
import com.ixnovo.extra.productdetail.installments.ProductDetailInstallmentsFragment;
import com.ixnovo.extra.productdetail.reviews.ProductNewReviewActivity;
import com.ixnovo.extra.productdetail.reviews.ProductReviewsFragment;
import com.ixnovo.extra.productdetail.seller.ProductDetailSellerDetailFragment;
import com.ixnovo.extra.productdetail.seller.ProductDetailSellerFragment;
import com.ixnovo.extra.search.SearchFragment;
import com.ixnovo.extra.utils.AddToCartHelper;
import com.ixnovo.extra.utils.Helper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Fragment that also listens for CEP dialog buttons, placeholder retries, the user's saved CEP and
 * add-to-cart completion, so results of several async helpers all come back here.
 */
public class ProductDetailFragment extends DataFetchingFragment implements CepDialog.CepDialogListener, PlaceholderView.RetryListener, Helper.UserCepListener, AddToCartHelper.AddToCartHelperListener {
	
	/**
	 * Argument key read by isDataAlreadyFetched; set through productIdBundle.
	 */
	private static final String EXTRAS_KEY_PRODUCT_ID = "produtoId";
	/**
	 * Argument key read by isDataAlreadyFetched before the product id key, so a SKU argument takes
	 * priority when both are present.
	 */
	private static final String EXTRAS_KEY_SKU = "sku";
	private String 						mProductId;
	private LinearLayout 				mContainer;
	private LinearLayout 				mDescriptionContainer;
	private AppTextView 				mDescriptionTextView;
	private AppTextView 				mDetailsTextView;
	private ViewPager 					mCarousel;
	/**
	 * Scroll offset saved just before a subscreen replaces this one; parseProductDetailInfo
	 * restores it only when it is above zero, so the initial -1 means nothing to restore.
	 */
	private int 						mLastPositionScroll = -1;
	private ImageView 					mDescriptionArrow;
	/**
	 * Whether the details text is expanded; flipped only when the toggle animation ends, so
	 * listeners that run during the animation still see the old state.
	 */
	private boolean 					isDetailsOpened = false;
	/**
	 * Guards the description click so a second tap while the details animation runs is ignored.
	 */
	private boolean 					isAnimating = false;
	private CirclePageIndicator 		mIndicator;
	private Spinner 					mSkuSelectionSpinner;
	private LinearLayout 				mPricesContainer;
	private AppTextView 				mNewPriceTextView;
	private AppTextView 				mOldPriceTextView;
	private AppTextView 				mInstallmentTextView;
	private AppButton 					mAddToCartButton;
	private LinearLayout 				mCalculateDelivaryTaxButton;
	private AppButton 					mAddToWishlistButton;
	private LinearLayout 				mUnavailableProductWarningContainer;
	private LinearLayout 				mCepContainer;
	private LinearLayout				mCepEditImageContainer;
	private AppTextView 				mCepNumber;
	private AppTextView 				mCepDeliveryTax;
	private AppTextView 				mCepDeliveryDate;
	private AppTextView 				mCepDescription;
	private LinearLayout 				mReviewsContainer;
	RatingBar 							mReviewsRating;
	AppTextView                         mReviewsTextView;
	AppTextView 						mReviewsNumberTextView;
	private LinearLayout 				mCharacteristicsContainer;
	private LinearLayout 				mInstallmentsContainer;
	/**
	 * True once a SKU counts as chosen: picked in the spinner, passed in as an argument, or
	 * implied because the spinner is hidden for a single SKU. Add-to-cart, wishlist and freight
	 * buttons require it.
	 */
	private boolean 					manuallySelectedSku = false;
	private LinearLayout 				mSoldByContainer;
	private LinearLayout 				mFirstReviewContainer;
	private LinearLayout 				mOthersByContainer;
	/**
	 * Parsed product detail; null until the first detail request succeeds, and
	 * isDataAlreadyFetched uses that to decide whether to refetch.
	 */
	private ProdutoDetalheResponse 		mProductDetail;
	/**
	 * Prices for all SKUs of the product, loaded by fetchPrices; the lookup helpers search this
	 * array by SKU code.
	 */
	private PrecoResponse[] 			mProductDetailPrices;
	/**
	 * Code of the SKU currently shown, as a string, compared against the string form of each
	 * numeric SKU code.
	 */
	private String 						mSelectedSku;
	private LinearLayout 				mCepFreteContainer;
	private LinearLayout 				mCepFreteErroContainer;
	private AppTextView 				mCepErrorText;
	/**
	 * Error message from the freight response, shown by setFreteErro when isCepWithError is set.
	 */
	private String                      mCepErrorStr;
	/**
	 * Formatted CEP the freight box shows; once non-null, setSelectedSku looks up freight directly
	 * instead of waiting for the button.
	 */
	private String mCepNumberStr;
	private String mCepLocalityStr;
	private String mCepDeliveryTaxStr;
	private String mCepDeliveryDateStr;
	/**
	 * Starts true; setSelectedSku clears it when no CEP is known and collapses the box, so
	 * renderCep runs its open animation exactly once when a CEP arrives.
	 */
	private boolean isCepSettledOpened = true;
	private boolean isCepWithError = false;
	private ActionBar                       actionBar;
	private Menu                            mMenu;
	private PlaceholderView 				mPlaceholder;
	private ScrollView mContentContainer;
	/**
	 * Set when the wishlist button was tapped before a SKU was chosen; the spinner listener then
	 * finishes the wishlist add.
	 */
	private boolean mSelectSkuBeforeAddToWishlist = false;
	/**
	 * Set when add-to-cart was tapped before a SKU was chosen; the spinner listener then retries
	 * addToCart.
	 */
	private boolean mSelectSkuBeforeAddToCart = false;
	/**
	 * Set when the freight button was tapped before a SKU was chosen; the spinner listener then
	 * opens the CEP dialog or runs the lookup.
	 */
	private boolean mSelectSkuBeforeCepDialog = false;
	private LinearLayout mSoldBySellerContainer;
	/**
	 * Availability of the selected SKU, written by setIsProductUnavailable and read by the spinner
	 * listener and onUserCepFetched.
	 */
	private boolean isProductAvailable;
	
    /**
     * Height and text layout of the wishlist button: Normal for available products, TwoLines with
     * a secondary caption when the product is unavailable.
     */
    private enum WishlistButtonMode {
    	Normal,
    	TwoLines,
    }

	/**
	 * Which action handleSuccessfulLogin resumes after a login started from this screen.
	 */
	private enum WishlistTryLoginMode {
		SKU,
		FirstReview
	}
    
	/**
	 * Mode and argument saved by tryLogin so the original action can run once login succeeds.
	 */
	private WishlistTryLoginMode mTryLoginMode;
	private String mTryLoginArg;
	/**
	 * True between tryLogin and its outcome; onResume clears it instead of refetching, so
	 * returning from a login screen does not reload data.
	 */
	private boolean mIsLoggingIn = false;
	
	private PagerAdapter mPagerAdapter;
	private AppTextView mSoldBySellerTextView;
	private LinearLayout mSoldBySecondaryTextContainer;
	private AppTextView mOthersByTextView;
	/**
	 * When true, shouldConsumeOnBackPressed skips its login-placeholder handling.
	 */
	private boolean mForceOnBackPressed = false;
	
	/**
	 * Builds the arguments that open the screen by product id; with no SKU argument the first SKU
	 * is selected after loading.
	 */
	public static Bundle productIdBundle(String productId) {
		Bundle extras = new Bundle();
		extras.putString(EXTRAS_KEY_PRODUCT_ID, productId);
		return extras;
	}

    /**
     * Builds the arguments that open the screen on a given SKU; isDataAlreadyFetched then marks it
     * as already chosen.
     */
    public static Bundle skuBundle(String sku) {
    	Bundle extras = new Bundle();
    	extras.putString(EXTRAS_KEY_SKU, sku);
        return extras;
    }

	/**
	 * Inflates the layout and runs each setAndConfigure step; the general layout step must run
	 * first because later steps scroll mContentContainer through letAnimationOpen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so onPrepareOptionsMenu is called and the share item can be toggled.
		setHasOptionsMenu(true);
		
		mContainer = (LinearLayout) inflater.inflate(R.layout.product_detail_fragment, null);
		// Casts the host to MainActivity, so the fragment only works inside that activity.
		actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.product_detail_action_bar_title);
        actionBar.setSubtitle(null);
		
		// Init and config layout 
		setAndConfigureGeneralLayout();
		// The remaining steps only look up views and attach listeners; content arrives later
		// through parseProductDetailInfo.
		setAndConfigureDescriptionAndDetails();
		setAndConfigureSpinner();
		setAndConfigurePricesAndInstallments();
		setAndConfigureButtons();
		setAndConfigureUnavailableProduct();
		setAndConfigureCep();
		setAndConfigureFirstReview();
		setAndConfigureReviews();
		setAndConfigureCharacteristics();
		setAndConfigureInstallments();
		setAndConfigureSoldBy();
		setAndConfigureOthersBy();
		
		return mContainer;
	}

	/**
	 * Hides the drawer toggle and then chooses the data path: skip while a login attempt is
	 * running, load everything when no matching detail is held, otherwise refresh only prices.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
		
		// Returning from a login attempt: the login handler resumes the saved action, so nothing
		// is refetched here.
		if (mIsLoggingIn) {
			mIsLoggingIn = false;
		}
		else if ( !isDataAlreadyFetched()) {
			fetchData();
		}
		else {
			// Detail already held for this product id; fetching prices still runs
			// parseProductDetailInfo, which repaints the view recreated after a subscreen.
			fetchPrices();
		}
	}
	
	/**
	 * Keeps the menu so the show and hide state methods can toggle the share item, which stays off
	 * until content is visible.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		mMenu = menu;
		
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
		
		mMenu.findItem(R.id.action_bar_cart).setVisible(true).setEnabled(true);
        mMenu.findItem(R.id.action_bar_search).setVisible(true).setEnabled(true);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Share sends the product name plus a product link built from the selected SKU as plain
		// text through a chooser.
		if(item.getItemId()==R.id.action_bar_share) {
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_TITLE, mProductDetail.getNome());
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mProductDetail.getNome());
			sharingIntent.putExtra(Intent.EXTRA_TEXT, mProductDetail.getNome() + " \r\n " + String.format("http://product.store.example/%s", mSelectedSku));
			sharingIntent.setType("text/plain");
			sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Request code 10050 matches no branch in onActivityResult, so returning from the
			// chooser only re-enables the up arrow there.
			startActivityForResult(Intent.createChooser(sharingIntent, "Compartilhe o Produto"),10050);
		}
        return super.onOptionsItemSelected(item);
    }

	// ---------------------------------------------------------------------------------------------
	// General layout
	// ---------------------------------------------------------------------------------------------

	private void setAndConfigureGeneralLayout() {
		// Init layout elements
		mContentContainer = (ScrollView) mContainer.findViewById(R.id.product_detail_content_container);
		// Placeholder covers loading, network error, not found and login-required states;
		// preparePlaceholder sets its texts and buttons.
		mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.product_detail_placeholder);

		// Configs
		preparePlaceholder();
	}
	
	/**
	 * Public because the host and the login and cart callbacks call it to leave a placeholder
	 * state; the share item only exists once the menu is prepared, hence the null check.
	 */
	public void showContent() {
		mContentContainer.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
		if(mMenu!=null)
			mMenu.findItem(R.id.action_bar_share).setVisible(true);
	}

	/**
	 * Each placeholder state hides the scroll content and the share item, since no product is on
	 * screen to share.
	 */
	private void showLoading() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
		if(mMenu!=null)
			mMenu.findItem(R.id.action_bar_share).setVisible(false);
	}
	
	/**
	 * Shown when MainActivity reports no connection; its retry button calls retry through the
	 * RetryListener set in preparePlaceholder.
	 */
	private void showNoConnection() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
		if(mMenu!=null)
			mMenu.findItem(R.id.action_bar_share).setVisible(false);
	}

	/**
	 * Shown when the detail or price request fails.
	 */
	private void showNoResult() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_RESULTS);

		if(mMenu!=null)
			mMenu.findItem(R.id.action_bar_share).setVisible(false);
	}

	/**
	 * Shown when automatic login fails; its button opens LoginActivity with request code 10001.
	 */
	private void showNotLogged() {
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_LOGIN);
		
		if(mMenu!=null)
			mMenu.findItem(R.id.action_bar_share).setVisible(false);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Description and details
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigureDescriptionAndDetails() {
		// Init Layout elements
		mDescriptionContainer = (LinearLayout) mContainer.findViewById(R.id.product_detail_item_description_container);
		// The description view holds the product name and the details view holds the long
		// description, as set in parseProductDetailInfo.
		mDescriptionTextView = (AppTextView) mContainer.findViewById(R.id.product_detail_decription_text);
		mDescriptionArrow = (ImageView) mContainer.findViewById(R.id.product_detail_description_arrow_down);
		mCarousel = (ViewPager) mContainer.findViewById(R.id.product_detail_gallery);
        
        // Setting the viewpager margins
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int mScreenWidthPixels = mDisplayMetrics.widthPixels;
        int mPagerMargin = -(int)(mScreenWidthPixels * 0.45);
        mCarousel.setPageMargin(mPagerMargin);
        // Keeps two pages on each side of the current one alive, which the overlapping margin
        // leaves partly visible.
        mCarousel.setOffscreenPageLimit(2);
        
        mDetailsTextView = (AppTextView) mContainer.findViewById(R.id.product_detail_details_text);
        mIndicator = (CirclePageIndicator) mContainer.findViewById(R.id.page_indicator);
        // Indicator is only attached to the pager when a SKU has more than one image, see
        // setSelectedSku.
        mIndicator.setFillColor(getResources().getColor(R.color.COLOR_SWATCH_RED));
        // Init listeners
        setDetailsAnimation();
        
        // Nudges the scroll view once after setup; see letAnimationOpen.
        letAnimationOpen();
    }

    /**
     * Tapping the description row expands or collapses the details text with a vertical animation
     * and rotates the arrow, ignoring taps while one animation is running.
     */
    private void setDetailsAnimation() {

		mDescriptionContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isAnimating) {
				    isAnimating = true;
					// Asks the helper for the opposite of the current state: opening when closed,
					// closing when open.
					mDetailsTextView.startAnimation(Helper.VerticalOpenAnimation(mDetailsTextView, !isDetailsOpened, new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							isAnimating = true;
							// Arrow rotates 0 to 180 when opening and 180 to 0 when closing, over
							// 300 ms alongside the text animation.
							final float initialValue = (isDetailsOpened)?180:0;
							ObjectAnimator.ofFloat(mDescriptionArrow, "rotation",
									initialValue, 180-initialValue)
									.setDuration(300).start();
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// State flips only here, so a toggle that never finishes leaves both
							// flags as they were.
							isDetailsOpened = !isDetailsOpened;
							isAnimating = false;
						}
					}));	
					// Nudges the scroll view as the animation starts.
					letAnimationOpen();
				}
			}
		});
	}

	private void setProductDescriptionText(String description) {
		mDescriptionTextView.setText(description);
	}

	private void setProductDetailText(String sugestedUse) {
		mDetailsTextView.setText(sugestedUse);
	}
	
	// ---------------------------------------------------------------------------------------------
	// SKUs Spinner
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigureSpinner() {
		// Init Layout elements
		mSkuSelectionSpinner = (Spinner) mContainer.findViewById(R.id.product_detail_skus_spinner);
	}
	
	/**
	 * Installed by parseProductDetailInfo only when the product has more than one SKU.
	 */
	private void setSpinnerOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mSkuSelectionSpinner.setOnItemSelectedListener(listener);
	}
	
	/**
	 * INVISIBLE keeps the spinner's space in the layout; marking the SKU as chosen lets single-SKU
	 * products use the action buttons without a selection step.
	 */
	private void hideSpinner() {
		mSkuSelectionSpinner.setVisibility(View.INVISIBLE);
		manuallySelectedSku = true;				
	}
	
	// ---------------------------------------------------------------------------------------------
	// Prices and installments
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigurePricesAndInstallments() {
		// Init Layout elements
		mPricesContainer = (LinearLayout) mContainer.findViewById(R.id.product_detail_prices_container);
		// Old and new price views are filled per SKU by setSelectedSku through setPriceText.
		mNewPriceTextView = (AppTextView) mContainer.findViewById(R.id.product_detail_new_price_text_view);
		mOldPriceTextView = (AppTextView) mContainer.findViewById(R.id.product_detail_old_price_text_view);
		mInstallmentTextView = (AppTextView) mContainer.findViewById(R.id.product_detail_installments_text_view);

		// Config
		mOldPriceTextView.setPaintFlags(mOldPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Clears the old price when it equals the new one, so no crossed-out value appears without a
	 * discount; both strings must be non-null because equals is called on the old one.
	 */
	private void setPriceText(String oldPriceStr, String newPriceStr) {
		if (oldPriceStr.equals(newPriceStr)) {
			mOldPriceTextView.setText("");
		}
		else {
			mOldPriceTextView.setText(oldPriceStr);
		}
		mNewPriceTextView.setText(newPriceStr);
	}
	
	private void setInstallmentText(String installmentStr) {
		mInstallmentTextView.setText(installmentStr);
	}
	
	/**
	 * INVISIBLE rather than GONE, so the layout below does not jump when availability changes.
	 */
	private void hidePricesContainer() {
		mPricesContainer.setVisibility(View.INVISIBLE);
	}

	private void showPricesContainer() {
		mPricesContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Used when the only SKU is unavailable: removes the whole SKU and price block and still marks
	 * the SKU chosen through hideSpinner.
	 */
	private void hideSpinnerAndPrices() {
		mContainer.findViewById(R.id.product_detail_sku_and_prices_container).setVisibility(View.GONE);		
		hideSpinner();
	}
	
	// ---------------------------------------------------------------------------------------------
	// Main buttons
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigureButtons() {
		// Init Layout elements
		mAddToCartButton = (AppButton) mContainer.findViewById(R.id.product_detail_add_to_cart_btn);
		// Add-to-cart goes through addToCart, which may first ask for a SKU or a warranty.
		mAddToCartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addToCart();
			}
		});

		// Uses the current mSelectedSku; when none was chosen yet, addToWishlist opens the spinner
		// instead.
		mAddToWishlistButton = (AppButton) mContainer.findViewById(R.id.product_detail_add_to_wishlist_btn);
		mAddToWishlistButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addToWishlist(mSelectedSku);
			}
		});

		mCalculateDelivaryTaxButton = (LinearLayout) mContainer.findViewById(R.id.product_detail_calculate_delivery_tax_btn);
		// Opens the CEP dialog only after a SKU is chosen; otherwise it flags the request, opens
		// the spinner and shows a hint, and the spinner listener resumes.
		mCalculateDelivaryTaxButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (manuallySelectedSku) {

					mSelectSkuBeforeCepDialog = false;
					CepDialog fragment = new CepDialog();
					fragment.setCepDialogListener(ProductDetailFragment.this);
					fragment.show(getActivity().getSupportFragmentManager(), "CepDialogFragment");
				}
				else {
					mSelectSkuBeforeCepDialog = true;
					mSkuSelectionSpinner.performClick();
					Toast.makeText(getActivity(), 
							R.string.product_detail_cep_esolher_sku, 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

    /**
     * When a SKU is chosen, either opens the warranty screen (request code 4, finished in
     * onActivityResult) or adds straight to the cart; otherwise it asks the user to choose a SKU
     * first.
     */
    private void addToCart()
    {
        ArrayList<ProdutoDetalheResponse.Garantia> garantias = null;
        
        // Keeps the warranty list of the SKU whose code string matches the selection, only when
        // that list is non-empty; garantias stays null when the SKU has none.
        for(ProdutoDetalheResponse.ProdutoSku produtoSku : mProductDetail.getSkus())
        			if(mSelectedSku.equals(Integer.toString(produtoSku.getCodigosku())) && produtoSku.getGarantias().size() > 0)
        				garantias = (ArrayList<ProdutoDetalheResponse.Garantia>) produtoSku.getGarantias();
        
        if(manuallySelectedSku) {

        	mSelectSkuBeforeAddToCart = false;

            // With warranties available, the cart add waits for the user's choice on the warranty
            // screen.
            if ( garantias != null ) {
            	
                Intent intent = new Intent(getActivity(), ExtendedWarrantyActivity.class);
                intent.putExtra("warranty", garantias);
                this.startActivityForResult(intent, 4);
            }
            else {

                // Set the helper class to perform the add to cart
                AddToCartHelper cartController = new AddToCartHelper(getActivity(), this);

                // Set loading layout
                showLoading();
                // Perform the addcart
                cartController.performAddCarrinho(mSelectedSku, getLojistaId());
            }
        }
        else {

    		// No SKU chosen yet: open the spinner and remember to retry the add once a SKU is
    		// picked.
    		mSkuSelectionSpinner.performClick();
        	mSelectSkuBeforeAddToCart = true;
            Toast.makeText(getActivity(), 
            		R.string.product_detail_wishlist_esolher_sku, 
            		Toast.LENGTH_SHORT).show();
        }
    }

	
	/**
	 * Logged-in users with a chosen SKU get a wishlist POST; without a chosen SKU the spinner
	 * opens and the add resumes on selection; logged-out users go through tryLogin with the SKU
	 * saved.
	 */
	private void addToWishlist(String productSku) {
    	if (SecurityService.getInstance().isLogged()) {

    		if (manuallySelectedSku) {

            	mSelectSkuBeforeAddToWishlist = false;

                WishListProvider provider = new WishListProvider(getActivity());
                WishListPOSTRequest request = new WishListPOSTRequest(productSku); 
                provider.add(request, wishListHandler(provider));
    		} 
    		else {

        		mSkuSelectionSpinner.performClick();
            	mSelectSkuBeforeAddToWishlist = true;
                Toast.makeText(getActivity(), 
                		R.string.product_detail_wishlist_esolher_sku, 
                		Toast.LENGTH_SHORT).show();
    		}
		} 
		else 
		{			
        	// Try to login if not logged.
			tryLogin(WishlistTryLoginMode.SKU, productSku);
		}
	}

	/**
	 * Saves the action to resume, marks a login in progress so onResume does not reload, and
	 * starts an automatic login; success resumes the action, failure shows the login placeholder.
	 */
	public void tryLogin(WishlistTryLoginMode mode, String arg) {
		mTryLoginMode = mode;
		mTryLoginArg = arg;
		mIsLoggingIn = true;

		CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {
        	
			@Override
			public void onSuccess(Object resource) {
				SecurityService.setupSuccessfulLogin(resource, getActivity());
				handleSuccessfulLogin();
			}

			@Override
			public void onFailure(String errorMessage) {
				// Clears the in-progress flag so a later onResume reloads normally.
				mIsLoggingIn = false;
				showNotLogged();
			}
		};

		SecurityService.automaticLogin(getActivity(), handler);
	}

	/**
	 * Shared by the automatic login success and the LoginActivity result (request code 10001);
	 * shows content again and re-runs the saved action.
	 */
	private void handleSuccessfulLogin() {
		showContent();
		
		if (mTryLoginMode == WishlistTryLoginMode.SKU) {
			addToWishlist(mTryLoginArg);
		}
		else if (mTryLoginMode == WishlistTryLoginMode.FirstReview) {
			// FirstReview mode needs no argument; openFirstReview reads the product id from the
			// field.
			openFirstReview();
		}
	}

	/**
	 * Parses the wishlist POST result and shows whether the item was already on the list or newly
	 * added; failures show the server message.
	 */
	private CommonJsonHttpResponseHandler.ResourceParserHandler wishListHandler(final WishListProvider provider) {
		return new CommonJsonHttpResponseHandler.ResourceParserHandler() {

			@Override
			public void onSuccess(Object resource) {
                WishlistPOSTResponse result = provider.getPOSTParsedObject(resource);
                if(result.getAlreadyCreated()) {
                	Toast.makeText(getActivity(), R.string.product_detail_wishlist_ja_adicionado, Toast.LENGTH_LONG).show();
                }
                else {
                	Toast.makeText(getActivity(), R.string.product_detail_wishlist_adicionado_sucesso, Toast.LENGTH_LONG).show();
                }
			}

			@Override
			public void onFailure(String errorMessage) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			}
		};
	}

	private void hideAddToCartButton() {
		mAddToCartButton.setVisibility(View.GONE);
	}

	private void showAddToCartButton() {
		mAddToCartButton.setVisibility(View.VISIBLE);
	}

	private void hideCalculateDelivaryTaxButton() {
		mCalculateDelivaryTaxButton.setVisibility(View.GONE);
	}

	private void showCalculateDelivaryTaxButton() {
		mCalculateDelivaryTaxButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Normal uses the standard button height and no caption; TwoLines uses the big height plus a
	 * second line, matching the unavailable layout.
	 */
	private void setWishlistButtonMode(WishlistButtonMode mode) {
		switch (mode) {
		case Normal:
			mAddToWishlistButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.app_button_height);
			mAddToWishlistButton.setSecondaryText(null);
			break;
		case TwoLines:
			mAddToWishlistButton.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.app_button_big_height);
			mAddToWishlistButton.setSecondaryText(getResources().getString(R.string.button_add_to_wishlist_line2));
			break;
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	// Unavailable product warning
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigureUnavailableProduct() {
		// Init Layout elements
		mUnavailableProductWarningContainer = (LinearLayout) mContainer.findViewById(R.id.product_detail_unavailable_warning_view_container);
	}
	
	private void hideUnavailableProductWarning() {
		mUnavailableProductWarningContainer.setVisibility(View.GONE);
	}
	
	private void showUnavailableProductWarning() {
		mUnavailableProductWarningContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Switches the action area between available (prices, cart, installments, CEP box) and
	 * unavailable (warning, wishlist-only, freight button hidden), then fades in the parts now
	 * visible.
	 */
	private void setIsProductUnavailable(boolean becameUnavailable) {
		if (isAdded() == false) {
			// The fragment isn't attached to the activity yet, so we just ignore this call.
			return;
		}
		// Read by the spinner listener and onUserCepFetched to decide whether cart and CEP actions
		// apply.
		isProductAvailable = !becameUnavailable;
		// The delivery-tax button is not shown here; setSelectedSku decides it right after this
		// call.
		if (!becameUnavailable) {
			hideUnavailableProductWarning();
			showPricesContainer();
			setWishlistButtonMode(WishlistButtonMode.Normal);
			showAddToCartButton();
			showInstallmentsContainer();
			showCepContainer();
		}
		else {
			showUnavailableProductWarning();
			hidePricesContainer();
			setWishlistButtonMode(WishlistButtonMode.TwoLines);
			hideAddToCartButton();
			hideInstallmentsContainer();
			hideCepContainer();
			hideCalculateDelivaryTaxButton();
		}
		// Every view listed fades from transparent to opaque over 300 ms, so toggled parts appear
		// gradually instead of popping in.
		AnimatorSet set = new AnimatorSet();
		if (!becameUnavailable) {
			set.playTogether(
					ObjectAnimator.ofFloat(mAddToCartButton, "alpha", 0, 1),
					ObjectAnimator.ofFloat(mCalculateDelivaryTaxButton, "alpha", 0, 1),
					ObjectAnimator.ofFloat(mAddToWishlistButton, "alpha", 0, 1),
					ObjectAnimator.ofFloat(mPricesContainer, "alpha", 0, 1));
		}
		else {
			set.playTogether(
					ObjectAnimator.ofFloat(mUnavailableProductWarningContainer, "alpha", 0, 1),
					ObjectAnimator.ofFloat(mAddToWishlistButton, "alpha", 0, 1));
		}
		set.setDuration(300).start();
	}
	
	// ---------------------------------------------------------------------------------------------
	// CEP Calculator
	// ---------------------------------------------------------------------------------------------

	@Override
	public void onRightButtonClicked(CepDialog fragment) {
		// Puts the dialog into its loading state and keeps its formatted CEP before searching, so
		// renderCep can show the number later.
		fragment.showCalculateLoading();
		mCepNumberStr = fragment.getCepFormatted();
		searchCep(fragment);
	}

	@Override
	public void onCepDialogCancelClicked() {
		// Cancelling only brings the freight button back when no CEP was ever entered; with a CEP
		// the freight box already replaces it.
		if (mCepNumberStr == null) {
			showCalculateDelivaryTaxButton();
		}
	}

	/**
	 * Two-step lookup: freight for the selected SKU and seller, then the address for the same CEP
	 * to build the locality text, then renderCep. A null dialog means the lookup was started
	 * without one.
	 */
	private void searchCep(final CepDialog fragment) {
		// Strips everything but digits, so 12345-678 is sent as 12345678.
		final String mCepToSearch = mCepNumberStr.replaceAll("[^0-9]", "");
		final FreteProvider provider = new FreteProvider(getActivity());
		FreteRequest request = new FreteRequest();
		request.setCep(mCepToSearch);
		request.setSku(mSelectedSku);
		request.setLojistaid(getLojistaId());
		// Only the SKU can be null here, since replaceAll always returns a string; with no
		// selected SKU no request is sent.
		if (request.getSku() == null || request.getCep() == null) {
			return;
		}
		provider.getOne(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {

			@Override
            public void onSuccess(Object resource) {
				FreteResponse response = provider.getFreteResponseParsedObject(resource);
				// Runs when there is no dialog, or the dialog's static destroyed flag is false.
				if (fragment == null || !CepDialog.amIDestroyed) {
					if(response.getMensagemerro()==null) {
						isCepWithError = false;
		    			// Freight days choose the singular or plural word: 3 gives "3" plus the
		    			// plural string, while 1 or 0 give the singular one.
		    			int tempo = response.getPrazofrete();
		    			mCepDeliveryDateStr = String.valueOf(tempo);

		    			if (tempo > 1) {
		    				mCepDeliveryDateStr = tempo+" "+getResources().getString(R.string.work_days_plural);
		    			} else {
		    				mCepDeliveryDateStr = tempo+" "+getResources().getString(R.string.work_days);
		    			}

		    			double freteValue = response.getValorfrete();
		        		// Formatted currency string; setCepDeliveryTax compares it to the zero
		        		// value to show the free-shipping label.
		        		mCepDeliveryTaxStr = Helper.formatReais(getResources(), freteValue);
					} else {
						// Freight error text replaces the tax and date rows in renderCep.
						isCepWithError = true;
						mCepErrorStr = response.getMensagemerro();
					}
					
					final EnderecoProvider endProvider = new EnderecoProvider(getActivity());
					final EnderecoPorCepRequest request = new EnderecoPorCepRequest();
					request.setCep(mCepToSearch);
					
					endProvider.getEnderecoForCep(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
						
						@Override
						public void onSuccess(Object resource) {
							EnderecoPorCepResponse response = endProvider.parseEnderecoPorCep(resource);
							
							String city = response.getMunicipio();
							String state = response.getEstado();
							
							// City and state give "city - state"; state alone gives the state; a
							// city without a state gives no locality and the stateless text is
							// shown.
							if (state != null && city != null) {
								mCepLocalityStr = city+" - "+state;
							} else if (state != null) {
								mCepLocalityStr = state;
							} else {
								mCepLocalityStr = null;
							}			
							
							if (fragment != null) {
								fragment.dismiss();
							}
							
							renderCep(true);
						}
						
						@Override
						public void onFailure(String errorMessage) {
							// Address failure still renders the freight result, just with the text
							// that has no city or state.
							setStatelessCepDescriptionText();
							if (fragment != null) {
								fragment.dismiss();
							}
							mCepLocalityStr = null;
							renderCep(true);
						}
					});
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				// Toast appears only when a dialog started the lookup; either way the freight box
				// is hidden and the button is shown again.
				if (fragment != null) {
					fragment.dismiss();
					Toast.makeText(getActivity(), 
							getResources().getString(R.string.cep_dialog_no_frete), 
							Toast.LENGTH_SHORT).show();
	    		}
				
				hideCepContainer();
				showCalculateDelivaryTaxButton();
			}
		});
	}

	/**
	 * Copies the stored CEP, freight or error, and locality strings into the freight box; the
	 * first time a CEP is settled it also animates the box open and scrolls to it.
	 */
	private void renderCep(boolean fetchAddressSucceeded) {
		hideCalculateDelivaryTaxButton();
		setCepNumber();
		
		if (isCepWithError) {
			setFreteErro();
		} else {
			removeFreteErro();
		    setCepDeliveryTax();
			setDeliveryDate();
		}
		if (mCepLocalityStr != null) {
			setCepDescriptionStateAndCity();
		} else {
			setStatelessCepDescriptionText();
		}

		// isCepSettledOpened is false only after setSelectedSku collapsed the box to zero height,
		// so this open animation runs once per collapse.
		if (!isCepSettledOpened) {
			hideCalculateDelivaryTaxButton();

			mCepContainer.startAnimation(
					Helper.VerticalOpenAnimation(mCepContainer, true));
			
			// Posted so the scroll uses the button's bottom after the next layout pass instead of
			// a stale value.
			mContentContainer.post(new Runnable() {
				
				@Override
				public void run() {
					mContentContainer.scrollTo(0, mCalculateDelivaryTaxButton.getBottom());
				}
			});

			isCepSettledOpened = true;
		}
	}

	/**
	 * The edit icon inside the freight box reopens the CEP dialog without the SKU check, because
	 * the box only shows once a SKU was priced.
	 */
	private void setAndConfigureCep() {
		// Init Layout elements
		mCepContainer = (LinearLayout) mContainer.findViewById(R.id.cep_container);
		mCepNumber = (AppTextView) mCepContainer.findViewById(R.id.product_detail_cep_number_text);
		mCepEditImageContainer = (LinearLayout) mCepContainer.findViewById(R.id.product_detail_cep_edit_image);
		mCepFreteContainer = (LinearLayout) mCepContainer.findViewById(R.id.product_detail_cep_frete_container);
		mCepFreteErroContainer = (LinearLayout) mCepContainer.findViewById(R.id.product_detail_cep_frete_erro_container);
		mCepErrorText = (AppTextView) mCepContainer.findViewById(R.id.product_detail_cep_error_text);
		mCepDeliveryTax = (AppTextView) mCepContainer.findViewById(R.id.product_detail_cep_delivery_tax_text);
		mCepDeliveryDate = (AppTextView) mCepContainer.findViewById(R.id.product_detail_cep_delivery_date_text);
		mCepDescription = (AppTextView) mCepContainer.findViewById(R.id.product_detail_cep_description_text_view);

		// Init listeners
		mCepEditImageContainer.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				CepDialog fragment = new CepDialog();
				fragment.setCepDialogListener(ProductDetailFragment.this);
				fragment.show(getActivity().getSupportFragmentManager(), "CepDialogFragment");
			}
		});
	}
	
	private void hideCepContainer() {
		mCepContainer.setVisibility(View.GONE);
	}

	private void showCepContainer() {
		mCepContainer.setVisibility(View.VISIBLE);
	}

	private void setCepNumber() {
		mCepNumber.setText(this.mCepNumberStr);
	}

	/**
	 * A formatted value equal to the zero-price string is shown as the free-shipping label; it
	 * requires a previous successful freight response.
	 */
	private void setCepDeliveryTax()
	{
		mCepDeliveryTax.setText(mCepDeliveryTaxStr.equals("R$ 0,00") ? getResources().getString((R.string.frete_gratis_uppercase)) : this.mCepDeliveryTaxStr);
	}

	private void setDeliveryDate() {
		mCepDeliveryDate.setText(this.mCepDeliveryDateStr);
	}
	
	private void setFreteErro() {
		mCepFreteContainer.setVisibility(View.GONE);
		mCepFreteErroContainer.setVisibility(View.VISIBLE);
		mCepErrorText.setText(this.mCepErrorStr);
	}
	
	private void removeFreteErro() {
		mCepFreteContainer.setVisibility(View.VISIBLE);
		mCepFreteErroContainer.setVisibility(View.GONE);
	}

	/**
	 * Resource lookups need the fragment attached, and this can run from an async address
	 * callback.
	 */
	private void setCepDescriptionStateAndCity() {
		if(isAdded()){
			String description = getResources().getString((R.string.product_detail_cep_description), this.mCepLocalityStr);
			mCepDescription.setText(description);
		}
	}
	
	private void setStatelessCepDescriptionText() {
		mCepDescription.setText(getResources().getString((R.string.product_detail_cep_description_stateless)));
	}
	
	// ---------------------------------------------------------------------------------------------
	// First Review
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigureFirstReview() {
		// Init Layout elements
		mFirstReviewContainer = (LinearLayout) mContainer.findViewById(R.id.product_detail_first_review_container);

		// Init listeners
		mFirstReviewContainer.setOnClickListener(onClickListenerFirstReview());
	}

	/**
	 * Opens the review form directly when logged in, or logs in first and then opens it.
	 */
	private View.OnClickListener onClickListenerFirstReview() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openFirstReview();
			}
		};
	}

	private void openFirstReview() {
    	if (SecurityService.getInstance().isLogged()) {
    		// Passes the product id through a static field of the review activity instead of
    		// intent extras; it must be set before startActivityForResult.
    		ProductNewReviewActivity.produtoId = mProductId;
    		Intent i = new Intent(getActivity(),ProductNewReviewActivity.class);
            // Request code 2; onActivityResult shows a success toast when the result code is 1.
            startActivityForResult(i, 2);
    	} else {
    		tryLogin(WishlistTryLoginMode.FirstReview, null);
    	}
	}
	
	private void hideFirstReviewContainer() {
		mFirstReviewContainer.setVisibility(View.GONE);
	}

	private void showFirstReviewContainer() {
		mFirstReviewContainer.setVisibility(View.VISIBLE);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Reviews
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigureReviews() {
		// Init Layout elements
		mReviewsContainer = (LinearLayout) mContainer.findViewById(R.id.product_detail_reviews_container);

		// Init listeners
		mReviewsContainer.setOnClickListener(new View.OnClickListener() {
			
			// Saves the scroll offset and resets the details flag before replacing this screen,
			// because the view is rebuilt collapsed when the back stack returns here and
			// parseProductDetailInfo restores the offset.
			@Override
			public void onClick(View v) {
				mLastPositionScroll = mContentContainer.getScrollY();
                isDetailsOpened = false;
                
				ProductReviewsFragment fragment = new ProductReviewsFragment();
                // The reviews screen receives the whole product detail through its bundle helper.
                fragment.setArguments( ProductReviewsFragment.produtoBundle(mProductDetail));
                getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, fragment, null).addToBackStack(null).commit();
			}
		});

		mReviewsRating = (RatingBar) mReviewsContainer.findViewById(R.id.product_detail_item_rating);
		mReviewsTextView = (AppTextView) mReviewsContainer.findViewById(R.id.product_detail_info_list_reviews_text);
		mReviewsNumberTextView = (AppTextView) mReviewsContainer.findViewById(R.id.product_detail_info_list_reviews_highlighted_text);
	}
	
	private void hideReviewsContainer() {
		mReviewsContainer.setVisibility(View.GONE);
	}

	private void showReviewsContainer() {
		mReviewsContainer.setVisibility(View.VISIBLE);
	}
	
	private void setReviewsRating(float rating) {
		mReviewsRating.setRating(rating);
	}

	/**
	 * Two or more reviews use the plural word, one uses the singular, and zero or negative hides
	 * the reviews row and shows the first-review prompt.
	 */
	private void setNumberOfReviews(int numberOfReviews) {
		if (numberOfReviews > 1) {
			showReviewsContainer();
			hideFirstReviewContainer();
			mReviewsNumberTextView.setText(numberOfReviews + " " + getActivity().getString(R.string.product_detail_info_list_avaliacoes));
		}
		else if (numberOfReviews == 1) {
			showReviewsContainer();
			hideFirstReviewContainer();
			mReviewsNumberTextView.setText(numberOfReviews + " " + getActivity().getString(R.string.product_detail_info_list_avaliacao));			
		}
		else {
			hideReviewsContainer();
			showFirstReviewContainer();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Characteristics
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigureCharacteristics() {
		// Init Layout elements
		mCharacteristicsContainer = (LinearLayout) mContainer.findViewById(R.id.product_detail_characteristics_container);

		// Init listeners
		mCharacteristicsContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same scroll save and details reset as the reviews row, so the return path
				// restores the position.
				mLastPositionScroll = mContentContainer.getScrollY();
                isDetailsOpened = false;

				ProductDetailCharacteristicsFragment fragment = new ProductDetailCharacteristicsFragment();
                fragment.setupProductDetail(mProductDetail);
                getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, fragment, null).addToBackStack(null).commit();
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Installments
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigureInstallments() {
		// Init Layout elements
		mInstallmentsContainer = (LinearLayout) mContainer.findViewById(R.id.product_detail_installments_container);

		// Init listeners
		mInstallmentsContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same scroll save and details reset as the other subscreen rows.
				mLastPositionScroll = mContentContainer.getScrollY();
                isDetailsOpened = false;

				ProductDetailInstallmentsFragment fragment = new ProductDetailInstallmentsFragment();
                // The installments screen gets the product and the price entry of the selected
                // SKU, which holds its installment data.
                fragment.setupProductDetailAndPrice(mProductDetail, getPrecoForSku(mSelectedSku));
	    		getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, fragment, null).addToBackStack(null).commit();
			}
		});
	}

	private void showInstallmentsContainer() {
		// The separator line follows the container's visibility so no stray divider remains when
		// installments are hidden.
		mInstallmentsContainer.setVisibility(View.VISIBLE);
		mContainer.findViewById(R.id.product_detail_installments_separator).setVisibility(View.VISIBLE);
	}

	private void hideInstallmentsContainer() {
		mInstallmentsContainer.setVisibility(View.GONE);
		mContainer.findViewById(R.id.product_detail_installments_separator).setVisibility(View.GONE);
	}

	// ---------------------------------------------------------------------------------------------
	// Sold by
	// ---------------------------------------------------------------------------------------------
	
	private void setAndConfigureSoldBy() {
		// Init Layout elements
		mSoldByContainer = (LinearLayout) mContainer.findViewById(R.id.product_detail_sold_by_container);
		mSoldBySellerContainer = (LinearLayout) mSoldByContainer.findViewById(R.id.product_detail_sold_by_seller_container);

		// Init listeners
		mSoldByContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same scroll save and details reset as the other subscreen rows.
				mLastPositionScroll = mContentContainer.getScrollY();
                isDetailsOpened = false;

				PrecoResponse preco = getPrecoForSku(mSelectedSku);
	    		// More than one seller for the SKU opens the seller list, carrying the CEP when
	    		// the freight box is open; otherwise it opens the detail of the selected seller
	    		// from getLojistaId.
	    		if (preco.getLojistas() != null && preco.getLojistas().size() > 1) {
					ProductDetailSellerFragment fragment = new ProductDetailSellerFragment();
					fragment.setupProductDetailAndPrice(mProductDetail, getPrecoForSku(mSelectedSku), mSelectedSku, manuallySelectedSku);

					if (isCepSettledOpened) {
                        fragment.setupCep(mCepNumber.getText().toString());
					}
                    
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content_container, fragment, null).addToBackStack(null).commit();
	            }
				else {
					ProductDetailSellerDetailFragment fragment = new ProductDetailSellerDetailFragment();
					fragment.setupLojistaId(getLojistaId());
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content_container, fragment, null).addToBackStack(null).commit();
				}
			}
		});

		// Secondary "more options" text, shown by setSelectedSku when the price lists more than
		// one seller.
		mSoldBySecondaryTextContainer = (LinearLayout) mSoldByContainer.findViewById(R.id.product_detail_info_list_sold_by_more_options);
		mSoldBySellerTextView = (AppTextView) mSoldByContainer.findViewById(R.id.product_detail_info_list_sold_by_seller_text);
	}
	
	private void hideSoldByWithMoreOptions() {
		mSoldBySecondaryTextContainer.setVisibility(View.GONE);
	}

	private void showSoldByWithMoreOtions() {
		mSoldBySecondaryTextContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Registers the layout listener before setting the text, so the next layout pass measures the
	 * new name.
	 */
	private void setSoldBySeller(String seller) {
		breakLineIfSellerNameIsTooBig();
		mSoldBySellerTextView.setText(seller);
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void breakLineIfSellerNameIsTooBig() {
		// After the next layout, stacks the seller container vertically when the name spans more
		// than one line and horizontally otherwise, then removes itself so it runs once per call.
		ViewTreeObserver vto = mSoldBySellerContainer.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
            	// getLayout is null until the text view has been laid out, so orientation is only
            	// changed once line counts exist.
            	if (mSoldBySellerTextView.getLayout() != null) { 
	            	int numChars = mSoldBySellerTextView.getLayout().getLineCount();
	            	if (numChars > 1) {
	            		mSoldBySellerContainer.setOrientation(LinearLayout.VERTICAL);
	            	}
	            	else {
	            		mSoldBySellerContainer.setOrientation(LinearLayout.HORIZONTAL);
	            	}
            	}
                // The removal method was renamed at API level 16, so older devices need the
                // deprecated name.
                if ( android.os.Build.VERSION.SDK_INT < 16 ) {
                	mSoldBySellerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } 
                else {
                	mSoldBySellerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
	}

	// ---------------------------------------------------------------------------------------------
	// Others by
	// ---------------------------------------------------------------------------------------------

	private void setAndConfigureOthersBy() {
		// Init Layout elements
		mOthersByContainer = (LinearLayout) mContainer.findViewById(R.id.product_detail_others_by_container);

		// Init listeners
		mOthersByContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLastPositionScroll = mContentContainer.getScrollY();
                isDetailsOpened = false;
				
				Fragment fragment = new SearchFragment();
				fragment.setArguments(SearchFragment.fabricanteBundle(mProductDetail.getFabricante()));
				getActivity().getSupportFragmentManager().beginTransaction()
                		.replace(R.id.content_container, fragment, null)
                		.addToBackStack(null).commit();
			}
		});

		mOthersByTextView = (AppTextView) mOthersByContainer.findViewById(R.id.product_detail_info_list_others_by_seller_text);
	}

	private void setOthersBySeller(String seller) {
		mOthersByTextView.setText(seller);
	}
	
	// ---------------------------------------------------------------------------------------------
	// Data Fetching
	// ---------------------------------------------------------------------------------------------

	public boolean isDataAlreadyFetched() {
		boolean result = false;

		Bundle extras = getArguments();
		if (extras == null) {
			// Missing arguments are treated as empty, so neither branch runs and the result is
			// false.
			extras = new Bundle();
		}
		String requestProductId = extras.getString(EXTRAS_KEY_PRODUCT_ID);
		String requestedSku = extras.getString(EXTRAS_KEY_SKU);
		if (requestedSku != null) {
			mSelectedSku = requestedSku;
			manuallySelectedSku = true;
		}
		else 
		if (requestProductId != null) {
			if (requestProductId.equals(mProductId) && mProductDetail != null) {
				result = true;
			}
			else {
				mProductId = requestProductId;
			}
		}

		return result;
	}

	/**
	 * Loads the product detail for the stored product id and selected SKU (either may be null),
	 * then chains to fetchPrices; errors show the not-found placeholder.
	 */
	public void fetchData() {
		if ( !MainActivity.isConnected() ) {
			showNoConnection();
		}
		else {
			// Set loading layout
			showLoading();
			
			// Perform the request
	    	ProdutoDetalheRequest request = new ProdutoDetalheRequest();
	    	final ProdutoDetalheProvider provider = new ProdutoDetalheProvider(getActivity());
	    	request.setProdutoid(mProductId);
	    	request.setSku(mSelectedSku);
			provider.get(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {

				@Override
	            public void onSuccess(Object resource) {
                    mProductDetail = provider.getParsedObject(resource);
                    // Prices are requested only after the detail exists, because getSkusList reads
                    // its SKU list.
                    fetchPrices();
                }

                @Override
                public void onFailure(String errorMessage) {
                    showNoResult();
                }
            }); 
		}
	}

	/**
	 * Requests prices for every SKU of the loaded product, then fills the screen, shows it and
	 * records the visit in the history.
	 */
	public void fetchPrices() {
        if ( !MainActivity.isConnected() ) {
            showNoConnection();
        }
        else {
            // Perform the request
            PrecoRequest request = new PrecoRequest();
            final PrecoProvider provider = new PrecoProvider(getActivity());
            // A set drops duplicate SKU codes before the request.
            request.setSkus(new HashSet<String>(getSkusList()));
            request.setMarketplace(true);
            provider.get(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {

                @Override
                public void onSuccess(Object resource) {
                    mProductDetailPrices = provider.getParsedObject(resource);
                    
                    // For a logged-in user the saved CEP is requested as well; its callbacks call
                    // parseProductDetailInfo again when the result arrives.
                    if (SecurityService.getInstance().isLogged())
                    	Helper.getUserCep(getActivity(), ProductDetailFragment.this);
                    
                    // A CEP entered earlier is kept in a static field on the dialog, so it carries
                    // over to other products and drives freight lookup in setSelectedSku.
                    if (CepDialog.mUserFrete != null)
                    	mCepNumberStr = CepDialog.mUserFrete;
                    
                    parseProductDetailInfo();
                    showContent();
                    saveProductInHistory();
                }

                @Override
                public void onFailure(String errorMessage) {
                    showNoResult();
                }
            }); 
        }
	}
	
	/**
	 * Stores a summary of the product in the browsing history; the promoted flag and image list
	 * come from the selected SKU and are left unset when no SKU matches.
	 */
	private void saveProductInHistory() {
		ProdutoHistoricoProvider pProvider = new ProdutoHistoricoProvider(getActivity());
		
		BuscaResponse.ProdutoDetalheBusca produtoToSave = new BuscaResponse.ProdutoDetalheBusca(); 
		
		ProdutoDetalheResponse.ProdutoSku produtoSku = getProdutoWithSku(mSelectedSku);
		if(produtoSku!=null)
		{
			produtoToSave.setEstapromovido(produtoSku.isEstapromovido());
			produtoToSave.setImagens(produtoSku.getImagemurls());
		}
		
		produtoToSave.setImagemurl(mProductDetail.getImagemmediaurl());
		produtoToSave.setTitulo(mProductDetail.getNome());
		produtoToSave.setProdutoid(mProductId);
		produtoToSave.setProdutosku(mSelectedSku);
		
		pProvider.SaveProductHistory(produtoToSave);
	}
	
	/**
	 * Fills all product fields and sets up SKU selection: several SKUs get a spinner with a prompt
	 * entry, one SKU hides the spinner and selects the first available price. It then sets the
	 * review count and the manufacturer link, and may run repeatedly for the same data.
	 */
	private void parseProductDetailInfo() {
		showContent();
		
		// Restores the position saved before a subscreen was opened.
		if (mLastPositionScroll > 0) {
			mContentContainer.scrollTo(0, mLastPositionScroll);
		}
		
		// Stores the id from the response, which also makes later isDataAlreadyFetched checks
		// match.
		mProductId = mProductDetail.getProdutoid();
		
		// Description
		setProductDescriptionText(mProductDetail.getNome());
		setProductDetailText(mProductDetail.getDescricao());
		
		ArrayList<String> skusStrings = getSkusNomes();

		if (skusStrings.size() > 1) {
			// Sku select spinner
			skusStrings.add(0,getString(R.string.selecione));
			mSkuSelectionSpinner.setAdapter(Helper.createAdapterWithEntries(getActivity().getBaseContext(), skusStrings.toArray(new String[skusStrings.size()])));
			setSpinnerOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// The prompt entry is ignored; any real SKU marks the selection as manual
					// before resuming pending actions.
					if(pos!=0) {
						manuallySelectedSku = true;
						setSelectedSku(getSkusList().get(pos-1));
                    	// Pending actions are resumed in a fixed order: wishlist first, then cart,
                    	// then freight; only the first pending one runs for this selection.
                    	if (mSelectSkuBeforeAddToWishlist) {
                    		addToWishlist(getSkusList().get(pos-1));
                    	}
                    	else
                    	if (mSelectSkuBeforeAddToCart) {

                    		// An unavailable SKU cannot go to the cart, so a pending freight
                    		// request runs instead, or an error toast is shown.
                    		if (isProductAvailable) {
                        		addToCart();
							}
                    		else
                    		if (mSelectSkuBeforeCepDialog) {
								openCepDialogOrCaculateFrete();
                    		}
                    		else {
                    			Toast.makeText(getActivity(), 
                                		R.string.product_detail_error_add_to_cart, 
                                		Toast.LENGTH_SHORT).show();
							}
                    	}
                    	else
                    	if (mSelectSkuBeforeCepDialog) {
                    		mSelectSkuBeforeCepDialog = false;
                    		openCepDialogOrCaculateFrete();
                    	}
					}
				}

				// With a CEP already stored the freight is computed without a dialog; otherwise
				// the dialog opens with this fragment as listener.
				private void openCepDialogOrCaculateFrete() {
					if (CepDialog.mUserFrete != null) {
						searchCep(null);
					}
					else {
						CepDialog fragment = new CepDialog();
						fragment.setCepDialogListener(ProductDetailFragment.this);
						fragment.show(getActivity().getSupportFragmentManager(), "CepDialogFragment");
					}
				}
					
				public void onNothingSelected(AdapterView<?> arg0) {}
			});

			// Reselects the chosen SKU by name; because the adapter already contains the prompt,
			// the matching adapter index is used directly and the loop stops at the first equal
			// name.
			if (manuallySelectedSku && mSelectedSku != null) {
				String skuToSelectNome = getSelectedSkuNome();
				int i=0;
				for(i=0;i<mSkuSelectionSpinner.getAdapter().getCount();i++) {
					String comparaNome = (String)mSkuSelectionSpinner.getAdapter().getItem(i);
					if(comparaNome.equals(skuToSelectNome))
						break;
				}
				// the index is 1 position up because the first is "Select One"
				mSkuSelectionSpinner.setSelection(i);
				setSelectedSku(mSelectedSku);

			}
			else {
				// Without a manual choice the first SKU's data is shown but the spinner stays on
				// the prompt, so actions still ask for a choice.
				ProdutoDetalheResponse.ProdutoSku firstPreco = mProductDetail.getSkus().get(0);
				setSelectedSku( String.valueOf(firstPreco.getCodigosku()) );
			}
		}
		else {

			// With one SKU the first price entry decides whether the SKU and price block is
			// removed or only the spinner is hidden.
			if (!mProductDetailPrices[0].isDisponivel()) {
				hideSpinnerAndPrices();
			}
			else {
				hideSpinner();
			}
			
			setSelectedSku(getFirstAvailableSku());
		}

		ProdutoDetalheResponse.Avaliacao productReview = mProductDetail.getAvaliacao();
		// No review data, or both counts zero, shows the first-review prompt; otherwise the total
		// is used, falling back to the approval count, so total 0 with approval 3 shows 3.
		if (productReview == null || (productReview.getTotal() == 0 && productReview.getAprovacao() == 0) ) {
			setNumberOfReviews(0);
		}
		else {
			setNumberOfReviews( (productReview.getTotal() != 0)?productReview.getTotal():productReview.getAprovacao() );
			setReviewsRating(productReview.getMedia());
		}
		
		// Manufacturer name labels the row that searches other products by the same manufacturer.
		setOthersBySeller(mProductDetail.getFabricante().getNome());
	}
	
	// ---------------------------------------------------------------------------------------------
	// Helper Methods
	// ---------------------------------------------------------------------------------------------

	private void setSelectedSku(String sku) {
		
		mSelectedSku = sku;
		// Preco
		PrecoResponse preco = getPrecoForSku(sku);
		if (preco.isDisponivel()) {
			setIsProductUnavailable(false);
			setPriceText(preco.getPrecode(), preco.getPrecopor());
			// Installment text is prefixed with "ou" so it reads as an alternative to the full
			// price.
			setInstallmentText("ou " + preco.getParcelamento());
			if (mCepNumberStr != null) {
				isCepSettledOpened = true;
				// A known CEP is searched without a dialog and the box counts as already open, so
				// renderCep skips the open animation.
				searchCep(null);
			}
			else {
				isCepSettledOpened = false;
				// Zero height collapses the box so renderCep can animate it open once a CEP
				// arrives.
				mCepContainer.getLayoutParams().height = 0;
				mCepContainer.requestLayout();
			}
		}
		else {
			setIsProductUnavailable(true);
		}
		// The button is hidden for unavailable SKUs or SKUs with no selected seller, and shown
		// only when no CEP result already covers it.
		if (!isDeliveryTaxButtonShownForSku(sku)) {
			hideCalculateDelivaryTaxButton();
		}
		else {
			if (mCepNumberStr == null) {
				showCalculateDelivaryTaxButton();
			}
		}
		
		if (preco.getLojistas()==null || preco.getLojistas().size()==0) {
			// No seller list means the default store name is shown and the more-options text keeps
			// its earlier state.
			setSoldBySeller("Loja Exemplo");
		}
		else {
			setSoldBySeller(preco.getLojistaselecionado().getNome());		
			if (preco.getLojistas().size() > 1) {
				showSoldByWithMoreOtions();
			}
			else {
				hideSoldByWithMoreOptions();
			}
		}
		
		// Image carousel
		ProdutoDetalheResponse.ProdutoSku produtoSku = getProdutoWithSku(sku);
		
		// A new adapter is built for each selection from this SKU's image URLs, so switching SKUs
		// replaces the gallery pages.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), 
				new ArrayList<String>(produtoSku.getImagemurls()),
				false,
				sku);
		if(produtoSku.isEstapromovido())
			mContainer.findViewById(R.id.product_detail_promoted_product).setVisibility(View.VISIBLE);
		else
			mContainer.findViewById(R.id.product_detail_promoted_product).setVisibility(View.GONE);
		mCarousel.setAdapter(mPagerAdapter);
		// The dot indicator is only bound and shown when there is more than one image to page
		// through.
		if (produtoSku.getImagemurls().size() > 1) {
			mIndicator.setVisibility(View.VISIBLE);
			mIndicator.setViewPager(mCarousel);
		}
		else {
			mIndicator.setVisibility(View.GONE);
		}
		
		setupAnalytics(sku);
	}
    
    /**
     * Scrolls down one pixel and back, leaving the position unchanged while producing two scroll
     * updates on the view.
     */
    private void letAnimationOpen() {
		mContentContainer.scrollTo(0, mContentContainer.getScrollY() + 1);		
		mContentContainer.scrollTo(0, mContentContainer.getScrollY() - 1);
    }
	
	/**
	 * SKU codes as strings in the detail's order, which is the same order as the spinner entries
	 * after the prompt.
	 */
	private ArrayList<String> getSkusList() {
		ArrayList<String> skus = new ArrayList<String>();
		for (ProdutoDetalheResponse.ProdutoSku produtoSku : mProductDetail.getSkus()) {
			skus.add( String.valueOf(produtoSku.getCodigosku()) );
		}
		return skus;
	}
	
	/**
	 * SKU names in the same order as getSkusList, used as spinner entries.
	 */
	private ArrayList<String> getSkusNomes() {
		ArrayList<String> skus = new ArrayList<String>();
		for (ProdutoDetalheResponse.ProdutoSku produtoSku : mProductDetail.getSkus()) {
			skus.add( produtoSku.getNome() );
		}
		return skus;
	}

	/**
	 * Looks up the name of the selected SKU; when no code matches, the first SKU's name is
	 * returned.
	 */
	private String getSelectedSkuNome() {
		for (ProdutoDetalheResponse.ProdutoSku produtoSku : mProductDetail.getSkus()) {
			if (String.valueOf(produtoSku.getCodigosku()).equals(mSelectedSku)) {
				return produtoSku.getNome();
			}
		}

		// There is no sku with the selected sku for the product, so we return the first one;
		return mProductDetail.getSkus().get(0).getNome();
	}

	/**
	 * Uses the order of the price array, not the detail's SKU order; when nothing is available it
	 * falls back to the first price entry.
	 */
	private String getFirstAvailableSku() {
		for (PrecoResponse p : mProductDetailPrices) {
			if (p.isDisponivel()) {
				return String.valueOf(p.getSku());
			}
		}
		return String.valueOf(mProductDetailPrices[0].getSku());
	}

	/**
	 * Returns null when no price entry has the given SKU code.
	 */
	private PrecoResponse getPrecoForSku(String sku) {
		for (PrecoResponse p : mProductDetailPrices) {
			if (String.valueOf(p.getSku()).equals(sku)) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * The delivery-tax button applies only to an available SKU with a selected seller, since
	 * freight requests use that seller's id.
	 */
	private boolean isDeliveryTaxButtonShownForSku(String sku) {		
		PrecoResponse preco = getPrecoForSku(sku);
		return (preco.isDisponivel() && preco.getLojistaselecionado() != null);
	}

	/**
	 * Return the ProdutoSku object based on the sku string.
	 * @param sku the sku to find the object
	 * @return the ProdutoSku holding the specified sku, or null if none matches
	 */
	private ProdutoDetalheResponse.ProdutoSku getProdutoWithSku(String sku) {
		// Matching compares the decimal string of the numeric code, so "0123" would not match code
		// 123.
		for (ProdutoDetalheResponse.ProdutoSku produtoSku : mProductDetail.getSkus()) {
			if (String.valueOf(produtoSku.getCodigosku()).equals(sku)) {
				return produtoSku;
			}
		}
		return null;
	}

	/**
	 * Seller id of the selected SKU's chosen seller, with a fixed default id when there is no
	 * price entry or no selected seller.
	 */
	private String getLojistaId() {
		PrecoResponse preco = getPrecoForSku(mSelectedSku);
		return (preco != null && preco.getLojistaselecionado() != null)
				? preco.getLojistaselecionado().getLojistaid() : "15";
	}
	/**
	 * Handles the results of the screens this fragment starts: review form (2), warranty choice
	 * (4) and login (10001); every result first restores the up arrow.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	actionBar.setDisplayHomeAsUpEnabled(true);
		if (requestCode == 2)
		{
			if (resultCode == 1)
			{
				Toast.makeText(getActivity(), R.string.product_review_success, Toast.LENGTH_LONG).show();
			}
		}
		else
		if (requestCode == 4)
        {
            // Se o usuario selecionou um serviço de garantia
            if ( resultCode == android.app.Activity.RESULT_OK )
            {
                // The warranty screen returns the chosen service under "selectedService"; the
                // value "NO_RESULTS" means no service, so the plain two-argument add is used.
                String serviceSku = data.getExtras().getString("selectedService");

                // Set the helper class to perform the add to cart
                AddToCartHelper addToCartHelper = new AddToCartHelper(getActivity(), this);
                // Set loading layout
                showLoading();

                // Perform the addcart (three arguments since the user chose a service)
                if ( !serviceSku.equals("NO_RESULTS") )
                	addToCartHelper.performAddCarrinho(mSelectedSku, getLojistaId(), serviceSku);
                else
                	addToCartHelper.performAddCarrinho(mSelectedSku, getLojistaId());
            }
        }
        else
            if (requestCode == 10001) {
                // A successful manual login resumes the action that needed it, through the same
                // path as automatic login.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    handleSuccessfulLogin();
                }
            }
	}
	
	/**
	 * Configures the placeholder texts and buttons: not-found has no action, network error retries
	 * through retry, and the no-login state opens LoginActivity with request code 10001.
	 */
	private void preparePlaceholder() {
		mPlaceholder.prepare();

		mPlaceholder.setupNotFound(
			getResources().getString(R.string.product_detail_not_found1), 
			getResources().getString(R.string.product_detail_not_found2),
			null);
		mPlaceholder.setupNoNetwork(
			getResources().getString(R.string.network_error_sub), 
			this);
		mPlaceholder.setupNoLogin(
				getResources().getString(R.string.my_extra_placeholder_no_login_to_review_text),
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),LoginActivity.class);
			            startActivityForResult(i, 10001);
					}
				});
	}
	
	/**
	 * True once both the detail and the prices are loaded.
	 */
	public boolean canActivityShowShareIcon() {
		return mProductDetail != null && mProductDetailPrices != null;
	}

	public ScrollView getContentContainer() {
		return mContentContainer;
	}

	/**
	 * Reports a page view to the analytics library. The state name joins a fixed prefix with the
	 * department, category and line names when present, then the SKU, each followed by a colon;
	 * department A, category B, no line and SKU 123 give "NP:EX:A:B:123:" and products ";123".
	 */
	private void setupAnalytics(String sku) {
		Map<String, Object> map = new HashMap<String, Object>();

		StringBuilder categories = new StringBuilder();
		categories.append("NP:EX:");

		if (mProductDetail.getDepartamento() != null) {
			categories.append(mProductDetail.getDepartamento().getNome());
			categories.append(":");
		}
		
		if (mProductDetail.getCategoria() != null) {
			categories.append(mProductDetail.getCategoria().getNome());
			categories.append(":");
		}
		
		if (mProductDetail.getLinha() != null) {
			categories.append(mProductDetail.getLinha().getNome());
			categories.append(":");
		}
		
		// A null SKU falls back to the first SKU of the product.
		if (sku == null) {
			String skuCode = String.valueOf(mProductDetail.getSkus().get(0).getCodigosku());
			categories.append(skuCode);
			categories.append(":");
			map.put("products", ";"+skuCode);
		}
		else {
			categories.append(sku);
			categories.append(":");
			map.put("products", ";"+sku);
		}

		Analytics.trackState(String.valueOf(categories), map);
	}

	@Override
	public void retry() {
		if ( !isDataAlreadyFetched() ) {
			fetchData();
		}
		else {
			fetchPrices();
		}
	}

	@Override
	public void onUserCepFetched(String userCep) {
		if (isProductAvailable) {
			mCepNumberStr = userCep;
			CepDialog.mUserFrete = userCep;
			searchCep(null);
			parseProductDetailInfo();
		}
	}

	@Override
	public void onUserCepFailed(String error) {
		parseProductDetailInfo();
	}

	@Override
	public void onCartItemAdded() {
		showContent();
			((MainActivity) getActivity()).updateBadges();
	}

	/**
	 * Returns true by default; when not forced and the login placeholder is visible, it shows the
	 * content again and returns false.
	 */
	public boolean shouldConsumeOnBackPressed() {
		boolean shouldConsumeOnBackPressed = true;
		if (isForceOnBackPressed() == false && 
				mPlaceholder.getState() == PlaceholderView.PlaceholderState.NO_LOGIN && mPlaceholder.getVisibility() == View.VISIBLE) {
			// In case the login placeholder is visible, hide it
			showContent();
			shouldConsumeOnBackPressed = false;
		}
		return shouldConsumeOnBackPressed;
	}

	public boolean isForceOnBackPressed() {
		return mForceOnBackPressed;
	}

	/**
	 * Set by the host to bypass the login-placeholder handling in shouldConsumeOnBackPressed.
	 */
	public void setForceOnBackPressed(boolean mForceOnBackPressed) {
		this.mForceOnBackPressed = mForceOnBackPressed;
	}
}
