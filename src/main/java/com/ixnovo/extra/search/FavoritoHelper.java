/*
 * Converts between saved favourites and search requests. restoreBusca turns a stored Favorito into
 * the matching BuscaRequest subtype. createFavorito goes the other way, copying that subtype's id
 * or query, filters and ordering into a FavoritoPOSTRequest. Both pair ordering fields the same
 * way (colecao to its own field, fabricante and lojista sharing one, query to the plain one), so a
 * saved search restores with the same sort. The remaining pair converts filter lists to and from
 * JSON with Gson, keeping null fields in the output.
 */
package com.ixnovo.extra.search;

import android.util.Log;

import br.com.zenravio.models.providers.request.FavoritoPOSTRequest;
import br.com.zenravio.models.providers.request.busca.BuscaColecaoRequest;
import br.com.zenravio.models.providers.request.busca.BuscaFabricanteRequest;
import br.com.zenravio.models.providers.request.busca.BuscaLojistaRequest;
import br.com.zenravio.models.providers.request.busca.BuscaQueryRequest;
import br.com.zenravio.models.providers.request.busca.BuscaRequest;
import br.com.zenravio.models.providers.response.FavoritosGETResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class FavoritoHelper {
    private static final String LOG_TAG = FavoritoHelper.class.getSimpleName();
    /**
     * The private constructor limits the class to its static methods.
     */
    private FavoritoHelper(){}

    /**
     * Creates a proper {@link BuscaRequest} from a {@link br.com.zenravio.models.providers.response.FavoritosGETResponse.Favorito}
     * @param favorito The Favorito object to be used
     * @return The resulting BuscaRequest
     */
    public static BuscaRequest restoreBusca(FavoritosGETResponse.Favorito favorito) {
        // request in construction
        BuscaRequest request = null;

        // colecao
        if (favorito.getColecaoId() != null) {
            // The first non-null id wins, checked in the order colecao, fabricante, lojista; a
            // Favorito carrying both a colecao and a lojista id restores as a colecao search.
            BuscaColecaoRequest bcr = new BuscaColecaoRequest();
            bcr.setColecaoId(favorito.getColecaoId());
            bcr.setOrdem(favorito.getOrdenacaoColecao());

            request = bcr;
        }
        // fabricante
        else if (favorito.getFabricanteId() != null) {
            BuscaFabricanteRequest bfr = new BuscaFabricanteRequest();
            bfr.setFabricanteId(favorito.getFabricanteId());
            bfr.setOrdem(favorito.getOrdenacaoLojistaFabricante());

            request = bfr;
        }
        // lojista
        else if (favorito.getLojistaId() != null) {
            BuscaLojistaRequest blr = new BuscaLojistaRequest();
            blr.setLojistaId(favorito.getLojistaId());
            blr.setOrdem(favorito.getOrdenacaoLojistaFabricante());

            request = blr;
        }
        // default to BuscaQuery
        else {
            // With no id set, the favourite becomes a free-text query carrying its own ordering
            // and filters.
            BuscaQueryRequest bqr = new BuscaQueryRequest();
            bqr.setQuery(favorito.getQuery());
            bqr.setOrdem(favorito.getOrdenacao());
            bqr.setFiltros(favorito.getFiltros());

            request = bqr;
        }

        // set paging and image properties
        if (request != null) {
            // Every restored search starts at page 1 with 10 per page and images requested,
            // whatever paging was in place when the favourite was saved.
            request.setRpp(10);
            request.setPagina(1);
            request.setRetornarImagens(true);
        }

        return request;
    }

    /**
     * Creates a FavoritoPOSTRequest instance based on the BuscaRequest.
     *
     * @param busca A valid BuscaRequest to be used
     * @param nome The name of the favorito
     * @return the FavoritoPOSTRequest for convenience
     */
    public static FavoritoPOSTRequest createFavorito(BuscaRequest busca, String nome) {
        // building favorito post request for this busca
        FavoritoPOSTRequest request = new FavoritoPOSTRequest();

        // set name
        request.setFavoritoNome(nome);

        // ensure page is 1
        busca.setPagina(1);

        // busca was already set to page 1 above, which also changes the caller's object. Only the
        // first matching subtype is copied; a BuscaRequest of any other subtype yields a request
        // with just the name set.
        if (busca instanceof BuscaQueryRequest) {
            // filter query
            request.setQuery(((BuscaQueryRequest)busca).getQuery());
            request.setFiltros(((BuscaQueryRequest)busca).getFiltros());
            // get ordem
            request.setOrdenacao(busca.getOrdem());
        }
        // colecao request
        else if (busca instanceof BuscaColecaoRequest) {
            // colecao
            request.setColecaoId(((BuscaColecaoRequest)busca).getColecaoId());
            // get ordem
            request.setOrdenacaoColecao(busca.getOrdem());
        }
        else if (busca instanceof BuscaFabricanteRequest) {
            // fabricante
            request.setFabricanteId(((BuscaFabricanteRequest)busca).getFabricanteId());
            // get ordem
            request.setOrdenacaoLojistaFabricante(busca.getOrdem());
        }
        else if (busca instanceof BuscaLojistaRequest) {
            // lojista
            request.setLojistaId(((BuscaLojistaRequest) busca).getLojistaId());
            // get ordem
            request.setOrdenacaoLojistaFabricante(busca.getOrdem());
        }

        return request;
    }

    /**
     * Never returns null: malformed JSON is logged and yields an empty list, because parsing fails
     * before anything is added.
     */
    public static List<BuscaQueryRequest.BuscaFiltro> filtrosFromJson(String json) {
        List<BuscaQueryRequest.BuscaFiltro> filtrosList = new ArrayList<>();

        try {
            // build the converter
            final Gson gson = new GsonBuilder().serializeNulls().create();

            // the array
            BuscaQueryRequest.BuscaFiltro[] filtros = gson.fromJson(json, BuscaQueryRequest.BuscaFiltro[].class);

            // Gson returns null instead of an array for a null input, so an empty array is
            // substituted before the loop.
            for (BuscaQueryRequest.BuscaFiltro buscaFiltro : filtros != null ? filtros : new BuscaQueryRequest.BuscaFiltro[0]) {
                filtrosList.add(buscaFiltro);
            }
            return filtrosList;
        }
        catch (JsonSyntaxException jex) {
            Log.e(LOG_TAG, String.format("Couldn't parse JSON \"%s\" into BuscaFiltro.\nReason: %s", json, jex.getLocalizedMessage()));
        }
        return filtrosList;
    }

    /**
     * Produces a JSON array that filtrosFromJson can read back; serializeNulls writes null fields
     * explicitly instead of dropping them.
     */
    public static String jsonFromFiltros(List<BuscaQueryRequest.BuscaFiltro> filtros) {
        // build the converter
        final Gson gson = new GsonBuilder().serializeNulls().create();

        // serialize
        return gson.toJson(filtros);
    }
}
