/*
 * Opens the address from the "URL" extra in a WebView, with a loading overlay that is hidden when
 * progress reaches 100. Each navigation goes through shouldOverrideUrlLoading: app-launch links go
 * to an external intent and close this screen, a return link closes it, apk links open in a
 * viewer, and anything else loads in place. isUrl keeps the last navigated address so the back key
 * can choose between going back in history and leaving.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;

public class WebActivity extends FragmentActivity {
    private LinearLayout ll_loginprogress;
    /**
     * Read in onCreate before initView, so both the first load and the geolocation check use it.
     */
    private String WEB_URL = "";
    private WebView wv_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WEB_URL = getIntent().getStringExtra("URL");
        initView();
    }

    private void initView() {
        wv_guide = (WebView) findViewById(R.id.wv_guide);
        ll_loginprogress = (LinearLayout) findViewById(R.id.ll_loginprogress);
        // The overlay is shown up front and hidden by onProgressChanged.
        ll_loginprogress.setVisibility(View.VISIBLE);
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = wv_guide.getSettings();
        //Android5.0以上版本，默认禁止mixed模式 ，5.0以下默认允许mixed模式，所以在此进行判断//
        if (Build.VERSION.SDK_INT >= 21) {//android5.0以上系统
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 支付宝扫码
        wv_guide.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书错误时拒绝加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("tag", "访问的url地址：" + url);
                // Saved for the back-key decision in onKeyDown.
                isUrl = url;
                if (parseScheme(url)) {
                    try {
                        // URI_INTENT_SCHEME parses "intent:" strings. Adding BROWSABLE and
                        // clearing the component and selector leaves the system to pick a
                        // browsable activity instead of one named in the URL.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        // Any failure, including having no app that can handle the link, shows a
                        // toast asking the user to install the app.
                        CommonUtil.showToast("请先下载支付宝！", WebActivity.this);
                    }

                } else if (url.contains("hostyaaaa")) {
                    //回跳链接，关闭页面
                    finish();
                } else if (url.contains("alipay_wap_dc.apk")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from loading the URL itself. Pages only load in
                // place through the explicit loadUrl call.
                return true;
            }
        });

        // Consuming every long press turns off the WebView's default long-press handling, such as
        // text selection.
        wv_guide.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);//启用地理定位
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir(
                "database", 0).getParent());//设置定位的数据库路径
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);

        wv_guide.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // The location grant depends on CommonUtil.isSameSite comparing WEB_URL with the
                // requesting origin.
                callback.invoke(origin, CommonUtil.isSameSite(WEB_URL, origin), false);//第二个参数是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    ll_loginprogress.setVisibility(View.GONE);
                }
            }
        });
        wv_guide.loadUrl(WEB_URL);
    }

    /**
     * Starts non-null so onKeyDown can call contains() before any navigation has happened.
     */
    String isUrl = "111";

    /**
     * Returns true only when the URL contains "platformapi/startapp". Every other URL gives false.
     */
    public boolean parseScheme(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        }
        if (url.contains("web-other")) {
        }else {
        }
        return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through history unless the last address contains the starting URL or is an
        // app-launch link. In those cases, and when there is no history, the default handling
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_guide.canGoBack()) {// 表示按返回键
            Log.e("tag", "ursssl:"+isUrl);
            if (isUrl.contains(getIntent().getStringExtra("URL")) || isUrl.contains("platformapi/startapp")){

            }else {
                wv_guide.goBack();// 返回前一个页面
                return true;}
        }
        return super.onKeyDown(keyCode, event);
    }
}
