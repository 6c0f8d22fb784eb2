/*
 * Wraps the list in the platform ArrayAdapter with a one-line text row; ArrayAdapter uses the
 * given list itself, not a copy.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorleria.linkeddesigner.model.ShortShop;

import java.util.ArrayList;

/**
 * One row per shop, showing its name (ShortShop.toString).
 */
public class ShortShopAdapter extends ArrayAdapter<ShortShop> {

    public ShortShopAdapter(Context context, ArrayList<ShortShop> shops) {
        super(context, android.R.layout.simple_list_item_1, shops);
    }
}
