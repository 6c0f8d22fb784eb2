package com.lorleria.linkeddesigner.http;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch and double-tap zoom for an ImageView.
 */
public class ZoomAttacher extends PhotoViewAttacher {
    /**
     * The parent constructor hooks zoom handling into the view at once.
     */
    public ZoomAttacher(ImageView imageView) {
        super(imageView);
    }
}
