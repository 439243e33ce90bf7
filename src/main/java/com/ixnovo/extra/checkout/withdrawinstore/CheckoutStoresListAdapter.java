/*
 * Feeds the store list from an ArrayList of LojasFisicas. Both the public constructor and
 * setNewStores turn null into an empty list. Each row shows the store's name, "address - district"
 * and a value formatted as money by FormUtils.DINHEIRO_REAL. getStores returns the held list
 * itself; the fragment reads it to draw markers and to turn marker indices back into stores.
 */
package com.ixnovo.extra.checkout.withdrawinstore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.zenravio.models.providers.response.EnderecoTiposEntregaResponse.LojasFisicas;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppTextView;
import com.ixnovo.extra.utils.zvalidations.FormUtils;

import java.util.ArrayList;

public class CheckoutStoresListAdapter extends BaseAdapter {

	private CheckoutStoresListAdapter() {
		mLojas = null;
	}

	private ArrayList<LojasFisicas> mLojas;

	public CheckoutStoresListAdapter(ArrayList<LojasFisicas> lojas) {
		// The given list is kept by reference, not copied, so changes the caller makes to it show
		// up here.
		mLojas = (lojas == null) ? new ArrayList<LojasFisicas>() : lojas;
	}

	public void setNewStores(ArrayList<LojasFisicas> lojas) {
		mLojas = (lojas == null) ? new ArrayList<LojasFisicas>() : lojas;
		// Notifies the attached list so it redraws with the new stores.
		notifyDataSetChanged();
	}

	public ArrayList<LojasFisicas> getStores() {
		return mLojas;
	}

	@Override
	public int getCount() {
		return (mLojas == null) ? 0 : mLojas.size();
	}

	@Override
	public Object getItem(int position) {
		return (mLojas == null) ? null : mLojas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (mLojas == null) ? null : mLojas.get(position).hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		if (mLojas == null) {
			return null;
		}

		// Reuses a recycled row view when one is passed in and inflates a new row only when none
		// is. Passing false leaves attaching the row to the list.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_withdraw_in_store_list_cell, parent, false);
		}

		AppTextView mTitleText = (AppTextView) view.findViewById(R.id.withdraw_in_store_list_title);
		AppTextView mAddressText = (AppTextView) view.findViewById(R.id.withdraw_in_store_address);
		AppTextView mOrderValue = (AppTextView) view.findViewById(R.id.withdraw_in_store_order_value);

		LojasFisicas mLoja = (LojasFisicas) getItem(position);

		mTitleText.setText(mLoja.getNome());
		mAddressText.setText(mLoja.getEndereco() + " - " + mLoja.getBairro());
		mOrderValue.setText(FormUtils.DINHEIRO_REAL.format(mLoja.getValor()));

		return view;
	}

}
