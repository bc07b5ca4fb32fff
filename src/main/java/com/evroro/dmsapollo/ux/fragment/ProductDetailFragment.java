/*
 * Shows one product's code, name, price, units and description. newInstance keeps the product both
 * in a field and as JSON in the arguments. onCreate parses the JSON when the field is empty, and
 * onCreateView then finds the views and writes the product into them, in that order.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.utils.Utils;

public class ProductDetailFragment extends Fragment {

    private TextView tvProductCode, tvProductName, tvDesc, tvPrice, tvUnit1, tvUnit2;

    private ImageView ivProductImage;

    private Product product;

    public ProductDetailFragment() {
    }

    public static ProductDetailFragment newInstance(Product product) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        // The product is held in a field and also put into the bundle, from which a recreated
        // fragment takes it back.
        args.putString("product", Utils.getGsonParser().toJson(product));
        fragment.setArguments(args);
        // This direct reference is lost when the system recreates the fragment through the
        // no-argument constructor. The JSON argument covers that case.
        fragment.product = product;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and hides the activity's menu items.
        setHasOptionsMenu(true);
        if (product == null) {
            // The parsed Product is a new object with the same field values, not the instance
            // given to newInstance.
            product = Utils.getGsonParser().fromJson(getArguments().getString("product"), Product.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Chi tiết sản phẩm");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        // initView must run before setupInfo, which writes into the TextViews it finds.
        initView(rootView);
        setupInfo();
        return rootView;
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

    private void initView(View v) {
        tvProductCode = (TextView) v.findViewById(R.id.tv_ProductDetail_ProductCode);
        tvProductName = (TextView) v.findViewById(R.id.tv_ProductDetail_ProductName);
        tvDesc = (TextView) v.findViewById(R.id.tv_ProductDetail_Desc);
        tvPrice = (TextView) v.findViewById(R.id.tv_ProductDetail_Price);
        tvUnit1 = (TextView) v.findViewById(R.id.tv_ProductDetail_Unit1);
        tvUnit2 = (TextView) v.findViewById(R.id.tv_ProductDetail_Unit2);
        ivProductImage = (ImageView) v.findViewById(R.id.iv_ProductDetail_Image);
    }

    private void setupInfo() {
        // Every text comes straight from the product. A null getter result leaves that TextView
        // empty.
        tvProductCode.setText(product.getCode());
        tvProductName.setText(product.getName());
        // The sale price is formatted by Utils.currencyToString, and a dong sign is appended.
        tvPrice.setText(Utils.currencyToString(product.getSoPrice()) + " đ");
        // tvUnit1 shows the default SO unit, and tvUnit2 shows the default PO unit.
        tvUnit1.setText(product.getDfltSOUnit());
        tvUnit2.setText(product.getDfltPOUnit());
        tvDesc.setText(product.getTotalDescr());
    }
}
