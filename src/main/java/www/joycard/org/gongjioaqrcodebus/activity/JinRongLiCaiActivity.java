/*
 * A WebView screen with JavaScript and file access turned on. It loads one fixed news page from
 * Urls.BASE_URL, and its back button closes the activity.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class JinRongLiCaiActivity extends BaseActivity implements View.OnClickListener{
    private WebView wv_licai;
    private  ImageView licai_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jinrong_licai);
        wv_licai = (WebView) findViewById(R.id.wv_licai);
        licai_back=(ImageView) findViewById(R.id.licai_back);
        licai_back.setOnClickListener(this);

        WebSettings wwebSettings = wv_licai.getSettings();
        wwebSettings.setJavaScriptEnabled(true);
        wwebSettings.setAllowFileAccess(true);
        // The page is chosen by a fixed NEWS_ID query parameter on the previewAppNews path.
        wv_licai.loadUrl(Urls.BASE_URL+"news/previewAppNews?NEWS_ID=5ac164381e7940f8a65fc2836e6a0619");
    }

    /**
     * Only the back image is registered, so any click closes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.licai_back:
                finish();
                break;
        }
    }
}
