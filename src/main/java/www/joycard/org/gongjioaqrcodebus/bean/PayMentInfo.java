/*
 * Holds an upper-case CODE and MESSAGE with a list of ListBean rows.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

public class PayMentInfo {
    public String CODE;
    public String MESSAGE;
    public List<ListBean> list;

    public static class ListBean {
        public String PAYAMT;
        public String PTIME;
        public String STATUS;
        public String CARDSEQ;
        public String PAYTYPE;
        public String PAYNO;
        public String MOBILE;

        /**
         * This seven-argument constructor is ListBean's only constructor, so every row must supply
         * all values. They are taken in field order, from PAYAMT through MOBILE.
         */
        public ListBean(String payAmt, String pTime, String status, String cardSeq, String payType, String payNo, String mobile) {
            PAYAMT = payAmt;
            PTIME = pTime;
            STATUS = status;
            CARDSEQ = cardSeq;
            PAYTYPE = payType;
            PAYNO = payNo;
            MOBILE = mobile;
        }
    }
}
