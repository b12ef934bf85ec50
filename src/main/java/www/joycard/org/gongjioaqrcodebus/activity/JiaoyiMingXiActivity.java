/*
 * Shows the details of one transaction. onCreate reads the account number, payment type and coupon
 * flag from the Intent, and the session and encryption key from shared preferences. getorderdetal
 * then posts the encrypted account number to Urls.TransactionDetail. The response is parsed, its
 * content is decrypted and turned into a JiaoYiMingXiBean stored in jiao, and a message code is
 * sent to the handler. The handler either fills the text views or shows the empty-data,
 * network-error or expired-session feedback.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.JiaoYiMingXiBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class JiaoyiMingXiActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_jine, tv_jine2, tv_company, tv_lineno, tv_price, tv_gift_jine, tv_time, tv_koufeitime, tv_bianhao, tv_type, tv_deal_type;
    private ImageView jiaoyimingxi_back;
    private String type;
    private String user_session, user_phone;
    private int coupon_id;

    SharedPreferences user_data;

    // 加密串
    private String encryptString = "ENCRYPT_KEY_PLACEHOLDER";
    private String account_no;
    private LinearLayout ll_mingxi_loadprogress, ll_jymx_detail, ll_image_error;    // 加载动画和数据列表
    private ListView lv_mingxi;

    private TextView tv_line;

    /**
     * Filled by no code in this class; the detail screen shows only the single record in jiao.
     */
    private List<JiaoYiMingXiBean.OnedealBean> mingxi = new ArrayList<>();
    /**
     * Set in onSuccess just before GETDATA is sent, so the handler can read it when that message
     * arrives.
     */
    private JiaoYiMingXiBean jiao;

    private String TAG = this.getClass().getName();

    /**
     * Message codes the network callback sends to the handler; 100001 is used as a literal for the
     * session case.
     */
    private int GETDATA = 101;
    private int NODATA = 102;
    private int ERROR = 150;

    private int LOADNEXT = 110;

    /**
     * A Handler made with no Looper argument binds to the thread that creates it. Activity fields
     * are set up on the main thread, so every branch here may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GETDATA) {
                // Appending "" turns the numeric fields of onedeal into strings for
                // CommonUtil.formatnum.
                String MONEY = jiao.onedeal.MONEY+"";
                String DEAL_MONEY = jiao.onedeal.DEAL_MONEY+"";
                String AMOUNT = jiao.onedeal.AMOUNT+"";
                String GIVE_MONEY = jiao.onedeal.GIVE_MONEY+"";
                String ACCOUNT_NO = jiao.onedeal.ACCOUNT_NO;
                String DEAL_TIME = jiao.onedeal.DEAL_TIME;
                String DEBIT_TIME = jiao.onedeal.DEBIT_TIME;
                String BUS_LINE = jiao.onedeal.BUS_LINE;
                String DEAL_TYPE = jiao.onedeal.DEAL_TYPE;
                String COMPANY = jiao.onedeal.COMPANY;
                String DEAL_CONTENT = jiao.onedeal.DEAL_CONTENT;

                tv_jine.setText(CommonUtil.formatnum(MONEY) + "元");
                tv_jine2.setText(CommonUtil.formatnum(AMOUNT) + "元");
                // A missing company shows "暂无" instead of an empty label.
                tv_company.setText(COMPANY == null ? "暂无" : COMPANY);
                tv_lineno.setText(BUS_LINE + "路");
                tv_price.setText(CommonUtil.formatnum(DEAL_MONEY) + "元");
                tv_gift_jine.setText(CommonUtil.formatnum(GIVE_MONEY) + "元");
                tv_time.setText(DEAL_TIME);
                tv_koufeitime.setText(DEBIT_TIME);
                // "1".equals also copes with a null DEAL_TYPE, which falls into the "其他" branch
                // like any other value.
                tv_deal_type.setText("1".equals(DEAL_TYPE)?"公交":"其他");
                tv_bianhao.setText(ACCOUNT_NO);
                // The coupon flag is checked before the Intent type. With COUPON_ID 1 and type
                // "04" the label is "乘车券支付", not the face-payment text.
                if (coupon_id==1){
                    tv_type.setText("乘车券支付");
                } else if ("04".equals(type)){
                    tv_type.setText("用户刷脸支付");
                }else {
                    tv_type.setText("用户扫码支付");
                }
                Log.i(TAG, "handleMessage: "+DEBIT_TIME);

            }
            if (msg.what == LOADNEXT) {
                ll_mingxi_loadprogress.setVisibility(View.VISIBLE);
                ll_image_error.setVisibility(View.GONE);
            }
            // Hides the spinner and shows the error image when the decrypted reply's code is not
            // "1".
            if (msg.what == NODATA) {//没有数据
                ll_mingxi_loadprogress.setVisibility(View.GONE);
                ll_image_error.setVisibility(View.VISIBLE);
                ll_image_error.setVisibility(View.VISIBLE);
                CommonUtil.showToast("没有查询到交易数据", JiaoyiMingXiActivity.this);
            }
            if (msg.what == ERROR) {
                CommonUtil.showToast("联网失败,请检查网络连接", JiaoyiMingXiActivity.this);
            }
            // Sent when the server answers with status 1000. The tip is shown and every USER_DATA
            // entry is removed, including user_session and user_phone; commit writes
            // synchronously.
            if (msg.what == 100001) {
                CommonUtil.showToast(Commons.tips, JiaoyiMingXiActivity.this);
                SharedPreferences.Editor edit = user_data.edit();
                edit.clear();
                edit.commit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jymxeds);
        this.getApplicationContext();
        // USER_DATA holds the user_session and user_phone read further down.
        user_data = this.getSharedPreferences("USER_DATA", MODE_PRIVATE);
        initView();

        // getIntExtra falls back to 0 when COUPON_ID is absent, so only an explicit 1 selects the
        // coupon label.
        account_no = getIntent().getStringExtra("account_no");
        type = getIntent().getStringExtra("type");
        coupon_id = getIntent().getIntExtra("COUPON_ID", 0);
        this.user_session = user_data.getString("user_session", "");
        this.user_phone = user_data.getString("user_phone", "");
        // 获取加密串
        this.getApplicationContext();
        SharedPreferences encypt = this.getSharedPreferences("EncryptString", MODE_PRIVATE);
        // Replaces the field's initial value with the stored key, or with "" when none was saved.
        // Both the request encryption and the response decryption use this value.
        this.encryptString = encypt.getString("encrypt", "");

        intListener();
        // Must run after initView and the preference reads, because the request needs user_session
        // and encryptString and its callbacks change views.
        getorderdetal();
    }

    @Override
    protected void initView() {

        jiaoyimingxi_back = (ImageView) findViewById(R.id.jiaoyimingxi_back);
        tv_jine = (TextView) findViewById(R.id.tv_jine);
        tv_jine2 = (TextView) findViewById(R.id.tv_jine2);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_lineno = (TextView) findViewById(R.id.tv_lineno);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_gift_jine = (TextView) findViewById(R.id.tv_gift_jine);
        tv_bianhao = (TextView) findViewById(R.id.tv_bianhao);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_koufeitime = (TextView) findViewById(R.id.tv_deal_time);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_deal_type = (TextView) findViewById(R.id.tv_deal_type);

        ll_mingxi_loadprogress = (LinearLayout) findViewById(R.id.ll_mingxi_loadprogress);
        ll_jymx_detail = (LinearLayout) findViewById(R.id.ll_jymx_detail);
        ll_image_error = (LinearLayout) findViewById(R.id.ll_image_error);

    }

    /**
     * 获取交易明细
     */
    private void getorderdetal() {
        // With no stored session no request is sent; only the tip is shown.
        if (user_session.isEmpty()) {
            CommonUtil.showToast(Commons.tips, JiaoyiMingXiActivity.this);
            return;
        }
        // The request body is the JSON map {"ACCOUNT_NO": account_no}, encrypted as a whole and
        // sent in the "json" field.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("ACCOUNT_NO", account_no);
        Gson g = new Gson();
        String params = g.toJson(paramsMap);
        params = CommonUtil.Encrypt(encryptString, params);
        // The call is tagged with this activity so OkGo can find or cancel it by tag. It is sent
        // as a multipart form carrying the session id and the encrypted JSON.
        OkGo.post(Urls.TransactionDetail)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", params)
                .isMultipart(true)
                .execute(new AbsCallback<JiaoYiMingXiBean>() {

                    private String body;

                    // Returns null, so the bean passed to onSuccess is always null. The body is
                    // read here, off the main thread, and kept for onSuccess.
                    @Override
                    public JiaoYiMingXiBean convertSuccess(okhttp3.Response response) throws Exception {
                        body = response.body().string();
                        return null;
                    }

                    @Override
                    public void onSuccess(JiaoYiMingXiBean jiaoYiMingXiBean, Call call, Response response) {
                        try {
                            // These run before parsing, so the detail panel appears and the
                            // spinner hides even when the body later fails to parse.
                            ll_jymx_detail.setVisibility(View.VISIBLE);
                            ll_mingxi_loadprogress.setVisibility(View.GONE);
                            Log.i("**********", "onSuccess: " + body);
                            Map responseMap = new HashMap<String, String>();
                            Gson gson = new Gson();
                            // Gson reads every JSON number into a raw Map as a Double, which is
                            // why status is cast to Double. If status is missing, unboxing null
                            // throws, the catch below only prints it, and nothing else is shown.
                            responseMap = gson.fromJson(body, Map.class);
                            double status = (Double) responseMap.get("status");    // 返回状态码
                            // Only status 1001 carries an encrypted "content" string. Any status
                            // other than 1000 or 1001 leaves the screen with the empty detail
                            // panel and no message.
                            if (1001 == status) {
                                // 解密
                                String content = (String) responseMap.get("content");
                                String json = CommonUtil.Decrypt(encryptString, content);
                                Map map = new HashMap<String, String>();
                                Gson gson2 = new Gson();
                                map = gson2.fromJson(json, Map.class);
                                String code = (String) map.get("code");
                                String msg = (String) map.get("message");
                                Log.i(TAG, "onSuccess: ----------------------------------------sss" + json);
                                Log.i(TAG, "onSuccess: ----------------------------------------sss" + msg);
                                // The same decrypted text is parsed twice: first as a map to check
                                // "code", then into the bean when code is "1".
                                if ("1".equals(code)) {
                                    jiao = gson.fromJson(json, JiaoYiMingXiBean.class);
                                    handler.sendEmptyMessage(GETDATA);
                                } else {
                                    handler.sendEmptyMessage(NODATA);
                                }
                            }
                            if (1000 == status) {
                                handler.sendEmptyMessage(100001);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onAfter(JiaoYiMingXiBean jiaoYiMingXiBean, Exception e) {
                        super.onAfter(jiaoYiMingXiBean, e);
                    }
                    // This callback may run off the main thread, so the view changes and toast are
                    // posted with runOnUiThread. They hide the spinner, show the error image and
                    // report Commons.connection_error.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        JiaoyiMingXiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_mingxi_loadprogress.setVisibility(View.GONE);
                                ll_image_error.setVisibility(View.VISIBLE);
                                CommonUtil.showToast(Commons.connection_error, JiaoyiMingXiActivity.this);
                            }
                        });
                    }
                });
    }

    /**
     * The back image is the only view registered here, which is the only id onClick handles.
     */
    private void intListener() {
        jiaoyimingxi_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jiaoyimingxi_back:
                finish();
                break;
        }
    }
}
