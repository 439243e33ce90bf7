/*
 * Shows a seller's contact screen with one e-mail option and two phone buttons whose numbers are
 * handed in beforehand. The owner calls setPhoneNumbersAndActionBarTitle, which also sets the
 * action bar title and subtitle. onCreateView then inflates the scroll layout, labels the e-mail
 * and phone sections and copies the stored numbers onto the buttons. Tapping a phone button
 * removes some characters from its number and hands it to the system dialer, while tapping the
 * e-mail button starts the e-mail form with the seller origin. The hosting activity must be a
 * MainActivity, since it is cast to one.
 */
package com.ixnovo.extra.productdetail.seller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import br.com.zenravio.models.providers.response.LojistaDetalheResponse;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.EmailFormActivity;

public class ProductDetailSellerContactFragment extends Fragment {

    protected LojistaDetalheResponse.LojistaDetalhe mLojistaDetail;
    private ScrollView mContainer;

    private AppButton mEmailButton;
    private LinearLayout mEmailTopicContainer;

    private AppButton mPhoneFisrtButton;
    private LinearLayout mPhoneTopicContainer;
    private AppButton mPhoneSecondButton;

    /**
     * Kept as fields so numbers set before the view exists can be written onto the buttons later;
     * the click listeners also write the cleaned value back here.
     */
    private String firstPhoneNumber;
    private String secondPhoneNumber;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContainer = (ScrollView) inflater.inflate(R.layout.product_detail_seller_contact, null);

        // Turns off the drawer indicator on the activity's shared toggle and hides the search item
        // while this screen is shown.
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

        ((MainActivity) getActivity()).mSearchItem.setVisible(false);

        // Both helpers look up views inside mContainer, so the inflate above must run first.
        setAndConfigureTopicTitles();
        setAndConfigureButtons();

        return mContainer;
    }

    private void setAndConfigureTopicTitles(){
        mEmailTopicContainer = (LinearLayout) mContainer.findViewById(R.id.contact_by_email_container);
        mPhoneTopicContainer = (LinearLayout) mContainer.findViewById(R.id.contact_by_phone_container);
        AppTextView emailTopicTitle = (AppTextView) mEmailTopicContainer.findViewById(R.id.topic_title);
        emailTopicTitle.setText(getResources().getString(R.string.product_detail_seller_contact_email_title));
        AppTextView phoneTopicTitle = (AppTextView) mPhoneTopicContainer.findViewById(R.id.topic_title);
        phoneTopicTitle.setText(getResources().getString(R.string.product_detail_seller_contact_phone_title));
    }

    private void setAndConfigureButtons(){

        mEmailButton = (AppButton) mContainer.findViewById(R.id.contact_email_btn);
        mPhoneFisrtButton = (AppButton) mContainer.findViewById(R.id.contact_phone_first_btn);
        mPhoneSecondButton = (AppButton) mContainer.findViewById(R.id.contact_phone_second_btn);

        //Seta numeros de telefone
        mPhoneFisrtButton.setMainText(this.firstPhoneNumber);
        // Reads the numbers stored by setPhoneNumbersAndActionBarTitle; a later call to that
        // method changes only the fields, not the text already on these buttons.
        mPhoneSecondButton.setMainText(this.secondPhoneNumber);

        mEmailButton.setOnClickListener(getEmailButtonClickListener());

        mPhoneFisrtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hyphens are removed from the first number, e.g. 3003-1234 becomes 30031234,
                // and the result is stored back, so later taps start from the stripped value.
                firstPhoneNumber = firstPhoneNumber.replace("-", "");
                //abre a tela de ligação;
                openDialer(firstPhoneNumber);
            }
        });

        mPhoneSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second number loses the letter x and both parentheses, e.g. (11)30031234
                // becomes 1130031234, and the result is stored back in the field.
                secondPhoneNumber = secondPhoneNumber.replace("x", "").replace("(", "").replace(")", "");
                //abre a tela de ligação;
                openDialer(secondPhoneNumber);
            }
        });
    }

    /**
     * Returns a new listener on each call that starts EmailFormActivity from the hosting activity
     * with the seller origin; its signature matches the one declared by
     * onEmailButtonClickListener.
     */
    public View.OnClickListener getEmailButtonClickListener(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailFormActivity.StartFromActivity(getActivity(), EmailFormActivity.EmailFormOrigin.EmailFormOriginLojista);
            }
        };

        return listener;
    }

    /**
     * Abre a tela de chamada
     */
   private void openDialer(String phoneNumber){
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; if
        // no app handles it, the ActivityNotFoundException is only logged and the tap has no
        // visible effect.
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("helloandroid dialing example", "Call failed", activityException);
        }
    }

    /**
     * Seta o título e o subtítulo da action bar e os numeros de telefone
     */
    public void setPhoneNumbersAndActionBarTitle(String title, String subtitle, String phoneOne, String phoneTwo){
        // The fragment must already be attached to a MainActivity here, because getActivity is
        // cast and its support action bar is used.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setSubtitle(subtitle);

        // Must run before onCreateView for these numbers to appear on the buttons.
        this.firstPhoneNumber = phoneOne;
        this.secondPhoneNumber = phoneTwo;
    }

    public interface onEmailButtonClickListener {
        View.OnClickListener getEmailButtonClickListener();
    }

}
