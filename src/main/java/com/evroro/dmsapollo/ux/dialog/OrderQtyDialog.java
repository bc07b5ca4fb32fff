/*
 * Lets the user enter an order quantity for one product as whole boxes plus loose units, shows a
 * running total in units, and checks it against available stock before handing the result to a
 * CheckQtyInterface callback. newInstance stores the product, prefilled quantities, discount and
 * callback in fields. onCreateView then opens the database, loads stock for the product code,
 * wires the save button, fills the fields and only after that attaches text watchers. The watchers
 * and the save handler share the total field and the box and odd counts, all based on the
 * product's CnvtFact units per box.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.ItemSite;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.interfaces.CheckQtyInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.Utils;

public class OrderQtyDialog extends DialogFragment {
    private View viewStock;
    private Button btnSave;
    private EditText edtBoxStock, edtOddStock;
    private EditText edtBox;
    private EditText edtodd, edtSale;
    private CheckQtyInterface checkQtyInterface;
    /**
     * total is the quantity in units, box × CnvtFact + odd, set by setData and the text watchers
     * and read on save; lineDiscManual is the discount amount sent on save and stays 0 until a
     * sale value is entered.
     */
    private double total = 0, lineDiscInput = 0, lineDiscManual = 0;
    private Product product;
    private SQLiteDatabase database;
    private TextView txtTotal, tvCode, tvName;
    /**
     * Box and odd counts set by setData and rewritten on save only when odd reaches a full box.
     */
    private int box, odd;
    private String stock;
    private String suggest;

    /**
     * The product, prefilled quantities, discount and callback go into fields, while the Bundle
     * stays empty.
     */
    public static OrderQtyDialog newInstance(Product product, String stock, String suggest, double lineDiscInput, CheckQtyInterface checkQtyInterface) {
        Bundle args = new Bundle();
        OrderQtyDialog fragment = new OrderQtyDialog();
        fragment.setArguments(args);
        fragment.product = product;
        fragment.checkQtyInterface = checkQtyInterface;
        fragment.stock = stock;
        fragment.suggest = suggest;
        fragment.lineDiscInput = lineDiscInput;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
        // A dialog recreated by the system has lost its product and callback, so it closes.
        if (checkQtyInterface == null) {
            dismiss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null) {
            return;
        }
        // Both dimensions use MATCH_PARENT, so the dialog fills the screen and uses the shared
        // dialog animation style.
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        Window window = getDialog().getWindow();
        if (window != null) {
            Window window1 = getDialog().getWindow();
            if (window1 != null) {
                getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
                window1.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back closes the dialog and reports through onBack, whereas the save path reports through
        // onQtyChecked.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
                checkQtyInterface.onBack();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_order_qty, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        // Order matters here: initData opens the database and finds the views that getItemSite
        // fills, and setData runs before eventEditText so its prefilled text fires no watcher.
        initData(view);
        getItemSite(product.getCode());
        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Available stock in units is rebuilt from the two stock fields, e.g. 4 boxes and
                // 5 odd at CnvtFact 12 gives 53.
                int stock = Integer.parseInt(edtBoxStock.getText().toString()) * product.getCnvtFact() + Integer.parseInt(edtOddStock.getText().toString());
                // When the entered total exceeds stock, the caller gets empty quantities with -1
                // for sale and discount, and the dialog stays open.
                if (Integer.parseInt(txtTotal.getText().toString()) > stock) {
                    checkQtyInterface.onQtyChecked(product, "", "", -1, -1);
                } else {
                    Utils.hideSoftKeyboard(getActivity(), edtBox, edtodd);
                    dismiss();
                    // Writing 0 into an empty field fires its watcher, which recomputes the total
                    // from both fields.
                    if (edtBox.getText().toString().equalsIgnoreCase("")) {
                        edtBox.setText("0");
                    }
                    if (edtodd.getText().toString().equalsIgnoreCase("")) {
                        edtodd.setText("0");
                    }
                    // Odd units of a full box or more are folded into boxes: box 2, odd 27 at
                    // CnvtFact 12 gives box 4, odd 3. Box is written first, so once both writes
                    // have fired the watchers the total is back at 51, as before.
                    if (Integer.parseInt(edtodd.getText().toString().trim()) >= product.getCnvtFact()) {
                        box = Integer.parseInt(edtBox.getText().toString()) + Integer.parseInt(edtodd.getText().toString().trim()) / product.getCnvtFact();
                        odd = Integer.parseInt(edtodd.getText().toString().trim()) % product.getCnvtFact();
                        edtBox.setText(String.valueOf(box));
                        edtodd.setText(String.valueOf(odd));
                    }
                    if (!edtSale.getText().toString().equalsIgnoreCase("")) {
                        // The discount counts whole boxes only: total is cut to an int and divided
                        // by CnvtFact with integer division, so total 51 at CnvtFact 12 with sale
                        // 5 gives 4 × 5 = 20.
                        lineDiscManual = Math.round(((int) total / product.getCnvtFact()) * Double.parseDouble(edtSale.getText().toString()));
                    }
                    // An empty sale field sends 0 and leaves lineDiscManual at its earlier value.
                    double sale = edtSale.getText().toString().equalsIgnoreCase("") ? 0 : Double.parseDouble(edtSale.getText().toString());
                    checkQtyInterface.onQtyChecked(product, edtBox.getText().toString().trim(), edtodd.getText().toString(), sale, lineDiscManual);
                }
            }
        });
        setData();
        eventEditText();
        return view;
    }

    /**
     * Reads QtyAvail and CnvtFact for the code, doubling single quotes before the quoted code is
     * formatted into the GetItemSite SQL string. Each row overwrites the stock fields, so with
     * several rows the last one wins. A failure is logged and the transaction ends without being
     * marked successful.
     */
    private void getItemSite(String code) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            String sql = String.format(getResources().getString(R.string.GetItemSite), "'" + code.replace("'", "''") + "'");
            Cursor cursor = database.rawQuery(sql, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                count++;
                ItemSite itemSite = new ItemSite();
                itemSite.setQtyAvail(cursor.getInt(cursor.getColumnIndexOrThrow("QtyAvail")));
                itemSite.setCnvtFact(cursor.getInt(cursor.getColumnIndexOrThrow("CnvtFact")));
                setItemSite(itemSite);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        // With no rows the stock reads 0 boxes and 0 odd; the stock view is shown either way.
        if (count == 0) {
            viewStock.setVisibility(View.VISIBLE);
            edtBoxStock.setText("0");
            edtOddStock.setText("0");
        } else {
            viewStock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits available units into boxes and leftover units by integer division, e.g. 53 at
     * CnvtFact 12 gives 4 and 5, so CnvtFact must be non-zero.
     */
    private void setItemSite(ItemSite itemSite) {
        viewStock.setVisibility(View.VISIBLE);
        int stock = itemSite.getQtyAvail() / itemSite.getCnvtFact();
        int oddStock = itemSite.getQtyAvail() % itemSite.getCnvtFact();
        edtBoxStock.setText(String.valueOf(stock));
        edtOddStock.setText(String.valueOf(oddStock));
    }

    /**
     * The watchers rebuild the unit count from both fields after a change, an empty field counting
     * as 0, e.g. box 3 and odd 4 at CnvtFact 12 show 40 in txtTotal. They also fire on setText,
     * including the writes made on save.
     */
    private void eventEditText() {
        edtBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().isEmpty() && charSequence.length() == 0) {
                    if (!edtodd.getText().toString().trim().equalsIgnoreCase("")) {
                        total = Double.parseDouble(edtodd.getText().toString().trim());
                        txtTotal.setText(String.valueOf(Integer.parseInt(edtodd.getText().toString().trim())));
                    } else {
                        total = 0;
                        txtTotal.setText("0");
                    }
                } else {
                    if (!edtodd.getText().toString().trim().equalsIgnoreCase("")) {
                        total = Double.parseDouble(edtBox.getText().toString().trim()) * product.getCnvtFact() + Double.parseDouble(edtodd.getText().toString().trim());
                        txtTotal.setText(String.valueOf(Integer.parseInt(edtBox.getText().toString().trim()) * product.getCnvtFact() + Integer.parseInt(edtodd.getText().toString().trim())));
                    } else {
                        total = Double.parseDouble(edtBox.getText().toString().trim()) * product.getCnvtFact();
                        txtTotal.setText(String.valueOf(Integer.parseInt(edtBox.getText().toString().trim()) * product.getCnvtFact()));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtodd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().isEmpty()) {
                    if (!edtBox.getText().toString().trim().equalsIgnoreCase("")) {
                        total = Double.parseDouble(edtBox.getText().toString().trim()) * product.getCnvtFact();
                        txtTotal.setText(String.valueOf(Integer.parseInt(edtBox.getText().toString().trim()) * product.getCnvtFact()));
                    } else {
                        total = 0;
                        txtTotal.setText("0");
                    }
                } else {
                    if (!edtBox.getText().toString().trim().equalsIgnoreCase("")) {
                        total = Double.parseDouble(edtBox.getText().toString().trim()) * product.getCnvtFact() + Double.parseDouble(edtodd.getText().toString().trim());
                        txtTotal.setText(String.valueOf(Integer.parseInt(edtBox.getText().toString().trim()) * product.getCnvtFact() + Integer.parseInt(edtodd.getText().toString().trim())));
                    } else {
                        txtTotal.setText(String.valueOf(Integer.parseInt(edtodd.getText().toString().trim())));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Fills the product labels and prefills the box field from stock and the odd field from
     * suggest, an empty string counting as 0.
     */
    private void setData() {
        tvCode.setText(product.getCode());
        tvName.setText(product.getName());
        edtBox.setText(stock);
        edtodd.setText(suggest);
        if (stock.equalsIgnoreCase("")) {
            box = 0;
        } else {
            box = Integer.parseInt(stock);
        }
        if (suggest.equalsIgnoreCase("")) {
            odd = 0;
        } else {
            odd = Integer.parseInt(suggest);
        }
        // The discount is shown truncated to an int, e.g. 7.9 becomes 7.
        int lineDiscInput1 = (int) lineDiscInput;
        edtSale.setText(String.valueOf(lineDiscInput1));
        // Total is set directly because the watchers are not attached yet; box 2 and odd 5 at
        // CnvtFact 12 give 29.
        total = (box * product.getCnvtFact()) + odd;
        txtTotal.setText(String.valueOf((box * product.getCnvtFact()) + odd));

    }


    private void initData(View view) {
        viewStock = view.findViewById(R.id.view_stock);
        // The database handle has to exist before getItemSite runs.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        edtBoxStock = view.findViewById(R.id.edt_box_stock);
        edtOddStock = view.findViewById(R.id.edt_odd_stock);
        edtBox = view.findViewById(R.id.edt_box);
        edtodd = view.findViewById(R.id.edt_odd);
        edtSale = view.findViewById(R.id.edt_sale);
        txtTotal = view.findViewById(R.id.txt_total);
        btnSave = view.findViewById(R.id.btn_save1);
        tvCode = view.findViewById(R.id.tv_code);
        tvName = view.findViewById(R.id.tv_name);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
