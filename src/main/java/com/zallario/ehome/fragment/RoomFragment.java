/*
 * Builds the landlord's room tab: a grid of eight function tiles plus a header with the current
 * building's name and four live counters. On view creation it reads the saved "buildingID"
 * preference, looks up that building's name in the local database and, if an id exists, fetches
 * the counters from the server. Every tile tap first sends a login-check request, and only its
 * callback opens the matching screen. Both requests share one HttpUtils, the url field and
 * NetworkTool.cookieStore, so the server sees the same session cookies for both.
 */
package com.zallario.ehome.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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
import com.zallario.ehome.activity.LoginActivity;
import com.zallario.ehome.activity.room.AddBuildingActivity;
import com.zallario.ehome.activity.room.BuildingListActivity;
import com.zallario.ehome.activity.room.ChargeListActivity;
import com.zallario.ehome.activity.room.HydroElectricManagerActivity;
import com.zallario.ehome.activity.room.PublishedRoomListActivity;
import com.zallario.ehome.activity.room.RentManagerActivity;
import com.zallario.ehome.activity.room.RentedRoomActivity;
import com.zallario.ehome.activity.room.RoomManagerActivity;
import com.zallario.ehome.activity.room.RoomNubQueryActivity;
import com.zallario.ehome.activity.room.SetFeeActivity;
import com.zallario.ehome.adapter.RoomGridAdapter;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.utils.LogUtils;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomFragment extends Fragment {

	private GridView roomManagerGrid;
	
	/**
	 * Parallel to iconName: index i is grid position i and must match the case numbers in
	 * checkLogin's switch, so reordering one array means reordering the other and the switch.
	 */
	private int[] icon = new int[] { R.drawable.img_main_addbuilding,R.drawable.img_main_roomlist, R.drawable.img_main_checkin,
			R.drawable.img_main_checkout, R.drawable.img_main_record,
			R.drawable.img_main_charge ,R.drawable.img_room_main_notpublish,R.drawable.img_room_main_published};
	private String[] iconName = { "\u0368我的大楼", "房间管理", "租客管理", "退房", "抄表", "收租",
			"发布房源","已发布房源" };
	
	private SimpleAdapter mAdapter;
	
	private TextView buildingNameText;
	private TextView rentedText;
	private TextView notRentedText;
	private TextView rentRoomNubsText;
	private TextView notRentedRoomNubsText;
	
	private HttpUtils http;
	private String url;
	private String buildingId;
	private String buildingName;
	private DbUtils db;

	private ProgressDialog mProgressDialog;
	
	private List<Map<String, Object>> roomFunctionList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_room, container, false);
		buildingNameText = (TextView) rootView.findViewById(R.id.tvw_room_fragment_building_name);
		rentedText = (TextView) rootView.findViewById(R.id.tvw_room_main_top_rented);
		notRentedText = (TextView) rootView.findViewById(R.id.tvw_room_main_top_notrented);
		rentRoomNubsText = (TextView) rootView.findViewById(R.id.tvw_room_nubs_rented);
		notRentedRoomNubsText = (TextView) rootView.findViewById(R.id.tvw_room_nubs_notrented);
		http=new HttpUtils();
		
		if (getActivity() != null) {
			// A null id means no building has been chosen yet, so the name lookup and the
			// statistics request below are both skipped.
			buildingId = PreferencesUtils.getString(getActivity(),
					"buildingID");
			db = DbUtils.create(getActivity());
			if (buildingId != null) {
				try {
					// Only the first matching row is used; a stored id that is not an integer
					// throws NumberFormatException, which is caught, leaving the header text as
					// the layout sets it.
					List<Building> dbbuildList = db
							.findAll(Selector
									.from(Building.class)
									.where("buildingId",
											"=",
											Integer.parseInt(buildingId)));
					// An empty result leaves the header text as the layout sets it.
					if (dbbuildList.size() > 0) {
						buildingName = dbbuildList.get(0).getName();
						buildingNameText.setText(buildingName);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		
		roomManagerGrid =  (GridView) rootView.findViewById(R.id.grid_main_room);
		RoomGridAdapter roomAdapter = new RoomGridAdapter(getActivity(),iconName,icon);
		roomManagerGrid.setAdapter(roomAdapter);
		roomManagerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// Navigation happens asynchronously in checkLogin's callback, not here, so nothing
				// opens if the check request fails.
				checkLogin(position);
			}
		});
		
		if (buildingId != null) {
			requestBuildingStatistics();
		}
		return rootView;
	}
	
	/**
	 * 为GridView提供数据源
	 */
	public List<Map<String, Object>> getData() {
		// The list is created on first call; each entry maps "image" to icon[i] and "text" to
		// iconName[i].
		if (roomFunctionList == null) {
			roomFunctionList = new ArrayList<Map<String, Object>>();
		}
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("text", iconName[i]);
			roomFunctionList.add(map);
		}
		return roomFunctionList;
	}
	
	/**
	 * 大楼实时统计
	 */
	private void requestBuildingStatistics() {
		// The shared url field is overwritten by every request method.
		url = "https://api.example/ehome/appbuilding/statistics.shtml";
		RequestParams params = new RequestParams();
		// The id travels as a JSON string inside the jsonParam query parameter, e.g. id "12" gives
		// jsonParam={"buildingId":"12"} alongside format=json.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.i("大楼统计信息 url----" + getRequestUrl());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("大楼统计信息 ----" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// getString throws if "scode" or "smsg" is missing, ending parsing in
							// the catch; the smsg value itself is discarded.
							String scode = json.getString("scode");
							json.getString("smsg");
							// Only scode "0" updates the header; "-1" and any other code leave the
							// counters as they were.
							if (scode.equals("-1")) {
							} else if (scode.equals("0")) {
								// Field mapping: confBill to rentedText, collectRent to
								// notRentedText, rentHouse to rentRoomNubsText, notRentHouse to
								// notRentedRoomNubsText; getInt throws if a value is not numeric,
								// which skips all four updates.
								int rentedStr = json.getJSONObject("data")
										.getInt("confBill");
								int notRentedStr = json.getJSONObject("data")
										.getInt("collectRent");
								int rentedNubStr = json.getJSONObject("data")
										.getInt("rentHouse");
								int notRentedNubsStr = json
										.getJSONObject("data").getInt(
												"notRentHouse");
								rentedText.setText(rentedStr + "");
								notRentedText.setText(notRentedStr + "");
								rentRoomNubsText.setText(rentedNubStr + "");
								notRentedRoomNubsText
										.setText(notRentedNubsStr + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure is only printed; the counters keep their previous text.
						System.out.println("failure...." + msg);
					}
				});
	}

	/**
	 * 权限拦截
	 * 
	 * @param position
	 */
	private void checkLogin(final int position) {
		// position is final so the anonymous callback can read it when the response arrives.
		url = "https://api.example/ehome/appchecklogin/check.shtml";
		RequestParams params = new RequestParams();
		http.configCurrentHttpCacheExpiry(1000);
		params.addQueryStringParameter("format", "json");
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The dialog is created only while attached; otherwise mProgressDialog
						// stays null or stale and dismissDialog's checks keep that harmless.
						if (getActivity() != null) {
							mProgressDialog = ProgressDialog.show(
									getActivity(), "请稍后", "正在加载");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissing before parsing means the dialog closes even when the response
						// is not valid JSON.
						dismissDialog();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							json.getString("smsg");
							if (scode.equals("0")) {// 已登录
								// A logged-in user without a saved building is sent to add one
								// whatever tile was tapped.
								if(getActivity() != null&&PreferencesUtils.getString(getActivity(),"buildingID")==null){
									Toast.makeText(getActivity(), "您还没有楼房，请先建楼", Toast.LENGTH_SHORT).show();
									jumpToAddBuilding();
								}else{
									// Cases 0–7 follow the icon/iconName order; a position outside
									// that range does nothing.
									switch (position) {
									case 0:
										jumpToBuildingList();
										break;
									case 1:
										jumpToAllRoom();
										break;
									case 2:
										jumpToCheckIn();
										break;
									case 3:
										jumpToChoutOut();
										break;
									case 4:
										jumpToHydroList();
										break;
									case 5:
										jumpToBillList();
										break;
									case 6:
										jumpRoomInfoQuery();
										break;
									case 7:
										jumpRoomPublishedList();
										break;
									}
								}
							} else {
								// Any scode other than "0" is treated as not logged in and opens
								// the login screen.
								if (getActivity() != null) {
									showToast("你还未登录，请先登录");
									Intent intent = new Intent(getActivity(), LoginActivity.class);
									getActivity().startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure shows a toast and closes the dialog without navigating.
						showToast("网络连接异常..");
						dismissDialog();
					}
				});
	}

	/**
	 * 跳转--大楼添加
	 */
	private void jumpToAddBuilding() {
		// Every jump method checks getActivity because it runs from a network callback that may
		// arrive after the fragment is detached.
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(), AddBuildingActivity.class); // 跳转到大楼activity
			getActivity().startActivity(intent);
		}
	}
	/**
	 * 跳转--大楼列表
	 */
	private void jumpToBuildingList() {
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(), BuildingListActivity.class); // 跳转到大楼activity
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 跳转--所有房间
	 */
	private void jumpToAllRoom() {
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(), RoomManagerActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 跳转--入住
	 */
	private void jumpToCheckIn() {
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(), RentManagerActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 跳转--设置
	 */
	private void jumpToSetFee() {
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(), SetFeeActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 跳转--退房
	 */
	private void jumpToChoutOut() {
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(), RentedRoomActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 跳转--抄表
	 */
	private void jumpToHydroList() {
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(),
					HydroElectricManagerActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 跳转--收租
	 */
	private void jumpToBillList() {
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(),
					ChargeListActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 跳转--房间信息查询
	 */
	private void jumpRoomInfoQuery() {
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(),
					RoomNubQueryActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 跳转--已发布房源
	 */
	private void jumpRoomPublishedList() {
		if(getActivity()!=null){
			Intent intent = new Intent(getActivity(),
					PublishedRoomListActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	private void showToast(String s) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Guards both a dialog never created and one already dismissed.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the analytics service records this page's
		// visible time.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
