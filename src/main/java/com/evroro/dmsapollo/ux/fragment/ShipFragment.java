/*
 * Delivers the cart's order from the van's stock, files whatever the van cannot cover as a
 * separate order, and then ends the customer visit. onCreateView shows the customer and cart lines
 * and calls loadQtyVan, which fills qtyVan with one van quantity per cart line. ship reads qtyVan
 * later, so it depends on onCreateView having run first. ship removes the edited order together
 * with the other half of its earlier split, then writes up to two orders through saveOrder in one
 * transaction. Only after a commit does insertCheckOut record the check-out and clear the visit's
 * shared state.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnBackPressed;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.OrderRecycleviewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Van-sale delivery, after the order review: the order in GlobaDataHolder's shopping list is
 * delivered from the van's stock (OrderSalesman) as far as it goes. The delivered part is saved as
 * an order with Status "NV" whose OrderFull is the code of the order that keeps the rest (Status
 * "N", taken from the warehouse stock, ItemSite), the split that the order lists undo on delete.
 * The visit then ends with the check-out, as the order review's own save does.
 */
public class ShipFragment extends Fragment implements OnBackPressed {
    /**
     * customer, note, shipDate and orderCode are set directly by newInstance and are not stored in
     * the arguments Bundle.
     */
    private Customer customer;
    private String note = "";
    private String shipDate = "";
    /**
     * The code of the order being edited, which the delivery replaces; empty for a new order.
     */
    private String orderCode = "";
    private User user;
    private SaveData saveData;
    private SQLiteDatabase database;
    /**
     * This is the first cart's own list object, not a copy taken here, so onBackPressed's removeIf
     * changes the shared cart itself.
     */
    private List<CartItemDetail> list;
    /**
     * The quantity of each line, in stock units, that the van delivers now.
     */
    private int[] qtyVan;

    public static ShipFragment newInstance(Customer customer, String note, String shipDate, String orderCode) {
        ShipFragment fragment = new ShipFragment();
        fragment.setArguments(new Bundle());
        fragment.customer = customer;
        fragment.note = note;
        fragment.shipDate = shipDate;
        fragment.orderCode = orderCode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        user = SettingsMy.getActiveUser();
        saveData = SettingsMy.getSaveData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ship, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Giao hàng");
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getActivity().onBackPressed();
            }
        });
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        // Only the first cart of the shared shopping list is delivered; get(0) throws if the list
        // is empty.
        list = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0).getList();
        ((TextView) view.findViewById(R.id.txt_code)).setText(customer.getCode());
        ((TextView) view.findViewById(R.id.txt_name)).setText(customer.getCustName());
        ((TextView) view.findViewById(R.id.txt_address)).setText(customer.getAddr1() + ", " + customer.getAddr2());
        ((TextView) view.findViewById(R.id.txt_ship_date)).setText(shipDate);
        ((TextView) view.findViewById(R.id.txt_note)).setText(note);
        RecyclerView recycleviewProduct = view.findViewById(R.id.recycleview_product);
        recycleviewProduct.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycleviewProduct.setItemAnimator(new DefaultItemAnimator());
        recycleviewProduct.setNestedScrollingEnabled(false);
        recycleviewProduct.setAdapter(new OrderRecycleviewAdapter(getActivity(), list, null));
        ((TextView) view.findViewById(R.id.txt_remain)).setText(loadQtyVan());
        Button btnShip = view.findViewById(R.id.btn_ship);
        btnShip.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ship();
            }
        });
        return view;
    }

    /**
     * Hands out the van's stock to the lines in cart order: each line gets what is left of its
     * product, up to its quantity. Returns the text that lists what the van cannot deliver.
     */
    private String loadQtyVan() {
        HashMap<String, Integer> stock = new HashMap<>();
        // Keys are upper-cased so that case differences in product codes do not split one
        // product's stock. Qty is stored as text, so it is cast to an integer before summing.
        try (Cursor c = database.rawQuery("SELECT ProductCode, SUM(CAST(Qty AS INT)) FROM OrderSalesman GROUP BY ProductCode", null)) {
            while (c.moveToNext()) {
                stock.put(c.getString(0).toUpperCase(Locale.ROOT), c.getInt(1));
            }
        } catch (Exception e) {
            // On a failed query the map stays empty, so every line gets nothing from the van and
            // the whole order falls to the remaining part.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        qtyVan = new int[list.size()];
        StringBuilder remain = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            CartItemDetail c = list.get(i);
            String code = c.getProductCode().toUpperCase(Locale.ROOT);
            // A product with no row, or with a negative total, counts as zero stock.
            int left = stock.containsKey(code) ? Math.max(stock.get(code), 0) : 0;
            qtyVan[i] = Math.min(qtyOrder(c), left);
            // Stock is used up across lines of the same product. For example, with 10 of P in the
            // van, a first line needing 6 gets 6 and leaves 4; a second line needing 8 then gets 4
            // and lists 4 as pending.
            stock.put(code, left - qtyVan[i]);
            if (qtyVan[i] < qtyOrder(c)) {
                remain.append(c.getProductCode()).append(" - ").append(c.getName()).append(": ")
                        .append(qtyOrder(c) - qtyVan[i]).append("\n");
            }
        }
        // With no shortfall the full-delivery message is shown; otherwise the list is shown with
        // its trailing newline trimmed.
        return remain.length() == 0 ? "Xe đủ hàng để giao toàn bộ đơn hàng" : "Xe không đủ hàng, số lượng chờ giao:\n" + remain.toString().trim();
    }

    private int qtyOrder(CartItemDetail c) {
        // Quantity in stock units, for example 2 boxes at a rate of 24 plus 5 odd units gives 53.
        // parseInt throws on null or non-numeric text.
        return Integer.parseInt(c.getQtyBox()) * Integer.parseInt(c.getUnitRate()) + Integer.parseInt(c.getQtyOdd());
    }

    /**
     * Saves both parts in one transaction, then checks out.
     */
    private void ship() {
        // The remaining order gets this code, and the van order gets the same code with "_NV"
        // appended.
        String orderFull = user.getUserCode() + "_" + Utils.getDayNBR();
        boolean van = false, remain = false, isSuccess = true;
        for (int i = 0; i < list.size(); i++) {
            // van becomes true if any line gets something from the van; remain becomes true if any
            // line falls short of its quantity.
            van = van || qtyVan[i] > 0;
            remain = remain || qtyVan[i] < qtyOrder(list.get(i));
        }
        try {
            database.beginTransactionNonExclusive();
            // An edited delivery replaces both parts of its old split: the part it names in
            // OrderFull, or the one that names it, goes with it.
            List<String> parts = new ArrayList<>();
            // Finds the order that the edited one names in its OrderFull, and any order that names
            // it. The OrderFull <> '' test keeps unlinked orders from matching when orderCode is
            // empty, as it is for a new order.
            try (Cursor c = database.rawQuery("SELECT Code FROM [Order] WHERE Code = (SELECT OrderFull FROM [Order] WHERE Code = ?)"
                    + " OR (OrderFull = ? AND OrderFull <> '')", new String[]{orderCode, orderCode})) {
                while (c.moveToNext()) parts.add(c.getString(0));
            }
            // The edited order itself is handled last, and each part goes through
            // Order1Fragment.replaceOrder inside this transaction.
            parts.add(orderCode);
            for (String part : parts) Order1Fragment.replaceOrder(database, part);
            if (remain) {
                // The remaining order is written first with an empty link. The van order always
                // names orderFull as its link, even when no remaining order was written.
                isSuccess = saveOrder(orderFull, "N", "", false);
            }
            if (isSuccess && van) {
                isSuccess = saveOrder(orderFull + "_NV", "NV", orderFull, true);
            }
            if (isSuccess) {
                // A commit happens only if both writes succeeded. Otherwise endTransaction rolls
                // everything back, including the replacements, and the edited order stays as it
                // was.
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            isSuccess = false;
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (isSuccess) {
            // Check-out runs only after a commit, so a failed save leaves the visit open.
            insertCheckOut();
        } else {
            MsgUtils.showToast(getActivity(), 1, "Tạo đơn hàng thất bại", MsgUtils.ToastLength.SHORT);
        }
    }

    /**
     * Writes one order with the van's part of each line (van) or the rest, the amounts of a split
     * line in proportion to its quantity, and takes the quantities from the matching stock.
     * Columns and totals are those of the order review's save.
     */
    private boolean saveOrder(String code, String status, String orderFull, boolean van) {
        float totalQty = 0;
        int totalBottle = 0;
        double txbAmt = 0, taxAmt = 0, origAmt = 0, lineDisc = 0, groupDisc = 0, docDisc = 0, docDiscPercent = 0;
        String siteCode = getSiteCode();
        int rn = 1;
        for (int i = 0; i < list.size(); i++) {
            CartItemDetail c = list.get(i);
            // Picks this part's share of the line: the van quantity, or the line's quantity minus
            // it.
            int qty = van ? qtyVan[i] : qtyOrder(c) - qtyVan[i];
            if (qty == 0) {
                // Skipping empty lines keeps the rn numbering gap-free within each order.
                continue;
            }
            boolean bottle = c.getProductType().equalsIgnoreCase("B");
            // f scales the line's money amounts to this part. For example, with 53 ordered and 20
            // from the van, an OrigAmt of 530 becomes 200 in the van order and 330 in the
            // remaining order.
            double f = (double) qty / qtyOrder(c);
            int unitRate = Integer.parseInt(c.getUnitRate());
            ContentValues v = new ContentValues();
            // Line codes start at 00001 in each order.
            v.put("Code", String.format(Locale.US, "%05d", rn++));
            v.put("OrderCode", code);
            v.put("CpnyCode", saveData.getCpnyCode());
            v.put("ProductCode", c.getProductCode());
            v.put("ProductType", c.getProductType());
            v.put("ParentProductCode", bottle ? c.getParentProductCode() : "");
            v.put("Qty", qty);
            // The quantity is split back into boxes and odd units: 53 at a rate of 24 gives QtyCS
            // 2 and QtyEA 5.
            v.put("QtyCS", qty / unitRate);
            v.put("QtyEA", qty % unitRate);
            v.put("Unit", c.getUnit());
            v.put("UnitRate", c.getUnitRate());
            v.put("UnitMullDiv", "M");
            // Bottle lines ("B") carry quantities only; their price, amounts and discounts are
            // zero or empty, and they count toward TotalQtyBottle instead of TotalQty.
            v.put("Price", bottle ? "0" : c.getPriceVAT());
            v.put("PriceManual", bottle ? "0" : c.getPriceVAT());
            v.put("TxbAmt", bottle ? 0 : c.getTxbAmt() * f);
            v.put("TaxAmt", bottle ? 0 : c.getTaxAmt() * f);
            v.put("OrigAmt", bottle ? 0 : c.getOrigAmt() * f);
            v.put("FreeItem", bottle ? "0" : c.getFreeItem());
            v.put("TaxID", getTaxCateCode(c.getProductCode()));
            v.put("SiteCode", siteCode);
            v.put("WhseLoc", c.getWhseLoc());
            v.put("DiscID", bottle ? "" : c.getDiscID());
            v.put("DiscSeq", bottle ? "" : c.getDiscSeq());
            v.put("LineDisc", bottle ? 0 : value(c.getLineDisc()) * f);
            v.put("LineDiscManualAuto", bottle ? 0 : value(c.getLineDisc()) * f);
            v.put("LineDiscPercent", bottle ? "0" : c.getLineDiscPercent());
            v.put("LineDiscManual", bottle ? 0 : value(c.getLineDiscManual()) * f);
            v.put("LineDiscPercentManual", bottle ? "0" : c.getLineDiscPercentManual());
            v.put("GroupDiscID", bottle || c.getGroupDiscID() == null ? "" : c.getGroupDiscID());
            v.put("GroupDiscSeq", bottle || c.getGroupDiscSeq() == null ? "" : c.getGroupDiscSeq());
            v.put("GroupDisc", bottle ? 0 : value(c.getGroupDisc()) * f);
            v.put("GroupDiscManual", bottle ? 0 : value(c.getGroupDisc()) * f);
            v.put("GroupDiscPercent", bottle || c.getGroupDiscPercent() == null ? "0" : c.getGroupDiscPercent());
            v.put("DocDiscID", bottle || c.getDocDiscID() == null ? "" : c.getDocDiscID());
            v.put("DocDiscSeq", bottle || c.getDocDiscSeqID() == null ? "" : c.getDocDiscSeqID());
            v.put("DocDisc", bottle ? 0 : value(c.getDocDisc()) * f);
            v.put("DocDiscPercent", bottle || c.getDocDiscPercent() == null ? "0" : c.getDocDiscPercent());
            v.put("Status", status);
            v.put("Note", "");
            v.put("isPromotion", bottle ? "false" : c.getIsPromotion());
            v.put("BottleCode", bottle ? "" : c.getBottleCode());
            v.put("PalletCode", "");
            // The line amount deducts line discounts only; group and document discounts are
            // deducted on the order header.
            v.put("Amount", bottle ? 0 : (c.getOrigAmt() - value(c.getLineDisc()) - value(c.getLineDiscManual())) * f);
            v.put("OrderFull", orderFull);
            if (database.insert("OrderDetail", null, v) == -1) {
                // Returning here skips the header insert; ship then does not commit, so the lines
                // already written roll back.
                return false;
            }
            if (van) {
                // Qty is stored as text, so it is cast to an integer for the subtraction and back
                // to text.
                database.execSQL("update OrderSalesman set Qty = cast(cast(Qty as int) - ? as text) where ProductCode = ?", new Object[]{qty, c.getProductCode()});
            } else {
                // The remaining part draws on warehouse availability instead of the van.
                database.execSQL("update ItemSite set QtyAvail = QtyAvail - ? where ProductCode = ?", new Object[]{qty, c.getProductCode()});
            }
            if (bottle) {
                totalBottle += qty;
            } else {
                totalQty += qty;
                txbAmt += c.getTxbAmt() * f;
                taxAmt += c.getTaxAmt() * f;
                origAmt += c.getOrigAmt() * f;
                lineDisc += (value(c.getLineDisc()) + value(c.getLineDiscManual())) * f;
                groupDisc += value(c.getGroupDisc()) * f;
                docDisc += value(c.getDocDisc()) * f;
                docDiscPercent += value(c.getDocDiscPercent());
            }
        }
        // The header's customer comes from the same first cart that list belongs to.
        CartItem cart = GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(0);
        ContentValues order = new ContentValues();
        order.put("Code", code);
        order.put("CpnyCode", saveData.getCpnyCode());
        order.put("BackOrderCode", "");
        order.put("TranType", "IN");
        order.put("Type", "B");
        order.put("CustCode", cart.getCustCode());
        order.put("TotalQty", totalQty);
        order.put("TotalQtyBottle", totalBottle);
        order.put("TxbAmt", txbAmt);
        order.put("TaxAmt", taxAmt);
        order.put("OrigAmt", origAmt);
        // The order amount is the original amount less line, group and document discounts.
        order.put("Amount", origAmt - lineDisc - groupDisc - docDisc);
        order.put("DocDiscID", "");
        order.put("DocDiscSeq", "");
        order.put("DocDiscPercent", docDiscPercent);
        order.put("DocDisc", docDisc);
        order.put("DocDiscPercentManual", docDiscPercent);
        order.put("DocDiscManual", docDisc);
        order.put("GroupDisc", groupDisc);
        order.put("LineDisc", lineDisc);
        order.put("TotalDisc", lineDisc + groupDisc + docDisc);
        order.put("OrderDate", Utils.getDay1());
        order.put("BillDate", Utils.getDay1());
        order.put("ShipDate", shipDate);
        order.put("Salesman", user.getUserCode());
        order.put("ShipmanCode", "");
        order.put("ShippingFee", 0);
        order.put("Cashier", "");
        order.put("Status", status);
        order.put("Note", note);
        // The cycle is the SI_Cycle row whose date range holds today, or "" when none does.
        order.put("CycleNbr", getOrderNbr());
        order.put("ContractCode", "");
        order.put("ReasonCode", "");
        order.put("SiteCode", siteCode);
        order.put("OrderFull", orderFull);
        return database.insert("[Order]", null, order) != -1;
    }

    private double value(String number) {
        // A null amount counts as 0. Non-numeric text throws, which ship catches and treats as a
        // failed save.
        return number == null ? 0 : Double.parseDouble(number);
    }

    /**
     * The "CO" row, then the visit session and the carts are cleared and the visit ends, as in the
     * order review.
     */
    private void insertCheckOut() {
        ContentValues contentCheck = new ContentValues();
        contentCheck.put("CpnyCode", saveData.getCpnyCode());
        contentCheck.put("UserCode", user.getUserCode());
        contentCheck.put("CustCode", saveData.getCuscode());
        contentCheck.put("Type", "CO");
        contentCheck.put("SessionNbr", saveData.getSessionNbr());
        contentCheck.put("SessionTime", Utils.getDay());
        contentCheck.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
        contentCheck.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
        contentCheck.put("Lat", GlobaDataHolder.lat);
        contentCheck.put("Lng", GlobaDataHolder.lng);
        contentCheck.put("Accuracy", GlobaDataHolder.accuracy);
        contentCheck.put("Note", "");
        contentCheck.put("IsSync", "false");
        if (database.insert("LocationTracking", null, contentCheck) == -1) {
            // If the check-out row cannot be inserted, the visit state is not cleared and no next
            // step runs, although the orders are already committed.
            return;
        }
        // Replacing the saved data with emptied fields ends the visit session that the check-out
        // row referred to.
        SaveData data = new SaveData();
        data.setLastActivity("");
        data.setSessionNbr("");
        data.setCuscode("");
        data.setName("");
        data.setCpnyCode("");
        data.setCustClassCode("");
        SettingsMy.setSaveData(data);
        GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();
        GlobaDataHolder1.getGlobaDataHolder().getCart().clear();
        GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().clear();
        GlobaDataHolder.getGlobaDataHolder().getPromotionCList().clear();
        ((MainActivity) getActivity()).checkNextStep(customer, "");
    }

    private String getSiteCode() {
        // The format fills the resource's placeholder with "?", so the customer code is bound as a
        // parameter rather than pasted into the SQL.
        return queryString(String.format(getString(R.string.GetSiteCode), "?"), saveData.getCuscode(), "SiteCode");
    }

    private String getTaxCateCode(String productCode) {
        return queryString(String.format(getString(R.string.GetTaxCateCode), "?"), productCode, "Code");
    }

    private String getOrderNbr() {
        return queryString("SELECT Cycle FROM SI_Cycle WHERE ? BETWEEN strftime('%Y-%m-%d', FromDate) AND strftime('%Y-%m-%d', ToDate)", Utils.getCurrentDay(), "Cycle");
    }

    /**
     * The column of the last row of a one-parameter query, or "" with no row.
     */
    private String queryString(String sql, String arg, String column) {
        String value = "";
        // String.valueOf turns a null argument into the text "null", because rawQuery does not
        // accept null bind values.
        try (Cursor c = database.rawQuery(sql, new String[]{String.valueOf(arg)})) {
            // The loop keeps overwriting value, so the last matching row wins.
            while (c.moveToNext()) {
                value = c.getString(c.getColumnIndexOrThrow(column));
            }
        }
        return value;
    }

    /**
     * Back to the review, which adds the bottle lines and the group promotions' gifts again: they
     * go, as the review's own back drops them. The gifts already chosen stay, since the review
     * cannot offer them again (their ProductGift rows went when this screen opened).
     */
    @Override
    public void onBackPressed() {
        // Removes the bottle lines from the shared cart itself, since list is the cart's own list
        // object.
        list.removeIf(c -> c.getProductType().equalsIgnoreCase("B"));
        GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().clear();
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // As on the other screens, every activity action item is hidden here.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
