/*
 * Shows one bus notice, with its title, date and HTML body taken from the launching intent's
 * title, time and content extras.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;

public class BusInfoDescActivity extends BaseActivity {

    private ImageView about_back;
    private TextView info_title;
    private TextView info_time;
    private TextView info_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businfodesc);
        about_back = (ImageView) findViewById(R.id.about_back);
        about_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//返回
                BusInfoDescActivity.this.finish();
            }
        });
        info_title = (TextView) findViewById(R.id.tv_info_title);
        info_time = (TextView) findViewById(R.id.tv_info_time);
        info_desc = (TextView) findViewById(R.id.tv_info_desc);

        String title = getIntent().getStringExtra("title");
        String time = getIntent().getStringExtra("time");
        // The content extra is rendered through Html.fromHtml, so tags in it become styled text
        // rather than literal markup.
        String content = getIntent().getStringExtra("content");
        info_title.setText(title);
        // The date extra is shown after a fixed "日期：" label.
        info_time.setText("日期："+time);
        info_desc.setText(Html.fromHtml(content));
    }
}
