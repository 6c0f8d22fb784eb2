package com.lorleria.linkeddesigner.callback;

/**
 * Answers of the sort panel (util.SortOrderPanel).
 */
public interface SortSelectListener {
    /**
     * order is the chosen sort as a single string.
     */
    void onSelected(String order);

    void onCancel();
}
