package www.joycard.org.gongjioaqrcodebus.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentHomeNew;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentMe;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentShop;
import www.joycard.org.gongjioaqrcodebus.fragment.LineWebFragment;

/**
 * 主界面：首页、线路、商城、我的四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private final Fragment[] fragments = {new FragmentHomeNew(), new LineWebFragment(), new FragmentShop(), new FragmentMe()};
    private TextView[] tabs;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_line),
                findViewById(R.id.tv_tab_shop), findViewById(R.id.tv_tab_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setTextColor(Color.parseColor("#666666"));
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_main_content, fragments[index]);
        }
        transaction.commit();
        tabs[index].setTextColor(Color.parseColor("#01A5E7"));
        current = index;
    }
}
