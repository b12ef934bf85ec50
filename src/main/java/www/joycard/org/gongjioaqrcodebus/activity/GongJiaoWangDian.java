/*
 * Shows service points grouped by area in an expandable list. onCreate sends a POST to
 * Urls.NETPOINT, and the callback checks the response's code field, parses the body into
 * NetPointobj, and signals mhandler with one of three message codes. The Handler turns each area
 * into a level-0 item that holds that area's points as sub-items, appends these items to
 * NetPointList and refreshes the adapter. When no data is found or the request fails, it shows a
 * toast instead.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.NetPoint;
import www.joycard.org.gongjioaqrcodebus.rvhelper.ExpandableBusNetItemAdapter;
import www.joycard.org.gongjioaqrcodebus.rvhelper.entity.BusNetLevel0Item;
import www.joycard.org.gongjioaqrcodebus.utils.CommonUtil;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class GongJiaoWangDian extends BaseActivity {

    private ImageView back;
    /**
     * The parsed response is written in the network callback and read by the Handler on GETDATA.
     */
    private NetPoint NetPointobj;
    private RecyclerView Lv_Point;
    private ExpandableBusNetItemAdapter adapter;
    /**
     * Backing list for the adapter. The Handler only appends to it, so a second GETDATA would add
     * the areas again.
     */
    private List<MultiItemEntity> NetPointList = new ArrayList<>();
    /**
     * Message codes sent to mhandler, meaning data ready, no data returned, and request or parsing
     * failed.
     */
    private static final int GETDATA = 1000;
    private int NODATA = 1010;
    private int ERROR = 1011;

    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETDATA) {
                List<NetPoint.DataBean> data = NetPointobj.data;
                // For example, two areas holding three points and one point give two headers, with
                // three sub-items and one sub-item.
                for (int i = 0; i < data.size(); i++) {
                    BusNetLevel0Item busNetLevel0Item = new BusNetLevel0Item(data.get(i).area);
                    for (int j = 0; j < data.get(i).areaList.size(); j++) {
                        busNetLevel0Item.addSubItem(data.get(i).areaList.get(j));
                    }
                    NetPointList.add(busNetLevel0Item);
                }
                adapter.notifyDataSetChanged();
            }
            if(msg.what==NODATA){
                CommonUtil.showToast("未查找到网点信息！",GongJiaoWangDian.this);
            }
            if(msg.what==ERROR){
                CommonUtil.showToast(Commons.connection_error,GongJiaoWangDian.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wangdian);
        initView();
        initData();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // NetPointList is passed here, and the Handler later fills it and then calls
        // notifyDataSetChanged.
        adapter = new ExpandableBusNetItemAdapter(GongJiaoWangDian.this, NetPointList);
        LinearLayoutManager manager = new LinearLayoutManager(GongJiaoWangDian.this);
        Lv_Point.setLayoutManager(manager);
        Lv_Point.setAdapter(adapter);
    }

    private void initData() {
        PostRequest post = OkGo.post(Urls.NETPOINT)
                .tag(this);
        post.execute(new AbsCallback<Object>() {
            @Override
            public Object convertSuccess(Response response) throws Exception {
                // The raw body is read as a string so that onSuccess can parse it twice, first as
                // a generic map and then as NetPoint.
                return response.body().string();
            }

            @Override
            public void onSuccess(Object o, Call call, Response response) {
                try {
                    String result = (String) o;
                    Log.i("网点分布", "onSuccess: " + result);
                    Map<String, String> map = new HashMap();
                    Gson gson1 = new Gson();
                    // Only a code of "1" counts as success; any other value, including a missing
                    // code, sends NODATA.
                    Map<String, String> resultBean = gson1.fromJson(result, Map.class);
                    if ("1".equals(resultBean.get("code"))) {
                        Gson gson = new Gson();
                        NetPointobj = gson.fromJson(result, NetPoint.class);
                        mhandler.sendEmptyMessage(GETDATA);
                    }else {
                        mhandler.sendEmptyMessage(NODATA);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mhandler.sendEmptyMessage(ERROR);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                // Network failures take the same ERROR path and show the same connection-error
                // toast.
                mhandler.sendEmptyMessage(ERROR);
            }
        });
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.iv_wangdianback);
        Lv_Point = (RecyclerView) findViewById(R.id.rv);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return NetPointList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }

    }

    private static class ViewHolder {
        public TextView tv_name, tv_address, tv_domain;
    }

}
