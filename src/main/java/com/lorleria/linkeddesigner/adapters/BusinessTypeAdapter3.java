/*
 * Feeds a list of business type models to an AdapterView as one text row per model, painting the
 * row at selectedPosition in the selected color and every other row in the normal color. The list
 * is held by reference, not copied. setSelectedPosition stores the index and calls
 * notifyDataSetChanged, so every visible row is rebound and repainted.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;

import java.util.ArrayList;

public class BusinessTypeAdapter3 extends BaseAdapter
{

	private ArrayList<BusinessTypeModel> items = null;
	private LayoutInflater inflater = null;
	/**
	 * Starts at 0, so the first row is highlighted before any selection is made. An index outside
	 * the list highlights no row.
	 */
	private int selectedPosition = 0;
	private int normalColor;
	private int selectedColor;

	public BusinessTypeAdapter3(Context context, ArrayList<BusinessTypeModel> type)
	{
		items = type;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		normalColor = context.getResources().getColor(R.color.color_f0f0f0);
		selectedColor = context.getResources().getColor(R.color.color_white);
	}

	public void setSelectedPosition(int position)
	{
		selectedPosition = position;

		notifyDataSetChanged();

	}

	public BusinessTypeModel getItemAt(int position)
	{
		// Only the upper bound is checked. An index at or past the size returns null, but a
		// negative index still reaches the list and throws.
		return position < items.size() ? items.get(position) : null;

	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{

		return getItemAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		BusinessTypeViewHolder holder;

		if(convertView == null)
		{
			holder = new BusinessTypeViewHolder();
			convertView = inflater.inflate(R.layout.left_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.item_tv);

			convertView.setTag(holder);
		}
		else
		{
			holder = (BusinessTypeViewHolder) convertView.getTag();
		}
		BusinessTypeModel model = items.get(position);

		holder.nameView.setText(model.getName());
		// Both branches set a background because a recycled row keeps the color of the row it last
		// showed.
		if(selectedPosition == position)
		{
			holder.nameView.setBackgroundColor(selectedColor);
		}
		else
		{
			holder.nameView.setBackgroundColor(normalColor);
		}

		return convertView;
	}

	class BusinessTypeViewHolder
	{
		TextView nameView;
	}

}
