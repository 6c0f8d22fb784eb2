/*
 * Receives every filter choice in one call: type and value pairs for city, attribute, project city
 * and order, plus price, a product attribute, service values and two award flags.
 */
package com.lorleria.linkeddesigner.callback;

import java.util.ArrayList;

/**
 * Answers of the filter view (util.AttributeFilterView).
 */
public interface AttributeSelectListener {
    void onAttributeSelect(String cityType, String cityValue, String attributeType, String attributeValue,
                           String priceValue, String projectCityType, String projectCityValue, String productAttrValue,
                           String orderAttrType, String orderAttrValue, ArrayList<String> serviceValues,
                           boolean isAward, boolean isItemAward);

    void onAttributeClose();
}
