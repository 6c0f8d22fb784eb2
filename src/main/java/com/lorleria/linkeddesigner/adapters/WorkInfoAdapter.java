/*
 * Shows the items of a project order, one row per item, with how each row is described chosen by
 * the single businessType given to the constructor. Each branch fills the type line, the
 * attributes line, the unit label for the quantity and the thumbnail from the item's names,
 * parameter map or first attachment. Every row then shows the quantity and a total price, or a
 * "pending quote" label when the total is not positive. The plus and minus buttons change the
 * item's quantity in place, redraw the list and tell the OnDataChangedListener; they are hidden
 * unless the adapter is editable.
 */
package com.lorleria.linkeddesigner.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.OnDataChangedListener;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.FileInfo;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 作品报价信息
 */
public class WorkInfoAdapter extends BaseAdapter {
    private Context context = null;
    private OnDataChangedListener listener;
    private ArrayList<NewProjectOrderItem> items = null;
    private LayoutInflater inflater = null;

    private int imageSize;

    private boolean showLine;

    /**
     * Must not be null, because getView switches on it and a switch on a null String throws
     * NullPointerException; values other than the five handled cases leave the row's descriptive
     * texts untouched.
     */
    private String businessType;

    private boolean editable;

    private int textColor;

    public WorkInfoAdapter(Context context, String businessType, ArrayList<NewProjectOrderItem> items, OnDataChangedListener listener, boolean showLine, boolean editable) {
        this.showLine = showLine;
        this.context = context;
        this.businessType = businessType;
        this.listener = listener;
        this.textColor = context.getResources().getColor(R.color.color_f2554c);

        // Thumbnails are loaded at 80 dp converted to pixels for the current screen density.
        this.imageSize = ScreenUtils.dpToPx(context, 80.0F);

        this.items = items;
        this.editable = editable;

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null for positions at or past the end of the list.
     */
    public NewProjectOrderItem getItemAt(int position) {
        return position < this.items.size() ? this.items.get(position) : null;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        WorkInfoViewHolder holder = null;

        if (convertView == null) {
            holder = new WorkInfoViewHolder();
            convertView = this.inflater.inflate(R.layout.work_info_item, null);
            holder.productView = (SimpleDraweeView) convertView.findViewById(R.id.product_view);
            holder.typeView = (TextView) convertView.findViewById(R.id.type_tv);
            holder.attributesView = (TextView) convertView.findViewById(R.id.attributes_tv);
            holder.priceTitleView = (TextView) convertView.findViewById(R.id.price_title_tv);
            holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
            holder.minusView = (TextView) convertView.findViewById(R.id.minus_tv);
            holder.pageNumTitleView = (TextView) convertView.findViewById(R.id.page_num_title_tv);
            holder.pageNumView = (TextView) convertView.findViewById(R.id.page_num_tv);
            holder.plusView = (TextView) convertView.findViewById(R.id.plus_tv);
            holder.lineView = (ImageView) convertView.findViewById(R.id.lineIv);

            convertView.setTag(holder);
        } else {
            holder = (WorkInfoViewHolder) convertView.getTag();
        }

        // The item is captured as final because the plus and minus listeners below change this
        // exact object.
        final NewProjectOrderItem item = this.items.get(position);

        switch (businessType){
            case "xgt":
                holder.pageNumTitleView.setText("作品张数");

                // businessName, subBusinessName and parameters are declared in this case; the
                // whole switch shares one scope, so later cases reuse them by assigning new values
                // before reading them.
                String businessName = ShopApi.getBusinessTypeName(context, businessType, item.getBusinessId());
                String subBusinessName = ShopApi.getSubBusinessTypeName(context, item.getBusinessId(), item.getSubBusinessId());
                holder.typeView.setText(businessName + "-" + subBusinessName);

                HashMap<String, String> parameters = item.getParameters();

                // The attribute line is built from four optional parameters in a fixed order, each
                // followed by a space; for example, with only the first and third present as A and
                // C, the text is "A C ".
                String attributes = "";

                // A key that is present but mapped to null adds nothing, and the first key's value
                // starts the string rather than being appended.
                if (parameters.containsKey("角度")) {
                    String value = parameters.get("角度");
                    attributes = value == null ? "" : value + " ";
                }

                if (parameters.containsKey("风格")) {
                    String value = parameters.get("风格");
                    attributes = value == null ? attributes : attributes + value + " ";
                }

                if (parameters.containsKey("季节")) {
                    String value = parameters.get("季节");
                    attributes = value == null ? attributes : attributes + value + " ";
                }

                if (parameters.containsKey("时段")) {
                    String value = parameters.get("时段");
                    attributes = value == null ? attributes : attributes + value + " ";
                }

                holder.attributesView.setText(attributes);

                // Only the first attachment is shown as the thumbnail; with no attachments the
                // image view is hidden.
                if (item.getAttachments() != null && item.getAttachments().size() > 0) {
                    holder.productView.setVisibility(View.VISIBLE);
                    FileInfo url = item.getAttachments().get(0);
                    ImageLoader.loadImage(context, holder.productView, url.getUrl(), imageSize, imageSize, 1, 1, false);
                } else {
                    holder.productView.setVisibility(View.GONE);
                }

                break;
            case "dmt":
                holder.pageNumTitleView.setText("作品分钟数");

                // For this type the item's content is the main line and the business names move to
                // the attributes line.
                holder.typeView.setText(item.getContent());

                businessName = ShopApi.getBusinessTypeName(context, businessType, item.getBusinessId());
                subBusinessName = ShopApi.getSubBusinessTypeName(context, item.getBusinessId(), item.getSubBusinessId());
                holder.attributesView.setText(businessName + "-" + subBusinessName);

                if (item.getAttachments() != null && item.getAttachments().size() > 0) {
                    holder.productView.setVisibility(View.VISIBLE);
                    // A fixed drawable is set as the background instead of loading the
                    // attachment's URL.
                    holder.productView.setBackgroundResource(R.drawable.shipin);
                } else {
                    holder.productView.setVisibility(View.GONE);
                }

                break;
            case "dh":
                holder.pageNumTitleView.setText("作品秒数");

                holder.typeView.setText(item.getContent());

                businessName = ShopApi.getBusinessTypeName(context, businessType, item.getBusinessId());
                subBusinessName = ShopApi.getSubBusinessTypeName(context, item.getBusinessId(), item.getSubBusinessId());
                holder.attributesView.setText(businessName + "-" + subBusinessName);

                if (item.getAttachments() != null && item.getAttachments().size() > 0) {
                    holder.productView.setVisibility(View.VISIBLE);
                    // Same handling as the previous case: a fixed drawable when any attachment
                    // exists, otherwise the view is hidden.
                    holder.productView.setBackgroundResource(R.drawable.shipin);
                } else {
                    holder.productView.setVisibility(View.GONE);
                }

                break;
            case "bim":
                holder.pageNumTitleView.setText("作品平方数");

                HashMap<String, String> modelParameters = item.getParameters();

                holder.typeView.setText(modelParameters.get("应用服务内容"));

                // Falls back to the fixed "model precision not set" text when the key is absent or
                // mapped to null.
                if (modelParameters.containsKey("模型精度") && modelParameters.get("模型精度") != null) {
                    holder.attributesView.setText(modelParameters.get("模型精度"));
                } else {
                    holder.attributesView.setText("未设定模型精度");
                }

                // This type never shows a thumbnail.
                holder.productView.setVisibility(View.GONE);

                break;
            case "sp":
                holder.pageNumTitleView.setText("作品个数");

                businessName = ShopApi.getBusinessTypeName(context, businessType, item.getBusinessId());
                subBusinessName = ShopApi.getSubBusinessTypeName(context, item.getBusinessId(), item.getSubBusinessId());
                holder.typeView.setText(businessName + "-" + subBusinessName);

                parameters = item.getParameters();

                String size = parameters.get("规模");
                String scale = parameters.get("比例");
                // The quantity and unit are joined directly, so quantity 3 with unit "个" gives
                // "3个", and the line reads size | scale | count.
                String count = item.getQuantity() + item.getUnit();

                holder.attributesView.setText(size + " | " + scale + " | " + count);

                if (item.getAttachments() != null && item.getAttachments().size() > 0) {
                    holder.productView.setVisibility(View.VISIBLE);
                    FileInfo url = item.getAttachments().get(0);
                    ImageLoader.loadImage(context, holder.productView, url.getUrl(), imageSize, imageSize, 1, 1, false);
                } else {
                    holder.productView.setVisibility(View.GONE);
                }


                break;
        }

        // Prices are stored in hundredths of a yuan; for example unit price 1250 and quantity 3
        // give 3750 / 100 = 37.5.
        float amount = item.getUnitPrice() * item.getQuantity() / 100.0F;

        holder.pageNumView.setText(item.getQuantity() + "");
        // A total of zero or less is taken to mean the item has no price yet, so the price view is
        // hidden and the title shows the pending text.
        if (amount > 0) {
            holder.priceTitleView.setText("总价:");
            holder.priceTitleView.setTextColor(textColor);
            holder.priceView.setText(FormatUtils.formatDecimal(amount) + " 元");
            holder.priceView.setVisibility(View.VISIBLE);
        } else {
            // 未定价时显示待报价
            holder.priceTitleView.setText("待报价");
            holder.priceTitleView.setTextColor(textColor);
            holder.priceView.setVisibility(View.GONE);
        }

        // Listeners are attached again on every bind so a recycled row changes the item it now
        // shows, not the one it showed before.
        holder.minusView.setOnClickListener(null);
        holder.minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus button does nothing at quantity 1, so it cannot take the quantity
                // below 1.
                if (item.getQuantity() > 1) {
                    item.minusNum();
                    // The list is redrawn before the listener is called, so the new quantity and
                    // total show on screen.
                    notifyDataSetChanged();
                    listener.onDataChanged();
                }
            }
        });

        holder.plusView.setOnClickListener(null);
        holder.plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments have no upper limit here.
                item.plusNum();
                notifyDataSetChanged();
                listener.onDataChanged();
            }
        });

        // Whether rows show a separator line is fixed when the adapter is constructed.
        if (this.showLine == true) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }

        // When not editable, the buttons are hidden but still have listeners, so the quantity
        // cannot be changed from the row.
        if (this.editable == true) {
            holder.minusView.setVisibility(View.VISIBLE);
            holder.plusView.setVisibility(View.VISIBLE);
        } else {
            holder.minusView.setVisibility(View.GONE);
            holder.plusView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class WorkInfoViewHolder {
        SimpleDraweeView productView;
        TextView typeView;
        TextView attributesView;
        TextView priceTitleView;
        TextView priceView;
        TextView pageNumTitleView;
        TextView pageNumView;
        TextView plusView;
        TextView minusView;
        ImageView lineView;
    }
}
