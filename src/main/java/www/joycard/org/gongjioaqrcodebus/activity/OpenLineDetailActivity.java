/*
 * Shows one bus line's details and its station list for the line number passed in the "lineNo"
 * intent extra. onCreate binds the views and the RecyclerView, then getData posts LINENO to the
 * line-detail endpoint. A reply with code "1" replaces stationsList and lineMap and sends GetData.
 * The handler then fills the text views from lineMap and copies stationsList into the list the
 * adapter was built with. Other codes show the server's message in a toast, and request errors
 * show a fixed connection-error toast.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.Utils;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 查看线路数据
 */
public class OpenLineDetailActivity extends BaseActivity {
    /**
     * Message code meaning lineMap and stationsList now hold a fresh reply.
     */
    private static final int GetData = 1120;
    private String lineNo;
    /**
     * Reassigned to the reply's data list, so it is never the list instance the adapter holds.
     */
    private List<Map> stationsList = new ArrayList<>();
    private TextView line_name, lineticket_type, line_price, line_startstation, line_endstation, summer_starttime, summer_endtime,
            winter_starttime, winter_endtime, line_frequency, line_stationnum, tip, tv_line_hightprice;
    private LinearLayout line_info, ll_line_more;
    private StationsAdapter stationsAdapter;
    /**
     * The one list instance handed to StationsAdapter. It is only cleared and refilled, never
     * replaced, so the adapter keeps seeing its contents.
     */
    private List<Map> stationsadapterList = new ArrayList<>();
    /**
     * Line fields keyed by names such as LINENAME and PRICE. It starts empty, so the handler skips
     * the text views when no line object has been stored.
     */
    private Map<String, String> lineMap = new HashMap<>();

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GetData) {
                // The info block is shown even when lineMap is empty, and in that case only the
                // station list changes.
                line_info.setVisibility(View.VISIBLE);
                if (!lineMap.isEmpty()) {
                    line_name.setText(lineMap.get("LINENAME"));
                    // TYPE "1" marks a single-fare line and hides the high-price row. Any other
                    // value, including a missing one, is shown as multi-fare with HIGHPRICE filled
                    // in.
                    if ("1".equals(String.valueOf(lineMap.get("TYPE")))) {
                        lineticket_type.setText("单票制");
                        ll_line_more.setVisibility(View.GONE);
                    } else {
                        lineticket_type.setText("多票制");
                        ll_line_more.setVisibility(View.VISIBLE);
                        tv_line_hightprice.setText(Utils.fen2Yuan(lineMap.get("HIGHPRICE")) + "元");
                    }
                    // PRICE goes through Utils.fen2Yuan before the 元 suffix is added.
                    line_price.setText(Utils.fen2Yuan(String.valueOf(lineMap.get("PRICE"))) + "元");
                    line_startstation.setText(lineMap.get("STATIONFIRST"));
                    line_endstation.setText(lineMap.get("STATIONLAST"));
                    summer_starttime.setText("首班" + lineMap.get("SFIRSTTIME"));
                    summer_endtime.setText("末班" + lineMap.get("SLASTTIME"));
                    winter_starttime.setText("首班" + lineMap.get("FIRSTTIME"));
                    winter_endtime.setText("末班" + lineMap.get("LASTTIME"));
                    // A missing TAKTTIME shows 暂无 instead of an empty field.
                    line_frequency.setText(lineMap.get("TAKTTIME") == null ? "暂无" : lineMap.get("TAKTTIME"));
                    line_stationnum.setText(lineMap.get("STATIONSUM") + "站");
                    tip.setText(lineMap.get("REMARKS"));
                }
                // Copying into the adapter's own list, rather than pointing the adapter at
                // stationsList, is what lets notifyDataSetChanged show the new stations.
                stationsadapterList.clear();
                stationsadapterList.addAll(stationsList);
                stationsAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_line_detail);
        // The line number read here is sent unchanged as the LINENO parameter in getData.
        lineNo = getIntent().getStringExtra("lineNo");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        line_name = findViewById(R.id.tv_line_name);
        lineticket_type = findViewById(R.id.tv_lineticket_type);
        ll_line_more = findViewById(R.id.ll_line_more);
        tv_line_hightprice = findViewById(R.id.tv_line_hightprice);
        line_price = findViewById(R.id.tv_line_price);
        line_startstation = findViewById(R.id.tv_line_startstation);
        line_endstation = findViewById(R.id.tv_line_endstation);
        summer_starttime = findViewById(R.id.tv_summer_starttime);
        summer_endtime = findViewById(R.id.tv_summer_endtime);
        winter_starttime = findViewById(R.id.tv_winter_starttime);
        winter_endtime = findViewById(R.id.tv_winter_endtime);
        line_frequency = findViewById(R.id.tv_line_frequency);
        line_stationnum = findViewById(R.id.tv_line_stationnum);
        tip = findViewById(R.id.tv_tip);
        line_info = findViewById(R.id.ll_line_info);


        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        stationsAdapter = new StationsAdapter(stationsadapterList, this);
        recyclerView.setAdapter(stationsAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Runs once, after the adapter exists, because the reply's handler calls
        // notifyDataSetChanged on stationsAdapter.
        getData();
    }

    private void getData() {
        PostRequest request = OkGo.post(Urls.OpenLineDetail)
                .tag(this)
                .params("LINENO", lineNo);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                // Replies that contain no "code" text anywhere are dropped without any message.
                if (s.contains("code")) {

                    Log.i("okgo", "onSuccess: " + s);
                    Map result = new HashMap();
                    Gson gson = new Gson();
                    Map map = gson.fromJson(s, Map.class);

                    // Only a code equal to the string "1" counts as success. The data list and
                    // line map are stored, and the UI update is left to mHandler.
                    if ("1".equals(map.get("code"))) {
                        stationsList = (List) map.get("data");
                        lineMap = (Map) map.get("line");
                        mHandler.sendEmptyMessage(GetData);
                    } else {
                        // The server message is captured as final so the Runnable can show it on
                        // the UI thread.
                        final String message = String.valueOf(map.get("message"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OpenLineDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Only the fixed Commons.connection_error text is shown, and the exception detail
                // is not logged.
                Toast.makeText(getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Binds each station map to a row showing its STATIONNAME, reading from the list given to the
     * constructor.
     */
    static class StationsAdapter extends RecyclerView.Adapter<StationsAdapter.StationsViewHolder> implements View.OnClickListener {

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        private OnItemClickListener mItemClickListener;
        private List<Map> datas;
        private Context context;


        /**
         * Keeps the caller's list itself, so later changes to that list appear after a notify
         * call.
         */
        public StationsAdapter(List datas, Context context) {
            this.datas = datas;
            this.context = context;
        }

        /**
         * The adapter is the click listener of every row. With no listener set, clicks do nothing;
         * otherwise the view's tag is cast to an Integer position.
         */
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                //注意这里使用getTag方法获取数据
                mItemClickListener.onItemClick((Integer) v.getTag());
            }
        }

        public void setItemClickListener(OnItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }

        //内部类对象
        class StationsViewHolder extends RecyclerView.ViewHolder {
            TextView stationname;

            public StationsViewHolder(View itemView) {
                super(itemView);
                stationname = itemView.findViewById(R.id.tv_stationname);

            }
        }

        @Override
        public int getItemCount() {

            Log.i("Adapter", "getItemCount: " + datas.size());
            // Reads the shared list's current size, so the count follows the activity's refill.
            return datas.size();
        }

        @Override
        public void onBindViewHolder(final StationsViewHolder holder, int position) {
            Log.i("Adapter", "onBindViewHolder: " + position);
            // String concatenation turns whatever STATIONNAME holds into text.
            holder.stationname.setText(datas.get(position).get("STATIONNAME") + "");


        }

        @Override
        public StationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //创建ViewHolder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_openline_detail, null, false);

            StationsViewHolder holder = new StationsViewHolder(v);
            //将创建的View注册点击事件
            v.setOnClickListener(this);

            return holder;
        }
    }
}
