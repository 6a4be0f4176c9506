/*
 * Fetches the floors of the building whose id is stored under buildingID in preferences and lists
 * each floor with its room count. onCreateView binds the views and starts requestFloor right away.
 * On success the callback hides the loading header, decodes the nested data array into FloorModel
 * objects, and installs PowerFloorAdapter. It also adds an item click handler that opens
 * PowerReadListActivity with the tapped floor number. A failed request shows an error tip instead
 * of the list.
 */
package com.zallario.ehome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.room.PowerReadListActivity;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.FloorModel;
import com.zallario.ehome.utils.LogUtils;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerReaderFloorFragment extends Fragment {
	private ListView floorListView;
	private LinearLayout topLayout;
	private TextView tipText;
	
	private PowerFloorAdapter floorAdapter;
	private HttpUtils http;
	private Gson gson;
	private String buildingId;
	private String url;	
	/**
	 * Set by the success callback and read by the click handler, so a list position indexes this
	 * list directly.
	 */
	private List<FloorModel> floorList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_water_reder_floor_list, container, false);
		//初始化
		http = new HttpUtils();
		gson = new Gson();
		if (getActivity()!=null) {
			// buildingId stays null when no activity is attached; putOpt then leaves it out of the
			// request JSON.
			buildingId=PreferencesUtils.getString(getActivity(), "buildingID");	
		}
		floorListView=(ListView) rootView.findViewById(R.id.ls_water_reader_floor_list);
		topLayout=(LinearLayout) rootView.findViewById(R.id.linlayout_water_floorlist_head);
		tipText=(TextView) rootView.findViewById(R.id.tvw_water_reading_floorlist_tip);
		//加载服务器数据
		requestFloor();
		return rootView;
	}		
	/**
	 * 查询已发布房间
	 */
	private void requestFloor() {
		url = "https://server.example/ehome/appbuilding/floor.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Shows the loading header and hides any earlier error tip. Both onSuccess and
				// onFailure hide the header again.
				topLayout.setVisibility(View.VISIBLE);
				tipText.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("-------------已发布房间"+responseInfo.result);
				topLayout.setVisibility(View.GONE);
				tipText.setVisibility(View.GONE);
				try {
					JSONObject json=new JSONObject(responseInfo.result);						
					String scode=json.getString("scode");
					// Only checks that smsg exists; a response without it throws and is treated as
					// malformed.
					json.getString("smsg");
					// Only scode 0 is handled. Any other code, or malformed JSON, leaves the list
					// unchanged and shows no message.
					if (scode.equals("0")) {
						JSONObject jsonResponse=json.getJSONObject("data");
						JSONArray array=jsonResponse.getJSONArray("data");
						floorList=gson.fromJson(array.toString(),new TypeToken<List<FloorModel>>() {}.getType());
						// The adapter and click listener are set only when an activity is
						// attached, because both need it as their context.
						if (getActivity()!=null) {
							floorAdapter=new PowerFloorAdapter(getActivity(), floorList);	
							floorListView.setAdapter(floorAdapter);	
							//点击进入抄电表列表页面
							floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
									Intent intent=new Intent(getActivity(), PowerReadListActivity.class);
									// The floor number is passed as a string extra under the key
									// floor; for example, floor 3 becomes "3".
									intent.putExtra("floor", floorList.get(position).getFloor()+"");
									startActivity(intent);
								}
							});
						}						
					}
				} catch (JSONException e) {
					
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				topLayout.setVisibility(View.GONE);
				// The tip replaces the loading header so the user sees why the list is empty.
				tipText.setVisibility(View.VISIBLE);
				tipText.setText("抱歉，连接服务器失败了");
			}
		});
	}
	/**
	 * 弹出提示
	 * @param s
	 */
	private void showToast(String s){
		if (getActivity()!=null) {
			Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
		}		
	}
	/**
	 * 适配器
	 */
	class PowerFloorAdapter extends BaseAdapter {

		private Activity activity;
		private List<FloorModel> floorList;

		public PowerFloorAdapter(Activity activity, List<FloorModel> floorList) {
			this.activity = activity;
			// Keeps the given list reference, so the fragment's floorList and this adapter see the
			// same items.
			this.floorList = floorList;
		}

		@Override
		public int getCount() {
			return floorList.size();
		}

		@Override
		public Object getItem(int position) {
			return floorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			View view=LayoutInflater.from(activity).inflate(R.layout.item_power_read_floor_list, null);
			TextView floorText=(TextView) view.findViewById(R.id.tvw_published_room_floor);
			TextView roomsText=(TextView) view.findViewById(R.id.tvw_item_water_rooms);
			// For floor 3 with 5 houses, the row reads "3楼" and "房间数:  5".
			floorText.setText(floorList.get(position).getFloor()+"楼");
			roomsText.setText("房间数:  "+floorList.get(position).getHouseCount());
			return view;
		}
	}
}
