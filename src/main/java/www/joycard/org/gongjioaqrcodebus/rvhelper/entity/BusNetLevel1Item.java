package www.joycard.org.gongjioaqrcodebus.rvhelper.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import www.joycard.org.gongjioaqrcodebus.bean.NetPoint;
import www.joycard.org.gongjioaqrcodebus.rvhelper.ExpandableBusNetItemAdapter;

/**
 * 网点：Gson fills the inherited outlet fields from an areaList entry of Urls.NETPOINT.
 */
public class BusNetLevel1Item extends NetPoint.DataBean.AreaListBean implements MultiItemEntity {

    @Override
    public int getItemType() {
        return ExpandableBusNetItemAdapter.TYPE_LEVEL_1;
    }
}
