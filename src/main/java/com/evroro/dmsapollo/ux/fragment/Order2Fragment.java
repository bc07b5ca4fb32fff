/*
 * Shows the priced product list for ordering to one customer, lets the user set quantities for
 * each product, and keeps the chosen lines in the shared cart held by GlobaDataHolder1.
 * onCreateView runs a fixed sequence. First it sets up the views and the SQLite handle and copies
 * the customer, company and class codes from SaveData into static fields. It then writes today's
 * promotions into the ProductGift table and reads them back into listGift, and finally queries the
 * priced product list and binds it to a new adapter. Adapter callbacks go through order, which
 * opens a quantity dialog, and then updateItem, which adds, changes or removes a cart line and
 * computes its tax and amount fields. The accept button recomputes every line of the first cart
 * item, prunes ProductGift rows for products no longer in the cart, and moves on through
 * MainActivity, while the back arrow instead empties ProductGift and the cart.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder1;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.DiscSeq_DiscCpny;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.ProductGift;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.CheckQtyInterface;
import com.evroro.dmsapollo.interfaces.NoOrderInteface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.ProductInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.Order2RecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.NoOrderDialog;
import com.evroro.dmsapollo.ux.dialog.NoOrderDialog1;
import com.evroro.dmsapollo.ux.dialog.OrderQtyDialog;
import com.evroro.dmsapollo.ux.dialog.PromotionForItemDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host must be MainActivity, because onCreateView, the back handler, setData's warning and
 * checkSaleSelectedProduct all cast getActivity() to it and use its public views and navigation
 * methods.
 */
public class Order2Fragment extends Fragment  {

    private TextInputLayout searchInput;
    private CheckBox cbChecked;
    private Button btnAccept;
    private Button btnCancle;
    private RecyclerView recycleviewProduct;
    /**
     * Snapshot read from SettingsMy in onCreate. setData copies its customer, session, company,
     * name and class codes into the static fields below, and later steps read those fields rather
     * than this object.
     */
    private SaveData saveData;
    /**
     * Holds the text "true" or "false" rather than a boolean because it is spliced straight into
     * the search filter string. eventCheckbox keeps it in step with cbChecked.
     */
    private String check = "false";
    private Order2RecycleviewAdapter adapter;
    /**
     * These are static, so every instance shares them and other classes can read them. Each
     * onCreateView overwrites five of them through setData, and the queries in this class bind
     * custCode, cpnyCode and custClassCode from here.
     */
    public static String code;
    public static String custCode;
    public static String cpnyCode;
    public static String custClassCode;
    public static String sessionNbr;
    public static String name;
    /**
     * Rows of the product query. The same instance is cleared and refilled by every loadProduct
     * call and handed to each new adapter.
     */
    private List<Product> list;
    /**
     * Promotion headers active today for the company. checkSale refills it at its start and walks
     * it once to collect the products each header covers.
     */
    public List<DiscSeq_DiscCpny> listSale;
    /**
     * Scratch buffer shared by all promotion branches of checkSale. Each branch clears it, fills
     * it from one query and passes it to insertProductGift before the next branch reuses it.
     */
    private List<String> listProduct;
    /**
     * Static copy of the whole ProductGift table, rebuilt at the end of checkSale. order() marks a
     * cart line as a promotion when its product code appears here, and initView replaces it with a
     * new empty list.
     */
    public static List<ProductGift> listGift;
    private User user;
    /**
     * Set to 1 while an OrderQtyDialog opened by order() is pending, and 0 otherwise. order()
     * opens nothing while it is 1, so repeated taps do not stack dialogs.
     */
    private int isFirst = 0;

    //database
    private SQLiteDatabase database;
    /**
     * Set only by newInstance and not stored in the arguments Bundle. An instance created through
     * the empty constructor therefore has it null, which setData reports with a warning dialog.
     * loadProduct reads its channel for the CH price branch, and updateItem reads its code for new
     * cart items.
     */
    private Customer customer;

    /**
     * Attaches an empty arguments Bundle and keeps the customer in a plain field, so the customer
     * reaches the fragment only when it is created through this method.
     */
    public static Order2Fragment newInstance(Customer customer) {
        Order2Fragment fragment = new Order2Fragment();
        fragment.setArguments(new Bundle());
        fragment.customer = customer;
        return fragment;
    }

    /**
     * Public no-argument constructor, as the fragment framework requires for recreation. It leaves
     * customer null.
     */
    public Order2Fragment() {
    }



    /**
     * setHasOptionsMenu(true) is needed for onPrepareOptionsMenu to be called. saveData and user
     * are loaded here, before onCreateView, because setData, the OMNoOrder queries and updateItem
     * read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        saveData = SettingsMy.getSaveData();
        user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, as Fragment requires, then adjusts the
        // shared MainActivity chrome: title, toolbar, step indicator and back navigation are
        // shown, and the bottom bar and home icon are hidden.
        View view = inflater.inflate(R.layout.fragment_order2, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Đặt Hàng 4");
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).step.setText("5");
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Leaving by the back arrow drops every ProductGift row and the whole shared cart
                // before popping, so the previous screen starts without this order's lines or
                // promotion matches.
                deleteGift();
                GlobaDataHolder1.getGlobaDataHolder().getCart().clear();
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        // The order matters. initView opens the database and creates the lists, and setData fills
        // the codes that checkSale and loadProduct bind into their queries. checkSale fills
        // listGift before any order() can read it, and loadProduct creates the adapter that the
        // search and checkbox listeners filter.
        initView(view);
        setData();
        checkSale();
        loadProduct();
        // Checks whether a no-order visit is already recorded today for this customer and, if so,
        // offers the dialog that can delete it.
        eventCheckboxCancle();
        eventSearch();
        eventCheckbox();
        eventNext();
        eventCancel();
        return view;
    }

    /**
     * Opens NoOrderDialog for the current customer. Both callbacks passed to it are empty, so this
     * fragment takes no action and does not reload when the dialog reports back.
     */
    private void eventCancel() {
        btnCancle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                NoOrderDialog.newInstance(new CheckQtyInterface() {
                    @Override
                    public void onQtyChecked(Product product, String qtyBox, String qtyOdd, double lineDiscInput, double lineDiscManual) {

                    }

                    @Override
                    public void onBack() {

                    }
                },customer).show(getParentFragmentManager(),"NoOrderDialog");
            }
        });
    }

    /**
     * Runs once at view creation. The boolean from CheckCancel only decides whether showpopup is
     * shown.
     */
    private void eventCheckboxCancle() {
        boolean check = CheckCancel();
        if(check){
            showpopup();
        }
    }

    /**
     * Deletes every ProductGift row, with no filter on customer or promotion. If the delete
     * throws, the transaction ends without being marked successful, so it is rolled back and the
     * message appears as a toast.
     */
    private void deleteGift() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("ProductGift",null,null);
            database.setTransactionSuccessful();
        }catch(Exception exception){
            Toast.makeText(getActivity(),exception.getMessage(),Toast.LENGTH_SHORT).show();
        }finally {
            database.endTransaction();
        }
    }

    /**
     * When NoOrderDialog1 calls OnCreateOrder, deleteNoOrder removes today's no-order rows for
     * this customer, salesman and company.
     */
    private void showpopup() {
        NoOrderDialog1.newInstance(new NoOrderInteface() {
            @Override
            public void OnCreateOrder() {
                deleteNoOrder();
            }
        }).show(getParentFragmentManager(),"NoOrderDialog1");
    }

    private void deleteNoOrder() {
        try {
            database.beginTransactionNonExclusive();
            // Matches the same four keys that CheckCancel counts: company, salesman, customer and
            // the date part of VisitDate. strftime turns that date into YYYY-MM-DD text, so
            // Utils.getCurrentDay() must produce exactly that format for rows to match.
            database.delete("OMNoOrder", "CpnyCode = ? AND SalesmanCode = ? AND CustomerCode = ? AND strftime('%Y-%m-%d', VisitDate) = ?",
                    new String[]{String.valueOf(cpnyCode), String.valueOf(user.getUserCode()), String.valueOf(custCode), String.valueOf(Utils.getCurrentDay())});
            database.setTransactionSuccessful();
        }catch(Exception exception){
            Toast.makeText(getActivity(),exception.getMessage(),Toast.LENGTH_SHORT).show();
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Counts matching rows by stepping through the cursor and returns true for one or more. On a
     * query error it shows a toast and returns false, so a failure reads the same as no recorded
     * no-order.
     */
    private boolean CheckCancel() {
        Cursor cursor = null;
        int cnt = 0;
        try {
            // The bound values follow this query's placeholder order (customer, salesman, company,
            // day), which differs from the order used in deleteNoOrder.
            cursor = database.rawQuery(" select * from OMNoOrder WHERE CustomerCode = ? AND SalesmanCode = ? AND CpnyCode = ? AND strftime('%Y-%m-%d', VisitDate) = ?",
                    new String[]{String.valueOf(custCode), String.valueOf(user.getUserCode()), String.valueOf(cpnyCode), String.valueOf(Utils.getCurrentDay())});
            for (int j = 0; j < cursor.getCount(); j++) {
                cursor.moveToPosition(j);
                ++cnt;
            }
            cursor.close();
        }catch(Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return cnt > 0;
    }

    /**
     * Copies the codes from saveData, then compares the saved customer code with the customer
     * given to newInstance, ignoring case. A null customer or a different code shows a warning
     * whose button clears ProductGift and the cart and calls MainActivity.onSaleSelected("0").
     */
    private void setData() {
        custCode = saveData.getCuscode();
        sessionNbr = saveData.getSessionNbr();
        cpnyCode = saveData.getCpnyCode();
        name = saveData.getName();
        custClassCode = saveData.getCustClassCode();
        // custCode.equalsIgnoreCase is called on the saved code, so that code must be non-null.
        // The dialog is only shown here, and onCreateView still goes on to checkSale and
        // loadProduct afterwards.
        if (customer == null || !custCode.equalsIgnoreCase(customer.getCode())) {
            WarnDialog.newInstance("Thông báo", "Có lỗi trong quá trình xử lý, vui lòng checkin lại", new PopupInterface() {
                @Override
                public void warnDialog() {
                    deleteGift();
                    GlobaDataHolder1.getGlobaDataHolder().getCart().clear();
                    ((MainActivity) getActivity()).onSaleSelected("0");
                }

                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
        }
    }

    /**
     * Checked applies the adapter filter "M-1" to the rows already loaded. Unchecked empties the
     * adapter and calls loadProduct, which queries again and installs a new adapter, so no earlier
     * filter survives.
     */
    private void eventCheckbox() {
        cbChecked.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                check = "true";
                adapter.getFilter().filter("M-1");
            } else {
                check = "false";
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadProduct();
            }
        }));
    }

    /**
     * A non-empty search sends "S-<check>-<text>". For example, searching "ab" with the box
     * checked gives "S-true-ab". When the text is cleared, the checked state reapplies "M-1", and
     * the unchecked state reloads the full list.
     */
    private void eventSearch() {
        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter field is read on every change, so the filter goes to whichever
                // adapter the latest loadProduct installed. Each change that leaves the field
                // empty while the box is unchecked reruns the full database query.
                if (s.equals("") == false && s.length() > 0) {
                    String param = "S-" + check + "-" + s;
                    adapter.getFilter().filter(param);
                } else {
                    if (check.equalsIgnoreCase("true")) {
                        adapter.getFilter().filter("M-1");
                    } else {
                        loadProduct();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Fills list from the price query, then replaces the adapter every time, even when the query
     * failed and list is empty. The new adapter's callbacks route taps into order, the remove
     * dialog and PromotionForItemDialog.
     */
    private void loadProduct() {
        Cursor cursor = null;
        // This setting controls products with no stock. A value of 0 keeps every row, and 1 keeps
        // only rows with QtyAvail above 0. Any other value adds no rows at all, because neither
        // branch in the loop matches it.
        int checkVisibleProdNoStock = Utils.checkVisibleProdNoStock(getActivity());
        try {
            // Cleared before the query so a reload does not duplicate rows. The list object itself
            // is reused by the adapter built below.
            list.clear();
            // The read runs inside a non-exclusive transaction. setTransactionSuccessful is
            // reached only when every row has been read, and endTransaction in finally closes the
            // transaction on both paths.
            database.beginTransactionNonExclusive();
            // Price precedence for each product is customer-level CC first, then company-level VV,
            // then channel-level CH. The VV branch leaves out products that have a CC price. The
            // CH branch leaves out products that have a VV or CC price. Within the chosen row, a
            // PriceVAT or WholePriceVAT of '0' falls back to Product.SOPrice. Only active price
            // lists count: today's date must lie between StartDate and EndDate, and both ends are
            // included. Products with no UnitConversion or ItemSite row drop out because of the
            // inner joins. Several matching rows in those tables produce one list entry per
            // combination.
            String query = "SELECT r.Code as Code,r.Name as Name,r.Type as Type,r.DfltStkUnit as DfltStkUnit,r.BottleCode as BottleCode,u.CnvtFact as CnvtFact,r.VAT as VAT,\n" +
                    "  r.Price as PriceVAT,i.QtyAvail as QtyAvail, r.WholePriceVAT as WholePriceVAT\n" +
                    "FROM (\n" +
                    "SELECT  p.Code,p.Name,p.DfltStkUnit,p.BottleCode,p.Type,\n" +
                    "  t.ApplyFor,\n" +
                    "  CASE WHEN (t.ApplyFor = 'CC' AND t.PriceVAT <> '0') THEN t.PriceVAT\n" +
                    "      WHEN (t.ApplyFor = 'VV' AND t.PriceVAT <> '0') THEN t.PriceVAT\n" +
                    "      WHEN (t.ApplyFor = 'CH' AND t.PriceVAT <> '0') THEN t.PriceVAT\n" +
                    "      ELSE p.SOPrice END as Price,\n" +
                    "  CASE WHEN (t.ApplyFor = 'CC' AND t.WholePriceVAT <> '0') THEN t.WholePriceVAT\n" +
                    "      WHEN (t.ApplyFor = 'VV' AND t.WholePriceVAT <> '0') THEN t.WholePriceVAT\n" +
                    "      WHEN (t.ApplyFor = 'CH' AND t.WholePriceVAT <> '0') THEN t.WholePriceVAT\n" +
                    "      ELSE p.SOPrice END as WholePriceVAT,t.VAT\n" +
                    "FROM Product p\n" +
                    "  INNER JOIN\n" +
                    "   (\n" +
                    "    SELECT sd.ProductCode, sd.Price, sd.PriceVAT, sd.WholePrice, sd.WholePriceVAT, sp.ApplyFor,sd.VAT\n" +
                    "    FROM SalesPriceDetail sd \n" +
                    "      INNER JOIN SalesPrice sp ON sp.Code = sd.SalePriceCode\n" +
                    "      INNER JOIN SalesPriceApplyFor sa  ON sa.SalesPriceCode = sp.Code\n" +
                    "    WHERE sp.ApplyFor = 'CC'\n" +
                    "      AND sa.ObjCode = ?" +
                    "      AND  ? BETWEEN strftime('%Y-%m-%d', sp.StartDate) AND strftime('%Y-%m-%d', sp.EndDate) \n" +
                    "    UNION ALL\n" +
                    "    SELECT sd.ProductCode, sd.Price, sd.PriceVAT, sd.WholePrice, sd.WholePriceVAT, sp.ApplyFor,sd.VAT\n" +
                    "    FROM SalesPriceDetail sd \n" +
                    "      INNER JOIN SalesPrice sp ON sp.Code = sd.SalePriceCode\n" +
                    "      INNER JOIN SalesPriceApplyFor sa  ON sa.SalesPriceCode = sp.Code\n" +
                    "    WHERE sp.ApplyFor = 'VV'\n" +
                    "      AND sa.ObjCode = ?" +
                    "      AND ? BETWEEN strftime('%Y-%m-%d', sp.StartDate) AND strftime('%Y-%m-%d', sp.EndDate) and sd.ProductCode not in (SELECT sd.ProductCode\n" +
                    "                       FROM SalesPriceDetail sd \n" +
                    "                          INNER JOIN SalesPrice sp ON sp.Code = sd.SalePriceCode\n" +
                    "                         INNER JOIN SalesPriceApplyFor sa  ON sa.SalesPriceCode = sp.Code\n" +
                    "                        WHERE sp.ApplyFor = 'CC'\n" +
                    "                          AND sa.ObjCode = ?" +
                    "                          AND  ? BETWEEN strftime('%Y-%m-%d', sp.StartDate) AND strftime('%Y-%m-%d', sp.EndDate) ) \n" +
                    "    UNION ALL\n" +
                    "    SELECT sd.ProductCode, sd.Price, sd.PriceVAT, sd.WholePrice, sd.WholePriceVAT, sp.ApplyFor,sd.VAT\n" +
                    "    FROM SalesPriceDetail sd \n" +
                    "      INNER JOIN SalesPrice sp  ON sp.Code = sd.SalePriceCode\n" +
                    "      INNER JOIN SalesPriceApplyFor sa  ON sa.SalesPriceCode = sp.Code\n" +
                    "    WHERE sp.ApplyFor = 'CH'\n" +
                    "      AND sa.ObjCode = ?" +
                    "      AND ? BETWEEN strftime('%Y-%m-%d', sp.StartDate) AND strftime('%Y-%m-%d', sp.EndDate) and sd.ProductCode not in (SELECT sd.ProductCode\n" +
                    "                        FROM SalesPriceDetail sd \n" +
                    "                          INNER JOIN SalesPrice sp ON sp.Code = sd.SalePriceCode\n" +
                    "                          INNER JOIN SalesPriceApplyFor sa  ON sa.SalesPriceCode = sp.Code\n" +
                    "                        WHERE ((sp.ApplyFor = 'VV'\n" +
                    "                          AND sa.ObjCode = ?) OR (sp.ApplyFor = 'CC' AND sa.ObjCode = ?))" +
                    "                          AND ? BETWEEN strftime('%Y-%m-%d', sp.StartDate) AND strftime('%Y-%m-%d', sp.EndDate) )   ) AS t ON t.ProductCode = p.Code\n" +
                    "   WHERE p.Type = 'I' \n" +
                    ") AS r\n" +
                    "inner join UnitConversion u ON u.ProductCode = r.Code \n" +
                    "inner join ItemSite i ON i.ProductCode = r.Code";
            // Today's date is bound into each of the five date placeholders and compared as text
            // with strftime('%Y-%m-%d') of StartDate and EndDate. It must therefore be YYYY-MM-DD
            // for the BETWEEN test to work.
            String currentDay = String.valueOf(Utils.getCurrentDay());
            // There are eleven placeholders, bound in groups of codes and a day. The groups are: the
            // CC branch (customer), the VV branch (company), the CC exclusion inside VV (customer),
            // the CH branch (channel), and the VV and CC exclusion inside CH (company, customer).
            // Reordering the SQL branches means reordering these groups too.
            String[] queryArgs = {
                    String.valueOf(custCode), currentDay,
                    String.valueOf(cpnyCode), currentDay,
                    String.valueOf(custCode), currentDay,
                    String.valueOf(customer.getChannel()), currentDay,
                    String.valueOf(cpnyCode), String.valueOf(custCode), currentDay
            };
            cursor = database.rawQuery(query, queryArgs);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Columns are read by the aliases of the outer SELECT: PriceVAT holds the chosen
                // price r.Price, and WholePriceVAT holds the chosen wholesale price.
                // getColumnIndexOrThrow throws if an alias is renamed, which ends the loop in the
                // catch with a toast.
                String code = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                String bottleCode = cursor.getString(cursor.getColumnIndexOrThrow("BottleCode"));
                String unit = cursor.getString(cursor.getColumnIndexOrThrow("DfltStkUnit"));
                // getDouble and getInt convert whatever SQLite stored. For example, a PriceVAT
                // held as the text '11000' reads as 11000.0, and CnvtFact '24' reads as 24.
                double priceVAT = cursor.getDouble(cursor.getColumnIndexOrThrow("PriceVAT"));
                double wholePriceVAT = cursor.getDouble(cursor.getColumnIndexOrThrow("WholePriceVAT"));
                int cnvtFact = cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact"));
                String vat = cursor.getString(cursor.getColumnIndexOrThrow("VAT"));
                int qtyAvail = cursor.getInt(cursor.getColumnIndexOrThrow("QtyAvail"));
                if(checkVisibleProdNoStock == 0) {
                    Product p = new Product(cpnyCode, code, name, type, bottleCode, unit, priceVAT,wholePriceVAT, cnvtFact, vat, qtyAvail);
                    list.add(p);
                }else if(checkVisibleProdNoStock == 1){
                    if(qtyAvail > 0) {
                        Product p = new Product(cpnyCode, code, name, type, bottleCode, unit, priceVAT,wholePriceVAT, cnvtFact, vat, qtyAvail);
                        list.add(p);
                    }
                }
            }
            database.setTransactionSuccessful();
            cursor.close();
        }catch(Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }finally {
            database.endTransaction();
        }
        // A new adapter is built on every load with the shared list, cpnyCode and custClassCode.
        // The anonymous ProductInterface below is how row actions reach this fragment.
        adapter = new Order2RecycleviewAdapter(getActivity(), list, cpnyCode, custClassCode, new ProductInterface() {
            @Override
            public void onProductSelected(Product item, String qtyBox, String qtyOdd, double lineDiscInput) {
                // Stock policy from Utils.checkStock. Values 0 and 1 order without any stock
                // check. Value 2 asks for confirmation when getItemSite is not above 0. Any other
                // value blocks the order with a warning in that case. checkStock is called again
                // in each condition, so one tap can make up to three calls.
                if(Utils.checkStock(getActivity()) == 0) {
                    order(item, qtyBox, qtyOdd, lineDiscInput);
                }else if(Utils.checkStock(getActivity()) == 1) {
                    order(item, qtyBox, qtyOdd, lineDiscInput);
                }else if(Utils.checkStock(getActivity()) == 2){
                    int ItemSite = Utils.getItemSite(getActivity(), item.getCode());
                    if (ItemSite > 0) {
                        order(item, qtyBox, qtyOdd, lineDiscInput);
                    } else {
                         // Under policy 2, only yesOption continues to order. The other callbacks
                         // are empty, so cancelling leaves the cart unchanged.
                         YesNoDialog.newInstance("Thông báo","Sản phẩm  <b>" + item.getCode() + " - " + item.getName() + "</b>  đã hết. Bạn có muốn tiếp tục không?", new PopupInterface() {
                                                    @Override
                                                    public void warnDialog() {

                                                    }

                                                    @Override
                                                    public void yesOption() {
                                                        order(item, qtyBox, qtyOdd, lineDiscInput);
                                                    }

                                                    @Override
                                                    public void noOption() {

                                                    }

                                                    @Override
                                                    public void successDialog() {

                                                    }
                                                }, "Đồng ý", "Hủy bỏ")
                                                .show(getParentFragmentManager(), "YesNoDialog");
                    }
                }else{
                    int ItemSite = Utils.getItemSite(getActivity(), item.getCode());
                    if (ItemSite > 0) {
                        order(item, qtyBox, qtyOdd, lineDiscInput);
                    } else {
                        // Under any policy above 2, a product whose getItemSite is 0 or less
                        // cannot be ordered. All four callbacks of this warning are empty.
                        WarnDialog.newInstance("Thông báo", "Sản phẩm : <b>" + item.getCode() + " - " + item.getName() + "</b>  đã hết. Vui lòng chọn sản phẩm khác.", new PopupInterface() {
                            @Override
                            public void warnDialog() {
                            }

                            @Override
                            public void yesOption() {
                            }

                            @Override
                            public void noOption() {
                            }

                            @Override
                            public void successDialog() {

                            }
                        }).show(getParentFragmentManager(), "WarnDialog");
                    }
                }

            }

            @Override
            public void onDeleteSelected(Product item) {
                // Asks for confirmation before removal. Yes passes zero boxes and zero odd units,
                // which updateItem reads as removing the product's detail from the cart item
                // holding it, then refreshes the rows and shows a toast.
                YesNoDialog.newInstance("Bạn có chắc muốn xóa sản phẩm ra khỏi giỏ không?", "",new PopupInterface() {
                    @Override
                    public void warnDialog() {

                    }

                    @Override
                    public void yesOption() {
                        updateItem(item,0,0,0,"false", "","",0,0,0,0,"","","");
                        adapter.notifyDataSetChanged();
                        MsgUtils.showToast(getActivity(), 1, "Xóa thành công", MsgUtils.ToastLength.SHORT);
                    }

                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void successDialog() {

                    }
                }, "Đồng ý", "Hủy bỏ")
                        .show(getParentFragmentManager(), "YesNoDialog");
            }

            @Override
            public void onPromotionSelected(String productCode, String prod) {
                // Passes the product code and label together with custCode and custClassCode to
                // PromotionForItemDialog. Nothing here waits for a result from it.
                PromotionForItemDialog.newInstance(productCode, prod,custCode,custClassCode).show(getParentFragmentManager(), "PromotionForItemDialog");
            }

            // Left empty, so this screen ignores promotion item and discount picks reported by the
            // adapter.
            @Override
            public void onPromotionItemAndDiscSelected(String receiptCode, String prodDiscRpl, String s1, String s2) {

            }
        }
        );
        // Setting the adapter replaces whatever adapter the RecyclerView held, so the rows shown
        // come from the latest load.
        recycleviewProduct.setAdapter(adapter);
    }

    /**
     * Opens OrderQtyDialog with the tapped values and applies its result through updateItem.
     * isFirst keeps a second dialog from opening until the callback resets it.
     */
    private void order(Product item, String qtyBox, String qtyOdd, double lineDiscInput) {
        if(isFirst==0){
            isFirst=1;
            CheckQtyInterface onunitInterface = new CheckQtyInterface() {
                @Override
                public void onQtyChecked(Product item, String qtyBox, String qtyOdd, double lineDiscInput, double lineDiscManual) {
                    // When both discounts equal -1, the code shows a warning and changes nothing.
                    // If either value differs from -1, the quantities are applied and isFirst
                    // returns to 0.
                    if (lineDiscInput != -1 || lineDiscManual != -1) {
                        isFirst=0;
                        double price = 0;
                        // The price follows the customer class: RE takes the retail PriceVAT, WS
                        // takes WholePriceVAT, and any other class leaves the price at 0, which
                        // makes Total 0 in updateItem. For example, a WS customer with
                        // WholePriceVAT 10500 gets 10500 per unit.
                        if (custClassCode.equalsIgnoreCase("RE")) {
                            price = item.getPriceVAT();
                        } else if (custClassCode.equalsIgnoreCase("WS")) {
                            price = item.getWholePriceVAT();
                        }
                        // Blank fields become "0" so Integer.parseInt below does not throw. For
                        // example, boxes "" and odd "5" become 0 boxes and 5 units.
                        if (qtyBox.equalsIgnoreCase("")) {
                            qtyBox = "0";
                        }
                        if (qtyOdd.equalsIgnoreCase("")) {
                            qtyOdd = "0";
                        }
                        // IsPromotion becomes "true" when any listGift row has the same product
                        // code, compared without case. With an empty listGift it is "false".
                        // Discounts go in as lineDiscManual then lineDiscInput, matching
                        // updateItem's parameter order, and lineDisc and lineDiscPercent are fixed
                        // at 0.
                        if (listGift.size() > 0) {
                            boolean isPromotion = false;
                            for (ProductGift productGift : listGift) {
                                if (productGift.getCode().equalsIgnoreCase(item.getCode())) {
                                    isPromotion = true;
                                    break;
                                }
                            }
                            if (isPromotion) {
                                updateItem(item, Integer.parseInt(qtyBox), Integer.parseInt(qtyOdd), price, "true", "","",0,lineDiscManual, lineDiscInput,0,"","","");
                            } else {
                                updateItem(item, Integer.parseInt(qtyBox), Integer.parseInt(qtyOdd), price, "false", "", "",0,lineDiscManual,lineDiscInput, 0, "", "", "");
                            }
                        } else {
                            updateItem(item, Integer.parseInt(qtyBox), Integer.parseInt(qtyOdd), price, "false", "", "",0,lineDiscManual, lineDiscInput,0,"","","");
                        }
                        // Redraws all rows after the cart line has changed.
                        adapter.notifyDataSetChanged();
                    } else {

                        WarnDialog.newInstance("Thông báo", "Số lượng sản phẩm không đủ để đặt hàng", new PopupInterface() {
                            @Override
                            public void warnDialog() {
                            }

                            @Override
                            public void yesOption() {
                            }

                            @Override
                            public void noOption() {
                            }

                            @Override
                            public void successDialog() {

                            }
                        }).show(getParentFragmentManager(), "WarnDialog");
                    }
                }

                @Override
                public void onBack() {
                    // Closing the dialog without a result re-enables order().
                    isFirst=0;
                }
            };
            OrderQtyDialog.newInstance(item, qtyBox, qtyOdd, lineDiscInput, onunitInterface)
                    .show(getParentFragmentManager(), "OrderQtyDialog");
        }
    }

    /**
     * Fills the GetTaxRate string resource with the product code as a quoted SQL literal and
     * returns TaxRate from the last row. With no row, or on error, the result is 0, and updateItem
     * then treats the whole amount as taxable with zero tax.
     */
    private int getTaxRate(String productCode) {
        Cursor cursor = null;
        int taxRate = 0;
        try {
            database.beginTransactionNonExclusive();
            cursor = database.rawQuery(String.format(getString(R.string.GetTaxRate), sqlLiteral(productCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                taxRate = cursor.getInt(cursor.getColumnIndexOrThrow("TaxRate"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        }catch(Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }finally {
            database.endTransaction();
        }
        return taxRate;
    }

    /**
     * Quotes a value for splicing into the formatted queries. DatabaseUtils.sqlEscapeString wraps
     * it in single quotes and doubles any inner ones, so ab'c becomes 'ab''c'. A null value
     * becomes the text 'null', not SQL NULL.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Only doubles single quotes and adds no surrounding quotes, so ab'c becomes ab''c. Any quotes
     * around the value come from the format string it is placed into. checkSale uses this for the
     * CB and TB queries.
     */
    private static String sqlEscape(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Adds, changes or removes the cart line for one product. indexItem0 returns a map from cart
     * item to detail, and only its first entry is used. Zero boxes and zero odd units remove that
     * detail, and a non-null detail is rewritten in place. A null detail gets a new detail added
     * to that cart item. An empty map appends a new CartItem with one detail to the shared cart.
     */
    public void updateItem(Product item,int qtyBox, int qtyOdd,double price,String promotion, String lineref,String descr,double lineDisc,double linediscmanual,double lineDiscInput,double lineDiscPercent,String typePromotion,String discId,String discSeq) {
        HashMap<CartItem, CartItemDetail> indexItem0 = GlobaDataHolder1.getGlobaDataHolder().indexItem0(item.getCode());
        if (indexItem0.size() > 0) {
            Iterator<Map.Entry<CartItem, CartItemDetail>> itr = indexItem0.entrySet().iterator();
            Map.Entry<CartItem, CartItemDetail> entry = itr.next();
            // Removal takes precedence over every other argument: price, discounts and promotion
            // are ignored when both quantities are 0.
            if (qtyBox == 0 && qtyOdd == 0) {
                entry.getKey().getList().remove(entry.getValue());
            } else {
                if (entry.getValue() != null) {
                    entry.getValue().setProductType("I");
                    entry.getValue().setQtyBox(String.valueOf(qtyBox));
                    entry.getValue().setQtyOdd(String.valueOf(qtyOdd));
                    // The base-unit quantity is boxes times the conversion factor plus odd units.
                    // For example, 2 boxes with CnvtFact 24 plus 3 odd units give Qty 51.
                    entry.getValue().setQty(String.valueOf(qtyBox * item.getCnvtFact() + qtyOdd));
                    // This recomputation uses the stored UnitRate and the stored PriceVAT rather
                    // than item and price, and this branch never rewrites PriceVAT. The tax
                    // figures therefore keep the price the line was created with, while Total
                    // below uses the new price argument.
                    int qty = Integer.parseInt((entry.getValue().getQtyBox())) * Integer.parseInt((entry.getValue().getUnitRate())) + Integer.parseInt((entry.getValue().getQtyOdd()));
                    int taxRate = getTaxRate(entry.getValue().getProductCode());
                    // Tax is backed out of a VAT-inclusive amount. For example, qty 51 at PriceVAT
                    // 11000 with TaxRate 10 gives a gross of 561000. The taxable amount is 561000
                    // * 100 / 110 = 510000, rounded to two decimals, and the tax is 51000. OrigAmt
                    // is their sum, which equals the gross again up to floating-point error.
                    double av = (qty * Double.parseDouble(entry.getValue().getPriceVAT()) * 100) / (taxRate + 100);
                    double txbmt = Utils.roundTo(av, 2);
                    double taxamt = (qty * Double.parseDouble(entry.getValue().getPriceVAT()) - txbmt);
                    entry.getValue().setTaxAmt(taxamt);
                    entry.getValue().setTxbAmt(txbmt);
                    entry.getValue().setOrigAmt(taxamt + txbmt);
                    entry.getValue().setIsPromotion(promotion);
                    // Total is Qty times the price argument, and Amount below subtracts LineDisc
                    // and LineDiscManual from it. For example, Total 561000 with LineDisc 0 and
                    // LineDiscManual 5000 gives Amount 556000.
                    entry.getValue().setTotal(Integer.parseInt(entry.getValue().getQty()) * price);
                    entry.getValue().setIsPromotion(promotion);
                    entry.getValue().setLineFor(item.getCode());
                    entry.getValue().setLineref(lineref);
                    entry.getValue().setQtyAvail("");
                    entry.getValue().setLineDisc(String.valueOf(lineDisc));
                    // Every update resets the group and document discounts to "0" and their IDs
                    // and sequences to empty text, so any earlier values on this line are dropped.
                    entry.getValue().setGroupDisc("0");
                    entry.getValue().setGroupDiscManual("0");
                    entry.getValue().setDocDisc("0");
                    entry.getValue().setDocDiscManual("0");
                    entry.getValue().setGroupDiscID("");
                    entry.getValue().setGroupDiscSeq("");
                    entry.getValue().setLineDiscManual(String.valueOf(linediscmanual));
                    entry.getValue().setLineDiscInput(lineDiscInput);
                    entry.getValue().setDescr(descr);
                    entry.getValue().setLineDiscPercent(String.valueOf(lineDiscPercent));
                    entry.getValue().setLineDiscPercentManual(String.valueOf(lineDiscPercent));
                    entry.getValue().setTypePromotion(typePromotion);
                    // Amount reads back fields set just above, so Total, LineDisc and
                    // LineDiscManual must all be set before this line.
                    entry.getValue().setAmount(entry.getValue().getTotal() - Double.valueOf(entry.getValue().getLineDisc()) - Double.valueOf(entry.getValue().getLineDiscManual()));
                } else {
                    // Fills the same fields as a brand-new line and adds it to the cart item that
                    // indexItem0 returned. DiscID and DiscSeq are set only here and on the
                    // new-CartItem path, never on an update.
                    CartItemDetail itemDetail = new CartItemDetail();
                    itemDetail.setProductCode(item.getCode());
                    itemDetail.setCpnyCode(cpnyCode);
                    itemDetail.setParentProductCode("");
                    itemDetail.setQtyAvail("");
                    itemDetail.setQtyBox(String.valueOf(qtyBox));
                    itemDetail.setQtyOdd(String.valueOf(qtyOdd));
                    itemDetail.setName(item.getName());
                    itemDetail.setQty(String.valueOf(qtyBox * item.getCnvtFact() + qtyOdd));
                    // Total must be computed after Qty is set, because it parses Qty back from the
                    // detail.
                    itemDetail.setTotal(Integer.parseInt(itemDetail.getQty()) * price);
                    itemDetail.setUnit(item.getDfltStkUnit());
                    itemDetail.setUnitRate(String.valueOf(item.getCnvtFact()));
                    itemDetail.setVAT(String.valueOf(item.getVat()));
                    itemDetail.setPriceVAT(String.valueOf(price));
                    // getWhseloc runs a query for the customer's location each time a new detail
                    // is created.
                    itemDetail.setWhseLoc(getWhseloc());
                    itemDetail.setProductType(item.getType());
                    itemDetail.setBottleCode(item.getBottleCode());
                    itemDetail.setFreeItem("0");
                    itemDetail.setIsPromotion(promotion);
                    itemDetail.setDiscID(discId);
                    itemDetail.setDiscSeq(discSeq);
                    itemDetail.setLineref(lineref);
                    itemDetail.setLineFor("");
                    itemDetail.setDescr(descr);
                    itemDetail.setGroupDisc("0");
                    itemDetail.setGroupDiscManual("0");
                    itemDetail.setDocDisc("0");
                    itemDetail.setDocDiscManual("0");
                    itemDetail.setGroupDiscID("");
                    itemDetail.setGroupDiscSeq("");
                    itemDetail.setLineDiscManual(String.valueOf(linediscmanual));
                    itemDetail.setLineDiscInput(lineDiscInput);
                    itemDetail.setLineDisc(String.valueOf(lineDisc));
                    itemDetail.setLineDiscPercent(String.valueOf(lineDiscPercent));
                    itemDetail.setLineDiscPercentManual(String.valueOf(lineDiscPercent));
                    itemDetail.setTypePromotion(typePromotion);
                    itemDetail.setCnvtfact(String.valueOf(item.getCnvtFact()));
                    // Here the stored UnitRate and PriceVAT were just set from item and price, so
                    // the tax figures use the new price. The formula is the same as in the update
                    // branch.
                    int qty = Integer.parseInt((itemDetail.getQtyBox())) * Integer.parseInt((itemDetail.getUnitRate())) + Integer.parseInt((itemDetail.getQtyOdd()));
                    int taxRate = getTaxRate(itemDetail.getProductCode());
                    double av = (qty * Double.parseDouble(itemDetail.getPriceVAT()) * 100) / (taxRate + 100);
                    double txbmt = Utils.roundTo(av, 2);
                    double taxamt = (qty * Double.parseDouble(itemDetail.getPriceVAT()) - txbmt);
                    itemDetail.setTaxAmt(taxamt);
                    itemDetail.setTxbAmt(txbmt);
                    itemDetail.setOrigAmt(taxamt + txbmt);
                    itemDetail.setAmount(itemDetail.getTotal() - Double.valueOf(itemDetail.getLineDisc()) - Double.valueOf(itemDetail.getLineDiscManual()));
                    // Appends to the existing cart item's list. That cart item's TotalQty is not
                    // changed on this path.
                    entry.getKey().getList().add(itemDetail);
                }
            }
        } else {
            // When the product has no cart line yet, a new CartItem is built with one detail and
            // appended to the shared cart. It carries the company, customer, salesman and a
            // TotalQty equal to this line's Qty.
            List<CartItemDetail> listDetail = new ArrayList<>();
            CartItemDetail itemDetail = new CartItemDetail();
            itemDetail.setProductCode(item.getCode());
            itemDetail.setCpnyCode(cpnyCode);
            itemDetail.setParentProductCode("");
            itemDetail.setQtyAvail("");
            itemDetail.setQtyBox(String.valueOf(qtyBox));
            itemDetail.setQtyOdd(String.valueOf(qtyOdd));
            itemDetail.setQty(String.valueOf(qtyBox * item.getCnvtFact() + qtyOdd));
            itemDetail.setTotal(Integer.parseInt(itemDetail.getQty()) * price);
            itemDetail.setUnit(item.getDfltStkUnit());
            itemDetail.setUnitRate(String.valueOf(item.getCnvtFact()));
            itemDetail.setProductType(item.getType());
            itemDetail.setWhseLoc(getWhseloc());
            itemDetail.setPriceVAT(String.valueOf(price));
            itemDetail.setName(item.getName());
            itemDetail.setFreeItem("0");
            itemDetail.setIsPromotion(promotion);
            itemDetail.setDiscID(discId);
            itemDetail.setDiscSeq(discSeq);
            itemDetail.setLineref(lineref);
            itemDetail.setLineFor("");
            itemDetail.setDescr(descr);
            itemDetail.setGroupDisc("0");
            itemDetail.setGroupDiscManual("0");
            itemDetail.setLineDiscInput(lineDiscInput);
            itemDetail.setDocDisc("0");
            itemDetail.setDocDiscManual("0");
            itemDetail.setGroupDiscID("");
            itemDetail.setGroupDiscSeq("");
            itemDetail.setLineDiscManual(String.valueOf(linediscmanual));
            itemDetail.setLineDisc(String.valueOf(lineDisc));
            itemDetail.setLineDiscPercent(String.valueOf(lineDiscPercent));
            itemDetail.setLineDiscPercentManual(String.valueOf(lineDiscPercent));
            itemDetail.setTypePromotion(typePromotion);
            itemDetail.setCnvtfact(String.valueOf(item.getCnvtFact()));
            itemDetail.setVAT(String.valueOf(item.getVat()));
            itemDetail.setBottleCode(item.getBottleCode());
            int qty = Integer.parseInt((itemDetail.getQtyBox())) * Integer.parseInt(itemDetail.getUnitRate()) + Integer.parseInt((itemDetail.getQtyOdd()));
            int taxRate = getTaxRate(itemDetail.getProductCode());
            double av = (qty * Double.parseDouble(itemDetail.getPriceVAT()) * 100) / (taxRate + 100);
            double txbmt = Utils.roundTo(av, 2);
            double taxamt = (qty * Double.parseDouble(itemDetail.getPriceVAT()) - txbmt);
            itemDetail.setTaxAmt(taxamt);
            itemDetail.setTxbAmt(txbmt);
            itemDetail.setOrigAmt(taxamt + txbmt);
            itemDetail.setAmount(itemDetail.getTotal() - Double.valueOf(itemDetail.getLineDisc()) - Double.valueOf(itemDetail.getLineDiscManual()));
            listDetail.add(itemDetail);
            CartItem cartItem = new CartItem();
            cartItem.setCpnyCode(cpnyCode);
            // customer.getCode() is read here, so this path needs the customer given to
            // newInstance.
            cartItem.setCustCode(customer.getCode());
            cartItem.setTotalQty(String.valueOf(qtyBox * item.getCnvtFact() + qtyOdd));
            cartItem.setSalesman(user.getUserCode());
            cartItem.setList(listDetail);
            // getCart() is the shared list that eventNext reads at index 0 and that the back arrow
            // and setData's warning clear.
            GlobaDataHolder1.getGlobaDataHolder().getCart().add(cartItem);
        }
    }

    /**
     * Returns CodeLoc from the last row of the GetWhseloc resource query for custCode, or empty
     * text when there is no row or the query fails.
     */
    private String getWhseloc() {
        Cursor cursor = null;
        String code = "";
        try {
            database.beginTransactionNonExclusive();
            cursor = database.rawQuery(String.format(getString(R.string.GetWhseloc), sqlLiteral(custCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                code = cursor.getString(cursor.getColumnIndexOrThrow("CodeLoc"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        }catch(Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }finally {
            database.endTransaction();
        }
        return code;
    }

    /**
     * Accept only looks at the first CartItem in the shared cart. An empty cart, or an empty first
     * item, shows a toast and stays on this screen.
     */
    private void eventNext() {
        btnAccept.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (GlobaDataHolder1.getGlobaDataHolder().getCart().size() > 0) {
                    CartItem cartItem = GlobaDataHolder1.getGlobaDataHolder().getCart().get(0);
                    if (cartItem.getList().size() > 0) {
                        try {
                            // Each detail is replayed through updateItem from its stored fields.
                            // This recomputes Qty, tax, Total and Amount, resets LineDisc and
                            // LineDiscPercent to 0, and sets IsPromotion to "true" on every line.
                            // For a detail with a non-zero quantity, updateItem edits it in place,
                            // so the list being iterated keeps its size.
                            for (CartItemDetail cartItemDetail : cartItem.getList()) {
                                Product product = new Product();
                                product.setCode(cartItemDetail.getProductCode());
                                product.setBottleCode(cartItemDetail.getBottleCode());
                                product.setName(cartItemDetail.getName());
                                product.setType("I");
                                product.setDfltStkUnit(cartItemDetail.getUnit());
                                // parseInt and parseDouble on the stored UnitRate, QtyBox, QtyOdd,
                                // PriceVAT and LineDiscManual can throw on malformed text. The
                                // catch then shows a toast and skips checkSaleSelectedProduct, so
                                // the screen does not advance.
                                product.setCnvtFact(Integer.parseInt(cartItemDetail.getUnitRate()));
                                product.setVat(cartItemDetail.getVAT());
                                updateItem(product, Integer.parseInt(cartItemDetail.getQtyBox()), Integer.parseInt(cartItemDetail.getQtyOdd()), Double.parseDouble(cartItemDetail.getPriceVAT()), "true", "","",0,Double.parseDouble(cartItemDetail.getLineDiscManual()),cartItemDetail.getLineDiscInput(),0,"",cartItemDetail.getDiscID(),cartItemDetail.getDiscSeq());
                            }
                            // Called only after every line has been replayed. It prunes
                            // ProductGift against the cart and then navigates.
                            checkSaleSelectedProduct();
                        }catch(Exception exception){
                            MsgUtils.showToast(getActivity(), 1, "Có lỗi trong quá trình xử lý, vui lòng thử lại", MsgUtils.ToastLength.SHORT);
                        }
                    } else {
                        MsgUtils.showToast(getActivity(), 1, "Đơn hàng trống", MsgUtils.ToastLength.SHORT);
                    }
                } else {
                    MsgUtils.showToast(getActivity(), 1, "Đơn hàng trống", MsgUtils.ToastLength.SHORT);
                }
            }
        });
    }

    /**
     * Binds the views, opens the database handle that every other method uses, and creates the
     * working lists. It must run before anything touches database or the lists.
     */
    private void initView(View view) {
        searchInput = view.findViewById(R.id.search_input);
        cbChecked = view.findViewById(R.id.cb_checked);
        btnAccept = view.findViewById(R.id.btn_accept);
        btnCancle = view.findViewById(R.id.btn_cancle);
        recycleviewProduct = view.findViewById(R.id.recycleview_product);
        // Database.initDatabase supplies the handle for the dmsapollo.db file, and each
        // onCreateView obtains it again.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        // Unchecked here, before eventCheckbox attaches its listener, so this call triggers no
        // filter or reload.
        cbChecked.setChecked(false);
        list = new ArrayList<>();
        // Assigning a new list to the static listGift discards the one an earlier instance filled,
        // until checkSale reloads it.
        listGift = new ArrayList<>();
        listProduct = new ArrayList<>();
        listSale = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recycleviewProduct.setLayoutManager(layoutManager);
        recycleviewProduct.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * This finds the promotions active today for the company. For each one, it collects the
     * product codes it covers and appends them to ProductGift, then reloads listGift from that
     * table. Rows are added to whatever the table already holds, except those it holds already
     * (the table's unique key refuses them). The table is emptied only by deleteGift.
     */
    public void checkSale(){
        Cursor c = null;
        try{
            // listSale is cleared so each call starts from the current headers only. Rows already
            // in ProductGift are not touched here.
            listSale.clear();
            database.beginTransactionNonExclusive();
            // The resource query gets four values: company and today's date as quoted literals,
            // then the pattern '%Y-%m-%d' twice, passed as is with its quotes already in place.
            String query = String.format(getString(R.string.GetProductPromotion),sqlLiteral(cpnyCode), sqlLiteral(Utils.getCurrentDay()), "'%Y-%m-%d'", "'%Y-%m-%d'");
            c = database.rawQuery(query, null);
            for(int i=0;i<c.getCount();i++){
                c.moveToPosition(i);
                DiscSeq_DiscCpny dis = new DiscSeq_DiscCpny();
                dis.setCpnyCode(c.getString(c.getColumnIndexOrThrow("CpnyCode")));
                dis.setBreakBy(c.getString(c.getColumnIndexOrThrow("BreakBy")));
                dis.setDiscFor(c.getString(c.getColumnIndexOrThrow("DiscFor")));
                dis.setDiscSeqID(c.getString(c.getColumnIndexOrThrow("DiscSeqID")));
                dis.setDiscID(c.getString(c.getColumnIndexOrThrow("DiscID")));
                dis.setDiscClass(c.getString(c.getColumnIndexOrThrow("DiscClass")));
                dis.setDiscType(c.getString(c.getColumnIndexOrThrow("DiscType")));
                dis.setProAplForItem(c.getString(c.getColumnIndexOrThrow("ProAplForItem")));
                listSale.add(dis);
            }
            database.setTransactionSuccessful();
            c.close();
        }catch(Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }finally{
            database.endTransaction();
        }
        // Each header's product lookup runs in its own transaction, after the header query's
        // transaction has ended, so a failed lookup drops only that promotion. iLine counts the
        // rows read, and insertProductGift runs only when it is above 0.
        for(DiscSeq_DiscCpny d : listSale) {
            Cursor c_line = null;
            int iLine = 0;
            // Line promotions (DiscType L) handle classes II, CP, CI, TI, TP and PP. Group
            // promotions (G) handle those six plus CB, BB and TB. Any other type or class adds
            // nothing.
            if (d.getDiscType().equalsIgnoreCase("L")) {
                if (d.getDiscClass().equalsIgnoreCase("II")) {// Sản phẩm - Sản phẩm
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // II binds only the promotion's ID and sequence and reads ProductCode. The
                        // branches differ in which resource query they use, what extra code they
                        // bind and where, and whether the product column is ProductCode or Code.
                        c_line = database.rawQuery(String.format(getString(R.string.GetDiscItem), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for (int i = 0; i < c_line.getCount(); i++) {
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception ex){
                        Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally{
                        database.endTransaction();
                    }
                    if (iLine > 0) {
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct, d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("CP")) {// Sản phẩm - Class khách hàng- ByProduct
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // CP binds the customer code after the ID and sequence and reads the Code
                        // column.
                        c_line = database.rawQuery(String.format(getString(R.string.GetDiscItemClass_Cust), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID()), sqlLiteral(custCode)), null);
                        for (int i = 0; i < c_line.getCount(); i++) {
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("Code"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception ex){
                        Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally{
                        database.endTransaction();
                    }
                    if (iLine > 0) {
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct, d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("CI")) {// Sản phẩm - Khách hàng
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // CI binds the customer code first, before the ID and sequence, and reads
                        // ProductCode.
                        c_line = database.rawQuery(String.format(getString(R.string.GetDiscCust), sqlLiteral(custCode), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for (int i = 0; i < c_line.getCount(); i++) {
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch (Exception ex){
                        Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally{
                        database.endTransaction();
                    }
                    if (iLine > 0) {
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct, d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("TI")) {// Sản phẩm - Class khách hàng - Theo từng loại mặt hàng
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // TI binds getNewClassIDFromAddr(), the customer's Addr2 value, which runs
                        // its own query and transaction before this one starts.
                        c_line = database.rawQuery(String.format(getString(R.string.GetCustClass_Product), sqlLiteral(getNewClassIDFromAddr()), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for (int i = 0; i < c_line.getCount(); i++) {
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception ex){
                        Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally {
                        database.endTransaction();
                    }
                    if (iLine > 0) {
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct, d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("TP")) {// Sản phẩm - Theo từng nhóm khách hàng- Theo từng loại mặt hàng
                    try{
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // TP binds custClassCode after the ID and sequence and reads Code.
                        c_line = database.rawQuery(String.format(getString(R.string.GetCustClass_ItemClass), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID()), sqlLiteral(custClassCode)), null);
                        for(int i=0;i<c_line.getCount();i++){
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("Code"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally {
                        database.endTransaction();
                    }
                    if(iLine>0){
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(),listProduct,d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("PP")) {// Sản phẩm - Theo từng loại mặt hàng
                    try{
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // PP binds only the ID and sequence and reads Code.
                        c_line = database.rawQuery(String.format(getString(R.string.GetItemClass), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for(int i=0;i<c_line.getCount();i++){
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("Code"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally {
                        database.endTransaction();
                    }
                    if(iLine>0){
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(),listProduct,d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                }
            } else if (d.getDiscType().equalsIgnoreCase("G")) {
                // The G branch repeats the L branch's lookups for these six classes, and only the
                // DiscType stored with each row differs.
                if (d.getDiscClass().equalsIgnoreCase("II")) {// Sản phẩm - Sản phẩm
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        c_line = database.rawQuery(String.format(getString(R.string.GetDiscItem), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for (int i = 0; i < c_line.getCount(); i++) {
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally{
                        database.endTransaction();
                    }
                    if (iLine > 0) {
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(),listProduct,d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("CP")) {// Sản phẩm - Class khách hàng- ByProduct
                    try{
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        c_line = database.rawQuery(String.format(getString(R.string.GetDiscItemClass_Cust), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID()), sqlLiteral(custCode)), null);
                        for(int i=0;i<c_line.getCount();i++){
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("Code"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally{
                        database.endTransaction();
                    }
                    if(iLine>0){
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct,d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("CI")) {// Sản phẩm - Khách hàng
                    try{
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        c_line = database.rawQuery(String.format(getString(R.string.GetDiscCust), sqlLiteral(custCode), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for(int i=0;i<c_line.getCount();i++){
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch (Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally{
                        database.endTransaction();
                    }
                    if(iLine>0){
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct,d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("TI")) {// Sản phẩm - Class khách hàng - Theo từng loại mặt hàng
                    try{
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        c_line = database.rawQuery(String.format(getString(R.string.GetCustClass_Product), sqlLiteral(getNewClassIDFromAddr()), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for(int i=0;i<c_line.getCount();i++){
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch (Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally{
                        database.endTransaction();
                    }
                    if(iLine>0){
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct,d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("TP")) {// Sản phẩm - Theo từng nhóm khách hàng- Theo từng loại mặt hàng
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        c_line = database.rawQuery(String.format(getString(R.string.GetCustClass_ItemClass), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID()), sqlLiteral(custClassCode)), null);
                        for (int i = 0; i < c_line.getCount(); i++) {
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("Code"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally {
                        database.endTransaction();
                    }
                    if(iLine>0) {
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct, d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("PP")) {// Sản phẩm - Theo từng loại mặt hàng
                    try{
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        c_line = database.rawQuery(String.format(getString(R.string.GetItemClass), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for(int i=0;i<c_line.getCount();i++) {
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("Code"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally {
                        database.endTransaction();
                    }
                    if(iLine>0){
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct,d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("CB")) {// Sản phẩm - Nhóm khách hàng
                    try{
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // CB passes custCode through sqlEscape rather than sqlLiteral, so the
                        // value goes into the query without surrounding quotes.
                        c_line = database.rawQuery(String.format(getString(R.string.GetDiscCust_Group), sqlEscape(custCode), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for(int i=0;i<c_line.getCount();i++){
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally{
                        database.endTransaction();
                    }
                    if (iLine > 0) {
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct, d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("BB")) {// Mua bất kỳ sản phẩm nào
                    try{
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // BB binds no customer value, so its products come from the promotion's ID
                        // and sequence alone.
                        c_line = database.rawQuery(String.format(getString(R.string.GetDisc_Group), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for(int i=0;i<c_line.getCount();i++){
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch(Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally {
                        database.endTransaction();
                    }
                    if (iLine > 0) {
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct, d.getDiscClass(), d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                } else if (d.getDiscClass().equalsIgnoreCase("TB")) {// Sản phẩm - Theo từng nhóm khách hàng - Mua bất kỳ sản phẩm nào
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // TB, like CB, inserts custClassCode unquoted through sqlEscape, followed
                        // by the quoted ID and sequence.
                        c_line = database.rawQuery(String.format(getString(R.string.GetCustClass_Group), sqlEscape(custClassCode), sqlLiteral(d.getDiscID()), sqlLiteral(d.getDiscSeqID())), null);
                        for (int i = 0; i < c_line.getCount(); i++) {
                            c_line.moveToPosition(i);
                            ++iLine;
                            String prodcode = c_line.getString(c_line.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(prodcode);
                        }
                        database.setTransactionSuccessful();
                        c_line.close();
                    }catch (Exception e){
                        Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }finally{
                        database.endTransaction();
                    }
                    if(iLine>0){
                        insertProductGift(d.getDiscID(), d.getDiscSeqID(), listProduct,d.getDiscClass(),  d.getDiscType(),d.getBreakBy(),d.getProAplForItem(),d.getDiscFor());
                    }
                }
            }
        }

        try{
            // Only Code, DiscSeqID, DiscID, DiscClass and DiscType are copied into each listGift
            // entry here. checkSaleSelectedProduct also reads Breakby, ProAplForItem and DiscFor.
            listGift.clear();
            database.beginTransactionNonExclusive();
            c = database.rawQuery("SELECT * FROM ProductGift", null);
            for(int i=0;i<c.getCount(); i++){
                c.moveToPosition(i);
                ProductGift p = new ProductGift();
                p.setCode(c.getString(c.getColumnIndexOrThrow("Code")));
                p.setDiscSeqID(c.getString(c.getColumnIndexOrThrow("DiscSeqID")));
                p.setDiscID(c.getString(c.getColumnIndexOrThrow("DiscID")));
                p.setDiscClass(c.getString(c.getColumnIndexOrThrow("DiscClass")));
                p.setDiscType(c.getString(c.getColumnIndexOrThrow("DiscType")));
                listGift.add(p);
            }
            database.setTransactionSuccessful();
            c.close();
        }catch(Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }finally{
            database.endTransaction();
        }
    }

    /**
     * Writes one row per product code, with the promotion's identifiers and attributes, in a
     * single transaction. SQLiteDatabase.insert returns -1 instead of throwing when a row is
     * refused, so a refused row is skipped and the rest still commit.
     */
    public void insertProductGift(String discID, String discSeqID, List<String> listProduct, String discClass, String discType,String breakBy, String proAplForItem,String DiscFor){
        try{
            database.beginTransactionNonExclusive();
            for(String productCode : listProduct){
                ContentValues values = new ContentValues();
                values.put("DiscID", discID);
                values.put("DiscSeqID", discSeqID);
                values.put("Code", productCode);
                values.put("DiscClass", discClass);
                values.put("DiscType", discType);
                // The column is spelled Breakby here and in checkSaleSelectedProduct's read.
                values.put("Breakby",breakBy);
                values.put("ProAplForItem",proAplForItem);
                values.put("DiscFor",DiscFor);
                long kq  = database.insert("ProductGift", null, values);
                if (kq != -1) {
                    Log.d("kqua" ,"new Insert ProductGift " + kq);
                }
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }finally{
            database.endTransaction();
        }
    }

    /**
     * Reads Addr2 of the current customer within the current company. It returns the last row's
     * value, or empty text when no row matches or the query fails.
     */
    public String getNewClassIDFromAddr(){
        String code = "";
        Cursor cur = null;
        try{
            database.beginTransactionNonExclusive();
            cur = database.rawQuery("SELECT Addr2 FROM Customer WHERE Code = ? AND CpnyCode = ?",
                    new String[]{String.valueOf(custCode), String.valueOf(cpnyCode)});
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                code = cur.getString(cur.getColumnIndexOrThrow("Addr2"));
            }
            database.setTransactionSuccessful();
            cur.close();
        }catch (Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }finally{
            database.endTransaction();
        }
        return  code;
    }

    /**
     * Brings ProductGift in step with the cart before moving on. Every gift row whose product code
     * matches no detail in any CartItem is deleted, and then MainActivity.onOrder1Selected opens
     * the next step with the same customer. With an empty cart, every gift row is deleted.
     */
    public void checkSaleSelectedProduct(){
        Cursor cursor = null;
        try {
            List<ProductGift> list = new ArrayList<>();
            database.beginTransactionNonExclusive();
            cursor = database.rawQuery("SELECT * FROM ProductGift", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ProductGift p = new ProductGift();
                p.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                p.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                p.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                p.setDiscClass(cursor.getString(cursor.getColumnIndexOrThrow("DiscClass")));
                p.setDiscType(cursor.getString(cursor.getColumnIndexOrThrow("DiscType")));
                p.setBreakby(cursor.getString(cursor.getColumnIndexOrThrow("Breakby")));
                p.setProAplForItem(cursor.getString(cursor.getColumnIndexOrThrow("ProAplForItem")));
                p.setDiscFor(cursor.getString(cursor.getColumnIndexOrThrow("DiscFor")));
                list.add(p);
            }
            database.setTransactionSuccessful();
            cursor.close();
            // Details are gathered from every CartItem here, while eventNext only replays the
            // first one.
            List<CartItemDetail> listAll = new ArrayList<>();
            for(CartItem cartItem : GlobaDataHolder1.getGlobaDataHolder().getCart()){
                listAll.addAll(cartItem.getList());
            }
            // Drop gift rows whose product is no longer in the cart
            for(ProductGift productGift : list){
                boolean check = false;
                for(CartItemDetail cartItemDetail : listAll){
                    if(productGift.getCode().equalsIgnoreCase(cartItemDetail.getProductCode())){
                        check = true;
                        break;
                    }else{
                        check = false;
                    }
                }
                if(!check){
                    // Deletes by Code alone, so every row with that code goes, whatever promotion
                    // it belongs to. When a code appears under several promotions, the first
                    // delete removes them all and later calls find nothing.
                    database.delete("ProductGift","Code = ?", new String[]{String.valueOf(productGift.getCode())});
                }
            }
            ((MainActivity) getActivity()).onOrder1Selected(customer);
        }catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }finally{
            database.endTransaction();
        }
    }

    /**
     * Hides six toolbar actions while this screen is shown. It runs because onCreate called
     * setHasOptionsMenu(true), and if the menu lacked any of these IDs, findItem would return null
     * and the setVisible call would throw.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);

    }
}
