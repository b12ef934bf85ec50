/*
 * Fetches the list of opened bus lines from the server and shows it as an expandable list grouped
 * by company. onCreate builds the RecyclerView around OpenLineList and then starts the POST in
 * initData. On a success code the callback parses the body into OpenLinesobj and messages
 * mHandler, which turns each company into a header with its lines as children, refreshes the
 * adapter and expands every group. The nested OpenedLinesAdapter binds flat map rows keyed by
 * upper-case field names to line cards and opens OpenLineDetailActivity for a row's line number.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.OpenLines;
import www.joycard.org.gongjioaqrcodebus.nfc.utils.Utils;
import www.joycard.org.gongjioaqrcodebus.rvhelper.ExpandableOpenLinesItemAdapter;
import www.joycard.org.gongjioaqrcodebus.rvhelper.entity.OpenLineLevel0Item;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 已开通公交班车扫码服务的线路
 */

public class OpenedLinesActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ExpandableOpenLinesItemAdapter adapter;
    private OpenedLinesAdapter openedLinesAdapter;
    private List<Map> linesList = new ArrayList<>();
    private List<Map> linesadapterList = new ArrayList<>();
    /**
     * Same list instance the expandable adapter was built with, so items the handler appends
     * appear after notifyDataSetChanged; it is only appended to, never cleared.
     */
    private List<MultiItemEntity> OpenLineList = new ArrayList<>();

    /**
     * Written by the network callback just before the GetData message is sent and read only by the
     * handler, so the handler always sees the parsed result.
     */
    private OpenLines OpenLinesobj;

    private static final int GetData = 1120;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so list
     * building and adapter calls in handleMessage run on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GetData) {
                List<OpenLines.DataBean> mObj = OpenLinesobj.data;

                // Each DataBean becomes one header labelled with its company, and its companyList
                // entries become children. For example, data with two companies holding 3 and 1
                // lines adds 2 headers and 4 children.
                for (int i = 0; i < mObj.size(); i++) {
                    OpenLineLevel0Item lv0 = new OpenLineLevel0Item(mObj.get(i).company);
                    for (int j = 0; j < mObj.get(i).companyList.size(); j++) {
                        lv0.addSubItem(mObj.get(i).companyList.get(j));
                    }
                    OpenLineList.add(lv0);

                }

                adapter.notifyDataSetChanged();
                // expandAll runs after the refresh so that the newly added children are shown
                // expanded rather than hidden under their headers.
                adapter.expandAll();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opened_lines);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llManager);
        adapter = new ExpandableOpenLinesItemAdapter(this, OpenLineList);
        // The adapter is set before initData runs, so the handler never sees a null adapter.
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Replaces the default divider with the app's itemdivider drawable.
        dDecoration.setDrawable(getResources().getDrawable(R.drawable.itemdivider));
        recyclerView.addItemDecoration(dDecoration);

        initData();
    }

    private void initData() {

        // Tagging the request with this activity lets OkGo cancel it by that tag.
        OkGo.post(Urls.OpenLines)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        // Bodies without the text "code" are dropped with no message to the user.
                        if (body.contains("code")) {
                            Log.i("okgo", "onSuccess: " + body);
                            Map<String, String> outData = new HashMap();
                            Gson mGson = new Gson();
                            // The first parse into a raw Map only reads code and message. The
                            // check matches only a JSON string "1", because Gson turns a JSON
                            // number into a Double.
                            outData = mGson.fromJson(body, Map.class);
                            if ("1".equals(outData.get("code"))) {
                                mGson = new Gson();
                                // The same body is parsed a second time into the typed OpenLines
                                // bean that the handler reads.
                                OpenLinesobj = mGson.fromJson(body, OpenLines.class);
                                mHandler.sendEmptyMessage(GetData);

                            } else {
                                // String.valueOf turns a missing message into the text "null"
                                // rather than throwing.
                                final String message = String.valueOf(outData.get("message"));
                                // runOnUiThread runs the toast at once on the main thread, or
                                // posts it there otherwise.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(OpenedLinesActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * A flat adapter over map rows; it is its own click listener for every row view and forwards a
     * position read from the view's tag.
     */
    static class OpenedLinesAdapter extends RecyclerView.Adapter<OpenedLinesAdapter.LinesViewHolder> implements View.OnClickListener {
        private List<Map> datas;
        private Context context;
        private OnItemClickListener mItemClickListener;

        @Override
        public void onClick(View v) {
            /**注意这里使用getTag方法获取position */
            if (mItemClickListener != null) {
                // The tag is cast to int, so a row view whose tag is not an Integer cannot be
                // forwarded.
                mItemClickListener.onItemClick((int) v.getTag());
            }
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        /**
         * 设置回调监听器
         *
         * @param listener
         */
        public void setItemClickListener(OnItemClickListener listener) {
            this.mItemClickListener = listener;
        }

        /**
         * Keeps the caller's list reference, so later changes to that list show after a notify
         * call.
         */
        public OpenedLinesAdapter(List datas, Context context) {
            this.datas = datas;
            this.context = context;
        }

        @Override
        public OpenedLinesAdapter.LinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_line, null, false);
            OpenedLinesAdapter.LinesViewHolder itemholder = new OpenedLinesAdapter.LinesViewHolder(view);
            // Every inflated row routes clicks to this adapter's onClick.
            view.setOnClickListener(this);
            return itemholder;
        }

        @Override
        public int getItemCount() {
            Log.i("Adapter", "getItemCount: " + datas.size());
            return datas.size();
        }

        @Override
        public void onBindViewHolder(OpenedLinesAdapter.LinesViewHolder holder, int position) {
            // Captured as final so the search button's click handler opens the line of this row.
            final String lineNo;
            Log.i("Adapter", "onBindViewHolder: " + position);
            lineNo = String.valueOf(datas.get(position).get("LINENO"));
            holder.line_name.setText("" + datas.get(position).get("LINENAME"));
            // TYPE "1" shows the single-fare label; any other value, or a missing one read as
            // "null", shows the multi-fare label.
            if ("1".equals(String.valueOf(datas.get(position).get("TYPE")))) {
                holder.lineticket_type.setText("单票制");
            } else {
                holder.lineticket_type.setText("多票制");
            }
            // PRICE goes through Utils.fen2Yuan and the yuan sign is appended.
            holder.line_price.setText(Utils.fen2Yuan(String.valueOf(datas.get(position).get("PRICE"))) + "元");
            holder.line_startstation.setText("" + datas.get(position).get("STATIONFIRST"));
            holder.line_endstation.setText("" + datas.get(position).get("STATIONLAST"));
            // The SFIRSTTIME/SLASTTIME pair fills the summer views and FIRSTTIME/LASTTIME the
            // winter views; the "" + concatenation turns a missing value into "null".
            holder.summer_starttime.setText("首班" + datas.get(position).get("SFIRSTTIME"));
            holder.summer_endtime.setText("末班" + datas.get(position).get("SLASTTIME"));
            holder.winter_starttime.setText("首班" + datas.get(position).get("FIRSTTIME"));
            holder.winter_endtime.setText("末班" + datas.get(position).get("LASTTIME"));
            Log.i("okgo", "onBindViewHolder: " + (datas.get(position).get("TAKTTIME") == null ? "暂无" : datas.get(position).get("TAKTTIME")));
            // A missing TAKTTIME shows the 暂无 placeholder instead of "null".
            holder.line_frequency.setText("" + (datas.get(position).get("TAKTTIME") != null ? datas.get(position).get("TAKTTIME") : "暂无"));
            holder.line_stationnum.setText("" + datas.get(position).get("STATIONSUM") + "站");
            // The listener is replaced on each bind, so a recycled holder opens the line of its
            // current row, not of its earlier one.
            holder.btn_searchstation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("条目内点击事件", "onClick: " + lineNo);
                    Intent i = new Intent(context, OpenLineDetailActivity.class);
                    i.putExtra("lineNo", lineNo);
                    context.startActivity(i);
                }
            });
        }

        class LinesViewHolder extends RecyclerView.ViewHolder {
            TextView line_name;
            TextView lineticket_type;
            TextView line_price;
            TextView line_startstation;
            TextView line_endstation;
            TextView summer_starttime;
            TextView summer_endtime;
            TextView winter_starttime;
            TextView winter_endtime;
            TextView line_frequency;
            TextView line_stationnum;
            TextView btn_searchstation;

            /**
             * Looks up each child view once per holder, so binding does not search the view tree
             * again.
             */
            public LinesViewHolder(View itemView) {
                super(itemView);
                line_name = itemView.findViewById(R.id.tv_line_name);
                lineticket_type = itemView.findViewById(R.id.tv_lineticket_type);
                line_price = itemView.findViewById(R.id.tv_line_price);
                line_startstation = itemView.findViewById(R.id.tv_line_startstation);
                line_endstation = itemView.findViewById(R.id.tv_line_endstation);
                summer_starttime = itemView.findViewById(R.id.tv_summer_starttime);
                summer_endtime = itemView.findViewById(R.id.tv_summer_endtime);
                winter_starttime = itemView.findViewById(R.id.tv_winter_starttime);
                winter_endtime = itemView.findViewById(R.id.tv_winter_endtime);
                line_frequency = itemView.findViewById(R.id.tv_line_frequency);
                line_stationnum = itemView.findViewById(R.id.tv_line_stationnum);
                btn_searchstation = itemView.findViewById(R.id.tv_btn_searchstation);
            }

        }

    }

}
