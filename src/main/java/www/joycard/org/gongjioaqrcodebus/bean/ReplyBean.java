package www.joycard.org.gongjioaqrcodebus.bean;

/**
 * The answer to one suggestion (Urls.Reply).
 */
public class ReplyBean {
    private String replay;

    public String getReplay() {
        return replay;
    }
}
