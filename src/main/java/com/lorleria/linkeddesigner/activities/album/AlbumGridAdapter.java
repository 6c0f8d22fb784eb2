/*
 * Adapts a list of album items to a grid of square cells, each imageSize pixels wide and high.
 * getView treats the last position as a special slot. In delete mode that slot shows a resized
 * add-picture drawable with no delete button, and otherwise its image is hidden. Every other cell
 * loads its item's image URL through ImageLoader and, in delete mode, shows a delete button that
 * reports the cell's position to the ImageRemoveListener. Delete mode starts on; setDeleteMode
 * redraws the grid, while setDeleteModeSilently leaves redrawing to the caller.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ImageRemoveListener;
import com.lorleria.linkeddesigner.model.PersonalizeAlbumItem;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.util.ArrayList;

public class AlbumGridAdapter extends BaseAdapter {
    /**
     * Kept in each inflated cell's tag, so a recycled cell's child views are looked up only once,
     * when it is first inflated.
     */
    class ViewHolder {
        SimpleDraweeView image;
        ImageView deleteButton;
        TextView downloadText;
    }

    /**
     * Starts true, so a new grid shows delete buttons and the add tile until setDeleteMode(false)
     * is called.
     */
    private boolean deleteMode = true;
    private Context context;
    private int imageSize;
    private ArrayList<PersonalizeAlbumItem> items = null;

    private ImageRemoveListener listener;
    private LayoutInflater inflater = null;


    public AlbumGridAdapter(Context context, ArrayList<PersonalizeAlbumItem> items, int imageSize, ImageRemoveListener listener) {
        super();

        this.context = context;
        this.imageSize = imageSize;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    /**
     * Loads the bundled add-picture drawable into the last cell, decoded down to an imageSize
     * square. Passing the view's current controller lets Fresco reuse it when the cell is
     * recycled.
     */
    private void loadResizedImage(SimpleDraweeView draweeView) {
        int targetWidth = imageSize;
        int targetHeight = imageSize;

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.icon_addpic_focused)
                .setResizeOptions(new ResizeOptions(targetWidth, targetHeight))
                .setProgressiveRenderingEnabled(true)
                .build();

        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .setAutoPlayAnimations(true)
                .build());
    }

    /**
     * Returns null for any position at or past the end instead of throwing; getItem relies on
     * this.
     */
    public PersonalizeAlbumItem getItemAt(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    public void setDeleteMode(boolean flag) {
        deleteMode = flag;
        notifyDataSetChanged();
    }

    public void setDeleteModeSilently(boolean flag) {
        // Changes the mode without notifying the grid, so cells keep their old look until
        // something else triggers a redraw.
        deleteMode = flag;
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
        // The id is just the position, so ids shift whenever an item before it is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumGridAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new AlbumGridAdapter.ViewHolder();
            // Inflated without a parent, so the root's XML layout params are not applied; the
            // sizes are set in code below on every bind.
            convertView = inflater.inflate(R.layout.album_data_item, null);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.product_view);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_iv);
            holder.downloadText = (TextView) convertView.findViewById(R.id.down_tv);
            convertView.setTag(holder);
        } else {
            holder = (AlbumGridAdapter.ViewHolder) convertView.getTag();
        }

        PersonalizeAlbumItem item = items.get(position);

        // Both the text and the image are forced to an imageSize square. This assumes their parent
        // is a RelativeLayout, because RelativeLayout.LayoutParams are used.
        holder.downloadText.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(imageSize, imageSize);
        holder.image.setLayoutParams(rlParam);

        holder.downloadText.setVisibility(View.GONE);
        if (deleteMode) {
            holder.image.setVisibility(View.VISIBLE);
            // The last position is the add slot, and its item's URL is never loaded. With 4 items,
            // positions 0–2 show images and position 3 shows the add tile.
            if (position != items.size() - 1) {
                ImageLoader.loadImage(context, holder.image, item.getImageUrl(), imageSize,
                        imageSize, 1, 1, false);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(null);
                // The listener captures this bind's final position, and a recycled cell gets a
                // fresh listener on each bind, so a click always reports the position currently
                // shown.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRemove(position);
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.deleteButton.setOnClickListener(null);
                loadResizedImage(holder.image);
            }
        } else {
            if (position != items.size() - 1) {
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(context, holder.image, item.getImageUrl(), imageSize,
                        imageSize, 1, 1, false);
                holder.deleteButton.setVisibility(View.GONE);
                holder.deleteButton.setOnClickListener(null);
            } else {
                // Outside delete mode the add slot keeps its cell but shows no image and no
                // button.
                holder.image.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.deleteButton.setOnClickListener(null);
            }
        }
        return convertView;
    }
}
