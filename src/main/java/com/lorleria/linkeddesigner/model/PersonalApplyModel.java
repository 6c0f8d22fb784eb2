/*
 * Holds a name, an identity card number, three image URL strings and a verification message, each
 * behind a plain getter and setter with no checks. The three URL fields are independent; nothing
 * here requires all of them to be present or imposes an order on them.
 */
package com.lorleria.linkeddesigner.model;

public class PersonalApplyModel
{
    private String name;
    private String idCardNo;
    private String idCardImage1Url;
    private String idCardImage2Url;
    private String idCardImage3Url;
    /**
     * Stored as given; this class never sets it itself, so it stays null until a caller does.
     */
    private String verifyMessage;

    public String getIdCardImage1Url()
    {
        return this.idCardImage1Url;
    }

    public void setIdCardImage1Url(String idCardImage1Url)
    {
        this.idCardImage1Url = idCardImage1Url;
    }

    public String getIdCardImage2Url()
    {
        return this.idCardImage2Url;
    }

    public void setIdCardImage2Url(String idCardImage2Url)
    {
        this.idCardImage2Url = idCardImage2Url;
    }

    public String getIdCardImage3Url()
    {
        return this.idCardImage3Url;
    }

    public void setIdCardImage3Url(String idCardImage3Url)
    {
        this.idCardImage3Url = idCardImage3Url;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIdCardNo()
    {
        return this.idCardNo;
    }

    public void setIdCardNo(String idCardNo)
    {
        this.idCardNo = idCardNo;
    }

    public String getVerifyMessage()
    {
        return this.verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage)
    {
        this.verifyMessage = verifyMessage;
    }
}
