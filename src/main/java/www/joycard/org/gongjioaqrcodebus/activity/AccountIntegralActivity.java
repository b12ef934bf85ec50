/*
 * Shows the user's points balance above a pager of two fragment tabs for income and spending
 * records. onCreate reads the phone number from the USER_DATA preferences, links the tab bar and
 * ViewPager so each follows the other, and posts the phone number to the points endpoint. The
 * network callback stores integral, passTime and passIntegral in fields, then sends an empty
 * message whose code tells the Handler which view state to apply. A separate rule row opens a web
 * page activity with type 7.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.TabEntity;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentIntegralIncomeRecord;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentIntegralPayRecord;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class AccountIntegralActivity extends BaseActivity {
    private TextView integral_amount;
    private TextView tv_integral_tip;
    private LinearLayout integral_tip;
    private LinearLayout integral_rule;
    /**
     * These titles drive both the tab entries and the adapter's page count, so adding a title here
     * also needs a matching branch in getItem.
     */
    private String[] mTitles = {"收入明细", "支出明细"};
    private ViewPager mViewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private CommonTabLayout mTabLayout;
    private ArrayList<CustomTabEntity> mTabEntities=new ArrayList<>();
    private Random mRandom;
    private SharedPreferences mSPUserInfo;
    Map<String, Object> mMap;
    /**
     * The network callback writes these before sending a message, and the Handler reads them.
     * integral and passTime come from String.valueOf, so a missing value becomes the text "null".
     */
    private String integral,passTime,passIntegral;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetData:
                    Log.i("积分", "handleMessage: "+passIntegral);
                    Log.i("积分", "handleMessage: "+passTime);
                    Log.i("积分", "handleMessage: "+String.valueOf(integral_amount));
                    // The expiry tip is shown only for a nonzero amount. For example, "50" shows
                    // 其中有50积分将于 followed by passTime and 过期, while "0" and "0.0" both parse to
                    // zero and hide the tip. A non-numeric string would make parseDouble throw.
                    if (passIntegral != null) {
                        if (Double.valueOf(Double.parseDouble(passIntegral)) == 0) {
                            integral_tip.setVisibility(View.GONE);
                        } else {
                            integral_tip.setVisibility(View.VISIBLE);
                            tv_integral_tip.setText("其中有" + passIntegral + "积分将于" + passTime + "过期");
                        }
                    } else {
                        integral_tip.setVisibility(View.GONE);
                    }
                    integral_amount.setText(integral);
                    break;
                // Any reply whose code is not "1" resets the display to a zero balance with no
                // tip.
                case NoIntegral:
                    integral_tip.setVisibility(View.GONE);
                    integral_amount.setText("0");
            }

        }
    };
    /**
     * Distinct codes shared between the network callback and the Handler to pick a view state.
     */
    private static final int GetData = 1010;
    private static final int NoIntegral = 1111;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_integral);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        integral_amount = ((TextView) findViewById(R.id.tv_integral_amount));
        integral_tip = ((LinearLayout) findViewById(R.id.ll_integral_tip));
        tv_integral_tip = ((TextView) findViewById(R.id.tv_integral_tip));
        integral_rule = ((LinearLayout) findViewById(R.id.ll_integral_rule));
        getApplicationContext();
        mSPUserInfo = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        // Missing keys fall back to empty strings, so the request is still sent, with an empty
        // USER_PHONE.
        user_session = mSPUserInfo.getString("user_session", "");
        user_phone = mSPUserInfo.getString("user_phone", "");
        mTabLayout = (CommonTabLayout) findViewById(R.id.tl);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        for (int i=0;i<mTitles.length;i++){
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        // Tab entries are built from mTitles in order, so tab index i matches pager page i.
        mTabLayout.setTabData(mTabEntities);
        myViewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myViewPagerAdapter);

        mRandom = new Random();
        // This listener and the page change listener below keep the tab bar and pager in step both
        // ways: tapping a tab moves the pager, and swiping the pager highlights the matching tab.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The request starts after the views are found, so the Handler can update them whenever
        // the reply arrives.
        getIntegral();

        integral_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountIntegralActivity.this, XieYiWebViewActivity.class);
                intent.putExtra("type", 7);
                startActivity(intent);
            }
        });

    }
    private void getIntegral() {
        OkGo.<String>post(Urls.integral).params("USER_PHONE", user_phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        mMap = gson.fromJson(s, Map.class);
                        // Success needs the string form of code to be exactly "1". Every other
                        // reply goes to NoIntegral, including one with no code, whose value
                        // becomes "null".
                        if ("1".equals(String.valueOf(mMap.get("code")))) {
                            integral = String.valueOf(mMap.get("integral"));
                            passTime = String.valueOf(mMap.get("passTime"));
                            Object passValue = mMap.get("passIntegral");
                            // Unlike the other fields, passIntegral is kept as a real null when
                            // absent, because the Handler treats null as having no tip.
                            passIntegral = passValue != null ? String.valueOf(passValue) : null;
                            mHandler.sendEmptyMessage(GetData);
                        }else {
                            mHandler.sendEmptyMessage(NoIntegral);
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The toast is posted to the UI thread and no message is sent, so the
                        // amount text stays as it was.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                });

    }
    private void getRule() {
        // Posts to the rules endpoint with no parameters. A reply is accepted without being read,
        // and only a failure is reported, with the same toast getIntegral uses.
        OkGo.<String>post(Urls.ruleList).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {


            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and call getItem again later, so
     * every call builds a new fragment.
     */
    class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Log.i("okgo", "position"+position);
            Fragment fragment=null;

            // Position 0 is income and 1 is spending, matching the order of mTitles. Other
            // positions would return null, but getCount limits the pager to 0 and 1.
            if (position==0){
                fragment=new FragmentIntegralIncomeRecord();
            }
            if (position==1){
                fragment=new FragmentIntegralPayRecord();
            }
            return fragment;
        }
        @Override
        public int getCount() {
            return mTitles.length;
        }
    }

}
