/*
 * Pairs a JobName string with an isSelected flag. The constructor sets only the name, so
 * isSelected starts false until setSelected is called.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

public class JobBean {
    public String JobName;
    public boolean isSelected;

    public JobBean(String jobName) {
        JobName = jobName;
    }

    public String getJobName() {
        return JobName;
    }

    public void setJobName(String jobName) {
        JobName = jobName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
