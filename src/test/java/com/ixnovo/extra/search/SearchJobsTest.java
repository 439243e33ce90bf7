package com.ixnovo.extra.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.AppTestBase;
import com.ixnovo.extra.BarcodeScanActivity;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.PlaceholderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.BarcodeCamera;

/** The search jobs, from the action bar's search view of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends AppTestBase {

	private SearchFragment search() {
		return (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_SEARCH_FRAGMENT);
	}

	private ListView list() {
		return (ListView) search().getView().findViewById(R.id.busca_list);
	}

	/** Titles and prices of the results on screen, in order. */
	private List<String> results() {
		return texts(list());
	}

	/** The titles of the results on screen, in order. */
	private List<String> titles() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++)
			out.add(((TextView) list().getChildAt(i).findViewById(R.id.item_titulo)).getText().toString());
		return out;
	}

	private int loaded() {
		return list().getAdapter().getCount() - list().getFooterViewsCount();
	}

	private String subtitle() {
		return String.valueOf(activity.getSupportActionBar().getSubtitle());
	}

	private SearchView searchView() {
		return (SearchView) MenuItemCompat.getActionView(activity.mSearchItem);
	}

	/** Opens the search view (and its history screen) and clears the query it puts back. */
	private ListView openSearch() throws Exception {
		MenuItemCompat.expandActionView(activity.mSearchItem);
		waitFor("history", () -> visible(MainActivity.TAG_SEARCH_HISTORY_FRAGMENT));
		searchView().setQuery("", false);
		idle();
		return historyList();
	}

	private ListView historyList() {
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_SEARCH_HISTORY_FRAGMENT)
				.getView().findViewById(R.id.search_history_list);
	}

	/** The rows of the history screen as its list draws them. */
	private static List<String> rows(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.add(texts(l.getAdapter().getView(i, null, l)).get(0));
		return out;
	}

	private void waitResults(final String subtitle) throws Exception {
		waitFor(subtitle, () -> search() != null && search().isVisible() && subtitle.equals(subtitle()) && !results().contains("Consultar preço") && !results().contains("Ver preço"));
		quiet();
	}

	/** Whether the search ended with nothing to show. */
	private boolean noResults() {
		PlaceholderView p = (PlaceholderView) search().getView().findViewById(R.id.busca_placeholder);
		return p.isShown() && p.getState() == PlaceholderView.PlaceholderState.NO_RESULTS;
	}

	interface Step {
		void run() throws Exception;
	}

	/** Takes the steps that submit a search and waits for its results (any, when subtitle is null). */
	private void submit(final String subtitle, Step steps) throws Exception {
		steps.run();
		waitFor("answer", () -> search() != null && search().isVisible()
				&& (noResults() || (subtitle == null ? loaded() > 0 : subtitle.equals(subtitle()))));
		if (subtitle != null)
			waitResults(subtitle);
	}

	private void search(final String q, final String subtitle) throws Exception {
		submit(subtitle, () -> {
			openSearch();
			searchView().setQuery(q, true);
		});
	}

	private void click(ListView l, int position) {
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	private void login() throws Exception {
		keepLogin("cliente@exemplo.com.br", "123456");
		SecurityService.automaticLogin(activity, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			public void onSuccess(Object resource) {
				SecurityService.setupSuccessfulLogin(resource, activity);
			}

			public void onFailure(String message) {
			}
		});
		waitFor("login", () -> SecurityService.getInstance().isLogged());
	}

	@Test
	public void queryListsMatchingProductsWithPricesAndCount() throws Exception {
		search("notebook", "2 produtos");
		assertEquals("notebook", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Notebook Vexa Core i5 8GB 256GB SSD 15,6\"", "R$ 3.999,00", "R$ 3.449,00", "ou 10x de R$ 344,90 sem juros",
				"Notebook Noriko Ryzen 7 16GB 512GB SSD 14\"", "R$ 5.299,00", "R$ 4.899,00", "ou 10x de R$ 489,90 sem juros"), results());
		search("mouse", "1 produto");
		assertEquals("Mouse sem Fio Tramonte", results().get(0));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		search("e", "12 produtos");
		assertEquals(10, loaded());
		list().setSelection(9);
		waitFor("page 2", () -> loaded() == 12);
	}

	@Test
	public void ordenarSortsByTheOrderPicked() throws Exception {
		search("smart", "4 produtos");
		search().getView().findViewById(R.id.busca_ordenar).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView ordens = (ListView) d.findViewById(R.id.ordenar_list);
		List<String> nomes = rows(ordens);
		click(ordens, nomes.indexOf("Menor preço"));
		waitResults("4 produtos");
		assertEquals(Arrays.asList("Smartphone Vexa Lite 64GB", "Smart TV LED 32\" HD Solaria"), titles().subList(0, 2));
		assertTrue(((Checkable) search().getView().findViewById(R.id.busca_ordenar)).isChecked());
	}

	@Test
	public void filtrosNarrowTheResults() throws Exception {
		search("smart", "4 produtos");
		search().getView().findViewById(R.id.busca_filtros).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ExpandableListView l = (ExpandableListView) d.findViewById(R.id.filtros_list);
		assertEquals(Arrays.asList("Departamento", "Marca", "Vendido por", "Preço"), rows(l));
		View vexa = l.getExpandableListAdapter().getChildView(1, 0, false, null, l);
		assertEquals("Vexa (2)", texts(vexa).get(0));
		vexa.findViewById(R.id.filtro_valor_checkbox).performClick();
		d.findViewById(R.id.filtros_apply).performClick();
		waitResults("2 produtos");
		assertEquals(Arrays.asList("Smart TV LED 50\" 4K Vexa", "Smartphone Vexa Lite 64GB"), titles());
	}

	@Test
	public void typingSuggestsAndASuggestionSearchesIt() throws Exception {
		ListView l = openSearch();
		searchView().setQuery("no", false);
		idle();
		assertEquals("Buscar por código de barras", rows(l).get(0));
		final List<List<String>> suggested = new ArrayList<List<String>>();
		submit("2 produtos", () -> {
			openSearch();
			searchView().setQuery("not", false);
			waitFor("suggestions", () -> rows(historyList()).contains("Notebooks"));
			suggested.add(rows(historyList()));
			click(historyList(), 2);
		});
		assertEquals(Arrays.asList("Notebook Vexa Core i5 8GB 256GB SSD 15,6\"", "Notebook Noriko Ryzen 7 16GB 512GB SSD 14\"", "Notebooks"),
				suggested.get(0));
		assertEquals("Notebooks", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void historyKeepsTheLastTwentyQueriesAndOffersThemAgain() throws Exception {
		String[] qs = { "smart", "tv", "led", "vexa", "solaria", "soundbar", "tramonte", "fone", "noriko", "notebook", "mouse", "teclado",
				"smartphone", "geladeira", "fogao", "audio", "informatica", "notebooks", "acessorios", "celulares", "eletronicos" };
		for (String q : qs)
			search(q, null);
		openSearch();
		searchView().setQuery("xyzzy", true);
		idle();
		idle();
		ListView l = openSearch();
		List<String> rows = rows(l);
		assertEquals(21, rows.size());
		assertEquals("eletronicos", rows.get(1));
		assertEquals("tv", rows.get(20));
		assertFalse(rows.contains("smart") || rows.contains("xyzzy"));
		submit("2 produtos", () -> click(openSearch(), 20));
		assertEquals("tv", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void aScannedBarcodeSearchesForIt() throws Exception {
		submit("1 produto", () -> {
			click(openSearch(), 0);
			Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
			controller.pause().stop();
			BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class, scan).setup().get();
			BarcodeCamera.show("100501");
			assertTrue(scanner.isFinishing());
			shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
			controller.restart().start().resume();
			BarcodeCamera.show(null);
		});
		assertEquals("100501", activity.getSupportActionBar().getTitle());
		assertEquals("Notebook Vexa Core i5 8GB 256GB SSD 15,6\"", results().get(0));
	}

	@Test
	public void anEmptyQueryIsRefused() throws Exception {
		openSearch();
		searchView().setQuery("   ", true);
		idle();
		assertNull(search());
		assertTrue(visible(MainActivity.TAG_SEARCH_HISTORY_FRAGMENT));
	}

	@Test
	public void aSearchIsSavedAsFavouriteListedBesideTheHistoryAndRemoved() throws Exception {
		login();
		search("notebook", "2 produtos");
		search().getView().findViewById(R.id.busca_favorito).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText nome = (EditText) d.findViewById(R.id.favorite_dialog_edit_text);
		assertEquals("notebook", nome.getText().toString());
		nome.setText("Notebooks bons");
		d.findViewById(R.id.favorite_dialog_add).performClick();
		idle();
		final List<List<String>> listed = new ArrayList<List<String>>();
		submit("2 produtos", () -> {
			openSearch();
			waitFor("favourite listed", () -> rows(historyList()).contains("Notebooks bons"));
			listed.add(rows(historyList()));
			click(historyList(), 1);
		});
		assertEquals(Arrays.asList("Buscar por código de barras", "Notebooks bons", "notebook"), listed.get(0));
		assertEquals("Notebooks bons", activity.getSupportActionBar().getTitle());
		View fav = search().getView().findViewById(R.id.busca_favorito);
		assertTrue(((Checkable) fav).isChecked());
		fav.performClick();
		ListView history = openSearch();
		assertEquals(Arrays.asList("Buscar por código de barras", "notebook"), rows(history));
	}

	@Test
	public void aVisitorCannotSaveAFavourite() throws Exception {
		search("notebook", "2 produtos");
		search().getView().findViewById(R.id.busca_favorito).performClick();
		idle();
		assertEquals("Entre na sua conta para usar os favoritos.", ShadowToast.getTextOfLatestToast());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(FavoritoDialog.class.getSimpleName()));
	}

	@Test
	public void productsViewedBeforeShowFromHome() throws Exception {
		search("mouse", "1 produto");
		click(list(), 0);
		waitFor("detail", () -> visible(MainActivity.TAG_PRODUCT_DETAIL_FRAGMENT) && screenTexts().contains("R$ 54,90"));
		activity.findViewById(R.id.left_menu_home_container).performClick();
		waitFor("home", () -> visible(MainActivity.TAG_HOME_FRAGMENT));
		quiet();
		activity.findViewById(R.id.home_history_view_container).performClick();
		waitFor("viewed", () -> search() != null && search().isVisible() && !results().isEmpty() && !results().contains("Consultar preço") && !results().contains("Ver preço"));
		assertEquals("Vistos recentemente", activity.getSupportActionBar().getTitle());
		assertEquals("1 produto", subtitle());
		assertEquals(Arrays.asList("Mouse sem Fio Tramonte", "R$ 79,90", "R$ 54,90", "ou 2x de R$ 27,45 sem juros"), results());
	}
}
