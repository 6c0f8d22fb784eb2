package com.lorleria.linkeddesigner.callback;

/**
 * Answers of the business type popups (util.BusinessTypePopup, util.SubBusinessTypePopup): the popup's key, then the name and value of the choice.
 */
public interface BusinessTypeSelectListener {
    /**
     * key tells the popups apart, so one listener can serve both.
     */
    void onBusinessTypeSelected(String key, String name, String value);

    void onTypeClosed();
}
