package com.lorleria.linkeddesigner.callback;

/**
 * A tap on the image at a position.
 */
public interface ImageClickListener {
    /**
     * position is the index of the tapped image.
     */
    void onImageClick(int position);
}
