/*
 * Runs a settings screen that sends each row tap to another screen, the dialer, a browser or a
 * confirmation dialog, and requires a stored user phone before several rows will open. On creation
 * it starts two GET requests with no parameters: one refreshes the cached customer service number
 * at most once a day, the other fetches the newest app version. Each resume re-reads the session
 * and polls the unread message count. Network callbacks parse replies into fields and pass the
 * resulting UI work to one of two main-thread handlers: mHandler saves the phone number and draws
 * the badge, and mhandler enables the update prompt and completes account removal. State is read
 * from and written to the USER_DATA, TIME_PHONE, Customer_Phone and EncryptString
 * SharedPreferences files.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.CommonBean;
import www.joycard.org.gongjioaqrcodebus.questionactivity.ProblemAndSuggestion;
import www.joycard.org.gongjioaqrcodebus.utils.CacheDataManager;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.CustomDialog;
import www.joycard.org.gongjioaqrcodebus.utils.CustomLogoffDialog;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 设置页面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Static handle to the live instance. onCreate sets it, and onDestroy clears it only while it
     * still points at this object.
     */
    public static SettingActivity mInstance;
    private LinearLayout settingMessage;//我的消息
    private LinearLayout settingFeedback;//问题反馈
    private LinearLayout settingPhone;//客户电话
    private LinearLayout settingModify;//修改密码
    private LinearLayout settingUpdate;//软件更新
    private LinearLayout settingAbout;//关于
    private LinearLayout settingYins;//隐私协议
    private TextView tvMessage;
    private Badge badge;
    private LinearLayout ll_more_deleteaccount;
    /**
     * Becomes true only when the server's version number is greater than the installed one. Until
     * that reply is handled, the update row just reports that the app is current.
     */
    private boolean canUpdate = false;
    private TextView tvVersion;
    private SharedPreferences user_data;
    private String user_session;
    /**
     * Unread count from the last successful poll. It is written in the network callback and read
     * by mHandler when it draws the badge.
     */
    private int messagenum;
    private SharedPreferences sp_CustomerPhone;
    /**
     * Number from the last successful customer service query. mHandler copies it into
     * Customer_Phone, and the dial row reads that preference, not this field.
     */
    private String mPhoneNum;
    private SharedPreferences time_phone;
    private LinearLayout settingClean;//清除缓存
    private TextView tvCache;
    private LinearLayout settingchangephone;//换绑手机号
    private String user_phone;
    private String downloadUrl;
    private TextView tv_aboutversionname;
    private LinearLayout newVersionTip;
    private Dialog mDownloadDialog;
    /**
     * Key for decrypting the unread message reply. It is reloaded from EncryptString on every
     * resume, with empty as the default.
     */
    private String encryptString;
    private TextView tv_phonenum;
    private String sVersionCode;
    /**
     * What codes handled by mhandler: this one, plus the literal 100001 sent after account
     * removal.
     */
    private static final int GETUPDATAINFO = 1010;//已获取到更新包信息
    private static final int DOWNLOADFINISH = 1011;//下载已完成
    /**
     * What codes for mHandler's badge updates. They differ from GETPHONE (1111), so one handler
     * can test all three in sequence.
     */
    private static final int HasMessage = 1102;
    private static final int NoMessage = 1103;
    private int localVersionCode;
    /**
     * Kept as a double because the server sends the version as a string parsed with
     * Double.parseDouble. The comparison widens the int local code, so local 11 against "12" is
     * evaluated as 11 < 12.0.
     */
    private double serviceVersionCode;
    private int versionCode;
    private String versionName;
    private String updateMessage;
    private static final int DeleteAccountSuccess = 9191 ;
    /**
     * An instance field rather than a constant, but used the same way, as a what code read only by
     * mHandler.
     */
    private int GETPHONE = 1111;
    /**
     * Reads the installed version name and code, binds every row to onClick, attaches the unread
     * badge to the message label, then starts the phone and version requests. The badge contents
     * are filled later, from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mInstance = this;
        user_data = getApplicationContext().getSharedPreferences("USER_DATA", MODE_PRIVATE);
        time_phone = getApplicationContext().getSharedPreferences("TIME_PHONE", MODE_PRIVATE);
        sp_CustomerPhone = getApplicationContext().getSharedPreferences("Customer_Phone", MODE_PRIVATE);
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_aboutversionname = (TextView)findViewById(R.id.tv_aboutversionname);
        tv_phonenum = (TextView)findViewById(R.id.tv_phone);
        //我的消息
        settingMessage = (LinearLayout)findViewById(R.id.ll_setting_message);
        //问题反馈
        settingFeedback = (LinearLayout)findViewById(R.id.ll_setting_feedback);
        //客户电话
        settingPhone = (LinearLayout)findViewById(R.id.ll_setting_communcateservice);
        //修改密码
        settingModify = (LinearLayout)findViewById(R.id.ll_setting_modify);
        settingUpdate = (LinearLayout)findViewById(R.id.ll_setting_update);
        settingAbout = (LinearLayout)findViewById(R.id.ll_setting_about);
        settingYins = (LinearLayout)findViewById(R.id.ll_setting_yins);
        settingClean = (LinearLayout)findViewById(R.id.ll_setting_clean);
        ll_more_deleteaccount = (LinearLayout)findViewById(R.id.ll_more_deleteaccount);
        settingchangephone = (LinearLayout)findViewById(R.id.ll_change_phone);//更改手机号
        tvCache = (TextView)findViewById(R.id.tv_cache);
        newVersionTip = (LinearLayout)findViewById(R.id.ll_newnersion_tip);//新版本提示
        tvVersion = (TextView)findViewById(R.id.tv_version);//当前版本号
        settingMessage.setOnClickListener(this);
        settingFeedback.setOnClickListener(this);
        settingPhone.setOnClickListener(this);
        settingModify.setOnClickListener(this);
        settingUpdate.setOnClickListener(this);
        settingAbout.setOnClickListener(this);
        settingYins.setOnClickListener(this);
        settingClean.setOnClickListener(this);
        settingchangephone.setOnClickListener(this); //更改手机号
        ll_more_deleteaccount.setOnClickListener(this);//注销账户
        tvVersion.setText("V"+versionName);
        tvMessage = (TextView)findViewById(R.id.tv_message);
        // The badge must exist before onResume calls getMessageFlag, which shows or hides it.
        badge = new QBadgeView(this).bindTarget(tvMessage);
        badge.setBadgeGravity(Gravity.END | Gravity.TOP);
        long now = System.currentTimeMillis(); //获取当前的时间
        // A stored time of 0 is the default and means no number was ever saved, so the number is
        // fetched immediately.
        if(time_phone.getLong("time",0) == 0){ //当前没有存储时间
            Log.i("存储当前时间", "--->"+now);
            getCustomerServiceNum(); //查询客服电话到本地
        }else {
            // The refresh window is 24*60*60*1000 = 86,400,000 ms. With a number saved at time t,
            // a launch where now > t + 86,400,000 refetches; otherwise the saved number is reused.
            // Because the timestamp is written only on success, a failed fetch is retried on the
            // next launch.
            if (now > time_phone.getLong("time",0)+24*60*60*1000){ //当前系统时间大于过了1天
                Log.i("对比当前时间大于1天", "可以更新");
                getCustomerServiceNum(); //查询客服电话到本地
            }
        }
        // Computed synchronously on the main thread, and recomputed after the cache is cleared.
        tvCache.setText(CacheDataManager.getTotalCacheSize(SettingActivity.this));
        getServiceCodeNum();//获取最新的APP版本号做比较
    }

    /**
     * Polls the unread count for the current session. With no session it hides the badge and sends
     * nothing. Otherwise it posts the session id, decrypts the reply and signals mHandler with
     * HasMessage or NoMessage. The request is tagged with this activity so OkGo can find it by
     * tag.
     */
    private void getMessageFlag() {
        Log.i("MainActivity", "getMessageFlag: ");
        if (TextUtils.isEmpty(user_session)) {
            badge.hide(false);
            return;
        }
        OkGo.<String>post(Urls.MessageFlag)
                .tag(this)
                .params("sbsessionid", user_session)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Any reply containing '<', such as an HTML or XML page, is dropped, and
                        // the badge keeps its previous state.
                        if(s.contains("<")){ //返回xml无法解析
                            return;
                        }
                        Map<String, String> itemList = new HashMap<>();
                        Gson gson = new Gson();
                        Map maps = gson.fromJson(s, Map.class); //转换成map
                        // Gson maps every untyped JSON number to Double, hence the cast. Comparing
                        // with 1001 unboxes it, and any other status leaves the badge unchanged.
                        Double status = (Double) maps.get("status");
                        if (1001 == status) {
                            String content = (String) maps.get("content");
                            // The content field is ciphertext, decrypted with encryptString, which
                            // onResume loads before it calls this method.
                            String decrypt = CommonUtil.Decrypt(encryptString, content);
                            Log.i("okgo", "onSuccess: --------------------"+decrypt);
                            itemList = new HashMap<>();
                            maps = gson.fromJson(decrypt, Map.class); //转换成map
                            String code = (String) maps.get("code");
                            if ("1".equals(code)){  //有未读消息
                                // total arrives as a Double such as 3.0. Converting it through its
                                // string form and then intValue gives 3 for the badge, and any
                                // fractional part is dropped.
                                Double total = new Double(String.valueOf(maps.get("total")));
                                messagenum = total.intValue();
                                // Badge changes go through mHandler, which was created on the main
                                // thread, so the view updates happen there.
                                mHandler.sendEmptyMessage(HasMessage);
                            }else if ("0".equals(code)) {
                                //没有未读消息
                                mHandler.sendEmptyMessage(NoMessage);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast("网络异常，请稍后再试", SettingActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * Session, phone and key are re-read here rather than in onCreate, so values written to
     * USER_DATA while this screen was in the background are used on return. The unread count is
     * also refreshed every time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        encryptString = getApplicationContext().getSharedPreferences("EncryptString", MODE_PRIVATE).getString("encrypt", "");
        user_session = user_data.getString("user_session","");
        user_phone = user_data.getString("user_phone","");//用户手机号
        getMessageFlag();
    }

    /**
     * Bound to the main looper, because the field is initialised while the activity is
     * constructed. It handles GETPHONE, HasMessage and NoMessage in independent if blocks and
     * ignores every other code.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == GETPHONE){
                //存储客服电话到本地
                long nowTime = System.currentTimeMillis(); //获取当前的时间
                // The save time is taken here, at success, so the next 24-hour window is measured
                // from the last successful fetch.
                time_phone.edit().putLong("time", nowTime).commit();
                SharedPreferences.Editor edit = sp_CustomerPhone.edit();
                // commit writes synchronously, so the dial row can read the number as soon as this
                // returns.
                edit.putString("Phone",mPhoneNum); //Phone--客服电话
                edit.commit();
            }
            if (msg.what == HasMessage) {
                Log.i("handler", "handleMessage: 有未读消息" + messagenum);
                badge.setShowShadow(false);
                badge.setBadgeNumber(messagenum).setBadgeTextSize(9, true);
            }
            if (msg.what == NoMessage) {
                badge.hide(false);
            }
        }
    };

    /**
     * Dispatches by view id. The message, feedback, service phone, password and account removal
     * rows first check the stored user_phone. When it is empty, they open LoginActivity with
     * request code 100 instead. The update, about, privacy, cache and phone change rows do no such
     * check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_setting_message://我的消息
                // Reads the preference directly rather than the user_phone field, so the check
                // uses the latest stored value even between resumes.
                if (user_data.getString("user_phone","").equals("")){
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivityForResult(intent,100);
                }else {
                    Intent intent = new Intent(SettingActivity.this, MymessageActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_setting_feedback://问题反馈
                if (user_data.getString("user_phone","").equals("")){
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivityForResult(intent,100);
                }else {
                    Intent intent = new Intent(SettingActivity.this, ProblemAndSuggestion.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_setting_communcateservice://客服电话
                if (user_data.getString("user_phone","").equals("")){
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivityForResult(intent,100);
                }else if (TextUtils.isEmpty(sp_CustomerPhone.getString("Phone",""))){ //为空时重新获取
                    CommonUtil.showToast("获取客服电话失败，请稍后再试",SettingActivity.this);
                    getCustomerServiceNum();
                }else {
                    String custome_phone = sp_CustomerPhone.getString("Phone","");
                    // ACTION_DIAL only opens the dialer with the number filled in; the user places
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+custome_phone));
                    startActivity(intent);
                }
                break;
            case R.id.ll_setting_modify://修改密码
                if (user_data.getString("user_phone","").equals("")){
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivityForResult(intent,100);
                }else {
                    Intent intent = new Intent(SettingActivity.this, ModifyPassword.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_setting_update://软件更新
                // canUpdate is set only by mhandler after the version reply. A tap before that
                // reply, or after a failed request, shows the already-latest toast.
                if(canUpdate) {
                    showNoticeDialog();
                }else{
                    CommonUtil.showToast("当前已经是最新版本",this);
                }
                break;
            case R.id.ll_setting_about://关于
                Intent aboutintent = new Intent(SettingActivity.this, AboutELTActivity.class);
                startActivity(aboutintent);
                break;
            case R.id.ll_setting_yins://隐私协议
                Intent yinsintent = new Intent(SettingActivity.this, ProtocolActivity.class);
                startActivity(yinsintent);
                break;
            case R.id.ll_setting_clean://清除缓存
                showCleanDialog();
                break;
            case R.id.ll_change_phone:
                // The phone change row only shows a toast.
                CommonUtil.showToast("此功能正在开发，敬请期待!",this);
                break;
            case R.id.ll_more_deleteaccount://注销账户
                if (user_data.getString("user_phone","").equals(""))
                {
                    // Unlike the other login-gated rows, this one also explains with a toast why
                    // login opens.
                    Toast.makeText(this.getApplicationContext(),"登录后才能注销账户",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivityForResult(intent,100);
                }else
                {
                    showAlertDialog();
                }

                break;

        }
    }

    /**
     * On confirm, dismisses the dialog and calls CacheDataManager.clearAllCache. It then deletes
     * all WebStorage data, empties the linehistory preferences and refreshes the size label.
     * Cancel only dismisses.
     */
    private void showCleanDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确定要清除缓存吗？");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了确定");
                        dialog.dismiss();
                        CacheDataManager.clearAllCache(SettingActivity.this);
                        WebStorage.getInstance().deleteAllData();
                        SharedPreferences.Editor edit = getSharedPreferences("linehistory", MODE_PRIVATE).edit();
                        edit.clear();
                        edit.commit();
                        // The size is recomputed rather than set to zero, so the label shows
                        // whatever remains after clearing.
                        tvCache.setText(CacheDataManager.getTotalCacheSize(SettingActivity.this));
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了取消");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Fetches the customer service number. convertSuccess returns null and leaves the body for
     * onSuccess, which parses it as JSON. When code is "1", onSuccess stores CUSTOMER_PHONE in
     * mPhoneNum and sends GETPHONE to mHandler, which saves both the number and the timestamp. Any
     * other code, or an error, saves nothing, so the daily retry stays in place.
     */
    private void getCustomerServiceNum() {
        OkGo.<CommonBean>get(Urls.PHONE)
                .execute(new AbsCallback<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean commonBean, Call call, Response response) {
                        try {
                            // The body is read as a string here. convertSuccess has already
                            // buffered it, so this parses the full reply.
                            String getFilePath = response.body().string();
                            Gson gson = new Gson();
                            Map map = gson.fromJson(getFilePath, Map.class); //转换成map
                            String code = (String) map.get("code");
                            String message = (String) map.get("message");
                            if("1".equals(code)){
                                mPhoneNum = (String) map.get("CUSTOMER_PHONE");
                                mHandler.sendEmptyMessage(GETPHONE);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                    @Override
                    public CommonBean convertSuccess(Response response) throws Exception {
                        // Returns no converted object and buffers the body here, off the main
                        // thread, so onSuccess can read the raw body itself.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }
                });

    }

    /**
     * Uses the same raw-body pattern as getCustomerServiceNum to get the newest version. On code
     * "1" it keeps VERSIONCODE, DOWNLOAD_URL and UPDATEMESSAGE and sends GETUPDATAINFO to
     * mhandler. On any other code it toasts the server's message, and on a request error it toasts
     * a network error.
     */
    private  void getServiceCodeNum(){
        OkGo.<Object>get(Urls.SERVICEAPPINFO)
                .execute(new AbsCallback<Object>() {
                    @Override
                    public void onSuccess(Object o, Call call, Response response) {
                        try {
                            String getFilePath = response.body().string();
                            Map<String, String> itemList = new HashMap<>();
                            Gson gson = new Gson();
                            Map map = gson.fromJson(getFilePath, Map.class); //转换成map
                            String code = (String) map.get("code");
                            if("1".equals(code)) {
                                sVersionCode = (String) map.get("VERSIONCODE"); //最新版本号
                                downloadUrl = (String) map.get("DOWNLOAD_URL"); //更新链接
                                updateMessage = (String) map.get("UPDATEMESSAGE"); //更新说明
                                // VERSIONCODE arrives as a string, e.g. "12", and becomes 12.0
                                // here, before the handler compares it.
                                serviceVersionCode = Double.parseDouble(sVersionCode);
                                mhandler.sendEmptyMessage(GETUPDATAINFO);
                            } else {
                                // Captured in an effectively final local so the Runnable below can
                                // show it on the UI thread.
                                String message = (String) map.get("message");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showToast(message,SettingActivity.this);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        CommonUtil.showToast("网络异常，请检查网络", SettingActivity.this);
                    }
                    @Override
                    public Object convertSuccess(Response response) throws Exception {
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }
                });
    }

    /**
     * A separate handler from mHandler, differing only by letter case. It handles GETUPDATAINFO
     * and 100001 and ignores everything else.
     */
    Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GETUPDATAINFO:
                    // The installed code is re-read at comparison time through
                    // getLocalVersionCode. It comes from the same package lookup that onCreate
                    // used.
                    localVersionCode = getLocalVersionCode();
                    Log.i("版本号","handleMessage: "+localVersionCode+"-----------"+serviceVersionCode);
                    // Example: local 11 against server "12" gives 11 < 12.0, so canUpdate turns
                    // true and the new-version tip appears. An equal or lower server value leaves
                    // both unchanged.
                    if(localVersionCode<serviceVersionCode){
                        Log.i("版本号","handleMessage: 执行了么服务器版本大于本地版本");
                        canUpdate = true;
                        newVersionTip.setVisibility(View.VISIBLE);
                    }
                    break;
                case 100001:
                    // 100001 is sent only after a successful account removal. It clears every
                    // USER_DATA entry, including session and phone, then opens login and finishes
                    // this screen.
                    SharedPreferences.Editor editor = user_data.edit();
                    editor.clear();
                    editor.commit();
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Returns the installed versionCode, or 0 when the package lookup throws. With 0, any positive
     * server version counts as newer.
     */
    public int getLocalVersionCode() {
        int versionCode = 0;
        try {
            Log.i("版本号",this.getPackageName());
            versionCode=this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            Log.i("版本号",""+versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reached only while canUpdate is true. Confirming dismisses the dialog and calls
     * useBrowerUpdate; the other button only dismisses.
     */
    private void showNoticeDialog(){
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("检测到新版本");
        // 更新
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                useBrowerUpdate();
            }
        });
        // 稍后更新
        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * Opens DOWNLOAD_URL with a VIEW intent, so the system picks an app that handles the link,
     * usually a browser. downloadUrl is assigned in the same reply that can set canUpdate.
     */
    private void useBrowerUpdate(){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(downloadUrl);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Confirming starts the removal request and then dismisses the dialog. Cancel only dismisses.
     */
    private void showAlertDialog() {
        CustomLogoffDialog.Builder builder = new CustomLogoffDialog.Builder(this);
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了确定");
                        DeleteUserAccount();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了取消");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    //注销账户
    private void DeleteUserAccount() {
        // Removes the account of the phone stored in USER_DATA. The phone and an empty newPASSWORD
        // are put in a JSON object, encrypted with CommonUtil.Encrypt and posted as the multipart
        // field json to Urls.cancel. A code of 1 in the reply shows the server message and sends
        // 100001 to mhandler. Any other code only shows the message. An empty decryption result or
        // a request error shows a network toast.
        String user_phone = user_data.getString("user_phone","");
        HashMap<String, String> itemList = new HashMap<>();
        itemList.put("USER_PHONE", user_phone); //用户手机号
        itemList.put("newPASSWORD", ""); //新密码
        String encrypt = CommonUtil.Encrypt("ENCRYPT_KEY_PLACEHOLDER", new Gson().toJson(itemList));
        OkGo.<String>post(Urls.cancel)
                .tag(this)
                .params("json", encrypt)
                .isMultipart(true)//强制使用multipart/form-data表单上传
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.e("tag", "s--------:" + s);
                        //进行客户端解密返回一个解密后的json串
                        String mresponse = CommonUtil.Decrypt(Commons.ECC_key, s);
                        Log.e("tag", "mresponse--------:" + mresponse);
                        if (!TextUtils.isEmpty(mresponse)) {
                            HashMap<String, String> informations = new HashMap<>();
                            Gson gson = new Gson();
                            Map map = gson.fromJson(mresponse, Map.class); //转换成map
                            // Prepending "" converts the code whatever type Gson produced: the
                            // string "1" and the number 1.0 both parse to 1.0, so either form
                            // counts as success.
                            Double status = Double.valueOf(Double.parseDouble("" + map.get("code")));  //1为成功
                            //成功
                            if (1 == status) {
                                CommonUtil.showToast("" + map.get("message"), SettingActivity.this);
                                // The logout steps go through mhandler, so clearing preferences
                                // and finishing run on the main thread.
                                mhandler.sendEmptyMessage(100001);
                            } else {
                                CommonUtil.showToast("" + map.get("message"), SettingActivity.this);
                            }
                        } else {
                            CommonUtil.showToast("网络异常，请检查网络", SettingActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast("网络异常，请检查网络", SettingActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * Clears mInstance only when it still refers to this object, so destroying an older instance
     * does not null out a newer one created after it.
     */
    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }
}
