/*
 * Only the reply's data array is kept; every DataBean is a plain FaqItem.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

/**
 * One FAQ category (Urls.AskedQuestions): {"code","message","data":[{"PROBLEM","ANSWER"}]}.
 */
public class RefundBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends FaqItem {
    }
}
