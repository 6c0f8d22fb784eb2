/*
 * Builds list rows for projects that have not started yet. Each row shows the client's avatar,
 * name and phone, plus a status label from the negative state codes, the quoted price, category,
 * quantity and end date. getView fills a recycled row through a view holder. Row taps and phone
 * taps both go to the PhoneCallListener.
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
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;

/***
 * 项目列表适配器2
 */
public class ProjectAdapter2 extends BaseAdapter{

	private Context context;
    /**
     * Kept by reference, so getCount and getView follow the caller's current list.
     */
    private ArrayList<NewProjectModel> models = null;
    private LayoutInflater inflater = null;
	private int highlightColor, defaultTextColor;
	private PhoneCallListener actionListener;
	private int avatarSize;

    /**
     * Caches one row's child views. The holder is stored as the row's tag so recycled rows reuse
     * it.
     */
    class NewProjectViewHolder
    {
    	SimpleDraweeView avatarView;
    	TextView nameView;
    	TextView statusView;

    	TextView projectNameView;
    	TextView skuView;

    	View priceRow;
    	TextView priceView;
    	TextView typeView;
    	TextView countView;
    	TextView endDateView;

    	View callRow;
    	ImageView callIconView;
    	TextView callView;

    	View infoRow;
    }
    
    public ProjectAdapter2(Context context, ArrayList<NewProjectModel> models, PhoneCallListener actionListener)
    {  
        this.context = context;
        defaultTextColor = this.context.getResources().getColor(R.color.color_dfdfdf);
		highlightColor = this.context.getResources().getColor(R.color.color_587bbd);
		this.actionListener = actionListener;
        avatarSize = ScreenUtils.dpToPx(context, 30.0f);

        this.models = models;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }

	/**
	 * Writes total quantity plus the unit for the category id, e.g. 12 with "dmt" gives "12 分钟".
	 * An unknown or null id leaves the text empty.
	 */
	private void setQuantityText(NewProjectModel model, TextView view){
		String str = "";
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
     * Returns null past the end of the list; a negative position throws from ArrayList.get.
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
  
    @Override  
    public long getItemId(int position)  
    {  
          
        // The position doubles as the row id.
        return position;  
    }  
  
    /**
     * Every field and listener is reassigned on each call, since a recycled row keeps the previous
     * project's values.
     */
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent)  
    {  
        View v = null;  
        NewProjectViewHolder holder;  
      
        if(convertView == null)  
        {  
            holder = new NewProjectViewHolder();
        	// Inflated without a parent, so the layout's root params are ignored.
        	v = inflater.inflate(R.layout.speed_zi_xun_item, null);

            holder.avatarView = v.findViewById(R.id.img_view);
            holder.nameView = v.findViewById(R.id.name_tv);
			holder.statusView =	v.findViewById(R.id.status_tv);

			holder.projectNameView = v.findViewById(R.id.project_name_tv);
			holder.skuView = v.findViewById(R.id.sku_tv);

			holder.priceRow = v.findViewById(R.id.baojia_rl);
			holder.priceView = v.findViewById(R.id.baojia_tv);
			holder.typeView = v.findViewById(R.id.leixing_tv);
			holder.countView = v.findViewById(R.id.count_tv);
			holder.endDateView = v.findViewById(R.id.end_date_tv);

			holder.callRow = v.findViewById(R.id.call_ll);
			holder.callIconView = v.findViewById(R.id.call_iv);
			holder.callView = v.findViewById(R.id.call_tv);

			holder.infoRow = v.findViewById(R.id.info_ll);
            v.setTag(holder);
        }  
        else  
        {  
            v = convertView;  
            holder = (NewProjectViewHolder) v.getTag();  
        }

		final NewProjectModel model = models.get(position);

		ImageLoader.loadImage(context, holder.avatarView, model.getPartyAUserAvatarUrl(), avatarSize, avatarSize, 1, 1, false);
		holder.nameView.setText(model.getPartyAUserName());

		// Only the listed codes have labels. Any other state, such as -7 or 0, passes null and the
		// status shows no text.
		String state = null;
		switch (model.getState()){
			case -1:
				state = "已立项";
				break;
			case -2:
				state = "已过期";
				break;
			case -3:
				state = "已取消";
				break;
			case -4:
				state = "已报价";
				break;
			case -5:
				state = "报价被拒绝";
				break;
			case -6:
				state = "待编辑节点";
				break;
			case -8:
				state = "已拒绝";
				break;
			case -100:
				state = "待报价";
				break;
		}
		holder.statusView.setText(state);

		holder.projectNameView.setText(model.getName());
		holder.skuView.setText(model.getSku());

		// A total of 0 cents means no quote yet. Otherwise 9950 cents shows as 99.5 yuan after
		// FormatUtils.formatDecimal.
		int priceInCent = model.getTotalPrice();
		if(priceInCent == 0)
			holder.priceView.setText("待报价");
		else {
			float price = priceInCent / 100.0f;
			holder.priceView.setText(FormatUtils.formatDecimal(price) + " 元");
		}

		// The category id goes to ShopApi unchecked, even when null or empty.
		String category = ShopApi.getCategoryName(context, model.getCategoryId());
		holder.typeView.setText(category);

		// Cleared first so a recycled row with no number stays inert. A number that is blank after
		// trimming gets the default colour and the inactive icon.
		holder.callRow.setOnClickListener(null);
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

		// Uses only the original end date.
		holder.endDateView.setText(FormatUtils.formatChineseDate(model.getEndDate()));
		
		holder.infoRow.setOnClickListener(null);
		// Opens the detail screen through the phone listener, using this row's shop id and project
		// id.
		holder.infoRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入订单详情页
				actionListener.openProjectDetail(model.getShopId(), model.getId());
			}
		});

        return v;  
    }
}
