/*
 * Shows a single-choice list of business type names where exactly one position is marked as
 * selected. The selected row gets a highlight text color read from a color resource and the
 * checked icon, and every other row gets black text and the unchecked icon. The selection is kept
 * only as an index, so it refers to whatever item is at that position when rows are drawn.
 */
package com.lorleria.linkeddesigner.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;

import java.util.ArrayList;

public class BusinessTypeAdapter2 extends BaseAdapter {

    private ArrayList<BusinessTypeModel> items = null;
    private LayoutInflater inflater = null;

    /**
     * Defaults to 0, so the first row is highlighted before any selection is made; an index
     * outside the list highlights no row.
     */
    private int selectedPosition = 0;
    private int selectedColor;

    public BusinessTypeAdapter2(Context context, ArrayList<BusinessTypeModel> items) {
        this.items = items;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedColor = context.getResources().getColor(R.color.color_f2554c);
    }

    /**
     * Stores the new index and redraws every row, so the previously selected row drops its
     * highlight in the same pass.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns null for positions at or past the end of the list.
     */
    public BusinessTypeModel getItemAt(int position) {
        return position < this.items.size() ? this.items.get(position) : null;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return getItemAt(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, final ViewGroup parent) {
        BusinessTypeViewHolder holder = null;

        if (convertView == null) {
            holder = new BusinessTypeViewHolder();
            convertView = this.inflater.inflate(R.layout.right_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_tv);
            holder.checkedView = (ImageView) convertView.findViewById(R.id.iv1);
            holder.uncheckedView = (ImageView) convertView.findViewById(R.id.iv2);

            convertView.setTag(holder);
        } else {
            holder = (BusinessTypeViewHolder) convertView.getTag();
        }

        final BusinessTypeModel item = this.items.get(position);
        holder.nameView.setText(item.getName());

        // Both icons are set on each pass because rows are recycled and may have shown the other
        // state before.
        if (selectedPosition == position) {
            holder.nameView.setTextColor(selectedColor);

            holder.checkedView.setVisibility(View.VISIBLE);
            holder.uncheckedView.setVisibility(View.GONE);
        } else {
            holder.nameView.setTextColor(Color.BLACK);

            holder.checkedView.setVisibility(View.GONE);
            holder.uncheckedView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class BusinessTypeViewHolder {
        TextView nameView;
        ImageView checkedView;
        ImageView uncheckedView;
    }
}
