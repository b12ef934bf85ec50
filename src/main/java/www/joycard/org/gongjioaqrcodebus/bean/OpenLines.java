/*
 * Groups OpenLineLevel1Item entries by company: each DataBean pairs a company string with its
 * companyList.
 */
package www.joycard.org.gongjioaqrcodebus.bean;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.rvhelper.entity.OpenLineLevel1Item;

/**
 * 开通线路
 */
public class OpenLines{

    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {


        public String company;
        public List<OpenLineLevel1Item> companyList;

    }
}
