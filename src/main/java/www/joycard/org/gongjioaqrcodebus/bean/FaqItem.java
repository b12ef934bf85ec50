package www.joycard.org.gongjioaqrcodebus.bean;

/**
 * One question and answer of a FAQ list; selected (expanded) is kept on the client only.
 */
public class FaqItem {
    private String PROBLEM;
    private String ANSWER;
    private transient boolean selected;

    public String getPROBLEM() {
        return PROBLEM;
    }

    public String getANSWER() {
        return ANSWER;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
