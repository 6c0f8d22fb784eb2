package com.lorleria.linkeddesigner.callback;

/**
 * The price range chosen in the price dialog (util.DialogHelper.showPriceRangeDialog).
 */
public interface PriceRangeListener {
    /**
     * Both bounds arrive as strings; parsing them is left to the receiver.
     */
    void onPriceRangeSelected(String minPrice, String maxPrice);
}
