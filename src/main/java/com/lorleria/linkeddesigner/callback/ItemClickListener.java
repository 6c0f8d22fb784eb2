package com.lorleria.linkeddesigner.callback;

/**
 * A tap on the item at a position.
 */
public interface ItemClickListener {
    /**
     * position is the index of the tapped item.
     */
    void onItemClick(int position);
}
