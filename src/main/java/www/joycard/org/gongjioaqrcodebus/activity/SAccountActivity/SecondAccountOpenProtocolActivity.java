/*
 * Shows the account-opening agreement text with three tappable links and keeps the agree button
 * disabled during a short countdown. onCreate starts a six-second CountDownTimer. Each tick
 * relabels the agree button with the seconds left in a greyed style; on finish the timer restyles
 * the button and posts a message to the handler, which makes it clickable again. Tapping a link
 * opens XieYiWebViewActivity with a type extra that selects the document. Agreeing starts the
 * real-name authentication screen and closes this one; back and exit close the screen and stop the
 * timer.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.activity.XieYiWebViewActivity;

public class SecondAccountOpenProtocolActivity extends BaseActivity {

    ImageView ivBack;
    TextView tvProtocols;
    TextView tvProtocolAgree;

    /**
     * Message code that the timer's onFinish sends; handleMessage compares msg.what against it.
     */
    protected int finish=2222;
    /**
     * Created without an explicit looper, so it uses the looper of the thread that builds the
     * activity, the main thread; this lets handleMessage touch views.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==finish){
                tvProtocolAgree.setClickable(true);
            }
        }
    };
    /**
     * Runs 6000 ms in total with a tick every 1000 ms. It is built with the activity but only
     * started in onCreate, after the views are bound.
     */
    SecondAccountOpenProtocolActivity.MyCount myCount=new SecondAccountOpenProtocolActivity.MyCount(6000,1000);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_openprotocol);
        ButterKnife.bind(this);
        myCount.start();
        // Must come after ButterKnife.bind, because attaching a click listener marks a view
        // clickable and would undo an earlier disable.
        tvProtocolAgree.setClickable(false);
        // Spans are laid over a copy of the layout text. Ranges are character offsets with an
        // exclusive end, so 7..15 covers characters 7 through 14.
        SpannableString spanstr=new SpannableString(tvProtocols.getText().toString());
        ClickableSpan clickSpan5=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(SecondAccountOpenProtocolActivity.this, XieYiWebViewActivity.class);
                intent.putExtra("type",5);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super means the link colour and underline are not applied; only the
                // separate ForegroundColorSpan colours the text.
                ds.setUnderlineText(false);
            }
        };

        // Each link gets a colour span and a click span over the same range, and the three ranges
        // (7-15, 16-28, 29-39) do not overlap. If the text changes, these offsets must change with
        // it; an end past the text length makes setSpan throw.
        spanstr.setSpan(new ForegroundColorSpan(Color.parseColor("#01A5E7")),7,15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanstr.setSpan(clickSpan5,7,15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickSpan3=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(SecondAccountOpenProtocolActivity.this, XieYiWebViewActivity.class);
                intent.putExtra("type",3);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        spanstr.setSpan(new ForegroundColorSpan(Color.parseColor("#01A5E7")),16,28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanstr.setSpan(clickSpan3,16,28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickSpan4=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(SecondAccountOpenProtocolActivity.this, XieYiWebViewActivity.class);
                intent.putExtra("type",4);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        spanstr.setSpan(new ForegroundColorSpan(Color.parseColor("#01A5E7")),29,39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanstr.setSpan(clickSpan4,29,39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvProtocols.setText(spanstr);
        // A highlight colour of 0 is fully transparent, so tapping a link shows no background
        // flash.
        tvProtocols.setHighlightColor(0);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        tvProtocols.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                myCount.cancel();
                break;
            case R.id.tv_protocol_agree:
                //跳转认证
                startActivity(new Intent(SecondAccountOpenProtocolActivity.this,
                        SecondAccountAuthRealNameActivity.class).putExtra("from", "fromThreeAccountOpen"));
                finish();
                break;
            case R.id.tv_protocol_exit:
                finish();
                myCount.cancel();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any remaining ticks and onFinish from touching the views of a destroyed activity.
        myCount.cancel();
    }

    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The clickable flag comes back through the handler message, while the restyling
            // happens directly here.
            handler.sendEmptyMessage(finish);
            tvProtocolAgree.setText("同意并继续");
            tvProtocolAgree.setBackground(getResources().getDrawable(R.drawable.dialog_btn_confirm));
            tvProtocolAgree.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining milliseconds truncates, so 4980 ms shows as (4s).
            tvProtocolAgree.setText("同意并继续("+millisUntilFinished/1000+"s)");
            tvProtocolAgree.setBackground(getResources().getDrawable(R.drawable.dialog_btn_cancle));
            tvProtocolAgree.setTextColor(getResources().getColor(R.color.unsendmsg));
        }
    }
}
