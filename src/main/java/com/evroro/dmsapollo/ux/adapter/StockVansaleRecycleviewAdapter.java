/*
 * Shows van stock rows and narrows them with a text filter. Two references share the data:
 * mStringFilterList keeps the full list passed in, while list is what the rows show and is swapped
 * for each filter result. ValueFilter searches the full list off the UI thread, as
 * android.widget.Filter does, and publishResults installs the result and redraws.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.StockVansale;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stock left in the van per product, with a code or name search.
 */
public class StockVansaleRecycleviewAdapter extends RecyclerView.Adapter<StockVansaleRecycleviewAdapter.ViewHolder> implements Filterable {

    public Context context;
    private LayoutInflater layoutInflater;
    /**
     * Starts as the same object as mStringFilterList; after a non-empty search it is a new list
     * holding only the matches.
     */
    private List<StockVansale> list = new ArrayList<>();
    /**
     * Never reassigned after construction, so every search starts from the full data.
     */
    private List<StockVansale> mStringFilterList;
    public ValueFilter valueFilter;

    public StockVansaleRecycleviewAdapter(Context context, List<StockVansale> list) {
        this.context = context;
        this.list = list;
        mStringFilterList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_stock_vansale, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StockVansale item = list.get(position);
        holder.bindContent(item);
        holder.txtStt.setText(String.valueOf(position + 1));
        holder.txtCodeName.setText(item.getCode() + "\n" + item.getName());
        // The second column stacks the conversion factor over the default stock unit.
        holder.txtType.setText(item.getCnvtFact() + "\n" + item.getDfltStkUnit());
        holder.txtQty.setText(item.getQty());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears whichever list is shown. Before any search, or after an empty one, that is the full
     * list and the caller's list; after a search it is only the matches. No change is notified.
     */
    public void clear() {
        list.clear();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtStt, txtCodeName, txtType, txtQty;
        private StockVansale stockVansale;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtStt = itemView.findViewById(R.id.txt_stt);
            txtCodeName = itemView.findViewById(R.id.txt_code_name);
            txtType = itemView.findViewById(R.id.txt_type);
            txtQty = itemView.findViewById(R.id.txt_qty);
        }

        public void bindContent(StockVansale stockVansale) {
            this.stockVansale = stockVansale;
        }
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated getFilter calls share one filter.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty query restores the full list instead of testing every item.
            if (constraint != null && constraint.length() > 0) {
                // The query and each code and name pass through the same toUpperCase and
                // Utils.unAccent steps, so the substring test compares both sides in the same
                // form. For example, with 30 products of which 4 match on code or name, count is 4
                // and the rows are renumbered 1 to 4.
                String text = Utils.unAccent(constraint.toString().toUpperCase());
                List<StockVansale> searchlist = new ArrayList<>();
                for (StockVansale item : mStringFilterList) {
                    if (Utils.unAccent(item.getCode().toUpperCase()).contains(text)
                            || Utils.unAccent(item.getName().toUpperCase()).contains(text)) {
                        searchlist.add(item);
                    }
                }
                result.count = searchlist.size();
                result.values = searchlist;
            } else {
                result.count = mStringFilterList.size();
                result.values = mStringFilterList;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the cast holds because performFiltering only stores lists of
            // StockVansale.
            list = (List<StockVansale>) results.values;
            notifyDataSetChanged();
        }
    }
}
