/*
 * Shows a dialog for one physical store with its name and phone, and lets the user call it, ask
 * for routes, or cancel. The caller first hands over the store and a
 * StoresListAdapter.StoreCellClickListener through setInfo. onCreateDialog then inflates the
 * layout, fills the texts from that store and wires the three click targets. The call and route
 * choices dismiss the dialog before forwarding the store data to the listener.
 */
package com.ixnovo.extra.lojasfisicas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.zenravio.models.providers.response.LojasResponse;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;

public class LojasFisicasDialog extends DialogFragment
{

  public interface StoreOptionsClickListener
  {
    public void onPhoneClick(final String number);
    public void onRoutesClick(final LojasResponse.Loja loja);
  }

  private LojasResponse.Loja     mLoja;
  private LinearLayout mTapToCallContainer;
  private LinearLayout mTapToRoutesContainer;
  private Button       mCancelButton;
  private AppTextView  mPhoneNumberTextView;
  private AppTextView  mTitleTextView;

  private StoresListAdapter.StoreCellClickListener mListener;

  /**
   * Must run before the dialog is created, because onCreateDialog and the click handlers read both
   * fields without null checks.
   */
  public void setInfo(final StoresListAdapter.StoreCellClickListener listener, final LojasResponse.Loja  loja)
  {
    mListener = listener;
    mLoja     = loja;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState)
  {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    final LinearLayout mContainer = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.lojas_fisicas_dialog, null);

    final AlertDialog mDialog = builder.setView(mContainer).create();

    mTapToCallContainer   = (LinearLayout)mContainer.findViewById(R.id.lojas_fisicas_dialog_tap_to_call_container);
    mTapToRoutesContainer = (LinearLayout)mContainer.findViewById(R.id.lojas_fisicas_dialog_tap_to_route_container);
    mCancelButton         = (Button)mContainer.findViewById(R.id.lojas_fisicas_dialog_cancel);
    mPhoneNumberTextView  = (AppTextView)mContainer.findViewById(R.id.lojas_fisicas_dialog_store_phone);
    mTitleTextView        = (AppTextView)mContainer.findViewById(R.id.lojas_fisicas_dialog_title);

    // Shows the area code in parentheses: DDD 11 and number 55551234 give "(11) 55551234".
    mPhoneNumberTextView.setText("(" + mLoja.getTelefoneddd() + ") " + mLoja.getTelefonenumero());
    mTitleTextView.setText(mLoja.getNome());

    setListeners();

    return mDialog;
  }

  private void setListeners()
  {
    mTapToCallContainer.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss();
        
        // Passes the bare digits with no separators: 11 and 55551234 become "1155551234", not the
        // formatted text shown in the dialog.
        mListener.onPhoneClick(String.valueOf(mLoja.getTelefoneddd())+String.valueOf(mLoja.getTelefonenumero()));
      }

    });

    mTapToRoutesContainer.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss();
        
        mListener.onRoutesClick(mLoja);
      }

    });

    // Cancel only closes the dialog; the listener is not told.
    mCancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismiss();
      }

    });
  }

}
