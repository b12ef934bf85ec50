/*
 * Collects a feedback category and a short text, posts them with the stored phone number and
 * session id as a multipart form, and hands the server-assigned id and creation time back to the
 * screen that opened it. onCreate fills user_session and user_phone from the USER_DATA preferences
 * before attaching listeners, so any send click sees them. The four category images write the
 * shared type field and swap backgrounds. The send button checks type and text, then runs a
 * request whose callback shows and dismisses a progress dialog and, on success, finishes with
 * result code 2. onDestroy cancels requests still tagged with this activity.
 */
package www.joycard.org.gongjioaqrcodebus.questionactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.bean.FeedBackBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 意见反馈类，提交意见返回意见的唯一ID号，和创建的时间
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created anew by initDialog on each send; onAfter dismisses it only when it exists and is
     * showing.
     */
    private ProgressDialog pd;
    private ImageView iv_feed_back;
    private boolean content = false;
    private ImageView iv_chongzhi;
    private ImageView iv_tuikuan;
    private ImageView iv_tiyan;
    private ImageView iv_other;
    private Button bt_send;
    private EditText et_content;
    private Boolean check = false;
    private String user_session;
    private String user_phone;
    private String encryptString = "ENCRYPT_KEY_PLACEHOLDER";
    /**
     * 0 means no category is chosen yet and blocks sending; taps on the four category images set
     * it to 1 through 4, and it is sent as TYPE.
     */
    private int type = 0;
    SharedPreferences user_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yijian_fankui);
        getApplicationContext();
        // Read before initListener runs, so the session and phone are in place before the send
        // button can be clicked.
        user_data = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        initView();
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        getApplicationContext();
        // Replaces the field initializer with the value stored under "encrypt" in a separate
        // preferences file.
        encryptString = getSharedPreferences("EncryptString", MODE_PRIVATE).getString("encrypt", "");
        initListener();
        disableCopyAndPaste(et_content);
    }

    @Override
    protected void initView() {
        iv_feed_back = (ImageView) findViewById(R.id.iv_feed_back);
        iv_chongzhi = (ImageView) findViewById(R.id.iv_chongzhi);
        iv_tuikuan = (ImageView) findViewById(R.id.iv_tuikuan);
        iv_tiyan = (ImageView) findViewById(R.id.iv_tiyan);
        iv_other = (ImageView) findViewById(R.id.iv_other);
        bt_send = (Button) findViewById(R.id.bt_send);
        et_content = (EditText) findViewById(R.id.et_content);
    }


    private void initListener() {
        iv_feed_back.setOnClickListener(this);
        iv_chongzhi.setOnClickListener(this);
        iv_tuikuan.setOnClickListener(this);
        iv_tiyan.setOnClickListener(this);
        iv_other.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The back image finishes without setting a result. The category images act as one
        // exclusive choice: each gives only itself the xuanzhong background and resets the other
        // three to weixuanzhong.
        switch (v.getId()) {
            case R.id.iv_feed_back:
                finish();

                break;
            case R.id.iv_chongzhi:
                // For example, tapping iv_chongzhi and then iv_other leaves type at 4, because the
                // last tap wins.
                type = 1;
                iv_chongzhi.setBackground(getResources().getDrawable(R.mipmap.xuanzhong));
                iv_tuikuan.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));
                iv_tiyan.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));
                iv_other.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));

                break;
            case R.id.iv_tuikuan:
                type = 2;
                iv_chongzhi.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));
                iv_tuikuan.setBackground(getResources().getDrawable(R.mipmap.xuanzhong));
                iv_tiyan.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));
                iv_other.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));

                break;
            case R.id.iv_tiyan:
                type = 3;
                iv_chongzhi.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));
                iv_tuikuan.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));
                iv_tiyan.setBackground(getResources().getDrawable(R.mipmap.xuanzhong));
                iv_other.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));

                break;
            case R.id.iv_other:
                type = 4;
                iv_chongzhi.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));
                iv_tuikuan.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));
                iv_tiyan.setBackground(getResources().getDrawable(R.mipmap.weixuanzhong));
                iv_other.setBackground(getResources().getDrawable(R.mipmap.xuanzhong));
                break;
            case R.id.bt_send:

                // 1、判断选择了那个option
                if (type == 0) {
                    CommonUtil.showToast("请选择反馈意见类型", FeedBackActivity.this);
                    return;
                }

                // 2、 获取到填写的文本意见
                final String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    CommonUtil.showToast("请提供您的宝贵意见", FeedBackActivity.this);
                    return;
                }

                // 3、 判断是否超过预定字数
                if (content.length() >= 50) {
                    CommonUtil.showToast("您输入的字数过多", FeedBackActivity.this);
                    return;
                }

                // The tag ties the request to this activity so onDestroy can cancel it;
                // isMultipart makes OkGo send the params as a multipart form.
                PostRequest request = OkGo.post(Urls.Back)//
                        .tag(this)
                        .params("TYPE", type)
                        .params("ADVICE", content)
                        .params("USER_PHONE", user_phone)
                        .params("sbsessionid", user_session)
                        .isMultipart(true);

                // convertSuccess parses the whole body as JSON into FeedBackBean, and that bean is
                // what onSuccess receives.
                request.execute(new AbsCallback<FeedBackBean>() {
                    @Override
                    public FeedBackBean convertSuccess(Response response) throws Exception {

                        String src = response.body().string();

                        Gson gson = new Gson();
                        FeedBackBean feedBackBean = gson.fromJson(src, FeedBackBean.class);
                        return feedBackBean;
                    }


                    @Override
                    public void onSuccess(FeedBackBean bean, Call call, Response response) {
                        Log.e("Feed", "时间==" + bean.getCREATETIME());
                        String suggestion_id = bean.getSUGGESTION_ID();
                        String createtime = bean.getCREATETIME();
                        Intent intent = new Intent();
                        intent.putExtra("suggestion_id", suggestion_id);
                        intent.putExtra("createtime", createtime);
                        intent.putExtra("content", content);
                        // Result code 2 carries the server's id and creation time plus the text
                        // the user sent; the form closes only after a parsed response has arrived.
                        FeedBackActivity.this.setResult(2, intent);
                        FeedBackActivity.this.finish();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The toast is posted with runOnUiThread so it shows on the main thread
                        // whichever thread delivers the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "网络异常请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        // A fresh dialog is built before each request, so pd always points at the
                        // one for the current send.
                        initDialog();
                        pd.setMessage("提交中...");
                        pd.show();
                    }

                    @Override
                    public void onAfter(FeedBackBean bean, Exception e) {

                        // The check is needed because onAfter runs on both the success and error
                        // paths, and the dialog may already be gone.
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                    }
                });

                break;
            default:
                break;
        }

    }

    /*Dialog------------------------------*/
    private void initDialog() {
        // Non-cancellable spinner without a title, so the user cannot tap outside it while the
        // request is running.
        pd = new ProgressDialog(this);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        pd.setCanceledOnTouchOutside(false);//点击外部不消失
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);//风格
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super keeps pending callbacks from calling setResult, finish or the
        // dialog on a destroyed activity.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
