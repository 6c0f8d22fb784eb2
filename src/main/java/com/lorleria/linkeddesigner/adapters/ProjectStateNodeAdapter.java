/*
 * Binds a timeline of project state nodes to numbered rows, each with a name, a time row, a
 * payment row and a notes row whose visibility and content depend on the node's type string.
 * getView first sets the title labels and the two-digit index. It then fills the rows in a switch
 * on the type. Finally it resets the status image placeholder, background and status label, and
 * shows the connecting bottom line on every row except the last.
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

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.ProjectStateNode;
import com.lorleria.linkeddesigner.util.FormatUtils;

import java.util.ArrayList;

public class ProjectStateNodeAdapter extends BaseAdapter {

	private ArrayList<ProjectStateNode> nodes = null;
	private LayoutInflater inflater = null;

	private Drawable grayDrawable = null;
	private Drawable placeholderDrawable = null;

	private int accentColor = 0x00000000;
	private int lineColor = 0x00000000;

	public ProjectStateNodeAdapter(Context context, ArrayList<ProjectStateNode> nodes) {

		accentColor = context.getResources().getColor(R.color.color_f5a623);
		lineColor = context.getResources().getColor(R.color.color_dfdfdf);

		// grayDrawable becomes the placeholder of every row's status image at the end of getView.
		grayDrawable = context.getResources().getDrawable(R.drawable.dfdfdf);

		placeholderDrawable = context.getResources().getDrawable(R.drawable.f2554c);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.nodes = nodes;
	}

	@Override
	public int getCount() {

		return nodes.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself boxed as an Integer, not the node, so callers must look the
		// node up in their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder = null;
		if (convertView == null) {

			holder = new ItemViewHolder();
			// Inflated against the parent without attaching it, so the layout's root params are
			// built for that parent.
			convertView = inflater.inflate(R.layout.time_line_item_for_ti_zi, parent, false);

			holder.containerLl = convertView.findViewById(R.id.container_ll);
			holder.nameTv = (TextView) convertView.findViewById(R.id.node_name_tv);

			holder.finishTimeTv = (TextView) convertView.findViewById(R.id.finish_time_tv);

			holder.payRl = convertView.findViewById(R.id.pay_rl);
			holder.payNumTv = (TextView) convertView.findViewById(R.id.pay_num_tv);

			holder.descriptionRl = convertView.findViewById(R.id.description_rl);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.description_tv);

			holder.finishRl = convertView.findViewById(R.id.finish_rl);

			holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.statusIv = (SimpleDraweeView) convertView.findViewById(R.id.status_iv);
			holder.indexTv = (TextView) convertView.findViewById(R.id.index_tv);

			holder.finishTitleTv = (TextView) convertView.findViewById(R.id.finish_title_tv);
			holder.payTitleTv = (TextView) convertView.findViewById(R.id.pay_title_tv);
			holder.descriptionTitleTv = (TextView) convertView.findViewById(R.id.description_title_tv);

			holder.bottomLine = (ImageView) convertView.findViewById(R.id.buttom_line);

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// The payment and notes titles, and the time title just below, are set on every bind
		// because the extraAgreementable case replaces all three with its own text, and a recycled
		// row would otherwise keep that text.
		holder.payTitleTv.setText("\u652f\u4ed8\u91d1\u989d:");
		holder.descriptionTitleTv.setText("\u5de5\u4f5c\u5907\u6ce8:");
		// The index is 1-based and zero-padded below 10: position 0 shows 01, position 8 shows 09,
		// position 9 shows 10 and position 99 shows 100.
		if (position + 1 < 10) {
			holder.indexTv.setText("0" + (position + 1));
		} else {
			holder.indexTv.setText("" + (position + 1));
		}

		SimpleDraweeView mImageView = holder.statusIv;
		GenericDraweeHierarchy hierarchy = mImageView.getHierarchy();

		final ProjectStateNode node = nodes.get(position);
		// The time title depends on whether the node has a done timestamp; every case keeps this
		// choice except extraAgreementable, which overwrites it.
		if (node.getDoneTimestamp() != null) {
			holder.finishTitleTv.setText("\u5b8c\u6210\u65f6\u95f4:");
		} else {
			holder.finishTitleTv.setText("\u9884\u8ba1\u65f6\u95f4:");
		}
		holder.nameTv.setText(node.getName());
		// Cases match exact type strings. Startable, endable and payable show time and payment;
		// confirmable shows time only; extraAgreementable shows each row only when its value is
		// set; textable shows only notes.
		switch (node.getType()) {
			case "startable":
				holder.finishRl.setVisibility(View.VISIBLE);
				holder.payRl.setVisibility(View.VISIBLE);
				// A done node shows its done timestamp. Otherwise startable shows its start date,
				// while endable, payable and confirmable fall back to the end date.
				if (node.getDoneTimestamp() != null) {
					holder.finishTimeTv.setText(FormatUtils.formatChineseDate(node.getDoneTimestamp()));
				} else {
					holder.finishTimeTv.setText(FormatUtils.formatChineseDate(node.getStartDate()));
				}

				// Amounts are divided by 100 as a float before formatting; for example, 12345
				// becomes 123.45.
				holder.payNumTv.setText(FormatUtils.formatDecimal(node.getPaymentAmount() / 100f));
				// Notes that are null or only whitespace hide the notes row; otherwise the row is
				// shown with the untrimmed text.
				if (node.getNotes() == null || node.getNotes().trim().equals("")) {
					holder.descriptionRl.setVisibility(View.GONE);
				} else {
					holder.descriptionRl.setVisibility(View.VISIBLE);
					holder.descriptionTv.setText(node.getNotes());
				}
				break;
			case "endable":
				holder.finishRl.setVisibility(View.VISIBLE);
				holder.payRl.setVisibility(View.VISIBLE);
				if (node.getDoneTimestamp() != null) {
					holder.finishTimeTv.setText(FormatUtils.formatChineseDate(node.getDoneTimestamp()));
				} else {
					holder.finishTimeTv.setText(FormatUtils.formatChineseDate(node.getEndDate()));
				}

				holder.payNumTv.setText(FormatUtils.formatDecimal(node.getPaymentAmount() / 100f));
				if (node.getNotes() == null || node.getNotes().trim().equals("")) {
					holder.descriptionRl.setVisibility(View.GONE);
				} else {
					holder.descriptionRl.setVisibility(View.VISIBLE);
					holder.descriptionTv.setText(node.getNotes());
				}
				break;
			case "payable":
				holder.finishRl.setVisibility(View.VISIBLE);
				holder.payRl.setVisibility(View.VISIBLE);
				if (node.getDoneTimestamp() != null) {
					holder.finishTimeTv.setText(FormatUtils.formatChineseDate(node.getDoneTimestamp()));
				} else {
					holder.finishTimeTv.setText(FormatUtils.formatChineseDate(node.getEndDate()));
				}

				holder.payNumTv.setText(FormatUtils.formatDecimal(node.getPaymentAmount() / 100f));
				if (node.getNotes() == null || node.getNotes().trim().equals("")) {
					holder.descriptionRl.setVisibility(View.GONE);
				} else {
					holder.descriptionRl.setVisibility(View.VISIBLE);
					holder.descriptionTv.setText(node.getNotes());
				}
				break;
			case "confirmable":
				holder.finishRl.setVisibility(View.VISIBLE);
				holder.payRl.setVisibility(View.GONE);
				if (node.getDoneTimestamp() != null) {
					holder.finishTimeTv.setText(FormatUtils.formatChineseDate(node.getDoneTimestamp()));
				} else {
					holder.finishTimeTv.setText(FormatUtils.formatChineseDate(node.getEndDate()));
				}

				if (node.getNotes() == null || node.getNotes().trim().equals("")) {
					holder.descriptionRl.setVisibility(View.GONE);
				} else {
					holder.descriptionRl.setVisibility(View.VISIBLE);
					holder.descriptionTv.setText(node.getNotes());
				}
				break;
			case "extraAgreementable":
				holder.finishTitleTv.setText("\u53d8\u66f4\u65f6\u95f4:");
				holder.payTitleTv.setText("\u53d8\u66f4\u91d1\u989d:");
				holder.descriptionTitleTv.setText("\u53d8\u66f4\u5185\u5bb9:");
				// Each change row appears only when its value is present: an end date, a nonzero
				// extra price (divided by 100 like payments), or details that are not blank.
				if (node.getExtraAgreementEndDate() != null) {
					holder.finishRl.setVisibility(View.VISIBLE);
					holder.finishTimeTv.setText(FormatUtils.formatChineseDate(node.getExtraAgreementEndDate()));
				} else {
					holder.finishRl.setVisibility(View.GONE);
				}

				if (node.getExtraPrice() != 0) {
					holder.payRl.setVisibility(View.VISIBLE);
					holder.payNumTv.setText(FormatUtils.formatDecimal(node.getExtraPrice() / 100f));
				} else {
					holder.payRl.setVisibility(View.GONE);
				}
				if (node.getExtraAgreementDetails() == null
						|| node.getExtraAgreementDetails().trim().equals("")) {
					holder.descriptionRl.setVisibility(View.GONE);
				} else {
					holder.descriptionRl.setVisibility(View.VISIBLE);
					holder.descriptionTv.setText(node.getExtraAgreementDetails());
				}

				break;
			case "textable":
				holder.finishRl.setVisibility(View.GONE);
				holder.payRl.setVisibility(View.GONE);
				if (node.getText() == null || node.getText().trim().equals("")) {
					holder.descriptionRl.setVisibility(View.GONE);
				} else {
					holder.descriptionRl.setVisibility(View.VISIBLE);
					holder.descriptionTv.setText(node.getText());
				}

				break;
		}
		// These resets run for every type, so a recycled row never keeps the previous node's
		// placeholder, background or status label; the background is opaque white.
		hierarchy.setPlaceholderImage(grayDrawable);
		holder.containerLl.setBackgroundColor(0xFFFFFFFF);

		holder.statusTv.setVisibility(View.GONE);

		// The last row hides its bottom line so the timeline stops at the final node; for example,
		// with 5 nodes only position 4 hides it.
		if (position == nodes.size() - 1) {
			holder.bottomLine.setVisibility(View.GONE);
		} else {
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ItemViewHolder {

		SimpleDraweeView statusIv;

		TextView nameTv;

		TextView statusTv;

		TextView finishTimeTv;

		TextView payNumTv;

		TextView indexTv;

		TextView finishTitleTv;

		TextView payTitleTv;

		TextView descriptionTitleTv;

		View containerLl;

		View finishRl;

		View payRl;

		View descriptionRl;

		TextView descriptionTv;

		ImageView bottomLine;
	}
}
