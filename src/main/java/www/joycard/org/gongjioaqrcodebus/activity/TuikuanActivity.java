/*
 * Shows the user's balance and deposit, asks the server for the refundable amount, and submits a
 * password-confirmed refund request. getTotalMoney and AskForRefund both serialize a map with
 * Gson, encrypt it with the stored encrypt string, post it with the session id, and decrypt a
 * status-1001 reply with the same string. Callback results land in shared fields (code, message,
 * amount, refundMoney) and in messages to handler, which updates the total, shows the code-2
 * panel, opens RefundingActivity, reports a connection error or logs out. The refund button does
 * nothing useful until getTotalMoney's reply has set code.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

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

public class TuikuanActivity extends BaseActivity implements View.OnClickListener{

    private ImageView tuikuan_back;
    private TextView banlance;
    private TextView yajin;
    private TextView totalmoeny;
    private TextView btn_tuikuan;
    private TextView tuikuandesc;
    LinearLayout ll_loginprogress;
    LinearLayout ll_tuikuan_tip;
    LinearLayout line_context;
    TextView tv_yanzheng;
    TextView tv_queren;
    TextView tv_quxiao;
    EditText ed_password;
    /**
     * Refundable total parsed from the server's refundable_amount; it is shown on screen and
     * passed to RefundingActivity after a successful refund.
     */
    private  double amount;
    private  double deposit;
    /**
     * Handler message codes: each what value chosen here selects one case in handler below, and
     * 100001 is sent as a literal by confirmPassword.
     */
    private static final int GETDATA=101;
    private static final int ERROR=102;
    private static final int REFUNDSUCCESS=103;
    private static final int NOMONEY=104;
    private static final int Code2=1104;
    int payFlag=0;
    /**
     * Server code from getTotalMoney, read by the refund button; the initial "v" matches neither
     * "1" nor "2", so before any reply the button falls to its toast branch.
     */
    String code="v";
    /**
     * Last server message from getTotalMoney, shared by the callback, the handler's Code2 case and
     * the refund button listener.
     */
    String message;
    private LinearLayout line_code2;
    private TextView code2_message;
    private TextView code2_queren;
    private TextView code2_tuikuan;
    /**
     * Raw balance and deposit strings from the launching intent's "amount" and "deposit" extras,
     * only formatted for display.
     */
    private String Amount;
    private String Deposit;
    /**
     * Key string used for both CommonUtil.Encrypt of outgoing JSON and CommonUtil.Decrypt of 1001
     * replies in the two server calls.
     */
    private String encryptString;
    SharedPreferences user_data,sp ;
    private String user_session;
    private String user_phone;
    /**
     * Static handle on the live instance; onDestroy clears it only when it still points to this
     * object.
     */
    public static TuikuanActivity tuikuanActivity;
    /**
     * Parsed from the server's refund_amount and sent as BALANCE in AskForRefund; string
     * concatenation turns 12.5 into "12.5" and 10 into "10.0". Stays 0.0 until getTotalMoney
     * succeeds with code 1 or 2.
     */
    private double refundMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuan);
        tuikuanActivity=this;
        Intent intent = getIntent();
        Amount = intent.getStringExtra("amount");
        Deposit = intent.getStringExtra("deposit");
        tuikuan_back=(ImageView)findViewById(R.id.iv_tuikuan_back);
        totalmoeny=(TextView)findViewById(R.id.tv_totalmoeny);
        btn_tuikuan=(TextView)findViewById(R.id.tv_btn_tuikuan);
        tuikuandesc=(TextView)findViewById(R.id.tv_tuikuandesc);
        ll_loginprogress =(LinearLayout)findViewById(R.id.ll_loginprogress);
        ll_tuikuan_tip=(LinearLayout)findViewById(R.id.ll_tuikuan_tip);
        line_context=(LinearLayout)findViewById(R.id.line_context);
        tv_yanzheng=(TextView)findViewById(R.id.tv_yanzheng);
        tv_queren=(TextView)findViewById(R.id.tv_queren);
        tv_quxiao=(TextView)findViewById(R.id.tv_quxiao);
        ed_password=(EditText)findViewById(R.id.ed_password);
        banlance=(TextView)findViewById(R.id.tv_balance);
        yajin=(TextView)findViewById(R.id.tv_yajin);
        banlance.setText(CommonUtil.formatnum(Amount));
        yajin.setText(CommonUtil.formatnum(Deposit));
        sp = getApplicationContext().getSharedPreferences("NAME_PW", MODE_PRIVATE);
        user_data= getApplicationContext().getSharedPreferences("USER_DATA",MODE_PRIVATE);
        // Empty string when nothing is stored; both network methods check for that and show the
        // login-expired toast instead of posting.
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        SharedPreferences   encryptSp= getApplicationContext().getSharedPreferences("EncryptString", MODE_PRIVATE);
        encryptString = encryptSp.getString("encrypt", "");
        tuikuan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        line_code2 = (LinearLayout) findViewById(R.id.line_code2);
        code2_message = (TextView) findViewById(R.id.tv_code2_message);
        code2_queren = (TextView) findViewById(R.id.tv_code2_quxiao);
        code2_tuikuan = (TextView) findViewById(R.id.tv_code2_tuikuan);
        // Hides the code-2 panel; the visibility check makes a tap on an already hidden panel a
        // no-op.
        code2_queren.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if (line_code2.getVisibility()==View.VISIBLE){
                    line_code2.setVisibility(View.GONE);
                }
            }
        });
        // From the code-2 panel, opens TuikuanFormActivity without closing this screen.
        code2_tuikuan.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TuikuanActivity.this,TuikuanFormActivity.class);
                startActivity(intent);
            }
        });
        // Starts the asynchronous fetch; its reply sets code, message, amount and refundMoney,
        // which the listeners registered below read later.
        getTotalMoney();

        btn_tuikuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" opens the password panel, "2" re-shows the code-2 panel with the stored
                // server message, and any other code only shows message as a toast.
                if ("1".equals(code)){
                    ll_tuikuan_tip.setVisibility(View.VISIBLE);

                }else if ("2".equals(code)){
                    code2_message.setText(message);
                    line_code2.setVisibility(View.VISIBLE);
                } else {
                    CommonUtil.showToast(message,TuikuanActivity.this);
                    
                }
            }
        });



        tuikuandesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(TuikuanActivity.this,WebActivity.class);
                // Opens WebActivity on a fixed news page under Urls.BASE_URL with its title passed
                // in the TITLE extra.
                intent1.putExtra("URL",Urls.BASE_URL+"news/previewAppNews?NEWS_ID=5c8adc563a4048f583698601128259ed");
                intent1.putExtra("TITLE","退款说明");
                startActivity(intent1);
            }
        });

        // Registers this activity as the click listener for the password panel views handled in
        // onClick(View).
        initData();
        disableCopyAndPaste(ed_password);

    }

    private void initData() {
        // line_context has no case in onClick, so a tap on it does nothing; being clickable, it
        // keeps that tap from reaching ll_tuikuan_tip, whose click hides the panel.
        ll_tuikuan_tip.setOnClickListener(this);
        line_context.setOnClickListener(this);
        tv_quxiao.setOnClickListener(this);
        tv_queren.setOnClickListener(this);

    }


    /**
     * Builds a confirm dialog: the positive button dismisses it and calls AskForRefund, the
     * negative button only dismisses.
     */
    private void showdialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setMessage("您好!退款过程中,不能充值,无法刷码消费,请问您是否还要退款?");
        customBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了确定");
                        dialog.dismiss();
                        AskForRefund();
                    }
                });
        customBuilder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了取消");
                        dialog.dismiss();
                    }
                });

        customBuilder.create().show();
    }

    /**
     * Posts USER_PHONE, the typed password and refundMoney as encrypted JSON to Urls.REBACKMONEY,
     * shows the progress overlay, and hides it again in every handled reply path.
     */
    private void AskForRefund() {
        if (user_session != null &&!user_session.isEmpty()&& !"".equals(user_session)) {
            Map<String, String> map = new HashMap<>();
            map.put("USER_PHONE",user_phone);
            // The password is trimmed here as in onClick, which only calls this method when the
            // trimmed text is non-empty.
            map.put("PASS_WORD",ed_password.getText().toString().trim());
            map.put("BALANCE",refundMoney+"");
            Gson gson= new Gson();
            String jsonData=gson.toJson(map);
            String Datajson= CommonUtil.Encrypt(encryptString,jsonData);
            // Overlay goes up before the post; the 1001, 1000, other-status, IOException and
            // onError paths each set it back to GONE.
            ll_loginprogress.setVisibility(View.VISIBLE);
            OkGo.<Object>post(Urls.REBACKMONEY)
                    .tag(this)
                    .params("sbsessionid", user_session, new boolean[0])
                    .params("json", Datajson, new boolean[0])
                    .execute(new AbsCallback<Object>() {

                        @Override
                        public Object convertSuccess(Response response) throws Exception {
                            // Asking the source for Long.MAX_VALUE bytes buffers the whole body;
                            // returning null leaves onSuccess to read that buffered text itself
                            // through response.body().string().
                            response.body().source().request(Long.MAX_VALUE);
                            return null;
                        }

                        @Override
                        public void onSuccess(Object o, Call call, Response response) {
                            try {
                                String data=response.body().string();
                                Log.i("TUIKUAN", "onSuccess: --------------------"+data);
                                Map<String,Object> stringMap = new HashMap<>();
                                //将json字符串转换成Map
                                Gson gson2=new Gson();
                                // With a Map target Gson turns JSON numbers into Double, so status
                                // is unboxed as a double and 1001 arrives as 1001.0.
                                stringMap=gson2.fromJson(data, Map.class);
                                //确认请求返回状态
                                double status=(double)stringMap.get("status");
                                // 1001 carries encrypted content and 1000 carries a plain message.
                                // Any other status hides the progress overlay and shows the error toast.
                                if (1001==status){
                                    // The overlay is hidden before decryption, so the decrypted
                                    // code decides only whether the screen moves on or stays with
                                    // a toast.
                                    ll_loginprogress.setVisibility(View.GONE);
                                    //用于解密的字符串
                                    String strings=(String) stringMap.get("content");
                                    //解密后的数据
                                    String dataFromService= CommonUtil.Decrypt(encryptString, strings);
                                    Log.i("TUIKUAN", "onSuccess: --------------------"+dataFromService);
                                    Map<String,Object> stringMap2 = new HashMap<>();
                                    //将json字符串转换成Map
                                    Gson gson3=new Gson();
                                    stringMap2=gson3.fromJson(dataFromService, Map.class);
                                        // Code "1" toasts the server message and sends
                                        // REFUNDSUCCESS, whose handler case opens
                                        // RefundingActivity and finishes this screen.
                                        if ("1".equals((String)stringMap2.get("code"))){
                                            final String message= (String) stringMap2.get("message");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtil.showToast(message,TuikuanActivity.this);
                                                }
                                            });
                                            handler.sendEmptyMessage(REFUNDSUCCESS);
                                        }else{
                                            // Any other decrypted code only toasts the server
                                            // message; the password panel is already hidden and
                                            // the user stays here.
                                            final String message= (String) stringMap2.get("message");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtil.showToast(message,TuikuanActivity.this);
                                                }
                                            });

                                        }
                                }
                                // Status 1000 carries its message in the outer, unencrypted map
                                // and is toasted directly.
                                if (1000==status){
                                    ll_loginprogress.setVisibility(View.GONE);
                                    final String message= (String) stringMap.get("message");
                                    CommonUtil.showToast(message,TuikuanActivity.this);
                                }
                                if (1001!=status && 1000!=status){
                                    ll_loginprogress.setVisibility(View.GONE);
                                    handler.sendEmptyMessage(ERROR);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // An IOException while reading the body is reported with the same
                                // ERROR toast as a failed request.
                                ll_loginprogress.setVisibility(View.GONE);
                                handler.sendEmptyMessage(ERROR);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // Transport or HTTP failure: hide the overlay and let the handler show
                            // Commons.connection_error.
                            ll_loginprogress.setVisibility(View.GONE);
                            handler.sendEmptyMessage(ERROR);
                        }
                    });
        }else{
            // No stored session: nothing is posted and the login-expired toast is shown.
            CommonUtil.showToast("您的登陆已过期，请重新登陆",this);
        }
    }

    /**
     * Posts the encrypted USER_PHONE to Urls.REFUNDMONEY and, on a 1001 reply, stores the
     * decrypted code, amounts and message in fields for the handler and the refund button.
     */
    private void getTotalMoney() {
        if (user_session != null &&!user_session.isEmpty()&& !"".equals(user_session)) {
            Map<String, String> map = new HashMap<>();
            map.put("USER_PHONE",user_phone);
            Gson gson= new Gson();
            String jsonData=gson.toJson(map);
            String Datajson= CommonUtil.Encrypt(encryptString,jsonData);
            ll_loginprogress.setVisibility(View.VISIBLE);
            OkGo.<Object>post(Urls.REFUNDMONEY)
                    .tag(this)
                    .params("sbsessionid", user_session, new boolean[0])
                    .params("json", Datajson, new boolean[0])
                    .execute(new AbsCallback<Object>() {

                        @Override
                        public Object convertSuccess(Response response) throws Exception {
                            response.body().source().request(Long.MAX_VALUE);
                            return null;
                        }

                        @Override
                        public void onSuccess(Object o, Call call, Response response) {
                            try {
                                String data=response.body().string();
                                Log.i("TUIKUAN", "onSuccess: --------------------"+data);
                                Map<String,Object> stringMap = new HashMap<>();
                                //将json字符串转换成Map
                                Gson gson2=new Gson();
                                stringMap=gson2.fromJson(data, Map.class);
                                //确认请求返回状态
                                double status=(double)stringMap.get("status");
                                if (1001==status){
                                    //用于解密的字符串
                                    String strings=(String) stringMap.get("content");
                                    //解密后的数据
                                    String dataFromService= CommonUtil.Decrypt(encryptString, strings);
                                    Log.i("TUIKUAN", "onSuccess: --------------------"+dataFromService);
                                    Map<String,Object> stringMap2 = new HashMap<>();
                                    //将json字符串转换成Map
                                    Gson gson3=new Gson();
                                    stringMap2=gson3.fromJson(dataFromService, Map.class);
                                    // Stored in the field the refund button reads; a reply without
                                    // "code" leaves it null, which also falls to the button's
                                    // toast branch.
                                    code= (String) stringMap2.get("code");
                                    if ("1".equals(code)){
                                        ll_loginprogress.setVisibility(View.GONE);
                                        // Concatenating with "" lets parseDouble take either a
                                        // Gson Double or a JSON string: 12.5 becomes "12.5" and
                                        // "12.50" becomes 12.5.
                                        amount =Double.parseDouble(""+stringMap2.get("refundable_amount"));
                                        // refund_amount is the figure later posted as BALANCE,
                                        // while refundable_amount above is the one displayed.
                                        refundMoney= Double.parseDouble(""+stringMap2.get("refund_amount"));
                                        Log.i("TUIKUAN", "onSuccess: "+CommonUtil.formatnum(amount+""));
                                        handler.sendEmptyMessage(GETDATA);
                                    }else if ("2".equals(code)){
                                        // Code "2" stores the same two amounts plus the server
                                        // message; the Code2 case then shows the total and opens
                                        // the code-2 panel.
                                        ll_loginprogress.setVisibility(View.GONE);
                                        amount =Double.parseDouble(""+stringMap2.get("refundable_amount"));
                                        refundMoney= Double.parseDouble(""+stringMap2.get("refund_amount"));
                                        message= (String) stringMap2.get("message");
                                        handler.sendEmptyMessage(Code2);
                                    }else {
                                        // Any other code toasts the message and sends NOMONEY;
                                        // handler has no case for it, so the toast is the only
                                        // visible result.
                                        ll_loginprogress.setVisibility(View.GONE);
                                        message= (String) stringMap2.get("message");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CommonUtil.showToast(message,TuikuanActivity.this);
                                            }
                                        });
                                        handler.sendEmptyMessage(NOMONEY);
                                    }
                                }
                                if (1000==status){
                                    // Status 1000 here only hides the overlay and logs the
                                    // message; the user sees no toast.
                                    ll_loginprogress.setVisibility(View.GONE);
                                    Log.i("TUIKUAN", "onSuccess:statusstatus "+stringMap.get("message"));
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                ll_loginprogress.setVisibility(View.GONE);
                                handler.sendEmptyMessage(ERROR);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ll_loginprogress.setVisibility(View.GONE);
                            handler.sendEmptyMessage(ERROR);
                        }
                    });
        }else{
            CommonUtil.showToast("您的登陆已过期，请重新登陆",this);
        }
    }
    /**
     * Built while the activity is constructed on the main thread, so it uses the main looper and
     * every case runs on the UI thread; it is where callback results become screen changes.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GETDATA:
                    // The formatted refundable amount gets a 元 suffix, e.g. amount 12.5 is passed
                    // to formatnum as "12.5".
                    totalmoeny.setText( CommonUtil.formatnum(amount+"")+"元");
                    break;
                case REFUNDSUCCESS:
                    Intent intent= new Intent(TuikuanActivity.this,RefundingActivity.class);
                    // The refundable amount, not refundMoney, is what RefundingActivity receives
                    // in REFUND_AMOUNT.
                    intent.putExtra("REFUND_AMOUNT",CommonUtil.formatnum(amount+""));
                    Log.i("Tuikuan", "handleMessage: "+CommonUtil.formatnum(amount+""));
                    startActivity(intent);
                    // Finishing after starting RefundingActivity means Back from there skips this
                    // screen.
                    finish();
                    break;
                case ERROR:
                    CommonUtil.showToast(Commons.connection_error,TuikuanActivity.this);
                    break;
                case Code2:
                    // Same total text as GETDATA, then the server message goes into the code-2
                    // panel and the panel is shown.
                    totalmoeny.setText( CommonUtil.formatnum(amount+"")+"元");
                    code2_message.setText(message);
                    line_code2.setVisibility(View.VISIBLE);
                    break;
                // Sent by confirmPassword on code 1: clears every USER_DATA entry, including
                // session and phone, opens LoginActivity and finishes this screen.
                case 100001:
                    //建议重新登录
                    SharedPreferences.Editor editor = user_data.edit();
                    editor.clear();
                    editor.commit();
                    Intent i = new Intent(TuikuanActivity.this,LoginActivity.class);
                    startActivity(i);
                    finish();
                    break;
                default:
                    break;
            }

        }
    };



    /**
     * 认证密码
     */
    private void confirmPassword() {
        // Sends USER_PHONE with an empty newPASSWORD, encrypted with a literal key string, as a
        // multipart post to Urls.cancel with no session id; the reply is decrypted with
        // Commons.ECC_key instead.
        Map<String, String> map = new HashMap<>();
        map.put("USER_PHONE", user_phone);
        map.put("newPASSWORD", "");
        //使用Gson将Map类型转化成json字符串类型
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        jsonStr = CommonUtil.Encrypt("ENCRYPT_KEY_PLACEHOLDER", jsonStr);
        OkGo.<String>post(Urls.cancel)
                .tag(this)
                .params("json", jsonStr, new boolean[0])
                .isMultipart(true)//强制使用multipart/form-data表单
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.e("tag", "s--------:" + s);
                        String mresponse = CommonUtil.Decrypt(Commons.ECC_key, s);
                        Log.e("tag", "mresponse--------:" + mresponse);
                        // An empty decrypted reply is treated like a network failure and only
                        // shows the network toast.
                        if (!TextUtils.isEmpty(mresponse)) {
                            Map<String, Object> map = new HashMap<>();
                            Gson gson = new Gson();
                            //将json字符串转换成Map
                            map = gson.fromJson(mresponse, Map.class);
                            // Parsing through a string accepts a numeric or string code; 1.0 or
                            // "1" both equal 1 after unboxing.
                            Double code = Double.valueOf(Double.parseDouble("" + map.get("code")));
                            if (1 == code) {
                                CommonUtil.showToast("" + map.get("message"),TuikuanActivity.this);
                                // Code 1 toasts the message and then sends 100001, which logs the
                                // user out through the handler.
                                handler.sendEmptyMessage(100001);
                            }else {
                                CommonUtil.showToast("" + map.get("message"),TuikuanActivity.this);
                            }
                        } else {
                            CommonUtil.showToast("网络异常，请检查网络",TuikuanActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The error toast is posted with runOnUiThread, as in the other callbacks
                        // that toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast("网络异常，请检查网络",TuikuanActivity.this);
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the panel background or cancel hides the password panel; the typed password
            // stays in the field.
            case R.id.ll_tuikuan_tip:
            case R.id.tv_quxiao:
                  ll_tuikuan_tip.setVisibility(View.GONE);
                break;
            case R.id.tv_queren:
                // A blank or whitespace-only password keeps the panel open and shows the
                // validation text above the field instead.
                if (!"".equals(ed_password.getText().toString().trim())) {
                        //确认密码，进行退款
                        AskForRefund();
                        ll_tuikuan_tip.setVisibility(View.GONE);
                }else {
                    tv_yanzheng.setVisibility(View.VISIBLE);
                    tv_yanzheng.setText("账户密码输入不能为空！");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still refers to this instance, so a newer instance set in
        // onCreate keeps its reference.
        if (tuikuanActivity == this) {
            tuikuanActivity = null;
        }
        super.onDestroy();
    }
}
