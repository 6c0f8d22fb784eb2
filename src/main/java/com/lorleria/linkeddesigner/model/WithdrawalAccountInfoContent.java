/*
 * Pairs a list of withdrawal accounts with a primary value held as a String, whereas WalletModel
 * holds its primary as a WithdrawalAccountInfo object. Both fields start null.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

public class WithdrawalAccountInfoContent {
    private ArrayList<WithdrawalAccountInfo> list;
    private String primary;

    public ArrayList<WithdrawalAccountInfo> getList() {
        return list;
    }

    public String getPrimary() {
        return primary;
    }

    public void setList(ArrayList<WithdrawalAccountInfo> list) {
        this.list = list;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }
}
