/*
 * Holds one card reading's ten text fields alongside the image paths inherited from
 * BaseOcrCertificate. Every value is a String stored as given, an unset value stays null, and no
 * accessor converts or validates anything. toString prints the ten fields in declaration order and
 * omits the inherited paths.
 */
package com.telvanex.ocr.pojo;

/**
 * @Classname TaiwanPassCard
 */
public class TaiwanPassCard extends BaseOcrCertificate {

    private String reserve;//Reserved
    private String chineseName;//Chinese Name
    private String englishName;//English Name
    private String dateOfBirth;//Date of Birth
    private String sex;//Sex
    private String theLimitsToValidityOfTheDocument;//The Limits To Validity of the Document
    private String placeOfIssue;//Place Of Issue
    /**
     * Unlike the other card classes, which use iDNumber, this class keeps its number in
     * identificationNumber. Code that reads the number from several card types must call a
     * different getter here.
     */
    private String identificationNumber;//Identification Number
    /**
     * This is text, not a count. A value such as 2 stays the string "2" and must be parsed before
     * any arithmetic.
     */
    private String issuingTimes;//Issuing Times
    private String issuingAuthority;//Issuing Authority

    /**
     * Produces name='value' pairs joined by commas. With only chineseName set, for example, it
     * gives TaiwanPassCard{reserve='null', chineseName='…', …} with null for every other field.
     */
    @Override
    public String toString() {
        return "TaiwanPassCard{" +
                "reserve='" + reserve + '\'' +
                ", chineseName='" + chineseName + '\'' +
                ", englishName='" + englishName + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", sex='" + sex + '\'' +
                ", theLimitsToValidityOfTheDocument='" + theLimitsToValidityOfTheDocument + '\'' +
                ", placeOfIssue='" + placeOfIssue + '\'' +
                ", identificationNumber='" + identificationNumber + '\'' +
                ", issuingTimes='" + issuingTimes + '\'' +
                ", issuingAuthority='" + issuingAuthority + '\'' +
                '}';
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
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

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTheLimitsToValidityOfTheDocument() {
        return theLimitsToValidityOfTheDocument;
    }

    public void setTheLimitsToValidityOfTheDocument(String theLimitsToValidityOfTheDocument) {
        this.theLimitsToValidityOfTheDocument = theLimitsToValidityOfTheDocument;
    }

    public String getPlaceOfIssue() {
        return placeOfIssue;
    }

    public void setPlaceOfIssue(String placeOfIssue) {
        this.placeOfIssue = placeOfIssue;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    /**
     * This setter works the same as the multi-line ones: it stores the reference as passed, with
     * no trimming or check.
     */
    public void setIdentificationNumber(String identificationNumber) {this.identificationNumber = identificationNumber;}

    public String getIssuingTimes() {
        return issuingTimes;
    }

    public void setIssuingTimes(String issuingTimes) {
        this.issuingTimes = issuingTimes;
    }

    public String getIssuingAuthority() {
        return issuingAuthority;
    }

    public void setIssuingAuthority(String issuingAuthority) {
        this.issuingAuthority = issuingAuthority;
    }
}
