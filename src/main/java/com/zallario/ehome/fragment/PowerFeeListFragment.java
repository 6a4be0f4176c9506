/*
 * Shows a building's power meters as a paged list that grows by pulling up, lets the user enter
 * new readings, and submits them to the server. initVar reads the building id from preferences and
 * opens the database. onCreateView first fills the list from the local MeterModel table, then
 * requests page 1 from the server. Network callbacks post the decoded MeterModelBo groups to
 * mHandler, which flattens each group's meter models into powerFeeList. A refresh also replaces
 * that building's cached rows and installs a new adapter, while a load-more appends rows and
 * notifies the existing adapter. A successful submission triggers another full refresh.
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
import com.zallario.ehome.adapter.PowerMetalReadingAdapter;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HttpPowerMetal;
import com.zallario.ehome.model.MeterModel;
import com.zallario.ehome.model.MeterModelBo;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerFeeListFragment extends Fragment {
	public static final String INTENT_BUILDING_FLAG="buildingname";
	
	private PullToRefreshListView mPullRefreshListView;  
	private ListView actualListView;
	
	/**
	 * Message codes for mHandler: 0 replaces the list after a refresh, 1 appends a fetched page,
	 * and 2 is sent when a load-more request fails.
	 */
	private static final int FLESH_FLAG=0;
	private static final int LOAD_MORE_FLAG=1;
	private static final int LOAD_LACAL_DATA=2;
	
	/**
	 * Current page: requestRoomData sets it to 1 for a refresh and increments it before each
	 * load-more, so a failed load-more has to decrement it again.
	 */
	private int pageNo;
	/**
	 * Read from preferences under the key buildingID. When it is null, neither the local table nor
	 * the server is queried. The database filters parse it with Integer.parseInt.
	 */
	private String buildingID;
	private Gson gson;
	private DbUtils db;
	private HttpUtils http;
	private String url;
	private ProgressDialog mProgressDialog;
	
	private Button submitButt;
	private Button checkInButt;
	private LinearLayout powerFeeListHeader;
	private LinearLayout tipLayout;
	
	/**
	 * The adapter shares this list. Load-more appends to it in place, so notifyDataSetChanged is
	 * enough; a refresh swaps in a new list and so needs a new adapter. It stays null until the
	 * local load or the first refresh fills it.
	 */
	private List<MeterModel> powerFeeList;
	private PowerMetalReadingAdapter powerFeeAdapter;
	
	/**
	 * 负责处理回调数据，根据回调数据的类型不同来刷新用户界面
	 */
	private Handler mHandler=new Handler(){
		@SuppressWarnings("unchecked")		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLESH_FLAG:
				// A refresh always starts from a new list, so rows from the local cache and from
				// earlier pages are dropped.
				powerFeeList=new ArrayList<MeterModel>();
				List<MeterModelBo> floorList=(List<MeterModelBo>)msg.obj;
				// No groups means no meters, so the tip is shown and submit is hidden. In that
				// case the check-in button opens RentManagerActivity.
				if (floorList.size()==0) {
					tipLayout.setVisibility(View.VISIBLE);
					submitButt.setVisibility(View.GONE);
					checkInButt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (getActivity()!=null) {
								Intent intent=new Intent(getActivity(),RentManagerActivity.class);
								startActivity(intent);							
							}							
						}
					});
				}else {
					tipLayout.setVisibility(View.GONE);
					submitButt.setVisibility(View.VISIBLE);
				}
				//将数据装载到集合中
				for (int i = 0; i < floorList.size(); i++) {
					// Each MeterModelBo holds one group of meters, and groups are appended in
					// order. For example, groups with 3 and 4 meters give a 7-item list.
					powerFeeList.addAll(floorList.get(i).getMeterModels());
				}
				//加载到本地数据库中
				try {
					// Replaces this building's cache: rows matching buildingId are deleted and the
					// new list is saved. A DbException is only printed, and the in-memory list is
					// still shown.
					List<MeterModel> dbRoomList=db.findAll(Selector.from(MeterModel.class).where("buildingId","=",Integer.parseInt(buildingID)));
					db.deleteAll(dbRoomList);
					db.saveAll(powerFeeList);
				} catch (DbException e) {
					e.printStackTrace();
				}
				//装载数据到adapter当中
				if (getActivity()!=null) {
					// A new adapter is required because powerFeeList now refers to a different
					// object than the old adapter holds.
					powerFeeAdapter=new PowerMetalReadingAdapter(powerFeeList,getActivity());
					actualListView.setAdapter(powerFeeAdapter);
				}
				break;
			case LOAD_MORE_FLAG://加载更多
				List<MeterModelBo> moreFloorList=(List<MeterModelBo>)msg.obj;
				// An empty page shows the no-more-data toast; the loop below then adds nothing.
				if (moreFloorList.size()==0) {
					showToast("没有数据了");
					mPullRefreshListView.onRefreshComplete();
				}
				for (int i = 0; i < moreFloorList.size(); i++) {
					powerFeeList.addAll(moreFloorList.get(i).getMeterModels());
				}
				// The adapter holds the same powerFeeList reference, so notifying it is enough to
				// show the appended rows.
				powerFeeAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case LOAD_LACAL_DATA://加载更多失败: 页数退回, 下次上拉重新请求这一页
				// Reverses the increment made in requestRoomData. For example, if the request for
				// page 3 fails, pageNo goes back to 2, and the next pull asks for page 3 again.
				pageNo--;
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_water_fee_list, container,false);	
		// initVar must run first because the database and buildingID are used further down.
		initVar();
		submitButt=(Button)rootView.findViewById(R.id.butt_waterfee_list_submit);
		powerFeeListHeader=(LinearLayout) rootView.findViewById(R.id.linlayout_waterfee_list_head);
		tipLayout=(LinearLayout) rootView.findViewById(R.id.linlayout_waterfee_tip);
		checkInButt=(Button) rootView.findViewById(R.id.butt_waterfee_checkin);
		//上拉加载的列表
		mPullRefreshListView=(PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_waterfee_list);
		actualListView=mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		//从本地数据库加载数据并显示
		if (buildingID!=null) {
			try {
				// Shows cached rows right away while the server request is in flight. Only the
				// first 15 rows are read, starting at offset 0.
				powerFeeList=db.findAll(Selector.from(MeterModel.class).where("buildingId", "=", Integer.parseInt(buildingID)).limit(15).offset(0));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			// powerFeeList stays null if the id failed to parse or the query failed. In that case
			// no adapter is set until the refresh arrives.
			if (powerFeeList!=null&&getActivity()!=null) {
				powerFeeAdapter=new PowerMetalReadingAdapter(powerFeeList,getActivity());
				actualListView.setAdapter(powerFeeAdapter);
			}
		}
		// Only the pull-up gesture is enabled. Fresh data from the server comes from onCreateView
		// and from a successful submission, not from pulling down.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		//设置上拉加载更多的监听(首次刷新失败时也可用)
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {						
			@Override//下拉时不做处理
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}
			@Override//上拉加载更多的操作
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				requestRoomData(LOAD_MORE_FLAG);
			}
		});		
		//抄表
		submitButt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				//列表还没有加载(没有楼宇或数据未到)
				if (powerFeeList==null) {
					showToast("没有抄表数据");
					return;
				}
				List<HttpPowerMetal> httpMetalModelList=new ArrayList<HttpPowerMetal>();
				// Only meters whose new power scale is non-null are sent; the others are skipped.
				for (int i = 0; i < powerFeeList.size(); i++) {
					if (powerFeeList.get(i).getPowerScale()!=null) {
						HttpPowerMetal httpPowerMetal=new HttpPowerMetal();
						// Ids and the price become strings by concatenating with an empty string.
						// Both the reading time and the last time are taken from getPowerLastTime.
						httpPowerMetal.setBuildingId(powerFeeList.get(i).getBuildingId()+"");
						httpPowerMetal.setHouseId(powerFeeList.get(i).getHouseId()+"");
						httpPowerMetal.setPowerLastScale(powerFeeList.get(i).getPowerLastScale());
						httpPowerMetal.setMeterReadingTime(powerFeeList.get(i).getPowerLastTime());
						httpPowerMetal.setPowerScale(powerFeeList.get(i).getPowerScale()); 
						httpPowerMetal.setPowerPrice(powerFeeList.get(i).getPowerLastPrice()+"");
						httpPowerMetal.setPowerLastTime(powerFeeList.get(i).getPowerLastTime());
						httpMetalModelList.add(httpPowerMetal);
					}
				}
				// If no meter has a new scale, nothing is sent and only the toast appears.
				if (httpMetalModelList.size()==0) {
					showToast("没有抄表数据");
				}else {
					powerMetalReading(httpMetalModelList);					
				}
			}
		});	
		//从服务器获取新的数据
		if (buildingID!=null) {
			requestRoomData(FLESH_FLAG);			
		}	
		return rootView;
	}
	/**
	 * 初始化变量
	 */
	private void initVar() {
		http=new HttpUtils();
		gson=new Gson();
		if (getActivity()!=null) {
			buildingID=PreferencesUtils.getString(getActivity(), "buildingID");
			db=DbUtils.create(getActivity());
			try {
				db.createTableIfNotExist(MeterModel.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}		
	}
	/**
	 * 根据楼号加载对应房间数据
	 * @param flag 如果flag是0，那么这个请求就是第一次访问服务器，参数为是1为加载更多，
	 */
	private void requestRoomData(final int flag) {
		// The flag decides the page: FLESH_FLAG resets pageNo to 1 and LOAD_MORE_FLAG increments
		// it. Any other value leaves pageNo unchanged.
		url="https://server.example/ehome/appmeter/meterList.shtml";
		RequestParams params = new RequestParams();	
		if (flag==FLESH_FLAG) {
			pageNo=1;
		}else if (flag==LOAD_MORE_FLAG) {
			pageNo++;
		}
		// The query is sent as a JSON object in the jsonParam query parameter, for example
		// {"buildingId":"12","pageNo":"2","pageSize":""}. putOpt leaves out buildingId when it is
		// null.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("pageNo", pageNo+"");
			jsonObject.putOpt("pageSize", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// This local HttpUtils hides the field of the same name, so its settings (2000 cache
		// expiry, pool size 5, shared cookie store) apply only to this request.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);//为请求设置本地的cookie
		http.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
			//请求开始之前
			@Override
			public void onStart() {
				System.out.println("-----抄表接口 url--"+getRequestUrl());	
				// The header acts as a loading indicator and is shown only for a refresh. Both
				// onSuccess and onFailure hide it again.
				if (flag==FLESH_FLAG) {
					powerFeeListHeader.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("------抄表接口-------成功---"+responseInfo.result);	
				powerFeeListHeader.setVisibility(View.GONE);
				try {
					JSONObject json=new JSONObject(responseInfo.result);						
					String scode=json.getString("scode");
					String msg=json.getString("smsg");
					// An scode of -1 carries a server message to toast, and 0 carries data. Any
					// other code, or malformed JSON, only ends the pull.
					if (scode.equals("-1")) {
						showToast(msg);				
						mPullRefreshListView.onRefreshComplete();
					}else if (scode.equals("0")) {
						JSONObject jsonData=json.getJSONObject("data");
						JSONArray array=jsonData.getJSONArray("data");
						// The groups sit in a nested array: data, then data again inside it.
						List<MeterModelBo> floorList=gson.fromJson(array.toString(),new TypeToken<List<MeterModelBo>>() {}.getType());
						System.out.println("******************rentList soze"+floorList.size());
						// Results go through mHandler rather than being applied here, so all list
						// updates run in one place.
						if(flag==FLESH_FLAG){
							Message msgs=new Message();
							msgs.obj=floorList;
							msgs.what=FLESH_FLAG;
							mHandler.sendMessage(msgs);
						}else if (flag==LOAD_MORE_FLAG) {
							Message msgs=new Message();
							msgs.obj=floorList;
							msgs.what=LOAD_MORE_FLAG;
							mHandler.sendMessage(msgs);
						}
					}else {
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					mPullRefreshListView.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				powerFeeListHeader.setVisibility(View.GONE);
				// Only a failed load-more needs to roll back pageNo. A failed refresh keeps
				// whatever cached rows are already shown.
				if (flag==LOAD_MORE_FLAG) {
					Message msgs=new Message();
					msgs.what=LOAD_LACAL_DATA;
					mHandler.sendMessage(msgs);
				}
			}
		});						
	}
	/**
	 * 发起抄表请求
	 * @param httpMetalModelList
	 */
	private void powerMetalReading(List<HttpPowerMetal> httpMetalModelList) {
		// Sends all collected readings as one JSON array in jsonParam, using the shared http field
		// created in initVar.
		url="https://server.example/ehome/appmeter/powerMeter.shtml";
		RequestParams params = new RequestParams();					
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", gson.toJson(httpMetalModelList));
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (getActivity()!=null) {
					// The dialog is created only when an activity is attached; dismissDialog copes
					// with it being absent.
					mProgressDialog=ProgressDialog.show(getActivity(), "请稍后","正在抄表");					
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json=new JSONObject(responseInfo.result);						
					String scode=json.getString("scode");
					String msg=json.getString("smsg");
					if (scode.equals("-1")) {
						showToast(msg);				
					}else if (scode.equals("0")) {
						// After a successful submit the list is reloaded from page 1. The server's
						// data then replaces both the list and the database cache.
						showToast("抄表成功");
						//刷新列表
						requestRoomData(FLESH_FLAG);
					}
				} catch (JSONException e) {			
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...."+msg);
				showToast("访问网络失败,"+msg);
				dismissDialog();
			}
		});
	}
	/**
	 * 关闭对话框
	 */
	private void dismissDialog(){
		// Checks for null because onStart may have run without an activity, and checks isShowing
		// because success and failure both call this.
		if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}		
	}
	/**
	 * 弹出提示
	 * @param s
	 */
	private void showToast(String s) {
		if (getActivity()!=null) {
			Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();			
		}		
	}
}
