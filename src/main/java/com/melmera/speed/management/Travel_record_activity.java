/*
 * Shows the user's travel records as a paged list fetched from the server, using the token stored
 * in "userInfo" and passing the "unit" preference to HomeAdapter for the rows. Page 1 loads on
 * start and on pull-to-refresh and replaces pdlist. The scroll listener asks for the next page as
 * the end comes into view, and loadMoreData appends that page to the same list. Tapping a row
 * opens TravelDetailsActivity with that record's id.
 */
package com.melmera.speed.management;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmera.speed.management.adapter.HomeAdapter;
import com.melmera.speed.management.model.Status;
import com.melmera.speed.management.model.data;
import com.melmera.speed.management.model.pdList;
import com.melmera.speed.management.utils.Xutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Travel_record_activity extends BaseActivity {

    private SwipeRefreshLayout layoutSwipeRefresh;
    private HomeAdapter mAdapter;
    private List<pdList> pdlist;
    private LinearLayoutManager mLinearLayoutManager;
    private ImageView iv_left;//返回 键
    private SharedPreferences sharepreferences;
    private String unit;

    @Override
    public void initViews() {
        sharepreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        unit = sharepreferences.getString("unit", "Internation_unit");
        mLinearLayoutManager = new LinearLayoutManager(this);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // pdlist is still null at this point; the rows arrive later through setData in
        // getMyRecordList.
        mAdapter = new HomeAdapter(this, pdlist);
        mRecyclerView.setAdapter(mAdapter);
        layoutSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        getMyRecordList();

        findViewById(R.id.rollback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 下拉刷新
         */
        layoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging to the first page, which getMyRecordList always requests. The
                // spinner is hidden at once rather than when the reply arrives.
                currentPage = 1;
                getMyRecordList();
                layoutSwipeRefresh.setRefreshing(false);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

                // loading stays true until the item count grows past previousTotal, that is, until
                // the last requested page has been added. This keeps repeated scroll events from
                // asking for the same page again and again.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Asks for the next page when the number of items past the visible ones is no more
                // than the first visible position. Example: 20 items, 8 visible and the first
                // visible at 12 give 12 ≤ 12, so page 2 is requested and loading is set until the
                // list grows.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                    currentPage = currentPage + 1;
                    loadMoreData(currentPage);
                    loading = true;
                }
            }
        });

        mAdapter.setOnItemClickListener(new HomeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // The record at the tapped position in pdlist supplies the id, which is passed as
                // a string extra named "id".
                intent.putExtra("id", String.valueOf(pdlist.get(position).getId_()));
                intent.setClass(Travel_record_activity.this, TravelDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    private int firstVisibleItem;
    private int totalItemCount, visibleItemCount;
    //下拉加载更多数据
    private int previousTotal = 0;
    /**
     * Starts as true, so no further page is requested before the first page has raised the item
     * count above the previousTotal of 0.
     */
    private boolean loading = true;
    /**
     * The page last requested. The scroll listener raises it and a refresh sets it back to 1.
     */
    private int currentPage = 1;


    /**
     * 获取我的记录列表
     */
    private void getMyRecordList() {
        // Always requests page 1. On status 1 the server's list replaces pdlist and is given to
        // the adapter with unit; on status 0 the server's message is shown; any other status
        // changes nothing.
        Map<String, String> map = new HashMap<>();
        map.put("currentPage", "1");
        Xutils.getInstance().getToken("http://203.0.113.1:9050/v1/user/getMyRecordList", map, new Xutils.XCallBack() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(Travel_record_activity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                layoutSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                Status status = gson.fromJson(result, Status.class);
                if (status.getStatus() == 1) {
                    data data = status.getData();
                    pdlist = data.getPdList();
                    mAdapter.setData(pdlist, unit);
                } else if (status.getStatus() == 0) {

                    Toast.makeText(Travel_record_activity.this, status.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
        }, sharepreferences.getString("token", ""), this);
    }

    /**
     * 下拉加载更多
     *
     * @param page
     */
    private void loadMoreData(int page) {

        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        Xutils.getInstance().getToken("http://203.0.113.1:9050/v1/user/getMyRecordList", map, new Xutils.XCallBack() {
            @Override
            public void onError(Throwable ex) {
                Toast.makeText(Travel_record_activity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result) {
                // loading is cleared as soon as a reply arrives, so the scroll listener may ask
                // for the following page even if this one added no rows.
                loading = false;
                Gson gson = new Gson();
                Status status = gson.fromJson(result, Status.class);
                if (status.getStatus() == 1) {
                    data data = status.getData();
                    // Rows are appended only when both lists exist. The redraw shows them only if
                    // the adapter reads the same list object that was given to setData.
                    if (pdlist != null && data.getPdList() != null) {
                        pdlist.addAll(data.getPdList());
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (status.getStatus() == 0) {
                    Toast.makeText(Travel_record_activity.this, status.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, sharepreferences.getString("token", ""), this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.travel_record_activity;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvents() {
        // Sets the same back action as initViews does, on the same view.
        findViewById(R.id.rollback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Does nothing; this screen takes its records from the server, not from the strings passed
     * here.
     */
    @Override
    protected void gainData(String hexString) {

    }
}
