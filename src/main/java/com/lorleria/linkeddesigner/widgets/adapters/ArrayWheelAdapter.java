/*
 * Holds an array of items for a WheelView. The count and the text of each item come straight from
 * the array.
 */
package com.lorleria.linkeddesigner.widgets.adapters;

import android.content.Context;

/**
 * The items a wheel shows, from an array.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        // A null item shows as the text "null".
        return String.valueOf(items[index]);
    }
}
