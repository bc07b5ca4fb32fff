/*
 * Runs the order-entry screen for one customer. It lists the products that have a price for that
 * customer today, lets the user set box and loose quantities for each, and keeps the chosen lines
 * in the shared cart held by GlobaDataHolder1. On view creation it loads the discounts active for
 * the customer's company and writes the product codes each one covers into the local ProductGift
 * table. It reads those rows back into listGift and then builds the product list and its adapter.
 * Quantity edits flow through OrderQtyDialog into updateItem, which adds, rewrites or removes a
 * cart detail and recomputes its amounts and tax split.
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
import android.widget.ArrayAdapter;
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
import com.evroro.dmsapollo.entities.Reason;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.CheckQtyInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.ProductInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.Order2RecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.NoOrderDialog;
import com.evroro.dmsapollo.ux.dialog.OrderQtyDialog;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.PromotionForItemDialog;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps per-screen state in fields shared by the lifecycle methods, the list callbacks and the
 * dialogs. Every database call here runs synchronously on the thread that calls it, which for the
 * lifecycle and click callbacks is the main thread.
 */
public class OrderEditFragment extends Fragment {

    /**
     * Holds "true" or "false" as text to mirror the checkbox. eventSearch embeds it in the filter
     * string and uses it to decide what a cleared search box shows.
     */
    private String check = "false";

    /**
     * Products for the current customer. Each loadProduct call clears and refills it, then hands
     * it to the adapter built there.
     */
    private List<Product> list;
    private Button btnAccept, btnCancle;
    private RecyclerView recycleviewProduct;
    //data local
    private SQLiteDatabase database;
    /**
     * Set only by newInstance. The price and discount queries and every newly built cart line read
     * its code, company code, channel or class, so the fragment must be created through
     * newInstance.
     */
    private Customer customer;
    /**
     * The active user, read in onCreate. Its user code becomes the salesman of a newly created
     * cart.
     */
    private User user;
    //Search
    private TextInputLayout searchInput;
    /**
     * Every loadProduct call replaces this with a new instance. The search and checkbox listeners
     * read the field when they fire, so they always reach the current adapter.
     */
    private Order2RecycleviewAdapter adapter;
    private ArrayAdapter<Reason> arrayAdapter;
    private CheckBox cbChecked;

    /**
     * Static, so every instance shares it. initView gives it a fresh list and checkSale fills it
     * from the ProductGift table. When a product's code appears here, the product is flagged as a
     * promotion once its quantity is set.
     */
    public static List<ProductGift> listGift;
    /**
     * Scratch list that checkSale reuses. It is cleared before each discount lookup and then
     * handed to insertProductGift.
     */
    private List<String> listProduct;
    /**
     * Discount sequences active today for the customer's company. checkSale fills it before it
     * runs the per-class product lookups.
     */
    public List<DiscSeq_DiscCpny> listSale;

    /**
     * Passed on unchanged to MainActivity.onOrderSaveSelected when the accept button is used.
     */
    public String orderCode = "";

    /**
     * Guard flag. At 0 a tap may open a dialog; at 1 further taps are ignored until a dialog
     * callback sets it back to 0. This keeps a double tap from stacking two dialogs.
     */
    private int isFirst = 0;

    /**
     * The attached Bundle stays empty. Customer and order code are assigned straight to fields,
     * and onCreateView and the callbacks read them from there.
     */
    public static OrderEditFragment newInstance(Customer customer, String orderCode) {
        Bundle args = new Bundle();

        OrderEditFragment fragment = new OrderEditFragment();
        fragment.setArguments(args);
        fragment.customer = customer;
        fragment.orderCode = orderCode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu would not run, and it is what hides the
        // activity's menu items on this screen.
        setHasOptionsMenu(true);
        this.user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Shows the host activity's title, step indicator and back arrow, and hides its bottom bar
        // and home icon. It then wires the back action, tabs, views, data and buttons in that
        // order.
        View view = inflater.inflate(R.layout.fragment_order2, container, false);

        //actionbar
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Đặt Hàng 5");

        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);

        //view Step
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).step.setText("5");
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The back action throws away everything built on this screen: the gift rows that
                // checkSale wrote and every cart in the shared holder. Only then does the activity
                // handle back.
                deleteGift();
                GlobaDataHolder1.getGlobaDataHolder().getCart().clear();
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        setTab();

        // initView has to run before checkSale and loadProduct. It opens the database and creates
        // list, listSale, listProduct and listGift, and both methods use them.
        initView(view);

        // checkSale runs first so that listGift is filled before any quantity callback from the
        // product list looks codes up in it.
        checkSale();
        loadProduct();
        // loadProduct has just set the adapter field, which these listeners read when they fire.
        eventSearch();
        eventCheckbox();

        eventNext();
        eventCancle();

        return view;
    }

    /**
     * Deletes every row of ProductGift inside one transaction. If the delete throws, the exception
     * message is shown and the transaction ends without being marked successful, so nothing is
     * removed.
     */
    private void deleteGift() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("ProductGift",null,null);
            database.setTransactionSuccessful();
        }catch(Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }finally{
            database.endTransaction();
        }
    }

    /**
     * Opens NoOrderDialog for the customer. Only the dialog's onBack clears the guard; its
     * quantity callback has an empty body.
     */
    private void eventCancle() {
        btnCancle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isFirst == 0) {
                    isFirst = 1;
                    NoOrderDialog.newInstance(new CheckQtyInterface() {
                        @Override
                        public void onQtyChecked(Product product, String qtyBox, String qtyOdd, double lineDisInput, double lineDiscManual) {

                        }

                        @Override
                        public void onBack() {
                            isFirst = 0;
                        }
                    }, customer).show(getParentFragmentManager(), "NoOrderDialog");
                }
            }
        });
    }

    /**
     * Checking the box applies the filter string M-1 to the current adapter. Unchecking it empties
     * the adapter's items and rebuilds the product list from the database.
     */
    private void eventCheckbox() {
        cbChecked.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                check = "true";
                adapter.getFilter().filter("M-1");
            } else {
                check = "false";
                // Empties what the old adapter shows before loadProduct replaces it with a new
                // one.
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadProduct();
            }
        });
    }

    private void eventSearch() {
        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty query is sent as S-, then the checkbox state, a dash and the typed
                // text. For example, with the box checked and "ab" typed, the filter receives
                // S-true-ab.
                if (!s.equals("") && s.length() > 0) {
                    String query = "S-" + check + "-" + s;
                    adapter.getFilter().filter(query);
                } else {
                    // When the text is cleared while the checkbox is on, the "M-1" filter is
                    // applied again. When it is off, the full list is reloaded.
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
     * Handles a bottom-bar tab being reselected. Home, location, notification and account route to
     * MainActivity. Sync opens the progress dialog and reports the result as a toast.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                switch (tabId) {
                    case R.id.action_home:
                        // A NullPointerException is printed instead of being thrown. This covers
                        // getActivity() returning null once the fragment is detached.
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_location:
                        try {
                            ((MainActivity) getActivity()).onMapSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_notification:
                        try {
                            ((MainActivity) getActivity()).onNotificationSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_account:
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.action_sync:
                        // The sync dialog reports back through SyncInterface, and each outcome
                        // only shows a short toast.
                        ProgressSyncDialog.newInstance(new SyncInterface() {
                            @Override
                            public void onSyncSuccess() {
                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                            }

                            @Override
                            public void onSyncFail() {

                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);

                            }
                        }).show(getParentFragmentManager(), "ProgressSyncDialog");
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds list from the price query for today, then replaces the adapter with one wired to
     * the quantity, delete and promotion callbacks. If the query fails, the error toast is shown
     * and the adapter is still built from whatever rows were already read.
     */
    private void loadProduct() {
        try {
            list.clear();
            // The transaction wraps a read only. setTransactionSuccessful is reached only when
            // both the query and the loop finish.
            database.beginTransactionNonExclusive();
            // Price lists are ranked CC, then VV, then CH. A VV row is dropped for a product that
            // already has a CC price, and a CH row is dropped for a product that already has a VV
            // or CC price. A list price of '0' falls back to Product.SOPrice. Only products of type 'I'
            // that have a UnitConversion row are returned.
            String SQL = "SELECT r.Code as Code,r.Name as Name,r.Type as Type,r.DfltStkUnit as DfltStkUnit,r.BottleCode as BottleCode,u.CnvtFact as CnvtFact,r.VAT as VAT,\n" +
                    "  r.Price as PriceVAT,r.WholePriceVAT as WholePriceVAT\n" +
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
                    "inner join UnitConversion u ON u.ProductCode = r.Code;";
            // The date range check compares text, so today must be in the same yyyy-MM-dd form
            // that strftime produces for StartDate and EndDate. Otherwise no price list matches
            // and the list comes back empty.
            String today = String.valueOf(Utils.getCurrentDay());
            // There are eleven placeholders, in order: CC customer code, VV company code, the CC
            // exclusion customer code, CH channel, and the VV exclusion company code with the CC
            // exclusion customer code. Each group is followed by today. Reordering any of them
            // changes which price list matches.
            String[] args = new String[]{
                    String.valueOf(customer.getCode()), today,
                    String.valueOf(customer.getCpnyCode()), today,
                    String.valueOf(customer.getCode()), today,
                    String.valueOf(customer.getChannel()), today,
                    String.valueOf(customer.getCpnyCode()), String.valueOf(customer.getCode()), today};
            // The outer select renames the computed Price column back to PriceVAT, which is the
            // name the loop reads. A product appears once for each matching price-detail row
            // combined with each of its UnitConversion rows.
            Cursor cursor = database.rawQuery(SQL, args);
            // Each row becomes a Product that carries the customer's company code. Both price
            // columns already hold either the list price or the SOPrice fallback chosen in SQL.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String code = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                String bottle = cursor.getString(cursor.getColumnIndexOrThrow("BottleCode"));
                String dvlt = cursor.getString(cursor.getColumnIndexOrThrow("DfltStkUnit"));
                double pricevat = cursor.getDouble(cursor.getColumnIndexOrThrow("PriceVAT"));
                double wholepricevat = cursor.getDouble(cursor.getColumnIndexOrThrow("WholePriceVAT"));
                int cnvtfact = cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact"));
                String vat = cursor.getString(cursor.getColumnIndexOrThrow("VAT"));

                Product p = new Product(customer.getCpnyCode(), code, name, type, bottle, dvlt, pricevat, wholepricevat, cnvtfact, vat);

                list.add(p);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        // The adapter receives the customer's company and class codes along with the callbacks.
        // The quantity and delete callbacks both end in updateItem.
        adapter = new Order2RecycleviewAdapter(getActivity(), list, customer.getCpnyCode(), customer.getCustClassCode(), new ProductInterface() {
            @Override
            public void onProductSelected(Product product, String quantity, String qtyOdd, double priceVAT) {
                // While a quantity dialog is open, further selections are ignored. onQtyChecked
                // and onBack both reopen the guard.
                if (isFirst == 0) {
                    isFirst = 1;
                    OrderQtyDialog.newInstance(product, quantity, qtyOdd, priceVAT, new CheckQtyInterface() {
                        @Override
                        public void onQtyChecked(Product product, String qtyBox, String qtyOdd, double lineDiscInput, double lineDiscManual) {
                            isFirst = 0;
                            double price = 0;

                            // The unit price depends on the customer class. RE takes the product's
                            // PriceVAT and WS its WholePriceVAT. Any other class leaves the price
                            // at 0, which makes the line's Total 0.
                            if (customer.getCustClassCode().equalsIgnoreCase("RE")) {
                                price = product.getPriceVAT();
                            } else if (customer.getCustClassCode().equalsIgnoreCase("WS")) {
                                price = product.getWholePriceVAT();
                            }
                            // Empty fields count as zero, so Integer.parseInt does not throw on
                            // them. If both are empty, updateItem removes the line or never adds
                            // it.
                            if (qtyBox.equalsIgnoreCase("")) {
                                qtyBox = "0";
                            }
                            if (qtyOdd.equalsIgnoreCase("")) {
                                qtyOdd = "0";
                            }

                            // If the product's code matches any gift entry, the line is stored
                            // with isPromotion "true" and the loop stops at the first match.
                            // Otherwise it is stored as "false".
                            if (OrderEditFragment.listGift.size() > 0) {
                                for (ProductGift g : OrderEditFragment.listGift) {
                                    if (g.getCode().equalsIgnoreCase(product.getCode())) {
                                        // lineDiscManual is passed before lineDiscInput, which is
                                        // the order updateItem declares. This is the reverse of
                                        // the callback's own parameter order.
                                        updateItem(product, Integer.parseInt(qtyBox), Integer.parseInt(qtyOdd), price, "true", "", "", 0, lineDiscManual, lineDiscInput, 0.0, "", "", "");
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }
                                }
                                // Reached only after every gift entry has been checked without a
                                // match.
                                updateItem(product, Integer.parseInt(qtyBox), Integer.parseInt(qtyOdd), price, "false", "", "", 0, lineDiscManual, lineDiscInput, 0.0, "", "", "");
                            } else {
                                updateItem(product, Integer.parseInt(qtyBox), Integer.parseInt(qtyOdd), price, "false", "", "", 0, lineDiscManual, lineDiscInput, 0, "", "", "");
                            }

                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onBack() {
                            isFirst = 0;
                        }
                    }).show(getParentFragmentManager(), "OrderQtyDialog");
                }
            }

            @Override
            public void onDeleteSelected(Product product) {
                // Deletion asks for confirmation first. "Yes" calls updateItem with both
                // quantities at 0, which removes the product's detail from its cart.
                YesNoDialog.newInstance("Bạn có chắc muốn xóa sản phẩm ra khỏi giỏ không?", "", new PopupInterface() {
                    @Override
                    public void yesOption() {
                        updateItem(product, 0, 0, 0, "false", "", "", 0, 0, 0, 0, "", "", "");
                        adapter.notifyDataSetChanged();
                        MsgUtils.showToast(getActivity(), 1, "Xóa thành công", MsgUtils.ToastLength.SHORT);
                    }

                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void successDialog() {

                    }

                    @Override
                    public void warnDialog() {

                    }
                }, "Đồng ý", "Hủy bỏ").show(getParentFragmentManager(), "YesNoDialog");
            }

            @Override
            public void onPromotionSelected(String productCode, String productName) {
                // Opens the promotion list for one product and passes the customer's code and
                // class along with it.
                PromotionForItemDialog.newInstance(productCode, productName, customer.getCode(), customer.getCustClassCode()).show(getParentFragmentManager(), "PromotionForItemDialog");
            }

            @Override
            public void onPromotionItemAndDiscSelected(String productCode, String productName, String detail, String descr) {

            }
        });
        recycleviewProduct.setAdapter(adapter);
    }

    /**
     * Reads the product's tax rate through the GetTaxRate string resource, with the code escaped
     * and quoted. If several rows come back, the last one wins. With no rows or an error the rate
     * is 0, and updateItem then books the whole amount as pre-tax with no tax.
     */
    private int getTaxRate(String productCode) {
        int taxrate = 0;
        try {
            database.beginTransactionNonExclusive();
            Cursor rs = database.rawQuery(String.format(getString(R.string.GetTaxRate), quoted(productCode)), null);
            for (int i = 0; i < rs.getCount(); i++) {
                rs.moveToPosition(i);
                taxrate = rs.getInt(rs.getColumnIndexOrThrow("TaxRate"));
            }
            database.setTransactionSuccessful();
            rs.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            database.endTransaction();
        }
        return taxrate;
    }

    /**
     * Adds, rewrites or removes the cart line for one product and derives its amounts. qtyBox and
     * qtyOdd are box and loose counts, and both at 0 means removal. price is the unit price used
     * for Total, and lineDisc and lineDiscManual are subtracted from Total to give Amount. The
     * product must have CnvtFact set, because Qty is qtyBox times CnvtFact plus qtyOdd.
     */
    public void updateItem(Product product, int qtyBox, int qtyOdd, double price, String isPromotion,
                           String lineRef, String descr, double lineDisc, double lineDiscManual, double lineDiscInput, double lineDiscFixed, String typePromotion, String discID, String discSeq) {

        // A non-empty map supplies the cart to change as its key and, when present, this product's
        // detail as its value. An empty map sends control to the branch that builds a new cart.
        HashMap<CartItem, CartItemDetail> h = GlobaDataHolder1.getGlobaDataHolder().indexItem0(product.getCode());
        if (h.size() > 0) {
            // only the first matching cart entry is updated
            Map.Entry<CartItem, CartItemDetail> entry = h.entrySet().iterator().next();
            // Zero boxes and zero loose units remove the detail from that cart's list, and no
            // amounts are recomputed.
            if (qtyBox == 0 && qtyOdd == 0) {
                entry.getKey().getList().remove(entry.getValue());
                return;
            }

            // An existing detail is edited in place, so anything else holding a reference to it
            // sees the new quantities and amounts.
            if (entry.getValue() != null) {
                entry.getValue().setProductType("I");
                entry.getValue().setQtyBox(String.valueOf(qtyBox));
                entry.getValue().setQtyOdd(String.valueOf(qtyOdd));
                // Qty is counted in base units using the product's CnvtFact. For example, 2 boxes
                // of 24 plus 3 loose gives 51.
                entry.getValue().setQty(String.valueOf(qtyBox * product.getCnvtFact() + qtyOdd));
                // The tax split uses the UnitRate and PriceVAT already stored on the detail, not
                // the product and price arguments. Total, further down, uses the price argument.
                int SoLuong = Integer.parseInt(entry.getValue().getQtyBox()) * Integer.parseInt(entry.getValue().getUnitRate()) + Integer.parseInt(entry.getValue().getQtyOdd());
                int TaxRate = getTaxRate(entry.getValue().getProductCode());
                // The stored price is treated as tax-inclusive, so the pre-tax part is backed out.
                // For example, 51 units at 11000 with a rate of 10 gives 561000 * 100 / 110 =
                // 510000.00 as Amtx, 51000 as TaxAmt, and 561000 as OrigAmt. Only Amtx is rounded;
                // TaxAmt takes the remainder so the two sum to the gross.
                double Amtx = Utils.roundTo(SoLuong * Double.parseDouble(entry.getValue().getPriceVAT()) * 100 / (TaxRate + 100), 2);
                double TaxAmt = SoLuong * Double.parseDouble(entry.getValue().getPriceVAT()) - Amtx;
                entry.getValue().setTaxAmt(TaxAmt);
                entry.getValue().setTxbAmt(Amtx);
                entry.getValue().setOrigAmt(TaxAmt + Amtx);


                entry.getValue().setIsPromotion(isPromotion);


                // Total is Qty times the price argument. For example, 51 units at 11000 gives
                // 561000.
                entry.getValue().setTotal(Integer.parseInt(entry.getValue().getQty()) * price);
                entry.getValue().setIsPromotion(isPromotion);
                entry.getValue().setLineFor(product.getCode());
                entry.getValue().setLineref(lineRef);
                // Group and document discounts are reset to 0 on every in-place update. Both
                // percent fields take the same lineDiscFixed value.
                entry.getValue().setGroupDisc("0");
                entry.getValue().setGroupDiscManual("0");
                entry.getValue().setDocDisc("0");
                entry.getValue().setDocDiscManual("0");
                entry.getValue().setLineDisc(String.valueOf(lineDisc));
                entry.getValue().setLineDiscManual(String.valueOf(lineDiscManual));
                entry.getValue().setLineDiscInput(lineDiscInput);
                entry.getValue().setDescr(descr);
                entry.getValue().setLineDiscPercent(String.valueOf(lineDiscFixed));
                entry.getValue().setLineDiscPercentManual(String.valueOf(lineDiscFixed));
                entry.getValue().setTypePromotion(typePromotion);
                // Amount is Total minus both line discounts, parsed back from the strings just
                // set. For example, 561000 - 0 - 5000 = 556000.
                entry.getValue().setAmount(entry.getValue().getTotal() - Double.parseDouble(entry.getValue().getLineDisc()) - Double.parseDouble(entry.getValue().getLineDiscManual()));

            } else {
                // The cart exists but holds no detail for this product. A new detail is built from
                // the product's unit, conversion factor, bottle code and VAT and appended to that
                // cart's list.
                CartItemDetail itemDetail = new CartItemDetail();
                itemDetail.setProductCode(product.getCode());
                itemDetail.setCpnyCode(customer.getCpnyCode());
                itemDetail.setParentProductCode("");
                itemDetail.setQtyBox(String.valueOf(qtyBox));
                itemDetail.setQtyOdd(String.valueOf(qtyOdd));
                itemDetail.setName(product.getName());
                itemDetail.setQty(String.valueOf(qtyBox * product.getCnvtFact() + qtyOdd));
                itemDetail.setTotal(Integer.parseInt(itemDetail.getQty()) * price);
                itemDetail.setUnit(product.getDfltStkUnit());
                itemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
                itemDetail.setVAT(String.valueOf(product.getVat()));
                itemDetail.setPriceVAT(String.valueOf(price));

                // The warehouse location comes from a query keyed on the customer, not the
                // product.
                itemDetail.setWhseLoc(getWhseloc());

                itemDetail.setProductType(product.getType());
                itemDetail.setBottleCode(product.getBottleCode());
                // New lines are stored with FreeItem "0" even when isPromotion is "true".
                itemDetail.setFreeItem("0");
                itemDetail.setIsPromotion(isPromotion);
                itemDetail.setDiscID(discID);
                itemDetail.setDiscSeq(discSeq);
                itemDetail.setLineref(lineRef);
                // A new detail starts with an empty LineFor. The in-place branch sets LineFor to
                // the product code instead.
                itemDetail.setLineFor("");
                itemDetail.setDescr(descr);
                itemDetail.setGroupDisc("0");
                itemDetail.setGroupDiscManual("0");
                itemDetail.setDocDisc("0");
                itemDetail.setDocDiscManual("0");
                itemDetail.setLineDiscManual(String.valueOf(lineDiscManual));
                itemDetail.setLineDiscInput(lineDiscInput);
                itemDetail.setLineDisc(String.valueOf(lineDisc));
                itemDetail.setLineDiscPercent(String.valueOf(lineDiscFixed));
                itemDetail.setLineDiscPercentManual(String.valueOf(lineDiscFixed));
                itemDetail.setTypePromotion(typePromotion);
                itemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                // UnitRate was just set from CnvtFact and PriceVAT from price, so here the tax
                // split and Total use the same unit price.
                int SoLuong = Integer.parseInt(itemDetail.getQtyBox()) * Integer.parseInt(itemDetail.getUnitRate()) + Integer.parseInt(itemDetail.getQtyOdd());
                int TaxRate = getTaxRate(itemDetail.getProductCode());
                double Amtx = Utils.roundTo(SoLuong * Double.parseDouble(itemDetail.getPriceVAT()) * 100 / (TaxRate + 100), 2);
                double TaxAmt = SoLuong * Double.parseDouble(itemDetail.getPriceVAT()) - Amtx;
                itemDetail.setTaxAmt(TaxAmt);
                itemDetail.setTxbAmt(Amtx);
                itemDetail.setOrigAmt(TaxAmt + Amtx);


                itemDetail.setAmount(itemDetail.getTotal() - Double.parseDouble(itemDetail.getLineDisc()) - Double.parseDouble(itemDetail.getLineDiscManual()));

                // The new detail joins the existing cart; this branch does not change the cart's
                // TotalQty.
                entry.getKey().getList().add(itemDetail);

            }
        } else {
            // No cart was found. Zero quantities then leave everything untouched, since there is
            // nothing to remove.
            if (qtyBox == 0 && qtyOdd == 0) {
                return;
            }
            // A new cart is built around a one-line list that holds the new detail.
            List<CartItemDetail> list = new ArrayList<>();

            CartItemDetail itemDetail = new CartItemDetail();
            itemDetail.setProductCode(product.getCode());
            itemDetail.setCpnyCode(customer.getCpnyCode());
            itemDetail.setParentProductCode("");
            itemDetail.setQtyBox(String.valueOf(qtyBox));
            itemDetail.setQtyOdd(String.valueOf(qtyOdd));
            itemDetail.setQty(String.valueOf(qtyBox * product.getCnvtFact() + qtyOdd));
            itemDetail.setTotal(Integer.parseInt(itemDetail.getQty()) * price);
            itemDetail.setUnit(product.getDfltStkUnit());
            itemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
            itemDetail.setProductType(product.getType());
            itemDetail.setWhseLoc(getWhseloc());
            itemDetail.setPriceVAT(String.valueOf(price));
            itemDetail.setName(product.getName());
            itemDetail.setFreeItem("0");
            itemDetail.setIsPromotion(isPromotion);
            itemDetail.setDiscID(discID);
            itemDetail.setDiscSeq(discSeq);
            itemDetail.setLineref(lineRef);
            itemDetail.setLineFor("");
            itemDetail.setDescr(descr);
            itemDetail.setGroupDisc("0");
            itemDetail.setGroupDiscManual("0");
            itemDetail.setDocDisc("0");
            itemDetail.setDocDiscManual("0");
            itemDetail.setLineDiscInput(lineDiscInput);
            itemDetail.setLineDiscManual(String.valueOf(lineDiscManual));
            itemDetail.setLineDisc(String.valueOf(lineDisc));
            itemDetail.setLineDiscPercent(String.valueOf(lineDiscFixed));
            itemDetail.setLineDiscPercentManual(String.valueOf(lineDiscFixed));
            itemDetail.setTypePromotion(typePromotion);
            itemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
            itemDetail.setVAT(String.valueOf(product.getVat()));
            itemDetail.setBottleCode(product.getBottleCode());
            int SoLuong = Integer.parseInt(itemDetail.getQtyBox()) * Integer.parseInt(itemDetail.getUnitRate()) + Integer.parseInt(itemDetail.getQtyOdd());
            int TaxRate = getTaxRate(itemDetail.getProductCode());
            double Amtx = Utils.roundTo(SoLuong * Double.parseDouble(itemDetail.getPriceVAT()) * 100 / (TaxRate + 100), 2);
            double TaxAmt = SoLuong * Double.parseDouble(itemDetail.getPriceVAT()) - Amtx;
            itemDetail.setTaxAmt(TaxAmt);
            itemDetail.setTxbAmt(Amtx);
            itemDetail.setOrigAmt(TaxAmt + Amtx);


            itemDetail.setAmount(itemDetail.getTotal() - Double.parseDouble(itemDetail.getLineDisc()) - Double.parseDouble(itemDetail.getLineDiscManual()));
            list.add(itemDetail);

            CartItem cartItem = new CartItem();
            cartItem.setCpnyCode(customer.getCpnyCode());
            cartItem.setCustCode(customer.getCode());
            // TotalQty is this first line's quantity in base units, computed the same way as the
            // detail's Qty.
            cartItem.setTotalQty(String.valueOf(qtyBox * product.getCnvtFact() + qtyOdd));
            cartItem.setSalesman(user.getUserCode());
            cartItem.setList(list);
            // Appended to the shared cart list. The accept button later reads only the cart at
            // index 0.
            GlobaDataHolder1.getGlobaDataHolder().getCart().add(cartItem);

        }
    }

    /**
     * Returns the CodeLoc of the last row that the GetWhseloc resource query yields for the
     * customer code. It returns an empty string when the query yields no rows or fails.
     */
    private String getWhseloc() {
        String whseloc = "";
        try {
            database.beginTransactionNonExclusive();
            Cursor rs = database.rawQuery(String.format(getString(R.string.GetWhseloc), quoted(customer.getCode())), null);
            for (int i = 0; i < rs.getCount(); i++) {
                rs.moveToPosition(i);
                whseloc = rs.getString(rs.getColumnIndexOrThrow("CodeLoc"));
            }
            database.setTransactionSuccessful();
            rs.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            database.endTransaction();
        }
        return whseloc;
    }

    /**
     * Turns value into text, doubles any single quotes inside it and wraps it in single quotes,
     * using DatabaseUtils.sqlEscapeString. The result can fill a %s slot of a SQL format string. A
     * null value becomes the quoted text null.
     */
    private static String quoted(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Only doubles single quotes and adds no enclosing quotes, so the format string it fills must
     * supply the quotes itself.
     */
    private static String escapedText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * On accept, each line of the first cart is turned back into a Product and run through
     * updateItem again. That recomputes the line's amounts and tax, marks it as a promotion, and
     * resets LineDisc, the percent fields, LineRef, Descr and TypePromotion. MainActivity then
     * moves on to saving the order.
     */
    private void eventNext() {
        btnAccept.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Whether the holder is empty or the first cart has no lines, the same toast is
                // shown and the screen stays put.
                if (GlobaDataHolder1.getGlobaDataHolder().getCart().size() > 0) {
                    if (GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList().size() > 0) {
                        for (CartItemDetail c : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()
                        ) {
                            // The rebuilt product carries only what updateItem reads from a
                            // product: code, name, type, unit, bottle code, conversion factor and
                            // VAT. The price comes from the stored PriceVAT instead.
                            Product product = new Product();
                            product.setCode(c.getProductCode());
                            product.setBottleCode(c.getBottleCode());
                            product.setName(c.getName());
                            product.setType("I");
                            product.setDfltStkUnit(c.getUnit());
                            product.setCnvtFact(Integer.parseInt(c.getUnitRate()));
                            product.setVat(c.getVAT());

                            // Quantities, price, the manual and input discounts, and the discount
                            // and sequence IDs are passed back as stored. Only the derived fields
                            // and the reset fields change value.
                            updateItem(product, Integer.parseInt(c.getQtyBox()), Integer.parseInt(c.getQtyOdd()), Double.parseDouble(c.getPriceVAT()), "true", "", "", 0, Double.parseDouble(c.getLineDiscManual()), c.getLineDiscInput(), 0, "", c.getDiscID(), c.getDiscSeq());
                        }
                        ((MainActivity) getActivity()).onOrderSaveSelected(customer, orderCode);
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
     * Creates the working lists, opens the local database file and sets up a vertical list layout.
     * Everything else in onCreateView depends on these.
     */
    private void initView(View view) {
        // listGift is static, so this swaps the shared list seen by every instance.
        listGift = new ArrayList<>();
        listProduct = new ArrayList<>();
        listSale = new ArrayList<>();

        searchInput = view.findViewById(R.id.search_input);
        cbChecked = view.findViewById(R.id.cb_checked);
        // Starting unchecked matches the initial "false" value of check.
        cbChecked.setChecked(false);

        database = Database.initDatabase(getContext(), "dmsapollo.db");
        list = new ArrayList<>();

        btnAccept = view.findViewById(R.id.btn_accept);
        btnCancle = view.findViewById(R.id.btn_cancle);

        recycleviewProduct = view.findViewById(R.id.recycleview_product);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recycleviewProduct.setLayoutManager(layoutManager);
        recycleviewProduct.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Finds the discount sequences active today for the customer's company and expands each one of
     * type L or G into the product codes it covers, using a class-specific query. Those codes are
     * written to ProductGift, and at the end all ProductGift rows are reloaded into listGift. Rows
     * already in ProductGift are kept; only deleteGift on the back action empties the table.
     */
    public void checkSale() {
        try {
            listSale.clear();
            database.beginTransactionNonExclusive();

            // Reads only sequences with Active 'true' and Status 'A', whose discount type is not
            // D, and whose start and end dates contain today. Results come in Discount ID order,
            // and that order is the order the gift rows are inserted in.
            String sql = "SELECT dc.CpnyCode as CpnyCode, d.DiscID as DiscID,dc.DiscSeqID as DiscSeqID,d.DiscClass as DiscClass,d.DiscType as DiscType,ds.BreakBy as BreakBy,ds.DiscFor as DiscFor,ds.ProAplForItem as ProAplForItem FROM Discount d  INNER JOIN DiscSeq ds ON ds.DiscID = d.DiscID  INNER JOIN DiscCpny dc ON dc.DiscID = ds.DiscID AND dc.DiscSeqID = ds.DiscSeqID  WHERE dc.CpnyCode = ? AND ds.Active = 'true'  AND ds.Status = 'A'  AND d.DiscType <> 'D'  AND ?  BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) ORDER BY d.ID ASC" ;
            Cursor rs = database.rawQuery(sql, new String[]{String.valueOf(customer.getCpnyCode()), String.valueOf(Utils.getCurrentDay())});
            for (int i = 0; i < rs.getCount(); i++) {
                rs.moveToPosition(i);
                DiscSeq_DiscCpny d = new DiscSeq_DiscCpny();

                d.setCpnyCode(rs.getString(rs.getColumnIndexOrThrow("CpnyCode")));
                d.setBreakBy(rs.getString(rs.getColumnIndexOrThrow("BreakBy")));
                d.setDiscFor(rs.getString(rs.getColumnIndexOrThrow("DiscFor")));
                d.setDiscSeqID(rs.getString(rs.getColumnIndexOrThrow("DiscSeqID")));
                d.setDiscID(rs.getString(rs.getColumnIndexOrThrow("DiscID")));
                d.setDiscClass(rs.getString(rs.getColumnIndexOrThrow("DiscClass")));
                d.setDiscType(rs.getString(rs.getColumnIndexOrThrow("DiscType")));
                d.setProAplForItem(rs.getString(rs.getColumnIndexOrThrow("ProAplForItem")));

                listSale.add(d);
            }

            database.setTransactionSuccessful();
            rs.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Type L handles six classes; type G handles those same six plus CB, BB and TB. Any other
        // type or class adds nothing. Each lookup clears listProduct, fills it from one query, and
        // inserts only when the query returned at least one row.
        for (DiscSeq_DiscCpny i : listSale) {
            if (i.getDiscType().equalsIgnoreCase("L")) {
                if (i.getDiscClass().equalsIgnoreCase("II")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // II looks products up by discount ID and sequence ID alone, and the code
                        // comes back in a ProductCode column.
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetDiscItem), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("CP")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // CP adds the customer code as the third format argument and reads the
                        // product code from a column named Code.
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetDiscItemClass_Cust), quoted(i.getDiscID()), quoted(i.getDiscSeqID()), quoted(customer.getCode())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("Code"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("CI")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // CI passes the customer code first, then the discount ID and sequence ID.
                        // The resource's %s slots must follow that order.
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetDiscCust), quoted(customer.getCode()), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("TI")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // TI passes the customer class code first and reads ProductCode.
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetCustClass_Product), quoted(customer.getCustClassCode()), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("TP")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // TP passes the customer class code last and reads the Code column.
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetCustClass_ItemClass), quoted(i.getDiscID()), quoted(i.getDiscSeqID()), quoted(customer.getCustClassCode())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("Code"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("PP")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // PP uses only the discount ID and sequence ID and reads the Code column.
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetItemClass), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("Code"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                }
            } else if (i.getDiscType().equalsIgnoreCase("G")) {

                // For the first six classes, G repeats the L lookups word for word. The rows it
                // writes differ only in the DiscType value passed to insertProductGift.
                if (i.getDiscClass().equalsIgnoreCase("II")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetDiscItem), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("CP")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetDiscItemClass_Cust), quoted(i.getDiscID()), quoted(i.getDiscSeqID()), quoted(customer.getCode())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("Code"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("CI")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetDiscCust), quoted(customer.getCode()), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("TI")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetCustClass_Product), quoted(customer.getCustClassCode()), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("TP")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetCustClass_ItemClass), quoted(i.getDiscID()), quoted(i.getDiscSeqID()), quoted(customer.getCustClassCode())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("Code"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("PP")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetItemClass), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("Code"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("CB")) {
                    // CB fills the customer code through escapedText rather than quoted, so the
                    // GetDiscCust_Group format string has to provide its own quotes.
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetDiscCust_Group), escapedText(customer.getCode()), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("BB")) {
                    // BB selects by discount ID and sequence ID only and reads ProductCode.
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetDisc_Group), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                } else if (i.getDiscClass().equalsIgnoreCase("TB")) {
                    int count = 0;
                    try {
                        listProduct.clear();
                        database.beginTransactionNonExclusive();
                        // TB passes the customer class through escapedText, so its quotes have to
                        // come from the GetCustClass_Group format string.
                        Cursor rs = database.rawQuery(String.format(getString(R.string.GetCustClass_Group), escapedText(customer.getCustClassCode()), quoted(i.getDiscID()), quoted(i.getDiscSeqID())), null);
                        for (int j = 0; j < rs.getCount(); j++) {
                            rs.moveToPosition(j);
                            ++count;
                            String productCode = rs.getString(rs.getColumnIndexOrThrow("ProductCode"));
                            listProduct.add(productCode);
                        }
                        database.setTransactionSuccessful();
                        rs.close();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                    if (count > 0) {
                        insertProductGift(i.getDiscID(), i.getDiscSeqID(), listProduct, i.getDiscClass(), i.getDiscType(), i.getBreakBy(), i.getProAplForItem(), i.getDiscFor());
                    }
                }
            }
        }

        // listGift is rebuilt from every ProductGift row, including rows from earlier runs. A code
        // covered by several discounts therefore appears several times, and the quantity callback
        // stops at the first match.
        try {
            listGift.clear();
            database.beginTransactionNonExclusive();
            String SQL = "SELECT * FROM ProductGift";
            Cursor rs = database.rawQuery(SQL, null);
            for (int i = 0; i < rs.getCount(); i++) {
                rs.moveToPosition(i);
                ProductGift p = new ProductGift();
                p.setCode(rs.getString(rs.getColumnIndexOrThrow("Code")));
                p.setDiscSeqID(rs.getString(rs.getColumnIndexOrThrow("DiscSeqID")));
                p.setDiscID(rs.getString(rs.getColumnIndexOrThrow("DiscID")));
                p.setDiscClass(rs.getString(rs.getColumnIndexOrThrow("DiscClass")));
                p.setDiscType(rs.getString(rs.getColumnIndexOrThrow("DiscType")));
                listGift.add(p);
            }
            database.setTransactionSuccessful();
            rs.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Writes one ProductGift row per code. Each row carries the discount and sequence IDs and the
     * sequence's class, type, break-by, item and target values. All rows share one transaction, so
     * an exception rolls back every insert made by this call.
     */
    public void insertProductGift(String DiscID, String DiscSeqID, List<String> listCode, String DiscClass, String DiscType, String BreakBy, String ProAplForItem, String DiscFor) {
        try {
            database.beginTransactionNonExclusive();

            for (String code : listCode) {
                ContentValues values = new ContentValues();
                values.put("DiscID", DiscID);
                values.put("DiscSeqID", DiscSeqID);
                values.put("Code", code);
                values.put("DiscClass", DiscClass);
                values.put("DiscType", DiscType);
                values.put("Breakby", BreakBy);
                values.put("ProAplForItem", ProAplForItem);
                values.put("DiscFor", DiscFor);
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing.
                // Such a row goes unlogged, and the remaining rows still commit.
                long rs = database.insert("ProductGift", null, values);
                if (rs != -1) {
                    Log.d("kqua", "new Insert ProductGift " + rs);
                }
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Hides six items of the activity's menu while this screen is shown. Each id must exist in the
     * inflated menu, because findItem returns null for a missing id.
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
