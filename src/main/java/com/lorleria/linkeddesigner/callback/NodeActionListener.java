package com.lorleria.linkeddesigner.callback;

import java.util.Date;

/**
 * Actions on the payment nodes of a project timeline (adapters.TimelineAdapter).
 */
public interface NodeActionListener {
    /**
     * Add and update pass the node's date range; the other actions pass only its position.
     */
    void onAddClick(int position, Date startDate, Date endDate);

    void onUpdateClick(int position, Date startDate, Date endDate);

    void onUpdateAddClick(int position);

    void onDeleteClick(int position);

    void onDeleteAddClick(int position);

    void onConfirmClick(int position);
}
