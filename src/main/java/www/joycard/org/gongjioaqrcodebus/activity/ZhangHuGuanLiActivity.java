/*
 * Account management screen: it shows the logged-in user's masked phone and balance, and offers
 * back, change password, update check, account cancellation and logout. onCreate reads the "title"
 * extra and three preference files; onResume reloads the session and balance, closes the screen
 * when no session exists, and otherwise posts a first-recharge query whose result reaches mHandler
 * to set the balance text. The update check GETs server version info, then mhandler compares
 * versions and may open the download link in a browser. Cancellation posts the encrypted phone
 * and, on success, has mhandler wipe USER_DATA and open login. Every OkGo request is tagged with
 * this activity and cancelled in onDestroy.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.CustomDialog;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;
import www.joycard.org.gongjioaqrcodebus.view.IndicatorProgressBar;

public class ZhangHuGuanLiActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView hu;
    private TextView name;
    private TextView phone;
    private TextView tvBalance;
    private LinearLayout ll_modify_password;
    private LinearLayout ll_more_accountdelete;

    private LinearLayout ll_more_checkupdate;
    private String user_session;

    /**
     * What codes handled by mhandler: GETUPDATAINFO is sent once the server version is parsed,
     * DOWNLOADFINISH once the APK download succeeds.
     */
    private static final int GETUPDATAINFO = 1010;
    private static final int DOWNLOADFINISH = 1011;
    private String title;
    private TextView tv_title;
    /**
     * Destination folder for the APK download; installApk appends "bus.apk" directly to it, so it
     * must end with a path separator.
     */
    private String apkPath;
    private String downloadUrl;
    private String updateMessage;
    private IndicatorProgressBar mProgress;
    private Dialog mDownloadDialog;
    /**
     * USER_DATA preferences holding user_session, user_phone, user_balance and give_money; cleared
     * entirely on logout and on account cancellation.
     */
    SharedPreferences user_data;
    /**
     * Key read from the EncryptString preferences, defaulting to empty; it both encrypts the
     * first-recharge request and decrypts its content.
     */
    private String encryptString;
    /**
     * What codes handled by mHandler, chosen by the first-recharge reply.
     */
    private static final int FistCharge = 1220;
    private static final int NoFistCharge = 1221;
    /**
     * Read once in onCreate and parsed with Double.parseDouble in mHandler, so it must hold a
     * number by the time a balance message arrives.
     */
    private String give_money;
    private LinearLayout accountmanager_exit;
    private String balance;
    private int localVersionCode;
    private String sVersionCode;
    /**
     * Parsed from the server's VERSIONCODE string; comparing it with the int localVersionCode
     * promotes the int to double.
     */
    private double serviceVersionCode;


    /**
     * 判断更新提示框，是否显示
     */

    SharedPreferences sp;
    /**
     * Created while the activity is constructed on the main thread, so its cases run on the UI
     * thread even when network callbacks send the messages.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case GETUPDATAINFO:

                    // Example: local 12 and server "13" parse to 12 < 13.0, so the notice dialog
                    // shows; an equal or higher local code only toasts that the app is current.
                    localVersionCode = getLocalVersionCode();
                    Log.i("版本号", "handleMessage:" + localVersionCode + "-----------" + serviceVersionCode);

                    if (localVersionCode < serviceVersionCode) {
                        Log.i("版本号", "handleMessage:");
                        showNoticeDialog();
                    } else {
                        CommonUtil.showToast("当前已经是最新版本", ZhangHuGuanLiActivity.this);
                    }
                    break;
                case DOWNLOADFINISH:
                    Log.i("版本号", "handleMessage:");
                    CommonUtil.showToast("下载完成", ZhangHuGuanLiActivity.this);
                    // mDownloadDialog is created in showDownloadDialog before the download starts,
                    // so it exists when this message arrives.
                    mDownloadDialog.dismiss();
                    //弹出安装更新的提示框
                    installApk(ZhangHuGuanLiActivity.this, apkPath);
                    break;

                // Sent after a successful cancellation; commit writes the cleared preferences
                // synchronously before LoginActivity starts, so login finds no session, and finish
                // removes this screen.
                case 100001:
                    //清除Mdata存的数据
                    SharedPreferences.Editor editor = user_data.edit();
                    editor.clear();
                    editor.commit();
                    //删除数据成功，跳到登录页面
                    Intent userLoginIntent = new Intent(ZhangHuGuanLiActivity.this, LoginActivity.class);
                    startActivity(userLoginIntent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Separate handler that only renders the balance, combining give_money, the stored balance
     * and, when no first recharge is reported, an extra 10.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case FistCharge:
                    Log.i("金额", "onResume: " + CommonUtil.formatnum("" + Double.parseDouble(balance)));
                    // Left-to-right evaluation adds the two doubles before appending 元, e.g.
                    // give_money "5" and balance "20.5" give "25.5元" without formatnum.
                    tvBalance.setText(Double.parseDouble(give_money) + Double.parseDouble(balance) + "元");
                    break;
                case NoFistCharge:
                    Log.i("金额", "onResume: " + CommonUtil.formatnum("" + (Double.parseDouble(balance) + 10)));
                    // Example: 5 + 20.5 + 10 = 35.5 is passed through CommonUtil.formatnum before
                    // 元 is appended.
                    tvBalance.setText(CommonUtil.formatnum("" + (Double.parseDouble(give_money) + Double.parseDouble(balance) + 10)) + "元");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhanghuguangli);
        Context context = getApplicationContext();
        // BIANJI preferences; useBrowerUpdate sets their "bianji" flag to false.
        sp = getSharedPreferences("BIANJI", 0);
        initView();
        initListener();
        Intent intent = getIntent();
        // The caller must pass a "title" extra; any value other than exactly 账户管理 shows 账户安全.
        title = intent.getStringExtra("title");
        if (title.equals("账户管理")) {
            tv_title.setText("账户管理");
        } else {
            tv_title.setText("账户安全");
        }

        context = getApplicationContext();
        user_data = context.getSharedPreferences("USER_DATA", context.MODE_PRIVATE);
        context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("EncryptString", context.MODE_PRIVATE);
        encryptString = sharedPreferences.getString("encrypt", "");
        //获取首充还是沒首充的标志位
        give_money = user_data.getString("give_money", "");

        // The logout row gets its listener here instead of in initListener; both routes end in
        // onClick.
        accountmanager_exit.setOnClickListener(this);


    }

    /**
     * Must run before initListener, which attaches listeners to these fields.
     */
    private void initView() {
        hu = (ImageView) findViewById(R.id.hu);
        phone = (TextView) findViewById(R.id.phone);
        name = (TextView) findViewById(R.id.name);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tv_title = (TextView) findViewById(R.id.tv_accountmanager_title);
        accountmanager_exit = (LinearLayout) findViewById(R.id.ll_accountmanager_exit);

        ll_modify_password = (LinearLayout) findViewById(R.id.ll_modify_password);
        ll_more_checkupdate = (LinearLayout) findViewById(R.id.ll_more_checkupdate);
        ll_more_accountdelete = (LinearLayout) findViewById(R.id.ll_more_accountdelete);

    }

    private void initListener() {
        hu.setOnClickListener(this);
        ll_modify_password.setOnClickListener(this);
        ll_more_checkupdate.setOnClickListener(this);
        ll_more_accountdelete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The hu image acts as a back button.
            case R.id.hu:
                finish();
                break;
            case R.id.ll_modify_password:
                //跳转到修改密码的界面
                startActivity(new Intent(ZhangHuGuanLiActivity.this, ModifyPassword.class));
                break;
            case R.id.ll_more_checkupdate:
                getServiceCodeNum();
                break;
            case R.id.ll_more_accountdelete:
                //账户注销！
                DeleteUserAccount();
                break;
            case R.id.ll_accountmanager_exit:
                showdialog();
                break;

        }
    }

    /**
     * Builds {USER_PHONE, newPASSWORD:""} with Gson, encrypts it with a literal key, and posts it
     * as the multipart "json" parameter; the reply is decrypted with Commons.ECC_key.
     */
    private void DeleteUserAccount() {
        String phone = user_data.getString("user_phone","");
        Map<String, String> map = new HashMap<String, String>();
        map.put("USER_PHONE",phone);
        map.put("newPASSWORD","");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        String encrypt_json = CommonUtil.Encrypt("ENCRYPT_KEY_PLACEHOLDER", json);

        OkGo.<String>post(Urls.cancel)
                .tag(this)
                .params("json", encrypt_json)
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json,  Call call, Response response) {
                        Log.e("tag","s--------:"+json);
                        String mresponse =   CommonUtil.Decrypt(Commons.ECC_key,json);
                        Log.e("tag","mresponse--------:"+mresponse);
                        // An empty decryption result is reported as a network problem, same as
                        // onError.
                        if (!TextUtils.isEmpty(mresponse)){
                            Gson gson = new Gson();
                            Map<String, Object> mmap = gson.fromJson(mresponse, Map.class);
                            // Gson reads JSON numbers as Double, so code is turned into text and
                            // reparsed; "1.0" unboxes to 1.0, which equals 1.
                            Double code = Double.parseDouble(mmap.get("code") + "");
                            if (1 == code) {
                                CommonUtil.showToast(mmap.get("message") + "", ZhangHuGuanLiActivity.this);
                                // Clearing preferences and navigating are left to mhandler so they
                                // run on the UI thread.
                                mhandler.sendEmptyMessage(100001);
                            }else {
                                CommonUtil.showToast(mmap.get("message")+"",ZhangHuGuanLiActivity.this);
                            }

                        }else {
                            CommonUtil.showToast("网络异常，请检查网络",ZhangHuGuanLiActivity.this);
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast("网络异常，请检查网络",ZhangHuGuanLiActivity.this);
                            }
                        });
                    }
                });
    }

    //获取服务器版本信息
    private void getServiceCodeNum() {
        // AbsCallback's convertSuccess returns the raw body string, which onSuccess casts back and
        // parses as a map.
        OkGo.<String>get(Urls.SERVICEAPPINFO)
                .tag(this)
                .execute(new AbsCallback<Object>() {
                    @Override
                    public void onSuccess(Object s,  Call call, Response response) {
                        String result = (String) s;
                        Gson gson = new Gson();
                        Map<String, String> map = gson.fromJson(result, Map.class);
                        final String code = map.get("code");
                        // Only the string "1" counts as success; anything else shows the server
                        // message on the UI thread.
                        if ("1".equals(code)) {
                            sVersionCode = map.get("VERSIONCODE");
                            downloadUrl = map.get("DOWNLOAD_URL");
                            updateMessage = map.get("UPDATEMESSAGE");
                            // VERSIONCODE text like "13" becomes 13.0, then mhandler does the
                            // comparison.
                            serviceVersionCode = Double.parseDouble(sVersionCode);
                            mhandler.sendEmptyMessage(GETUPDATAINFO);
                        } else {
                            final String message = map.get("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(message, ZhangHuGuanLiActivity.this);
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        e.printStackTrace();
                        CommonUtil.showToast("网络异常，请检查网络", ZhangHuGuanLiActivity.this);
                    }

                    @Override
                    public Object convertSuccess(Response response) throws Exception {
                        return response.body().string();
                    }
                });
    }

    /**
     * Returns 0 when the package lookup fails, which makes any positive server version look newer.
     */
    public int getLocalVersionCode() {
        int versionCode = 0;
        try {
            Log.i("版本号", getPackageName());
            final PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
            Log.i("版本号", versionCode + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * "立即更新" opens the download link through useBrowerUpdate; "稍后更新" only closes the dialog.
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("检测到新版本");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                useBrowerUpdate();
            }
        });
        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Writes bianji = false synchronously, then sends ACTION_VIEW with downloadUrl so an external
     * app such as the browser handles the download.
     */
    private void useBrowerUpdate() {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("bianji", false);
        edit.commit();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri data = Uri.parse(downloadUrl);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Builds a progress dialog whose indicator drawable is 15 pixels wider than its intrinsic
     * width, then starts the download; the dialog itself is shown in onBefore.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("正在下载");
        View view = LayoutInflater.from(this).inflate(R.layout.softupdate_progress, null);
        mProgress = (IndicatorProgressBar) view.findViewById(R.id.update_progress);
        Drawable drawable = getResources().getDrawable(R.drawable.progress_indicator);
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth() + 15, drawable.getIntrinsicHeight()));
        mProgress.setProgressIndicator(drawable);
        builder.setView(view);
        mDownloadDialog = builder.create();
        mDownloadDialog.setCanceledOnTouchOutside(false);
        //下载新版本文件
        downloadNewFile();
    }

    /**
     * FileCallback saves the file as bus.apk inside apkPath; success routes through mhandler to
     * install it.
     */
    private void downloadNewFile() {
        OkGo.<File>get(downloadUrl)
                .tag(this)
                .execute(new FileCallback(apkPath, "bus.apk") {

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        mhandler.sendEmptyMessage(DOWNLOADFINISH);
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                        // progress runs from 0 to 1, so 0.42 becomes 42 on the bar.
                        mProgress.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        CommonUtil.showToast(Commons.connection_error, ZhangHuGuanLiActivity.this);
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        mDownloadDialog.show();
                    }

                    // Runs after success or failure, so the dialog closes either way; the
                    // isShowing check avoids dismissing twice after DOWNLOADFINISH.
                    @Override
                    public void onAfter(File file, Exception e) {
                        super.onAfter(file, e);
                        if (mDownloadDialog.isShowing()) {
                            mDownloadDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Static so it needs only a Context; an empty path toasts and returns before any file is
     * touched.
     */
    public static void installApk(Context context, String path) {

        if (TextUtils.isEmpty(path)) {
            Toast.makeText(context, "更新失败！未找到安装包", Toast.LENGTH_SHORT).show();
            return;
        }
        // Plain string concatenation, e.g. "/sdcard/dl/" gives "/sdcard/dl/bus.apk"; without a
        // trailing separator the name merges into the folder.
        File file = new File(path + "bus.apk");
        Intent install_intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all flags, so this branch carries only the read grant and not
            // FLAG_ACTIVITY_NEW_TASK.
            install_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "www.joycard.com.cn.lyqrcodebus.fileprovider", file);
            install_intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            install_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install_intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        context.startActivity(install_intent);
    }

    /**
     * Confirming clears every USER_DATA key and finishes this screen; unlike cancellation, it
     * opens no login screen.
     */
    private void showdialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("您确定要退出登录吗？");
        builder.setPositiveButton("确定", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("showdialog", "onClick: " + "+++++++++++++++++++++" + "恭喜你点击了确定");
                        dialog.dismiss();
                        SharedPreferences.Editor edit = user_data.edit();
                        edit.clear();
                        edit.commit();
                        finish();

                    }
                });
        builder.setNegativeButton("取消", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("showdialog", "onClick: " + "+++++++++++++++++++++" + "恭喜你点击了取消");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Runs every time the screen becomes visible, so the session and balance are re-read; no
     * session closes the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        user_session = user_data.getString("user_session", "");
        balance = user_data.getString("user_balance", "");
        if (!TextUtils.isEmpty(user_session)) {
            String user_phone = user_data.getString("user_phone", "");
            //判断首充还是没首充的接口！！！
            isFirstRecharge(user_phone);
            // Both text views show the same masked phone.
            name.setText(CommonUtil.formatPhone(user_phone));
            phone.setText(CommonUtil.formatPhone(user_phone));
        } else {
            finish();
        }
    }

    /**
     * 利用的是首充的接口！！！
     *
     * @param user_phone
     */
    private void isFirstRecharge(String user_phone) {
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆状态已过期，请重新登陆", this);
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", user_phone);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // The phone JSON is encrypted with encryptString, and the session id travels as the
        // unencrypted sbsessionid parameter.
        String encrypt_json = CommonUtil.Encrypt(encryptString, json);

        OkGo.<String>post(Urls.isFirstRecharge)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", encrypt_json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json,  Call call, Response response) {
                        Log.e("tag", ".............." + json);
                        Map<String, Object> map = gson.fromJson(json, Map.class);
                        // The envelope's status is a Gson Double; 1001 means success, and only
                        // then is the encrypted content decrypted with the same key.
                        if (1001 == (Double) map.get("status")) {
                            String content = (String) map.get("content");
                            // Empty content sends no message, so the balance text keeps its
                            // previous value.
                            if (!TextUtils.isEmpty(content)) {
                                String mresponse = CommonUtil.Decrypt(encryptString, content);
                                Log.e("tag", "onSuccess: --------------------" + mresponse);
                                Map<String, Object> mmap = gson.fromJson(mresponse, Map.class);
                                final String code = (String) mmap.get("code");
                                // Inner code "0" selects FistCharge; any other value, including a
                                // missing code, selects NoFistCharge.
                                if ("0".equals(code)) {//首充时候
                                    mHandler.sendEmptyMessage(FistCharge);
                                } else {//没首充
                                    mHandler.sendEmptyMessage(NoFistCharge);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        CommonUtil.showToast("网络连接失败请检查网络连接,或稍后重试", ZhangHuGuanLiActivity.this);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity so no callback touches it after
        // destruction.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public Resources getResources() {//还原字体大小
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }


}
