package com.lorleria.linkeddesigner.callback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answers of the attribute panel (util.AttributeFilterPanel).
 */
public interface AttributeResultListener {
    /**
     * Each key maps to the list of values chosen under it.
     */
    void onResult(HashMap<String, ArrayList<String>> attributes);

    void onCancel();
}
