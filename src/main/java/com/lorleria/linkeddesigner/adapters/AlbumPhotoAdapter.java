/*
 * Shows a grid of shop service photos, each drawn as a square of imageSize pixels, and treats the
 * last list entry as an "add picture" slot rather than a real photo. In edit mode every other row
 * shows its image with a delete button that reports the row position to the ImageRemoveListener,
 * and the last row shows a placeholder drawable. Outside edit mode the delete buttons are hidden
 * and the last row's image is hidden too. Rows whose item is not enabled show the downView
 * overlay, except the last row.
 */
package com.lorleria.linkeddesigner.adapters;

import com.facebook.drawee.backends.pipeline.Fresco;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ImageRemoveListener;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.util.ArrayList;

public class AlbumPhotoAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<ShopServiceItem> items = null;
	private LayoutInflater inflater = null;
	private int imageSize;
	private ImageRemoveListener listener;

	/**
	 * Starts true, so delete buttons and the add placeholder show until a caller switches edit
	 * mode off.
	 */
	private boolean editMode = true;


	public AlbumPhotoAdapter(Context context,
						   ArrayList<ShopServiceItem> items,
						   int imageSize, ImageRemoveListener listener) {
		this.context = context;
		this.imageSize = imageSize;
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}

	/**
	 * 通过资源id加载图片
	 */
	private void loadAddPlaceholder(SimpleDraweeView photoView){

		ImageRequest request;

		// Fresco builds the request from a drawable resource and decodes it down to an imageSize
		// square; passing the old controller lets the view reuse its existing controller when it
		// is rebound.
		request = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.icon_addpic_focused).
                setResizeOptions(new ResizeOptions(imageSize,imageSize)).
                setProgressiveRenderingEnabled(true).build();
		photoView.setController(Fresco.newDraweeControllerBuilder()
				.setImageRequest(request).setOldController(photoView.getController()).setAutoPlayAnimations(true).build());
	}

	/**
	 * Returns null for any position at or past the end of the list instead of throwing.
	 */
	public ShopServiceItem getItemAt(int position) {
		return position < this.items.size() ? this.items.get(position) : null;
	}

	public void setEditMode(boolean editMode){
		this.editMode = editMode;

		// Redraws every visible row so the delete buttons and the last slot match the new mode.
		notifyDataSetChanged();
	}

	/**
	 * Changes the mode without notifying the list, so rows keep their old look until something
	 * else triggers a redraw.
	 */
	public void setEditModeQuietly(boolean editMode){
		this.editMode = editMode;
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

	/**
	 * Rows are recycled through the view holder, so every branch below must set each view's
	 * visibility and click listener again, or a recycled row would keep state from another
	 * position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlbumPhotoViewHolder holder;

		if (convertView == null) {
			holder = new AlbumPhotoViewHolder();
			convertView = this.inflater.inflate(R.layout.album_data_item, null);
			holder.productView = (SimpleDraweeView) convertView.findViewById(R.id.product_view);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.delete_iv);
			holder.downView = (TextView) convertView.findViewById(R.id.down_tv);
			convertView.setTag(holder);
		} else {
			holder = (AlbumPhotoViewHolder) convertView.getTag();
		}

		// The last row's item is read here but only used by the non-last branches.
		final ShopServiceItem item = this.items.get(position);

	    //默认隐藏下架模块
		holder.downView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
		holder.productView.setLayoutParams(params);

		holder.downView.setVisibility(View.GONE);

		// The product view is made visible again here because a recycled row may come from the
		// non-edit last slot, which hides it.
		if (editMode == true){
			//编辑模式显示
			holder.productView.setVisibility(View.VISIBLE);
			// Only the last index is the add slot; for a list of 4 items, positions 0 to 2 show
			// photos and position 3 shows the placeholder.
			if(position != this.items.size() -1){
				//最后一项不显示
				if (item.isEnabled() == false){
					//显示下架模块
					holder.downView.setVisibility(View.VISIBLE);
				}else{
					holder.downView.setVisibility(View.GONE);

				}
				ImageLoader.loadImage(context, holder.productView, item.getImageUrl(), imageSize, imageSize, 1, 1, false);
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView.setOnClickListener(null);
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position captured when this row was bound is reported, so the
						// listener works in list indexes.
						listener.onRemove(position);
					}
				});
			}else{
				//显示添加图片占位图，不对该项设置监听
				holder.deleteView.setVisibility(View.GONE);
				holder.deleteView.setOnClickListener(null);
				loadAddPlaceholder(holder.productView);

			}

		}else{
			//非编辑模式显示
			if(position != this.items.size() -1){
				//最后一项不显示
				if (item.isEnabled() == false){
					//显示下架模块
					holder.downView.setVisibility(View.VISIBLE);
				}else{
					holder.downView.setVisibility(View.GONE);

				}
				holder.productView.setVisibility(View.VISIBLE);
				ImageLoader.loadImage(context, holder.productView, item.getImageUrl(), imageSize, imageSize, 1, 1, false);
				holder.deleteView.setVisibility(View.GONE);
				holder.deleteView.setOnClickListener(null);

			}else{
				// Outside edit mode the add slot has nothing to show, so both its image and its
				// delete button are hidden.
				holder.productView.setVisibility(View.GONE);
				holder.deleteView.setVisibility(View.GONE);
				holder.deleteView.setOnClickListener(null);
			}

		}


		return convertView;
	}

	class AlbumPhotoViewHolder {
		SimpleDraweeView productView;
		ImageView deleteView;
		TextView downView;
	}
}
