/*
 * Shows a list of image paths as square thumbnails, where the special entry ADD_ONE stands for an
 * add-picture tile. getView turns each path into a file Uri, or into null for that entry.
 * loadImage then picks between the file and the bundled icon and hands the request to Fresco.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorleria.linkeddesigner.R;

import java.io.File;
import java.util.ArrayList;

public class ImagePathAdapter extends BaseAdapter {

	private ArrayList<String> paths = null;
	private LayoutInflater inflater = null;

	private int imageSize = 0;

	public ImagePathAdapter(Context context, ArrayList<String> paths, int imageSize) {

		this.imageSize = imageSize;
		this.paths = paths;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void loadImage(SimpleDraweeView imageView, Uri uri) {

		ImageRequest request = null;
		// A null Uri means the add-picture tile, loaded from the icon_addpic_focused resource; any
		// other Uri is loaded as given. Both are resized to an imageSize square.
		if (uri != null) {

			request = ImageRequestBuilder.newBuilderWithSource(uri)
					.setResizeOptions(new ResizeOptions(imageSize, imageSize))
					.setProgressiveRenderingEnabled(true)
                    .build();
		} else {

			request = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.icon_addpic_focused)
					.setResizeOptions(new ResizeOptions(imageSize, imageSize))
					.setProgressiveRenderingEnabled(true)
                    .build();
		}
		// Reusing the view's current controller keeps recycled rows from allocating a new
		// controller on each bind.
		imageView.setController(Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setOldController(imageView.getController())
				.setAutoPlayAnimations(true)
				.build());
	}

	public String getItemAt(int position) {

		// Returns null for positions at or past the end; getView itself indexes the list directly.
		return position < paths.size() ? paths.get(position) : null;
	}

	@Override
	public int getCount() {

		return paths.size();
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

		ImageViewHolder holder = null;
		if (convertView == null) {

			holder = new ImageViewHolder();

			convertView = inflater.inflate(R.layout.warehouse_data_item, null);
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.product_view);

			convertView.setTag(holder);
		} else {

			holder = (ImageViewHolder) convertView.getTag();
		}

		// 获得该条目的图片路径
		final String path = paths.get(position);

		// 设置条目图片
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
		holder.image.setLayoutParams(params);
		if (path.equals("ADD_ONE")) {
			loadImage(holder.image, null);
		} else {
			File file = new File(path);
			loadImage(holder.image, Uri.fromFile(file));
		}

		return convertView;
	}

	class ImageViewHolder {

		SimpleDraweeView image;
	}
}
