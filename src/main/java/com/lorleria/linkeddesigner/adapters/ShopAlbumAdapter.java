/*
 * Binds PersonalizeAlbum records to shop_album_item cells, showing the cover image, the name, the
 * item count, the view count and the collector count. Each cell is inflated once, and its child
 * views are cached in an AlbumItemHolder kept as the view's tag. Every cover is forced to the
 * fixed width and height given to the constructor. The two icon drawables loaded at construction
 * are reused for every cell.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.PersonalizeAlbum;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.util.ArrayList;

public class ShopAlbumAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PersonalizeAlbum> albums = null; // 方案数据
    private LayoutInflater inflater = null; // 视图容器
    /**
     * Loaded once in the constructor and set on every cell, so all cells share the same Drawable
     * instance.
     */
    private Drawable likeDrawable;
    private Drawable collectionDrawable;
    /**
     * Cover size applied to every cell's image view and passed to ImageLoader as the requested
     * size.
     */
    private int itemWidth;
    private int itemHeight;

    public ShopAlbumAdapter(Context context, ArrayList<PersonalizeAlbum> albums, int itemWidth, int itemHeight) {
        this.context = context;
        this.collectionDrawable = this.context.getResources().getDrawable(R.drawable.collection2);
        this.likeDrawable = this.context.getResources().getDrawable(R.drawable.dianzan);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.albums = albums;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 视图容器
    }

    /**
     * Returns null for an index at or past the end instead of throwing; getItem forwards to this.
     */
    public PersonalizeAlbum getAlbum(int index) {
        return index < albums.size() ? albums.get(index) : null;
    }

    public int getCount() {
        return albums.size();
    }

    public Object getItem(int position) {
        return getAlbum(position);
    }

    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        AlbumItemHolder holder;

        if (convertView == null) {
            holder = new AlbumItemHolder();

            convertView = inflater.inflate(R.layout.shop_album_item, null);
            holder.productView = (SimpleDraweeView) convertView.findViewById(R.id.product_view);
            holder.essenceView = (ImageView) convertView.findViewById(R.id.essence_iv);
            holder.countView = (TextView) convertView.findViewById(R.id.count_tv);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.view_tv);
            holder.collectionCountView = (TextView) convertView.findViewById(R.id.collection_tv);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.collectionIcon = (ImageView) convertView.findViewById(R.id.collection_iv);
            holder.coolIcon = (ImageView) convertView.findViewById(R.id.cool_iv);
            holder.releaseIcon = (ImageView) convertView.findViewById(R.id.release_iv);
            holder.releaseView = (TextView) convertView.findViewById(R.id.release_tv);

            // Stored as the tag so that recycled cells skip the findViewById lookups; the else
            // branch reads it back.
            convertView.setTag(holder);
        } else {
            holder = (AlbumItemHolder) convertView.getTag();
        }


        // Indexes the list directly, so position must be below getCount().
        PersonalizeAlbum album = albums.get(position);

        // Hidden on every bind, together with the release icon and text below, so these views
        // never show in this adapter's cells.
        holder.essenceView.setVisibility(View.GONE);
        holder.nameView.setText(album.getName());
        // Appending "" turns each count into a String; a bare int passed to setText would be taken
        // as a string resource id.
        holder.countView.setText(album.getItemCount() + "");
        holder.viewCountView.setText(album.getPageView() + "");
        holder.collectionCountView.setText(album.getCollectorCount() + "");

        // New RelativeLayout params on each bind pin the cover to itemWidth by itemHeight, which
        // requires the cover's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
        holder.productView.setLayoutParams(params);

        // The same width and height are passed to ImageLoader along with the cover URL.
        ImageLoader.loadImage(context, holder.productView, album.getCoverUrl(), this.itemWidth, this.itemHeight,2, 1, false);

        holder.collectionIcon.setBackgroundDrawable(this.collectionDrawable);
        holder.coolIcon.setBackgroundDrawable(this.likeDrawable);
        holder.releaseIcon.setVisibility(View.GONE);
        holder.releaseView.setVisibility(View.GONE);
        return convertView;
    }


    class AlbumItemHolder {
        SimpleDraweeView productView;
        ImageView essenceView;
        TextView countView;
        TextView viewCountView;
        TextView collectionCountView;
        TextView nameView;
        ImageView collectionIcon;
        ImageView coolIcon;
        ImageView releaseIcon;
        TextView releaseView;
    }
}
