/*
 * Shows the result of a successful transfer in or out. The title comes from the same static
 * direction value the transfer screen used, and the amount comes from the "money" extra already
 * formatted with two decimals. Both buttons just close the screen.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;

public class SecondAccountChargeSuccessActivity extends BaseActivity {

    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.tvJInE)
    TextView tvJInE;
    @BindView(R.id.llInfo)
    LinearLayout llInfo;
    @BindView(R.id.btnFinish)
    Button btnFinish;
    String fromRuOrChu;
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_charge_success);
        ButterKnife.bind(this);
        // A direction other than "Ru" or "Chu" keeps the layout's default title.
        fromRuOrChu = SecondAccountBackCardInfoActivity.FromRuOrChu;
        if ("Ru".equals(fromRuOrChu)) {
            titleName.setText("转入结果");
        } else if ("Chu".equals(fromRuOrChu)) {
            titleName.setText("转出结果");
        }
        // The amount is shown as sent by the transfer screen, e.g. "12.50", with no further
        // formatting here.
        money = getIntent().getStringExtra("money");
        tvJInE.setText(money);
    }

    @OnClick({R.id.back, R.id.btnFinish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnFinish:
                finish();
                break;
        }
    }
}
