/*
 * Shows a supplier's contact options, built from fragment arguments: a title from "nome" and three
 * contact/info pairs, "contato1" to "contato3" and "info1" to "info3". onCreateView first sorts
 * the pairs into one email and up to two phone numbers and sets the action bar. It then inflates
 * the layout and shows or hides each section according to what was found. The email button opens a
 * chooser for a mail app, and each phone button opens the dialer with the number stripped of
 * formatting characters.
 */
package com.ixnovo.extra.customercare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;

public class FornecedorContactFragment extends DataFetchingFragment {

    private ScrollView mContainer;
    private LinearLayout mEmailTopicContainer;
    private LinearLayout mPhoneTopicContainer;
    private AppButton mEmailButton;
    private AppButton mPhoneFisrtButton;
    private AppButton mPhoneSecondButton;
    private Bundle receivedArgs;

    /**
     * These fields are filled by parseArguments before any view work. Null means no contact of
     * that kind was given, which hides the matching section or button.
     */
    private String email;
    private String emailInfo;
    private String firstPhoneNumber;
    private String firstPhoneNumberInfo;
    private String secondPhoneNumber;
    private String secondPhoneNumberInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required, because initializeStrings and setActionBar read them without a
        // null check.
        receivedArgs = getArguments();
        initializeStrings();
        setActionBar();

        mContainer = (ScrollView) inflater.inflate(R.layout.fornecedor_contact_fragment, null);
        MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

        setAndConfigureTopicTitles();
        setAndConfigureButtons();

        return mContainer;
    }

    private void setAndConfigureTopicTitles() {
        mEmailTopicContainer = (LinearLayout) mContainer.findViewById(R.id.contact_by_email_container);
        mPhoneTopicContainer = (LinearLayout) mContainer.findViewById(R.id.contact_by_phone_container);

        AppTextView emailTopicTitle = (AppTextView) mEmailTopicContainer.findViewById(R.id.topic_title);
        emailTopicTitle.setText(getResources().getString(R.string.product_detail_seller_contact_email_title));

        AppTextView phoneTopicTitle = (AppTextView) mPhoneTopicContainer.findViewById(R.id.topic_title);
        phoneTopicTitle.setText(getResources().getString(R.string.product_detail_seller_contact_phone_title));
    }

    private void setAndConfigureButtons() {
        mEmailButton = (AppButton) mContainer.findViewById(R.id.contact_email_btn);
        mPhoneFisrtButton = (AppButton) mContainer.findViewById(R.id.contact_phone_first_btn);
        mPhoneSecondButton = (AppButton) mContainer.findViewById(R.id.contact_phone_second_btn);
        AppTextView emailTextView = (AppTextView) mContainer.findViewById(R.id.fornecedor_email_subtitle);
        AppTextView phoneOneTextView = (AppTextView) mContainer.findViewById(R.id.fornecedor_phone_one_subtitle);
        AppTextView phoneTwoTextView = (AppTextView) mContainer.findViewById(R.id.fornecedor_phone_two_subtitle);

        // The email section shows only its info text; the address itself goes only into the send
        // intent.
        if (email != null && !email.equals("")) {
            emailTextView.setText(emailInfo);
        }
        else {
            mEmailTopicContainer.setVisibility(View.GONE);
        }

        // The whole phone section depends on the first number. The second button and its subtitle
        // are hidden on their own when there is no second number.
        if (firstPhoneNumber != null && !firstPhoneNumber.equals("")) {
            mPhoneFisrtButton.setMainText(formatPhoneNumber(firstPhoneNumber));
            phoneOneTextView.setText(firstPhoneNumberInfo);
            if (secondPhoneNumber != null && !secondPhoneNumber.equals("")) {
                mPhoneSecondButton.setMainText(formatPhoneNumber(secondPhoneNumber));
                phoneTwoTextView.setText(secondPhoneNumberInfo);
            }
            else {
                mPhoneSecondButton.setVisibility(View.GONE);
                phoneTwoTextView.setVisibility(View.GONE);
            }
        }
        else {
            mPhoneTopicContainer.setVisibility(View.GONE);
        }

        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with the message/rfc822 type targets mail apps, and EXTRA_EMAIL must
                // be an array of addresses.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
                try {
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.customer_care_fornecedores_send_email)));
                } catch (android.content.ActivityNotFoundException ex) {
                    // When no app can handle the send, a short toast is shown instead.
                    Toast.makeText(getActivity(), getResources().getString(R.string.customer_care_fornecedores_send_no_email_app), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPhoneFisrtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is overwritten with the stripped form, so the button keeps its
                // formatted text while later clicks reuse the stripped number.
                firstPhoneNumber = getPhoneNumberFromString(firstPhoneNumber);
                openDialer(firstPhoneNumber);
            }
        });

        mPhoneSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondPhoneNumber = getPhoneNumberFromString(secondPhoneNumber);
                openDialer(secondPhoneNumber);
            }
        });
    }

    /**
     * ACTION_DIAL only fills in the number in the dialer; the user still places the call. A
     * missing dialer is logged and otherwise ignored.
     */
    private void openDialer(String phoneNumber) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("helloandroid dialing example", "Call failed", activityException);
        }
    }

    /**
     * Titles the action bar with the "nome" argument and hides the cart, share, notification and
     * search items. This relies on the activity's menu already existing.
     */
    public void setActionBar() {
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();

        actionBar.setTitle(receivedArgs.getString("nome"));
        actionBar.setSubtitle(null);

        Menu mMenu = ((MainActivity)getActivity()).mMenu;
        mMenu.findItem(R.id.action_bar_cart).setVisible(false);
        mMenu.findItem(R.id.action_bar_share).setVisible(false);
        mMenu.findItem(R.id.action_bar_notification).setVisible(false);
        mMenu.findItem(R.id.action_bar_search).setVisible(false);
    }

    private void initializeStrings() {
        // Order matters: the first two non-email contacts, in argument order, take the two phone
        // slots.
        parseArguments(receivedArgs.getString("contato1"), receivedArgs.getString("info1"));
        parseArguments(receivedArgs.getString("contato2"), receivedArgs.getString("info2"));
        parseArguments(receivedArgs.getString("contato3"), receivedArgs.getString("info3"));
    }

    /**
     * Sorts one contact. Any text containing "@" is the email, and a later email replaces an
     * earlier one. Other text fills the first free phone slot, and a third phone is dropped. Empty
     * text is skipped, but null throws on length().
     */
    private void parseArguments(String contato, String infoContato) {
        if (contato.length() != 0) {
            if (contato.contains("@")) {
                email = contato;
                emailInfo = infoContato;
            } else {
                if (firstPhoneNumber == null) {
                    firstPhoneNumber = contato;
                    firstPhoneNumberInfo = infoContato;
                } else if (secondPhoneNumber == null) {
                    secondPhoneNumber = contato;
                    secondPhoneNumberInfo = infoContato;
                }
            }
        }
    }

    /**
     * Formats a raw number for display after removing apostrophes; the prefix check needs at least
     * four characters. For "0800" numbers, "0800123456" gives "0800 12 34 56" and "08001234567"
     * gives "0800 123 4567". Otherwise 10 characters, as in "1123456789", give "(11) 2345-6789";
     * 11 give "(11) 92345-6789"; 8 give "2345-6789"; 9 give "92345-6789". Any other length is
     * returned without grouping.
     */
    private String formatPhoneNumber(String number) {
        String formattedNumber = number.replace("'", "");
        if (formattedNumber.substring(0, 4).equals("0800")) {    // 0800 Number
            if (formattedNumber.length() == 10) {
                formattedNumber = String.format("%s %s %s %s",
                        formattedNumber.substring(0, 4), formattedNumber.substring(4, 6),
                        formattedNumber.substring(6, 8), formattedNumber.substring(8, 10));
            }
            else if (formattedNumber.length() == 11) {
                formattedNumber = String.format("%s %s %s",
                        formattedNumber.substring(0, 4), formattedNumber.substring(4, 7),
                        formattedNumber.substring(7, 11));
            }
        } else {
            if (formattedNumber.length() == 10) {   // Fixed number
                formattedNumber = String.format("(%s) %s-%s",
                        formattedNumber.substring(0, 2), formattedNumber.substring(2, 6),
                        formattedNumber.substring(6, 10));
            }
            else if (formattedNumber.length() == 11) {  // Mobile number
                formattedNumber = String.format("(%s) %s-%s",
                        formattedNumber.substring(0, 2), formattedNumber.substring(2, 7),
                        formattedNumber.substring(7, 11));
            }
            else if (formattedNumber.length() == 8) {   // Fixed number only 8 digits
                formattedNumber = String.format("%s-%s",
                        formattedNumber.substring(0, 4), formattedNumber.subSequence(4, 8));
            }
            else if (formattedNumber.length() == 9) {   // Mobile number only 9 digits
                formattedNumber = String.format("%s-%s",
                        formattedNumber.substring(0, 5), formattedNumber.substring(5, 9));
            }
        }

        return formattedNumber;
    }

    /**
     * Removes hyphens, spaces, parentheses and the letter x so the tel: URI gets the bare number;
     * for example, "(11) 2345-6789" becomes "1123456789".
     */
    private String getPhoneNumberFromString(String phoneNumber) {
        String formattedNumber = phoneNumber.replace("-", "");
        formattedNumber = formattedNumber.replace(" ", "");
        formattedNumber = formattedNumber.replace("(", "");
        formattedNumber = formattedNumber.replace(")", "");
        formattedNumber = formattedNumber.replace("x", "");

        return formattedNumber;
    }
}
