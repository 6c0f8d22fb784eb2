/*
 * Supplies rows to an AdapterView, each showing the same fixed image, a business type's name and
 * count, and a tag that is shown only when the type's value is among the stored shop's
 * specialities. The constructor reads those specialities once from AppPreferences, so later
 * changes to the shop are not seen until a new adapter is built. getView reuses rows through
 * MenuViewHolder and calls loadImage for the picture.
 */
package com.lorleria.linkeddesigner.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.Shop;
import com.lorleria.linkeddesigner.util.AppPreferences;

import java.util.ArrayList;

public class BusinessTypeAdapter extends BaseAdapter {

	private ArrayList<BusinessTypeModel> types = null;
	/**
	 * Stays an empty list when no shop is stored or it has no specialities, so the tag check in
	 * getView matches nothing and every tag is hidden.
	 */
	private ArrayList<String> specialities = new ArrayList<String>();

	private LayoutInflater inflater = null;

	private int imageSize = 0;

	public BusinessTypeAdapter(Context context, ArrayList<BusinessTypeModel> types, int imageSize) {

		Shop shop = AppPreferences.getShop(context);
		if (shop != null && shop.getSpecialities() != null) {

			specialities = shop.getSpecialities();
		}
		this.types = types;
		this.imageSize = imageSize;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void loadImage(SimpleDraweeView imageView, int imageId) {

		// Every request uses the same drawable resource, resized to an imageSize square; for
		// example, 120 asks Fresco to decode at about 120x120. Passing the view's current
		// controller as the old one lets a recycled row reuse it instead of building a new one.
		ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(imageId)
				.setResizeOptions(new ResizeOptions(imageSize, imageSize))
				.setProgressiveRenderingEnabled(true)
                .build();
		imageView.setController(Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setOldController(imageView.getController())
				.setAutoPlayAnimations(true)
				.build());
	}

	public BusinessTypeModel getItemAt(int position) {

		// Positions at or past the end give null instead of throwing; for example, with 3 types,
		// position 3 returns null.
		return position < types.size() ? types.get(position) : null;
	}

	@Override
	public int getCount() {

		return types.size();
	}

	@Override
	public Object getItem(int position) {

		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuViewHolder holder = null;
		if (convertView == null) {

			holder = new MenuViewHolder();

			// The row is inflated with no parent, so it takes no layout params from a container;
			// the lint warning for this is suppressed on the method.
			convertView = inflater.inflate(R.layout.warehouse_menu_item, null);
			holder.menuImage = (SimpleDraweeView) convertView.findViewById(R.id.menu_iv);
			holder.backgroundView = convertView.findViewById(R.id.bk_view);
			holder.tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
			holder.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
			holder.numTv = (TextView) convertView.findViewById(R.id.num_tv);

			convertView.setTag(holder);
		} else {

			holder = (MenuViewHolder) convertView.getTag();
		}

		// 获得该条目的业务类型数据
		final BusinessTypeModel type = types.get(position);

		// 设置条目图片
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
		// The image and the background view share one square params object of imageSize pixels. It
		// is set on every bind so recycled rows get it too.
		holder.menuImage.setLayoutParams(params);
		holder.backgroundView.setLayoutParams(params);
		loadImage(holder.menuImage, R.drawable.dengguanggaizao);

		holder.typeTv.setText(type.getName());
		holder.numTv.setText(String.valueOf(type.getCount()));
		boolean found = false;
		// Compares each speciality to the type's value and stops at the first match. A match shows
		// the tag; otherwise the tag is removed from the layout with GONE.
		for (String str : specialities) {

			if (str.equals(type.getValue())) {

				found = true;
				break;
			}
		}
		if (found) {

			holder.tagTv.setVisibility(View.VISIBLE);
		} else {

			holder.tagTv.setVisibility(View.GONE);
		}

		return convertView;
	}

	class MenuViewHolder {

		SimpleDraweeView menuImage;
		View backgroundView;
		TextView tagTv;
		TextView typeTv;
		TextView numTv;
	}
}
