package com.lorleria.linkeddesigner.callback;

import java.util.ArrayList;

/**
 * Answers of the format panel (util.ResourceFormatPanel).
 */
public interface FilterResultListener {
    /**
     * All chosen values arrive together as one list.
     */
    void onResult(ArrayList<String> values);

    void onCancel();
}
