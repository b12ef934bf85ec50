/*
 * Hosts four tab fragments in one container and switches between them by hiding and showing, so
 * each fragment is added once, on its first visit, and then kept. onCreate binds the four tab
 * labels, opens the first tab and starts an asynchronous two-step request whose final page text is
 * put on the activity's intent. Tab index i in tabs matches fragment i in fragments, and current
 * holds the shown index, or -1 before the first switch.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentHomeNew;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentMe;
import www.joycard.org.gongjioaqrcodebus.fragment.FragmentShop;
import www.joycard.org.gongjioaqrcodebus.fragment.LineWebFragment;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 主界面：首页、线路、商城、我的四个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created with the activity, in tab order home, line, shop, me. The same index picks the
     * matching label in tabs.
     */
    private final Fragment[] fragments = {new FragmentHomeNew(), new LineWebFragment(), new FragmentShop(), new FragmentMe()};
    private TextView[] tabs;
    /**
     * -1 means no tab is shown yet, which lets the first showTab skip the hide step.
     */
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
        getLinePage();
    }

    /** Gets the line page (market page "1") and hands its HTML to the line tab as the "content" extra. */
    private void getLinePage() {
        OkGo.<String>post(Urls.Market).tag(this).params("typeFlag", "1").execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Map map = new Gson().fromJson(s, Map.class);
                // The code is compared as text. A JSON string "1" passes, while a JSON number
                // would come back from Gson as a Double and print as "1.0".
                if ("1".equals(String.valueOf(map.get("code")))) {
                    OkGo.<String>get(String.valueOf(((Map) map.get("data")).get("URL"))).execute(new StringCallback() {
                        @Override
                        public void onSuccess(String page, Call call, Response response) {
                            // Runs only after the second response arrives, so anything that reads
                            // the "content" extra before then finds it absent.
                            getIntent().putExtra("content", page);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Matches by identity. A view that is not one of the four labels changes nothing.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing, so no empty transaction is
        // committed.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setTextColor(Color.parseColor("#666666"));
        }
        // A fragment is added only on its first visit. Later visits show the kept instance, so its
        // state survives tab switches.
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
