/*
 * Shows a pull-to-refresh, paged list of news items fetched from a server, and opens a web page
 * for the item the user taps. The network callbacks in getNews and loadMoreNews only parse the
 * JSON reply and post a message code to mHandler. The handler then changes newsadapterList, the
 * list the adapter holds, and finishes the refresh or load-more indicator. A refresh always asks
 * for the first page and replaces the list, while load-more asks for the page held in page and
 * appends to the list. The page counter is shared between the load-more listener and the handler,
 * which rolls it back when a load-more brings nothing or fails.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import www.joycard.org.gongjioaqrcodebus.R;
import www.joycard.org.gongjioaqrcodebus.utils.Commons;
import www.joycard.org.gongjioaqrcodebus.utils.Urls;

public class NewsActivity extends BaseActivity {
    /**
     * Holds the data array from the last successful first-page reply; the handler copies it into
     * newsadapterList instead of giving it to the adapter.
     */
    private List<Map> newsList = new ArrayList<>();
    /**
     * The one list the adapter displays; it is only cleared and refilled, never replaced, because
     * the adapter keeps a reference to this exact object.
     */
    private List<Map> newsadapterList = new ArrayList<>();
    /**
     * Message codes for mHandler; only their being distinct matters, since each one selects a
     * branch in handleMessage.
     */
    private static final int GetNewsData = 4101;
    private static final int NewsNoData = 4102;
    private Banner banner;
    private List imgs;
    private HomeNewsAdapter homeNewsAdapter;
    private RefreshLayout refreshLayout;
    /**
     * Page number of the last load-more request; it is 1 after a refresh, so the first load-more
     * asks for page 2.
     */
    private int page = 1;
    private static final int LoadNext = 1110;
    private static final int NoMoreData = 1120;
    private static final int GetNewsFailed = 4103;
    private static final int LoadMoreFailed = 1130;
    /**
     * Data array of the latest load-more reply, appended by the LoadNext branch.
     */
    private List<Map> nextnewsList;
    private List<Map> mapList;

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * activity, and every list change runs there in message order.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GetNewsData:
                    Log.i("okgo", "" + newsList.size());
                    // Clearing and then adding keeps the same list object, so the adapter sees the
                    // new rows after notifyDataSetChanged.
                    newsadapterList.clear();
                    newsadapterList.addAll(newsList);
                    Log.i("okgo", "" + newsadapterList.size());
                    homeNewsAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(true);
                    break;
                // A reply whose code is not "1" empties the list rather than keeping the old rows.
                case NewsNoData:
                    newsadapterList.clear();
                    homeNewsAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh(true);
                    break;
                case LoadNext:
                    // Appends after the rows already shown; with ten rows shown and ten arriving,
                    // the list holds twenty.
                    newsadapterList.addAll(nextnewsList);
                    Log.i("okgo", "输出数据长度：" + newsadapterList.size() + "适配数据长度：" + nextnewsList.size());
                    homeNewsAdapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore(true);
                    break;
                case NoMoreData:
                    // Undoes the increment made in onLoadMore, so the next load-more asks for the
                    // same page again: page 3 goes back to 2, then becomes 3 on the next pull.
                    page--;
                    refreshLayout.finishLoadMore(true);
                    Toast.makeText(getApplicationContext(), "没有更多记录了", Toast.LENGTH_SHORT).show();
                    break;
                case GetNewsFailed:
                    refreshLayout.finishRefresh(false);
                    break;
                case LoadMoreFailed:
                    page--;
                    refreshLayout.finishLoadMore(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        imgs = new ArrayList();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request starts before refreshLayout and the adapter are assigned; this works because
        // its result reaches them only through mHandler messages, which are handled after onCreate
        // returns.
        getNews();
        refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter is handed newsadapterList itself, which is why the handler only edits that
        // list in place.
        homeNewsAdapter = new HomeNewsAdapter(newsadapterList, this);
        rv.setAdapter(homeNewsAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page keeps load-more in step with the fresh first page.
                page = 1;
                getNews();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // page is raised before the request and lowered again if the request fails.
                page++;
                loadMoreNews();
            }
        });
        homeNewsAdapter.setItemClickListener(new HomeNewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.i("UI", "点击第" + position + "个条目");
                Intent intent = new Intent(NewsActivity.this, WebActivity.class);
                // The URL extra carries the full preview URL. Gson parses a numeric id 12 into a
                // Map as 12.0, so the URL ends in "NEWS_ID=12.0".
                intent.putExtra("URL", Urls.BASE_URL + "news/previewAppNews?NEWS_ID=" + newsadapterList.get(position).get("NEWS_ID"));
                intent.putExtra("TITLE", "新闻详情");
                startActivity(intent);
            }
        });

    }

    /**
     * Binds each map to a row, with an image from TITLEPATH and text from TITLE, and reports row
     * clicks as positions; the adapter is itself the click listener of every row view.
     */
    static class HomeNewsAdapter extends RecyclerView.Adapter<HomeNewsAdapter.NewsViewHolder> implements View.OnClickListener {
        private List<Map> datas;
        private Context context;

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        private OnItemClickListener mItemClickListener;

        public HomeNewsAdapter(List datas, Context context) {
            this.datas = datas;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Clicks made before a listener is set are ignored. The position comes from the tag
            // written in onBindViewHolder, so it is the row's position at its last bind.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick((Integer) v.getTag());
            }
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            this.mItemClickListener = itemClickListener;
        }

        @Override
        public int getItemCount() {
            Log.i("新闻Adapter", "getItemCount: " + datas.size());
            return datas.size();
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            Log.i("新闻Adapter", "onBindViewHolder: " + position);
            Log.i("新闻Adapter", "onBindViewHolder: " + datas.get(position).get("TITLEPATH"));
            // Adding "" turns the value into text, so a missing key gives the text "null"; fit()
            // scales the image to the size of the ImageView.
            Picasso.get()
                    .load(datas.get(position).get("TITLEPATH") + "")
                    .fit()
                    .into(holder.news_image);
            holder.news_title.setText(datas.get(position).get("TITLE") + "");
            // Stores the position that onClick reads; a recycled view gets a new tag each time it
            // is bound.
            holder.itemView.setTag(position);
        }

        @Override
        public HomeNewsAdapter.NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_businfo, null, false);
            HomeNewsAdapter.NewsViewHolder newsViewHolder = new NewsViewHolder(inflate);
            // Set once per created view, not per bind, since the listener reads the position from
            // the tag.
            inflate.setOnClickListener(this);
            return newsViewHolder;
        }

        class NewsViewHolder extends RecyclerView.ViewHolder {
            ImageView news_image;
            TextView news_title;

            public NewsViewHolder(View itemView) {
                super(itemView);
                news_image = itemView.findViewById(R.id.iv_image);
                news_title = itemView.findViewById(R.id.tv_news_title);
            }
        }
    }

    ;

    /**
     * Always asks for page 1 with ten rows, whatever page holds; the tag lets OkGo find or cancel
     * requests by this activity.
     */
    private void getNews() {
        OkGo.<String>post(Urls.ZiXun)
                .tag(this)
                .params("currentPage", 1)
                .params("showCount", "10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, okhttp3.Response response1) {
                        // A response without the text "code" is handled as a failed request, so the
                        // refresh or load-more indicator is still finished for it.
                        if (response.contains("code")) {
                            Log.i("公交资讯", "onSuccess: " + response);
                            Map<String, Object> stringMap = new HashMap<String, Object>();
                            Gson gson = new Gson();
                            // Gson with Map.class gives JSON numbers as Double and strings as
                            // String, so the check below passes only for the JSON string "1"; a
                            // numeric code 1 becomes 1.0 and goes to the no-data branch.
                            stringMap = gson.fromJson(response, Map.class);
                            if ("1".equals(stringMap.get("code"))) {
                                // The data value is taken as a list of maps, and the adapter reads
                                // each row's fields from it by key.
                                newsList = (List<Map>) stringMap.get("data");
                                mHandler.sendEmptyMessage(GetNewsData);
                            } else {
                                mHandler.sendEmptyMessage(NewsNoData);
                            }
                        } else {
                            mHandler.sendEmptyMessage(GetNewsFailed);
                        }
                    }


                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        // Shows the shared connection error text before the indicator is finished
                        // as failed.
                        Toast.makeText(getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(GetNewsFailed);
                    }
                });
    }

    /**
     * Works like getNews, but sends the current value of page and leads to the reply being
     * appended rather than replacing the list.
     */
    private void loadMoreNews() {
        OkGo.<String>post(Urls.ZiXun)
                .tag(this)
                .params("currentPage", page)
                .params("showCount", "10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, okhttp3.Response response1) {
                        if (response.contains("code")) {
                            Log.i("公交资讯", "onSuccess: " + response);
                            Map<String, Object> stringMap = new HashMap<String, Object>();
                            Gson gson = new Gson();
                            stringMap = gson.fromJson(response, Map.class);
                            // Any code other than "1" is read as the end of the list, which rolls
                            // page back in the handler.
                            if ("1".equals(stringMap.get("code"))) {
                                nextnewsList = (List<Map>) stringMap.get("data");
                                mHandler.sendEmptyMessage(LoadNext);
                            } else {
                                mHandler.sendEmptyMessage(NoMoreData);
                            }
                        } else {
                            mHandler.sendEmptyMessage(LoadMoreFailed);
                        }
                    }


                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(getApplicationContext(), Commons.connection_error, Toast.LENGTH_SHORT).show();
                        // LoadMoreFailed also lowers page, so the failed page can be requested
                        // again.
                        mHandler.sendEmptyMessage(LoadMoreFailed);
                    }
                });
    }
}
