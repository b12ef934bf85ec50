/*
 * Shows one server-hosted news page in a WebView, with JavaScript enabled, and closes the screen
 * from a back icon.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class QuanYuTourActivity extends BaseActivity {

    private WebView wv_tour;
    private ImageView licai_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanyu_tour);
        wv_tour = findViewById(R.id.wv_tour);
        licai_back = findViewById(R.id.licai_back);
        licai_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached only to licai_back, so this case always matches and
                // finishes the activity.
                switch (v.getId()){
                    case R.id.licai_back:
                        finish();
                        break;
                }

            }
        });


        WebSettings settings = wv_tour.getSettings();
        settings.setJavaScriptEnabled(true);//设置支持javascript脚本
        settings.setAllowFileAccess(true);//允许访问文件
        // The address is BASE_URL followed by a fixed news preview path with a fixed NEWS_ID query
        // value.
        wv_tour.loadUrl(Urls.BASE_URL + "news/previewAppNews?NEWS_ID=4773a27c15034a0980b7ca1ce716a39e");

    }


}
