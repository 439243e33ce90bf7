package com.ixnovo.extra.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import br.com.zenravio.models.providers.BuscaHistoricoProvider;
import br.com.zenravio.models.providers.ProdutoHistoricoProvider;
import br.com.zenravio.models.providers.response.BuscaResponse;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationsJobsTest extends AppTestBase {

	private static final String PROFILE = "com.esri.android.geotrigger.extra.TRACKING_PROFILE";

	/** Logs in as My Extra does with the kept login, then opens Configurations with the client's settings. */
	private void openConfigurations() throws Exception {
		keepLogin("cliente@exemplo.com.br", "123456");
		activity.findViewById(R.id.left_menu_my_extra_container).performClick();
		waitFor("logged", () -> screenTexts().contains("Maria"));
		activity.findViewById(R.id.left_menu_configurations_container).performClick();
		waitFor("settings", () -> box(R.id.configurations_notification_order) != null && box(R.id.configurations_notification_order).isShown());
	}

	private CheckBox box(int id) {
		return (CheckBox) activity.findViewById(id);
	}

	private void saved() throws Exception {
		final String text = activity.getString(R.string.configurations_notifications_settings_alterated);
		waitFor("saved", () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void notificationSettingsAreReadAndSaved() throws Exception {
		openConfigurations();
		assertTrue(box(R.id.configurations_checkbox_email).isChecked());
		assertFalse(box(R.id.configurations_checkbox_sms).isChecked());
		assertTrue(box(R.id.configurations_notification_order).isChecked());
		box(R.id.configurations_notification_order).performClick();
		saved();
		box(R.id.configurations_checkbox_sms).performClick();
		saved();

		activity.findViewById(R.id.left_menu_configurations_container).performClick();
		waitFor("read again", () -> box(R.id.configurations_checkbox_sms).isChecked());
		assertFalse(box(R.id.configurations_notification_order).isChecked());
		assertTrue(box(R.id.configurations_notification_available).isChecked());
	}

	@Test
	public void searchAndProductHistoriesAreErased() throws Exception {
		new BuscaHistoricoProvider(activity).saveSearchedQuery("mouse");
		BuscaResponse.ProdutoDetalheBusca p = new BuscaResponse.ProdutoDetalheBusca();
		new ProdutoHistoricoProvider(activity).SaveProductHistory(p);
		openConfigurations();

		activity.findViewById(R.id.configurations_history_cell_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_operation_accept).performClick();
		assertEquals(activity.getString(R.string.configurations_search_history_erased), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.configurations_product_history_cell).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_operation_accept).performClick();
		assertEquals(activity.getString(R.string.configurations_product_history_erased), ShadowToast.getTextOfLatestToast());

		assertNull(new ProdutoHistoricoProvider(activity).getLastThreeProducts()[0]);
		final String[] got = new String[1];
		new BuscaHistoricoProvider(activity).retriveSearchedHistory(new br.com.zenravio.models.utils.CommonJsonHttpResponseHandler.ResourceParserHandler() {
			public void onSuccess(Object resource) {
				got[0] = "kept";
			}

			public void onFailure(String errorMessage) {
				got[0] = "none";
			}
		});
		assertEquals("none", got[0]);
	}

	/** The tracking profile last sent to the Geotrigger service. */
	private String lastProfile() {
		Application app = RuntimeEnvironment.getApplication();
		String profile = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.hasExtra(PROFILE))
				profile = i.getStringExtra(PROFILE);
		return profile;
	}

	@Test
	public void geonotificationsSwitchIsKeptForTheStartAndTurnsGeotriggerOnAndOff() throws Exception {
		openConfigurations();
		assertTrue(box(R.id.configurations_checkbox_geonotification).isChecked());
		lastProfile();
		box(R.id.configurations_checkbox_geonotification).performClick();
		assertEquals("off", lastProfile());
		assertFalse(activity.getSharedPreferences("ConfigurationsFragment", 0).getBoolean("Geonotifications", true));

		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("off", lastProfile());

		box(R.id.configurations_checkbox_geonotification).performClick();
		assertEquals("adaptive", lastProfile());
		assertTrue(activity.getSharedPreferences("ConfigurationsFragment", 0).getBoolean("Geonotifications", false));
	}
}
