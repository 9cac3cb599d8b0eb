/*
 * Holds one card reading's text fields alongside the image paths inherited from
 * BaseOcrCertificate. All fifteen fields are Strings stored exactly as given. A field nobody sets
 * stays null, and no accessor trims, parses or checks a value. toString prints the fields in
 * declaration order but leaves out the three inherited paths, so its output never shows which
 * image files go with the values.
 */
package com.telvanex.ocr.pojo;

/**
 * @Classname HongkongAndMacaoPassCard
 */
public class HongkongAndMacaoPassCard extends BaseOcrCertificate{
    private String reserve;//Reserved
    private String iDNumber;//ID Number
    private String chineseName;//Chinese Name
    private String englishName;//English Name
    private String sex;//Sex
    /**
     * The date fields here and below are raw text with no format check. Comparing or sorting them
     * means the caller must parse them first.
     */
    private String dateOfBirth;//Date of Birth
    private String dateOfExpiry;//Date of Expiry
    private String theFamilyNameInEnglish;//The Family Name in English
    private String theGivenNameInEnglish;//The Given Name in English
    /**
     * The lowercase h before KOrMacau is copied into the getter and setter names below. Renaming
     * only one of the three breaks the match between the field and the bean property.
     */
    private String hKOrMacauPermanentIDCardNumber;//HK or Macau Permanent ID Card Number
    private String dateOfIssue;//Date Of Issue
    private String theLimitsToValidityOfTheDocument;//The Limits To Validity of the Document
    private String issuingAuthority;//Issuing Authority
    private String renewalTimes;//The date and times ID Card Renewal
    private String otherName;//Other Name
    /**
     * Joins each field as name='value', separated by commas. A null field prints as sex='null', so
     * an unset value looks the same as the four-letter text null.
     */
    @Override
    public String toString() {
        return "HongkongAndMacaoPassCard{" +
                "reserve='" + reserve + '\'' +
                ", iDNumber='" + iDNumber + '\'' +
                ", chineseName='" + chineseName + '\'' +
                ", englishName='" + englishName + '\'' +
                ", sex='" + sex + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", dateOfExpiry='" + dateOfExpiry + '\'' +
                ", theFamilyNameInEnglish='" + theFamilyNameInEnglish + '\'' +
                ", theGivenNameInEnglish='" + theGivenNameInEnglish + '\'' +
                ", hKOrMacauPermanentIDCardNumber='" + hKOrMacauPermanentIDCardNumber + '\'' +
                ", dateOfIssue='" + dateOfIssue + '\'' +
                ", theLimitsToValidityOfTheDocument='" + theLimitsToValidityOfTheDocument + '\'' +
                ", issuingAuthority='" + issuingAuthority + '\'' +
                ", renewalTimes='" + renewalTimes + '\'' +
                ", otherName='" + otherName + '\'' +
                '}';
    }
    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    /**
     * The lowercase i after get follows the field name. java.beans.Introspector derives the
     * property iDNumber from this getter, whereas a getter named getIDNumber would give IDNumber.
     * Code that binds by property name would then see a different key.
     */
    public String getiDNumber() {
        return iDNumber;
    }

    public void setiDNumber(String iDNumber) {
        this.iDNumber = iDNumber;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public void setDateOfExpiry(String dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public String getTheFamilyNameInEnglish() {
        return theFamilyNameInEnglish;
    }

    public void setTheFamilyNameInEnglish(String theFamilyNameInEnglish) {
        this.theFamilyNameInEnglish = theFamilyNameInEnglish;
    }

    public String getTheGivenNameInEnglish() {
        return theGivenNameInEnglish;
    }

    public void setTheGivenNameInEnglish(String theGivenNameInEnglish) {
        this.theGivenNameInEnglish = theGivenNameInEnglish;
    }

    /**
     * This follows the same rule as getiDNumber. Introspector derives
     * hKOrMacauPermanentIDCardNumber from this name, which matches the field only while the
     * lowercase h stays.
     */
    public String gethKOrMacauPermanentIDCardNumber() {
        return hKOrMacauPermanentIDCardNumber;
    }

    public void sethKOrMacauPermanentIDCardNumber(String hKOrMacauPermanentIDCardNumber) {
        this.hKOrMacauPermanentIDCardNumber = hKOrMacauPermanentIDCardNumber;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public String getTheLimitsToValidityOfTheDocument() {
        return theLimitsToValidityOfTheDocument;
    }

    public void setTheLimitsToValidityOfTheDocument(String theLimitsToValidityOfTheDocument) {
        this.theLimitsToValidityOfTheDocument = theLimitsToValidityOfTheDocument;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }

    public String getRenewalTimes() {
        return renewalTimes;
    }

    public void setRenewalTimes(String renewalTimes) {
        this.renewalTimes = renewalTimes;
    }

    /**
     * toString names every field by hand, with otherName printed last. Any field added to this
     * class must also be added there, or it will not appear in the output.
     */
    public String getOtherName() {return otherName;}
    public void setOtherName(String otherName) {this.otherName = otherName;}


}
