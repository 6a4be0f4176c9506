/*
 * Shows a paged history of power-meter records for the house whose id and code arrive in the
 * starting intent; the records come from a remote JSON endpoint and are listed in a
 * pull-up-to-load list. onCreate requests page 1. Each response with scode "0" is parsed with Gson
 * and posted to mHandler, which installs a new adapter on a refresh or appends to the existing
 * list on a load-more. The pull-up listener is registered only after the first page arrives, so a
 * load-more cannot run before PowerHistoryList and the adapter exist. Back navigation returns to
 * HydroElectricManagerActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.zallario.ehome.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.PowerMeterHostoryAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HousePowerRecordVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerMeterHistoryActivity extends BaseActivity {

    /**
     * Each flag serves both as the request mode passed to requestPowerHistoryData and as the
     * Message.what value that mHandler switches on.
     */
    private static final int FLESH_FLAG = 0;
    private static final int LOAD_MORE_FLAG = 1;
    /**
     * Holds every page loaded so far. A refresh replaces it, and a load-more appends to it.
     */
    private List<HousePowerRecordVo> PowerHistoryList;

    private Gson gson;
    private String url;
    private HttpUtils http;
    private String houseId;
    private String houseCode;
    /**
     * Current page number, shared across requests: 1 after a refresh, raised by each load-more and
     * lowered again when that request fails.
     */
    private int pageNo;

    private ActionBar actionbar;

    private String buildingID;

    private DbUtils db;
    private ListView actualListView;
    private LinearLayout PowerHistoryHeader;
    private PowerMeterHostoryAdapter PowerHistoryAdapter;
    private PullToRefreshListView mPullRefreshListView;

    // 定义显示本地数据的标记
    private static final int LOAD_LACAL_DATA = 2;
    /**
     * Message handling runs on the main thread, so the list view and adapter are only touched
     * there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case FLESH_FLAG:
                    PowerHistoryList = (List<HousePowerRecordVo>) msg.obj;
                    PowerHistoryAdapter = new PowerMeterHostoryAdapter(PowerHistoryList, PowerMeterHistoryActivity.this);
                    actualListView.setAdapter(PowerHistoryAdapter);

                    // Only pull-up is active (see setMode in initView), so the pull-down callback
                    // is left empty.
                    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            requestPowerHistoryData(LOAD_MORE_FLAG);
                        }
                    });
                    break;
                case LOAD_MORE_FLAG:
                    List<HousePowerRecordVo> moreHistoryList = (List<HousePowerRecordVo>) msg.obj;
                    // 判断拿回来的数据个数
                    if (moreHistoryList.size() == 0) {
                        Toast.makeText(getApplicationContext(), "没有数据了", Toast.LENGTH_LONG).show();
                        mPullRefreshListView.onRefreshComplete();
                    }
                    PowerHistoryList.addAll(moreHistoryList);
                    PowerHistoryAdapter.notifyDataSetChanged();
                    // 请求数据结束需要做的
                    mPullRefreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_waterfee_history);
        SysApplication.getInstance().addActivity(this);
        initVar();
        setActionBar();
        initView();
        requestPowerHistoryData(FLESH_FLAG);
    }

    private void initVar() {
        // 从list列表那页取得的房间ID
        houseId = getIntent().getStringExtra("houseId");
        houseCode = getIntent().getStringExtra("houseCode");
        http = new HttpUtils();
        gson = new Gson();
    }

    private void initView() {
        PowerHistoryHeader = (LinearLayout) findViewById(R.id.linlayout_waterfee_list_head);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_waterfee_list);
        // 获得实际的listview
        actualListView = mPullRefreshListView.getRefreshableView();
        // 为listview注册上下文菜单
        registerForContextMenu(actualListView);
        // Only pulling up at the list's end triggers a load-more.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
    }

    /**
     * 设置actionbar
     */
    private void setActionBar() {
        actionbar = getSupportActionBar();
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_roomlist, null);
        TextView titleText = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
        titleText.setText(houseCode);

        ImageButton buildingButt = (ImageButton) actionbarLayout.findViewById(R.id.butt_change_building);
        // Hidden because this screen is tied to one house, not a building.
        buildingButt.setVisibility(View.GONE);

        LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                returnMeterReadingList();
            }
        });
        // 显示自定义的panel到actionbar
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
    }

    /**
     * 返回抄表列表页面
     */
    private void returnMeterReadingList() {
        Intent intent = new Intent(getApplicationContext(), HydroElectricManagerActivity.class);
        // With CLEAR_TOP, any activities above an existing HydroElectricManagerActivity in the
        // task are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 请求抄表历史的数据
     * @param flag
     */
    private void requestPowerHistoryData(final int flag) {
        url = "https://api.example/ehome/appmeter/powerRecord.shtml";
        RequestParams params = new RequestParams();
        // A refresh resets to page 1. Load-more increments pageNo before sending; a load-more
        // that fails steps it back in onFailure.
        if (flag == FLESH_FLAG) {
            // Example: a refresh sets pageNo to 1, and two later pull-ups send pages 2 and 3.
            pageNo = 1;
        } else if (flag == LOAD_MORE_FLAG) {
            pageNo++;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("houseId", houseId);
            // The page number is sent as a string, and pageSize is sent empty.
            jsonObject.putOpt("pageNo", "" + pageNo);
            jsonObject.putOpt("pageSize", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addQueryStringParameter("format", "json");
        params.addQueryStringParameter("jsonParam", jsonObject.toString());
        HttpUtils http = new HttpUtils();
        // Responses to an identical URL may come from xUtils' cache for 2000 ms. Because pageNo is
        // part of the query string, each page is a separate URL.
        http.configCurrentHttpCacheExpiry(2000);
        http.configRequestThreadPoolSize(5);
        // Sends the cookies held in NetworkTool.cookieStore with this request.
        http.configCookieStore(NetworkTool.cookieStore);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                System.out.println("-----请求水表历史--" + getRequestUrl());
                // The loading header appears only for a refresh, not for a load-more.
                if (flag == FLESH_FLAG) {
                    // 显示正在请求页面
                    PowerHistoryHeader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("------请求水表历史-------成功---" + responseInfo.result);
                // The header is hidden on every response, before any parsing.
                PowerHistoryHeader.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String scode = json.getString("scode");
                    String msg = json.getString("smsg");
                    // scode "-1" shows smsg and ends the pull-up. Only scode "0" reaches the
                    // handler, and other codes are ignored. A missing scode or smsg key throws
                    // JSONException, which ends the pull-up after the header has been hidden.
                    if (scode.equals("-1")) {
                        showToast(msg);
                        mPullRefreshListView.onRefreshComplete();
                    } else if (scode.equals("0")) {
                        // The records sit under data.data in the response body.
                        JSONObject dataObject = json.getJSONObject("data");
                        JSONArray array = dataObject.getJSONArray("data");
                        // This local list shadows the field. The handler assigns the field when it
                        // receives the message.
                        List<HousePowerRecordVo> PowerHistoryList = gson.fromJson(array.toString(), new TypeToken<List<HousePowerRecordVo>>() {
                        }.getType());

                        if (flag == FLESH_FLAG) {
                            Message msgs = new Message();
                            msgs.obj = PowerHistoryList;
                            msgs.what = FLESH_FLAG;
                            mHandler.sendMessage(msgs);
                        } else if (flag == LOAD_MORE_FLAG) {
                            Message msgs = new Message();
                            msgs.obj = PowerHistoryList;
                            msgs.what = LOAD_MORE_FLAG;
                            mHandler.sendMessage(msgs);
                        }
                    }
                } catch (JSONException e) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                PowerHistoryHeader.setVisibility(View.GONE);
                if (flag == LOAD_MORE_FLAG) {
                    // Undoing the increment makes the next pull-up ask for the same page again.
                    // For example, pageNo goes from 2 back to 1, and the retry sends 2.
                    pageNo--;
                }
                mPullRefreshListView.onRefreshComplete();
            }
        });

    }

    /**
     * Copies building names in order, and returns an empty list for null or empty input.
     */
    private List<String> getBuildingNameList(List<Building> dbbuildList) {
        List<String> buildingNameList = new ArrayList<String>();
        if (dbbuildList != null && dbbuildList.size() > 0) {
            for (int i = 0; i < dbbuildList.size(); i++) {
                buildingNameList.add(dbbuildList.get(i).getName());
            }
            return buildingNameList;
        } else {
            return buildingNameList;
        }
    }

    private void showToast(String s) {
        Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面统计
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面统计
        StatService.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key returns to the meter-reading list, and the event is still passed to
            // super afterward.
            returnMeterReadingList();
        }
        return super.onKeyDown(keyCode, event);

    }
}
