/*
 * Binds a list of NewProjectModel records to rows of the ongoing_item layout for a list widget.
 * getView inflates a row once, caches its child views in an OngoingItemHolder stored as the row's
 * tag, and then fills in the avatar, name, progress, price, date range, category and quantity on
 * every bind. updateStatusViews sets the status label and the control area from the project state.
 * getView then reads back the title and button text that updateStatusViews left, and uses them to
 * decide what the control click handlers do. Row taps, phone taps and control taps are forwarded
 * to the ProjectActionHandler and PhoneCallListener passed to the constructor.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.PhoneCallListener;
import com.lorleria.linkeddesigner.callback.ProjectActionHandler;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;

/**
 * 进行中项目列表适配器
 */
public class OngoingProjectAdapter2 extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear once the
	 * adapter rebinds, for example after notifyDataSetChanged.
	 */
	private ArrayList<NewProjectModel> projects = null; // 项目数据
	private LayoutInflater inflater = null; // 视图容器
	/**
	 * Label color for the call button when the project has no telephone; enabledTextColor is used
	 * when it has one.
	 */
	private int defaultTextColor;
	private int enabledTextColor;
	private ProjectActionHandler actionHandler;
	private PhoneCallListener phoneCallListener;
	/**
	 * Avatar edge in pixels: 30dp converted once in the constructor, then used as both the width
	 * and the height requested from ImageLoader.
	 */
	private int avatarSize;

	public OngoingProjectAdapter2(Context context, ArrayList<NewProjectModel> projects, PhoneCallListener phoneCallListener,
								  ProjectActionHandler actionHandler) {
		this.context = context;
		defaultTextColor = this.context.getResources().getColor(R.color.color_dfdfdf);
		enabledTextColor = this.context.getResources().getColor(R.color.color_587bbd);
		this.phoneCallListener = phoneCallListener;
		this.actionHandler = actionHandler;
		avatarSize = ScreenUtils.dpToPx(context, 30.0F);
		this.projects = projects;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 视图容器
	}
	
	/**
	 * Returns null for an index at or past the end instead of throwing; getItem forwards to this.
	 */
	public NewProjectModel getModel(int index) {
		return index < projects.size() ? projects.get(index) : null;
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return getModel(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position rather than the
		// project when the list changes.
		return position;
	}

	/**
	 * 更新状态 与状态对应的按钮view
	 * @param controlLayout
	 * @param controlTitleLayout
	 * @param controlTitleView
	 * @param controlView
	 * @param statusView
	 * @param project
	 */
	private void updateStatusViews(View controlLayout, View controlTitleLayout, TextView controlTitleView, TextView controlView, TextView statusView,  NewProjectModel project) {
		// Maps state -1 to 4 to a label and decides whether the control area, its title row and
		// its button are shown; a state outside those cases leaves the label empty and the control
		// views unchanged.
		String status = "";

		switch(project.getState()) {
			case -1:
				status = "待开始";
				controlLayout.setVisibility(View.GONE);
				break;
			case 0:
				status = "进行中";
				// Hidden first, so a running project with no close request shows no control area.
				controlLayout.setVisibility(View.GONE);

				// A null confirm id means there is no confirm request.
				if ("projectClosed".equals(project.getConfirmId())) {
					// Only confirm states -1, 0 and 1 replace the label; any other value keeps
					// "进行中".
					switch (project.getConfirmState()) {
						case -1:
							status = "待结束确认";
							break;
						case 0:
							status = "已拒绝结束";
							break;
						case 1:
							status = "已确认结束";
							break;
					}

					// The title row appears only for a non-blank message; because of the trim, a
					// whitespace-only message counts as blank.
					if (project.getConfirmMessage() != null &&
							!project.getConfirmMessage().trim().equals("")) {
						controlLayout.setVisibility(View.VISIBLE);
						controlTitleLayout.setVisibility(View.VISIBLE);
						controlTitleView.setText("提前结束信息");
						controlView.setVisibility(View.GONE);
					} else {
						controlLayout.setVisibility(View.GONE);
					}
				}

				break;
			case 1:
				status = "已完成";
				// Hidden first and shown only when the project has no review id yet, so a
				// completed and reviewed row shows no control area.
				controlLayout.setVisibility(View.GONE);
				//是否评价过
				if (project.getUserDealReviewId() == null) {
					//未评价，显示评价按钮
					controlLayout.setVisibility(View.VISIBLE);
					controlTitleLayout.setVisibility(View.GONE);
					controlView.setVisibility(View.VISIBLE);
					controlView.setText("评价");
				}

				break;
			case 2:
				status = "暂停中";
				// Same close-request handling as state 0, except that the label falls back to
				// "暂停中".
				if ("projectClosed".equals(project.getConfirmId())) {
					switch (project.getConfirmState()) {
						case -1:
							status = "待结束确认";
							break;
						case 0:
							status = "已拒绝结束";
							break;
						case 1:
							status = "已确认结束";
							break;
					}

					if (project.getConfirmMessage() != null &&
							!project.getConfirmMessage().trim().equals("")) {
						controlLayout.setVisibility(View.VISIBLE);
						controlTitleLayout.setVisibility(View.VISIBLE);
						controlTitleView.setText("提前结束信息");
						controlView.setVisibility(View.GONE);
					} else {
						controlLayout.setVisibility(View.GONE);
					}
				}
				else {
					// With no close request, a paused project always offers the reopen button, and
					// the reason title appears only when a non-blank confirm message exists.
					controlLayout.setVisibility(View.VISIBLE);
					if (project.getConfirmMessage() != null &&
							!project.getConfirmMessage().trim().equals("")) {
						controlTitleLayout.setVisibility(View.VISIBLE);
						controlTitleView.setText("暂停订单原因");
					} else {
						controlTitleLayout.setVisibility(View.GONE);
					}
					controlView.setText("开启订单");
					controlView.setVisibility(View.VISIBLE);
				}

				break;
			case 3:
				status = "已取消";
				if (project.getConfirmMessage() != null &&
						!project.getConfirmMessage().trim().equals("")) {
					controlLayout.setVisibility(View.VISIBLE);
					controlTitleLayout.setVisibility(View.VISIBLE);
					controlTitleView.setText("取消原因");
					controlView.setVisibility(View.GONE);
				} else {
					controlLayout.setVisibility(View.GONE);
				}
				break;
			case 4:
				status = "提前结束";
				// An early-ended project without a review gets the review button, with the
				// early-end info title only when a message exists; a reviewed one shows at most
				// the info title.
				if (project.getUserDealReviewId() == null) {
					controlLayout.setVisibility(View.VISIBLE);
					if (project.getConfirmMessage() != null && !project.getConfirmMessage().trim().equals("")){
						controlTitleLayout.setVisibility(View.VISIBLE);
						controlTitleView.setText("提前结束信息");
					} else {
						controlTitleLayout.setVisibility(View.GONE);
					}
					controlView.setVisibility(View.VISIBLE);
					controlView.setText("评价");
				} else {
					if (project.getConfirmMessage() != null && !project.getConfirmMessage().trim().equals("")){
						controlLayout.setVisibility(View.VISIBLE);
						controlTitleLayout.setVisibility(View.VISIBLE);
						controlTitleView.setText("提前结束信息");
						controlView.setVisibility(View.GONE);
					} else {
						controlLayout.setVisibility(View.GONE);
					}
				}

				break;
		}

		statusView.setText(status);
	}


	/**
	 * Appends the unit for the category id to the total quantity, for example 12 with "dmt" gives
	 * "12 分钟". An unknown or null category id shows empty text.
	 */
	private void setQuantityText(NewProjectModel model, TextView quantityView) {
		String quantityText = "";

		// Switching on a null String throws NullPointerException, so a null id is mapped to "",
		// which matches no case.
		switch (model.getCategoryId() == null ? "" : model.getCategoryId()) {
			case "xgt":
				quantityText = String.format("%s %s", model.getTotalQuantity(), "张");
				break;
			case "dmt":
				quantityText = String.format("%s %s", model.getTotalQuantity(), "分钟");
				break;
			case "dh":
				quantityText = String.format("%s %s", model.getTotalQuantity(), "秒");
				break;
			case "bim":
				quantityText = String.format("%s %s", model.getTotalQuantity(), "㎡");
				break;
			case "sp":
				quantityText = String.format("%s %s", model.getTotalQuantity(), "个");
				break;
		}

		quantityView.setText(quantityText);
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		OngoingItemHolder holder;
		
		if( convertView == null ){
			holder = new OngoingItemHolder();
			
			convertView = inflater.inflate(R.layout.ongoing_item, null);
			holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.img_view);
			holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			holder.statusView = (TextView) convertView.findViewById(R.id.status_tv);
			holder.progressView = (TextView) convertView.findViewById(R.id.project_progress_tv);
			holder.projectNameView = (TextView) convertView.findViewById(R.id.project_name_tv);
			holder.skuView = (TextView) convertView.findViewById(R.id.sku_tv);
			holder.baojiaLayout = convertView.findViewById(R.id.baojia_rl);
			holder.baojiaView = (TextView) convertView.findViewById(R.id.baojia_tv);
			holder.cycleTimeView = (TextView) convertView.findViewById(R.id.zhou_qi_time_tv);
			holder.typeView = (TextView) convertView.findViewById(R.id.leixing_tv);
			holder.countView = (TextView) convertView.findViewById(R.id.count_tv);
			holder.callLayout = convertView.findViewById(R.id.call_ll);
			holder.callIcon = (ImageView) convertView.findViewById(R.id.call_iv);
			holder.callView = (TextView) convertView.findViewById(R.id.call_tv);
			holder.infoLayout = convertView.findViewById(R.id.info_ll);
			holder.controlLayout = convertView.findViewById(R.id.control_ll);
			holder.controlTitleLayout = convertView.findViewById(R.id.control_title_ll);
			holder.controlTitleView = (TextView) convertView.findViewById(R.id.control_title_tv);
			holder.controlView = (TextView) convertView.findViewById(R.id.control1_tv);

			// The holder is kept as the tag so that recycled rows skip the findViewById lookups;
			// the else branch reads it back.
			convertView.setTag(holder);
		}
		else {
			holder = (OngoingItemHolder) convertView.getTag();
		}
		// Indexes the list directly, so position must be below getCount().
		final NewProjectModel project = projects.get(position);
		ImageLoader.loadImage(context, holder.avatarView, project.getPartyAUserAvatarUrl(),avatarSize, avatarSize, 1, 1, false);

		holder.nameView.setText(project.getPartyAUserName());
		// The new listener captures this row's project, so a recycled row never opens the detail
		// of the project it showed before.
		holder.infoLayout.setOnClickListener(null);
		holder.infoLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionHandler.openProjectDetail(project.getShopId(), project.getId());
					}
				}
		);

		// One is added to the confirmed node index: index 2 with 5 nodes shows "(3/5) ".
		String progress = String.format("(%s/%s) ", project.getConfirmedNodeIndex() + 1, project.getTotalNodeQuantity());
		holder.progressView.setText(progress);

		holder.projectNameView.setText(project.getName());
		holder.skuView.setText(project.getSku());

		// The adjusted and extra agreement prices are summed before the float division by 100,
		// e.g. 15000 + 500 gives 155.0, which FormatUtils.formatDecimal formats before " 元" is
		// appended.
		float baojia = (float) (project.getAdjustedPrice() + project.getExtraAgreementPrice()) / 100f;
		holder.baojiaView.setText(FormatUtils.formatDecimal(baojia) + " 元");

		// The end shown is the extra agreement end date when one exists, otherwise the original
		// end date; the start is always the project's own start date.
		String deadline = String.format(
				"%s 至 %s",
				FormatUtils.formatChineseDate(project.getStartDate()),
				//项目是否加过时
				project.getExtraAgreementEndDate() == null ? FormatUtils.formatChineseDate(project.getEndDate()) : FormatUtils.formatChineseDate(project.getExtraAgreementEndDate())
		);
		holder.cycleTimeView.setText(deadline);

		// Both labels stay the literal text "null" unless the category id and the business id are
		// both non-empty, in which case the row shows "null | null".
		String categoryName = "null", businessTypName = "null";

		if (project.getCategoryId() != null && !project.getCategoryId().equals("") &&
				project.getBusinessId() != null && !project.getBusinessId().equals("")) {
			categoryName = ShopApi.getCategoryName(context, project.getCategoryId());
			// The business type name is looked up under the category id, so this lookup needs both
			// ids.
			businessTypName = ShopApi.getBusinessTypeName(context, project.getCategoryId(), project.getBusinessId());
		}

		holder.typeView.setText(categoryName + " | " + businessTypName);

		//设置电话按钮
		holder.callLayout.setOnClickListener(null);
		// A blank or whitespace-only number counts as none; the listener was cleared just above,
		// so a row recycled from a project with a phone does not dial for this one.
		if (project.getPartyAUserTelephone() != null &&
				!project.getPartyAUserTelephone().trim().equals("")) {
			holder.callView.setTextColor(enabledTextColor);
			holder.callIcon.setBackgroundResource(R.drawable.phone4);
			holder.callLayout.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Trims the number again at tap time, from the project captured for
							// this row.
							phoneCallListener.callPhone(project.getPartyAUserTelephone().trim());
						}
					}
			);
		} else {
			holder.callView.setTextColor(defaultTextColor);
			holder.callIcon.setBackgroundResource(R.drawable.phone2);
		}

		setQuantityText(project, holder.countView);
		updateStatusViews(holder.controlLayout, holder.controlTitleLayout, holder.controlTitleView, holder.controlView,
				holder.statusView,  project);
		// Read after updateStatusViews, so the dialog title matches the title that call just set
		// for this project.
		final String title = holder.controlTitleView.getText().toString().trim();
		holder.controlTitleLayout.setOnClickListener(null);
		holder.controlTitleLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm message takes precedence over the request message; if both
						// are null the tap does nothing.
						if (project.getConfirmMessage() != null) {
							actionHandler.showMessage(title, project.getConfirmMessage().trim());
						} else if (project.getRequestMessage() != null) {
							actionHandler.showMessage(title, project.getRequestMessage().trim());
						}
					}
				}
		);

		// The button's action is chosen by its text: "开启订单" asks the handler to reopen and "评价"
		// asks it to review, both by row position; any other text does nothing.
		final String controlText = holder.controlView.getText().toString().trim();
		holder.controlView.setOnClickListener(null);
		holder.controlView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (controlText.equals("开启订单")) {
							actionHandler.reopenProject(position);
						} else if (controlText.equals("评价")) {
							actionHandler.reviewProject(position);
						}
					}
				}
		);

		return convertView;
	}

	/**
	 * ViewHolder 缓冲视图
	 */
	class OngoingItemHolder {
		/**
		 * Each field caches a child view found once when the row is inflated.
		 */
		SimpleDraweeView avatarView;
		TextView nameView;
		TextView statusView;
		TextView progressView;
		TextView projectNameView;
		TextView skuView;
		View baojiaLayout;
		TextView baojiaView;
		TextView cycleTimeView;
		TextView typeView;
		TextView countView;
		View callLayout;
		ImageView callIcon;
		TextView callView;
		View infoLayout;
		View controlLayout;
		View controlTitleLayout;
		TextView controlTitleView;
		TextView controlView;
	}
}
