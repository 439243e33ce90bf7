/*
 * Collects sender, recipient and message for gift wrapping on one cart item and sends them to the
 * server. onCreate inflates the form into the FormActivity container and reads the service and
 * cart item values from the launching intent. Only when those extras exist does it build the
 * fields and their validation; otherwise the no-connection state is shown instead. enviar trims
 * the fields, validates them through the Form and posts a ServicoADDEmbalagemRequest through
 * ServicoProvider, finishing with RESULT_OK on success. retry re-enters enviar once the fields
 * exist.
 */
package com.ixnovo.extra.cart;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.ServicoProvider;
import br.com.zenravio.models.providers.request.ServicoADDEmbalagemRequest;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppEditText;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.FormActivity;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.FormUtils;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

public class CartItemAddGiftPackActivity extends FormActivity {

	/**
	 * These values come from intent extras that the adapter puts as int, int, String, int and
	 * float; the types must match, because a Bundle getter asked for the wrong type returns its
	 * default.
	 */
	private int mServicoId;
	private int mCarrinhoItemId;
	private String mServicoTipo;
	private int mLojistaId;
	private float mServicoValor;
	private LinearLayout mGiftPackFormContainer;
	private Form mForm;
	private AppEditText mSenderEditText;
	private AppEditText mRecipientEditText;
	private AppEditText mMessageEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGiftPackFormContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.cart_add_gift_pack, mContainer, false);
		mContainer.addView(mGiftPackFormContainer);
		mForm = new Form(this);
		
		if (handleBundleArguments(getIntent().getExtras())) {
			setAndConfigureLayout();
		}else {
			showNoConnection();
		}
	}
	
	/**
	 * Returns false only when there are no extras at all; a single missing key still gives true,
	 * with the Bundle default of 0, null or 0.0f in its field.
	 */
	private boolean handleBundleArguments(Bundle args) {
		boolean result = false;
		if (args == null) {
			result = false;
		}else{
			mServicoId = args.getInt("servicoId");
			mCarrinhoItemId = args.getInt("carrinhoItemId");
			mServicoTipo = args.getString("servicoTipo");
			mLojistaId = args.getInt("lojistaId");
			mServicoValor = args.getFloat("servicoValor");
			
			result = true;
		}
		return result;
	}
	
	private void setAndConfigureLayout() {
		
		AppTextView mGiftFieldsTitle = (AppTextView)mContainer.findViewById(R.id.cart_gift_pack_title).findViewById(R.id.topic_title);
		mGiftFieldsTitle.setText(this.getResources().getString(R.string.cart_gift_pack_messages_title));
		
		AppTextView mGiftPrice = (AppTextView) mGiftPackFormContainer.findViewById(R.id.gift_pack_price);
		mGiftPrice.setText(FormUtils.DINHEIRO_REAL.format(mServicoValor));
		
		mSenderEditText = (AppEditText)mGiftPackFormContainer.findViewById(R.id.gift_packing_sender);
		mRecipientEditText = (AppEditText)mGiftPackFormContainer.findViewById(R.id.gift_packing_recipient);
		mMessageEditText = (AppEditText)mGiftPackFormContainer.findViewById(R.id.gift_packing_message);
		
		// Type 0 is the only case addEditTextToForm handles, so each of the three fields is added
		// as required.
		addEditTextToForm(mSenderEditText, 0);
		addEditTextToForm(mRecipientEditText, 0);
		addEditTextToForm(mMessageEditText, 0);		
	}

	@Override
	protected void cancelar() {
		
		// Uses a result code that differs from RESULT_OK, so the caller can tell a cancel from a
		// gift pack that was added.
		setResult(71);
		finish();
	}
	
	@Override
	protected void enviar() {
		
		// The trimmed text is written back into the fields before validation, so the Form checks
		// the same text that the request will carry.
		removeFieldSpaces();
		// A null result means every field passed. Any other result returns here without showing a
		// loader or sending anything.
		String errorString = mForm.isValid();
		if (errorString == null) {
			
			showLoading();
			
			ServicoProvider provider = new ServicoProvider(this);
			ServicoADDEmbalagemRequest mRequest = getRequestWithFormParams();
			
			provider.addEmbalagem(mRequest, new CommonJsonHttpResponseHandler.ResourceParserHandler() {
				
				@Override
				public void onSuccess(Object resource) {
					setResult(Activity.RESULT_OK);
					finish();	
				}
				
				@Override
				public void onFailure(String errorMessage) {
					// A null message counts as a connection failure, and that screen leads back
					// here through retry. A server message is shown as a toast, and the form stays
					// editable for another try.
					if (errorMessage == null) {
						showNoConnection();
					} else {
						Toast.makeText(CartItemAddGiftPackActivity.this, errorMessage, Toast.LENGTH_LONG).show();
						
						showContent();
					}
				}
			});
		}	
	}
	
	private void removeFieldSpaces(){
		this.mSenderEditText.setText(this.mSenderEditText.getText().toString().trim());
		this.mRecipientEditText.setText(this.mRecipientEditText.getText().toString().trim());
		this.mMessageEditText.setText(this.mMessageEditText.getText().toString().trim());
	}
	
	@Override
	public void retry() {
		super.retry();
		// Without the form fields there is nothing to submit, so the no-connection state stays.
		if (mSenderEditText == null) {
			showNoConnection();
			return;
		}
		enviar();
	}
	
	/**
	 * Any type other than 0 falls through the switch and adds no field to the Form.
	 */
	public void addEditTextToForm(AppEditText editText, int tipoDoEditText) {

		switch (tipoDoEditText) {
		case 0: { // Preenchimento obrigatório
			mForm.addField(Field
					.using(editText)
					.validate(
							NotEmpty.build(this)));
			break;
		}
		}
	}
	
	/**
	 * Ids are sent as decimal strings, so a cart item id of 42 becomes "42". The text fields are
	 * trimmed again here, so the request never carries leading or trailing spaces even when called
	 * on its own.
	 */
	private ServicoADDEmbalagemRequest getRequestWithFormParams() {
		
		ServicoADDEmbalagemRequest request = new ServicoADDEmbalagemRequest();
		
		request.setEmbalagemDe(mSenderEditText.getText().toString().trim());
		request.setEmbalagemPara(mRecipientEditText.getText().toString().trim());
		request.setEmbalagemMensagem(mMessageEditText.getText().toString().trim());
		request.setServicoid(Integer.toString(mServicoId));
		request.setCarrinhoitemid(Integer.toString(mCarrinhoItemId));
		request.setServicoTipo(mServicoTipo);
		request.setLojistaid(Integer.toString(mLojistaId));
		
		return request;
	}
}
