/*
 * Renders the detail lines of a promotion, each with a 1-based index, a description and a content
 * text. When a line has a positive discount amount, the content is that amount: formatted as money
 * when the discount type is "A", otherwise as a percentage. Otherwise the adapter queries the
 * local SQLite database during binding for the line's products, then joins them into a multi-line
 * text. The fields database, listProduct and content are rewritten during binding, so they hold
 * values from the most recent bind that set them.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.PromotionDetail;
import com.evroro.dmsapollo.interfaces.PromotionInterface;
import com.evroro.dmsapollo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SalesEventDetailRecycleViewAdapter extends RecyclerView.Adapter<SalesEventDetailRecycleViewAdapter.ViewHolder> {

    public Context context;
    private LayoutInflater layoutInflater;
    private Fragment fragment;
    private List<PromotionDetail> list = new ArrayList<>();
    private PromotionInterface promotionInterface;
    private SQLiteDatabase database;
    private List<Product> listProduct;
    /**
     * content is public and keeps the text built by the most recent product-list bind.
     */
    public String content ="";

    public SalesEventDetailRecycleViewAdapter(Context context, List<PromotionDetail> list, PromotionInterface promotionInterface) {
        this.context = context;
        this.list = list;
        this.promotionInterface = promotionInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_promotion_event_detail, viewGroup, false);
        return new ViewHolder(view, promotionInterface);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {

        // The database handle is obtained again on every bind, and the product query below runs
        // inside onBindViewHolder itself.
        database = Database.initDatabase(context, "dmsapollo.db");
        final PromotionDetail promotionDetail = getItem(i);
        viewHolder.bindContent(promotionDetail);
        viewHolder.txtStt.setText(String.valueOf(i + 1));
        viewHolder.txtDesrc.setText(promotionDetail.getDescr());
        // Only a strictly positive discount amount takes this branch. getDiscFor must then be
        // non-null, and "A" is compared without regard to case.
        if (promotionDetail.getDiscAmt() > 0.0) {
            if(promotionDetail.getDiscFor().equalsIgnoreCase("A")){
                viewHolder.txtContent.setText(Utils.formatCurrency2(promotionDetail.getDiscAmt())); 
            } else {
                // Any discount type other than "A" is shown as a percentage of the amount.
                viewHolder.txtContent.setText(Utils.formatCurrency4(promotionDetail.getDiscAmt())+"%");
            }
        } else {
            try {
                // listProduct is recreated for each product-list bind, so rows from an earlier row
                // never carry over.
                listProduct = new ArrayList<>();
                // A non-exclusive transaction wraps the read. setTransactionSuccessful is reached
                // only when every row has been read, and finally ends the transaction in both
                // cases.
                database.beginTransactionNonExclusive();
                // sqlEscapeString wraps each value in single quotes and doubles any quote inside
                // it, so the GetItemEventPromotion template must not add its own quotes around the
                // placeholders.
                String query = String.format(context.getString(R.string.GetItemEventPromotion),
                        DatabaseUtils.sqlEscapeString(String.valueOf(promotionDetail.getDiscID())),
                        DatabaseUtils.sqlEscapeString(String.valueOf(promotionDetail.getDiscSeqID())),
                        DatabaseUtils.sqlEscapeString(String.valueOf(promotionDetail.getLineRef())));
                Cursor cursor = database.rawQuery(query, null);
                // Every row must have the ProductCode, Name, Qty and Unit columns. A missing
                // column makes getColumnIndexOrThrow throw into the catch below.
                for (int i2 = 0; i2 < cursor.getCount(); i2++) {
                    cursor.moveToPosition(i2);
                    Product product = new Product();
                    product.setCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                    product.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                    product.setTotalQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
                    product.setDfltStkUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                    listProduct.add(product);
                }

                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception ex) {
                // On failure only a toast with the message is shown. Rows already added to
                // listProduct before the failure are still rendered below.
                Toast.makeText(context,ex.getMessage(),Toast.LENGTH_SHORT).show();
            } finally {
                database.endTransaction();
            }

            // Builds a multi-line list. "A" joins products with "+", "C" with "hoặc" (or),
            // anything else with a plain newline. For example, 2 units Box of A then 1 Box B under
            // "C" gives "2 Box A\nhoặc 1 Box B".
            // Content is a shared field, so it is reset for each row; a row with no products
            // shows no text.
            content = "";
            if (listProduct.size() > 0) {
                for (Product product : listProduct) {
                    if(promotionDetail.getProAplForItem().equalsIgnoreCase("A")) {
                        if (content.equalsIgnoreCase("")) {
                            // Qty must parse as a number. This parse sits outside the try, so a
                            // bad value throws out of onBindViewHolder.
                            content = Utils.formatCurrency3(Double.parseDouble(product.getTotalQty())) + " " +product.getDfltStkUnit()+" "+product.getName();
                        } else {
                            content += "\n+ "+Utils.formatCurrency3(Double.parseDouble(product.getTotalQty())) + " " +product.getDfltStkUnit()+" "+product.getName();
                        }
                    }else if(promotionDetail.getProAplForItem().equalsIgnoreCase("C"))   {
                        if (content.equalsIgnoreCase("")) {
                            content = Utils.formatCurrency3(Double.parseDouble(product.getTotalQty())) + " " +product.getDfltStkUnit()+" "+product.getName();
                        } else {
                            content += "\nhoặc "+Utils.formatCurrency3(Double.parseDouble(product.getTotalQty())) + " " +product.getDfltStkUnit()+" "+product.getName();
                        }
                    }else {
                        if (content.equalsIgnoreCase("")) {
                            content = Utils.formatCurrency3(Double.parseDouble(product.getTotalQty())) + " " +product.getDfltStkUnit()+" "+product.getName();
                        } else {
                            content += "\n"+Utils.formatCurrency3(Double.parseDouble(product.getTotalQty())) + " " +product.getDfltStkUnit()+" "+product.getName();
                        }
                    }
                }
            }
            viewHolder.txtContent.setText(content);
        }
    }

    private PromotionDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }


    /**
     * Holds the index, description and content views of one detail row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtContent, txtDesrc, txtStt;

        private PromotionDetail promotionEvent;

        public ViewHolder(View itemView, final PromotionInterface promotionInterface) {
            super(itemView);
            txtContent = (TextView) itemView.findViewById(R.id.txt_content);
            txtDesrc = (TextView) itemView.findViewById(R.id.txt_descr);
            txtStt = (TextView) itemView.findViewById(R.id.txt_stt);

        }

        public void bindContent(PromotionDetail promotionEvent) {
            this.promotionEvent = promotionEvent;
        }
    }
}
