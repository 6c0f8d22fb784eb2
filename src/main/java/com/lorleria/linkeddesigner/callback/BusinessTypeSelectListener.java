package com.lorleria.linkeddesigner.callback;

/**
 * Answers of the business type popups (util.BusinessTypePopup, util.SubBusinessTypePopup): key, value and text of the choice.
 */
public interface BusinessTypeSelectListener {
    void onBusinessTypeSelected(String key, String value, String text);

    void onTypeClosed();
}
