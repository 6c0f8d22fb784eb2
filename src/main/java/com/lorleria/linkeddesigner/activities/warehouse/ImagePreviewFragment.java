/*
 * Shows one preview image for a paging position. onCreate reads the image URL, an optional video
 * path and the item's index from the fragment arguments, and onCreateView inflates the layout and
 * passes it to loadImage. loadImage shows the play icon only when a video path was supplied, sizes
 * the image to the screen width at a 4:3 height, and reports taps back to the listener given to
 * setCallback, passing the stored index.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ImageClickListener;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;

public class ImagePreviewFragment extends Fragment {

    private String imageUrl;
    private Context context;
    private String videoPath;
    private int currentIndex;
    /**
     * Has to be set through setCallback before the image can be tapped, because the click handler
     * calls it directly.
     */
    private ImageClickListener callback;

    public void setCallback(ImageClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            imageUrl = args.getString("REAL_URL");
            videoPath = args.getString("VIDEO_PATH");
            // Defaults to 0 when the argument is absent, as Bundle.getInt does.
            currentIndex = args.getInt("CURRENT_INDEX");
        }
        // Holds the application context, which loadImage passes to the image loader.
        context = getActivity().getApplicationContext();
    }

    private void loadImage(View view) {
        if (videoPath != null) {
            view.findViewById(R.id.playIv).setVisibility(View.VISIBLE);
        }
        // Example: a screen width of 1080 gives a requested height of 1080 / 4 * 3 = 810.
        int screenWidth =
                ScreenUtils.getScreenSize(
                        getActivity())[0];
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.iconView);
        ImageLoader.loadImage(context, imageView,
                imageUrl,
            screenWidth,
                (int) (screenWidth / 4f * 3), 4, 3, false);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onImageClick(currentIndex);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dmt_dh_preview, null, false);
        loadImage(view);
        return view;
    }
}
