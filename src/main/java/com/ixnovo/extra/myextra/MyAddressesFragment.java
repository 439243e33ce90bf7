/*
 * Lists the user's saved addresses, fetched through EnderecoProvider, and opens
 * EnderecoFormActivity to add one (from the action bar or the empty-state button) or to edit a
 * tapped one. A shared PlaceholderView covers the list while loading and shows either a network
 * error with retry or an empty state with a register button; otherwise it hides to reveal the
 * list. Every fetch goes through getEnderecosList, which starts in the loading state and ends in
 * content, no results, a network error, or leaving the screen when the session has expired.
 */
package com.ixnovo.extra.myextra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zenravio.models.providers.EnderecoProvider;
import br.com.zenravio.models.providers.request.EnderecoGETRequest;
import br.com.zenravio.models.providers.response.EnderecosGETResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.components.DataFetchingFragment;
import com.ixnovo.extra.components.EnderecoFormActivity;
import com.ixnovo.extra.components.PlaceholderView;

import java.util.ArrayList;

public class MyAddressesFragment extends DataFetchingFragment implements
    AdapterView.OnItemClickListener, PlaceholderView.RetryListener
{
  private ListView                   mList;
  private BaseAdapter                mAdapter;
  private PlaceholderView            mPlaceholder;
  private View                       mContainer;
  /**
   * Filled only by a successful fetch; the adapter reads it directly, so until then the adapter
   * reports zero rows.
   */
  private ArrayList<EnderecosGETResponse.Enderecos> mEnderecosList;
  private AppButton                  mPlaceholderAddressButton;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Fetches again each time the fragment resumes, so returning from the form shows the current
    // list; on first display this follows the fetch started in onCreateView.
    getEnderecosList();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    mContainer = inflater.inflate(R.layout.my_addresses_fragment, container,
        false);

    mList = (ListView) mContainer.findViewById(R.id.my_addresses_list);
    mList.setOnItemClickListener(this);
    // Only builds the adapter; it is attached to the list after a successful fetch.
    setUpAdapter();

    ActionBar actBar = ((MainActivity) getActivity()).getSupportActionBar();
    actBar.setTitle(getResources().getString(R.string.my_extra_addresses_title));
    MainActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);

    mPlaceholder = (PlaceholderView) mContainer
        .findViewById(R.id.placeholder_my_addresses);
    // The placeholder is prepared and given the retry listener before the first fetch, since every
    // state method uses it.
    mPlaceholder.prepare();
    mPlaceholder.setupNoNetwork(
        getResources().getString(R.string.network_error_sub), this);

    mPlaceholderAddressButton = (AppButton) mPlaceholder
        .findViewById(R.id.placeholder_register_address);
    mPlaceholderAddressButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(final View v)
      {
        Intent i = new Intent(MyAddressesFragment.this.getActivity(),
            EnderecoFormActivity.class);
        // All three ways of opening the form use the same request code.
        startActivityForResult(i, 69);
      }
    });

    getEnderecosList();

    return mContainer;
  }

  @Override
  public void onActivityResult(int requestCode, int requestId, Intent data)
  {
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
  {
    inflater.inflate(R.menu.main, menu);

    final MenuItem adicionar = menu.findItem(R.id.action_bar_add_address);
    
    // The menu item uses a custom action view, so the tap is handled by a click listener on that
    // view.
    final TextView add = (TextView) MenuItemCompat.getActionView(adicionar);
    add.setText("Adicionar");
    add.setTextColor(this.getResources().getColor(
        R.color.COLOR_SWATCH_WHITE));
    add.setPadding(0, 0, 15, 0);
    add.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        Intent i = new Intent(MyAddressesFragment.this.getActivity(),
            EnderecoFormActivity.class);
        startActivityForResult(i, 69);
      }
    });
    adicionar.setVisible(true);
  }

  @Override
  public void onPrepareOptionsMenu(final Menu menu)
  {
    // Keeps the add item visible each time the menu is prepared.
    menu.findItem(R.id.action_bar_add_address).setVisible(true);
  }

  MenuItem adicionarItem;

  private void setUpAdapter()
  {
    mAdapter = new BaseAdapter()
    {
      @Override
      public long getItemId(int position)
      {
        return 0;
      }

      @Override
      public Object getItem(int position)
      {
        return mEnderecosList == null ? null : mEnderecosList.get(position);
      }

      @Override
      public int getCount()
      {
        return mEnderecosList == null ? 0 : mEnderecosList.size();
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        if (convertView == null)
          convertView = getActivity().getLayoutInflater().inflate(
              R.layout.my_addresses_list_item, parent, false);

        // Reads the list directly; while it is null, getCount returns zero, so no row is
        // requested.
        final EnderecosGETResponse.Enderecos mEndereco = mEnderecosList.get(position);

        AppTextView mAddressName = (AppTextView) convertView
            .findViewById(R.id.my_addresses_address_name);

        // The default address gets a suffix from resources after its name.
        if (mEndereco.isPadrao())
        {
          mAddressName.setText(mEndereco.getNome()+" "+getString(R.string.my_address_list_item_title_padrao));
        }
        else
        {
          mAddressName.setText(mEndereco.getNome());
        }

        AppTextView mCompleteAddress = (AppTextView) convertView
            .findViewById(R.id.my_address_complete_address);
        // Builds three lines: street "Rua A", number 10, complement "Ap 2", city "Santos", state
        // "SP" and CEP 11000 give "Rua A, 10," then "Ap 2, Santos - SP" then "CEP: 11000". A null
        // or empty complement is left out together with its comma.
        mCompleteAddress.setText(mEndereco.getRua() + ", "
            + mEndereco.getNumero() + ", \n"
            + ((mEndereco.getComplemento() != null && !"".equals(mEndereco
                .getComplemento())) ? mEndereco.getComplemento() + ", "
                : "")
            + mEndereco.getMunicipio() + " - " + mEndereco.getEstado()
            + "\nCEP: " + mEndereco.getCep());

        return convertView;
      }
    };

  }

  private void getEnderecosList()
  {
    // Shows the loading state before the request, so each call hides the list until a new answer
    // arrives.
    showLoading();

    final EnderecoProvider provider = new EnderecoProvider(getActivity());
    final EnderecoGETRequest request = new EnderecoGETRequest();
    final CommonJsonHttpResponseHandler.ResourceParserHandler handler = new CommonJsonHttpResponseHandler.ResourceParserHandler()
    {
      @Override
      public void onSuccess(final Object resource)
      {
        mEnderecosList = (ArrayList<EnderecosGETResponse.Enderecos>) provider.parseListaEnderecos(
            resource).getEnderecos();
        // Setting the adapter here, not in onCreateView, makes the list read the freshly parsed
        // addresses.
        mList.setAdapter(mAdapter);
        // An empty list shows the no-address placeholder, whose button opens the form.
        if (mEnderecosList.size() > 0)
          showContent();
        else
          showNoResults();
      }

      @Override
      public void onFailure(String errorMessage)
      {
    	
    	// A message containing the session-expired text is shown as a toast and the back stack is
    	// popped immediately, leaving this screen. Any other failure, including a null message,
    	// shows the network error with retry.
    	if(errorMessage != null && errorMessage.contains(MyAddressesFragment.this.getResources().getString(R.string.session_expired)))
    	{
    		Toast.makeText(MyAddressesFragment.this.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    		MyAddressesFragment.this.getActivity().getSupportFragmentManager().popBackStackImmediate();
    	}
        else
        	showNoConnection();
      }
    };
    provider.getListaEnderecos(request, handler);
  }

  @Override
  public void retry()
  {
    // Called by the placeholder's retry action, and repeats the whole fetch including the loading
    // state.
    getEnderecosList();
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, int position,
      final long id)
  {
    final Intent addressModal = new Intent(getActivity(),
        EnderecoFormActivity.class);
    // Sends the tapped address to the form under the key "endereco".
    addressModal.putExtra("endereco", mEnderecosList.get(position));
    startActivityForResult(addressModal, 69);
  }

  public void showLoading()
  {
    if (mList != null)
      mList.setVisibility(View.GONE);
    mPlaceholder.setVisibility(View.VISIBLE);
    mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
  }

  public void showContent()
  {

    // In this file it is only called from onSuccess, after mList has received the adapter.
    mList.setVisibility(View.VISIBLE);
    mPlaceholder.setVisibility(View.GONE);

  }

  public void showNoConnection()
  {
    if (mList != null)
      mList.setVisibility(View.GONE);
    mPlaceholder.setVisibility(View.VISIBLE);
    mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);

  }

  public void showNoResults()
  {
    if (mList != null)
      mList.setVisibility(View.GONE);
    mPlaceholder.setVisibility(View.VISIBLE);
    mPlaceholder.changeToState(PlaceholderView.PlaceholderState.CHECKOUT_NO_ADDRESS);

  }

}
