/*
 * Runs the app's main screen: one content area whose screens are fragments, a left navigation
 * drawer and a right notifications drawer, all inside one DrawerLayout. onCreate sets up the SDKs,
 * the network constants for the models library and the drawer toggle, shows Home or a product
 * detail screen, and then follows push or order extras. Screens are swapped into
 * R.id.content_container with a back-stack entry and a tag, and those tags are the shared state
 * that handleDrawerToggleMode, onBackPressed and selectedLeftMenuItem query to learn which screen
 * is visible. The search action view pushes SearchHistoryFragment, guarded by
 * doesSearchHistoryExists, and submits into SearchFragment. Barcode and voice results come back
 * through onActivityResult and feed the same submit path, while cart and notification badges are
 * refreshed asynchronously whenever the options menu is prepared.
 */
package com.ixnovo.extra;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.zenravio.models.providers.CarrinhoProvider;
import br.com.zenravio.models.providers.NotificationProvider;
import br.com.zenravio.models.providers.request.NotificationRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.FavoritosGETResponse.Favorito;
import br.com.zenravio.models.providers.response.NotificationResponse;
import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.adobe.mobile.Config;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.newrelic.agent.android.NewRelic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnovo.extra.cart.CartActivity;
import com.ixnovo.extra.components.BadgeActionProvider;
import com.ixnovo.extra.components.CustomFonts;
import com.ixnovo.extra.configuration.ConfigurationsFragment;
import com.ixnovo.extra.controllers.LeftMenuController;
import com.ixnovo.extra.controllers.LeftMenuController.ILeftMenuCallback;
import com.ixnovo.extra.controllers.LeftMenuController.LeftMenuItem;
import com.ixnovo.extra.customercare.CustomerCareFragment;
import com.ixnovo.extra.customercare.FaqFragment;
import com.ixnovo.extra.departments.DepartmentsFragment;
import com.ixnovo.extra.gcm.GcmManager;
import com.ixnovo.extra.home.HomeFragment;
import com.ixnovo.extra.home.notification.HomeNotificationFragment;
import com.ixnovo.extra.home.notification.NotificationRouter;
import com.ixnovo.extra.lojasfisicas.LojasFisicasFragment;
import com.ixnovo.extra.myextra.MyExtraFragment;
import com.ixnovo.extra.myorders.MyOrderDetailsFragment;
import com.ixnovo.extra.myorders.MyOrdersFragment;
import com.ixnovo.extra.productdetail.ProductDetailFragment;
import com.ixnovo.extra.search.SearchFragment;
import com.ixnovo.extra.search.SearchHistoryFragment;
import com.ixnovo.extra.teleshopping.TeleshoppingFragment;
import com.ixnovo.extra.utils.Constants;
import com.ixnovo.extra.utils.Utils;
import com.ixnovo.extra.wishlist.WishlistFragment;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;

import nornedex.android.sdk.TQ;
import nornedex.android.sdk.TQGeotrigger;

/**
 * The three interfaces are callbacks that this activity registers on itself: query text and focus
 * in onCreateOptionsMenu, and left menu selection by passing itself to LeftMenuController in
 * onCreate.
 */
public class MainActivity extends ActionBarActivity
                          implements OnQueryTextListener,
                                     View.OnFocusChangeListener,
                                     ILeftMenuCallback {
	
	private static final String TAG = "Main Activity";
	
	private static final String AGO_CLIENT_ID = Constants.ARCGIS_CLIENT_ID;
	private static final String GCM_SENDER_ID = Constants.GCM_SENDER_ID;
	/**
	 * Passed together with AGO_CLIENT_ID and GCM_SENDER_ID to TQGeotrigger's init in onCreate.
	 */
	private static final String[] TAGS = new String[] { "extra" };
	
    /**
     * Holds both drawers. mLeftMenuContainer is the left drawer, and mRightMenuContainer is the
     * right drawer, which also hosts the notification fragment.
     */
    private DrawerLayout mDrawerLayout;
    public LeftMenuController mLeftMenuController;
    public LeftMenuController mRightMenuController;
    private ScrollView mLeftMenuContainer;
    private LinearLayout mRightMenuContainer;
    
	/**
	 * Captured from the action bar when a drawer closes and written back as the title on screens
	 * other than Home.
	 */
	protected CharSequence mCurrentTitle;
	
    /**
     * Set in onCreateOptionsMenu, so it is null until the menu exists. onPostResume,
     * openScannerResult and getSearchView dereference it.
     */
    public MenuItem mSearchItem;
    /**
     * Static and filled only by the first onCreate, then reused by every later instance.
     * isConnected depends on it, so it must not be called before any onCreate has run.
     */
    private static ConnectivityManager connManager;

    /**
     * Badge providers of the cart and notification items. They are assigned in
     * onCreateOptionsMenu, so the badge callbacks check them for null.
     */
    private BadgeActionProvider mCartActionProvider;
    private BadgeActionProvider mNotificationActionProvider;
    /**
     * The notification fragment currently placed in the right drawer. It is replaced in
     * onDrawerOpened and in onResume.
     */
    private HomeNotificationFragment notificationFragment;
    
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static MainActivity mThis;
    /**
     * Assigned in onCreateOptionsMenu. The drawer callbacks and openSearchHistory call findItem on
     * it without a null check.
     */
    public Menu mMenu;
    
    /**
     * The last submitted query. onFocusChange writes it back into the search field when that field
     * gains focus.
     */
    public String mSearchQuery;
	/**
	 * Set by every barcode-scanner result (request 32). onPostResume then expands the search field
	 * and clears the flag.
	 */
	private boolean mCameFromBarcodeScan;
	/**
	 * Set only when a scan succeeds (result 612). onPostResume submits the scanned query and
	 * clears it, and while it is set onQueryTextChange leaves the history untouched.
	 */
	private boolean mDidScanBarcode;
	/**
	 * True while a SearchHistoryFragment pushed by openSearchHistory is on the stack. It stops a
	 * second history from being pushed, and closeSearchHistory and onQueryTextChange act only when
	 * it is true.
	 */
	private boolean doesSearchHistoryExists = false;
	/**
	 * Start offset of the next zero-length TranslateAnimation on API levels below 11, so each
	 * slide step continues from the previous position.
	 */
	private float lastTranslate = 0.0f;
	
	protected String LOG_TAG = "MainActivityLog";
    
	
	/**
	 * Each tag is used both when a fragment is committed and when findFragmentByTag checks whether
	 * that screen is visible, so a value can only change at both ends together.
	 */
	public static final String TAG_HOME_FRAGMENT = "HomeFragment";
	public static final String TAG_DEPARTMENTS_FRAGMENT = "DepartmentsFragment";
	public static final String TAG_WISHLIST_FRAGMENT = "WishlistFragment";
	public static final String TAG_MY_ORDERS_FRAGMENT = "MyOrdersFragment";
	public static final String TAG_MY_EXTRA_FRAGMENT = "MyExtraFragment";
	public static final String TAG_CUSTOMER_CARE_FRAGMENT = "CustomerCareFragment";
	public static final String TAG_TELESHOPPING_FRAGMENT = "TeleshoppingFragment";
	public static final String TAG_MAP_FRAGMENT = "MapFragment";
	public static final String TAG_CONFIGURATIONS_FRAGMENT = "ConfigurationsFragment";
	
	/**
	 * Screens below are not entries of the left menu. When one of them is visible,
	 * handleDrawerToggleMode finds no match and turns the drawer indicator off.
	 */
	public static final String TAG_MY_ORDERS_DETAILS_FRAGMENT = "MeusPedidosDetalhe";
	public static final String TAG_PRODUCT_DETAIL_FRAGMENT = "ProductDetailFragment";
	public static final String TAG_CART_FRAGMENT = "CartFragment";
	public static final String TAG_SEARCH_FRAGMENT = "SearhFragment";
	public static final String TAG_SEARCH_HISTORY_FRAGMENT = "SearchHistoryFragment";
	public static final String TAG_FAQ_FRAGMENT = "FaqFragment";
	public static final String TAG_FORNECEDOR_FRAGMENT= "FornecedorFragment";
	public static final String TAG_FORNECEDOR_CONTACT_FRAGMENT = "FornecedorContactFragment";
	public static final String TAG_NOTIFICATION_FRAGMENT = "NotificationFragment";
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	       // Set-up order matters here: SDKs and static configuration first, then the layout and
	       // drawer wiring, then the first fragment, and push or order routing last, so that
	       // routed screens land on top of Home.
	       super.onCreate(savedInstanceState);
	       
	       // Static handle used by getDrawerToggle and getSearchView. It points to the most
	       // recently created or resumed instance and is cleared when that instance is destroyed.
	       mThis = this;
	       // Código de registro para recebimento de notificações
	       TQ.shared().init(this,
	    		      Constants.SA_APP_HOST,
	    		      Constants.SA_APP_KEY,
	    		      GCM_SENDER_ID);
	       TQGeotrigger.shared().init(this, AGO_CLIENT_ID, TAGS, GCM_SENDER_ID);
	       
	       
	       
	       // Reads the flag from the preferences file named after ConfigurationsFragment's simple
	       // name. When the key is missing the default is true, so the geotrigger service starts
	       // unless the user has turned it off.
	       SharedPreferences prefs = getSharedPreferences(ConfigurationsFragment.class.getSimpleName(), Context.MODE_PRIVATE);
	       String key ="Geonotifications";
	       boolean enableNotification = prefs.getBoolean(key, true);
	       
	       
	       if(enableNotification){
	    	   TQGeotrigger.shared().startGeotriggerService(this);
	       }else{
	    	   TQGeotrigger.shared().stopGeotriggerService(this);

	       }
	       
	       NewRelic.withApplicationToken(Constants.NEW_RELIC_TOKEN).start(this.getApplication());
	       
	       // setup Adobe components
	       Config.setContext(this.getApplicationContext());

	       // setup OfflineDataService
	       OfflineDataService.setUp(this.getApplicationContext());
	       ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.getApplicationContext()));
	       
	       //SETUP NPC MODELS
	       br.com.zenravio.models.utils.Constants.SERVER_URL = Constants.SERVER_URL;
	       br.com.zenravio.models.utils.Constants.SERVER_SECURE_URL = Constants.SERVER_SECURE_URL;
	       br.com.zenravio.models.utils.Constants.ANDROID_PLATFORM_ID = Constants.SERVER_PLATAFORMA_ID;
	       
	       CustomFonts.setContext(this);
	       
	       // Only the first instance looks up the system service; the static field is shared after
	       // that.
	       if (connManager == null){
	    	   connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	       }
	       
	       // Set the content view
	       setContentView(R.layout.activity_main);
	       
	       // These views exist only after setContentView, so the lookups must follow it.
	       mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	       mContentContainer = findViewById(R.id.content_container);
	       mLeftMenuContainer = (ScrollView) findViewById(R.id.left_menu_container);
	       mRightMenuContainer = (LinearLayout) findViewById(R.id.right_menu_container);
	       

		         

	       // An anonymous subclass of the toggle. Besides animating the drawer icon, it adjusts
	       // the action bar, the drawer locks and the content offset, depending on which drawer is
	       // moving.
	       mDrawerToggle = new ActionBarDrawerToggle(
	               		       this,
	        		           mDrawerLayout,
                               R.drawable.ic_navigation_drawer,
                               R.string.navigation_drawer_open,
                               R.string.navigation_drawer_close) {
	    	   	
	    	   
			// drawerView is the drawer that changed state. findViewById also matches the view
			// itself, so rightMenu is non-null exactly when the right drawer is the one that
			// closed.
			public void onDrawerClosed(View drawerView) {
				View rightMenu = drawerView
								.findViewById(R.id.right_menu_container);
				if (rightMenu != null){
					if (notificationFragment != null){
						notificationFragment.onNotificationsMadeVisible();
					}
				}

            	// When the left drawer closes while the right one is still open, every action bar
            	// item is hidden again before the menu is invalidated.
            	if(mDrawerLayout.isDrawerOpen(mRightMenuContainer)){
					handleActionBarIconsVisibility(mMenu);
				}

            	supportInvalidateOptionsMenu();
                mLeftMenuController.clearHighlight(Color.parseColor(getResources().getString(R.color.color_left_menu_background)));
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                mCurrentTitle = getSupportActionBar().getTitle();
                ActionBar ab = getSupportActionBar();
                Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_HOME_FRAGMENT);
            	// On a visible Home screen the left drawer is unlocked, and the right one is
            	// unlocked only when the device is online and a user is logged in. Otherwise the
            	// right drawer's lock mode is left as it was.
            	if (frag != null && frag.isVisible()) 
            		{
            			if(MainActivity.isConnected() && SecurityService.getInstance().isLogged())
            				setUnlockDrawer(true, true);
            			else
            				setUnlockDrawer(true, false);
            		} 
            	else 
            		{
            			//logo
            			ab.setLogo(getResources().getDrawable(R.drawable.ic_action_bar_logo));
            			//titulo
            			ab.setTitle(mCurrentTitle);
            			// On other screens the logo and the saved title are shown, and the right
            			// drawer is locked closed. The left drawer's lock is left unchanged.
            			setLockDrawer(false, true);
            		}
                
                // onDrawerOpened turned off the custom view, so it is turned back on only if one
                // is set.
                if(ab.getCustomView()!=null){
            		ab.setDisplayShowCustomEnabled(true);
            	}
                
                // The hamburger indicator stays only on screens listed in the left menu. On any
                // other screen the home icon acts as an up button, which onOptionsItemSelected
                // routes to onBackPressedFromHome.
                mDrawerToggle.setDrawerIndicatorEnabled(handleDrawerToggleMode());
            }

            public void onDrawerOpened(View drawerView) {
                ActionBar ab = getSupportActionBar();
                ab.setDisplayShowCustomEnabled(false);
                ab.setDisplayShowTitleEnabled(false);
                ab.setLogo(getResources().getDrawable(R.drawable.ic_action_bar_logo_home));
                ab.setDisplayShowHomeEnabled(true);
                // Called here only for its side effect of highlighting the current left menu item;
                // the returned flag is ignored.
                handleDrawerToggleMode();
                View leftMenu = drawerView.findViewById(R.id.left_menu_container); 
                // Left drawer opened: every item is hidden, the indicator is forced on and the
                // right drawer is locked closed, so both drawers cannot be open together.
                if(leftMenu != null){
                	handleActionBarIconsVisibility(mMenu);
                	mDrawerToggle.setDrawerIndicatorEnabled(true);
                	setLockDrawer(false, true);
                }
                else{
                	// Right drawer opened: the notification and cart items are shown, the left
                	// drawer is locked and a fresh HomeNotificationFragment is faded in.
                	mMenu.findItem(R.id.action_bar_notification).setVisible(true);
                	mMenu.findItem(R.id.action_bar_cart).setVisible(true);
                	setLockDrawer(true, false);
                	// A new notification fragment replaces the old one on every open, without
                	// adding a back stack entry.
                	notificationFragment = new HomeNotificationFragment();
                	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                	transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                	transaction.replace(mRightMenuContainer.getId(), notificationFragment, TAG_NOTIFICATION_FRAGMENT).commit();  
                    
                }
                
            }

            // Moves the content container sideways along with the drawer. For example, a 300 px
            // left drawer at slideOffset 0.5 gives +150 px, and a 300 px right drawer at the same
            // offset gives -150 px.
            @SuppressLint("NewApi")
			@Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            	float moveFactor=0;
            	View leftMenu = drawerView.findViewById(R.id.left_menu_container);
            	View rightMenu = drawerView.findViewById(R.id.right_menu_container);
            	if(leftMenu!=null){
            		moveFactor = (leftMenu.getWidth() * slideOffset);
            		handleActionBarIconsVisibility(mMenu);
            	}
            	else{
            		// While the right drawer slides on any screen other than a visible Home, the
            		// right drawer is locked closed.
            		Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_HOME_FRAGMENT);
                	if (frag == null || !frag.isVisible()) 
                		{
                			setLockDrawer(false, true);
                		}
            		// Negative, so the content moves left. This assumes that when drawerView is
            		// not the left drawer it is the right one, which is the only other drawer.
            		moveFactor = -(rightMenu.getWidth() * slideOffset);
            	}

                // setTranslationX exists only from API 11 on. Older devices get a zero-duration
                // animation with fillAfter, which holds the content at the new offset.
                if (Build.VERSION.SDK_INT >= 11)
                {
                	  mContentContainer.setTranslationX(moveFactor);
                }
                else
                {
                        TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        mContentContainer.startAnimation(anim);
                        lastTranslate = moveFactor;
                }
            }
        };
        // Registers the toggle so that both the icon animation and the overridden callbacks above
        // run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
	       
        // Remove o drawer da tela principal
        mDrawerLayout.closeDrawer(mLeftMenuContainer);
        
        //First time to execute transaction replace feed Fragment
        Boolean goToProductDetail = getIntent().getBooleanExtra("goToProductDetail", false);
        // When opened straight at a product, Home is never added. onBackPressed has a matching
        // case that finishes the activity when Home is absent and this extra is set.
        if(goToProductDetail){
        	goToProductDetail(getIntent().getStringExtra("productSku"));
        }
        else{
        	HomeFragment hFragment = new HomeFragment();
        	hFragment.setArguments(getIntent().getExtras());
        	// Home is also pushed with a back-stack entry. Leaving it is handled in onBackPressed,
        	// which finishes the activity whenever Home is visible.
        	getSupportFragmentManager().beginTransaction().replace(R.id.content_container, hFragment, TAG_HOME_FRAGMENT).addToBackStack(null).commit();
        }
        
        NotificationRouter.setContext(this);
        
        // Prepara o controller do menu de navegação esquerdo
        if( mLeftMenuController == null ) {
        	// Created only once per instance. The controller receives the left container and this
        	// activity as its callback.
        	mLeftMenuController = new LeftMenuController(mLeftMenuContainer, this, this);
        }
        
        setDefaultActionBarLayout();
        
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            GcmManager gcmManager = new GcmManager(this);
            gcmManager.registerIfNeeded();
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
        
        killTransitionAnimation();
        
        // NotificationRouter turns the push bundle into a fragment, keeps it in its static
        // mPushFragment and routes it. onBackPressed later reads the notificationId from that
        // fragment's arguments.
        if(getIntent().getBooleanExtra("fromPush", false)){
        	NotificationRouter.mPushFragment = NotificationRouter.mapNotification(getIntent().getBundleExtra("push"));
        	NotificationRouter.routePushNotification();
        }
        // "Ver pedido" (CheckoutOrderFinishedActivity) opens that order's detail on top.
        if(getIntent().hasExtra("pedidoId")){
        	// Committed after Home or product detail, so the order detail sits on top and back
        	// returns to the screen below it.
        	Fragment pedido = new MyOrderDetailsFragment();
        	pedido.setArguments(MyOrderDetailsFragment.bundlePedido(getIntent().getIntExtra("pedidoId", 0), null));
        	getSupportFragmentManager().beginTransaction().replace(R.id.content_container, pedido, TAG_MY_ORDERS_DETAILS_FRAGMENT).addToBackStack(null).commit();
        }
	}

	/**
	 * Remove animação de transition entre activity
	 */
	private void killTransitionAnimation(){
		overridePendingTransition(0,0);
	}
	
	/**
	 * Marca no menu esquerdo o item correspondente ao fragment visível.
	 * return : Indicador se o ícone drawer toggle fica habilitado ou desabilitado.
	 */
	private boolean handleDrawerToggleMode(){
		// Tags are checked in a fixed order and the first visible one wins. For example, with
		// Departments visible, Departments is highlighted and true is returned; with only a
		// product detail visible, the highlight is cleared and false is returned.
		boolean shouldToggleDrawerMode = true;
		
		Fragment frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_HOME_FRAGMENT);
		if(isFragmentIsAlive(frag)) {
			mLeftMenuController.setMenuItemActive(LeftMenuItem.Home);
		} else {
			frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_DEPARTMENTS_FRAGMENT);
			if(isFragmentIsAlive(frag)) {
				mLeftMenuController.setMenuItemActive(LeftMenuItem.Departments);
			} else {
				frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_WISHLIST_FRAGMENT);
				if(isFragmentIsAlive(frag)) {
					mLeftMenuController.setMenuItemActive(LeftMenuItem.Wishlist);
				} else {
					frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MY_ORDERS_FRAGMENT);
					if(isFragmentIsAlive(frag)) {
						mLeftMenuController.setMenuItemActive(LeftMenuItem.MyOrders);
					} else {
						frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MY_EXTRA_FRAGMENT);
						if(isFragmentIsAlive(frag)) {
							mLeftMenuController.setMenuItemActive(LeftMenuItem.MyExtra);
						} else {
							frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CUSTOMER_CARE_FRAGMENT);
							if(isFragmentIsAlive(frag)) {
								mLeftMenuController.setMenuItemActive(LeftMenuItem.CustomerCare);
							} else {
								frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_TELESHOPPING_FRAGMENT);
								if(isFragmentIsAlive(frag)) {
									mLeftMenuController.setMenuItemActive(LeftMenuItem.TeleShopping);
								} else {
									frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAP_FRAGMENT);
									if(isFragmentIsAlive(frag)) {
										mLeftMenuController.setMenuItemActive(LeftMenuItem.Map);
									} else {
										frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CONFIGURATIONS_FRAGMENT);
										if(isFragmentIsAlive(frag)) {
												mLeftMenuController.setMenuItemActive(LeftMenuItem.Config);
										} else {
											mLeftMenuController.setMenuItemActive(null);
											shouldToggleDrawerMode = false;
										} 
									}
								}
							}
						}
					}
				}
			}
		}
		
		return shouldToggleDrawerMode;
	}
	
	/**
	 * isVisible requires the fragment to be added, not hidden and attached to a window, so a
	 * fragment that is only on the back stack counts as not alive.
	 */
	private boolean isFragmentIsAlive(Fragment frag) {
		return frag != null && frag.isVisible();
	}
	
	/**
	 * Weaker than isFragmentIsAlive: an added but hidden or covered fragment still counts.
	 * onResume uses it to avoid adding a second notification fragment.
	 */
	private boolean isFragmentAdded(Fragment frag) {
		return frag != null && frag.isAdded();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Reasserted on every resume, so the static accessors follow whichever instance came to
        // the foreground last.
        mThis = this;
        Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_NOTIFICATION_FRAGMENT);
    	if (!isFragmentAdded(frag)) {
    		notificationFragment = new HomeNotificationFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Unlike the replace in onDrawerOpened, this one is added to the back stack, so it
			// raises getBackStackEntryCount, which onBackPressed compares against 2.
			transaction.replace(mRightMenuContainer.getId(), notificationFragment, TAG_NOTIFICATION_FRAGMENT)
										 .addToBackStack(null)
							             .commit();  
    	}
    	// Crash reporting is registered on each resume, and only when the constant enables it.
    	if(Constants.ENABLE_HOCKEYAPP)checkForCrashes();
    }
    
    private void checkForCrashes() {
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Each menu invalidation hides every item and then starts both badge requests; the counts
    	// arrive later through asynchronous callbacks.
    	handleActionBarIconsVisibility(menu);
    	updateBadges();
    	return super.onPrepareOptionsMenu(menu);
    }

    
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Synchronising after the restore step makes the indicator match whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
    	
    	// onPostResume runs after the scanner activity has returned and the fragments have
    	// resumed. A successful scan submits the query that openScannerResult placed in the search
    	// view, and a cancelled scan only reopens the search field. Each flag is cleared so this
    	// happens only once.
    	if (mDidScanBarcode == true) {
    		onQueryTextSubmit(((SearchView) MenuItemCompat.getActionView(mSearchItem)).getQuery().toString());
    		mDidScanBarcode = false;
    	} else if (mCameFromBarcodeScan) {
    		MenuItemCompat.expandActionView(mSearchItem);
    		mCameFromBarcodeScan = false;
    	}
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // The toggle must see configuration changes to keep its icon and dimensions in step.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu=menu;
		getMenuInflater().inflate(R.menu.main, menu);
		
		MenuItem cartItemMenu = mMenu.findItem(R.id.action_bar_cart);
		// The cast requires the menu resource to declare BadgeActionProvider for this item. Taps
		// are handled by the provider's own icon, so its listener repeats the cart case of
		// onOptionsItemSelected.
		mCartActionProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(cartItemMenu);
		mCartActionProvider.setIcon(R.drawable.ic_action_bar_cart);
		mCartActionProvider.setIconOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDrawerLayout.isDrawerOpen(mLeftMenuContainer)){mDrawerLayout.closeDrawer(mLeftMenuContainer);}
				if(mDrawerLayout.isDrawerOpen(mRightMenuContainer)){mDrawerLayout.closeDrawer(mRightMenuContainer);}
				CartActivity.startCartActivity(MainActivity.this);
			}
		});
		
		MenuItem notificationItemMenu = mMenu.findItem(R.id.action_bar_notification);
		mNotificationActionProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(notificationItemMenu);
		mNotificationActionProvider.setIcon(R.drawable.ic_action_bar_notification);
		mNotificationActionProvider.setIconOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the right drawer, the same way as the notification case in
				// onOptionsItemSelected.
				if(mDrawerLayout.isDrawerOpen(mRightMenuContainer)){mDrawerLayout.closeDrawer(mRightMenuContainer);}else{mDrawerLayout.openDrawer(mRightMenuContainer);}
			}
		});
	
		mSearchItem = menu.findItem(R.id.action_bar_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
		
		// Configura o componente de busca.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Reads the searchable configuration declared for this activity's component.
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(this);
        searchView.setQueryHint(getResources().getString(R.string.hint_action_bar_search));
        
        // search_src_text, search_plate, search_close_btn and search_mag_icon are internal view
        // ids of the support SearchView, used to restyle the text, background and icons.
        AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text); 
        searchText.setHintTextColor(getResources().getColor(R.color.color_action_bar_search_text));
        searchText.setTextColor(getResources().getColor(R.color.color_action_bar_search_text));
        
		searchView.setIconifiedByDefault(true);
		
		// Custom Search Background
		View searchPlate = searchView.findViewById(R.id.search_plate);
		if (searchPlate != null) {
			searchPlate.setBackgroundResource(R.drawable.action_bar_search_view_theme);
		}
		
		// Custom Clear Button
		ImageView searchIconClearView = (ImageView) searchView.findViewById(R.id.search_close_btn);
		if(searchIconClearView != null){
			searchIconClearView.setImageResource(R.drawable.ic_action_bar_clear_search);
		}
		
		ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
		if(searchIcon != null){
			// The magnifier slot shows a back arrow instead.
			searchIcon.setImageResource(R.drawable.ic_action_bar_back);
		}
		
		// Returning false from the expand callback vetoes the expansion. On a visible customer
		// care screen the field therefore stays closed and any history is popped; on any other
		// screen the history is opened.
		MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem arg0) {
			    
				boolean allowToExpand = true;
				

				if(isFragmentIsVisible(TAG_CUSTOMER_CARE_FRAGMENT)){
					closeSearchHistory();
					allowToExpand = false;
				}else{
					openSearchHistory();
				}
				
				return allowToExpand;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem arg0) {
			    
				// Collapsing restores the cart item, hides voice search and pops the history. The
				// flag is then reset so that the next expansion pushes a fresh history.
				mMenu.findItem(R.id.action_bar_cart).setVisible(true);
				mMenu.findItem(R.id.action_bar_voice_search).setVisible(false);
				
				closeSearchHistory();
				
				doesSearchHistoryExists=false;
				
				return true;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Switches the action bar into search mode: search and voice are visible, cart and
	 * notifications are hidden. A history screen is pushed only if none is on the stack, and the
	 * drawer indicator is turned off so the home icon acts as back.
	 */
	public void openSearchHistory(){
		//faz reset do icone da action bar.
		getSupportActionBar().setIcon(R.drawable.ic_action_bar_logo);
		
		
		//search ativo
		mMenu.findItem(R.id.action_bar_search).setVisible(true).setEnabled(true);

		
		mMenu.findItem(R.id.action_bar_voice_search).setVisible(true);
		mMenu.findItem(R.id.action_bar_cart).setVisible(false);
		mMenu.findItem(R.id.action_bar_notification).setVisible(false);

		
		if(!doesSearchHistoryExists){
			
			//Cria a tela de buscas recentes para ser empilhada em cima da tela atual
			SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.replace(R.id.content_container, searchHistoryFragment, TAG_SEARCH_HISTORY_FRAGMENT).addToBackStack(null).commit();

			// Goes through the static accessor, which resolves to the latest created or resumed
			// instance.
			getDrawerToggle().setDrawerIndicatorEnabled(false);
			
			doesSearchHistoryExists=true;
		}
	}
       
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {       
        // Trata o clique na ActionBar para drawer
        switch (item.getItemId()) {
        case android.R.id.home:
            // With the indicator on, the home icon toggles the left drawer, highlighting the
            // current item before it opens. With the indicator off, it acts as a back press.
            if(mDrawerToggle.isDrawerIndicatorEnabled()){
            	if(mDrawerLayout.isDrawerOpen(mLeftMenuContainer))
                	mDrawerLayout.closeDrawer(mLeftMenuContainer);
                else{
                	handleDrawerToggleMode();
                    mDrawerLayout.openDrawer(mLeftMenuContainer);
                }
            }
            else{
            	onBackPressedFromHome();
            }
            break;
        case R.id.action_bar_notification:
           
            if(mDrawerLayout.isDrawerOpen(mRightMenuContainer))
            	mDrawerLayout.closeDrawer(mRightMenuContainer);
            else
                mDrawerLayout.openDrawer(mRightMenuContainer);
            break;
        case R.id.action_bar_voice_search:
        		// Asks for a single web-search style result in Brazilian Portuguese. Request code
        		// 100 matches the voice branch of onActivityResult.
        		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR");
        		i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        		
        		// When Utils.isIntentAvailable reports that the intent is not available, a dialog
        		// is shown instead of starting the activity.
        		if (Utils.isIntentAvailable(this, i)) {
					startActivityForResult(i, 100); 
				} else {
					new AlertDialog.Builder(this)
		            .setTitle(R.string.voice_search_not_available_dialog_title)
		            .setIcon(android.R.drawable.ic_dialog_alert)
		            .setMessage(R.string.voice_search_not_available_dialog_message)
		            .setPositiveButton(R.string.ok, null)
		            .create().show();
				}
        	break;

        case R.id.action_bar_cart:
            if(mDrawerLayout.isDrawerOpen(mLeftMenuContainer)){mDrawerLayout.closeDrawer(mLeftMenuContainer);}
			if(mDrawerLayout.isDrawerOpen(mRightMenuContainer)){mDrawerLayout.closeDrawer(mRightMenuContainer);}
			CartActivity.startCartActivity(MainActivity.this);
			break;
        default:
            return super.onOptionsItemSelected(item);
        }
		
		return true;
    }
	
	/**
	 * A visible ProductDetailFragment is told to force its back handling first. onBackPressed then
	 * asks it shouldConsumeOnBackPressed before popping.
	 */
	public void onBackPressedFromHome() {
		Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_PRODUCT_DETAIL_FRAGMENT);
    	if(isFragmentIsAlive(frag)) {
    		ProductDetailFragment prodDetailFrag = (ProductDetailFragment) frag;
    		prodDetailFrag.setForceOnBackPressed(true); 
    	}
    	onBackPressed();
	}
	
    @Override
	public void onBackPressed() {
    	// Comportamento especial, backbutton fecha o drawer
    	if (isFragmentIsAlive(notificationFragment) && mDrawerLayout.isDrawerOpen(mRightMenuContainer)) {
    		// Closing the drawer consumes the press.
    		mDrawerLayout.closeDrawer(mRightMenuContainer);
    		return;
    	}
    	
    	
    	// This block and the next run under the same condition, so with a visible search screen
    	// the indicator ends up enabled again by the second block.
    	Fragment frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_SEARCH_FRAGMENT);
    	if(isFragmentIsAlive(frag)) {
    		Log.d("MainActivity", "Comming back from busca fragment");
			mDrawerToggle.setDrawerIndicatorEnabled(false);
    	}
    	
    	
    	frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_SEARCH_FRAGMENT);
    	if(isFragmentIsAlive(frag)) {
    		// Pops the history only if doesSearchHistoryExists is still set; otherwise this does
    		// nothing.
    		closeSearchHistory();
    		
    		getDrawerToggle().setDrawerIndicatorEnabled(true);
			
			doesSearchHistoryExists=false;
    	}
    	
		Log.d("extra", Integer.toString(getSupportFragmentManager().getBackStackEntryCount()));
		Fragment homeFrag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_HOME_FRAGMENT);
    	// Back on a visible Home always finishes the activity, whatever is left on the back stack.
    	if(isFragmentIsAlive(homeFrag)) {
    		finish();
    	} 
    	else if( (homeFrag == null) && getIntent().getBooleanExtra("goToProductDetail", false) && getSupportFragmentManager().getBackStackEntryCount() == 2 ) {
    		finish();
    	}
    	else { 
    		
    		// Opened from a push: one pop happens unless Departments is visible. For
    		// notificationId 6 with the search screen visible, a second pop follows, and both come
    		// on top of the pop at the end of this method. Any exception in reading the id, for
    		// example when no push fragment was mapped, is printed and ignored.
    		Boolean	fromPush = getIntent().getBooleanExtra("fromPush", false);
    		if(fromPush){
    			final Fragment departmentsFragment = getSupportFragmentManager().findFragmentByTag(TAG_DEPARTMENTS_FRAGMENT);
    			if(departmentsFragment == null || ((departmentsFragment != null) && !departmentsFragment.isVisible())){
    				super.onBackPressed();
    			}
    			try{
					int notificationId = NotificationRouter.mPushFragment.getArguments().getInt("notificationId",0);
					// frag still holds the search fragment looked up above; it is not looked up
					// again after the first pop.
					boolean isSearchFragmentVisible = (frag == null || frag != null && !frag.isVisible())?false:true;
					if(notificationId == 6 && isSearchFragmentVisible) {
						super.onBackPressed();
					}
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    		
    		Fragment productDetail = getSupportFragmentManager().findFragmentByTag(TAG_PRODUCT_DETAIL_FRAGMENT);
    		// Pops when no product detail is visible, or when the visible one agrees through
    		// shouldConsumeOnBackPressed. A visible product detail that declines keeps the screen
    		// in place.
    		if(!isFragmentIsAlive(productDetail) || ((ProductDetailFragment) productDetail).shouldConsumeOnBackPressed()) {
    			super.onBackPressed();
    		}
    	} 
	}
	
	/**
	 * Restores the default bar: up affordance, app logo, app name as title and no subtitle. The
	 * submit paths call this and then overwrite the title.
	 */
	private void setDefaultActionBarLayout(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_bar_logo);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setSubtitle(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code: 32 is the barcode scanner, 2 the help form, 254 the cart
		// and 100 voice search.
		if (requestCode == 32) {
            // Recebe o resultado do barcode scanner
            mCameFromBarcodeScan = true;
            openScannerResult(resultCode, data);
		} else if (requestCode == 2) {
            // Recebe resultado do form de ajuda
            showFormResult(resultCode);
		} else if (requestCode == 254) {
            // Recebe resultado do Carrinho
            updateBadges();
		}else if (requestCode == 100) {
			//Volta informacao de voz
		    
			if (resultCode == RESULT_OK) {
				
				  // With EXTRA_MAX_RESULTS set to 1, the first entry is the single best match, and
				  // it goes through the normal submit path.
				  ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                  if (results.size()>0) {
                	  onQueryTextSubmit(results.get(0));
                	  
                  } else {
                	  new AlertDialog.Builder(this)
                      .setTitle(R.string.voice_search_no_result_dialog_title)
                      .setIcon(android.R.drawable.ic_dialog_alert)
                      .setMessage(R.string.voice_seacrh_no_result_dialog_message)
                      .setPositiveButton(R.string.ok, null)
                      .create().show();
				}
	        }
	    }else if (resultCode == 10001) {
			 // Reached for any request code not listed above whose result code is 10001. super is
			 // not called in that case.
			 Fragment frag = getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MY_EXTRA_FRAGMENT);
			 if(isFragmentIsAlive(frag)) {
				 ((MyExtraFragment) frag).updateUser();
			 }
		} else {
		    super.onActivityResult(requestCode, resultCode, data);
		}
		
    }
	
	/**
	 * Result 612 means a successful scan. The code is placed in the search view with submit set to
	 * false; submission happens in onPostResume, where mDidScanBarcode is checked.
	 */
	private void openScannerResult(int resultCode, Intent intent) {
		// Trata o resultado da leitura do código de barras
		if (resultCode == 612) {
		    mDidScanBarcode = true;
		    String contents = intent.getStringExtra("barcode");
		    Log.v("BARCODE SCAN", "SUCCESS!: " + contents);
		    ((SearchView) MenuItemCompat.getActionView(mSearchItem)).setQuery(contents, false);
		}
		else {
	      Log.v("BARCODE SCAN", "FAILED!");
		}
	}
	
	private void showFormResult(int resultCode) {
		// Exibe mensagem de envio para o formulário de contato (EmailFormActivity devolve 32)
    	if (resultCode == 32) {
    		// A toast is shown only when the form returns 32; any other result shows nothing.
    		Toast.makeText(this, getResources().getString(R.string.email_sent), Toast.LENGTH_LONG).show();
    	}
	}
 
	@Override
	public void selectedLeftMenuItem(LeftMenuItem item) {
		// Both drawers close and the chosen item is highlighted. The content is replaced only when
		// that screen is not already visible, so tapping the current screen adds no back-stack
		// entry.
		mDrawerLayout.closeDrawers();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		mLeftMenuController.setHighlight(item, Color.parseColor(getResources().getString(R.color.color_left_menu_background_selected)));
		switch(item) {
			case Home:
			    if(!isFragmentIsVisible(TAG_HOME_FRAGMENT))
			    	transaction.replace(R.id.content_container, new HomeFragment(), TAG_HOME_FRAGMENT).addToBackStack(null).commit();
			    break;
			case Departments:
			    if(!isFragmentIsVisible(TAG_DEPARTMENTS_FRAGMENT))
			    	transaction.replace(R.id.content_container, new DepartmentsFragment(), TAG_DEPARTMENTS_FRAGMENT).addToBackStack(null).commit();
			    break;
			case Wishlist:
			    if(!isFragmentIsVisible(TAG_WISHLIST_FRAGMENT))
			    	transaction.replace(R.id.content_container, new WishlistFragment(), TAG_WISHLIST_FRAGMENT).addToBackStack(null).commit();
			    break;
			case MyOrders:
			    if(!isFragmentIsVisible(TAG_MY_ORDERS_FRAGMENT))
			    	transaction.replace(R.id.content_container, new MyOrdersFragment(), TAG_MY_ORDERS_FRAGMENT).addToBackStack(null).commit();
			    break;
			case MyExtra:
			    if(!isFragmentIsVisible(TAG_MY_EXTRA_FRAGMENT))
			    	transaction.replace(R.id.content_container, new MyExtraFragment(), TAG_MY_EXTRA_FRAGMENT).addToBackStack(null).commit();
			    break;
			case CustomerCare:
			    if(!isFragmentIsVisible(TAG_CUSTOMER_CARE_FRAGMENT))
			    	transaction.replace(R.id.content_container, new CustomerCareFragment(), TAG_CUSTOMER_CARE_FRAGMENT).addToBackStack(null).commit();
			    break;
			case TeleShopping:
			    if(!isFragmentIsVisible(TAG_TELESHOPPING_FRAGMENT))
			    	transaction.replace(R.id.content_container, new TeleshoppingFragment(), TAG_TELESHOPPING_FRAGMENT).addToBackStack(null).commit();
			    break;
			case Map:
			    if(!isFragmentIsVisible(TAG_MAP_FRAGMENT)){
			    	// The notification item is hidden while the store map is shown.
			    	mMenu.findItem(R.id.action_bar_notification).setVisible(false);
			    	transaction.replace(R.id.content_container, new LojasFisicasFragment(), TAG_MAP_FRAGMENT).addToBackStack(null).commit();
			    }
			    break;
			case Config:
			    
			    // Config is replaced unconditionally, so choosing it while it is visible pushes
			    // another copy.
			    transaction.replace(R.id.content_container, new ConfigurationsFragment(), TAG_CONFIGURATIONS_FRAGMENT).addToBackStack(null).commit();
			    break;
			default:
			    // Any other item falls back to Home.
			    transaction.replace(R.id.content_container, new HomeFragment(), TAG_HOME_FRAGMENT).addToBackStack(null).commit();
			    break;
		}
		
	}
	
	/**
	 * Same test as isFragmentIsAlive, but looked up by tag.
	 */
	private boolean isFragmentIsVisible(String tag) {
		Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
		return frag != null && frag.isVisible();
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		
		// Como não estamos usando o default behaviour do android,
		// exibimos as sugestões/historico de busca + resultado de busca por sku
    	if(doesSearchHistoryExists && !mDidScanBarcode){
    		Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_SEARCH_HISTORY_FRAGMENT);
    		if(frag!=null && frag instanceof SearchHistoryFragment){
    			((SearchHistoryFragment) frag).onQueryChanged(newText);
    		}
    	}
		return false;
	}	

	@Override
	public boolean onQueryTextSubmit(String text) {
		
		// The history is popped and the flag reset before the collapse below. The collapse
		// callback calls closeSearchHistory again, and with the flag already false that second
		// call does nothing.
		closeSearchHistory();
		
		doesSearchHistoryExists=false;
		
		// Inicia nova pesquisa depois que o usuário pressiona a tecla SEARCH
	    setDefaultActionBarLayout();
        getSupportActionBar().setTitle(text);
        
        mSearchQuery = text;
        SearchFragment buscaFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH_FRAGMENT);
		// A visible search screen is reused with the new query; otherwise a new SearchFragment is
		// pushed with the query in its arguments.
		if (buscaFragment != null && buscaFragment.isVisible()) {
			buscaFragment.setQuery(text);
			buscaFragment.startSearch();
		} else {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			buscaFragment = new SearchFragment();
			buscaFragment.setArguments(SearchFragment.queryBundle(text));
			transaction.replace(R.id.content_container, buscaFragment, TAG_SEARCH_FRAGMENT).addToBackStack(null).commit();
			Log.v(TAG, String.format("Busca por \"%s\"", text));
		}
		
		// Concluindo a busca, recolhe o ActionView
		MenuItemCompat.collapseActionView(mSearchItem);
		
		return false;
	}

	/**
	 * Recebe clique no autocomplete do search view
	 * 
	 * @param favorito
	 */
	public void onFavoriteSubmit(Favorito favorito) {
		// Same flow as onQueryTextSubmit, but the search is driven by the favourite's bundle. A
		// reused fragment gets the new arguments and rereads them through discernOriginAndParams
		// before searching.
		closeSearchHistory();
		doesSearchHistoryExists=false;
    	
		setDefaultActionBarLayout();
        getSupportActionBar().setTitle(favorito.getFavoritoNome());
        SearchFragment buscaFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(TAG_SEARCH_FRAGMENT);
		if (buscaFragment != null && buscaFragment.isVisible()) {
			buscaFragment.setArguments(SearchFragment.favoritoBundle(favorito));
			buscaFragment.discernOriginAndParams();
			buscaFragment.startSearch();
		} else {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			buscaFragment = new SearchFragment();
			buscaFragment.setArguments(SearchFragment.favoritoBundle(favorito));
			transaction.replace(R.id.content_container, buscaFragment, TAG_SEARCH_FRAGMENT).addToBackStack(null).commit();
			Log.v(TAG, String.format("Busca por fav. id: %s", favorito.getFavoritoId()));
		}
		
		// Concluindo a busca, recolhe o ActionView
		MenuItemCompat.collapseActionView(mSearchItem);
	}
	
	/**
	 * Acts only when the flag is set and the history fragment is found. It pops the top back-stack
	 * entry, which is taken to be the history push, and also removes the fragment explicitly. Any
	 * exception from either step is printed and swallowed.
	 */
	private void closeSearchHistory(){
		// Concluindo a busca, Remove o search history da pilha
		if(doesSearchHistoryExists){
			FragmentManager manager = getSupportFragmentManager();
			
			Fragment frag = manager.findFragmentByTag(TAG_SEARCH_HISTORY_FRAGMENT);
			
			if(frag!=null){
				try{
					manager.popBackStack();
		
					manager.beginTransaction().remove(frag).commit();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public static boolean isConnected(){
		boolean isConnected = false;
		
		// A network that is still connecting already counts as connected; no active network gives
		// false.
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
			isConnected = true;
		}
		
		return isConnected;
	}
	
	/**
	 * Public so that fragments can reach it, mainly through getDrawerToggle. It is created in
	 * onCreate and synchronised in onPostCreate.
	 */
	public ActionBarDrawerToggle mDrawerToggle;

	/**
	 * The view that onDrawerSlide shifts sideways.
	 */
	private View mContentContainer;

	/**
	 * The static accessors go through mThis, so they act on the latest created or resumed activity.
	 */
	public static ActionBarDrawerToggle getDrawerToggle() {
		return mThis.mDrawerToggle;
	}
	
	public static SearchView getSearchView(){
		// Returns null when the latest instance has not created its menu yet, because mSearchItem
		// is still null then.
		return (SearchView) MenuItemCompat.getActionView(mThis.mSearchItem);
	}
	
	/**
	 * Configura o estado da barra de ação, de acordo com a ativação do fragment de LojasFisicas
	 * ou em outros casos.
	 * 
	 * @param activate
	 */
	public static void openLojasFisicasSearch(boolean activate, MenuItem searchItem){
		// Expanding mSearchItem fires the expand listener set in onCreateOptionsMenu, which opens
		// the search history unless the customer care screen is visible.
		if(activate){
			MenuItemCompat.expandActionView(searchItem);
		}
		else{
			MenuItemCompat.collapseActionView(searchItem);
		}
	}


	/**
	 * Atualiza query text da searchView de acordo com o search text do listener
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus the field shows mSearchQuery, except when the FAQ screen is visible, in which
		// case it is cleared.
		if(hasFocus){
			if(v!=null && v instanceof SearchView){
				SearchView searchView = (SearchView) v;
				FaqFragment startSearch = (FaqFragment) getSupportFragmentManager().findFragmentByTag(TAG_FAQ_FRAGMENT);
				if(startSearch!=null && startSearch.isVisible()){
					searchView.setQuery("", false);
				}else{
					searchView.setQuery(mSearchQuery, false);
				}
			}
		}
	}
	
//_______Esconde todos os itens da ActionBar_____________________
	
	private void handleActionBarIconsVisibility(Menu menu){
		// Hides every item. Callers that need some of them visible show them again afterwards, as
		// onDrawerOpened does for the right drawer.
		for (int i = 0; i < menu.size(); i++){
			MenuItem itemAvailable = menu.getItem(i);
			itemAvailable.setVisible(false);
		}
	}
	
	// Push notifications
	
	/**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
	private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. A recoverable error shows Google's fix-up
        // dialog with request code 9000, and an unrecoverable one finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
	
	
	/**
	 * Despite the get prefix, these three methods only close or open a drawer and return nothing.
	 */
	public void getCloseDrawerRight() {
		mDrawerLayout.closeDrawer(mRightMenuContainer);
	}
	
	public void getCloseDrawerLeft() {
		mDrawerLayout.closeDrawer(mLeftMenuContainer);
	}

	public void getOpenDrawerLeft() {
		mDrawerLayout.openDrawer(mLeftMenuContainer);
	}
	
	public void setLockDrawer(boolean leftMenu, boolean rightMenu){
		// Only the sides passed as true change. For example, setLockDrawer(false, true) locks the
		// right drawer closed and leaves the left drawer's mode as it was.
		if(leftMenu)mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mLeftMenuContainer);
		if(rightMenu)mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mRightMenuContainer);
	}
	
	public void setUnlockDrawer(boolean leftMenu, boolean rightMenu){
		// Mirror of setLockDrawer: only the flagged sides become unlocked.
		if(leftMenu)mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mLeftMenuContainer);
		if(rightMenu)mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mRightMenuContainer);
	}
	
//_______Methods to update Cart and Notifications Badge____________________________

	public void updateBadges() {
		// Each call starts two independent asynchronous requests; the notification request is sent
		// only for a logged-in user.
		updateCartBadge();
		updateNotificationBadge();
	}

	
	private void updateCartBadge() {
		final CarrinhoProvider provider = new CarrinhoProvider(this);
		// On success the badge shows the cart total from the parsed response; on failure it is
		// reset to 0. The null check covers replies that arrive before onCreateOptionsMenu has
		// run.
		provider.list(true, new ResourceParserHandler() {
			
			@Override
			public void onSuccess(Object resource) {
				CarrinhoResponse carrinhoResponse = provider.getParsedObject(resource);
				if(mCartActionProvider!=null){
					mCartActionProvider.updateBadgeCount(carrinhoResponse.getCarrinhototal());
				}
			}
			
			@Override
			public void onFailure(String message) {
				if(mCartActionProvider!=null){
					mCartActionProvider.updateBadgeCount(0);
				}
			}
		});
	}

	
	private void updateNotificationBadge(){
		// Without a logged-in user no request is made, and the badge keeps its current count.
		if(SecurityService.getInstance().isLogged()){
			
			final NotificationProvider provider = new NotificationProvider(this);
		
			NotificationRequest mNotificationRequest = new NotificationRequest();
		
			provider.get(this, mNotificationRequest, new ResourceParserHandler() {
				
				@Override
				public void onSuccess(Object resource) {
					NotificationResponse notificationResponse = provider.getParsedObject(resource);
					if(mNotificationActionProvider!=null){
						// The badge shows the unread total; a failed request resets it to 0.
						mNotificationActionProvider.updateBadgeCount(notificationResponse.getTotalunread());
					}
				}
				
				@Override
				public void onFailure(String message) {
					if(mNotificationActionProvider!=null){
						mNotificationActionProvider.updateBadgeCount(0);
					}
				}
			});
		}
	}
	
	public void goToProductDetail(String sku){
		// The SKU travels in the fragment's arguments. The screen is pushed on the back stack, and
		// handleDrawerToggleMode treats it as a screen outside the menu.
		Fragment prodDetailFragment = new ProductDetailFragment();
		prodDetailFragment.setArguments(ProductDetailFragment.skuBundle(sku));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.replace(R.id.content_container, prodDetailFragment, MainActivity.TAG_PRODUCT_DETAIL_FRAGMENT).addToBackStack(null).commit();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Forwarded after super, so the SDK's start and stop calls follow this activity's
	    // visibility.
	    TQ.shared().onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	    TQ.shared().onStop();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // The static handle is cleared only if it still points here, so destroying an older
	    // instance does not wipe the handle of a newer one.
	    if (mThis == this) {
	        mThis = null;
	    }
	}
}
