package com.ixnovo.extra.utils;

import android.content.Context;
import android.widget.Toast;

import br.com.zenravio.models.providers.CarrinhoProvider;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoADDRequest;
import br.com.zenravio.models.providers.request.carrinho.CarrinhoADDWithWarrantyRequest;
import br.com.zenravio.models.providers.response.CarrinhoResponse;
import br.com.zenravio.models.services.OfflineDataService;
import br.com.zenravio.models.services.SecurityService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;
import br.com.zenravio.models.utils.Constants;

/**
 * Adds a product (with or without an extended warranty) to the cart. A visitor without a cart
 * gets one from the first addition, and its token is kept for the later cart requests.
 */
public class AddToCartHelper {

	/**
	 * Told when the addition has ended, whether it worked or not; a failure has already shown its
	 * message.
	 */
	public interface AddToCartHelperListener {
		public void onCartItemAdded();
	}

	// The states CarrinhoProvider.add takes
	private static final int STATE_NO_LOGIN_NO_CARTTOKEN = 0;
	private static final int STATE_NO_LOGIN_HAS_CARTTOKEN = 1;
	private static final int STATE_HAS_LOGIN = 2;

	/**
	 * Lifetime of a visitor's cart token, as for the one kept at login.
	 */
	private static final int CARTTOKEN_EXPIRATION = 20 * 60;

	private Context mContext;
	private AddToCartHelperListener mListener;

	public AddToCartHelper(Context context, AddToCartHelperListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void performAddCarrinho(String sku, String lojistaId) {
		CarrinhoADDRequest request = new CarrinhoADDRequest();
		request.setCodigoSku(sku);
		request.setLojistaId(lojistaId);

		CarrinhoProvider provider = new CarrinhoProvider(mContext);
		int state = cartState();
		provider.add(request, true, handler(provider, state), state);
	}

	public void performAddCarrinho(String sku, String lojistaId, String servicoSku) {
		CarrinhoADDWithWarrantyRequest request = new CarrinhoADDWithWarrantyRequest();
		request.setCodigoSku(sku);
		request.setLojistaId(lojistaId);
		request.setServicoSku(servicoSku);

		CarrinhoProvider provider = new CarrinhoProvider(mContext);
		int state = cartState();
		provider.addWithWarranty(request, true, handler(provider, state), state);
	}

	private int cartState() {
		if (SecurityService.getInstance().isLogged())
			return STATE_HAS_LOGIN;

		try {
			String token = OfflineDataService.getInstance()
					.getDataForKey(Constants.REQUEST_HEADER_AUTH_CARRINHOTOKEN).getData();
			if (token != null && !token.isEmpty())
				return STATE_NO_LOGIN_HAS_CARTTOKEN;
		} catch (OfflineDataService.OfflineDataException e) {
			// No token kept yet
		}
		return STATE_NO_LOGIN_NO_CARTTOKEN;
	}

	private CommonJsonHttpResponseHandler.ResourceParserHandler handler(final CarrinhoProvider provider,
			final int state) {
		return new CommonJsonHttpResponseHandler.ResourceParserHandler() {
			@Override
			public void onSuccess(Object resource) {
				if (state == STATE_NO_LOGIN_NO_CARTTOKEN) {
					CarrinhoResponse response = provider.getParsedObject(resource);
					String token = response.getCarrinhotoken();
					if (token != null && !token.isEmpty()) {
						try {
							OfflineDataService.getInstance().saveDataWithKeyScopeAndExpiration(token,
									Constants.REQUEST_HEADER_AUTH_CARRINHOTOKEN, Constants.CACHE_SCOPE_OPEN,
									CARTTOKEN_EXPIRATION);
						} catch (OfflineDataService.OfflineDataException e) {
							e.printStackTrace();
						}
					}
				}
				mListener.onCartItemAdded();
			}

			@Override
			public void onFailure(String errorMessage) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
				mListener.onCartItemAdded();
			}
		};
	}
}
