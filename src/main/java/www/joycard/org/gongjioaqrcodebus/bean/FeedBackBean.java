/*
 * Carries only the id and creation time of the new suggestion, both null if absent.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

/**
 * Reply to a submitted suggestion (Urls.Back).
 */
public class FeedBackBean {
    private String SUGGESTION_ID;
    private String CREATETIME;

    public String getSUGGESTION_ID() {
        return SUGGESTION_ID;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }
}
