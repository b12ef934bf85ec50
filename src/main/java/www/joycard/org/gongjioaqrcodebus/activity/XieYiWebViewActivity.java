package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.webkit.WebView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 协议页面：ProtocolActivity chosen by the int extra "type". Type 1 is the user protocol and 2 the
 * privacy policy, the two pages ProtocolActivity shows itself. Every other type (3 to 5 the
 * e-account agreements, 6 the real-name agreement, 7 the points rules, 8 the face agreement, 9 the
 * face-ride guide) has its own page at "protocol/AppPreview/" + type.
 */
public class XieYiWebViewActivity extends ProtocolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            getIntent().putExtra("item", "protocol");
        }
        super.onCreate(savedInstanceState);
        if (type > 2) {
            ((WebView) findViewById(R.id.wv)).loadUrl(Urls.BASE_URL + "protocol/AppPreview/" + type);
        }
    }
}
