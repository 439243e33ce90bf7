/*
 * Builds a contact screen with one email button and one phone button. onCreateView inflates the
 * layout, sets the action bar title, turns off the drawer indicator and hides the search item,
 * then fills both topic titles and wires the buttons. The email button starts EmailFormActivity
 * with this screen's origin value, and the phone button opens the dialer with a number read from
 * resources.
 */
package com.ixnovo.extra.customercare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.EmailFormActivity;

public class ClientesLojasFisicasFragment extends DataFetchingFragment {

    private ScrollView mContainer;
    private AppButton mEmailButton;
    private AppButton mPhoneButton;
    private LinearLayout mEmailTopicContainer;
    private LinearLayout mPhoneTopicContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Setting Layout and Action Bar */
        mContainer = (ScrollView) inflater.inflate(R.layout.clientes_lojas_fisicas_fragment, container, false);
        // The cast needs the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle( getResources().getString(R.string.clientes_lojas_fisicas_title) );

        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

        //Setting Search Menu Item
        ((MainActivity)getActivity()).mSearchItem.setVisible(false);

        setAndConfigureTopicTitles();
        setAndConfigureButtons();
        return mContainer;
    }

    private void setAndConfigureTopicTitles() {
        mEmailTopicContainer = (LinearLayout) mContainer.findViewById(R.id.contact_by_email_container);
        mPhoneTopicContainer = (LinearLayout) mContainer.findViewById(R.id.contact_by_phone_container);

        // Both containers hold a view with the id topic_title, so each lookup is scoped to its own
        // container; searching mContainer would return the same first match twice.
        AppTextView emailTopicTitle = (AppTextView) mEmailTopicContainer.findViewById(R.id.topic_title);
        emailTopicTitle.setText(getResources().getString(R.string.product_detail_seller_contact_email_title));

        AppTextView phoneTopicTitle = (AppTextView) mPhoneTopicContainer.findViewById(R.id.topic_title);
        phoneTopicTitle.setText(getResources().getString(R.string.product_detail_seller_contact_phone_title));
    }

    private void setAndConfigureButtons() {
        mEmailButton = (AppButton) mContainer.findViewById(R.id.contact_email_btn);
        mEmailButton.setOnClickListener(getEmailButtonClickListener());

        mPhoneButton = (AppButton) mContainer.findViewById(R.id.contact_phone_first_btn);
        mPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parentheses are stripped before dialing, so a resource value such as (12)
                // 3456-7890 becomes 12 3456-7890.
                openDialer( getResources().getString(R.string.clientes_lojas_fisicas_phone).replace( "(", "" ).replace(")", "") );
            }
        });
    }

    /**
     * Builds a new listener on each call, which opens the email form with the origin value for
     * this screen.
     */
    public View.OnClickListener getEmailButtonClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailFormActivity.StartFromActivity(getActivity(), EmailFormActivity.EmailFormOrigin.EmailFormOriginAtendimentoLojasFisicas);
            }
        };
        return listener;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed and no
     * call permission is needed. If no app handles the intent, the exception is logged and the tap
     * has no visible effect.
     */
    private void openDialer( String phoneNumber ) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:"+phoneNumber));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("helloandroid dialing example", "Call failed", activityException);
        }
    }
}
