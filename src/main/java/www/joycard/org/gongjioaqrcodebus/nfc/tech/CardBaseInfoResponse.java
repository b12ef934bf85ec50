package www.joycard.org.gongjioaqrcodebus.nfc.tech;

import java.util.ArrayList;
import java.util.List;

/**
 * What was read from a card: its number, balance in fen and trade records.
 */
public class CardBaseInfoResponse extends ApduResponse {

    private String cardAsn;
    private String cardAsnId;
    private String balance;
    private final List<Trade> tradeInfo = new ArrayList<Trade>();

    public String getCardAsn() {
        return cardAsn;
    }

    public void setCardAsn(String cardAsn) {
        this.cardAsn = cardAsn;
    }

    public void setCardAsnId(String cardAsnId) {
        this.cardAsnId = cardAsnId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public List<Trade> getTradeInfo() {
        return tradeInfo;
    }

    @Override
    public String toString() {
        return "CardBaseInfoResponse{cardAsn=" + cardAsn + ", cardAsnId=" + cardAsnId
                + ", balance=" + balance + ", tradeInfo=" + tradeInfo + "}";
    }

    /**
     * One trade: date yyyyMMdd, time HHmmss, type ("02" = recharge) and amount in fen.
     */
    public class Trade {

        private String tradeDate;
        private String tradeTime;
        private String tradeType;
        private String tradeMoney;

        public String getTradeDate() {
            return tradeDate;
        }

        public void setTradeDate(String tradeDate) {
            this.tradeDate = tradeDate;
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

        @Override
        public String toString() {
            return "Trade{" + tradeDate + " " + tradeTime + ", type=" + tradeType + ", money=" + tradeMoney + "}";
        }
    }
}
