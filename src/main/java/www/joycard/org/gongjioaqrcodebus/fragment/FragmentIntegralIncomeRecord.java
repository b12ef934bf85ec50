/*
 * Shows a paged list of point-income records that are fetched from the server and opened in a
 * detail screen on tap. Each request sends a Gson-built JSON payload, encrypted with a key read
 * from SharedPreferences, together with the stored session id. OkGo callbacks parse and decrypt
 * the reply, store the rows in listMap or loadNext, and post a message code to mHandler. The
 * handler then changes the shared datas list, refreshes the adapter and closes the refresh or
 * load-more indicator. Pull-to-refresh always asks for page 1, while load-more asks for the page
 * after the current one.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.IntegralDetailActivity;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class FragmentIntegralIncomeRecord extends Fragment {
    private Activity mActivity;
    private SharedPreferences mSPEncrypt;
    private String encryptString;
    private String user_phone;
    private String user_session;
    /**
     * The adapter holds this same list instance, so the handler changes it in place with clear and
     * addAll and never reassigns it.
     */
    List<Map> datas = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private IncomeDataAdapter incomeDataAdapter;
    private SharedPreferences mSPUserInfo;
    /**
     * These message codes are only compared inside mHandler, so they just need to differ from one
     * another.
     */
    private static final int LandingFailure = 1015;
    /**
     * Holds the last page that loaded successfully. Load-more raises it before sending the
     * request, and every failure or empty result lowers it again.
     */
    private int page = 1;
    private final int LOADNEXT = 1001;
    private final int LOADNEXTPAGE = 1002;
    private final int NOLOADNEXTPAGE = 1009;
    private final int NOMOREDATA = 9999;
    /**
     * These two lists hold the most recent server page between the network callback and the
     * handler. loadNext is appended to datas, while listMap replaces its contents.
     */
    List<Map> loadNext = new ArrayList<>();
    List<Map> listMap = new ArrayList<>();
    private RelativeLayout title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        title = (RelativeLayout) view.findViewById(R.id.tv_title);
        mActivity = getActivity();
        // The encryption key and the user session come from two separate preference files. An
        // empty session stops initData from sending any request.
        mSPEncrypt = mActivity.getApplicationContext().getSharedPreferences("EncryptString", Context.MODE_PRIVATE);
        mSPUserInfo = mActivity.getApplicationContext().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        user_session = mSPUserInfo.getString("user_session", "");
        user_phone = mSPUserInfo.getString("user_phone", "");
        encryptString = mSPEncrypt.getString("encrypt", "");

        refreshLayout = (com.scwang.smartrefresh.layout.api.RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // initData always requests currentPage 1, so page is reset here to keep later
                // load-more requests counting from 2.
                page = 1;
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // For example, after page 3 has loaded this asks for page 4. If the server reports
                // no more data, NOLOADNEXTPAGE sets page back to 3.
                page = page + 1;
                loadNext();
            }
        });


        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the fragment's own datas list, so any change made to datas shows up
        // after notifyDataSetChanged.
        incomeDataAdapter = new IncomeDataAdapter(getActivity(), datas);
        recyclerView.setAdapter(incomeDataAdapter);
        // 拦截点击，避免穿透到下层视图
        view.setClickable(true);
        initData();
        // The position comes from the row's view tag, which matches an index in datas.
        incomeDataAdapter.setItemClickListener(new IncomeDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.i("okgo", "onItemClick: " + position + "====================="
                        + datas.get(position).get("INTEGRAL_TIME") + "----------------------"
                        + datas.get(position).get("INTEGRAL"));

                Intent intent = new Intent(getActivity(), IntegralDetailActivity.class);
                // The "" + prefix turns a missing key into the text "null" instead of passing a
                // null extra.
                intent.putExtra("INTEGRAL", "" + datas.get(position).get("INTEGRAL"));
                intent.putExtra("INTEGRAL_TIME", "" + datas.get(position).get("INTEGRAL_TIME"));
                intent.putExtra("TYPE", "" + datas.get(position).get("TYPE"));
                intent.putExtra("REMARK", "" + datas.get(position).get("REMARK"));
                // This screen only lists income records, so the detail screen is given a fixed
                // increase label.
                intent.putExtra("STATUS", "积分增加");
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Builds the same payload as initData, but with the current page number, and asks for 7 rows
     * per page with STATUS 1.
     */
    private void loadNext() {
        Map<String, String> hashMap = new HashMap();
        hashMap.put("USER_PHONE", user_phone);
        hashMap.put("currentPage", "" + page);
        hashMap.put("showCount", "7");
        hashMap.put("STATUS", "1");
        String json = (new Gson()).toJson(hashMap);
        String encrypt = CommonUtil.Encrypt(encryptString, json);
        // The request is tagged with this fragment so that onDestroy can cancel it.
        PostRequest stringPostRequest = OkGo.post(Urls.integralRecord)
                .tag(this)
                .params("sbsessionid", user_session)
                .params("json", encrypt);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Any raw reply that contains the text "code" is treated as a login failure before
                // it is parsed. Normal replies carry only status and content at this level.
                if (s.contains("code")) {
                    mHandler.sendEmptyMessage(LandingFailure);
                } else {
                    Log.e("FragmentChargeRecord", "data:" + s);
                    Map<String, Object> map = new HashMap<>();
                    map = (new Gson()).fromJson(s, Map.class);
                    // Gson turns JSON numbers in an untyped Map into Double, which is why status
                    // is cast to double and compared with 1001.0.
                    double status = (double) map.get("status");
                    if (1001.0 == status) {
                        String content = (String) map.get("content");
                        String decrypt = CommonUtil.Decrypt(encryptString, content);
                        Log.e("FragmentChargeRecord", "onSuccess: " + decrypt);
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap = (new Gson()).fromJson(decrypt, Map.class);

                        // A numeric code would be parsed as a Double and print as "1.0", so this
                        // check passes only when code is the string "1".
                        if ("1".equals("" + resultMap.get("code"))) {
                            loadNext = (List<Map>) resultMap.get("data");
                            mHandler.sendEmptyMessage(LOADNEXTPAGE);
                        } else {
                            mHandler.sendEmptyMessage(NOLOADNEXTPAGE);
                        }
                    } else if (1000.0 == status) {
                        mHandler.sendEmptyMessage(NOLOADNEXTPAGE);
                    } else {
                        // Any other status keeps the page unchanged by undoing the increment made
                        // in onLoadMore, and ends the load-more as failed.
                        page = page - 1;
                        refreshLayout.finishLoadMore(false);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Toast.makeText(getActivity().getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
                // This undoes the increment in the same way, so the next load-more asks for the
                // same page again.
                page = page - 1;
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    private void initData() {
        // Without a session the request is not sent, and the refresh indicator is closed as failed
        // so it does not keep spinning.
        if (TextUtils.isEmpty(user_session)) {
            Toast.makeText(getActivity().getApplicationContext(), Commons.tips, Toast.LENGTH_SHORT).show();
            refreshLayout.finishRefresh(false);
        } else {
            Map<String, String> hashMap = new HashMap();
            hashMap.put("USER_PHONE", user_phone);
            // A refresh always starts again from the first page, whatever the value of page is.
            hashMap.put("currentPage", "1");
            hashMap.put("showCount", "7");
            hashMap.put("STATUS", "1");
            String json = (new Gson()).toJson(hashMap);
            String encrypt = CommonUtil.Encrypt(encryptString, json);
            PostRequest stringPostRequest = OkGo.post(Urls.integralRecord)
                    .tag(this)
                    .params("sbsessionid", user_session)
                    .params("json", encrypt);
            stringPostRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    if (s.contains("code")) {
                        mHandler.sendEmptyMessage(LandingFailure);
                    } else {
                        Log.e("FragmentChargeRecord", "data:" + s);
                        Map<String, Object> map = new HashMap<>();
                        map = (new Gson()).fromJson(s, Map.class);
                        double status = (double) map.get("status");
                        if (1001.0 == status) {
                            String content = (String) map.get("content");
                            String decrypt = CommonUtil.Decrypt(encryptString, content);
                            Log.e("信用积分", "onSuccess: " + decrypt);
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap = (new Gson()).fromJson(decrypt, Map.class);

                            if ("1".equals("" + resultMap.get("code"))) {
                                // These rows replace the whole list in the handler, so any pages
                                // that were appended before are dropped.
                                listMap = (List<Map>) resultMap.get("data");
                                mHandler.sendEmptyMessage(LOADNEXT);
                            } else {
                                mHandler.sendEmptyMessage(NOMOREDATA);
                            }
                        } else if (1000.0 == status) {
                            // Both this status and a code other than "1" lead to NOMOREDATA, which
                            // empties the list.
                            mHandler.sendEmptyMessage(NOMOREDATA);
                        } else {
                            refreshLayout.finishRefresh(false);
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    Toast.makeText(getActivity().getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishRefresh(false);
                }
            });
        }
    }

    /**
     * The Handler is tied to the thread that builds the fragment, so its list and view changes run
     * there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADNEXT:
                    // The list is cleared and then refilled instead of reassigned, so the
                    // adapter's reference stays valid.
                    datas.clear();
                    datas.addAll(listMap);
                    incomeDataAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(true);

                    break;
                case LOADNEXTPAGE:
                    // Rows are appended after the ones already shown, keeping the earlier pages in
                    // view.
                    datas.addAll(loadNext);
                    incomeDataAdapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore(true);

                    break;
                case LandingFailure:
                    Toast.makeText(getActivity().getApplicationContext(), Commons.tips, Toast.LENGTH_SHORT).show();
                    // All saved user data is cleared synchronously with commit, and then the host
                    // activity is closed.
                    mSPUserInfo.edit().clear().commit();
                    getActivity().finish();
                    break;
                case NOLOADNEXTPAGE:
                    Toast.makeText(mActivity, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    // The server had no rows for the requested page, so page goes back to the last
                    // page that loaded. The load-more still finishes as successful.
                    page = page - 1;
                    refreshLayout.finishLoadMore(true);
                    break;
                case NOMOREDATA:
                    // An empty first page clears the list, so old rows do not stay on screen after
                    // a refresh.
                    datas.clear();
                    incomeDataAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(true);
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running with this tag, so its callbacks do not touch a
        // destroyed fragment.
        OkGo.getInstance().cancelTag(this);
    }


    /**
     * The adapter itself acts as the single click listener for every row and passes the row index,
     * stored in the view tag, to mItemClickListener.
     */
    static class IncomeDataAdapter extends RecyclerView.Adapter<IncomeDataAdapter.IncomeDataViewHolder>
            implements View.OnClickListener {
        private FragmentActivity mContext;
        private List<Map<String, Object>> datas;

        /**
         * The raw List parameter lets the fragment pass its List<Map> without a cast. The adapter
         * keeps the reference and does not copy the list.
         */
        public IncomeDataAdapter(FragmentActivity context, List list) {
            datas = list;
            mContext = context;
        }

        private IncomeDataAdapter.OnItemClickListener mItemClickListener;

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The tag is the Integer set in onBindViewHolder. A click before the first bind
                // would have no tag.
                mItemClickListener.onItemClick((Integer) v.getTag());
            }
        }

        public void setItemClickListener(IncomeDataAdapter.OnItemClickListener listener) {
            mItemClickListener = listener;
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        @NonNull
        @Override
        public IncomeDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral_record, parent, false);
            IncomeDataViewHolder holder = new IncomeDataViewHolder(view);
            // The listener is attached once per created view. The position is refreshed on each
            // bind through the tag instead.
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull IncomeDataViewHolder holder, int position) {
            // Rows are recycled, so the tag has to be updated on every bind to point at the
            // current item.
            holder.itemView.setTag(position);
            Map<String, Object> map = datas.get(holder.getAdapterPosition());
            holder.tv_integral_type.setText("" + map.get("TYPE"));
            holder.tv_integral_time.setText("" + map.get("INTEGRAL_TIME"));
            // The value is shown with a plus sign. A JSON number 5 comes out of Gson as 5.0 and
            // shows as "+ 5.0".
            holder.tv_integral_num.setText("+ " + map.get("INTEGRAL"));
        }

        @Override
        public void onViewRecycled(@NonNull IncomeDataViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            // This reads the size of the shared fragment list, so it changes as soon as the
            // handler changes datas.
            return datas.size();
        }

        /**
         * Looks up the three text views once when the holder is created, so each bind only sets
         * their text.
         */
        class IncomeDataViewHolder extends RecyclerView.ViewHolder {

            public TextView tv_integral_type;
            public TextView tv_integral_time;
            public TextView tv_integral_num;

            public IncomeDataViewHolder(View view) {
                super(view);
                tv_integral_type = (TextView) view.findViewById(R.id.tv_integral_type);
                tv_integral_time = (TextView) view.findViewById(R.id.tv_integral_time);
                tv_integral_num = (TextView) view.findViewById(R.id.tv_integral_num);

            }

        }

    }

}
