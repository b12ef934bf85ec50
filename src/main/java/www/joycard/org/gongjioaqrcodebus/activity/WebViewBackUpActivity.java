/*
 * Shows the page named by the "URL" extra in a WebView, while a location client keeps the device's
 * latest longitude and latitude in two fields. onCreate checks location permission and, if it is
 * missing, offers a popup that requests it. It then starts location and sets up and loads the
 * WebView. MyLocationListener writes the coordinates. The JavaScript bridge "ELTAPP" reads them in
 * getLatLong, but only while the page that last started has the same site and port as the starting
 * URL; isTrustedOrigin applies the same test to the page's geolocation prompts. onDestroy stops
 * the location client and destroys the WebView.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;

/**
 * 备用路线
 */
public class WebViewBackUpActivity extends BaseActivity {
    /**
     * Starting address from the intent. isTrustedOrigin also compares every other address against
     * it, so it must be set before the first page or bridge call.
     */
    private String url;
    private WebView wvContent;
    private LinearLayout ll_loginprogress;
    /**
     * Written by onPageStarted on the UI thread and read by getLatLong on the bridge's thread,
     * which is why the field is volatile.
     */
    private volatile String currentUrl;

    public LocationClient locationClient;
    private BDLocationListener locationListener;
    /**
     * Written by MyLocationListener and read by getLatLong. Both coordinates stay 0.0 until the
     * first fix arrives, so a page that asks earlier gets zeros.
     */
    public double longitude;
    public double latitude;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 18654;//位置权限请求码
    //获取权限（定位）
    private String[] permissionString = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Both coarse and fine location must be granted for this to be true.
        boolean hasPermission = EasyPermissions.hasPermissions(this, permissionString);//权限检查
        if (!hasPermission) {//没有定位权限
            Toast.makeText(this, "当前没权限", Toast.LENGTH_SHORT).show();
            // If the user cancels, nothing is requested and the page still loads; coordinates then
            // come only if location works without the permission. The try/catch keeps a popup
            // failure from stopping the rest of onCreate.
            try {
                new XPopup.Builder(this)
                        .autoDismiss(true)
                        .asConfirm("温馨提示", "强烈建议打开定位权限，为您提供公交位置信息，请选择是否需要获取权限。取消之后可能导致实时公交不准确", "取消", "去设置",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        EasyPermissions.requestPermissions(WebViewBackUpActivity.this, "正在申请读写权限", REQUEST_PERMISSION_CAMERA, permissionString);
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                    }
                                }, false)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            Toast.makeText(this, "当前有权限", Toast.LENGTH_SHORT).show();

        }

        //百度位置权限
        LocationClient.setAgreePrivacy(true);

        // Extra key is upper-case "URL" here, unlike the lower-case key read by
        // WebViewWelcomeActivity.
        url = getIntent().getStringExtra("URL");
        Log.i("okgo", "网址：" + url);

        wvContent = (WebView) findViewById(R.id.wv_guide);
        ll_loginprogress = (LinearLayout) findViewById(R.id.ll_loginprogress);
        // Stays visible until onPageFinished hides it.
        ll_loginprogress.setVisibility(View.VISIBLE);
        // Runs after setAgreePrivacy above, so the privacy agreement is set before the client is
        // built.
        initLocation();//定位
        initWebView();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                boolean state = true;
                for (int result : grantResults) {
                    // 0 is PackageManager.PERMISSION_GRANTED, so any other value counts as a
                    // denial and triggers the toast. An empty result array leaves state true and
                    // shows nothing.
                    if (result != 0) {//判断权限集合中是否有权限没有允许
                        state = false;
                        break;
                    }
                }
                if (!state) {
                    Toast.makeText(this, "权限被禁止，无法获取到位置信息", Toast.LENGTH_SHORT).show();
                }
                break;
        }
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
        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Returning true consumes the long press, so the WebView's own long-press handling (text
        // selection, context menu) never runs.
        wvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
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
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the page now loading so getLatLong can check its site and port.
                currentUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, including later navigations; the indicator is only
                // ever hidden here.
                ll_loginprogress.setVisibility(View.GONE);
            }
        });

        wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is granted only to origins matching the start URL's site and port,
                // and false asks WebView not to remember the answer, so each prompt is decided
                // again.
                callback.invoke(origin, isTrustedOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        // Exposes JavascriptCloseInterface to page scripts as window.ELTAPP.
        wvContent.addJavascriptInterface(new JavascriptCloseInterface(), "ELTAPP");

        wvContent.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and only leaves the activity when there
        // is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvContent.canGoBack()) {
            //返回键退回
            wvContent.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class JavascriptCloseInterface {
        @JavascriptInterface
        public void over() {
            // Lets the page close this screen.
            finish();
        }

        @JavascriptInterface
        public String getLatLong() {//获取经纬度
            // A page on another site or port receives the empty object "{}" instead of
            // coordinates.
            if (!isTrustedOrigin(currentUrl)) {
                return "{}";
            }
            Map data = new HashMap();
            // Concatenating with "" stores the numbers as strings. For example, latitude 31.2 and
            // longitude 121.5 produce JSON whose values are "31.2" and "121.5".
            data.put("latitude", "" + latitude);
            data.put("longitude", "" + longitude);
            Gson gson = new Gson();
            String sData = gson.toJson(data);
            return sData;
        }
    }

    private boolean isTrustedOrigin(String other) {
        return CommonUtil.isSameSite(url, other) && Uri.parse(url).getPort() == Uri.parse(other).getPort();
    }

    private void initLocation() {
        //    定位
        try {
            // A construction failure is caught below, leaving locationClient null; onDestroy
            // checks for that.
            locationClient = new LocationClient(getApplicationContext());
            locationListener = new MyLocationListener();
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Coordinates come back in the "bd09ll" system requested here and are passed to the
            // page unchanged by getLatLong.
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);
            locationClient.setLocOption(option);
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix is ignored, keeping the previous coordinates.
            if (bdLocation == null) {
                return;
            }
            longitude = bdLocation.getLongitude();
            latitude = bdLocation.getLatitude();
            Log.e("tag", "longitude:" + longitude + "," + "latitude:" + latitude);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initLocation failed before the client was built.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        // Releases the WebView after the activity's own teardown; it is not used again.
        wvContent.destroy();
    }
}
