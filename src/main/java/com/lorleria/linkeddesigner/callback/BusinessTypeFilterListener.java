package com.lorleria.linkeddesigner.callback;

import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.SubBusinessTypeModel;

/**
 * Answers of the business type popup with sub-types (util.BusinessTypeFilterPopup).
 */
public interface BusinessTypeFilterListener {
    void onBusinessTypeSelected(BusinessTypeModel businessType, SubBusinessTypeModel subBusinessType);

    void onTypeClosed();
}
