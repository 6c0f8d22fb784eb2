/*
 * Binds KuModel items to rows that show a count with a "个" suffix and a Fresco image view. A
 * recycled row reuses its view holder, so getView only rebinds the text and, when the model value
 * is "xgt", sets a fixed placeholder drawable on the image's hierarchy.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.KuModel;

import java.util.ArrayList;

public class KuAdapter extends BaseAdapter
{

	private ArrayList<KuModel> items = null;
	private LayoutInflater inflater = null;

	public KuAdapter(Context context, ArrayList<KuModel> items)
	{
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public KuModel getItemAt(int position)
	{
		// Returns null for an index at or past the end, so getItem yields null there instead of
		// throwing. A negative index still throws.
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
		KuViewHolder holder;

		if(convertView == null)
		{
			holder = new KuViewHolder();
			convertView = inflater.inflate(R.layout.ku, null);

			holder.countView = (TextView) convertView.findViewById(R.id.count_tv);
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.ku_iv);

			convertView.setTag(holder);
		}
		else
		{
			holder = (KuViewHolder) convertView.getTag();
		}
		KuModel model = items.get(position);

		// The count is concatenated with the suffix, so a count of 3 shows as "3个".
		holder.countView.setText(model.getCount() + "个");
		GenericDraweeHierarchy hierarchy = holder.image.getHierarchy();
			if(model.getValue().equals("xgt"))
			{
				hierarchy.setPlaceholderImage(R.drawable.xiaoguotu_ku);
			}
		


		return convertView;
	}

	class KuViewHolder
	{
		TextView countView;
		SimpleDraweeView image;
	}
}
