/*
 * Shows the details of one promotion event in MainActivity: its description, its break tiers in a
 * RecyclerView, and a numbered text list of the products it applies to. The event arrives through
 * newInstance as both a field and a Gson-serialized argument. Tiers and products are read from the
 * local SQLite database with query templates from string resources, keyed by the event's DiscID
 * and DiscSeqID. initView must run first, because it creates the lists, the database handle and
 * the views that setData and both loaders use.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.PromotionDetail;
import com.evroro.dmsapollo.entities.PromotionEvent;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PromotionInterface;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.SalesEventDetailRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SaleOffDetailFragment extends Fragment {
    /**
     * Set directly by newInstance. It is null when the system recreates the fragment, in which
     * case onCreate restores it from the arguments.
     */
    private PromotionEvent promotionEvent;
    /**
     * Break-tier rows for the event, cleared and refilled by loadPromotion and handed to the
     * adapter.
     */
    private List<PromotionDetail> list;
    private SQLiteDatabase database;
    /**
     * Products for the event, cleared and refilled by loadProduct and formatted into content.
     */
    private List<Product> listProduct;
    private SalesEventDetailRecycleViewAdapter adapter;
    private TextView txtDescr,txtProductApply;
    private RecyclerView recycleviewSale;


    /**
     * The event is held in a field and in the argument bundle, from which a recreated fragment
     * takes it back.
     */
    public static SaleOffDetailFragment newInstance(PromotionEvent promotionEvent1) {
        Bundle args = new Bundle();
        args.putString("promotionEvent", Utils.getGsonParser().toJson(promotionEvent1));
        SaleOffDetailFragment fragment = new SaleOffDetailFragment();
        fragment.setArguments(args);
        fragment.promotionEvent=promotionEvent1;
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Deserializes the event only when the field is still null, which avoids a second Gson
        // round-trip when the same instance from newInstance is used.
        if (promotionEvent == null) {
            promotionEvent = Utils.getGsonParser().fromJson(getArguments().getString("promotionEvent"), PromotionEvent.class);
        }
    }

    /**
     * The text is rebuilt from the product list on each load that finds products.
     */
    public String content = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the title and back button, hides the bottom bar, and builds the view from the
        // event already resolved in onCreate.
        View view = inflater.inflate(R.layout.fragment_sale_off_detail, container, false);
        ((MainActivity)getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity)getActivity()).txtTitle.setText("Thông Tin Khuyến Mãi");
        ((MainActivity)getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity)getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity)getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity)getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity)getActivity()).navigationBack.setVisibility(View.VISIBLE);


        ((MainActivity)getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The order matters: the loaders write into lists and views that initView creates.
        initView(view);
        setData();
        loadPromotion(promotionEvent);
        loadProduct(promotionEvent);
        return view;
    }

    private  void loadProduct(PromotionEvent promotionEvent1){
        try {
            // Clearing first keeps a repeated call to onCreateView from duplicating products.
            listProduct.clear();
            database.beginTransactionNonExclusive();
            // All four placeholders in the GetItem template are filled with "?", so the values are
            // bound as query arguments. DiscID and DiscSeqID are each bound twice, in the order
            // the template expects.
            String sSql = String.format(getString(R.string.GetItem),
                    "?",
                    "?",
                    "?",
                    "?");
            Cursor cursor = database.rawQuery(sSql, new String[]{
                    String.valueOf(promotionEvent1.getDiscID()),
                    String.valueOf(promotionEvent1.getDiscSeqID()),
                    String.valueOf(promotionEvent1.getDiscID()),
                    String.valueOf(promotionEvent1.getDiscSeqID())});
            // Rows are visited by position, and only the Name and Code columns are read. A missing
            // column throws and lands in the catch.
            for (int i = 0 ; i < cursor.getCount() ; i++) {
                cursor.moveToPosition(i);
                Product product=new Product();
                product.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                product.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                listProduct.add(product);
            }
            // Marked successful only when every row was read. On an exception, endTransaction in
            // finally closes the transaction without that mark.
            database.setTransactionSuccessful();
            cursor.close();

        } catch  (Exception sqlException){
            // Any failure is shown as a short toast with the exception message. The method then
            // continues with whatever products were read.
            Toast.makeText(getActivity(), sqlException.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
        // Formats one numbered line per product. For example, products A1 "Tea" and B2 "Milk"
        // become "1 : A1 - Tea" and "2 : B2 - Milk", separated by a newline. When no products are
        // found, content keeps its earlier value.
        if(listProduct.size()>0){
            content = "";
            for(int j=0;j<listProduct.size();j++){
                if(content.equalsIgnoreCase("")){
                    content = (j+1)+" : "+listProduct.get(j).getCode()+" - "+listProduct.get(j).getName();
                }else {
                    content = content +"\n"+(j+1)+" : "+listProduct.get(j).getCode()+" - "+listProduct.get(j).getName();
                }
            }
        }
        txtProductApply.setText(content);
    }

    private void setData() {
        txtDescr.setText(promotionEvent.getDescr());
    }

    /**
     * Reads the event's break tiers with the GetBreakEvent template, which is bound to DiscID and
     * DiscSeqID. It then builds a fresh adapter over the list.
     */
    private void loadPromotion(PromotionEvent promotionEvent1) {
        try {
            list.clear();
            database.beginTransactionNonExclusive();
            String sSqlPromotion = String.format(getString(R.string.GetBreakEvent),
                    "?",
                    "?");
            Cursor cursorPromotion = database.rawQuery(sSqlPromotion, new String[]{
                    String.valueOf(promotionEvent1.getDiscID()),
                    String.valueOf(promotionEvent1.getDiscSeqID())});
            for (int j = 0 ; j < cursorPromotion.getCount() ; j++) {
                cursorPromotion.moveToPosition(j);
                PromotionDetail promotionDetail = new PromotionDetail();
                promotionDetail.setDiscSeqID(cursorPromotion.getString(cursorPromotion.getColumnIndexOrThrow("DiscSeqID")));
                promotionDetail.setDiscID(cursorPromotion.getString(cursorPromotion.getColumnIndexOrThrow("DiscID")));
                promotionDetail.setLineRef(cursorPromotion.getString(cursorPromotion.getColumnIndexOrThrow("LineRef")));
                promotionDetail.setDescr(cursorPromotion.getString(cursorPromotion.getColumnIndexOrThrow("Descr")));
                promotionDetail.setBreakAmt(cursorPromotion.getDouble(cursorPromotion.getColumnIndexOrThrow("BreakAmt")));
                promotionDetail.setBreakQty(cursorPromotion.getInt(cursorPromotion.getColumnIndexOrThrow("BreakQty")));
                promotionDetail.setDiscAmt(cursorPromotion.getDouble(cursorPromotion.getColumnIndexOrThrow("DiscAmt")));
                // ProAplForItem and DiscFor are not read from the cursor. They are copied from the
                // event onto every tier, so the adapter can read them from each row.
                promotionDetail.setProAplForItem(promotionEvent1.getProAplForItem());
                promotionDetail.setDiscFor(promotionEvent1.getDiscFor());
                list.add(promotionDetail);
            }
            database.setTransactionSuccessful();
            cursorPromotion.close();

        } catch  (Exception sqlException){
            Toast.makeText(getActivity(), sqlException.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finally {
            database.endTransaction();
        }
        adapter = new SalesEventDetailRecycleViewAdapter(getActivity(), list, new PromotionInterface() {
            @Override
            public void onPromotionSeleted(PromotionEvent promotionEvent1) {

            }
        });
        // A new adapter is attached on every load, replacing any previous one.
        recycleviewSale.setAdapter(adapter);

    }

    private void initView(View view) {
        txtDescr=view.findViewById(R.id.txt_descr);
        txtProductApply=view.findViewById(R.id.txt_product_apply);
        list=new ArrayList<>();
        listProduct=new ArrayList<>();
        // Opens the local database file by name through the project's Database helper, and keeps
        // the handle for both loaders.
        database=Database.initDatabase(getContext(),"dmsapollo.db");
        recycleviewSale=view.findViewById(R.id.recycleview_sale);
        recycleviewSale.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recycleviewSale.setLayoutManager(layoutManager);
        recycleviewSale.setItemAnimator(new DefaultItemAnimator());
        // Scrolling is left to the enclosing layout, and auto-measure lets the list take the
        // height of its content instead of scrolling by itself.
        recycleviewSale.setNestedScrollingEnabled(false);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides all six activity-level actions on this read-only screen.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }


}
