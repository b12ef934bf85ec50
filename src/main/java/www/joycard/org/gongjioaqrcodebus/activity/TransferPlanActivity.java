/*
 * Shows bus transfer plans in one of two ways, chosen by the starting intent. When the "data"
 * extra holds a list of Busexchangeinfo, showPlans hides the tabs and pager and fills a two-line
 * list from it. Otherwise three fragments under tabs each get a copy of all the intent's extras as
 * arguments and run their own search. mTitles sets both the tab labels and the page count.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.Busexchangeinfo;
import www.joycard.org.gongjioaqrcodebus.exchangebusfragment.ExchangFirstfragment;
import www.joycard.org.gongjioaqrcodebus.exchangebusfragment.TimeFirstfragment;
import www.joycard.org.gongjioaqrcodebus.exchangebusfragment.WalkFirstfragment;

/**
 * 换乘方案。Started with start/end names and coordinates, it shows three tabs whose fragments
 * each search the plans in their own order; the extras are handed to them as arguments. Started
 * with a ready "data" list of plans, it lists those instead.
 */
public class TransferPlanActivity extends BaseActivity {
    /**
     * Indexes 0, 1 and 2 match ExchangFirstfragment, TimeFirstfragment and WalkFirstfragment in
     * getItem, so reordering titles here means reordering the fragments there.
     */
    private String[] mTitles = {"换乘少", "时间短", "步行少"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_plan);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        @SuppressWarnings("unchecked")
        ArrayList<Busexchangeinfo> plans = (ArrayList<Busexchangeinfo>) getIntent().getSerializableExtra("data");
        // The ready list takes precedence: when it is present, the pager is never given an
        // adapter.
        if (plans != null) {
            showPlans(plans);
            return;
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_plan);
        // A limit of length minus one, here 2, keeps all three pages alive, so switching tabs does
        // not destroy and rebuild a page and its search.
        viewPager.setOffscreenPageLimit(mTitles.length - 1);
        viewPager.setAdapter(new PlanPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tab_plan)).setupWithViewPager(viewPager);
    }

    /**
     * One row a plan: the lines taken and the time, then the numbered steps.
     */
    private void showPlans(List<Busexchangeinfo> plans) {
        findViewById(R.id.tab_plan).setVisibility(View.GONE);
        findViewById(R.id.vp_plan).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.lv_plan_data);
        listView.setVisibility(View.VISIBLE);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Busexchangeinfo plan : plans) {
            Map<String, String> row = new HashMap<>();
            // Title example: lines "K1" and time "30分钟" give "K1  约30分钟".
            row.put("title", plan.lines + "  约" + plan.time);
            row.put("desc", plan.desc);
            rows.add(row);
        }
        // simple_list_item_2 shows the title in text1 and the numbered steps in text2.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "desc"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    class PlanPagerAdapter extends FragmentPagerAdapter {
        PlanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = new ExchangFirstfragment();
            } else if (position == 1) {
                fragment = new TimeFirstfragment();
            } else {
                // Any position from 2 up gets the walking fragment; getCount limits positions to 0
                // through 2.
                fragment = new WalkFirstfragment();
            }
            // Each fragment gets its own Bundle copy of the extras, so one fragment changing its
            // arguments affects neither the others nor the intent.
            fragment.setArguments(new Bundle(getIntent().getExtras()));
            return fragment;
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
