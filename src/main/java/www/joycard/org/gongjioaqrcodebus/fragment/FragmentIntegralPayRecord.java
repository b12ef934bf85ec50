/*
 * Shows a paged list of point-deduction records for the stored user in a RecyclerView, with
 * pull-to-refresh and load-more. onCreateView reads the session, phone and encryption key from
 * shared preferences, sets up the listeners and starts the first fetch. initData always asks for
 * page 1 and replaces the list, while loadNext asks for the current page and appends to it. Both
 * send an encrypted JSON body, decrypt the reply's content and pass the outcome to mHandler as a
 * message code. mHandler is the only code that changes datas, and tapping a row opens a detail
 * screen with that record's fields.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class FragmentIntegralPayRecord extends Fragment {
    private String user_phone;
    private String user_session;
    private Activity mActivity;
    private PayDataAdapter payDataAdapter;
    /**
     * Backing list shared by reference with the adapter, so it is changed in place with clear and
     * addAll; reassigning it would leave the adapter showing the old list.
     */
    List<Map> datas = new ArrayList<>();
    private SharedPreferences mSPUserInfo;
    private SharedPreferences mSPEncrypt;
    private RefreshLayout refreshLayout;
    /**
     * One-based page number sent as currentPage by loadNext; set to 1 on refresh, raised before
     * each load-more and lowered again when that load fails or comes back empty, e.g. 2 → 3 → back
     * to 2.
     */
    private int page = 1;
    /**
     * Hold the last decoded page from loadNext and initData; each callback assigns its field
     * before posting the message, so the handler reads the new rows.
     */
    List<Map> loadNext = new ArrayList<>();
    List<Map> listMap = new ArrayList<>();
    private String encryptString;
    /**
     * Message codes from the network callbacks to mHandler: LOADNEXT carries a first page with
     * rows, LOADNEXTPAGE an extra page, NOLOADNEXTPAGE an empty extra page and NOMOREDATA an empty
     * first page.
     */
    private final int LOADNEXT = 1001;
    private final int LOADNEXTPAGE = 1002;
    private final int NOLOADNEXTPAGE = 1009;
    private final int NOMOREDATA = 9999;
    /**
     * Sent when the raw reply text contains "code"; the handler then wipes the saved user data and
     * closes the host activity.
     */
    private static final int LandingFailure=1015;

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // A refresh result replaces the whole list before the refresh spinner is closed as
                // successful.
                case LOADNEXT:
                    datas.clear();
                    datas.addAll(listMap);
                    payDataAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(true);
                    break;
                case LOADNEXTPAGE:
                    datas.addAll(loadNext);
                    payDataAdapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore(true);
                    break;
                // Undoes the page++ from onLoadMore, so the next load-more asks for the same page
                // number again.
                case NOLOADNEXTPAGE:
                    Toast.makeText(mActivity,"没有更多数据了",Toast.LENGTH_SHORT).show();
                    page--;
                    refreshLayout.finishLoadMore(true);
                    break;

                case NOMOREDATA:
                    datas.clear();
                    payDataAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(true);
                    break;
                // Clears every key in USER_DATA with a synchronous commit before finishing, so the
                // stored session is gone by the time the activity closes.
                case LandingFailure:
                    Toast.makeText(getActivity().getApplicationContext(), Commons.tips, Toast.LENGTH_SHORT).show();
                    mSPUserInfo.edit().clear().commit();
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };
    private RelativeLayout title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        title = (RelativeLayout) view.findViewById(R.id.tv_title);
        mActivity = getActivity();
        // These values are read only once, when the view is created; a session or key saved later
        // is not seen until the view is created again.
        mSPEncrypt = mActivity.getSharedPreferences("EncryptString", Context.MODE_PRIVATE);
        mSPUserInfo = mActivity.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        user_session = mSPUserInfo.getString("user_session", "");
        user_phone = mSPUserInfo.getString("user_phone", "");
        encryptString = mSPEncrypt.getString("encrypt", "");
        refreshLayout = (RefreshLayout)view. findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                loadNext();

            }
        });

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        payDataAdapter = new PayDataAdapter(getActivity(), datas);
        rv.setAdapter(payDataAdapter);
        view.setClickable(true);
        // Runs only after payDataAdapter and refreshLayout are assigned, because the callbacks and
        // mHandler use both.
        initData();

        payDataAdapter.setItemClickListener(new PayDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position indexes datas directly; each field is turned into text with
                // + "", so a missing key is passed on as the text "null".
                Log.i("okgo", "onItemClick: "+position+"====================="+datas.get(position).get("INTEGRAL_TIME")+"----------------------"+datas.get(position).get("INTEGRAL"));
                Intent intent = new Intent(getActivity(), IntegralDetailActivity.class);
                intent.putExtra("INTEGRAL", datas.get(position).get("INTEGRAL") + "");
                intent.putExtra("INTEGRAL_TIME", datas.get(position).get("INTEGRAL_TIME") + "");
                intent.putExtra("TYPE", datas.get(position).get("TYPE") + "");
                intent.putExtra("REMARK", datas.get(position).get("REMARK") + "");
                // STATUS is a fixed label here, not a value taken from the record.
                intent.putExtra("STATUS", "积分扣减");
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Requests the page held in page, with 7 rows per page and STATUS 0. The fields are turned
     * into JSON, encrypted with the stored key and sent as the form field json next to
     * sbsessionid. The tag lets onDestroy cancel the request.
     */
    private void loadNext() {
        Map map = new HashMap();
        map.put("USER_PHONE",user_phone);
        map.put("currentPage",page+"");
        map.put("showCount",7+"");
        map.put("STATUS",""+0);
        Gson gson  = new Gson();
        String json   = gson.toJson(map);
        json = CommonUtil.Encrypt(encryptString,json);
        PostRequest request = OkGo.<String>post(Urls.integralRecord)//
                .tag(this)//
                .params("sbsessionid", user_session)//
                .params("json", json);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String data , Call call, Response response) {

                // Any reply whose raw text contains "code" is treated as a login failure before
                // any JSON parsing; only other replies reach the status check.
                if (data.contains("code")){
                    mHandler.sendEmptyMessage(LandingFailure);
                } else {
                    Log.e("FragmentChargeRecord", "data:" + data);

                    Map map = new HashMap();
                    Gson gson = new Gson();
                    map = gson.fromJson(data, Map.class);
                    // Gson reads untyped JSON numbers as Double, so a status of 1001 arrives as
                    // 1001.0 and is compared as a double.
                    double statuscode = (double) map.get("status");
                    if (1001.0 == statuscode) {
                        String content = (String) map.get("content");
                        String d = CommonUtil.Decrypt(encryptString, content);
                        Log.e("FragmentChargeRecord", "onSuccess: " + d);
                        Map map2 = new HashMap();
                        Gson gson2 = new Gson();
                        map2 = gson2.fromJson(d, Map.class);
                        // An inner code of "1" means rows follow under data; any other code is
                        // handled like an empty page.
                        if ((map2.get("code") + "").equals("1")) {

                            loadNext = (List<Map>) map2.get("data");
                            mHandler.sendEmptyMessage(LOADNEXTPAGE);
                        } else {
                            mHandler.sendEmptyMessage(NOLOADNEXTPAGE);
                        }
                    } else if (1000.0 == statuscode) {
                        mHandler.sendEmptyMessage(NOLOADNEXTPAGE);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(false);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // After a network error page is rolled back, so the failed page is asked for again
                // on the next load-more.
                page--;
                refreshLayout.finishLoadMore(false);
                Toast.makeText(getActivity().getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Sends the same request as loadNext but always for page 1. It does not run without a stored
     * session; instead it shows the tips toast and closes the refresh spinner as failed.
     */
    private void initData() {
        if (TextUtils.isEmpty(user_session)) {
            //请重新登录或更新session
            Toast.makeText(getActivity().getApplicationContext(), Commons.tips, Toast.LENGTH_SHORT).show();
            refreshLayout.finishRefresh(false);
            return;
        }
        Map map = new HashMap();
        map.put("USER_PHONE",user_phone);
        map.put("currentPage",1+"");
        map.put("showCount",7+"");
        map.put("STATUS",""+0);
        Gson gson  = new Gson();
        String json   = gson.toJson(map);

        json = CommonUtil.Encrypt(encryptString,json);
        PostRequest request = OkGo.<String>post(Urls.integralRecord)//
                .tag(this)//
                .params("sbsessionid", user_session)//
                .params("json", json);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {


                if (data.contains("code")){
                    mHandler.sendEmptyMessage(LandingFailure);
                } else {
                    Log.e("FragmentChargeRecord", "data:" + data);

                    Map map = new HashMap();
                    Gson gson = new Gson();
                    map = gson.fromJson(data, Map.class);
                    double statuscode = (double) map.get("status");
                    if (1001.0 == statuscode) {
                        String content = (String) map.get("content");
                        String d = CommonUtil.Decrypt(encryptString, content);
                        Log.e("FragmentChargeRecord", "onSuccess: " + d);
                        Map map2 = new HashMap();
                        Gson gson2 = new Gson();
                        map2 = gson2.fromJson(d, Map.class);
                        if ((map2.get("code") + "").equals("1")) {

                            listMap = (List<Map>) map2.get("data");
                            mHandler.sendEmptyMessage(LOADNEXT);
                        } else {
                            mHandler.sendEmptyMessage(NOMOREDATA);
                        }
                    } else if (1000.0 == statuscode) {
                        // A status of 1000 and an inner code other than "1" both lead to
                        // NOMOREDATA, so an empty first page leaves the list with no rows.
                        mHandler.sendEmptyMessage(NOMOREDATA);
                    } else {
                        refreshLayout.finishRefresh(false);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                refreshLayout.finishRefresh(false);
                Toast.makeText(getActivity().getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request still tagged with this fragment, so no callback runs after the
        // fragment is destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Holds the fragment's list by reference and is itself the click listener for every row view;
     * the clicked row's position is read back from the view's tag.
     */
    static class PayDataAdapter extends RecyclerView.Adapter<PayDataAdapter.PayDataViewHolder> implements View.OnClickListener {
        private List<Map<String, Object>> datas;
        private FragmentActivity mContext;

        public PayDataAdapter(FragmentActivity activity, List datas) {
            this.datas = datas;
            mContext = activity;
        }

        @Override
        public void onClick(View v ) {
            if (mItemClickListener != null) {
                //此时此刻，点击的position代表着点击的item位置
                mItemClickListener.onItemClick((Integer) v.getTag());

            }
        }

        private OnItemClickListener mItemClickListener;

        public interface OnItemClickListener {

            void onItemClick(int position);
        }
        public void setItemClickListener(OnItemClickListener listener) {
            this.mItemClickListener = listener;
        }
        @Override
        public PayDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //将创建的View注册点击事件
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_integral_record, parent, false);
            PayDataViewHolder holder = new PayDataViewHolder(view);
            // One listener, the adapter, serves all rows; the row is found through the tag set in
            // onBindViewHolder.
            view.setOnClickListener(this);

            return holder;
        }

        @Override
        public void onBindViewHolder(PayDataViewHolder holder, int position) {
            //将position保存在itemView的Tag中，以便点击事件时取出来
            holder.itemView.setTag(position);
            Map<String, Object> map = datas.get(holder.getAdapterPosition());
            holder.tv_integral_type.setText(map.get("TYPE")+"");
            holder.tv_integral_time.setText(map.get("INTEGRAL_TIME")+"");
            // The amount is shown with a leading "- ", followed by the raw value as text.
            holder.tv_integral_num.setText("- " +map.get("INTEGRAL"));
        }

        @Override
        public void onViewRecycled(PayDataViewHolder holder) {
            super.onViewRecycled(holder);

        }
        @Override
        public int getItemCount() {
            // The count follows the shared list, so it changes as soon as the handler edits datas.
            return datas.size();
        }


        /**
         * Keeps the three text views of one item_integral_record row, so binding does not look
         * them up again.
         */
        class PayDataViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_integral_type;
            public TextView tv_integral_time;
            public TextView tv_integral_num;

            public PayDataViewHolder(View itemView) {
                super(itemView);
                tv_integral_type = (TextView) itemView.findViewById(R.id.tv_integral_type);
                tv_integral_time = (TextView) itemView.findViewById(R.id.tv_integral_time);
                tv_integral_num = (TextView) itemView.findViewById(R.id.tv_integral_num);
            }
        }
    }
}
