/*
 * Shows shop material items as cards with an image; view, collection and like counts; and either a
 * name with a sales count or a price range, as chosen by showSales at construction. showCheckboxes
 * turns on an edit mode that reveals a checkbox per card, and no method here turns it off. Check
 * state lives on each item through setChecked, so selectAll and deselectAll just set every item
 * and rebind. A tap on a card's content area passes the row position to the supplied listener.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ItemClickListener;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.util.ArrayList;

public class ShopMaterialAdapter extends BaseAdapter
{

	private ArrayList<ShopMaterialItem> items = null;
	private LayoutInflater inflater = null;
	private Context context;

	private boolean showSales;
	private Drawable collectionIcon;
	private Drawable likeIcon;

	private int imageWidth;
	private int imageHeight;
	private ItemClickListener itemClickListener;
	private boolean editMode = false;

	public ShopMaterialAdapter(
			Context context,
			boolean showSales,
			ArrayList<ShopMaterialItem> items,
			int imageWidth,
			int imageHeight,
			final ItemClickListener itemClickListener)
	{
		this.context = context;
		this.showSales = showSales;

		collectionIcon = context.getResources().getDrawable(R.drawable.collection2);
		likeIcon = context.getResources().getDrawable(R.drawable.dianzan);

		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Builds the price text after dividing both prices by 100. Equal nonzero prices, such as 1500
	 * and 1500, give formatDecimal(15) + " 元". Different prices, such as 1500 and 3000, give
	 * formatDecimal(15) + " - " + formatDecimal(30). When only one price is nonzero, that price
	 * alone is used, followed by " 元". Each result then gets "/" plus the category unit and a "¥ "
	 * prefix. When both prices are zero, the view text is set to null.
	 */
	private void bindPriceText(String category, float startPrice, float endPrice, TextView priceView)
	{
		// A category not in the switch keeps an empty unit, so the built text ends with a bare
		// "/".
		String unitName = "";

		switch(category)
		{
			case "xgt":
				unitName = "张";
				break;
			case "dmt":
				unitName = "分钟";
				break;
			case "dh":
				unitName = "秒";
				break;
			case "bim":
				unitName = "㎡";
				break;
			case "sp":
				unitName = "个";
				break;
			default:
				break;
		}

		String theRange = null;
		String theUnit = unitName;

		if(startPrice != 0.0F && endPrice != 0.0F)
		{
			if(startPrice == endPrice)
			{
				theRange = FormatUtils.formatDecimal(endPrice / 100) + " 元";
			}
			else
			{

				theRange = String.format("%s - %s", FormatUtils.formatDecimal(startPrice / 100), FormatUtils.formatDecimal(endPrice / 100));
			}
		}
		else if(startPrice == 0.0F && endPrice != 0.0F)
		{
			theRange = FormatUtils.formatDecimal(endPrice / 100) + " 元";
		}
		else if(startPrice != 0.0F && endPrice == 0.0F)
		{
			theRange = FormatUtils.formatDecimal(startPrice / 100) + " 元";
		}

		if(theRange != null)
		{
			theUnit = theRange + "/" + theUnit;
			theRange = "¥ " + theUnit;
		}

		priceView.setText(theRange);
	}

	public ShopMaterialItem getItemAt(int position)
	{
		return position < items.size() ? items.get(position) : null;
	}

	public void showCheckboxes()
	{
		editMode = true;
		notifyDataSetChanged();
	}

	public void selectAll()
	{
		for(ShopMaterialItem item : items)
		{
			item.setChecked(true);
		}
		notifyDataSetChanged();
	}

	public void deselectAll()
	{
		for(ShopMaterialItem item : items)
		{
			item.setChecked(false);
		}
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ShopMaterialViewHolder holder;

		if(convertView == null)
		{
			holder = new ShopMaterialViewHolder();

			convertView = inflater.inflate(R.layout.product_item_new, null);

			holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.product_view);
			holder.essenceIcon = (ImageView) convertView.findViewById(R.id.essence_iv);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_bx);
			holder.viewCountView = (TextView) convertView.findViewById(R.id.view_tv);
			holder.collectionCountView = (TextView) convertView.findViewById(R.id.collection_tv);
			holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
			holder.productRow = convertView.findViewById(R.id.product_rl);
			holder.collectionLayout = (LinearLayout) convertView.findViewById(R.id.collection_ll);
			holder.collectionIconView = (ImageView) convertView.findViewById(R.id.collection_iv);
			holder.coolLayout = (LinearLayout) convertView.findViewById(R.id.cool_ll);
			holder.coolIcon = (ImageView) convertView.findViewById(R.id.cool_iv);
			holder.coolCountView = (TextView) convertView.findViewById(R.id.cool_tv);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_rl);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ShopMaterialViewHolder) convertView.getTag();
		}
		final ShopMaterialItem item = items.get(position);

		holder.productRow.setVisibility(View.VISIBLE);

		if(item.getAwardTags() != null && item.getAwardTags().size() != 0)
		{
			holder.essenceIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.essenceIcon.setVisibility(View.GONE);
		}
		// New layout params sized imageWidth by imageHeight are applied on every bind, and the
		// loader is asked for the same size, so recycled cards never keep another size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		holder.productImage.setLayoutParams(params);
		ImageLoader.loadImage(context, holder.productImage, item.getImageUrl(), imageWidth, imageHeight, 2, 1, false);

		holder.checkBox.setOnCheckedChangeListener(null);
		// This row's listener is installed before setChecked runs below. Restoring the state from
		// the item therefore writes back only into this same item, never into the item a recycled
		// view last showed.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				item.setChecked(isChecked);
			}
		});
		// Outside edit mode the checkbox is only hidden, and its checked state is left as it was.
		if(editMode)
		{
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(item.isChecked());
		}
		else
		{
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.viewCountView.setText("" + item.getPageView());
		holder.collectionCountView.setText("" + item.getCollectorCount());
		holder.coolCountView.setText("" + item.getThumbsUperCount());

		// With showSales the name is shown and the price view holds a sales label instead of a
		// price. Otherwise the name is hidden and the price range is built.
		if(showSales)
		{
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(item.getName());
			holder.priceView.setText("成交量：" + item.getSales());
		}
		else
		{
			holder.nameView.setVisibility(View.GONE);
			bindPriceText(item.getCategoryId(), item.getPrice(), item.getUpperPrice(), holder.priceView);
		}

		holder.collectionIconView.setBackgroundDrawable(collectionIcon);
		holder.coolIcon.setBackgroundDrawable(likeIcon);

		holder.contentLayout.setOnClickListener(null);
		// position is final and captured here, so each bind replaces the listener with one that
		// reports the row's current position rather than the one the recycled view had.
		holder.contentLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				itemClickListener.onItemClick(position);
			}
		});
		return convertView;
	}

	class ShopMaterialViewHolder
	{
		TextView nameView;
		TextView priceView;

		SimpleDraweeView productImage;
		View productRow;
		ImageView essenceIcon;

		CheckBox checkBox;
		TextView viewCountView;

		TextView collectionCountView;
		LinearLayout collectionLayout;
		ImageView collectionIconView;

		LinearLayout coolLayout;
		ImageView coolIcon;
		TextView coolCountView;
		RelativeLayout contentLayout;
	}
}
