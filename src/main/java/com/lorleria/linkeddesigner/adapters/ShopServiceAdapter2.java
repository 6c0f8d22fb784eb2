/*
 * Binds each ShopServiceItem to a personal_product_item_new row and keeps the selection on the
 * items themselves, so checks survive row recycling and can be read back from the list.
 * enterSelectionMode only shows the boxes, selectAll and deselectAll set every flag, and
 * clearSelection both unchecks and hides. Each of these calls redraws the list.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.util.ArrayList;

/**
 * List of a shop's works with their image, name, price and counts. In selection mode each row
 * shows a check box bound to the item's checked flag.
 */
public class ShopServiceAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<ShopServiceItem> items;
    private LayoutInflater inflater;
    /**
     * Starts off, so the boxes stay hidden until enterSelectionMode.
     */
    private boolean selectionMode = false;
    /**
     * Screen width in pixels. Each image is asked for at this width and half of it in height, for
     * example 1080 by 540.
     */
    private int imageWidth;

    public ShopServiceAdapter2(Context context, ArrayList<ShopServiceItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    /**
     * Unchecks every item and leaves selection mode.
     */
    public void clearSelection() {
        deselectAll();
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Sets the flags even outside selection mode, where the boxes stay hidden.
     */
    public void selectAll() {
        for (ShopServiceItem item : items) {
            item.setChecked(true);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (ShopServiceItem item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.personal_product_item_new, null);
        }
        // Final so the check listener below writes to this position's item. Prices are divided by
        // 100f, so formatDecimal gets 123.45 for a price of 12345.
        final ShopServiceItem item = items.get(position);
        ImageLoader.loadImage(context, (SimpleDraweeView) convertView.findViewById(R.id.product_view), item.getImageUrl(),
                imageWidth, imageWidth / 2, 2, 1, false);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.price_tv)).setText("¥ " + FormatUtils.formatDecimal(item.getPrice() / 100f) + " 元");
        ((TextView) convertView.findViewById(R.id.view_tv)).setText(item.getPageView() + "");
        ((TextView) convertView.findViewById(R.id.collection_tv)).setText(item.getCollectorCount() + "");
        ((TextView) convertView.findViewById(R.id.cool_tv)).setText(item.getThumbsUperCount() + "");
        convertView.findViewById(R.id.playIv).setVisibility(View.GONE);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_bx);
        // The old listener goes first, so setChecked does not write into the row's previous item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        // Only visibility follows the mode; the checked state is set either way, so entering
        // selection mode shows the current flags.
        checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Attached after setChecked, so binding itself never writes a flag and only user taps do.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
            }
        });
        return convertView;
    }
}
