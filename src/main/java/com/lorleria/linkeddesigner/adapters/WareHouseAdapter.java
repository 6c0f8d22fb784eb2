/*
 * Shows one grid cell per warehouse entry, sized iconSize square through the staggered grid's own
 * layout params. The entry's material type code picks an icon, a fixed name and whether the entry
 * counts as open. hideUsage, set at construction, decides whether the usage line appears at all.
 * All five icons are loaded once in the constructor and shared by every cell.
 */
package com.lorleria.linkeddesigner.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.library.StaggeredGridView;
import com.lorleria.linkeddesigner.model.WareHouseModel;

import java.util.ArrayList;

public class WareHouseAdapter extends BaseAdapter
{

	private ArrayList<WareHouseModel> items = null;
	private LayoutInflater inflater = null;
	private Drawable modelIcon;
	private Drawable sumIcon;
	private Drawable materialIcon;
	private Drawable sceneIcon;
	private Drawable appreciationIcon;
	private boolean hideUsage;
	private int iconSize;

	public WareHouseAdapter(Context context, ArrayList<WareHouseModel> items, boolean hideUsage, int iconSize)
	{
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		modelIcon = context.getResources().getDrawable(R.drawable.moxingku);
		sumIcon = context.getResources().getDrawable(R.drawable.sumoku);
		materialIcon = context.getResources().getDrawable(R.drawable.sucaiku);
		sceneIcon = context.getResources().getDrawable(R.drawable.changjingku);
		appreciationIcon = context.getResources().getDrawable(R.drawable.jianshangku);
		this.hideUsage = hideUsage;
		this.iconSize = iconSize;
	}

	public WareHouseModel getItemAt(int position)
	{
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WareHouseViewHolder holder;

		if(convertView == null)
		{
			holder = new WareHouseViewHolder();
			convertView = inflater.inflate(R.layout.ku_menu_item, null);

			holder.container = convertView.findViewById(R.id.containerLl);
			holder.icon = (ImageView) convertView.findViewById(R.id.iconIv);
			holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
			holder.usageView = (TextView) convertView.findViewById(R.id.desTv);

			convertView.setTag(holder);
		}
		else
		{
			holder = (WareHouseViewHolder) convertView.getTag();
		}
		// Layout params are set on every bind, not only on first inflation, so a recycled cell is
		// always sized iconSize by iconSize.
		holder.container.setLayoutParams(new StaggeredGridView.SizedLayoutParams(iconSize, iconSize));
		WareHouseModel model = items.get(position);

		// These defaults mean a type code outside the switch gives an empty name and counts as not
		// open, while the icon is left unchanged.
		boolean availableFlag = false;
		String name = "";

		// Only "mx" and "js" set availableFlag to true. The other three known codes mark the entry
		// as not open.
		switch(model.getMaterialType())
		{
			case "mx":
				availableFlag = true;
				holder.icon.setImageDrawable(modelIcon);
				name = "模型库";
				break;
			case "sm":
				availableFlag = false;
				holder.icon.setImageDrawable(sumIcon);
				name = "素模库";
				break;
			case "sc":
				availableFlag = false;
				holder.icon.setImageDrawable(materialIcon);
				name = "素材库";
				break;
			case "cj":
				availableFlag = false;
				holder.icon.setImageDrawable(sceneIcon);
				name = "场景库";
				break;
			case "js":
				availableFlag = true;
				holder.icon.setImageDrawable(appreciationIcon);
				name = "鉴赏库";
				break;
			default:
				break;
		}
		holder.nameView.setText(name);

		// With hideUsage the line is hidden. Otherwise open entries show the page view count, cast
		// to int, with the "人使用" suffix, and the rest show the fixed "尚未开放" text.
		if(hideUsage)
		{
			holder.usageView.setVisibility(View.GONE);
		}
		else
		{
			holder.usageView.setVisibility(View.VISIBLE);
			if(availableFlag)
			{
				holder.usageView.setText((int) model.getPageView() + "人使用");
			}
			else
			{
				holder.usageView.setText("尚未开放");
			}
		}

		return convertView;
	}

	class WareHouseViewHolder
	{
		View container;
		ImageView icon;
		TextView nameView;
		TextView usageView;
	}
}
