/*
 * Passes every value of the panel in one call, with speed as an int.
 */
package com.lorleria.linkeddesigner.callback;

/**
 * Answers of the filter panel (util.AttributeFilterPanel2).
 */
public interface FilterListener {
    void finishLoadAttributes(String typeValue, String attributeType, String price, String locKey, String locValue,
                              String qualityValue, int speed);

    void onAttributePanelClosed();
}
