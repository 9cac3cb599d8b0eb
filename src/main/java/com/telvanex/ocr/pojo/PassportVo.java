package com.telvanex.ocr.pojo;

/**
 * 护照对象
 */
public class PassportVo extends BaseOcrCertificate {
    private String countryCode; // 国家代码
    private String passportNo; // 护照号码
    private String name; // 姓名
    private String lastName; // 姓
    private String middleName; // 名
    private String title; // 称谓
    private String nationality; // 国籍
    private String birthday; // 出生日期
    private String gender; // 性别
    private String birthplace; // 出生地
    private String chinaPassportId; // 中国护照身份号码
    private String placeNumber; // 签发地代码
    private String placeIssue; // 签发地
    private String dateIssue; // 签发日期
    private String dateExp; // 有效期至
    private String specialNotes; // 备注

    public PassportVo(String countryCode, String passportNo, String name, String lastName, String middleName, String title, String nationality, String birthday, String gender, String birthplace, String chinaPassportId, String placeNumber, String placeIssue, String dateIssue, String dateExp, String specialNotes) {
        this.countryCode = countryCode;
        this.passportNo = passportNo;
        this.name = name;
        this.lastName = lastName;
        this.middleName = middleName;
        this.title = title;
        this.nationality = nationality;
        this.birthday = birthday;
        this.gender = gender;
        this.birthplace = birthplace;
        this.chinaPassportId = chinaPassportId;
        this.placeNumber = placeNumber;
        this.placeIssue = placeIssue;
        this.dateIssue = dateIssue;
        this.dateExp = dateExp;
        this.specialNotes = specialNotes;
    }
}
