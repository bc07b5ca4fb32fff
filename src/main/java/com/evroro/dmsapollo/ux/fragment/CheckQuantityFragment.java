/*
 * Screen for counting a customer's on-hand stock during a visit, backed by a local SQLite database
 * and a product list held in GlobaDataHolder. onCreateView wires everything in a fixed order: it
 * reads the visit identifiers, loads today's saved counts into the shared list, then shows all
 * products in a filterable RecyclerView. Tapping a product opens CheckQtyDialog, and its result
 * edits the shared list through updateItem. Save deletes today's OutletCountStock rows for this
 * company, user and customer and reinserts the shared list before moving to the next visit step.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.content.ContentValues;
import android.database.Cursor;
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
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.CheckQtyInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.ProductInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.CheckQtyStockRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.CheckQtyDialog;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The static identifiers below are shared by every instance and are overwritten by setData each
 * time a view is created.
 */
public class CheckQuantityFragment extends Fragment {
    private SaveData saveData;
    private Customer customer;
    private User user;

    private RecyclerView recyclerViewProduct;
    private TextInputLayout searchInput;
    private CheckQtyStockRecycleviewAdapter adapter;
    private SQLiteDatabase database;
    private List<Product> list;
    private List<Product> listProductDb;
    private CheckBox cbChecked;
    private Button btnSave;

    public static String sessionNbr;
    public static String custCode;
    public static String cpnyCode;
    public static String name;
    public static String code;
    public static String custClassCode;

    /**
     * Holds "true" or "false" as text because it is spliced into the filter string built in
     * eventSearch.
     */
    private String check = "false";

    /**
     * Acts as a guard so only one CheckQtyDialog is open at a time: 0 lets a tap open the dialog,
     * 1 blocks taps until the dialog reports a result or onBack.
     */
    private int isFirst = 0;
    /**
     * The customer is stored only in the field and the arguments bundle stays empty. A fragment
     * recreated by the framework therefore starts with a null customer, which setData reports as
     * an error.
     */
    public static CheckQuantityFragment newInstance(Customer customer) {

        Bundle args = new Bundle();
        CheckQuantityFragment fragment = new CheckQuantityFragment();
        fragment.setArguments(args);
        fragment.customer = customer;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onPrepareOptionsMenu, which hides the activity's menu
        // items on this screen.
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
        saveData = SettingsMy.getSaveData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Besides inflating the layout, this sets up the host activity's toolbar for step 4 of the
        // visit flow and routes the back area to checkPrevStep.
        View view = inflater.inflate(R.layout.fragment_check_quantity, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Kiểm Tra Hàng Tồn");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);

        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).step.setText("4");
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).checkPrevStep(customer, "back");
            }
        });
        // The order matters: initView creates the database handle and lists, setData fills
        // custCode and cpnyCode, and only then can loadCountStockfromDB query with them.
        // loadProduct must run before eventCheckbox and eventSearch fire, because their listeners
        // use the adapter it creates.
        setTab();
        initView(view);
        setData();
        loadCountStockfromDB();
        eventSearch();
        loadProduct();
        eventCheckbox();
        eventSave();
        return view;
    }

    /**
     * Restores counts already saved today, so reopening the screen shows earlier entries. Matching
     * rows go into listProductDb and then replace the whole shared product list, which updateItem
     * and saveCountStock later read and write.
     */
    private void loadCountStockfromDB() {
        listProductDb.clear();
        try {
            database.beginTransaction();
            // VisitDate is cut down to year-month-day by SQLite, so rows saved at any time on the
            // current day match the value from Utils.getCurrentDay().
            String sql = "select p.Code,p.Name,oct.Qty from OutletCountStock oct\n" +
                    "        inner join Product p on oct.ProductCode = p.Code\n" +
                    "        WHERE oct.CustCode = ? AND oct.UserCode = ?" +
                    " AND oct.CpnyCode = ? AND strftime('%Y-%m-%d', VisitDate) = ?";
            Cursor cur = database.rawQuery(sql, new String[]{String.valueOf(custCode),
                    String.valueOf(user.getUserCode()), String.valueOf(cpnyCode),
                    String.valueOf(Utils.getCurrentDay())});
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String code = cur.getString(cur.getColumnIndexOrThrow("Code"));
                String name = cur.getString(cur.getColumnIndexOrThrow("Name"));
                String stock = cur.getString(cur.getColumnIndexOrThrow("Qty"));

                // Each row becomes a Product carrying its saved Qty as the stock text, with an
                // empty last argument.
                listProductDb.add(new Product(code, name, stock, ""));
            }
            database.setTransactionSuccessful();
            cur.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // The shared list is emptied even when the query finds nothing. Leftovers from another
        // customer or an earlier screen therefore can never be saved under this visit.
        if(GlobaDataHolder.getGlobaDataHolder().getProductList().size() > 0){
            GlobaDataHolder.getGlobaDataHolder().getProductList().clear();
        }

        if (listProductDb.size() > 0) {
            for (Product pro : listProductDb) {
                GlobaDataHolder.getGlobaDataHolder().getProductList().add(pro);
            }
        }
    }

    /**
     * Copies the visit context from SaveData into the static fields. If the fragment's customer is
     * missing or its code differs from the saved one, ignoring case, a warning dialog is shown.
     * Only its warn callback acts, sending the user to the sale screen with "0".
     */
    private void setData() {
        custCode = saveData.getCuscode();
        sessionNbr = saveData.getSessionNbr();
        cpnyCode = saveData.getCpnyCode();
        name = saveData.getName();
        custClassCode = saveData.getCustClassCode();

        if (customer == null || !custCode.equalsIgnoreCase(customer.getCode())) {
            WarnDialog.newInstance("Thông báo", "Có lỗi trong quá trình xử lý, vui lòng checkin lại", new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {
                    ((MainActivity) getActivity()).onSaleSelected("0");
                }
            }).show(getParentFragmentManager(), "WarnDialog");
        }

    }

    /**
     * Checking the box sends the filter key "M-1" to the adapter. Unchecking it rebuilds the full
     * product list from the database through loadProduct, which also installs a new adapter.
     */
    private void eventCheckbox() {
        cbChecked.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check = "true";
                    adapter.getFilter().filter("M-1");
                } else {
                    check = "false";
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    loadProduct();
                }
            }
        });
    }

    /**
     * Each keystroke sends the adapter a key of the form "S-<check>-<text>", so the adapter also
     * knows the checkbox state. For example, typing "ab" with the box checked sends "S-true-ab".
     * Clearing the text goes back to the checkbox's own view: "M-1" when checked, a full reload
     * otherwise.
     */
    private void eventSearch() {
        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.equals("") && s.length() > 0) {
                    String word = "S-" + check + "-" + s;
                    adapter.getFilter().filter(word);
                } else {
                    if (check.equalsIgnoreCase("true")) {
                        adapter.getFilter().filter("M-1");
                    } else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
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
     * OnSingleClickListener is used here, as elsewhere in this screen, so the save runs through
     * deleteCountStock and then saveCountStock in sequence.
     */
    private void eventSave() {
        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                deleteCountStock();
            }
        });
    }

    /**
     * Removes every OutletCountStock row for this company, user, customer and current day, so the
     * following insert replaces today's count instead of adding to it. It uses a non-exclusive
     * transaction, which lets other connections keep reading while the delete runs.
     */
    private void deleteCountStock() {
        int flag = 0;
        try {
            database.beginTransactionNonExclusive();
            // SQLiteDatabase.delete returns the number of rows removed. Zero is normal on the
            // first save of the day.
            long result = database.delete("OutletCountStock", "CpnyCode = ? AND UserCode =? AND CustCode=? AND strftime('%Y-%m-%d', VisitDate) = ?",
                    new String[]{String.valueOf(cpnyCode), String.valueOf(user.getUserCode()),
                            String.valueOf(custCode), String.valueOf(Utils.getCurrentDay())});
            if (result != -1) {
                flag = 1;
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (flag >= 0) {
            saveCountStock();
        }
    }

    /**
     * Writes every product in the shared list as one OutletCountStock row, all inside one
     * transaction. The flow moves to the next step only if at least one insert succeeded;
     * otherwise the list is kept and the user stays on this screen. An empty list skips the
     * database entirely and advances at once.
     */
    private void saveCountStock() {
        if(GlobaDataHolder.getGlobaDataHolder().getProductList().size() > 0) {
            int count = 0;
            try {
                database.beginTransactionNonExclusive();
                for (Product pro : GlobaDataHolder.getGlobaDataHolder().getProductList()) {
                    ContentValues values = new ContentValues();
                    values.put("CpnyCode", cpnyCode);
                    values.put("UserCode", user.getUserCode());
                    values.put("CustCode", custCode);
                    // This insert takes its date from Utils.getDay(), while the delete and load
                    // queries compare against Utils.getCurrentDay() after strftime. Both must
                    // resolve to the same calendar day for a later visit to find these rows.
                    values.put("VisitDate", Utils.getDay());
                    values.put("ProductCode", pro.getCode());
                    // Only the stock text is stored as Qty; the suggest value kept on each Product
                    // is not written to this table.
                    values.put("Qty", pro.getStock());
                    values.put("Note", "");
                    // New rows are marked status "N" and unsynced, as plain text.
                    values.put("Status", "N");
                    values.put("IsSync", "false");
                    long inserted = database.insert("OutletCountStock", null, values);
                    // SQLiteDatabase.insert returns -1 when a row fails, so count reflects only
                    // rows actually written.
                    if (inserted != -1) {
                        count++;
                        Log.i("kqua", "Newly inserted OutletCountStock row id: " + inserted);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                database.endTransaction();
            }

            // The shared list is cleared before navigating, so the next screen or customer does
            // not inherit these counts.
            if (count > 0) {
                GlobaDataHolder.getGlobaDataHolder().getProductList().clear();
                ((MainActivity) getActivity()).checkNextStep(customer, "");
            }
        } else {
            GlobaDataHolder.getGlobaDataHolder().getProductList().clear();
            ((MainActivity) getActivity()).checkNextStep(customer, "");
        }
    }

    /**
     * Handles re-selection of bottom-bar tabs. Each navigation call is wrapped because
     * getActivity() returns null once the fragment is detached, and the cast then throws
     * NullPointerException on the method call. The sync tab instead opens ProgressSyncDialog with
     * callbacks that toast success or failure.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(tabId -> {
                switch (tabId) {
                    case R.id.action_home:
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
                        SyncInterface syncInterface = new SyncInterface() {
                            @Override
                            public void onSyncSuccess() {
                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                            }

                            @Override
                            public void onSyncFail() {
                                MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                            }
                        };
                        ProgressSyncDialog syncDialog = ProgressSyncDialog.newInstance(syncInterface);
                        syncDialog.show(getFragmentManager(), "ProgressSyncDialog");
                        break;
                }
        });
    }

    /**
     * Reads every product code and name through the SQL kept in the CheckStock string resource.
     * String.format is given no arguments, so the text is used as written. Each call builds a new
     * adapter over the refreshed list and sets it on the RecyclerView.
     */
    private void loadProduct() {
        list.clear();

        try {
            database.beginTransaction();
            Cursor cur = database.rawQuery(String.format(getString(R.string.CheckStock)), null);
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String code = cur.getString(cur.getColumnIndexOrThrow("Code"));
                String name = cur.getString(cur.getColumnIndexOrThrow("Name"));

                // Inserting at index i keeps the list in cursor order, since the list was cleared
                // first.
                list.add(i, new Product(code, name));
            }

            database.setTransactionSuccessful();
            cur.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        adapter = new CheckQtyStockRecycleviewAdapter(getActivity(), list, new ProductInterface() {
            @Override
            public void onDeleteSelected(Product product) {
            }

            // The adapter passes the tapped product with its current stock and suggest text, which
            // seed the dialog. The price argument is not used here.
            @Override
            public void onProductSelected(Product product, String stock, String suggest, double price) {
                // Dialog enter stock and suggest
                if(isFirst == 0 ){
                    isFirst = 1;
                    CheckQtyInterface checkQtyInterface = new CheckQtyInterface() {
                        @Override
                        public void onQtyChecked(Product checkedProduct, String stock, String suggest, double padding, double price) {
                            isFirst = 0;
                            String stockDb = "";
                            String suggestDb = "";

                            // Parsing and reformatting normalises the entry, so "007" becomes "7"
                            // and "00" becomes "0". This normalising lets updateItem's "0" test
                            // catch every zero entry.
                            if(!stock.equalsIgnoreCase("")){
                                stockDb = String.valueOf(Integer.parseInt(stock));
                            } else {
                                stockDb = "";
                            }
                            if(!suggest.equalsIgnoreCase("")){
                                suggestDb = String.valueOf(Integer.parseInt(suggest));
                            } else {
                                suggestDb = "";
                            }

                            // A product already in the shared list is always passed to updateItem,
                            // so an empty or zero entry can remove it. A product not yet in the
                            // list is added only when some stock was entered. For example, opening
                            // an uncounted product and leaving stock blank changes nothing.
                            boolean found = false;
                            for(Product p : GlobaDataHolder.getGlobaDataHolder().getProductList()){
                                if(p.getCode().equalsIgnoreCase(checkedProduct.getCode()) ){
                                    updateItem(product, stockDb, suggestDb);
                                    found = true;
                                    break;
                                }
                            }

                            if(!found && !stock.equalsIgnoreCase("")){
                                updateItem(product, stockDb, suggestDb);
                            }
                            // Refreshes the rows so the adapter can show the updated counts.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onBack(){
                            isFirst = 0;
                        }
                    };

                    CheckQtyDialog invoiceDialog = CheckQtyDialog.newInstance(product, stock, suggest, checkQtyInterface);
                    invoiceDialog.show(getFragmentManager(), "CheckQtyDialog");
                }

            }

            @Override
            public void onPromotionSelected(String exc, String code) {

            }

            @Override
            public void onPromotionItemAndDiscSelected(String exc, String code, String type, String kind) {

            }
        });
        recyclerViewProduct.setAdapter(adapter);
    }

    /**
     * Keeps at most one entry per product code in the shared list, matching codes without regard
     * to case. An existing entry is removed when stock is "0" or empty. Otherwise it is replaced
     * by a new Product appended at the end, so an edited item moves to the back of the list. A
     * code not in the list is always appended, even with zero stock. Each branch returns right
     * after changing the list, so iteration never continues past a removal.
     */
    private void updateItem(Product product, String stock, String suggest) {
        if (GlobaDataHolder.getGlobaDataHolder().getProductList().size() > 0) {
            for (Product pro : GlobaDataHolder.getGlobaDataHolder().getProductList()) {
                if (pro.getCode().equalsIgnoreCase(product.getCode())) {
                    // Example: with the list [A:5], entering A as 0 leaves an empty list. Entering
                    // A as 3 with the list [A:5, B:2] gives [B:2, A:3].
                    if(stock.equalsIgnoreCase("0") || stock.equalsIgnoreCase("") ){
                        GlobaDataHolder.getGlobaDataHolder().getProductList().remove(pro);
                        return;
                    } else {
                        GlobaDataHolder.getGlobaDataHolder().getProductList().remove(pro);
                        Product prod = new Product();
                        prod.setCode(product.getCode());
                        prod.setName(product.getName());
                        prod.setStock(stock);
                        prod.setSuggest(suggest);
                        GlobaDataHolder.getGlobaDataHolder().getProductList().add(prod);
                        return;
                    }
                }
            }
            // Reached only when no entry matched the code in a non-empty list.
            Product prod = new Product();
            prod.setCode(product.getCode());
            prod.setName(product.getName());
            prod.setStock(stock);
            prod.setSuggest(suggest);
            GlobaDataHolder.getGlobaDataHolder().getProductList().add(prod);
        } else {
            Product prod = new Product();
            prod.setCode(product.getCode());
            prod.setName(product.getName());
            prod.setStock(stock);
            prod.setSuggest(suggest);
            GlobaDataHolder.getGlobaDataHolder().getProductList().add(prod);
        }
    }

    /**
     * Binds the views and creates the database handle and both lists that every later step in
     * onCreateView uses.
     */
    private void initView(View view) {
        cbChecked = (CheckBox) view.findViewById(R.id.cb_checked);
        // The box is unchecked before eventCheckbox attaches its listener, so this reset does not
        // trigger a filter or reload.
        cbChecked.setChecked(false);
        searchInput = (TextInputLayout) view.findViewById(R.id.search_input);
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        list = new ArrayList<>();
        listProductDb = new ArrayList<>();
        btnSave = (Button) view.findViewById(R.id.btn_save);
        recyclerViewProduct = (RecyclerView) view.findViewById(R.id.recycleview_product);
        // With a variable size and auto-measure on, the RecyclerView can resize as filtering
        // changes the number of rows.
        recyclerViewProduct.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewProduct.setLayoutManager(layoutManager);
        recyclerViewProduct.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Hides six of the activity's menu items for as long as this screen is shown.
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
