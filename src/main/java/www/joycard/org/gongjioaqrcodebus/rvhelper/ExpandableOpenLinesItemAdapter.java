package www.joycard.org.gongjioaqrcodebus.rvhelper;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.OpenLineDetailActivity;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.Utils;
import www.joycard.org.gongjioaqrcodebus.rvhelper.entity.OpenLineLevel0Item;
import www.joycard.org.gongjioaqrcodebus.rvhelper.entity.OpenLineLevel1Item;

/**
 * 已开通线路列表：公交公司可展开收起，线路行的“查看站点”打开线路详情
 */
public class ExpandableOpenLinesItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    private final Context context;

    public ExpandableOpenLinesItemAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        this.context = context;
        addItemType(TYPE_LEVEL_0, R.layout.item_openline_lv0);
        addItemType(TYPE_LEVEL_1, R.layout.item_open_line);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                final OpenLineLevel0Item company = (OpenLineLevel0Item) item;
                helper.setText(R.id.tv_company, company.company)
                        .setImageResource(R.id.iv_arrow, company.isExpanded() ? R.mipmap.sanjiaoup : R.mipmap.sanjiaodown);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = helper.getAdapterPosition();
                        if (company.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                break;
            case TYPE_LEVEL_1:
                final OpenLineLevel1Item line = (OpenLineLevel1Item) item;
                // Only TYPE "1" is single fare; a missing TAKTTIME shows as 暂无.
                helper.setText(R.id.tv_line_name, line.LINENAME)
                        .setText(R.id.tv_lineticket_type, "1".equals(line.TYPE) ? "单票制" : "多票制")
                        .setText(R.id.tv_line_price, Utils.fen2Yuan(line.PRICE) + "元")
                        .setText(R.id.tv_line_startstation, line.STATIONFIRST)
                        .setText(R.id.tv_line_endstation, line.STATIONLAST)
                        .setText(R.id.tv_summer_starttime, "首班" + line.SFIRSTTIME)
                        .setText(R.id.tv_summer_endtime, "末班" + line.SLASTTIME)
                        .setText(R.id.tv_winter_starttime, "首班" + line.FIRSTTIME)
                        .setText(R.id.tv_winter_endtime, "末班" + line.LASTTIME)
                        .setText(R.id.tv_line_frequency, line.TAKTTIME != null ? line.TAKTTIME : "暂无")
                        .setText(R.id.tv_line_stationnum, line.STATIONSUM + "站");
                helper.setOnClickListener(R.id.tv_btn_searchstation, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, OpenLineDetailActivity.class);
                        i.putExtra("lineNo", line.LINENO);
                        context.startActivity(i);
                    }
                });
                break;
        }
    }
}
