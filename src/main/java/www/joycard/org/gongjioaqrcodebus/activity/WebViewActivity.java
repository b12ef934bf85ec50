/*
 * Shows a web menu page from the "URL" extra and turns taps on its links into native screens.
 * shouldOverrideUrlLoading matches substrings of each URL. It calls ActivityUtils.startAct with a
 * per-feature index, hands links containing "SSGJ" to WebActivity, and shows a toast for features
 * still in development. It never follows a tapped link in place. Commons.isNetWork decides which
 * branch runs, and a NetWorkStateReceiver is registered for connectivity changes between onResume
 * and onPause.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.ActivityUtils;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.view.NetWorkStateReceiver;

public class WebViewActivity extends BaseActivity{

    private WebView wv_guide;
    private View web_view;
    private RelativeLayout web_rl;
    private String WEB_URL = "";
    NetWorkStateReceiver netWorkStateReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the guide layout. Its header bar and extra view are hidden in initView, so only
        // the WebView shows.
        setContentView(R.layout.activity_useguide);
        WEB_URL = getIntent().getStringExtra("URL");
        initView();
    }

    @Override
    protected void initView() {
        web_rl = (RelativeLayout) findViewById(R.id.web_rl);
        web_view = (View) findViewById(R.id.web_view);
        wv_guide = (WebView) findViewById(R.id.wv_guide);
        web_rl.setVisibility(View.GONE);
        web_view.setVisibility(View.GONE);
        initWebView();

    }

    private void initWebView() {
        WebSettings webSettings = wv_guide.getSettings();
        //Android5.0以上版本，默认禁止mixed模式 ，5.0以下默认允许mixed模式，所以在此进行判断//
        if (Build.VERSION.SDK_INT >= 21) {//android5.0以上系统
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wv_guide.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时拒绝加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("tag", "访问的url地址：" + url);
                // Saved for the back-key decision in onKeyDown.
                isUrl = url;
                if (Commons.isNetWork){
                    // The checks run in order and stop at the first match, so a URL containing
                    // both "smcc" and "zhcz" opens index 0. A URL that matches nothing is ignored
                    // and the page stays as it is.
                    if(url.contains("smcc")){
                        //扫码缴费
                        ActivityUtils.startAct(false, WebViewActivity.this, 0);
                    }else if (url.contains("zhcz")){
                        //自由充值
                        ActivityUtils.startAct(false, WebViewActivity.this, 1);
                    } else if (url.contains("gjhc")){
                        //公交换乘
                        ActivityUtils.startAct(false, WebViewActivity.this, 3);
                    } else if (url.contains("gjwd")){
                        ActivityUtils.startAct(false, WebViewActivity.this, 4);
                    } else if (url.contains("tkcz")){
                        //卡余额充值
                        ActivityUtils.startAct(false, WebViewActivity.this, 6);
                    } else if (url.contains("tkyecx")){
                        //卡余额查询
                        ActivityUtils.startAct(false, WebViewActivity.this, 10);
                    }else if (url.contains("dzgj")){
                        ActivityUtils.startAct(false, WebViewActivity.this, 12);
                    }else if(url.contains("wdcp")){
                        ActivityUtils.startAct(false, WebViewActivity.this, 13);
                    }else if(url.contains("xlzj")){
                        ActivityUtils.startAct(false, WebViewActivity.this, 14);
                    }else if(url.contains("SSGJ")){
                        Intent intent = new Intent(WebViewActivity.this,WebActivity.class);
                        intent.putExtra("URL",url);
                        WebViewActivity.this.startActivity(intent);
                        // After the link is handed to WebActivity, the start page is reloaded
                        // here.
                        view.loadUrl(WEB_URL);
                    }else if(url.contains("bsdt")||url.contains("sjgj")||url.contains("jrlc")||url.contains("hfcz")||url.contains("qyly")){
                        CommonUtil.showToast("此功能正在开发，敬请期待!",WebViewActivity.this);
                    }else if (url.contains("hostyaaaa")){
                        //回跳链接，关闭页面
                        finish();
                    }

                }else {
                    // When offline, a return link still closes the screen. Any other link shows
                    // the connection error and reloads the start page.
                    if (url.contains("hostyaaaa")){
                        //回跳链接，关闭页面
                        finish();
                    }else {
                        CommonUtil.showToast(Commons.connection_error,WebViewActivity.this);
                        wv_guide.loadUrl(WEB_URL);
                    }
                }


                // Returns true for every URL, so the WebView never navigates on a tap by itself.
                return true;
            }
        });
        wv_guide.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming every long press turns off default long-press handling such as text
                // selection.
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
                // As in WebActivity, location is granted only when isSameSite matches WEB_URL with
                // the origin.
                callback.invoke(origin, CommonUtil.isSameSite(WEB_URL, origin), false);//第二个参数是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        wv_guide.loadUrl(WEB_URL);
    }

    /**
     * Starts non-null so onKeyDown can call contains() before any navigation has happened.
     */
    String isUrl = "111";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_guide.canGoBack()) {// 表示按返回键
            Log.e("tag", "ursssl:"+isUrl);
            // If the last link contains the start URL, Back falls through to the default handling
            // and closes the screen, even when there is history.
            if (isUrl.contains(getIntent().getStringExtra("URL"))){

            }else {
                wv_guide.goBack();// 返回前一个页面
                return true;}
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The receiver is created once and reused on every later resume.
        if(netWorkStateReceiver == null){
            netWorkStateReceiver = new NetWorkStateReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onResume and unregistered in onPause, so it only gets broadcasts while the
        // screen is in front. The pair must stay balanced, because unregistering a receiver that
        // is not registered throws.
        registerReceiver(netWorkStateReceiver, filter);
        Log.e("wl", "注册");
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(netWorkStateReceiver);
        Log.e("wl", "注销");
        super.onPause();
    }
}
