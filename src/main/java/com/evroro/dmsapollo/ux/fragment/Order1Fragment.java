package com.evroro.dmsapollo.ux.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.GlobaDataHolder1;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.DiscSeqs;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.ProductGift;
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.entities.PromotionQty;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SelectPromotionInterface;
import com.evroro.dmsapollo.ux.adapter.Order1RecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.OrderRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.SelectPromotionDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.google.android.material.textfield.TextInputLayout;
import java.util.Iterator;
import java.util.List;

public class Order1Fragment extends Fragment {
    public static String custClassCode, name, sessionNbr, cpnyCode, code, custCode;
    public static List<ProductGift> listSale;
    public List<DiscSeqs> listDoc;
    public List<Product> listC;
    public List<Product> listC1;
    public ImageView pickDate;
    public TextView txtName, txtAddress, txtCode;
    public double lat, lng, accuracy;
    private ProgressDialog progressDialog;
    private SaveData saveData;
    private RecyclerView recyclerViewProductBottle, recyclerViewProductGift, recycleviewProduct;
    private SQLiteDatabase database;
    private User user;
    private Button btnNext;
    private View viewGift, viewBottle;
    private TextInputLayout dateWrapper, noteInput;
    private TextView txtSub, txtTotal, txtSum, txtWarnDate;
    private Order1RecycleviewAdapter adapter2, adapter1;
    private OrderRecycleviewAdapter adapter;
    private Customer customer;
    private List<Product> listBottle;
    private List<PromotionQty> freeItemList;
    private List<CartItemDetail> listPurchase;
    private List<CartItemDetail> listBottle1;
    private List<CartItemDetail> listGift;
    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private List<Integer> lstTypeOfCust;
    private List<ProductGift> lstSelectProductGift;
    private List<PromotionQty> promotionQtyList;

    public static Order1Fragment newInstance(Customer customer) {
        Order1Fragment fragment = new Order1Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.customer = customer;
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
            @Override
            public void onSingleClick(View v) {
                // The back button undoes what this step added before leaving, so the previous
                // screen sees only the original purchase lines.
                GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();
                List<CartItemDetail> tmp = ((CartItem) GlobaDataHolder1.getGlobaDataHolder().getA().get(0)).getList();
                // Removal goes through the iterator because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException. Entry 0 of getA() is
                // assumed to exist and be a CartItem; if it is empty, get(0) throws.
                for (Iterator<CartItemDetail> iterator = tmp.iterator(); iterator.hasNext(); ) {
                    CartItemDetail value = iterator.next();
                    // getProductType() and getFreeItem() are called on every line, so neither may
                    // return null. Only user-entered purchase lines survive, and promotions are
                    // recomputed when this step is reached again.
                    if (value.getProductType().equalsIgnoreCase("B") || value.getFreeItem().equalsIgnoreCase("1")) {
                        iterator.remove();
                    }
                }
                GlobaDataHolder.getGlobaDataHolder().getPromotionCList().clear();
                GlobaDataHolder.getGlobaDataHolder().getDiscGroupList().clear();
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        // Order matters: initView must run before the database-backed loaders because they use
        // fields it sets up, and event() comes last so listeners attach to populated views.
        setTab();
        initView(view);
        getDocummentDisc();
        checkSale();
        getCart();
        setDate();
        event();

        // Reached when the fragment was built without a customer, or the checked-in customer code
        // differs from the one passed in. It compares the static custCode against
        // customer.getCode(), so custCode must be set before this view is created or the call
        // throws. The other calls above run first, so a mismatch is only reported after the cart
        // and promotion data are loaded.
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
                    // Same cleanup as the back button: empty the shopping list, strip bottle ("B")
                    // and free-item ("1") lines from the first cart, then clear promotion and
                    // discount-group lists, so a later step starts without stale promotions.
                    GlobaDataHolder.getGlobaDataHolder().getShoppingList().clear();

                    List<CartItemDetail> tmp = ((CartItem) GlobaDataHolder1.getGlobaDataHolder().getA().get(0)).getList();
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
     * Rebuilds the static listSale from every row of the ProductGift table. It is static, so the
     * result is shared by every instance and any other holder of the list. listSale and database
     * must be non-null before the call.
     */
    public void checkSale() {
        try {
            // Clearing first keeps repeated calls from appending duplicate rows.
            listSale.clear();
            // The read is wrapped in a non-exclusive transaction so it sees a consistent snapshot
            // while other connections can still read.
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery("SELECT * FROM ProductGift", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ProductGift productGift = new ProductGift();
                // getColumnIndexOrThrow fails when a column is missing. The catch then shows the
                // message, and the rows read so far stay in listSale.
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
            database.setTransactionSuccessful();
            // On an exception the cursor is not closed here, but the finally block still ends the
            // transaction. Because setTransactionSuccessful was skipped, that transaction is
            // rolled back.
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();

        } finally {
            database.endTransaction();
        }
    }

    /**
     * When any selected-promotion row exists, the user picks promotions in a dialog. Saving and
     * cancelling both continue with getProductGiftAfterSelect, so the flow goes on either way.
     * With no promotions it skips straight to showing the lists.
     */
    private void createSelectedPromotionDialog() {
        if (checkExistPromotion()) {
            SelectPromotionDialog.newInstance(custCode, cpnyCode, new SelectPromotionInterface() {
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
                    getProductGiftAfterSelect();
                }
            }).show(getParentFragmentManager(), "SelectPromotionDialog");
        } else {
            showRecycleView();
            setData();
        }
    }


    /**
     * Returns true when the GetSelectedPromotion query yields at least one row. On any exception
     * it returns false after a toast, so a query failure is treated as having no promotions.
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
}
