/*
 * Runs the splash screen. On first launch a privacy-protocol overlay must be accepted, and
 * acceptance is stored as "hasShowProtocol" in the "protocoldialog" preferences. Once accepted,
 * now or earlier, it sets privacy agreement for the location and map SDKs, initialises the map
 * SDK, asks the server for a startup advertisement and starts a 6-second countdown. The server
 * reply either shows the app's own image, which opens WebViewWelcomeActivity when tapped, or is
 * only logged. The countdown ending, the skip button, a server error message or a network failure
 * each lead to jumpMain. The canJump and focus flags, kept by the lifecycle callbacks, gate
 * further jumps.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.mob.MobSDK;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 闪屏页
 */
public class WelcomeActivity extends BaseActivity {//继承基类

    private boolean click = false;
    /**
     * Set true at the end of each onResume and false in onPause; onResume and delay read it
     * together with focus.
     */
    private boolean canJump = false;
    /**
     * Mirrors the last value passed to onWindowFocusChanged.
     */
    private boolean focus = false;
    private boolean hasShowProtocol;
    private TextView protocol_agree;
    private TextView protocol_exit;
    private TextView tv_protocol;
    private RelativeLayout protocol_dialog;
    private TextView tvJump;
    private ImageView welcomebg;
    private SharedPreferences protocolsp;
    private ClickableSpan mClickSpan;
    private ClickableSpan mClickSpanTwo;


    private LinearLayout ll_thirdad;
    FrameLayout frameLayout;
    private RelativeLayout rl_ownad;

    /**
     * Filled from the server reply. String.valueOf turns a missing entry into the text "null",
     * which is why the tap handler checks for that word.
     */
    private String url, path;
    /**
     * The "data" object of the last reply whose code was "1".
     */
    private Map mapData;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);//加载闪屏布局
        welcomebg = findViewById(R.id.iv_welcome_bg);
        tvJump = findViewById(R.id.tv_jump);
        protocolsp = getSharedPreferences("protocoldialog", Context.MODE_PRIVATE);//获取sp
        rl_ownad = (RelativeLayout) findViewById(R.id.rl_ownad);
        ll_thirdad = (LinearLayout) findViewById(R.id.ll_thirdad);
        protocol_dialog = (RelativeLayout) findViewById(R.id.ll_protocol_dialog);  //协议弹窗
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        protocol_agree = (TextView) findViewById(R.id.tv_protocol_agree);
        protocol_exit = (TextView) findViewById(R.id.tv_protocol_exit);
        // The colour and click spans use fixed character offsets into the protocol text from the
        // layout, so changing that text means changing these offsets.
        SpannableString spannableString = new SpannableString(tv_protocol.getText().toString());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#01A5E7")), 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#01A5E7")), 31, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens XieYiWebViewActivity with type 1; the second span sends type 2.
                startActivity(new Intent(WelcomeActivity.this, XieYiWebViewActivity.class).putExtra("type", 1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super leaves out the default link colour and underline; the colour
                // comes from the ForegroundColorSpan instead.
                ds.setUnderlineText(false);
            }
        };
        mClickSpanTwo = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(WelcomeActivity.this, XieYiWebViewActivity.class).putExtra("type", 2));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip works only while the own-ad layout is visible.
                if (rl_ownad.getVisibility() == View.VISIBLE) {
                    jumpMain();
                }
            }
        });
        welcomebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_ownad.getVisibility() == View.VISIBLE) {
                    // Opens the ad page only when the server gave a real address. finish leads to
                    // onDestroy, which cancels the countdown so jumpMain does not also fire.
                    if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "null")) {
                        Intent intent = new Intent(WelcomeActivity.this, WebViewWelcomeActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        protocol_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so acceptance is stored before the SDK setup below.
                protocolsp.edit().putBoolean("hasShowProtocol", true).commit();
                getWelcomeImgState();//获取启动页广告
                //百度位置权限
                com.baidu.location.LocationClient.setAgreePrivacy(true);
                //百度地图权限
                SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
                SDKInitializer.initialize(getApplicationContext());
                // The countdown starts only after the protocol is accepted.
                myCount.start();
                protocol_dialog.setVisibility(View.GONE);
            }
        });
        protocol_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                protocol_dialog.setVisibility(View.GONE);
                // Exits without storing acceptance, so the overlay appears again on the next
                // launch.
                finish();
            }
        });
        spannableString.setSpan(mClickSpan, 25, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(mClickSpanTwo, 32, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_protocol.setText(spannableString);
        tv_protocol.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps, and the transparent
        // highlight hides the pressed background.
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());

        hasShowProtocol = protocolsp.getBoolean("hasShowProtocol", false);

        Log.i("onCreat", "onCreate: " + hasShowProtocol);
        // The SDK setup, ad request and countdown below repeat the accept-button steps for users
        // who have already agreed.
        if (!hasShowProtocol) {
            showProtocol();

        } else {
            getWelcomeImgState();//获取启动页广告
            //百度位置权限
            com.baidu.location.LocationClient.setAgreePrivacy(true);
            //百度地图权限
            SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
            SDKInitializer.initialize(getApplicationContext());
            myCount.start();
        }

    }

    /**
     * Swaps the own-ad layout for the third-party container and looks up its FrameLayout.
     */
    private void showThirdAd() {
        rl_ownad.setVisibility(View.GONE);
        ll_thirdad.setVisibility(View.VISIBLE);
        frameLayout = (FrameLayout) findViewById(R.id.flContainer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        focus = hasFocus;
        // Jumps only when the window regains focus while click is set.
        if (hasFocus && click) {
            jumpMain();
        }
    }

    private void showProtocol() {
        protocol_dialog.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump && focus) {
            jumpMain();
        }
        canJump = true;
    }

    //获取启动页广告
    private void getWelcomeImgState() {
        Log.i("onSplash", "getWelcomeImgState: start");
        // POSTs DICT_TYPE=startupimg. Tagging with this activity groups the request under it.
        OkGo.<String>post(Urls.GetWelcomeStatus)//
                .tag(this)//
                .params("DICT_TYPE", "startupimg")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        String code;
                        Map mData = new HashMap();
                        String message;
                        // A reply without the text "code" is ignored, and the splash then waits
                        // for the countdown.
                        if (s.contains("code")) {
                            mData = new Gson().fromJson(s, Map.class);
                            Log.i("tag", "mData:" + mData.toString());
                            // Gson reads JSON numbers into a Map as Double, so a numeric 1 would
                            // become "1.0" and fail the match below. Only a string "1" passes, and
                            // STATUS is compared the same way.
                            code = String.valueOf(mData.get("code"));
                            Log.i("tag", "code:" + code);
                            if ("1".equals(code)) {
                                mapData = (Map) mData.get("data");
                                if (TextUtils.equals(String.valueOf(mapData.get("STATUS")), "1")) {
                                    url = String.valueOf(mapData.get("DETAIL_URL"));
                                    path = String.valueOf(mapData.get("IMG_PATH"));
                                    title = String.valueOf(mapData.get("TITLE"));
                                    // Views are updated through the handler rather than directly
                                    // in this callback.
                                    handler.sendEmptyMessage(GetLocalAd);
                                } else {
                                    handler.sendEmptyMessage(GetThirdAd);
                                }
                            } else {
                                message = String.valueOf(mData.get("message"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showToast(message, WelcomeActivity.this);
                                        // When the server answers with a code other than "1", its
                                        // message is shown and the app goes straight to the main
                                        // screen without waiting for the countdown.
                                        jumpMain();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A network failure also skips the rest of the countdown.
                                jumpMain();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    /**
     * Distinct message codes for the handler. This int field does not affect calls to the finish()
     * method.
     */
    protected int finish = 2222;
    protected int GetThirdAd = 2332;
    protected int GetLocalAd = 1445;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == finish) {//finish
                jumpMain();
            }
            if (msg.what == GetLocalAd) {//显示自有广告
                rl_ownad.setVisibility(View.VISIBLE);
                ll_thirdad.setVisibility(View.GONE);
                // Picasso loads the server image path into the background view, falling back to
                // R.mipmap.guide on error and fitting the image to the view.
                Picasso.get().load(path).error(R.mipmap.guide).fit().into(welcomebg);
            }
            // The third-party case only logs; the layout stays as it is.
            if (msg.what == GetThirdAd) {
                Log.i("onSplash", "getWelcomeImgState: startThird");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from posting a jump after the activity is destroyed.
        myCount.cancel();
    }

    /**
     * 6000 ms in total, with a tick each 1000 ms.
     */
    MyCount myCount = new MyCount(6000, 1000);

    class MyCount extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            // Goes through the handler, which calls jumpMain.
            handler.sendEmptyMessage(finish);
        }

        @Override
        public void onTick(long l) {
            // Integer division of the remaining milliseconds; for example, 5999 shows "5秒".
            tvJump.setText(l / 1000 + "秒" + "\n" + "跳过");
        }
    }

    public void jumpMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Reports the user's consent to MobSDK before the splash closes.
        MobSDK.submitPolicyGrantResult(true, null);
        Log.e("jumpMain", "jumpMain: ");
        finish();
    }

    public void delay() {
        // After 1500 ms, finishes only if canJump and focus are both true at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canJump && focus) {
                    finish();
                }
            }
        }, 1500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys are consumed, so back cannot leave the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
