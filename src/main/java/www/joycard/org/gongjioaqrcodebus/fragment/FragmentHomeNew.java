/*
 * Runs the home screen. It binds the layout, attaches a news list to a RecyclerView, fetches the
 * first news page and turns taps into screen launches. Sign-in is judged from the "user_phone"
 * preference, and protected entries send a signed-out user to LoginActivity instead. The news
 * request runs through OkGo and posts a message code to handler, which rewrites the NewsInfoLists
 * list that the adapter shares by reference and then refreshes the view. The real-name entry asks
 * the server on every tap and lets the returned code pick the next screen.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.AboutMyAccountActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.FaceIdentificatActivity;
import www.joycard.org.gongjioaqrcodebus.activity.GongJiaoErWeiMa;
import www.joycard.org.gongjioaqrcodebus.activity.LoginActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MoreNewActivity;
import www.joycard.org.gongjioaqrcodebus.activity.New_QRcodeAcitvity;
import www.joycard.org.gongjioaqrcodebus.activity.NewsActivity;
import www.joycard.org.gongjioaqrcodebus.activity.NextBusSearchSSGJActivity;
import www.joycard.org.gongjioaqrcodebus.activity.OpenedLinesActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.RealNameAuthActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity.RealNameAuthSuccessActivity;
import www.joycard.org.gongjioaqrcodebus.activity.UseGuideActivity;
import www.joycard.org.gongjioaqrcodebus.activity.WebActivity;
import www.joycard.org.gongjioaqrcodebus.bean.NewsinfoBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;
import www.joycard.org.gongjioaqrcodebus.view.NestRecyclerView;

public class FragmentHomeNew extends Fragment {
    /**
     * Host activity captured in onCreate; it serves as the Context for intents and the adapter,
     * and it launches the login requests.
     */
    android.app.Activity activity;
    private BDLocationListener locationListener;
    private Unbinder unbinder;
    ImageView ivHometop;
    LinearLayout llAboutElt;
    LinearLayout llAlreadyLine;
    LinearLayout llUserGuide;
    LinearLayout llHomeRecharge;
    LinearLayout llHomeAuthNmae;
    LinearLayout llHomePayrecord;
    LinearLayout llHomeMore;
    private AlertDialog dialog;
    private String user_session;
    NestRecyclerView nrvNews;
    TextView tvHomeMorenews;
    private NewsinfoBean Newsinfoobj;
    /**
     * Handed to the adapter by reference. handler only clears and refills it and never replaces
     * it, so the adapter always sees the current items.
     */
    private List<NewsinfoBean.DataBean> NewsInfoLists = new ArrayList<>();
    private MyBaseAdapter adapter;

    SharedPreferences user_data;
    /**
     * Holds the preference value as of the last onResume; only the QR branch of onViewClicked
     * reads it.
     */
    private boolean kaiTongQRState = false;
    /**
     * Message codes sent from the news callbacks to handler; their values only need to differ from
     * one another.
     */
    private int GETDATA = 101;
    private int NODATA = 102;
    private int ERROR = 150;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the preferences are ready when onCreateView reads
        // user_session from them.
        user_data = getActivity().getSharedPreferences("USER_DATA",
                Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_home_new, container, false);
        user_session = user_data.getString("user_session", "");

        // Binding must come before the adapter setup below: nrvNews stays null until ButterKnife
        // assigns it from the inflated view.
        unbinder = ButterKnife.bind(this, inflate);

        // The adapter keeps NewsInfoLists itself, not a copy, so later changes made by handler
        // appear after notifyDataSetChanged.
        adapter = new MyBaseAdapter(NewsInfoLists, activity);
        nrvNews.setAdapter(adapter);
        nrvNews.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Starts the asynchronous fetch; the list stays empty until handler receives GETDATA.
        getNewsData();

        adapter.setItemClickListener(new MyBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Log.i("点击条目", "onItemClick: "+pos);
                Intent intent = new Intent(activity, WebActivity.class);
                // pos comes from the tag that onBindViewHolder sets on the row, so it indexes the
                // same NewsInfoLists the adapter displays.
                intent.putExtra("URL", Urls.BASE_URL + "news/previewAppNews?NEWS_ID=" + NewsInfoLists.get(pos).NEWS_ID);
                intent.putExtra("TITLE","新闻详情");
                startActivity(intent);
            }
        });
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.i("okgo", "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
    }

    // 构建开通引导对话框
    public void CreatGuideView() {
        // Builds the dialog but does not show it. It is kept in the dialog field so both button
        // handlers can dismiss it.
        dialog = new AlertDialog.Builder(getActivity()).create();

        View inflate = LayoutInflater.from(getActivity().getApplication())
                .inflate(R.layout.dialog_home, null);
        dialog.setView(inflate);
        // An empty ColorDrawable has color 0, which is transparent, so only the inflated layout's
        // own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());

        TextView tvOpen = (TextView) inflate.findViewById(R.id.tv_open);
        TextView tvClose = (TextView) inflate.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("dialog", "onClick: close");
                dialog.dismiss();
            }
        });
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("dialog", "onClick: open");
                //人脸识别
                Intent intent = new Intent(activity, FaceIdentificatActivity.class);
                getActivity().startActivity(intent);
                // The target screen is started first and the dialog dismissed afterwards, so the
                // dialog is gone when the user comes back.
                dialog.dismiss();

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and their click listeners; nrvNews and the other view
        // fields stay null until onCreateView binds again.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("okgo", "onResume: ");
        //是否开通二维码按钮
        kaiTongQRState = false;
        if ("1".equals(user_data.getString("user_iskaitongqr", ""))) {
            Log.i("MainActivity", "onCreateView+++++++++: " + user_data.getString("user_iskaitongqr",
                    ""));
            kaiTongQRState = true;
        }
    }

    /**
     * Single click handler for the nine views wired in FragmentHomeNew_ViewBinding, dispatched by
     * view id. When the "user_phone" preference is empty, taps on the QR image, account, recharge,
     * real-name and pay-record entries open LoginActivity with request code 100 instead. That
     * login is started through the host activity, so its result reaches the activity's
     * onActivityResult, not this fragment's.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_home_qrcode:
                if (user_data.getString("user_phone", "").equals("")) {
                    //如果未登录跳转到登录界面
                    Intent intent1 = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent1, 100);
                } else {
                    // Uses the state cached by onResume rather than reading the preference again.
                    if (kaiTongQRState) {
                        //如果开通了二维码跳转到二维码界面
                        Intent intent = new Intent(activity, New_QRcodeAcitvity.class);
                        activity.startActivity(intent);
                    } else {
                        //如果未开通二维码跳转到二维码页面提示开通的界面
                        Intent intent = new Intent(activity, GongJiaoErWeiMa.class);
                        activity.startActivity(intent);
                    }
                }
                break;
            case R.id.ll_about_elt://我的账户
                if (user_data.getString("user_phone", "").equals("")) {
                    //如果未登录跳转到登录界面
                    Intent intent1 = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent1, 100);
                } else {
                    //跳转到用户账户
                    Intent intent = new Intent(activity, AboutMyAccountActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.ll_already_line:
                //已开通城市&路线
                Intent intent2 = new Intent(activity, OpenedLinesActivity.class);
                activity.startActivity(intent2);
                break;
            case R.id.ll_user_guide://使用指南
                startActivity(new Intent(activity, UseGuideActivity.class));
                break;
            case R.id.ll_home_recharge://账户充值
                if (user_data.getString("user_phone", "").equals("")) {
                    //如果未登录跳转到登录界面
                    Intent intent1 = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent1, 100);
                } else {
                    //跳转到用户充值页面
                    Intent intent = new Intent(activity, ChongZhiActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case R.id.ll_home_authname:
                if (user_data.getString("user_phone", "").equals("")) {
                    //如果未登录跳转到登录界面
                    Intent intent1 = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent1, 100);
                } else {
                    // Does not navigate here; the server reply handled in getUserIsAuthName picks
                    // the screen.
                    getUserIsAuthName(user_data.getString("user_phone", ""));
                }
                break;
            case R.id.ll_home_payrecord:
                if (user_data.getString("user_phone", "").equals("")) {
                    //如果未登录跳转到登录界面
                    Intent intent1 = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent1, 100);
                } else {
                    startActivity(new Intent(getActivity(), NextBusSearchSSGJActivity.class));
                }
                break;
            case R.id.ll_home_more:
                startActivity(new Intent(activity, MoreNewActivity.class));
                break;
            case R.id.tv_home_morenews:
                Intent intent3 = new Intent(activity, NewsActivity.class);
                activity.startActivity(intent3);
                break;
        }
    }

    //新闻资讯
    private void getNewsData() {
        //noinspection unchecked
        OkGo.<String>post(Urls.ZiXun)
                .tag(this)
                .params("currentPage", "1")
                .params("showCount", "20")
                .execute(new StringCallback() {
                    // Only bodies that contain the text "code" are handled; any other body sends
                    // no message and leaves the list unchanged. Gson reads the body into a plain
                    // Map, so the code must be the JSON string "1". A JSON number would come back
                    // as a Double such as 1.0 and fall through to NODATA.
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (s.contains("code")) {
                            Log.i("公交资讯", "onSuccess: " + s);
                            HashMap<String, String> map = new HashMap<>();
                            Gson gson = new Gson();
                            Map fromJson = gson.fromJson(s, Map.class);
                            Object code = fromJson.get("code");
                            if ("1".equals(code)) {
                                // A second parse of the same body fills the typed bean that
                                // handler reads. It is assigned before the message is sent, so
                                // handler sees the new data.
                                Newsinfoobj = gson.fromJson(s, NewsinfoBean.class);
                                handler.sendEmptyMessage(GETDATA);
                            } else {
                                handler.sendEmptyMessage(NODATA);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On a network or server failure handler only shows a toast, and the list
                        // already on screen stays in place.
                        handler.sendEmptyMessage(ERROR);
                    }
                });
    }

    /**
     * 资讯handler
     */
    Handler handler = new Handler() {
        // GETDATA replaces the list contents with the parsed items, NODATA empties the list, and
        // ERROR leaves the list untouched and only shows a toast.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETDATA) {
                List<NewsinfoBean.DataBean> data = Newsinfoobj.data;
                // Clearing and then refilling keeps the list object the adapter holds, so
                // notifyDataSetChanged is enough to redraw. For example, 20 old items and 5 new
                // ones leave exactly 5.
                NewsInfoLists.clear();
                NewsInfoLists.addAll(data);
                Log.i("新闻", "handleMessage: " + data.size());
                Log.i("新闻", "handleMessage: " + NewsInfoLists.size());
                adapter.notifyDataSetChanged();
            }
            if (msg.what == NODATA) {
                NewsInfoLists.clear();
                adapter.notifyDataSetChanged();
            }

            if (msg.what == ERROR) {
                int i = NewsInfoLists.size();
                CommonUtil.showToast(Commons.connection_error, activity);
            }

        }
    };

    //获取用户是否实名认证
    private void getUserIsAuthName(String userPhone) {
        //noinspection unchecked
        OkGo.<String>post(Urls.secondaccountIsAuthName)
                .params("phone", userPhone)
                .execute(new StringCallback() {
                    // This request carries no tag, so onStop does not cancel it, and the reply can
                    // arrive after the fragment has left its activity; the getActivity() check
                    // returns early then. The code is compared as a string. "1" opens the success
                    // screen with idCard and name from the same reply, "0" opens
                    // RealNameAuthActivity, and any other value toasts the server's message.
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (getActivity() == null) {
                            return;
                        }
                        Map fromJson = new Gson().fromJson(s, Map.class);
                        String code = (String) fromJson.get("code");
                        String message = (String) fromJson.get("message");
                        if ("1".equals(code)) {//已认证
                            // Each branch moves to the UI thread through runOnUiThread before it
                            // starts an activity or shows a toast.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getActivity(), RealNameAuthSuccessActivity.class)
                                            .putExtra("idCard", (String) fromJson.get("idCard"))
                                            .putExtra("name", (String) fromJson.get("name"))
                                            .putExtra("comefrom", "other"));
                                }
                            });
                        } else if ("0".equals(code)) {//未认证
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getActivity(), RealNameAuthActivity.class));
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Same detachment guard as onSuccess; getResources() inside the runnable
                        // also needs the fragment to be attached.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the requests tagged with this fragment. That covers the news fetch but not the
        // real-name request.
        OkGo.getInstance().cancelTag(this);
    }

    //新闻列表Adapter
    static
    class MyBaseAdapter extends RecyclerView.Adapter<MyBaseAdapter.NewsViewHolder> implements View.OnClickListener {
        /**
         * Same list object as the fragment's NewsInfoLists. getItemCount and binding read it
         * directly, so it must only change on the thread that calls notifyDataSetChanged.
         */
        private List<NewsinfoBean.DataBean> datas;
        private Context context;

        /**
         * Takes a raw List, so the element type is not checked here; onBindViewHolder treats every
         * element as a DataBean.
         */
        public MyBaseAdapter(List dataList, Context context) {
            this.datas = dataList;
            this.context = context;
        }

        class NewsViewHolder extends RecyclerView.ViewHolder {
            ImageView news_image;
            TextView news_title;

            public NewsViewHolder(View view) {
                super(view);
                news_image = (ImageView) view.findViewById(R.id.iv_image);
                news_title = (TextView) view.findViewById(R.id.tv_news_title);
            }
        }

        /**
         * One listener serves the whole adapter, and taps are ignored until setItemClickListener
         * is called.
         */
        private OnItemClickListener mItemClickListener;

        /**
         * The adapter is the click listener of every row. The position is read back from the view
         * tag, so a tap reports the row the view was last bound to.
         */
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick((Integer) v.getTag());
            }
        }

        public interface OnItemClickListener {
            void onItemClick(int pos);
        }

        public void setItemClickListener(OnItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }

        /**
         * 正确获取Item的总数
         */
        @Override
        public int getItemCount() {
            Log.i("新闻Adapter", "getItemCount: "+datas.size());
            return datas.size();
        }

        /**
         * 将数据与界面进行绑定的操作
         */
        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            Log.i("新闻Adapter", "onBindViewHolder: "+position);
            Log.i("新闻Adapter", "onBindViewHolder: "+datas.get(position).TITLEPATH);
            // fit() makes Picasso wait until the ImageView is measured and then scale the image to
            // its size. Appending "" turns a null path or title into the text "null" instead of
            // passing null.
            Picasso.get().load(datas.get(position).TITLEPATH + "").fit().into(holder.news_image);
            holder.news_title.setText(datas.get(position).TITLE + "");
            // Stores the position for onClick to read. It is rewritten on every rebind, so a
            // recycled view reports its current row.
            holder.itemView.setTag(position);
        }

        /**
         * 这个就是创建ViewHolder，也就是相当于ListView中getView方法中的创建View的过程，
         * 将Item的布局解析出来
         */
        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item root does not receive layout params from the
            // RecyclerView.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_businfo, null, false);
            NewsViewHolder mViewHolder = new NewsViewHolder(view);
            // Every row view shares this adapter as its click listener.
            view.setOnClickListener(this);
            return mViewHolder;
        }
    }
}
