/*
 * Shows the promotion entries whose type matches the given type in a list, passes each product
 * pick from the adapter on to the caller, and closes only once every shown entry has a selected
 * product. newInstance sets the list, type and callback as fields. onCreateView filters the list
 * into listWithType, which both the adapter and the save check read. Back does not close the
 * dialog; it only shows a toast.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.PromotionC;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PromotionCInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.ux.adapter.PromotionCRecycleviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class PromotionCDialog extends DialogFragment {
    private Button btnSave;
    private RecyclerView recycleviewPromotion;
    /**
     * list holds every entry passed in; listWithType holds the ones whose type matches, in the
     * same order.
     */
    private List<PromotionC> list, listWithType;
    private PromotionCRecycleviewAdapter adapter;
    private PromotionCInterface promotionCInterface;
    private String type = "";

    public static PromotionCDialog newInstance(List<PromotionC> list, PromotionCInterface promotionCInterface, String type) {
        Bundle args = new Bundle();
        PromotionCDialog fragment = new PromotionCDialog();
        fragment.setArguments(args);
        fragment.list = list;
        fragment.type = type;
        fragment.promotionCInterface = promotionCInterface;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
        // A dialog recreated by the system has lost its list and callback, so it closes; saving
        // the order again opens it anew.
        if (promotionCInterface == null) {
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
        // Back never dismisses here, so the save button is the way out.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                MsgUtils.showToast(getActivity(), 1, "Vui lòng chọn sản phẩm trước khi chọn", MsgUtils.ToastLength.SHORT);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_promotion_c, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);
        initData(view);
        // Matching ignores case, so type "a" keeps entries of type "A".
        for (PromotionC promotionC : list) {
            if (promotionC.getType().equalsIgnoreCase(type)) {
                listWithType.add(promotionC);
            }
        }
        // The adapter's picks go straight to the caller; its onSaveProduct body is empty, as
        // saving goes through the save button below.
        adapter = new PromotionCRecycleviewAdapter(getActivity(), listWithType, new PromotionCInterface() {
            @Override
            public void onProductSelected(int position, String selectedName, String selectedCode, String dispCount, String value) {
                promotionCInterface.onProductSelected(position, selectedName, selectedCode, dispCount, value);
            }

            @Override
            public void onSaveProduct() {

            }
        });
        recycleviewPromotion.setAdapter(adapter);
        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // For example, three entries shown with two picked leaves count at 2, so the toast
                // appears; with no entries shown, 0 equals 0 and the dialog closes at once.
                int count = 0;
                // The save check counts over the entries of this type, the ones shown.
                for (PromotionC promotionC : listWithType) {
                    if (!promotionC.getProductSelected().equalsIgnoreCase("")) {
                        count += 1;
                    }
                }
                // Only when every entry shown has a non-empty selected product does the dialog
                // close and the save callback run.
                if (count == listWithType.size()) {
                    dismiss();
                    promotionCInterface.onSaveProduct();
                } else {
                    MsgUtils.showToast(getActivity(), 1, "Vui lòng chọn một trong số sản phẩm dưới đây để tiếp tục", MsgUtils.ToastLength.SHORT);

                }
            }
        });
        return view;
    }


    private void initData(View view) {
        // Created here, so the filter loop in onCreateView starts from an empty list each time the
        // view is built.
        listWithType = new ArrayList<>();
        btnSave = view.findViewById(R.id.btn_save);
        recycleviewPromotion = view.findViewById(R.id.recycleview_promotion);
        recycleviewPromotion.setHasFixedSize(false);
        // A vertical layout with auto-measure, and nested scrolling turned off, lets the list
        // measure itself to its content.
        LinearLayoutManager linearLayoutManagerVertical = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManagerVertical.setAutoMeasureEnabled(true);
        recycleviewPromotion.setLayoutManager(linearLayoutManagerVertical);
        recycleviewPromotion.setItemAnimator(new DefaultItemAnimator());
        recycleviewPromotion.setNestedScrollingEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
