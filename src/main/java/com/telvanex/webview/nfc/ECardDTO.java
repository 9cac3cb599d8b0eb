package com.telvanex.webview.nfc;

/**
 * 电子证照卡信息
 */
public class ECardDTO {
    private String card_id;
    private String card_type;
    private String id_card;
    private String phone_num;
    private String e_name;
    private String child_id;
    private String child_name;
    private String current_address;
    private String primary_address;

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void setE_name(String e_name) {
        this.e_name = e_name;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public void setCurrent_address(String current_address) {
        this.current_address = current_address;
    }

    public void setPrimary_address(String primary_address) {
        this.primary_address = primary_address;
    }

    @Override
    public String toString() {
        return "ECardDTO{" + "card_id='" + card_id + '\''
                + ", card_type='" + card_type + '\''
                + ", id_card='" + id_card + '\''
                + ", phone_num='" + phone_num + '\''
                + ", e_name='" + e_name + '\''
                + ", child_id='" + child_id + '\''
                + ", child_name='" + child_name + '\''
                + ", current_address='" + current_address + '\''
                + ", primary_address='" + primary_address + '\'' + '}';
    }
}
