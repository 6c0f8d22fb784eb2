package com.lorleria.linkeddesigner.callback;

/**
 * Removal of the image at a position.
 */
public interface ImageRemoveListener {
    /**
     * position is the index of the image to remove.
     */
    void onRemove(int position);
}
