/*
 * Lists sub-business types as rows, giving the selected row a colored name and the selected
 * indicator image while every other row gets black text and the other indicator.
 * setSelectedPosition records the index and calls notifyDataSetChanged so each visible row
 * recomputes its state. Position 0 counts as selected until it is first called.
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
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;

import java.util.ArrayList;

public class SubBusinessTypeAdapter extends BaseAdapter
{

	private ArrayList<SubBusinessTypeModel> items = null;
	private LayoutInflater inflater = null;
	/**
	 * Read by getView on every bind. An index outside the list leaves no row marked as selected.
	 */
	private int selectedPosition = 0;
	private int selectedColor;

	public SubBusinessTypeAdapter(Context context, ArrayList<SubBusinessTypeModel> type)
	{
		items = type;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedColor = context.getResources().getColor(R.color.color_f2554c);
	}

	public void setSelectedPosition(int position)
	{
		selectedPosition = position;

		notifyDataSetChanged();

	}

	public SubBusinessTypeModel getItemAt(int position)
	{
		// Returns null for an index at or past the size. A negative index still goes to the list
		// and throws.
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

		SubBusinessTypeViewHolder holder;

		if(convertView == null)
		{
			holder = new SubBusinessTypeViewHolder();
			convertView = inflater.inflate(R.layout.right_item, null);

			holder.nameView = (TextView) convertView.findViewById(R.id.item_tv);
			holder.selectedIndicator = (ImageView) convertView.findViewById(R.id.iv1);
			holder.unselectedIndicator = (ImageView) convertView.findViewById(R.id.iv2);

			convertView.setTag(holder);
		}
		else
		{
			holder = (SubBusinessTypeViewHolder) convertView.getTag();
		}
		SubBusinessTypeModel model = items.get(position);

		holder.nameView.setText(model.getName());
		// Each branch sets the text color and both indicators, since a recycled row would
		// otherwise keep the last row's look. Exactly one of the two indicators is visible at a
		// time.
		if(selectedPosition == position)
		{
			holder.nameView.setTextColor(selectedColor);
			holder.selectedIndicator.setVisibility(View.VISIBLE);
			holder.unselectedIndicator.setVisibility(View.GONE);
		}
		else
		{
			holder.nameView.setTextColor(Color.BLACK);
			holder.selectedIndicator.setVisibility(View.GONE);
			holder.unselectedIndicator.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class SubBusinessTypeViewHolder
	{
		TextView nameView;
		ImageView selectedIndicator;
		ImageView unselectedIndicator;
	}

}
