/*
 * Holds four independent strings, account, accountName, depositBank and provider, exposed through
 * plain accessors. Nothing validates, trims, formats or links them, so any may be null or empty
 * until a caller sets it.
 */
package com.lorleria.linkeddesigner.model;

public class PaymentInfo
{
    private String account;

    private String accountName;

    private String depositBank;

    private String provider;

    public String getAccount()
    {
        return this.account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public String getAccountName()
    {
        return this.accountName;
    }

    public void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public String getDepositBank()
    {
        return this.depositBank;
    }

    public void setDepositBank(String depositBank)
    {
        this.depositBank = depositBank;
    }

    public String getProvider()
    {
        return this.provider;
    }

    public void setProvider(String provider)
    {
        this.provider = provider;
    }

}
