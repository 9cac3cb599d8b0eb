/*
 * Stand-in for the yishu ID-card reader SDK's IdentityCard (outside code that cannot be had):
 * the card holder's fields as the decode server answers them (see NFCardReader for the wire format).
 */
package yishu.bluetooth.YSBluetoothCardReader;

public class IdentityCard {
    public String name;
    /** sex code: 1 male, 2 female */
    public int sex;
    /** ethnicity code (GB 3304), e.g. 1 for Han */
    public int ethnicity;
    /** yyyyMMdd */
    public String birth;
    public String address;
    public String cardNo;
}
