/*
 * Collects a name and bank card number for a refund request, encrypts them as JSON and posts them
 * with the stored session id. onCreate reads the session, the encryption key string and any saved
 * NAME and BANK_CARD from preferences, and prefills both fields only when both are saved. Tapping
 * submit runs commit(). Its network callback sends REFUNDSUCCESS to mHandler on a success code,
 * and the handler sets CanModify, opens the refund progress screen with the returned amount, and
 * closes this screen and any open TuikuanActivity. The card field has a watcher that regroups the
 * digits into blocks of four, separated by spaces.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class TuikuanFormActivity extends BaseActivity {
    /**
     * user_data holds the session and phone. mRefund_info holds the saved form values and the
     * CanModify flag.
     */
    private SharedPreferences user_data,  mRefund_info;
    private String user_session,user_phone,encryptString;
    private EditText editTextCardnum,editTextName;
    private TextView commitForm;
    private String name,bank_card;
    /**
     * Set from the decrypted MONEY field just before REFUNDSUCCESS is sent, then read by the
     * handler.
     */
    private double amount;
    private static final int REFUNDSUCCESS =1104;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, which is the main thread, so handleMessage can start activities and finish
     * screens.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFUNDSUCCESS) {
                // commit() writes synchronously, so the flag is stored before the next screen
                // starts.
                mRefund_info.edit().putBoolean("CanModify", true).commit();
                Intent intent = new Intent(TuikuanFormActivity.this,Refunding2Activity.class);
                // amount is turned into a string before formatting, so 12.5 reaches formatnum as
                // "12.5".
                intent.putExtra("REFUND_AMOUNT",CommonUtil.formatnum(amount+""));
                Log.i("Tuikuan", "handleMessage: "+CommonUtil.formatnum(amount+""));
                startActivity(intent);
                // The static reference is null when that screen is gone. Finishing both screens
                // means Back from the next screen does not return to this form.
                if (TuikuanActivity.tuikuanActivity != null) {
                    TuikuanActivity.tuikuanActivity.finish();
                }
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuan_form);
        user_data = getSharedPreferences("USER_DATA", MODE_PRIVATE);
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        // The same string is passed to CommonUtil.Encrypt for the request and to
        // CommonUtil.Decrypt for the response.
        encryptString = getSharedPreferences("EncryptString", MODE_PRIVATE).getString("encrypt", "");
        mRefund_info = getSharedPreferences("Refund_info", MODE_PRIVATE);
        name = mRefund_info.getString("NAME","");
        bank_card = mRefund_info.getString("BANK_CARD","");
        editTextCardnum = (EditText) findViewById(R.id.et_cardnum);
        // The watcher is attached before any prefill, so a restored card number set below is
        // regrouped too.
        bankCardNumAddSpace(editTextCardnum);
        editTextName = (EditText) findViewById(R.id.et_name);
        CommonUtil.setEditTextInhibitInputSpeChat(editTextName);
        commitForm= (TextView) findViewById(R.id.tv_commit_form);
        commitForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() is skipped whenever CommonUtil.isFastClick() returns true.
                if (!CommonUtil.isFastClick()) {
                    commit();
                }
            }
        });
        //若有本地保存的信息则填充，否则清空
        if (TextUtils.isEmpty(name) ||TextUtils.isEmpty(bank_card)) mRefund_info.edit().clear().commit();
        else {
            editTextName.setText(name);
            editTextCardnum.setText(bank_card);
        }
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        disableCopyAndPaste(editTextName);
        disableCopyAndPaste(editTextCardnum);

    }

    /**
     * Validates, encrypts and submits. An empty field shows a toast and returns without a request.
     * The card number is sent as shown, including the spaces the watcher inserts.
     */
    private void commit() {
        String cardnum = editTextCardnum.getText().toString();
        String name = editTextName.getText().toString();
        Log.i("form", "commit");
        if (TextUtils.isEmpty(cardnum)) {
            Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        map.put("NAME", name);
        map.put("BANK_CARD", cardnum);
        // Produces a two-key JSON object with NAME and BANK_CARD. HashMap gives no fixed key
        // order.
        String json = gson.toJson(map);
        String encryptstring = CommonUtil.Encrypt(encryptString, json);
        Log.i("form", "commit: request prepared");
        // The encrypted JSON and the session id are sent as form parameters to Urls.commitRefund.
        OkGo//
                .post(Urls.commitRefund)//
                .params("sbsessionid", user_session)//
                .params("json", encryptstring)
        .execute(new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, okhttp3.Response response2) {
                Log.i("form", "onSuccess: "+response);
                Map<String, Object> map = new HashMap<>();
                // Gson parses numbers in an untyped Map as Double, so status is cast to double and
                // compared as 1001.0 or 1000.0.
                map = gson.fromJson(response, Map.class);
                double status = (double) map.get("status");
                // Status 1001 means the content field holds an encrypted JSON string. Inside it,
                // code "1" means success and MONEY holds the amount.
                if (1001 == status) {
                    String contend = (String) map.get("content");
                    String decrypt = CommonUtil.Decrypt(encryptString, contend);
                    Log.d("form", "onSuccess: "+decrypt);
                    Map<String, Object> map2 = new HashMap<>();
                    map2 = gson.fromJson(decrypt, Map.class);
                    String code = (String) map2.get("code");
                    if ("1".equals(code)) {
                        // MONEY is also a Double, because of the same untyped Gson parsing.
                        amount =(double) map2.get("MONEY");
                        // The next screen is started from the handler, not from inside the
                        // callback.
                        mHandler.sendEmptyMessage(REFUNDSUCCESS);
                    } else {
                        //显示后台返回的提示语
                        String message = (String) map2.get("message");
                        // runOnUiThread makes sure the toast is shown on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast(message, TuikuanFormActivity.this);
                            }
                        });
                    }
                }
                // Status 1000 carries a plain, unencrypted message in the outer object. Any other
                // status shows nothing.
                if (1000 == status) {
                    Log.i("TUIKUAN", "onSuccess:statusstatus "+map.get("message"));
                    String failMessage = (String) map.get("message");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showToast(failMessage, TuikuanFormActivity.this);
                        }
                    });
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                // Any network or HTTP failure shows only a generic toast.
                super.onError(call, response, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast("网络异常，请稍后再试", TuikuanFormActivity.this);
                    }
                });
            }
        });


    }

    /**
     * The three callbacks cooperate. beforeTextChanged records the old length and space count,
     * onTextChanged copies the new text and decides whether to reformat, and afterTextChanged
     * rebuilds the text. Example: typing a fifth digit after "1234" makes the buffer "12345",
     * which is regrouped to "1234 5", and the cursor moves from 5 to 6.
     */
    protected void bankCardNumAddSpace(EditText mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {

            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;// 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Text of three characters or fewer, an unchanged length, or a re-entry caused by
                // our own setText all skip reformatting. In the re-entry case the flag is reset
                // here, so afterTextChanged does nothing.
                if (onTextLength == beforeTextLength || onTextLength <= 3
                        || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // The buffer is cleared on every edit, so it only ever holds the text of the
                // current change.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                // Spaces are counted before the edit so the cursor can be moved on by the number
                // of spaces newly added.
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // Removes every space. deleteCharAt shifts later characters left, so index
                    // only advances when nothing was removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }
                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Because the buffer grows as spaces go in, these positions put a space
                        // after the 4th, 8th, 12th and 16th digits. Digits after the 20th run on
                        // without grouping.
                        if (index == 4 || index == 9 || index == 14 || index == 19) {

                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // The cursor only moves forward when spaces were added. When spaces were
                    // removed it stays put and is clamped below.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamping keeps setSelection inside the bounds of the new text.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // setText fires this watcher again. isChanged is still true, which makes
                    // onTextChanged reset it and return, so the reformat does not recurse.
                    mEditText.setText(str);
                    Editable etable = mEditText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }

            }
        });
    }
}
