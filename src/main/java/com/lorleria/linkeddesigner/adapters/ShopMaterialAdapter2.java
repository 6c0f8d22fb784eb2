/*
 * Binds a list of ShopMaterialItem objects to recycled row views for an Android list or grid. Each
 * row shows the item's image, an award badge, view, collector and thumbs-up counts, and either its
 * name with a sales line or a formatted price. Rows are reused through a view holder stored as the
 * view's tag, so getView resets each view state it uses on every bind. Checked state lives on the
 * items; selectAll, selectItem and clearSelection change it and call notifyDataSetChanged so
 * visible checkboxes are redrawn from the items.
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
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.util.ArrayList;

/**
 * 商品适配器
 *
 */
public class ShopMaterialAdapter2 extends BaseAdapter {
    private Context context;
    //物品列表
    private ArrayList<ShopMaterialItem> items = null;
    private LayoutInflater inflater = null;
    /**
     * Fixed pixel size applied to every product image's layout params and also passed to the image
     * loader.
     */
    private int itemWidth; //宽
    private int itemHeight;//高
    //是否显示选择
    private boolean selectMode = false;

    private Drawable collectionIcon;
    private Drawable likeIcon;
    private boolean showDetails;
    /**
     * When true, a checkbox click goes through selectItem and clears every other item; when false,
     * only the clicked item's flag changes.
     */
    private boolean singleSelect;//是否单选

    public ShopMaterialAdapter2(Context context, boolean showDetails, boolean singleSelect, boolean selectMode, ArrayList<ShopMaterialItem> items, int itemWidth, int itemHeight) {
        this.context = context;
        this.showDetails = showDetails;
        this.singleSelect = singleSelect;
        this.selectMode = selectMode;
        // The two icons are resolved once per adapter, and getView sets these same Drawable
        // instances as backgrounds on every row.
        collectionIcon = context.getResources().getDrawable(R.drawable.collection2);
        likeIcon = context.getResources().getDrawable(R.drawable.dianzan);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.items = items;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 显示价格
     */
    private void setPriceText(String type, float lowPrice, float highPrice, TextView priceText) {
        // The unit suffix is chosen by category code; any code not listed gives an empty unit, so
        // the text ends in a bare slash.
        String unit;
        switch (type) {
            case "xgt":
                unit = "张";
                break;
            case "dmt":
                unit = "分钟";
                break;
            case "dh":
                unit = "秒";
                break;
            case "bim":
                unit = "㎡";
                break;
            case "sp":
                unit = "个";
                break;
            default:
                unit = "";
                break;
        }
        String price = null;
        // Prices are divided by 100 before formatting. Equal nonzero values, or a single nonzero
        // value, give one amount followed by " 元"; two different nonzero values give a range
        // without it. Example: 1500 and 3000 under "xgt" give "¥ ", the formatted 15 and 30 joined
        // by " - ", then "/张".
        if (lowPrice != 0 && highPrice != 0) {//有高低价
            if (lowPrice == highPrice) {//价格数值相等的情况
                price = FormatUtils.formatDecimal(highPrice / 100) + " 元";
            } else //显示区间
                price = String.format("%s - %s", FormatUtils.formatDecimal(lowPrice / 100), FormatUtils.formatDecimal(highPrice / 100));
        } else if (lowPrice == 0 && highPrice != 0) {
            price = FormatUtils.formatDecimal(highPrice / 100) + " 元";
        } else if (lowPrice != 0 && highPrice == 0) {
            price = FormatUtils.formatDecimal(lowPrice / 100) + " 元";
        }
        // When both prices are 0, no branch above matches and price stays null, so no unit or
        // currency sign is added and null is passed to setText.
        if (price != null) {
            price += "/" + unit;
            price = "¥ " + price;
        }
        priceText.setText(price);
    }

    public ShopMaterialItem getItemAt(int position) {
        // A position at or past the end gives null instead of an exception, and getItem passes
        // that null on to the caller.
        if (position < items.size())
            return items.get(position);
        else return null;
    }

    /**
     * 全选
     */
    public void selectAll() {
        for (ShopMaterialItem item : items) {
            item.setChecked(true);
        }
        notifyDataSetChanged();
    }

    /**
     * 选中
     */
    public void selectItem(int position, boolean checked) {
        // Every item is cleared first, so at most one stays checked, and passing false leaves none
        // checked. The position must be inside the list.
        for (ShopMaterialItem item : items) {
            item.setChecked(false);
        }
        items.get(position).setChecked(checked);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (ShopMaterialItem item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ShopMaterialViewHolder holder;
        // A row is inflated only when there is no recycled view; the holder caches the child
        // lookups and travels with the view as its tag.
        if (convertView == null) {
            holder = new ShopMaterialViewHolder();
            convertView = inflater.inflate(R.layout.product_item_new, null);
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
            convertView.setTag(holder);

        } else {
            holder = (ShopMaterialViewHolder) convertView.getTag();
        }

        final ShopMaterialItem item = items.get(position);
        // This is set on every bind because a recycled row keeps whatever visibility it had.
        holder.productLayout.setVisibility(View.VISIBLE);

        // The badge shows only when the item has at least one award tag; a null list and an empty
        // list both hide it.
        if (item.getAwardTags() == null || item.getAwardTags().size() == 0) {
            holder.essenceIcon.setVisibility(View.GONE);
        } else {
            holder.essenceIcon.setVisibility(View.VISIBLE);
        }

        // New layout params are set on each bind so every image is exactly itemWidth by
        // itemHeight, whatever row the view came from.
        RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.productImage.setLayoutParams(imageLp);
        ImageLoader.loadImage(context, holder.productImage, item.getImageUrl(), itemWidth, itemHeight, 2, 1, false);

        // The listener is replaced on each bind because the anonymous listener captures this
        // position and item. A recycled row would otherwise act on its previous item.
        holder.checkBox.setOnClickListener(null);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // Single select goes through selectItem, which refreshes the list so the other
                // checkboxes uncheck. Multi-select only stores the new state on the item, because
                // the clicked box already shows it.
                if (singleSelect) {
                    //单选一个, 其余全部不选
                    selectItem(position, checkBox.isChecked());
                } else {
                    //多选
                    item.setChecked(checkBox.isChecked());
                }
            }
        });

        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checked state is reread from the item so a recycled checkbox does not keep
            // another row's state.
            holder.checkBox.setChecked(item.isChecked());
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Appending "" turns each count into a string; an int passed straight to setText would be
        // read as a resource id.
        holder.viewCount.setText(item.getPageView() + "");
        holder.collectionCount.setText(item.getCollectorCount() + "");
        holder.coolCount.setText(item.getThumbsUperCount() + "");

        // With details on, the price field is reused for the sales line and no price is shown.
        // With details off, the name is hidden and the price text is built from the category and
        // the two prices.
        if (showDetails) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(item.getName());
            holder.priceText.setText("成交量：" + item.getSales());
        } else {
            holder.nameText.setVisibility(View.GONE);
            setPriceText(item.getCategoryId(), item.getPrice(), item.getUpperPrice(), holder.priceText);
        }
        holder.collectionIcon.setBackgroundDrawable(collectionIcon);
        holder.coolIcon.setBackgroundDrawable(likeIcon);

        return convertView;
    }

    /**
     * Holds a row's child views so getView looks them up once per inflated row instead of on every
     * bind.
     */
    class ShopMaterialViewHolder {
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
    }
}
