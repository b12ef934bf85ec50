/*
 * Lists the bank cards bound to the user's secondary account and lets the user add a card or
 * unbind one. When opened with the "from" extra "转入转出", it acts as a picker that returns the
 * tapped card instead. Each onResume sends the card-status request. Its callback stores the list
 * in data and threeBankCard, then messages mHandler, which copies data into mData, the list
 * BankListAdapter holds by reference. Unbinding flows from a row's unbind button, which records
 * the card number and phone, to showUnBindCard's confirm button, then to getToUnBindCard, which
 * removes the row locally on success.
 */
package www.joycard.org.gongjioaqrcodebus.activity.SAccountActivity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.activity.BaseActivity;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.PopUpUtils;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

/**
 * 开户银行 （二类户）
 */
public class SAccountChooseKaiHuBankActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.PullLView)
    PullToRefreshListView RView;
    @BindView(R.id.AddBankCard)
    Button AddBankCard;
    @BindView(R.id.ll_loadprogress)
    LinearLayout llLoadprogress;

    /**
     * The adapter is given this same list object, so rows change only by mutating mData and
     * calling notifyDataSetChanged; assigning a new list to the field would leave the adapter
     * showing the old one.
     */
    List<Map> mData = new ArrayList<>();
    private BankListAdapter adapter;
    /**
     * Raw list from the latest successful response; the handler reads it only after the callback
     * has set it and sent HasBindCard.
     */
    private List<Map> data;
    /**
     * Refers to the most recently shown unbind popup, which the confirm handler dismisses.
     */
    PopupWindow popupWindow;
    /**
     * Phone number sent with the unbind request; it is read from the row's "bind_mobile" entry.
     */
    String userPhone;
    /**
     * Taken from the card-status response and sent back unchanged with every unbind request.
     */
    private String threeBankCard;
    private String mFrom;

    /**
     * Message codes for mHandler: HasBindCard follows a "1" response and NoBindCard follows a "0"
     * response.
     */
    public static final int HasBindCard = 10001;
    public static final int NoBindCard = 10002;

    /**
     * A Handler built without a Looper uses the looper of the thread that creates it, which is the
     * main thread for this field, so the list and toast updates below run on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HasBindCard:
                    // A missing or empty list empties mData and the list and shows a toast.
                    if (data == null || data.size() == 0) {
                        mData.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(SAccountChooseKaiHuBankActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Clearing before addAll makes each refresh replace the rows, so repeated
                    // onResume calls never duplicate cards.
                    if (mData.size() != 0)
                        mData.clear();
                    // Five or more cards hide the add button. A smaller list shows it again
                    // unless opened from the transfer screen.
                    if (data.size() >= 5)
                        AddBankCard.setVisibility(View.GONE);
                    else if (!"转入转出".equals(mFrom))
                        AddBankCard.setVisibility(View.VISIBLE);
                    mData.addAll(data);
                    adapter.notifyDataSetChanged();
                    break;
                case NoBindCard:
                    mData.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(SAccountChooseKaiHuBankActivity.this, "未绑卡", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Full card number of the row whose unbind button was tapped; sent as "bankCard".
     */
    String clickedCardNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_account_choose_kai_hu_bank);
        ButterKnife.bind(this);
        adapter = new BankListAdapter(mData);
        RView.setAdapter(adapter);
        Intent intent = getIntent();
        mFrom = intent.getStringExtra("from");

        // 转入转出界面进入的时候，不显示添加按钮
        if ("转入转出".equals(mFrom)) {
            AddBankCard.setVisibility(View.GONE);
        } else {
            AddBankCard.setVisibility(View.VISIBLE);
        }

        // Only picker mode reacts to row taps; in other modes they are ignored.
        RView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("TAG", "onItemClick: " + position);
                if (!"转入转出".equals(mFrom)) {
                    return;
                } else {
                    //界面跳转
                    Log.i("TAG", "onItemClick: " + mData.get(position - 1).get("bind_medium").toString());
                    Log.i("TAG", "onItemClick: " + mData.get(position - 1).get("bind_name").toString());
                    Intent intent = new Intent(SAccountChooseKaiHuBankActivity.this, SecondAccountChargeActivity.class);
                    // The code reads mData at position - 1, so it expects the first data row at
                    // list position 1; for example, a tap at position 3 returns mData.get(2).
                    intent.putExtra("bankCard", mData.get(position - 1).get("bind_medium").toString());
                    intent.putExtra("bankCardName", mData.get(position - 1).get("bind_name").toString());
                    // Result code 200 carries the card number and bank name back; the caller
                    // receives them only if it started this screen for a result.
                    setResult(200, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here, not only in onCreate, refreshes the list on return from
        // SABindCardActivity after a card has been added.
        getBankList();
    }

    @OnClick({R.id.iv_back, R.id.AddBankCard})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.AddBankCard:
                startActivity(new Intent(this, SABindCardActivity.class));
                break;
        }
    }

    /**
     * 获取银行卡【列表】
     */
    private void getBankList() {
        OkGo.<String>post(Urls.secondaccountBindCardStatus)
                .tag(this)
                .params("card", user_logical_card)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.i("银行卡列表", "onSuccess: " + s);
                        Map data = new Gson().fromJson(s, Map.class);
                        String code = (String) data.get("code");
                        final String message = (String) data.get("message");
                        // "1" stores the list and threeBankCard, "0" empties the list, and any
                        // other code toasts the message while leaving the shown rows unchanged.
                        if ("1".equals(code)) {
                            threeBankCard = (String) data.get("threeBankCard");
                            // The qualified name is needed because the local variable data shadows
                            // the field.
                            SAccountChooseKaiHuBankActivity.this.data = (List<Map>) data.get("data");
                            mHandler.sendEmptyMessage(HasBindCard);
                        } else if ("0".equals(code)) {
                            mHandler.sendEmptyMessage(NoBindCard);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SAccountChooseKaiHuBankActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SAccountChooseKaiHuBankActivity.this, Commons.connection_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }

    /**
     * Draws one row per card map, showing the bank name with the card's last four digits and an
     * unbind button outside picker mode.
     */
    class BankListAdapter extends BaseAdapter {
        List<Map> mList;

        public BankListAdapter(List<Map> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in the view's tag, so findViewById runs only
            // when a row is first inflated.
            BankViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                view = View.inflate(SAccountChooseKaiHuBankActivity.this, R.layout.item_lv_banklist, null);
                holder = new BankViewHolder();
                holder.mBankName = (TextView) view.findViewById(R.id.bankName);
                holder.mUnBind = (TextView) view.findViewById(R.id.unbind);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (BankViewHolder) view.getTag();
            }
            // Visibility is set on every call because a recycled row keeps whatever visibility it
            // had before.
            if ("转入转出".equals(mFrom)) {
                holder.mUnBind.setVisibility(View.GONE);
            } else {
                holder.mUnBind.setVisibility(View.VISIBLE);
            }

            // For example, bank name "X" and a bind_medium whose text ends in 5678 display as
            // "X(5678)".
            String bindName = (String) mList.get(position).get("bind_name");
            final Object bind_medium = mList.get(position).get("bind_medium");
            String bind_medium_str = bind_medium.toString();
            int length = bind_medium_str.length();
            String bindna = bind_medium_str.substring(length - 4, length);
            holder.mBankName.setText(bindName + "(" + bindna + ")");
            // Overwritten for every row drawn; the unbind tap sets it again from the tapped row,
            // and that value is sent when unbinding.
            userPhone = (String) mList.get(position).get("bind_mobile");
            // A new listener is set on each call because a recycled row may now show a different
            // position and card.
            holder.mUnBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedCardNo = bind_medium_str;
                    userPhone = (String) mList.get(position).get("bind_mobile");
                    showUnBindCard(position);
                }
            });
            return view;
        }

        /**
         * Removes the entry from the shared mData list itself, then redraws.
         */
        public void delItem(int position) {
            mList.remove(position);
            notifyDataSetChanged();
        }

        public void addItem(Map item) {
            mList.add(item);
            notifyDataSetChanged();
        }

        class BankViewHolder {
            TextView mBankName;
            TextView mUnBind;
        }
    }

    /**
     * 展示解绑银行卡的弹框
     *
     * @param position
     */
    private void showUnBindCard(final int position) {
        Log.i("clickedCardNo", "onClick: " + clickedCardNo);
        View view = LayoutInflater.from(this).inflate(R.layout.item_unbindcard_secondaccount, null);
        popupWindow = PopUpUtils.getPopUp(view, this);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(false);
        // Centered on the window's decor view.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        TextView hintContent = (TextView) view.findViewById(R.id.hintContent);
        hintContent.setText("解除此卡后您将不能对该卡进行资金转入转出功能，确定解绑吗？");
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.submitUnBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG--绑卡", "onClick: " + userPhone);
                // The popup closes before the request starts, and the progress layout stays
                // visible until either callback hides it.
                popupWindow.dismiss();
                llLoadprogress.setVisibility(View.VISIBLE);
                getToUnBindCard(position);
            }
        });
    }

    /**
     * 去解绑银行卡
     */
    private void getToUnBindCard(final int position) {
        // The request uses the clickedCardNo, threeBankCard and userPhone values set by the latest
        // unbind tap and list response.
        OkGo.<String>post(Urls.secondunbindCard)
                .params("bankCard", clickedCardNo)
                .params("threeBankCard", threeBankCard)
                .params("phone", userPhone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        llLoadprogress.setVisibility(View.GONE);
                        Log.i("", "onSuccess: " + s);
                        Map data = new Gson().fromJson(s, Map.class);
                        String code = (String) data.get("code");
                        final String message = (String) data.get("message");
                        // On success only the local row is removed, at the index captured when the
                        // popup was opened; the list is not fetched again.
                        if ("1".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popupWindow.dismiss();
                                    adapter.delItem(position);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SAccountChooseKaiHuBankActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        llLoadprogress.setVisibility(View.GONE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SAccountChooseKaiHuBankActivity.this, Commons.connection_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }
}
