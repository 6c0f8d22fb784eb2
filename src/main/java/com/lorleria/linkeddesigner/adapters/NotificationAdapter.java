/*
 * Renders notification summary rows where the row position, not the data, picks the title and
 * icon. Row 0 gets the dynamic icon and "项目动态", and row 1 gets the system icon and "系统信息". Each
 * model supplies an optional latest notification, which fills the time and description, and an
 * unread count, which shows or hides the badge. Both drawables are loaded once in the constructor
 * and shared by every row.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.NotificationDataModel;
import com.lorleria.linkeddesigner.util.FormatUtils;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter
{

	private ArrayList<NotificationDataModel> items = null;
	private LayoutInflater inflater = null;

	private Drawable dynamicIcon;
	private Drawable systemIcon;

	public NotificationAdapter(Context context, ArrayList<NotificationDataModel> items)
	{

		dynamicIcon = context.getResources().getDrawable(R.drawable.dynamic);
		systemIcon = context.getResources().getDrawable(R.drawable.system);

		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public NotificationDataModel getItemAt(int position)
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		NotificationViewHolder holder;

		if(convertView == null)
		{
			holder = new NotificationViewHolder();
			convertView = inflater.inflate(R.layout.message_info_item, null);

			holder.iconView = (ImageView) convertView.findViewById(R.id.message_view);
			holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			holder.messageView = (TextView) convertView.findViewById(R.id.des_tv);
			holder.unreadCountView = (TextView) convertView.findViewById(R.id.unread_count_tv);
			holder.unreadIcon = (ImageView) convertView.findViewById(R.id.unread_count_iv);

			convertView.setTag(holder);
		}
		else
		{
			holder = (NotificationViewHolder) convertView.getTag();
		}
		NotificationDataModel model = items.get(position);

		// The title and icon come from the position, so callers must order the list with the
		// dynamic entry first and the system entry second.
		if(position == 0)
		{
			holder.iconView.setBackgroundDrawable(dynamicIcon);
			holder.nameView.setText("项目动态");

		}
		else if(position == 1)
		{
			holder.iconView.setBackgroundDrawable(systemIcon);
			holder.nameView.setText("系统信息");
		}

		// Both fields are cleared when there is no notification, because a recycled row would
		// otherwise keep the previous entry's time and message.
		if(model.getNotification() != null)
		{
			holder.timeView.setText(FormatUtils.formatChineseDate(model.getNotification().getCreateTimestamp()));
			holder.messageView.setText(model.getNotification().getMessage());
		}
		else
		{
			holder.timeView.setText(null);
			holder.messageView.setText(null);
		}

		// A count of zero hides both the number and its icon. Any other count, for example 5,
		// shows both with the text "5".
		if(model.getCount() == 0)
		{
			holder.unreadCountView.setVisibility(View.GONE);
			holder.unreadIcon.setVisibility(View.GONE);
		}
		else
		{
			holder.unreadCountView.setVisibility(View.VISIBLE);
			holder.unreadIcon.setVisibility(View.VISIBLE);

			holder.unreadCountView.setText(model.getCount() + "");
		}

		return convertView;
	}

	class NotificationViewHolder
	{
		TextView nameView;
		TextView timeView;
		TextView unreadCountView;
		TextView messageView;
		ImageView iconView;
		ImageView unreadIcon;
	}

}
