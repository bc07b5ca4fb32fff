/*
 * Lists products for a stock count and lets the user narrow them by code, name or counted state.
 * The constructor keeps the given list as both the shown list and the filter's source. The filter
 * always searches that source and swaps in a new shown list. Each bind looks up the product's
 * counted entry in GlobaDataHolder's product list by code and shows its stock and suggestion. A
 * tap hands the product and those strings to onProductSelected, so rows show new counts only after
 * they are rebound.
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

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.ProductInterface;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Products of the shelf stock count. Each row shows the stock and suggested quantity entered so
 * far (kept in GlobaDataHolder's product list); tapping a row asks for them.
 */
public class CheckQtyStockRecycleviewAdapter extends RecyclerView.Adapter<CheckQtyStockRecycleviewAdapter.ViewHolder> implements Filterable {

    public Context context;
    private LayoutInflater layoutInflater;
    private List<Product> list = new ArrayList<>();
    /**
     * Source of every filter pass and never replaced, so narrowing again starts from all products
     * rather than from the last result.
     */
    private List<Product> mStringFilterList;
    private ProductInterface inteface;
    public ValueFilter valueFilter;

    public CheckQtyStockRecycleviewAdapter(Context context, List<Product> list, ProductInterface inteface) {
        this.context = context;
        this.list = list;
        this.mStringFilterList = list;
        this.inteface = inteface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_check_qty_stock, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Product item = list.get(position);
        holder.bindContent(item);
        // Rows without a counted entry show empty stock and suggestion and pass empty strings on a
        // tap. The quantity argument is always 0.0.
        Product entered = getEntered(item.getCode());
        final String stock = entered != null ? entered.getStock() : "";
        final String suggest = entered != null ? entered.getSuggest() : "";
        // Numbers rows by their place in the shown list, so position 0 reads 1, and the numbers
        // change as the filter narrows the list.
        holder.txtStt.setText(String.valueOf(position + 1));
        holder.txtCodeName.setText(item.getCode() + "\n" + item.getName());
        holder.txtStock.setText(stock);
        holder.txtSuggest.setText(suggest);
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                inteface.onProductSelected(item, stock, suggest, 0.0);
            }
        });
    }

    // The counted entry of this product code, or null when nothing was entered yet.
    private Product getEntered(String code) {
        // Linear scan with a case-insensitive code match. The first match wins, so when a code
        // appears more than once only its earliest entry is used.
        for (Product p : GlobaDataHolder.getGlobaDataHolder().getProductList()) {
            if (p.getCode().equalsIgnoreCase(code)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clear() {
        // Empties the shown list without redrawing. Before any filter has run it is the same
        // object as the source, so the source is emptied too.
        list.clear();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtStt, txtCodeName, txtStock, txtSuggest;
        private Product product;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtStt = itemView.findViewById(R.id.txt_stt);
            txtCodeName = itemView.findViewById(R.id.txt_code_name);
            txtStock = itemView.findViewById(R.id.txt_stock);
            txtSuggest = itemView.findViewById(R.id.txt_suggest);
        }

        public void bindContent(Product product) {
            this.product = product;
        }
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // "M-1": only the products already counted. "S-<true|false>-<text>": search by code
            // or name, among the counted products only when the flag is "true".
            String[] splitConstraint = String.valueOf(constraint).split("-", 3);
            boolean search = splitConstraint[0].equalsIgnoreCase("S");
            boolean onlyEntered = !search || splitConstraint[1].equalsIgnoreCase("true");
            // For M the text stays empty, which every name contains, so all counted products pass.
            // For S, the query and the product fields both go through toUpperCase and
            // Utils.unAccent so they are compared in the same form.
            String text = search ? Utils.unAccent(splitConstraint[2].toUpperCase()) : "";
            List<Product> searchlist = new ArrayList<>();
            // Runs on the filter's worker thread and reads GlobaDataHolder's list from there
            // through getEntered.
            for (Product product : mStringFilterList) {
                if (onlyEntered && getEntered(product.getCode()) == null)
                    continue;
                if (Utils.unAccent(product.getName().toUpperCase()).contains(text)
                        || Utils.unAccent(product.getCode().toUpperCase()).contains(text)) {
                    searchlist.add(product);
                }
            }
            results.count = searchlist.size();
            results.values = searchlist;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes the new result list, and the source list is left as it was.
            list = (List<Product>) results.values;
            notifyDataSetChanged();
        }
    }
}
