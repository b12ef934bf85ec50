/*
 * Checks the input rules and refusals of the bus screens: empty or unknown line numbers, a
 * transfer search missing its start or end, and trips that yield no plan. Each test drives the
 * screens with the helpers of BusJobsTest and reads the latest toast or the visibility of a
 * screen's empty-state views. The device fix is set only where a test needs one and is cleared
 * after each test.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.ExchangeBusActivity;
import www.joycard.org.gongjioaqrcodebus.activity.NextBusSearchActivity;
import www.joycard.org.gongjioaqrcodebus.activity.OpenLineDetailActivity;
import www.joycard.org.gongjioaqrcodebus.activity.RealtimeBusActivity;
import www.joycard.org.gongjioaqrcodebus.activity.TransferPlanActivity;

import static org.junit.Assert.assertEquals;
import static www.joycard.org.gongjioaqrcodebus.jobs.BusJobsTest.fix;
import static www.joycard.org.gongjioaqrcodebus.jobs.BusJobsTest.line;
import static www.joycard.org.gongjioaqrcodebus.jobs.BusJobsTest.next;
import static www.joycard.org.gongjioaqrcodebus.jobs.BusJobsTest.pick;
import static www.joycard.org.gongjioaqrcodebus.jobs.BusJobsTest.row;
import static www.joycard.org.gongjioaqrcodebus.jobs.BusJobsTest.start;
import static www.joycard.org.gongjioaqrcodebus.jobs.BusJobsTest.text;

/** The checks the bus screens make and the refusals they show. */
public class BusRulesTest extends AppTest {

    @After
    public void resetFix() {
        // Cleared so the next test starts with no fix, which the refusal for a failed location
        // depends on.
        LocationClient.setDeviceLocation(null);
    }

    @Test
    public void lineScreensRefuseAnEmptySearchAndShowUnknownLines() {
        NextBusSearchActivity search = start(NextBusSearchActivity.class, new Intent());
        search.findViewById(R.id.tv_button_nextbussearch).performClick();
        // Tapping search with nothing typed is refused with a toast, and no page is opened.
        assertEquals("线路号不能为空", ShadowToast.getTextOfLatestToast());

        RealtimeBusActivity unknown = line("99");
        // An unsupported line shows the not-supported view and a toast instead of stations.
        waitUntil(() -> unknown.findViewById(R.id.tv_notline).getVisibility() == View.VISIBLE);
        assertEquals("暂不支持该线路的实时公交", ShadowToast.getTextOfLatestToast());

        RealtimeBusActivity line = line("1");
        ListView stations = line.findViewById(R.id.lv);
        waitUntil(() -> stations.getAdapter() != null);
        // iv_change flips the line's direction; the header then starts at the former last station,
        // and the last row holds the former first one.
        line.findViewById(R.id.iv_change).performClick();
        waitUntil(() -> text(line, R.id.tv_startbusstation).equals("东站"));
        assertEquals("火车站", ((TextView) row(stations, 7).findViewById(R.id.tv_station)).getText().toString());

        // The detail screen reads lineNo, and for a line the server does not know it hides the
        // whole info block.
        OpenLineDetailActivity detail = start(OpenLineDetailActivity.class, new Intent().putExtra("lineNo", "99"));
        waitUntil(() -> "未查询到该线路信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_line_info).getVisibility());
    }

    @Test
    public void transferNeedsAStartAndAnEndAndSwapsThem() {
        ExchangeBusActivity exchange = start(ExchangeBusActivity.class, new Intent());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // With no fix set, the start field is left empty and the screen reports the location
        // failure as soon as it opens.
        assertEquals("定位失败，请打开定位服务开关或者授予APP定位权限", ShadowToast.getTextOfLatestToast());
        exchange.findViewById(R.id.serch).performClick();
        // The start is checked before the end, so with both empty only the start message appears.
        assertEquals("请输入开始位置", ShadowToast.getTextOfLatestToast());

        // The fix is set here only so the place pickers can work; the start itself is picked by
        // hand.
        LocationClient.setDeviceLocation(fix());
        pick(exchange, R.id.tv_start1, "东站");
        exchange.findViewById(R.id.serch).performClick();
        assertEquals("请输入结束位置", ShadowToast.getTextOfLatestToast());

        pick(exchange, R.id.tv_end, "大学城");
        exchange.findViewById(R.id.iv_exchange).performClick();
        // iv_exchange swaps the two fields in place, so 东站 to 大学城 becomes 大学城 to 东站.
        assertEquals("大学城 东站", text(exchange, R.id.tv_start1) + " " + text(exchange, R.id.tv_end));
    }

    @Test
    public void plansWithALongWalkAreLeftOutAndAPlaceToItselfHasNoPlan() {
        LocationClient.setDeviceLocation(fix());
        ExchangeBusActivity exchange = start(ExchangeBusActivity.class, new Intent());
        // From the fix to the railway station the plans need a long walk, and every tab ends on
        // its no-data view.
        pick(exchange, R.id.tv_end, "火车站");
        exchange.findViewById(R.id.serch).performClick();
        for (Fragment tab : tabs(next(exchange, TransferPlanActivity.class))) {
            waitUntil(() -> tab.getView().findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
        }

        pick(exchange, R.id.tv_start1, "大学城");
        pick(exchange, R.id.tv_end, "大学城");
        exchange.findViewById(R.id.serch).performClick();
        for (Fragment tab : tabs(next(exchange, TransferPlanActivity.class))) {
            // With start and end the same, each tab stops loading with an empty list, and the
            // screen shows one no-plan toast.
            waitUntil(() -> tab.getView().findViewById(R.id.ll_loadprogress).getVisibility() == View.GONE);
            assertEquals(0, ((ListView) tab.getView().findViewById(R.id.lv_plan)).getCount());
        }
        assertEquals("抱歉，未找到乘车方案", ShadowToast.getTextOfLatestToast());
    }

    private static List<Fragment> tabs(TransferPlanActivity plans) {
        // The plan screen's fragments are its policy tabs, in the order the manager holds them.
        return plans.getSupportFragmentManager().getFragments();
    }
}
