/*
 * Shows the paged water meter reading history for one house, fetched from a server as JSON.
 * onCreate reads houseId and houseCode from the launching intent, builds the action bar and views,
 * then requests page 1 at once. requestWaterHistoryData sends a GET carrying the page number
 * inside a JSON query parameter. Its callback parses the reply with Gson and posts the record list
 * to mHandler, tagged with the same flag. The handler either installs a new adapter for the first
 * page or appends later pages to the shared waterHistoryList, while pageNo holds the paging state
 * that both paths update.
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
import com.zallario.ehome.adapter.WaterMeterHosotryAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HouseWaterRecordVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterMeterHistoryActivity extends BaseActivity {
	
	private LinearLayout waterHistoryHeader;  //水表历史加载时显示的头
	
	private ActionBar actionbar;  
	
	private Gson gson;
	
	/**
	 * These flags pick the paging step in requestWaterHistoryData and also serve as the
	 * Message.what codes that mHandler switches on.
	 */
	private static final int FLESH_FLAG = 0;  //刷新标识
	private static final int LOAD_MORE_FLAG = 1; //加载更多标识
	private static final int LOAD_LACAL_DATA = 2; //加载本地数据标识
	
	private PullToRefreshListView mPullRefreshListView;
	
	private ListView actualListView;
	
	private List<HouseWaterRecordVo> waterHistoryList;
	
	private WaterMeterHosotryAdapter waterHistoryAdapter;
	
	private DbUtils db;
	
	private HttpUtils http;
	
	private String houseCode;
	private String houseId;
	
	private String buildingID;  //楼栋的id
	
	
	private String url;
	
	/**
	 * Last page requested. It is reset to 1 on refresh, raised before a load-more request and
	 * lowered again if that request fails. For example, with pages 1 and 2 shown it is 2; a failed
	 * pull moves it to 3 and back to 2, so the next pull asks for page 3 again.
	 */
	private int pageNo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_waterfee_history);
		SysApplication.getInstance().addActivity(this);
		
		// Order matters: the action bar title needs houseCode from initVar, and the request
		// callbacks use views that initView looks up.
		initVar();
		setActionBar();
		initView();
		
		requestWaterHistoryData(FLESH_FLAG);
	}
	
	/**
	 * 初始化一些变量
	 */
	private void initVar(){
		houseId = getIntent().getStringExtra("houseId");
		houseCode = getIntent().getStringExtra("houseCode");
		
		http = new HttpUtils();
		gson = new Gson();
	}
	
	/**
	 * 初始化控件资源
	 */
	private void initView(){
		
		waterHistoryHeader = (LinearLayout) findViewById(R.id.linlayout_waterfee_list_head);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_waterfee_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		//显示模式
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);  //上拉加下载更多
	}
	
	/**
	 * 设置 actionbar
	 */
	private void setActionBar(){
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_roomlist, null);
        TextView titleText = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
        ImageButton changeBuilding = (ImageButton) actionbarLayout.findViewById(R.id.butt_change_building);
        changeBuilding.setVisibility(View.GONE);
        
        titleText.setText(houseCode);
        LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WaterMeterHistoryActivity.this.finish();
            }
        });
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
	}
	
	
	/**
	 * 从网络获取水表历史
	 */
	private void requestWaterHistoryData(final int flag) {

		url = "https://server.example/ehome/appmeter/waterRecord.shtml";

		RequestParams params = new RequestParams();
		// Any other flag, such as LOAD_LACAL_DATA, leaves pageNo unchanged.
		if(flag == FLESH_FLAG){
			pageNo = 1;
		
		}else if(flag == LOAD_MORE_FLAG){
			pageNo = pageNo + 1;
			
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("houseId", houseId);
			// The page number is sent as a decimal string, not a JSON number.
			jsonObject.putOpt("pageNo", pageNo +"");
			jsonObject.putOpt("pageSize", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		//传递请求到jsonParam的参数
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		
		// This local client hides the field of the same name. Sharing NetworkTool's cookie store
		// sends the existing session cookies with the request. The cache expiry is given in
		// milliseconds.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(2000); // 设置缓存时间
		http.configRequestThreadPoolSize(5); // 设置最大并发数
		http.configCookieStore(NetworkTool.cookieStore); // 传递cookie值
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				System.out.println("-----请求水表历史--" + getRequestUrl());

				// The loading header is shown only for first-page loads and is hidden again in
				// both onSuccess and onFailure.
				if(flag == FLESH_FLAG)   //加载数据时显示
					waterHistoryHeader.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				waterHistoryHeader.setVisibility(View.GONE);
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// A "-1" code shows the server's message and ends the pull state. On "0" the
					// records are read from the array nested at data.data.
					if(scode.equals("-1")){
						showToast(msg);
						mPullRefreshListView.onRefreshComplete();
					}else if(scode.equals("0")){
						
						JSONObject jsonDataVo = json.getJSONObject("data");
						JSONArray array = jsonDataVo.getJSONArray("data");
						
						// This local list hides the field. The callback hands the parsed list to
						// mHandler instead of touching the adapter here.
						List<HouseWaterRecordVo> waterHistoryList =  gson.fromJson(array.toString(), new TypeToken<List<HouseWaterRecordVo>>(){}.getType());
						if(flag == FLESH_FLAG){
							Message msgs = new Message();
							msgs.obj = waterHistoryList;
							msgs.what = FLESH_FLAG;
							mHandler.sendMessage(msgs);
							
						}else if(flag == LOAD_MORE_FLAG ){
							Message msgs = new Message();
							msgs.obj = waterHistoryList;
							msgs.what = LOAD_MORE_FLAG;
							mHandler.sendMessage(msgs);
							
						}
					}
				} catch (JSONException e) {
					// A malformed reply, such as one without scode, still ends the pull animation.
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				waterHistoryHeader.setVisibility(View.GONE);
				// Undo the increment so the failed page is asked for again on the next pull.
				if(flag == LOAD_MORE_FLAG){
					pageNo = pageNo - 1;
				}
				mPullRefreshListView.onRefreshComplete();  //使Pull to Refresh 执行完成时的状态
			}
		});
	}
	

	/**
	 * Created on the UI thread during construction, so it handles messages on the main looper,
	 * where the list and adapter may be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			//获取和显示数据
			switch (msg.what) {
			case FLESH_FLAG:
				waterHistoryList = (List<HouseWaterRecordVo>) msg.obj;
				
				// A refresh replaces the list and the adapter. Later pages append to this same
				// list object, which the adapter displays.
				waterHistoryAdapter = new WaterMeterHosotryAdapter(waterHistoryList, WaterMeterHistoryActivity.this);
				actualListView.setAdapter(waterHistoryAdapter);
				// The pull-up listener is registered only here, after the first page has arrived.
				// This keeps load-more away from the non-null list and adapter that the append
				// path needs.
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						requestWaterHistoryData(LOAD_MORE_FLAG);
					}
				});
				break;
			case LOAD_MORE_FLAG:
				List<HouseWaterRecordVo> moreHistoryList = (List<HouseWaterRecordVo>) msg.obj;
				// An empty page means the server has no more records.
				if(moreHistoryList.size() == 0){
					Toast.makeText(getApplicationContext(), "没有数据了", Toast.LENGTH_LONG).show();
					mPullRefreshListView.onRefreshComplete();  //使Pull to Refresh 执行完成时的状态
				}
				
				// The adapter holds this list, so appending and then notifying redraws the new
				// rows below the old ones.
				waterHistoryList.addAll(moreHistoryList);
				waterHistoryAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();  //使Pull to Refresh 执行完成时的状态
				
				break;
				
			// No action is taken for this code.
			case LOAD_LACAL_DATA:
				
				break;
			}
			
		};
	};
	@Override
	public void onResume() {
		super.onResume();
		// Baidu Mobile Statistics page tracking; onResume and onPause must be called in pairs for
		// each page view.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity, and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void returnMeterReadingList(){
		Intent intent = new Intent(
				getApplicationContext(), HydroElectricManagerActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing HydroElectricManagerActivity forward and
		// closes the activities above it on the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * Maps buildings to their names in list order. A null or empty input gives an empty list,
	 * never null.
	 */
	private List<String> getBuildingNameList(List<Building> dbbuildList){
		List<String> buildingNameList = new ArrayList<String>();
		if(dbbuildList != null && dbbuildList.size() > 0){
			for(int i= 0;i<dbbuildList.size();i++){
				buildingNameList.add(dbbuildList.get(i).getName());
			}
			return buildingNameList;
			
		}else{
			return buildingNameList;
		}
	}

	/**
	 * toast的方法
	 * @param s
	 */
	private void showToast(String s){
		
		// The application context lets the toast appear even while this activity is finishing.
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
}
