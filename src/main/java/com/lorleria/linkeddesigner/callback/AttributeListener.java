package com.lorleria.linkeddesigner.callback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Answers of the attribute popup (util.AttributePopup).
 */
public interface AttributeListener {
    void onAttributesSelected(HashMap<String, ArrayList<String>> attributes);

    void onAttributeClosed();
}
