/*
 * Lists the rooms of the building whose id is stored under "buildingID" in preferences, first from
 * the local database and then from pages fetched from the server. requestRoomData sends a page
 * request, and its callback posts a Message to mHandler; the what value (refresh, load more or
 * local data) decides whether roomList and the adapter are rebuilt or extended. A successful
 * refresh replaces that building's cached rooms with the fetched ones and installs the item-click
 * and pull-up listeners, so paging starts only after one refresh succeeds. The action-bar button
 * lists the cached buildings; picking one stores its id and refreshes. pageNo, buildingID and
 * roomList are shared across these paths.
 */
package com.zallario.ehome.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.DialogListAdapter;
import com.zallario.ehome.adapter.RoomListAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.model.HouseModelBo;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    房间列表页面  
 */

public class RoomListActivity extends BaseActivity {

	private ActionBar 						actionbar;
	private LinearLayout					roomListHeader;					//房间列表头部
	private List<String>					buildingNameList;				//楼栋名称列表
	public static final String INTENT_BUILDING_FLAG	=	"buildingname";	//传递buldingname标识
	
	/**
	 * These three values serve both as requestRoomData flags and as Message.what codes in
	 * mHandler.
	 */
	private static final	int FLESH_FLAG	=	0;						//刷新
	private static final	int LOAD_MORE_FLAG	=	1;					//加载更多
	private static final	int LOAD_LACAL_DATA	=	2;					//加载本地数据
	private PopupWindow 					popupWindow; 			//弹出窗口
	private	String							buildingName;			//楼栋名称
	private String							buildingID;				//楼栋ID
	private HttpUtils 						http;					//网络http工具
	private DbUtils 						db;						//数据库工具
	private	Gson							gson;
 	private Button							addRoomButt;			//添加房间按钮
	private	ImageButton						changeBuildingButt;		//切换楼栋按钮
	private	TextView						buildingNameText;		//楼栋名称
	private String							url;					//业务请求地址
	private ListView 						actualListView;			//房间列表控件
	private PullToRefreshListView 			mPullRefreshListView;   //刷新listview
	private RoomListAdapter					roomAdapter;			//房间列表adapter
	/**
	 * Filled by showChangeBuildDialog; its order matches buildingNameList, so one position indexes
	 * both.
	 */
	private List<Building>					dbbuildList;			//数据库拿到的楼栋列表
	/**
	 * Stays null until a cache query (initView, a failed refresh) or a successful refresh sets it.
	 */
	private	List<HouseModel>				roomList	=	null;	//房间列表
	/**
	 * Starts at 1 and is reset to 1 by every refresh.
	 */
	private	int								pageNo;					//当前数据加载页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_list);
		SysApplication.getInstance().addActivity(this);
		initVar();
		setActionBar();
		initView();
		// With no stored building, no cache query or request runs and the list stays empty.
		if(buildingID !=	null)
		requestRoomData(FLESH_FLAG);
	}
	
	/**
	 * 初始化本地变量
	 */
	private void initVar(){
		// Kept as a string and parsed with Integer.parseInt for every database query.
		buildingID  =   PreferencesUtils.getString(getApplicationContext(), "buildingID");
		http		=	new HttpUtils();
		gson		=	new Gson();
		db			=	DbUtils.create(getApplicationContext());
		
		try {
			// Creates the table before initView's cache query.
			db.createTableIfNotExist(HouseModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(buildingID	!=	null){
			try {
				
				// This local list hides the field of the same name, so the field stays unset until
				// the building popup fills it.
				List<Building> dbbuildList=db.findAll(Selector.from(Building.class).where("buildingId", "="
						,Integer.parseInt(buildingID)));
				// If no building matches, buildingName stays null.
				if(dbbuildList.size() > 0)
				buildingName	=	dbbuildList.get(0).getName();
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		addRoomButt				=	(Button)findViewById(R.id.butt_roomlist_add);
		roomListHeader			=	(LinearLayout)findViewById(R.id.linlayout_roomlist_head);
		mPullRefreshListView	=	(PullToRefreshListView)findViewById(R.id.pull_refresh_roomlist);
		actualListView	=	mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		if(buildingID	!=	null){
			try {
				// Shows up to the first 15 cached rooms of the building before any network reply
				// arrives.
				roomList=db.findAll(Selector.from(HouseModel.class).where("buildingId", "="
						,Integer.parseInt(buildingID)).limit(15).offset(0));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(null != roomList){
		        roomAdapter	=	new RoomListAdapter(roomList,getApplicationContext());
		        actualListView.setAdapter(roomAdapter);
			}
		}
		
		// Only the pull-up gesture triggers a load, so onPullDownToRefresh is never called.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		addRoomButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AddRoomActivity.class);
				startActivity(intent);
				
			}
		});
		
	}
	
	/**
	 * 自定义actionbar
	 */
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout	=	LayoutInflater.from(this).inflate(R.layout.actionbar_roomlist, null);
		
		buildingNameText = (TextView)actionbarLayout.findViewById(R.id.tvw_title);
		buildingNameText.setText(buildingName);
		
		LinearLayout bakeLayout	=	(LinearLayout)actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		changeBuildingButt	=	(ImageButton)actionbarLayout.findViewById(R.id.butt_change_building);
		changeBuildingButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChangeBuildDialog();
			}
		});
		
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	 }
	
	/**
	 * 显示切换楼栋弹出框
	 */
	private void showChangeBuildDialog(){
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View menuView = inflater.inflate(R.layout.view_dialog_select_build,
				null, true);
		ListView buildingListView=(ListView)menuView.findViewById(R.id.ls_change_building);
		
		try {
			// If this fails, dbbuildList keeps its previous value, and getBuildingNameList turns a
			// null into an empty list.
			dbbuildList	=	db.findAll(Building.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		
		Button cancelButt	=	(Button)menuView.findViewById(R.id.butt_select_cancel);
		cancelButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// popupWindow is assigned at the end of this method, before any button can be
				// tapped.
				popupWindow.dismiss();
				
			}
		});
		
		buildingNameList	=	getBuildingNameList(dbbuildList);
		DialogListAdapter 		listAdapter	=	new DialogListAdapter(buildingNameList,RoomListActivity.this);
		buildingListView.setAdapter(listAdapter);
		buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				
				popupWindow.dismiss();
				buildingName		=	buildingNameList.get(position);
				buildingNameText.setText(buildingName);
				// Uses the same position in dbbuildList, which is valid because the names were
				// built from that list in the same order.
				buildingID			=	dbbuildList.get(position).getBuildingId()+"";
				
				// Persisted so the next launch opens on this building.
				PreferencesUtils.putString(RoomListActivity.this, "buildingID", buildingID);
				requestRoomData(FLESH_FLAG);
			}
		});
		
		popupWindow = new SelectPoupWindow(this, menuView);
		popupWindow.showAtLocation(findViewById(R.id.relayout_roomlist_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 获取请求房间列表数据
	 */
	private void requestRoomData(final int	flag){
		
		url	=	"https://housing.example/ehome/apphouse/houseListPage.shtml";
		RequestParams	params	=	new RequestParams();
		
		// A refresh restarts at page 1; a load-more asks for the next page, so after pages 1 and 2
		// it sends pageNo "3".
		if(flag	==	FLESH_FLAG){
			pageNo	=	1;
		}else if(flag	==	LOAD_MORE_FLAG){
			// A failed load-more steps it back again (see onFailure).
			pageNo++;
		}
		JSONObject	jsonObject	=	new JSONObject();
		try {
			// Every value is sent as a string, and pageSize is sent empty.
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("pageNo", pageNo+"");
			jsonObject.putOpt("pageSize", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam",jsonObject.toString());
		
		// A new client is made for each request; this local variable hides the http field.
		HttpUtils	http	=	new HttpUtils();
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				
				// The header is shown only for a refresh, and both onSuccess and onFailure hide
				// it.
				if(flag	==	FLESH_FLAG)
				roomListHeader.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				roomListHeader.setVisibility(View.GONE);
				try {
					JSONObject	json	=	new JSONObject(responseInfo.result);
					String	scode		=	json.getString("scode");
					String	msg			=	json.getString("smsg");
					
					// On a rejected request, smsg is shown and the pull animation stops; roomList
					// is left untouched.
					if(scode.equals("-1")){
						
						showToast(msg);
						mPullRefreshListView.onRefreshComplete();
						
					}else if(scode.equals("0")){
						
						// Each element of data.data holds a group of HouseModel rows, which
						// mHandler flattens into roomList.
						JSONArray	array =	json.getJSONObject("data").getJSONArray("data");
						List<HouseModelBo>	floorList =	gson.fromJson(array.toString(), new TypeToken<List<HouseModelBo>>(){}
										.getType());
						
						if(flag	==	FLESH_FLAG){
							
							// The parsed groups travel in msgs.obj, and the flag picks the handler
							// case.
							Message	msgs =	new Message();
							msgs.obj	=	floorList;
							msgs.what	=	FLESH_FLAG;	 	//刷新
							mHandler.sendMessage(msgs);
							
							
						}else if(flag ==	LOAD_MORE_FLAG){
							
							Message	msgs =	new Message();
							msgs.obj	=	floorList;
							msgs.what	=	LOAD_MORE_FLAG; //加载更多
							mHandler.sendMessage(msgs);
							
						}
						
					}
				} catch (JSONException e) {
					
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				roomListHeader.setVisibility(View.GONE);
				
				// A failed refresh shows the building's cached rooms, as initView does, so a building
				// switched to offline does not keep the previous building's list.
				if(flag	==	FLESH_FLAG){
					
					// Parsing a null buildingID throws NumberFormatException here, which leaves
					// the current list in place.
					try {
						roomList=db.findAll(Selector.from(HouseModel.class).where("buildingId", "="
								,Integer.parseInt(buildingID)).limit(15).offset(0));
						roomAdapter	=	new RoomListAdapter(roomList,getApplicationContext());
						actualListView.setAdapter(roomAdapter);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (DbException e) {
						e.printStackTrace();
					}
					
				}else if(flag ==	LOAD_MORE_FLAG){
					
					// A failed load-more asks for the same page next time and falls back to the
					// cached rooms not shown yet.
					pageNo--;
					Message	msgs =	new Message();
					msgs.what	=	LOAD_LACAL_DATA; //加载本地数据
					mHandler.sendMessage(msgs);
					
				}
			}
		});
		
	}
	/**
	 * Created as a field while the activity is built, so handleMessage runs on the main thread's
	 * looper and may touch views.
	 */
	private	Handler	mHandler	=	new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLESH_FLAG:
				
				// roomList is replaced rather than cleared; for example, groups of 4 and 6 rooms
				// give a 10-row list.
				roomList	=	new ArrayList<HouseModel>();
				List<HouseModelBo>	floorList =	(List<HouseModelBo>)msg.obj;
				
				for (int i = 0; i < floorList.size(); i++) {
					roomList.addAll(floorList.get(i).getHouseModels());
				}
				
				try {
					
					// The building's cached rows are deleted and the fetched ones saved, so the
					// cache mirrors the latest page 1; if deleteAll throws, saveAll is skipped.
					List<HouseModel> dbRoomList	=	db.findAll(Selector.from(HouseModel.class).where("buildingId", "=", 
							Integer.parseInt(buildingID)));
					
					db.deleteAll(dbRoomList);
					db.saveAll(roomList);
				} catch (DbException e) {
					e.printStackTrace();
				} 
				roomAdapter	=	new RoomListAdapter(roomList,getApplicationContext());
				actualListView.setAdapter(roomAdapter);
				actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						Intent	intent	=	new Intent(getApplicationContext(),RoomEditActivity.class);
				        Bundle  mBundle =   new  Bundle();
				        // Positions are shifted by one, so tapping position 1 opens roomList index
				        // 0.
				        mBundle.putSerializable("house",roomList.get(position-1));	
				        intent.putExtras(mBundle);
						startActivity(intent);
					}
				});
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						// Each pull-up requests the next page through requestRoomData.
						requestRoomData(LOAD_MORE_FLAG);
					}
				});
					
				break;
				
			case LOAD_MORE_FLAG:		//加载更多
				
				List<HouseModelBo>	moreFloorList =	(List<HouseModelBo>)msg.obj;
				// An empty page shows "没有数据了", and the loop below then adds nothing.
				if(moreFloorList.size()	 ==	0){
					Toast.makeText(getApplicationContext(), "没有数据了", Toast.LENGTH_LONG).show();
					mPullRefreshListView.onRefreshComplete();
				}
				for (int i = 0; i < moreFloorList.size(); i++) {
					
					// Rows are appended to the same list the adapter holds, so
					// notifyDataSetChanged is enough to show them.
					roomList.addAll(moreFloorList.get(i).getHouseModels());
				}
				roomAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case LOAD_LACAL_DATA:		//加载本地数据
				
				try {
					// Continues the cache from the rows already shown, ordered by code: with 15
					// rows loaded, it reads cached rows 15 to 29.
					List<HouseModel> dbMoreRoomList =	db.findAll(Selector.from(HouseModel.class)
							.where("buildingId", "=", Integer.parseInt(buildingID)).orderBy("code").limit(15).offset(roomList.size()));
					roomList.addAll(dbMoreRoomList);
					roomAdapter.notifyDataSetChanged();
					
					mPullRefreshListView.onRefreshComplete();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
				
				break;
				
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	/**
	 * Returns an empty list, never null, when the input is null or empty.
	 */
	private List<String> getBuildingNameList(List<Building>	dbbuildList){
		List<String>	buildingNameList	=	new ArrayList<String>();
		
		if(null!= dbbuildList && dbbuildList.size() >0){
			for (int i = 0; i < dbbuildList.size(); i++) {
				buildingNameList.add(dbbuildList.get(i).getName());
			}
			return buildingNameList;
		}else
			return buildingNameList;
		
	}
	
	private	void	showToast(String	s){
		
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

    /*
     * baidu stats
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each StatService.onResume is matched by the onPause call below.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
 }
