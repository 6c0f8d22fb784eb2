/*
 * Holds one page's accounts; the list stays null until something fills the field.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

/**
 * One page of sub-accounts.
 */
public class AccountsContent {
    private ArrayList<Account> content;

    public ArrayList<Account> getContent() {
        return content;
    }
}
