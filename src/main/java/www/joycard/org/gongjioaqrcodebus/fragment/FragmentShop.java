/*
 * Shows a shop page in a WebView whose address comes from the server. onCreate posts a request
 * with typeFlag 0. When the JSON reply's code is the text "1", the URL under data is stored in the
 * Url field, and a GetUrl message tells mHandler to load it into the WebView that onCreateView
 * built and configured. The same Url field later decides each geolocation prompt. onDestroy
 * cancels the request by its tag and drops queued messages, so a late reply cannot load the page.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class FragmentShop extends Fragment{
    private WebView shop_webview;
    private static final int GetUrl=1001;
    private String Url;
    /**
     * Created together with the fragment, so it runs on that thread's looper. The network callback
     * only stores Url and queues GetUrl, and the page load itself happens here.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==GetUrl){
                showMarket(Url);
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMarketUrl();
    }

    @Override
    public void onDestroy() {
        // The request is tagged with this fragment, so cancelling the tag stops getMarketUrl's
        // call. Removing all callbacks and messages keeps a queued GetUrl from reaching a
        // destroyed view.
        OkGo.getInstance().cancelTag(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Gson reads the reply into a plain Map, so data must be a nested object, or the cast fails
     * and is caught. URL becomes text through String.valueOf, so a missing key yields the text
     * "null". A failure or any code other than "1" leaves Url unset and sends no message.
     */
    private void getMarketUrl() {
        OkGo.<String>post(Urls.Market)
                .tag(this)
                .params("typeFlag","0")
                .execute(new AbsCallback<String>() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            Gson gson=new Gson();
                            Map map=gson.fromJson(s,Map.class);
                            String code=String.valueOf(map.get("code"));
                            if("1".equals(code)){
                                Map data= (Map) map.get("data");
                                Url=String.valueOf(data.get("URL"));
                                mHandler.sendEmptyMessage(GetUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public String convertSuccess(Response response) throws Exception {
                        // Hands the raw body text to onSuccess, which does its own JSON parsing.
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failure is only logged. The WebView stays blank and nothing retries.
                        Log.e("tag","e:"+e.getMessage());
                    }
                });
    }

    private void showMarket(String URL) {
        shop_webview.loadUrl(URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("shop", "onCreateView: ");
        View view=inflater.inflate(R.layout.fragment_shop,container,false);
        shop_webview= (WebView) view.findViewById(R.id.shop_webview);
        WebSettings webSettings = shop_webview.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
		/*
		 * 设置可以访问文件
		 */
        webSettings.setAllowFileAccess(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        /*
         * 将图片调整到适合webView的大小
         */
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 网页允许自动播放媒体（音乐）
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        shop_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load ordinary web links itself.
                if(url.startsWith("http:")||url.startsWith("https:") ) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                if (url.startsWith("weixin://") //微信
                        || url.startsWith("alipays://") //支付宝
                        || url.startsWith("mqqapi://") //手机QQ
                ){
                    // These app schemes are handed to the system as a browsable VIEW intent, and
                    // returning true stops the WebView from loading them.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                Log.i("webview", "shouldOverrideUrlLoading: ");
                // Any other scheme is also offered to the system. If starting the activity throws,
                // the exception is logged. The method returns true either way, so the WebView
                // never tries to load such a link.
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }catch(Exception e){
                    Log.i("webview","shouldOverrideUrlLoading:异常捕获 " );
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        shop_webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The grant is whatever CommonUtil.isSameSite returns for the shop Url and the
                // requesting origin. The false last argument means the answer is not kept, so the
                // prompt is asked again on the next request.
                callback.invoke(origin,CommonUtil.isSameSite(Url, origin),false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        return view;
    }
}
