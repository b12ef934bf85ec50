/*
 * Shows a fixed guide page from the server in a WebView with JavaScript and file access enabled,
 * and the back icon closes the screen. initView must run before initListener, because the listener
 * is attached to the icon that initView finds.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class UseGuideActivity extends BaseActivity implements View.OnClickListener{
    private WebView wv_guide;
    private ImageView zhinan_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useguide);
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        zhinan_back = (ImageView) findViewById(R.id.zhinan_back);
        wv_guide = (WebView) findViewById(R.id.wv_guide);
        WebSettings webSettings = wv_guide.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // The address is Urls.BASE_URL plus a fixed path and news id.
        wv_guide.loadUrl(Urls.BASE_URL+"news/previewAppNews?NEWS_ID=e3e648b24b824ec8a32c42f93d8553e8");
    }

    private void initListener() {
        zhinan_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled. Other view ids do nothing.
        switch (v.getId()){
            case R.id.zhinan_back:
                finish();
                break;
        }
    }
}
