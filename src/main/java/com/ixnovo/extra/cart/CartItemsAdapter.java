/*
 * Renders one list cell per product in the cart held by a CarrinhoResponse, with its available and
 * contracted services, quantity spinner, delivery term, seller, prices and image. CartActivity
 * feeds the adapter through updateCartResponse and updatePrecosResponse and clears it with
 * resetData; each call refreshes the list. Quantity changes, item removal and service removal
 * inside a cell are passed to the CartListItemCellListener. The add-guarantee and add-gift-pack
 * buttons start ExtendedWarrantyActivity and CartItemAddGiftPackActivity for a result on the
 * CartActivity, and the gift pack request carries the extras that CartItemAddGiftPackActivity
 * reads.
 */
package com.ixnovo.extra.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.providers.response.CarrinhoResponse.ProdutoCarrinho;
import br.com.zenravio.models.providers.response.CarrinhoResponse.ServicoContratado;
import br.com.zenravio.models.providers.response.CarrinhoResponse.ServicoDisponivel;
import br.com.zenravio.models.providers.response.PrecoResponse;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppSpinner;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter de lista de itens do carrinho
 *
 */
class CartItemsAdapter extends BaseAdapter {

	/**
	 * Request code for the gift pack screen, so CartActivity can match its result in
	 * onActivityResult.
	 */
	private final int GIFT_PACK_ADDED_CODE = 1003;
	public static final String LOG_TAG = "CartList";
	
	/**
	 * Compared against ServicoDisponivel and ServicoContratado getTipo values to tell gift
	 * wrapping from extended guarantee.
	 */
	private final String PACKING_SERVICE = "EmbalagemPresente";
	private final String EXTENDED_GUARANTEE = "Garantia";
	
	/**
	 * Service type codes passed to onDeleteServiceClick: 0 for gift wrapping, 1 for extended
	 * guarantee.
	 */
	private final int PACKING_SERVICE_TYPE = 0;
	private final int EXTENDED_GUARANTEE_TYPE = 1;
	
	private CartActivity mContext;
	private CarrinhoResponse cartResponse;
	private ImageLoader imgLoader;
	private Map<String, PrecoResponse> precosResponse;
	private CartListItemCellListener mCallback;
	/**
	 * Written while each row is bound and then copied into final locals for that row's click
	 * listener, because binding a later row overwrites these fields.
	 */
	private int packingServiceId;
	private float packingServicePrice;

	public CartItemsAdapter(CartActivity context, CartListItemCellListener callback) {
		this.mContext = context;
		this.imgLoader = ImageLoader.getInstance();
		this.precosResponse = new HashMap<String, PrecoResponse>();
		this.mCallback = callback;
	}
	
	/**
	 * Reseta os dados do adaptador
	 */
	public void resetData() {
		cartResponse = null;
		precosResponse = new HashMap<String, PrecoResponse>();
		notifyDataSetChanged();
	}
	
	/**
	 * Atualiza os itens do carrinho
	 * @param response
	 */
	public void updateCartResponse(CarrinhoResponse response) {

		// The first response is kept as the cart; later calls only append their products to its
		// list and ignore the rest of the response. For example, 3 products followed by 2 more
		// gives getCount 5.
		if (cartResponse == null) {
			cartResponse = response;
		}
		else {
			List<ProdutoCarrinho> cartProdutos = cartResponse.getProdutos();
			cartProdutos.addAll(response.getProdutos());
			cartResponse.setProdutos(cartProdutos);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Atualiza os preços dos itens no carrinho
	 * @param response
	 */
	public void updatePrecosResponse(PrecoResponse[] response) {
		
		for (PrecoResponse preco : response) {
			// Prices are keyed by the SKU written as a decimal string, so SKU 123 is stored under
			// "123"; a repeated SKU replaces the earlier price.
			precosResponse.put(String.format("%d", preco.getSku()), preco);
		}
		
		notifyDataSetChanged();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return cartResponse == null ? 0 : cartResponse.getProdutos().size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return cartResponse == null ? null : cartResponse.getProdutos().get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// With no cart, getCount is 0, so the list does not normally ask for a view in this state.
		if (cartResponse == null) {
			view = null;
		}else{
			ProdutoCarrinho produto = (ProdutoCarrinho) getItem(position);
			view = listCell(produto, convertView, parent, position);
		}
		return view;
	}
	
	/**
	 * Retorna uma célula para a lista de itens do carrinho
	 * @param produto
	 * @param convertView
	 * @param parent
	 * @param position
	 * @return
	 */
	private View listCell(final ProdutoCarrinho produto, View convertView, ViewGroup parent, int position) {
		
		boolean hasExtendedGuaranteeAvailable = false;
		boolean hasGiftPakingFeatureAvailable = false;
		
		boolean hasExtendedGuaranteeSelected = false;
		boolean hasGiftPakingFeatureSelected = false;
		
		// Recycled cells keep the visibility and text of the product they showed last. For that
		// reason each visibility below is set in both branches.
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.cart_list_cell, parent, false);
		}
				
		final ArrayList<ServicoDisponivel> servicosDisponiveis = (ArrayList<ServicoDisponivel>)produto.getServicosdisponiveis();
		// Scans the available services to decide which add buttons to show. When gift wrapping is
		// offered, its id and price are kept for the add-packing button.
		for (final ServicoDisponivel servico : servicosDisponiveis) {
			if (servico.getTipo().equals(EXTENDED_GUARANTEE))
				hasExtendedGuaranteeAvailable = true;
			if (servico.getTipo().equals(EXTENDED_GUARANTEE) == false && servico.getTipo().equals(PACKING_SERVICE)) {
				packingServiceId = servico.getServicoid();
				packingServicePrice = servico.getValor();
				hasGiftPakingFeatureAvailable = true;
			}
		}
		
		if (hasExtendedGuaranteeAvailable == false) {
			convertView.findViewById(R.id.cart_item_add_guarantee).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.cart_item_add_guarantee).setVisibility(View.VISIBLE);
		}
		
		if (hasGiftPakingFeatureAvailable == false) {
			convertView.findViewById(R.id.cart_item_add_packing).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.cart_item_add_packing).setVisibility(View.VISIBLE);
		}
		
		final ArrayList<ServicoContratado> servicosContratados = (ArrayList<ServicoContratado>) produto.getServicoscontratados();
		// Contracted services fill the price rows; a remove listener is attached only when the
		// matching container is shown.
		for(ServicoContratado servico : servicosContratados) {
			
			if (servico.getTipo().equals(EXTENDED_GUARANTEE)) {
				TextView GuaranteeValue = (TextView)convertView.findViewById(R.id.cart_item_add_guarantee_price);
				GuaranteeValue.setText(FormUtils.DINHEIRO_REAL.format(servico.getValor()));
				
				hasExtendedGuaranteeSelected = true;
			}
			
			if (servico.getTipo().equals(PACKING_SERVICE)) {
				TextView embalagemValue = (TextView)convertView.findViewById(R.id.cart_item_add_packing_price);
				embalagemValue.setText(FormUtils.DINHEIRO_REAL.format(servico.getValor()));
				
				hasGiftPakingFeatureSelected = true;
			}
		}
		
		if (hasExtendedGuaranteeSelected == false) {
			convertView.findViewById(R.id.guarantee_container).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.guarantee_container).setVisibility(View.VISIBLE);
			
			convertView.findViewById(R.id.cart_item_remove_guarantee).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.onDeleteServiceClick(EXTENDED_GUARANTEE_TYPE, produto);					
				}
			});
		}
		
		if (hasGiftPakingFeatureSelected == false) {
			convertView.findViewById(R.id.packing_container).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.packing_container).setVisibility(View.VISIBLE);
			
			convertView.findViewById(R.id.cart_item_remove_packing).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.onDeleteServiceClick(PACKING_SERVICE_TYPE, produto);
				}
			});
		}
		
				
		TextView tituloTextView = (TextView) convertView.findViewById(R.id.cart_item_name);
		tituloTextView.setText(produto.getNome());
		
		
		final AppSpinner spinnerQty = (AppSpinner)convertView.findViewById(R.id.cart_item_qtd_spinner);
		spinnerQty.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView)parent.getChildAt(0)).setTextColor(mContext.getResources().getColor(R.color.color_cart_spinner_set));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// The spinner index is the quantity minus one, so a quantity of 3 selects index 2. This
		// first listener only recolors the selected text and does not report a change.
		spinnerQty.setSelection(produto.getQuantidade() - 1);
		
		// The quantity listener is attached later so the initial selection does not trigger an update
		Runnable selectionRunnable = new Runnable() {
			
			@Override
			public void run() {
				spinnerQty.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ((TextView)parent.getChildAt(0)).setTextColor(mContext.getResources().getColor(R.color.color_cart_spinner_set));
                        // The position is turned back into a quantity, so index 2 reports a
                        // quantity of 3 for this cart item.
                        mCallback.onUpdateQuantityClick(position+1, produto.getCarrinhoitemid());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
				
			}
		};
		
		Handler handler = new Handler();
		// The 1000 ms delay is measured from binding time. Until it passes, the listener that only
		// recolors the text stays in place.
		handler.postDelayed(selectionRunnable, 1000);
		
		TextView termTextView = (TextView) convertView.findViewById(R.id.cart_item_term);
		LinearLayout viewPrazo = (LinearLayout) convertView.findViewById(R.id.cart_prazo);
		
		int prazo = produto.getPrazodias();
		// A term of 5 shows "5" plus the plural work-days string and a term of 1 uses the
		// singular. Zero or less hides the row with INVISIBLE, which keeps its space in the
		// layout.
		if (prazo > 1){
			viewPrazo.setVisibility(View.VISIBLE);
			String s = mContext.getResources().getString(R.string.work_days_plural);
			termTextView.setText(new StringBuilder(String.valueOf(prazo)).append(" ").append(s).toString());
		}else{
			if (prazo == 1){
				viewPrazo.setVisibility(View.VISIBLE);
				String s = mContext.getResources().getString(R.string.work_days);
				termTextView.setText(new StringBuilder(String.valueOf(prazo)).append(" ").append(s).toString());
			}else{
				viewPrazo.setVisibility(View.INVISIBLE);
			}
		}
		
		
		TextView sellerTextView = (TextView) convertView.findViewById(R.id.cart_item_salesman);
		sellerTextView.setText(produto.getLojista().getNome());
		
		TextView addGuaranteeButton = (TextView) convertView.findViewById(R.id.cart_item_add_guarantee);
		addGuaranteeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent warrantyIntent = new Intent(mContext.getApplicationContext(), ExtendedWarrantyActivity.class);
				warrantyIntent.putExtra("fromCart", true);
				// The whole list of available services is passed, and the cart item and seller ids
				// are sent as strings.
				warrantyIntent.putExtra("warrantyCart", servicosDisponiveis);
				warrantyIntent.putExtra("carrinhoId", Integer.toString(produto.getCarrinhoitemid()));
				warrantyIntent.putExtra("lojistaId", Integer.toString(produto.getLojista().getLojistaid()));
				
				mContext.startActivityForResult(warrantyIntent, 666);
			}
		});
		
		// These copies fix the gift pack id and price for this row, since the fields may hold
		// another row's values by the time the button is clicked.
		final int rowPackingServiceId = packingServiceId;
		final float rowPackingServicePrice = packingServicePrice;
		TextView addPackingButton = (TextView) convertView.findViewById(R.id.cart_item_add_packing);
		addPackingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, CartItemAddGiftPackActivity.class);
				intent.putExtra("servicoId", rowPackingServiceId);
				intent.putExtra("servicoValor", rowPackingServicePrice);
				// These extras are put as int, float, int, String and int, the types
				// CartItemAddGiftPackActivity reads them with.
				intent.putExtra("carrinhoItemId", produto.getCarrinhoitemid());
				intent.putExtra("servicoTipo", PACKING_SERVICE);
				intent.putExtra("lojistaId", produto.getLojista().getLojistaid());
				
				mContext.startActivityForResult(intent, GIFT_PACK_ADDED_CODE);
			}
		});
		
		TextView subtotalValue = (TextView) convertView.findViewById(R.id.cart_item_subtotal_price);
		subtotalValue.setText(FormUtils.DINHEIRO_REAL.format(produto.getValorsubtotal()));
		
		TextView priceText = (TextView) convertView.findViewById(R.id.cart_item_price);
		priceText.setText(FormUtils.DINHEIRO_REAL.format(produto.getValorunitario()));
		
		ImageView imageView = (ImageView)convertView.findViewById(R.id.item_image);
		// The image URL's host prefix is rewritten before loading. The placeholder is set first,
		// so a recycled cell never shows the previous product's image while the new one loads.
		String imgUrl = produto.getImagemurl().replace("https://carrinho.extra", "http://www.extra-imagens");
		imageView.setImageResource(R.drawable.img_placeholder);
				
		if (imgUrl != null && !imgUrl.equals("")){
			imgLoader.displayImage(imgUrl, imageView);	
		}
				
		LinearLayout mCartRemoveItem = (LinearLayout) convertView.findViewById(R.id.cart_item_remove_button_container);
		mCartRemoveItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog cannot be dismissed by tapping outside it. Only the positive button
				// calls onDeleteClick; the negative button just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				
				builder.setTitle(R.string.erase_dialog_title)
				.setMessage(R.string.erase_dialog_message)
				.setCancelable(false)
				.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("Remover",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								mCallback.onDeleteClick(produto);
							}
						});
				
				final AlertDialog alert = builder.create();
				
				alert.show();
			}
		});		
		
		return convertView;
	}
	
	/**
	 * Verifica se o prazo do carrinho está sendo mostrado/informado
	 * @return
	 */
	public boolean isPrazoShown() {
		
		// Only the first product is checked, and it counts as shown when its term is above zero.
		ProdutoCarrinho first = getCount() == 0 ? null : (ProdutoCarrinho) getItem(0);
		return first != null && first.getPrazodias() > 0;
	}
	
	/**
	 * Implemented by the cart screen to act on cell events. The quantity passed to
	 * onUpdateQuantityClick starts at 1, and serviceType holds PACKING_SERVICE_TYPE or
	 * EXTENDED_GUARANTEE_TYPE.
	 */
	public interface CartListItemCellListener {
		
		void onUpdateQuantityClick(int qty, int carrinhoItemId);
		
		void onDeleteClick(ProdutoCarrinho produto);
		
		void onDeleteServiceClick(int serviceType, ProdutoCarrinho produto);
	}
}
