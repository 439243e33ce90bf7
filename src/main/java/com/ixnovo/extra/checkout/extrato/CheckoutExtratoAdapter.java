/*
 * Adapter for an AmazingListView that shows a statement as credit rows, then debit rows, then one
 * trailing balance row. Data lives in a single ExtratoResponse. resetData clears it, and
 * updateExtratoCreditoResponse stores or appends to it. Sections are positions: 0 to the credit
 * count minus one is credits, up to the item count is debits, and anything after is balance.
 * getItemViewType hands recycled rows of matching layout to the cell builders. Credit and debit
 * rows expand an inner topic list by tapping an arrow. A shared flag lets only one expand
 * animation run at a time.
 */
package com.ixnovo.extra.checkout.extrato;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenravio.models.providers.response.ExtratoResponse;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AmazingAdapter;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.utils.Helper;

import java.util.List;

/**
 * Adapter to draw contents inside the extrato view
 */
public class CheckoutExtratoAdapter extends AmazingAdapter {

    public static final String LOG_TAG = "ExtratoAdapter";

    private CheckoutExtratoActivity mContext;
    private ExtratoResponse extratoResponse;


    /**
     * Position of the first header in bindSectionHeader; the debit header position is taken from
     * the credit count instead.
     */
    private final int SECTION_CREDIT = 0;
    private final int SECTION_DEBIT = 1;
    private final int SECTION_BALANCE = 2;

    /**
     * Extra rows after the statement items; the single one is the balance row.
     */
    private int customCells = 1;

    public static enum ListCells {
        CREDIT_CELL,
        DEBIT_CELL,
        BALANCE_CELL;
        /**
         * Each constant's value equals its ordinal, so CREDIT_CELL, DEBIT_CELL and BALANCE_CELL
         * are 0, 1 and 2, matching the section numbers.
         */
        int value = ordinal();

        public int getType() {
            return value;
        }
    }

    public static enum ExtratoData {
        ONLY_DEBIT,
        ONLY_CREDIT,
        BOTH_DATA;

    }

    /**
     * Shared by every row, so a tap is ignored while any row is still animating. It is set on
     * click and in onAnimationStart, and cleared in onAnimationEnd.
     */
    private boolean isAnyStatusAnimating;

    public CheckoutExtratoAdapter(CheckoutExtratoActivity context) {
        mContext = context;
    }

    // Resets the data to enable a new search
    public void resetData() {
        // Clears the stored response and refreshes the list.
        extratoResponse = null;
        // With the response null, getCount returns 0 and the list empties.
        notifyDataSetChanged();
    }

    /**
     * The first call stores the response as is. Later calls append its credits to the stored list
     * and rebuild the combined items with setExtratoItems.
     */
    public void updateExtratoCreditoResponse(ExtratoResponse response) {
        if (extratoResponse == null) {
            extratoResponse = response;
        } else {
            List<ExtratoResponse.Credito> listCreditos = extratoResponse.getCreditos();
            listCreditos.addAll(response.getCreditos());
            extratoResponse.setCreditos(listCreditos);
            extratoResponse.setExtratoItems();
        }
        notifyDataSetChanged();
    }

    public void mockUpdateExtratoResponse() {
        // Fills the adapter with fixed sample data and does not call notifyDataSetChanged, so the
        // activity sets the adapter afterwards.
        extratoResponse = new ExtratoResponse();
        ExtratoResponse response = new ExtratoResponse();
        List<ExtratoResponse.Credito> listCreditos = response.initNewListCredito();
        List<ExtratoResponse.Debito> listDebitos = response.initNewListDebito();
        ExtratoResponse.Credito credito = response.initNewCredito();
        credito.setNome(mContext.getResources().getString(R.string.checkout_payment_wedding_list));
        credito.setValor(12400f);
        // The same instance is added repeatedly, so every row in a group shows identical values.
        // Credits total 5 + 4 + 8 = 17 entries, making positions 0–16 section 0.
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);

        credito = response.initNewCredito();
        credito.setNome(mContext.getResources().getString(R.string.checkout_payment_gift_card_or_buying_card));
        credito.setValor(1200.5f);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);

        credito = response.initNewCredito();
        credito.setNome(mContext.getResources().getString(R.string.checkout_payment_allowed_to_change));
        credito.setValor(1700f);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);
        listCreditos.add(credito);

        ExtratoResponse.Debito debito = response.initNewDebito();
        debito.setNome(mContext.getResources().getString(R.string.checkout_payment_wedding_list));
        debito.setValor(12400f);
        listDebitos.add(debito);
        listDebitos.add(debito);
        listDebitos.add(debito);
        listDebitos.add(debito);
        listDebitos.add(debito);
        extratoResponse.setCreditos(listCreditos);
        extratoResponse.setDebitos(listDebitos);
        extratoResponse.setExtratoItems();
    }

    @Override
    public int getCount() {
        // Adds customCells so one row past the last item exists for the balance; with 20 items the
        // count is 21.
        return extratoResponse == null ? 0 : extratoResponse.getExtratoItems().size() + customCells;
    }

    public int getItemsCount() {
        return extratoResponse == null ? 0 : extratoResponse.getExtratoItems().size();
    }

    @Override
    public Object getItem(int position) {
        // Position is not checked against the upper bound, which is why getAmazingView only calls
        // this below getItemsCount.
        if (extratoResponse == null || position < 0) {
            return null;
        }

        return extratoResponse.getExtratoItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ListCells.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForPosition(position);
        // Because the enum values equal the section numbers, section 0 maps to 0 and 1 to 1, and
        // anything else maps to the balance type 2.
        return section == ListCells.CREDIT_CELL.getType() ? ListCells.CREDIT_CELL.getType()
                : section == ListCells.DEBIT_CELL.getType() ? ListCells.DEBIT_CELL.getType() : ListCells.BALANCE_CELL.getType();
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {

        View view = null;

        if (extratoResponse != null) {
            ExtratoResponse.ExtratoItem extratoItem = null;
            // The balance row's position equals getItemsCount, so it gets no item and falls to the
            // position check below.
            if (position < getItemsCount()) {
                extratoItem = (ExtratoResponse.ExtratoItem) getItem(position);
            }

            if (extratoItem instanceof ExtratoResponse.Credito) {
                view = listCreditoCell((ExtratoResponse.Credito) extratoItem, convertView, parent, position);
            } else if (extratoItem instanceof ExtratoResponse.Debito) {
                view = listDebitoCell((ExtratoResponse.Debito) extratoItem, convertView, parent, position);
            } else if (position == getItemsCount()) {
                view = listSaldoCell(convertView, parent, position);
            }
        }
        return view;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // Headers appear only at position 0 for credits and at the credit count for debits. Any
        // other position asked to show a header leaves the view unchanged.
        if (displaySectionHeader) {
            if (position == SECTION_CREDIT) {

                view.findViewById(R.id.header_container).setVisibility(View.VISIBLE);
                AppTextView creditoTitle = (AppTextView) view.findViewById(R.id.checkout_extrato_credito_title).findViewById(R.id.topic_title);
                creditoTitle.setText(mContext.getResources().getString(R.string.checkout_extrato_credito_title));

            } else if (position == extratoResponse.getCreditos().size()) {

                view.findViewById(R.id.header_container).setVisibility(View.VISIBLE);
                AppTextView debitoTitle = (AppTextView) view.findViewById(R.id.checkout_extrato_debito_title).findViewById(R.id.topic_title);
                debitoTitle.setText(mContext.getResources().getString(R.string.checkout_extrato_debito_title));
            }
        } else {
            view.findViewById(R.id.header_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 0 starts at 0, section 1 at the credit count, and the balance section at the
        // item count. This method and getSectionForPosition read extratoResponse directly, so a
        // response must be loaded.
        return section == 0 ? 0 : (section == 1 ? extratoResponse.getCreditos().size() : extratoResponse.getExtratoItems().size());
    }

    @Override
    public int getSectionForPosition(int position) {
        // With 17 credits, position 16 is section 0 and position 17 is section 1. A position at or
        // past the item count is section 2.
        return position >= 0 && position < extratoResponse.getCreditos().size() ? 0 :
                position < extratoResponse.getExtratoItems().size() ? 1 : 2;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


    private View listCreditoCell(ExtratoResponse.Credito credito, View convertView, ViewGroup parent, int position) {
        // A recycled view has this same layout because getItemViewType separates credit, debit and
        // balance rows.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.checkout_extrato_credito_cell, parent, false);
        }
        final View viewRow = convertView;

        TextView titleTextView = (TextView) viewRow.findViewById(R.id.expandable_credito_title);
        titleTextView.setText(credito.getNome());

        TextView valorTextView = (TextView) viewRow.findViewById(R.id.expandable_credito_value);
        // Float.toString shows at least one decimal: 12400f becomes "R$ 12400.0", and 1200.5f
        // becomes "R$ 1200.5".
        valorTextView.setText("R$ " + Float.toString(credito.getValor()));

        // Adds topics to inner container
        final LinearLayout expandableTopics = (LinearLayout) viewRow.findViewById(R.id.expandable_credito_items_container);
        // Clears topics left over from a recycled row before adding fresh ones.
        expandableTopics.removeAllViews();
        addTopic(expandableTopics, "Produto 1", "Valor X");
        addTopic(expandableTopics, "Produto 2", "Valor Y");

        final ImageView arrowComponent = (ImageView) viewRow.findViewById(R.id.expandable_credito_arrow);
        // The tag holds the open state and is reset to closed on every bind, since a recycled view
        // may carry an old value.
        arrowComponent.setTag(false);

        // Toggles the topics container
        arrowComponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnyStatusAnimating) {
                    // Start animation
                    isAnyStatusAnimating = true;
                    final Boolean isOpened = (Boolean) arrowComponent.getTag();
                    expandableTopics.startAnimation(Helper.VerticalOpenAnimation(expandableTopics, !isOpened, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            Log.v(LOG_TAG, "ANIMATION STARTED");
                            isAnyStatusAnimating = true;

                            // Closed rotates the arrow 0 to 180 degrees, and open rotates it 180
                            // to 0.
                            float initialDegrees = isOpened ? 180 : 0;
                            float finalDegrees = 180 - initialDegrees;

                            ObjectAnimator.ofFloat(arrowComponent, "rotation", initialDegrees, finalDegrees).setDuration(300).start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            Log.v(LOG_TAG, "ANIMATION REPEATED");

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.v(LOG_TAG, "ANIMATION ENDED");

                            // The new state is stored only when the animation ends, so isOpened
                            // stays the pre-tap value throughout.
                            arrowComponent.setTag(!isOpened);
                            isAnyStatusAnimating = false;
                        }
                    }));

                    // let animation happen
                    letAnimationHappen(arrowComponent);
                }
            }
        });

        return convertView;
    }

    private View listDebitoCell(ExtratoResponse.Debito debito, View convertView, ViewGroup parent, int position) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.checkout_extrato_debito_cell, parent, false);
        }
        final View viewRow = convertView;

        TextView titleTextView = (TextView) viewRow.findViewById(R.id.expandable_debito_title);
        titleTextView.setText(debito.getNome());

        TextView valorTextView = (TextView) viewRow.findViewById(R.id.expandable_debito_value);
        valorTextView.setText("R$ " + Float.toString(debito.getValor()));

        // Adds topics to inner container
        final LinearLayout expandableTopics = (LinearLayout) viewRow.findViewById(R.id.expandable_debito_items_container);
        // Same recycling steps as the credit cell, using the debit layout ids.
        expandableTopics.removeAllViews();
        addTopic(expandableTopics, "Produto 1", "Valor X");
        addTopic(expandableTopics, "Produto 2", "Valor Y");

        final ImageView arrowComponent = (ImageView) viewRow.findViewById(R.id.expandable_debito_arrow);
        arrowComponent.setTag(false);

        // Toggles the topics container
        arrowComponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same shared flag as credit rows, so credit and debit animations also
                // exclude each other.
                if (!isAnyStatusAnimating) {
                    // Start animation
                    isAnyStatusAnimating = true;
                    final Boolean isOpened = (Boolean) arrowComponent.getTag();
                    expandableTopics.startAnimation(Helper.VerticalOpenAnimation(expandableTopics, !isOpened, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            Log.v(LOG_TAG, "ANIMATION STARTED");
                            isAnyStatusAnimating = true;

                            float initialDegrees = isOpened ? 180 : 0;
                            float finalDegrees = 180 - initialDegrees;

                            ObjectAnimator.ofFloat(arrowComponent, "rotation", initialDegrees, finalDegrees).setDuration(300).start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            Log.v(LOG_TAG, "ANIMATION REPEATED");

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.v(LOG_TAG, "ANIMATION ENDED");

                            arrowComponent.setTag(!isOpened);
                            isAnyStatusAnimating = false;
                        }
                    }));

                    // let animation happen
                    letAnimationHappen(arrowComponent);
                }
            }
        });

        return convertView;
    }

    private View listSaldoCell(View convertView, ViewGroup parent, int position) {
        if (convertView == null) {
            // The balance row only inflates its layout and binds no data.
            convertView = mContext.getLayoutInflater().inflate(R.layout.checkout_extrato_saldo_layout, parent, false);
        }

        return convertView;
    }

    private void letAnimationHappen(View view) {
        // The arrow's parent must be a View for this cast. postInvalidate requests a redraw of
        // that parent so the started animation is drawn.
        View parentView = (View) view.getParent();
        parentView.postInvalidate();
    }


    private void addTopic(final ViewGroup container, String title, String text) {

        final View topic = LayoutInflater.from(mContext).inflate(R.layout.checkout_extrato_topic,
                container, false);

        TextView titleView = (TextView) topic.findViewById(R.id.info_fragment_item_title);
        TextView textView = (TextView) topic.findViewById(R.id.info_fragment_item_text);
        titleView.setText(title);
        textView.setText(text);
        // Inserting at index 0 puts later topics on top, so "Produto 2" shows above "Produto 1".
        container.addView(topic, 0);
    }
}
