/*
 * Lists project state nodes. Each row shows the node name, the confirm time and up to three
 * optional rows for an end date, a price and details. Every optional row is shown or hidden for
 * each node, because recycled views keep their last visibility. The row is inflated against the
 * parent with attachToRoot false, so the layout's root parameters are built for that parent.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.ProjectStateNode;
import com.lorleria.linkeddesigner.util.FormatUtils;

import java.util.ArrayList;

public class ProjectStateAdapter extends BaseAdapter
{
	private ArrayList<ProjectStateNode> nodes;
	private LayoutInflater inflater;

	public ProjectStateAdapter(Context context, ArrayList<ProjectStateNode> nodes)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.nodes = nodes;
	}

	@Override
	public int getCount()
	{
		return nodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the node, so a caller that wants the node must
		// index the list it passed in.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ProjectStateViewHolder holder;

		if(convertView == null)
		{
			holder = new ProjectStateViewHolder();

			convertView = inflater.inflate(R.layout.extra_item, parent, false);

			holder.nameView = (TextView) convertView.findViewById(R.id.node_name_tv);
			holder.finishTimeView = (TextView) convertView.findViewById(R.id.finish_time_tv);
			holder.payRow = convertView.findViewById(R.id.pay_rl);
			holder.payNumView = (TextView) convertView.findViewById(R.id.pay_num_tv);
			holder.descriptionRow = convertView.findViewById(R.id.description_rl);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.description_tv);
			holder.finishRow = convertView.findViewById(R.id.finish_rl);
			holder.finishTitleView = (TextView) convertView.findViewById(R.id.finish_title_tv);
			holder.payTitleView = (TextView) convertView.findViewById(R.id.pay_title_tv);
			holder.descriptionTitleView = (TextView) convertView.findViewById(R.id.description_title_tv);
			holder.changeTimeView = (TextView) convertView.findViewById(R.id.change_time_tv);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ProjectStateViewHolder) convertView.getTag();
		}
		ProjectStateNode node = nodes.get(position);

		holder.nameView.setText(node.getName());
		holder.finishTitleView.setText("时间:");
		holder.payTitleView.setText("价格:");
		holder.descriptionTitleView.setText("备注:");
		// A null end date hides the whole time row, label included, instead of showing empty text.
		if(node.getExtraAgreementEndDate() != null)
		{
			holder.finishRow.setVisibility(View.VISIBLE);
			holder.finishTimeView.setText(FormatUtils.formatChineseDate(node.getExtraAgreementEndDate()));
		}
		else
		{
			holder.finishRow.setVisibility(View.GONE);
		}
		// A price of zero hides the price row. Any other value is divided by 100.0f before
		// formatting, so 12345 is formatted as 123.45.
		if(node.getExtraPrice() != 0)
		{
			holder.payRow.setVisibility(View.VISIBLE);
			holder.payNumView.setText(FormatUtils.formatDecimal(node.getExtraPrice() / 100.0f));
		}
		else
		{
			holder.payRow.setVisibility(View.GONE);
		}

		// Null, empty and whitespace-only details all hide the row. The text shown keeps its
		// original spacing, since only the check trims.
		if(node.getExtraAgreementDetails() != null && !node.getExtraAgreementDetails().trim().equals(""))
		{
			holder.descriptionRow.setVisibility(View.VISIBLE);
			holder.descriptionView.setText(node.getExtraAgreementDetails());
		}
		else
		{
			holder.descriptionRow.setVisibility(View.GONE);
		}

		// The change time has no row of its own to hide, so it is set on every bind from the
		// confirm timestamp.
		holder.changeTimeView.setText(FormatUtils.formatChineseDate(node.getConfirmTimestamp()));
		return convertView;
	}

	class ProjectStateViewHolder
	{
		TextView nameView;
		TextView finishTimeView;
		TextView payNumView;
		TextView descriptionView;
		TextView finishTitleView;
		TextView payTitleView;
		TextView descriptionTitleView;
		TextView changeTimeView;

		View descriptionRow;
		View finishRow;
		View payRow;
	}
}
