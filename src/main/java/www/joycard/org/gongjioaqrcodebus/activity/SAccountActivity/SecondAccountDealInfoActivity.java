/*
 * Shows one account transaction passed in as a Map inside the intent's "bundle" extra under "map".
 * onCreate reads the Map before initView, which fills the views from it. initView sets the
 * merchant text, the amount with two decimals, the time, and the type from "drcrf". It also shows
 * a masked card number unless the entry is an account opening.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.DecimalFormat;
import java.util.Map;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;

public class SecondAccountDealInfoActivity extends BaseActivity {

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.tvShopName)
    TextView tvShopName;
    @BindView(R.id.tvDealMoney)
    TextView tvDealMoney;
    @BindView(R.id.tvDealTime)
    TextView tvDealTime;
    @BindView(R.id.rl_CardNo)
    RelativeLayout rlCardNo;
    @BindView(R.id.tvDealType)
    TextView tvDealType;
    @BindView(R.id.tvDealCardNo)
    TextView tvDealCardNo;
    @BindView(R.id.tvDealNo)
    TextView tvDealNo;
    @BindView(R.id.line)
    TextView line;

    /**
     * Transaction record from the caller; initView reads "remark", "amount", "busidate", "drcrf",
     * "cp_medium_id" and "serialno".
     */
    private Map map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_deal_info);
        ButterKnife.bind(this);
        titleName.setText("交易详情");
        // The map must be read before initView runs, since initView dereferences it.
        map = (Map) getIntent().getBundleExtra("bundle").getSerializable("map");
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        String shopName= (String) map.get("remark");
        tvShopName.setText(shopName);
        DecimalFormat df = new DecimalFormat("0.00");
        // amount must be a Double, e.g. 8.5 is shown as "8.50元".
        Double money= (Double) map.get("amount");
        tvDealMoney.setText(df.format(money) + "元");
        tvDealTime.setText(map.get("busidate") + "");
        String dealType = (String) map.get("drcrf");
        // "1" is shown as transfer out and "2" as transfer in, except that a "2" entry whose
        // remark is "开户" (account opening) shows that remark instead; other codes leave the
        // default text.
        if ("1".equals(dealType)) {
            tvDealType.setText("转出");
        } else if ("2".equals(dealType)) {
            if ("开户".equals(shopName)){
                tvDealType.setText(shopName);
            }else {
                tvDealType.setText("转入");
            }
        }
        // Account-opening entries hide the card row and its divider; every other entry shows them.
        if ("开户".equals(shopName)){
            rlCardNo.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else {
            rlCardNo.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            String cp_card_id= (String) map.get("cp_medium_id");
            // Numbers up to four characters are shown whole; longer ones keep the first and last
            // four, e.g. "6222020200001234" becomes "6222****1234".
            if (cp_card_id.length()<=4){
                tvDealCardNo.setText(cp_card_id);
            }else {
                String cp_card_id_start= cp_card_id.substring(0, 4);
                String cp_card_id_end = cp_card_id.substring(cp_card_id.length() - 4, cp_card_id.length());
                tvDealCardNo.setText(cp_card_id_start+"****"+cp_card_id_end);
            }
        }
        tvDealNo.setText( map.get("serialno")+"");
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
