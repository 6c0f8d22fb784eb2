/*
 * Write-only body for binding a bank card: the provider code and name, the account number, the
 * account holder's name and the deposit bank. It has setters but no getters, so its values leave
 * the object only when its fields are serialized.
 */
package com.lorleria.linkeddesigner.model;

/**
 * Body of the bind bank card call.
 */
public class NewWithdrawalAccountInfo {
    private String provider;
    private String providerName;
    private String account;
    private String accountName;
    private String depositBank;

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setDepositBank(String depositBank) {
        this.depositBank = depositBank;
    }
}
