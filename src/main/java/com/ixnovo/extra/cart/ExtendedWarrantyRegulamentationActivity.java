/*
 * Displays the extended-warranty regulation text inside the FormActivity container, with the right
 * button relabelled to the ok string. It keeps no state of its own.
 */
package com.ixnovo.extra.cart;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.FormActivity;

public class ExtendedWarrantyRegulamentationActivity extends FormActivity {

	protected static final String LOG_TAG = "ExtendedWarrantyLog";
	private LinearLayout linearLayout;
	private AppTextView textViewRegulamentation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		changeRightButtonTitle(getResources().getString(R.string.ok));
		
		linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.cart_extended_warranty_regulamentation, mContainer, false);
		mContainer.addView(linearLayout);
		
		// Looked up after the layout is added to mContainer, so the activity-level findViewById
		// can reach it.
		textViewRegulamentation = (AppTextView) findViewById(R.id.extended_warranty_textView);
		textViewRegulamentation.setText(R.string.cart_warranty_regulamentation_text);
	}

}
