/*
 * Receives the chosen business type together with one of its sub types, or onCancel instead.
 */
package com.lorleria.linkeddesigner.callback;

import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;

/**
 * Answers of the business type panel (util.BusinessTypePanel).
 */
public interface BusinessTypeListener {
    void onSelected(BusinessTypeModel businessType, SubBusinessTypeModel subBusinessType);

    void onCancel();
}
