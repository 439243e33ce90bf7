package com.ixnovo.extra.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zenravio.models.providers.request.busca.BuscaQueryRequest;
import br.com.zenravio.models.providers.response.BuscaResponse;

import com.ixnovo.extra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for picking filter values grouped by filtro. Only the four-argument constructor sets the
 * listener, adapter and layout; the others leave them null.
 */
public class FiltrosDialog extends Dialog implements View.OnClickListener {
    private static final String LOG_TAG = FiltrosDialog.class.getSimpleName();

    // empty request to ref filtro constructor
    private BuscaQueryRequest mRefRequest;
    // elements
    private TextView mRemover;
    private Button mCancelar;
    private Button mOk;

    // listener
    private FiltrosDialogListener mListener;

    // list
    private ExpandableListView mList;
    private FiltrosAdapter mAdapter;

    // constructors
    public FiltrosDialog(Context context) {
        super(context);
        Log.e(this.LOG_TAG, "Use the proper Constructor");
    }

    public FiltrosDialog(Context context, int theme) {
        super(context, theme);
        Log.e(this.LOG_TAG, "Use the proper Constructor");
    }

    public FiltrosDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        Log.e(this.LOG_TAG, "Use the proper Constructor");
    }

    // proper constructor
    public FiltrosDialog(Context context, FiltrosDialogListener listener, List<BuscaResponse.Filtro> possiveis, List<BuscaQueryRequest.BuscaFiltro> aplicados) {
        super(context);

        // empty request to instantiate BuscaFiltro
        mRefRequest = new BuscaQueryRequest();

        // set listener
        mListener = listener;
        // The listener also gets onDismiss on every dismissal, including back press and outside
        // touch.
        setOnDismissListener(listener);

        // base adapter
        setupContent(possiveis, aplicados);

        // setup elements
        setupLayout();

        // set proper data
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Prepares {@link FiltrosAdapter} model for the ExpandableListView
     */
    private void setupContent(List<BuscaResponse.Filtro> possiveis, List<BuscaQueryRequest.BuscaFiltro> aplicados) {
        mAdapter = new FiltrosAdapter();

        // set original data
        mAdapter.filtrosPossiveis = new ArrayList<>(possiveis);
        // These are copies, so checking and clearing edit the dialog's own lists. The caller's
        // aplicados stays untouched until onFiltrosOk hands over this copy.
        mAdapter.filtrosAplicados = new ArrayList<>(aplicados);
    }

    /**
     * Initializes views contained within the dialog
     */
    private void setupLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filtros);

        // find all views
        mRemover = (TextView)findViewById(R.id.filtros_clear_all);
        mCancelar = (Button)findViewById(R.id.filtros_cancel);
        mOk = (Button)findViewById(R.id.filtros_apply);

        mRemover.setOnClickListener(this);
        mCancelar.setOnClickListener(this);
        mOk.setOnClickListener(this);

        // locate list and fill it with goodies
        mList = (ExpandableListView)findViewById(R.id.filtros_list);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        TextView tv = null;

        // Buttons are TextViews too, so all three click targets pass this check; they are then
        // told apart by identity.
        if (v instanceof TextView) {
            tv = (TextView)v;
        }

        if (null != tv) {
            if (tv == mRemover) {
                clear();
            }
            else if (tv == mCancelar) {
                dismiss();
            }
            else if (tv == mOk) {
                dismiss();
                // The adapter's live list is passed, not a copy.
                mListener.onFiltrosOk(mAdapter.filtrosAplicados);
            }
        }
    }

    private void clear() {
        // Removes the selections only; the possible filtros stay listed.
        mAdapter.filtrosAplicados.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Listener notified of the dialog's results
     */
    public interface FiltrosDialogListener extends OnDismissListener {
        void onFiltrosOk(List<BuscaQueryRequest.BuscaFiltro> filtrosAplicados);
    }

    /**
     * Adapter to the list of filters contained within {@link FiltrosDialog}
     */
    private class FiltrosAdapter extends BaseExpandableListAdapter {
        // sets of data
        private List<BuscaResponse.Filtro> filtrosPossiveis;
        private List<BuscaQueryRequest.BuscaFiltro> filtrosAplicados;

        /**
         *
         * @param groupPosition the position of the group that contains the child
         * @param childPosition the position of the child within the group for which the data is
         * needed
         * @return the data of the child specified
         */
        @Override public Object getChild(int groupPosition, int childPosition) {
            List<BuscaResponse.FiltroValor> valores = ((BuscaResponse.Filtro)getGroup(groupPosition)).getValores();
            BuscaResponse.FiltroValor valor = valores.get(childPosition);
            return valor;
        }

        /**
         * No purpose on using
         *
         * @param groupPosition the position of the group that contains the child
         * @param childPosition the position of the child within the group for which the id is
         * needed
         * @return the childPosition for algorithm simplicity
         */
        @Override public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, consistent with hasStableIds returning false.
            return childPosition;
        }

        /**
         * Should create and bring to frente a completely inflated and ready to consume uses 'filtro_child_cell'
         *
         * @param groupPosition  The 'parent' of the child at childPosition
         * @param childPosition  The position of the cell to be inflated
         * @param isLastChild    Not used
         * @param convertView    The native reusable cell instance
         * @param parent         The parent view
         * @return Returns a completed inflated instance of View (recyclable or not)
         */
        @Override public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final BuscaResponse.Filtro filtro = (BuscaResponse.Filtro)getGroup(groupPosition);
            final BuscaResponse.FiltroValor valor = (BuscaResponse.FiltroValor)getChild(groupPosition, childPosition);

            // is it checked?
            Boolean checked = false;
            // The checked state is rebuilt from filtrosAplicados on every bind, because a recycled
            // cell still carries the state of the value it last showed.
            for (BuscaQueryRequest.BuscaFiltro aplicado : filtrosAplicados) {
                if (mesmoFiltro(aplicado, filtro, valor)) {
                    checked = true;
                    break;
                }
            }

            // check if we need to instantiate cell or reuse
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.filtro_child_cell, parent, false);
            }

            // - get nome
            TextView nomeTextView = (TextView) convertView.findViewById(R.id.filtro_valor_nome);
            nomeTextView.setText(valor.getNome());

            // - get codigo
            CheckBox checkButton = (CheckBox) convertView.findViewById(R.id.filtro_valor_checkbox);
            checkButton.setChecked(checked);
            // The listener is set again on each bind, so a recycled checkbox acts on this cell's
            // filtro and valor rather than the ones captured earlier.
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // get filtro to be modified
                    BuscaQueryRequest.BuscaFiltro toBeRemoved = null;
                    // Toggle logic: if an entry matches, the value was checked and the first match
                    // is removed; otherwise a new entry is added. BuscaFiltro is an inner class,
                    // so it needs the outer mRefRequest.
                    for (BuscaQueryRequest.BuscaFiltro bfa : filtrosAplicados) {
                        if (mesmoFiltro(bfa, filtro, valor)) {
                            toBeRemoved = bfa;
                            break;
                        }
                    }
                    // was it checked?
                    if (null == toBeRemoved) {
                        // mark checked
                        BuscaQueryRequest.BuscaFiltro bf = mRefRequest.new BuscaFiltro(filtro.getFiltroid(), valor.getFiltrovalorid());
                        filtrosAplicados.add(bf);
                    }
                    // unchecked
                    else {
                        filtrosAplicados.remove(toBeRemoved);
                    }
                    // verbose
                    Log.v(LOG_TAG, (null != toBeRemoved ? "Unc" : "C") + "hecked " + filtro.getFiltroid() + ":" + valor.getFiltrovalorid());
                    // update adapter
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Uses {@link java.util.Collection#size()} to determine the number of items in the data set associated with group in the list.
         *
         * @param groupPosition the position of the parent from which to get the number of children
         * @return the size of the child {@link java.util.Collection}
         */
        @Override public int getChildrenCount(int groupPosition) {
            List<BuscaResponse.FiltroValor> valores = ((BuscaResponse.Filtro)getGroup(groupPosition)).getValores();
            return valores.size();
        }

        /**
         * Simply retrieves the object from the internal array {@link #filtrosPossiveis}
         *
         * @param groupPosition the position of the group item within the list
         * @return the {@link BuscaResponse.Filtro} object found
         */
        @Override public Object getGroup(int groupPosition) {
            return filtrosPossiveis.get(groupPosition);
        }

        /**
         * Returns the length of the {@link #filtrosPossiveis} list
         *
         * @return the count of items available
         */
        @Override public int getGroupCount() {
            return filtrosPossiveis.size();
        }

        /**
         * No purpose on using
         *
         * @param groupPosition
         * @return simply returns groupPosition
         */
        @Override public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Should create and bring to frente a completely inflated and ready to consume uses 'filtro_group_cell'
         *
         * @param groupPosition  The position of the cell to be inflated
         * @param isExpanded When true, the group should be styled to reflect its expanded state; if
         * isExpanded is false, style should be reset
         * @param convertView    The native reusable cell instance
         * @param parent         The parent view
         * @return Returns a completed inflated instance of View (recyclable or not)
         */
        @Override public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final BuscaResponse.Filtro filtro = (BuscaResponse.Filtro)getGroup(groupPosition);

            /*
                CELL SETUP
             */
            // check if we need to instantiate cell or reuse
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.filtro_group_cell, parent, false);
            }

            /*
                CELL ELEMENTS
             */
            // - determine if has content to display (or, if there's a check)
            Boolean hasCheckedValues = false;
            // Any applied entry with this filtro id counts, whatever its valor.
            for(BuscaQueryRequest.BuscaFiltro aplicado : filtrosAplicados) {
                if (aplicado.getFiltroId().equals(filtro.getFiltroid())) {
                    hasCheckedValues = true;
                }
            }

            // - get nome
            TextView nomeTextView = (TextView) convertView.findViewById(R.id.filtro_nome);
            nomeTextView.setText(filtro.getNome());

            // - get valores mini
            TextView valoresTextView = (TextView) convertView.findViewById(R.id.filtro_valores_mini);
            valoresTextView.setText(attributeString(filtro));
            // The summary and the trash can show only on a collapsed group that has checks.
            // INVISIBLE keeps their space reserved, so the cell layout does not shift.
            valoresTextView.setVisibility(hasCheckedValues && !isExpanded ? View.VISIBLE : View.INVISIBLE);

            // - get delete button
            ImageView deleteButton = (ImageView) convertView.findViewById(R.id.filtro_trashcan);
            deleteButton.setVisibility(hasCheckedValues && !isExpanded ? View.VISIBLE : View.INVISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // log and such
                    Log.v(LOG_TAG, "Delete " + groupPosition);

                    // start by getting the filtroId to remove
                    String filtroId = filtro.getFiltroid();

                    // will hold aplicados to be removed
                    List<BuscaQueryRequest.BuscaFiltro> toBeRemoved = new ArrayList<>();
                    // discover all matches
                    for (BuscaQueryRequest.BuscaFiltro bfa : filtrosAplicados) {
                        // Matches are collected here and removed after the loop, because removing
                        // inside the for-each would throw ConcurrentModificationException.
                        if (bfa.getFiltroId().equals(filtroId)) {
                            toBeRemoved.add(bfa);
                        }
                    }

                    // all found, now remove them
                    filtrosAplicados.removeAll(toBeRemoved);

                    // force refresh
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Always returns false
         *
         * @return false
         */
        @Override public boolean hasStableIds() {
            return false;
        }

        /**
         * All items on the list will be subject to selection
         *
         * @param groupPosition
         * @param childPosition
         * @return true
         */
        @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * (from @link) Called when a group is collapsed.
         */
        @Override public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        /**
         * (from @link) Called when a group is expanded.
         */
        @Override public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override public void notifyDataSetChanged() {
            // Every refresh, including the one in the constructor, updates the clear-all control
            // to match whether anything is applied.
            mRemover.setVisibility(filtrosAplicados.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            super.notifyDataSetChanged();
        }

        /**
         * Helper module to 'measure' equality of {@link BuscaResponse.FiltroValor} relative to
         * {@link BuscaResponse.Filtro}
         *
         * @param bf A {@link BuscaQueryRequest.BuscaFiltro} object that has been previously applied
         * to the system
         * @param f A {@link BuscaResponse.Filtro} object, the 'parent' of the v
         * @param v The {@link BuscaResponse.FiltroValor} to be compared to bf
         * @return true if the bf object represents the include of f:v
         */
        private boolean mesmoFiltro(BuscaQueryRequest.BuscaFiltro bf, BuscaResponse.Filtro f, BuscaResponse.FiltroValor v) {
            // Both ids must be equal by value; object identity plays no part.
            return (bf.getFiltroId().equals(f.getFiltroid()) && bf.getFiltroValorId().equals(v.getFiltrovalorid()));
        }

        /**
         *
         * @param f The {@link BuscaResponse.Filtro} object from which the string is to be derived
         * @return a well-formated string
         */
        private String attributeString(BuscaResponse.Filtro f) {
            String attStr = "";
            List<BuscaResponse.FiltroValor> ativos = new ArrayList<>();

            // Active values follow the order of f.getValores(), not the order they were checked. A
            // valor applied twice is listed twice.
            for (BuscaResponse.FiltroValor v : f.getValores()) {
                for (BuscaQueryRequest.BuscaFiltro bfa : filtrosAplicados) {
                    if (mesmoFiltro(bfa, f, v)) {
                        ativos.add(v);
                    }
                }
            }

            for (BuscaResponse.FiltroValor v : ativos) {
                // Each active value adds bullet, space, name and space, and the trailing space is
                // cut below. With bullet "•" and values A and B, "• A • B " becomes "• A • B".
                // With nothing active the result stays empty.
                attStr = attStr.concat(getContext().getResources().getString(R.string.search_filters_bullet) + " " + v.getNome() + " ");
            }

            int length = attStr.length();
            if (length > 2) {
                attStr = attStr.substring(0, length-1);
            }

            return attStr;
        }
    }
}
