/*
 * Shows a grid of square image thumbnails built from a list of path strings, where the entry "add"
 * marks an add-picture slot. Paths that start with "http" are loaded through ImageLoader, and any
 * other path is treated as a local file and loaded through Fresco. Each real image row has a
 * delete button that passes its position to the ImageRemoveListener. The "add" slot shows a
 * placeholder drawable and has no delete action.
 */
package com.lorleria.linkeddesigner.adapters;

import com.facebook.drawee.backends.pipeline.Fresco;
import android.content.Context;
import android.net.Uri;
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
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<String> paths = null;
	private LayoutInflater inflater = null;
	private int imageSize;
	private ImageRemoveListener listener;


	public ImageListAdapter(Context context,
						   ArrayList<String> paths,
						   int imageSize, ImageRemoveListener listener) {
		this.context = context;
		this.imageSize = imageSize;
		this.paths = paths;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
	}


	/**
	 * 本地加载图片
     * uri为null时，通过资源id加载图片
	 */
	private void loadImage(SimpleDraweeView photoView,Uri uri) {
		// A non-null uri is loaded as the image source; null selects the placeholder drawable
		// instead, and in both cases the image is decoded down to an imageSize square.
		ImageRequest request;
		if (uri != null){
			request = ImageRequestBuilder.newBuilderWithSource(uri).
                    setResizeOptions(new ResizeOptions(imageSize,imageSize)).
                    setProgressiveRenderingEnabled(true).build();
		}else {
			request = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.icon_addpic_focused).
                    setResizeOptions(new ResizeOptions(imageSize,imageSize)).
                    setProgressiveRenderingEnabled(true).build();

		}
        // Passing the old controller lets Fresco reuse the view's current controller when the row
        // is recycled.
        photoView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request).setOldController(photoView.getController()).setAutoPlayAnimations(true).build());

	}

	/**
	 * Returns null for positions at or past the end of the list.
	 */
	public String getItemAt(int position) {
		return position < this.paths.size() ? this.paths.get(position) : null;
	}

	public int getCount() {
		return this.paths.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageItemViewHolder holder;

		if (convertView == null) {
			holder = new ImageItemViewHolder();
			convertView = this.inflater.inflate(R.layout.album_data_item, null);
			holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.product_view);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.delete_iv);
			holder.downView = (TextView) convertView.findViewById(R.id.down_tv);
			convertView.setTag(holder);
		} else {
			holder = (ImageItemViewHolder) convertView.getTag();
		}

		// Every entry must be non-null, because it is compared with "add" and checked for an
		// "http" prefix below.
		final String path = this.paths.get(position);
		//隐藏下架模块
		holder.downView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
		holder.photoView.setLayoutParams(params);

		// The "add" entry is matched by content, not by position, so it may appear anywhere in the
		// list.
		if (path.equals("add")) {
			// 添加数据
			holder.deleteView.setVisibility(View.GONE);
			holder.deleteView.setOnClickListener(null);

			//显示占位图
			loadImage(holder.photoView, null);

		} else {
			// 图片数据
			if (path.startsWith("http")) {
				// The "http" prefix also covers "https" addresses.
				ImageLoader.loadImage(context, holder.photoView, path, imageSize, imageSize, 1, 1, false);
			} else {
                loadImage(holder.photoView,Uri.fromFile(new File(path)));
			}

			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(null);
			// The listener captures this row's position, so removal is reported as an index into
			// paths.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onRemove(position);
				}
			});
		}

		return convertView;
	}

	class ImageItemViewHolder {
		SimpleDraweeView photoView;
		ImageView deleteView;
		TextView downView;
	}
}
