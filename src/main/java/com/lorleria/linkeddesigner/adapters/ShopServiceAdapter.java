/*
 * Binds ShopServiceItem objects to recycled row views. Each row shows an image, an award badge,
 * counts, a name and price block, a selection checkbox, and a play icon when the item has a video
 * URL. Clicks on the collection area, the like area and the play icon are handed to the
 * ProjectActionListener, with the item's id and position or with the video URL; the adapter
 * changes no counts itself. Checked state is stored on the items, and the selection methods update
 * it and call notifyDataSetChanged so getView redraws the checkboxes from the items. Visibility
 * and click listeners are reset on each bind because rows are reused through a holder kept as the
 * view's tag.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.util.ArrayList;

/**
 * 服务, 项目适配器
 *
 */
public class ShopServiceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShopServiceItem> items = null;
    private LayoutInflater inflater = null;
    private int itemWidth;
    private int itemHeight;
    /**
     * Receives the collection, like and play clicks. getView calls it without a null check, so it
     * must be non-null whenever those views can be clicked.
     */
    private ProjectActionListener listener;
    private boolean selectMode = false; //是否进入选择模式
    private Drawable collectionIcon;
    private Drawable likeIcon;

    private boolean showDetails;
    /**
     * When true, a checkbox click goes through selectItem so that only one item stays checked;
     * otherwise each item toggles on its own.
     */
    private boolean singleSelect;

    public ShopServiceAdapter(Context context, boolean showDetails, boolean singleSelect, boolean selectMode, ArrayList<ShopServiceItem> items, int itemWidth, int itemHeight, ProjectActionListener listener) {
        this.context = context;
        this.showDetails = showDetails;
        this.singleSelect = singleSelect;
        this.selectMode = selectMode;
        // Both icons are loaded once here, and the same Drawable instances are set as backgrounds
        // on every row in getView.
        collectionIcon = context.getResources().getDrawable(R.drawable.collection2);
        likeIcon = context.getResources().getDrawable(R.drawable.dianzan);
        this.listener = listener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 显示价格
     *
     * @param type 种类
     */
    private void setPriceText(String type, float startPrice, float endPrice, TextView priceText) {
        // Any category code not matched below gives an empty unit, leaving a bare trailing slash
        // after the amount.
        String unit; //单位
        switch (type) {
            case "xgt":
                unit = "张";
                break;
            case "sp":
                unit = "个";
                break;
            case "bim":
                unit = "㎡";
                break;
            case "dh":
                unit = "秒";
                break;
            case "dmt":
                unit = "分钟";
                break;
            default:
                unit = "";
                break;
        }

        String price = null;
        // Both values are divided by 100 before formatting. Equal nonzero values give a single
        // amount with " 元", and different ones give a range without it. Example: 2000 and 8000
        // under "bim" give "¥ ", the formatted 20 and 80 joined by " - ", then "/㎡".
        if (startPrice != 0 && endPrice != 0) {//都不为0
            if (startPrice == endPrice) {
                price = FormatUtils.formatDecimal(endPrice / 100) + " 元";
            } else price = String.format("%s - %s", FormatUtils.formatDecimal(startPrice / 100), FormatUtils.formatDecimal(endPrice / 100));
        } else if (startPrice == 0 && endPrice != 0) {
            price = FormatUtils.formatDecimal(endPrice / 100) + " 元";
        } else if (startPrice != 0 && endPrice == 0) {
            price = FormatUtils.formatDecimal(startPrice / 100) + " 元";
        }

        // Only when both prices are 0 does price stay null; then nothing is prefixed or suffixed,
        // and null reaches setText.
        if (price != null) {
            price += "/" + unit;
            price = "¥ " + price;
        }

        priceText.setText(price);
    }

    public ShopServiceItem getItemAt(int position) {
        // A position at or past the end returns null rather than throwing; getItem hands that null
        // on.
        if (position < items.size())
            return items.get(position);
        else return null;
    }

    /**
     * 选择所有
     */
    public void selectAll() {
        for (ShopServiceItem item : items) {
            item.setChecked(true);
        }
        notifyDataSetChanged();
    }

    /**
     * 单选
     */
    public void selectItem(int position, boolean checked) {
        // Every flag is cleared before the chosen one is set, so passing false unchecks
        // everything. The position must be a valid index.
        for (ShopServiceItem item : items) {
            item.setChecked(false);
        }
        items.get(position).setChecked(checked);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (ShopServiceItem item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopServiceViewHolder holder;
        // A row is inflated only when no recycled view is given; the holder also caches the play
        // icon and the name and price block.
        if (convertView == null) {
            holder = new ShopServiceViewHolder();
            convertView = inflater.inflate(R.layout.personal_product_item_new, null);
            holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.product_view);
            holder.essenceIcon = (ImageView) convertView.findViewById(R.id.essence_iv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_bx);
            holder.viewCount = (TextView) convertView.findViewById(R.id.view_tv);
            holder.collectionCount = (TextView) convertView.findViewById(R.id.collection_tv);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.price_tv);
            holder.productLayout = convertView.findViewById(R.id.product_rl);

            holder.collectionLayout = (LinearLayout) convertView.findViewById(R.id.collection_ll);
            holder.collectionIcon = (ImageView) convertView.findViewById(R.id.collection_iv);
            holder.coolLayout = (LinearLayout) convertView.findViewById(R.id.cool_ll);
            holder.coolIcon = (ImageView) convertView.findViewById(R.id.cool_iv);
            holder.coolCount = (TextView) convertView.findViewById(R.id.cool_tv);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.playIv);
            holder.namePriceLayout = convertView.findViewById(R.id.namePriceLl);
            convertView.setTag(holder);

        } else {
            holder = (ShopServiceViewHolder) convertView.getTag();
        }

        final ShopServiceItem item = items.get(position);
        // This is reset on each bind because recycled rows keep their earlier visibility.
        holder.productLayout.setVisibility(View.VISIBLE);

        // Null or empty award tags hide the badge; one or more tags show it.
        if (item.getAwardTags() == null || item.getAwardTags().size() == 0) {
            holder.essenceIcon.setVisibility(View.GONE);
        } else {
            holder.essenceIcon.setVisibility(View.VISIBLE);
        }

        // Each image is forced to itemWidth by itemHeight regardless of the row it was recycled
        // from.
        RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.productImage.setLayoutParams(imageLp);
        ImageLoader.loadImage(context, holder.productImage, item.getImageUrl(), itemWidth, itemHeight, 2, 1, false);

        // The listener captures this bind's position and item, so it must be replaced each time a
        // row is reused.
        holder.checkBox.setOnClickListener(null);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // Single select refreshes the whole list through selectItem so the other boxes
                // uncheck. Multi-select only records the state on the item, which the clicked box
                // already shows.
                if (singleSelect) {
                    //单选
                    selectItem(position, checkBox.isChecked());
                } else {
                    //多选
                    item.setChecked(checkBox.isChecked());
                }
            }
        });

        if (!selectMode) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The state is reread from the item so a reused checkbox does not show another row's
            // selection.
            holder.checkBox.setChecked(item.isChecked());
        }

        // Concatenating "" makes the counts strings; an int passed to setText would be treated as
        // a resource id.
        holder.viewCount.setText(item.getPageView() + "");
        holder.collectionCount.setText(item.getCollectorCount() + "");
        holder.coolCount.setText(item.getThumbsUperCount() + "");

        if (showDetails) {
            // The block is shown explicitly because a recycled row may have had it hidden by the
            // null-category case below.
            holder.namePriceLayout.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(item.getName());
            holder.priceText.setText("成交量：" + item.getSales());

        } else {
            // A null category hides the whole name and price block. It also keeps setPriceText's
            // String switch from receiving null, which would throw a NullPointerException.
            if (item.getCategoryId() == null) {
                holder.namePriceLayout.setVisibility(View.GONE);
            } else {
                holder.namePriceLayout.setVisibility(View.VISIBLE);
                // For "xgt" only the price shows, and any other category shows both the name and
                // the price. Example: category "dh" with 500 and 500 shows the name and "¥ ", the
                // formatted 5, then " 元/秒".
                if (item.getCategoryId().equals("xgt")) {
                    holder.nameText.setVisibility(View.GONE);
                } else {
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(item.getName());
                }
                setPriceText(item.getCategoryId(), item.getPrice(), item.getUpperPrice(), holder.priceText);
            }
        }

        holder.collectionLayout.setOnClickListener(null);
        // The callback gets this bind's item id and position; any update to the counts is left to
        // the listener.
        holder.collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStatusChanged(item.getId(), position);
            }
        });

        holder.coolLayout.setOnClickListener(null);
        holder.coolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReasonSubmitted(item.getId(), position);
            }
        });

        holder.collectionIcon.setBackgroundDrawable(collectionIcon);
        holder.coolIcon.setBackgroundDrawable(likeIcon);

		//视频
        holder.playIcon.setOnClickListener(null);
        // The listener was cleared just above, so a row without a video drops any play listener
        // left from its previous item. The icon shows only for a non-null, non-empty video URL.
        if (item.getVideo() == null || item.getVideo().getUrl() == null || item.getVideo().getUrl().equals("")) {
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);


            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the item at click time rather than captured when the
                    // row is bound.
                    listener.onNoteSubmitted(item.getVideo().getUrl());
                }
            });
        }
        return convertView;
    }

    /**
     * Caches a row's child views, including the play icon and name and price block, so lookups
     * happen once per inflated row.
     */
    class ShopServiceViewHolder {
        public View namePriceLayout;
        public SimpleDraweeView productImage;
        public ImageView essenceIcon;
        public CheckBox checkBox;
        public TextView viewCount;
        public TextView collectionCount;
        public TextView nameText;
        public TextView priceText;
        public View productLayout;

        public LinearLayout collectionLayout;
        public LinearLayout coolLayout;
        public ImageView collectionIcon;
        public ImageView coolIcon;
        public TextView coolCount;
        public ImageView playIcon;
    }
}
