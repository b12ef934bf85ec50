/*
 * Lets the user sign the small-payment agreement for the e-account. The open button only acts
 * while the checkbox is ticked, and its background mirrors that state. Signing posts the card to
 * the server; a "1" code sends OpenSuccess to mhandler, which shows a toast and queries the card
 * balance. If that query also returns "1", the recharge screen opens with the balance and this
 * screen closes. Other codes show the server's message, and network errors show a generic
 * connection error.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.activity.XieYiWebViewActivity;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class SecondAccountOpenSmallProtocolActivity extends BaseActivity {

  ImageView ivBack;
  TextView tvSmallprotocol;
  CheckBox checkbox;
  TextView tvOpenProtocol;

  /**
   * Message codes for mhandler; handleMessage only has a case for OpenSuccess.
   */
  private static final int OpenSuccess = 1420;
  private static final int OpenFailed = 1430;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_second_account_opensmallprotocol);
    ButterKnife.bind(this);
  }

  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.tv_smallprotocol:
        // Type 4 selects the agreement document in the web view; the protocol screen's third link
        // passes the same value.
        startActivity(
            new Intent(this, XieYiWebViewActivity.class).putExtra("type", 4));
        break;
      case R.id.checkbox:
        // The button background follows the checkbox state; the button signs only when it is ticked.
        if (checkbox.isChecked()) {
          tvOpenProtocol.setBackgroundResource(R.drawable.openaccount_bg);
        } else {
          tvOpenProtocol.setBackgroundResource(R.drawable.noopenaccount_bg);
        }
        break;
      case R.id.tv_open_protocol:
        // When the box is unticked, the tap does nothing and shows no message.
        if (checkbox.isChecked()) {
          openSmallPayProtocol();
        }
        break;
    }

  }
  Handler mhandler =new Handler(){
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case OpenSuccess:
          Toast.makeText(SecondAccountOpenSmallProtocolActivity.this,"签约成功",Toast.LENGTH_SHORT).show();
          // The recharge screen needs the e-account's balance, which is queried first.
          OkGo.<String>post(Urls.secondQueryCardBalance).params("card", user_logical_card)
              .execute(new StringCallback() {
                @Override public void onSuccess(String s, Call call, Response response) {
                  Map map = new Gson().fromJson(s, Map.class);
                  if ("1".equals(map.get("code"))) {
                    // The balance is passed as a String under the extra key balence, and the
                    // recharge screen must read it by that exact name.
                    startActivity(new Intent(SecondAccountOpenSmallProtocolActivity.this, SecondAccountRechargeActivity.class)
                        .putExtra("balence", (String) map.get("balance")));
                    finish();
                  } else {
                    Toast.makeText(SecondAccountOpenSmallProtocolActivity.this, (String) map.get("message"), Toast.LENGTH_SHORT).show();
                  }
                }

                @Override public void onError(Call call, Response response, Exception e) {
                  super.onError(call, response, e);
                  Toast.makeText(SecondAccountOpenSmallProtocolActivity.this, Commons.connection_error, Toast.LENGTH_SHORT).show();
                }
              });
          break;
      }
    }
  };
  private void openSmallPayProtocol() {
    // Tagged with the activity, so OkGo can find or cancel the request by that tag.
    PostRequest tag = OkGo.post(Urls.secondopenOpenSmallPayProtocal2).tag(this);
    tag.params("card",user_logical_card);
    tag.execute(new StringCallback() {
      @Override public void onSuccess(String s, Call call, Response response) {
        Map map=new Gson().fromJson(s,Map.class);
        // Gson parses the body into a Map, so the code must arrive as the JSON string "1". A
        // numeric 1 would become a Double and fall through to the else branch.
        String code= (String) map.get("code");
        final String message= (String)map.get("message");
        if("1".equals(code)){
          mhandler.sendEmptyMessage(OpenSuccess);
        }else {
          // The toast is posted to the UI thread through runOnUiThread, and OpenFailed is still
          // sent to mhandler afterwards.
          runOnUiThread(new Runnable() {
            @Override public void run() {
              Toast.makeText(SecondAccountOpenSmallProtocolActivity.this, message, Toast.LENGTH_SHORT).show();
            }
          });
          mhandler.sendEmptyMessage(OpenFailed);
        }

      }

      @Override public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        Toast.makeText(SecondAccountOpenSmallProtocolActivity.this, Commons.connection_error, Toast.LENGTH_SHORT).show();
      }
    });
  }
}
