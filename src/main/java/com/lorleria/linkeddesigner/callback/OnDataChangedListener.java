package com.lorleria.linkeddesigner.callback;

/**
 * Tells that the data behind a list changed.
 */
public interface OnDataChangedListener {
    /**
     * No argument says what changed.
     */
    void onDataChanged();
}
