/*
 * Shows the user's orders as two swipeable pages, recharge records and refund records, under a tab
 * strip. onCreate installs OrderPagerAdapter on the ViewPager and only then binds the TabLayout to
 * it, so the tab labels come from the adapter's getPageTitle. getPageTitle reads the same mTitles
 * array that sets the page count.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.fragment.Myorderallfragment;
import www.joycard.org.gongjioaqrcodebus.fragment.Myorderunfinishfragment;

/**
 * 我的订单：充值记录和退款记录两页，可点击标签或左右滑动切换
 */
public class MyOrderActivity extends BaseActivity {
    /**
     * The order and length of this array fix the pages. getCount returns its length, and getItem
     * maps index 0 to the recharge fragment and every other index to the refund one.
     */
    private String[] mTitles = {"充值记录", "退款记录"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_order);
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tab_order)).setupWithViewPager(viewPager);
    }

    /**
     * Page 0 lists recharge orders and page 1 refund orders.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {
        OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on each call; FragmentPagerAdapter asks for one only when it
            // holds none for that position.
            return position == 0 ? new Myorderallfragment() : new Myorderunfinishfragment();
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
