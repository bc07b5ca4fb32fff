/*
 * Lists the signed-in van-sale user's orders from the local SQLite database and lets the user
 * search, open, delete or start one. onCreate reads the active user, and onCreateView sets the
 * activity's toolbar. initView must run before loadOrder, because it opens the database and
 * creates the empty list that loadOrder uses. loadOrder fills the list from [Order] and builds a
 * new adapter whose callbacks either open the detail screen or send a delete through dialogs to
 * deleteOrder. deleteOrder removes the order and calls loadOrder again.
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
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.ReportOrderInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.ux.adapter.ListOrderSalesmanRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.evroro.dmsapollo.ux.dialog.YesNoDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The van-sale user's own orders (stock issued to the van): the [Order] rows whose customer is the
 * user's CustomerCode. A tap opens the order's detail, a swipe deletes an unsynced order, and the
 * button starts a new one.
 */
public class ListOrderSalesmanFragment extends Fragment {
    /**
     * Opened in initView and reused for every query and delete.
     */
    private SQLiteDatabase database;
    private User user;
    private TextInputLayout searchInput;
    private RecyclerView recyclerViewOrder;
    private Button btnAdd;
    private ListOrderSalesmanRecycleviewAdapter adapter;
    /**
     * Reused across reloads: loadOrder clears it and refills it.
     */
    private List<CartItem> list;

    public static ListOrderSalesmanFragment newInstance() {
        ListOrderSalesmanFragment fragment = new ListOrderSalesmanFragment();
        // Empty arguments, since the fragment takes all its data from the active user and the
        // database.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read once per creation; the query below uses its customer code, user code and name.
        user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_order_salesman, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Phiếu xuất kho");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // Back from this screen goes to the home screen through the activity instead of
            // popping the back stack.
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onHomeSelected();
            }
        });
        // Must come before loadOrder, which clears list and queries database, both created in
        // initView.
        initView(view);
        loadOrder();
        btnAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The shared cart is emptied first so the new van-sale order starts with no lines.
                GlobaDataHolder1.getGlobaDataHolder().getCart().clear();
                ((MainActivity) getActivity()).onOrderVanSaleSelected();
            }
        });
        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the adapter field on every keystroke, so after a reload the search goes to
                // the newest adapter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * Rebuilds the list, newest first, and a new adapter over it.
     */
    private void loadOrder() {
        // Cleared first so a reload after a delete does not append rows to the old ones.
        list.clear();
        try {
            // A read wrapped in a non-exclusive transaction; endTransaction in finally closes it
            // on success and on failure alike.
            database.beginTransactionNonExclusive();
            // Rows must match both the user's CustomerCode and its UserCode as Salesman, newest
            // OrderDate first. String.valueOf turns a null code into the text "null" instead of
            // throwing.
            Cursor c = database.rawQuery("SELECT Code, CustCode, CpnyCode, TotalQty, ShipDate, Amount, OrigAmt, LineDisc, GroupDisc, Note, OrderDate, IsSync"
                            + " FROM [Order] WHERE CustCode = ? AND Salesman = ? ORDER BY OrderDate DESC",
                    new String[]{String.valueOf(user.getCustomerCode()), String.valueOf(user.getUserCode())});
            while (c.moveToNext()) {
                CartItem cartItem = new CartItem();
                cartItem.setCode(c.getString(c.getColumnIndexOrThrow("Code")));
                cartItem.setCustCode(c.getString(c.getColumnIndexOrThrow("CustCode")));
                // The customer name is the user's own name, because the query selects orders
                // placed under the user's own customer code.
                cartItem.setCustName(user.getName());
                cartItem.setCpnyCode(c.getString(c.getColumnIndexOrThrow("CpnyCode")));
                cartItem.setTotalQty(c.getString(c.getColumnIndexOrThrow("TotalQty")));
                cartItem.setShipDate(c.getString(c.getColumnIndexOrThrow("ShipDate")));
                cartItem.setAmount(c.getString(c.getColumnIndexOrThrow("Amount")));
                cartItem.setOrigAmt(c.getString(c.getColumnIndexOrThrow("OrigAmt")));
                cartItem.setLineDisc(c.getString(c.getColumnIndexOrThrow("LineDisc")));
                cartItem.setGroupDisc(c.getString(c.getColumnIndexOrThrow("GroupDisc")));
                cartItem.setNote(c.getString(c.getColumnIndexOrThrow("Note")));
                cartItem.setOrderDate(c.getString(c.getColumnIndexOrThrow("OrderDate")));
                // IsSync is kept as text; onDelete compares it with "true".
                cartItem.setIsSync(c.getString(c.getColumnIndexOrThrow("IsSync")));
                list.add(cartItem);
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // A new adapter replaces the old one on every load, so RecyclerView rebinds from the start
        // instead of receiving change notifications.
        adapter = new ListOrderSalesmanRecycleviewAdapter(getActivity(), list, new ReportOrderInterface() {
            @Override
            public void onOrderSelected(CartItem item) {
                // Replaces the content area with the order's detail and records the step on the
                // back stack, so back returns to this list. commitAllowingStateLoss commits even
                // after the activity has saved its state, though the step may be lost if that
                // state is restored.
                getParentFragmentManager().beginTransaction().replace(R.id.content, OrderDetailSalesmanFragment.newInstance(item))
                        .addToBackStack(null).commitAllowingStateLoss();
            }

            @Override
            public void onDelete(CartItem item, String isSync) {
                // Only a case-insensitive "true" blocks deletion with a warning; any other value
                // goes on to the confirmation.
                if (isSync.equalsIgnoreCase("true")) {
                    WarnDialog.newInstance("Thất bại", "Đơn hàng đã được đồng bộ, Bạn không thể xóa đơn hàng này", emptyPopup())
                            .show(getParentFragmentManager(), "WarnDialog");
                    return;
                }
                // Only the yes option acts; choosing no leaves the order in place.
                YesNoDialog.newInstance("Xóa đơn hàng", "Bạn có chắc chắn muốn xóa đơn hàng này không", new PopupInterface() {
                    @Override
                    public void yesOption() {
                        deleteOrder(item.getCode());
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
        recyclerViewOrder.setAdapter(adapter);
    }

    /**
     * Deletes the order's lines and then its header, as the detail screen does, and reloads.
     */
    private void deleteOrder(String code) {
        // Both deletes share one transaction. If either throws, setTransactionSuccessful is
        // skipped and endTransaction rolls both back, so an order never loses only its lines.
        try {
            database.beginTransactionNonExclusive();
            database.delete("[OrderDetail]", "OrderCode = ?", new String[]{code});
            database.delete("[Order]", "Code = ?", new String[]{code});
            database.setTransactionSuccessful();
            MsgUtils.showToast(getActivity(), 1, "Xóa thành công", MsgUtils.ToastLength.SHORT);
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Reloads whether or not the delete succeeded, so the list reflects the database as it now
        // stands.
        loadOrder();
    }

    /**
     * No-op callbacks for dialogs that only inform and need no answer.
     */
    private PopupInterface emptyPopup() {
        return new PopupInterface() {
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
        };
    }

    private void initView(View view) {
        list = new ArrayList<>();
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        searchInput = view.findViewById(R.id.search_input);
        btnAdd = view.findViewById(R.id.btn_add);
        recyclerViewOrder = view.findViewById(R.id.recycleview_order);
        // A vertical, non-reversed layout, so the newest order from the query sits at the top.
        recyclerViewOrder.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerViewOrder.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides six toolbar actions. Each findItem must find its id in the activity's menu, or
        // setVisible is called on null and throws.
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }
}
