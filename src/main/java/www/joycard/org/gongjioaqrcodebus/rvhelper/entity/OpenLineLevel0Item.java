package www.joycard.org.gongjioaqrcodebus.rvhelper.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import www.joycard.org.gongjioaqrcodebus.rvhelper.ExpandableOpenLinesItemAdapter;

/**
 * 开通线路分组：一个公交公司，子项为其线路
 */
public class OpenLineLevel0Item extends AbstractExpandableItem<OpenLineLevel1Item> implements MultiItemEntity {

    public String company;

    public OpenLineLevel0Item(String company) {
        this.company = company;
    }

    @Override
    public int getItemType() {
        return ExpandableOpenLinesItemAdapter.TYPE_LEVEL_0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
