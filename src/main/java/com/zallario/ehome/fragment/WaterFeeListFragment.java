/*
 * Shows the water-meter readings for the building id stored in preferences. The list is first
 * filled from the local database, then page 1 is requested from the server, and later pages load
 * on pull-up. Network callbacks parse the response into MeterModelBo groups and post a Message to
 * mHandler; its what decides whether the list is replaced, appended to, or has its page rolled
 * back. A refresh also replaces the building's cached rows in the database. The submit button
 * sends every row that has a water scale, and a successful submit refreshes the list from page 1.
 */
package com.zallario.ehome.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.room.RentManagerActivity;
import com.zallario.ehome.adapter.WaterMetalReadingAdapter;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HttpWaterMetal;
import com.zallario.ehome.model.MeterModel;
import com.zallario.ehome.model.MeterModelBo;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterFeeListFragment extends Fragment {

	private Button waterMetalReadingButt;
	public static final String INTENT_BUILDING_FLAG="buildingname";
	private String buildingID;
	private String url;
	private HttpUtils http;
	private WaterMetalReadingAdapter waterFeeAdapter;
	private List<MeterModel> waterFeeList;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private Gson gson;
	private LinearLayout tipLayout;
	private Button checkInButt;
	private ProgressDialog mProgressDialog;
	/**
	 * Page number of the last list request: set to 1 by a refresh, raised by one before each
	 * pull-up, and lowered again when that pull-up fails so that the retry asks for the same page.
	 */
	private int pageNo;
	/**
	 * These three codes serve both as the flag passed to requestRoomData and as Message.what in
	 * mHandler, so the values must stay distinct.
	 */
	private static final int FLESH_FLAG = 0;
	private static final int LOAD_MORE_FLAG = 1;
	private static final int LOAD_LACAL_DATA = 2;
	private DbUtils db;
	private LinearLayout waterFeeListHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_water_fee_list, container, false);
		
		// Must run before the local load, since it sets buildingID and db; if the fragment is not
		// attached, both stay null.
		initVar();

		waterMetalReadingButt = (Button) rootView
				.findViewById(R.id.butt_waterfee_list_submit);

		waterFeeListHeader = (LinearLayout) rootView .findViewById(R.id.linlayout_waterfee_list_head);
		
		// 未添加房间提示信息
		tipLayout = (LinearLayout) rootView.findViewById(R.id.linlayout_waterfee_tip);
		checkInButt = (Button) rootView.findViewById(R.id.butt_waterfee_checkin);

		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_waterfee_list);
		actualListView = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(actualListView);
		
		
		// With no stored building id, neither the local load nor the network request runs, and
		// waterFeeList stays null, which the submit button checks for.
		if(this.buildingID!=null){
			// Reads at most 15 cached rows from offset 0 for this building. A non-numeric
			// buildingID throws NumberFormatException, which is only printed, so waterFeeList
			// stays null.
			try {
				// 加载本地数据
				waterFeeList = db.findAll(Selector.from(MeterModel.class).where("buildingId", "=", Integer.parseInt(buildingID)).limit(15).offset(0));
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			// The adapter is set only when the local load produced a list; a later refresh
			// installs a new adapter over the server data anyway.
			if (waterFeeList != null&&getActivity()!=null) {
				waterFeeAdapter = new WaterMetalReadingAdapter(waterFeeList,getActivity());
				actualListView.setAdapter(waterFeeAdapter);
			}
		}
		
		// Only pull-up is enabled, so the empty pull-down handler is never reached; pull-up always
		// asks for the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// 上拉加载更多, 首次刷新失败时也可用
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						requestRoomData(LOAD_MORE_FLAG);
					}
				});

		waterMetalReadingButt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// 列表还没有加载(没有楼宇或数据未到)
						if(waterFeeList==null){
							showToast("没有抄表数据");
							return;
						}
						// Only rows whose water scale has been entered are sent. For example, if 3
						// of 10 rows have a scale, 3 HttpWaterMetal objects are built. Ids and
						// price are turned into strings by appending "".
						List<HttpWaterMetal> httpMetalModelList=new ArrayList<HttpWaterMetal>();
						for(int i=0;i<waterFeeList.size();i++){
							if(waterFeeList.get(i).getWaterScale()!=null){
								HttpWaterMetal httpWaterMetal=new HttpWaterMetal();
								httpWaterMetal.setBuildingId(waterFeeList.get(i).getBuildingId()+"");
								httpWaterMetal.setHouseId(waterFeeList.get(i).getHouseId()+"");
								httpWaterMetal.setWaterLastScale(waterFeeList.get(i).getWaterLastScale());
								httpWaterMetal.setMeterReadingTime(waterFeeList.get(i).getWaterLastTime());
								httpWaterMetal.setWaterScale(waterFeeList.get(i).getWaterScale());
								httpWaterMetal.setWaterPrice(waterFeeList.get(i).getWaterLastPrice()+"");
								httpWaterMetal.setWaterLastTime(waterFeeList.get(i).getWaterLastTime());
								
								httpMetalModelList.add(httpWaterMetal);
							}
						}
						
						// If no row has a scale filled in, only the toast is shown and no request
						// is made.
						if(httpMetalModelList.size()==0){
							showToast("没有抄表数据");
						}else{
						// 请求抄表接口
						waterMetalReading(httpMetalModelList);
						}
					}
				});
		
		
		
		if(this.buildingID!=null){
		requestRoomData(FLESH_FLAG);
		}
		return rootView;
	}
	
	
	/**
	 * Creates the HttpUtils instance that waterMetalReading reuses and the shared Gson, reads the
	 * building id, and opens the database, making sure the MeterModel table exists before any
	 * findAll or saveAll.
	 */
	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		if(getActivity()!=null){
			buildingID = PreferencesUtils.getString(getActivity(), "buildingID");
			
			// 初始化数据库
			db = DbUtils.create(getActivity());
			try {
				db.createTableIfNotExist(MeterModel.class);

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds jsonParam from buildingId, pageNo as a string and an empty pageSize, then sends it as
	 * a GET query string. Parsed pages go to mHandler instead of touching the list here.
	 */
	private void requestRoomData(final int flag) {

		url = "https://service.example/ehome/appmeter/meterList.shtml";

		RequestParams params = new RequestParams();
		if (flag == FLESH_FLAG) {
			// A refresh restarts at page 1. For example, after two pull-ups pageNo is 3, and a
			// refresh sends "1".
			pageNo = 1;
		} else if (flag == LOAD_MORE_FLAG) {
			pageNo++;
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("pageNo", pageNo + "");
			jsonObject.putOpt("pageSize", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		// This local instance shadows the field, so every list request gets its own HttpUtils
		// while sharing the cookie store with the rest of the app.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("-----抄水表接口 url--"
								+ this.getRequestUrl());
						
						// The loading header appears only for a refresh. Both onSuccess and
						// onFailure hide it.
						if(flag==FLESH_FLAG){
							waterFeeListHeader.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						waterFeeListHeader.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(responseInfo.result);

							String scode = json.getString("scode");
							String msg = json.getString("smsg");

							// In the response, scode "-1" means an error whose smsg is shown, and
							// "0" means data.data holds the page. Any other code, or unparsable
							// JSON, only ends the pull animation.
							if (scode.equals("-1")) {
								showToast(msg);
								mPullRefreshListView.onRefreshComplete();
							} else if (scode.equals("0")) {
								
								JSONArray array = json.getJSONObject("data").getJSONArray(
										"data");

								// Each MeterModelBo holds a group of MeterModel rows; flattening
								// them into one list happens in mHandler.
								List<MeterModelBo> floorList = gson
										.fromJson(
												array.toString(),
												new TypeToken<List<MeterModelBo>>() {
												}.getType());
								if (flag == FLESH_FLAG) {
									
									// The parsed list travels in msg.obj, and msg.what repeats the
									// request flag so mHandler picks the matching branch.
									Message msgs = new Message();
									msgs.obj = floorList;
									msgs.what = FLESH_FLAG;
									mHandler.sendMessage(msgs);
									
								} else if (flag == LOAD_MORE_FLAG) {
									Message msgs = new Message();
									msgs.obj = floorList;
									msgs.what = LOAD_MORE_FLAG;
									mHandler.sendMessage(msgs);
								}
							} else {
								mPullRefreshListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						waterFeeListHeader.setVisibility(View.GONE);
						
						// Only a failed pull-up posts a message, to roll back pageNo. A failed
						// refresh posts nothing, so the cached rows stay on screen.
						if(flag==LOAD_MORE_FLAG){
							Message msgs = new Message();
							msgs.what = LOAD_LACAL_DATA;
							mHandler.sendMessage(msgs);
						}
						
					}
				});
	}

	/**
	 * Applies parsed pages to waterFeeList and the list view. The refresh branch replaces the list
	 * and the cache; the load-more branch appends to the list the adapter already holds.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLESH_FLAG:
				// A refresh starts a new list, so rows from pages loaded earlier are dropped.
				waterFeeList = new ArrayList<MeterModel>();
				List<MeterModelBo> floorList = ((List<MeterModelBo>) msg.obj);
				

				// An empty first page means the building has no rooms. The tip and its check-in
				// button, which opens RentManagerActivity, are shown, and the submit button is
				// hidden.
				if(floorList.size()==0){
					// 弹出没房间提示信息
					
					tipLayout.setVisibility(View.VISIBLE);
					waterMetalReadingButt.setVisibility(View.GONE);
					
					checkInButt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							if(getActivity()!=null){
								Intent intent=new Intent(getActivity(), RentManagerActivity.class);
								startActivity(intent);
							}
						}
					});
				}else{
					
					tipLayout.setVisibility(View.GONE);
					waterMetalReadingButt.setVisibility(View.VISIBLE);
				}
				
				
				// 加载网络获取的数据
				for (int i = 0; i < floorList.size(); i++) {
					// Flattens the groups. For example, two groups with 4 and 3 meters give 7
					// rows.
					waterFeeList.addAll(floorList.get(i).getMeterModels());
				}
				
				// 保存网络获取的数据
				try {
					// Deletes every stored row for this building, then saves the new rows, so the
					// cache holds only the rows from the latest refresh.
					List<MeterModel> dbRoomList=db.findAll(Selector.from(MeterModel.class).where("buildingId", "=", Integer.parseInt(buildingID)));
					
					db.deleteAll(dbRoomList);
					db.saveAll(waterFeeList);
					
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				
				// 更新listview
				if(getActivity()!=null){
					// A new adapter is needed because waterFeeList now points to a new list
					// object.
					waterFeeAdapter = new WaterMetalReadingAdapter(waterFeeList,getActivity());
					actualListView.setAdapter(waterFeeAdapter);
				}
				
				break;
				
			case LOAD_MORE_FLAG:
				List<MeterModelBo> moreFloorList = ((List<MeterModelBo>) msg.obj);
				
				// An empty page only shows a toast; the loop below then adds nothing.
				if(moreFloorList.size()==0){
					showToast("没有数据了");
					mPullRefreshListView.onRefreshComplete();
				}
				
				// 加载网络获取的数据
				for (int i = 0; i < moreFloorList.size(); i++) {
					// Appending to the same list the adapter holds is why notifyDataSetChanged is
					// enough here.
					waterFeeList.addAll(moreFloorList.get(i).getMeterModels());
				}
				
				waterFeeAdapter.notifyDataSetChanged();
				
				mPullRefreshListView.onRefreshComplete();
				break;
				
			case LOAD_LACAL_DATA:
				// 加载更多失败: 页数退回, 下次上拉重新请求这一页
				pageNo--;
				mPullRefreshListView.onRefreshComplete();
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Sends the readings as a JSON array in jsonParam using the shared http field. A progress
	 * dialog is open while the request runs. On scode "0" the list is refreshed from page 1; other
	 * codes except "-1" show nothing.
	 */
	private void waterMetalReading(List<HttpWaterMetal> waterList) {
		
		url="https://service.example/ehome/appmeter/waterMeter.shtml";

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", gson.toJson(waterList));
		
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("抄水表 url--------------"
								+ this.getRequestUrl());
						if (getActivity() != null) {
							// The dialog is created only when attached, which is why dismissDialog
							// checks it for null.
							mProgressDialog =ProgressDialog.show(getActivity(), "请稍后", "正在抄表");
						}
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						System.out.println("-------------成功---" + responseInfo.result);
						dismissDialog();
						try {
							JSONObject json = new JSONObject(responseInfo.result);

							String scode = json.getString("scode");
							String msg = json.getString("smsg");

							if (scode.equals("-1")) {
								showToast(msg);
							} else if (scode.equals("0")) {
								
								showToast("抄表成功");
								requestRoomData(FLESH_FLAG);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						System.out.println("failure...." + msg);
						showToast("访问网络失败," + msg);
						dismissDialog();
					}
				});
	}

	/**
	 * Does nothing if no dialog was created or it is already closed, so both callbacks can call it
	 * unconditionally.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * If the fragment is detached when a callback arrives, the message is dropped.
	 */
	private void showToast(String s) {
		
		if(getActivity()!=null){
			Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
		}
	}

}
