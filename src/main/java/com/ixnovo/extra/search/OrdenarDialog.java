/*
 * Shows a list of sort orders as radio rows and reports the one the user picks. The four-argument
 * constructor copies the given orders, looks up their display names from Constants, finds the
 * index of the current order, then builds the adapter and layout. The other constructors only log
 * an error and leave that state unset. Tapping a row or its radio sets mSelected, refreshes the
 * list, calls onOrdemPicked and closes the dialog, while Cancel closes it and calls onDismiss
 * directly.
 */
package com.ixnovo.extra.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.zenravio.models.providers.request.busca.BuscaRequest;

import com.ixnovo.extra.R;
import com.ixnovo.extra.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OrdenarDialog extends Dialog implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = OrdenarDialog.class.getSimpleName();

    // parameters
    private OrdenarDialogListener mListener;
    private OrdemAdapter mAdapter;
    /**
     * Display name for each order, built from resources; an order missing from the map shows an
     * empty title.
     */
    private Map<BuscaRequest.BuscaOrdem, String> mOrdensMap;
    private List<BuscaRequest.BuscaOrdem> mOrdens;
    /**
     * Index into mOrdens of the checked row. It is -1 when atual is not among the given orders, so
     * no row starts checked.
     */
    private int mSelected;

    // views
    private ListView mList;
    private Button mCancelar;

    // constructor
    public OrdenarDialog(Context context) {
        super(context);
        Log.e(this.LOG_TAG, "Use the proper Constructor");
    }

    public OrdenarDialog(Context context, int theme) {
        super(context, theme);
        Log.e(this.LOG_TAG, "Use the proper Constructor");
    }

    public OrdenarDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        Log.e(this.LOG_TAG, "Use the proper Constructor");
    }

    public OrdenarDialog (Context context, OrdenarDialogListener listener, BuscaRequest.BuscaOrdem[] ordens, BuscaRequest.BuscaOrdem atual) {
        super(context);

        // save reference to listener
        mListener = listener;

        // produce mapping, contain elements, find selected
        mOrdensMap = Constants.nomeOrdenacoes(getContext().getResources());
        mOrdens = new ArrayList<>(Arrays.asList(ordens));
        // Example: ordens {A, B, C} with atual B gives mSelected 1, so the second row is drawn
        // checked.
        mSelected = mOrdens.indexOf(atual);

        // create list adapter
        mAdapter = new OrdemAdapter();

        // configure layout
        setupLayout();
    }

    /**
     * Used to internally configure and draw the dialog
     */
    private void setupLayout() {
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ordenar);

        // find and connect the list
        mList = (ListView)findViewById(R.id.ordenar_list);
        // The adapter reads mOrdens, mSelected and mOrdensMap, so the constructor assigns them
        // before setupLayout attaches it.
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // find and bootstrap the cancel button
        mCancelar = (Button)findViewById(R.id.ordenar_cancel);
        mCancelar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                // This class never registers the listener through setOnDismissListener, so Cancel
                // calls onDismiss itself; picking an order dismisses the dialog without calling
                // it.
                mListener.onDismiss(OrdenarDialog.this);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checking the row's radio fires the listener set in getView, which performs the actual
        // selection. Tapping the row that is already checked changes nothing, so the dialog stays
        // open.
        RadioButton radio = (RadioButton)view.findViewById(R.id.ordem_radio_btn);
        radio.setChecked(true);
    }


    private class OrdemAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Gives zero rows if mOrdens was never set, as with the logging constructors.
            return null == mOrdens ? 0 : mOrdens.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrdens.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // get ordem
            BuscaRequest.BuscaOrdem ordem = (BuscaRequest.BuscaOrdem)getItem(position);

            // check if we need to instantiate cell or reuse
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.ordem_cell, parent, false);
            }

            // - get nome
            TextView titulo = (TextView) convertView.findViewById(R.id.ordem_titulo);
            titulo.setText(mOrdensMap.get(ordem));

            // - is it selected?
            final boolean check = (mSelected == position);

            // - set radio
            RadioButton radio = (RadioButton) convertView.findViewById(R.id.ordem_radio_btn);
            // The listener is replaced before setChecked, so a recycled view's old listener, bound
            // to another position, cannot fire for this row.
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // selected has changed
                    if (isChecked && mSelected != position) {
                        mSelected = position;

                        // refresh the list
                        notifyDataSetChanged();

                        // notify the listener
                        mListener.onOrdemPicked(mOrdens.get(mSelected));

                        // no matter where called from, hide thyne self
                        dismiss();
                    }
                }
            });
            radio.setChecked(check);

            return convertView;
        }
    }

    /**
     * Receives the dialog's interactions
     */
    public interface OrdenarDialogListener extends DialogInterface.OnDismissListener{
        /**
         * Passes along the sort user selected
         *
         * @param ordem The BuscaRequest.BuscaOrdem instance to be used
         */
        void onOrdemPicked(BuscaRequest.BuscaOrdem ordem);
    }
}
