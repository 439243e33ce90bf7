/*
 * Binds a list of physical stores to rows showing name, address and formatted phone, and routes
 * taps on a row's call or route area to a StoreCellClickListener. The store list is set at
 * construction or swapped with setNewStores, which refreshes the view. A null list becomes an
 * empty one in both places.
 */
package com.ixnovo.extra.lojasfisicas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import br.com.zenravio.models.providers.response.LojasResponse;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;

import java.util.ArrayList;

public class StoresListAdapter extends BaseAdapter
{
  
  private ArrayList<LojasResponse.Loja> mLojas;
  private StoreCellClickListener mCallback;
  
  private StoresListAdapter()
  {
  }

  public interface StoreCellClickListener
  {
    public void onPhoneClick(final String number);
    public void onRoutesClick(final LojasResponse.Loja loja);
  }
  
  public StoresListAdapter(final ArrayList<LojasResponse.Loja> lojas, final StoreCellClickListener callback)
  {
    super();
    
    // Replacing null with an empty list keeps the count at zero instead of failing.
    this.mLojas = lojas == null ? new ArrayList<LojasResponse.Loja>() : lojas;
    this.mCallback = callback;
  }
  
  public void setNewStores(final ArrayList<LojasResponse.Loja> lojas)
  {
    this.mLojas = lojas == null ? new ArrayList<LojasResponse.Loja>() : lojas;
    
    notifyDataSetChanged();
  }
  
  /**
   * Returns the adapter's own list object, not a copy; edits to it appear in the rows only after
   * the adapter is told the data changed.
   */
  public ArrayList<LojasResponse.Loja> getStores()
  {
    return mLojas;
  }
  
  @Override
  public int getCount()
  {
    return mLojas == null ? 0 : mLojas.size();
  }

  @Override
  public Object getItem(int position)
  {
    return mLojas == null ? null : mLojas.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The id is the store's hash code widened to long.
    return mLojas == null ? null : mLojas.get(position).hashCode();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if(mLojas == null)
      return null;
    
    View cv = convertView;
    // A recycled row is reused as is; every text and click listener is rebound below, so it shows
    // the current position.
    if(cv == null)
    {
      final LayoutInflater inf = LayoutInflater.from(parent.getContext());
      cv = inf.inflate(R.layout.lojas_fisicas_fragment_list_cell, parent, false);
    }
    
    AppTextView mTitleText   = (AppTextView)cv.findViewById(R.id.lojas_fisicas_fragment_store_title);
    AppTextView mAddressText = (AppTextView)cv.findViewById(R.id.lojas_fisicas_fragment_store_address);
    final AppTextView mNumberText  = (AppTextView)cv.findViewById(R.id.lojas_fisicas_fragment_store_phone);
    final LojasResponse.Loja mLoja = (LojasResponse.Loja)getItem(position);
    
    mTitleText.setText(mLoja.getNome());
    mAddressText.setText(mLoja.getEndereco());
    
    mNumberText.setText("(" + mLoja.getTelefoneddd() + ") " + mLoja.getTelefonenumero());

    LinearLayout mCallLayout  = (LinearLayout)cv.findViewById(R.id.lojas_fisicas_fragment_tap_to_call_container);
    LinearLayout mRouteLayout = (LinearLayout)cv.findViewById(R.id.lojas_fisicas_fragment_tap_to_route_container);
    
    mCallLayout.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // Derives the number from the displayed text by removing parentheses, whitespace and
        // hyphens: "(11) 5555-1234" becomes "1155551234".
        mCallback.onPhoneClick(mNumberText.getText().toString().replaceAll("[()\\s-]", ""));
      }
      
    });
    
    mRouteLayout.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // This listener was created for this position, so it sends this row's store; a recycled
        // row gets a new listener.
        mCallback.onRoutesClick(mLoja);
      }
      
    });

    return cv;
  }

}
