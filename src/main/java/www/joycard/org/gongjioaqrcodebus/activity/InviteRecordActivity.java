/*
 * Lists the people this user invited, fetched from the server by phone number. onCreate attaches
 * an adapter backed by datas and calls getInviteRecord. The reply's data array goes into
 * recordList, and mHandler then copies it into datas on the main thread and refreshes the list.
 * The adapter shows each entry's phone number with the middle digits masked, plus its CREATETIME
 * value.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class InviteRecordActivity extends BaseActivity {
    private RecyclerView rv;
    /**
     * The very list the adapter reads; only mHandler changes it, on the main thread.
     */
    List<Map> datas = new ArrayList<>();
    /**
     * Replaced wholesale by the network callback with the reply's data array.
     */
    List<Map> recordList = new ArrayList<>();
    private InviteRecordDataAdapter inviteRecordDataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_record);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        inviteRecordDataAdapter = new InviteRecordDataAdapter(this, datas) ;
        rv.setAdapter(inviteRecordDataAdapter);
        getInviteRecord();
    }

    private void getInviteRecord(){
        OkGo.post(Urls.InviteRecord).
                params("USER_PHONE", user_phone).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        Map targets = gson.fromJson(s, Map.class);
                        String code = String.valueOf(targets.get("code"));
                        final String message = String.valueOf(targets.get("message"));
                        if ("1".equals(code)) {
                            // Unchecked cast of the Gson list; each entry is one invite as a map
                            // of field names to values.
                            recordList = (List<Map>) targets.get("data");
                            // The copy into datas happens in mHandler, not here, so the adapter's
                            // list changes only on the UI thread.
                            mHandler.sendEmptyMessage(GetData);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showToast(message, InviteRecordActivity.this);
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
                                CommonUtil.showToast(Commons.connection_error, InviteRecordActivity.this);
                            }
                        });
                    }
                });
    }

    private static final int GetData = 1010;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetData:
                    // Clearing before adding means a repeated load replaces the rows rather than
                    // appending them.
                    datas.clear();
                    datas.addAll(recordList);
                    inviteRecordDataAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    class InviteRecordDataAdapter extends RecyclerView.Adapter<InviteRecordDataAdapter.InviteRecordDataViewHolder> {
        private Activity mContext;
        private List<Map<String, Object>> datas;

        /**
         * The raw List parameter lets the activity's List<Map> be stored as List<Map<String,
         * Object>>. The adapter keeps that same list object, so changes made to datas appear after
         * notifyDataSetChanged.
         */
        public InviteRecordDataAdapter(Activity mContext, List datas) {
            this.datas = datas;
            this.mContext = mContext;
        }

        @Override
        public InviteRecordDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_invite_record, parent, false);

            return new InviteRecordDataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(InviteRecordDataViewHolder holder, final int position) {
            holder.itemView.setTag(position);
            Map map = datas.get(holder.getAdapterPosition());
            String phone = String.valueOf(map.get("USER_PHONE"));
            // Mask the middle digits of the phone number
            holder.phone.setText(phone.substring(0,3) +"****"+phone.substring(phone.length()-4));
            holder.time.setText(map.get("CREATETIME")+"");

        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        public class InviteRecordDataViewHolder extends RecyclerView.ViewHolder {
            TextView phone, time;

            public InviteRecordDataViewHolder(View itemView) {
                super(itemView);
                phone = (TextView) itemView.findViewById(R.id.tv_phone);
                time = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
