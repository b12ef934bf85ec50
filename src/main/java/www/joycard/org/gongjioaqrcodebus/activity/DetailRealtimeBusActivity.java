/*
 * Shows one real-time bus record handed over as string extras on the launching Intent: line, start
 * and end stations, first and last times, benzhan, xiayizhan, an IOSTATUS code and a time. Every
 * view is bound and filled once in onCreate. After that, the only behaviour is that the back image
 * closes the screen.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;

public class DetailRealtimeBusActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView start_end_station;
    private TextView start_end_time;
    private TextView benzhan;
    private TextView xiayizhan;
    private TextView busdesc;
    private TextView tv_line;
    private LinearLayout ll_xiayizhan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_realtimebus);
        back = (ImageView) findViewById(R.id.back);
        start_end_station = (TextView) findViewById(R.id.tv_start_end_station);
        start_end_time = (TextView) findViewById(R.id.tv_start_end_tiem);
        benzhan = (TextView) findViewById(R.id.tv_benzhan);
        xiayizhan = (TextView) findViewById(R.id.tv_xiayizhan);
        busdesc = (TextView) findViewById(R.id.tv_busdesc);
        tv_line = (TextView) findViewById(R.id.tv_line);
        ll_xiayizhan = (LinearLayout) findViewById(R.id.ll_xiayizhan);

        String line = getIntent().getStringExtra("LINE");
        String startStation = getIntent().getStringExtra("startStation");
        String endStation = getIntent().getStringExtra("endStation");
        String firstendTime = getIntent().getStringExtra("start_end_time");
        String benzhanStation = getIntent().getStringExtra("benzhan");
        String xiayizhanStation = getIntent().getStringExtra("xiayizhan");
        String IOSTATUS = getIntent().getStringExtra("IOSTATUS");//1,2
        String time = getIntent().getStringExtra("time");
        // Without a time extra the description line is hidden, so none of the texts written into
        // busdesc below are visible.
        if (time == null) {
            busdesc.setVisibility(View.GONE);
        }
        tv_line.setText(line + "路");
        start_end_station.setText(startStation + "-->" + endStation);
        start_end_time.setText("首末班车：" + firstendTime);
        benzhan.setText(benzhanStation);
        // An empty or missing xiayizhan means there is no next station. Its row is hidden and the
        // description uses the terminal-arrival wording; otherwise IOSTATUS picks the wording.
        if (TextUtils.isEmpty(xiayizhanStation)) {
            ll_xiayizhan.setVisibility(View.GONE);
            busdesc.setText("车辆于" + time + "进入本车的终点站");
        } else {
            ll_xiayizhan.setVisibility(View.VISIBLE);
            xiayizhan.setText(xiayizhanStation);
            // IOSTATUS "1" gives the entered-station wording and "2" the left-station wording. Any
            // other value, or none, leaves busdesc with the text it already had from the layout.
            if ("1".equals(IOSTATUS)) {
                busdesc.setText("车辆于" + time + "进入本车站");
            }
            if ("2".equals(IOSTATUS)) {
                busdesc.setText("车辆于" + time + "离开本站");
            }
        }
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
