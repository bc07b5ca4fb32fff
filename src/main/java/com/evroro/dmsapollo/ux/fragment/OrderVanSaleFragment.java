/*
 * Van-sale product picking keeps a shared cart in step with the products list. loadProduct reads
 * the user's customer class and the company's products with prices, then builds a new
 * Order2VansaleRecycleviewAdapter whose callbacks lead back into this fragment. A product tap goes
 * to order(), which opens OrderQtyDialog. The dialog's answer goes to updateItem, which writes,
 * reprices or removes that product's paid line. The search box and the checkbox both work through
 * the adapter's filter, or reload the list from the database. custClassCode is set by loadProduct
 * and read by updateItem for the price, so the products must load before any line is priced.
 */
package com.evroro.dmsapollo.ux.fragment;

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
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.CheckQtyInterface;
import com.evroro.dmsapollo.interfaces.OnBackPressed;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.ProductInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.Order2VansaleRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.OrderQtyDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Product picking for a van-sale user's own order (stock issued to the van). The cart is the first
 * CartItem of GlobaDataHolder1, for the user's CustomerCode. Next leads to the confirmation of a
 * new order, or, when an existing order is edited, to the screen that saves it under its code.
 */
public class OrderVanSaleFragment extends Fragment implements OnBackPressed {
    /**
     * "true" or "false", matching the checkbox; it is put into the search filter key, and while it
     * is "true" an empty search shows the cart instead of reloading every product.
     */
    private String check = "false";
    /**
     * Decides in eventNext which screen follows: empty for a new order, otherwise the code of the
     * order being edited.
     */
    private String orderCode = "";
    /**
     * The class of the user's own customer record, read in loadProduct. If no Customer row
     * matches, it keeps its old value, at first "", and updateItem then prices every line at 0.
     */
    private String custClassCode = "";
    private TextInputLayout searchInput;
    private CheckBox cbChecked;
    private Button btnAccept;
    private RecyclerView recycleviewProduct;
    private Order2VansaleRecycleviewAdapter adapter;
    /**
     * The backing list handed to each new adapter; loadProduct clears and refills the same object.
     */
    private List<Product> list;
    private SQLiteDatabase database;
    /**
     * Read once in onCreate; its company, customer and user codes key every query and every cart
     * line.
     */
    private User user;
    /**
     * 1 while a quantity dialog is open, so a second one cannot open on top of it.
     */
    private int isFirst = 0;

    /**
     * An empty code starts a new order; otherwise the cart holds the order with this code.
     */
    public static OrderVanSaleFragment newInstance(String orderCode) {
        OrderVanSaleFragment fragment = new OrderVanSaleFragment();
        Bundle args = new Bundle();
        args.putString("orderCode", orderCode);
        fragment.setArguments(args);
        // Set directly as well as in the arguments; onCreate reads it back from the arguments,
        // which are what survive if the fragment is recreated.
        fragment.orderCode = orderCode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu would not run and the toolbar actions would stay
        // visible.
        setHasOptionsMenu(true);
        // Both checks keep the "" default when there is no code, so eventNext's isEmpty never sees
        // null.
        if (getArguments() != null && getArguments().getString("orderCode") != null) {
            orderCode = getArguments().getString("orderCode");
        }
        user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order2, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Tạo phiếu xuất kho");
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        // Order matters: initView creates the list, database and recycler that loadProduct uses,
        // and loadProduct creates the adapter that the search and checkbox listeners filter.
        initView(view);
        loadProduct();
        eventSearch();
        eventCheckbox();
        eventNext();
        return view;
    }

    /**
     * Same filter keys as the order screen: "M-1" lists the cart, "S-<check>-<text>" searches.
     */
    private void eventSearch() {
        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "bia" with the box unticked filters with "S-false-bia". Clearing
                // the text with the box ticked goes back to the cart; with it unticked, the whole
                // list reloads.
                if (s.length() > 0) {
                    adapter.getFilter().filter("S-" + check + "-" + s);
                } else if (check.equalsIgnoreCase("true")) {
                    adapter.getFilter().filter("M-1");
                } else {
                    // Builds a new adapter, which drops any filtering the old one held.
                    loadProduct();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void eventCheckbox() {
        cbChecked.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                check = "true";
                adapter.getFilter().filter("M-1");
            } else {
                check = "false";
                // Empties the adapter first, then reloads from the database, so the full product
                // list returns in place of the cart view.
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadProduct();
            }
        });
    }

    /**
     * The products and prices of the user's company (GetProductandPrice), shown at the price of
     * the class of the user's own customer record.
     */
    private void loadProduct() {
        // The list is reused across loads, so old rows are dropped before the query adds them
        // again.
        list.clear();
        try {
            // One non-exclusive transaction covers both reads. On any exception
            // setTransactionSuccessful is skipped and the error is only logged, so the list keeps
            // whatever rows were read before the failure.
            database.beginTransactionNonExclusive();
            // For a van user the cart's customer is the user's own customer record, so its class
            // sets the price for the whole order.
            Cursor cc = database.rawQuery("SELECT CustClassCode FROM Customer WHERE Code = ?", new String[]{String.valueOf(user.getCustomerCode())});
            if (cc.moveToFirst()) {
                custClassCode = cc.getString(0);
            }
            cc.close();
            // The GetProductandPrice resource is a format string; its placeholder becomes "?" so
            // that the company code is bound as a query argument.
            Cursor c = database.rawQuery(String.format(getString(R.string.GetProductandPrice), "?"), new String[]{String.valueOf(user.getCpnyCode())});
            while (c.moveToNext()) {
                Product product = new Product();
                product.setCpnyCode(user.getCpnyCode());
                product.setCode(c.getString(c.getColumnIndexOrThrow("Code")));
                product.setName(c.getString(c.getColumnIndexOrThrow("Name")));
                product.setDfltStkUnit(c.getString(c.getColumnIndexOrThrow("Unit")));
                // Stock units per box; updateItem multiplies boxes by it.
                product.setCnvtFact(c.getInt(c.getColumnIndexOrThrow("CnvtFact")));
                product.setPriceVAT(c.getDouble(c.getColumnIndexOrThrow("PriceVAT")));
                product.setWholePriceVAT(c.getDouble(c.getColumnIndexOrThrow("WholePriceVAT")));
                // Every product in this list is an ordinary item with no bottle.
                product.setType("I");
                product.setBottleCode("");
                list.add(product);
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // A fresh adapter on each load replaces the old one and its filter state. Its
        // ProductInterface sends quantity taps to order and delete taps to a confirmation dialog.
        adapter = new Order2VansaleRecycleviewAdapter(getActivity(), list, user.getCpnyCode(), custClassCode, new ProductInterface() {
            @Override
            public void onProductSelected(Product item, String qtyBox, String qtyOdd, double lineDiscInput) {
                order(item, qtyBox, qtyOdd, lineDiscInput);
            }

            // Left empty, so promotion taps do nothing on this screen.
            @Override
            public void onPromotionSelected(String idProduct, String catePromo) {
            }

            @Override
            public void onPromotionItemAndDiscSelected(String idProduct, String idPromo, String idDisc, String type) {
            }

            @Override
            public void onDeleteSelected(Product item) {
                YesNoDialog.newInstance("Bạn có chắc muốn xóa sản phẩm ra khỏi giỏ không?", "", new PopupInterface() {
                    @Override
                    public void yesOption() {
                        // Zero boxes and zero odd units make updateItem remove the product's line.
                        updateItem(item, 0, 0, 0, 0);
                        adapter.notifyDataSetChanged();
                        MsgUtils.showToast(getActivity(), 1, "Xóa thành công", MsgUtils.ToastLength.SHORT);
                    }

                    @Override
                    public void noOption() {
                    }

                    @Override
                    public void warnDialog() {
                    }

                    @Override
                    public void successDialog() {
                    }
                }, "Đồng ý", "Hủy bỏ").show(getParentFragmentManager(), "YesNoDialog");
            }
        });
        recycleviewProduct.setAdapter(adapter);
    }

    private void order(Product item, String qtyBox, String qtyOdd, double lineDiscInput) {
        // A second tap while the dialog is open is ignored, so only one dialog can show.
        if (isFirst != 0) {
            return;
        }
        isFirst = 1;
        OrderQtyDialog.newInstance(item, qtyBox, qtyOdd, lineDiscInput, new CheckQtyInterface() {
            @Override
            public void onQtyChecked(Product product, String box, String odd, double discInput, double discManual) {
                // Cleared on both the answer and onBack, so the next tap can open a dialog again.
                isFirst = 0;
                // Both discounts at -1 is the dialog's sign that the stock is short.
                if (discInput == -1 && discManual == -1) {
                    WarnDialog.newInstance("Thông báo", "Số lượng sản phẩm không đủ để đặt hàng", new PopupInterface() {
                        @Override
                        public void yesOption() {
                        }

                        @Override
                        public void noOption() {
                        }

                        @Override
                        public void warnDialog() {
                        }

                        @Override
                        public void successDialog() {
                        }
                    }).show(getParentFragmentManager(), "WarnDialog");
                    return;
                }
                // Empty fields count as zero. Example: box "2" and odd "" call updateItem with 2
                // and 0, and 0 and 0 would remove the line.
                updateItem(product, Integer.parseInt(box.isEmpty() ? "0" : box), Integer.parseInt(odd.isEmpty() ? "0" : odd), discInput, discManual);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onBack() {
                isFirst = 0;
            }
        }).show(getParentFragmentManager(), "OrderQtyDialog");
    }

    /**
     * Sets the product's paid line in the cart, as the order screen does: quantity in stock units
     * (boxes × CnvtFact + odd), the class price (RE retail, WS wholesale, else 0), the tax split
     * gross × 100 / (100 + rate), and the manual discount. Zero boxes and odd units remove the line.
     */
    private void updateItem(Product item, int qtyBox, int qtyOdd, double lineDiscInput, double lineDiscManual) {
        // The holder's cart list is shared, so the changes made here are what eventNext checks and
        // what later screens read.
        List<CartItem> carts = GlobaDataHolder1.getGlobaDataHolder().getCart();
        // The first cart is created only when needed and stamped with the user's company, the
        // user's own customer code and the user code as salesman.
        if (carts.isEmpty()) {
            CartItem cartItem = new CartItem();
            cartItem.setCpnyCode(user.getCpnyCode());
            cartItem.setCustCode(user.getCustomerCode());
            cartItem.setSalesman(user.getUserCode());
            cartItem.setList(new ArrayList<>());
            carts.add(cartItem);
        }
        List<CartItemDetail> lines = carts.get(0).getList();
        CartItemDetail line = null;
        for (CartItemDetail c : lines) {
            // Only the paid line (FreeItem "0") of the same product code matches, ignoring case,
            // so a free-gift line of that product is never overwritten.
            if (c.getProductCode().equalsIgnoreCase(item.getCode()) && c.getFreeItem().equalsIgnoreCase("0")) {
                line = c;
                break;
            }
        }
        if (qtyBox == 0 && qtyOdd == 0) {
            // When no line matched, line is null; with no null entries in the list, nothing is
            // removed and the cart stays as it was.
            lines.remove(line);
            return;
        }
        // Read before a new line is built, because the line stores the rate as its VAT and the tax
        // split below uses it.
        int taxRate = getTaxRate(item.getCode());
        if (line == null) {
            line = new CartItemDetail();
            line.setProductCode(item.getCode());
            line.setName(item.getName());
            line.setCpnyCode(user.getCpnyCode());
            line.setProductType("I");
            line.setParentProductCode("");
            line.setUnit(item.getDfltStkUnit());
            line.setVAT(String.valueOf(taxRate));
            // The warehouse location comes from the user's customer code, like the cart's
            // customer.
            line.setWhseLoc(getWhseloc());
            line.setFreeItem("0");
            line.setIsPromotion("false");
            line.setDiscID("");
            line.setDiscSeq("");
            line.setBottleCode("");
            lines.add(line);
        }
        // Any class other than RE or WS keeps the price at 0, and then every amount on the line is
        // 0.
        double price = 0;
        if (custClassCode.equalsIgnoreCase("RE")) {
            price = item.getPriceVAT();
        } else if (custClassCode.equalsIgnoreCase("WS")) {
            price = item.getWholePriceVAT();
        }
        // Example: 2 boxes at CnvtFact 24 plus 3 odd units give qty 51.
        int qty = qtyBox * item.getCnvtFact() + qtyOdd;
        // Example: qty 51 at price 10,000 and rate 10 gives a gross of 510,000 and 51,000,000 /
        // 110 ≈ 463,636.36 before Utils.roundTo with 2; the tax below is the gross minus this.
        double txbAmt = Utils.roundTo(qty * price * 100 / (taxRate + 100), 2);
        line.setQtyBox(String.valueOf(qtyBox));
        line.setQtyOdd(String.valueOf(qtyOdd));
        line.setQty(String.valueOf(qty));
        line.setUnitRate(String.valueOf(item.getCnvtFact()));
        line.setCnvtfact(String.valueOf(item.getCnvtFact()));
        line.setPriceVAT(String.valueOf(price));
        line.setTotal(qty * price);
        line.setTxbAmt(txbAmt);
        line.setTaxAmt(qty * price - txbAmt);
        line.setOrigAmt(qty * price);
        // The automatic discount fields are reset to zero on every update, while the dialog's
        // manual discount is kept.
        line.setLineDisc("0");
        line.setLineDiscPercent("0");
        line.setLineDiscPercentManual("0");
        line.setLineDiscManual(String.valueOf(lineDiscManual));
        line.setLineDiscInput(lineDiscInput);
        // Only the manual discount is taken off the amount; lineDiscInput is stored as entered.
        line.setAmount(qty * price - lineDiscManual);
    }

    /**
     * Gives the TaxRate of the last row returned, or 0 when there is no row or the query fails.
     */
    private int getTaxRate(String productCode) {
        int taxRate = 0;
        try {
            Cursor c = database.rawQuery(String.format(getString(R.string.GetTaxRate), "?"), new String[]{productCode});
            while (c.moveToNext()) {
                taxRate = c.getInt(c.getColumnIndexOrThrow("TaxRate"));
            }
            c.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        }
        return taxRate;
    }

    /**
     * Gives the CodeLoc of the last row for the user's customer code, or "" when there is none or
     * the query fails.
     */
    private String getWhseloc() {
        String code = "";
        try {
            Cursor c = database.rawQuery(String.format(getString(R.string.GetWhseloc), "?"), new String[]{String.valueOf(user.getCustomerCode())});
            while (c.moveToNext()) {
                code = c.getString(c.getColumnIndexOrThrow("CodeLoc"));
            }
            c.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        }
        return code;
    }

    private void eventNext() {
        btnAccept.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                List<CartItem> carts = GlobaDataHolder1.getGlobaDataHolder().getCart();
                // A missing cart or a cart with no lines stops here with a toast, so the next
                // screens always get at least one line.
                if (carts.isEmpty() || carts.get(0).getList().isEmpty()) {
                    MsgUtils.showToast(getActivity(), 1, "Đơn hàng trống", MsgUtils.ToastLength.SHORT);
                    return;
                }
                Fragment next = orderCode.isEmpty() ? OrderValidateVansaleFragment.newInstance() : OrderSaveValidateVansaleFragment.newInstance(orderCode);
                // On the back stack, so back from the next screen returns here with the cart
                // intact. commitAllowingStateLoss still commits if the activity state was already
                // saved.
                getParentFragmentManager().beginTransaction().replace(R.id.content, next).addToBackStack(null).commitAllowingStateLoss();
            }
        });
    }

    private void initView(View view) {
        list = new ArrayList<>();
        // The same local database file that the data is synced into.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        searchInput = view.findViewById(R.id.search_input);
        cbChecked = view.findViewById(R.id.cb_checked);
        btnAccept = view.findViewById(R.id.btn_accept);
        // This screen has no cancel button; back or the arrow leaves it.
        view.findViewById(R.id.btn_cancle).setVisibility(View.GONE);
        recycleviewProduct = view.findViewById(R.id.recycleview_product);
        recycleviewProduct.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycleviewProduct.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Back, the arrow's or the phone's, drops the cart and returns to the van orders.
     */
    @Override
    public void onBackPressed() {
        GlobaDataHolder1.getGlobaDataHolder().getCart().clear();
        ((MainActivity) getActivity()).onListOrderSalesmanSelected();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // All six menu actions are hidden, so the toolbar shows none of them on this screen.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
