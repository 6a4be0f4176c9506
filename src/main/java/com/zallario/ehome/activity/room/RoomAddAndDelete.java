/*
 * Shows the rooms of the current building as two lists: floors on the left, and the houses of the
 * selected floor on the right, with a toggle that turns every house row into a delete target.
 * onCreate loads the saved building id, then requestFloor fetches the floors over HTTP GET and, on
 * success, selects floor 0 and calls requestRoomDetail for it. Tapping another floor repeats that
 * call for the tapped floor. Both lists are rebuilt from Gson-parsed responses whose scode is "0".
 * A delete goes through a confirmation dialog to deleteRoom, which on success refetches the floor
 * still selected in FloorAdapter; isDeleteModeList is shared with DetailAdapter and holds the
 * per-row delete flags.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间管理界面
 */
public class RoomAddAndDelete extends BaseActivity{

	private ActionBar actionbar;
	private TextView actionbarTitle;
	private TextView buildingNameText;
	private ListView floorListView,detailListView;
	private PopupWindow popupWindow;
	/**
	 * buildingId is the string form of an integer building id read from preferences under
	 * "buildingID", and it is sent with every floor and house request.
	 */
	private String buildingId,buildingName;
	/**
	 * Each request method overwrites url with its own endpoint just before sending, so the field
	 * only reflects the last request started.
	 */
	private String url;
	private HttpUtils http;
	private Gson gson;
	private List<FloorModel> floorList;
	private List<HouseModel> houseList;
	private FloorAdapter floorAdapter;
	private DetailAdapter detailAdapter;
	/**
	 * Holds one flag per house row and is passed by reference to DetailAdapter, so changing
	 * entries here changes what the adapter draws on its next refresh.
	 */
	private List<Boolean> isDeleteModeList;
	/**
	 * isDeleteState tracks whether the delete toggle in the action bar is on, and it decides
	 * whether the next tap sets all flags to true or to false.
	 */
	private boolean isDeleteState;

	private TextView deleteText;

	private List<Building> dbbuildList;
	private DbUtils db;
	private List<String> buildingNameList;
	private ImageButton changeBuildingButt;
	private Button addRoomButt;
	private LinearLayout topLayout,houseTopLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_manager);
		// initVar must run before requestFloor, because it creates http and gson and loads
		// buildingId, which the request uses.
		initVar();
		setActionBar();
		topLayout = (LinearLayout)findViewById(R.id.linlayout_water_floorlist_head);
		houseTopLayout = (LinearLayout)findViewById(R.id.linlayout_water_houselist_head);
		floorListView = (ListView)findViewById(R.id.ls_room_manager_floor);
		detailListView = (ListView)findViewById(R.id.ls_room_manager_detail);
		
		//添加房间按钮事件
		addRoomButt = (Button)findViewById(R.id.butt_roommanager_add);
		addRoomButt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),AddRoomActivity.class);
				startActivity(intent);
			}
		});
		
		// The first floor request uses whatever building id was saved, so the screen opens on the
		// last building chosen.
		requestFloor();
	}
	/**
	 * 初始化变量
	 */
	private void initVar(){
		http = new HttpUtils();
		gson = new Gson();		
		buildingId = PreferencesUtils.getString(RoomAddAndDelete.this, "buildingID");
		isDeleteModeList = new ArrayList<Boolean>();
		//初始化数据库
		db = DbUtils.create(RoomAddAndDelete.this);
		try {
			// A failure to create the MeterModel table is only printed, and the screen goes on
			// loading.
			db.createTableIfNotExist(MeterModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The building name is looked up only when an id was saved; if none was, buildingName
		// stays null.
		if(buildingId!=null){
			try {
				// This local list hides the dbbuildList field, so the field is left unchanged; a
				// non-numeric id throws NumberFormatException, which is caught and leaves
				// buildingName null.
				List<Building> dbbuildList = db.findAll(Selector.from(Building.class).where("buildingId", "=", Integer.parseInt(buildingId)));
				if(dbbuildList.size()>0)
					buildingName = dbbuildList.get(0).getName();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 伪ActionBar
	 */
	private void setActionBar(){
		actionbar = getSupportActionBar();
		// Inflating with a null parent means the layout params of the custom bar come from
		// setCustomView rather than from a container.
		View actionbarLayout = LayoutInflater.from(RoomAddAndDelete.this).inflate(R.layout.actionbar_building_list, null);
		actionbarTitle = (TextView)actionbarLayout.findViewById(R.id.tvw_title);

		LinearLayout bakeLayout = (LinearLayout)actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//删除文本
		deleteText = (TextView)actionbarLayout.findViewById(R.id.text_building_delete);
		deleteText.setText("删除房间");
		deleteText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The toggle does nothing until a house list has loaded, because detailAdapter is
				// only created in requestRoomDetail.
				if(detailAdapter == null)
					return;
				isDeleteState = !isDeleteState;
				if(isDeleteState){
					//进入删除状态
					deleteText.setText("完成");
					// Every row switches at once: with three house rows the flags become true,
					// true, true and all three show the delete icon after notifyDataSetChanged.
					for(int i=0;i<isDeleteModeList.size();i++){
						isDeleteModeList.set(i, true);
					}
				}
				else{
					deleteText.setText("删除房间");
					for(int i=0;i<isDeleteModeList.size();i++){
						isDeleteModeList.set(i, false);
					}
				}
				detailAdapter.notifyDataSetChanged();
			}
		});
		// Showing only the custom view hides the default title and home items, so the inflated
		// layout is the whole bar.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	/**
	 * 弹出切换楼盘对话框
	 */
	private void showChangeBuildDialog(){
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = layoutInflater.inflate(R.layout.view_dialog_select_build, null, true);
		ListView buildingListView = (ListView)menuView.findViewById(R.id.ls_change_building);
		try {
			// If the query fails, dbbuildList keeps its previous value, which may still be null.
			dbbuildList= db.findAll(Building.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Button cancelButt = (Button)menuView.findViewById(R.id.butt_select_cancel);
		cancelButt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		// The names are built in the same order as dbbuildList, so a tapped position indexes both
		// lists.
		buildingNameList = getBuildingNameList(dbbuildList);
		buildingListView.setAdapter(new DialogListAdapter(buildingNameList, RoomAddAndDelete.this));
		buildingListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				popupWindow.dismiss();
				// The building picked by position is written to preferences so later screens and
				// the next launch use it, then the floor list is fetched again for the new id.
				buildingName = buildingNameList.get(position);
				buildingNameText.setText(buildingName);
				buildingId = dbbuildList.get(position).getBuildingId()+"";
				PreferencesUtils.putString(getApplicationContext(), "buildingID", buildingId);
				requestFloor();
			}
		});
		
		popupWindow = new SelectPoupWindow(RoomAddAndDelete.this, menuView);
		// The popup is anchored to the bottom centre of the main layout with no offset.
		popupWindow.showAtLocation(findViewById(R.id.relayout_room_manager_main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
	}
	
	/**
	 * 获取楼盘名称 
	 * @param dbbuildList
	 */
	private List<String> getBuildingNameList(List<Building> dbbuildList){
		// The method always returns a list and never null; a null or empty input gives an empty
		// list.
		List<String> buildingNameList = new ArrayList<String>();
		if(dbbuildList!=null&&dbbuildList.size()>0){
			for(int i=0;i<dbbuildList.size();i++){
				buildingNameList.add(dbbuildList.get(i).getName());
			}
			return buildingNameList;
		}else{
			return buildingNameList;
		}
	}
	
	/**
	 * 发送请求获取楼层数据
	 */
	private void requestFloor(){
		url = "https://api.example/ehome/appbuilding/floor.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// Because putOpt ignores a null value, a missing building id leaves the buildingId key
			// out of the JSON sent to the server.
			jsonObject.putOpt("buildingId", buildingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format","json");
		// The server reads its arguments from one JSON string passed in the jsonParam query
		// parameter, beside format=json.
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// The HttpUtils instance is shared by all requests and reconfigured on every call;
		// attaching NetworkTool.cookieStore makes the request carry the cookies stored there.
		http.configCurrentHttpCacheExpiry(2000L);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				//显示楼层列表头部
				topLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("-------------已发布房间"+responseInfo.result);
				//隐藏楼层列表头部
				topLayout.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A missing scode or smsg key throws JSONException, which is swallowed below,
					// so nothing changes on screen.
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// An scode of "-1" is ignored here, and any code other than "0" leaves both
					// lists as they were.
					if (scode.equals("-1")) {
					}else if (scode.equals("0")) {
						// The floors sit two levels deep, in the data array inside the data
						// object.
						JSONArray array = json.getJSONObject("data").getJSONArray("data");
						floorList =gson.fromJson(array.toString(), new TypeToken<List<FloorModel>>() {}.getType());
						floorAdapter = new FloorAdapter(getApplicationContext(), floorList);
						floorListView.setAdapter(floorAdapter);
						//第一楼层数据被选中
						floorAdapter.setSelectItemPosition(0);
						// notifyDataSetInvalidated makes the ListView redraw every row, so the
						// selected background moves to the new position.
						floorAdapter.notifyDataSetInvalidated();
						floorListView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								floorAdapter.setSelectItemPosition(position);
								floorAdapter.notifyDataSetInvalidated();
								// The tapped floor's number, not its position, is sent to the
								// house request.
								requestRoomDetail(floorList.get(position).getFloor());
							}
						});
						//楼宇没有楼层时不请求房间列表
						if(floorList.size() > 0)
							requestRoomDetail(floorList.get(0).getFloor());
					}
				} catch (JSONException e) {
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				//隐藏楼层列表头部
				topLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 请求对应楼层的房间详细
	 * @param floor
	 */
	private void requestRoomDetail(int floor){
		url = "https://api.example/ehome/apphouse/houseList.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId);
			// The house request is keyed by both building id and floor number, so the same floor
			// number in another building gives different rooms.
			jsonObject.putOpt("floor", floor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format","json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000L);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				//显示房间列表头部
				houseTopLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("-------------已发布房间"+responseInfo.result);
				//隐藏房间列表头部
				houseTopLayout.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
					}else if (scode.equals("0")) {
						JSONArray array = json.getJSONObject("data").getJSONArray("data");
						houseList =gson.fromJson(array.toString(), new TypeToken<List<HouseModel>>() {}.getType());
						// One false flag is appended per house, so new rows open in normal mode;
						// DetailAdapter reads the flag at each row's position.
						for(int i=0;i<houseList.size();i++){
							isDeleteModeList.add(false);
						}
						// A new adapter replaces the old one on every load, so the list always
						// shows the latest response for the floor.
						detailAdapter = new DetailAdapter(getApplicationContext(), houseList, isDeleteModeList);
						detailListView.setAdapter(detailAdapter);
					}
				} catch (JSONException e) {
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				//隐藏房间列表头部
				houseTopLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 删除房间
	 */
	private void deleteRoom(String houseID){
		url = "https://api.example/ehome/apphouse/delete.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// Only the house id is sent; the server identifies the room by it alone.
			jsonObject.putOpt("houseId", houseID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format","json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000L);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-------------成功---" + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
						// With scode "-1" the server's smsg text is shown to the user as a long
						// toast.
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}else if (scode.equals("0")) {//请求成功刷新详细列表
						// The refresh uses the position saved in floorAdapter, so the house list
						// is reloaded for the floor still highlighted, not always floor 0.
						requestRoomDetail(floorList.get(floorAdapter.getSelectItemPosition()).getFloor());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...." + msg);
				// Any network failure shows the same short fixed message; the house list is not
				// refreshed.
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 显示删除对话框
	 */
	private void showDeleteDialog(final String houseId){
		// The house id is captured as final so the positive button's listener can pass it to
		// deleteRoom after the user confirms.
		Dialog alertDialog = new AlertDialog.Builder(this).  
		        setTitle("提示").  
		        setMessage("是否要删除该房间？").  
		        setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {  

		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
                        // Nothing is deleted until this button is pressed; the negative button
                        // only closes the dialog.
                        deleteRoom(houseId);
		            }  
		        }).  
		        setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {  

		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  

		            }  
		        }).  
		        create();  
		    alertDialog.show();  
	}
		
	
	/**
	 * Draws the floor column and marks one row as selected through selectItemPosition, which the
	 * activity reads back to know which floor to refresh.
	 */
	class FloorAdapter extends BaseAdapter{

		private Context context;
		private List<FloorModel> floorList;
		/**
		 * The value -1 means no row is selected, because no position can match it.
		 */
		private int selectItemPosition = -1;
		
		public FloorAdapter(Context context,List<FloorModel> floorList) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so no state
			// carries over between rows.
			View view = LayoutInflater.from(context).inflate(R.layout.item_room_manager_left, null);
			TextView floorText = (TextView)view.findViewById(R.id.tvw_itemr_room_left_floor);
			// The row label is the floor number followed by the floor suffix, for example floor 3
			// shows as "3楼".
			floorText.setText(floorList.get(position).getFloor()+ "楼");

			if (position == selectItemPosition) {
				view.setBackgroundResource(R.drawable.img_item_floor_press_bg);// 选择的第几个，就把第几个的背景改成选中的背景
			} else {
				view.setBackgroundResource(R.drawable.img_liveservice_gas);// 未选中的Item背景
			}
			
			return view;
		}
		
		public int getSelectItemPosition(){
			return selectItemPosition;
		}

		public void setSelectItemPosition(int selectItemPosition) {
			this.selectItemPosition = selectItemPosition;
		}
		
	}
	
	/**
	 * Draws one row per house and shows either a delete icon or an arrow, depending on the shared
	 * flag at the same position.
	 */
	class DetailAdapter extends BaseAdapter{
		private Context context;
		private List<HouseModel> houseList;
		/**
		 * This is the same list object the activity fills and toggles, so the adapter sees changes
		 * without being recreated.
		 */
		public List<Boolean> isDeleteModeList;
		
		public DetailAdapter(Context context,List<HouseModel> houseList,List<Boolean> isDeleteModeList) {
			this.context = context;
			this.houseList = houseList;
			this.isDeleteModeList = isDeleteModeList;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_room_manager_detail, null);
			TextView codeText = (TextView)view.findViewById(R.id.tvw_item_room_code);
			TextView apartText = (TextView)view.findViewById(R.id.tvw_item_room_apart);
			TextView tanantText = (TextView)view.findViewById(R.id.tvw_item_room_tanant);
			ImageView rightImg = (ImageView)view.findViewById(R.id.img_item_room_manager_right);
			ImageView deleteImg = (ImageView)view.findViewById(R.id.img_item_room_manager_delete);

			// The flag list must hold at least getCount entries, because the flag is read at the
			// row's own position.
			if(isDeleteModeList.get(position)){
				deleteImg.setVisibility(View.VISIBLE);
				rightImg.setVisibility(View.GONE);
			}else{
				deleteImg.setVisibility(View.GONE);
				rightImg.setVisibility(View.VISIBLE);
			}

			deleteImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id is turned into a string by concatenation, since the dialog and
					// deleteRoom take it as a String.
					final String houseId = houseList.get(position).getHouseId() + "";
					showDeleteDialog(houseId);
				}
			});
		
			// The room code is wrapped in a red font tag and rendered by Html.fromHtml, so it
			// shows in red instead of as raw markup.
			String code = "<font color='red'>"+houseList.get(position).getCode()+"</font>";
			codeText.setText(Html.fromHtml(code));
			
			apartText.setText("户型: "+houseList.get(position).getSizeDisplay());
			//显示租客 为空则没有租出
			if(houseList.get(position).getRenterName()!=null){
				String tanant = "租客: <font color='red'>"+houseList.get(position).getRenterName()+"</font>";
				tanantText.setText(Html.fromHtml(tanant));
			} 
			else{
				tanantText.setText("租客: 未出租");
			}
			return view;
		}
		
	}
	
	/**
	 * 跳转到首页
	 */
	private void jumpToMain(){
		// The activity is finished right after MainActivity is started, so going back does not
		// return to this screen.
		SysApplication.getInstance().finishOther();
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		this.finish();
	}
}
