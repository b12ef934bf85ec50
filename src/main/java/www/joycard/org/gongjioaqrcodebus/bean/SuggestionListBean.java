/*
 * Holds the reply code and message, plus one DataBean per submitted suggestion with its id, text
 * and creation time, all as strings.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

/**
 * The user's submitted suggestions (Urls.BACK_LIST).
 */
public class SuggestionListBean {
    private String code;
    private String message;
    /**
     * Null if the reply carried no data array, so callers should check before iterating.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String SUGGESTION_ID;
        private String ADVICE;
        private String CREATETIME;

        public String getSUGGESTION_ID() {
            return SUGGESTION_ID;
        }

        public String getADVICE() {
            return ADVICE;
        }

        public String getCREATETIME() {
            return CREATETIME;
        }
    }
}
