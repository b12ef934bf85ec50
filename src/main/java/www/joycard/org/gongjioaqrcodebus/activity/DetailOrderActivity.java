/*
 * Shows the details of one recharge or refund order and lets the user resume or cancel a pending
 * payment. onCreate reads the session, phone, balance and encryption key from shared preferences
 * and the order fields from the intent, then getdata posts an encrypted request. Its reply is
 * decrypted on the network callback and passed to the single Handler by message code. The Handler
 * does all view updates, preference writes and finishing. Resuming goes jixudingdan →
 * GETSIGNSUCCESS → PayTask on a worker thread → SDK_PAY_FLAG → getUserBalance → GETBALANCE, which
 * stores the new figures and closes with result 10000.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.alipay.PayResult;
import www.joycard.org.gongjioaqrcodebus.bean.DetailOrder;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * Implements OnClickListener so the continue and cancel buttons share onClick; the back arrow has
 * its own listener that only finishes.
 */
public class DetailOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned by getdata's callback just before GETDATA is sent, and the GETDATA case reads it;
     * it stays null until a reply with code "2" arrives.
     */
    private DetailOrder DetailOrderobj;
    /**
     * Message codes for the handler. They act only as msg.what values and must stay distinct from
     * GETBALANCE, GETSIGNSUCCESS, SDK_PAY_FLAG and the literal 100001.
     */
    private static final int NODATA = 102;
    private static final int GETDATA = 101;
    private static final int CANCLESUCCESS = 110;
    private static final int ACTIONERROR = 120;
    private static final int ERROR = 150;
    private LinearLayout waitPay;
    private Button jixufukuan;
    private Button quxiaofukuan;
    private LinearLayout ll_chongzhi;
    private LinearLayout ll_tuikuan;
    private TextView tv_tuikuan_money;
    private LinearLayout order_paytype;
    private TextView detailorder_money;
    private TextView detailorder_time;
    private TextView detailorder_accountno;
    private TextView detailorder_paytype;
    private ImageView back;
    private ImageView detailorder_img;
    private TextView detailorder_desc;
    private String order_num;
    private String order_state;
    private String order_type;
    /**
     * Starts as the intent's BALANCE extra and is overwritten with the formatted DEAL_MONEY once
     * details load; jixudingdan passes it to Double.parseDouble.
     */
    private String order_money;
    /**
     * Chooses the status layout in GETDATA: "1" and "-1" give the two recharge layouts, and any
     * other value, null included, gives the refund layout.
     */
    private String PAY_TYPE;
    private LinearLayout order_gift;
    /**
     * money, deposit, balance and is_pay are filled by getUserBalance on the callback thread and
     * read by the GETBALANCE case.
     */
    private double money;
    private double deposit;
    private double amount;
    /**
     * Read from the user_balance preference at start and replaced with the amount from
     * getUserBalance; an empty stored value makes Double.parseDouble throw NumberFormatException
     * in jixudingdan.
     */
    private String balance;
    private String is_pay;
    private TextView tv_detail_balance;
    private static final int GETBALANCE = 1054;

    /**
     * Key passed to CommonUtil.Encrypt and Decrypt for every request body and every reply content.
     */
    private String encryptString;
    /**
     * Signed order string from the resume-payment reply, handed unchanged to PayTask.payV2.
     */
    private String mSign;
    private static final int GETSIGNSUCCESS = 140;
    private static final int SDK_PAY_FLAG = 1001;
    /**
     * Kept as a field because the handler writes the refreshed balance and deposit back to it and
     * clears it on status 1000.
     */
    SharedPreferences user_data;
    private String user_session;
    private String user_phone;
    private String user_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailorder);
        //获取保存 的返回用户消息
        user_data = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        balance = user_data.getString("user_balance", "");
        SharedPreferences strings = getSharedPreferences("EncryptString", MODE_PRIVATE);
        encryptString = strings.getString("encrypt", "");
        // Only warns here and carries on; getdata repeats the check and returns before sending any
        // request.
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆已过期，请重新登陆", this);
        }
        order_num = getIntent().getStringExtra("order_num");
        order_state = getIntent().getStringExtra("order_state");
        order_type = getIntent().getStringExtra("order_type");
        // Saved as order_money until the GETDATA case replaces it with DEAL_MONEY from the server.
        order_money = getIntent().getStringExtra("BALANCE");
        PAY_TYPE = getIntent().getStringExtra("PAY_TYPE");
        Log.i("onS", "onCreate: PAY_TYPE" + PAY_TYPE);
        waitPay = (LinearLayout) findViewById(R.id.ll_detailorder_waitpay);
        jixufukuan = (Button) findViewById(R.id.jixu);
        quxiaofukuan = (Button) findViewById(R.id.quxiao);
        detailorder_money = (TextView) findViewById(R.id.tv_detailorder_money);
        detailorder_time = (TextView) findViewById(R.id.tv_detailorder_time);
        detailorder_accountno = (TextView) findViewById(R.id.tv_detailorder_accountno);
        detailorder_paytype = (TextView) findViewById(R.id.tv_detailorder_paytype);
        tv_detail_balance = (TextView) findViewById(R.id.tv_detail_balance);
        ll_chongzhi = (LinearLayout) findViewById(R.id.ll_chongzhi);
        ll_tuikuan = (LinearLayout) findViewById(R.id.ll_tuikuan);
        tv_tuikuan_money = (TextView) findViewById(R.id.tv_tuikuan_money);
        order_paytype = (LinearLayout) findViewById(R.id.ll_order_paytype);
        order_gift = (LinearLayout) findViewById(R.id.ll_order_gift);
        back = (ImageView) findViewById(R.id.iv_detail_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detailorder_img = (ImageView) findViewById(R.id.iv_detailorder_img);
        detailorder_desc = (TextView) findViewById(R.id.tv_detailorder_desc);
        jixufukuan.setOnClickListener(this);
        quxiaofukuan.setOnClickListener(this);
        // Runs after all views are found, because the GETDATA case writes into them.
        getdata();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * Network callbacks and the payment thread post here so that views and preferences are touched
     * in one place.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2 in the GETSIGNSUCCESS worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // 判断resultStatus 为9000则代表支付成功

                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.i("充值-------", "handleMessage: ++++++++++" + resultInfo);
                        // On success the balance is fetched again; the screen closes only later,
                        // when GETBALANCE has stored the new values.
                        getUserBalance();
                        CommonUtil.showToast("支付成功", DetailOrderActivity.this);
                    } else {
                        Log.i("充值-------", "handleMessage: ++++++++++" + resultStatus);
                        // On any other status the SDK's memo text is shown and the activity stays
                        // open.
                        CommonUtil.showToast(memo, DetailOrderActivity.this);
                    }
                    break;
                }
                // Sent after a failed resume or cancel reply. The server message toast was posted
                // with runOnUiThread first, so it still shows while the activity finishes.
                case ACTIONERROR:
                    finish();
                    break;
                case GETBALANCE:

                    // Persists what getUserBalance set. deposit is saved as text by string
                    // concatenation, e.g. 20.0 becomes "20.0".
                    SharedPreferences.Editor editor = user_data.edit();
                    editor.putString("user_balance", balance);
                    editor.putString("user_yajin", deposit + "");
                    editor.putString("user_ispayyajin", is_pay);
                    editor.commit();
                    // CANCLESUCCESS sets the same result code 10000, so the caller gets one code
                    // for both a paid and a cancelled order.
                    setResult(10000);
                    finish();

                    break;
                case CANCLESUCCESS:
                    CommonUtil.showToast("订单取消成功", DetailOrderActivity.this);
                    setResult(10000);
                    finish();

                    break;
                case NODATA:
                    CommonUtil.showToast("服务器出错，未找到订单详情", DetailOrderActivity.this);
                    break;
                case ERROR:
                    CommonUtil.showToast(Commons.connection_error, DetailOrderActivity.this);
                    break;
                // Sent when any reply has status 1000. After the tip toast, every saved user
                // value, the session included, is erased with a synchronous commit.
                case 100001:
                    CommonUtil.showToast(Commons.tips, DetailOrderActivity.this);
                    SharedPreferences.Editor edit = user_data.edit();
                    edit.clear();
                    edit.commit();
                    break;
                case GETDATA:
                    // The server's status and amount overwrite the intent values, so a later
                    // resume uses the server's amount in its 200 limit check.
                    order_state = DetailOrderobj.data.DEAL_STATUS;
                    order_money = CommonUtil.formatnum(DetailOrderobj.data.DEAL_MONEY);
                    detailorder_money.setText(order_money);
                    detailorder_accountno.setText(DetailOrderobj.data.ACCOUNT_NO);
                    detailorder_time.setText(DetailOrderobj.data.DEAL_TIME);
                    // PAYMENT values "0", "1" and "2" each pick a specific label; any other value,
                    // null included, falls through to the account label.
                    if ("0".equals(DetailOrderobj.data.PAYMENT)) {
                        detailorder_paytype.setText("工行工银e支付-银行卡");
                    } else if ("1".equals(DetailOrderobj.data.PAYMENT)) {
                        detailorder_paytype.setText("工行工银e支付-微信");
                    } else if ("2".equals(DetailOrderobj.data.PAYMENT)) {
                        detailorder_paytype.setText("工行工银e支付-支付宝");
                    } else {
                        detailorder_paytype.setText("工行电子账户");
                    }
                    // All three branches hide the continue and cancel buttons. "1" shows the
                    // pay-type row and hides the gift row, "-1" does the reverse, and the refund
                    // branch also shows the refund row.
                    if ("1".equals(PAY_TYPE)) {
                        detailorder_img.setBackground(getResources().getDrawable(R.mipmap.detailorder_finish));
                        detailorder_desc.setText("充值成功");
                        detailorder_desc.setTextColor(getResources().getColor(R.color.detailordertext_finish));
                        ll_tuikuan.setVisibility(View.GONE);
                        ll_chongzhi.setVisibility(View.VISIBLE);
                        jixufukuan.setVisibility(View.GONE);
                        quxiaofukuan.setVisibility(View.GONE);
                        order_paytype.setVisibility(View.VISIBLE);
                        order_gift.setVisibility(View.GONE);
                    } else if ("-1".equals(PAY_TYPE)) {
                        detailorder_img.setBackground(getResources().getDrawable(R.mipmap.detailorder_finish));
                        detailorder_desc.setText("充值成功");
                        detailorder_desc.setTextColor(getResources().getColor(R.color.detailordertext_finish));
                        ll_tuikuan.setVisibility(View.GONE);
                        ll_chongzhi.setVisibility(View.VISIBLE);
                        jixufukuan.setVisibility(View.GONE);
                        quxiaofukuan.setVisibility(View.GONE);
                        order_paytype.setVisibility(View.GONE);
                        order_gift.setVisibility(View.VISIBLE);
                    } else {
                        detailorder_img.setBackground(getResources().getDrawable(R.mipmap.detailorder_finish));
                        detailorder_desc.setText("退款成功");
                        detailorder_desc.setTextColor(getResources().getColor(R.color.detailordertext_finish));
                        ll_tuikuan.setVisibility(View.VISIBLE);
                        ll_chongzhi.setVisibility(View.VISIBLE);
                        // Concatenated with "" so formatnum receives a String.
                        tv_tuikuan_money.setText(CommonUtil.formatnum("" + DetailOrderobj.data.REFUNDMONEY));
                        jixufukuan.setVisibility(View.GONE);
                        quxiaofukuan.setVisibility(View.GONE);
                        order_paytype.setVisibility(View.VISIBLE);
                        order_gift.setVisibility(View.GONE);
                    }
                    break;
                case GETSIGNSUCCESS:
                    // This message is sent only by jixudingdan, right after mSign is assigned; an
                    // empty sign skips payment without any toast.
                    if (!mSign.isEmpty()) {
                        final String orderInfo = mSign;   // 订单信息
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(DetailOrderActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        // payV2 blocks while the payment runs, so it runs on a new thread instead
                        // of the handler's main thread; its result map comes back as SDK_PAY_FLAG.
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    break;
            }

        }
    };

    /**
     * Loads the order by ACCOUNT_NO and DEAL_TYPE and hands the parsed model to GETDATA, or
     * reports NODATA or ERROR.
     */
    private void getdata() {
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆已过期，请重新登陆", this);
            return;
        }
        // The request body is this map as JSON, encrypted with the stored key and sent as the json
        // form field next to the session id.
        Map<String, String> map = new HashMap<>();
        map.put("ACCOUNT_NO", order_num);
        map.put("DEAL_TYPE", order_type);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        String s = CommonUtil.Encrypt(encryptString, json);
        PostRequest params = OkGo.post(Urls.DETAIL_ORDER)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", s)
                .isMultipart(true);

        params.execute(new AbsCallback<DetailOrder>() {
            @Override
            public void onSuccess(DetailOrder o, Call call, Response response) {
                try {
                    String result = response.body().string();
                    Log.i("DetailOrder", "onSuccess: --------------------" + result);
                    Map<String, String> hashMap = new HashMap<>();
                    Gson gson = new Gson();
                    Map mmap = gson.fromJson(result, Map.class);
                    // Gson turns untyped JSON numbers into Double, which is why status is cast to
                    // double and compared with 1001 and 1000.
                    final double status = (double) mmap.get("status");
                    double v = 1001;
                    if (v == status) {
                        String content = (String) mmap.get("content");
                        // The useful payload sits encrypted in content and is decrypted with the
                        // same key used for the request.
                        String s1 = CommonUtil.Decrypt(encryptString, content);
                        Log.i("detailorder", "onSuccess:-------------" + s1);
                        Map<String, String> map1 = new HashMap<>();
                        Gson gson1 = new Gson();
                        Map map = gson1.fromJson(s1, Map.class);
                        String code = (String) map.get("code");
                        // The decrypted text is parsed twice: once as an untyped map to read code,
                        // and, when code is "2", again into DetailOrder.
                        if ("2".equals(code)) {
                            DetailOrderobj = gson.fromJson(s1, DetailOrder.class);
                            handler.sendEmptyMessage(GETDATA);
                        } else {
                            handler.sendEmptyMessage(NODATA);
                        }
                    }
                    if (1000 == status) {
                        handler.sendEmptyMessage(100001);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ERROR);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public DetailOrder convertSuccess(Response response) throws Exception {
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Two independent checks on the view id; a click on any other view does nothing.
        if (v.getId() == R.id.jixu) {
            jixudingdan();

        }
        if (v.getId() == R.id.quxiao) {
            quxiaodingdan();
        }
    }

    /**
     * Asks the server to sign the pending order for payment, after checking the session and the
     * 200 account limit.
     */
    private void jixudingdan() {
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆已过期，请重新登陆", this);
            return;
        }
        // The order amount plus the stored balance must not exceed 200. For example, 50 and 160
        // give 210 and stop here, while 50 and 150 give exactly 200 and continue.
        if ((Double.parseDouble(order_money) + Double.parseDouble(balance)) > 200.00) {
            CommonUtil.showToast("充值金额超过账户限制", this);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ACCOUNT_NO", order_num);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        String s = CommonUtil.Encrypt(encryptString, json);
        PostRequest params = OkGo.post(Urls.CONTINUE_PAY)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", s)
                .isMultipart(true);

        params.execute(new AbsCallback<DetailOrder>() {
            @Override
            public void onSuccess(DetailOrder o, Call call, Response response) {
                try {
                    String result = response.body().string();
                    Log.i("DetailOrder", "onSuccess: --------------------" + result);
                    Map<String, String> hashMap = new HashMap<>();
                    Gson gson = new Gson();
                    Map mmap = gson.fromJson(result, Map.class);
                    final double status = (double) mmap.get("status");
                    double v = 1001;
                    if (v == status) {
                        String content = (String) mmap.get("content");
                        String s1 = CommonUtil.Decrypt(encryptString, content);
                        Log.i("detailorder", "onSuccess:/*/*/*/*/*/*/*/" + s1);
                        Map<String, String> map1 = new HashMap<>();
                        Gson gson1 = new Gson();
                        Map map = gson1.fromJson(s1, Map.class);
                        String code = (String) map.get("code");
                        // Code "1" carries the signed order string in sign, which the
                        // GETSIGNSUCCESS case passes on to PayTask.
                        if ("1".equals(code)) {
                            mSign = (String) map.get("sign");
                            handler.sendEmptyMessage(GETSIGNSUCCESS);
                        } else {
                            // Copied into a final local so the Runnable can show it on the UI
                            // thread.
                            final String mMessage = (String) map.get("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(mMessage, DetailOrderActivity.this);
                                }
                            });
                            handler.sendEmptyMessage(ACTIONERROR);
                        }
                    }
                    if (1000 == status) {
                        handler.sendEmptyMessage(100001);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public DetailOrder convertSuccess(Response response) throws Exception {
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }
        });
    }

    /**
     * Sends a cancel request for the order number and finishes on success or on a refused reply.
     */
    private void quxiaodingdan() {
        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆已过期，请重新登陆", this);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ACCOUNT_NO", order_num);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        String s = CommonUtil.Encrypt(encryptString, json);
        PostRequest params = OkGo.post(Urls.CANCEL_ORDER)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", s)
                .isMultipart(true);

        params.execute(new AbsCallback<DetailOrder>() {
            @Override
            public void onSuccess(DetailOrder o, Call call, Response response) {

                try {
                    String result = response.body().string();
                    Log.i("DetailOrder", "onSuccess: --------------------" + result);
                    Map<String, String> hashMap = new HashMap<>();
                    Gson gson = new Gson();
                    Map mmap = gson.fromJson(result, Map.class);
                    final double status = (double) mmap.get("status");
                    double v = 1001;
                    if (v == status) {
                        String content = (String) mmap.get("content");
                        String s1 = CommonUtil.Decrypt(encryptString, content);
                        Log.i("detailorder", "onSuccess:-------------" + s1);
                        Map<String, String> map1 = new HashMap<>();
                        Gson gson1 = new Gson();
                        Map map = gson1.fromJson(s1, Map.class);
                        Log.i("cancleorder", "onSuccess: +++++++++" + result);
                        String code = (String) map.get("code");
                        // Only code "4" counts as cancelled; any other code shows the server
                        // message and finishes through ACTIONERROR.
                        if ("4".equals(code)) {
                            handler.sendEmptyMessage(CANCLESUCCESS);
                        } else {
                            final String mMessage = (String) map.get("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(mMessage, DetailOrderActivity.this);
                                }
                            });
                            handler.sendEmptyMessage(ACTIONERROR);
                        }
                    }
                    if (1000 == status) {
                        handler.sendEmptyMessage(100001);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public DetailOrder convertSuccess(Response response) throws Exception {
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }
        });
    }

    /**
     * Called only after a successful payment. It fetches deposit and amount for the user's phone
     * and hands them to GETBALANCE for storing.
     */
    private void getUserBalance() {

        if (user_session.isEmpty()) {
            CommonUtil.showToast("您的登陆已过期，请重新登陆", this);
            return;
        }
        Map<String, String> map1 = new HashMap<>();
        map1.put("USER_PHONE", user_phone);
        Gson gson = new Gson();
        String s = gson.toJson(map1);
        String encrypt = CommonUtil.Encrypt(encryptString, s);
        // Unlike the other three requests, this one is not sent as multipart.
        PostRequest params = OkGo.post(Urls.TOTALMONEYNew)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", encrypt);
        params.execute(new AbsCallback<Object>() {
            @Override
            public void onSuccess(Object o, Call call, Response response) {
                try {
                    String result = response.body().string();
                    Log.i("订单详情", "onSuccess: --------------------" + result);
                    Map<String, String> hashMap = new HashMap<>();
                    Gson gson = new Gson();
                    Map mmap = gson.fromJson(result, Map.class);
                    final double status = (double) mmap.get("status");
                    double v = 1001;
                    if (v == status) {
                        String content = (String) mmap.get("content");
                        String s1 = CommonUtil.Decrypt(encryptString, content);
                        Log.i("订单详情", "onSuccess: --------------------" + s1);
                        Map<String, String> map = new HashMap<>();
                        Gson gson1 = new Gson();
                        Map map2 = gson1.fromJson(s1, Map.class);
                        String code = (String) map2.get("code");
                        if ("1".equals(code)) {
                            // For example, deposit 20.0 and amount 35.5 give money 55.5. This
                            // total is only logged; deposit and balance are what get stored.
                            money = (Double) map2.get("deposit") + (Double) map2.get("amount");
                            deposit = (Double) map2.get("deposit");
                            // Stores the amount as text, e.g. 35.5 becomes "35.5", replacing the
                            // value read at start.
                            balance = ((Double) map2.get("amount")).doubleValue() + "";
                            is_pay = (String) map2.get("is_pay");


                            Log.i("订单详情", "onSuccess: " + CommonUtil.formatnum(money + ""));
                            handler.sendEmptyMessage(GETBALANCE);


                        } else {
                            final String message = (String) map2.get("message");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(message, DetailOrderActivity.this);
                                }
                            });
                        }
                    }
                    if (1000 == status) {
                        handler.sendEmptyMessage(100001);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public Object convertSuccess(Response response) throws Exception {
                response.body().source().request(Long.MAX_VALUE);
                return null;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four requests are tagged with this activity, so this single call cancels any of them
        // still in flight.
        OkGo.getInstance().cancelTag(this);
    }
}
