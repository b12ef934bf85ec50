/*
 * Shows a paged list of transactions for the account number stored in preferences, with
 * pull-to-refresh and load-more. onCreate sets up the list and makes the first request. onRefresh
 * goes back to page 1 with query mode 1, and onLoadMore moves to the next page with mode 3 while
 * the server's nextpage_flag is nonzero. getCardRecord posts a date range and paging cursors taken
 * from the last loaded row; it puts the returned rows in the field list, and a Handler message
 * then replaces or extends mData, the same list instance the adapter reads. Tapping a row opens a
 * detail screen with that row's map.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 二类账户交易记录
 */

public class SecondAccountDealRecordActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.rView)
    RecyclerView rView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.ll_loadprogress)
    LinearLayout llLoadprogress;


    /**
     * Set from each successful response and typed Double because Gson turns JSON numbers in an
     * untyped Map into Double; null before the first success, and null or 0 makes onLoadMore stop.
     */
    private Double nextpage_flag;

    /**
     * The adapter holds this same list instance, so it must be changed in place with clear and
     * addAll; assigning a new list would leave the RecyclerView showing the old one.
     */
    List<Map> mData = new ArrayList<>();
    /**
     * Page 1 means a fresh load: no cursors are sent and the rows replace mData. Later pages
     * append. A failed later page is counted back down so a retry asks for the same page.
     */
    int mPageNo = 1;
    /**
     * 1 for the first load and refresh, 3 for load-more; sent to the server unchanged.
     */
    int queryMode = 1;
    /**
     * Holds only the rows of the latest successful response until the Handler copies them into
     * mData.
     */
    List<Map> list = new ArrayList<>();
    DealListAdapter adapter;
    String pnBusidate;//最后一条的busidate
    String pnRowRecord;//最后一条的rowRecord

    public static final int MESSAGE_GETDATA = 100;
    public static final int MESSAGE_GETMORE = 200;
    /**
     * Created on the main thread, so messages are handled there; all changes to mData and the
     * refresh layout happen here rather than in the network callback.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_GETDATA:
                    // Clearing first makes a refresh replace the rows instead of adding a second
                    // copy of page 1.
                    mData.clear();
                    mData.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    break;
                case MESSAGE_GETMORE:
                    mData.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_account_deal_record);
        ButterKnife.bind(this);
        titleName.setText("交易记录");
        rView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DealListAdapter(mData, this);
        rView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // The overlay is shown only for the initial load; both network callbacks hide it.
        llLoadprogress.setVisibility(View.VISIBLE);
        getCardRecord();
    }

    /**
     * Wired to the back view by the binding class; closes the screen.
     */
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Null means no page has loaded yet, and 0 means the server has no further page;
        // finishLoadMore is still needed so the footer stops spinning.
        if (nextpage_flag == null || nextpage_flag.intValue() == 0) {
            Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
            refreshlayout.finishLoadMore();
            return;
        }
        // For example, after page 1 arrives with nextpage_flag 1.0, mPageNo becomes 2 and the
        // request carries the cursors of the last row shown.
        mPageNo++;
        queryMode = 3;
        getCardRecord();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Because mPageNo is 1, getCardRecord clears both cursors and the result replaces mData.
        mPageNo = 1;
        queryMode = 1;
        getCardRecord();
    }


    /**
     * 查询一卡通账户的交易明细
     *  参数：beginDate	起始日期
     * endDate	截至日期
     * mediumId	账号
     * page	页数
     * pnBusidate	流水起始日期
     * pnRowRecord	流水记录行号
     * queryMode	查询模式
     */
    private void getCardRecord(){
        // Empty if no number was saved; the request is still sent with it.
        String threeBankCard= getSharedPreferences("userOpenAccountInfo", MODE_PRIVATE).getString("threeBankCard", "");
        Map map = CommonUtil.getDate();
        String beginDate = (String) map.get("startDate");
        String endDate = (String) map.get("endDate");
        // Later pages need mData to hold at least one row: its rowRecord becomes text (a JSON
        // number parsed by Gson reads like "25.0"), and only the first ten characters of its
        // busidate are kept.
        if (mPageNo != 1) {
            pnRowRecord = "" + mData.get(mData.size() - 1).get("rowRecord");
        } else {
            pnRowRecord = "";
        }
        if (mPageNo != 1) {
            pnBusidate = ((String) mData.get(mData.size() - 1).get("busidate")).substring(0, 10);
        } else {
            pnBusidate = "";
        }
        // The request is tagged with the activity so OkGo can cancel it by that tag.
        OkGo.<String>post(Urls.secondQueryAccount)
                .tag(this)
                .params("beginDate",beginDate)
                .params("endDate",endDate)
                .params("mediumId",threeBankCard)
                .params("page",mPageNo)
                .params("pnBusidate",pnBusidate)
                .params("pnRowRecord",pnRowRecord)
                .params("queryMode",queryMode)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        llLoadprogress.setVisibility(View.GONE);
                        Log.i("交易记录", "onSuccess: " + s);
                        Gson gson = new Gson();
                        // Parsed into an untyped Map, so nested objects become maps and numbers
                        // Double; this is why rows are handled as List<Map> and amount is cast to
                        // Double.
                        Map<String, Object> parseMap = gson.fromJson(s, Map.class);
                        String code = (String) parseMap.get("code");
                        String msg = (String) parseMap.get("message");
                        // Code "1" loads the rows. "0" shows the server's message.
                        if ("1".equals(code)) {
                            nextpage_flag = (Double) parseMap.get("nextpage_flag");
                            list = (List<Map>) parseMap.get("data");
                            // The same page number that chose the cursors decides whether the
                            // Handler replaces or appends.
                            if (mPageNo == 1) {
                                mHandler.sendEmptyMessage(MESSAGE_GETDATA);
                            } else {
                                mHandler.sendEmptyMessage(MESSAGE_GETMORE);
                            }

                        } else {
                            // Codes other than "1" and "0" stop the spinner without any message.
                            if ("0".equals(code)) {
                                CommonUtil.showToast(msg, SecondAccountDealRecordActivity.this);
                            }
                            // Undoing the increment on a failed later page keeps mPageNo matching
                            // mData, which is unchanged, so the next load-more asks for the same
                            // page again.
                            if (mPageNo == 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                                mPageNo--;
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        llLoadprogress.setVisibility(View.GONE);
                        // Network failure uses the same rollback as a rejected response, then
                        // shows a generic connection error.
                        if (mPageNo == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                            mPageNo--;
                        }
                        CommonUtil.showToast(Commons.connection_error, SecondAccountDealRecordActivity.this);
                    }
                });
    }


    /**
     * Reads rows straight from the list it was given, which is mData, so the Handler's
     * notifyDataSetChanged is all it needs to redraw.
     */
    class DealListAdapter extends RecyclerView.Adapter<DealListAdapter.DealVHolder> {
        List<Map> list;
        Context mContext;

        public DealListAdapter(List<Map> list, Context mContext) {
            this.list = list;
            this.mContext = mContext;
        }

        @Override
        public DealVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DealVHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dealinfosecondaccount_rv, parent, false));
        }

        @Override
        public void onBindViewHolder(DealVHolder holder, int position) {
            Map<String, Object> map = list.get(position);
            // Concatenating with "" shows a missing value as the text "null" instead of throwing.
            holder.mRuTime.setText(map.get("busidate") + "");
            // Amounts get two decimals; for example 12.5 with drcrf "1" shows "- 12.50元", with "2"
            // shows "12.50元", and any other drcrf leaves the amount blank.
            DecimalFormat decimalFormat=new DecimalFormat("0.00");
            Double amount = (Double) map.get("amount");
            String drcrf = (String) map.get("drcrf");
            if ("1".equals(drcrf)) {
                holder.mRuMoney.setText("- " + decimalFormat.format(amount) + "元");
            } else if ("2".equals(drcrf)) {
                holder.mRuMoney.setText(decimalFormat.format(amount)  + "元");
            } else {
                holder.mRuMoney.setText("");
            }
            holder.mRuFrom.setText(map.get("remark") + "");
            // A new listener is set on each bind so a recycled row opens the map of the row it now
            // shows, passed as "map" inside the extra "bundle".
            holder.mRlClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SecondAccountDealRecordActivity.this, SecondAccountDealInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", (Serializable) map);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the row's four views once when the row is inflated, so binding only sets text
         * and a listener.
         */
        class DealVHolder extends RecyclerView.ViewHolder {
            TextView mRuFrom;
            TextView mRuMoney;
            TextView mRuTime;
            RelativeLayout mRlClick;

            public DealVHolder(View itemView) {
                super(itemView);
                mRuFrom = itemView.findViewById(R.id.ruFrom);
                mRuMoney = itemView.findViewById(R.id.ruMoney);
                mRuTime = itemView.findViewById(R.id.ruTime);
                mRlClick = itemView.findViewById(R.id.rlClick);

            }
        }


    }


}
