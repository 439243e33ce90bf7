/*
 * Keeps a recently viewed product history on the device instead of the network. Every public
 * operation reads or writes the single JSON array stored under "/produto/historico" in
 * OfflineDataService. SaveProductHistory moves or inserts a product at the front and caps the
 * list, and getProductHistoryItems hands the stored raw JSON to a handler. getLastThreeProducts
 * returns the first three entries, and eraseProductHistory removes the key. getParsedObject is the
 * shared Gson parse of that stored array.
 */
package br.com.zenravio.models.providers;

import android.content.Context;
import android.util.Log;

import br.com.zenravio.models.providers.request.AppRequest;
import br.com.zenravio.models.providers.response.BuscaResponse;
import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.ExtendedRequestParams;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class ProdutoHistoricoProvider extends AbstractProvider{
        public ProdutoHistoricoProvider(Context ctx) {
            super(ctx);
        }

        @Override
        protected ExtendedRequestParams mountRequestParams(AppRequest request) {
            return null;
        }

        @Override
        protected Object parseJsonToObject(Object response) {
            return null;
        }

        /**
         * Used by SaveProductHistory and getLastThreeProducts to turn the stored array text back
         * into entries; callers of getProductHistoryItems can use it on the string their handler
         * receives.
         */
        public BuscaResponse.ProdutoDetalheBusca[] getParsedObject(Object response) {
            return new GsonBuilder().serializeNulls().create().fromJson(response.toString(), BuscaResponse.ProdutoDetalheBusca[].class);
        }

        /**
         * Keeps the history most recent first, without repeated ids: an entry with the same
         * produtoid is removed before the product is placed at index 0. Example: with [A,B,C]
         * stored, saving B gives [B,A,C].
         */
        public void SaveProductHistory(BuscaResponse.ProdutoDetalheBusca product){
            String key = "/produto/historico";
            JSONArray objectToSave;
            BuscaResponse.ProdutoDetalheBusca[] savedProductsArray;

            try{
                // Any OfflineDataException inside this inner block falls to the inner catch, which
                // overwrites the history with just this product. That covers both a failed read,
                // meaning nothing is stored yet, and a failed save at the end. The outer catches
                // only log.
                try{
                    OfflineDataService.OfflineDataObject dataObject = OfflineDataService.getInstance().getDataForKey(key);
                    savedProductsArray = getParsedObject(dataObject.getData());
                    ArrayList<BuscaResponse.ProdutoDetalheBusca> multableProductList = new ArrayList<BuscaResponse.ProdutoDetalheBusca>(Arrays.asList(savedProductsArray));

                    int i;
                    for(i = 0; i< multableProductList.size(); i++){
                        // Only the first match is removed. A product with a null id never matches,
                        // so it is always inserted as a new entry.
                        if(product.getProdutoid() != null && product.getProdutoid().equals(multableProductList.get(i).getProdutoid())){
                            multableProductList.remove(i);
                            break;
                        }
                    }

                    // keep at most 20 products, newest first
                    if(multableProductList.size() == 20){
                        // The check is exact equality, so it trims only when the list holds
                        // exactly 20 after any duplicate was removed. A re-viewed product already
                        // in a full list frees its own slot, and nothing else is dropped. Saving a
                        // new D to a full list drops the oldest and yields 20 entries with D
                        // first.
                        multableProductList.remove(multableProductList.size() - 1);
                    }
                    multableProductList.add(0, product);
                    // Gson output is wrapped in a JSONArray, whose constructor can throw
                    // JSONException; the outer catch handles that.
                    objectToSave = new JSONArray(new GsonBuilder().serializeNulls().create().toJson(multableProductList.toArray(new BuscaResponse.ProdutoDetalheBusca[multableProductList.size()])));
                    // Uses the same empty scope and -1 expiration as the first-save path below, so
                    // both paths store the key identically.
                    OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration(objectToSave.toString(), key, "",-1);
                }
                catch(OfflineDataService.OfflineDataException caughtError){
                    // no saved history yet: start a new one with this product
                    objectToSave = new JSONArray(new GsonBuilder().serializeNulls().create().toJson(new BuscaResponse.ProdutoDetalheBusca[]{product}));
                    OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration(objectToSave.toString(), key, "",-1);
                }
            }
            catch (JSONException jsonError){
                // Failures are only logged; the caller gets no signal that the product was not
                // saved.
                Log.v("ProductHistoryProvider", "Não foi possível salvar "+ product.getProdutoid() + " no histórico");
            }
            catch(OfflineDataService.OfflineDataException caughtError){
                Log.v("ProductHistoryProvider", "Não foi possível salvar "+ product.getProdutoid() + " no histórico");
            }
        }

        /**
         * Passes the stored raw JSON string to onSuccess without parsing it. Any lookup failure, a
         * missing key included, reaches onFailure with the exception's message.
         */
        public void getProductHistoryItems(CommonJsonHttpResponseHandler.ResourceParserHandler responseHandler){
            String key = "/produto/historico";
            try {
                OfflineDataService.OfflineDataObject dataObject = OfflineDataService.getInstance().getDataForKey(key);
                Log.v("Product History Provider", "GOT DATA: " + dataObject.toString());
                responseHandler.onSuccess(dataObject.getData());
            } catch (OfflineDataService.OfflineDataException e) {
                // This message check only changes what is logged; the failure is reported to the
                // handler either way.
                if(e.getMessage().equals("Não foi possível obter os dados")){
                    Log.v("Product History Provider", "DATA NOT FOUND FOR THIS KEY");
                }
                responseHandler.onFailure(e.getMessage());
            }
        }

        /**
         * Always returns a three-slot array. Slots past the end of the stored history are null,
         * and when nothing is stored all three are null. Example: a history of [A,B] gives
         * [A,B,null].
         */
        public BuscaResponse.ProdutoDetalheBusca[] getLastThreeProducts(){
            BuscaResponse.ProdutoDetalheBusca[] lastThreeItems = new BuscaResponse.ProdutoDetalheBusca[3];
            String key = "/produto/historico";

            try {
                OfflineDataService.OfflineDataObject dataObject = OfflineDataService.getInstance().getDataForKey(key);
                BuscaResponse.ProdutoDetalheBusca[] allProducts = getParsedObject(dataObject.getData());

                for(int i = 0; i < lastThreeItems.length; i++){
                    lastThreeItems[i] = (i < allProducts.length) ? allProducts[i] : null;
                }

                return lastThreeItems;

            } catch (OfflineDataService.OfflineDataException e) {
                e.printStackTrace();
            }


            return lastThreeItems;
        }

        /**
         * Returns true when the removal call completes and false when OfflineDataService throws.
         */
        public boolean eraseProductHistory(){
            String key = "/produto/historico";
            try {
                OfflineDataService.getInstance().removeObjectForKey(key);
            } catch (OfflineDataService.OfflineDataException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

}
