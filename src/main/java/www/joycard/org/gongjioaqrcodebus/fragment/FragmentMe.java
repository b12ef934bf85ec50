/*
 * Shows the signed-in user's card number, balance, gift money, deposit, real-name flag and
 * unread-message badge, and routes taps on its rows to other screens. Values cached in the
 * USER_DATA preferences are drawn first, and OkGo requests then refresh them. The request
 * callbacks store results in fields and post messages to mHandler, which writes preferences and
 * updates views on the thread that created the fragment. The user counts as logged in only while
 * user_phone in USER_DATA is non-empty. Logout and account deletion clear USER_DATA and call
 * onResume by hand so that the logged-out layout is redrawn.
 */
package www.joycard.org.gongjioaqrcodebus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.AboutUsActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ChangjianWenTiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ChongZhiActivity;
import www.joycard.org.gongjioaqrcodebus.activity.InviteDownloadActivity;
import www.joycard.org.gongjioaqrcodebus.activity.JiaoYiJiLuActivity;
import www.joycard.org.gongjioaqrcodebus.activity.LoginActivity;
import www.joycard.org.gongjioaqrcodebus.activity.ModifyPassword;
import www.joycard.org.gongjioaqrcodebus.activity.MyOrderActivity;
import www.joycard.org.gongjioaqrcodebus.activity.MyWalletActivity;
import www.joycard.org.gongjioaqrcodebus.activity.SettingActivity;
import www.joycard.org.gongjioaqrcodebus.bean.CommonBean;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.CustomDialog;
import www.joycard.org.gongjioaqrcodebus.utils.CustomLogoffDialog;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * Listens for clicks on all of its rows. The view fields are filled once by initView. The fields
 * amount, deposit, give_money, is_pay, messagenum and mPhoneNum carry values from network
 * callbacks to mHandler, so each must be set before the matching message is sent.
 */
public class FragmentMe extends Fragment implements View.OnClickListener {
    Activity mActivity;
    private LinearLayout my_info;
    private LinearLayout person_balance;
    private LinearLayout my_wallet;
    private LinearLayout my_order;
    private LinearLayout ll_more_about;
    private LinearLayout ll_more_logout;
    private LinearLayout ll_jiaoyi_jilu;
    private LinearLayout my_setting;
    private LinearLayout ll_more_question;

    private LinearLayout ll_my_share;
    private LinearLayout ll_setting_modify;   //修改登录密码

    private ImageView my_icon;
    private TextView my_name;
    private TextView my_balance, cardno_new, my_givemoney, tv_deposit, tv_realname_flag;
    private TextView tv_deposit_yuan;
    private TextView tv_my_card; //我的卡
    /**
     * user_session and user_phone are reloaded from USER_DATA on every onResume. getUserBalance,
     * getMessageFlag and getUserIsAuthName read these copies, not the preferences, so they see the
     * state from the last resume.
     */
    private String user_session;
    private String user_phone;
    /**
     * Key read from the EncryptString preferences in onResume. It encrypts the balance request and
     * decrypts the balance and message-count replies, so it must be loaded before those requests
     * run.
     */
    private String encryptString;
    /**
     * deposit, amount and money are written by the getUserBalance callback just before GETBALANCE
     * is sent. The handler then reads deposit and amount from here.
     */
    private double deposit;
    private double amount;
    private double money;

    private double give_money;
    private String give_money_string;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private String is_pay;//判断是否已缴纳押金
    SharedPreferences name_user;
    SharedPreferences sp1;
    SharedPreferences user_data;  //存储用户余额、用户押金、用户session、用户电话号码
    SharedPreferences vouchers;
    SharedPreferences time_phone;
    private TextView tvMySetting;
    private String mPhoneNum;
    SharedPreferences sp_CustomerPhone;
    /**
     * The message codes must differ from each other and from 100001, 1102 and 1103, because
     * mHandler tests msg.what against each one with separate if checks.
     */
    private int GETBALANCE = 1212;
    private int ERROR = 1233;
    private int GETPHONE = 1111;

    private int DeleteAccountSuccess = 9191;
    private SharedPreferences isRealNameSp;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment. Callbacks post here so that preference writes and view updates happen on that
     * thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETBALANCE) {
                my_icon.setBackground(mActivity.getResources().getDrawable(R.mipmap.my_walleticon));
                // The server values are first written to USER_DATA and then read back for display.
                // onCreateView and onResume draw from the same preference copy, so the next time
                // the page opens it shows these numbers before any reply arrives. For example, an
                // amount of 12.5 is stored as "12.5" and displayed through CommonUtil.formatnum.
                SharedPreferences.Editor editor = user_data.edit();
                editor.putString("user_balance", "" + amount);  //可用余额
                editor.putString("user_yajin", "" + deposit);
                editor.putString("user_ispayyajin", is_pay);
                editor.putString("give_money", "" + give_money);  //赠送金券
                Log.i("fragment", "handleMessage: give_money" + give_money);
                editor.commit();//提交
                my_balance.setText("" + CommonUtil.formatnum(user_data.getString("user_balance", "")));
                my_givemoney.setText("" + CommonUtil.formatnum(user_data.getString("give_money", "")));
                // A deposit of exactly zero shows the plain unit. Any other value adds the
                // frozen-deposit suffix after the unit.
                Double deposit = Double.valueOf(Double.parseDouble(user_data.getString("user_yajin", "")));
                if (deposit == 0) {
                    tv_deposit.setText(CommonUtil.formatnum(user_data.getString("user_yajin", "")));
                    tv_deposit_yuan.setText("元");
                } else {
                    tv_deposit.setText(CommonUtil.formatnum(user_data.getString("user_yajin", "")));
                    tv_deposit_yuan.setText("元（已冻结）");
                }
            }
            if (msg.what == ERROR) {
                CommonUtil.showToast(Commons.connection_error, mActivity);
            }
            if (msg.what == DeleteAccountSuccess) {
                // Clears every key in USER_DATA, including user_phone. The manual onResume call
                // then takes the logged-out branch and resets the views to zeros.
                user_data.edit().clear().commit();
                onResume();
            }
            // Sent by getUserBalance when the balance reply has empty content, code "0" or status
            // 1000. It is handled exactly like a successful account deletion.
            if (msg.what == 100001) {
                user_data.edit().clear().commit();
                onResume();
            }
            if (msg.what == GETPHONE) {
                // Saves the time of this fetch. onCreateView compares it against one day to decide
                // whether to fetch the customer service number again.
                long timeInMillis = System.currentTimeMillis();//获取当前时间
                time_phone.edit().putLong("time", timeInMillis).commit();
                SharedPreferences.Editor editor = sp_CustomerPhone.edit();
                editor.putString("Phone", mPhoneNum);
                editor.commit();
            }
            // messagenum is set by getMessageFlag before this message is posted. A total of 3
            // shows "3" on the badge attached to the settings label.
            if (msg.what == HasMessage) {
                Log.i("handler", "handleMessage: 有未读消息" + messagenum);
                badge.setShowShadow(false);
                badge.setBadgeNumber(messagenum).setBadgeTextSize(9,true);
            }
            if(msg.what == NoMessage){
                badge.hide(false);
            }
        }
    };
    private RelativeLayout my_card;
    private int messagenum;
    private static final int HasMessage = 1102;
    private static final int NoMessage = 1103;
    private Badge badge;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate and onCreateView, so user_data and time_phone are ready
        // before any view code or handler message reads them.
        name_user = getActivity().getSharedPreferences("NAME_USER", Context.MODE_PRIVATE);
        sp1 = getActivity().getSharedPreferences("NAME_PW", Context.MODE_PRIVATE);
        user_data = getActivity().getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        vouchers = getActivity().getSharedPreferences("USER_VOUCHERS", Context.MODE_PRIVATE);
        time_phone = getActivity().getSharedPreferences("TIME_PHONE", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept in a field for use by the handler, click handlers and callbacks,
        // which refer to it after onCreate has run.
        mActivity = getActivity();
        sp_CustomerPhone = getActivity().getSharedPreferences("Customer_Phone",
                Context.MODE_PRIVATE);
        isRealNameSp = getActivity().getSharedPreferences("isRealName",
                Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        initView(view);
        initData();
        view.setClickable(true);//使我的fragment的下方不穿透到首页
        // The badge is attached to tvMySetting, so this must follow initView, which assigns
        // tvMySetting. onResume calls getMessageFlag, which uses badge, and it only runs after
        // this view exists.
        badge = new QBadgeView(getActivity()).bindTarget(tvMySetting);
        badge.setBadgeGravity(Gravity.END | Gravity.TOP);
        long timeInMillis = System.currentTimeMillis();//获取当前时间
        // When a balance and a phone are both cached, the card layout is shown from cached values
        // right away. Otherwise the layout keeps its inflated defaults until onResume decides.
        if (user_data.getString("user_balance", "").equals("") ||
                user_data.getString("user_phone", "").equals("")) {
        } else {
            my_info.setVisibility(View.GONE);
            my_card.setVisibility(View.VISIBLE);
            my_balance.setText("" + CommonUtil.formatnum(user_data.getString("user_balance", "")));
            cardno_new.setText("卡号：" + user_data.getString("user_LOGICAL_CARD", ""));
            my_balance.setText("" + CommonUtil.formatnum(user_data.getString("user_balance", "")));
            // parseDouble needs user_yajin to hold a numeric string whenever the balance and phone
            // are cached.
            Double deposit = Double.valueOf(Double.parseDouble(user_data.getString("user_yajin", "")));
            if (deposit == 0) {
                tv_deposit.setText(CommonUtil.formatnum(user_data.getString("user_yajin", "")));
                tv_deposit_yuan.setText("元");
            } else {
                tv_deposit.setText(CommonUtil.formatnum(user_data.getString("user_yajin", "")));
                tv_deposit_yuan.setText("元（已冻结）");
            }
        }
        // A stored time of 0 means the number was never fetched. Otherwise a refresh happens only
        // after 86,400,000 ms have passed. For example, a stamp of 1,000,000 allows the next fetch
        // once the clock passes 87,400,000.
        if (time_phone.getLong("time", 0) == 0) {
            Log.i("存储当前时间", "--->" + timeInMillis);
            getCustomerServiceNum();
        } else if (timeInMillis > time_phone.getLong("time", 0) + (1000 * 60 * 60 * 24)) {
            Log.i("对比当前时间大于1天", "可以更新");
            getCustomerServiceNum();
        }
        // The formatted time is only logged. Its "hh" pattern gives a 12-hour clock.
        SimpleDateFormat   dateFormat   =new SimpleDateFormat("yyyy-MM-dd hh-mm-ss");
        Date date = new Date(System.currentTimeMillis());   //创建Date对象
        String dateStr = dateFormat.format(date);   //格式化日期
        Log.i("当前时间","毫秒值"+System.currentTimeMillis()+"--->格式化时间"+dateStr);
        return view;
    }

    /**
     * Registers this fragment for every row except the delete-account row, whose listener initView
     * sets directly.
     */
    private void initData() {
        my_info.setOnClickListener(this);
        my_wallet.setOnClickListener(this);
        my_order.setOnClickListener(this);
        person_balance.setOnClickListener(this);
        ll_more_about.setOnClickListener(this);
        ll_jiaoyi_jilu.setOnClickListener(this);
        ll_more_question.setOnClickListener(this);
        ll_more_logout.setOnClickListener(this);
        my_setting.setOnClickListener(this);
        ll_my_share.setOnClickListener(this);
        ll_setting_modify.setOnClickListener(this);
    }

    private void initView(View view) {
        my_info = (LinearLayout) view.findViewById(R.id.ll_my_info);//个人信息
        my_card = (RelativeLayout) view.findViewById(R.id.rl_mine_card);
        cardno_new = (TextView) view.findViewById(R.id.tv_cardno_new);
        tvMySetting = (TextView) view.findViewById(R.id.tv_my_setting);
        my_name = (TextView) view.findViewById(R.id.tv_my_name);
        my_balance = (TextView) view.findViewById(R.id.tv_my_balance);
        my_givemoney = (TextView) view.findViewById(R.id.tv_my_givemoney);
        tv_deposit = (TextView) view.findViewById(R.id.tv_deposit);
        tv_deposit_yuan = (TextView) view.findViewById(R.id.tv_deposit_yuan);
        my_icon = (ImageView) view.findViewById(R.id.iv_my_icon);
        person_balance = (LinearLayout) view.findViewById(R.id.ll_person_balance);//我的余额
        tv_my_card = (TextView) view.findViewById(R.id.tv_my_card);
        my_wallet = (LinearLayout) view.findViewById(R.id.ll_my_wallet);//我的钱包
        my_order = (LinearLayout) view.findViewById(R.id.ll_my_order);;//我的订单
        ll_jiaoyi_jilu = (LinearLayout) view.findViewById(R.id.ll_jiaoyi_jilu);//交易记录
        my_setting = (LinearLayout) view.findViewById(R.id.ll_my_setting);//我的设置
        ll_more_question = (LinearLayout) view.findViewById(R.id.ll_more_question);//常见问题
        ll_more_about = (LinearLayout) view.findViewById(R.id.ll_more_about);//关于我们
        ll_more_logout = (LinearLayout) view.findViewById(R.id.ll_more_logout);//注销登录
        // This row is not kept in a field. Its listener is attached here, and onClick tells it
        // apart by its id.
        view.findViewById(R.id.ll_more_deleteaccount).setOnClickListener(this);//注销账户
        tv_realname_flag = (TextView)view.findViewById(R.id.tv_realname_flag);
        ll_my_share = (LinearLayout)view.findViewById(R.id.ll_my_share);
        ll_setting_modify = (LinearLayout)view.findViewById(R.id.ll_setting_modify);
    }

    @Override
    public void onClick(View view) {
        // Most rows first check for a cached phone. Without one they open LoginActivity with
        // request code 100, and onActivityResult handles the result.
        switch (view.getId()) {
            case R.id.ll_my_info:
                if (user_data.getString("user_phone", "").equals("")) {
                    // Only this row filters rapid repeat taps with CommonUtil.isFastClick. When a
                    // phone is cached, a tap here does nothing.
                    if(!CommonUtil.isFastClick()){
                        startActivityForResult(new Intent(mActivity, LoginActivity.class),
                                100);
                    }
                }
                break;
            case R.id.ll_my_wallet://我的钱包
                if (user_data.getString("user_phone", "").equals("")) {
                    startActivityForResult(new Intent(mActivity, LoginActivity.class),
                            100);
                } else {
                    startActivity(new Intent(mActivity, MyWalletActivity.class));
                }
                break;
            case R.id.ll_my_order://我的订单
                if (user_data.getString("user_phone", "").equals("")) {
                    startActivityForResult(new Intent(mActivity, LoginActivity.class),
                            100);
                } else {
                    startActivity(new Intent(mActivity, MyOrderActivity.class));
                }
                break;
            case R.id.ll_my_setting://我的设置
                // Settings opens without a login check.
                startActivity(new Intent(mActivity, SettingActivity.class));
                break;

            case R.id.ll_person_balance://余额充值，此处应该是我的余额。
                if (user_data.getString("user_phone", "").equals("")) {
                    startActivityForResult(new Intent(mActivity, LoginActivity.class),
                            100);
                } else {
                    startActivity(new Intent(mActivity, ChongZhiActivity.class));//目前跳转到充值界面。
                }
                break;
            case R.id.ll_jiaoyi_jilu://交易记录
                if (user_data.getString("user_phone", "").equals("")) {
                    startActivityForResult(new Intent(mActivity, LoginActivity.class),
                            100);
                } else {
                    startActivity(new Intent(mActivity, JiaoYiJiLuActivity.class));
                }
                break;
            case R.id.ll_more_question://常见问题
                if (user_data.getString("user_phone", "").equals("")) {
                    startActivityForResult(new Intent(mActivity, LoginActivity.class),
                            100);
                } else {
                    startActivity(new Intent(mActivity, ChangjianWenTiActivity.class));
                }
                break;
            case R.id.ll_more_about://关于我们
                Intent intent = new Intent(mActivity, AboutUsActivity.class);
                // Passes the customer service number cached by GETPHONE. The extra is an empty
                // string if no fetch has succeeded yet.
                intent.putExtra("CustomerServiceNum", sp_CustomerPhone.getString("Phone", ""));
                startActivity(intent);
                break;

            case R.id.ll_more_logout://注销登录
                // Logged-out users get a toast instead of a dialog. The confirm path in showdialog
                // with IsExit true clears USER_DATA.
                if (user_data.getString("user_phone", "").equals("")) {
                    Toast.makeText(mActivity, Commons.tips, Toast.LENGTH_SHORT).show();
                } else {
                    showdialog("您确定要退出登录吗？",true);
                }
                break;
            case R.id.ll_more_deleteaccount:
                // Deletion is only offered when a phone is cached. The confirmation dialog calls
                // DeleteUserAccount.
                if (user_data.getString("user_phone", "").equals("")) {
                    Toast.makeText(mActivity,"登录后才能注销账户",Toast.LENGTH_SHORT).show();
                } else {
                    showAlertDialog();//注销账户
                }
                break;
            case R.id.ll_my_share:
                if (user_data.getString("user_phone", "").equals("")) {
                    startActivityForResult(new Intent(mActivity, LoginActivity.class),
                            100);
                } else {
                    startActivity(new Intent(mActivity, InviteDownloadActivity.class));
                }
                break;
            case R.id.ll_setting_modify:
                if (user_data.getString("user_phone", "").equals("")) {
                    startActivityForResult(new Intent(mActivity, LoginActivity.class),
                            100);
                } else {
                    startActivity(new Intent(mActivity, ModifyPassword.class));
                }
                break;

        }
    }
    //注销账户接口
    private void DeleteUserAccount(){
        String user_phone = user_data.getString("user_phone", "");
        String newPASSWORD = "";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("USER_PHONE", user_phone);
        map.put("newPASSWORD", newPASSWORD);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // The request is encrypted with this fixed key string, but the reply is decrypted with
        // Commons.ECC_key, so both must match what the server uses for each direction.
        String encryptString = CommonUtil.Encrypt("ENCRYPT_KEY_PLACEHOLDER", json);
        PostRequest post = OkGo.post(Urls.cancel).tag(this).params(
                "json", encryptString);
        ((PostRequest) (post.isMultipart(true))).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Log.e("tag", "s--------:" + s);
                String mresponse = CommonUtil.Decrypt(Commons.ECC_key, s);
                Log.e("tag", "mresponse--------:" + mresponse);
                // An empty decrypted reply is treated as a network problem and shown as a toast.
                if (!TextUtils.isEmpty(mresponse)) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    Gson gson = new Gson();
                    hashMap = gson.fromJson(mresponse, hashMap.getClass());
                    // Appending "" turns a Gson Double 1.0 into "1.0" and a string code into "1".
                    // Both parse to 1.0, so either JSON form of the code counts as success.
                    if (1 == Double.valueOf(Double.parseDouble(hashMap.get("code") + ""))) {
                        CommonUtil.showToast(hashMap.get("message") + "", getActivity());
                        mHandler.sendEmptyMessage(DeleteAccountSuccess);
                    } else {
                        CommonUtil.showToast(hashMap.get("message") + "", getActivity());
                    }
                } else {
                    CommonUtil.showToast("网络异常，请检查网络", getActivity());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // getActivity() must still return the activity when the error arrives for this
                // toast to run.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast("网络异常，请检查网络", getActivity());
                    }
                });
            }
        });
    }
    /**
     * 创建自定义弹窗
     */
    private void showAlertDialog() {
        // Builds the account-deletion confirmation. Confirm starts DeleteUserAccount before
        // dismissing, and cancel only dismisses.
        CustomLogoffDialog.Builder builder = new CustomLogoffDialog.Builder(getActivity());
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了确定");
                        DeleteUserAccount();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了取消");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    /**
     * With IsExit true, confirm logs out locally by clearing USER_DATA without any request. With
     * false, it sends the deletion request instead.
     */
    private void showdialog(String text, final boolean IsExit) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage(text);
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了确定");
                        if(IsExit){
                            dialog.dismiss();
                            SharedPreferences.Editor edit = user_data.edit();
                            edit.clear();
                            edit.commit();
                            // Called directly so that the views are reset from the now-empty
                            // preferences without waiting for a real lifecycle resume.
                            onResume();
                        }else{
                            DeleteUserAccount();
                            dialog.dismiss();
                        }
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("showdialog", "onClick: +++++++++++++++++++++恭喜你点击了取消");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 接受登录界面返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 refreshes the views. The request code is not checked, so any
        // started activity that returns 101 triggers this.
        if (resultCode == 101) {
            if (!user_data.getString("user_balance", "").equals("")) {//有余额的情况下显示余额界面
                my_info.setVisibility(View.GONE);
                my_card.setVisibility(View.VISIBLE);
                my_balance.setText("" + CommonUtil.formatnum(user_data.getString("user_balance", "")));
                cardno_new.setText("卡号：" + user_data.getString("user_LOGICAL_CARD", ""));
            } else {  //没有余额的情况下显示登录界面。
                my_info.setVisibility(View.VISIBLE);
                my_card.setVisibility(View.GONE);
                my_balance.setText("0.00");
            }
            // Expects a non-null Intent to come back along with result code 101.
            Log.e("=====================", "onActivityResult:" + data.getStringExtra("string"));
            // The empty check guards parseDouble. With no cached deposit the page shows 0.00 with
            // the plain unit.
            if (!user_data.getString("user_yajin", "").equals("")) {
                Double deposit = Double.valueOf(Double.parseDouble(user_data.getString("user_yajin", "")));
                if (deposit == 0) {
                    tv_deposit.setText(CommonUtil.formatnum(user_data.getString("user_yajin", "")));
                    tv_deposit_yuan.setText("元");
                } else {
                    tv_deposit.setText(CommonUtil.formatnum(user_data.getString("user_yajin", "")));
                    tv_deposit_yuan.setText("元（已冻结）");
                }
            } else {
                tv_deposit.setText("0.00");
                tv_deposit_yuan.setText("元");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key is reloaded on each resume, so a key saved by another screen after login is
        // picked up before the requests below use it.
        encryptString = getActivity().getSharedPreferences("EncryptString", Context.MODE_PRIVATE).
                getString("encrypt", "");
        user_session = user_data.getString("user_session", "");
        user_phone = user_data.getString("user_phone", "");
        // The stored flag has three states. "0", or no value, means unknown and asks the server.
        // "1" shows the flag without a request. Any other value, such as the "2" stored for a
        // negative answer, hides the flag and asks again.
        if("0".equals(isRealNameSp.getString("isRealname","0"))){
            getUserIsAuthName();
        } else if("1".equals(isRealNameSp.getString("isRealname","0"))){
            tv_realname_flag.setVisibility(View.VISIBLE);
        } else {
            tv_realname_flag.setVisibility(View.GONE);
            getUserIsAuthName();
        }
        // Runs before the login check. It relies only on user_session and hides the badge itself
        // when there is no session.
        getMessageFlag();
        Log.e("onResume", "onResume: " + user_data.getString("user_balance", "") + "**********************" + user_phone);
        if (!TextUtils.isEmpty(user_phone)) {//用户手机号不为空，显示数据。
            my_info.setVisibility(View.GONE);//登录，余额界面
            my_card.setVisibility(View.VISIBLE);
            my_balance.setText("" + CommonUtil.formatnum(user_data.getString("user_balance", "")));
            cardno_new.setText("卡号：" + user_data.getString("user_LOGICAL_CARD", ""));
             /*用户账单*/
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUserBalance();
                }
            });
        } else {
            my_info.setVisibility(View.VISIBLE);//登录，余额界面
            my_card.setVisibility(View.GONE);
            // Logged-out state resets every amount to 0.00 and hides the card label, undoing
            // anything drawn from earlier cached values.
            my_icon.setBackground(getResources().getDrawable(R.mipmap.my_iccon));
            my_name.setText("立即登录");
            my_balance.setText("0.00");
            my_givemoney.setText("0.00");    //赠送金额
            tv_deposit.setText("0.00");
            tv_deposit_yuan.setText("元");
            tv_my_card.setVisibility(View.GONE);
        }
    }
    private void getUserIsAuthName() {
        Log.i("MainActivity", "getUserIsAuthName: ");
        // Without a phone, any stored real-name state is wiped, so the next logged-in resume
        // starts from the unknown "0" default.
        if(TextUtils.isEmpty(user_phone)){
            isRealNameSp.edit().clear().commit();
            return;
        }
        String totalmoneynew = Urls.secondaccountIsAuthName;
        OkGo.<String>post(totalmoneynew)
                .tag(this)
                .params("phone", user_phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Gson decodes into a plain Map. The code and message are read as strings
                        // and compared against "1" and "0".
                        Map<String,String> isAuthNameMap = new Gson().fromJson(s, Map.class);
                        final String code = isAuthNameMap.get("code");
                        final String msg = isAuthNameMap.get("message");
                        // A server code "1" is stored as "1", and a code "0" is stored as "2".
                        // That keeps the stored "0" free to mean "not yet asked". Any other code
                        // only shows the server message.
                        if("1".equals(code)){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_realname_flag.setVisibility(View.VISIBLE);
                                    isRealNameSp.edit().putString("isRealname","1").commit();
                                }
                            });
                        } else if("0".equals(code)){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_realname_flag.setVisibility(View.GONE);
                                    isRealNameSp.edit().putString("isRealname","2").commit();
                                }
                            });
                        }
                        else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }
    private void getMessageFlag() {
        Log.i("MainActivity", "getMessageFlag: ");
        // With no session the badge is hidden and no request is made, which also clears a badge
        // left over from before logout.
        if(TextUtils.isEmpty(user_session)){
            badge.hide(false);
            return;
        }
        OkGo.<String>post(Urls.MessageFlag)
                .tag(this)
                .params("sbsessionid", user_session)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Any body containing '<' is ignored before Gson parses it, which skips
                        // markup pages such as HTML error responses.
                        if(s.contains("<")){
                            return;
                        }
                        HashMap<String, Object> hashMap = new HashMap<>();
                        Gson gson = new Gson();
                        hashMap = gson.fromJson(s, hashMap.getClass());
                        // Gson decodes JSON numbers in an untyped map as Double, so status is cast
                        // to Double and compared with 1001. Only then is content decrypted.
                        if (1001 == (Double)hashMap.get("status")) {
                            String content = (String) hashMap.get("content");
                            String mresponse = CommonUtil.Decrypt(encryptString, content);
                            Log.i("okgo", "onSuccess: --------------------" + mresponse);
                            HashMap<String, Object> map1 = new HashMap<>();
                            Gson gson1 = new Gson();
                            Map<String, Object> messageFlagMap = gson1.fromJson(mresponse, map1.getClass());
                            final String code = (String) messageFlagMap.get("code");
                            if("1".equals(code)){
                                // total goes through String.valueOf and back to Double before
                                // intValue. A decoded 3.0 becomes "3.0", then 3.
                                Double messagenumfromServer = new Double(String.valueOf(messageFlagMap.get("total")));
                                messagenum = messagenumfromServer.intValue();
                                mHandler.sendEmptyMessage(HasMessage);
                            } else if("0".equals(code)){
                                mHandler.sendEmptyMessage(NoMessage);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showToast("网络异常，请稍后再试", getActivity());
                            }
                        });
                    }
                });
    }
    /**
     * 获取用户余额
     */
    private void getUserBalance() {
        Log.e("tag", "-----------vvvvvvvvvvv---------------");
        // Without a session it only shows the login tip, and the views keep what onResume drew.
        if (TextUtils.isEmpty(user_session)) {
            CommonUtil.showToast(Commons.tips, mActivity);
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("USER_PHONE", user_phone);
            Gson gson = new Gson();
            String json = gson.toJson(map);
            // This local has the same name as the field. The this. qualifier picks the stored key
            // as the encryption key, and the callback uses FragmentMe.this for the same reason.
            String encryptString = CommonUtil.Encrypt(this.encryptString, json);
            //可用余额
            String totalmoneynew = Urls.TOTALMONEYNew;
            OkGo.<String>post(totalmoneynew)
                    .tag(this)
                    .params("sbsessionid", user_session)
                    .params("json", encryptString)
                    .execute(new AbsCallback<Object>() {
                        @Override
                        public Object convertSuccess(Response response) throws Exception {
                            return response.body().string();
                        }

                        @Override
                        public void onSuccess(Object o, Call call, Response response) {
                            String mresponse = null;
                            try {
                                mresponse = (String) o;
                                Log.i("TUIKUAN", "onSuccess: --------------------" + mresponse);
                                HashMap<String, Object> hashMap = new HashMap<>();
                                Gson gson = new Gson();
                                hashMap = gson.fromJson(mresponse, hashMap.getClass());
                                // The status check runs only when the text contains "status".
                                // Otherwise the reply is dropped without a message.
                                if (mresponse.contains("status")) {
                                    double status=(Double) hashMap.get("status");
                                    if (1001 ==status){
                                        // A 1001 reply with missing or empty content is treated
                                        // like a rejected login, and handler message 100001 clears
                                        // USER_DATA.
                                        if(hashMap.get("content")==null||"".equals(hashMap.get("content"))){//如果返回数据为空
                                            mHandler.sendEmptyMessage(100001);
                                        }else {
                                            String content = (String) hashMap.get("content");
                                            String mresponse2 = CommonUtil.Decrypt(FragmentMe.this.encryptString, content);
                                            Log.i("TUIKUAN", "onSuccess: --------------------" + mresponse2);
                                            HashMap<String, Object> map1 = new HashMap<>();
                                            Gson gson1 = new Gson();
                                            map1 = gson1.fromJson(mresponse2, map1.getClass());
                                            String code = (String) map1.get("code");
                                            if ("1".equals(code)) {
                                                // These casts rely on Gson returning Double for
                                                // numbers and on the server sending deposit, amount
                                                // and give_money as numbers and is_pay as a string.
                                                deposit = (double) map1.get("deposit");
                                                amount = (double) map1.get("amount");
                                                give_money = (double) map1.get("give_money");
                                                give_money_string = "" + (double) map1.get("give_money");
                                                is_pay = (String) map1.get("is_pay");
                                                // money is only logged. For example, a deposit of
                                                // 5.0 and an amount of 20.5 give 25.5.
                                                money = deposit + amount;
                                                Log.i("TUIKUAN", "onSuccess: " + CommonUtil.formatnum("" + money));
                                                mHandler.sendEmptyMessage(GETBALANCE);
                                            } else if ("0".equals(code)) {
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CommonUtil.showToast("用户信息出错，请重新登陆", mActivity);
                                                    }
                                                });
                                                // Code "0" shows the re-login toast and then clears
                                                // USER_DATA through message 100001.
                                                mHandler.sendEmptyMessage(100001);
                                            } else {
                                                final String message = (String) map1.get("message");
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        CommonUtil.showToast(message, mActivity);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    // Status 1000 also clears the local login, independently of
                                    // the 1001 branch above.
                                    if (1000 ==status){
                                        mHandler.sendEmptyMessage(100001);}
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            Log.e("tag", "e:" + e.getMessage());
                        }
                    });
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged with this fragment. getCustomerServiceNum sets no tag, so
        // its request is not covered.
        OkGo.getInstance().cancelTag(this);  //退出是取消所有网络连接
    }

    /**
     * 获取客服电话
     */
    private void getCustomerServiceNum() {
        // Fetches the customer service number. On code "1" the number is kept in mPhoneNum, and
        // GETPHONE stores it together with the fetch time.
        OkGo.<CommonBean>get(Urls.PHONE)
                .execute(new AbsCallback<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean commonBean, Call call, Response response) {
                        try {
                            String mresponse = response.body().string();
                            Map<String, Object> map = new HashMap<>();
                            Gson gson = new Gson();
                            map = gson.fromJson(mresponse, map.getClass());
                            String code = (String) map.get("code");
                            String message = (String) map.get("message");
                            if ("1".equals(code)) {
                                mPhoneNum = (String) map.get("CUSTOMER_PHONE");
                                mHandler.sendEmptyMessage(GETPHONE);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    @Override
                    public CommonBean convertSuccess(Response response) throws Exception {
                        // Loads the whole body into the response source's buffer and returns null.
                        // onSuccess therefore ignores the bean and reads the text from the
                        // response itself.
                        response.body().source().request(Long.MAX_VALUE);
                        return null;
                    }
                });
    }

}
