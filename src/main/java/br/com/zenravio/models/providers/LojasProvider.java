/*
 * Fetches the full store list from /atendimento/lojastodas and filters it locally by state, by
 * city or by distance from a coordinate. Each network method builds a GET DataRequest and passes
 * it to the DataRequestService singleton. getAllStores hands the raw response straight to the
 * caller. getClosestStore and getClosestStores wrap the caller's handler, parse with
 * parseLojasResponse and run filterStoresByLocation before answering. The filter methods take an
 * already parsed LojasResponse and return new lists, but filterStoresByLocation also writes a
 * distance into every store it visits.
 */
package br.com.zenravio.models.providers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.response.LojasResponse;
import br.com.zenravio.models.services.DataRequest;
import br.com.zenravio.models.services.DataRequestService;
import br.com.zenravio.models.utils.AccessMethod;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;
import br.com.zenravio.models.utils.ExtendedRequestParams;
import br.com.zenravio.models.utils.Helper;

import com.google.gson.Gson;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("DefaultLocale")
public class LojasProvider extends AbstractProvider {

    public LojasProvider(Context context) {
        super(context);
    }

    @Override
    protected ExtendedRequestParams mountRequestParams(AppRequest request) {
        // Returns null; none of the request methods here call it, and each builds its own empty
        // ExtendedRequestParams instead.
        return null;
    }

    /*
     * This Provider does not parse a single object; use parseLojasResponse instead
     */
    @Override
    protected Object parseJsonToObject(Object response) {
        return null;
    }

    public LojasResponse parseLojasResponse(Object response) {
        // Gson reads the response's toString() as JSON into a LojasResponse, so the response must
        // not be null.
        return new Gson().fromJson(response.toString(), LojasResponse.class);
    }

    /***
     * Request the list of all stores
     * @param handler
     */
    public void getAllStores(CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
        // Empty params and the fixed store-list path; getClosestStore and getClosestStores build
        // an identical DataRequest, so a change to this endpoint or its cache settings has to be
        // made in all three.
        DataRequest dataRequest = new DataRequest(new ExtendedRequestParams(),
                getCacheStrategy(),
                604800,
                AccessMethod.GET,
                "/atendimento/lojastodas",
                3000,
                false);

        // No body is sent and the handler receives the unparsed response, so callers must run
        // parseLojasResponse themselves.
        DataRequestService.getInstance()
                .makeRequest(mContext,
                        dataRequest,
                        null,
                        handler);
    }

    /**
     * Get the closest store to the given location, or null if there is none
     * Only get a store if the distance is not longer than 10
     * @param handler
     */

    public void getClosestStore(final double latitude,
                                final double longitude,
                                final CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
        DataRequest dataRequest = new DataRequest(new ExtendedRequestParams(),
                getCacheStrategy(),
                604800,
                AccessMethod.GET,
                "/atendimento/lojastodas",
                3000,
                false);

        // The caller's handler is wrapped so that parsing and distance filtering run before it is
        // answered; failures are passed through with the same error string.
        DataRequestService.getInstance()
                .makeRequest(mContext, dataRequest, null, new CommonJsonHttpResponseHandler.ResourceParserHandler() {

                    @Override
                    public void onSuccess(Object resource) {
                        LojasResponse allStores = parseLojasResponse(resource);
                        ArrayList<LojasResponse.Loja> storesByDistance = filterStoresByLocation(allStores,
                                latitude,
                                longitude);
                        // The filtered list is sorted closest first, so index 0 is the nearest
                        // store within the distance limit; when no store is in range the caller
                        // gets null rather than an empty result.
                        handler.onSuccess((storesByDistance.size() >= 1) ? storesByDistance.get(0) : null);
                    }

                    @Override
                    public void onFailure(String error) {
                        handler.onFailure(error);
                    }
                });
    }


    public void getClosestStores(final double latitude,
                                 final double longitude,
                                 final CommonJsonHttpResponseHandler.ResourceParserHandler handler) {
        DataRequest dataRequest = new DataRequest(new ExtendedRequestParams(),
                getCacheStrategy(),
                604800,
                AccessMethod.GET,
                "/atendimento/lojastodas",
                3000,
                false);

        DataRequestService.getInstance()
                .makeRequest(mContext, dataRequest, null, new CommonJsonHttpResponseHandler.ResourceParserHandler() {

                    @Override
                    public void onSuccess(Object resource) {
                        LojasResponse allStores = parseLojasResponse(resource);
                        ArrayList<LojasResponse.Loja> storesByDistance = filterStoresByLocation(allStores,
                                latitude,
                                longitude);
                        // Unlike getClosestStore, the whole sorted list is passed on, again as
                        // null instead of an empty list when no store is in range.
                        handler.onSuccess((storesByDistance.size() >= 1) ? storesByDistance : null);
                    }

                    @Override
                    public void onFailure(String error) {
                        handler.onFailure(error);
                    }
                });
    }

    /**
     * Get the list of all stores and filter it by state
     * @param allStores
     * @param stateString
     * @return
     */

    public ArrayList<LojasResponse.Loja> filterStoresByState(LojasResponse allStores,
                                                             String stateString) {
        // The query is stripped of accents and lowercased first, so "São Paulo" and "SAO PAULO"
        // both become "sao paulo".
        ArrayList<LojasResponse.Loja> lojas = new ArrayList<LojasResponse.Loja>();
        // Normalize the string for comparison
        stateString = removeDiacriticalMarks(stateString).toLowerCase();

        // An empty or single-space query returns the empty list at once, before any state is
        // matched.
        if (stateString.equals("") || stateString.equals(" ")) {
            return lojas;
        }

        ArrayList<String> queries = new ArrayList<String>();

        // Collect the abbreviations of the matching states
        for (int i = 0; i < Constants.ESTADOS_ARRAY.length; i++) {
            // ESTADOS_ARRAY and ESTADOS_SILGLAS_ARRAY are read by the same index, so they must
            // keep the same length and order. A query matches when it is a substring of the
            // lowercased name or equals the lowercased abbreviation, so one partial query can
            // collect several abbreviations.
            if (Constants.ESTADOS_ARRAY[i].toLowerCase().contains(stateString) ||
                    Constants.ESTADOS_SILGLAS_ARRAY[i].toLowerCase().equals(stateString)) {
                queries.add(Constants.ESTADOS_SILGLAS_ARRAY[i].toLowerCase());
            }
        }

        // Each store is added at most once, because the inner loop breaks on the first
        // abbreviation that matches.
        for (int i = 0; i < allStores.getLojas().size(); i++) {
            LojasResponse.Loja loja = allStores.getLojas().get(i);
            for (int k = 0; k < queries.size(); k++) {
                String query = queries.get(k);
                Log.d("extra", loja.getEstado().toLowerCase());
                // String.matches requires the whole lowercased state field to match the
                // abbreviation, so a store whose state field holds a full name rather than an
                // abbreviation is not picked up.
                if (loja.getEstado().toLowerCase().matches(query)) {
                    lojas.add(loja);
                    break;
                }
            }
        }
        return  lojas;
    }


    public static String removeDiacriticalMarks(String string) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex
        // deletes those marks; for example "Goiânia" becomes "Goiania".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    @SuppressLint("DefaultLocale")
    public ArrayList<LojasResponse.Loja> filterStoresByCity(LojasResponse allStores,
                                                            String cityString) {

        ArrayList<LojasResponse.Loja> lojas = new ArrayList<LojasResponse.Loja>();
        // Normalize the string for comparison
        cityString = removeDiacriticalMarks(cityString).toLowerCase();

        if (cityString.equals("") || cityString.equals(" ")) {
            return lojas;
        }

        // Go through the stores array
        for (LojasResponse.Loja loja : allStores.getLojas()) {
            // This is a substring match on the store's lowercased city, both without accents.
            if (removeDiacriticalMarks(loja.getCidade()).toLowerCase().contains(cityString.toLowerCase())) {
                // A store is kept when its accent-free, lowercased city contains the query
                // anywhere, so "sao" matches both "São Paulo" and "São Luís"; results keep the
                // server's order.
                lojas.add(loja);
            }
        }
        return lojas;
    }

    /**
     * Get the list of all stores and filter it by distance to the given location, closest first.
     * Only get a store if the distance is not longer than 10
     * @param allStores
     * @return
     */

    public ArrayList<LojasResponse.Loja> filterStoresByLocation(LojasResponse allStores,
                                                                double latitude,
                                                                double longitude) {

        ArrayList<LojasResponse.Loja> lojasByDistance = new ArrayList<LojasResponse.Loja>();
        Location location = new Location("userLocation");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        for (LojasResponse.Loja loja : allStores.getLojas()) {
            // Every store gets its distancia overwritten, including those filtered out below, so
            // the shared LojasResponse objects carry distances from the latest coordinate.
            loja.setDistancia(Helper.haversineDistance(latitude,
                    longitude,
                    loja.getLocalizacao().getLatitude(),
                    loja.getLocalizacao().getLongitude()));

            // Only stores whose computed distance is 10 or less, in the units
            // Helper.haversineDistance returns, are kept.
            if (loja.getDistancia() <= 10) {
                lojasByDistance.add(loja);
            }
        }

        // Sorts ascending by distance with Double.compare; Collections.sort is stable, so stores
        // at equal distance keep the order of the server list.
        Collections.sort(lojasByDistance, new Comparator<LojasResponse.Loja>() {

            @Override
            public int compare(LojasResponse.Loja lhs, LojasResponse.Loja rhs) {
                double lhDistance = lhs.getDistancia();
                double rhDistance = rhs.getDistancia();

                return Double.compare(lhDistance, rhDistance);
            }
        });

        return lojasByDistance;
    }

}
