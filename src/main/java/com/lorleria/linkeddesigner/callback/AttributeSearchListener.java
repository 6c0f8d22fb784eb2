package com.lorleria.linkeddesigner.callback;

/**
 * Answers of the order and state popup (util.OrderSortPopup): the popup's tag and the chosen value.
 */
public interface AttributeSearchListener {
    /**
     * name tells which popup answered, so one listener can serve several.
     */
    void onOrderSelected(String name, String value);

    void onOrderClosed();
}
