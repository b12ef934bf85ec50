/*
 * Lists every opened bus line that stops at the station named by the "sitename" extra. getLines
 * fetches the opened lines grouped by company, flattens each group's companyList, records the line
 * count in pending and asks getStations about each line. Every station answer, success or failure,
 * passes through answered, which counts pending down and shows the no-data text once all answers
 * are in and nothing matched. Matches go into the parallel lineNos and rows lists in the order
 * answers arrive, and a tapped row opens OpenLineDetailActivity for the LINENO at that index.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 同站线路：经过某一站点的所有公交线路。The opened lines (Urls.OpenLines) are each asked for their
 * stations (Urls.OpenLineDetail); a line is listed when one of its stations is named as the
 * "sitename" extra. A row opens that line's detail page.
 */
public class TongzhanActivity extends BaseActivity {
    /**
     * This name is compared by exact string equality with each STATIONNAME, so a station written
     * with different spacing or wording matches no line.
     */
    private String siteName;
    /**
     * LINENO of each listed line; rows holds the row text at the same index.
     */
    private final List<String> lineNos = new ArrayList<>();
    /**
     * rows backs the adapter. A line is added to both lists in the same step, so a row's index
     * finds its LINENO.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvNodata;
    /**
     * Station requests not yet answered; when the last one is in and no line matched, the
     * no-data text shows.
     */
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongzhan);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        siteName = getIntent().getStringExtra("sitename");
        ((TextView) findViewById(R.id.tv_sitename)).setText(siteName);
        tvNodata = (TextView) findViewById(R.id.tv_nodata);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView lvLines = (ListView) findViewById(R.id.lv_lines);
        lvLines.setAdapter(adapter);
        lvLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(TongzhanActivity.this, OpenLineDetailActivity.class)
                        .putExtra("lineNo", lineNos.get(position)));
            }
        });
        getLines();
    }

    private void getLines() {
        OkGo.<String>post(Urls.OpenLines)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Map map = new Gson().fromJson(s, Map.class);
                        // A code other than "1" shows the no-data text at once and sends no
                        // station requests.
                        if (!"1".equals(map.get("code"))) {
                            tvNodata.setVisibility(View.VISIBLE);
                            return;
                        }
                        List<Map> lines = new ArrayList<>();
                        // Each entry of data is a group whose companyList holds the lines; all
                        // groups are merged into one list before counting.
                        for (Map group : (List<Map>) map.get("data")) {
                            lines.addAll((List<Map>) group.get("companyList"));
                        }
                        // pending is set to the full count before the first station request is
                        // sent, so an early answer cannot reach zero while requests remain. For
                        // example, 5 lines give pending 5, and the fifth answer brings it to 0.
                        pending = lines.size();
                        // With no lines, no answer would ever reach answered, so the no-data text
                        // is shown here.
                        if (pending == 0) {
                            tvNodata.setVisibility(View.VISIBLE);
                        }
                        for (Map line : lines) {
                            getStations(line);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        CommonUtil.showToast(Commons.connection_error, TongzhanActivity.this);
                    }
                });
    }

    private void getStations(final Map line) {
        OkGo.<String>post(Urls.OpenLineDetail)
                .tag(this)
                .params("LINENO", (String) line.get("LINENO"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Map map = new Gson().fromJson(s, Map.class);
                        if ("1".equals(map.get("code"))) {
                            for (Map station : (List<Map>) map.get("data")) {
                                // The break stops at the first matching station, so a line whose
                                // list names the station twice is still listed once.
                                if (siteName.equals(station.get("STATIONNAME"))) {
                                    lineNos.add((String) line.get("LINENO"));
                                    rows.add(line.get("LINENAME") + "    " + line.get("STATIONFIRST") + " → " + line.get("STATIONLAST"));
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                        // This runs for every successful reply, including ones with a code other
                        // than "1", so non-matching lines still count toward the total.
                        answered();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed line also counts as answered, so a network error on one line
                        // still lets the no-data check run.
                        answered();
                    }
                });
    }

    private void answered() {
        // Example: with 3 lines and no match, the third call takes pending from 1 to 0 and shows
        // the no-data text. If any row was added, the text stays hidden.
        pending--;
        if (pending == 0 && rows.isEmpty()) {
            tvNodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the line and station requests tagged with this activity that are still running.
        OkGo.getInstance().cancelTag(this);
    }
}
