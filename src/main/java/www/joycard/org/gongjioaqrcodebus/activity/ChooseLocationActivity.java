/*
 * Lets the user pick a county for the next-bus search, from a server list of opened and unopened
 * counties. onCreate starts an OkGo request. Its callback parses the reply and posts a result code
 * to a main-thread Handler, which fills the two name lists and refreshes both grids. Tapping an
 * opened county returns its name and code to the caller with result code 110 and closes the
 * screen.
 */
package www.joycard.org.gongjioaqrcodebus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.bean.OpenCloseBean;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class ChooseLocationActivity extends BaseActivity {
	private MyBaseAdapter adapter;
	private GridView yikaitong;
	private GridView weikaitong;
	private MyBaseAdapter adapter_yikaitong;
	private MyBaseAdapter adapter_weikaitong;
	private TextView position;
	/**
	 * Written by the network callback and read by the handler when SUCCESS arrives.
	 */
	private OpenCloseBean mModel;
	/**
	 * Each grid has a name list shown by its adapter and a bean list at the same indices, so
	 * position i in a grid maps to bean i.
	 */
	List<String> yikaitong_lists = new ArrayList<String>();
	List<OpenCloseBean.OpenBean> yikaitong_datas = new ArrayList<OpenCloseBean.OpenBean>();
	List<String> weikaitong_lists = new ArrayList<String>();
	List<OpenCloseBean.CloseBean> weikaitong_datas = new ArrayList<OpenCloseBean.CloseBean>();
	private static final int SUCCESS = 1111;
	private static final int FAILED = 11111;
	private static final int NODATA = 111;
	/**
	 * Created when the activity is built on the main thread, so handleMessage runs there and may
	 * touch the grids.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case NODATA:
				Toast.makeText(getApplicationContext(), "没有记录", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:

				// The bean lists are replaced, but the name lists are cleared and refilled in
				// place because each adapter holds that same list object. For example, three open
				// beans yield three names, and the first grid shows three cells.
				yikaitong_datas = mModel.open;
				yikaitong_lists.clear();
				for (OpenCloseBean.OpenBean bean : yikaitong_datas) {
					yikaitong_lists.add(bean.COUNTY_NAME);
				}
				weikaitong_datas = mModel.close;
				weikaitong_lists.clear();
				for (OpenCloseBean.CloseBean bean : weikaitong_datas) {
					weikaitong_lists.add(bean.COUNTY_NAME);
				}
				adapter_yikaitong.notifyDataSetChanged();
				adapter_weikaitong.notifyDataSetChanged();
				break;
			case FAILED:
				Toast.makeText(getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooselocation);

		position = (TextView) findViewById(R.id.tv_position);

		yikaitong = (GridView) findViewById(R.id.gv_yikaitong);

		weikaitong = (GridView) findViewById(R.id.gv_weikaitong);

		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChooseLocationActivity.this.finish();
			}
		});

		// Falls back to "洛阳" when the caller passes no name.
		String name = getIntent().getStringExtra("name");
		if (name == null) {
			name = "洛阳";
		}
		position.setText(name);
		// The request starts before the adapters exist. Its result can only reach them through a
		// handler message, which the main thread processes after onCreate returns.
		initData();

		adapter_yikaitong = new MyBaseAdapter(yikaitong_lists);
		yikaitong.setAdapter(adapter_yikaitong);
		adapter_weikaitong = new MyBaseAdapter(weikaitong_lists);
		weikaitong.setAdapter(adapter_weikaitong);

		// Only the opened-county grid responds to taps.
		yikaitong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(ChooseLocationActivity.this, NextBusSearchActivity.class);
				// The tapped index is read from yikaitong_datas, which lines up with the names the
				// grid shows.
				intent.putExtra("location", yikaitong_datas.get(i).COUNTY_NAME);
				intent.putExtra("locationnum", yikaitong_datas.get(i).CODE);
				ChooseLocationActivity.this.setResult(110, intent);
				ChooseLocationActivity.this.finish();
			}
		});

	}

	private void initData() {
		// convertSuccess only saves the raw body and returns null, so onSuccess ignores its bean
		// argument and parses jsons instead.
		OkGo.post(Urls.CITYORTOWN).execute(new AbsCallback<OpenCloseBean>() {
			private String jsons;

			@Override
			public OpenCloseBean convertSuccess(Response response) throws Exception {
				jsons = response.body().string();
				return null;
			}

			@Override
			public void onSuccess(OpenCloseBean s, Call call, Response response) {
				try {
					Gson gson = new Gson();
					// Gson turns JSON strings into String and numbers into Double. A reply with
					// "code":"1" matches, while "code":1 becomes 1.0 and falls to FAILED.
					Map map = gson.fromJson(jsons, Map.class);
					Object code = map.get("code");
					if ("1".equals(code)) {
						Gson gson2 = new Gson();
						mModel = gson2.fromJson(jsons, OpenCloseBean.class);
						mHandler.sendEmptyMessage(SUCCESS);
					} else if ("2".equals(code)) {
						mHandler.sendEmptyMessage(NODATA);
					} else {
						mHandler.sendEmptyMessage(FAILED);
					}
				} catch (Exception e) {
					// Any parse error, such as a malformed body or a null map, is reported as
					// FAILED.
					e.printStackTrace();
					mHandler.sendEmptyMessage(FAILED);
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				// Network and HTTP errors show the same connection-error toast as a failed parse.
				mHandler.sendEmptyMessage(FAILED);
			}
		});
	}

	/**
	 * Shows the shared name list as text cells. getItem is never used by this screen, and
	 * getItemId is simply the position.
	 */
	class MyBaseAdapter extends BaseAdapter {
		private List<String> list;

		public MyBaseAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			View view = null;
			// A recycled convertView already carries its ViewHolder as a tag, so only new cells
			// are inflated and looked up.
			if (convertView == null) {
				vh = new ViewHolder();
				view = View.inflate(ChooseLocationActivity.this, R.layout.item_grid, null);
				vh.item = (TextView) view.findViewById(R.id.tv_items);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			String name = list.get(position);
			vh.item.setText(name);
			return view;
		}

	}

	class ViewHolder {
		private TextView item;
	}
}
