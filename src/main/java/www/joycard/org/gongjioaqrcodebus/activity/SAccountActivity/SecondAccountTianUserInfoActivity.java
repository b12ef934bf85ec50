/*
 * Lets the user check and correct the identity details read from an ID card, then submit them with
 * both card photos. onCreate fills the form from the starting intent's extras and loads the photos
 * from their local paths. onClick checks that name, ID number and validity are filled, blocks
 * quick repeat taps and shows the progress overlay before calling upload. upload posts the fields,
 * the logical card number and both photos as Base64; on code "1" it stores the returned account,
 * closes the photo screen through its static mInstance and hands over to onUploaded. getPageTitle
 * and onUploaded are the two hooks SecondAcountImgInputActivity overrides to reuse this page.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 开通电子账户：核对身份证识别出的信息。Shows what the ID-card recognition read (extras idCard, name,
 * sex, address, startDate, endDate) and the two photos (local paths "front" and "behind"); name, ID
 * number and validity period can be corrected or filled in. Submitting sends them with both photos
 * to Urls.secondAccountReUpLoad; code "1" stores the account (as MoreNewActivity does), closes the
 * photo screen and opens the account-opened screen.
 */
public class SecondAccountTianUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName;
    private EditText etIdCard;
    private EditText etValidity;
    private View llLoadprogress;
    /**
     * These are local file paths of the front and back photos. They are read twice: by Glide for
     * display, and again in upload to build the Base64 payload.
     */
    private String front;
    private String behind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_tian_user_info);
        Intent intent = getIntent();
        front = intent.getStringExtra("front");
        behind = intent.getStringExtra("behind");
        ((TextView) findViewById(R.id.title_name)).setText(getPageTitle());
        etName = (EditText) findViewById(R.id.et_name);
        etIdCard = (EditText) findViewById(R.id.et_idcard);
        etValidity = (EditText) findViewById(R.id.et_validity);
        etName.setText(intent.getStringExtra("name"));
        etIdCard.setText(intent.getStringExtra("idCard"));
        ((TextView) findViewById(R.id.tv_sex)).setText(intent.getStringExtra("sex"));
        ((TextView) findViewById(R.id.tv_address)).setText(intent.getStringExtra("address"));
        // The validity period goes to the server as "start-end", e.g. "20150101-20350101"; it stays
        // empty for the user to fill in when the recognition read no dates.
        String startDate = intent.getStringExtra("startDate");
        String endDate = intent.getStringExtra("endDate");
        // Both dates must be present. With only one, the field stays empty rather than holding
        // half a period such as "20150101-".
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            etValidity.setText(startDate + "-" + endDate);
        }
        Glide.with(this).load(front).into((ImageView) findViewById(R.id.iv_front));
        Glide.with(this).load(behind).into((ImageView) findViewById(R.id.iv_behind));
        llLoadprogress = findViewById(R.id.ll_loadprogress);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    protected String getPageTitle() {
        return "填写用户信息";
    }

    /**
     * 上传成功：打开开户成功页面. The photo screen that started this one is already closed.
     */
    protected void onUploaded(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, SecondAccountOpenSuccessActivity.class));
        // The success screen replaces this form, so going back from it does not return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_submit:
                // All three fields are required. TextUtils.isEmpty checks only for zero length, so
                // a field holding only spaces passes here and is sent trimmed to an empty string.
                if (TextUtils.isEmpty(etName.getText()) || TextUtils.isEmpty(etIdCard.getText())
                        || TextUtils.isEmpty(etValidity.getText())) {
                    Toast.makeText(this, "请填写姓名、身份证号和证件有效期", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The fast-click check keeps a second tap from sending a duplicate upload. The
                // overlay is shown only when a request is really sent, and both callbacks hide it
                // again.
                if (!CommonUtil.isFastClick()) {
                    llLoadprogress.setVisibility(View.VISIBLE);
                    upload();
                }
                break;
        }
    }

    private void upload() {
        // Both photos are reloaded through CommonUtil.getimage and Base64-encoded while the
        // request is built, on the thread that handled the click. The validity text is sent as
        // entered, e.g. "20150101-20350101".
        OkGo.<String>post(Urls.secondAccountReUpLoad)
                .tag(this)
                .params("idCard", etIdCard.getText().toString().trim())
                .params("name", etName.getText().toString().trim())
                .params("validityPeriod", etValidity.getText().toString().trim())
                .params("card", user_logical_card)
                .params("front", CommonUtil.bitmapToBase64(CommonUtil.getimage(front)))
                .params("back", CommonUtil.bitmapToBase64(CommonUtil.getimage(behind)))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        llLoadprogress.setVisibility(View.GONE);
                        Map map = new Gson().fromJson(s, Map.class);
                        // String.valueOf turns a missing message into the text "null", which the
                        // toast would then show.
                        String message = String.valueOf(map.get("message"));
                        if ("1".equals(map.get("code"))) {
                            // The account screens read the account from here, as after the "more" menu's check.
                            getSharedPreferences("userOpenAccountInfo", MODE_PRIVATE).edit()
                                    .putString("bankCard", (String) map.get("bankCard"))
                                    .putString("threeBankCard", (String) map.get("threeBankCard"))
                                    .putString("name", (String) map.get("name"))
                                    .putString("time", (String) map.get("time")).commit();
                            // The photo screen is reached through a static field on its class.
                            // Finishing it here means back from the next screen skips the photos,
                            // and the null check covers the case where that screen is already
                            // gone.
                            if (SecondAccountAuthRealNameActivity.mInstance != null) {
                                SecondAccountAuthRealNameActivity.mInstance.finish();
                            }
                            // onUploaded decides what follows: this class opens the account-opened
                            // screen, while the re-upload subclass only closes.
                            onUploaded(message);
                        } else {
                            Toast.makeText(SecondAccountTianUserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Hiding the overlay on error lets the user correct the form and submit
                        // again.
                        llLoadprogress.setVisibility(View.GONE);
                        Toast.makeText(SecondAccountTianUserInfoActivity.this, Commons.connection_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
