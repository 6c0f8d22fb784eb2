package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleria.linkeddesigner.model.ShortShop;

import java.util.ArrayList;

/**
 * One row per shop, showing its name.
 */
public class ShortShopAdapter extends BaseAdapter {

    private ArrayList<ShortShop> shops;
    private LayoutInflater inflater;

    public ShortShopAdapter(Context context, ArrayList<ShortShop> shops) {
        this.shops = shops;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(shops.get(position).getName());
        return convertView;
    }
}
