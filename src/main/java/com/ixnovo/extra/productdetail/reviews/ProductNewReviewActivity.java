/*
 * Collects a new product review and posts it for the product whose id is held in the static
 * produtoId. A review has a star rating, a title, product and service comments, lists of pros,
 * cons and best uses, and a yes/no recommendation. produtoId has to be set before the activity is
 * created; when it is null, only an error is logged and the form is not built. Listeners feed the
 * rating, bullet lists and recommendation flag into fields. enviar then validates the text fields
 * and the rating, builds the request and sends it, calling the parent's enviar on success.
 */
package com.ixnovo.extra.productdetail.reviews;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenravio.models.providers.AvaliacaoProvider;
import br.com.zenravio.models.providers.request.AvaliacaoPOSTRequest;
import br.com.zenravio.models.services.DataCacheService;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppEditText;
import com.ixnovo.extra.components.FormActivity;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

import java.util.ArrayList;
import java.util.List;

public class ProductNewReviewActivity extends FormActivity
		implements RatingBar.OnRatingBarChangeListener, TextView.OnEditorActionListener, View.OnClickListener{
	
	/**
	 * Public and static so a caller can set the product id before starting the activity; onCreate
	 * checks it and enviar copies it into each request.
	 */
	public static String produtoId;
	
	private static final String LOG_TAG = "NewReview";
	
	LinearLayout mFormContainer; 
	AppEditText mEditTitle;
	AppEditText mEditCommentProduct;
	AppEditText mEditCommentService;
	EditText mEditPros;
	EditText mEditCons;
	EditText mEditUses;
    CheckBox mCheckboxYes;
	CheckBox mCheckboxNo;
	LinearLayout mListPros;
	LinearLayout mListCons;
	LinearLayout mListUses;
	/**
	 * Stays 0 until the user moves the rating bar; enviar refuses to send while it is 0.
	 */
	Integer mRating = 0;
	/**
	 * These lists hold the bullet texts in the order they were entered and are handed to the
	 * request as they are.
	 */
	List<String> mPros = new ArrayList<String>();
	List<String> mCons = new ArrayList<String>();
	List<String> mUses = new ArrayList<String>();
	/**
	 * Starts true to agree with the yes checkbox that setupLayout pre-checks.
	 */
	Boolean mRecommend = true;
	RatingBar mRatingBar;
	
	/**
	 * Selects which layout and which string list a bullet belongs to, through layoutForType and
	 * strListForType.
	 */
	private enum BulletType {
		PROS,
		CONTRAS,
		MELHORES_USOS
	}
	
	private Form mForm;
	
	// Override Methods
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without an id, setup is skipped, so none of the views, listeners or the form are
		// created.
		if (produtoId == null) {
			Log.e(LOG_TAG, "produtoId missing");
		}
		else {
			setupLayout();
			setupListeners();
			initialiazeForm();
		}
		
	}
	
	@Override
	protected void cancelar() {
		super.cancelar();
	}
	
	@Override
	protected void enviar() {
		// Hides the soft keyboard first so it does not cover the toast or the loading view that
		// follows.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
		
		// A null result is treated as a passing form; the checked fields are the three registered
		// in initialiazeForm.
		String errorStr = mForm.isValid();
		
		// Both the text fields and the rating must pass. The bullet lists may be empty and the
		// recommendation may stay at its default.
		if (errorStr == null && mRating != 0) {
			Log.v(LOG_TAG, "Form is OK");
			
			AvaliacaoPOSTRequest request = new AvaliacaoPOSTRequest();
			request.setProdutoid(produtoId);
			request.setNota(mRating);
			request.setTitulo(getTextFrom(mEditTitle));
			// ComentarioRequest is an inner class of the request, so it is created through the
			// request instance, with the product comment first and the service comment second.
			request.setComentarios(request.new ComentarioRequest(getTextFrom(mEditCommentProduct), getTextFrom(mEditCommentService)));
			request.setPros(mPros);
			request.setContras(mCons);
			request.setMelhoresusos(mUses);
			request.setRecomenda(mRecommend);
			
			AvaliacaoProvider provider = new AvaliacaoProvider(this);
			
			// Loading is shown before the post starts; the failure callback switches back to the
			// content so the user can edit and send again.
			super.showLoading();
			
			provider.post(request, new CommonJsonHttpResponseHandler.ResourceParserHandler() {

				@Override
				public void onSuccess(Object resource) {
					Log.v(LOG_TAG, "Review was sent successfully");
					
					// The qualified super call reaches FormActivity's enviar from inside the
					// anonymous handler. Calling this override instead would validate and post
					// again.
					ProductNewReviewActivity.super.enviar();
				}
				
				@Override
				public void onFailure(String errorMessage) {
					ProductNewReviewActivity.super.showContent();
					Log.w(LOG_TAG, "Review couldn't be sent\n" + errorMessage);

					// A duration of 1 is Toast.LENGTH_LONG.
					Toast.makeText(ProductNewReviewActivity.this.getBaseContext(), R.string.product_review_failed, 1).show();
				}
				
			});
			
		}
		else {
			Toast.makeText(getBaseContext(), R.string.product_review_invalid, 1).show();
		}
		
	}
	
	// Private Methods

	private void setupLayout() {
		
		// Inflated with attachToRoot false and then added explicitly, so the container's layout
		// params are applied and the view is added only once.
		mFormContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.form_new_review, mContainer, false);
		mContainer.addView(mFormContainer);
		
		Resources res = getResources();
		
		setTopicTitle(R.id.new_review_pros_title, res.getString(R.string.product_review_pros));
		setTopicTitle(R.id.new_review_cons_title, res.getString(R.string.product_review_cons));
		setTopicTitle(R.id.new_review_uses_title, res.getString(R.string.product_review_uses));
		setTopicTitle(R.id.new_review_recommend_title, res.getString(R.string.product_review_recommend));
		
		mRatingBar = (RatingBar) mFormContainer.findViewById(R.id.new_review_rating);
		mEditTitle = (AppEditText) mFormContainer.findViewById(R.id.new_review_title);
		mEditCommentProduct = (AppEditText) mFormContainer.findViewById(R.id.new_review_comment_product);
		mEditCommentService = (AppEditText) mFormContainer.findViewById(R.id.new_review_comment_service);
		mEditPros = (EditText) mFormContainer.findViewById(R.id.new_review_pros_field);
		mEditCons = (EditText) mFormContainer.findViewById(R.id.new_review_cons_field);
		mEditUses = (EditText) mFormContainer.findViewById(R.id.new_review_uses_field);
		mCheckboxYes = (CheckBox) mFormContainer.findViewById(R.id.new_review_recommend_yes);
		mCheckboxYes.setChecked(true);
		mCheckboxNo = (CheckBox) mFormContainer.findViewById(R.id.new_review_recommend_no);
		mListPros = (LinearLayout) mFormContainer.findViewById(R.id.new_review_pros_list);
		mListCons = (LinearLayout) mFormContainer.findViewById(R.id.new_review_cons_list);
		mListUses = (LinearLayout) mFormContainer.findViewById(R.id.new_review_uses_list);
		
	}
	
	public void initialiazeForm() {
		
		mForm = new Form(this);
		
		// Only the title and the two comments are checked by the form; the rating is checked
		// separately in enviar.
		mForm.addField(Field.using(mEditTitle).validate(NotEmpty.build(this)));
		mForm.addField(Field.using(mEditCommentProduct).validate(NotEmpty.build(this)));
		mForm.addField(Field.using(mEditCommentService).validate(NotEmpty.build(this)));
		
	}
	
	private void setupListeners() {
		mRatingBar.setOnRatingBarChangeListener(this);
		mEditPros.setOnEditorActionListener(this);
		mEditCons.setOnEditorActionListener(this);
		mEditUses.setOnEditorActionListener(this);
		mCheckboxYes.setOnClickListener(this);
		mCheckboxNo.setOnClickListener(this);
	}
	
	private void setTopicTitle(int topicViewId, String title) {
		// The lookup runs inside each header view, so every header can reuse the same topic_title
		// child id.
		TextView tv = (TextView) mFormContainer.findViewById(topicViewId).findViewById(R.id.topic_title);
		tv.setText(title);
	}
	
	// Callbacks
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The cast drops any fraction: a rating of 3.5 becomes 3, and a rating of 0 keeps
		// submission blocked.
		mRating = (int) rating;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// One listener serves all three bullet fields. A non-empty trimmed value becomes a bullet,
		// and the field is cleared for the next entry.
		if (v instanceof EditText) {
			String value = getTextFrom((EditText) v);
			
			if (v.equals(mEditPros)) {
				if (!value.isEmpty()) {
					addBulletItem(value, BulletType.PROS);
					mEditPros.setText("");
				}
			}
			else if (v.equals(mEditCons)) {
				if (!value.isEmpty()) {
					addBulletItem(value, BulletType.CONTRAS);
					mEditCons.setText("");
				}
			}
			else if (v.equals(mEditUses)) {
				if (!value.isEmpty()) {
					addBulletItem(value, BulletType.MELHORES_USOS);
					mEditUses.setText("");
				}
			}
		}
		
		// Returning false leaves the editor action unconsumed, so its default handling still runs.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v instanceof CheckBox) {
			// Flips the flag only when the clicked box disagrees with it. Example: with mRecommend
			// true, tapping No makes it false; tapping Yes while it is already true leaves it
			// true.
			if (v.equals(mCheckboxYes) && !mRecommend || v.equals(mCheckboxNo) && mRecommend) {
				mRecommend = !mRecommend;
			}
			
			// A CheckBox toggles itself on click, so both boxes are reset from the flag. This
			// keeps exactly one checked and re-checks a box the user tried to uncheck.
			mCheckboxYes.setChecked(mRecommend);
			mCheckboxNo.setChecked(!mRecommend);
		}
	}
	
	// Private Methods
	
	private void addBulletItem(final String value, final BulletType type) {
		if (value != null && !value.isEmpty()) {
			LinearLayout parent = layoutForType(type);
			if (parent != null) {
				List<String> list = strListForType(type);
				if (list != null) {
					list.add(value);
					
					// Using the current child count as the insert position puts the new bullet
					// after the existing ones.
					int index = parent.getChildCount();
					
					final View bullet = getLayoutInflater().inflate(R.layout.bullet_item, parent, false);
					
					TextView tv = (TextView) bullet.findViewById(R.id.bullet_text);
					tv.setText(getResources().getString(R.string.product_review_bullet_format, value));
					
					ImageView iv = (ImageView) bullet.findViewById(R.id.bullet_remove);
					iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The listener captures value and bullet. List.remove(Object) removes
							// the first equal string, so with two "A" bullets, removing either
							// drops one "A" and the list still matches the views.
							layoutForType(type).removeView(bullet);
							strListForType(type).remove(value);
						}
					});
					
					parent.addView(bullet, index);
				}
			}
		}
	}
	
	/**
	 * Returns null only for a type outside the three cases; addBulletItem checks for that before
	 * using the layout.
	 */
	private LinearLayout layoutForType(BulletType type) {
		LinearLayout layout;
		
		switch (type) {
			case PROS:
				layout = mListPros;
				break;
				
			case CONTRAS:
				layout = mListCons;
				break;
				
			case MELHORES_USOS:
				layout = mListUses;
				break;

			default:
				layout = null;
				break;
		}
		
		return layout;
	}
	
	private List<String> strListForType(BulletType type) {
		List<String> result;
		switch (type) {
			case PROS:
				result = mPros;
				break;
				
			case CONTRAS:
				result = mCons;
				break;
				
			case MELHORES_USOS:
				result = mUses;
				break;

			default:
				result = null;
				break;
		}
		
		return result;
	}
	
	/**
	 * Surrounding whitespace is trimmed, so a field holding only spaces counts as empty in
	 * onEditorAction and is stored trimmed in the request.
	 */
	private String getTextFrom(final EditText editText) {
		return editText.getText().toString().trim();
	}
	
	@Override
	public void onDestroy() {
		
		// Cancel all requests in case there's any in progress
		DataCacheService.getInstance().cancelRequests(this);
		
		super.onDestroy();
	}
	
	
}
