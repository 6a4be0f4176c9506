/*
 * Lists the floors of the current building and, for the selected floor, its rooms with their
 * tenants; tapping a room opens the check-in screen for it. onCreate builds the views and calls
 * requestFloor, which fetches the floors for the building id stored under the preference key
 * "buildingID". When that succeeds, the first floor is highlighted and requestRoomDetail loads its
 * rooms. Tapping a floor reloads the rooms, and choosing a building in the action bar stores the
 * new id and runs requestFloor again. Both requests share the http client, url and buildingId
 * fields, and the click listeners read floorList and houseList when tapped, so they always index
 * the latest response.
 */
package com.zallario.ehome.activity.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.DialogListAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.FloorModel;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.model.MeterModel;
import com.zallario.ehome.utils.LogUtils;
import com.zallario.ehome.utils.PoupWindowUtil;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交租租客(房间信息管理)
 * 
 */
public class RentManagerActivity extends BaseActivity {

	private ListView floorListView;
	/**
	 * Replaced by each successful floor response; the floor click listener reads this field at tap
	 * time, not a captured copy.
	 */
	private List<FloorModel> floorList;
	private Gson gson;
	private HttpUtils http;
	private String url;
	private FloorAdapter floorAdapter;
	private DetailAdapter detailAdapter;
	private ListView detailListView;
	/**
	 * Replaced by each successful room response and read by the room click listener to choose the
	 * house passed on.
	 */
	private List<HouseModel> houseList;
	/**
	 * Building id as a string, as stored in preferences; sent as the buildingId value of jsonParam
	 * in both requests and rewritten when the user switches building.
	 */
	private String buildingId;
	
	/** 楼栋名 */
	private String buildingName;
	/** 楼栋名单 */
	private List<String> buildingNameList;
	/** 楼栋 */
	private List<Building> dbbuildList;
	
	/** 选择楼盘 */
	private TextView buildingNameText;
	/** 添加按钮 隐藏*/
	private Button addRoomButt;
	/** 切换楼栋 */
	private ImageButton changeBuildingButt;
	private LinearLayout topLayout;
	private LinearLayout houseTopLayout;
	private PopupWindow popupWindow;
	private DbUtils db;
	private PopupWindow changeBuildingPoup;
	private PoupWindowUtil mywindow;
	private ActionBar actionbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_manager);		
		// initVar must run before setActionBar, because setActionBar puts buildingName into the
		// title view.
		initVar();
		setActionBar();
		topLayout = (LinearLayout) findViewById(R.id.linlayout_water_floorlist_head);
		houseTopLayout = (LinearLayout) findViewById(R.id.linlayout_water_houselist_head);
		floorListView = (ListView) findViewById(R.id.ls_room_manager_floor);
		detailListView = (ListView) findViewById(R.id.ls_room_manager_detail);
		addRoomButt = (Button) findViewById(R.id.butt_roommanager_add);
		// The button is hidden, but its listener is still attached, so making it visible is enough
		// to reach AddRoomActivity.
		addRoomButt.setVisibility(View.GONE);
		addRoomButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				Intent intent = new Intent(getApplicationContext(), AddRoomActivity.class);
				startActivity(intent);				
			}
		});
		
		// First load; the room list is filled only after the floor response arrives.
		requestFloor();
	}

	private void initVar(){
		http = new HttpUtils();
		gson = new Gson();		
		// Null if no building was ever chosen; the lookup below is then skipped, buildingName
		// stays null, and putOpt ignores the null value, so the requests send "{}" as jsonParam.
		buildingId = PreferencesUtils.getString(this, "buildingID");
		db = DbUtils.create(this);
		try {
			// A DbException here is only logged and the rest of the setup continues.
			db.createTableIfNotExist(MeterModel.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (buildingId != null) {
			try {
				// This local list shadows the dbbuildList field, so the field stays unset until
				// the building switcher is opened. A non-numeric stored id throws
				// NumberFormatException, which is caught and leaves buildingName null.
				List<Building> dbbuildList = db.findAll(Selector.from(Building.class).where("buildingId", "=",Integer.parseInt(buildingId)));
				if (dbbuildList.size()>0) {
					// Only the first matching row gives the title.
					buildingName = dbbuildList.get(0).getName();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_roomlist, null);
		buildingNameText = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		buildingNameText.setText(buildingName);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				jumpToMain();
			}
		});
		changeBuildingButt = (ImageButton) actionbarLayout.findViewById(R.id.butt_change_building);		
		changeBuildingButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					// The buildings are re-read on every open so the popup matches the database.
					// If the read fails, the previous list is kept.
					dbbuildList = db.findAll(Building.class);
				} catch (DbException e) {
					e.printStackTrace();
				}				
				buildingNameList = getBuildingNameList(dbbuildList);

				mywindow = new PoupWindowUtil();
		        mywindow.setItems(buildingNameList);
		        changeBuildingPoup = mywindow.getSelectPoup(RentManagerActivity.this, new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		            	changeBuildingPoup.dismiss();
		            	// One index picks both the name and the Building, which relies on
		            	// getBuildingNameList keeping the order of dbbuildList.
		            	buildingName = buildingNameList.get(mywindow.getCurrentPosition());
			        	buildingNameText.setText(buildingName);
			        	buildingId = dbbuildList.get(mywindow.getCurrentPosition()).getBuildingId() + "";
			        	// Saving the id lets initVar restore this building on the next launch.
			        	PreferencesUtils.putString(getApplicationContext(), "buildingID", buildingId);
			        	
			        	// Reloads floors, and through them the rooms, for the new building.
			        	requestFloor();		            	
		            }
		        });
	            // Anchored to the bottom centre of the main layout.
	            changeBuildingPoup.showAtLocation(findViewById(R.id.relayout_room_manager_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	/**
	 * A list-based building picker that makes the same updates as the action bar switcher: title,
	 * stored id and a floor reload.
	 */
	private void showChangeBuildDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.view_dialog_select_build, null, true);
		final ListView buildingListView = (ListView) menuView.findViewById(R.id.ls_change_building);
		try {
			dbbuildList = db.findAll(Building.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Button cancelButt = (Button) menuView.findViewById(R.id.butt_select_cancel);
		cancelButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();				
			}
		});
		
		buildingNameList = getBuildingNameList(dbbuildList);
		buildingListView.setAdapter(new DialogListAdapter(buildingNameList, this));
		buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				buildingName = buildingNameList.get(position);
				buildingNameText.setText(buildingName);
				buildingId = dbbuildList.get(position).getBuildingId() + "";
				
				PreferencesUtils.putString(getApplicationContext(), "buildingID", buildingId);
				
				requestFloor();
			}
		});
		
		popupWindow = new SelectPoupWindow(RentManagerActivity.this, menuView);		
		popupWindow.showAtLocation(findViewById(R.id.relayout_room_manager_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);		
	}
	
	/**
	 * Never returns null: a null or empty input gives an empty list, and otherwise the names come
	 * out in the same order as the buildings.
	 */
	private List<String> getBuildingNameList(List<Building> dbbuildList) {
		List<String> buildingNameList = new ArrayList<String>();		
		if (dbbuildList == null || dbbuildList.size() <= 0) {
			return buildingNameList;
		}
		for (int i = 0; i < dbbuildList.size(); i++) {
			buildingNameList.add(dbbuildList.get(i).getName());
		}
		return buildingNameList;
	}
	
	/**
	 * Sends a GET with format=json and jsonParam such as {"buildingId":"12"}. It overwrites the
	 * shared url field before sending.
	 */
	private void requestFloor() {
		url = "https://ehome.example/ehome/appbuilding/floor.shtml";
		RequestParams params = new RequestParams();
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId); 	
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		params.addQueryStringParameter ("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		
		// Responses are cached for 2000 ms, up to five requests run at once, and the shared cookie
		// store carries the session.
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				// topLayout works as a loading indicator: it is shown here and hidden in both
				// onSuccess and onFailure.
				topLayout.setVisibility(View.VISIBLE);
			}
			 
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	LogUtils.i("-------------已发布房间" + responseInfo.result);
            	topLayout.setVisibility(View.GONE);
            	try {
    				JSONObject json = new JSONObject(responseInfo.result);
    				// A missing "scode" or "smsg" key throws JSONException, which the empty catch
    				// below swallows, so the previous list stays on screen.
    				String scode = json.getString("scode");
    				json.getString("smsg");
    				// Codes other than "0" leave the display unchanged.
    				if (scode.equals("-1")) {
    					
    				} else if(scode.equals("0")) {
    					JSONObject jsonData = json.getJSONObject("data");
    					// The floors sit in a nested array at data.data.
    					JSONArray jsonArray = jsonData.getJSONArray("data");
    					
    					floorList = gson.fromJson(jsonArray.toString(), new TypeToken<List<FloorModel>>() {}.getType());
    					
    					// A new adapter is made for each response instead of updating the old one.
    					floorAdapter = new FloorAdapter(getApplicationContext(), floorList);
    					floorListView.setAdapter(floorAdapter);
    					// Highlights the first floor to match the automatic room load for floor 0
    					// below.
    					floorAdapter.setSelectItemPosition(0);
    					floorAdapter.notifyDataSetChanged();
    					floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    						@Override
    						public void onItemClick(AdapterView<?> parent,
    								View view, int position, long id) {
    							floorAdapter.setSelectItemPosition(position);
    							floorAdapter.notifyDataSetChanged();
    							
    							// Loads the rooms of the tapped floor's number, not its list
    							// position.
    							requestRoomDetail(floorList.get(position).getFloor());
    						}
    					});
    					// a building may have no floors yet
    					if (!floorList.isEmpty()) {
    						requestRoomDetail(floorList.get(0).getFloor());
    					}
    				}
    			} catch (JSONException e) {
    				
    			}            
            }
 
            @Override
            public void onFailure(HttpException error, String msg) {
            	topLayout.setVisibility(View.GONE);
            }
    	});	
	}
	
	/**
	 * Sends jsonParam such as {"buildingId":"12","floor":3}. When floors are tapped quickly,
	 * whichever success callback runs last decides houseList.
	 */
	private void requestRoomDetail(int floor) {
		url = "https://ehome.example/ehome/apphouse/houseList.shtml";
		RequestParams params = new RequestParams();
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId); 	
			jsonObject.putOpt("floor", floor);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		params.addQueryStringParameter ("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				houseTopLayout.setVisibility(View.VISIBLE);
			}
			 
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	LogUtils.i("-------------已发布房间" + responseInfo.result);
            	// houseTopLayout acts as the room list's loading indicator, shown in onStart and
            	// hidden here and in onFailure.
            	houseTopLayout.setVisibility(View.GONE);
            	try {
    				JSONObject json = new JSONObject(responseInfo.result);
    				String scode = json.getString("scode");
    				json.getString("smsg");
    				if (scode.equals("-1")) {
    					
    				} else if(scode.equals("0")) {
    					JSONObject jsonData = json.getJSONObject("data");
    					// The rooms use the same nested data.data layout as the floor response.
    					JSONArray jsonArray = jsonData.getJSONArray("data");
    					
    					houseList = gson.fromJson(jsonArray.toString(), new TypeToken<List<HouseModel>>() {}.getType());
    					
    					detailAdapter = new DetailAdapter(getApplicationContext(), houseList);
    					detailListView.setAdapter(detailAdapter);
    					detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    						@Override
    						public void onItemClick(AdapterView<?> parent,
    								View view, int position, long id) {
    							Intent intent = new Intent(getApplicationContext(), TanantCheckInActivity.class);
    							Bundle mBundle = new Bundle();
    							// The house is passed by serialization, so the receiving activity
    							// gets its own copy, read under the key "house".
    							mBundle.putSerializable("house", houseList.get(position));
    							intent.putExtras(mBundle);
    							startActivity(intent);
    						}
    					});
    				}
    			} catch (JSONException e) {
    				
    			}            
            }
 
            @Override
            public void onFailure(HttpException error, String msg) {
            	houseTopLayout.setVisibility(View.GONE);
            }
    	});	
	}
	
	/**
	 * Adapter for the floor column; it highlights the row at selectItemPosition.
	 */
	class FloorAdapter extends BaseAdapter {

		private Context context;
		private List<FloorModel> floorList;
		
		/**
		 * -1 matches no row, so nothing is highlighted until setSelectItemPosition is called.
		 */
		private int selectItemPosition=-1;
		
		
		public FloorAdapter(Context context, List<FloorModel> floorList) {
			super();
			this.context = context;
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
			return position;
		}
		
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so the highlight styling
			// is applied again on each redraw.
			View view = LayoutInflater.from(context).inflate(R.layout.item_room_manager_left, null);
			TextView floorText = (TextView) view.findViewById(R.id.tvw_itemr_room_left_floor);
			// Floor 3 is shown as "3楼".
			floorText.setText(floorList.get(position).getFloor() + "楼");
			// The selected row gets the pressed background and white text, and every other row
			// gets the default background and black text.
			if (position == selectItemPosition) {
				view.setBackgroundResource(R.drawable.img_item_floor_press_bg);
				floorText.setTextColor(context.getResources().getColor(R.color.bg_color_white));
			} else {
				view.setBackgroundResource(R.drawable.img_liveservice_gas);
				floorText.setTextColor(context.getResources().getColor(R.color.text_color_black));
			}
			
			return view;
		}
		
		public int getSelectItemPosition() {
			return selectItemPosition;
		}

		public void setSelectItemPosition(int selectItemPosition) {
			this.selectItemPosition = selectItemPosition;
		}
	}
	
	/**
	 * Adapter for the room list; each row shows room code, layout and tenant.
	 */
	class DetailAdapter extends BaseAdapter {

		private Context context;
		private List<HouseModel> houseList;
		
		
		public DetailAdapter(Context context, List<HouseModel> houseList) {
			super();
			this.context = context;
			this.houseList = houseList;
		}
		
		@Override
		public int getCount() {			
			return houseList.size();
		}
		
		@Override
		public Object getItem(int position) {			
			return houseList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Like FloorAdapter, it inflates a new row each time instead of reusing convertView.
			View view = LayoutInflater.from(context).inflate(R.layout.item_room_manager_detail, null);
			TextView codeText = (TextView) view.findViewById(R.id.tvw_item_room_code);
			TextView apartText = (TextView) view.findViewById(R.id.tvw_item_room_apart);
			TextView tanantText = (TextView) view.findViewById(R.id.tvw_item_room_tanant);
						
			// server values are escaped before being put into the HTML markup
			String code = "<font color='red'>" + TextUtils.htmlEncode(String.valueOf(houseList.get(position).getCode())) + "</font>";
			// For code 101 the markup is <font color='red'>101</font>, shown in red.
			// String.valueOf turns whatever getCode returns into text first.
			codeText.setText(Html.fromHtml(code));
			apartText.setText("户型: " + houseList.get(position).getSizeDisplay());
			// A null renter means the room is vacant, so the row shows a prompt to check a tenant
			// in.
			if (houseList.get(position).getRenterName() != null) {
				String tanant = "租客: <font color='red'>" + TextUtils.htmlEncode(houseList.get(position).getRenterName()) + "</font>";
				tanantText.setText(Html.fromHtml(tanant));
			} else {
				tanantText.setText("请办理入住");
			}
			
			
			return view;
		}
	}
	
	/**
	 * Finishes the other activities tracked by SysApplication, starts MainActivity and then
	 * finishes this one, so Back does not return here.
	 */
	private void jumpToMain() {
		SysApplication.getInstance().finishOther();
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

}
