/*
 * Hosts a web page in a WebView whose address comes from the server, not from the app. On each
 * resume while no address is known, getMarketUrl posts typeFlag=1 to the market endpoint. A reply
 * with code "1" stores data.URL in Url and sends a GetUrl message, and the handler then loads that
 * page through showMarket. Url also drives the geolocation prompt, and links with non-web schemes
 * are handed to other apps as view intents. onDestroy cancels the pending request and messages
 * before destroying the WebView.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class NextBusSearchSSGJActivity extends BaseActivity {
    /**
     * Page address from the server. It stays null until a successful reply, so onResume keeps
     * fetching until one arrives, and the geolocation check compares origins against it.
     */
    private String Url;
    private static final int GetUrl = 1001;
    public static final int REQUEST_PERMISSION_CAMERA = 18654;
    private AutoCompleteTextView atvRouteNumber;
    private ImageView back;
    private TextView btn_search;
    private TextView clear;
    private TextView exchange;
    private String locationDistrict;    //区域名字
    private double loclatitude;
    private double loclongitude;
    private ArrayAdapter<String> mArrAdapter;
    private ListView mListView;
    private LocationClient mLocationClient;
    private SharedPreferences mSharePreference;
    private String positionname;
    private RelativeLayout rl_shadow;
    SharedPreferences sp;
    private TextView tv_history;
    private TextView tv_jujue;
    private TextView tv_queren;
    private SharedPreferences user_data;
    private String user_phone;
    private String SEARCH_HISTORY = "OLDTEXT";
    private List<String> mHistoryKeywords = new ArrayList<>();
    ArrayList<String> routeLines = new ArrayList<>();
    private String locationname = "洛阳市";
    private String locationcode = "410301";
    private String[] permissionString = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};


    /**
     * Created on the thread that builds the activity, so the page load it triggers runs on that
     * thread's looper rather than inside the network callback.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GetUrl) {
                showMarket(Url);
            }

        }
    };


    private WebView shop_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nextbusseachssgj);

        shop_webview = findViewById(R.id.shop_webview);        //商城界面
        WebSettings websetting = shop_webview.getSettings(); //获取WebView设置
        websetting.setJavaScriptEnabled(true);    //支持js打开
        websetting.setAllowFileAccess(true);    //支持来自文件的资源进入
        websetting.setBuiltInZoomControls(true);//支持缩放
        websetting.setUseWideViewPort(true);    //支持页面大小缩放
        websetting.setLoadWithOverviewMode(true); //支持自动缩放 按照合适比例显示
        websetting.setDomStorageEnabled(true);
        websetting.setMediaPlaybackRequiresUserGesture(false);
        shop_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https return false so the WebView loads them itself. Every other scheme
                // is passed to Android, and true is returned so the WebView does not try to load
                // it.
                if (url.startsWith("http:") || url.startsWith("https:")) {//这里可以截取一些url可作处理

                    return false;
                } else if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mqqapi://")) {//这里可以截取一些url可作处理

                    // Payment and messaging schemes become ACTION_VIEW intents limited to
                    // browsable targets, with no fixed component or selector, so the system picks
                    // whichever installed app claims the scheme.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // If no app handles the scheme, startActivity throws and the click is only
                    // logged.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.i("webview", "shouldOverrideUrlLoading:异常捕获 ");
                    }
                } else {
                    Log.i("webview", "shouldOverrideUrlLoading: ");
                    //处理其他协议
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.i("webview", "shouldOverrideUrlLoading:异常捕获 ");
                    }
                }
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });

        shop_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The allow flag is the result of CommonUtil.isSameSite(Url, origin), and the
                // false retain argument means the decision is not remembered between requests.
                callback.invoke(origin, CommonUtil.isSameSite(Url, origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only while the address is unknown, so returning after a successful load does not
        // reload the page, while a failed fetch is retried on the next resume.
        if (Url == null) {
            getMarketUrl();
        }
    }

    private void getMarketUrl() {
        // Tagging the request with the activity lets onDestroy cancel it by that tag.
        PostRequest request = OkGo.post(Urls.Market)
                .tag(NextBusSearchSSGJActivity.this)
                .params("typeFlag", "1");

        request.execute(new AbsCallback<String>() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                try {
                    // The s argument is ignored, and the JSON is read straight from the response
                    // body that convertSuccess already buffered.
                    String body = response.body().string();
                    Gson gson = new Gson();
                    Map map = gson.fromJson(body, Map.class);

                    // Only a code whose string form is "1" yields an address. Any other code
                    // leaves Url null and tells the user nothing.
                    if ("1".equals(String.valueOf(map.get("code")))) {
                        Map btn = (Map) map.get("data");
                        Url = String.valueOf(btn.get("URL"));
                        mHandler.sendEmptyMessage(GetUrl);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Log.e("tag", "e:" + e.getMessage());

            }

            @Override
            public String convertSuccess(Response response) throws Exception {
                // Requesting Long.MAX_VALUE bytes makes the source buffer the whole body so
                // onSuccess can still read it. Returning null is why onSuccess does not use its
                // string argument.
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }
        });
    }

    private void showMarket(String url) {
        shop_webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged request and drops queued GetUrl messages, so no load reaches the
        // WebView after it is destroyed two lines below.
        OkGo.getInstance().cancelTag(NextBusSearchSSGJActivity.this);
        mHandler.removeCallbacksAndMessages(null);
        shop_webview.destroy();
        super.onDestroy();
    }
}
