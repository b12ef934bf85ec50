/*
 * Shows the stored card balance and a list of records under two tabs, one for recharges and one
 * for card swipes. ButterKnife binds the annotated views once the layout is set. initView then
 * adds the tabs, reads the balance saved under StataticKey.BALANCE in USER_DATA, fills the list
 * with twenty identical sample records and attaches an adapter. Switching tabs replaces the
 * adapter over the same list, and only the boolean flag differs between the tabs.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.adapter.ConsumeRechargeAdpter;
import www.joycard.org.gongjioaqrcodebus.bean.RechargeConsumeBean;
import www.joycard.org.gongjioaqrcodebus.utils.StataticKey;

public class BalanceQueryingActivity extends BaseActivity {

    @BindView(R.id.lv_recharge_consume_record)
    ListView lvRechargeConsumeRecord;

    @BindView(R.id.tab_record)
    TabLayout tabRecord;

    @BindView(R.id.tv_recharge_record)
    TextView tvRechargeRecord;
    @BindView(R.id.tv_consume_record)
    TextView tvConsumeRecord;
    @BindView(R.id.iv_back)
    ImageView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_card_number)
    TextView tvCardNumber;

    /**
     * The same list object is handed to every adapter built in this activity.
     */
    private ArrayList list = new ArrayList();
    SharedPreferences user_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_querying);
        // Must come after setContentView, because binding looks up the annotated ids in the
        // inflated layout.
        ButterKnife.bind(this);
        getApplicationContext();
        user_data = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        initView();
    }

    @Override
    protected void initView() {
        /**
         * 设置tab选中监听
         */
        tabRecord.setTabMode(TabLayout.MODE_FIXED);
        tabRecord.addTab(tabRecord.newTab().setText("充值记录"));
        tabRecord.addTab(tabRecord.newTab().setText("刷卡记录"));
        // The tabs are added before this listener is attached, so it never builds the first
        // adapter; the end of initView sets that one explicitly.
        tabRecord.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0, for recharges, gets flag false, and every other tab gets flag true. Each
                // switch builds a fresh adapter over the same list.
                if (tab.getPosition() == 0) {
                    ConsumeRechargeAdpter adpter = new ConsumeRechargeAdpter(BalanceQueryingActivity.this, BalanceQueryingActivity.this.list, false);
                    lvRechargeConsumeRecord.setAdapter(adpter);
                } else {
                    ConsumeRechargeAdpter adpter = new ConsumeRechargeAdpter(BalanceQueryingActivity.this, BalanceQueryingActivity.this.list, true);
                    lvRechargeConsumeRecord.setAdapter(adpter);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The empty default leaves the balance blank when nothing has been stored.
        String balance = user_data.getString(StataticKey.BALANCE, "");
        tvBalance.setText(balance);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("余额查询");
        // 填充示例记录
        for (int i = 0; i < 20; i++) {
            list.add(new RechargeConsumeBean("2017-10-19 05:09:35", "0.2"));
        }
        // Flag false matches tab 0, which is the selected tab once the tabs are first added.
        ConsumeRechargeAdpter adpter = new ConsumeRechargeAdpter(this, list, false);
        lvRechargeConsumeRecord.setAdapter(adpter);
    }


    /**
     * ButterKnife binds this handler to the back image, and its only case ends the screen through
     * finishActivity.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishActivity();
                break;
        }
    }
}
