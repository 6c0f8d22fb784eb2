/*
 * One page of wallet transactions, where last tells whether this page is the final one.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * One page of wallet transactions.
 */
public class TransactionHistoryContent {
    private ArrayList<TransactionHistoryModel> content;
    private boolean last;

    public ArrayList<TransactionHistoryModel> getContent() {
        return content;
    }

    public boolean isLast() {
        return last;
    }
}
