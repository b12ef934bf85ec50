/*
 * Renders an HTML string, taken from the "content" extra of the host activity's intent, inside a
 * WebView with JavaScript and zoom enabled and a single-column layout.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import www.joycard.org.gongjioaqrcodebus.R;

public class LineWebFragment extends Fragment {
    WebView web_view;
    private String content;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site, null);
        //获取intent中传入的页面内容
        Intent intent = getActivity().getIntent();
        content = intent.getStringExtra("content");


        web_view = (WebView) view.findViewById(R.id.web_view);

        WebSettings settings = web_view.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应屏幕内容
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);//支持缩放
        settings.setAllowFileAccess(true);
        web_view.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling stops the load of anything whose certificate check failed, instead of
                // proceeding with it.
                sslErrorHandler.cancel();
            }
        });
        // The string is loaded as text/html in UTF-8 directly from memory with no base URL, rather
        // than being fetched.
        web_view.loadDataWithBaseURL(null, content, "text/html", "utf-8",null);

        return view;
    }
}
