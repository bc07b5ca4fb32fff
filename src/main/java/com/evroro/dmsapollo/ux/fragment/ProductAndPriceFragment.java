/*
 * Lists the active user's company products with prices in a RecyclerView, filters the list from a
 * search box, and opens a product's detail through MainActivity when a row is tapped. onCreate
 * reads the active user. onCreateView sets up MainActivity's shared toolbar and then calls
 * initView, which opens the database and builds the list object and the layout manager.
 * loadProduct must come after initView, because it fills that list and binds a fresh adapter to
 * the RecyclerView. The search listener and the bottom-bar sync callbacks read the adapter field
 * when they fire, so they always act on the most recently built adapter.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.ProductAndPriceInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.ProductandPriceRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.roughike.bottombar.OnTabReselectListener;

import java.util.ArrayList;
import java.util.List;

public class ProductAndPriceFragment extends Fragment {

    /**
     * Set in onCreate. Its company code is the only value put into the product query, so
     * loadProduct depends on onCreate having run first.
     */
    private User user;

    /**
     * Created once in initView and cleared at the start of every loadProduct rather than replaced.
     * It is the list handed to each new adapter.
     */
    private List<Product> list;

    /**
     * Opened in initView. loadProduct uses it for a read inside a transaction.
     */
    private SQLiteDatabase database;

    private RecyclerView recyclerViewProduct;

    /**
     * Rebuilt by every loadProduct. It is null until the first load finishes.
     */
    private ProductandPriceRecycleviewAdapter adapter;

    /**
     * Only its inner EditText is used, to feed text changes to the adapter's filter.
     */
    private TextInputLayout searchInput;

    public ProductAndPriceFragment() {
    }

    /**
     * The arguments bundle is empty. This screen takes all its data from the active user and the
     * local database.
     */
    public static ProductAndPriceFragment newInstance() {
        ProductAndPriceFragment fragment = new ProductAndPriceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called for this fragment, and the activity's
        // menu items would stay visible.
        setHasOptionsMenu(true);

        // Read here, before any view exists, so that loadProduct in onCreateView already has a
        // company code.
        user = SettingsMy.getActiveUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_product_and_price, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Sản Phẩm và Giá");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Back goes through the activity's normal back handling, which returns to the
                // previous screen on the stack.
                getActivity().onBackPressed();
            }
        });

        // Must run first. loadProduct needs the list, the database and the RecyclerView, and
        // eventSearch needs the search box.
        initView(rootView);

        setTab();

        // Builds the adapter before the search listener exists, so a filter call never meets a
        // null adapter.
        loadProduct();

        eventSearch();

        return rootView;
    }

    /**
     * Handles taps on an already selected bottom-bar tab. The four navigation ids forward to
     * MainActivity, and each call is wrapped so that a NullPointerException is printed and
     * swallowed, for example when getActivity() returns null after the fragment has detached. Ids
     * with no case are ignored.
     */
    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {
                switch (tabId) {
                    case R.id.action_home:
                        try {
                            ((MainActivity) getActivity()).onHomeSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_location:
                        try {
                            ((MainActivity) getActivity()).onMapSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_notification:
                        try {
                            ((MainActivity) getActivity()).onNotificationSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_account:
                        try {
                            ((MainActivity) getActivity()).onAccountSelected();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.action_sync:
                        // Sync starts only when Utils reports a network connection. Otherwise a
                        // warning dialog is shown whose callbacks all do nothing, so it only
                        // informs.
                        if (Utils.checkNetwork(getContext())) {
                            ProgressSyncDialog.newInstance(new SyncInterface() {
                                @Override
                                public void onSyncSuccess() {
                                    // Success and failure take the same steps: empty the current
                                    // adapter, then reload from the database, so the list shows
                                    // whatever the local tables hold after the attempt. Only the
                                    // toast text differs.
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                    loadProduct();
                                    MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                                }

                                @Override
                                public void onSyncFail() {
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                    loadProduct();
                                    MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                                }
                            }).show(getFragmentManager(), "ProgressSyncDialog");
                        } else {
                            WarnDialog.newInstance(getString(R.string.No_network_connection), "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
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

                                }
                            }).show(getFragmentManager(), "WarnDialog");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Wires the search box to the adapter's filter. The listener reads the adapter field on each
     * change, so after a sync reload it filters the new adapter.
     */
    private void eventSearch() {
        searchInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change passes the whole current text to the filter, including when
                // text is deleted.
                if (!s.equals(""))
                    adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Rebuilds the product list from the local database. The query comes from a string resource
     * formatted with the company code wrapped in single quotes, so a code ABC is inserted as
     * 'ABC'. Each row becomes one Product, read by column name, and then a new adapter replaces
     * the old one on the RecyclerView.
     */
    private void loadProduct() {
        list.clear();
        try {
            // The read runs inside a non-exclusive transaction. The finally block always ends it,
            // even when the query or a column read throws.
            database.beginTransactionNonExclusive();

            Cursor c = database.rawQuery(String.format(getString(R.string.GetProductandPrice), "'" + user.getCpnyCode() + "'"), null);

            // Rows are visited by index. getColumnIndexOrThrow throws when a column is missing
            // from the result, and the catch below then stops the loop.
            for (int c_i = 0; c_i < c.getCount(); c_i++) {
                c.moveToPosition(c_i);

                Product product = new Product();
                product.setCode(c.getString(c.getColumnIndexOrThrow("Code")));
                product.setName(c.getString(c.getColumnIndexOrThrow("Name")));
                product.setDfltStkUnit(c.getString(c.getColumnIndexOrThrow("Unit")));
                product.setCnvtFact(c.getInt(c.getColumnIndexOrThrow("CnvtFact")));
                // The PriceVAT column is stored as the product's sale price, which the detail
                // screen later shows.
                product.setSoPrice(c.getDouble(c.getColumnIndexOrThrow("PriceVAT")));
                product.setProductGroup(c.getString(c.getColumnIndexOrThrow("ProductGroup")));
                product.setDfltPOUnit(c.getString(c.getColumnIndexOrThrow("DfltPOUnit")));
                product.setDfltSOUnit(c.getString(c.getColumnIndexOrThrow("DfltSOUnit")));
                product.setTotalDescr(c.getString(c.getColumnIndexOrThrow("TotalDescr")));
                list.add(product);
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception ex) {
            // After a failure, the list keeps the rows added before it, and an adapter is still
            // built from them below.
            Log.d("project", ex.getMessage());
        } finally {
            database.endTransaction();
        }

        // Tapping a row hands that Product to MainActivity, which opens the detail screen.
        adapter = new ProductandPriceRecycleviewAdapter(getActivity(), list, new ProductAndPriceInterface() {
            @Override
            public void onProductDetailSelected(Product product) {
                ((MainActivity) getActivity()).onProductDetailSelected(product);
            }
        });
        recyclerViewProduct.setAdapter(adapter);
    }

    private void initView(View v) {
        list = new ArrayList<>();
        //lấy Database
        database = Database.initDatabase(getContext(), "dmsapollo.db");

        // Both lookups need the ids in fragment_product_and_price. Otherwise the fields stay null,
        // and eventSearch or loadProduct fails.
        searchInput = v.findViewById(R.id.search_input);
        recyclerViewProduct = (RecyclerView) v.findViewById(R.id.recycleview_product);

        // false tells the RecyclerView that its own size may change with the adapter's contents,
        // so it measures again after reloads and filtering.
        recyclerViewProduct.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManagerr = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManagerr.setAutoMeasureEnabled(true);
        recyclerViewProduct.setLayoutManager(linearLayoutManagerr);
        recyclerViewProduct.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Hides six activity menu items on this screen. Each id must exist in the inflated menu,
     * because findItem returns null for an unknown id, and the call to setVisible would then
     * throw.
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
