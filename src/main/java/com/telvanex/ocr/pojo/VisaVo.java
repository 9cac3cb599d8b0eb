/*
 * Holds one recognised document's text fields, filled all at once by a single 24-argument
 * constructor and changeable afterwards through setters. Every field is a String, including counts
 * such as stayDays and roundTrip and the isCopy flag, and nothing here parses, validates or
 * derives one field from another. The inherited image paths are not constructor arguments, so they
 * stay null until their setters run. There is no toString override, so printing an instance gives
 * only Object's class name and hash.
 */
package com.telvanex.ocr.pojo;

/**
 * visa对象
 */
public class VisaVo extends BaseOcrCertificate {
    /**
     * mrz is a separate value from mrz1 and mrz2. The constructor and setters store each of the
     * three as passed and never split one into the others or join them.
     */
    private String mrz;
    private String nativeName; // 汉字姓名
    private String englishName; // 拼音姓名
    private String sex;
    private String birthday;
    private String indate; // 申请日期
    private String issuedCountryCode; // 签发国家代码
    private String englishLastName; // 英文姓 lastName
    private String englishFirstName; // 英文名 firstName
    private String mrz1;
    private String mrz2;
    private String nationalityCode; // 国籍代码
    /**
     * certificateNo and passportNo are both kept. Neither is copied into the other, so a caller
     * must pick the one it needs.
     */
    private String certificateNo; // 证件号码
    private String passportNo;
    private String issuedPlaceCode; // 签发地点代码
    /**
     * indate, issuedDate, visitDate and departureDate are raw strings. Nothing checks that they
     * parse or that, say, departureDate falls after visitDate.
     */
    private String issuedDate; // 签发日期
    private String note; // 备注
    private String roundTrip; // 往返次数
    private String resideReason; // 居住事由
    private String visitDate; // 访问日期
    private String departureDate; // 离开日期
    /**
     * stayDays is text, so arithmetic needs Integer.parseInt by the caller. That call throws
     * NumberFormatException on a blank or non-digit value, for example "30 days".
     */
    private String stayDays; // 居留日数
    private String visaType; // 签证类型
    /**
     * Because this flag is a String, a test reads "1".equals(getIsCopy()) rather than a boolean
     * check. That test is false for null, for "0" and for any other text.
     */
    private String isCopy; // 是否影印页 0 非影印页 1 影印页

    /**
     * Because this is the only constructor, Java supplies no no-argument one, so every instance
     * needs all 24 values in this exact order. Each parameter is a String, so two swapped
     * arguments still compile. Passing passportNo in the certificateNo slot, for example, stores
     * it where getCertificateNo returns it. The inherited path fields are not touched here.
     */
    public VisaVo(String mrz, String nativeName, String englishName, String sex, String birthday, String indate, String issuedCountryCode, String englishLastName, String englishFirstName, String mrz1, String mrz2, String nationalityCode, String certificateNo, String passportNo, String issuedPlaceCode, String issuedDate, String note, String roundTrip, String resideReason, String visitDate, String departureDate, String stayDays, String visaType, String isCopy) {
        this.mrz = mrz;
        this.nativeName = nativeName;
        this.englishName = englishName;
        this.sex = sex;
        this.birthday = birthday;
        this.indate = indate;
        this.issuedCountryCode = issuedCountryCode;
        this.englishLastName = englishLastName;
        this.englishFirstName = englishFirstName;
        this.mrz1 = mrz1;
        this.mrz2 = mrz2;
        this.nationalityCode = nationalityCode;
        this.certificateNo = certificateNo;
        this.passportNo = passportNo;
        this.issuedPlaceCode = issuedPlaceCode;
        this.issuedDate = issuedDate;
        this.note = note;
        this.roundTrip = roundTrip;
        this.resideReason = resideReason;
        this.visitDate = visitDate;
        this.departureDate = departureDate;
        this.stayDays = stayDays;
        this.visaType = visaType;
        this.isCopy = isCopy;
    }

    public String getMrz() {
        return mrz;
    }

    public void setMrz(String mrz) {
        this.mrz = mrz;
    }

    public String getNativeName() {
        return nativeName;
    }

    public void setNativeName(String nativeName) {
        this.nativeName = nativeName;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIndate() {
        return indate;
    }

    public void setIndate(String indate) {
        this.indate = indate;
    }

    public String getIssuedCountryCode() {
        return issuedCountryCode;
    }

    public void setIssuedCountryCode(String issuedCountryCode) {
        this.issuedCountryCode = issuedCountryCode;
    }

    public String getEnglishLastName() {
        return englishLastName;
    }

    public void setEnglishLastName(String englishLastName) {
        this.englishLastName = englishLastName;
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

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getPassportNo() {
        return passportNo;
    }

    public void setPassportNo(String passportNo) {
        this.passportNo = passportNo;
    }

    public String getIssuedPlaceCode() {
        return issuedPlaceCode;
    }

    public void setIssuedPlaceCode(String issuedPlaceCode) {
        this.issuedPlaceCode = issuedPlaceCode;
    }

    public String getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRoundTrip() {
        return roundTrip;
    }

    public void setRoundTrip(String roundTrip) {
        this.roundTrip = roundTrip;
    }

    public String getResideReason() {
        return resideReason;
    }

    public void setResideReason(String resideReason) {
        this.resideReason = resideReason;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getStayDays() {
        return stayDays;
    }

    public void setStayDays(String stayDays) {
        this.stayDays = stayDays;
    }

    public String getVisaType() {
        return visaType;
    }

    public void setVisaType(String visaType) {
        this.visaType = visaType;
    }

    public String getIsCopy() {
        return isCopy;
    }

    public void setIsCopy(String isCopy) {
        this.isCopy = isCopy;
    }
}
