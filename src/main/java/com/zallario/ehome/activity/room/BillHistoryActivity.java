/*
 * Shows the rent bill history of one house page by page, with the house ID and code read from the
 * launching intent. onCreate asks for page 1. requestBillHistory keeps the page number, sends a
 * GET request with houseId and pageNo, and parses the reply's data.data array into HouseRentVo
 * objects with Gson. The parsed list goes to mHandler, tagged with the same flag the request used.
 * A refresh message installs the adapter, the tap handler and the pull-up listener, and a
 * load-more message appends to houseRentList and updates the adapter. Tapping a bill stores its ID
 * in preferences and opens BillInfoActivity with it.
 */
package com.zallario.ehome.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.BillHistoryAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HouseRentVo;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**

 * @Description: 账单历史界面
 */

public class BillHistoryActivity extends BaseActivity {
    private ActionBar actionbar;
    private HttpUtils http;
    /**
     * Read from the "houseId" extra and sent in every page request.
     */
    private String houseId;
    /**
     * Read from the "houseCode" extra and shown as the action-bar title.
     */
    private String houseCode;
    /**
     * Shown while the first page loads and hidden when any reply or failure arrives.
     */
    private LinearLayout billHistoryHeader;
    private BillHistoryAdapter billHistoryAdapter;
    /**
     * Set by the first page, and later pages are added onto it before the adapter is notified.
     */
    private List<HouseRentVo> houseRentList;
    private String url;
    /**
     * Reset to 1 on refresh and raised by one before each load-more request.
     */
    private int pageNo;
    private Gson gson;
    // 刷新标志
    private static final int FLESH_FLAG = 0;
    private static final int LOAD_MORE_FLAG = 1;
    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;

    /**
     * 异步消息处理
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FLESH_FLAG:
                    // 获取账单List
                    houseRentList = (List<HouseRentVo>) msg.obj;
                    // The adapter is created only on the refresh message, and a load-more message
                    // reuses it.
                    billHistoryAdapter = new BillHistoryAdapter(houseRentList, getApplicationContext());
                    actualListView.setAdapter(billHistoryAdapter);
                    actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tapped position is shifted by one, so position 1 reads bill 0,
                            // and the bill ID is saved under "rentId" as well as passed in the
                            // intent.
                            PreferencesUtils.putString(BillHistoryActivity.this, "rentId", ""+houseRentList.get(position-1).getId());
                            // 跳到水电费详情
                            Intent intent = new Intent(getApplicationContext(), BillInfoActivity.class);
                            intent.putExtra("rent_id", ""+houseRentList.get(position-1).getId());
                            startActivity(intent);

                        }
                    });
                    // Installed only after the first page has arrived, so there is no load-more
                    // listener before then. Pull-down is left empty because the list only allows
                    // pulling up.
                    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        }
                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            // 加载更多
                            requestBillHistory(LOAD_MORE_FLAG);
                        }
                    });
                    break;
                case LOAD_MORE_FLAG:
                    // 加载更多 List
                    List<HouseRentVo> moreHouseRentList = (List<HouseRentVo>) msg.obj;
                    // An empty page shows a notice and ends the refresh, and the steps below then
                    // run with nothing to add.
                    if(moreHouseRentList.size() ==0){
                        // 当前没有数据
                        Toast.makeText(getApplicationContext(), "没有数据了", Toast.LENGTH_LONG).show();
                        mPullRefreshListView.onRefreshComplete();
                    }
                    for(int i=0;i<moreHouseRentList.size();i++){
                        houseRentList.add(moreHouseRentList.get(i));
                    }
                    // 通知适配器，数据被更改了
                    billHistoryAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_history);
        SysApplication.getInstance().addActivity(BillHistoryActivity.this);
        // Must run before setActionBar, which uses houseCode as the title.
        initVar();
        setActionBar();
        initView();
        // 请求账单历史数据
        requestBillHistory(FLESH_FLAG);
    }

    private void initVar() {
        http = new HttpUtils();
        gson = new Gson();
        houseId = getIntent().getStringExtra("houseId");
        houseCode = getIntent().getStringExtra("houseCode");
    }

    private void initView() {
        billHistoryHeader = (LinearLayout)findViewById(R.id.linlayout_bill_history_head);
        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_bill_history);
        actualListView = mPullRefreshListView.getRefreshableView();
        // Registers the inner list, not the pull-to-refresh wrapper, for context menus.
        registerForContextMenu(actualListView);
        // With this mode only onPullUpToRefresh is triggered, which maps pulling up to loading the
        // next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
    }

    /**
     * 设置actionbar
     */
    private void setActionBar() {
        actionbar = getSupportActionBar();
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_roomlist, null);
        TextView titleTextView = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
        titleTextView.setText(houseCode);
        LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);

        // back 回退
        bakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 设置actionbar布局
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
    }

    /** 请求账单历史数据
     * @param  flag 刷新 0 ，分页 1*/
    private void requestBillHistory(final int flag) {
        url = "https://service.example/ehome/apprent/rentHistory.shtml";
        RequestParams params = new RequestParams();
        // E.g. the first load sends pageNo 1, and each later pull-up sends 2, 3 and so on.
        if(flag ==FLESH_FLAG){
            pageNo = 1;
        }else if(flag == LOAD_MORE_FLAG){
            pageNo ++;
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.putOpt("houseId",houseId);
            jsonObject.putOpt("pageNo",pageNo+"");
            // pageSize is sent as an empty string.
            jsonObject.putOpt("pageSize","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addQueryStringParameter("format", "json");
        params.addQueryStringParameter("jsonParam",jsonObject.toString());
        // A new client is built for each request, with a 2000 ms cache expiry, a pool of 5 request
        // threads and the cookie store shared through NetworkTool.
        HttpUtils http = new HttpUtils();
        // 设置HTTP utils缓存时间
        http.configCurrentHttpCacheExpiry(2000);
        http.configRequestThreadPoolSize(5);
        // 设置COOKIE缓存工具
        http.configCookieStore(NetworkTool.cookieStore);
        // HTTPrequest
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                System.out.println("-----请求房屋数据--"+getRequestUrl());
                // Only the first-page load shows the header, and a pull-up relies on the list's
                // own footer.
                if(flag == FLESH_FLAG){
                    billHistoryHeader.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 隐藏头和底，设置数据
                System.out.println("-------------成功---"+responseInfo.result);
                // The header is hidden on both success and failure. Parse errors and the "-1" code
                // leave the list as it was and end a pull-up.
                billHistoryHeader.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String scode = json.getString("scode"); //"-1"
                    String msg = json.getString("smsg");
                    if (scode.equals("-1")) {
                        showToast(msg);
                        mPullRefreshListView.onRefreshComplete();
                    } else if (scode.equals("0")) {
                        // 解析HouseRentList
                        json = json.getJSONObject("data");
                        JSONArray array = json.getJSONArray("data");
                        List<HouseRentVo> houseRentList = gson.fromJson(array.toString(), new TypeToken<List<HouseRentVo>>(){}.getType());
                        // The list is handed to the handler tagged with the request's flag, so a
                        // refresh replaces the list and a load-more appends to it.
                        if(flag == FLESH_FLAG){
                            // 刷新 发送消息
                            Message msgs = new Message();
                            msgs.obj = houseRentList;
                            msgs.what = FLESH_FLAG;
                            mHandler.sendMessage(msgs);
                        }else if(flag == LOAD_MORE_FLAG){
                            // 分页
                            Message msgs = new Message();
                            msgs.obj = houseRentList;
                            msgs.what = LOAD_MORE_FLAG;
                            mHandler.sendMessage(msgs);
                        }
                    }
                } catch (JSONException e) {
                    // 解析异常
                    mPullRefreshListView.onRefreshComplete();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // 链接异常
                billHistoryHeader.setVisibility(View.GONE);
                // Ending the refresh lets the user pull up again after a network failure.
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }


    /** 获取楼栋名List
     *  List<Building> dbbuildList
     */
    private List<String> getBuildingNameList(List<Building> dbbuildList) {
        // Collects building names in list order, and a null or empty input gives an empty list.
        List<String> buildingNameList = new ArrayList<String>();
        if (dbbuildList != null && dbbuildList.size() > 0) {
            for(int i = 0;i<dbbuildList.size();i++){
                buildingNameList.add(dbbuildList.get(i).getName());
            }
            return buildingNameList;
        } else {
            return buildingNameList;
        }
    }
    /**
     * toast提示
     */
    private void showToast(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // 百度统计SDK
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 百度统计SDK
        StatService.onPause(this);
    }
}
