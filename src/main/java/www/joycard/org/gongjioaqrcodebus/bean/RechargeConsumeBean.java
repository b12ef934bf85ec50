/*
 * Serializable pair of time and money strings. The no-argument constructor leaves both null, and
 * the other sets both.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.io.Serializable;

/**
 * 说明：充消记录
 */
public class RechargeConsumeBean implements Serializable{
    public String time;
    public String money;

    public RechargeConsumeBean() {
    }

    public RechargeConsumeBean(String time, String money) {
        this.time = time;
        this.money = money;
    }
}
