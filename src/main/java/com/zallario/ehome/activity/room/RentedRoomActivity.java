/*
 * Shows the rooms of the currently selected building, fetching them page by page from the server
 * and falling back to a local database copy when the request fails. onCreate reads the saved
 * building id, shows up to 15 cached rooms at once, then asks for page 1. Server results and
 * fallback requests all reach mHandler as messages whose what code is one of the three flags.
 * Together, mHandler and requestRoomData maintain roomList, pageNo and the cached rows. Picking
 * another building from the action bar popup saves the new id and starts a fresh page-1 request.
 */
package com.zallario.ehome.activity.room;

import android.content.Context;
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
import com.zallario.ehome.adapter.RentedRoomListAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.CheckOutModel;
import com.zallario.ehome.model.CheckOutModelBo;
import com.zallario.ehome.utils.PoupWindowUtil;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已租房列表
 */
public class RentedRoomActivity extends BaseActivity {
	
	
	/**
	 * These values are both the mode passed to requestRoomData and the what code of the messages
	 * mHandler receives.
	 */
	private static final int FLESH_FLAG=0;
	private static final int LOAD_MORE_FLAG=1;
	private static final int LOAD_LACAL_DATA=2;
	
	/**
	 * This is the 1-based page of the current building. FLESH_FLAG resets it to 1 and
	 * LOAD_MORE_FLAG adds one before sending, and the local fallback reuses it to pick the
	 * matching cached page.
	 */
	private int pageNo;
	private ActionBar actionbar;
	private ImageButton changeBuildingButt;
	private TextView buildingNameText;	
	private ListView actualListView;
	private Button addRoomButt;
	private Button checkInButt;
	
	private HttpUtils http;
	private Gson gson;
	private String url;
	private DbUtils db;
	
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout roomListHeader;
    
	/**
	 * The adapter holds this same list, so in-place changes must be followed by
	 * roomAdapter.notifyDataSetChanged() to appear on screen.
	 */
	private List<CheckOutModel> roomList;
	private LinearLayout tipLayout;
	
	
	private RentedRoomListAdapter roomAdapter;
	
	/**
	 * dbbuildList and buildingNameList are parallel by index, because the names are built from
	 * dbbuildList in order; one popup position selects both the name and the id.
	 */
	private List<Building> dbbuildList;
	private List<String> buildingNameList;
	private String buildingName;
	private String buildingID;//大厦id
	
	//---------------以下变量在显示选择大厦的时候使用到---------------------
	private	PoupWindowUtil  mywindow;
	private	PopupWindow changeBuildingPoup;
	private PopupWindow popupWindow;
	
	
	
	@SuppressWarnings("unchecked")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLESH_FLAG:
				// A refresh builds a new list instead of clearing the old one, so a new adapter is
				// attached further down.
				roomList=new ArrayList<CheckOutModel>();
				
				List<CheckOutModelBo> floorList=(List<CheckOutModelBo>) msg.obj;
				// An empty first page shows the tip layout and wires its check-in button to open
				// RentManagerActivity.
				if(floorList.size()==0){
					tipLayout.setVisibility(View.VISIBLE);//提醒与房客互动
					checkInButt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(getApplicationContext(),RentManagerActivity.class);
							startActivity(intent);
						}
					});
					
				}else{
					tipLayout.setVisibility(View.GONE);
				}
				
				// Each CheckOutModelBo groups several rooms, which are flattened in order; for
				// example, groups of 3 and 4 rooms give 7 entries.
				for(int i = 0; i < floorList.size(); i++){
					roomList.addAll(floorList.get(i).getCheckOutModels());
				}
				
				
				//先清空该界住所所有的房间，然后重新添加新数据
				try {
					// The cached rows for this building are replaced by the freshly fetched page,
					// so after a refresh the cache holds only page 1 of this building.
					List<CheckOutModel> dbRoomList=db.findAll(Selector.from(CheckOutModel.class).where("buildingId", "=", Integer.parseInt(buildingID)));
					db.deleteAll(dbRoomList);
					db.saveAll(roomList);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				
				roomAdapter=new RentedRoomListAdapter(roomList,getApplicationContext());				
				actualListView.setAdapter(roomAdapter);
				
				//房间列表条目的点击事件
				actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent=new Intent(getApplicationContext(),ChcekoutActivity.class);
						Bundle mBundle=new Bundle();
						// The pull-to-refresh list adds its own header view to the ListView, so
						// position counts it and position-1 indexes roomList.
						mBundle.putSerializable("house", roomList.get(position-1));
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				});
				
				//添加刷新监听
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						requestRoomData(LOAD_MORE_FLAG);
					}
					
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
				});
				break;
				
			case LOAD_MORE_FLAG:
				List<CheckOutModelBo> moreFloorList=(List<CheckOutModelBo>) msg.obj;
				// When the page is empty, a toast reports that there is no more data; the loop
				// below then adds nothing, and the refresh indicator is closed.
				if(moreFloorList.size()==0){
					Toast.makeText(getApplicationContext(),	"没有数据了", Toast.LENGTH_LONG).show();
					mPullRefreshListView.onRefreshComplete();
				}
				
				for(int i = 0; i < moreFloorList.size(); i++){
					roomList.addAll(moreFloorList.get(i).getCheckOutModels());
				}
				
				roomAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;	
				
			case LOAD_LACAL_DATA:
				try {
					// The cached rows are read 15 per page, ordered by code; for example, pageNo 3
					// gives offset (3-1)*15 = 30, which is rows 31 to 45.
					List<CheckOutModel> dbMoreRoomList=db.findAll(Selector.from(CheckOutModel.class).where("buildingId", "=", Integer.parseInt(buildingID)).orderBy("code").limit(15).offset((pageNo-1)*15));
					// On page 1 the fallback replaces the list rather than appending, so rooms
					// from a previously shown building disappear.
					if(pageNo==1){
						roomList.clear();//刷新失败：不再显示上一个大厦的房间，只显示本地存的当前大厦的房间
					}
					roomList.addAll(dbMoreRoomList);
					roomAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				} catch(NumberFormatException e){
					e.printStackTrace();
				}catch (DbException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}			
		}		
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_list);
		SysApplication.getInstance().addActivity(this);
		
		initVar();
		setActionBar();
		initView();
		
		// Without a saved building there is nothing to ask for, so only the empty list view is
		// shown.
		if(buildingID!=null){
			requestRoomData(FLESH_FLAG);
		}
		
	}

	private void initVar(){
		// The value can be null, in which case Integer.parseInt(null) below throws
		// NumberFormatException, which is caught, and buildingName stays null.
		buildingID=PreferencesUtils.getString(getApplicationContext(), "buildingID");
		
		http=new HttpUtils();
		gson=new Gson();
		db = DbUtils.create(getApplicationContext());	
		try {
			// The table is created before any query on CheckOutModel runs, both here and in
			// initView.
			db.createTableIfNotExist(CheckOutModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			// Only the first building row matching the saved id supplies the title shown in the
			// action bar.
			List<Building> dbbuildList=db.findAll(Selector.from(Building.class).where("buildingId", "=", Integer.parseInt(buildingID)));
			if(dbbuildList.size()>0){
				buildingName=dbbuildList.get(0).getName();
			}
			
		} catch(NumberFormatException e){
			e.printStackTrace();
		}catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		
		tipLayout=(LinearLayout) findViewById(R.id.linlayout_roomlist_tip);
		checkInButt=(Button) findViewById(R.id.butt_waterfee_checkin);
		
		addRoomButt =(Button) findViewById(R.id.butt_roomlist_add);
		roomListHeader=(LinearLayout) findViewById(R.id.linlayout_roomlist_head);
		
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.pull_refresh_roomlist);
		actualListView=mPullRefreshListView.getRefreshableView();		
		registerForContextMenu(actualListView);
		
		if (buildingID!=null) {
			try {
				// The first 15 cached rooms are shown immediately, before the network answer
				// arrives.
				roomList=db.findAll(Selector.from(CheckOutModel.class).where("buildingId", "=",	Integer.parseInt(buildingID)).limit(15).offset(0));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(roomList!=null){
				roomAdapter=new RentedRoomListAdapter(roomList,getApplicationContext());
				actualListView.setAdapter(roomAdapter);
			}
		}
		
		// Only pull-up (load more) is enabled; a refresh happens only at start-up or when the
		// building changes.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		addRoomButt.setVisibility(View.GONE);
		
	}
	
	
	
	
	private void setActionBar(){		
		actionbar=getSupportActionBar();
		
		// The custom layout replaces the default action bar content, with a title, a back area and
		// a building switcher.
		View actionbarLayout=LayoutInflater.from(this).inflate(R.layout.actionbar_roomlist, null);
		
		buildingNameText=(TextView) actionbarLayout.findViewById(R.id.tvw_title);
		buildingNameText.setText(buildingName);
		
		LinearLayout bakeLayout=(LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {//自定义的返回按钮的处理逻辑
				finish();
			}
		});
		
		changeBuildingButt=(ImageButton) actionbarLayout.findViewById(R.id.butt_change_building);
		changeBuildingButt.setOnClickListener(new View.OnClickListener() { //方式一
			
			@Override
			public void onClick(View arg0) {
				try {
					// The buildings are re-read on every tap, so the popup lists what the database
					// holds at that moment.
					dbbuildList = db.findAll(Building.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				buildingNameList = getBuildingNameList(dbbuildList);				
				
				
				mywindow=new PoupWindowUtil();
				mywindow.setItems(buildingNameList);
				changeBuildingPoup=mywindow.getSelectPoup(RentedRoomActivity.this, new android.view.View.OnClickListener() {  
	                @Override  
	                public void onClick(View v) {  
	                	changeBuildingPoup.dismiss();
	                	
						// getCurrentPosition() indexes both buildingNameList and dbbuildList,
						// which keeps the name and the id in step.
						buildingName = buildingNameList.get(mywindow.getCurrentPosition());
						buildingNameText.setText(buildingName);
						buildingID=dbbuildList.get(mywindow.getCurrentPosition()).getBuildingId()+"";
						// The choice is persisted, so initVar picks up this building the next time
						// the screen opens.
						PreferencesUtils.putString(getApplicationContext(), "buildingID",buildingID);
						// FLESH_FLAG resets pageNo to 1, so the new building starts from its first
						// page.
						requestRoomData(FLESH_FLAG);  //大厦改变了，重新获取房间数据  
	                }  
	            });
				changeBuildingPoup.showAtLocation(findViewById(R.id.relayout_roomlist_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //显示窗口  
				
			}
		});
		
		
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
		
		
	}
	
	
	
	
	/**
	 * This builds a bottom popup listing the cached buildings with a cancel button; tapping an
	 * item follows the same steps as the action bar switcher.
	 */
	private void showChangeBuildDialog() {
		//获取LayoutInflater对象
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//由layout文件创建一个View对象
		View menuView=mLayoutInflater.inflate(R.layout.view_dialog_select_build, null,true);		

		//找到menu里面的控件
		ListView buildingListView = (ListView) menuView.findViewById(R.id.ls_change_building);
		
		
		try {
			dbbuildList = db.findAll(Building.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		Button cancelButt = (Button) menuView.findViewById(R.id.butt_select_cancel);
		
		cancelButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		
		
		buildingNameList = getBuildingNameList(dbbuildList);
		DialogListAdapter mAdapter=new DialogListAdapter(buildingNameList, this);
		
		buildingListView.setAdapter(mAdapter);
		buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //方式二
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
				popupWindow.dismiss();
				
				buildingName = buildingNameList.get(position);
				buildingNameText.setText(buildingName);
				// Here too, position indexes both parallel lists built from dbbuildList.
				buildingID=dbbuildList.get(position).getBuildingId()+"";
				PreferencesUtils.putString(RentedRoomActivity.this, "buildingID",buildingID);
				requestRoomData(FLESH_FLAG);  //大厦改变了，重新获取房间数据	
			}
		});
		
		//创建一个PopupWindow
        popupWindow=new SelectPoupWindow(this, menuView);
        
        //参数3,4：表示相对于 参照物的 X，和Y轴的偏移量
        popupWindow.showAtLocation(findViewById(R.id.relayout_roomlist_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	
	
	//上下拉刷新房间数据	
	private void requestRoomData(final int flag){
		url="https://ehome.example/ehome/apphouse/checkOutListPage.shtml";
		RequestParams params=new RequestParams();
		
		// For any other flag, pageNo is left unchanged.
		if(flag==FLESH_FLAG){
			pageNo=1;
		}else if(flag==LOAD_MORE_FLAG){
			pageNo+=1;
		}		
		
		JSONObject jsonObject=new JSONObject();
		try {
			// The building, the page and the page size travel as one JSON string in the jsonParam
			// query parameter, beside format=json.
			jsonObject.putOpt("buildingId",buildingID);
			jsonObject.putOpt("pageNo", pageNo+"");
			jsonObject.putOpt("pageSize", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());	
		
		// Each call gets its own HttpUtils, but it shares the cookie store held in NetworkTool.
		HttpUtils http=new HttpUtils();
		http.configCurrentHttpCacheExpiry(2000);//设置该请求过期时长为2000ms	
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				System.out.println("-----请求房屋数据--"+getRequestUrl());
				// The header is shown only for a refresh and is hidden again in both onSuccess and
				// onFailure.
				if(flag==FLESH_FLAG){
					roomListHeader.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {		
				roomListHeader.setVisibility(View.GONE);
				
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String scode=json.getString("scode");
					String msg=json.getString("smsg");	
					
					// scode "-1" shows smsg and ends the pull, and "0" carries data; any other
					// value just hides the header and leaves the list unchanged.
					if (scode.equals("-1")) {
						showToast(msg);
						mPullRefreshListView.onRefreshComplete();
					}else if (scode.equals("0")){
						JSONObject data=json.getJSONObject("data");
						// The room groups sit in an array nested as data.data inside the response.
						JSONArray  ldata=data.getJSONArray("data");
						List<CheckOutModelBo> floorList=gson.fromJson(ldata.toString(), new TypeToken<List<CheckOutModelBo>>(){}.getType());
						
						if(flag==FLESH_FLAG){
							Message msgs=new Message();
							msgs.obj=floorList;
							msgs.what=FLESH_FLAG;
							mHandler.sendMessage(msgs);
							
						}else if(flag==LOAD_MORE_FLAG){					
							Message msgs=new Message();
							msgs.obj=floorList;
							msgs.what=LOAD_MORE_FLAG;
							mHandler.sendMessage(msgs);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON is handled like a network failure, with a null error, so it
					// too falls back to cached rows.
					onFailure(null, e.getMessage());//按请求失败处理
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				roomListHeader.setVisibility(View.GONE);
				
				// Both modes fall back to the database. Because pageNo was already advanced, a
				// failed load-more reads the next cached page.
				if(flag==LOAD_MORE_FLAG||flag==FLESH_FLAG){
					Message msgs=new Message();
					msgs.what=LOAD_LACAL_DATA;
					mHandler.sendMessage(msgs);
				}
			}				
		});			
	}
	
	
	/**
	 * Returns the building names in the same order as the input; the result is empty, never null,
	 * for a null or empty list.
	 */
	private List<String> getBuildingNameList(List<Building> dbbuildList){	
		List<String> buildingNameList = new ArrayList<String>();
		if(dbbuildList != null && dbbuildList.size() > 0){
			for(int i = 0; i < dbbuildList.size(); i++){
				buildingNameList.add(dbbuildList.get(i).getName());
			}
			
			return buildingNameList;
		}
		return buildingNameList;
		
	}
	
	
	/**提示信息*/
	private void showToast(String s){
		// Uses the short duration, while the end-of-data message in mHandler uses the long one.
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	
	
	
}
