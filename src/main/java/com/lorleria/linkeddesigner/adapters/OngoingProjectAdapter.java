/*
 * Builds the list rows for in-progress projects. Each row shows the client's avatar, name and
 * phone, plus the project's progress, price, deadline, quantity and a status label. getView binds
 * one NewProjectModel into a recycled row through a view holder. updateControls then sets the
 * status text and decides which control views are visible. The texts it writes are read back so
 * the click handlers know what to do. Detail, message, reopen and review actions go to the
 * ProjectActionHandler, and phone calls go to the PhoneCallListener.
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
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.callback.PhoneCallListener;
import com.lorleria.linkeddesigner.callback.ProjectActionHandler;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;

/***
 * 进行中项目列表适配器
 */
public class OngoingProjectAdapter extends BaseAdapter{

	private Context context;
    /**
     * The caller's list is kept by reference, not copied, so getCount and getView always read its
     * current contents.
     */
    private ArrayList<NewProjectModel> models = null;
    private LayoutInflater inflater = null;
	/**
	 * Resolved once in the constructor. The call label uses the highlight colour when a phone
	 * number exists and the default colour otherwise.
	 */
	private int highlightColor, defaultTextColor;
	private PhoneCallListener actionListener;
	private ProjectActionHandler confirmListener;
	/**
	 * Pixel size for 30dp, passed to ImageLoader as both the width and the height of the avatar.
	 */
	private int avatarSize;

    /**
     * Holds the row's child views, found once per inflated row and stored as the row's tag so
     * recycled rows skip findViewById.
     */
    class OngoingProjectViewHolder
    {
    	SimpleDraweeView avatarView;
    	TextView nameView;
    	TextView statusView;
		TextView progressView;

    	TextView projectNameView;
    	TextView skuView;

    	View priceRow;
    	TextView priceView;
    	TextView periodView;

    	TextView typeView;
    	TextView countView;

    	View callRow;
    	ImageView callIconView;
    	TextView callView;

    	View infoRow;

		View controlRow;
		View controlTitleRow;
		TextView controlTitleView;
		TextView control1View;
    }
    
    public OngoingProjectAdapter(Context context, ArrayList<NewProjectModel> models, PhoneCallListener actionListener, ProjectActionHandler confirmListener)
    {  
        this.context = context;
        defaultTextColor = this.context.getResources().getColor(R.color.color_dfdfdf);
		highlightColor = this.context.getResources().getColor(R.color.color_587bbd);
		this.actionListener = actionListener;
        this.confirmListener = confirmListener;
        avatarSize = ScreenUtils.dpToPx(context, 30.0f);

        this.models = models;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }

	/**
	 * Writes the status label and sets the visibility of the control row, its title row and the
	 * single action button. getView reads back the texts set here on controlTitleView and
	 * control1View to choose the click behaviour, so a button label changed here must also change
	 * in getView. For a state outside -1 to 4 the status is empty and the control views keep
	 * whatever they had before.
	 */
	private void updateControls(
			View controlRow, View controlTitleRow, TextView controlTitleView, TextView control1View, TextView statusView, NewProjectModel model){
		String status = "";
		switch (model.getState()){
			case -1:
				status = "待开始";
				controlRow.setVisibility(View.GONE);
				break;//待开始
			case 0:
				status = "进行中";
				controlRow.setVisibility(View.GONE);
				// A null confirm id means there is no confirm request.
				if("projectClosed".equals(model.getConfirmId())) {
					// A pending early-close request replaces the base status: confirm state -1
					// means waiting, 0 means refused, 1 means confirmed. Any other confirm state
					// keeps "进行中".
					switch (model.getConfirmState()) {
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

					// A null or whitespace-only message hides the whole control row, so no empty
					// title is shown.
					if (model.getConfirmMessage() == null || model.getConfirmMessage().trim().equals("")) {
						controlRow.setVisibility(View.GONE);
					} else {
						controlRow.setVisibility(View.VISIBLE);
						controlTitleRow.setVisibility(View.VISIBLE);
						controlTitleView.setText("提前结束信息");
						control1View.setVisibility(View.GONE);
					}
				}
			break;//进行中
			case 1:
				status = "已完成";
				controlRow.setVisibility(View.GONE);
				// A finished project with no review yet shows only the "评价" button. The title row
				// is hidden.
				if(model.getUserDealReviewId() == null){
					controlRow.setVisibility(View.VISIBLE);
					controlTitleRow.setVisibility(View.GONE);
					control1View.setVisibility(View.VISIBLE);
					control1View.setText("评价");
				}
			break;//已完成
			case 2:
				status = "暂停中";
				// A paused project with a close request follows the same rules as case 0. Without
				// such a request it shows the "开启订单" button, and the reason title only when a
				// message exists.
				if("projectClosed".equals(model.getConfirmId())) {
					switch (model.getConfirmState()) {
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

					if (model.getConfirmMessage() == null || model.getConfirmMessage().trim().equals("")) {
						controlRow.setVisibility(View.GONE);
					} else {
						controlRow.setVisibility(View.VISIBLE);
						controlTitleRow.setVisibility(View.VISIBLE);
						controlTitleView.setText("提前结束信息");
						control1View.setVisibility(View.GONE);
					}
				}
				else {
					controlRow.setVisibility(View.VISIBLE);
					if (model.getConfirmMessage() == null || model.getConfirmMessage().trim().equals("")) {
						controlTitleRow.setVisibility(View.GONE);
					} else {
						controlTitleRow.setVisibility(View.VISIBLE);
						controlTitleView.setText("暂停订单原因");
					}
					control1View.setText("开启订单");
					control1View.setVisibility(View.VISIBLE);
				}
			break;//暂停中
			case 3:
				status = "已取消";
				if (model.getConfirmMessage() == null || model.getConfirmMessage().trim().equals("")) {
					controlRow.setVisibility(View.GONE);
				} else {
					controlRow.setVisibility(View.VISIBLE);
					controlTitleRow.setVisibility(View.VISIBLE);
					controlTitleView.setText("取消原因");
					control1View.setVisibility(View.GONE);
				}
			break;//已取消
			case 4:
				status = "提前结束";
				// For an early-ended project with no review, the review button is always shown and
				// the info title only when a message exists. Once reviewed, only the info title
				// can remain.
				if(model.getUserDealReviewId() == null){
					controlRow.setVisibility(View.VISIBLE);

					if (model.getConfirmMessage() == null || model.getConfirmMessage().trim().equals("")) {
						controlTitleRow.setVisibility(View.GONE);
					} else {
						controlTitleRow.setVisibility(View.VISIBLE);
						controlTitleView.setText("提前结束信息");
					}

					control1View.setVisibility(View.VISIBLE);
					control1View.setText("评价");
				}else{
					if (model.getConfirmMessage() == null || model.getConfirmMessage().trim().equals("")) {
						controlRow.setVisibility(View.GONE);
					} else {
						controlRow.setVisibility(View.VISIBLE);
						controlTitleRow.setVisibility(View.VISIBLE);
						controlTitleView.setText("提前结束信息");
						control1View.setVisibility(View.GONE);
					}
				}
			break;//提前结束
		}
		statusView.setText(status);
	}

	private void setQuantityText(NewProjectModel model, TextView view){
		String str = "";
		// A null category id becomes "" because a switch on a null String throws
		// NullPointerException. An unknown id leaves the text empty; for example 12 with "xgt"
		// gives "12 张".
		switch (model.getCategoryId() == null ? "" : model.getCategoryId()){
			case "xgt":
				str = String.format("%s %s", model.getTotalQuantity(), "张");
				break;
			case "dmt":
				str = String.format("%s %s", model.getTotalQuantity(), "分钟");
				break;
			case "dh":
				str = String.format("%s %s", model.getTotalQuantity(), "秒");
				break;
			case "bim":
				str = String.format("%s %s", model.getTotalQuantity(), "㎡");
				break;
			case "sp":
				str = String.format("%s %s", model.getTotalQuantity(), "个");
				break;
		}
		view.setText(str);
	}

    /**
     * Returns null for a position at or past the end instead of throwing. A negative position
     * still throws from ArrayList.get.
     */
    public NewProjectModel getProjectModel(int position)  
    {  
        if(position < models.size())  
            return models.get(position);  
        return null;  
    }  
  
    @Override  
    public int getCount()  
    {  
        return models.size();  
    }  
  
    @Override  
    public Object getItem(int arg0)  
    {  
        return getProjectModel(arg0);  
    }  
  
    /**
     * The position is used as the id, so ids are not stable when the list changes.
     */
    @Override  
    public long getItemId(int position)  
    {  
          
        return position;  
    }  
  
    /**
     * Reuses convertView when given. Every text, colour and listener is set again on each call
     * because a recycled row still carries the previous project's state.
     */
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent)  
    {  
        View v;
        OngoingProjectViewHolder holder;
      
        if(convertView == null)  
        {  
            holder = new OngoingProjectViewHolder();
        	// Inflated with a null parent, so the root view's layout params from the XML are not
        	// applied.
        	v = inflater.inflate(R.layout.speed_ongoing_item, null);

            holder.avatarView = v.findViewById(R.id.img_view);
            holder.nameView = v.findViewById(R.id.name_tv);
			holder.statusView =	v.findViewById(R.id.status_tv);
			holder.progressView = v.findViewById(R.id.project_progress_tv);

			holder.projectNameView = v.findViewById(R.id.project_name_tv);
			holder.skuView = v.findViewById(R.id.sku_tv);

			holder.priceRow = v.findViewById(R.id.baojia_rl);
			holder.priceView = v.findViewById(R.id.baojia_tv);
			holder.periodView = v.findViewById(R.id.zhou_qi_time_tv);
			holder.typeView = v.findViewById(R.id.leixing_tv);
			holder.countView = v.findViewById(R.id.count_tv);

			holder.callRow = v.findViewById(R.id.call_ll);
			holder.callIconView = v.findViewById(R.id.call_iv);
			holder.callView = v.findViewById(R.id.call_tv);

			holder.infoRow = v.findViewById(R.id.info_ll);

			holder.controlRow = v.findViewById(R.id.control_ll);
			holder.controlTitleRow = v.findViewById(R.id.control_title_ll);
			holder.controlTitleView = v.findViewById(R.id.control_title_tv);
			holder.control1View = v.findViewById(R.id.control1_tv);
            v.setTag(holder);
        }  
        else  
        {  
            v = convertView;  
            holder = (OngoingProjectViewHolder) v.getTag();
        }

		final NewProjectModel model = models.get(position);

		ImageLoader.loadImage(context, holder.avatarView, model.getPartyAUserAvatarUrl(), avatarSize, avatarSize, 1, 1, false);
		holder.nameView.setText(model.getPartyAUserName());
		// Each listener captures the model for this position, so it must be replaced on every
		// bind, not only on inflate.
		holder.infoRow.setOnClickListener(null);
		holder.infoRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入订单详情页
				confirmListener.openProjectDetail(model.getShopId(), model.getId());
			}
		});

		// Adds one to the confirmed node index, so index 1 with 4 nodes shows "(2/4) ".
		String progress = String.format("(%s/%s) ", (model.getConfirmedNodeIndex() + 1), model.getTotalNodeQuantity());
		holder.progressView.setText(progress);

		holder.projectNameView.setText(model.getName());
		holder.skuView.setText(model.getSku());

		// The prices are in cents and summed before dividing. For example, 12000 adjusted plus 500
		// extra gives 125.0 yuan.
		float price = (model.getAdjustedPrice() + model.getExtraAgreementPrice()) / 100.0f;
		holder.priceView.setText(FormatUtils.formatDecimal(price) + " 元");
		
		// The extra agreement's end date takes priority over the original end date when it is
		// present.
		String period = model.getExtraAgreementEndDate() == null ? FormatUtils.formatChineseDate(model.getEndDate()) : FormatUtils.formatChineseDate(model.getExtraAgreementEndDate());
		holder.periodView.setText(period);

		//设置类型
		String category = model.getCategoryId() == null || model.getCategoryId().equals("") ? "" : ShopApi.getCategoryName(context, model.getCategoryId());
		// An empty or null category id shows an empty type without calling ShopApi.
		holder.typeView.setText(category);

		//设置电话
		holder.callRow.setOnClickListener(null);
		// Only a non-blank number gets the highlight colour, the active icon and a click handler.
		// The handler was cleared just above, so a blank number leaves the row inert.
		if(model.getPartyAUserTelephone() != null && !model.getPartyAUserTelephone().trim().equals("")){
			holder.callView.setTextColor(highlightColor);
			holder.callIconView.setBackgroundResource(R.drawable.phone4);
			holder.callRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					actionListener.callPhone(model.getPartyAUserTelephone().trim());
				}
			});
		}
		else {
			holder.callView.setTextColor(defaultTextColor);
			holder.callIconView.setBackgroundResource(R.drawable.phone2);
		}

		setQuantityText(model, holder.countView);
		// Must run before the two getText reads below, which capture the labels it writes for this
		// model.
		updateControls(holder.controlRow, holder.controlTitleRow, holder.controlTitleView, holder.control1View, holder.statusView, model);

		// The title is captured at bind time, so the dialog shows the heading that matches this
		// row's state.
		final String titleText = holder.controlTitleView.getText().toString().trim();
		holder.controlTitleRow.setOnClickListener(null);
		holder.controlTitleRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the confirm message when present, otherwise the request message. If both
				// are null the click does nothing.
				if(model.getConfirmMessage() != null)
					confirmListener.showMessage(titleText, model.getConfirmMessage().trim());
				else if (model.getRequestMessage() != null)
					confirmListener.showMessage(titleText, model.getRequestMessage().trim());
			}
		});

		// A hidden button still holds its last text, but it cannot be tapped, so the captured
		// label only matters when the button is shown.
		final String controlText = holder.control1View.getText().toString().trim();
		holder.control1View.setOnClickListener(null);
		holder.control1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the list position, not the model, so the handler must read the same list.
				if(controlText.equals("开启订单")) {
					confirmListener.reopenProject(position);
				}
				else if(controlText.equals("评价")){
					confirmListener.reviewProject(position);
				}
			}
		});

        return v;
    }
}
