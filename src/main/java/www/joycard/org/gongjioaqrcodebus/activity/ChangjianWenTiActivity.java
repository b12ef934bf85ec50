/*
 * Menu screen for common questions, which opens one question-category screen per row and the
 * feedback screen from the feedback link. Each view is looked up, then given this activity as its
 * click listener. onClick dispatches on the view's id.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.questionactivity.BalanceBackActivity;
import www.joycard.org.gongjioaqrcodebus.questionactivity.BalanceEnquiryActivity;
import www.joycard.org.gongjioaqrcodebus.questionactivity.BusQrcodeActivity;
import www.joycard.org.gongjioaqrcodebus.questionactivity.OtherProblems;
import www.joycard.org.gongjioaqrcodebus.questionactivity.ProblemAndSuggestion;
import www.joycard.org.gongjioaqrcodebus.questionactivity.ProblemListActivity;
import www.joycard.org.gongjioaqrcodebus.questionactivity.RefundActivity;

/**
 * Extends FragmentActivity rather than BaseActivity, so it carries its own copy of the font-reset
 * override.
 */
public class ChangjianWenTiActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView iv_changjian;
    private TextView tv_fankui;
    private LinearLayout ll_chongzhilei,ll_yuechaxun,ll_tuikuanlei,ll_gongjiaoerweima,ll_yuezhuanyi,ll_qitawenti;
    private LinearLayout ll_kongfalei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changjianwenti);
        initView();
        initListener();
    }

    /**
     * Must run after setContentView, or findViewById returns null and initListener throws.
     */
    private void initView() {
        iv_changjian = (ImageView) findViewById(R.id.iv_changjian);
        tv_fankui= (TextView) findViewById(R.id.tv_fankui);
        ll_chongzhilei= (LinearLayout) findViewById(R.id.ll_chongzhilei);
        ll_yuechaxun= (LinearLayout) findViewById(R.id.ll_yuechaxun);
        ll_tuikuanlei= (LinearLayout) findViewById(R.id.ll_tuikuanlei);
        ll_gongjiaoerweima= (LinearLayout) findViewById(R.id.ll_gongjiaoerweima);
        ll_yuezhuanyi= (LinearLayout) findViewById(R.id.ll_yuezhuanyi);
        ll_qitawenti= (LinearLayout) findViewById(R.id.ll_qitawenti);
        ll_kongfalei= (LinearLayout) findViewById(R.id.ll_kongfalei);
    }

    /**
     * Every row shares this activity as its listener, and onClick chooses the action by the
     * clicked view's id.
     */
    private void initListener() {
        iv_changjian.setOnClickListener(this);
        tv_fankui.setOnClickListener(this);
        ll_chongzhilei.setOnClickListener(this);
        ll_kongfalei.setOnClickListener(this);
        ll_yuechaxun.setOnClickListener(this);
        ll_yuezhuanyi.setOnClickListener(this);
        ll_tuikuanlei.setOnClickListener(this);
        ll_qitawenti.setOnClickListener(this);
        ll_gongjiaoerweima.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A registered view whose id matches no case produces no action.
        switch (view.getId()){
            case R.id.iv_changjian:
                // Only the back icon closes this screen. The other cases start a new activity and
                // leave this one on the back stack, so pressing back returns here.
                finish();
                break;
            case R.id.ll_chongzhilei:
                // Each category row opens its own screen. No extras are passed, so each target
                // screen shows fixed content.
                startActivity(new Intent(ChangjianWenTiActivity.this,ProblemListActivity.class));
                break;
            case R.id.ll_yuechaxun:
                startActivity(new Intent(ChangjianWenTiActivity.this, BalanceEnquiryActivity.class));
                break;
            case R.id.ll_yuezhuanyi:
                startActivity(new Intent(ChangjianWenTiActivity.this,BalanceBackActivity.class));
                break;
            case R.id.ll_tuikuanlei:
                startActivity(new Intent(ChangjianWenTiActivity.this, RefundActivity.class));
                break;
            case R.id.ll_qitawenti:
                startActivity(new Intent(ChangjianWenTiActivity.this,OtherProblems.class));
                break;
            case R.id.ll_gongjiaoerweima:
                startActivity(new Intent(ChangjianWenTiActivity.this, BusQrcodeActivity.class));
                break;
            case R.id.tv_fankui:
                startActivity(new Intent(ChangjianWenTiActivity.this, ProblemAndSuggestion.class));
                break;
        }
    }


    @Override
    public Resources getResources() {//还原字体大小
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
