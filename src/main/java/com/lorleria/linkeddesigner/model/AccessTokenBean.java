package com.lorleria.linkeddesigner.model;

/**
 * Login answer of the authenticate and register calls: the account and its token.
 */
public class AccessTokenBean {
    /**
     * There are no setters, so only reflection such as JSON parsing fills these fields.
     */
    private Account account;
    private String token;

    public Account getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
