/*
 * Shows one order's details on a two-tab screen: products and deliveries on one tab, payment on
 * the other. bundlePedido builds the arguments that onCreateView reads. onCreateView then sets up
 * the action bar, the tabs and the containers, and either fetches the order or renders the order
 * it already holds. A successful fetch fills both tabs; a failed one shows the network-error
 * placeholder, whose retry calls fetchPedidoDetalhe again. All expandable status components share
 * one animation flag. The review button starts ReviewMyOrderActivity with request code 2, and a
 * result of 1 hides the review section.
 */
package com.ixnovo.extra.myorders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenravio.models.providers.pedido.PedidoDetalheProvider;
import br.com.zenravio.models.providers.request.pedido.PedidoDetalheRequest;
import br.com.zenravio.models.providers.response.pedido.PedidoDetalheResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.PlaceholderView;
import com.ixnovo.extra.components.TwoStatesButton;
import com.ixnovo.extra.myorders.review.ReviewMyOrderActivity;
import com.ixnovo.extra.utils.Helper;

import java.text.SimpleDateFormat;

/**
 * Implements RetryListener so the network-error placeholder can call retry, which repeats the
 * fetch.
 */
public class MyOrderDetailsFragment extends DataFetchingFragment implements PlaceholderView.RetryListener {

    /**
     * Builds the arguments parseBundle expects; pedidoId is unboxed by putInt, so a null Integer
     * throws NullPointerException here.
     */
    public static Bundle bundlePedido(Integer pedidoId, String pedidoDate) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_PEDIDO_ID, pedidoId);
        arguments.putString(ARG_PEDIDO_DATE, pedidoDate);
        return arguments;
    }

    private static final String LOG_TAG = "MyOrderDetails";
    private static final String ARG_PEDIDO_ID = "pedidoId";
    private static final String ARG_PEDIDO_DATE = "pedidoDate";

    private View mRootView;
    private TwoStatesButton mTabLeft;
    private TwoStatesButton mTabRight;
    /**
     * True while the products-and-delivery tab is shown; the tab bar and container setup read it,
     * so a view rebuilt on the same instance reopens on the last chosen tab.
     */
    private boolean mIsOnLeft = true;
    private LinearLayout mContentContainer;
    private LinearLayout mPaymentContainer;
    private LinearLayout mProductAndDeliveryContainer;
    private Integer mPedidoId;
    private String mPedidoDate;
    private PlaceholderView mPlaceholder;

    private View mActionBarCustomView;
    private TextView mActionBarTotalPriceTextView;

    /**
     * Stays null until the first successful fetch; once set, onCreateView renders from it without
     * sending a new request.
     */
    private PedidoDetalheResponse mPedidoDetalhe;

    private ViewGroup mPaymentStatusComponent;
    private LinearLayout mPaymentStatusTopics;
    /**
     * Shared by every status component's click listener, so only one expand or collapse animation
     * can run at a time across both tabs.
     */
    private boolean isAnyStatusAnimating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery,
        // not here.
        mRootView = inflater.inflate(R.layout.my_order_details_fragment, container, false);

        // Must run before the action bar title is built, since the title is formatted with
        // mPedidoId.
        parseBundle();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(String.format(getResources().getString(R.string.my_order_details_title), mPedidoId));
        actionBar.setSubtitle(mPedidoDate);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // The drawer indicator is turned off here and again in onResume, and is turned back on
        // only in onDestroyView.
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
        // A right-aligned custom text view holds the order total; it stays empty until
        // renderPedidoDetalheAttrs fills it.
        mActionBarCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_text, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mActionBarTotalPriceTextView = (TextView) mActionBarCustomView.findViewById(R.id.action_bar_text_view);
        mActionBarTotalPriceTextView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.app_content_padding), 0);
        actionBar.setCustomView(mActionBarCustomView, lp);
        // Needed so onPrepareOptionsMenu is called and can hide the activity's menu items on this
        // screen.
        setHasOptionsMenu(true);

        // Order matters: setAndConfigureGeneralLayout assigns mContentContainer, and the next two
        // calls search for their views inside it.
        setAndConfigureGeneralLayout();
        setAndConfigureTabBar();
        setAndConfigureContentContainers();

        if (mPedidoDetalhe == null) {
            fetchPedidoDetalhe();
        } else {
            renderPedidoDetalheAttrs();
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
    }

    /**
     * Returns false and leaves the fields unchanged when there are no arguments or when either key
     * is missing; both keys must be present.
     */
    private boolean parseBundle() {
        boolean result = true;
        Bundle data = getArguments();
        if (data != null && data.containsKey(ARG_PEDIDO_ID) && data.containsKey(ARG_PEDIDO_DATE)) {
            mPedidoId = data.getInt(ARG_PEDIDO_ID);
            mPedidoDate = data.getString(ARG_PEDIDO_DATE);
            Log.v(LOG_TAG, "PedidoId: " + mPedidoId);
        } else {
            result = false;
        }
        return result;
    }

    private void setAndConfigureGeneralLayout() {
        mContentContainer = (LinearLayout) mRootView.findViewById(R.id.my_orders_details_content);
        mPlaceholder = (PlaceholderView) mRootView.findViewById(R.id.my_orders_details_placeholder);
        mPlaceholder.prepare();
        // Only the network-error state gets a retry listener; the not-found state gets an empty
        // subtitle and no listener.
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
        mPlaceholder.setupNotFound(getResources().getString(R.string.my_orders_no_results), "", null);
    }


    private void showContent() {
        mContentContainer.setVisibility(View.VISIBLE);
        mPlaceholder.setVisibility(View.GONE);
    }

    /**
     * Hides the content and shows the placeholder in its loading state until the fetch either
     * succeeds or fails.
     */
    private void showLoading() {
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    private void showNoConnection() {
        mContentContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
        mPlaceholder.setVisibility(View.VISIBLE);
    }

    private void setAndConfigureTabBar() {
        mTabLeft = (TwoStatesButton) mContentContainer.findViewById(R.id.my_orders_details_tab_left);
        mTabRight = (TwoStatesButton) mContentContainer.findViewById(R.id.my_orders_details_tab_right);
        // The two buttons are kept in opposite checked states, matching which container is
        // visible.
        mTabLeft.setChecked(mIsOnLeft);
        mTabRight.setChecked(!mIsOnLeft);
        mTabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected does nothing; swipeTabs only runs
                // when the other tab is active.
                if (!mIsOnLeft) swipeTabs();
            }
        });
        mTabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsOnLeft) swipeTabs();
            }
        });
    }

    private void setAndConfigureContentContainers() {
        mPaymentContainer = (LinearLayout) mContentContainer.findViewById(R.id.my_orders_details_content_payment_container);
        mProductAndDeliveryContainer = (LinearLayout) mContentContainer.findViewById(R.id.my_orders_details_content_product_and_delivery_container);
        mProductAndDeliveryContainer.setVisibility(mIsOnLeft ? View.VISIBLE : View.GONE);
        mPaymentContainer.setVisibility(mIsOnLeft ? View.GONE : View.VISIBLE);
    }

    /**
     * Flips the tab and updates both buttons and both containers together, so exactly one
     * container is visible after each call.
     */
    private void swipeTabs() {
        mIsOnLeft = !mIsOnLeft;
        mTabLeft.setChecked(mIsOnLeft);
        mTabRight.setChecked(!mIsOnLeft);
        mProductAndDeliveryContainer.setVisibility(mIsOnLeft ? View.VISIBLE : View.GONE);
        mPaymentContainer.setVisibility(mIsOnLeft ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows loading, then requests the order by its id as a string. On success it shows the
     * content, parses the response and renders it; on failure it shows the network-error
     * placeholder and a long toast with the handler's message.
     */
    private void fetchPedidoDetalhe() {
        showLoading();
        final PedidoDetalheProvider provider = new PedidoDetalheProvider(getActivity());
        PedidoDetalheRequest req = new PedidoDetalheRequest();
        req.setPedidoId(String.valueOf(mPedidoId));
        provider.get(req, new CommonJsonHttpResponseHandler.ResourceParserHandler() {

            @Override
            public void onSuccess(Object resource) {
                showContent();
                mPedidoDetalhe = provider.parseResponse(resource);
                renderPedidoDetalheAttrs();
            }

            @Override
            public void onFailure(String message) {
                showNoConnection();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides and disables the search, cart and share items while this screen is shown.
        menu.findItem(R.id.action_bar_search).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_bar_cart).setVisible(false).setEnabled(false);
        menu.findItem(R.id.action_bar_share).setVisible(false).setEnabled(false);
    }

    @Override
    public void retry() {
        fetchPedidoDetalhe();
    }

    /**
     * Fills the action bar with the label plus the formatted total, then builds both tabs from
     * mPedidoDetalhe.
     */
    private void renderPedidoDetalheAttrs() {
        double money = mPedidoDetalhe.getValorTotal();
        mActionBarTotalPriceTextView.setText(getResources().getString(R.string.my_order_details_action_bar_text) + " " + Helper.formatReais(getResources(), money));
        renderDeliveryAndProductLayout();
        renderPaymentLayout();
    }

    private void renderDeliveryAndProductLayout() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Produces day/month/year, a dash, then hour, a literal h and minutes; the delivery
        // prediction format keeps only the day/month/year part.
        SimpleDateFormat deliveryDateFormatter = new SimpleDateFormat("dd/MM/yyyy - HH'h'mm", Helper.getAppLocale());
        SimpleDateFormat productDelieryDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Helper.getAppLocale());
        LinearLayout deliveryCell;
        View productCell, subTotalCell;
        ImageLoader mLoader = ImageLoader.getInstance();

        updateReviewVisiblity();

        TextView mPaymentTopicTitle = (TextView) mProductAndDeliveryContainer.findViewById(R.id.topic_title);
        mPaymentTopicTitle.setText(getResources().getString(R.string.my_order_details_delivery_cell_address));

        AppTextView mPaymentAddress = (AppTextView) mProductAndDeliveryContainer.findViewById(R.id.my_order_details_delivery_address);
        // The delivery address comes from the current payment, not from any individual delivery.
        mPaymentAddress.setText(mPedidoDetalhe.getPagamentoAtual().getEnderecoEntrega());

        // Each delivery becomes one inflated cell that is appended to the container after the
        // review section and address already in the layout.
        for (int i = 0; i < mPedidoDetalhe.getListaEntregas().length; i++) {
            final PedidoDetalheResponse.PedidoEntrega entrega = mPedidoDetalhe.getListaEntregas()[i];
            deliveryCell = (LinearLayout) inflater.inflate(R.layout.my_order_details_delivery_cell, null);
            deliveryCell.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.my_order_content_padding_bottom));
            float valorProdutos = 0f;
            TextView titleOfEntrega = (TextView) deliveryCell.findViewById(R.id.topic_title);
            TextView subtitleOfEntrega = (TextView) deliveryCell.findViewById(R.id.topic_subtitle);
            TextView fretePriceView = (TextView) deliveryCell.findViewById(R.id.topic_title_right);

            // The index is 1-based: the third delivery is titled with the label followed by 3.
            titleOfEntrega.setText(getResources().getString(R.string.my_order_details_delivery_cell_title) + " " + (i + 1));

            subtitleOfEntrega.setVisibility(View.VISIBLE);
            // Falls back to the no-prediction string when the delivery has no predicted date.
            String prediction = entrega.getDataPrevisaoEntrega() != null ? productDelieryDateFormatter.format(entrega.getDataPrevisaoEntrega())
                    : getResources().getString(R.string.my_order_details_product_delivery_date_no_prediction);
            subtitleOfEntrega.setText(getResources().getString(R.string.my_order_details_product_delivery_date) + " " +
                    prediction);
            String freteString = null;
            // The freight for the whole delivery is read from its first product only; exactly 0
            // shows the free-shipping label instead of an amount.
            float valorFrete = entrega.getListaProdutos()[0].getValorFrete();
            if (valorFrete == 0f) {
                freteString = "Frete: " + getResources().getString(R.string.frete_gratis_uppercase);
            } else {
                freteString = (getResources().getString(R.string.my_order_details_product_delivery_tax) + " " + Helper.formatReais(getResources(), valorFrete));
            }
            fretePriceView.setText(freteString);

            ViewGroup entregaStatus = (ViewGroup) deliveryCell.findViewById(R.id.my_order_details_delivery_status);
            LinearLayout topicsContainer = (LinearLayout) entregaStatus.findViewById(R.id.expandable_status_items_container);

            // When there's only one history, the delivery hasn't been payed yet
            // So instead of rendering the statushistory, we render a simpler component
            if (entrega.getListaHistoricoEntrega().length > 1) {
                // With more than one history entry, the status shows the current history text,
                // becomes expandable and lists every entry as a topic.
                setStatus(entregaStatus, entrega.getHistoricoEntregaAtual().getTextoStatus());
                setStatusAnimation(entregaStatus);
                for (PedidoDetalheResponse.PedidoHistorico historico : entrega.getListaHistoricoEntrega()) {
                    addTopic(topicsContainer, historico.getTextoStatus(), deliveryDateFormatter.format(historico.getDataStatus()));
                }
            } else {
                // With a single entry, the status shows the waiting-for-payment text and the arrow
                // is hidden; no click listener is set, so this status cannot expand.
                setStatus(entregaStatus, getResources().getString(R.string.my_order_details_waiting_for_payment));
                entregaStatus.findViewById(R.id.expandable_status_arrow).setVisibility(View.GONE);
            }

            for (PedidoDetalheResponse.PedidoProduto produto : entrega.getListaProdutos()) {
                productCell = inflater.inflate(R.layout.my_order_details_product_cell, null);

                ImageView mProductImage = (ImageView) productCell.findViewById(R.id.my_order_product_cell_image);
                TextView mProductName = (TextView) productCell.findViewById(R.id.my_order_product_cell_name);
                TextView mProductPrice = (TextView) productCell.findViewById(R.id.my_order_product_cell_price);
                TextView mProductQty = (TextView) productCell.findViewById(R.id.my_order_product_cell_qty);

                // The placeholder drawable shows until the image loader's asynchronous load
                // replaces it.
                mProductImage.setImageDrawable(getResources().getDrawable(R.drawable.img_placeholder));
                mLoader.displayImage(produto.getImagemURL(), mProductImage);
                mProductName.setText(produto.getNome());
                // Each product's value is summed as it is; quantity is only displayed, not
                // multiplied into the total.
                valorProdutos += produto.getValorProduto();
                mProductPrice.setText(Helper.formatReais(getResources(), produto.getValorProduto()));
                mProductQty.setText(String.valueOf(produto.getQuantidade()));
                deliveryCell.addView(productCell);
            }

            subTotalCell = inflater.inflate(R.layout.my_order_details_delivery_subtotal, null);
            TextView mSubTotalPrice = (TextView) subTotalCell.findViewById(R.id.my_order_details_subtotal);
            // The subtotal is freight plus product values: freight 10 with products of 25 and 15
            // gives 50.
            mSubTotalPrice.setText(Helper.formatReais(getResources(), valorFrete + valorProdutos));
            deliveryCell.addView(subTotalCell);

            mProductAndDeliveryContainer.addView(deliveryCell);
        }

    }

    /**
     * Shows the review section only when the review status equals DISPONIVEL; onActivityResult
     * calls this again after a review is sent.
     */
    private void updateReviewVisiblity() {
        boolean shouldEnableReview = mPedidoDetalhe.getStatusAvaliacao().equals(PedidoDetalheResponse.AvaliacaoStatus.DISPONIVEL);

        final View reviewSection = mProductAndDeliveryContainer.findViewById(R.id.my_order_details_review_section);
        if (shouldEnableReview) {
            reviewSection.setVisibility(View.VISIBLE);
            View reviewButton = reviewSection.findViewById(R.id.my_order_details_review_button);
            reviewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The order id and formatted total are handed over through static fields on
                    // ReviewMyOrderActivity, set before the activity starts.
                    ReviewMyOrderActivity.pedidoId = mPedidoId.toString();
                    ReviewMyOrderActivity.valorTotal = Helper.formatReais(getResources(), mPedidoDetalhe.getValorTotal());

                    Intent intent = new Intent(getActivity(), ReviewMyOrderActivity.class);
                    // Request code 2 is the value onActivityResult checks.
                    startActivityForResult(intent, 2);
                    getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_in);
                }

            });

        } else {
            reviewSection.setVisibility(View.GONE);
        }
    }

    private void renderPaymentLayout() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Unlike the delivery statuses, the payment status is made expandable unconditionally,
        // whatever the length of its history.
        mPaymentStatusComponent = (ViewGroup) mPaymentContainer.findViewById(R.id.my_order_expandable_status_payment);
        mPaymentStatusTopics = (LinearLayout) mPaymentStatusComponent.findViewById(R.id.expandable_status_items_container);
        setStatusAnimation(mPaymentStatusComponent);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH'h'mm", Helper.getAppLocale());
        setStatus(mPaymentStatusComponent, mPedidoDetalhe.getPagamentoAtual().getTextoStatus());
        for (PedidoDetalheResponse.PedidoHistorico historico : mPedidoDetalhe.getListaHistoricoPagamento()) {
            addTopic(mPaymentStatusTopics, historico.getTextoStatus(), sdf.format(historico.getDataStatus()));
        }

        TextView mPaymentTopicTitle = (TextView) mPaymentContainer.findViewById(R.id.topic_title);
        mPaymentTopicTitle.setText(getResources().getString(R.string.my_order_details_payment_type));

        String formaPagemento;
        View mPaymentCell;
        AppTextView mPaymentType, mPaymentAddress;
        // Adds one cell per payment form, each showing the same billing address from the current
        // payment.
        for (int i = 0; i < mPedidoDetalhe.getPagamentoAtual().getFormaPagamento().length; i++) {
            formaPagemento = mPedidoDetalhe.getPagamentoAtual().getFormaPagamento()[i];
            mPaymentCell = inflater.inflate(R.layout.my_order_details_payment_cell, null);
            mPaymentType = (AppTextView) mPaymentCell.findViewById(R.id.my_order_details_payment_type);
            mPaymentType.setText(formaPagemento);

            mPaymentAddress = (AppTextView) mPaymentCell.findViewById(R.id.my_order_details_payment_address);
            mPaymentAddress.setText(mPedidoDetalhe.getPagamentoAtual().getEnderecoCobranca());

            mPaymentContainer.addView(mPaymentCell);

            // Hides the separator on the last cell only: with two payment forms, only the cell at
            // i = 1 loses it.
            if (i == mPedidoDetalhe.getPagamentoAtual().getFormaPagamento().length - 1)
                mPaymentCell.findViewById(R.id.my_order_details_cell_separator).setVisibility(View.GONE);
        }
    }

    /**
     * The component's tag holds its open state as a Boolean, starting at false. A click starts the
     * vertical open or close animation on the topics and rotates the arrow over 300 ms; the tag
     * flips and the shared flag clears only in onAnimationEnd.
     */
    private void setStatusAnimation(final ViewGroup statusComponent) {
        final View arrow = statusComponent.findViewById(R.id.expandable_status_arrow);
        final View topics = statusComponent.findViewById(R.id.expandable_status_items_container);
        // Note that "isOpened" will be true when the animation will finish and not before
        // while the animation is running, this value is always false
        statusComponent.setTag(false);
        statusComponent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isAnyStatusAnimating) {
                    // The flag is set at once, before the animation starts, so a second click that
                    // comes in meanwhile is ignored.
                    isAnyStatusAnimating = true;
                    final Boolean isOpened = (Boolean) statusComponent.getTag();

                    // Passes true to open when the component is closed, and false to close it when
                    // it is open.
                    Animation animation = Helper.VerticalOpenAnimation(topics, isOpened ? false : true, new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            Log.v(LOG_TAG, "ANIMATION STARTED");
                            isAnyStatusAnimating = true;

                            // A closed component rotates the arrow from 0 to 180 degrees; an open
                            // one rotates it from 180 back to 0.
                            float initialDegreees = isOpened ? 180 : 0;
                            float finalDegrees = 180 - initialDegreees;
                            ObjectAnimator arrowAnimation = ObjectAnimator.ofFloat(arrow, "rotation", initialDegreees, finalDegrees).setDuration(300L);
                            arrowAnimation.start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            Log.v(LOG_TAG, "ANIMATION REPEATED");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.v(LOG_TAG, "ANIMATION ENDED");
                            statusComponent.setTag(!isOpened);
                            isAnyStatusAnimating = false;

                        }
                    });
                    topics.startAnimation(animation);
                    // Invalidates the parent so the layout around the component is redrawn while
                    // the topics change size.
                    letAnimationHappen(statusComponent);
                }
            }

        });
    }

    /**
     * Assumes the parent is a View; postInvalidate schedules the redraw through the message queue,
     * not immediately.
     */
    private void letAnimationHappen(View view) {
        View parent = (View) view.getParent();
        parent.postInvalidate();
    }

    private void addTopic(final ViewGroup container, String title, String text) {
        // Passing the container supplies the right layout params, while attachToRoot false leaves
        // adding the view to the explicit addView below.
        View topicView = LayoutInflater.from(getActivity()).inflate(R.layout.product_detail_characteristics_item_cell, container, false);
        TextView infoTitle = (TextView) topicView.findViewById(R.id.info_fragment_item_title);
        TextView infoText = (TextView) topicView.findViewById(R.id.info_fragment_item_text);
        infoTitle.setText(title);
        infoText.setText(text);
        // Inserting at index 0 puts each new topic above the earlier ones, so the screen shows the
        // history list in reverse order.
        container.addView(topicView, 0);
    }

    /**
     * Writes the text into the component's status value view without touching its expand state.
     */
    private void setStatus(ViewGroup component, String status) {
        TextView statusView = (TextView) component.findViewById(R.id.expandable_status_value);
        statusView.setText(status);
    }

    @Override
    public void onDestroyView() {
        // Undoes onCreateView's action bar changes before calling super, so the next screen gets
        // the home icon, no custom view and the drawer indicator back.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setCustomView(null);
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 comes from the review launch. Result 1 means the review was sent, so the order is
        // marked as not reviewable and the section is re-evaluated; result 0 is only logged, and
        // other results are ignored.
        if (requestCode == 2) {
            if (resultCode == 1) {
                Log.v(LOG_TAG, "Review was sent");
                mPedidoDetalhe.setPermitirAvaliacao(false);
                updateReviewVisiblity();
            } else if (resultCode == 0) {
                Log.w(LOG_TAG, "Review was cancelled");
            }
        }
    }

}
