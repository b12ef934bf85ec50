/*
 * Holds nine strings: USER_PHONE, AMOUNT, DEPOSIT, IS_PAY, LOGICAL_CARD, QR_CODE, code, message
 * and sbsessionid.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

public class LoginBean {

    public String USER_PHONE;
    public String AMOUNT;
    public String DEPOSIT;
    public String IS_PAY;
    public String LOGICAL_CARD;
    public String QR_CODE;
    public String code;
    public String message;
    public String sbsessionid;

    @Override
    public String toString() {
        // Labels USER_PHONE as USER_NAME and QR_CODE as QR_code, so the printed keys differ from
        // the field names.
        return "LoginBean{" +
                "USER_NAME='" + USER_PHONE + '\'' +
                ", AMOUNT='" + AMOUNT + '\'' +
                ", DEPOSIT='" + DEPOSIT + '\'' +
                ", IS_PAY='" + IS_PAY + '\'' +
                ", LOGICAL_CARD='" + LOGICAL_CARD + '\'' +
                ", QR_code='" + QR_CODE + '\'' +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", sbsessionid='" + sbsessionid + '\'' +
                '}';
    }
}
