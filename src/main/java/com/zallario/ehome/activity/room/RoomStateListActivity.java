/*
 * Shows the rooms of the selected building in a list that loads more when pulled up, backed by a
 * local HouseModel table. On startup it reads the buildingID preference and looks up the
 * building's name. It then fills the list with up to 15 cached rooms before requestRoomData
 * fetches page 1 from the server. Network callbacks post parsed floor lists to mHandler. On a
 * refresh, mHandler flattens the floors into rooms and rewrites the cache; on a load-more it
 * appends them. When a load-more fails, pageNo is stepped back and the next cached rows are
 * appended instead. Picking another building in the popup saves its id and restarts from page 1.
 */
package com.zallario.ehome.activity.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

@SuppressLint("HandlerLeak")
public class RoomStateListActivity extends BaseActivity {
	
	/**
	 * These three codes are shared by requestRoomData and mHandler: FLESH_FLAG rebuilds the list
	 * from page 1, LOAD_MORE_FLAG appends the next server page and LOAD_LACAL_DATA appends cached
	 * rows.
	 */
	private static final int FLESH_FLAG = 0;

	private static final int LOAD_MORE_FLAG = 1;//加载一页数据
	
	private static final int LOAD_LACAL_DATA = 2;//加在本地数据库数据
	
	private DbUtils db;
	private Gson gson;
	
    private ActionBar actionbar;
    private ImageButton changeBuildingButt;
	private String buildingID;
	private Button addRoomButt;
	
	private String url;
	private HttpUtils http;
	
	private TextView buildingNameText;
	private String buildingName;
	
	private List<Building> dbbuildList;
	private List<String> buildingNameList;
	
	/**
	 * Shared paging state: set to 1 by a refresh, raised by one for each load-more, and lowered
	 * again when a load-more fails, so it names the page the next pull continues from.
	 */
	private int pageNo;
	private int roomSum;
	private int notRentedNub;
	private TextView roomSumText;
	private TextView notRentedNubText;
	
	/**
	 * The list shown on screen. A refresh replaces this list object and builds a new adapter for
	 * it. The other two cases append to the same object the current adapter was built with and
	 * then call notifyDataSetChanged.
	 */
	private List<HouseModel> roomList;
	private LinearLayout roomListHeader;
	private PullToRefreshListView mPullRefreshListView;
	private RoomListAdapter roomAdapter;
	private PopupWindow popupWindow;
	private ListView actualListView;
	
	/**
	 * Created with the no-argument constructor while the activity is being built, so it runs
	 * messages on the thread that built the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLESH_FLAG:{
				// Each floor carries its own room list, and these are joined in floor order; for
				// example, floors with 3 and 4 rooms give 7 entries.
				roomList = new ArrayList<HouseModel>();
				List<HouseModelBo> floorList = (List<HouseModelBo>) msg.obj;
				for(int i = 0; i < floorList.size(); i++){
					roomList.addAll(floorList.get(i).getHouseModels());
				}
				try{
					// Every cached row for this building is deleted, then replaced with the rooms
					// just downloaded, so afterwards the cache holds only page 1. A DbException
					// leaves the cache unchanged, but the new rooms are still shown.
					List<HouseModel> dbRoomList = db.findAll( Selector.from(HouseModel.class)
							.where("buildingId","=",Integer.parseInt(buildingID)));
					db.deleteAll(dbRoomList);
					db.saveAll(roomList);
				} catch (DbException e) {
					e.printStackTrace();
				}

				roomAdapter = new RoomListAdapter(roomList, getApplicationContext());
				actualListView.setAdapter(roomAdapter);
				// The listeners are attached again on every refresh, together with the new
				// adapter.
				actualListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
		    			Intent intent = new Intent( getApplicationContext(), TanantCheckInActivity.class );
		    			Bundle mBundle = new Bundle();
		    			// One is subtracted from the position because the refreshable list counts
		    			// its leading header row as position 0.
		    			mBundle.putSerializable( "house", roomList.get(position - 1) );
		    			intent.putExtras(mBundle);
		    			startActivity( intent );
					}
				});
				// Pull-down is left empty; the mode set in initView only allows pull-up anyway.
				mPullRefreshListView.setOnRefreshListener( new OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh( PullToRefreshBase refreshView ) {
					}
		
					@Override
					public void onPullUpToRefresh( PullToRefreshBase refreshView ) {
						requestRoomData( LOAD_MORE_FLAG );
					}
				} );
			}break;
			case LOAD_MORE_FLAG:{
				List<HouseModelBo> moreFloorList = (List<HouseModelBo>) msg.obj;
				// An empty page shows a toast and stops the pull animation; the loop below then
				// adds nothing.
				if ( moreFloorList.size() == 0 ) {
					Toast.makeText( getApplicationContext(), "没有数据了", Toast.LENGTH_LONG ).show();
					mPullRefreshListView.onRefreshComplete();
				}
				for ( int i = 0; i < moreFloorList.size(); i++ ) {
					roomList.addAll( moreFloorList.get(i).getHouseModels() );
				}
				roomAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}break;
			case LOAD_LACAL_DATA:{
				try {
					// Reads the next 15 cached rows ordered by code, starting after the rows
					// already shown. For example, with 30 rooms on screen the offset is 30 and
					// rows 31–45 are returned. Fewer rows come back near the end of the cache.
					List<HouseModel> dbMoreRoomList = db.findAll(
							Selector.from(HouseModel.class)
							.where("buildingId","=",Integer.parseInt(buildingID))
							.orderBy("code")
							.limit(15)
							.offset(roomList.size()));
					roomList.addAll(dbMoreRoomList);
					roomAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				} 
				
				
			}break;
		}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity( this );	
		setContentView(R.layout.activity_room_list);
		initVar();
		setActionBar();
		initView();
        // Without a saved building no request is made, and the list keeps whatever initView
        // loaded.
        if ( buildingID != null ) {
            requestRoomData( FLESH_FLAG );        
		}
	}
	
	private void initVar(){
		buildingID = PreferencesUtils.getString(getApplicationContext(), "buildingID");
		http = new HttpUtils();
		gson = new Gson();
		
		db = DbUtils.create(getApplicationContext());
		// The table is created up front so the room queries here and in initView work on a
		// database that has never stored rooms.
		try {
			db.createTableIfNotExist(HouseModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		} 
        
        	// There is no null check here: Integer.parseInt(null) throws NumberFormatException,
        	// which is caught and leaves buildingName null.
        	try {
				List<Building> dbbuildList = db.findAll( Selector.from(Building.class)
						.where("buildingId","=",Integer.parseInt(buildingID)));
				if ( dbbuildList.size() > 0 ) {
					buildingName = dbbuildList.get(0).getName();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			} 
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		
		addRoomButt = (Button)findViewById(R.id.butt_roomlist_add);
		
		roomListHeader = (LinearLayout)findViewById( R.id.linlayout_roomlist_head );
		
		mPullRefreshListView = (PullToRefreshListView)findViewById( R.id.pull_refresh_roomlist );
		actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu( actualListView );
		
		if(buildingID != null){
			try {
				// Shows the first 15 cached rows at once, in no set order, unlike the sorted local
				// load-more. If the query fails, roomList stays null and no adapter is set.
				roomList = db.findAll( Selector.from(HouseModel.class)
						.where("buildingId","=",Integer.parseInt(buildingID))
						.limit(15)
						.offset(0));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			} 
				
			if ( roomList != null ) {
				roomAdapter = new RoomListAdapter(roomList, getApplicationContext());
				actualListView.setAdapter(roomAdapter);
			}
		}
		
		// Only pull-up gestures start a load, which matches the load-more handler.
		mPullRefreshListView.setMode( Mode.PULL_UP_TO_REFRESH );
		
		// changeBuildingButt is assigned in setActionBar, so onCreate must call setActionBar
		// before initView. This replaces the listener set there with one that does the same thing.
		changeBuildingButt.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showChangeBuildDialog();
			}
		});
		
		addRoomButt.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent( getApplicationContext(), AddRoomActivity.class );
				startActivity( intent );
			}
		});
	}
	
	private void setActionBar() {
		actionbar = getSupportActionBar();
		
        View actionbarLayout = LayoutInflater.from( this ).inflate(
                R.layout.actionbar_roomlist, null);
        
        buildingNameText = (TextView) actionbarLayout
                .findViewById(R.id.tvw_title);
        // buildingName comes from initVar and may still be null here.
        buildingNameText.setText(buildingName);
        
        LinearLayout bakeLayout = (LinearLayout) actionbarLayout
                .findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        changeBuildingButt = (ImageButton)actionbarLayout.findViewById( R.id.butt_change_building );
        changeBuildingButt.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showChangeBuildDialog();
			}
		});
        
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
	}
	
	private void showChangeBuildDialog(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate( R.layout.view_dialog_select_build, null, true);
		ListView buildingListView = (ListView)menuView.findViewById( R.id.ls_change_building );
		try {
			// The same list supplies both the names shown and the ids read on click, so a list
			// position picks the matching building.
			dbbuildList = db.findAll( Building.class );
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		Button cancelButt = (Button)menuView.findViewById(R.id.butt_select_cancel);
		cancelButt.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		buildingNameList = getBuildingNameList( dbbuildList );
		buildingListView.setAdapter(new DialogListAdapter( buildingNameList, this));
		buildingListView.setOnItemClickListener( new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				popupWindow.dismiss();
				buildingName = buildingNameList.get(position);
				buildingNameText.setText( buildingName );
				// The id is turned into a String and saved, so later reads of "buildingID",
				// including RoomNubQueryActivity, see the new building.
				buildingID = "" + dbbuildList.get( position ).getBuildingId();
				PreferencesUtils.putString( RoomStateListActivity.this, "buildingID", buildingID );
				requestRoomData(FLESH_FLAG);
			}
		} );
		
		// The field is reassigned on every call, and the cancel and item clicks dismiss whichever
		// popup was created last.
		popupWindow = new SelectPoupWindow( RoomStateListActivity.this, menuView);
		popupWindow.showAtLocation(RoomStateListActivity.this.findViewById(R.id.relayout_roomlist_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}

	private void requestRoomData( final int flag ){
		
		url = "https://house-app.example/app/apphouse/noRentListPage.shtml";
		RequestParams params = new RequestParams();
		
		if ( flag == FLESH_FLAG ) {
		    // For example, a refresh sets pageNo to 1 and two load-mores then request pages 2 and
		    // 3; any other flag leaves pageNo unchanged.
		    pageNo = 1;
		} else if ( flag == LOAD_MORE_FLAG ) {
		    pageNo++;
		}
		
		JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("buildingId", buildingID);
            jsonObject.putOpt("pageNo", pageNo + "");
            // An empty pageSize is sent, leaving the page size to the server.
            jsonObject.putOpt("pageSize", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addQueryStringParameter( "format", "json" );
        params.addQueryStringParameter( "jsonParam", jsonObject.toString() );
        
        // This local instance hides the field, so each request gets its own client with a pool of
        // 5 request threads.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry( 2 * 1000 );
        http.configRequestThreadPoolSize(5);
        http.configCookieStore( NetworkTool.cookieStore );
        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>(){

					@Override
					public void onStart() {
						System.out.println("-----请求房屋数据--" + getRequestUrl());
						// The loading header appears only for a refresh and is hidden again on
						// success or failure.
						if ( flag == FLESH_FLAG ) {
						    roomListHeader.setVisibility(View.VISIBLE);
		                }
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("-------------成功---" + responseInfo.result);
						roomListHeader.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// "-1" shows the server message and ends the pull animation; any other
							// code, or a JSONException, does nothing here.
							if (scode.equals("-1")) {
								showToast( msg );
								mPullRefreshListView.onRefreshComplete();
							}else if(scode.equals("0")){
								JSONObject data = json.getJSONObject("data");
								// The room floors sit two levels deep, in data.data, and each
								// element is one floor with its own house list.
								JSONArray array = data.getJSONArray( "data" );
								List<HouseModelBo> floorList = gson.fromJson(array.toString(),new TypeToken<List<HouseModelBo>>(){}.getType());
								// Parsed results go to mHandler, which applies them to the list
								// according to the flag.
								if ( flag == FLESH_FLAG ) {
									Message msgs = new Message();
									msgs.obj = floorList;
									msgs.what = FLESH_FLAG;
									mHandler.sendMessage( msgs );
				                } else if ( flag == LOAD_MORE_FLAG ){
				                	Message msgs = new Message();
									msgs.obj = floorList;
									msgs.what = LOAD_MORE_FLAG;
									mHandler.sendMessage( msgs );
				                }
							}
						} catch (JSONException e) {
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						roomListHeader.setVisibility(View.GONE);
						// If a refresh fails, the list is rebuilt from the first 15 cached rooms
						// of the building now selected.
						if ( flag == FLESH_FLAG ) {
							// 刷新失败时显示该楼宇的本地房间，不再显示上一楼宇的
							try {
								roomList = db.findAll( Selector.from(HouseModel.class)
										.where("buildingId","=",Integer.parseInt(buildingID))
										.limit(15)
										.offset(0));
								roomAdapter = new RoomListAdapter(roomList, getApplicationContext());
								actualListView.setAdapter(roomAdapter);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (DbException e) {
								e.printStackTrace();
							}
						} else if ( flag == LOAD_MORE_FLAG ) {
							// 下次仍请求这一页，本地只补上未显示的房间
							pageNo--;
		                	Message msgs = new Message();
							msgs.what = LOAD_LACAL_DATA;
							mHandler.sendMessage( msgs );
		                }
					}
                });
	}
	
	/**
	 * Returns an empty list when given null or no buildings, so the popup can still be built.
	 */
	private List<String> getBuildingNameList( List<Building> dbbuildList ){
		List<String> buildingNameList = new ArrayList<String>();
		if( dbbuildList != null && dbbuildList.size() > 0 ) {
			for( int i = 0; i < dbbuildList.size(); i++ ){
				
				buildingNameList.add( dbbuildList.get(i).getName() );
			}
		}
		return buildingNameList;
	}
	
	private void showToast( String s ){
		Toast.makeText( getApplicationContext(), s, Toast.LENGTH_SHORT ).show();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the statistics service can record when the page
        // is visible.
        StatService.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
