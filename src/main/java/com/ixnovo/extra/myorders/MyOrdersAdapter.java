/*
 * Binds a list of orders to list rows, each showing the order number, date and total, followed by
 * one freshly inflated sub-row per product in that order. The hosting screen passes a whole list
 * to setOrders, which triggers a redraw. Every count, item and row lookup goes through getList, so
 * a null list reads as empty.
 */
package com.ixnovo.extra.myorders;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenravio.models.providers.response.pedido.PedidosResponse;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.R;
import com.ixnovo.extra.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrdersAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Resources mResRef;
    private ImageLoader mLoader;

    /**
     * Public and replaced as a whole. It may be set to null, which getList treats as having no
     * orders.
     */
    public List<PedidosResponse.Pedido> mOrders = new ArrayList<>();

    public MyOrdersAdapter(LayoutInflater inflater, Resources resources) {
        this.mInflater = inflater;
        this.mResRef = resources;
        this.mLoader = ImageLoader.getInstance();
    }

    public void setOrders(List<PedidosResponse.Pedido> orders) {
        this.mOrders = orders;
        notifyDataSetChanged();
    }

    /**
     * Hands back a new empty list for null, so getCount gives 0 and the list view asks for no
     * rows.
     */
    public List<PedidosResponse.Pedido> getList() {
        return mOrders == null ? new ArrayList<PedidosResponse.Pedido>() : mOrders;
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public PedidosResponse.Pedido getItem(int position) {
        return getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id points at a different order after setOrders
        // swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PedidosResponse.Pedido order = getItem(position);

        // Cria a célula se não existir.
        if (convertView == null) {
            int resLayout = R.layout.my_orders_cell;
            convertView = mInflater.inflate(resLayout, parent, false);
        }

        // Built for each row with the app locale, so dates read day/month/year with a two-digit
        // day and month.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Helper.getAppLocale());
        TextView orderId = (TextView) convertView.findViewById(R.id.my_orders_section_id);
        TextView orderDate = (TextView) convertView.findViewById(R.id.my_orders_section_date);
        TextView orderTotalPrice = (TextView) convertView.findViewById(R.id.my_orders_section_total);

        orderId.setText(String.valueOf(order.getPedidoId()));
        orderDate.setText(sdf.format(order.getData()));
        orderTotalPrice.setText(Helper.formatReais(mResRef, order.getValorTotal()));

        ViewGroup itemsContainer = (ViewGroup) convertView.findViewById(R.id.my_order_products_container);
        // A recycled row still holds the previous order's product sub-rows. Clearing them first
        // stops products from piling up across orders.
        itemsContainer.removeAllViews();

        for (PedidosResponse.Pedido.PedidoProduto p : order.getProdutos()) {
            View item = mInflater.inflate(R.layout.my_orders_product_cell, null);
            ImageView itemImage = (ImageView) item.findViewById(R.id.my_orders_item_image);
            TextView itemName = (TextView) item.findViewById(R.id.my_orders_item_name);
            TextView itemQty = (TextView) item.findViewById(R.id.my_orders_item_qty);
            TextView itemPrice = (TextView) item.findViewById(R.id.my_orders_item_price);

            // The placeholder stays visible until the image loader has fetched the product picture
            // and displayed it.
            itemImage.setImageDrawable(mResRef.getDrawable(R.drawable.img_placeholder));
            mLoader.displayImage(p.getImagemUrl(), itemImage);

            itemName.setText(p.getNome());
            // The quantity is substituted into a format string resource.
            itemQty.setText(mResRef.getString(R.string.my_orders_item_quantity, p.getQuantidade()));
            itemPrice.setText(Helper.formatReais(mResRef, p.getValorTotal()));

            itemsContainer.addView(item);
        }

        return convertView;
    }
}
