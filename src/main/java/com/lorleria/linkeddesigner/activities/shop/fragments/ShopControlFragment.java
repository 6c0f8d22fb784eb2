/*
 * Shows the current shop's name and opens one of seven shop management screens when its row is
 * tapped. The shop id, category and name arrive as fragment arguments in onCreate. onClick reads
 * them back, builds an intent for the tapped row and attaches the id and, for most rows, the
 * category as extras.
 */
package com.lorleria.linkeddesigner.activities.shop.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.album.MyAlbumActivity;
import com.lorleria.linkeddesigner.activities.album.PersonalAlbumActivity;
import com.lorleria.linkeddesigner.activities.shop.NewShopDetailActivity;
import com.lorleria.linkeddesigner.activities.shop.ShopSellingActivity;
import com.lorleria.linkeddesigner.activities.shop.ShopUnSellingActivity;
import com.lorleria.linkeddesigner.activities.warehouse.KuMenuActivity;
import com.lorleria.linkeddesigner.activities.warehouse.NewWarehouseMenuActivity;

public class ShopControlFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from the SHOP_ID, SHOP_CATEGORY and SHOP_NAME arguments; each stays null if its key or
     * the whole bundle is missing.
     */
    private String shopName, shopId, shopCategory;



    private void initViews(View rootView){

        // With no shop name, the label keeps whatever text the layout gives it.
        if (shopName != null)
            ((TextView)rootView.findViewById(R.id.shopNameTv)).setText("当前店铺：" + shopName);



        // Each row registered here needs a matching case in onClick, or tapping it does nothing.
        rootView.findViewById(R.id.shop_info_ll).setOnClickListener(this);

        rootView.findViewById(R.id.warehouse_ll).setOnClickListener(this);
        rootView.findViewById(R.id.selling_product_ll).setOnClickListener(this);
        rootView.findViewById(R.id.no_selling_product_ll).setOnClickListener(this);
        rootView.findViewById(R.id.selling_album_ll).setOnClickListener(this);
        rootView.findViewById(R.id.ku_ll).setOnClickListener(this);
        rootView.findViewById(R.id.ku_album_ll).setOnClickListener(this);





    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_control, null, false);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so initViews already sees the shop name.
        Bundle bundle = getArguments();
        if (bundle != null) {
            shopId = bundle.getString("SHOP_ID");
            shopCategory = bundle.getString("SHOP_CATEGORY");
            shopName = bundle.getString("SHOP_NAME");

        }
    }

    @Override
    public void onClick(View v) {

        // Stays null for an id with no case, which skips the launch at the end.
        Intent intent = null;

        switch (v.getId()){

            // Shop details need only the id and the warehouse menu gets no extras; the other five
            // rows get both id and category.
            case R.id.shop_info_ll:
                intent = new Intent(getActivity(), NewShopDetailActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                break;
            case R.id.warehouse_ll:
                intent = new Intent(getActivity(), NewWarehouseMenuActivity.class);
                break;
            case R.id.selling_product_ll:
                intent = new Intent(getActivity(), ShopSellingActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("SHOP_CATEGORY", shopCategory);
                break;
            case R.id.no_selling_product_ll:
                intent = new Intent(getActivity(), ShopUnSellingActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("SHOP_CATEGORY", shopCategory);
                break;
            case R.id.selling_album_ll:
                intent = new Intent(getActivity(), MyAlbumActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("SHOP_CATEGORY", shopCategory);
                break;
            case R.id.ku_ll:
                intent = new Intent(getActivity(), KuMenuActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("SHOP_CATEGORY", shopCategory);
                break;
            case R.id.ku_album_ll:
                intent = new Intent(getActivity(), PersonalAlbumActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("SHOP_CATEGORY", shopCategory);
                break;

        }


        // The screen is started plainly, with no result requested back.
        if (intent != null)
            getActivity().startActivity(intent);


    }
}
