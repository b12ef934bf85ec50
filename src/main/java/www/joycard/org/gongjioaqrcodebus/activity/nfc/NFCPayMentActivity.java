/*
 * Shows the list of card recharge pickup entries for the user whose phone number is kept in the
 * USER_DATA preferences. onCreate binds the views, reads the phone, sets the title and attaches
 * the adapter. Each onResume then posts the phone and a fixed EQPID of "0" as JSON to
 * Urls.RERECHARGE. The raw reply is stored in convertSuccess and parsed in onSuccess by its CODE
 * field. Results reach the adapter only through mHandler messages, and the response callback and
 * the handler share the payment field.
 */
package www.joycard.org.gongjioaqrcodebus.activity.nfc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.adapter.NfcOrderInfoAdapter;
import www.joycard.org.gongjioaqrcodebus.bean.PayMentInfo;
import www.joycard.org.gongjioaqrcodebus.nfc.common.ContentManager;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class NFCPayMentActivity extends BaseActivity {

    /**
     * Filled by NFCPayMentActivity_ViewBinding during ButterKnife.bind, and null again after
     * unbind.
     */
    TextView tvTitle;

    ListView lvOrder;

    /**
     * Handler message codes: GETLISTO shows an empty list, GETLISTOBJ shows payment.list, ERROR
     * shows a network toast.
     */
    private static final int GETLISTO = 112;
    private static final int ERROR = 333;
    private static final int GETLISTOBJ = 111;

    private NfcOrderInfoAdapter adapter;
    private ContentManager manager;
    private SharedPreferences user_data;
    private String user_phone;
    /**
     * Written by the response callback just before GETLISTOBJ is sent, and read in handleMessage.
     */
    private PayMentInfo payment;
    List<PayMentInfo.ListBean> paymentList;
    @Override
    protected void initView() {
        tvTitle.setText("充值补领");

    }

    /**
     * A Handler built without a Looper uses the Looper of the thread that runs the field
     * initializer, which is the activity's main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETLISTO:

                        // A fresh empty list goes to the adapter instead of the old one being
                        // cleared.
                        paymentList = new ArrayList<>();
                        adapter.setList(paymentList);

                    break;

                case GETLISTOBJ:
                    paymentList = new ArrayList<>();
                    List<PayMentInfo.ListBean> list = payment.list;

                    // Entries are copied, so a later reply that replaces payment does not change
                    // the list already shown.
                    paymentList.addAll(list);
                    adapter.setList(paymentList);
                    break;
                case ERROR:

                    CommonUtil.showToast("网络异常，请检查网络连接",NFCPayMentActivity.this);

                    break;
            }
        }
    };

    private void initData() {

        adapter = new NfcOrderInfoAdapter(this);
        lvOrder.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is requested on every resume, so returning to this screen reloads it.
        getPaymentInfo();
    }

    /**
     * 获取补领的卡信息
     */
    private void getPaymentInfo()
    {
        // An empty string is sent as PHONE when no user_phone is stored, because of the "" default
        // in onCreate.
        Map<String, String> map = new HashMap<>();
        map.put("PHONE", user_phone);
        map.put("EQPID","0");
        String s = null;
        Gson gson = new Gson();
        s = gson.toJson(map);
        OkGo.post(Urls.RERECHARGE)
                .upJson(s)
                .execute(new AbsCallback<PayMentInfo>() {

                    // Carries the raw reply text from convertSuccess to onSuccess.
                    private String body;

                    @Override
                    public PayMentInfo convertSuccess(Response response) throws Exception {
                        // OkHttp's body can be read only once, so it is kept here. Returning null
                        // means onSuccess always gets a null first argument and parses body
                        // itself.
                        body = response.body().string();
                        return null;
                    }

                    @Override
                    public void onSuccess(PayMentInfo BusInfo, Call call, Response response) {

                        try {
                            Gson gson = new Gson();
                            // The reply is parsed into a plain Map first so CODE can be read
                            // without the full model. Gson turns JSON numbers into Double, so a
                            // numeric CODE such as 1 fails the String cast and ends in the catch
                            // below.
                            Map map = gson.fromJson(body, Map.class);
                            String CODE = (String) map.get("CODE");

                            // The three checks are independent. A CODE other than "0", "1" or "2"
                            // does nothing and leaves the list unchanged.
                            if ("0".equals(CODE)) {
                                CommonUtil.showToast("服务器数据异常", NFCPayMentActivity.this);
                            }
                            if ("1".equals(CODE)) {
                                Gson gson2 = new Gson();
                                payment = gson2.fromJson(body, PayMentInfo.class);
                                mHandler.sendEmptyMessage(GETLISTOBJ);
                            }
                            if ("2".equals(CODE)) {
                                CommonUtil.showToast((String) map.get("MESSAGE"), NFCPayMentActivity.this);
                                mHandler.sendEmptyMessage(GETLISTO);
                            }
                        } catch (Exception e) {
                            CommonUtil.showToast("服务器数据异常", NFCPayMentActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Network or HTTP failures reach the UI only through the ERROR message.
                        mHandler.sendEmptyMessage(ERROR);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_payment);
        ButterKnife.bind(this);
        getApplicationContext();

        // Mode 0 is MODE_PRIVATE. The phone is read once here, so a later change takes effect only
        // when the activity is recreated.
        user_data = getSharedPreferences("USER_DATA", 0);
        user_phone = user_data.getString("user_phone", "");
        // initView must follow bind because it uses tvTitle. initData must run before the first
        // onResume request so that the handler finds an adapter.
        initView();
        initData();

    }


    /**
     * Wired to the back image by NFCPayMentActivity_ViewBinding.
     */
    public void onClick() {
        finish();
    }
}
