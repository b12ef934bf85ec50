/*
 * Shows the details of one points record that the caller passes in as string extras, with a back
 * button that closes the screen.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;

public class IntegralDetailActivity extends BaseActivity implements View.OnClickListener{
    private ImageView about_back;
    private TextView integraldeal_topnum;
    private TextView integraldeal_type;
    private TextView integraldeal_status;
    private TextView integraldeal_num;
    private TextView integraldeal_time;
    private TextView integral_time;
    private TextView integraldeal_remake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_detail);

        // Extras are read under the fixed keys INTEGRAL, INTEGRAL_TIME, TYPE, REMARK and STATUS. A
        // missing key yields null, and the matching view is left blank.
        Intent intent = getIntent();
        String integral = intent.getStringExtra("INTEGRAL");//积分
        String integraltime = intent.getStringExtra("INTEGRAL_TIME");//积分时间
        String type = intent.getStringExtra("TYPE");//积分类型
        String remark = intent.getStringExtra("REMARK");//积分备注
        String status = intent.getStringExtra("STATUS");//状态
        about_back = (ImageView) findViewById(R.id.about_back);
        integraldeal_topnum = (TextView) findViewById(R.id.tv_integraldeal_topnum);
        integraldeal_type = (TextView) findViewById(R.id.tv_integraldeal_type);
        integraldeal_status = (TextView) findViewById(R.id.tv_integraldeal_status);
        integraldeal_num = (TextView) findViewById(R.id.tv_integraldeal_num);
        integraldeal_time = (TextView) findViewById(R.id.tv_integraldeal_time);
        integral_time = (TextView) findViewById(R.id.tv_integral_time);
        integraldeal_remake = (TextView) findViewById(R.id.tv_integraldeal_remake);
        about_back.setOnClickListener(this);
        // The amount and the time each appear in two views, so both copies are set from the same
        // extra.
        integraldeal_num.setText(integral);
        integraldeal_topnum.setText(integral);
        integraldeal_time.setText(integraltime);
        integral_time.setText(integraltime);
        integraldeal_status.setText(status);
        integraldeal_remake.setText(remark);
        integraldeal_type.setText(type);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.about_back:
                finish();
                break;
        }
    }
}
