package com.evroro.dmsapollo.ux.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.GlobaDataHolder1;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.AR_CustomerHistory;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerDistance;
import com.evroro.dmsapollo.entities.DiscBreaks;
import com.evroro.dmsapollo.entities.DiscGroup;
import com.evroro.dmsapollo.entities.DiscItems;
import com.evroro.dmsapollo.entities.DiscSeqs;
import com.evroro.dmsapollo.entities.OM_DiscSeq_Opt;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.ProductGift;
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.entities.PromotionQty;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.PromotionCInterface;
import com.evroro.dmsapollo.interfaces.SelectPromotionInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.Order1RecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.OrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.PromotionCDialog;
import com.evroro.dmsapollo.ux.dialog.SelectPromotionDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the working lists for one order screen. The static fields outlive the instance and are
 * shared by every instance, so a second screen overwrites the first one's session codes and
 * listSale.
 */
public class Order1Fragment extends Fragment {
    /**
     * Session codes copied from SaveData in initView. custCode, cpnyCode and custClassCode fill
     * the SQL arguments of most lookups and are stamped on new lines. custCode is also compared
     * with the customer passed to newInstance to detect a check-in that no longer matches.
     */
    public static String custClassCode, name, sessionNbr, cpnyCode, code, custCode;
    /**
     * Rows of the ProductGift table loaded by checkSale. getCart runs promotion logic for a
     * product only while this list is non-empty, and only for entries whose code equals that
     * product's code.
     */
    public static List<ProductGift> listSale;
    /**
     * Document-level discount sequences for today, for the customer or its class and for the
     * company. getDocummentDisc fills it before getCart reads it.
     */
    public List<DiscSeqs> listDoc;
    /**
     * Gift options collected by CheckQty when a line promotion offers more than one gift and the
     * user must choose. A new list is created for each break that yields gifts.
     */
    public List<Product> listC;
    /**
     * Same role as listC, but filled by CheckAmount for value breaks.
     */
    public List<Product> listC1;
    public ImageView pickDate;
    public TextView txtName, txtAddress, txtCode;
    public double lat, lng, accuracy;
    /**
     * Shown when saveOrder starts writing. It is cancelled when the header or a detail insert
     * returns -1, and when insertOrderDetail finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Loaded in onCreate. initView reads the customer, session, company, name and class codes from
     * it, so onCreate must have run before onCreateView.
     */
    private SaveData saveData;
    private RecyclerView recyclerViewProductBottle, recyclerViewProductGift, recycleviewProduct;
    /**
     * Opened in initView and used by every query. Each helper wraps its work in
     * beginTransactionNonExclusive and closes it in finally; a helper called inside another
     * helper's transaction becomes a nested transaction.
     */
    private SQLiteDatabase database;
    /**
     * Active user from SettingsMy. Its user code becomes the salesman and part of the new order
     * code, and it filters the rows read by getOrder and removed by deleteOrder.
     */
    private User user;
    /**
     * Wired in event(); starts the save flow.
     */
    private Button btnNext;
    /**
     * Containers for the gift and bottle lists; showRecycleView hides each one when its list is
     * empty.
     */
    private View viewGift, viewBottle;
    /**
     * dateWrapper holds the ship date written into the order and noteInput holds the order note;
     * both values are trimmed when saved.
     */
    private TextInputLayout dateWrapper, noteInput;
    /**
     * txtSum shows the gross amount, txtSub the summed discounts and txtTotal the amount after
     * discounts, all set by setData. txtWarnDate appears when Next is pressed with no ship date.
     */
    private TextView txtSub, txtTotal, txtSum, txtWarnDate;
    private Order1RecycleviewAdapter adapter2, adapter1; // bottle, gift
    private OrderRecycleviewAdapter adapter; // purchase
    /**
     * Customer passed to newInstance. It is kept only in this field, not in the arguments bundle,
     * and initView reads its code, name and address for the header.
     */
    private Customer customer;
    /**
     * The code of the order being edited, which the save replaces; empty for a new order.
     */
    private String orderCode = "";
    /**
     * Scratch list refilled by each GetBottleCode or GetBottleCode1 call with the product rows
     * found for one bottle lookup.
     */
    private List<Product> listBottle;
    /**
     * Gift rows for the break being processed in CheckQty or CheckAmount; cleared before each
     * load.
     */
    private List<PromotionQty> freeItemList;
    /**
     * Purchased lines (not free, type "I") that showRecycleView shows in the main list. getCart
     * clears it before each rebuild.
     */
    private List<CartItemDetail> listPurchase;
    /**
     * Bottle lines merged by product code for display. It holds copies, so edits to these entries
     * do not reach the shopping list.
     */
    private List<CartItemDetail> listBottle1;
    /**
     * Free lines merged by product code for display. It is also searched when a bottle line is
     * merged, so the gift's quantity can be added to the bottle.
     */
    private List<CartItemDetail> listGift;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    /**
     * One customer type (0, 1 or 2) per entry of lstSelectProductGift, added in the same order.
     * checkTypeOfPromotions reads both lists with the same index.
     */
    private List<Integer> lstTypeOfCust;
    /**
     * ProductGift rows read after the promotion selection. getTypeOfCust and checkTypeOfPromotions
     * walk it, and removePromotionsFromArr takes entries out of it.
     */
    private List<ProductGift> lstSelectProductGift;
    /**
     * Break rows for the line promotion being checked; CheckQty and CheckAmount clear and refill
     * it. Inside some blocks, getCart declares local lists with the same name, which hide this
     * field there.
     */
    private List<PromotionQty> promotionQtyList;

    /**
     * Creates the screen for a new order. The arguments bundle stays empty and the customer lives
     * only in the instance field; orderCode stays empty, so the save inserts a fresh order.
     */
    public static Order1Fragment newInstance(Customer customer) {
        Order1Fragment fragment = new Order1Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.customer = customer;
        return fragment;
    }

    /**
     * Creates the screen for editing an existing order. The code reaches replaceOrder, which
     * restores stock and deletes the old rows before the new order is written, and it reaches
     * onShipSelected for a van sale.
     */
    public static Order1Fragment newInstance(Customer customer, String orderCode) {
        Order1Fragment fragment = newInstance(customer);
        fragment.orderCode = orderCode;
        return fragment;
    }

    /**
     * Enables the options menu so onPrepareOptionsMenu can hide the actions. Loads the user and
     * the saved session data that initView depends on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
        saveData = SettingsMy.getSaveData();
    }

    /**
     * Inflates the layout and adjusts the host activity's title, step indicator, toolbar and back
     * button, then runs the setup chain. The host must be a MainActivity, or the casts throw
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the product, gift and bottle lists, the date and note inputs and the
        // totals that initView looks up by id.
        View view = inflater.inflate(R.layout.fragment_order1, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Đặt Hàng 3");
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).step.setText("5");
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // Going back undoes what getCart added. The shopping list is emptied, bottle and free
            // lines are dropped from the first cart of GlobaDataHolder1 so the previous step sees
            // only purchased items, and the promotion-choice and group lists are cleared.
            @Override
            public void onSingleClick(View v) {
                // Emptied because getCart rebuilds it from GlobaDataHolder1 every time this screen
                // is created.
                GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();
                List<CartItemDetail> tmp = GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList();
                // Removal goes through the iterator because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException. Entry 0 of getCart() is
                // assumed to exist and be a CartItem; if it is empty, get(0) throws.
                for (Iterator<CartItemDetail> iterator = tmp.iterator(); iterator.hasNext(); ) {
                    CartItemDetail value = iterator.next();
                    // Keeps only lines that are neither bottles ("B") nor free gifts ("1").
                    // getProductType and getFreeItem must be non-null on every line, or
                    // equalsIgnoreCase throws a NullPointerException.
                    if (value.getProductType().equalsIgnoreCase("B") || value.getFreeItem().equalsIgnoreCase("1")) {
                        iterator.remove();
                    }
                }
                // Clearing these makes the next visit rebuild promotion choices and discount
                // groups from scratch instead of appending to stale ones.
                GlobaDataHolder.getGlobaDataHolder().getPromotionCList().clear();
                GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().clear();
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        // setTab only touches the activity. initView must run before the rest: it creates every
        // list, opens the database and sets the static codes that getDocummentDisc and checkSale
        // use in their queries. getCart then relies on listDoc and listSale being loaded.
        setTab();
        initView(view);
        getDocummentDisc();
        checkSale();
        // Starts the promotion chain. The lists and totals on screen are filled at its end,
        // possibly only after one or more dialogs have been answered.
        getCart();
        // Runs right after getCart returns, so the ship-date default and picker are ready even
        // while promotion dialogs are still open.
        setDate();
        event();

        // custCode comes from the saved session and customer from newInstance. A null customer or
        // a different code means the check-in state no longer matches this order, so a warning
        // offers a way back to the start of the sale.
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

                // Confirming the warning clears the same global state as the back handler, then
                // returns to the sales screen through onSaleSelected with the argument "0".
                @Override
                public void warnDialog() {
                    GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();

                    // Entry 0 of GlobaDataHolder1's cart must exist here as well, or get(0)
                    // throws.
                    List<CartItemDetail> tmp = GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList();
                    for (Iterator<CartItemDetail> iterator = tmp.iterator(); iterator.hasNext(); ) {
                        CartItemDetail value = iterator.next();
                        if (value.getProductType().equalsIgnoreCase("B") || value.getFreeItem().equalsIgnoreCase("1")) {
                            iterator.remove();
                        }
                    }
                    GlobaDataHolder.getGlobaDataHolder().getPromotionCList().clear();
                    GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().clear();
                    ((MainActivity) getActivity()).onSaleSelected("0");
                }
            }).show(getParentFragmentManager(), "WarnDialog");
        }


        return view;
    }


    /**
     * Hides six toolbar actions defined by the host activity's menu. findItem must find each id,
     * or setVisible throws.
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


    /**
     * Reloads the static listSale from the ProductGift table. On a query error a Toast shows the
     * message, and the list keeps whatever rows were read before the failure.
     */
    public void checkSale() {
        try {
            listSale.clear();
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery("SELECT * FROM ProductGift", null);
            // Rows are visited by index with moveToPosition. A missing column makes
            // getColumnIndexOrThrow throw, which ends in the catch.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ProductGift productGift = new ProductGift();
                productGift.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                productGift.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                productGift.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                productGift.setDiscClass(cursor.getString(cursor.getColumnIndexOrThrow("DiscClass")));
                productGift.setDiscType(cursor.getString(cursor.getColumnIndexOrThrow("DiscType")));
                productGift.setBreakby(cursor.getString(cursor.getColumnIndexOrThrow("Breakby")));
                productGift.setProAplForItem(cursor.getString(cursor.getColumnIndexOrThrow("ProAplForItem")));
                productGift.setDiscFor(cursor.getString(cursor.getColumnIndexOrThrow("DiscFor")));

                listSale.add(productGift);
            }
            // The transaction only reads, so marking it successful changes no data; endTransaction
            // in finally runs either way.
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();

        } finally {
            database.endTransaction();
        }
    }

    /**
     * If GetSelectedPromotion returns rows, SelectPromotionDialog is shown for the customer and
     * company, and both save and cancel continue with getProductGiftAfterSelect. Otherwise the
     * lists and totals are shown at once, without the customer-type filtering.
     */
    private void createSelectedPromotionDialog() {
        if (checkExistPromotion()) {
            SelectPromotionDialog.newInstance(custCode, cpnyCode, new SelectPromotionInterface() {
                // Picking an entry in the dialog needs no action here; only save or cancel moves
                // the flow on.
                @Override
                public void onPromotionSelected(int promotionSelectedNumber
                        , PromotionC promotionSelected
                        , boolean isChecked) {

                }

                @Override
                public void onSave() {

                    getProductGiftAfterSelect();
                }

                @Override
                public void onCancel() {
                    // Cancelling continues the same way as saving, so the flow does not stall in
                    // this dialog.
                    getProductGiftAfterSelect();
                }
            }).show(getParentFragmentManager(), "SelectPromotionDialog");
        } else {
            showRecycleView();
            setData();
        }
    }


    /**
     * Returns true when the GetSelectedPromotion resource query yields at least one row. A failed
     * query shows a Toast and returns false, which sends createSelectedPromotionDialog straight to
     * the display.
     */
    private boolean checkExistPromotion() {
        boolean val = false;
        try {
            database.beginTransactionNonExclusive();
            Cursor selectPromotionCursor = database.rawQuery(getActivity().getString(R.string.GetSelectedPromotion)
                    , null);
            if (selectPromotionCursor.getCount() > 0) {
                selectPromotionCursor.moveToPosition(0);
                val = true;
            } else {
                val = false;
            }
            database.setTransactionSuccessful();
            selectPromotionCursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();

        } finally {
            database.endTransaction();
        }
        return val;
    }

    /**
     * Rebuilds the cart from the global holders, applies line, group, bundle and document
     * promotions, then asks for the promotion choices or refreshes the product gifts.
     */
    private void getCart() {

        // Everything getCart derives is cleared first, so a repeated call starts from the raw
        // cart. The discount-group list is not cleared here; the back handler, the warning handler
        // and a completed checkout clear it.
        GlobaDataHolder.getGlobaDataHolder().getPromotionCList().clear();
        listPurchase.clear();
        listGift.clear();
        listBottle1.clear();

        // listN keeps every detail of every cart before the shopping list is cleared and rebuilt,
        // so each detail can be re-added one at a time.
        List<CartItemDetail> listN = new ArrayList<>();

        GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();

        // The CartItem objects themselves are added, and listN holds the original detail objects.
        // Discounts written to lines found through the shopping list are therefore the same values
        // that setData and the document pass later read from GlobaDataHolder1's first cart.
        for (CartItem c : GlobaDataHolder1.getGlobaDataHolder().getCart()) {
            GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(c);
            listN.addAll(c.getList());
        }

        // The first entry's list is emptied and every collected detail is re-added to it, so lines
        // from all carts end up in one list. The later carts keep their own lists as well.
        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().clear();
        for (CartItemDetail detail : listN) {
            int qty = 0;
            GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().add(detail);

            // Promotion logic runs only when ProductGift had rows; without any, a detail only gets
            // its bottle line.
            if (listSale.size() > 0) {

                // check Bottle code
                if (detail.getBottleCode() != null) {
                    GetBottleCode(detail.getBottleCode(), detail.getProductCode(),
                            Integer.parseInt(detail.getQtyBox()),
                            Integer.parseInt(detail.getQtyOdd()),
                            detail.getProductCode(), Integer.parseInt(detail.getUnitRate()),
                            0, 0, 0);
                }

                // promotion
                for (ProductGift p : listSale) {

                    // A ProductGift row applies when its code equals the line's product code. One
                    // product can match several rows, each for a different promotion, and each is
                    // processed in turn.
                    if (p.getCode().equalsIgnoreCase(detail.getProductCode())) {

                        // A Product carrying the line's code, quantities and VAT price is built
                        // for the promotion helpers. Stock holds the box count and suggest holds
                        // the odd units, both as strings.
                        Product product = new Product();
                        product.setCode(detail.getProductCode());
                        product.setBottleCode(detail.getBottleCode());
                        product.setName(detail.getName());
                        product.setType("I");
                        product.setDfltStkUnit(detail.getUnit());
                        product.setCnvtFact(Integer.parseInt(detail.getUnitRate()));
                        product.setVat(detail.getVAT());
                        product.setTotalQty(detail.getQty());
                        product.setStock(detail.getQtyBox());
                        product.setSuggest(detail.getQtyOdd());
                        product.setPriceVAT(Double.parseDouble(detail.getPriceVAT()));

                        // check promotion line
                        if (p.getDiscType().equalsIgnoreCase("L")) {

                            if (p.getBreakby().equalsIgnoreCase("Q")) {

                                // Quantity in the smallest unit: boxes times the unit rate plus
                                // odd units. For example, 2 boxes of 24 plus 5 gives 53.
                                qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
                                // CheckQty's ApplyFor, DiscType and ProductCodeProduce parameters
                                // receive ProAplForItem, DiscFor and DiscClass, in that order.
                                CheckQty(product, p.getDiscID(), p.getDiscSeqID(), qty,
                                        detail.getQtyBox(), detail.getQtyOdd(), Double.parseDouble(detail.getPriceVAT()),
                                        p.getProAplForItem(), p.getDiscFor(), p.getDiscClass());

                            } else {

                                qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
                                // Line value before discounts; for example, 53 units at 10,000
                                // gives 530,000. CheckAmount's cnvrt, promotionType and type
                                // parameters then receive DiscFor, ProAplForItem and DiscClass, an
                                // order that differs from CheckQty's.
                                double amt = qty * Double.parseDouble(detail.getPriceVAT());

                                // ct function từng sp
                                CheckAmount(product, amt, p.getDiscID(), p.getDiscSeqID(), qty,
                                        detail.getQtyBox(), detail.getQtyOdd(), Double.parseDouble(detail.getPriceVAT()),
                                        p.getDiscFor(), p.getProAplForItem(), p.getDiscClass());
                            }
                        }

                        // check promotion group
                        else {
                            // Group promotions collect a quantity when Breakby is "Q" and a value
                            // otherwise. updateDiscGroup sums them per discount id and sequence.
                            if (p.getBreakby().equalsIgnoreCase("Q")) {

                                qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());

                                // Quantity break: the quantity goes in and the amount stays 0. The
                                // line ref is empty because the breaks are looked up later at
                                // group level.
                                updateDiscGroup(p.getDiscID(), p.getDiscSeqID(), product, qty, 0,
                                        "", p.getBreakby(), p.getDiscClass(), p.getProAplForItem(),
                                        p.getDiscFor());
                            } else {
                                qty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
                                double amt = qty * Double.parseDouble(detail.getPriceVAT());
                                // Value break: the amount goes in and the quantity stays 0.
                                updateDiscGroup(p.getDiscID(), p.getDiscSeqID(), product, 0, amt,
                                        "", p.getBreakby(), p.getDiscClass(), p.getProAplForItem(),
                                        p.getDiscFor());
                            }
                        }
                    }
                }
            } else {
                // check bottle code
                if (detail.getBottleCode() != null) {
                    GetBottleCode(detail.getBottleCode(), detail.getProductCode(),
                            Integer.parseInt(detail.getQtyBox()),
                            Integer.parseInt(detail.getQtyOdd()),
                            detail.getProductCode(), Integer.parseInt(detail.getUnitRate()),
                            0, 0, 0);
                }
            }
        }

        // promotion group
        List<DiscGroup> discGroupList = GlobaDataHolder.getGlobaDataHolder().getDiscGroupList();

        if (discGroupList.size() > 0) {

            // total carries the quantity still available for the next break and totalAmt the
            // value; each branch resets the one it uses before use.
            int total = 0;
            double totalAmt = 0;

            // Discount bundle và item
            for (DiscGroup discGroup : discGroupList) {

                // Bundle classes BB, CB and TB. A bundle counts only when every bundle item is
                // present, and the number of complete sets decides which breaks apply.
                if (discGroup.getDiscClass().equalsIgnoreCase("BB")
                        || discGroup.getDiscClass().equalsIgnoreCase("CB")
                        || discGroup.getDiscClass().equalsIgnoreCase("TB")) {

                    // Starts from a very large value, so the first item's set count always becomes
                    // the minimum.
                    total = 999999999;

                    // check level
                    int level = 0;
                    //  For bundle items

                    // find qty min
                    for (DiscItems discItems : getListDiscItem(discGroup, "B")) {
                        // For each bundle item, the matching product's total quantity is divided
                        // by the bundle size in the smallest unit; for example, 50 units against a
                        // bundle of 2 boxes of 12 gives 2 sets. total keeps the smallest set count
                        // over all items, and level counts the items found with at least one set.
                        for (Product product : discGroup.getList()) {
                            int qty = Integer.parseInt(product.getTotalQty()) / (discItems.getBundleQty() * discItems.getCnvtFact());

                            if (qty > 0 && product.getCode().equalsIgnoreCase(discItems.getProductCode())) {
                                if (qty < total)
                                    total = qty;
                                level++;
                                break;
                            }
                        }
                    }

                    // The bundle is applied only when every bundle item was found. With 3 items
                    // and only 2 present, level is 2 and nothing is given.
                    if (level == getListDiscItem(discGroup, "B").size()) {
                        // Get List Level
                        List<DiscBreaks> listLevel = getListDiscBreak(discGroup);

                        // getListDiscBreak returns null rather than an empty list when the group
                        // has no break rows.
                        if (listLevel != null) {
                            // Breaks are tried in the order the query returns them. Each satisfied
                            // break uses up k times its quantity, so a later break only sees the
                            // leftover sets.
                            for (DiscBreaks breaks : listLevel) {

                                if ((total - Integer.parseInt(breaks.getBreakQty())) >= 0 && total >=
                                        Integer.parseInt(breaks.getBreakQty())) {
                                    // Number of times the break fits: 5 sets with a break of 2
                                    // gives k = 2, leaving 1 set for the next break.
                                    int k = (total / Integer.parseInt(breaks.getBreakQty()));

                                    // A DiscAmt text of exactly "0.0" skips the discount and
                                    // leaves only the gift lookup below.
                                    if (!breaks.getDiscAmt().equalsIgnoreCase("0.0")) {
                                        // DiscFor "A" spreads a fixed amount, k times DiscAmt,
                                        // over the bundle items by their share of the bundle size.
                                        // Any other value applies BreakAmt as a percent of each
                                        // item's price.
                                        if (discGroup.getDiscFor().equalsIgnoreCase("A")) {

                                            // bundle
                                            int sum_item = sumItem(breaks);

                                            // list items
                                            List<DiscItems> list = getListDiscItem(discGroup, "B");

                                            // discount_percent is an int, so the compound addition
                                            // of a double share truncates. With three equal items
                                            // the first two reach 33 and then 66, and the last
                                            // item receives the remaining 34 percent.
                                            int discount_percent = 0;

                                            for (int j = 0; j < list.size(); j++) {

                                                // Every item except the last gets k × DiscAmt × its
                                                // bundle share; the last gets the rest. For example,
                                                // bundle sizes 1 and 3 (sum 4), k 2 and DiscAmt
                                                // 10,000 give the first item 25 percent (5,000) and
                                                // the last 75 percent (15,000), so the parts add up
                                                // to the whole.
                                                if (j == list.size() - 1) {
                                                    // cong thuc lấy phần trăm
                                                    double discount_amt = k * Double.parseDouble(breaks.getDiscAmt())
                                                            * (100 - discount_percent) / 100;
                                                    // Amounts are rounded to two decimals before being
                                                    // added to the line's group discount.
                                                    discount_amt = Utils.roundTo(discount_amt, 2);

                                                    updateGroupDisc(list.get(j).getProductCode(), discount_amt, 0,
                                                            breaks);
                                                } else {
                                                    // Share of the bundle in percent, computed in double
                                                    // so that 1 of 4 gives 25.0 rather than 0. The
                                                    // divisor comes from the GetTotalQtyItem query
                                                    // through sumItem.
                                                    double discount_amt = ((double) list.get(j).getBundleQty() / sum_item) * 100;
                                                    double amt1 = Utils.roundTo(k * Double.parseDouble(breaks.getDiscAmt())
                                                            * discount_amt / 100, 2);
                                                    updateGroupDisc(list.get(j).getProductCode(), amt1, 0,
                                                            breaks);
                                                    discount_percent += discount_amt;
                                                }
                                            }
                                        } else {
                                            // List items bundle
                                            List<DiscItems> itemsList = getListDiscItem(discGroup, "B");

                                            // Percent case: each bundle item's base is k sets ×
                                            // its VAT price × its bundle size, and BreakAmt is the
                                            // percent. For example, k 2, price 10,000 and bundle 3
                                            // give 60,000, and a BreakAmt of 5 gives 3,000.
                                            // BreakAmt is also stored as the line's group discount
                                            // percent.
                                            for (int j = 0; j < itemsList.size(); j++) {
                                                double s = k * getPriceProduct(itemsList.get(j).getProductCode())
                                                        * itemsList.get(j).getBundleQty();
                                                double discount_amt = Utils.roundTo(s * Double.parseDouble(breaks.getBreakAmt()) / 100,
                                                        2);
                                                updateGroupDisc(itemsList.get(j).getProductCode(), discount_amt,
                                                        Double.parseDouble(breaks.getBreakAmt()), breaks);
                                            }
                                        }
                                    }

                                    // Gift rows for this break's line ref. The method returns an
                                    // empty list, never null, when there are none.
                                    List<PromotionQty> promotionQtyList = getListDiscFreeAllItem(discGroup, breaks);

                                    // Gift options held back for the user when the group lets the
                                    // customer choose one of several gifts.
                                    List<Product> productList = new ArrayList<>();
                                    if (promotionQtyList.size() > 0) {
                                        for (PromotionQty p : promotionQtyList) {
                                            Product product = new Product();
                                            product.setCode(p.getGiftProduct());
                                            product.setName(p.getNameProduct());
                                            product.setCnvtFact(p.getCnvtFact());
                                            product.setType(p.getType());
                                            product.setBottleCode(p.getBottleCode());
                                            product.setDfltStkUnit(p.getUnit1());
                                            product.setTotalQty(String.valueOf(p.getQty()));

                                            // Gift quantity in the smallest unit for k breaks.
                                            // When the gift unit equals FromUnit, the quantity is
                                            // multiplied by the conversion factor; for example, 1
                                            // box of 24 with k 2 gives 48, stored as 2 boxes and 0
                                            // odd.
                                            int totalQty = 0;
                                            if (p.getGiftUnit().equalsIgnoreCase(p.getFromUnit())) {
                                                totalQty = k * p.getQty() * p.getCnvtFact();
                                            } else {
                                                totalQty = k * p.getQty();
                                            }

                                            // Boxes and odd units come from dividing by the gift's
                                            // conversion factor, which must be non-zero or the
                                            // division throws ArithmeticException.
                                            int stk = totalQty / p.getCnvtFact();
                                            int odd = totalQty % p.getCnvtFact();

                                            product.setStock(String.valueOf(stk));
                                            product.setSuggest(String.valueOf(odd));
                                            product.setLineRef(p.getLineref());
                                            product.setDiscID(p.getDiscID());
                                            product.setDiscSeqId(p.getDiscSeqID());
                                            product.setQtyGift(totalQty);

                                            // ProAplForItem "C" with more than one gift row means
                                            // the customer picks one, so the option is kept for
                                            // the dialog. Otherwise every gift row becomes a free
                                            // line right away, together with its bottle line.
                                            if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1)
                                                productList.add(product);
                                            else {
                                                // The free line's parent is the group's product
                                                // code, which is the code of the product that
                                                // created the group.
                                                addFreeItemDiscGroup(product, stk, odd, p, "", discGroup.getProductCode());

                                                // GetBottleCode1 looks up the gift product's bottle
                                                // and adds it with the gift's own code as parent and
                                                // the gift's box and odd quantities.
                                                GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                                        Integer.parseInt(product.getSuggest()), product.getCode(), product.getCnvtFact(),
                                                        Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), 0);
                                            }
                                        }

                                        // One PromotionC of type "G" per break collects the
                                        // options; showPromotionGroup offers it when Next is
                                        // pressed. Its name lists the group's products as
                                        // quantity, unit and name.
                                        if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1) {
                                            PromotionC promotionC = new PromotionC();
                                            String s1 = "";
                                            for (Product product : discGroup.getList()) {

                                                // Lines after the first are joined with a newline,
                                                // so the dialog shows one product per row.
                                                if (s1.equalsIgnoreCase("")) {
                                                    s1 = product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                            + product.getName();
                                                } else {
                                                    s1 = s1 + "\n" + product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                            + product.getName();
                                                }
                                            }
                                            promotionC.setName(s1);
                                            promotionC.setListProductPromotion(productList);
                                            promotionC.setProductSelected("");
                                            promotionC.setType("G");

                                            GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                                        }
                                    }
                                    // The quantity used by this break is removed; for example, 5
                                    // sets minus 2 × 2 leaves 1 for the next break.
                                    total = total - (Integer.parseInt(breaks.getBreakQty()) * k);
                                }
                            }
                        }
                    }
                } else {

                    // For item
                    if (discGroup.getDiscClass().equalsIgnoreCase("CI")
                            || discGroup.getDiscClass().equalsIgnoreCase("TI")
                            || discGroup.getDiscClass().equalsIgnoreCase("II")) {
                        // Item classes CI, TI and II total the group's products that match a disc
                        // item. Other classes get no group treatment.
                        if (discGroup.getBreakby().equalsIgnoreCase("Q")) {
                            // Quantity basis: a product counts its total units when the disc
                            // item's unit equals the product's stock unit, and otherwise only its
                            // whole boxes from getStock. For example, 2 boxes and 5 odd count as
                            // 2.
                            total = 0;
                            for (DiscItems discItems : getListDiscItem(discGroup, "I")) {
                                for (Product product : discGroup.getList()) {
                                    if (product.getCode().equalsIgnoreCase(discItems.getProductCode())) {
                                        int total_qty = 0;
                                        if (discItems.getUnit().equalsIgnoreCase(product.getDfltStkUnit())) {
                                            total_qty = Integer.parseInt(product.getTotalQty());
                                        } else {
                                            total_qty = Integer.parseInt(product.getStock());
                                        }

                                        total = total + total_qty;

                                        break;
                                    }
                                }
                            }
                        } else {
                            // amount
                            totalAmt = 0;
                            for (DiscItems discItems : getListDiscItem(discGroup, "I")) {
                                for (Product product : discGroup.getList()) {
                                    if (product.getCode().equalsIgnoreCase(discItems.getProductCode())) {
                                        totalAmt = totalAmt + getAmountProduct(product);
                                        break;
                                    }
                                }
                            }
                        }

                        // Get List Level
                        List<DiscBreaks> listLevel = getListDiscBreak(discGroup);

                        // With no break rows, the group gets neither discount nor gifts.
                        if (listLevel != null) {
                            if (discGroup.getBreakby().equalsIgnoreCase("Q")) {

                                for (DiscBreaks breaks : listLevel) {

                                    // Same break walk as for bundles, with total as the summed
                                    // quantity: 30 units and a break of 12 give k = 2 and leave 6.
                                    if ((total - Integer.parseInt(breaks.getBreakQty())) >= 0 && total >=
                                            Integer.parseInt(breaks.getBreakQty())) {
                                        int k = (total / Integer.parseInt(breaks.getBreakQty()));

                                        if (!breaks.getDiscAmt().equalsIgnoreCase("0.0")) {

                                            // Fixed amount: k × DiscAmt is split by each product's
                                            // share of the group's VAT value. For example, lines
                                            // worth 60,000 and 40,000 with DiscAmt 5,000 and k 2
                                            // get 6,000 and 4,000. These amounts are not rounded.
                                            if (discGroup.getDiscFor().equalsIgnoreCase("A")) {
                                                int break_qty = k * Integer.parseInt(breaks.getBreakQty());

                                                // s is the VAT value of every product in the group,
                                                // price times total quantity, and is the divisor for
                                                // each share.
                                                double s = 0;

                                                for (Product product : discGroup.getList()) {
                                                    s = s + (product.getPriceVAT() * Double.parseDouble(product.getTotalQty()));
                                                }

                                                List<DiscItems> list = getListDiscItem(discGroup, "I");

                                                for (int i = 0; i < list.size(); i++) {
                                                    for (Product product : discGroup.getList()) {
                                                        if (product.getCode().equalsIgnoreCase(list.get(i).getProductCode())) {
                                                            if (break_qty > 0) {

                                                                int qty1 = Integer.parseInt(product.getTotalQty());

                                                                double gia = product.getPriceVAT();

                                                                double discount_amt = (gia * qty1) / s;

                                                                discount_amt = discount_amt * (Double.parseDouble(breaks.getDiscAmt())
                                                                        * k);

                                                                updateGroupDisc(product.getCode(), discount_amt, 0,
                                                                        breaks);

                                                            }
                                                            break;
                                                        }
                                                    }
                                                }

                                            } else {

                                                // Percent case: break_qty is the quantity the breaks
                                                // cover, and it is used up product by product in
                                                // disc-item order.
                                                int break_qty = k * Integer.parseInt(breaks.getBreakQty());

                                                // list items
                                                List<DiscItems> list = getListDiscItem(discGroup, "I");

                                                for (int i = 0; i < list.size(); i++) {
                                                    for (Product product : discGroup.getList()) {
                                                        if (product.getCode().equalsIgnoreCase(list.get(i).getProductCode())) {
                                                            if (break_qty > 0) {

                                                                int qty1;

                                                                if (list.get(i).getUnit().equalsIgnoreCase(product.getDfltStkUnit())) {
                                                                    qty1 = Integer.parseInt(product.getTotalQty());
                                                                } else {
                                                                    // Units when the disc item's unit differs: boxes
                                                                    // times the conversion factor, so odd units are left
                                                                    // out.
                                                                    qty1 = Integer.parseInt(product.getStock()) * product.getCnvtFact();
                                                                }

                                                                // A product with fewer units than break_qty is
                                                                // discounted on all of them and reduces break_qty.
                                                                // Otherwise only break_qty units are discounted and
                                                                // nothing is left. For example, break_qty 30 with
                                                                // products of 20 and 50 units discounts 20 units,
                                                                // then 10.
                                                                if (qty1 < break_qty) {
                                                                    double s = getPriceProduct(product.getCode());
                                                                    double discount_amt = (s * qty1 * Double.parseDouble(breaks.getBreakAmt())) / 100;
                                                                    discount_amt = Utils.roundTo(discount_amt, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt,
                                                                            Double.parseDouble(breaks.getBreakAmt()), breaks);

                                                                    // break_qty shrinks by the units just discounted, so
                                                                    // the next product only sees the remainder.
                                                                    break_qty = break_qty - qty1;
                                                                } else {
                                                                    double s = getPriceProduct(product.getCode()) * break_qty;
                                                                    double discount_amt = (s * Double.parseDouble(breaks.getBreakAmt())) / 100;
                                                                    discount_amt = Utils.roundTo(discount_amt, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt,
                                                                            Double.parseDouble(breaks.getBreakAmt()), breaks);

                                                                    break_qty = 0;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Gifts for this break are built exactly as in the bundle
                                        // branch.
                                        List<PromotionQty> promotionQtyList = getListDiscFreeAllItem(discGroup, breaks);

                                        List<Product> productList = new ArrayList<>();
                                        if (promotionQtyList.size() > 0) {
                                            for (PromotionQty p : promotionQtyList) {
                                                Product product = new Product();
                                                product.setCode(p.getGiftProduct());
                                                product.setName(p.getNameProduct());
                                                product.setCnvtFact(p.getCnvtFact());
                                                product.setType(p.getType());
                                                product.setBottleCode(p.getBottleCode());
                                                product.setDfltStkUnit(p.getUnit1());
                                                product.setTotalQty(String.valueOf(p.getQty()));

                                                int totalQty = 0;
                                                if (p.getGiftUnit().equalsIgnoreCase(p.getFromUnit())) {
                                                    totalQty = k * p.getQty() * p.getCnvtFact();
                                                } else {
                                                    totalQty = k * p.getQty();
                                                }

                                                int stk = totalQty / p.getCnvtFact();
                                                int odd = totalQty % p.getCnvtFact();

                                                product.setStock(String.valueOf(stk));
                                                product.setSuggest(String.valueOf(odd));
                                                product.setLineRef(p.getLineref());
                                                product.setDiscID(p.getDiscID());
                                                product.setDiscSeqId(p.getDiscSeqID());
                                                product.setQtyGift(totalQty);

                                                if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1)
                                                    productList.add(product);
                                                else {
                                                    addFreeItemDiscGroup(product, stk, odd, p, "", discGroup.getProductCode());

                                                    GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                                            Integer.parseInt(product.getSuggest()), product.getCode(), product.getCnvtFact(),
                                                            Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), 0);
                                                }
                                            }

                                            if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1) {
                                                PromotionC promotionC = new PromotionC();
                                                String s1 = "";
                                                for (Product product : discGroup.getList()) {

                                                    if (s1.equalsIgnoreCase("")) {
                                                        s1 = product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                                + product.getName();
                                                    } else {
                                                        s1 = s1 + "\n" + product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                                + product.getName();
                                                    }
                                                }
                                                promotionC.setName(s1);
                                                promotionC.setListProductPromotion(productList);
                                                promotionC.setProductSelected("");
                                                promotionC.setType("G");

                                                GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                                            }
                                        }
                                        // Removes this break's quantity before the next break is
                                        // tested.
                                        total = total - (Integer.parseInt(breaks.getBreakQty()) * k);
                                    }
                                }
                            } else {
                                // Value breaks: totalAmt is tested against each break's BreakAmt,
                                // in query order.
                                for (DiscBreaks breaks : getListDiscBreak(discGroup)) {

                                    if ((totalAmt - Double.parseDouble(breaks.getBreakAmt())) >= 0 && totalAmt >=
                                            Double.parseDouble(breaks.getBreakAmt())) {

                                        // The cast truncates, so 1,250,000 against a break of
                                        // 500,000 gives k = 2.
                                        int k = (int) (totalAmt / Double.parseDouble(breaks.getBreakAmt()));

                                        if (!breaks.getDiscAmt().equalsIgnoreCase("0.0")) {
                                            // Fixed amount: s starts as the covered value, k ×
                                            // BreakAmt, and is used up product by product. Each
                                            // product's share of that value sets its part of k ×
                                            // DiscAmt. For example, k 2, a break of 500,000,
                                            // DiscAmt 20,000 and products of 600,000 and 700,000
                                            // give 60 percent (24,000), then the remaining 40
                                            // percent (16,000).
                                            if (discGroup.getDiscFor().equalsIgnoreCase("A")) {

                                                double s = k * Double.parseDouble(breaks.getBreakAmt());

                                                // list items
                                                List<DiscItems> list = getListDiscItem(discGroup, "I");

                                                double discount_percent = 0;

                                                for (int i = 0; i < list.size(); i++) {
                                                    for (Product product : discGroup.getList()) {
                                                        if (product.getCode().equalsIgnoreCase(list.get(i).getProductCode())) {
                                                            if (s > 0) {

                                                                double amountProduct = getAmountProduct(product);

                                                                // When i reaches the last index of the group's
                                                                // product list and under 100 percent has been handed
                                                                // out, that product takes whatever percent remains.
                                                                if (i == discGroup.getList().size() - 1 && discount_percent < 100) {
                                                                    // cong thuc lấy phần trăm
                                                                    double discount_amt = k * Double.parseDouble(breaks.getDiscAmt()) * (100 - discount_percent) / 100;
                                                                    discount_amt = Utils.roundTo(discount_amt, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt, 0,
                                                                            breaks);
                                                                } else {
                                                                    // A product worth less than the remaining covered
                                                                    // value contributes its full amount. A larger one
                                                                    // contributes only the remainder, after which s is 0
                                                                    // and later products get nothing.
                                                                    if (amountProduct < s) {
                                                                        double discount_amt = (amountProduct / (k * Double.parseDouble(breaks.getBreakAmt()))) * 100;
                                                                        // cong thuc lấy phần trăm
                                                                        discount_percent += discount_amt;

                                                                        double amt1 = Utils.roundTo(k * Double.parseDouble(breaks.getDiscAmt()) * discount_amt / 100, 2);
                                                                        updateGroupDisc(product.getCode(), amt1, 0,
                                                                                breaks);
                                                                        // s shrinks by this product's amount, leaving the
                                                                        // value still to be covered.
                                                                        s = s - amountProduct;
                                                                    } else {
                                                                        double discount_amt = (s / (k * Double.parseDouble(breaks.getBreakAmt()))) * 100;
                                                                        // cong thuc lấy phần trăm
                                                                        discount_percent += discount_amt;

                                                                        double amt1 = Utils.roundTo(k * Double.parseDouble(breaks.getDiscAmt()) * discount_amt / 100, 2);
                                                                        updateGroupDisc(product.getCode(), amt1, 0,
                                                                                breaks);
                                                                        s = 0;
                                                                    }
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }

                                            } else {
                                                // percent discount
                                                double s = Double.parseDouble(breaks.getBreakAmt());

                                                // list items
                                                List<DiscItems> list = getListDiscItem(discGroup, "I");

                                                // Percent case: up to BreakAmt of product value is
                                                // discounted at DiscAmt percent, product by product.
                                                // For example, a break of 500,000 at 3 percent with
                                                // products of 300,000 and 400,000 gives 9,000, then
                                                // 6,000 on the remaining 200,000.
                                                for (int i = 0; i < list.size(); i++) {
                                                    for (Product product : discGroup.getList()) {
                                                        if (product.getCode().equalsIgnoreCase(list.get(i).getProductCode())) {
                                                            if (s > 0) {

                                                                double amountProduct = getAmountProduct(product);
                                                                double discount_amt1 = 0;

                                                                if (amountProduct < s) {
                                                                    double discount_amt = amountProduct;
                                                                    discount_amt1 = discount_amt * Double.parseDouble(breaks.getDiscAmt()) / 100;
                                                                    discount_amt1 = Utils.roundTo(discount_amt1, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt1,
                                                                            Double.parseDouble(breaks.getBreakAmt()), breaks);

                                                                    s = s - amountProduct;
                                                                } else {
                                                                    double discount_amt = s;
                                                                    discount_amt1 = discount_amt * Double.parseDouble(breaks.getDiscAmt()) / 100;
                                                                    discount_amt1 = Utils.roundTo(discount_amt1, 2);

                                                                    updateGroupDisc(product.getCode(), discount_amt1,
                                                                            Double.parseDouble(breaks.getBreakAmt()), breaks);

                                                                    s = 0;
                                                                }
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Gift lines for value breaks are built as in the quantity
                                        // branches.
                                        List<PromotionQty> promotionQtyList = getListDiscFreeAllItem(discGroup, breaks);

                                        List<Product> productList = new ArrayList<>();
                                        if (promotionQtyList.size() > 0) {
                                            for (PromotionQty p : promotionQtyList) {
                                                Product product = new Product();
                                                product.setCode(p.getGiftProduct());
                                                product.setName(p.getNameProduct());
                                                product.setCnvtFact(p.getCnvtFact());
                                                product.setType(p.getType());
                                                product.setBottleCode(p.getBottleCode());
                                                product.setDfltStkUnit(p.getUnit1());
                                                product.setTotalQty(String.valueOf(p.getQty()));

                                                int totalQty = 0;
                                                if (p.getGiftUnit().equalsIgnoreCase(p.getFromUnit())) {
                                                    totalQty = p.getQty() * k * p.getCnvtFact();
                                                } else {
                                                    totalQty = p.getQty() * k;
                                                }

                                                int stk = totalQty / p.getCnvtFact();
                                                int odd = totalQty % p.getCnvtFact();

                                                product.setStock(String.valueOf(stk));
                                                product.setSuggest(String.valueOf(odd));
                                                product.setLineRef(p.getLineref());
                                                product.setDiscID(p.getDiscID());
                                                product.setDiscSeqId(p.getDiscSeqID());
                                                product.setQtyGift(totalQty);

                                                // A single option under "C" and every other
                                                // ProAplForItem value both add the gift straight
                                                // away. Only "C" with several options waits for a
                                                // choice.
                                                if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1)
                                                    productList.add(product);
                                                else if (discGroup.getProAplForItem().equalsIgnoreCase("C")
                                                        && promotionQtyList.size() == 1) {
                                                    addFreeItemDiscGroup(product, stk, odd, p, "", discGroup.getProductCode());

                                                    GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                                            Integer.parseInt(product.getSuggest()), product.getCode(), product.getCnvtFact(),
                                                            Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), 0);
                                                } else {
                                                    addFreeItemDiscGroup(product, stk, odd, p, "", discGroup.getProductCode());

                                                    GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                                            Integer.parseInt(product.getSuggest()), product.getCode(), product.getCnvtFact(),
                                                            Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), 0);
                                                }
                                            }

                                            if (discGroup.getProAplForItem().equalsIgnoreCase("C") && promotionQtyList.size() > 1) {
                                                PromotionC promotionC = new PromotionC();
                                                String s1 = "";
                                                for (Product product : discGroup.getList()) {

                                                    if (s1.equalsIgnoreCase("")) {
                                                        s1 = product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                                + product.getName();
                                                    } else {
                                                        s1 = s1 + "\n" + product.getTotalQty() + " " + product.getDfltStkUnit() + " "
                                                                + product.getName();
                                                    }
                                                }
                                                promotionC.setName(s1);
                                                promotionC.setListProductPromotion(productList);
                                                promotionC.setProductSelected("");
                                                promotionC.setType("G");

                                                GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                                            }
                                        }

                                        // Removes the value used by this break; for example,
                                        // 1,250,000 minus 2 × 500,000 leaves 250,000.
                                        totalAmt = totalAmt - (Double.parseDouble(breaks.getBreakAmt()) * k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Discount chứng từ
        if (listDoc.size() > 0) {
            // các biến tổng;
            double s_totalGrossAmt = 0;
            // Document discounts work on totals of the whole order, taken from the first cart of
            // GlobaDataHolder1, which holds the same line objects the line and group passes just
            // updated.
            double s_totalLineDisc = 0;
            double s_totalLineDisc_Manual = 0;
            double s_totalDiscGroup = 0;
            int s_GrossQty = 0;

            // Tổng tất cả sản phẩm
            for (CartItemDetail detail : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
                // Lines of type "I", free gifts included, add their gross amount, discounts and
                // quantity; "B" lines add zero. LineDisc and LineDiscManual are parsed without a
                // null check, so they must be set on every "I" line.
                if (detail.getProductType().equalsIgnoreCase("I")) {

                    s_totalGrossAmt = s_totalGrossAmt + detail.getOrigAmt();

                    // tổng chiết khấu từng sản phẩm
                    s_totalLineDisc = s_totalLineDisc + (Double.parseDouble(detail.getLineDisc()));

                    // tổng chiết khấu mannual từng sản phẩm
                    s_totalLineDisc_Manual = s_totalLineDisc_Manual + (Double.parseDouble(detail.getLineDiscManual()));

                    // tổng chiết khấu nhóm từng sản phẩm
                    s_totalDiscGroup = s_totalDiscGroup + (detail.getGroupDisc() == null ? 0 : Double.parseDouble(detail.getGroupDisc()));

                    // tổng số lượng sản phẩm
                    s_GrossQty = s_GrossQty + Integer.parseInt(detail.getQty());
                } else if (detail.getProductType().equalsIgnoreCase("B")) {
                    // tổng tiền từng sản phẩm
                    s_totalGrossAmt = s_totalGrossAmt + 0;

                    // tổng chiết khấu từng sản phẩm
                    s_totalLineDisc = s_totalLineDisc + 0;

                    // tổng chiết khấu mannual từng sản phẩm
                    s_totalLineDisc_Manual = s_totalLineDisc_Manual + 0;

                    // tổng chiết khấu nhóm từng sản phẩm
                    s_totalDiscGroup = s_totalDiscGroup + 0;
                }
            }
            // tổng tiền chưa tinh tổng
            double s_totalAmt = s_totalGrossAmt - s_totalLineDisc - s_totalLineDisc_Manual - s_totalDiscGroup;

            // s_totalAmt is the gross amount minus line, manual and group discounts; for example,
            // 1,000,000 − 50,000 − 0 − 30,000 = 920,000. For each sequence, only the first
            // satisfied break is applied, because both branches end with break.
            for (DiscSeqs discSeqs : listDoc) {

                for (DiscBreaks breaks : getListDiscBreak(discSeqs)) {

                    // Breakby "Q" tests the order's unit count, free units included, against
                    // BreakQty.
                    if (discSeqs.getBreakBy().equalsIgnoreCase("Q")) {

                        if (s_GrossQty >= Integer.parseInt(breaks.getBreakQty())) {

                            int total_qty = 0;
                            double plus_disc1 = 0;
                            double plus_disc = 0;

                            // Only purchased lines share a document discount; free and bottle
                            // lines get none.
                            List<Product> productList = getListProductPurchase();

                            double discount_amt;
                            // DiscFor "A" gives a fixed amount. Otherwise DiscAmt is a percent of
                            // s_totalAmt (for example, 2 percent of 920,000 gives 18,400), and the
                            // percent is also stored on each line.
                            if (discSeqs.getDiscFor().equalsIgnoreCase("A")) {
                                // Số tiền giảm
                                plus_disc1 = Double.parseDouble(breaks.getDiscAmt());
                            } else {
                                // phần trăm giảm
                                plus_disc = Double.parseDouble(breaks.getDiscAmt());

                                // tính tổng tiền sau khi giảm giá
                                plus_disc1 = Double.parseDouble(breaks.getDiscAmt()) * s_totalAmt / 100;
                            }

                            double s = 0;
                            // The amount is split by each purchased product's share of the unit
                            // count. The last product gets whatever is left, so the parts add up
                            // exactly to plus_disc1.
                            for (int j = 0; j < productList.size(); j++) {
                                int qty1 = getTotalQtyProductPurchase(productList.get(j));

                                if (j == productList.size() - 1 && s < plus_disc1) {
                                    discount_amt = plus_disc1 - s;
                                    updateDocDisc(productList.get(j).getCode(), discount_amt, plus_disc,
                                            breaks);
                                } else {
                                    // Share in percent, then applied: 30 of 100 units is 30
                                    // percent, and 30 percent of 10,000 is 3,000. If only one
                                    // other product follows, it receives 7,000.
                                    double total = (((double) qty1 / s_GrossQty) * 100) * plus_disc1 / 100;
                                    double amt1 = Utils.roundTo(total, 2);

                                    updateDocDisc(productList.get(j).getCode(), amt1, plus_disc,
                                            breaks);

                                    s = s + amt1;
                                }
                            }
                            // The break's quantity is taken off so later sequences test the
                            // smaller count; for example, 100 units and a break of 60 leave 40.
                            total_qty = s_GrossQty - Integer.parseInt(breaks.getBreakQty());
                            s_GrossQty = total_qty;

                            break;
                        }
                    } else {
                        // tổng tiền khi thanh toán mà đủ mức khuyến mãi
                        if ((s_totalAmt - Double.parseDouble(breaks.getBreakAmt())) >= 0) {

                            double plus_disc1 = 0;
                            double plus_disc = 0;

                            // List Product Puchase
                            List<Product> productList = getListProductPurchase();

                            // discount amount
                            double discount_amt;
                            if (discSeqs.getDiscFor().equalsIgnoreCase("A")) {
                                // Số tiền giảm
                                plus_disc1 = Double.parseDouble(breaks.getDiscAmt());
                            } else {
                                // phần trăm giảm
                                plus_disc = Double.parseDouble(breaks.getDiscAmt());

                                // tính tổng tiền sau khi giảm giá
                                plus_disc1 = plus_disc * s_totalAmt / 100;
                            }

                            double s = 0;
                            // Each product gets the amount in proportion to its net value over
                            // s_totalAmt, where net value is getOrigAmt less the line, manual and
                            // group discounts, rounded to two decimals. The last product again
                            // takes the remainder.
                            for (int j = 0; j < productList.size(); j++) {

                                double amountPurchase = getAmountProductPurchase(productList.get(j));

                                if (j == productList.size() - 1 && s < plus_disc1) {
                                    discount_amt = plus_disc1 - s;
                                    updateDocDisc(productList.get(j).getCode(), discount_amt, plus_disc,
                                            breaks);
                                } else {
                                    // Share in percent: 230,000 of 920,000 is 25, so 25 percent of
                                    // 18,400 gives 4,600.
                                    double amt1 = (amountPurchase / s_totalAmt) * 100;
                                    double amt2 = amt1 * plus_disc1 / 100;
                                    amt2 = Utils.roundTo(amt2, 2);

                                    updateDocDisc(productList.get(j).getCode(), amt2, plus_disc,
                                            breaks);

                                    s = s + amt2;
                                }
                            }

                            // Loại bỏ điều kiện đã đủ khuyến mãi
                            s_totalAmt = s_totalAmt - Double.parseDouble(breaks.getBreakAmt());

                            // Stops at the first satisfied break of this sequence. The next
                            // sequence sees the reduced net amount.
                            break;
                        }
                    }
                }
            }
        }

        // check promotionL
        List<PromotionC> listA = new ArrayList<>();
        // Line-promotion choices (type "L") come from CheckQty and CheckAmount when a line offers
        // more than one gift.
        for (PromotionC c : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
            if (c.getType().equalsIgnoreCase("L")) {
                listA.add(c);
            }
        }

        // With choices pending, PromotionCDialog asks for them, and updateProductGift runs only
        // after every choice has been saved; otherwise the chain continues at once. Only the first
        // choice's option list is checked for being non-empty.
        if (listA.size() > 0) {
            // check list
            if (listA.get(0).getListProductPromotion().size() > 0) {
                PromotionCDialog.newInstance(listA, new PromotionCInterface() {
                    // The dialog reports a position in one promotion's option list, plus the
                    // purchased code and the option's ids. Each type "L" promotion with that code
                    // whose option at that position carries the same disc id, sequence and line
                    // ref has the option's product recorded through update.
                    @Override
                    public void onProductSelected(int position, String code, String disc, String discSeq, String lineref) {
                        for (PromotionC c : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
                            if (c.getType().equalsIgnoreCase("L") && c.getCode().equalsIgnoreCase(code) &&
                                    c.getListProductPromotion().get(position).getDiscID().equalsIgnoreCase(disc) &&
                                    c.getListProductPromotion().get(position).getDiscSeqId().equalsIgnoreCase(discSeq) &&
                                    c.getListProductPromotion().get(position).getLineRef().equalsIgnoreCase(lineref)) {

                                String pro = c.getListProductPromotion().get(position).getCode();
                                update(code, pro, disc, discSeq, lineref);
                            }
                        }
                    }

                    // Saving applies each promotion's chosen option. The purchased line is
                    // rewritten through updateItem2 with its stored boxes, odd units, price and
                    // line discount; the chosen gift is added as a free line whose lineFor is the
                    // gift code; and GetBottleCode1 adds the gift's bottle with the gift code as
                    // parent.
                    @Override
                    public void onSaveProduct() {
                        int check = 0;
                        for (PromotionC c : listA) {
                            for (Product product : c.getListProductPromotion()) {
                                if (product.getCode().equalsIgnoreCase(c.getProductSelected()) && c.getType().equalsIgnoreCase("L")) {
                                    check++;

                                    Product product1 = new Product();
                                    product1.setLineRef(product.getLineRef());
                                    product1.setCode(c.getCode());
                                    product1.setCnvtFact(c.getCnvtFact());
                                    // Box and odd counts were stored on the PromotionC as strings
                                    // and are parsed back here.
                                    updateItem2(product1, Integer.parseInt(c.getBox()), Integer.parseInt(c.getOdd()), c.getPrice(), "true",
                                            product1.getLineRef(), "", c.getLineDisc(), c.getLineDiscPercent(), "one");

                                    updateFreeItem2(product, Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()),
                                            product.getLineRef(), product.getDiscID(), product.getDiscSeqId(), "", "", product.getCode());

                                    GetBottleCode1(product.getCode(), product.getCode(), Integer.parseInt(product.getStock()),
                                            Integer.parseInt(product.getSuggest()), c.getCode(), product.getCnvtFact(),
                                            Integer.parseInt(product.getStock()), Integer.parseInt(product.getSuggest()), product.getQtyGift());

                                    // Only one option per promotion is applied; the inner loop
                                    // stops at the first product matching the selection.
                                    break;
                                }
                            }
                        }

                        // check counts promotions that have a recorded choice. If any is left
                        // unchosen, the chain stops here and the lists are not filled.
                        if (check == listA.size()) {
                            updateProductGift();
                        }
                    }
                }, "L").show(getParentFragmentManager(), "PromotionCDialog");
            } else {
                updateProductGift();
            }
        } else {
            updateProductGift();
        }
    }


    /**
     * Builds Products for the purchased lines of the first shopping-list entry, skipping free
     * lines and bottles. The document pass iterates over the result, and per-product lookups go by
     * code, so a product on two lines resolves to the same first matching line both times.
     */
    private List<Product> getListProductPurchase() {
        List<Product> lis = new ArrayList<>();
        for (CartItemDetail item : GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)
                .getList()) {
            // Free lines ("1") and bottle lines ("B") are left out.
            if (item.getFreeItem().equalsIgnoreCase("0") && !item.getProductType().equalsIgnoreCase("B")) {
                Product product = new Product();
                product.setCode(item.getProductCode());
                product.setName(item.getName());
                product.setCnvtFact(Integer.parseInt(item.getUnitRate()));
                product.setDfltStkUnit(item.getUnit());
                lis.add(product);
            }
        }
        return lis;
    }

    /**
     * Net value of purchased lines: gross minus line, manual and group discounts; for example,
     * 100,000 − 5,000 − 0 − 2,000 = 93,000. GroupDisc is parsed without a null check, so it must
     * be set.
     */
    private double totalMoneyPurchase() {
        double total = 0.0;
        for (CartItemDetail item : GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0)
                .getList()) {
            if (item.getFreeItem().equalsIgnoreCase("0") && !item.getProductType().equalsIgnoreCase("B")) {
                total = total + item.getOrigAmt() - Double.parseDouble(item.getLineDisc())
                        - Double.parseDouble(item.getLineDiscManual()) - Double.parseDouble(item.getGroupDisc());
            }
        }
        return total;
    }

    /**
     * Reads the break rows of a document discount sequence. Returns null rather than an empty list
     * when there are no rows or the query fails.
     */
    public List<DiscBreaks> getListDiscBreak(DiscSeqs seqs) {
        List<DiscBreaks> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            // The resource query's two placeholders are filled with "?", and the discount id and
            // sequence are bound as arguments.
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetDiscGroupLine),
                    "?", "?"), new String[] { String.valueOf(seqs.getDiscID()), String.valueOf(seqs.getDiscSeqID()) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscBreaks itemB = new DiscBreaks();
                itemB.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                itemB.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                itemB.setBreakQty(cursor.getString(cursor.getColumnIndexOrThrow("BreakQty")));
                itemB.setBreakAmt(cursor.getString(cursor.getColumnIndexOrThrow("BreakAmt")));
                itemB.setDiscAmt(cursor.getString(cursor.getColumnIndexOrThrow("DiscAmt")));
                itemB.setLineRef(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                list.add(itemB);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Amount of the product's cart line from indexItem, or 0 when none is found. When the map
     * holds several entries, HashMap order decides which one is read.
     */
    public double getAmountProduct(Product item2) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(item2.getCode());
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                return ((CartItemDetail) entry.getValue()).getAmount();
            }
        }
        return 0.0;
    }

    /**
     * Net amount of the product's cart line. A null LineDisc, LineDiscManual or GroupDisc is set
     * to "0" on the line itself before the subtraction.
     */
    public double getAmountProductPurchase(Product item2) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(item2.getCode());
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                CartItemDetail detail = (CartItemDetail) entry.getValue();
                if (detail.getLineDisc() == null) {
                    detail.setLineDisc("0");
                }
                if (detail.getLineDiscManual() == null) {
                    detail.setLineDiscManual("0");
                }
                if (detail.getGroupDisc() == null) {
                    detail.setGroupDisc("0");
                }
                return detail.getOrigAmt() - Double.parseDouble(detail.getLineDisc())
                        - Double.parseDouble(detail.getLineDiscManual()) - Double.parseDouble(detail.getGroupDisc());
            }
        }
        return 0.0;
    }

    /**
     * Total quantity of the product's cart line as an int, or 0 when none is found.
     */
    public int getTotalQtyProductPurchase(Product item2) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(item2.getCode());
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                return Integer.parseInt(((CartItemDetail) entry.getValue()).getQty());
            }
        }
        return 0;
    }

    /**
     * VAT-inclusive unit price of the product's cart line, or 0 when none is found. The group
     * discount formulas multiply by it.
     */
    public double getPriceProduct(String prodID) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(prodID);
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                return Double.parseDouble(((CartItemDetail) entry.getValue()).getPriceVAT());
            }
        }
        return 0.0;
    }

    // Adds the group discount amount and percent to the cart line of the product
    public void updateGroupDisc(String productCode, double value, double discPercent, DiscBreaks itemB) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(productCode);
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                CartItemDetail detail = (CartItemDetail) entry.getValue();
                // A null group discount starts at the value; otherwise the value is added to the
                // parsed text. For example, 2,000 and then 500 gives 2,500.
                detail.setGroupDisc(String.valueOf(detail.getGroupDisc() == null ? value
                        : Double.parseDouble(detail.getGroupDisc()) + value));
                detail.setGroupDiscManual(String.valueOf(detail.getGroupDisc() != null
                        ? value + Double.parseDouble(detail.getGroupDisc()) : value));
                // Percents also add up across calls.
                detail.setGroupDiscPercent(String.valueOf(detail.getGroupDiscPercent() != null
                        ? discPercent + Double.parseDouble(detail.getGroupDiscPercent()) : discPercent));
                // The group ids are overwritten on each call, so a line discounted by several
                // breaks keeps the ids of the last one.
                detail.setGroupDiscID(itemB.getDiscID());
                detail.setGroupDiscSeq(itemB.getDiscSeqID());
            }
        }
    }

    // Adds the document discount amount and percent to the cart line of the product
    public void updateDocDisc(String code, double value, double discPercent, DiscBreaks itemB) {
        HashMap mapData1 = GlobaDataHolder.getGlobaDataHolder().indexItem(code);
        if (mapData1.size() > 0) {
            Map.Entry entry = (Map.Entry) mapData1.entrySet().iterator().next();
            if (entry.getValue() != null) {
                CartItemDetail detail = (CartItemDetail) entry.getValue();
                // A null document discount starts at the value; otherwise the value is added. For
                // example, 3,000 and then 1,500 gives 4,500.
                detail.setDocDisc(String.valueOf(detail.getDocDisc() == null ? value
                        : Double.parseDouble(detail.getDocDisc()) + value));
                detail.setDocDiscManual(String.valueOf(detail.getDocDisc() != null
                        ? value + Double.parseDouble(detail.getDocDisc()) : value));
                detail.setDocDiscPercent(String.valueOf(detail.getDocDiscPercent() != null
                        ? discPercent + Double.parseDouble(detail.getDocDiscPercent()) : discPercent));
                // The document ids are overwritten on each call; the last break applied wins.
                detail.setDocDiscID(itemB.getDiscID());
                detail.setDocDiscSeqID(itemB.getDiscSeqID());
            }
        }
    }

    /**
     * Appends a free line at price 0 to the first shopping-list entry for a group gift. The parent
     * code is the group's product code, the line ref is empty, and QtyAvail takes the gift row's
     * OnlyOneOrder value.
     */
    public void addFreeItemDiscGroup(Product product, int qtyBox, int qtyOdd, PromotionQty promotionQty, String lineFor,
            String parentProductCode) {
        CartItemDetail cartItem = new CartItemDetail();
        cartItem.setProductCode(product.getCode());
        cartItem.setCpnyCode(cpnyCode);
        cartItem.setParentProductCode(parentProductCode);
        cartItem.setQtyBox(String.valueOf(qtyBox));
        cartItem.setQtyOdd(String.valueOf(qtyOdd));
        cartItem.setName(product.getName());
        // Total units; for example, 2 boxes of 24 and 5 odd give 53.
        cartItem.setQty(String.valueOf(qtyBox * product.getCnvtFact() + qtyOdd));
        Integer.parseInt(cartItem.getQty());
        cartItem.setTotal(0);
        cartItem.setUnit(product.getDfltStkUnit());
        cartItem.setUnitRate(String.valueOf(product.getCnvtFact()));
        cartItem.setVAT("0");
        cartItem.setPriceVAT("0");
        cartItem.setQtyAvail(promotionQty.getOnlyOneOrder());
        // getWhseloc runs a query for each new line.
        cartItem.setWhseLoc(getWhseloc());
        cartItem.setProductType(product.getType());
        cartItem.setBottleCode(product.getBottleCode());
        cartItem.setFreeItem("1");
        cartItem.setIsPromotion("false");
        cartItem.setDiscID(promotionQty.getDiscID());
        cartItem.setDiscSeq(promotionQty.getDiscSeqID());
        cartItem.setLineref("");
        cartItem.setLineFor(lineFor);
        cartItem.setLineDiscManual("0");
        cartItem.setLineDisc("0");
        cartItem.setLineDiscPercent("0");
        cartItem.setLineDiscPercentManual("0");
        cartItem.setTypePromotion("");
        // The group ids repeat the promotion ids, so the free line is saved with both.
        cartItem.setGroupDiscID(promotionQty.getDiscID());
        cartItem.setGroupDiscSeq(promotionQty.getDiscSeqID());
        cartItem.setGroupDiscManual("0");
        cartItem.setGroupDisc("0");
        cartItem.setGroupDiscPercent("0");
        cartItem.setCnvtfact(String.valueOf(product.getCnvtFact()));
        cartItem.setTaxAmt(0.0);
        cartItem.setTxbAmt(0.0);
        cartItem.setOrigAmt(0.0);
        // Group gifts go straight into the first shopping-list entry, unlike updateFreeItem1,
        // which adds to whichever entry indexItem2 finds.
        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().add(cartItem);
    }

    /**
     * Same lookup as the DiscSeqs overload, but for a discount group's id and sequence. It also
     * returns null when empty.
     */
    public List<DiscBreaks> getListDiscBreak(DiscGroup group) {
        List<DiscBreaks> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetDiscGroupLine),
                    "?", "?"), new String[] { String.valueOf(group.getDiscID()), String.valueOf(group.getDiscSeqID()) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscBreaks itemB = new DiscBreaks();
                itemB.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                itemB.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                itemB.setBreakQty(cursor.getString(cursor.getColumnIndexOrThrow("BreakQty")));
                itemB.setBreakAmt(cursor.getString(cursor.getColumnIndexOrThrow("BreakAmt")));
                itemB.setDiscAmt(cursor.getString(cursor.getColumnIndexOrThrow("DiscAmt")));
                itemB.setLineRef(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                list.add(itemB);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Reads the items of a discount group. Callers pass "B" for bundle items and "I" for item
     * lists through the parameter named productCode, which is bound as the third query argument.
     * Returns null when no row matches.
     */
    public List<DiscItems> getListDiscItem(DiscGroup group, String productCode) {
        List<DiscItems> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetDiscItemGroup),
                    "?", "?", "?"), new String[] { String.valueOf(group.getDiscID()),
                    String.valueOf(group.getDiscSeqID()), String.valueOf(productCode) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscItems items = new DiscItems();
                items.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                items.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                // The Qty column becomes the bundle size, and CnvtFact the factor used to express
                // it in the smallest unit.
                items.setBundleQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                items.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                items.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                items.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                items.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                items.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                list.add(items);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Reads every gift row of a break's line ref for a group. The group's ids are copied onto each
     * row, and the list is returned even when empty.
     */
    public List<PromotionQty> getListDiscFreeAllItem(DiscGroup group, DiscBreaks itemB) {
        List<PromotionQty> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            // The query takes the break's line ref first, then the group's id and sequence.
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetFreeItemForAll),
                    "?", "?", "?"),
                    new String[] { String.valueOf(itemB.getLineRef()), String.valueOf(group.getDiscID()),
                            String.valueOf(group.getDiscSeqID()) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                PromotionQty promotionQty = new PromotionQty();
                promotionQty.setQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                promotionQty.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                promotionQty.setNameProduct(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                promotionQty.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                promotionQty.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                promotionQty.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                promotionQty.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                promotionQty.setGiftUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                promotionQty.setUnit1(cursor.getString(cursor.getColumnIndexOrThrow("Unit1")));
                promotionQty.setGiftProduct(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                promotionQty.setDiscID(group.getDiscID());
                promotionQty.setDiscSeqID(group.getDiscSeqID());
                promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                list.add(promotionQty);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        list.size();
        return list;
    }

    /**
     * Sum of bundle sizes for a break's discount, read from the Total column of the last row; 0
     * when there is none.
     */
    public int sumItem(DiscBreaks itemB) {
        int total = 0;
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetTotalQtyItem),
                    "?", "?"), new String[] { String.valueOf(itemB.getDiscID()), String.valueOf(itemB.getDiscSeqID()) });
            total = 0;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                total = cursor.getInt(cursor.getColumnIndexOrThrow("Total"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        return total;
    }

    /**
     * Runs the same group-item query as getListDiscItem but fills only the ids, size, unit and
     * product code. Returns null when empty.
     */
    public List<DiscItems> getListDiscFreeItem(DiscGroup group, String productCode) {
        List<DiscItems> list = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getResources().getString(R.string.GetDiscItemGroup),
                    "?", "?", "?"), new String[] { String.valueOf(group.getDiscID()),
                    String.valueOf(group.getDiscSeqID()), String.valueOf(productCode) });
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscItems items = new DiscItems();
                items.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                items.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                items.setBundleQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                items.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                items.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                list.add(items);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (list.size() > 0) {
            return list;
        }
        return null;
    }

    // Marks the selected product on the first promotion matching code, disc id, sequence and line ref
    private void update(String code, String productSelected, String discID, String discSeqID, String lineRef) {
        // Promotions are matched on their first option's ids, and the loop stops at the first hit,
        // so one promotion at most is updated per call. A promotion with an empty option list
        // makes get(0) throw.
        for (PromotionC promotion : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
            if (promotion.getCode().equalsIgnoreCase(code)
                    && promotion.getListProductPromotion().get(0).getDiscID().equalsIgnoreCase(discID)
                    && promotion.getListProductPromotion().get(0).getDiscSeqId().equalsIgnoreCase(discSeqID)
                    && promotion.getListProductPromotion().get(0).getLineRef().equalsIgnoreCase(lineRef)) {
                promotion.setProductSelected(productSelected);
                break;
            }
        }
    }

    // Marks the selected product on the first promotion matching disc id, sequence and line ref
    private void update1(String productSelected, String discID, String discSeqID, String lineRef) {
        // Matches without a purchased code; the first promotion whose first option carries the
        // three ids receives the selection.
        for (PromotionC promotion : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
            if (promotion.getListProductPromotion().get(0).getDiscID().equalsIgnoreCase(discID)
                    && promotion.getListProductPromotion().get(0).getDiscSeqId().equalsIgnoreCase(discSeqID)
                    && promotion.getListProductPromotion().get(0).getLineRef().equalsIgnoreCase(lineRef)) {
                promotion.setProductSelected(productSelected);
                break;
            }
        }
    }

    // Accumulates the product into an existing discount group with the same id and sequence, or adds a new group
    private void updateDiscGroup(String discID, String discSeqID, Product product, int qty, double amount, String lineRef,
            String breakBy, String discClass, String proAplForItem, String discFor) {
        // A new list holding only this product, used if a new group has to be created.
        List<Product> list = new ArrayList<>();
        list.clear();
        list.add(product);
        if (GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().size() > 0) {
            Iterator<DiscGroup> iterator = GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().iterator();
            while (iterator.hasNext()) {
                DiscGroup group = iterator.next();
                // An existing group with the same id and sequence absorbs the product: amount and
                // quantity are added and the product is appended. Its class, break basis and other
                // settings stay as they were first set.
                if (group.getDiscID().equalsIgnoreCase(discID) && group.getDiscSeqID().equalsIgnoreCase(discSeqID)) {
                    group.setAmount(group.getAmount() + amount);
                    group.setQty(group.getQty() + qty);
                    group.getList().add(product);
                    return;
                }
            }
            // No match among the existing groups: a new one is created with this product as its
            // first member and as its product code.
            DiscGroup newGroup = new DiscGroup();
            newGroup.setDiscID(discID);
            newGroup.setDiscSeqID(discSeqID);
            newGroup.setAmount(amount);
            newGroup.setList(list);
            newGroup.setQty(qty);
            newGroup.setLineRef(lineRef);
            newGroup.setBreakby(breakBy);
            newGroup.setDiscClass(discClass);
            newGroup.setProAplForItem(proAplForItem);
            newGroup.setDiscFor(discFor);
            newGroup.setProductCode(product.getCode());
            GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().add(newGroup);
            return;
        }
        // Empty list: the first group is created the same way.
        DiscGroup group = new DiscGroup();
        group.setDiscID(discID);
        group.setDiscSeqID(discSeqID);
        group.setAmount(amount);
        group.setList(list);
        group.setQty(qty);
        group.setLineRef(lineRef);
        group.setBreakby(breakBy);
        group.setDiscClass(discClass);
        group.setProAplForItem(proAplForItem);
        group.setDiscFor(discFor);
        group.setProductCode(product.getCode());
        GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().add(group);
    }

    /*
     * cpnyCode:
     * Static, so the value is shared by every instance of this fragment. It is copied onto
     * each new gift or bottle line.
     */

    private void showRecycleView() {

        // Tach Mat hang va bottle
        for(CartItemDetail item: GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList()){
            // Purchased lines (not free, type "I") go to the main list. Gifts are merged before
            // bottles, because merging a bottle looks up its gift in listGift to add the gift's
            // quantity.
            if(item.getFreeItem().equalsIgnoreCase("0")){  // ko phai hang khuyen mai , vi chi lay hang mua vao khuyen mai
                if(item.getProductType().equalsIgnoreCase("I")){
                    listPurchase.add(item);
                }
            }

        }

        for(CartItemDetail item: GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList()){
                // Every free line is merged, into listGift or, for type "B", into listBottle1.
                if(item.getFreeItem().equalsIgnoreCase("1")){  //  hang khuyen mai
                    updateProductGift_Bottle(item);
                }

        }

        // bottle
        for(CartItemDetail item: GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList()){
            // Purchased bottle lines are merged into listBottle1 after the gifts.
            if(item.getFreeItem().equalsIgnoreCase("0")){  // ko phai hang khuyen mai , vi chi lay hang mua vao khuyen mai
                if(item.getProductType().equalsIgnoreCase("B")){  //  bottle
                   updateProductGift_Bottle(item);
                }
            }

        }


        // Removing a purchased row deletes its line, plus every line whose parent code equals its
        // product code, such as its bottles, from the first shopping-list entry. ParentProductCode
        // must be non-null on every line for this scan.
        adapter = new OrderRecycleviewAdapter(getActivity(), listPurchase, item -> {
                GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().remove(item);

                // remove the child lines (e.g. bottles) of the removed product
                Iterator<CartItemDetail> iterator = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().iterator();
                while(iterator.hasNext()){
                    if(iterator.next().getParentProductCode().equalsIgnoreCase(item.getProductCode())){
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();

        });

        recycleviewProduct.setAdapter(adapter);



        // hang khuyen mai
        if(listGift.isEmpty()){
            viewGift.setVisibility(View.GONE);  // ko  visible
        }else{
            viewGift.setVisibility(View.VISIBLE);  // visible
            // The gift adapter removes rows the same way: the line and its children, from the
            // shopping list.
            adapter1 = new Order1RecycleviewAdapter(getActivity(), listGift, item -> {
                    GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().remove(item);
                    Iterator<CartItemDetail> iterator = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().iterator();
                    while(iterator.hasNext()){
                        if(iterator.next().getParentProductCode().equalsIgnoreCase(item.getProductCode())){
                            iterator.remove();
                        }
                    }
                    adapter1.notifyDataSetChanged();
            });

            recyclerViewProductGift.setAdapter(adapter1);

        }


        // bottle

        if(listBottle1.isEmpty()){
            viewBottle.setVisibility(View.GONE);  // ko  visible
        }else{
            viewBottle.setVisibility(View.VISIBLE);  // visible

            adapter2 = new Order1RecycleviewAdapter(getActivity(),listBottle1,
                    item -> {
                    GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().remove(item);
                    Iterator<CartItemDetail> iterator = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().iterator();
                    while(iterator.hasNext()){
                        if(iterator.next().getParentProductCode().equalsIgnoreCase(item.getProductCode())){
                            iterator.remove();
                        }
                    }
                    adapter2.notifyDataSetChanged();
            });

            recyclerViewProductBottle.setAdapter(adapter2);

        }

    }
    /**
     * Merges one shopping-list line into the display lists. Type "B" lines go to listBottle1 and
     * all others to listGift. Lines with the same product code are merged by adding boxes, odd
     * units, total quantity and total, and their promotion fields are reset. The display entries
     * are copies marked FreeItem "0".
     */
    private void updateProductGift_Bottle(CartItemDetail cartItem){
        if(cartItem.getProductType().equalsIgnoreCase("B"))
        {
            CartItemDetail cartItemGift=null ;
            // tim ra gift
            for(CartItemDetail item: listGift){
                if(item.getProductCode().equalsIgnoreCase(cartItem.getParentProductCode())){
                    if(item.getBottleCode().equalsIgnoreCase(cartItem.getProductCode())){
                        cartItemGift = item;
                        // find the parent product in purchase
                        for(CartItemDetail item1: listPurchase){
                            if(item1.getProductCode().equalsIgnoreCase(cartItem.getParentProductCode())){
                                cartItem.setQtyBox(String.valueOf(Integer.parseInt(cartItemGift.getQtyBox())+Integer.parseInt(cartItem.getQtyBox())));
                                cartItem.setQtyOdd(String.valueOf(Integer.parseInt(cartItemGift.getQtyOdd())+Integer.parseInt(cartItem.getQtyOdd())));
                                cartItem.setQty(String.valueOf(Integer.parseInt(cartItemGift.getQty())+Integer.parseInt(cartItem.getQty())));
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            // bottle
            if(listBottle1.isEmpty()){

                // The first bottle becomes a new display entry copying the line's quantities,
                // price and ids.
                CartItemDetail cartItemBottle = new CartItemDetail();
                cartItemBottle.setProductCode(cartItem.getProductCode());
                cartItemBottle.setCpnyCode(cpnyCode);
                cartItemBottle.setParentProductCode(cartItem.getParentProductCode());
                cartItemBottle.setQtyBox(cartItem.getQtyBox());
                cartItemBottle.setQtyOdd(cartItem.getQtyOdd());
                cartItemBottle.setName(cartItem.getName());
                cartItemBottle.setQty(cartItem.getQty());
                cartItemBottle.setTotal(cartItem.getTotal());
                cartItemBottle.setUnit(cartItem.getUnit());
                cartItemBottle.setUnitRate(cartItem.getUnitRate());
                cartItemBottle.setVAT(cartItem.getVAT());
                cartItemBottle.setPriceVAT(cartItem.getPriceVAT());
                cartItemBottle.setWhseLoc(getWhseloc());
                cartItemBottle.setProductType("B");
                cartItemBottle.setBottleCode(cartItem.getBottleCode());
                cartItemBottle.setFreeItem("0");
                cartItemBottle.setLineref("");
                cartItemBottle.setLineFor("");
                cartItemBottle.setIsPromotion("false");
                cartItemBottle.setLineDisc("0");
                cartItemBottle.setLineDiscManual("0");
                cartItemBottle.setLineDiscPercent("0");// remove promotion
                cartItemBottle.setLineDiscPercentManual("0");
                cartItemBottle.setTypePromotion("");
                cartItemBottle.setDiscID(cartItem.getDiscID());
                cartItemBottle.setDiscSeq(cartItem.getDiscSeq());
                cartItemBottle.setCnvtfact(cartItem.getCnvtfact());
                listBottle1.add(cartItemBottle);

            }else{
                int flag=0;
                // Every display entry with the same product code receives the line's quantities.
                // flag counts them, and a count of zero means a new entry is added.
                for(CartItemDetail cartItemBottle: listBottle1){
                    if(cartItemBottle.getProductCode().equalsIgnoreCase(cartItem.getProductCode()))
                    {
                        flag++;
                        int qty=Integer.parseInt(cartItemBottle.getQtyBox());
                        qty = qty + Integer.parseInt(cartItem.getQtyBox());
                        cartItemBottle.setQtyBox(String.valueOf(qty));

                        qty=Integer.parseInt(cartItemBottle.getQtyOdd());
                        qty = qty + Integer.parseInt(cartItem.getQtyOdd());
                        cartItemBottle.setQtyOdd(String.valueOf(qty));

                        qty=Integer.parseInt(cartItemBottle.getQty());
                        qty = qty + Integer.parseInt(cartItem.getQty());
                        cartItemBottle.setQty(String.valueOf(qty));

                        double amount=cartItemBottle.getTotal();
                        amount= amount + cartItem.getTotal();
                        cartItemBottle.setTotal(amount);
                        cartItemBottle.setIsPromotion("false");
                        cartItemBottle.setLineFor("");
                        cartItemBottle.setLineref("");
                        cartItemBottle.setLineDisc("0");
                        cartItemBottle.setLineDiscManual("0");
                        cartItemBottle.setLineDiscPercentManual("0");// remove promotion
                        cartItemBottle.setLineDiscPercent("0");// remove promotion
                        cartItemBottle.setTypePromotion("");
                    }
                }

                if(flag==0){
                    CartItemDetail Item = new CartItemDetail();
                    Item.setProductCode(cartItem.getProductCode());
                    Item.setCpnyCode(cpnyCode);
                    Item.setParentProductCode(cartItem.getParentProductCode());
                    Item.setQtyBox(cartItem.getQtyBox());
                    Item.setQtyOdd(cartItem.getQtyOdd());
                    Item.setName(cartItem.getName());
                    Item.setQty(cartItem.getQty());
                    Item.setTotal(cartItem.getTotal());
                    Item.setUnit(cartItem.getUnit());
                    Item.setUnitRate(cartItem.getUnitRate());
                    Item.setVAT(cartItem.getVAT());
                    Item.setPriceVAT(cartItem.getPriceVAT());
                    Item.setWhseLoc(getWhseloc());
                    Item.setProductType("B");
                    Item.setBottleCode(cartItem.getBottleCode());
                    Item.setFreeItem("0");
                    Item.setLineref("");
                    Item.setLineFor("");
                    Item.setIsPromotion("false");
                    Item.setLineDisc("0");
                    Item.setLineDiscManual("0");
                    Item.setLineDiscPercent("0");// remove promotion
                    Item.setLineDiscPercentManual("0"); // remove promotion
                    Item.setTypePromotion("");
                    Item.setDiscID(cartItem.getDiscID());
                    Item.setDiscSeq(cartItem.getDiscSeq());
                    Item.setCnvtfact(cartItem.getCnvtfact());
                    listBottle1.add(Item);
                }


            }
            // bottle end


        }else{
            CartItemDetail cartItemGift0;
            // Gifts follow the same merge as bottles but keep the line's own type.
            if(listGift.isEmpty()){

                cartItemGift0 = new CartItemDetail();
                cartItemGift0.setProductCode(cartItem.getProductCode());
                cartItemGift0.setCpnyCode(cpnyCode);
                cartItemGift0.setParentProductCode(cartItem.getParentProductCode());
                cartItemGift0.setQtyBox(cartItem.getQtyBox());
                cartItemGift0.setQtyOdd(cartItem.getQtyOdd());
                cartItemGift0.setName(cartItem.getName());
                cartItemGift0.setQty(cartItem.getQty());
                cartItemGift0.setTotal(cartItem.getTotal());
                cartItemGift0.setUnit(cartItem.getUnit());
                cartItemGift0.setUnitRate(cartItem.getUnitRate());
                cartItemGift0.setVAT(cartItem.getVAT());
                cartItemGift0.setPriceVAT(cartItem.getPriceVAT());
                cartItemGift0.setWhseLoc(getWhseloc());
                cartItemGift0.setProductType(cartItem.getProductType());
                cartItemGift0.setBottleCode(cartItem.getBottleCode());
                // The display copy is marked "0"; the shopping-list line keeps its own free flag.
                cartItemGift0.setFreeItem("0");
                cartItemGift0.setLineref("");
                cartItemGift0.setLineFor("");
                cartItemGift0.setIsPromotion("false");
                cartItemGift0.setLineDisc("0");
                cartItemGift0.setLineDiscManual("0");
                cartItemGift0.setLineDiscPercent("0");// remove promotion
                cartItemGift0.setLineDiscPercentManual("0");
                cartItemGift0.setDiscID(cartItem.getDiscID());
                cartItemGift0.setDiscSeq(cartItem.getDiscSeq());
                cartItemGift0.setTypePromotion("");
                cartItemGift0.setCnvtfact(cartItem.getCnvtfact());
                listGift.add(cartItemGift0);

            }else{
                int flag=0;
                for(CartItemDetail item: listGift){
                    if(item.getProductCode().equalsIgnoreCase(cartItem.getProductCode())){
                        flag++;
                        cartItemGift0=item;
                        int qty=Integer.parseInt(cartItemGift0.getQtyBox());
                        qty = qty + Integer.parseInt(cartItem.getQtyBox());
                        cartItemGift0.setQtyBox(String.valueOf(qty));

                        qty=Integer.parseInt(cartItemGift0.getQtyOdd());
                        qty = qty + Integer.parseInt(cartItem.getQtyOdd());
                        cartItemGift0.setQtyOdd(String.valueOf(qty));

                        qty=Integer.parseInt(cartItemGift0.getQty());
                        qty = qty + Integer.parseInt(cartItem.getQty());
                        cartItemGift0.setQty(String.valueOf(qty));



                        double amount=cartItemGift0.getTotal();
                        amount= amount + cartItem.getTotal();
                        cartItemGift0.setTotal(amount);

                        cartItemGift0.setIsPromotion("false");
                        cartItemGift0.setLineFor("");
                        cartItemGift0.setLineref("");
                        cartItemGift0.setLineDisc("0");
                        cartItemGift0.setLineDiscManual("0");
                        cartItemGift0.setLineDiscPercentManual("0");// remove promotion
                        cartItemGift0.setLineDiscPercent("0");// remove promotion
                        cartItemGift0.setTypePromotion("");

                    }
                }

                if(flag==0){

                    cartItemGift0 = new CartItemDetail();
                    cartItemGift0.setProductCode(cartItem.getProductCode());
                    cartItemGift0.setCpnyCode(cpnyCode);
                    cartItemGift0.setParentProductCode(cartItem.getParentProductCode());
                    cartItemGift0.setQtyBox(cartItem.getQtyBox());
                    cartItemGift0.setQtyOdd(cartItem.getQtyOdd());
                    cartItemGift0.setName(cartItem.getName());
                    cartItemGift0.setQty(cartItem.getQty());
                    cartItemGift0.setTotal(cartItem.getTotal());
                    cartItemGift0.setUnit(cartItem.getUnit());
                    cartItemGift0.setUnitRate(cartItem.getUnitRate());
                    cartItemGift0.setVAT(cartItem.getVAT());
                    cartItemGift0.setPriceVAT(cartItem.getPriceVAT());
                    cartItemGift0.setWhseLoc(getWhseloc());
                    cartItemGift0.setProductType(cartItem.getProductType());
                    cartItemGift0.setBottleCode(cartItem.getBottleCode());
                    cartItemGift0.setFreeItem("0");
                    cartItemGift0.setLineref("");
                    cartItemGift0.setLineFor("");
                    cartItemGift0.setIsPromotion("false");
                    cartItemGift0.setLineDisc("0");
                    cartItemGift0.setLineDiscManual("0");
                    cartItemGift0.setLineDiscPercent("0");// remove promotion
                    cartItemGift0.setLineDiscPercentManual("0");
                    cartItemGift0.setDiscID(cartItem.getDiscID());
                    cartItemGift0.setDiscSeq(cartItem.getDiscSeq());
                    cartItemGift0.setTypePromotion("");
                    cartItemGift0.setCnvtfact(cartItem.getCnvtfact());
                    listGift.add(cartItemGift0);
                }
            }
        }
    }


    /**
     * Adds a bottle line for a purchased product. The GetBottle query finds the product rows for
     * the bottle code, and each becomes a type "B" line through updateItem1, with the code passed
     * as whseloc as its parent. The bottle takes the caller's box and odd counts and conversion
     * factor; for example, 2 boxes of 24 and 5 odd give 53 units, at price 0.
     */
    private void GetBottleCode(String code,String whseloc,int qtyBox,int qtyOdd,String DfltSOUnit,
                               int cnvtfact, int overallpkgqty,int priceamt,int taxclass) {
        // Cleared so rows from a previous call are not processed again.
        listBottle.clear();
        try {
            database.beginTransactionNonExclusive();

            // The bottle code is bound as the query's only argument.
            String query = String.format(getString(R.string.GetBottle),"?");

            Cursor cursor = database.rawQuery(query, new String[]{code});

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                String cpnycode1 = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String code1 = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                String typeProduct = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                String bottleCode = cursor.getString(cursor.getColumnIndexOrThrow("BottleCode"));
                // A null bottle code becomes empty text, so the Product holds no null.
                if(bottleCode==null) {
                    bottleCode="";
                }
                double priceSOPKG = cursor.getDouble(cursor.getColumnIndexOrThrow("PriceVAT"));
                double priceSOBox = cursor.getDouble(cursor.getColumnIndexOrThrow("WholePriceVAT"));
                String dfltStkUnit = cursor.getString(cursor.getColumnIndexOrThrow("DfltStkUnit"));
                int cnvtFact = cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact"));
                String vat = cursor.getString(cursor.getColumnIndexOrThrow("VAT"));


                listBottle.add(new Product(cpnycode1, code1, name, typeProduct,bottleCode,
                        dfltStkUnit, priceSOPKG,priceSOBox, cnvtFact, vat));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();

        }
        // Each row is reset for use as a bottle line: the DfltSOUnit argument goes into
        // productGroup, the bottle code is cleared, the price is set to 0 and the conversion
        // factor is replaced with the caller's.
        for (Product item : listBottle) {
            item.setCpnyCode(item.getCpnyCode());
            item.setCode(item.getCode());
            item.setName(item.getName());
            item.setType(item.getType());
            item.setProductGroup(DfltSOUnit);
            item.setBottleCode("");
            item.setDfltSOUnit(item.getDfltSOUnit());
            item.setSoPrice(0.0);
            item.setCnvtFact(cnvtfact);
            item.setVat(item.getVat());

            // updateItem1 finds the bottle line by this row's code and the parent code in whseloc.
            // Amount and unit price are 0, so the bottle line carries no value.
            updateItem1(item, whseloc,qtyBox,qtyOdd,qtyBox*cnvtfact+qtyOdd,0.0,0.0);


        }

    }


    /**
     * Same as GetBottleCode, but uses the GetBottle1 query and only acts when that query found
     * rows. It is used for gifts: the parent passed as whseloc is the gift code in getCart's group
     * and choice paths and in showPromotionGroup, and the purchased product code in CheckQty and
     * CheckAmount.
     */
    private void GetBottleCode1(String code,String whseloc,int qtyBox,int qtyOdd,String DfltSOUnit,
                                int cnvtfact, int overallpkgqty,int priceamt,int taxclass) {
        listBottle.clear();
        try {
            database.beginTransactionNonExclusive();
            String query = String.format(getString(R.string.GetBottle1),"?");
            Cursor cursor = database.rawQuery(query, new String[]{code});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                String cpnycode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
                String code1 = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                String typeProduct = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                String bottleCode = cursor.getString(cursor.getColumnIndexOrThrow("BottleCode"));
                if(bottleCode==null) {
                    bottleCode="";
                }
                double priceSOPKG = cursor.getDouble(cursor.getColumnIndexOrThrow("PriceVAT"));
                double priceSOBox = cursor.getDouble(cursor.getColumnIndexOrThrow("WholePriceVAT"));
                String dfltStkUnit = cursor.getString(cursor.getColumnIndexOrThrow("DfltStkUnit"));
                int cnvtFact = cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact"));
                String vat = cursor.getString(cursor.getColumnIndexOrThrow("VAT"));


                listBottle.add(new Product(cpnycode, code1, name, typeProduct,bottleCode,
                        dfltStkUnit, priceSOPKG,priceSOBox, cnvtFact, vat));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();

        }
        if(listBottle.size()>0){
            for (Product item : listBottle) {
                item.setCpnyCode(item.getCpnyCode());
                item.setCode(item.getCode());
                item.setName(item.getName());
                item.setType(item.getType());
                item.setProductGroup(DfltSOUnit);
                item.setBottleCode("");
                item.setDfltSOUnit(item.getDfltSOUnit());
                item.setSoPrice(0.0);
                item.setCnvtFact(cnvtfact);
                item.setVat(item.getVat());

                updateItem1(item, whseloc,qtyBox,qtyOdd,qtyBox*cnvtfact+qtyOdd,0.0,0.0);

            }
        }


    }


    /**
     * Applies quantity breaks of a line promotion to one purchased product. Break rows come from
     * GetQtyPromtionGroup for classes CP, TP and PP, from GetQtyPromotionForSame when ApplyFor is
     * "S", and from GetQtyPromotionForAll otherwise; the values are spliced into the SQL inside
     * single quotes. Each break then gives a line discount through updateItem2 or gift lines
     * through updateFreeItem1, and the covered quantity is taken off before the next break.
     */
    private void CheckQty(Product product, String PromoID,
                          String PromoSeqID, int qty, String qtybox, String qtyodd,
                          double pricePerPack, String ApplyFor, String DiscType, String ProductCodeProduce) {

        try {
            int cursorCount = 0;
            // promotionQtyList is a field shared with CheckAmount, so it is cleared before
            // loading.
            promotionQtyList.clear();
            // Check qty promotion

            if (ProductCodeProduce.equalsIgnoreCase("CP")
                    || ProductCodeProduce.equalsIgnoreCase("TP")
                    || ProductCodeProduce.equalsIgnoreCase("PP")) {
                Cursor cursor = null;
                try {
                    database.beginTransactionNonExclusive();
                    // The product code fills two placeholders, and the promotion id and sequence
                    // fill the other two.
                    cursor = database
                            .rawQuery(
                                    String.format(getString(R.string.GetQtyPromtionGroup),
                                            "'" + product.getCode() + "'",
                                            "'" + product.getCode() + "'",
                                            "'" + PromoID + "'",
                                            "'" + PromoSeqID + "'"), null);

                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        cursorCount++;
                        PromotionQty promotionQty = new PromotionQty();
                        promotionQty.setCnvtFact(cursor.getInt(cursor
                                .getColumnIndexOrThrow("CnvtFact")));
                        promotionQty.setFromUnit(cursor.getString(cursor
                                .getColumnIndexOrThrow("FromUnit")));
                        promotionQty.setToUnit(cursor.getString(cursor
                                .getColumnIndexOrThrow("ToUnit")));
                        promotionQty.setDiscAmt(cursor.getDouble(cursor
                                .getColumnIndexOrThrow("DiscAmt")));
                        promotionQty.setBreakAmt(cursor.getDouble(cursor
                                .getColumnIndexOrThrow("BreakAmt")));
                        promotionQty.setBreakQty(cursor.getInt(cursor
                                .getColumnIndexOrThrow("BreakQty")));
                        promotionQty.setPoUnit(cursor.getString(cursor
                                .getColumnIndexOrThrow("Unit")));
                        promotionQty.setDiscID(PromoID);
                        promotionQty.setDiscSeqID(PromoSeqID);
                        promotionQty.setLineref(cursor.getString(cursor
                                .getColumnIndexOrThrow("LineRef")));
                        promotionQtyList.add(promotionQty);
                    }
                    database.setTransactionSuccessful();
                    cursor.close();

                } catch (Exception e) {

                    Toast.makeText(getActivity(), e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                } finally {
                    database.endTransaction();
                }

            } else {
                // ApplyFor "A" and any other value run the same GetQtyPromotionForAll query.
                if (ApplyFor.equalsIgnoreCase("S")) {
                    Cursor cursor = null;
                    try {
                        database.beginTransactionNonExclusive();
                        cursor = database.rawQuery(
                                String.format(
                                        getString(R.string.GetQtyPromotionForSame),
                                        "'" + product.getCode() + "'",
                                        "'" + product.getCode() + "'",
                                        "'" + PromoID + "'",
                                        "'" + PromoSeqID + "'"), null);
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            cursorCount++;
                            PromotionQty promotionQty = new PromotionQty();
                            promotionQty.setCnvtFact(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("CnvtFact")));
                            // Unit_Buy is the unit the break is counted in; it is compared with
                            // FromUnit to size the break.
                            promotionQty.setPoUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Unit_Buy")));
                            promotionQty.setFromUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("FromUnit")));
                            promotionQty.setToUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("ToUnit")));
                            promotionQty.setDescr(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Descr")));
                            promotionQty.setDiscAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("DiscAmt")));
                            promotionQty.setBreakAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("BreakAmt")));
                            promotionQty.setBreakQty(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("BreakQty")));
                            promotionQty.setBundleOrItem(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleOrItem")));
                            promotionQty.setBundleAmt(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleAmt")));
                            promotionQty.setBundleQty(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleQty")));
                            promotionQty.setDiscID(PromoID);
                            promotionQty.setDiscSeqID(PromoSeqID);
                            promotionQty.setLineref(cursor.getString(cursor
                                    .getColumnIndexOrThrow("LineRef")));
                            promotionQtyList.add(promotionQty);
                        }
                        database.setTransactionSuccessful();
                        cursor.close();
                    } catch (Exception e) {

                        Toast.makeText(getActivity(), e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }

                } else if (ApplyFor.equalsIgnoreCase("A")) {
                    Cursor cursor = null;
                    try {
                        database.beginTransactionNonExclusive();
                        cursor = database
                                .rawQuery(
                                        String.format(
                                                getString(R.string.GetQtyPromotionForAll),
                                                "'" + product.getCode() + "'",
                                                "'" + product.getCode() + "'",
                                                "'" + PromoID + "'",
                                                "'" + PromoSeqID + "'"), null);
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            cursorCount++;
                            PromotionQty promotionQty = new PromotionQty();
                            promotionQty.setCnvtFact(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("CnvtFact")));
                            promotionQty.setPoUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Unit_Buy")));
                            promotionQty.setFromUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("FromUnit")));
                            promotionQty.setToUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("ToUnit")));
                            promotionQty.setDescr(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Descr")));
                            promotionQty.setDiscAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("DiscAmt")));
                            promotionQty.setBreakAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("BreakAmt")));
                            promotionQty.setBreakQty(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("BreakQty")));
                            promotionQty.setBundleOrItem(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleOrItem")));
                            promotionQty.setBundleAmt(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleAmt")));
                            promotionQty.setBundleQty(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleQty")));
                            promotionQty.setDiscID(PromoID);
                            promotionQty.setDiscSeqID(PromoSeqID);
                            promotionQty.setLineref(cursor.getString(cursor
                                    .getColumnIndexOrThrow("LineRef")));
                            promotionQtyList.add(promotionQty);
                        }
                        database.setTransactionSuccessful();
                        cursor.close();
                    } catch (Exception e) {

                        Toast.makeText(getActivity(), e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                } else {
                    Cursor cursor = null;
                    try {
                        database.beginTransactionNonExclusive();
                        cursor = database
                                .rawQuery(
                                        String.format(
                                                getString(R.string.GetQtyPromotionForAll),
                                                "'" + product.getCode() + "'",
                                                "'" + product.getCode() + "'",
                                                "'" + PromoID + "'",
                                                "'" + PromoSeqID + "'"), null);
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            cursorCount++;
                            PromotionQty promotionQty = new PromotionQty();
                            promotionQty.setCnvtFact(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("CnvtFact")));
                            promotionQty.setPoUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Unit_Buy")));
                            promotionQty.setFromUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("FromUnit")));
                            promotionQty.setToUnit(cursor.getString(cursor
                                    .getColumnIndexOrThrow("ToUnit")));
                            promotionQty.setDescr(cursor.getString(cursor
                                    .getColumnIndexOrThrow("Descr")));
                            promotionQty.setDiscAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("DiscAmt")));
                            promotionQty.setBreakAmt(cursor.getDouble(cursor
                                    .getColumnIndexOrThrow("BreakAmt")));
                            promotionQty.setBreakQty(cursor.getInt(cursor
                                    .getColumnIndexOrThrow("BreakQty")));
                            promotionQty.setBundleOrItem(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleOrItem")));
                            promotionQty.setBundleAmt(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleAmt")));
                            promotionQty.setBundleQty(cursor.getString(cursor
                                    .getColumnIndexOrThrow("BundleQty")));
                            promotionQty.setDiscID(PromoID);
                            promotionQty.setDiscSeqID(PromoSeqID);
                            promotionQty.setLineref(cursor.getString(cursor
                                    .getColumnIndexOrThrow("LineRef")));
                            promotionQtyList.add(promotionQty);
                        }
                        database.setTransactionSuccessful();
                        cursor.close();
                    } catch (Exception e) {

                        Toast.makeText(getActivity(), e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } finally {
                        database.endTransaction();
                    }
                }
            }
            // Runs only when a break row was read; cursorCount counts the rows of whichever query
            // ran.
            if (cursorCount > 0) {
                int giftQty = 0;
                int qtyGift = 0;
                for (PromotionQty promotion : promotionQtyList) {
                    int Patch = 0;
                    // Break size in the smallest unit: a break of 2 in the FromUnit with a factor
                    // of 24 is 48 units; otherwise BreakQty is already in units. promoTime is how
                    // many times the break fits; for example, 100 units give 2.
                    if (promotion.getPoUnit().equalsIgnoreCase(promotion.getFromUnit()))
                        Patch = promotion.getBreakQty() * promotion.getCnvtFact();
                    else
                        Patch = promotion.getBreakQty();

                    int promoTime = qty / Patch;
                    // A positive DiscAmt means a discount, and 0 means the break gives gifts. A
                    // break that does not fit clears the line's promotion flag instead.
                    if (promoTime > 0) {
                        // check promontion discount amount
                        if (promotion.getDiscAmt() > 0) {

                            if (ApplyFor.equalsIgnoreCase("C")) {
                                // DiscType "A" gives promoTime × DiscAmt (for example, 2 × 15,000
                                // = 30,000). Any other value treats DiscAmt as a percent of qty ×
                                // price (for example, 5 percent of 100 × 10,000 = 50,000) and
                                // stores the percent. Both ApplyFor branches compute the same.
                                if (DiscType.equalsIgnoreCase("A")) {

                                    updateItem2(product,
                                            Integer.parseInt(qtybox),
                                            Integer.parseInt(qtyodd),
                                            pricePerPack, "true",
                                            promotion.getLineref(),
                                            promotion.getDescr(), (promoTime
                                                    * promotion.getDiscAmt()), 0.00,
                                            "one");

                                } else {

                                    updateItem2(product,
                                            Integer.parseInt(qtybox),
                                            Integer.parseInt(qtyodd),
                                            pricePerPack,
                                            "true",
                                            promotion.getLineref(),
                                            promotion.getDescr(),
                                            ((qty * pricePerPack) * promotion.getDiscAmt()) / 100.00,
                                            promotion.getDiscAmt(), "one");
                                }
                            } else {
                                if (DiscType.equalsIgnoreCase("A")) {
                                    updateItem2(product,
                                            Integer.parseInt(qtybox),
                                            Integer.parseInt(qtyodd),
                                            pricePerPack, "true",

                                            promotion.getLineref(),
                                            promotion.getDescr(), (promoTime
                                                    * promotion.getDiscAmt()), 0.00,
                                            "one");
                                } else {
                                    updateItem2(product,
                                            Integer.parseInt(qtybox),
                                            Integer.parseInt(qtyodd),
                                            pricePerPack, "true",
                                            promotion.getLineref(),
                                            promotion.getDescr(),
                                            ((qty * pricePerPack) * promotion.getDiscAmt()) / 100,
                                            promotion.getDiscAmt(), "one");
                                }
                            }
                            // if disctype !=P
                            if (!DiscType.equalsIgnoreCase("P")) {
                                // For any DiscType other than "P", the covered units are removed,
                                // for example 100 − 2 × 48 = 4, before the next break. With "P",
                                // the method ends after the first break that fits.
                                int NewQty = qty - (promoTime * Patch);
                                qty = NewQty;

                            } else {
                                return;
                            }
                        } else {//If Type Gift
                            // Gift break: the gift rows for the break's line ref are loaded, from
                            // GetFreeItemForSame with the product code when ApplyFor is "S",
                            // otherwise from GetFreeItemForAll.
                            freeItemList.clear();
                            if (ApplyFor.equalsIgnoreCase("S")) {
                                Cursor cursor1 = null;
                                try {
                                    database.beginTransactionNonExclusive();
                                    cursor1 = database.rawQuery(String.format(
                                            getString(R.string.GetFreeItemForSame),
                                            "'" + promotion.getLineref()
                                                    + "'",

                                            "'" + PromoID + "'", "'"
                                                    + PromoSeqID + "'", "'"
                                                    + product.getCode() + "'"),
                                            null);

                                    for (int i = 0; i < cursor1.getCount(); i++) {
                                        cursor1.moveToPosition(i);

                                        PromotionQty pro = new PromotionQty();
                                        pro.setQty(cursor1.getInt(cursor1
                                                .getColumnIndexOrThrow("Qty")));
                                        pro.setType(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("Type")));
                                        pro.setNameProduct(cursor1
                                                .getString(cursor1
                                                        .getColumnIndexOrThrow("Name")));
                                        pro.setCnvtFact(cursor1.getInt(cursor1
                                                .getColumnIndexOrThrow("CnvtFact")));
                                        pro.setFromUnit(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("FromUnit")));
                                        pro.setToUnit(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("ToUnit")));
                                        pro.setGiftUnit(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("Unit")));
                                        pro.setUnit1(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("Unit1")));
                                        pro.setGiftProduct(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("ProductCode")));

                                        pro.setDiscID(PromoID);
                                        pro.setDiscSeqID(PromoSeqID);

                                        pro.setLineref(cursor1.getString(cursor1
                                                .getColumnIndexOrThrow("LineRef")));
                                        freeItemList.add(pro);
                                    }
                                    database.setTransactionSuccessful();
                                    cursor1.close();

                                } catch (Exception e) {

                                    Toast.makeText(getActivity(), e.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                } finally {
                                    database.endTransaction();
                                }
                            } else {
                                if (ApplyFor.equalsIgnoreCase("A")) {
                                    Cursor cursor1 = null;
                                    try {
                                        database.beginTransactionNonExclusive();
                                        cursor1 = database.rawQuery(
                                                String.format(
                                                        getString(R.string.GetFreeItemForAll),
                                                        "'"
                                                                + promotion
                                                                .getLineref() + "'",
                                                        "'" + PromoID + "'",
                                                        "'" + PromoSeqID + "'"), null);

                                        for (int i = 0; i < cursor1.getCount(); i++) {
                                            cursor1.moveToPosition(i);

                                            PromotionQty pro = new PromotionQty();
                                            pro.setQty(cursor1.getInt(cursor1
                                                    .getColumnIndexOrThrow("Qty")));
                                            pro.setType(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("Type")));
                                            pro.setNameProduct(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("Name")));
                                            pro.setBottleCode(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("BottleCode")));
                                            pro.setCnvtFact(cursor1.getInt(cursor1
                                                    .getColumnIndexOrThrow("CnvtFact")));
                                            pro.setFromUnit(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("FromUnit")));
                                            pro.setToUnit(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("ToUnit")));
                                            pro.setGiftUnit(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("Unit")));

                                            pro.setUnit1(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("Unit1")));
                                            pro.setGiftProduct(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("ProductCode")));

                                            pro.setDiscID(PromoID);
                                            pro.setDiscSeqID(PromoSeqID);

                                            pro.setLineref(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("LineRef")));

                                            freeItemList.add(pro);
                                        }
                                        database.setTransactionSuccessful();
                                        cursor1.close();

                                    } catch (Exception e) {

                                        Toast.makeText(getActivity(),
                                                e.getMessage(), Toast.LENGTH_SHORT)
                                                .show();
                                    } finally {
                                        database.endTransaction();
                                    }
                                } else {
                                    Cursor cursor1 = null;
                                    try {
                                        database.beginTransactionNonExclusive();
                                        cursor1 = database.rawQuery(
                                                String.format(
                                                        getString(R.string.GetFreeItemForAll),
                                                        "'"
                                                                + promotion
                                                                .getLineref() + "'",
                                                        "'" + PromoID + "'",
                                                        "'" + PromoSeqID + "'"), null);

                                        for (int i = 0; i < cursor1.getCount(); i++) {
                                            cursor1.moveToPosition(i);

                                            PromotionQty pro = new PromotionQty();
                                            pro.setQty(cursor1.getInt(cursor1
                                                    .getColumnIndexOrThrow("Qty")));
                                            pro.setType(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("Type")));
                                            pro.setNameProduct(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("Name")));
                                            pro.setBottleCode(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("BottleCode")));
                                            pro.setCnvtFact(cursor1.getInt(cursor1
                                                    .getColumnIndexOrThrow("CnvtFact")));
                                            pro.setFromUnit(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("FromUnit")));
                                            pro.setToUnit(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("ToUnit")));
                                            pro.setGiftUnit(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("Unit")));

                                            pro.setUnit1(cursor1.getString(cursor1
                                                    .getColumnIndexOrThrow("Unit1")));
                                            pro.setGiftProduct(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("ProductCode")));

                                            pro.setDiscID(PromoID);
                                            pro.setDiscSeqID(PromoSeqID);

                                            pro.setLineref(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("LineRef")));
                                            // Only this branch reads OnlyOneOrder, which
                                            // updateFreeItem1 copies into the free line's
                                            // QtyAvail.
                                            pro.setOnlyOneOrder(cursor1
                                                    .getString(cursor1
                                                            .getColumnIndexOrThrow("OnlyOneOrder")));
                                            freeItemList.add(pro);
                                        }
                                        database.setTransactionSuccessful();
                                        cursor1.close();

                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(),
                                                e.getMessage(), Toast.LENGTH_SHORT)
                                                .show();
                                    } finally {
                                        database.endTransaction();
                                    }
                                }
                            }

                            // A fresh options list for each gift break.
                            listC = new ArrayList<Product>();

                            if (freeItemList.size() > 0) {
                                for (PromotionQty promotionQty : freeItemList) {

                                    Product newProduct = new Product();
                                    newProduct
                                            .setCode(promotionQty.getGiftProduct());
                                    newProduct.setName(promotionQty
                                            .getNameProduct());
                                    newProduct.setCnvtFact(promotionQty
                                            .getCnvtFact());
                                    newProduct.setType(promotionQty.getType());
                                    newProduct.setBottleCode(promotionQty
                                            .getBottleCode());
                                    // productGroup holds the purchased product's code.
                                    // updateFreeItem1 and updateFreeItem2 pass it to indexItem2
                                    // together with the gift code.
                                    newProduct.setProductGroup(product.getCode());
                                    newProduct.setDfltStkUnit(promotionQty.getUnit1());
                                    newProduct.setTotalQty(String.valueOf(promotionQty.getQty()));
                                    // Gift units per promotion time: a gift of 1 box of 24 is 24
                                    // units, so promoTime 2 gives 48, stored as 2 boxes and 0 odd.
                                    if (promotionQty.getGiftUnit().equalsIgnoreCase(
                                            promotionQty.getFromUnit()))
                                        giftQty = promotionQty.getQty()
                                                * promotionQty.getCnvtFact();
                                    else
                                        giftQty = promotionQty.getQty();
                                    qtyGift = promoTime * giftQty;
                                    int stock = qtyGift / promotionQty.getCnvtFact();
                                    int odd = qtyGift % promotionQty.getCnvtFact();
                                    newProduct.setStock(String.valueOf(stock));
                                    newProduct.setSuggest(String.valueOf(odd));
                                    newProduct.setLineRef(promotionQty
                                            .getLineref());
                                    newProduct.setDiscID(promotionQty.getDiscID());
                                    newProduct.setDiscSeqId(promotionQty
                                            .getDiscSeqID());
                                    newProduct.setQtyGift(qtyGift);
                                    // ApplyFor "C" with several gift rows waits for a choice.
                                    // Anything else adds the gift line now, with the purchased
                                    // product as parent and lineFor, plus its bottle.
                                    if (ApplyFor.equalsIgnoreCase("C") && freeItemList.size() > 1) {
                                        listC.add(newProduct);
                                    } else {
                                        // updateFreeItem1 receives the purchased code both as
                                        // lineFor and as parent.
                                        updateFreeItem1(newProduct, stock, odd,
                                                promotionQty, product.getCode(), product.getCode());
                                        GetBottleCode1(newProduct.getCode(),product.getCode(),stock,odd,product.getCode(),newProduct.getCnvtFact(),stock,odd,qtyGift);
                                    }

                                }
                                // The PromotionC of type "L" keeps what onSaveProduct in getCart
                                // needs to rewrite the purchased line: price, box, odd, conversion
                                // factor and a zero line discount.
                                if (ApplyFor.equalsIgnoreCase("C") && freeItemList.size() > 1) {
                                    PromotionC promotionC = new PromotionC();
                                    promotionC.setCode(product.getCode());
                                    promotionC.setName(product.getName());

                                    promotionC.setListProductPromotion(listC);
                                    promotionC.setProductSelected("");
                                    promotionC.setPrice(pricePerPack);
                                    promotionC.setBox(qtybox);
                                    promotionC.setOdd(qtyodd);
                                    promotionC.setCnvtFact(product.getCnvtFact());
                                    promotionC.setLineDisc(0.00);
                                    promotionC.setLineDiscPercent(0.00);
                                    promotionC.setType("L");
                                    GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                                }

                                // Reduce the remaining quantity by what the last gift line consumed
                                int NewQty = qty - (Patch * qtyGift / giftQty);

                                // For example, Patch 48, qtyGift 48 and giftQty 24 remove 96
                                // units, leaving 4 of 100. qtyGift and giftQty belong to the last
                                // gift row processed.
                                qty = NewQty;
                            }
                        }

                    } else {
                        // remove out of promontionglobal
                        updateIsPromotion(product, "false");
                    }

                    // When the value passed as DiscType is "Q", only the first break row is
                    // examined, whether or not it applied.
                    if (DiscType.equalsIgnoreCase("Q")) {
                        return;
                    }

                }
            }


        } catch (Throwable t) {
            // Errors are rethrown unchanged to getCart.
            throw t;
        }
    }

    /*
     * cpnyCode:
     * This is static, so every instance and every new line shares the same company code. It has to
     * be set before any line is built.
     */

    public void updateIsPromotion(Product product, String isPromotion){

        // Sets the isPromotion flag on the product's first matching cart line. The loop ends after
        // the first entry, whether or not its value is null.
        HashMap<CartItem,CartItemDetail> itemDetailHashMap= GlobaDataHolder.getGlobaDataHolder().indexItem(product.getCode());
        if(itemDetailHashMap.size()>0){
            for(Map.Entry<CartItem,CartItemDetail> val:itemDetailHashMap.entrySet()){
                if(val.getValue()!=null){
                    CartItemDetail detail=val.getValue();
                    detail.setIsPromotion(isPromotion);
                }
                break; // thoát vòng lặp sau khi kiểm tra
            }
        }
    }



    /**
     * Adds a free gift line next to the cart line that indexItem2 finds for the gift code and the
     * purchased code held in productGroup. Zero boxes and odd units remove that line instead, and
     * nothing happens when indexItem2 finds no entry. The gift is priced at 0, so the tax split
     * gives 0 taxable and 0 tax.
     */
    public void updateFreeItem1(Product product, int qtyBox, int qtyOdd, PromotionQty promotionQty, String lineref, String mainProductCode) {

        HashMap<CartItem,CartItemDetail> itemDetailHashMap= GlobaDataHolder.getGlobaDataHolder().indexItem2(product.getCode(), product.getProductGroup());
        if(itemDetailHashMap.size()>0){
            for(Map.Entry<CartItem,CartItemDetail> val:itemDetailHashMap.entrySet()){
                if(qtyBox==0&&qtyOdd==0){
                    val.getKey().getList().remove(val.getValue());
                    break;
                }
                else {

                    CartItemDetail cartItemDetail=new CartItemDetail();
                    cartItemDetail.setProductCode(product.getCode());
                    cartItemDetail.setCpnyCode(Order1Fragment.cpnyCode);
                    cartItemDetail.setParentProductCode(mainProductCode);
                    cartItemDetail.setQtyBox(String.valueOf(qtyBox));
                    cartItemDetail.setQtyOdd(String.valueOf(qtyOdd));
                    cartItemDetail.setName(product.getName());
                    cartItemDetail.setQty(String.valueOf(qtyBox* product.getCnvtFact()+qtyOdd));
                    Integer.parseInt(cartItemDetail.getQty());

                    cartItemDetail.setTotal(0);
                    cartItemDetail.setUnit(product.getDfltStkUnit());
                    cartItemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
                    cartItemDetail.setVAT("0");
                    cartItemDetail.setPriceVAT("0");
                    cartItemDetail.setQtyAvail(promotionQty.getOnlyOneOrder());
                    cartItemDetail.setWhseLoc(getWhseloc());
                    cartItemDetail.setProductType(product.getType());
                    cartItemDetail.setBottleCode(product.getBottleCode());
                    cartItemDetail.setFreeItem("1");
                    cartItemDetail.setIsPromotion("false");
                    cartItemDetail.setDiscID(promotionQty.getDiscID());
                    cartItemDetail.setDiscSeq(promotionQty.getDiscSeqID());
                    cartItemDetail.setLineref(promotionQty.getLineref());
                    cartItemDetail.setLineFor(lineref);
                    cartItemDetail.setLineDiscManual("0");
                    cartItemDetail.setLineDisc("0");
                    cartItemDetail.setLineDiscPercent("0");
                    cartItemDetail.setLineDiscPercentManual("0");
                    cartItemDetail.setTypePromotion("");
                    cartItemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                    // Units in the smallest unit, recomputed from the stored strings.
                    int quantityTmp= Integer.parseInt(cartItemDetail.getQtyBox())*Integer.parseInt(cartItemDetail.getUnitRate())+Integer.parseInt(cartItemDetail.getQtyOdd());
                    int vat = getTaxRate(cartItemDetail.getProductCode());
                    // split the VAT-inclusive amount into taxable base and tax
                    double txAmt = Utils.roundTo(quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())*100/(vat+100),2);
                    // Tax is what remains after the rounded taxable part, so taxable plus tax
                    // equals the VAT-inclusive total exactly; for example, 110,000 at 10 percent
                    // gives 100,000 and 10,000.
                    double taxAmt = quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())  - txAmt;
                    cartItemDetail.setTaxAmt(taxAmt);
                    cartItemDetail.setTxbAmt(txAmt);
                    cartItemDetail.setOrigAmt(taxAmt + txAmt);
                    val.getKey().getList().add(cartItemDetail);
                    break;
                }
            }
        }
    }

    /**
     * Adds a chosen gift line like updateFreeItem1, but with explicit discount and group ids and
     * no parent. The getCart choice path passes line-promotion ids with empty group ids;
     * showPromotionGroup passes empty discount ids with the group's ids.
     */
    public void updateFreeItem2(Product product, int qtyBox, int qtyOdd,  String lineref, String discID, String discSeqID,
                                String groupDiscID, String groupDiscSeq, String lineFor) {

        HashMap<CartItem,CartItemDetail> itemDetailHashMap= GlobaDataHolder.getGlobaDataHolder().indexItem2(product.getCode(), product.getProductGroup());
        if(itemDetailHashMap.size()>0){
            for(Map.Entry<CartItem,CartItemDetail> val:itemDetailHashMap.entrySet()){
                if(qtyBox==0&&qtyOdd==0){
                    val.getKey().getList().remove(val.getValue());
                    break;
                }
                else {

                    CartItemDetail cartItemDetail=new CartItemDetail();
                    cartItemDetail.setProductCode(product.getCode());
                    cartItemDetail.setCpnyCode(Order1Fragment.cpnyCode);
                    cartItemDetail.setParentProductCode("");
                    cartItemDetail.setQtyBox(String.valueOf(qtyBox));
                    cartItemDetail.setQtyOdd(String.valueOf(qtyOdd));
                    cartItemDetail.setName(product.getName());
                    cartItemDetail.setQty(String.valueOf(qtyBox* product.getCnvtFact()+qtyOdd));
                    Integer.parseInt(cartItemDetail.getQty());

                    cartItemDetail.setTotal(0);
                    cartItemDetail.setUnit(product.getDfltStkUnit());
                    cartItemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
                    cartItemDetail.setVAT("0");
                    cartItemDetail.setPriceVAT("0");
                    cartItemDetail.setWhseLoc(getWhseloc());
                    cartItemDetail.setProductType(product.getType());
                    cartItemDetail.setBottleCode(product.getBottleCode());
                    cartItemDetail.setFreeItem("1");
                    cartItemDetail.setIsPromotion("false");
                    cartItemDetail.setDiscID(discID);
                    cartItemDetail.setGroupDiscID(groupDiscID);
                    cartItemDetail.setDiscSeq(discSeqID);
                    cartItemDetail.setGroupDiscSeq(groupDiscSeq);
                    cartItemDetail.setLineref(lineref);
                    cartItemDetail.setLineFor(lineFor);
                    cartItemDetail.setLineDiscManual("0");
                    cartItemDetail.setLineDisc("0");
                    cartItemDetail.setQtyAvail("");
                    cartItemDetail.setLineDiscPercent("0");
                    cartItemDetail.setLineDiscPercentManual("0");
                    cartItemDetail.setTypePromotion("");
                    cartItemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                    int quantityTmp= Integer.parseInt(cartItemDetail.getQtyBox())*Integer.parseInt(cartItemDetail.getUnitRate())+Integer.parseInt(cartItemDetail.getQtyOdd());
                    int vat = getTaxRate(cartItemDetail.getProductCode());
                    double txAmt = Utils.roundTo(quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())*100/(vat+100),2);
                    double taxAmt = quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())  - txAmt;
                    cartItemDetail.setTaxAmt(taxAmt);
                    cartItemDetail.setTxbAmt(txAmt);
                    cartItemDetail.setOrigAmt(taxAmt + txAmt);
                    val.getKey().getList().add(cartItemDetail);
                    break;
                }
            }
        }
    }


    /**
     * Writes a line discount from CheckAmount onto the product's first matching cart line. Zero
     * quantities remove the line. An existing line gets new quantities, a fresh tax split, the
     * discount added to its LineDisc, the percent replaced and Amount recomputed. A null value
     * adds a new line to that cart. With no match and non-zero quantities, a new CartItem is added
     * to the shopping list.
     */
    public void updateItem(Product product, int qtyBox, int qtyOdd, double priceVAT, String isPromotion,String lineRef, String descr, double lineDisc, double lineDiscPercent, String typePro) {

        HashMap<CartItem, CartItemDetail> itemDetailHashMap= GlobaDataHolder.getGlobaDataHolder().indexItem(product.getCode());
        if(itemDetailHashMap.size()>0){
            for(Map.Entry<CartItem,CartItemDetail> val:itemDetailHashMap.entrySet()){
                if(qtyBox==0&&qtyOdd==0){
                    val.getKey().getList().remove(val.getValue());
                    break;
                }
                else {
                    if(val.getValue()!=null ){

                        val.getValue().setProductType("I");
                        val.getValue().setQtyBox(String.valueOf(qtyBox));
                        val.getValue().setQtyOdd(String.valueOf(qtyOdd));
                        val.getValue().setQty(String.valueOf(product.getCnvtFact()*qtyBox+qtyOdd));
                        // Units from the stored box, unit-rate and odd strings; for example, 2 ×
                        // 24 + 5 = 53.
                        int quantity = Integer.parseInt(val.getValue().getQtyBox())*Integer.parseInt(val.getValue().getUnitRate())+Integer.parseInt(val.getValue().getQtyOdd());


                        int vat = getTaxRate(val.getValue().getProductCode());
                        // The VAT-inclusive value is split into taxable base and tax: 53 × 11,000
                        // = 583,000 at 10 percent gives 530,000 base and 53,000 tax.
                        double txAmt = Utils.roundTo(quantity*Double.parseDouble(val.getValue().getPriceVAT())*100/(vat+100),2);
                        double taxAmt = quantity*Double.parseDouble(val.getValue().getPriceVAT())  - txAmt;
                        val.getValue().setTaxAmt(taxAmt);
                        val.getValue().setTxbAmt(txAmt);
                        val.getValue().setOrigAmt(taxAmt + txAmt);
                        val.getValue().setIsPromotion(isPromotion);
                        // Total uses the priceVAT argument, while the tax split uses the price
                        // stored on the line.
                        val.getValue().setTotal(Integer.parseInt(val.getValue().getQty()) * priceVAT);
                        val.getValue().setIsPromotion(isPromotion);
                        val.getValue().setLineFor(product.getCode());
                        val.getValue().setLineref(lineRef);
                        // LineDisc accumulates across calls, so breaks of 20,000 and 5,000 leave
                        // 25,000. LineDiscManual is written back unchanged.
                        val.getValue().setLineDisc(String.valueOf(Double.parseDouble(val.getValue().getLineDisc())+lineDisc));
                        val.getValue().setLineDiscManual(String.valueOf(Double.parseDouble(val.getValue().getLineDiscManual())+0));
                        val.getValue().setDescr(descr);

                        val.getValue().setQtyAvail("");
                        val.getValue().setLineDiscPercent(String.valueOf(lineDiscPercent));
                        val.getValue().setLineDiscPercentManual(String.valueOf(lineDiscPercent));
                        val.getValue().setTypePromotion(typePro);
                        // Amount is the value after line discounts; the group discount pass reads
                        // it through getAmountProduct.
                        val.getValue().setAmount(val.getValue().getOrigAmt()-Double.parseDouble(val.getValue().getLineDisc())-Double.parseDouble(val.getValue().getLineDiscManual()));
                        break; // Kết thúc vòng lặp sau khi xử lý xong
                    }
                    else{
                        CartItemDetail cartItemDetail=new CartItemDetail();
                        cartItemDetail.setProductCode(product.getCode());
                        cartItemDetail.setCpnyCode(Order1Fragment.cpnyCode);
                        cartItemDetail.setParentProductCode("");
                        cartItemDetail.setQtyBox(String.valueOf(qtyBox));
                        cartItemDetail.setQtyOdd(String.valueOf(qtyOdd));
                        cartItemDetail.setName(product.getName());
                        cartItemDetail.setQty(String.valueOf(product.getCnvtFact()*qtyBox+qtyOdd));
                        int quantity = Integer.parseInt(cartItemDetail.getQty());

                        cartItemDetail.setTotal(quantity * priceVAT);
                        cartItemDetail.setUnit(product.getDfltStkUnit());
                        cartItemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
                        cartItemDetail.setVAT(String.valueOf(product.getVat()));
                        cartItemDetail.setPriceVAT(String.valueOf(priceVAT));
                        cartItemDetail.setWhseLoc(getWhseloc());
                        cartItemDetail.setQtyAvail("");
                        cartItemDetail.setProductType(product.getType());
                        cartItemDetail.setBottleCode(product.getBottleCode());
                        cartItemDetail.setFreeItem("0");
                        cartItemDetail.setIsPromotion(isPromotion);
                        cartItemDetail.setDiscID(product.getDiscID());
                        cartItemDetail.setDiscSeq(product.getDiscSeqId());
                        cartItemDetail.setLineref(lineRef);
                        cartItemDetail.setLineFor("");
                        cartItemDetail.setDescr(descr);
                        cartItemDetail.setLineDiscManual("0");
                        cartItemDetail.setLineDisc(String.valueOf(lineDisc));
                        cartItemDetail.setLineDiscPercent(String.valueOf(lineDiscPercent));
                        cartItemDetail.setLineDiscPercentManual(String.valueOf(lineDiscPercent));
                        cartItemDetail.setTypePromotion(typePro);
                        cartItemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                        int quantityTmp= Integer.parseInt(cartItemDetail.getQtyBox())*Integer.parseInt(cartItemDetail.getUnitRate())+Integer.parseInt(cartItemDetail.getQtyOdd());
                        int vat = getTaxRate(cartItemDetail.getProductCode());
                        double txAmt = Utils.roundTo(quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())*100/(vat+100),2);
                        double taxAmt = quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())  - txAmt;
                        cartItemDetail.setTaxAmt(taxAmt);
                        cartItemDetail.setTxbAmt(txAmt);
                        cartItemDetail.setOrigAmt(taxAmt + txAmt);
                        cartItemDetail.setAmount(cartItemDetail.getOrigAmt()-Double.parseDouble(cartItemDetail.getLineDisc())-Double.parseDouble(cartItemDetail.getLineDiscManual()));
                        val.getKey().getList().add(cartItemDetail);
                        break;
                    }

                }
            }
        }
        else if(qtyBox!=0||qtyOdd!=0){
                // No existing line: a new CartItem for the customer and the current user is
                // appended to the shopping list as a separate entry.
                List<CartItemDetail> list=new ArrayList<>();
                CartItemDetail cartItemDetail=new CartItemDetail();
                cartItemDetail.setProductCode(product.getCode());
                cartItemDetail.setCpnyCode(Order1Fragment.cpnyCode);
                cartItemDetail.setParentProductCode("");
                cartItemDetail.setQtyBox(String.valueOf(qtyBox));
                cartItemDetail.setQtyOdd(String.valueOf(qtyOdd));
                cartItemDetail.setQty(String.valueOf(product.getCnvtFact()*qtyBox+qtyOdd));
                int quantity = Integer.parseInt(cartItemDetail.getQty());
                cartItemDetail.setTotal(quantity*priceVAT);
                cartItemDetail.setUnit(product.getDfltStkUnit());
                cartItemDetail.setUnitRate(String.valueOf(product.getCnvtFact()));
                cartItemDetail.setProductType(product.getType());
                cartItemDetail.setWhseLoc(getWhseloc());
                cartItemDetail.setPriceVAT(String.valueOf(priceVAT));
                cartItemDetail.setName(product.getName());
                cartItemDetail.setFreeItem("0");
                cartItemDetail.setIsPromotion(isPromotion);
                cartItemDetail.setDiscID(product.getDiscID());
                cartItemDetail.setDiscSeq(product.getDiscSeqId());
                cartItemDetail.setLineref(lineRef);
                cartItemDetail.setLineFor("");
                cartItemDetail.setDescr(descr);

                cartItemDetail.setQtyAvail("");
                cartItemDetail.setLineDiscManual("0");
                cartItemDetail.setLineDisc(String.valueOf(lineDisc));
                cartItemDetail.setLineDiscPercent(String.valueOf(lineDiscPercent));
                cartItemDetail.setLineDiscPercentManual(String.valueOf(lineDiscPercent));
                cartItemDetail.setTypePromotion(typePro);
                cartItemDetail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                cartItemDetail.setVAT(String.valueOf(product.getVat()));

                cartItemDetail.setBottleCode(product.getBottleCode());

                int quantityTmp = Integer.parseInt(cartItemDetail.getQtyBox())*Integer.parseInt(cartItemDetail.getUnitRate())+Integer.parseInt(cartItemDetail.getQtyOdd());
                int vat = getTaxRate(cartItemDetail.getProductCode());
                double txAmt = Utils.roundTo(quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())*100/(vat+100),2);
                double taxAmt = quantityTmp*Double.parseDouble(cartItemDetail.getPriceVAT())  - txAmt;
                cartItemDetail.setTaxAmt(taxAmt);
                cartItemDetail.setTxbAmt(txAmt);
                cartItemDetail.setOrigAmt(taxAmt + txAmt);
                cartItemDetail.setAmount(cartItemDetail.getOrigAmt()-Double.parseDouble(cartItemDetail.getLineDisc())-Double.parseDouble(cartItemDetail.getLineDiscManual()));
                list.add(cartItemDetail);
                CartItem cartItem=new CartItem();
                cartItem.setCpnyCode(Order1Fragment.cpnyCode);
                cartItem.setCustCode(customer.getCode());
                int totalQty = product.getCnvtFact()*qtyBox+qtyOdd;
                cartItem.setTotalQty(String.valueOf(totalQty));
                cartItem.setSalesman(user.getUserCode());
                cartItem.setList(list);
                GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(cartItem);
        }
    }

    /*
     * cpnyCode:
     * Static field, so it is shared by all instances. It is stamped on every new line and cart
     * item, and it is null until assigned.
     */

    private int getTaxRate(String ProductId) {
        // Tax rate in percent for the product, from the GetTaxRate query. The last row wins, and 0
        // is returned when none matches or the query fails.
        int TaxRate = 0;
        try {
            database.beginTransactionNonExclusive();
            // sqlEscapeString quotes the id so it can be placed directly in the SQL text.
            Cursor c = database.rawQuery(String.format(getString(R.string.GetTaxRate), DatabaseUtils.sqlEscapeString(String.valueOf(ProductId))), null);
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                TaxRate = c.getInt(c.getColumnIndexOrThrow("TaxRate"));
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        return TaxRate;
    }


    /**
     * Like updateItem, but used for quantity breaks and saved choices. It takes the first entry
     * from indexItem explicitly and returns after one update. lineAmt is the VAT unit price used
     * for Total and, on new lines, as the stored price.
     */
    public void updateItem2(Product product, int boxQty, int oddQty, double lineAmt, String IsPromotion, String lineref, String descr, double linedisc, double linediscpercent, String typepromotion) {
        HashMap<CartItem, CartItemDetail> tmp = GlobaDataHolder.getGlobaDataHolder().indexItem(product.getCode());
        if (tmp.size() > 0) {
            Iterator<Map.Entry<CartItem, CartItemDetail>> it = tmp.entrySet().iterator();
            // Only the first entry is used; next() is reached only after the size check.
            Map.Entry<CartItem, CartItemDetail> next = it.next();
            if (boxQty == 0 && oddQty == 0)

            {

                next.getKey().getList().remove(next.getValue());
                return;
            } else if (next.getValue() != null) {
                // The line is forced to type "I" whatever it was before.
                next.getValue().setProductType("I");
                next.getValue().setQtyBox(String.valueOf(boxQty));
                next.getValue().setQtyOdd(String.valueOf(oddQty));
                next.getValue().setQty(String.valueOf(product.getCnvtFact() * boxQty + oddQty));
                int BaseQty = Integer.parseInt(next.getValue().getQtyBox()) * Integer.parseInt(next.getValue().getUnitRate()) + Integer.parseInt(next.getValue().getQtyOdd());
                int TaxRate = getTaxRate(next.getValue().getProductCode());
                // Price includes VAT: split the line into taxable amount and tax
                double Netnetprice = BaseQty * Double.parseDouble(next.getValue().getPriceVAT()) * 100 / (100 + TaxRate);
                // Rounding the base to two decimals and deriving tax as the difference keeps base
                // plus tax equal to the original value.
                Netnetprice = Utils.roundTo(Netnetprice, 2);
                double tax = BaseQty * Double.parseDouble(next.getValue().getPriceVAT()) - Netnetprice;
                next.getValue().setTaxAmt(tax);
                next.getValue().setTxbAmt(Netnetprice);
                next.getValue().setOrigAmt(tax + Netnetprice);
                next.getValue().setIsPromotion(IsPromotion);
                next.getValue().setTotal((Integer.parseInt(next.getValue().getQty()) * lineAmt));
                next.getValue().setIsPromotion(IsPromotion);
                next.getValue().setLineFor(product.getCode());
                next.getValue().setLineref(lineref);
                // LineDisc accumulates, so a second break adds to the first.
                next.getValue().setLineDisc(String.valueOf(Double.parseDouble(next.getValue().getLineDisc()) + linedisc));

                next.getValue().setLineDiscManual(String.valueOf(Double.parseDouble(next.getValue().getLineDiscManual()) + 0));
                next.getValue().setDescr(descr);
                next.getValue().setQtyAvail("");
                next.getValue().setLineDiscPercent(String.valueOf(linediscpercent));
                next.getValue().setLineDiscPercentManual(String.valueOf(linediscpercent));
                next.getValue().setTypePromotion(typepromotion);
                next.getValue().setAmount((next.getValue().getOrigAmt() - Double.parseDouble(next.getValue().getLineDisc())) - Double.parseDouble(next.getValue().getLineDiscManual()));
                return;
            } else {
                CartItemDetail detail = new CartItemDetail();
                detail.setProductCode(product.getCode());
                detail.setCpnyCode(cpnyCode);
                detail.setParentProductCode("");

                detail.setQtyAvail("");
                detail.setQtyBox(String.valueOf(boxQty));
                detail.setQtyOdd(String.valueOf(oddQty));
                detail.setName(product.getName());
                detail.setQty(String.valueOf(product.getCnvtFact() * boxQty + oddQty));
                detail.setTotal(Integer.parseInt(detail.getQty()) * lineAmt);
                detail.setUnit(product.getDfltStkUnit());
                detail.setUnitRate(String.valueOf(product.getCnvtFact()));
                detail.setVAT(String.valueOf(product.getVat()));
                detail.setPriceVAT(String.valueOf(lineAmt));
                detail.setWhseLoc(getWhseloc());
                detail.setProductType(product.getType());
                detail.setBottleCode(product.getBottleCode());
                detail.setFreeItem("0");
                detail.setIsPromotion(IsPromotion);
                detail.setDiscID(product.getDiscID());
                detail.setDiscSeq(product.getDiscSeqId());
                detail.setLineref(lineref);
                detail.setLineFor("");
                detail.setDescr(descr);
                detail.setLineDisc(String.valueOf(linedisc));
                detail.setLineDiscManual("0");
                detail.setLineDiscPercent(String.valueOf(linediscpercent));
                detail.setLineDiscPercentManual(String.valueOf(linediscpercent));
                detail.setTypePromotion(typepromotion);
                detail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                int BaseQty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
                int TaxRate = getTaxRate(detail.getProductCode());
                double Netnetprice = BaseQty * Double.parseDouble(detail.getPriceVAT()) * 100 / (100 + TaxRate);
                Netnetprice = Utils.roundTo(Netnetprice, 2);
                double tax = BaseQty * Double.parseDouble(detail.getPriceVAT()) - Netnetprice;
                detail.setTaxAmt(tax);
                detail.setTxbAmt(Netnetprice);
                detail.setOrigAmt(tax + Netnetprice);
                detail.setAmount((detail.getOrigAmt() - Double.parseDouble(detail.getLineDisc())) - Double.parseDouble(detail.getLineDiscManual()));
                next.getKey().getList().add(detail);
            }
        } else {
            // A zero-quantity call for a product that is not in the cart does nothing.
            if (boxQty == 0 && oddQty == 0)
                return;
            List<CartItemDetail> shopping = new ArrayList<>();
            CartItemDetail detail = new CartItemDetail();
            detail.setProductCode(product.getCode());
            detail.setCpnyCode(cpnyCode);
            detail.setParentProductCode("");
            detail.setQtyAvail("");
            detail.setQtyBox(String.valueOf(boxQty));
            detail.setQtyOdd(String.valueOf(oddQty));
            detail.setQty(String.valueOf(product.getCnvtFact() * boxQty + oddQty));
            detail.setTotal(Integer.parseInt(detail.getQty()) * lineAmt);
            detail.setUnit(product.getDfltStkUnit());
            detail.setUnitRate(String.valueOf(product.getCnvtFact()));
            detail.setProductType(product.getType());

            detail.setWhseLoc(getWhseloc());
            detail.setPriceVAT(String.valueOf(lineAmt));
            detail.setName(product.getName());
            detail.setFreeItem("0");
            detail.setIsPromotion(IsPromotion);
            detail.setDiscID(product.getDiscID());
            detail.setDiscSeq(product.getDiscSeqId());
            detail.setLineref(lineref);
            detail.setLineFor("");
            detail.setDescr(descr);
            detail.setLineDisc(String.valueOf(linedisc));
            detail.setLineDiscManual("0");
            detail.setLineDiscPercent(String.valueOf(linediscpercent));
            detail.setLineDiscPercentManual(String.valueOf(linediscpercent));
            detail.setTypePromotion(typepromotion);
            detail.setCnvtfact(String.valueOf(product.getCnvtFact()));
            detail.setVAT(String.valueOf(product.getVat()));
            detail.setBottleCode(product.getBottleCode());
            int BaseQty = Integer.parseInt(detail.getQtyBox()) * Integer.parseInt(detail.getUnitRate()) + Integer.parseInt(detail.getQtyOdd());
            int TaxRate = getTaxRate(detail.getProductCode());
            double Netnetprice = BaseQty * Double.parseDouble(detail.getPriceVAT()) * 100 / (100 + TaxRate);
            Netnetprice = Utils.roundTo(Netnetprice, 2);
            double tax = BaseQty * Double.parseDouble(detail.getPriceVAT()) - Netnetprice;
            detail.setTaxAmt(tax);
            detail.setTxbAmt(Netnetprice);
            detail.setOrigAmt(tax + Netnetprice);
            detail.setAmount((detail.getOrigAmt() - Double.parseDouble(detail.getLineDisc())) - Double.parseDouble(detail.getLineDiscManual()));
            shopping.add(detail);
            CartItem partner = new CartItem();
            partner.setCpnyCode(cpnyCode);
            partner.setCustCode(customer.getCode());
            partner.setTotalQty(String.valueOf(product.getCnvtFact() * boxQty + oddQty));
            partner.setSalesman(user.getUserCode());
            partner.setList(shopping);
            GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(partner);
        }

    }

    /**
     * Applies value breaks of a line promotion to one purchased product; amount is the line's VAT
     * value. Breaks come from GetAmountPromtionGroup for classes CP, TP and PP,
     * GetAmountPromotion1 for "S", GetAmountPromotion for "A" and GetQtyPromotionForAll otherwise,
     * all with bound arguments. A met break writes a line discount through updateItem; an unmet
     * one clears the promotion flag and looks up gift rows.
     */
    private void CheckAmount(Product product, double amount, String discID, String discSeqID, int count, String box, String odd, double price, String cnvrt, String promotionType, String type) {
        try{
            // The shared promotionQtyList is cleared first; gifts go into freeItemList.
            promotionQtyList.clear();
            int count1 = 0;
        Cursor cursor = null;
        if (type.equalsIgnoreCase("CP") || type.equalsIgnoreCase("TP")
                || type.equalsIgnoreCase("PP")) {
            try {
                database.beginTransactionNonExclusive();
                // Group classes bind only the product code and the two ids; the other queries bind
                // the product code twice.
                cursor = database.rawQuery(String.format(getString(R.string.GetAmountPromtionGroup), "?", "?", "?"),
                        new String[]{product.getCode(), discID, discSeqID});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    count1++;
                    PromotionQty promotionQty = new PromotionQty();
                  promotionQty.setDiscAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("DiscAmt")));
                    promotionQty.setBreakAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("BreakAmt")));
                    promotionQty.setBreakQty(cursor.getInt(cursor.getColumnIndexOrThrow("BreakQty")));
                    promotionQty.setDiscID(discID);
                    promotionQty.setDiscSeqID(discSeqID);
                    promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                    promotionQtyList.add(promotionQty);
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }finally {
                database.endTransaction();
            }
        } else if (promotionType.equalsIgnoreCase("S")) {
            try {
                database.beginTransactionNonExclusive();
                cursor = database.rawQuery(String.format(getString(R.string.GetAmountPromotion1), "?"
                        , "?", "?", "?"), new String[]{product.getCode(), product.getCode(), discID, discSeqID});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    count1++;
                    PromotionQty promotionQty = new PromotionQty();
                  promotionQty.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                    promotionQty.setPoUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit_Buy")));
                    promotionQty.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                    promotionQty.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                    promotionQty.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                    promotionQty.setDiscAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("DiscAmt")));
                    promotionQty.setBreakAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("BreakAmt")));
                    promotionQty.setBreakQty(cursor.getInt(cursor.getColumnIndexOrThrow("BreakQty")));
                    promotionQty.setBundleOrItem(cursor.getString(cursor.getColumnIndexOrThrow("BundleOrItem")));
                    promotionQty.setBundleAmt(cursor.getString(cursor.getColumnIndexOrThrow("BundleAmt")));
                    promotionQty.setBundleQty(cursor.getString(cursor.getColumnIndexOrThrow("BundleQty")));
                    promotionQty.setDiscID(discID);
                    promotionQty.setDiscSeqID(discSeqID);
                    promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                    promotionQtyList.add(promotionQty);
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }finally {
                database.endTransaction();
            }

        } else if (promotionType.equalsIgnoreCase("A")) {
            try {
                database.beginTransactionNonExclusive();
                cursor = database.rawQuery(String.format(getString(R.string.GetAmountPromotion), "?"
                        , "?", "?", "?"), new String[]{product.getCode(), product.getCode(), discID, discSeqID});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    count1++;
                    PromotionQty promotionQty = new PromotionQty();
                    promotionQty.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                    promotionQty.setPoUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit_Buy")));
                    promotionQty.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                    promotionQty.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                    promotionQty.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                    promotionQty.setDiscAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("DiscAmt")));
                    promotionQty.setBreakAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("BreakAmt")));
                    promotionQty.setBreakQty(cursor.getInt(cursor.getColumnIndexOrThrow("BreakQty")));
                    promotionQty.setBundleOrItem(cursor.getString(cursor.getColumnIndexOrThrow("BundleOrItem")));
                    promotionQty.setBundleAmt(cursor.getString(cursor.getColumnIndexOrThrow("BundleAmt")));
                    promotionQty.setBundleQty(cursor.getString(cursor.getColumnIndexOrThrow("BundleQty")));
                    promotionQty.setDiscID(discID);
                    promotionQty.setDiscSeqID(discSeqID);
                    promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                    promotionQtyList.add(promotionQty);
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }finally {

                database.endTransaction();
            }

        } else {
            try {
                database.beginTransactionNonExclusive();
                cursor = database.rawQuery(String.format(getString(R.string.GetQtyPromotionForAll), "?"
                        , "?", "?", "?"), new String[]{product.getCode(), product.getCode(), discID, discSeqID});
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    count1++;
                    PromotionQty promotionQty = new PromotionQty();
                    promotionQty.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                    promotionQty.setPoUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit_Buy")));
                    promotionQty.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                    promotionQty.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                    promotionQty.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                    promotionQty.setDiscAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("DiscAmt")));
                    promotionQty.setBreakAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("BreakAmt")));
                    promotionQty.setBreakQty(cursor.getInt(cursor.getColumnIndexOrThrow("BreakQty")));
                    promotionQty.setBundleOrItem(cursor.getString(cursor.getColumnIndexOrThrow("BundleOrItem")));
                    promotionQty.setBundleAmt(cursor.getString(cursor.getColumnIndexOrThrow("BundleAmt")));
                    promotionQty.setBundleQty(cursor.getString(cursor.getColumnIndexOrThrow("BundleQty")));
                    promotionQty.setDiscID(discID);
                    promotionQty.setDiscSeqID(discSeqID);
                    promotionQty.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                    promotionQtyList.add(promotionQty);
                }
                database.setTransactionSuccessful();
                cursor.close();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }finally {
                database.endTransaction();
            }

        }
        // total and percent keep the last break's values; they are also copied onto a choice
        // promotion built later in the loop.
        if (count1 > 0) {
            double total = 0, percent = 0;
            double qty = 0;
            double qtyGift = 0;
            int count2 = 0;
                    for (PromotionQty promotionQty : promotionQtyList) {
                // A break is met when the amount is at least BreakAmt.
                if (amount / promotionQty.getBreakAmt() >= 1) {
                    // DiscFor "A" gives floor(amount / BreakAmt) × DiscAmt; for example, 1,250,000
                    // over 500,000 gives 2 × 20,000 = 40,000. Otherwise DiscAmt is a percent of
                    // the whole amount, so 2 percent gives 25,000.
                    if (cnvrt.equalsIgnoreCase("A")) {
                        qty = Math.floor(amount / promotionQty.getBreakAmt());
                        total = promotionQty.getDiscAmt() * qty;
                    } else {
                        percent = promotionQty.getDiscAmt();
                        total = (amount * percent) / 100;
                    }
                    updateItem(product, Integer.parseInt(box), Integer.parseInt(odd)
                            , price, "true", promotionQty.getLineref(),promotionQty.getDescr(), total, percent, "both");
                    // A percent promotion ends after the first met break. A fixed one removes the
                    // covered amount, for example 1,250,000 − 1,000,000 = 250,000, before the next
                    // break.
                    if (cnvrt.equalsIgnoreCase("P")) {
                        return;
                    }
                    amount = amount - (promotionQty.getBreakAmt() * qty);

                } else {
                    // An unmet break clears the line's promotion flag and loads the break's gift
                    // rows: GetFreeItemForSame with the product code for "S", GetFreeItemForAll
                    // otherwise.
                    updateIsPromotion(product, "false");
                    freeItemList.clear();
                    if (promotionType.equalsIgnoreCase("S")) {
                        try {
                            database.beginTransactionNonExclusive();
                            cursor = database.rawQuery(String.format(getString(R.string.GetFreeItemForSame), "?", "?"
                                    , "?", "?"), new String[]{promotionQty.getLineref(), discID, discSeqID, product.getCode()});
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToPosition(i);
                                PromotionQty promotionQty1 = new PromotionQty();
                                promotionQty1.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                                promotionQty1.setQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                                promotionQty1.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                                promotionQty1.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                                promotionQty1.setGiftUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                                promotionQty1.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                                promotionQty1.setNameProduct(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                                promotionQty1.setUnit1(cursor.getString(cursor.getColumnIndexOrThrow("Unit1")));
                                promotionQty1.setGiftProduct(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                                promotionQty1.setDiscID(discID);
                                promotionQty1.setDiscSeqID(discSeqID);
                                promotionQty1.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                                freeItemList.add(promotionQty1);
                            }
                            database.setTransactionSuccessful();
                            cursor.close();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finally {
                            database.endTransaction();
                        }

                    } else if (promotionType.equalsIgnoreCase("A")) {
                        try {
                            database.beginTransactionNonExclusive();
                            cursor = database.rawQuery(String.format(getString(R.string.GetFreeItemForAll), "?", "?"
                                    , "?"), new String[]{promotionQty.getLineref(), discID, discSeqID});
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToPosition(i);
                                PromotionQty promotionQty1 = new PromotionQty();
                                promotionQty1.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                                promotionQty1.setQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                                promotionQty1.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                                promotionQty1.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                                promotionQty1.setGiftUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                                promotionQty1.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                                promotionQty1.setNameProduct(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                                promotionQty1.setUnit1(cursor.getString(cursor.getColumnIndexOrThrow("Unit1")));
                                promotionQty1.setGiftProduct(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                                promotionQty1.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                                promotionQty1.setDiscID(discID);
                                promotionQty1.setDiscSeqID(discSeqID);
                                promotionQty1.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                                freeItemList.add(promotionQty1);
                            }
                            database.setTransactionSuccessful();
                            cursor.close();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finally {
                            database.endTransaction();
                        }

                    } else {
                        try {
                            database.beginTransactionNonExclusive();
                            cursor = database.rawQuery(String.format(getString(R.string.GetFreeItemForAll), "?", "?"
                                    , "?"), new String[]{promotionQty.getLineref(), discID, discSeqID});
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToPosition(i);
                                PromotionQty promotionQty1 = new PromotionQty();
                                promotionQty1.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                                promotionQty1.setQty(cursor.getInt(cursor.getColumnIndexOrThrow("Qty")));
                                promotionQty1.setFromUnit(cursor.getString(cursor.getColumnIndexOrThrow("FromUnit")));
                                promotionQty1.setToUnit(cursor.getString(cursor.getColumnIndexOrThrow("ToUnit")));
                                promotionQty1.setGiftUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                                promotionQty1.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                                promotionQty1.setNameProduct(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
                                promotionQty1.setGiftProduct(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                                promotionQty1.setUnit1(cursor.getString(cursor.getColumnIndexOrThrow("Unit1")));
                                promotionQty1.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
                                promotionQty1.setDiscID(discID);
                                promotionQty1.setDiscSeqID(discSeqID);
                                promotionQty1.setLineref(cursor.getString(cursor.getColumnIndexOrThrow("LineRef")));
                                freeItemList.add(promotionQty1);
                            }
                            database.setTransactionSuccessful();
                            cursor.close();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finally {
                            database.endTransaction();
                        }
                    }
                            // A new options list each time gift rows are processed.
                            listC1 = new ArrayList<>();
                    if (freeItemList.size() > 0) {
                        for (PromotionQty promotionQty1 : freeItemList) {
                            Product productC = new Product();
                            productC.setCode(promotionQty1.getGiftProduct());
                            productC.setName(promotionQty1.getNameProduct());
                            productC.setCnvtFact(promotionQty1.getCnvtFact());
                            productC.setType(promotionQty1.getType());
                            productC.setBottleCode(promotionQty1.getBottleCode());
                            productC.setProductGroup(product.getCode());
                            productC.setDfltStkUnit(promotionQty1.getUnit1());
                            productC.setTotalQty(String.valueOf(promotionQty1.getQty()));
                            // gift quantity expressed in the smallest unit
                            if (promotionQty1.getGiftUnit().equalsIgnoreCase(promotionQty1.getFromUnit())) {
                                qtyGift = promotionQty1.getQty() * promotionQty1.getCnvtFact();
                            } else {
                                qtyGift = promotionQty1.getQty();
                            }
                            // The gift count is the number of whole breaks in the amount times the
                            // per-break gift units, truncated to an int.
                            double qtyPromotion = (Math.floor(amount / promotionQty.getBreakAmt()) * qtyGift);
                            int qtyGift1 = Double.valueOf(qtyPromotion).intValue();
                            count2 = 0;
                            int stock = qtyGift1 / promotionQty1.getCnvtFact();
                            int suggest = qtyGift1 % promotionQty1.getCnvtFact();
                            productC.setStock(String.valueOf(stock));
                            productC.setSuggest(String.valueOf(suggest));
                            productC.setLineRef(promotionQty1.getLineref());
                            productC.setDiscID(promotionQty1.getDiscID());
                            productC.setDiscSeqId(promotionQty1.getDiscSeqID());
                            productC.setQtyGift(qtyGift1);
                            // ProAplForItem "C" with several gift rows is offered as a choice.
                            // Otherwise the gift and its bottle are added at once under the
                            // purchased product.
                            if (promotionType.equalsIgnoreCase("C") && freeItemList.size()>1) {
                                listC1.add(productC);
                            } else {
                                updateFreeItem1(productC, stock, suggest, promotionQty1, product.getCode(), product.getCode());
                                GetBottleCode1(productC.getCode(), product.getCode(), stock, suggest, product.getCode(), productC.getCnvtFact(), stock, suggest, qtyGift1);
                            }
                        }
                        if (promotionType.equalsIgnoreCase("C") && freeItemList.size()>1) {
                            PromotionC promotionC = new PromotionC();
                            promotionC.setCode(product.getCode());
                            promotionC.setName(product.getName());
                            promotionC.setListProductPromotion(listC1);
                            promotionC.setProductSelected("");
                            promotionC.setPrice(price);
                            promotionC.setType("L");
                            promotionC.setBox(box);
                            promotionC.setOdd(odd);
                            promotionC.setCnvtFact(product.getCnvtFact());
                            promotionC.setLineDisc(total);
                            promotionC.setLineDiscPercent(percent);
                            GlobaDataHolder.getGlobaDataHolder().getPromotionCList().add(promotionC);
                        }


                        amount = amount - ((count2 * promotionQty.getBreakAmt()) / qtyGift);
                    } else {
                        // Without gift rows, a "C" promotion still rewrites the purchased line
                        // with the current total and percent.
                        if (promotionType.equalsIgnoreCase("C")) {
                            updateItem(product, Integer.parseInt(box), Integer.parseInt(odd)
                                    , price, "true", promotionQty.getLineref(),promotionQty.getDescr(), total, percent, "both");

                        }
                        amount = amount - (promotionQty.getBreakAmt() * qty);
                    }


                }

            }
        }
        }
        catch (Throwable t) {
            // Any error from the body, checked or not, is passed on unchanged.
            throw t;
        }
    }


    /**
     * Adds or resets a bottle line found through indexItem3 by bottle code and parent code. Zero
     * quantities remove it. An existing line keeps its quantities, takes the new total and has its
     * promotion fields cleared. A null value adds a new type "B" line to that cart. With no match,
     * a new CartItem is added whose salesman is the customer's salesman.
     */
    public void updateItem1(Product product, String productCode, int qtyBox, int qtyOdd, int qtyTotal, double amount, double unitPrice) {
        HashMap<CartItem, CartItemDetail> map = GlobaDataHolder.getGlobaDataHolder().indexItem3(product.getCode(), productCode);

        if (map.size() > 0) {
            // Only the first matching cart line is updated
            Map.Entry<CartItem, CartItemDetail> entry = map.entrySet().iterator().next();
            if (qtyBox == 0 && qtyOdd == 0) {
                entry.getKey().getList().remove(entry.getValue());
                return;
            } else {
                if (entry.getValue() != null) {
                    // Writing back the parsed numbers leaves the value the same but normalises the
                    // text, so "05" becomes "5"; non-integer text throws.
                    entry.getValue().setQtyBox(String.valueOf(Integer.parseInt(entry.getValue().getQtyBox())));
                    entry.getValue().setQtyOdd(String.valueOf(Integer.parseInt(entry.getValue().getQtyOdd())));
                    entry.getValue().setQty(String.valueOf(Integer.parseInt(entry.getValue().getQty())));
                    entry.getValue().setTotal(amount);
                    entry.getValue().setIsPromotion("false");
                    entry.getValue().setLineFor("");
                    entry.getValue().setLineref("");
                    entry.getValue().setLineDisc("0");
                    entry.getValue().setLineDiscManual("0");
                    entry.getValue().setLineDiscPercentManual("0");
                    entry.getValue().setLineDiscPercent("0");
                    entry.getValue().setTypePromotion("");
                } else {
                    CartItemDetail detail = new CartItemDetail();
                    detail.setProductCode(product.getCode());
                    detail.setCpnyCode(cpnyCode);
                    detail.setParentProductCode(productCode);
                    detail.setQtyBox(String.valueOf(qtyBox));
                    detail.setQtyOdd(String.valueOf(qtyOdd));
                    detail.setName(product.getName());
                    detail.setQty(String.valueOf(qtyTotal));
                    detail.setTotal(amount);
                    detail.setUnit(product.getDfltStkUnit());
                    detail.setUnitRate(String.valueOf(product.getCnvtFact()));
                    detail.setVAT(String.valueOf(product.getVat()));
                    detail.setPriceVAT(String.valueOf(unitPrice));
                    detail.setWhseLoc(getWhseloc());
                    detail.setProductType("B");
                    detail.setBottleCode("");
                    detail.setFreeItem("0");
                    detail.setLineref("");
                    detail.setLineFor("");
                    detail.setIsPromotion("false");
                    detail.setLineDisc("0");
                    detail.setLineDiscManual("0");
                    detail.setLineDiscPercent("0");
                    detail.setLineDiscPercentManual("0");
                    detail.setTypePromotion("");
                    detail.setDiscID(product.getDiscID());
                    detail.setDiscSeq(product.getDiscSeqId());
                    detail.setCnvtfact(String.valueOf(product.getCnvtFact()));
                    entry.getKey().getList().add(detail);
                }
            }
        } else {
            List<CartItemDetail> itemDetails = new ArrayList<>();
            CartItemDetail detail = new CartItemDetail();
            detail.setProductCode(product.getCode());
            detail.setCpnyCode(cpnyCode);
            detail.setParentProductCode(productCode);
            detail.setQtyBox(String.valueOf(qtyBox));
            detail.setQtyOdd(String.valueOf(qtyOdd));
            detail.setTotal(amount);
            detail.setUnit(product.getDfltStkUnit());
            detail.setQty(String.valueOf(qtyTotal));
            detail.setUnitRate(String.valueOf(product.getCnvtFact()));
            detail.setProductType("B");
            detail.setWhseLoc(getWhseloc());
            detail.setFreeItem("0");
            detail.setLineref("");
            detail.setLineFor("");
            detail.setIsPromotion("false");
            detail.setLineDisc("0");
            detail.setLineDiscManual("0");
            detail.setLineDiscPercent("0");
            detail.setLineDiscPercentManual("0");
            detail.setTypePromotion("");
            detail.setPriceVAT(String.valueOf(unitPrice));
            detail.setName(product.getName());
            detail.setBottleCode("");
            detail.setCnvtfact(String.valueOf(product.getCnvtFact()));
            detail.setVAT(String.valueOf(product.getVat()));
            itemDetails.add(detail);
            detail.setDiscID(product.getDiscID());
            detail.setDiscSeq(product.getDiscSeqId());
            CartItem item = new CartItem();
            item.setCpnyCode(cpnyCode);
            item.setCustCode(customer.getCode());
            item.setTotalQty(String.valueOf(product.getCnvtFact() * qtyBox + qtyOdd));
            item.setSalesman(customer.getSalesman());
            item.setList(itemDetails);
            GlobaDataHolder.getGlobaDataHolder().getShoppingList().add(item);
        }
    }

    /**
     * Warehouse location code for the customer, from the GetWhseloc query. The last row wins, and
     * an empty string is returned when none matches. Every new line calls it, so each new line
     * costs a query.
     */
    private String getWhseloc() {
        String WhseLoc = "";
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetWhseloc), "?"), new String[]{String.valueOf(custCode)});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                WhseLoc = cursor.getString(cursor.getColumnIndexOrThrow("CodeLoc"));
            }
            database.setTransactionSuccessful();
            cursor.close();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        return WhseLoc;
    }

    /**
     * Fills the ship date with Utils.GetNextDay and opens a date picker that starts at today. The
     * listener is assigned right after the click handler is set, before any click can use it.
     */
    private void setDate() {
        dateWrapper.getEditText().setText(Utils.GetNextDay());
        pickDate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(
                        getActivity(),
                        R.style.MyDialogTheme,
                        onDateSetListener,
                        year, month, day);
                dialog.show();

            }
        });
        onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                EditText editText = dateWrapper.getEditText();
                if (editText != null) {
                    // The picked date is written as year-month-day without zero padding.
                    // DatePicker months start at 0, so 1 is added; month index 2 and day 7 give
                    // -3-7 after the year.
                    editText.setText(year + "-" + (month + 1) + "-" + day);
                }
            }
        };
    }

    /**
     * Loads the document discounts (DiscType "D") that are active, have status "A", are valid
     * today and are linked to the company and to either this customer or its class. The UNION ALL
     * of both paths is grouped by discount and sequence, so a sequence reached both ways appears
     * once, ordered by ID.
     */
    public void getDocummentDisc() {
        listDoc = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            String query = "SELECT * FROM (  " +
                    "SELECT ds.DiscID,ds.DiscSeqID,ds.ID,ds.Breakby,ds.DiscFor " +
                    " FROM Discount d  INNER JOIN DiscSeq ds " +
                    " ON ds.DiscID = d.DiscID AND ? " +
                    " BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) " +
                    "INNER JOIN DiscCust dc  " +
                    "ON dc.DiscID = ds.DiscID AND dc.DiscSeqID = ds.DiscSeqID AND dc.CustID =? " +
                    "INNER JOIN DiscCpny dcy  ON dcy.DiscID = dc.DiscID AND dcy.DiscSeqID = dc.DiscSeqID " +
                    " WHERE d.DiscType = 'D' AND ds.Active = 'true' AND ds.Status = 'A' " +
                    "AND dcy.CpnyCode = ?" +
                    " UNION ALL  " +
                    "SELECT ds.DiscID,ds.DiscSeqID,ds.ID,ds.Breakby,ds.DiscFor\n " +
                    "FROM Discount d  INNER JOIN DiscSeq ds " +
                    " ON ds.DiscID = d.DiscID AND ? " +
                    " BETWEEN STRFTIME('%Y-%m-%d',ds.StartDate) AND STRFTIME('%Y-%m-%d',ds.EndDate) " +
                    "INNER JOIN DiscCustClass dc  " +
                    "ON dc.DiscID = ds.DiscID AND dc.DiscSeqID = ds.DiscSeqID AND dc.ClassID =? " +
                    "INNER JOIN DiscCpny dcy  ON dcy.DiscID = dc.DiscID AND dcy.DiscSeqID = dc.DiscSeqID " +
                    " WHERE d.DiscType = 'D' AND ds.Active = 'true' AND ds.Status = 'A' " +
                    "AND dcy.CpnyCode = ?" +
                    " ) AS a " +
                    " group by a.discID,a.DiscSeqID ORDER BY a.ID ASC";
            // Argument order follows the placeholders: today, customer and company for the
            // customer branch, then today, customer class and company for the class branch.
            String[] args = new String[]{
                    String.valueOf(Utils.getCurrentDay()), String.valueOf(custCode), String.valueOf(cpnyCode),
                    String.valueOf(Utils.getCurrentDay()), String.valueOf(custClassCode), String.valueOf(cpnyCode)};
            Cursor cursor = database.rawQuery(query, args);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                DiscSeqs dics = new DiscSeqs();
                dics.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                dics.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                dics.setBreakBy(cursor.getString(cursor.getColumnIndexOrThrow("Breakby")));
                dics.setDiscFor(cursor.getString(cursor.getColumnIndexOrThrow("DiscFor")));
                listDoc.add(dics);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sums amounts over the first cart of GlobaDataHolder1 and shows the subtotal, total discount
     * and payable total. getCart() must be non-empty.
     */
    private void setData() {
        double txbAmt = 0;
        double taxAmt = 0;
        double origAmt = 0;
        double total = 0;
        double lineDisc = 0;
        double groupDisc = 0;
        double docDisc = 0;
        double lineDiscManual = 0;

        // Only type "I" lines add amounts and discounts. A null group or document discount is set
        // to "0" on the line itself, so later code can parse it.
        for (CartItemDetail detail : GlobaDataHolder1.getGlobaDataHolder().getCart().get(0).getList()) {
            if (detail.getProductType().equalsIgnoreCase("I")) {
                taxAmt += detail.getTaxAmt();
                txbAmt += detail.getTxbAmt();
                origAmt += detail.getOrigAmt();
                lineDisc += Double.parseDouble(detail.getLineDisc());
                lineDiscManual += Double.parseDouble(detail.getLineDiscManual());
                if (detail.getGroupDisc() == null) detail.setGroupDisc("0");
                if (detail.getDocDisc() == null) detail.setDocDisc("0");
                docDisc += Double.parseDouble(detail.getDocDisc());
                groupDisc += Double.parseDouble(detail.getGroupDisc());
                int qty = Integer.parseInt(detail.getQty());
            } else if (detail.getProductType().equalsIgnoreCase("B")) {
                total += 0;
                lineDisc += 0;
                lineDiscManual += 0;
                groupDisc += 0;
                docDisc += 0;
            }
            total += detail.getTotal();
        }
        // txtSum shows the gross amount with VAT. txtSub shows "0 đ" when every discount is zero,
        // and otherwise their sum.
        txtSum.setText((Utils.formatCurrency1(origAmt)) + " đ");
        if (lineDisc == 0 && lineDiscManual == 0 && groupDisc == 0 && docDisc == 0) {
            txtSub.setText("0 đ");
        } else {
            txtSub.setText((Utils.formatCurrency1(lineDisc + lineDiscManual + groupDisc + docDisc)) + " đ");
        }
        // Payable total: gross minus line, manual, group and document discounts; for example,
        // 500,000 − 20,000 − 0 − 10,000 − 5,000 = 465,000.
        txtTotal.setText((Utils.formatCurrency1(origAmt - lineDisc - lineDiscManual - groupDisc - docDisc)) + " đ");
    }

    /**
     * Handles a reselected bottom-bar tab by calling the matching MainActivity screen. A
     * NullPointerException, for example when getActivity returns null, is printed and ignored. The
     * sync tab opens ProgressSyncDialog, which shows a toast on success or failure.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int id) {
                switch (id) {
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
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Next requires the first shopping-list entry to have lines, a ship date to be set and GPS to
     * be on; it then continues with showPromotionGroup. Otherwise it shows the date warning, a GPS
     * error dialog or an empty-order toast.
     */
    private void event() {
        btnNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().size() > 0) {
                    if (dateWrapper.getEditText().getText().toString().equalsIgnoreCase("")) {
                        txtWarnDate.setVisibility(View.VISIBLE);
                    } else {
                        txtWarnDate.setVisibility(View.GONE);
                        if (Utils.onOffGps(getActivity())) {
                            showPromotionGroup();
                        } else {
                            Utils.showDialogErrorGPS(getActivity());
                        }
                    }
                } else {
                    MsgUtils.showToast(getActivity(), 1, "Đơn hàng trống", MsgUtils.ToastLength.SHORT);
                }
            }
        });
    }
    
    /**
     * Offers the group gift choices (type "G") built by getCart before saving; when there are
     * none, or the first has no options, it goes straight on. Saving continues either to the
     * van-sale ship step, which receives the note, ship date and orderCode and is followed by
     * emptying ProductGift, or to the location checks and the order write.
     */
    public void showPromotionGroup() {
        final List<PromotionC> promoList = new ArrayList<>();
        for (PromotionC h : GlobaDataHolder.getGlobaDataHolder().getPromotionCList()) {
            if (h.getType().equalsIgnoreCase("G")) {
                promoList.add(h);
            }
        }
        if (promoList.size() > 0 && promoList.get(0).getListProductPromotion().size() > 0) {
            PromotionCDialog.newInstance(promoList, new PromotionCInterface() {
                @Override
                public void onProductSelected(int position, String code, String DiscID, String DiscSeqID, String LineRef) {
                    // Each group promotion whose option at the reported position carries the same
                    // ids has that option's code recorded through update1.
                    for (PromotionC h : promoList) {
                        if (h.getType().equalsIgnoreCase("G") && h.getListProductPromotion().get(position).getDiscID().equalsIgnoreCase(DiscID)
                                && h.getListProductPromotion().get(position).getDiscSeqId().equalsIgnoreCase(DiscSeqID) && h.getListProductPromotion().get(position).getLineRef().equalsIgnoreCase(LineRef)) {
                            String codeItem = h.getListProductPromotion().get(position).getCode();
                            update1(codeItem, DiscID, DiscSeqID, LineRef);

                        }
                    }
                }

                @Override
                public void onSaveProduct() {
                    // count tallies promotions that have a chosen option. Each chosen gift gets a
                    // free line under the group's ids plus its bottle, and the flow only continues
                    // when every promotion has a choice.
                    int count = 0;
                    for (PromotionC h : promoList) {
                        for (Product promoProduct : h.getListProductPromotion()) {
                            if (promoProduct.getCode().equalsIgnoreCase(h.getProductSelected()) && h.getType().equalsIgnoreCase("G")) {
                                count++;
                                Product product = new Product();
                                product.setLineRef(promoProduct.getLineRef());
                                product.setCode(h.getCode());
                                product.setCnvtFact(h.getCnvtFact());
                                updateFreeItem2(promoProduct, Integer.parseInt(promoProduct.getStock()), Integer.parseInt(promoProduct.getSuggest()), promoProduct.getLineRef(), "", "", promoProduct.getDiscID(), promoProduct.getDiscSeqId(), promoProduct.getCode());
                                GetBottleCode1(promoProduct.getCode(), promoProduct.getCode(), Integer.parseInt(promoProduct.getStock()), Integer.parseInt(promoProduct.getSuggest()), h.getCode(), promoProduct.getCnvtFact(), Integer.parseInt(promoProduct.getStock()), Integer.parseInt(promoProduct.getSuggest()), promoProduct.getQtyGift());
                                break;
                            }
                        }
                    }
                    if (count == promoList.size()) {
                        if (isCheckVanSale()) {
                            ((MainActivity) getActivity()).onShipSelected(customer, noteInput.getEditText().getText().toString(), dateWrapper.getEditText().getText().toString(), orderCode);
                            deleteGift();
                        } else {
                            getLocationCheckDistance();
                        }
                    }
                }
            }, "G").show(getParentFragmentManager(), "PromotionCDialog");
        } else {
            if (isCheckVanSale()) {
                ((MainActivity) getActivity()).onShipSelected(customer, noteInput.getEditText().getText().toString(), dateWrapper.getEditText().getText().toString(), orderCode);
                deleteGift();
            } else {
                getLocationCheckDistance();
            }
        }
    }

    /**
     * Runs the checks that come before the order is written; each failure stops the flow with a
     * dialog. The clock must be set to automatic, permissions must be granted, the network must be
     * on when required, GPS accuracy must be within the configured limit, a routed customer must
     * be within range unless already visited today, and any checkout wait must have passed. Only
     * then does total() save the order.
     */
    private void getLocationCheckDistance() {
        if (!Utils.isTimeAutomatic(getActivity())) {
            WarnDialog dialog = WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void warnDialog() {
                    // Opens the system date settings from the warning.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
                }

                @Override
                public void successDialog() {

                }
            });
            dialog.show(getParentFragmentManager(), "WarnDialog");
            return;
        }
        if (!((MainActivity) getActivity()).requestAllPermission()) {
            WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Vui lòng cấp quyền truy cập máy ảnh, vị trí, ảnh và video cho ứng dụng", new PopupInterface() {
                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void successDialog() {

                }
            });
            dialog.show(getParentFragmentManager(), "WarnDialog");
            return;
        }
        CustomerDistance customerDistance = checkCustomerDistance(customer);
        // The network check applies only when IsDistance is "1" or Distance is "200", and only
        // when the configuration requires internet.
        if (customerDistance.getIsDistance().equalsIgnoreCase("1") || customerDistance.getDistance().equalsIgnoreCase("200")) {
            if (!Utils.checkNetwork(getActivity()) && Utils.getRequiredInternet(getActivity()) == 1) {
                WarnDialog dialog = WarnDialog.newInstance("Không có kết nối internet", "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                    @Override
                    public void noOption() {

                    }

                    @Override
                    public void yesOption() {

                    }

                    @Override
                    public void warnDialog() {

                    }

                    @Override
                    public void successDialog() {

                    }
                });
                dialog.show(getParentFragmentManager(), "WarnDialog");
                return;
            }
        }
        double acc = Utils.getAccuracyConfig(getContext());
        // GlobaDataHolder.accuracy is the accuracy of the last fix; a value above the configured
        // limit blocks the save.
        if (GlobaDataHolder.accuracy > acc) {
            WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Tọa độ của bạn có sai số lớn (" + GlobaDataHolder.accuracy + ") vui lòng bấm nút refresh và thử lại.", new PopupInterface() {
                @Override
                public void noOption() {

                }

                @Override
                public void yesOption() {

                }

                @Override
                public void warnDialog() {

                }

                @Override
                public void successDialog() {

                }
            });
            dialog.show(getParentFragmentManager(), "WarnDialog");
            return;
        }
        // When checkVisitDynDay is true for this customer today, both the distance check and the
        // waiting-time check are lifted.
        boolean checkVisitDynDay = Utils.checkVisitCustomer(getActivity(),  getString(R.string.CheckVisitDy), customer.getCode(), Utils.getCurrentDay());
        if (customerDistance.getIsDistance().equalsIgnoreCase("1")) {
            // The distance from the current fix to the customer's stored position is compared with
            // the configured radius; only routed customers are blocked.
            if (Utils.distance(GlobaDataHolder.lat, GlobaDataHolder.lng,
                    customer.getLat(), customer.getLng()) > Double.parseDouble(customerDistance.getDistance()) && !checkVisitDynDay) {
                if (customer.isRoute()) {
                    WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Vị trí hiện tại không chính xác, vui lòng tiến lại gần shop để checkout", new PopupInterface() {
                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void successDialog() {

                        }
                    });
                    dialog.show(getParentFragmentManager(), "WarnDialog");
                    return;
                }
            }
        }
        int checkoutTime = Utils.getCheckoutTime(getActivity());
        // A negative value from checkTimeCheckout is the time still to wait, shown as a positive
        // number of seconds.
        if (checkoutTime > 0 && !checkVisitDynDay) {
            try {
                long time = SettingsMy.checkTimeCheckout(checkoutTime);
                if (time < 0) {
                    WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Vui lòng đợi " + Math.abs(time) + " giây để checkout", new PopupInterface() {
                        @Override
                        public void noOption() {

                        }

                        @Override
                        public void yesOption() {

                        }

                        @Override
                        public void warnDialog() {

                        }

                        @Override
                        public void successDialog() {

                        }
                    });
                    dialog.show(getParentFragmentManager(), "WarnDialog");
                } else {
                    total();
                }
            } catch (Exception e) {
                MsgUtils.showToast(getActivity(), 1, e.getMessage(), MsgUtils.ToastLength.SHORT);
            }

        } else {
            total();
        }
    }

    /**
     * Reads the customer's distance settings. Without a row, both values default to "0", so the
     * network and distance checks are skipped. Errors are only logged.
     */
    private CustomerDistance checkCustomerDistance(Customer customer) {
        CustomerDistance customerDistance = new CustomerDistance(customer.getCode(), "0", "0");
        try {
            database.beginTransactionNonExclusive();
            Cursor c = database.rawQuery("select * from CustomerDistance where CustCode = ?", new String[]{customer.getCode()});
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                customerDistance.setCustCode(c.getString(c.getColumnIndexOrThrow("CustCode")));
                customerDistance.setDistance(c.getString(c.getColumnIndexOrThrow("Distance")));
                customerDistance.setIsDistance(c.getString(c.getColumnIndexOrThrow("IsDistance")));
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception exception) {
            Log.d("project", exception.getMessage());
        } finally {
            database.endTransaction();
        }
        return customerDistance;
    }

    /**
     * Sums the first shopping-list entry and saves it. replaceOrder runs first, so an edited
     * order's stock is restored and its rows removed before the new ones are written. Lines other
     * than "B" add quantity, taxable, tax, gross and discounts; "B" lines add only to the bottle
     * count; Total is summed over all lines.
     */
    private void total() {
        replaceOrder(database, orderCode);
        float totalQty = 0;
        int totalBottle = 0;
        double curSubTotal = 0;
        double curTaxTotal = 0;
        double curDiscTotal = 0;
        double curGrandTotal = 0;
        double curDiscLine = 0;
        double curManualDiscLine = 0;
        double curGroupDisc = 0;
        double curDocDisc = 0;
        double curDocDiscPercent = 0;
        CartItem item = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0);
        for (CartItemDetail itemDetail : item.getList()) {
            if (!itemDetail.getProductType().equalsIgnoreCase("B")) {
                // box and odd quantities must be valid integers
                Integer.parseInt(itemDetail.getQtyBox());
                Integer.parseInt(itemDetail.getQtyOdd());
                // totalQty is a float summed from the Qty strings.
                totalQty += Float.parseFloat(itemDetail.getQty());
                curTaxTotal += itemDetail.getTaxAmt();
                curSubTotal += itemDetail.getTxbAmt();
                curDiscTotal += itemDetail.getOrigAmt();
                curDiscLine += Double.parseDouble(itemDetail.getLineDisc());
                curManualDiscLine += Double.parseDouble(itemDetail.getLineDiscManual());
                if (itemDetail.getGroupDisc() == null) itemDetail.setGroupDisc("0");
                if (itemDetail.getDocDisc() == null) itemDetail.setDocDisc("0");
                if (itemDetail.getDocDiscPercent() == null) itemDetail.setDocDiscPercent("0");
                curGroupDisc += Double.parseDouble(itemDetail.getGroupDisc());
                curDocDisc += Double.parseDouble(itemDetail.getDocDisc());
                curDocDiscPercent += Double.parseDouble(itemDetail.getDocDiscPercent());
            } else {
                Integer.parseInt(itemDetail.getQtyBox());
                Integer.parseInt(itemDetail.getQtyOdd());
                totalBottle += Integer.parseInt(itemDetail.getQty());
                curSubTotal += 0;
                curTaxTotal += 0;
                curDiscTotal += 0;
                curDiscLine += 0;
                curManualDiscLine += 0;
                curGroupDisc += 0;
                curDocDisc += 0;
                curDocDiscPercent += 0;
            }
            curGrandTotal += itemDetail.getTotal();
            itemDetail.getVAT().equalsIgnoreCase("");
        }
        // Argument order: the summed Total goes in as amount and a fixed 0 as docDiscPercent; the
        // document discount percent is passed last.
        saveOrder(totalQty, totalBottle, curGrandTotal, 0, curSubTotal, curTaxTotal, curDiscTotal, curDiscLine, curManualDiscLine, curGroupDisc, curDocDisc, curDocDiscPercent);
    }

    /**
     * An edited order is saved in place of the old one: the stock its lines took goes back (the
     * van's, OrderSalesman, for a van delivery "NV"), then its lines and header go. Also used by
     * the van-sale delivery (ShipFragment).
     */
    static void replaceOrder(SQLiteDatabase database, String orderCode) {
        // An empty code means a new order, and nothing is replaced.
        if (!orderCode.isEmpty()) {
            // ItemSite stock goes back up by the summed quantity of each product that has a line
            // not marked "NV"; for example, QtyAvail 40 with lines of 10 and 5 becomes 55.
            database.execSQL("UPDATE ItemSite SET QtyAvail = QtyAvail + (SELECT SUM(Qty) FROM OrderDetail WHERE OrderCode = ? AND ProductCode = ItemSite.ProductCode)"
                    + " WHERE ProductCode IN (SELECT ProductCode FROM OrderDetail WHERE OrderCode = ? AND Status IS NOT 'NV')", new Object[]{orderCode, orderCode});
            // OrderSalesman keeps Qty as text, so it is cast to an integer, increased and cast
            // back; "10" plus 5 becomes "15".
            database.execSQL("UPDATE OrderSalesman SET Qty = CAST(CAST(Qty AS INT) + (SELECT SUM(Qty) FROM OrderDetail WHERE OrderCode = ? AND ProductCode = OrderSalesman.ProductCode) AS TEXT)"
                    + " WHERE ProductCode IN (SELECT ProductCode FROM OrderDetail WHERE OrderCode = ? AND Status = 'NV')", new Object[]{orderCode, orderCode});
            // Lines are deleted before the header, and both are matched only by the order code.
            database.delete("OrderDetail", "OrderCode = ?", new String[]{orderCode});
            database.delete("[Order]", "Code = ?", new String[]{orderCode});
        }
    }

    /**
     * Writes the order header with status "N" and a code made of the user code, an underscore and
     * Utils.getDayNBR(); on success, insertOrderDetail writes the lines under the same code.
     * Amount is the gross less every discount, LineDisc joins the automatic and manual line
     * discounts, and the manual document fields copy the automatic ones.
     */
    private void saveOrder(float totalQty, int totalQtyBottle, double amount, double docDiscPercent, double curSubTotal, double curTaxTotal, double curDiscTotal, double curDiscLine, double curManualDiscLine, double curGroupDisc, double curDocDisc, double curDocDiscPercent) {
        progressDialog.show();
        String orderNbr = user.getUserCode() + "_" + Utils.getDayNBR();
        boolean isSuccess = true;
        try {
            database.beginTransactionNonExclusive();
            CartItem item = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0);
            ContentValues order = new ContentValues();
            order.put("Code", orderNbr);
            order.put("CpnyCode", cpnyCode);
            order.put("BackOrderCode", "");
            order.put("TranType", "IN");
            order.put("Type", "B");
            order.put("CustCode", item.getCustCode());
            order.put("TotalQty", totalQty);
            order.put("TotalQtyBottle", totalQtyBottle);
            order.put("TxbAmt", curSubTotal);
            order.put("TaxAmt", curTaxTotal);
            order.put("OrigAmt", curDiscTotal);
            order.put("Amount", curDiscTotal - curDiscLine - curManualDiscLine - curGroupDisc - curDocDisc);
            order.put("DocDiscID", "");
            order.put("DocDiscSeq", "");
            order.put("DocDiscPercent", curDocDiscPercent);
            order.put("DocDisc", curDocDisc);
            order.put("DocDiscPercentManual", curDocDiscPercent);
            order.put("DocDiscManual", curDocDisc);
            order.put("GroupDisc", curGroupDisc);
            order.put("LineDisc", curDiscLine + curManualDiscLine);
            order.put("TotalDisc", curDiscLine + curManualDiscLine + curGroupDisc + curDocDisc);
            order.put("OrderDate", Utils.getDay1());
            order.put("BillDate", Utils.getDay1());
            order.put("ShipDate", dateWrapper.getEditText().getText().toString().trim());
            order.put("Salesman", user.getUserCode());
            order.put("ShipmanCode", "");
            order.put("ShippingFee", 0);
            order.put("Cashier", "");
            order.put("Status", "N");
            order.put("Note", noteInput.getEditText().getText().toString().trim());
            // CycleNbr is the sales cycle covering today and SiteCode is the customer's site; each
            // is empty when not found.
            order.put("CycleNbr", getOrderNbr());
            order.put("ContractCode", "");
            order.put("ReasonCode", "");
            order.put("SiteCode", getSiteCode());
            long insert = database.insert("[Order]", null, order);
            // insert returns -1 on failure, and the flag then stops the details from being
            // written.
            if (insert == -1) {
                progressDialog.cancel();
                MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                isSuccess = false;
            } else {
                Log.i("kqua", "Newly inserted Order row id: " + insert);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            isSuccess = false;
        } finally {
            database.endTransaction();
        }
        if (isSuccess == true) {
            insertOrderDetail(orderNbr);
        }
    }

    /**
     * Writes one OrderDetail row per line of the first shopping-list entry and lowers ItemSite
     * stock by each line's units. Checkout follows only when every line was inserted.
     */
    private void insertOrderDetail(String orderCode) {
        int rn = 1;
        String rowNbr = "";
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            List<CartItemDetail> cartItems = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList();
            for (CartItemDetail cartItem : cartItems) {
                if (!cartItem.getProductType().equalsIgnoreCase("B")) {
                    // Units from boxes, unit rate and odd units; for example, 2 × 24 + 5 = 53.
                    int qty = Integer.parseInt(cartItem.getQtyBox()) * Integer.parseInt(cartItem.getUnitRate()) + Integer.parseInt(cartItem.getQtyOdd());
                    ContentValues contentOrderDetail = new ContentValues();
                    // line number, zero-padded to five digits
                    if (rn >= 10000) {
                        // rn 7 gives "00007", 123 gives "00123", and 12345 stays as it is.
                        rowNbr = "" + rn;
                    } else if (rn >= 1000) {
                        rowNbr = "0" + rn;
                    } else if (rn >= 100) {
                        rowNbr = "00" + rn;
                    } else if (rn >= 10) {
                        rowNbr = "000" + rn;
                    } else {
                        rowNbr = "0000" + rn;
                    }
                    contentOrderDetail.put("Code", rowNbr);
                    contentOrderDetail.put("OrderCode", orderCode);
                    contentOrderDetail.put("CpnyCode", cpnyCode);
                    contentOrderDetail.put("ProductCode", cartItem.getProductCode());
                    contentOrderDetail.put("ProductType", cartItem.getProductType());
                    contentOrderDetail.put("ParentProductCode", "");
                    contentOrderDetail.put("Qty", qty);
                    contentOrderDetail.put("QtyCS", cartItem.getQtyBox());
                    contentOrderDetail.put("QtyEA", cartItem.getQtyOdd());
                    contentOrderDetail.put("Unit", cartItem.getUnit());
                    contentOrderDetail.put("UnitRate", cartItem.getUnitRate());
                    contentOrderDetail.put("UnitMullDiv", "M");
                    contentOrderDetail.put("Price", cartItem.getPriceVAT());
                    contentOrderDetail.put("PriceManual", cartItem.getPriceVAT());
                    contentOrderDetail.put("TxbAmt", cartItem.getTxbAmt());
                    contentOrderDetail.put("TaxAmt", cartItem.getTaxAmt());
                    contentOrderDetail.put("OrigAmt", cartItem.getOrigAmt());
                    contentOrderDetail.put("FreeItem", cartItem.getFreeItem());
                    contentOrderDetail.put("TaxID", getTaxCateCode(cartItem.getProductCode()));
                    contentOrderDetail.put("SiteCode", getSiteCode());
                    contentOrderDetail.put("WhseLoc", cartItem.getWhseLoc());
                    contentOrderDetail.put("DiscID", cartItem.getDiscID());
                    contentOrderDetail.put("DiscSeq", cartItem.getDiscSeq());
                    contentOrderDetail.put("LineDisc", cartItem.getLineDisc());
                    // LineDiscManualAuto repeats the automatic line discount.
                    contentOrderDetail.put("LineDiscManualAuto", cartItem.getLineDisc());
                    contentOrderDetail.put("LineDiscPercent", cartItem.getLineDiscPercent());
                    contentOrderDetail.put("LineDiscManual", cartItem.getLineDiscManual());
                    contentOrderDetail.put("LineDiscPercentManual", cartItem.getLineDiscPercentManual());
                    contentOrderDetail.put("GroupDiscID", cartItem.getGroupDiscID() == null ? "" : cartItem.getGroupDiscID());
                    contentOrderDetail.put("GroupDiscSeq", cartItem.getGroupDiscSeq() == null ? "" : cartItem.getGroupDiscSeq());
                    contentOrderDetail.put("GroupDisc", cartItem.getGroupDisc() == null ? "0" : cartItem.getGroupDisc());
                    contentOrderDetail.put("GroupDiscManual", cartItem.getGroupDisc() == null ? "0" : cartItem.getGroupDisc());
                    contentOrderDetail.put("GroupDiscPercent", cartItem.getGroupDiscPercent() == null ? "0" : cartItem.getGroupDiscPercent());
                    contentOrderDetail.put("DocDiscID", cartItem.getDocDiscID() == null ? "" : cartItem.getDocDiscID());
                    contentOrderDetail.put("DocDiscSeq", cartItem.getDocDiscSeqID() == null ? "" : cartItem.getDocDiscSeqID());
                    contentOrderDetail.put("DocDisc", cartItem.getDocDisc() == null ? "0" : cartItem.getDocDisc());
                    contentOrderDetail.put("DocDiscPercent", cartItem.getDocDiscPercent() == null ? "0" : cartItem.getDocDiscPercent());
                    contentOrderDetail.put("Status", "N");
                    contentOrderDetail.put("Note", "");
                    contentOrderDetail.put("isPromotion", cartItem.getIsPromotion());
                    contentOrderDetail.put("BottleCode", cartItem.getBottleCode());
                    contentOrderDetail.put("PalletCode", "");
                    // Amount subtracts only the line and manual discounts; group and document
                    // discounts stay in their own columns.
                    double origAmt = cartItem.getOrigAmt() - Double.parseDouble(cartItem.getLineDisc()) - Double.parseDouble(cartItem.getLineDiscManual());
                    contentOrderDetail.put("Amount", origAmt);
                    long rowIdOrderDetail = database.insert("OrderDetail", null, contentOrderDetail);
                    if (rowIdOrderDetail == -1) {
                        progressDialog.cancel();
                        MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                    } else {
                        // Each inserted line lowers stock in a nested transaction. Android rolls
                        // back the whole outer transaction when a nested one ends without being
                        // marked successful.
                        result++;
                        Log.i("kqua", "Newly inserted OrderDetail row id: " + rowIdOrderDetail);

                        // update inventory
                        updateItemSite(cartItem.getProductCode(), qty);
                    }
                } else {
                    // "B" lines are stored without prices or discounts
                    int qty = Integer.parseInt(cartItem.getQtyBox()) * Integer.parseInt(cartItem.getUnitRate()) + Integer.parseInt(cartItem.getQtyOdd());
                    ContentValues contentOrderDetail = new ContentValues();
                    if (rn >= 10000) {
                        rowNbr = "" + rn;
                    } else if (rn >= 1000) {
                        rowNbr = "0" + rn;
                    } else if (rn >= 100) {
                        rowNbr = "00" + rn;
                    } else if (rn >= 10) {
                        rowNbr = "000" + rn;
                    } else {
                        rowNbr = "0000" + rn;
                    }
                    contentOrderDetail.put("Code", rowNbr);
                    contentOrderDetail.put("OrderCode", orderCode);
                    contentOrderDetail.put("CpnyCode", cpnyCode);
                    contentOrderDetail.put("ProductCode", cartItem.getProductCode());
                    contentOrderDetail.put("ProductType", cartItem.getProductType());
                    // Bottle rows keep their parent product code, unlike purchased rows, which
                    // store an empty one.
                    contentOrderDetail.put("ParentProductCode", cartItem.getParentProductCode());
                    contentOrderDetail.put("Qty", qty);
                    contentOrderDetail.put("QtyCS", cartItem.getQtyBox());
                    contentOrderDetail.put("QtyEA", cartItem.getQtyOdd());
                    contentOrderDetail.put("Unit", cartItem.getUnit());
                    contentOrderDetail.put("UnitRate", cartItem.getUnitRate());
                    contentOrderDetail.put("UnitMullDiv", "M");
                    contentOrderDetail.put("Price", 0);
                    contentOrderDetail.put("PriceManual", 0);
                    contentOrderDetail.put("TxbAmt", 0);
                    contentOrderDetail.put("TaxAmt", 0);
                    contentOrderDetail.put("OrigAmt", 0);
                    contentOrderDetail.put("Amount", 0);
                    contentOrderDetail.put("FreeItem", "0");
                    contentOrderDetail.put("TaxID", getTaxCateCode(cartItem.getProductCode()));
                    contentOrderDetail.put("SiteCode", getSiteCode());
                    contentOrderDetail.put("WhseLoc", cartItem.getWhseLoc());
                    contentOrderDetail.put("DiscID", "");
                    contentOrderDetail.put("DiscSeq", "");
                    contentOrderDetail.put("LineDisc", 0);
                    contentOrderDetail.put("LineDiscPercent", 0);
                    contentOrderDetail.put("LineDiscManual", 0);
                    contentOrderDetail.put("LineDiscPercentManual", 0);
                    contentOrderDetail.put("LineDiscManualAuto", 0);
                    contentOrderDetail.put("GroupDiscID", "");
                    contentOrderDetail.put("GroupDiscSeq", "");
                    contentOrderDetail.put("GroupDisc", 0);
                    contentOrderDetail.put("GroupDiscManual", 0);
                    contentOrderDetail.put("GroupDiscPercent", 0);
                    contentOrderDetail.put("DocDiscID", "");
                    contentOrderDetail.put("DocDiscSeq", "");
                    contentOrderDetail.put("DocDisc", 0);
                    contentOrderDetail.put("DocDiscPercent", 0);
                    contentOrderDetail.put("Status", "N");
                    contentOrderDetail.put("Note", "");
                    contentOrderDetail.put("isPromotion", "false");
                    contentOrderDetail.put("BottleCode", "");
                    contentOrderDetail.put("PalletCode", "");
                    // Bottle rows use the bracketed table name; SQLite treats [OrderDetail] and
                    // OrderDetail as the same table.
                    long rowIdOrderDetail = database.insert("[OrderDetail]", null, contentOrderDetail);
                    if (rowIdOrderDetail == -1) {
                        progressDialog.cancel();
                        MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
                    } else {
                        result++;
                        Log.i("kqua", "Newly inserted OrderDetail row id: " + rowIdOrderDetail);
                        // update inventory
                        updateItemSite(cartItem.getProductCode(), qty);
                    }
                }
                // rn advances for every line, so row codes follow the list order.
                rn++;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        progressDialog.cancel();
        // result counts rows whose insert succeeded. A failed insert or an exception leaves it
        // short of the list size, and checkout is then skipped.
        if (result == GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().size()) {
            checkOut();
        }


    }

    private void checkOut() {
        // Uses the last position and accuracy held in GlobaDataHolder.
        insertCheckOut(GlobaDataHolder.lat, GlobaDataHolder.lng, GlobaDataHolder.accuracy);
    }

    /**
     * Records a checkout (type "CO") in LocationTracking with the session, time, battery, network
     * status and position, marked unsynced. On success the saved session is blanked, the shopping,
     * cart, group and choice holders are cleared, MainActivity moves to the next step and
     * ProductGift is emptied.
     */
    private void insertCheckOut(double lat, double lng, double accuracy) {
        ContentValues contentCheck = null;
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            contentCheck = new ContentValues();
            contentCheck.put("CpnyCode", cpnyCode);
            contentCheck.put("UserCode", user.getUserCode());
            contentCheck.put("CustCode", custCode);
            contentCheck.put("Type", "CO");
            contentCheck.put("SessionNbr", sessionNbr);
            contentCheck.put("SessionTime", Utils.getDay());
            contentCheck.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
            contentCheck.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
            contentCheck.put("Lat", lat);
            contentCheck.put("Lng", lng);
            contentCheck.put("Accuracy", accuracy);
            contentCheck.put("Note", "");
            contentCheck.put("IsSync", "false");
            long rowIdCheckout = database.insert("LocationTracking", null, contentCheck);
            if (rowIdCheckout != -1) {
                result++;
                Log.i("kqua", "Newly inserted LocationTracking row id: " + rowIdCheckout);
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Without a checkout row, nothing is cleared and the screen stays as it is.
        if (result > 0) {
            SaveData saveData = new SaveData();
            saveData.setLastActivity("");
            saveData.setSessionNbr("");
            saveData.setCuscode("");
            saveData.setName("");
            saveData.setCpnyCode("");
            saveData.setCustClassCode("");
            // The session is replaced with blank values, which ends the visit.
            SettingsMy.setSaveData(saveData);

            GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();
            GlobaDataHolder1.getGlobaDataHolder().getCart().clear();
            GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().clear();
            GlobaDataHolder.getGlobaDataHolder().getPromotionCList().clear();

            ((MainActivity) getActivity()).checkNextStep(customer, "");
            deleteGift();
        }
    }


    /**
     * True when Configurations has a row with code IsVanSale and VarBoolean 'true'. A failed query
     * shows a Toast and returns false.
     */
    public boolean isCheckVanSale() {
        int check = 0;
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery("SELECT * FROM Configurations WHERE Code = 'IsVanSale' AND VarBoolean = 'true'", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                check = check + 1;
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
        return check > 0;
    }

    // Xóa sản phẩm khuyến mãi khi tạo đơn xong
    private void deleteGift() {
        try {
            database.beginTransactionNonExclusive();
            // Deletes every ProductGift row.
            database.delete("ProductGift", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Site code for the customer from GetSiteCode, with the code escaped by quote. The last row
     * wins, and an empty string is returned when none matches. The catch also marks the
     * transaction successful.
     */
    private String getSiteCode() {
        String code = "";
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetSiteCode), quote(custCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                code = cursor.getString(cursor.getColumnIndexOrThrow("SiteCode"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
        return code;
    }

    /**
     * Cycle from SI_Cycle whose date range includes Utils.getCurrentDay(); the date is spliced
     * into the SQL text. Empty when no cycle matches.
     */
    private String getOrderNbr() {
        String code = "";

        try {
            database.beginTransactionNonExclusive();
            String sql = "SELECT Cycle from SI_Cycle where strftime('%Y-%m-%d',fromDate) <= '" + Utils.getCurrentDay() + "' and strftime('%Y-%m-%d',ToDate) >= '" + Utils.getCurrentDay() + "';";
            Cursor cursor = database.rawQuery(sql, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                code = cursor.getString(cursor.getColumnIndexOrThrow("Cycle"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            database.endTransaction();
        }
        return code;
    }

    /**
     * Tax category code for the product from GetTaxCateCode; empty when none matches.
     */
    private String getTaxCateCode(String productCode) {
        String code = "";

        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetTaxCateCode), quote(productCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                code = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            database.endTransaction();
        }
        return code;
    }

    /**
     * Deletes the detail rows of the order that getOrder finds for this customer, user and
     * company.
     */
    private void deleteOrderDetail() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OrderDetail", "OrderCode = ?", new String[]{String.valueOf(getOrder())});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Code of the order found by GetOrder for the customer, user and company, all escaped. The
     * last row wins.
     */
    private String getOrder() {
        String code = "";
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetOrder), quote(custCode), quote(user.getUserCode()), quote(cpnyCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                code = cursor.getString(cursor.getColumnIndexOrThrow("Code"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

        } finally {
            database.endTransaction();
        }
        return code;
    }

    // xoa order
    private void deleteOrder() {
        // Deletes every order for this company, salesman and customer, then saves the current cart
        // through total().
        int result = 0;
        try {
            database.beginTransactionNonExclusive();
            // delete returns the number of rows removed.
            long row = database.delete("[Order]", "CpnyCode = ? AND Salesman = ? AND CustCode = ?",
                    new String[]{String.valueOf(cpnyCode), String.valueOf(user.getUserCode()), String.valueOf(custCode)});
            if (row != -1) {
                result++;
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (result >= 0) {
            total();
        }

    }


    /**
     * Reads QtyAvail for the product and company, lowers it by qty and writes the result to every
     * ItemSite row with that product code; for example, 120 − 53 = 67. A missing row counts as 0,
     * giving −53.
     */
    private void updateItemSite(String productCode, int qty) {
        int qtyAvail = 0;
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetProductItemSite), quote(productCode), quote(cpnyCode)), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                qtyAvail = cursor.getInt(cursor.getColumnIndexOrThrow("QtyAvail"));
            }
            cursor.close();


            ContentValues content = new ContentValues();
            content.put("QtyAvail", qtyAvail - qty);
            long row = database.update("ItemSite", content, "ProductCode = ?", new String[]{String.valueOf(productCode)});
            Log.i("kqua", "Update ItemSite row id: " + row);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Wraps the text in single quotes and doubles any quote inside it, for splicing into SQL.
     * String.valueOf turns null into the text null.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Creates every list, finds the views, opens the database "dmsapollo.db", gives the three
     * lists vertical layouts and copies the session codes into the static fields. customer must be
     * non-null here, because its code, name and address fill the header.
     */
    private void initView(View view) {
        // promotionQtyList and freeItemList are created before getCart's helpers clear and fill
        // them.
        promotionQtyList = new ArrayList<>();
        freeItemList = new ArrayList<>();
        // listSale is static but recreated here, so each new screen starts with an empty list for
        // checkSale to fill.
        listSale = new ArrayList<>();

        listBottle = new ArrayList<>();
        listPurchase = new ArrayList<>();
        listGift = new ArrayList<>();
        listBottle1 = new ArrayList<>();
        lstTypeOfCust = new ArrayList<>();
        lstSelectProductGift = new ArrayList<>();

        viewGift = view.findViewById(R.id.view_gift);
        viewBottle = view.findViewById(R.id.view_bottle);
        txtWarnDate = view.findViewById(R.id.txt_warn_date);
        txtWarnDate.setVisibility(View.GONE);

        txtSum = view.findViewById(R.id.txt_sum);
        txtSub = view.findViewById(R.id.txt_sub);
        txtTotal = view.findViewById(R.id.txt_total);

        progressDialog = Utils.generateProgressDialog(getActivity(), false);
        database = Database.initDatabase(getContext(), "dmsapollo.db");

        btnNext = view.findViewById(R.id.btn_save_next);
        txtCode = view.findViewById(R.id.txt_code);
        txtName = view.findViewById(R.id.txt_name);
        txtAddress = view.findViewById(R.id.txt_address);

        pickDate = view.findViewById(R.id.pick_date);
        dateWrapper = view.findViewById(R.id.date_wrapper);
        noteInput = view.findViewById(R.id.note_input);

        recycleviewProduct = view.findViewById(R.id.recycleview_product);
        recycleviewProduct.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(true);
        recycleviewProduct.setLayoutManager(mLayoutManager);
        recycleviewProduct.setItemAnimator(new DefaultItemAnimator());
        recycleviewProduct.setNestedScrollingEnabled(false);

        recyclerViewProductGift = view.findViewById(R.id.recycleview_product_gift);
        recyclerViewProductGift.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManagerGift = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(true);
        recyclerViewProductGift.setLayoutManager(mLayoutManagerGift);
        recyclerViewProductGift.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProductGift.setNestedScrollingEnabled(false);

        recyclerViewProductBottle = view.findViewById(R.id.recycleview_product_bottle);
        recyclerViewProductBottle.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManagerBottle = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) mLayoutManager).setAutoMeasureEnabled(true);
        recyclerViewProductBottle.setLayoutManager(mLayoutManagerBottle);
        recyclerViewProductBottle.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProductBottle.setNestedScrollingEnabled(false);


        // The static codes come from the saved session, not from the customer argument;
        // onCreateView compares the two afterwards.
        custCode = this.saveData.getCuscode();
        sessionNbr = this.saveData.getSessionNbr();
        cpnyCode = this.saveData.getCpnyCode();
        name = this.saveData.getName();
        custClassCode = this.saveData.getCustClassCode();

        txtCode.setText(customer.getCode());
        txtName.setText(customer.getCustName());
        txtAddress.setText(customer.getAddr1() + ", " + customer.getAddr2());

    }

    /**
     * Rebuilds the ProductGift table from the cart. For each free line and each purchased bottle
     * line, GetProductGiftForUpdate is run with the parent code and discount ids spliced in, and
     * all rows found replace the table's contents in one transaction. The finally block always
     * moves on to createSelectedPromotionDialog, even after an error.
     */
    private void updateProductGift() {
        try {
            List<ProductGift> list = new ArrayList<>();
            database.beginTransactionNonExclusive();

            for (CartItemDetail detail : GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList()) {
                if (detail.getFreeItem().equalsIgnoreCase("1") ||
                        (detail.getFreeItem().equalsIgnoreCase("0") && detail.getProductType().equalsIgnoreCase("B"))) {
                    Cursor cursor = database.rawQuery(String.format(getString(R.string.GetProductGiftForUpdate), detail.getParentProductCode(), detail.getDiscID(), detail.getDiscSeq()), null);
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        ProductGift productGift = new ProductGift();
                        productGift.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                        productGift.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                        productGift.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                        productGift.setDiscClass(cursor.getString(cursor.getColumnIndexOrThrow("DiscClass")));
                        productGift.setDiscType(cursor.getString(cursor.getColumnIndexOrThrow("DiscType")));
                        productGift.setDiscFor(cursor.getString(cursor.getColumnIndexOrThrow("DiscFor")));
                        productGift.setBreakby(cursor.getString(cursor.getColumnIndexOrThrow("Breakby")));
                        productGift.setProAplForItem(cursor.getString(cursor.getColumnIndexOrThrow("ProAplForItem")));
                        list.add(productGift);
                    }
                    cursor.close();
                }
            }
            // Every row is deleted before the insert, so the table ends up holding the collected
            // list; a duplicate is refused by the table's unique key.
            database.delete("ProductGift", null, null);
            for (ProductGift productGift : list) {
                ContentValues values = new ContentValues();
                values.put("Code", productGift.getCode());
                values.put("DiscID", productGift.getDiscID());
                values.put("DiscSeqID", productGift.getDiscSeqID());
                values.put("DiscClass", productGift.getDiscClass());
                values.put("DiscType", productGift.getDiscType());
                values.put("Breakby", productGift.getBreakby());
                values.put("ProAplForItem", productGift.getProAplForItem());
                values.put("DiscFor", productGift.getDiscFor());
                // insert returns -1 for a row the table refuses, without throwing, so the loop
                // goes on.
                database.insert("ProductGift", null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
            // Runs from finally, so the flow reaches the selection step whether or not the rebuild
            // succeeded.
            createSelectedPromotionDialog();
        }

    }


    /**
     * Loads ProductGift into lstSelectProductGift, appending to what is already there. It then
     * drops each free line whose discount id and sequence match no loaded row and deletes that
     * pair's ProductGift rows. The cart pass and getTypeOfCust run from finally, so they run even
     * when the read failed.
     */
    private void getProductGiftAfterSelect() {
        try {
            database.beginTransactionNonExclusive();
            String query = String.format("SELECT * FROM ProductGift");
            Cursor cursor = database.rawQuery(query, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ProductGift pg = new ProductGift();
                pg.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                pg.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
                pg.setDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeqID")));
                pg.setDiscClass(cursor.getString(cursor.getColumnIndexOrThrow("DiscClass")));
                pg.setDiscType(cursor.getString(cursor.getColumnIndexOrThrow("DiscType")));
                pg.setDiscFor(cursor.getString(cursor.getColumnIndexOrThrow("DiscFor")));
                pg.setBreakby(cursor.getString(cursor.getColumnIndexOrThrow("Breakby")));
                pg.setProAplForItem(cursor.getString(cursor.getColumnIndexOrThrow("ProAplForItem")));
                lstSelectProductGift.add(pg);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
            // Drop free items whose promotion is no longer among the selected gifts
            List<CartItemDetail> cartItemDetails = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList();
            for (int i = 0; i < cartItemDetails.size(); i++) {
                CartItemDetail detail = cartItemDetails.get(i);
                if (detail.getFreeItem().equalsIgnoreCase("1")) {
                    // isDeleted becomes true when a loaded row matches, and that keeps the line.
                    boolean isDeleted = false;
                    for (ProductGift filter : lstSelectProductGift) {
                        if (detail.getDiscID().equalsIgnoreCase(filter.getDiscID()) &&
                                detail.getDiscSeq().equalsIgnoreCase(filter.getDiscSeqID())) {
                            isDeleted = true;
                            break;
                        }
                    }
                    if (!isDeleted) {
                        GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList().remove(i);
                        database.delete("ProductGift", "DiscSeqID = ? AND DiscID = ?",
                                new String[]{String.valueOf(detail.getDiscSeq()), String.valueOf(detail.getDiscID())});
                        // After a removal the scan restarts from the first line, since i becomes 0
                        // after the loop's increment.
                        i = -1;
                    }
                }
            }
            getTypeOfCust();
        }
    }

    /**
     * For each selected gift, reads the customer's purchase history for the gift product from
     * CheckNewCust and classifies the customer as 0, 1 or 2 from the current month and the two
     * before. Each result is appended to lstTypeOfCust in the same order. An error stops the loop,
     * and finally still moves on to checkTypeOfPromotions.
     */
    private void getTypeOfCust() {
        try {

            database.beginTransactionNonExclusive();

            for (ProductGift pg : lstSelectProductGift) {
                AR_CustomerHistory customerHistory = new AR_CustomerHistory();
                Cursor cursor = database.rawQuery(String.format(getString(R.string.CheckNewCust), customer.getCode(), pg.getCode()), null);
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    customerHistory.setYear(cursor.getString(cursor.getColumnIndexOrThrow("Year")));
                    customerHistory.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                    customerHistory.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                    customerHistory.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
                    customerHistory.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
                    customerHistory.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
                    customerHistory.setOne(cursor.getString(cursor.getColumnIndexOrThrow("One")));
                    customerHistory.setTwo(cursor.getString(cursor.getColumnIndexOrThrow("Two")));
                    customerHistory.setThree(cursor.getString(cursor.getColumnIndexOrThrow("Three")));
                    customerHistory.setFour(cursor.getString(cursor.getColumnIndexOrThrow("Four")));
                    customerHistory.setFive(cursor.getString(cursor.getColumnIndexOrThrow("Five")));
                    customerHistory.setSix(cursor.getString(cursor.getColumnIndexOrThrow("Six")));
                    customerHistory.setSeven(cursor.getString(cursor.getColumnIndexOrThrow("Seven")));
                    customerHistory.setEight(cursor.getString(cursor.getColumnIndexOrThrow("Eight")));
                    customerHistory.setNine(cursor.getString(cursor.getColumnIndexOrThrow("Nine")));
                    customerHistory.setTen(cursor.getString(cursor.getColumnIndexOrThrow("Ten")));
                    customerHistory.setEleven(cursor.getString(cursor.getColumnIndexOrThrow("Eleven")));
                    customerHistory.setTwelve(cursor.getString(cursor.getColumnIndexOrThrow("Twelve")));
                    customerHistory.setTotal(cursor.getString(cursor.getColumnIndexOrThrow("Total")));
                }
                cursor.close();

                // m1, m2: the two previous months, v1: the current month
                String m1, m2;
                m1 = m2 = "0";
                String v1;
                v1 = "0";

                // Only a filled history is used. Without a row, all three values stay "0" and the
                // type becomes 1.
                if (customerHistory.getOne() != null) {
                    // Month columns are picked by the current month: in May, m1 is Three, m2 is
                    // Four and v1 is Five. January has no earlier months in the row, so m1 and m2
                    // stay "0"; in February only m1 is set.
                    switch (Integer.parseInt(Utils.getMonth())) {
                        case 1:
                            v1 = customerHistory.getOne();
                            break;
                        case 2:
                            m1 = customerHistory.getOne();
                            v1 = customerHistory.getTwo();
                            break;
                        case 3:
                            m1 = customerHistory.getOne();
                            m2 = customerHistory.getTwo();
                            v1 = customerHistory.getThree();
                            break;
                        case 4:
                            m1 = customerHistory.getTwo();
                            m2 = customerHistory.getThree();
                            v1 = customerHistory.getFour();
                            break;
                        case 5:
                            m1 = customerHistory.getThree();
                            m2 = customerHistory.getFour();
                            v1 = customerHistory.getFive();
                            break;
                        case 6:
                            m1 = customerHistory.getFour();
                            m2 = customerHistory.getFive();
                            v1 = customerHistory.getSix();
                            break;
                        case 7:
                            m1 = customerHistory.getFive();
                            m2 = customerHistory.getSix();
                            v1 = customerHistory.getSeven();
                            break;
                        case 8:
                            m1 = customerHistory.getSix();
                            m2 = customerHistory.getSeven();
                            v1 = customerHistory.getEight();
                            break;
                        case 9:
                            m1 = customerHistory.getSeven();
                            m2 = customerHistory.getEight();
                            v1 = customerHistory.getNine();
                            break;
                        case 10:
                            m1 = customerHistory.getEight();
                            m2 = customerHistory.getNine();
                            v1 = customerHistory.getTen();
                            break;
                        case 11:
                            m1 = customerHistory.getNine();
                            m2 = customerHistory.getTen();
                            v1 = customerHistory.getEleven();
                            break;
                        case 12:
                            m1 = customerHistory.getTen();
                            m2 = customerHistory.getEleven();
                            v1 = customerHistory.getTwelve();
                            break;
                    }
                }

                // Spaces are removed before parsing, so " 1 500" reads as 1500. A null month value
                // throws and ends the loop.
                float foo_m1 = Float.parseFloat(m1.replace(" ", ""));
                float foo_m2 = Float.parseFloat(m2.replace(" ", ""));
                float foo_v1 = Float.parseFloat(v1.replace(" ", ""));

                int type;
                if (foo_v1 == 0) {
                    if (foo_m1 != 0 || foo_m2 != 0) {
                        type = 2; // nothing this month, something in the previous two
                    } else {
                        type = 1; // nothing in the last three months
                    }
                } else {
                    type = 0; // bought this month
                }


                lstTypeOfCust.add(type);


            }

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
            checkTypeOfPromotions();
        }
    }

    /**
     * For each gift whose customer type is 1 or 2, reads the sequence's options from
     * GetDiscSeqOptInfo, with the last row winning. Type 1 removes the gift when NewCust is "0"
     * and FirstOrder is "1"; type 2 removes it when NewCust is "1" and FirstOrder is "0". The
     * finally block then shows the lists and totals.
     */
    private void checkTypeOfPromotions() {
        try {
            database.beginTransactionNonExclusive();

            for (int i = 0; i < lstTypeOfCust.size(); i++) {
                if (lstTypeOfCust.get(i) == 1 || lstTypeOfCust.get(i) == 2) {
                    OM_DiscSeq_Opt discSeq_opt = new OM_DiscSeq_Opt();
                    Cursor cursorDiscSeqOpt = database.rawQuery(String.format(
                            getString(R.string.GetDiscSeqOptInfo),
                            lstSelectProductGift.get(i).getDiscID(),
                            lstSelectProductGift.get(i).getDiscSeqID()), null);

                    for (int j = 0; j < cursorDiscSeqOpt.getCount(); j++) {
                        cursorDiscSeqOpt.moveToPosition(j);
                        discSeq_opt.setDiscID(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("DiscID")));
                        discSeq_opt.setDiscSeqID(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("DiscSeqID")));
                        discSeq_opt.setSchemaNbr(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("SchemaNbr")));
                        discSeq_opt.setNewCust(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("NewCust")));
                        discSeq_opt.setFirstOrder(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("FirstOrder")));
                        discSeq_opt.setOnlyOneOrder(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("OnlyOneOrder")));
                        discSeq_opt.setNotRunWith(cursorDiscSeqOpt.getString(cursorDiscSeqOpt.getColumnIndexOrThrow("NotRunWith")));
                    }

                    boolean giftRemoved;

                    if (lstTypeOfCust.get(i) == 0) {
                        if (discSeq_opt.getNewCust().equalsIgnoreCase("1") || discSeq_opt.getFirstOrder().equalsIgnoreCase("1")) {
                            giftRemoved = removePromotionsFromArr(i);
                        } else giftRemoved = false;
                    } else if (lstTypeOfCust.get(i) == 1) {
                        if (discSeq_opt.getNewCust().equalsIgnoreCase("0") && discSeq_opt.getFirstOrder().equalsIgnoreCase("1")) {
                            giftRemoved = removePromotionsFromArr(i);
                        } else giftRemoved = false;
                    } else {
                        if (discSeq_opt.getNewCust().equalsIgnoreCase("1") && discSeq_opt.getFirstOrder().equalsIgnoreCase("0")) {
                            giftRemoved = removePromotionsFromArr(i);
                        } else giftRemoved = false;
                    }

                    // Jump to next loop and ignore following code
                    if (giftRemoved) continue;

                    // With OnlyOneOrder "1", each free line of the gift product is set to QtyAvail
                    // units split by the conversion factor; for example, 30 with a factor of 24
                    // gives 1 box and 6 odd. Qty itself is not changed.
                    if (discSeq_opt.getOnlyOneOrder().equalsIgnoreCase("1")) {
                        List<CartItemDetail> list = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList();
                        for (int j = 0; j < list.size(); j++) {
                            CartItemDetail cartItemDetail = list.get(j);
                            if (cartItemDetail.getFreeItem().equalsIgnoreCase("1") && cartItemDetail.getProductCode().equalsIgnoreCase(lstSelectProductGift.get(i).getCode())) {
                                int qtyBox = Integer.parseInt(cartItemDetail.getQtyAvail()) / Integer.parseInt(cartItemDetail.getCnvtfact());
                                int qtyOdd = Integer.parseInt(cartItemDetail.getQtyAvail()) - (Integer.parseInt(cartItemDetail.getCnvtfact()) * qtyBox);
                                list.get(j).setQtyBox(String.valueOf(qtyBox));
                                list.get(j).setQtyOdd(String.valueOf(qtyOdd));
                            }
                        }

                    }
                }

            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
            showRecycleView();
            setData(); //Update new details
        }
    }


    /**
     * Removes the gift at index from lstSelectProductGift, deletes its ProductGift rows by code
     * and removes the first free line of that product from the first shopping-list entry. Returns
     * true only when such a line was found.
     */
    private boolean removePromotionsFromArr(int index) {

        ProductGift removedGift = lstSelectProductGift.remove(index);
        database.delete("ProductGift", "Code = ?", new String[]{String.valueOf(removedGift.getCode())});
        List<CartItemDetail> list2 = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList();
        for (int index1 = 0; index1 < list2.size(); index1++) {
            CartItemDetail cartItemDetail1 = list2.get(index1);
            if (cartItemDetail1.getFreeItem().equalsIgnoreCase("1") && cartItemDetail1.getProductCode().equalsIgnoreCase(removedGift.getCode())) {
                list2.remove(index1);
                return true;
            }
        }
        return false;

    }
}
