/*
 * Builds a settings screen for offer channels (email, SMS), wishlist and order notifications and
 * geonotifications, plus clearing search and product history. For a logged-in user onCreateView
 * starts two independent fetches, notification settings and client details. Each success sets its
 * own flag, and whichever arrives second calls parseSettings, which fills the checkboxes and
 * attaches listeners afterwards. Offer, wishlist and order changes are sent to the server through
 * the providers, with the placeholder switching between loading and network-error states. The
 * geonotification choice is kept only in local SharedPreferences, and retry refetches only the
 * halves that have not yet arrived.
 */
package com.ixnovo.extra.configuration;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenravio.models.providers.BuscaHistoricoProvider;
import br.com.zenravio.models.providers.ClienteProvider;
import br.com.zenravio.models.providers.ConfiguracoesDeNotificacoesProvider;
import br.com.zenravio.models.providers.ProdutoHistoricoProvider;
import br.com.zenravio.models.providers.request.ClienteDetalheRequest;
import br.com.zenravio.models.providers.request.ClienteDetalheRequest.ClienteEdit;
import br.com.zenravio.models.providers.request.ConfiguracoesDeNotificacoesRequest;
import br.com.zenravio.models.providers.response.ClienteDetalheResponse;
import br.com.zenravio.models.providers.response.ConfiguracoesDeNotificacoesResponse;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler;

import com.adobe.mobile.Analytics;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.PlaceholderView.PlaceholderState;
import com.ixnovo.extra.components.PlaceholderView.RetryListener;

import nornedex.android.sdk.TQGeotrigger;

/**
 * Implements RetryListener so the placeholder's no-network state, set up in
 * setAndConfigureGeneralLayout, can call retry on this fragment.
 */
public class ConfigurationsFragment extends DataFetchingFragment implements RetryListener {

	//Layout
	private LinearLayout mContainer;
	/**
	 * Hidden whenever the user is not logged in or either fetch fails.
	 */
	private LinearLayout mUserDataContainer;	
	/**
	 * The scroll view and placeholder alternate: showContent shows the scroll view and hides the
	 * placeholder, while showLoading and showNoConnection hide the scroll view and move the
	 * placeholder to a state.
	 */
	private ScrollView mContentContainer;
	private PlaceholderView mPlaceholder;
	
	private RelativeLayout mEraseProductHistoryContainer;
	
	/**
	 * Email and SMS choices are saved through the client details update.
	 */
	private CheckBox mEmailCheckBox;
	private CheckBox mSMSCheckBox;
	/**
	 * Product and order choices are saved through the notification settings update.
	 */
	private CheckBox mProductAvailableCheckBox;
	private CheckBox mOrderStatusCheckBox;
	/**
	 * The geonotification choice is stored only in preferences and drives the geotrigger service.
	 */
	private CheckBox mGeonotificationsCheckBox;

	//Informações
	private ConfiguracoesDeNotificacoesResponse mSettings;
	/**
	 * Read by saveOffersNotificationsConfigurations, which edits its client object and sends it
	 * back, so it must be set before the email or SMS listeners fire.
	 */
	private ClienteDetalheResponse mClienteResponse;
	/**
	 * Only read by saveOffersNotificationsConfigurations, which replaces its client before each
	 * send and reuses the same request object.
	 */
	private ClienteDetalheRequest mClienteRequest;
	
	/**
	 * Each flag turns true when its fetch succeeds and is never reset; parseSettings runs only
	 * once both are true, and retry refetches only those still false.
	 */
	private boolean isClienteDataFetched = false;
	private boolean isNotificationsDataFetched = false;
	/**
	 * Checked by the email, SMS, product and order listeners before saving; the shown code never
	 * changes it from true.
	 */
	private boolean shouldSendAlterations = true;
	
	//ActionBar
	private ActionBar actionBar;
	
	//Geonotifications
	SharedPreferences preferences;
	/**
	 * Key for the stored geonotification choice; every read defaults to true, so geonotifications
	 * count as on until the user turns them off.
	 */
	private String notificationsSettingKey;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Preferences file named after this class's simple name; mode 0 is Context.MODE_PRIVATE.
		preferences = getActivity().getSharedPreferences(ConfigurationsFragment.class.getSimpleName(), 0);
		notificationsSettingKey = "Geonotifications";
		
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();		
		actionBar.setTitle(R.string.configurations_title);
		actionBar.setSubtitle(null);
		MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);

		// Inflated with no parent; this LinearLayout is both the view returned below and the scope
		// for every findViewById in the setup methods.
		mContainer = (LinearLayout) inflater.inflate(R.layout.configurations_fragment, null);

		// Needed so onPrepareOptionsMenu is called to hide the search and cart items.
		setHasOptionsMenu(true);
		
		// Views are looked up before the fetches start, because the fetch callbacks and the
		// logged-out branch below touch the placeholder, containers and checkboxes.
		setAndConfigureGeneralLayout();
		setAndconfigureTitlesLayout();
		setAndConfigureCheckBoxes();
		setAndConfigureEraseProductHistoryContainer();
		
		setupAnalytics();
		
		// Both fetches start together, with no ordering between their callbacks; for a logged-out
		// user each just hides the user data container and shows content.
		fetchUserConfigurations();
		fetchClienteDetails();
		
		mClienteRequest = new ClienteDetalheRequest();
				
		// Without a login, no fetch will ever call parseSettings, so the saved geonotification
		// choice is applied and the listeners are attached here instead. For logged-in users,
		// parseSettings or a failed fetch attaches them.
		if (!SecurityService.getInstance().isLogged()) {
			mGeonotificationsCheckBox.setChecked(preferences.getBoolean(notificationsSettingKey, true));
			setListeners();
		}
		
		return mContainer;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		// Each item is both hidden and disabled so it cannot be triggered on this screen.
		menu.findItem(R.id.action_bar_search).setVisible(false).setEnabled(false);
		menu.findItem(R.id.action_bar_cart).setVisible(false).setEnabled(false);
		
	}
	
	/**
	 * Configurações gerais do layout
	 */
	private void setAndConfigureGeneralLayout(){
		
		mContentContainer = (ScrollView) mContainer.findViewById(R.id.configurations_scroll_view);				
		mPlaceholder = (PlaceholderView) mContainer.findViewById(R.id.configurations_placeholder);
		mPlaceholder.prepare();
		mPlaceholder.setupNotFound(getResources().getString(R.string.configurations_not_found1), getResources().getString(R.string.configurations_not_found2), null);
		// The no-network state starts with this fragment as its RetryListener; the save failure
		// handlers later replace it with their own retry.
		mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
		
		mUserDataContainer = (LinearLayout) mContainer.findViewById(R.id.configurations_user_data_container);
				
	}
	
	/**
	 * Configura o título de cada tópico
	 */
	private void setAndconfigureTitlesLayout(){
		
		// Each topic header is an included layout: the outer id picks the section and the shared
		// topic_title id inside it picks its text view.
		AppTextView mOffersTitle = (AppTextView) mContainer.findViewById(R.id.configurations_send_type_title).findViewById(R.id.topic_title);
		mOffersTitle.setText(getResources().getString(R.string.configurations_send_type_title));
		
		AppTextView mNotificationWishilistTitle = (AppTextView) mContainer.findViewById(R.id.configurations_notifications_wishilist_type_title).findViewById(R.id.topic_title);
		mNotificationWishilistTitle.setText(getResources().getString(R.string.configurations_notification_wishlist_title));

		AppTextView mNotificationOrdersTitle = (AppTextView) mContainer.findViewById(R.id.configurations_notifications_order_title).findViewById(R.id.topic_title);
		mNotificationOrdersTitle.setText(getResources().getString(R.string.configurations_notification_order_title));
		
		AppTextView mGeonotificationTitle = (AppTextView) mContainer.findViewById(R.id.configurations_geonotification_title).findViewById(R.id.topic_title);
		mGeonotificationTitle.setText(getResources().getString(R.string.configurations_geonotification_title));
		
		AppTextView mHistoryTitle = (AppTextView) mContainer.findViewById(R.id.configurations_history_title).findViewById(R.id.topic_title);
		mHistoryTitle.setText(getResources().getString(R.string.configurations_history_title));
		
		AppTextView mProductHistoryTitle = (AppTextView) mContainer.findViewById(R.id.configurations_product_history_title).findViewById(R.id.topic_title);
		mProductHistoryTitle.setText(getResources().getString(R.string.configurations_product_history_title));
		
	}
	
	/**
	 * Obtém as checkboxes do layout
	 */
	private void setAndConfigureCheckBoxes(){
		
		mEmailCheckBox = (CheckBox) mContainer.findViewById(R.id.configurations_checkbox_email);
		mSMSCheckBox = (CheckBox) mContainer.findViewById(R.id.configurations_checkbox_sms);
		
		mProductAvailableCheckBox = (CheckBox) mContainer.findViewById(R.id.configurations_notification_available);
		mOrderStatusCheckBox = (CheckBox) mContainer.findViewById(R.id.configurations_notification_order);
		
		mGeonotificationsCheckBox = (CheckBox) mContainer.findViewById(R.id.configurations_checkbox_geonotification);
		
	}
	
	/**
	 * Obtém a célula pressionável de apagar o histórico de produtos
	 */
	private void setAndConfigureEraseProductHistoryContainer(){
		
		mEraseProductHistoryContainer = (RelativeLayout) mContainer.findViewById(R.id.configurations_product_history_cell);
		
	}
	
	/**
	 * Mostra o layout de conteúdo
	 */
	private void showContent(){
		
		mContentContainer.setVisibility(View.VISIBLE);
		mPlaceholder.setVisibility(View.GONE);
		
	}
	
	/**
	 * Mostra o carregamento
	 */
	private void showLoading(){
		
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.LOADING);
		
	}
	
	/**
	 * Mostra o erro de conexão
	 */
	private void showNoConnection(){
		
		mContentContainer.setVisibility(View.GONE);
		mPlaceholder.changeToState(PlaceholderState.NETWORK_ERROR);
	}
	
	/**
	 * Configura todos os Listeners necessários
	 */
	private void setListeners(){
		
		// One listener serves both email and SMS, because a save sends both current values
		// together.
		OnCheckedChangeListener mOffersNotificationsListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(shouldSendAlterations){
					saveOffersNotificationsConfigurations();
				}
			}
		};
		
		// Shared by the product and order boxes; saveNotificationSettings sends both checkbox
		// states in one request.
		OnCheckedChangeListener mNotificationCheckboxListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(shouldSendAlterations){
					saveNotificationSettings();
				}
			}
		};
		
		// Unlike the other checkbox listeners, this one ignores shouldSendAlterations and makes no
		// server call: it stores the choice locally and starts or stops the geotrigger service.
		OnCheckedChangeListener mGeonotificationCheckboxListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// apply writes asynchronously; parseSettings and the fetch failure handlers read
				// the value back from this key.
				preferences.edit().putBoolean(notificationsSettingKey, mGeonotificationsCheckBox.isChecked()).apply();
				
				if(mGeonotificationsCheckBox.isChecked()){
					TQGeotrigger.shared().startGeotriggerService(getActivity());
				} else {
					TQGeotrigger.shared().stopGeotriggerService(getActivity());
				}
				
			}
		};
		
		OnClickListener mEraseHistoryListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eraseAllSearchHistoryData();
			}
		};
		
		OnClickListener mEraseProductHistoryListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eraseAllProductHistoryData();
			}
		};
		
		// setOnCheckedChangeListener replaces any earlier listener, so calling setListeners more
		// than once leaves one listener per box rather than stacking them.
		mEmailCheckBox.setOnCheckedChangeListener(mOffersNotificationsListener);
		mSMSCheckBox.setOnCheckedChangeListener(mOffersNotificationsListener);
		mProductAvailableCheckBox.setOnCheckedChangeListener(mNotificationCheckboxListener);
		mOrderStatusCheckBox.setOnCheckedChangeListener(mNotificationCheckboxListener);
		mGeonotificationsCheckBox.setOnCheckedChangeListener(mGeonotificationCheckboxListener);
		
		mEraseProductHistoryContainer.setOnClickListener(mEraseProductHistoryListener);
		
		AppButton historyButton = (AppButton) mContainer.findViewById(R.id.configurations_history_cell_button);
		historyButton.setOnClickListener(mEraseHistoryListener);
		
	}
	
	/**
	 * Executa a busca das informações dos dados iniciais das configurações
	 */
	private void fetchUserConfigurations(){

		// Only this fetch shows loading; on the success path content appears once both fetches
		// have succeeded.
		if (SecurityService.getInstance().isLogged()) {
			
			showLoading();
			
			final ConfiguracoesDeNotificacoesProvider provider = new ConfiguracoesDeNotificacoesProvider(getActivity());
			provider.getSettings(new ResourceParserHandler() {
				
				@Override
				public void onSuccess(Object resource) {
					
					// Stored before the flag is set, so if the client fetch already finished,
					// parseSettings finds both responses present.
					mSettings = provider.parseConfiguracoesResponse(resource);
					
					isNotificationsDataFetched = true;
					
					// Example: client details arrive first and set isClienteDataFetched, then this
					// success sees it true and runs parseSettings. If this arrives first the check
					// fails, and the client success handler runs parseSettings instead.
					if(isClienteDataFetched){
						parseSettings();
						showContent();
					}
					
				}
				
				@Override
				public void onFailure(String errorMessage) {
					
					// On failure the screen still opens: the section hidden here cannot be filled,
					// the stored geonotification choice is set before setListeners is called, and
					// content replaces the loading state.
					mUserDataContainer.setVisibility(View.GONE);
					mGeonotificationsCheckBox.setChecked(preferences.getBoolean(notificationsSettingKey, true));
					setListeners();
					showContent();
					
				}
			});
			
		} else {
			
			mUserDataContainer.setVisibility(View.GONE);
			showContent();
			
		}
		
		
		
	}

	/**
	 * Fetches the client record that supplies the email and SMS choices; it mirrors
	 * fetchUserConfigurations but does not show loading itself.
	 */
	private void fetchClienteDetails(){
		
		if (SecurityService.getInstance().isLogged()) {
		
			final ClienteProvider provider = new ClienteProvider(getActivity());	
			provider.getClienteDetalhes(new ResourceParserHandler() {
				
				@Override
				public void onSuccess(Object resource) {
					
					mClienteResponse = provider.parseClienteDetalhes(resource);
					
					isClienteDataFetched = true;
					
					// Same pairing check as in fetchUserConfigurations, seen from the other side.
					if(isNotificationsDataFetched){
						parseSettings();
						showContent();
					}
					
				}
				
				@Override
				public void onFailure(String errorMessage) {
					
					mUserDataContainer.setVisibility(View.GONE);
					mGeonotificationsCheckBox.setChecked(preferences.getBoolean(notificationsSettingKey, true));
					setListeners();
					showContent();
					
				}
			});
		
		} else {
			
			mUserDataContainer.setVisibility(View.GONE);
			showContent();
			
		}
	}
	
	/**
	 * Requires both mClienteResponse and mSettings, which the paired flags ensure. On the first
	 * pass no listeners are attached yet, so filling in server values does not fire saves or start
	 * and stop the geotrigger service.
	 */
	private void parseSettings(){
				
		mEmailCheckBox.setChecked(mClienteResponse.getCliente().isReceberOfertasEmail());
		mSMSCheckBox.setChecked(mClienteResponse.getCliente().isReceberOfertasSMS());
		mOrderStatusCheckBox.setChecked(mSettings.isPedidoEnabled());
		mProductAvailableCheckBox.setChecked(mSettings.isDesejosEnabled());
		// Geonotifications come from local preferences, not from either server response.
		mGeonotificationsCheckBox.setChecked(preferences.getBoolean(notificationsSettingKey, true));
		
		setListeners();
		
	}
	
	/**
	 * Sends both current offer choices through the client details update, showing loading until
	 * the response arrives.
	 */
	private void saveOffersNotificationsConfigurations(){
		
		showLoading();
		
		ClienteProvider provider = new ClienteProvider(getActivity());
		// Edits the client object taken from the fetched response, setting only its two offer
		// fields from the checkboxes.
		ClienteEdit clientEdit = mClienteResponse.getCliente();
		
		clientEdit.setReceberOfertasEmail(mEmailCheckBox.isChecked());
		clientEdit.setReceberOfertasSMS(mSMSCheckBox.isChecked());
		
		mClienteRequest.setCliente(clientEdit);
		
		provider.putClienteDetalhes(mClienteRequest, new ResourceParserHandler() {
			
			@Override
			public void onSuccess(Object resource) {
			
				showMessage(getResources().getString(R.string.configurations_notifications_settings_alterated));
				showContent();
				
			}
			
			@Override
			public void onFailure(String errorMessage) {
				
				// After this, tapping retry reruns this save with the checkbox states at that
				// moment instead of calling this fragment's retry.
				mPlaceholder.setupNoNetwork(getResources().getString(R.string.configurations_notifications_settings_not_alterated), new RetryListener() {
					
					@Override
					public void retry() {

						saveOffersNotificationsConfigurations();
						
					}
				});
				showNoConnection();
				
				// The provider's error text is also shown as a toast.
				showMessage(errorMessage);
				
			}
		});
		
	}
	
	/**
	 * Builds a fresh request with the product and order choices; loading is shown until the update
	 * answers.
	 */
	private void saveNotificationSettings(){
		
		showLoading();
		
		ConfiguracoesDeNotificacoesProvider provider = new ConfiguracoesDeNotificacoesProvider(getActivity());
		ConfiguracoesDeNotificacoesRequest request = new ConfiguracoesDeNotificacoesRequest();
		
		request.setIsDesejosEnabled(mProductAvailableCheckBox.isChecked());
		request.setIsPedidoEnabled(mOrderStatusCheckBox.isChecked());
		
		// Only starts the geotrigger service when geonotifications are on; stopping it is left to
		// the geonotification listener.
		if(mGeonotificationsCheckBox.isChecked()){
			TQGeotrigger.shared().startGeotriggerService(getActivity());
		}
		
		provider.updateSettings(request, new ResourceParserHandler() {
			
			@Override
			public void onSuccess(Object resource) {
				
				showMessage(getResources().getString(R.string.configurations_notifications_settings_alterated));
				showContent();

			}
			
			@Override
			public void onFailure(String errorMessage) {
				
				// Same retry swap as in saveOffersNotificationsConfigurations, but without a toast
				// of the error text.
				mPlaceholder.setupNoNetwork(getResources().getString(R.string.configurations_notifications_settings_not_alterated), new RetryListener() {
					
					@Override
					public void retry() {
						saveNotificationSettings();
					}
				});
				showNoConnection();
				
			}
		});
		
		
	}
	
	/**
	 * Asks for confirmation in a custom dialog before clearing the saved search history; the
	 * boolean from eraseSearchHistory picks which toast appears.
	 */
	private void eraseAllSearchHistoryData() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());			
		LinearLayout locationActivateDialogView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_operation, null);			
		// Declared final so the button listeners below can dismiss it.
		final AlertDialog mDialog = builder.setView(locationActivateDialogView).create();
		
		Button mCancelButton = (Button) locationActivateDialogView.findViewById(R.id.dialog_operation_cancel);
		Button mAcceptButton = (Button) locationActivateDialogView.findViewById(R.id.dialog_operation_accept);
		
		mAcceptButton.setText(getResources().getString(R.string.dialog_limpar));
		
		TextView mTitle = (TextView) locationActivateDialogView.findViewById(R.id.dialog_operation_title);
		TextView mText = (TextView) locationActivateDialogView.findViewById(R.id.dialog_operation_text);

		mTitle.setText(getResources().getString(R.string.configurations_notifications_dialog_title));
		mText.setText(getResources().getString(R.string.configurations_notifications_dialog_text));
		
		mCancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mAcceptButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog is dismissed before the erase runs, so the toast appears with the
				// dialog already gone.
				mDialog.dismiss();
				
				BuscaHistoricoProvider provider = new BuscaHistoricoProvider(getActivity());
				if(provider.eraseSearchHistory()){
					
					showMessage(getResources().getString(R.string.configurations_search_history_erased));
					
				} else {
					
					showMessage(getResources().getString(R.string.configurations_search_history_not_erased));
					
				}

			}
		});
		mDialog.show();
		
	}
	
	/**
	 * Same confirmation flow as eraseAllSearchHistoryData, but it keeps the layout's default
	 * accept label and its own body text, and clears product history instead.
	 */
	private void eraseAllProductHistoryData() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());			
		LinearLayout locationActivateDialogView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm_operation, null);			
		final AlertDialog mDialog = builder.setView(locationActivateDialogView).create();
		
		Button mCancelButton = (Button) locationActivateDialogView.findViewById(R.id.dialog_operation_cancel);
		Button mAcceptButton = (Button) locationActivateDialogView.findViewById(R.id.dialog_operation_accept);
		
		TextView mTitle = (TextView) locationActivateDialogView.findViewById(R.id.dialog_operation_title);
		TextView mText = (TextView) locationActivateDialogView.findViewById(R.id.dialog_operation_text);
		
		mTitle.setText(getResources().getString(R.string.configurations_notifications_dialog_title));
		mText.setText(getResources().getString(R.string.configurations_notifications_dialog_text_2));
		
		mCancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mAcceptButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mDialog.dismiss();
				
				ProdutoHistoricoProvider provider = new ProdutoHistoricoProvider(getActivity());
				if(provider.eraseProductHistory()){
					
					showMessage(getResources().getString(R.string.configurations_product_history_erased));
					
				} else {
					
					showMessage(getResources().getString(R.string.configurations_product_history_not_erased));
					
				}
				
			}
		});
		mDialog.show();
		
	}
	
	/**
	 * Refetches only what has not succeeded yet. Example: if client details loaded but
	 * notification settings failed, only fetchUserConfigurations runs, and its success finds
	 * isClienteDataFetched true and calls parseSettings.
	 */
	@Override
	public void retry() {
		
		if(!isNotificationsDataFetched){
			fetchUserConfigurations();
		}
		
		if(!isClienteDataFetched){
			fetchClienteDetails();			
		}
		
	}
	
	/**
	 * Short toast using the fragment's activity as context.
	 */
	private void showMessage(String text){
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Analytics
	 */
	private void setupAnalytics(){
		// Reports this screen's state name from resources with no extra context data.
		Analytics.trackState(getResources().getString(R.string.analytics_configuracoes), null);		
	}
}
