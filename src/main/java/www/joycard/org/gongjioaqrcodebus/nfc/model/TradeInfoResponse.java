/*
 * Holds one display row of the trade list. The trade date is split into separate year, month and
 * day strings, followed by the time, type and amount, all kept as text. The three boolean flags
 * start false until a setter marks the row.
 */
package www.joycard.org.gongjioaqrcodebus.nfc.model;

/**
 * One row of the trade list: a trade split into year, month and day, with flags marking the
 * first row of a new year, month or day.
 */
public class TradeInfoResponse {

    private String tradeYear;
    private String tradeMonth;
    private String tradeDay;
    private String tradeTime;
    private String tradeType;
    /**
     * tradeMoney is stored as given, and this class applies no unit or number format to it.
     */
    private String tradeMoney;
    /**
     * Each flag is set on its own, so marking a row as a new year does not mark it as a new month
     * or day. Whoever fills the list must set each flag.
     */
    private boolean year;
    private boolean month;
    private boolean day;

    public String getTradeYear() {
        return tradeYear;
    }

    public void setTradeYear(String tradeYear) {
        this.tradeYear = tradeYear;
    }

    public String getTradeMonth() {
        return tradeMonth;
    }

    public void setTradeMonth(String tradeMonth) {
        this.tradeMonth = tradeMonth;
    }

    public String getTradeDay() {
        return tradeDay;
    }

    public void setTradeDay(String tradeDay) {
        this.tradeDay = tradeDay;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeMoney() {
        return tradeMoney;
    }

    public void setTradeMoney(String tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    public boolean isYear() {
        return year;
    }

    public void setYear(boolean year) {
        this.year = year;
    }

    public boolean isMonth() {
        return month;
    }

    public void setMonth(boolean month) {
        this.month = month;
    }

    public void setDay(boolean day) {
        this.day = day;
    }
}
