package br.com.zenravio.models.providers;

import android.content.Context;
import android.util.Log;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps recent search queries on the device under "/busca/historico", newest first, at most 20. No
 * network call is made, so there are no request params.
 */
public class BuscaHistoricoProvider extends AbstractProvider {

	public BuscaHistoricoProvider(Context context) {
		super(context);
	}

	@Override
	protected ExtendedRequestParams mountRequestParams(AppRequest request) {
		return null;
	}

	@Override
	protected String[] parseJsonToObject(Object response) {
		return new Gson().fromJson(response.toString(), String[].class);
	}

	public String[] getParsedObject(Object response) {
		return parseJsonToObject(response);
	}

	public void retriveSearchedHistory(CommonJsonHttpResponseHandler.ResourceParserHandler handler) {

		try {
			OfflineDataService.OfflineDataObject data = OfflineDataService.getInstance().getDataForKey("/busca/historico");

			Log.v("Search History Provider", "GOT DATA: " + data.toString());

			// The handler gets the raw stored data, and callers turn it into String[] with
			// getParsedObject.
			handler.onSuccess(data.getData());

		} catch (OfflineDataService.OfflineDataException e) {
			// Matched by message text only. Any failure, matched or not, still reaches onFailure.
			if (e.getMessage().equals("N\u00e3o foi poss\u00edvel obter os dados"))
				Log.v("Search History Provider", "DATA NOT FOUND FOR THIS KEY");

			handler.onFailure(e.getMessage());
		}

	}

	public void saveSearchedQuery(String query) {

		OfflineDataService.OfflineDataObject data;
		String objectToSave = "";

		// Must match the key literal used in retriveSearchedHistory and eraseSearchHistory.
		final String SEARCH_HISTORY_KEY = "/busca/historico";

		try {
			// Retrieve the list already saved
			data = OfflineDataService.getInstance().getDataForKey(SEARCH_HISTORY_KEY);

			// Convert parsed data to array
			String[] savedSearchesArray = getParsedObject(data.getData());

			// Convert array to multable list to make operations like add, remove, etc
			ArrayList<String> multableSearchList = new ArrayList<String>(Arrays.asList(savedSearchesArray));

			// Verify that the query isn't a duplicate, removing it if found
			for (int i = 0; i < multableSearchList.size(); i++)
				if (query.equals(multableSearchList.get(i))) {
					// Only the first match is removed, and the query is re-added at the front.
					// Example: [a, b, c] plus b becomes [b, a, c].
					multableSearchList.remove(i);

					// If found just one, we're good
					break;
				}

			// Verify if the list is at it's max; we don't want to save more than 20 items
			if (multableSearchList.size() == 20)
				multableSearchList.remove(multableSearchList.size() - 1);

			// Add the query at the front of the list
			multableSearchList.add(0, query);

			// Convert the new list already ordened to JSON
			JSONArray array = new JSONArray(new GsonBuilder().serializeNulls().create().toJson(multableSearchList.toArray(new String[multableSearchList.size()])));

			// With 20 saved and a new query, the last item is dropped and the query is added
			// first, so 20 are stored.
			objectToSave = array.toString();

			// Ok. Now replace previous searches with the new ones
			OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration(objectToSave, SEARCH_HISTORY_KEY, "", -1);

		} catch (OfflineDataService.OfflineDataException e) {

			// Add the first query to history
			try {
				// Any read failure, including a missing key, starts a new history that holds only
				// this query.
				JSONArray array = new JSONArray(new GsonBuilder().serializeNulls().create().toJson(new String[] { query }));

				objectToSave = array.toString();

				OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration(objectToSave, SEARCH_HISTORY_KEY, "", -1);

			} catch (JSONException e1) {

				// Failures are only logged, and the caller is not told the query was not saved.
				Log.v("HistoryProvider", "Não foi possível salvar " + query + " no histórico");
			} catch (OfflineDataService.OfflineDataException e1) {

				Log.v("HistoryProvider", "Não foi possível salvar " + query + " no histórico");
			}
		} catch (JSONException e) {

			Log.v("HistoryProvider", "Não foi possível salvar " + query + " no histórico");
		}
	}

	/**
	 * Returns false only when the removal throws.
	 */
	public boolean eraseSearchHistory() {
		try {
			OfflineDataService.getInstance().removeObjectForKey("/busca/historico");

			return true;

		} catch (OfflineDataService.OfflineDataException e) {
			e.printStackTrace();
			return false;
		}
	}

}
