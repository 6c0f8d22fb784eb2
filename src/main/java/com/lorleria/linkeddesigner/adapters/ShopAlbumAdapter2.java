/*
 * Binds each ShopAlbum in the given list to a shop_album_item row, reusing the row view the list
 * passes back. Positions index straight into the list, which the adapter keeps as given. A caller
 * that changes the list must call notifyDataSetChanged.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.ShopAlbum;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.util.ArrayList;

/**
 * List of a shop's albums with their cover, name and counts, a badge for an awarded album and
 * whether it is published; every cover is sized to the width and height given to the constructor.
 */
public class ShopAlbumAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<ShopAlbum> albums;
    private LayoutInflater inflater;
    /**
     * Pixel size shared by every cover: the view is laid out at it, and the image loader is asked
     * for it.
     */
    private int itemWidth;
    private int itemHeight;

    public ShopAlbumAdapter2(Context context, ArrayList<ShopAlbum> albums, int itemWidth, int itemHeight) {
        this.context = context;
        this.albums = albums;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_album_item, null);
        }
        ShopAlbum album = albums.get(position);
        SimpleDraweeView coverView = (SimpleDraweeView) convertView.findViewById(R.id.product_view);
        // New layout params are set on every bind, so a recycled row takes this size whatever its
        // layout gave the view.
        coverView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        ImageLoader.loadImage(context, coverView, album.getCoverUrl(), itemWidth, itemHeight, 2, 1, false);
        // A null or empty tag list means no badge, and GONE also frees the badge's space.
        boolean awarded = album.getAwardTags() != null && !album.getAwardTags().isEmpty();
        convertView.findViewById(R.id.essence_iv).setVisibility(awarded ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(album.getName());
        ((TextView) convertView.findViewById(R.id.count_tv)).setText(album.getItemCount() + "");
        ((TextView) convertView.findViewById(R.id.view_tv)).setText(album.getPageView() + "");
        ((TextView) convertView.findViewById(R.id.collection_tv)).setText(album.getCollectorCount() + "");
        // State 1 is published and 0 a draft, as the state filter sends them.
        ((TextView) convertView.findViewById(R.id.release_tv)).setText(album.getState() == 1 ? "已发布" : "未发布");
        ((ImageView) convertView.findViewById(R.id.release_iv)).setVisibility(View.VISIBLE);
        return convertView;
    }
}
