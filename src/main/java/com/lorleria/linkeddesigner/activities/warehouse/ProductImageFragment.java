/*
 * Shows one product image in a zoomable ImageView, taking a ShopServiceItem from the "path"
 * argument and loading its image URL with Universal Image Loader. onCreate reads the item and the
 * application context, and onCreateView inflates the layout and calls initViews. initViews
 * attaches a ZoomAttacher at scale 1, starts the download and shows the progress bar until the
 * loader reports success, failure or cancel. The attacher is updated once the bitmap arrives and
 * cleaned up in onDestroy.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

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

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.http.ZoomAttacher;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.ImageLoader;

import java.lang.ref.WeakReference;

public class ProductImageFragment extends Fragment {

    /**
     * Must be present in the arguments, since initViews calls getImageUrl on it.
     */
    private ShopServiceItem item;
    private int width;
    private ZoomAttacher zoomController;

    private WeakReference<ImageView> imageViewRef;
    private ProgressBar progressBar;
    private Context context;

    private void initViews(View view) {
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        this.imageViewRef = new WeakReference<>((ImageView) view.findViewById(R.id.zoomable));
        // The attacher wraps the same ImageView that the loader fills, and it is created before
        // the load so it can be updated when the image lands.
        this.zoomController = new ZoomAttacher(this.imageViewRef.get());
        this.zoomController.setScale(1.0f);
        // The item's URL goes through the app's ImageLoader helper to build a Uri, and its string
        // form is given to the Universal Image Loader singleton.
        Uri imageUrl = ImageLoader.getImageUri(this.context, this.item.getImageUrl(), 1, 1, true);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl.toString(), this.imageViewRef.get(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // The attacher is updated only after the bitmap is in the view; on failure or
                // cancel it is left as it was.
                zoomController.update();
            }

            // Failure and cancel both just hide the progress bar, leaving the view without the
            // image and with no retry.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.item = bundle.getParcelable("path");
            this.width = bundle.getInt("width");
        }
        // The application context is stored here because initViews, run later from onCreateView,
        // needs it to build the image Uri.
        this.context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_preview_product, null, false);
        this.initViews(view);
        return view;
    }

    /**
     * zoomController is assigned in initViews, so this cleanup assumes the view was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.zoomController.cleanup();
    }
}
