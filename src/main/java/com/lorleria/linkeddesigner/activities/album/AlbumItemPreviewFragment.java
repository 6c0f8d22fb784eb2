/*
 * Shows one shop item's image at full size with pinch zoom and a progress spinner while it loads.
 * onCreate reads the item from the "path" argument and keeps the application context. onCreateView
 * inflates the layout and calls setupViews, which attaches a ZoomAttacher to the image view and
 * starts Universal Image Loader on the URI built by ImageLoader.getImageUri. The load listener
 * hides the spinner on every outcome and, on success, refreshes the zoomer; onDestroy releases the
 * zoomer.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.http.ZoomAttacher;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.lang.ref.WeakReference;

public class AlbumItemPreviewFragment extends Fragment {
    /**
     * A weak reference does not keep the view alive, so get() can return null once the view has
     * been collected.
     */
    private WeakReference<ImageView> previewImage;
    private ProgressBar progressBar;
    private Context context;
    private ShopServiceItem item;
    private String shopId;
    private ZoomAttacher zoomer;

    private void setupViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        previewImage = new WeakReference<>((ImageView) view.findViewById(R.id.zoomable));
        // The zoomer is attached before loading starts, so onLoadingComplete always has a zoomer
        // to update.
        zoomer = new ZoomAttacher(previewImage.get());
        zoomer.setScale(1.0f);
        Uri uri = ImageLoader.getImageUri(context, item.getImageUrl(), 1, 1, true);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri.toString(), previewImage.get(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
                // Called after the bitmap is in the view, so the zoom bounds are recomputed for
                // the new image size.
                zoomer.update();
            }
        });

        // Setting any click listener makes this container clickable, so taps on it are consumed
        // here.
        view.findViewById(R.id.item_detail_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally does nothing.
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            item = bundle.getParcelable("path");
            shopId = bundle.getString("SHOP_ID");
        }
        // The application context outlives the activity, and setupViews later uses it to build the
        // image URI.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_item_preview, null, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        zoomer.cleanup();
    }
}
