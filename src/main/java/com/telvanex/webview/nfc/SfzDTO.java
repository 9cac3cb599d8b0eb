package com.telvanex.webview.nfc;

/**
 * 身份证信息，字段名即传给页面的JSON键
 */
public class SfzDTO {
    private String state;
    private String tagId;
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String identity;
    private String police;
    private String validity;
    private String DNcode;

    public void setState(String state) {
        this.state = state;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setPolice(String police) {
        this.police = police;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setDNcode(String DNcode) {
        this.DNcode = DNcode;
    }

    @Override
    public String toString() {
        return "SfzDTO{" + "state='" + state + '\''
                + ", tagId='" + tagId + '\''
                + ", name='" + name + '\''
                + ", sex='" + sex + '\''
                + ", nation='" + nation + '\''
                + ", birthday='" + birthday + '\''
                + ", address='" + address + '\''
                + ", identity='" + identity + '\''
                + ", police='" + police + '\''
                + ", validity='" + validity + '\''
                + ", DNcode='" + DNcode + '\'' + '}';
    }
}
