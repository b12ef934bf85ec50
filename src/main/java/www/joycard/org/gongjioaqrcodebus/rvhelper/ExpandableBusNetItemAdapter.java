package www.joycard.org.gongjioaqrcodebus.rvhelper;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.DituActivity;
import www.joycard.org.gongjioaqrcodebus.rvhelper.entity.BusNetLevel0Item;
import www.joycard.org.gongjioaqrcodebus.rvhelper.entity.BusNetLevel1Item;

/**
 * 公交网点列表：区域可展开收起，点击网点在地图上显示
 */
public class ExpandableBusNetItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    private final Context context;

    public ExpandableBusNetItemAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        this.context = context;
        addItemType(TYPE_LEVEL_0, R.layout.item_busnet_lv0);
        addItemType(TYPE_LEVEL_1, R.layout.item_busnet_lv1);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                final BusNetLevel0Item area = (BusNetLevel0Item) item;
                helper.setText(R.id.tv_area, area.area)
                        .setImageResource(R.id.iv_arrow, area.isExpanded() ? R.mipmap.sanjiaoup : R.mipmap.sanjiaodown);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = helper.getAdapterPosition();
                        if (area.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                break;
            case TYPE_LEVEL_1:
                final BusNetLevel1Item point = (BusNetLevel1Item) item;
                helper.setText(R.id.tv_name, point.NAME)
                        .setText(R.id.tv_address, "地址：" + point.SITE)
                        .setText(R.id.tv_tel, "电话：" + (point.TEL == null ? "暂无" : point.TEL))
                        .setText(R.id.tv_time, point.WEEK + " " + point.MORNING + " " + point.AFTERNOON);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DituActivity.class);
                        intent.putExtra("LATITUDE", point.LATITUDE);
                        intent.putExtra("LONGITUDE", point.LONGITUDE);
                        intent.putExtra("NAME", point.NAME);
                        intent.putExtra("ADDRESS", point.SITE);
                        intent.putExtra("PHONE", point.TEL);
                        intent.putExtra("WEEK", point.WEEK);
                        intent.putExtra("MORNING", point.MORNING);
                        intent.putExtra("AFTERNOON", point.AFTERNOON);
                        intent.putExtra("TYPE", point.TYPE);
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }
}
