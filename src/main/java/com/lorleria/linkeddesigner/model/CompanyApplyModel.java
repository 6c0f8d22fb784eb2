/*
 * Collects a company application as sixteen strings. They cover the name and contact numbers,
 * registration and organization codes, legal person details with an id card number and two id card
 * image URLs, licence and organization code image URLs, a place of incorporation with province,
 * city and district parts, and a verify message. Every method is a getter or setter that stores or
 * returns the string unchanged, with no validation, trimming or cross-field check. Unset fields
 * are null.
 */
package com.lorleria.linkeddesigner.model;

public class CompanyApplyModel {
    private String name;
    private String telephone;
    private String organizationCode;
    private String registrationNo;
    private String legalPerson;
    private String fax;
    /**
     * The image fields hold URL strings only. The class neither loads nor checks them.
     */
    private String businessLicencesImageUrl;
    private String organizationCodeImageUrl;
    /**
     * The id card number and its two image URLs are independent fields. Nothing ties them together
     * or checks the number's format.
     */
    private String legalPersonIdCardNo;
    private String legalPersonIdCardImage1Url;
    private String legalPersonIdCardImage2Url;
    /**
     * placeOfIncorporation and its province, city and district parts are stored separately, and
     * setting one leaves the others unchanged.
     */
    private String placeOfIncorporation;
    private String placeOfIncorporationProvince;
    private String placeOfIncorporationCity;
    private String placeOfIncorporationDistrict;
    /**
     * verifyMessage is a plain string like the rest and is not derived from any other field.
     */
    private String verifyMessage;

    public String getBusinessLicencesImageUrl() {
        return businessLicencesImageUrl;
    }

    public String getFax() {
        return fax;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public String getLegalPersonIdCardImage1Url() {
        return legalPersonIdCardImage1Url;
    }

    public String getLegalPersonIdCardImage2Url() {
        return legalPersonIdCardImage2Url;
    }

    public String getLegalPersonIdCardNo() {
        return legalPersonIdCardNo;
    }

    public String getName() {
        return name;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public String getOrganizationCodeImageUrl() {
        return organizationCodeImageUrl;
    }

    public String getPlaceOfIncorporation() {
        return placeOfIncorporation;
    }

    public String getPlaceOfIncorporationCity() {
        return placeOfIncorporationCity;
    }

    public String getPlaceOfIncorporationDistrict() {
        return placeOfIncorporationDistrict;
    }

    public String getPlaceOfIncorporationProvince() {
        return placeOfIncorporationProvince;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setBusinessLicencesImageUrl(String businessLicencesImageUrl) {
        this.businessLicencesImageUrl = businessLicencesImageUrl;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public void setLegalPersonIdCardImage1Url(String legalPersonIdCardImage1Url) {
        this.legalPersonIdCardImage1Url = legalPersonIdCardImage1Url;
    }

    public void setLegalPersonIdCardImage2Url(String legalPersonIdCardImage2Url) {
        this.legalPersonIdCardImage2Url = legalPersonIdCardImage2Url;
    }

    public void setLegalPersonIdCardNo(String legalPersonIdCardNo) {
        this.legalPersonIdCardNo = legalPersonIdCardNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public void setOrganizationCodeImageUrl(String organizationCodeImageUrl) {
        this.organizationCodeImageUrl = organizationCodeImageUrl;
    }

    public void setPlaceOfIncorporation(String placeOfIncorporation) {
        this.placeOfIncorporation = placeOfIncorporation;
    }

    public void setPlaceOfIncorporationCity(String placeOfIncorporationCity) {
        this.placeOfIncorporationCity = placeOfIncorporationCity;
    }

    public void setPlaceOfIncorporationDistrict(String placeOfIncorporationDistrict) {
        this.placeOfIncorporationDistrict = placeOfIncorporationDistrict;
    }

    public void setPlaceOfIncorporationProvince(String placeOfIncorporationProvince) {
        this.placeOfIncorporationProvince = placeOfIncorporationProvince;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }
}
