/*
 * Holds one card reading's nineteen text fields alongside the inherited image paths. These include
 * the two raw lines mrz1 and mrz2 and two separately stored document numbers. Every value is a
 * String stored as given, and unset ones stay null. No accessor parses or cross-checks anything,
 * so the two document numbers can disagree without any error. toString prints the nineteen fields
 * in declaration order and leaves out the inherited paths.
 */
package com.telvanex.ocr.pojo;

/**
 * @Classname TaiwanPassCardOutdate
 */
public class TaiwanPassCardOutdate extends BaseOcrCertificate {



    private String typeIdentification;//Type Identification
    /**
     * This number is stored apart from theDocumentNumberFromVIZ below. Setting one never updates
     * the other, so a caller needing one definite number must choose between them or compare them
     * itself.
     */
    private String theDocumentNumberFromMRZ;//The Document Number(from MRZ)
    private String chineseName;//Chinese Name
    private String englishName;//English Name
    private String sex;//Sex
    private String dateOfBirth;//Date of Birth
    private String dateOfExpiry;//Date of Expiry
    private String issuingCountryCode;//Issuing Country Code
    /**
     * englishSurname and englishFirstName are independent of englishName. None of the three is
     * built from the others, so they can hold values that do not agree.
     */
    private String englishSurname;//English Surname
    private String englishFirstName;//English First Name
    /**
     * mrz1 and mrz2 hold whole lines exactly as given. No other field in this class is extracted
     * from them, so a change to either line does not flow into the name, date or number fields.
     */
    private String mrz1;//MRZ1
    private String mrz2;//MRZ2
    private String nationalityCode;//Nationality Code
    private String theDocumentNumberFromVIZ;//The Document Number(from VIZ)
    private String iDNumber;//ID Number
    private String dateOfIssue;//Date Of Issue
    /**
     * This field is spelled issueTimes, while TaiwanPassCard uses issuingTimes. The two classes
     * therefore need different accessors for what looks like the same value, and it is text here
     * too, never a number.
     */
    private String issueTimes;//Issue times
    private String address;//Address
    private String occupationOrTitle;//Occupation or Title

    /**
     * Each pair reads name='value', for example mrz2='null' when that line was never set. The raw
     * lines and the address are printed in full, so the output grows with their length.
     */
    @Override
    public String toString() {
        return "TaiwanPassCardOutdate{" +
                "typeIdentification='" + typeIdentification + '\'' +
                ", theDocumentNumberFromMRZ='" + theDocumentNumberFromMRZ + '\'' +
                ", chineseName='" + chineseName + '\'' +
                ", englishName='" + englishName + '\'' +
                ", sex='" + sex + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", dateOfExpiry='" + dateOfExpiry + '\'' +
                ", issuingCountryCode='" + issuingCountryCode + '\'' +
                ", englishSurname='" + englishSurname + '\'' +
                ", englishFirstName='" + englishFirstName + '\'' +
                ", mrz1='" + mrz1 + '\'' +
                ", mrz2='" + mrz2 + '\'' +
                ", nationalityCode='" + nationalityCode + '\'' +
                ", theDocumentNumberFromVIZ='" + theDocumentNumberFromVIZ + '\'' +
                ", iDNumber='" + iDNumber + '\'' +
                ", dateOfIssue='" + dateOfIssue + '\'' +
                ", issueTimes='" + issueTimes + '\'' +
                ", address='" + address + '\'' +
                ", occupationOrTitle='" + occupationOrTitle + '\'' +
                '}';
    }

    public String getTypeIdentification() {
        return typeIdentification;
    }

    public void setTypeIdentification(String typeIdentification) {
        this.typeIdentification = typeIdentification;
    }

    public String getTheDocumentNumberFromMRZ() {
        return theDocumentNumberFromMRZ;
    }

    public void setTheDocumentNumberFromMRZ(String theDocumentNumberFromMRZ) {
        this.theDocumentNumberFromMRZ = theDocumentNumberFromMRZ;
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

    public String getIssuingCountryCode() {
        return issuingCountryCode;
    }

    public void setIssuingCountryCode(String issuingCountryCode) {
        this.issuingCountryCode = issuingCountryCode;
    }

    public String getEnglishSurname() {
        return englishSurname;
    }

    public void setEnglishSurname(String englishSurname) {
        this.englishSurname = englishSurname;
    }

    public String getEnglishFirstName() {
        return englishFirstName;
    }

    public void setEnglishFirstName(String englishFirstName) {
        this.englishFirstName = englishFirstName;
    }

    public String getMrz1() {
        return mrz1;
    }

    public void setMrz1(String mrz1) {
        this.mrz1 = mrz1;
    }

    public String getMrz2() {
        return mrz2;
    }

    public void setMrz2(String mrz2) {
        this.mrz2 = mrz2;
    }

    public String getNationalityCode() {
        return nationalityCode;
    }

    public void setNationalityCode(String nationalityCode) {
        this.nationalityCode = nationalityCode;
    }

    public String getTheDocumentNumberFromVIZ() {
        return theDocumentNumberFromVIZ;
    }

    public void setTheDocumentNumberFromVIZ(String theDocumentNumberFromVIZ) {
        this.theDocumentNumberFromVIZ = theDocumentNumberFromVIZ;
    }

    /**
     * As in HongkongAndMacaoPassCard, the lowercase i keeps the Introspector property name equal
     * to the field name iDNumber. Renaming the method to getIDNumber would change that property
     * name to IDNumber.
     */
    public String getiDNumber() {
        return iDNumber;
    }

    public void setiDNumber(String iDNumber) {
        this.iDNumber = iDNumber;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public void setDateOfIssue(String dateOfIssue) {
        this.dateOfIssue = dateOfIssue;
    }

    public String getIssueTimes() {
        return issueTimes;
    }

    public void setIssueTimes(String issueTimes) {
        this.issueTimes = issueTimes;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOccupationOrTitle() {
        return occupationOrTitle;
    }

    public void setOccupationOrTitle(String occupationOrTitle) {
        this.occupationOrTitle = occupationOrTitle;
    }
}
