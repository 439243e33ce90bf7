/*
 * Backs a paged product list. Search pages (BuscaResponse) are appended into one stored response,
 * and prices are kept in a map keyed by product id. After each page, AmazingAdapter is told
 * whether more pages remain. Row count and items come from the stored product list, but every row
 * uses the same cell with one fixed icon and two fixed string resources, so neither the product
 * nor its price reaches the view.
 */
package com.ixnovo.extra.home.notification;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.zenravio.models.providers.response.BuscaResponse;
import br.com.zenravio.models.providers.response.PrecoResponse;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AmazingAdapter;
import com.ixnovo.extra.components.AppTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HomeNotificationAdapter extends AmazingAdapter {
    public static final String LOG_TAG = "HomeList";
    private HomeNotificationFragment mFragment;
    private BuscaResponse buscaResponse;
    private Map<String, PrecoResponse> precosResponse;

    public HomeNotificationAdapter(HomeNotificationFragment fragment) {
        mFragment = fragment;
        precosResponse = new HashMap<>();
    }

    public void resetData() {
        buscaResponse = null;
        // A fresh map is assigned instead of clearing the old one, so prices from an earlier
        // search never sit alongside a new one.
        precosResponse = new HashMap<>();
        notifyDataSetChanged();
    }

    public int totalResultados() {
        return buscaResponse == null ? 0 : buscaResponse.getTotal();
    }

    public void updateBuscaResponse(BuscaResponse buscaResponse) {
        // The first page is stored as is; later pages are appended to the stored product list, so
        // pages must arrive in order.
        if (this.buscaResponse == null) {
            this.buscaResponse = buscaResponse;
        } else {
            List<BuscaResponse.ProdutoDetalheBusca> value = this.buscaResponse.getProdutos();
            value.addAll(buscaResponse.getProdutos());
            this.buscaResponse.setProdutos(value);
        }

        // Loaded count against the server total decides paging: with 20 of 45 products loaded more
        // pages may exist, with 45 of 45 none do.
        if (this.buscaResponse.getProdutos().size() < this.buscaResponse.getTotal()) {
            notifyMayHaveMorePages();
        } else {
            notifyNoMorePages();
        }
        notifyDataSetChanged();
    }

    public void updatePrecosResponse(PrecoResponse[] precoResponse) {
        for (PrecoResponse response : precoResponse) {
            // Keys are the decimal product id, so id 123 becomes "123"; a repeated id replaces the
            // earlier price.
            precosResponse.put(String.format("%d", response.getProdutoid()), response);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buscaResponse == null ? 0 : buscaResponse.getProdutos().size();
    }

    @Override
    public Object getItem(int position) {
        return buscaResponse == null ?
                null :
                buscaResponse.getProdutos().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they identify a row slot, not a product.
        return position;
    }

    @Override
    public View getAmazingView(final int position, View convertView,
                               final ViewGroup parent) {
        // With nothing stored getCount is 0, so the list should not ask for a view here.
        return buscaResponse == null ?
                null :
                listCell(convertView, parent, position);
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    /**
     * Sections are not used: every position maps to section 0 and there is no section list.
     */
    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    }

    private View listCell(View convertView, ViewGroup parent, int position) {
        // A recycled row is reused as is; only a missing one is inflated, through the fragment's
        // activity, which must still be attached.
        if(convertView == null){
            convertView = mFragment.getActivity().getLayoutInflater().inflate(R.layout.home_notification_cell, parent, false);
        }

//get references to the views of notification_cell.xml

        ImageView notificationIcon = (ImageView) convertView.findViewById(R.id.notification_image);
        AppTextView notificationTitle = (AppTextView) convertView.findViewById(R.id.notification_title);
        AppTextView notificationMessage = (AppTextView) convertView.findViewById(R.id.notification_message);


        // The position is never read, so every row gets identical content.
        notificationIcon.setImageResource(R.drawable.ic_notification_red_bag);
        notificationTitle.setText(R.string.home_notification_title_fake);
        notificationMessage.setText(R.string.home_notification_message_fake);

        return convertView;
    }

}
