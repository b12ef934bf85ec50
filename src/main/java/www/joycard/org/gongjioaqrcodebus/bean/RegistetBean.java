/*
 * Holds message, pri, phone, MONEY, code, DEPOSIT and password as public fields, with a getter and
 * setter for each, so values can be read or written either way.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

public class RegistetBean {
    public String message;
    public String pri;
    public String phone;
    public String MONEY;
    /**
     * code is an int, unlike the String code in CommonBean, so it reads 0 when unset.
     */
    public int code;
    public String DEPOSIT;
    public String password;

    /**
     * Arguments follow field declaration order. Six of the seven are Strings, so passing two of
     * them in swapped order still compiles.
     */
    public RegistetBean(String message, String pri, String phone, String MONEY, int code, String DEPOSIT, String password) {
        this.message = message;
        this.pri = pri;
        this.phone = phone;
        this.MONEY = MONEY;
        this.code = code;
        this.DEPOSIT = DEPOSIT;
        this.password = password;
    }

    /**
     * Leaves every string null and code at 0, for filling in through the setters.
     */
    public RegistetBean() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPri() {
        return pri;
    }

    public void setPri(String pri) {
        this.pri = pri;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMONEY() {
        return MONEY;
    }

    public void setMONEY(String MONEY) {
        this.MONEY = MONEY;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDEPOSIT() {
        return DEPOSIT;
    }

    public void setDEPOSIT(String DEPOSIT) {
        this.DEPOSIT = DEPOSIT;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
