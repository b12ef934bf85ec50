/*
 * Drives the bus screens with Robolectric against the test server. Each test builds an activity,
 * waits until the server's answer reaches its views, and compares what the screen shows or starts.
 * Screens are chained by taking the intent an activity started and building the next activity from
 * it (next). Place pickers are answered by building the picker, choosing its first suggestion and
 * feeding its result back to the asking screen (pick). The device fix set on LocationClient and
 * the server clock property are both reset after each test. The static helpers are also used by
 * BusRulesTest.
 */
package www.joycard.org.gongjioaqrcodebus.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import www.joycard.org.gongjioaqrcodebus.AppTest;
import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.StartJobTest;
import www.joycard.org.gongjioaqrcodebus.activity.BusInfoDescActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ChooseLocationActivity;
import www.joycard.org.gongjioaqrcodebus.activity.DetailRealtimeBusActivity;
import www.joycard.org.gongjioaqrcodebus.activity.DituActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ExChangeDituActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ExTransferListActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ExchangeBusActivity;
import www.joycard.org.gongjioaqrcodebus.activity.GongJiaoHuanChengActivity;
import www.joycard.org.gongjioaqrcodebus.activity.GongJiaoWangDian;
import www.joycard.org.gongjioaqrcodebus.activity.MainActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MoreNewActivity;
import www.joycard.org.gongjioaqrcodebus.activity.NextBusSearchActivity;
import www.joycard.org.gongjioaqrcodebus.activity.NextBusSearchSSGJActivity;
import www.joycard.org.gongjioaqrcodebus.activity.OpenLineDetailActivity;
import www.joycard.org.gongjioaqrcodebus.activity.OpenedLinesActivity;
import www.joycard.org.gongjioaqrcodebus.activity.RealtimeBusActivity;
import www.joycard.org.gongjioaqrcodebus.activity.RoutePlanActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SuggestEndActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SuggestStartActivity;
import www.joycard.org.gongjioaqrcodebus.activity.TransferPlanActivity;
import www.joycard.org.gongjioaqrcodebus.activity.WebViewBackUpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Real-time buses, opened lines, transfer planning, service points and counties. The server's buses run on a
 * fixed clock (a summer morning, 08:00), so line 1 has buses entering station 1 and leaving stations 3 and 6.
 */
public class BusJobsTest extends AppTest {

    @Before
    public void fixTheClock() {
        // The server reads its current time from this system property, so bus positions and
        // arrival times come out the same on every run.
        System.setProperty("backend.now", "2024-07-01T08:00");
    }

    @After
    public void resetClockAndFix() {
        // Both are cleared so a later test starts with the real clock and with no device fix,
        // which makes location-dependent screens report failure unless the test sets one.
        System.clearProperty("backend.now");
        LocationClient.setDeviceLocation(null);
    }

    @Test
    public void realtimeLineShowsItsStationsTheBusesComingToAStationAndABusDetail() {
        RealtimeBusActivity bus = line("1");
        waitUntil(() -> text(bus, R.id.tv_startbusstation).length() > 0);
        // The header joins the first station, last station, service hours and fare; the four
        // fields are read as one string so a single mismatch shows all of them.
        assertEquals("火车站|东站|06:00-21:00|1元", text(bus, R.id.tv_startbusstation) + "|" + text(bus, R.id.tv_endbusstation)
                + "|" + text(bus, R.id.tv_time) + "|" + text(bus, R.id.tv_price));
        ListView stations = bus.findViewById(R.id.lv);
        assertEquals(8, stations.getAdapter().getCount());
        // Row 0 is station 1, where a bus is entering, so its iv_bus marker shows; row 2 is
        // station 3, where a bus is leaving, so its iv_bus1 marker shows instead.
        assertEquals(View.VISIBLE, row(stations, 0).findViewById(R.id.iv_bus).getVisibility());
        assertEquals(View.VISIBLE, row(stations, 2).findViewById(R.id.iv_bus1).getVisibility());

        row(stations, 7).findViewById(R.id.tv_station).performClick();
        // row builds a fresh view each time, so the condition calls row again to see the arrivals
        // once the server's answer is bound.
        waitUntil(() -> ((TextView) row(stations, 7).findViewById(R.id.tv_num)).length() > 0);
        String coming = screenText(row(stations, 7));
        // The distances follow from the bus positions, counted to station 8: leaving station 6 is
        // 2 stations away, leaving station 3 is 5 away, and entering station 1 is 7 away, nearest
        // first.
        assertTrue(coming, coming.contains("2站\n豫C11013\n5站\n豫C11014\n7站\n豫C11015"));

        row(stations, 0).findViewById(R.id.tv_station).performClick();
        // Tapping the first station's name opens the detail screen for that station, which repeats
        // the line header and gives the time the bus entered it.
        String detail = screenText(next(bus, DetailRealtimeBusActivity.class).getWindow().getDecorView());
        assertTrue(detail, detail.contains("1路") && detail.contains("火车站-->东站") && detail.contains("首末班车：06:00-21:00")
                && detail.contains("西工小街") && detail.contains("车辆于08:00进入本车站"));

        // The notice screen is built directly from extras; its content is HTML, so the tags are
        // dropped and only the text is shown, hence the trim.
        BusInfoDescActivity notice = start(BusInfoDescActivity.class, new Intent().putExtra("title", "1路绕行")
                .putExtra("time", "2024-07-01").putExtra("content", "<p>1路<b>临时</b>绕行</p>"));
        assertEquals("日期：2024-07-01|1路临时绕行", text(notice, R.id.tv_info_time) + "|" + text(notice, R.id.tv_info_desc).trim());
    }

    @Test
    public void lineMapDrawsTheStationsAndBuses() {
        RealtimeBusActivity bus = line("1");
        waitUntil(() -> text(bus, R.id.tv_startbusstation).length() > 0);
        bus.findViewById(R.id.ll_realtimebus_ditu).performClick();
        RoutePlanActivity map = next(bus, RoutePlanActivity.class);
        waitUntil(() -> text(map, R.id.tv_size).length() > 0);
        assertEquals("全程8站", text(map, R.id.tv_size));
        List<Overlay> drawn = ((MapView) map.findViewById(R.id.mv_baidu)).getMap().getOverlays();
        // One marker per station plus one per bus: 8 stations and 3 buses give 11 markers.
        assertEquals(8 + 3, drawn.stream().filter(o -> o instanceof Marker).count());
        // The route polyline is expected to be the last overlay drawn, after every marker, and it
        // joins all eight station points.
        Polyline line = (Polyline) drawn.get(drawn.size() - 1);
        assertEquals(8, line.getPoints().size());
        ((RecyclerView) map.findViewById(R.id.rv_address)).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_address).performClick();
        waitUntil(() -> true);
        // Tapping address row 2 must centre the map on overlay 2, so the station markers are
        // expected to be drawn first and in station order.
        assertEquals(((Marker) drawn.get(2)).getPosition(), ((MapView) map.findViewById(R.id.mv_baidu)).getMap().getMapStatus().target);
    }

    @Test
    public void lineSearchSuggestsTheCitysLinesAndOpensTheLinePage() {
        NextBusSearchActivity search = start(NextBusSearchActivity.class, new Intent());
        AutoCompleteTextView input = search.findViewById(R.id.atv_route_number);
        waitUntil(() -> input.getAdapter() != null);
        // Before any typing, the suggestion adapter already holds the city's three lines.
        assertEquals(3, input.getAdapter().getCount());
        assertEquals("洛阳", text(search, R.id.tv_exchange));
        input.setText("2路");
        // The field keeps only the digits of what is typed, so "2路" is stored as "2".
        assertEquals("2", input.getText().toString());
        search.findViewById(R.id.tv_button_nextbussearch).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewBackUpActivity.class.getName(), page.getComponent().getClassName());
        // The search opens a web page whose URL carries the typed line number and the same city
        // number that line() passes as code.
        assertTrue(page.getStringExtra("URL").contains("LINENO=2&city_number=410301"));
        assertEquals(",2,", search.getSharedPreferences("linehistory", 0).getString("OLDTEXT", ""));
    }

    @Test
    public void realtimeBusFromTheHomeTileShowsTheServersPage() throws Exception {
        logIn(PHONE, PASSWORD);
        MainActivity main = StartJobTest.startApp();
        main.findViewById(R.id.ll_home_payrecord).performClick();
        NextBusSearchSSGJActivity page = next(main, NextBusSearchSSGJActivity.class);
        WebView web = page.findViewById(R.id.shop_webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded URL must end with the address the server data keeps under market, key "1".
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(server.data.getAsJsonObject("market").get("1").getAsString()));
        String shown = MoreJobsTest.served(page, R.id.shop_webview);
        assertTrue(shown, shown.contains("<b>1路  火车站 → 东站</b>") && shown.contains("1. 火车站：1辆车，08:00进站"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void openedLinesAreGroupedByCompanyAndALineShowsItsDetailAndStations() {
        MainActivity main = StartJobTest.startApp();
        main.findViewById(R.id.ll_already_line).performClick();
        OpenedLinesActivity lines = next(main, OpenedLinesActivity.class);
        waitUntil(() -> screenText(lines.getWindow().getDecorView()).contains("孟津公交公司"));
        String shown = screenText(lines.getWindow().getDecorView());
        assertTrue(shown, shown.indexOf("市公交第一分公司") < shown.indexOf("2路") && shown.indexOf("2路") < shown.indexOf("市公交第二分公司")
                && shown.contains("101路") && !shown.contains("201路"));
        // withText finds the label, item climbs to its RecyclerView row, and that row's search
        // button is tapped.
        item(withText(lines.getWindow().getDecorView(), "101路")).findViewById(R.id.tv_btn_searchstation).performClick();

        OpenLineDetailActivity detail = next(lines, OpenLineDetailActivity.class);
        waitUntil(() -> text(detail, R.id.tv_line_name).length() > 0);
        assertEquals("101路|多票制|孟津汽车站|火车站|7站", text(detail, R.id.tv_line_name) + "|" + text(detail, R.id.tv_lineticket_type)
                + "|" + text(detail, R.id.tv_line_startstation) + "|" + text(detail, R.id.tv_line_endstation) + "|" + text(detail, R.id.tv_line_stationnum));
        assertTrue(text(detail, R.id.tv_line_hightprice).startsWith("3"));
        String stations = screenText(detail.findViewById(R.id.rv));
        assertTrue(stations, stations.startsWith("孟津汽车站\n城关镇\n会盟路口"));
    }

    @Test
    public void servicePointsAreGroupedByAreaAndOneIsShownOnTheMap() {
        MainActivity main = StartJobTest.startApp();
        main.findViewById(R.id.ll_home_more).performClick();
        MoreNewActivity more = next(main, MoreNewActivity.class);
        more.findViewById(R.id.rl_busnet).performClick();
        GongJiaoWangDian points = next(more, GongJiaoWangDian.class);
        View screen = points.getWindow().getDecorView();
        waitUntil(() -> screenText(screen).contains("孟津区"));
        // The area list keeps the server's order, one name per row.
        assertEquals("西工区\n洛龙区\n孟津区\n", screenText(points.findViewById(R.id.rv)));
        item(withText(screen, "洛龙区")).performClick();
        waitUntil(() -> screenText(screen).contains("大学城服务点"));
        item(withText(screen, "大学城服务点")).performClick();

        DituActivity map = next(points, DituActivity.class);
        InfoWindow window = ((MapView) map.findViewById(R.id.bmapView)).getMap().getInfoWindow();
        // The info window opens at the tapped point's coordinates; only the latitude is compared,
        // to within 1e-9.
        assertEquals(34.630551, window.getPosition().latitude, 1e-9);
        assertTrue(screenText(window.getView()).startsWith("大学城服务点\n地址：\n学府路8号\n营业日：\n周一至周六\n"));
        // The phone row of the window is hidden for this point.
        assertEquals(View.GONE, window.getView().findViewById(R.id.ll_tel).getVisibility());
    }

    @Test
    public void countyChoiceListsOpenedAndClosedCountiesAndReturnsThePickedOne() {
        ChooseLocationActivity choose = start(ChooseLocationActivity.class, new Intent());
        GridView opened = choose.findViewById(R.id.gv_yikaitong);
        waitUntil(() -> opened.getAdapter().getCount() > 0);
        assertEquals("洛阳市区|孟津区|新安县", names(opened));
        assertEquals("栾川县|嵩县", names(choose.findViewById(R.id.gv_weikaitong)));
        // Position 1 of the opened grid is the second name, so the pick is 孟津区.
        opened.performItemClick(null, 1, 1);
        assertEquals(110, shadowOf(choose).getResultCode());
        Intent picked = shadowOf(choose).getResultIntent();
        // The picked county comes back as two extras, its name and its number, joined here with a
        // space.
        assertEquals("孟津区 410322", picked.getStringExtra("location") + " " + picked.getStringExtra("locationnum"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void transferFromMyPlaceListsAPlanUnderEachPolicyAndOpensItsMap() {
        // The fix must be set before the screen starts, since the start field is filled from it
        // when the screen opens.
        LocationClient.setDeviceLocation(fix());
        ExchangeBusActivity exchange = start(ExchangeBusActivity.class, new Intent());
        // The start label is built from the fix: district 洛龙区, street 开元大道 and description 市民之家附近
        // joined inside the 我的位置 wrapper.
        assertEquals("我的位置（洛龙区开元大道市民之家附近)", text(exchange, R.id.tv_start1));
        pick(exchange, R.id.tv_end, "大学城");
        exchange.findViewById(R.id.serch).performClick();

        TransferPlanActivity plans = next(exchange, TransferPlanActivity.class);
        List<Fragment> tabs = plans.getSupportFragmentManager().getFragments();
        // The plan screen holds three fragments, one tab per policy, and each must list a plan.
        assertEquals(3, tabs.size());
        for (Fragment tab : tabs) {
            ListView list = tab.getView().findViewById(R.id.lv_plan);
            waitUntil(() -> list.getAdapter().getCount() == 1);
            // Every policy finds the same single plan for this short trip: a 0.2 km walk of about
            // 3 minutes with no stations.
            assertEquals("1\n约 3分\n途径 0站\n约 0.2公里\n", screenText(row(list, 0)));
        }
        ListView first = tabs.get(0).getView().findViewById(R.id.lv_plan);
        first.performItemClick(row(first, 0), 0, 0);

        Intent open = shadowOf(plans).getNextStartedActivity();
        // The map is built from the intent the plan row started, so it receives the plan exactly
        // as the list sent it.
        ExChangeDituActivity map = Robolectric.buildActivity(ExChangeDituActivity.class, open).setup().get();
        assertEquals("距离：0.2公里|我的位置（洛龙区开元大道市民之家附近)|大学城", text(map, R.id.tv_plan_juli) + "|"
                + text(map, R.id.tv_planstart) + "|" + text(map, R.id.tv_planend));
        List<Overlay> drawn = ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays();
        // The map draws three overlays for this walk-only plan.
        assertEquals(3, drawn.size());
        // The step list is given the same extras as the map, so it can be checked against the same
        // plan.
        ExTransferListActivity steps = start(ExTransferListActivity.class, new Intent().putExtras(open));
        assertEquals("距离：0.2公里|大学城", text(steps, R.id.tv_plan_juli) + "|" + text(steps, R.id.tv_planend));
    }

    @Test
    public void simpleTransferScreenListsThePlansWithTheirSteps() {
        LocationClient.setDeviceLocation(fix());
        // The controller is kept so the screen can be paused and resumed after both places are
        // picked.
        ActivityController<GongJiaoHuanChengActivity> screen = Robolectric.buildActivity(GongJiaoHuanChengActivity.class).setup();
        GongJiaoHuanChengActivity transfer = screen.get();
        pick(transfer, R.id.tv_start, "东站");
        pick(transfer, R.id.tv_end, "大学城");
        // A pause and resume must not lose the picked places; the next check reads both fields
        // afterwards.
        screen.pause().resume();
        assertEquals("东站 大学城", text(transfer, R.id.tv_start) + " " + text(transfer, R.id.tv_end));
        transfer.findViewById(R.id.serch).performClick();
        // The search starts the plan screen only after the server answers, so the test waits for a
        // started intent before taking it.
        waitUntil(() -> shadowOf(transfer).peekNextStartedActivity() != null);

        TransferPlanActivity plans = next(transfer, TransferPlanActivity.class);
        ListView list = plans.findViewById(R.id.lv_plan_data);
        // The row text is trimmed and given one newline back, so the comparison does not depend on
        // trailing blank lines.
        assertEquals("约0小时1分\n1、步行86米,到达终点\n", screenText(row(list, 0)).trim() + "\n");
    }

    /** A fix in the city's new district, with an address. */
    static BDLocation fix() {
        BDLocation fix = new BDLocation();
        fix.setLatitude(34.6197);
        fix.setLongitude(112.4540);
        // The fix is marked as a network location, one of the location types the SDK reports for a
        // device that has been located.
        fix.setLocType(BDLocation.TypeNetWorkLocation);
        fix.setDistrict("洛龙区");
        fix.setStreet("开元大道");
        fix.setLocationDescribe("市民之家附近");
        return fix;
    }

    /** Taps the start or end field, searches the place in the picker that opens and hands its pick back. */
    static void pick(Activity screen, int field, String place) {
        // The click is expected to start the picker; its intent is taken from the screen's queue
        // of started activities.
        screen.findViewById(field).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        // Only tv_end opens the end picker; every other field, tv_start and tv_start1 included,
        // opens the start picker.
        Class<? extends Activity> picker = field == R.id.tv_end ? SuggestEndActivity.class : SuggestStartActivity.class;
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        // The picker is built from the very intent the screen sent, so any extras it carries reach
        // the picker.
        Activity suggest = Robolectric.buildActivity(picker, asked).setup().get();
        ((EditText) suggest.findViewById(R.id.et_search)).setText(place);
        ListView list = suggest.findViewById(R.id.lv_suggest);
        // Suggestions come from the server, so the list is empty until its answer arrives.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(row(list, 0), 0, 0);
        // The picker's result code and intent are handed to the asking screen as an activity
        // result for the intent it sent, which is how the picked place reaches the field.
        shadowOf(screen).receiveResult(asked, shadowOf(suggest).getResultCode(), shadowOf(suggest).getResultIntent());
    }

    /** The real-time screen of a line of the city, as the caller names it. */
    static RealtimeBusActivity line(String no) {
        // The code extra is the city number; the same value appears in the line search's URL.
        return start(RealtimeBusActivity.class, new Intent().putExtra("linenum", no).putExtra("code", "410301"));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Setting the class on the caller's intent keeps its extras and makes it target the screen
        // being built.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // setup takes the activity through create, start, resume and being visible, so its views
        // exist when the method returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the activity started last, set up. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the screen's queue, so each call takes
        // the next started activity, and a second call does not return the same one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        // With no view to reuse, the adapter builds a new row each call; a row taken earlier does
        // not change when the data does, so callers call row again to see updates.
        return list.getAdapter().getView(position, null, list);
    }

    static String names(GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Names are joined with "|" and no separator before the first, so three items give
            // "a|b|c".
            out.append(i > 0 ? "|" : "").append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_items)).getText());
        }
        return out.toString();
    }

    /** The shown TextView with that text, or null. */
    static View withText(View view, String text) {
        // contentEquals compares the text by characters, so a styled or spanned label still
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search goes depth first in child order, so the first match in layout order wins
            // when the text appears twice.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The RecyclerView row holding the view. */
    static View item(View view) {
        // The view must lie inside a RecyclerView, since the climb has no other place to stop; the
        // result is the direct child of the list, which is the row's item view.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
