/*
 * Lists products with their sale price, group, conversion factor and unit, and reports a tapped
 * row through ProductAndPriceInterface. The filter takes one keyword and keeps products whose code
 * or name contains it, ignoring case and accents; an empty keyword restores the full list.
 * publishResults replaces the displayed list, while mStringFilterList keeps the list given to the
 * constructor so that each search runs over all products.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.ProductAndPriceInterface;
import com.evroro.dmsapollo.utils.Utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ProductandPriceRecycleviewAdapter extends RecyclerView.Adapter<ProductandPriceRecycleviewAdapter.ViewHolder> implements Filterable {

    public Context context;
    private Fragment fragment;
    private LayoutInflater layoutInflater;
    /**
     * list is what the rows show and is replaced by filter results; mStringFilterList starts as
     * the same object and stays the search source.
     */
    private List<Product> list = new ArrayList<>();
    /**
     * A new list is assigned on each filter run, so a list already shown is not changed while a
     * new search fills this one.
     */
    private List<Product> searchlist = new ArrayList<Product>();
    private List<Product> mStringFilterList;
    public ValueFilter valueFilter;
    private double lat = 0, lng = 0;
    private ProductAndPriceInterface _productInterface;

    public ProductandPriceRecycleviewAdapter(Context context, List<Product> list, ProductAndPriceInterface productInterface) {
        this.context = context;
        this.list = list;
        mStringFilterList = list;
        this._productInterface = productInterface;
    }

    @NonNull
    @Override
    public ProductandPriceRecycleviewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_product, parent, false);
        return new ViewHolder(view,_productInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductandPriceRecycleviewAdapter.ViewHolder holder, int position) {
        final Product item = getItem(position);
        // The row's click listener reads the holder's product field when tapped, so this must run
        // on every bind or a tap would report the product last bound to the recycled holder.
        holder.bindContent(item);
        holder.txtStt.setText(String.valueOf(position + 1));
        // The formatted sale price is shown with the " đ" suffix.
        holder.txtPriceUnit.setText(Utils.formatCurrency(item.getSoPrice())+  " đ");
        holder.txtCodeName.setText(item.getCode()+ "\n" + item.getName());
        holder.txtGroup.setText(item.getProductGroup());
        // The conversion factor and the default stock unit are shown on two lines.
        holder.txtType.setText((String.valueOf(item.getCnvtFact()) + "\n" + item.getDfltStkUnit()));

    }

    private Product getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Clears the list in place; before any filter it is the same object as mStringFilterList and
     * the caller's list, so all of them are emptied.
     */
    public void clear() {
        list.clear();
    }

    /**
     * A null list counts as empty.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCodeName,txtStock,txtPriceUnit,txtType,txtStt,txtGroup;
        private Product product;



        public ViewHolder(@NonNull View itemView,ProductAndPriceInterface productInterface) {
            super(itemView);
            txtCodeName = itemView.findViewById(R.id.txt_code_name);
            txtStt = itemView.findViewById(R.id.txt_stt);
            txtGroup = itemView.findViewById(R.id.txt_group);
            txtType = itemView.findViewById(R.id.txt_type);
            txtPriceUnit = itemView.findViewById(R.id.txt_price_unit);


            // Set once per holder; it sends whatever product bindContent stored last, which may be
            // null if the row is tapped before any bind.
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    productInterface.onProductDetailSelected(product);
                }
            });

        }

        public void bindContent(Product history) {
            this.product = history;
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * the marks, e.g. "CÀ PHÊ" becomes "CA PHE"; "Đ" has no decomposition and is left as it is.
     */
    public static String unAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }

    @Override
    public Filter getFilter() {

        // Built once and reused for every later getFilter call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults result = new FilterResults();

            // A null or empty constraint skips matching and returns the full source list.
            if (constraint != null && constraint.length() > 0) {

                searchlist = new ArrayList<Product>();

                for (int j = 0; j < mStringFilterList.size(); j++) {


                    // Both sides are uppercased and then stripped of accents, so "ca" matches the
                    // name "Cà phê"; because of the ||, a product that matches on both code and
                    // name is added only once.
                    if ((unAccent(mStringFilterList.get(j).getCode().toUpperCase())
                                    .contains(unAccent(constraint.toString().toUpperCase())))
                            || unAccent(mStringFilterList.get(j).getName().toUpperCase())
                            .contains(unAccent(constraint.toString().toUpperCase()))) {
                        Product a = mStringFilterList.get(j);
                        searchlist.add(a);//add to list if name or code matched

                    }
                }

                // The count and values both come from the new search list, so an empty result
                // shows no rows.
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
            // Only the displayed list is replaced; mStringFilterList is untouched, so clearing the
            // keyword brings back every product.
            list = (ArrayList<Product>) results.values;
            notifyDataSetChanged();
        }

    }
}
