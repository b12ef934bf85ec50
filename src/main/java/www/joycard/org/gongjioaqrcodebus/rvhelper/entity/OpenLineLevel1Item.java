package www.joycard.org.gongjioaqrcodebus.rvhelper.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import www.joycard.org.gongjioaqrcodebus.rvhelper.ExpandableOpenLinesItemAdapter;

/**
 * 开通线路：one companyList entry of Urls.OpenLines. PRICE is in fen; the S-prefixed times are
 * the summer timetable, FIRSTTIME and LASTTIME the winter one.
 */
public class OpenLineLevel1Item implements MultiItemEntity {

    public String LINENO;
    public String LINENAME;
    public String TYPE;
    public String PRICE;
    public String STATIONFIRST;
    public String STATIONLAST;
    public String SFIRSTTIME;
    public String SLASTTIME;
    public String FIRSTTIME;
    public String LASTTIME;
    public String TAKTTIME;
    public String STATIONSUM;

    @Override
    public int getItemType() {
        return ExpandableOpenLinesItemAdapter.TYPE_LEVEL_1;
    }
}
