/*
 * Opens the address from the "url" extra in a WebView, with the "title" extra shown as the
 * heading. Both the back icon and the back key go to MainActivity and finish this screen instead
 * of stepping back through pages. Page geolocation requests go to a dialog in which allow, deny
 * and cancel each answer the WebView callback. The bridge "ELTAPP" offers only over(), which
 * closes the screen.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;

/**
 * H5页面---启动页
 */
public class WebViewWelcomeActivity extends BaseActivity {
    private String url;
    private String title;

    private TextView tvTitle;
    private WebView wvContent;
    private LinearLayout ll_loginprogress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_wel);

        // WelcomeActivity sends these lower-case keys when the user taps its own advertisement.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        Log.i("okgo", "网址：" + url);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity and then finishes, so this screen is not left on the back
                // stack.
                startActivity(new Intent(WebViewWelcomeActivity.this, MainActivity.class));
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);

        tvTitle.setText(title);
        wvContent = (WebView) findViewById(R.id.wv_guide);
        ll_loginprogress = (LinearLayout) findViewById(R.id.ll_loginprogress);
        // Hidden in onPageFinished once the first page is done.
        ll_loginprogress.setVisibility(View.VISIBLE);

        initWebView();
    }

    private void initWebView() {
        WebSettings settings = wvContent.getSettings();
        wvContent.getSettings().setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes long presses so the WebView's default selection and context menu don't
                // appear.
                return true;
            }
        });

        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("http://") || url.contains("https://")) {//不需要拦截的网址放这里调用连接
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ll_loginprogress.setVisibility(View.GONE);
            }
        });

        wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The answer is given later from the dialog. Each path, including the cancel
                // listener that covers back presses and outside taps, calls invoke with remember
                // false, so the page is asked again next time and never left waiting.
                new AlertDialog.Builder(WebViewWelcomeActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        wvContent.addJavascriptInterface(new JavascriptCloseInterface(), "ELTAPP");

        wvContent.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leads to MainActivity, even when the WebView has history to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键回到首页
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class JavascriptCloseInterface {
        @JavascriptInterface
        public void over() {
            // Lets the page close this screen from script.
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
