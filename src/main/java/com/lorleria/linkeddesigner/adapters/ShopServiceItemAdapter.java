/*
 * Shows shop service items as square image tiles, each with a checkbox that appears only in
 * selection mode. Selection is stored in each item's checked flag, which the checkbox listener
 * writes and the select methods set in bulk. Every change to the mode or the selection calls
 * notifyDataSetChanged so visible rows rebind. enterSelectionMode must run before any checkbox
 * shows, and clearSelection both unchecks everything and leaves the mode.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.util.ArrayList;

public class ShopServiceItemAdapter extends BaseAdapter {

	private ArrayList<ShopServiceItem> items = null;
	private Context context = null;
	private LayoutInflater inflater = null;
	private boolean selectionMode = false;
	
	private int imageSize = 0;

	public ShopServiceItemAdapter(Context context, ArrayList<ShopServiceItem> items
			,int imageSize) {

		this.context = context;
		this.imageSize = imageSize;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ShopServiceItem getItemAt(int index) {

		// Returns null for indexes at or past the end instead of throwing.
		return index < items.size() ? items.get(index) : null;
	}
	
	public void enterSelectionMode() {
		
		selectionMode = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike deselectAll, this also leaves selection mode, which hides the checkboxes on the next
	 * bind.
	 */
	public void clearSelection() {
		
		for (ShopServiceItem item : items) {
			
			item.setChecked(false);
		}
		selectionMode = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Only sets the flags; the checkboxes show them only while selection mode is on.
	 */
	public void selectAll() {
		
		for (ShopServiceItem item : items) {
			
			item.setChecked(true);
		}
		notifyDataSetChanged();
	}
	
	public void deselectAll() {
		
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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProductViewHolder holder = null;
		if (convertView == null) {

			holder = new ProductViewHolder();

			convertView = inflater.inflate(R.layout.warehouse_data_item, null);
			holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.product_view);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_bx);

			convertView.setTag(holder);
		} else {

			holder = (ProductViewHolder) convertView.getTag();
		}

		// 获得该条目的数据
		final ShopServiceItem item = items.get(position);

		// 设置条目图片
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
		holder.productImage.setLayoutParams(params);
		ImageLoader.loadImage(context, holder.productImage, item.getImageUrl(), imageSize, imageSize, 1, 1, false);

		// 设置选择按钮
		holder.checkBox.setFocusable(false);
		// The new listener, bound to this row's item, is attached before setChecked, so a recycled
		// row's old listener never writes this state into the previous item. setChecked then
		// reports only the item's own value back to it.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				item.setChecked(isChecked);
			}
		});
		if (selectionMode) {
			
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(item.isChecked());
		} else {
			
			// Outside selection mode the box is hidden without syncing its checked state to the
			// item.
			holder.checkBox.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ProductViewHolder {

		SimpleDraweeView productImage;
		CheckBox checkBox;
	}
}
