/*
 * Draws each string in a right_item row and marks one position with red text and iv1, while the
 * other rows get black text and iv2. setSelectedPosition redraws every row.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;

import java.util.ArrayList;

/**
 * List of texts in which one row, position 0 at first, is marked as selected.
 */
public class StringListAdapter extends BaseAdapter
{

	private ArrayList<String> items = null;
	private LayoutInflater inflater = null;
	/**
	 * Starts at 0, so the first row is marked before any choice. The value is not bounded, so -1,
	 * for example, leaves every row unmarked.
	 */
	private int selectedPosition = 0;
	private int selectedColor;

	public StringListAdapter(Context context, ArrayList<String> items)
	{
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once here, so the color stays fixed for the adapter's life.
		selectedColor = context.getResources().getColor(R.color.color_f2554c);
	}

	public void setSelectedPosition(int position)
	{
		selectedPosition = position;

		notifyDataSetChanged();

	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.right_item, null);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.item_tv);
		nameView.setText(items.get(position));
		boolean selected = selectedPosition == position;
		nameView.setTextColor(selected ? selectedColor : Color.BLACK);
		// Both icons are set on every bind, because a recycled row may come from the marked
		// position.
		convertView.findViewById(R.id.iv1).setVisibility(selected ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.iv2).setVisibility(selected ? View.GONE : View.VISIBLE);
		return convertView;
	}

}
