/*
 * Shows one of two server pages, chosen by the "item" extra, in a WebView with JavaScript and file
 * access enabled.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class ProtocolActivity extends BaseActivity {
    private WebView webView;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        Intent intent = getIntent();
        String title = intent.getStringExtra("item");
        // Only the exact value "protocol" loads the protocol page; any other value, or a missing
        // extra, loads the conceal page.
        if ("protocol".equals(title))
            url = Urls.BASE_URL+"protocol/AppPreview";
        else
            url = Urls.BASE_URL+"conceal/AppPreview";
        webView = (WebView) findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled because the loaded pages may need scripts to render.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.loadUrl(url);

    }

}
