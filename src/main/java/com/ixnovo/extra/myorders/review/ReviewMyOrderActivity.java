/*
 * Shows a review form for one order whose id and total must be placed in the static pedidoId and
 * valorTotal before launch. onCreate builds the form and fetches the order's review data through
 * AvaliacaoPedidoProvider. parseResponse then adds one section per lojista, with its product cells
 * and two yes/no checkbox pairs backed by maps keyed by lojistaId. enviar runs validate, which
 * copies each section's rating and opinion into more maps, and then posts what createRequest
 * builds from all four maps. Sections are appended in the order of mResponse.getLojistas(), and
 * validate relies on that order by index.
 */
package com.ixnovo.extra.myorders.review;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenravio.models.providers.pedido.AvaliacaoPedidoProvider;
import br.com.zenravio.models.providers.request.pedido.AvaliacaoPedidoGETRequest;
import br.com.zenravio.models.providers.request.pedido.AvaliacaoPedidoPOSTRequest;
import br.com.zenravio.models.providers.response.pedido.AvaliacaoPedidoGETResponse;
import br.com.zenravio.models.services.DataCacheService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.FormActivity;
import com.ixnovo.extra.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewMyOrderActivity extends FormActivity {

    private static final String LOG_TAG = "MyOrderReview";

    /**
     * Read by onCreate, setupLayout, the GET request and createRequest; being static, the values
     * are shared by every instance and nothing here clears them.
     */
    public static String pedidoId, valorTotal;

    private LinearLayout mFormContainer;
    private LinearLayout mSellerForms;
    private TextView mDate;
    private AvaliacaoPedidoGETResponse mResponse;
    /**
     * mDeAcordo and mNoPrazo start at true for each lojista in parseResponse and are changed only
     * by the checkbox listeners; mNotas and mOpinioes are filled only by validate, so
     * createRequest must run after validate, as enviar does.
     */
    private Map<String,Boolean> mDeAcordo = new HashMap<String,Boolean>();
    private Map<String,Boolean> mNoPrazo = new HashMap<String,Boolean>();
    private Map<String,Float> mNotas = new HashMap<String,Float>();
    private Map<String,String> mOpinioes = new HashMap<String,String>();
    private ImageLoader loader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With either value missing the activity only logs, so no form is built and nothing is
        // fetched.
        if (pedidoId == null || valorTotal == null) {
            Log.e(LOG_TAG, "You must specify pedidoId and valorTotal");
        } else {
            mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
            setupLayout();
            fetchNecessaryData();
        }

    }

    private void setupLayout() {

        // Inflating with attachToRoot false and then calling addView gives the form mContainer's
        // layout params while adding it only once.
        mFormContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.my_orders_review_form, mContainer, false);
        mContainer.addView(mFormContainer);

        ( (TextView) mFormContainer.findViewById(R.id.order_total) ).setText(valorTotal);
        ( (TextView) mFormContainer.findViewById(R.id.order_id) ).setText(pedidoId);
        // Kept as a field because the order date only arrives with the GET response.
        mDate = ( (TextView) mFormContainer.findViewById(R.id.order_date) );
        mSellerForms = ( (LinearLayout) mFormContainer.findViewById(R.id.order_review_seller_list) );
    }

    /**
     * Handles three cases: data already loaded (for example a retry after success) only logs, no
     * connection shows the no-connection state, and otherwise the GET request is started.
     */
    private void fetchNecessaryData() {

        // already fetched? nothing to do
        if(mResponse != null) {

            Log.v(LOG_TAG, "Data already fetched");

            // not connected? fail
        } else if(!MainActivity.isConnected()) {

            super.showNoConnection();

            // fetch
        } else {

            final AvaliacaoPedidoGETRequest request = new AvaliacaoPedidoGETRequest(pedidoId);
            final AvaliacaoPedidoProvider provider = new AvaliacaoPedidoProvider(this);

            // A parsed response shows the content; an unparseable response and a failed request
            // both end in the no-results state, not the no-connection one.
            final CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

                @Override
                public void onSuccess(Object resource) {
                    if(parseResponse(resource)) {
                        ReviewMyOrderActivity.super.showContent();
                    } else {
                        ReviewMyOrderActivity.super.showNoResults();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.w(LOG_TAG, "GET Request failed: " + errorMessage);
                    ReviewMyOrderActivity.super.showNoResults();
                }
            };

            // Loading is shown before the request starts and stays until one of the handler
            // callbacks replaces it.
            super.showLoading();
            provider.get(request, handler);
        }

    }

    private AvaliacaoPedidoGETResponse multiplyResponse(AvaliacaoPedidoGETResponse response) {

        boolean teste = false;

        if (teste) {

            List<AvaliacaoPedidoGETResponse.AvaliacaoPedidoInfoLojista> lojistas = response.getLojistas();
            for (AvaliacaoPedidoGETResponse.AvaliacaoPedidoInfoLojista lojista : lojistas) {

                List<AvaliacaoPedidoGETResponse.AvaliacaoPedidoInfoLojista.AvaliacaoPedidoInfoProduto> prods = lojista.getProdutos();
                prods.addAll(prods);
                prods.addAll(prods);

                lojista.setProdutos(prods);
            }
            lojistas.addAll(lojistas);
            lojistas.addAll(lojistas);
            lojistas.addAll(lojistas);
            lojistas.addAll(lojistas);
            response.setLojistas(lojistas);

        }

        return response;
    }

    private boolean parseResponse(Object resource) {

        boolean isOk = false;
        // A null result makes the method return false without touching mResponse or the views.
        AvaliacaoPedidoGETResponse response = new AvaliacaoPedidoProvider(this).getParsedObject(resource);

        if(response != null) {

            mResponse = multiplyResponse(response);
            // Formats as two-digit day, two-digit month and four-digit year, using the app locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Helper.getAppLocale());
            mDate.setText(sdf.format(mResponse.getData()));

            for (AvaliacaoPedidoGETResponse.AvaliacaoPedidoInfoLojista lojista : mResponse.getLojistas()) {

                Log.v(LOG_TAG, "Lojista " + lojista.getNome());

                String lojistaId = lojista.getLojistaId();
                // These defaults must exist before setupListeners, which unboxes get(lojistaId); a
                // missing key there would throw a NullPointerException.
                mDeAcordo.put(lojistaId, true);
                mNoPrazo.put(lojistaId, true);

                // Inflated without attaching so the listeners are wired before the section is
                // appended below.
                LinearLayout sellerForm = (LinearLayout) getLayoutInflater().inflate(R.layout.my_orders_review_section, mSellerForms, false);

                ImageView logo = ((ImageView) sellerForm.findViewById(R.id.order_review_seller_img));
                loader.displayImage(lojista.getLogoUrl(), logo);
                TextView nome = ((TextView) sellerForm.findViewById(R.id.order_review_seller_name));
                nome.setText(lojista.getNome());

                LinearLayout list = (LinearLayout) sellerForm.findViewById(R.id.order_seller_products);

                for (AvaliacaoPedidoGETResponse.AvaliacaoPedidoInfoLojista.AvaliacaoPedidoInfoProduto produto : lojista.getProdutos()) {

                    View cell = getLayoutInflater().inflate(R.layout.order_review_product_cell, list, false);
                    ImageView imgProduto = (ImageView) cell.findViewById(R.id.order_review_product_img);
                    loader.displayImage(produto.getImagemUrl(), imgProduto);

                    TextView nomeProduto = (TextView) cell.findViewById(R.id.order_review_product_name);
                    nomeProduto.setText(produto.getNome());
                    // Appending at getChildCount keeps the products in response order.
                    list.addView(cell, list.getChildCount());
                }

                /* filling of the data is done, now set up the listeners */
                setupListeners(lojista.getLojistaId(), sellerForm);
                // Appending keeps child index i paired with lojista i of mResponse, which validate
                // depends on.
                mSellerForms.addView(sellerForm, mSellerForms.getChildCount());
            }

            isOk = true;

        }

        return isOk;
    }

    /**
     * Makes each yes/no pair act like a radio pair: a click always leaves the clicked box checked,
     * so it cannot be unchecked by clicking it again, and only when the stored answer actually
     * flips is the opposite box unchecked.
     */
    private void setupListeners(final String lojistaId, final ViewGroup form) {

        // "yes" checkbox of question 1
        CheckBox check1Yes = (CheckBox) form.findViewById(R.id.order_review_seller_question_1_yes);
        check1Yes.setChecked(mDeAcordo.get(lojistaId));
        check1Yes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                cb.setChecked(true);
                if (mDeAcordo.get(lojistaId) == false) {
                    mDeAcordo.put(lojistaId, true);

                    // Climbs two parents and searches that subtree, so the yes and no boxes must
                    // share a grandparent that holds the other id inside this section.
                    View oppositeCheckBox = (View) cb.getParent().getParent();
                    oppositeCheckBox = oppositeCheckBox.findViewById(R.id.order_review_seller_question_1_no);

                    ((CheckBox) oppositeCheckBox).setChecked(false);
                }

            }
        });

        // "no" checkbox of question 1
        CheckBox check1No = (CheckBox) form.findViewById(R.id.order_review_seller_question_1_no);
        // Checked exactly when the stored answer is false, the mirror of the yes box.
        check1No.setChecked( mDeAcordo.get(lojistaId) == false);

        check1No.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                cb.setChecked(true);
                if (mDeAcordo.get(lojistaId) == true) {
                    mDeAcordo.put(lojistaId, false);
                    cb.setChecked(true);

                    View oppositeCheckBox = (View) cb.getParent().getParent();
                    oppositeCheckBox = oppositeCheckBox.findViewById(R.id.order_review_seller_question_1_yes);

                    ((CheckBox) oppositeCheckBox).setChecked(false);
                }
            }
        });

        // "yes" checkbox of question 2
        CheckBox check2Yes = (CheckBox) form.findViewById(R.id.order_review_seller_question_2_yes);
        check2Yes.setChecked(mNoPrazo.get(lojistaId));
        check2Yes.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;
                cb.setChecked(true);
                if (mNoPrazo.get(lojistaId) == false) {
                    mNoPrazo.put(lojistaId, true);
                    cb.setChecked(true);

                    View oppositeCheckBox = (View) cb.getParent().getParent();
                    oppositeCheckBox = oppositeCheckBox.findViewById(R.id.order_review_seller_question_2_no);

                    ((CheckBox) oppositeCheckBox).setChecked(false);
                }
            }
        });

        // "no" checkbox of question 2
        CheckBox check2No = (CheckBox) form.findViewById(R.id.order_review_seller_question_2_no);
        check2No.setChecked( mNoPrazo.get(lojistaId) == false);
        check2No.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;
                cb.setChecked(true);
                if (mNoPrazo.get(lojistaId) == true) {
                    mNoPrazo.put(lojistaId, false);
                    cb.setChecked(true);

                    View oppositeCheckBox = (View) cb.getParent().getParent();
                    oppositeCheckBox = oppositeCheckBox.findViewById(R.id.order_review_seller_question_2_yes);

                    ((CheckBox) oppositeCheckBox).setChecked(false);

                }

            }
        });


        mNoPrazo.put(lojistaId,true);
    }

    @Override
    protected void enviar() {

        if(!MainActivity.isConnected()) {

            Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();

        } else if(validate()) {

            final AvaliacaoPedidoProvider provider = new AvaliacaoPedidoProvider(this);

            final CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler() {

                @Override
                public void onSuccess(Object resource) {
                    // The parent's enviar runs only after the server accepted the review.
                    ReviewMyOrderActivity.super.enviar();
                    Toast.makeText(getApplicationContext(), R.string.my_order_review_success, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.w(LOG_TAG, "POST request failed: " + errorMessage);
                    // Returns to the form so the user can send again without re-entering anything.
                    ReviewMyOrderActivity.super.showContent();
                    Toast.makeText(getApplicationContext(), R.string.my_order_review_failed, Toast.LENGTH_LONG).show();
                }
            };

            super.showLoading();
            provider.post(createRequest(), handler);

        } else {
            Toast.makeText(getApplicationContext(), R.string.my_order_review_invalid, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void retry() {
        super.retry();
        fetchNecessaryData();
    }

    /**
     * Copies every section's rating and opinion into mNotas and mOpinioes, then accepts only if
     * some rating is above zero and no opinion lacks a rating. Example: ratings 0 and 4 with
     * opinions "ok" and "" give ratedSomething true but opinionsHaveRating false, so false;
     * ratings 3 and 0 with opinions "ok" and "" give true.
     */
    private boolean validate() {

        boolean opinionsHaveRating = true;
        boolean ratedSomething = false;
        // take all relevant information from the views
        for (int i = 0; i < mSellerForms.getChildCount(); i++) {

            // Pairs view child i with lojista i, relying on the append order from parseResponse.
            String lojistaId = mResponse.getLojistas().get(i).getLojistaId();
            View form = mSellerForms.getChildAt(i);

            // A rating of zero is treated below as not rated.
            Float nota = ((RatingBar) form.findViewById(R.id.order_review_seller_rating)).getRating();
            String opiniao = ((EditText) form.findViewById(R.id.order_review_seller_opinion)).getText().toString();

            mNotas.put(lojistaId, nota);
            mOpinioes.put(lojistaId, opiniao);

            if( nota > 0 ) {
                ratedSomething = true;
            } else if( !opiniao.isEmpty()) {
                opinionsHaveRating = false;
            }
        }

        // at least one seller was rated and every opinion comes with a rating
        return opinionsHaveRating && ratedSomething;

    }

    /**
     * Builds one entry per lojista in response order, taking the yes/no answers from the checkbox
     * maps and the rating and comment stored by the most recent validate.
     */
    private AvaliacaoPedidoPOSTRequest createRequest() {

        AvaliacaoPedidoPOSTRequest request = new AvaliacaoPedidoPOSTRequest();
        List<AvaliacaoPedidoPOSTRequest.AvaliacaoPedidoLojista> reqLojistas = new ArrayList<AvaliacaoPedidoPOSTRequest.AvaliacaoPedidoLojista>();

        for (AvaliacaoPedidoGETResponse.AvaliacaoPedidoInfoLojista lojista: mResponse.getLojistas() ) {

            // AvaliacaoPedidoLojista is an inner class, so each entry is created through the
            // enclosing request instance.
            AvaliacaoPedidoPOSTRequest.AvaliacaoPedidoLojista reqLoj = request.new AvaliacaoPedidoLojista();
            String lojistaId = lojista.getLojistaId();

            reqLoj.setLojistaId(lojistaId);
            reqLoj.setDeAcordo(mDeAcordo.get(lojistaId));
            reqLoj.setNoPrazo(mNoPrazo.get(lojistaId));
            reqLoj.setNota(mNotas.get(lojistaId));
            reqLoj.setComentario(mOpinioes.get(lojistaId));

            reqLojistas.add(reqLoj);
        }

        request.setAvaliacoes(reqLojistas);
        // The order id comes from the same static value used for the GET request.
        request.setPedidoId(pedidoId);

        return request;
    }

    @Override
    public void onDestroy() {
        // Cancels requests registered under this activity with the shared DataCacheService before
        // the parent teardown runs.
        DataCacheService.getInstance().cancelRequests(this);
        super.onDestroy();
    }
}
