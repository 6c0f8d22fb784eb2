/*
 * Shows a local image file, named by the "path" argument, in a Fresco ZoomableDraweeView. onCreate
 * reads the path and caps the decode size at a third of the screen in each direction. onCreateView
 * inflates the layout, and initView sets a fit-center hierarchy with a progress bar before
 * attaching the controller from buildController.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import com.facebook.drawee.backends.pipeline.Fresco;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.zoomable.ZoomableDraweeView;

import java.io.File;

public class ZoomableImageFragment2 extends Fragment {

    /**
     * Filesystem path of the image; it must be non-null, since new File(null) throws.
     */
    private String path;
    private ZoomableDraweeView zoomableView;
    private int maxWidth;
    private int maxHeight;

    /**
     * Builds a request for the file at path, decoded no larger than maxWidth × maxHeight and
     * rendered progressively as it decodes.
     */
    private com.facebook.drawee.interfaces.DraweeController buildController() {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                .setResizeOptions(new ResizeOptions(maxWidth, maxHeight))
                .setProgressiveRenderingEnabled(true)
                .build();
        // The view's current controller is handed over for reuse, animated images start playing,
        // and a failed load can be retried by tapping.
        return Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(this.zoomableView.getController()).setAutoPlayAnimations(true).setTapToRetryEnabled(true).build();
    }

    private void initView(View view) {
        // The hierarchy is set before the controller, so the fit-center scaling and the progress
        // bar apply from the first frame.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setProgressBarImage(new ProgressBarDrawable()).build();
        this.zoomableView = (ZoomableDraweeView) view.findViewById(R.id.zoomable);
        this.zoomableView.setHierarchy(hierarchy);
        this.zoomableView.setController(this.buildController());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.path = bundle.getString("path");
        }
        final int[] size = ScreenUtils.getScreenSize(getActivity());
        // For a 1080 × 1920 screen the decode limit is 360 × 640 px.
        this.maxWidth = size[0] / 3;
        this.maxHeight = size[1] / 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_preview_id_card, null, false);
        this.initView(view);
        return view;
    }
}
