/*
 * Lets the user find a place in the configured city by typing, then returns that place to the
 * caller. Each text change sends a city search through the Baidu PoiSearch created in onCreate.
 * Answers arrive in onGetPoiResult, which rebuilds the places and names lists side by side and
 * refreshes the adapter backed by names. A tapped row is looked up by the same index in places,
 * and its name and coordinates go back with the code from getPickResultCode before the screen
 * closes. SuggestEndActivity reuses all of this with a different code and place label.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;

/**
 * 选择起点：输入时按关键字在本市搜索地点，点击一条即返回。
 * The result carries "placename", "latitude" and "longitude" under result code 1000.
 */
public class SuggestStartActivity extends BaseActivity implements OnGetPoiSearchResultListener {
    /**
     * The search is created in onCreate with this activity as its result listener, and released in
     * onDestroy.
     */
    private PoiSearch mSearch;
    /**
     * Places with a location, in the order shown; names holds their row text.
     */
    private final List<PoiInfo> places = new ArrayList<>();
    /**
     * names is the adapter's backing list itself. It must change only together with places,
     * followed by notifyDataSetChanged, or a tap would index the wrong place.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * The callers tell the start and end pickers apart by this code.
     */
    protected int getPickResultCode() {
        return 1000;
    }

    protected String getPlaceName() {
        return "起点";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("选择" + getPlaceName());
        EditText etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setHint("请输入" + getPlaceName());
        ListView lvSuggest = (ListView) findViewById(R.id.lv_suggest);
        // ArrayAdapter keeps a reference to names rather than a copy, so later edits of that list
        // show once notifyDataSetChanged is called.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lvSuggest.setAdapter(adapter);

        mSearch = PoiSearch.newInstance();
        mSearch.setOnGetPoiSearchResultListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A keyword of spaces alone counts as empty. Clearing both lists at once keeps the
                // shown rows and the tap lookup in step.
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    places.clear();
                    names.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // A search is sent on every edit; typing three characters sends three
                    // searches. Each answer replaces the list, so the rows show whichever answer
                    // came last.
                    mSearch.searchInCity(new PoiCitySearchOption().city(Commons.city).keyword(keyword));
                }
            }
        });
        lvSuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes places directly because every shown row was added to both lists
                // in the same step.
                PoiInfo place = places.get(position);
                Intent data = new Intent();
                data.putExtra("placename", place.name);
                // The coordinates go back as doubles from place.location, which onGetPoiResult has
                // already checked is not null.
                data.putExtra("latitude", place.location.latitude);
                data.putExtra("longitude", place.location.longitude);
                setResult(getPickResultCode(), data);
                finish();
            }
        });
    }

    /**
     * Places without a location (a bus line, for example) are left out, since a plan needs
     * coordinates.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        // The old rows are cleared before the null check, so a null or empty result empties the
        // list instead of leaving stale places.
        places.clear();
        names.clear();
        if (result != null && result.getAllPoi() != null) {
            for (PoiInfo place : result.getAllPoi()) {
                if (place.name != null && place.location != null) {
                    places.add(place);
                    names.add(place.name);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult result) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {
    }

    @Override
    protected void onDestroy() {
        // Releases the search object created in onCreate.
        mSearch.destroy();
        super.onDestroy();
    }
}
