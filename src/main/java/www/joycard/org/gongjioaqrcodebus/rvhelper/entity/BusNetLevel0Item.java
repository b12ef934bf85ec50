package www.joycard.org.gongjioaqrcodebus.rvhelper.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import www.joycard.org.gongjioaqrcodebus.rvhelper.ExpandableBusNetItemAdapter;

/**
 * 网点分组：一个区域，子项为该区域的网点
 */
public class BusNetLevel0Item extends AbstractExpandableItem<BusNetLevel1Item> implements MultiItemEntity {

    public String area;

    public BusNetLevel0Item(String area) {
        this.area = area;
    }

    @Override
    public int getItemType() {
        return ExpandableBusNetItemAdapter.TYPE_LEVEL_0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
