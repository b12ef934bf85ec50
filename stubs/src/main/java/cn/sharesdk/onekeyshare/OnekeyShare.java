// Plain stand-in for ShareSDK's one-key share sheet (sharing service): no share app is reached, so show() shares nothing and reports onError on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Setters only store fields; show() ignores them and the context and posts onError to the
 * listener, unlike ShareSDK, whose show() opens a share menu.
 */
public class OnekeyShare {

    private String platform;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private PlatformActionListener callback;

    public void setPlatform(String platform) { this.platform = platform; }

    public void setTitle(String title) { this.title = title; }

    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

    public void setText(String text) { this.text = text; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setUrl(String url) { this.url = url; }

    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    public void show(Context context) {
        final PlatformActionListener listener = callback;
        final Platform target = new Platform(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(target, Platform.ACTION_SHARE,
                            new IllegalStateException("no share service on this device: nothing was shared"));
                }
            }
        });
    }
}
