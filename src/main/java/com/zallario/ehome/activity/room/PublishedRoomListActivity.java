/*
 * Shows the published rental listings of one building, loaded page by page from the server, and
 * lets the user switch buildings or delete listings. On creation it reads the saved building id
 * and requests the building details. When those arrive it fills the header and requests page one
 * of the listings. Each listing reply is posted to mHandler, which either rebuilds the adapter or
 * appends rows. Picking another building saves its id under the "buildingID" preference and
 * restarts that chain, while a parallel list of booleans, one per row, decides whether each row
 * shows its delete icon.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.DialogListAdapter;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HousePublishVo;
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
 * 查询发布信息的列表
 *
 */
public class PublishedRoomListActivity extends BaseActivity {
	/**
	 * Rows currently shown. This list is replaced on each first-page load, grown by load-more,
	 * shrunk by a successful delete, and indexed by position for details and deletion.
	 */
	private List<HousePublishVo> publishedRoomList;//已发布房间

	private PoupWindowUtil mywindow;
	private DbUtils db;
	/**
	 * Buildings read from the local database. This list is index-aligned with buildingNameList, so
	 * one picker position selects both a name and an id.
	 */
	private List<Building> dbbuildList;
	private PopupWindow popupWindow;
	private List<String> buildingNameList;
	private RelativeLayout baseInfoLayout;
	private Gson gson;
	private HttpUtils http;
	private String url;
	private Button publishButt;
	private Button deleteButt;

	private ActionBar actionbar;
	private TextView actionbarNameText;
	private ImageButton changeBuildingButt;
	private ImageView buildingImg;
	private TextView buildingNameText;
	private TextView floorText;
	private TextView roomsText;
	private TextView addressText;
	private RoomPublishedAdapter publishAdapter;// 已发布房源适配器
	private PopupWindow changeBuildingPoup;//切换建物pop

	/**
	 * Id of the building whose listings are shown. It is kept equal to the "buildingID" preference
	 * and sent with every request.
	 */
	private String buildingId;
	private String buildingName;
	/**
	 * One flag per row of publishedRoomList, read by the adapter to choose between the delete icon
	 * and the arrow. It must be at least as long as the list, or getView fails on the index.
	 */
	public List<Boolean> isNeedDeleteList;//标记要删除的条目

	private LinearLayout noDatatipLayout;
	private LinearLayout topLayout;
	/**
	 * Page last requested. It is reset to 1 on refresh, incremented for load-more, and decremented
	 * again if that load-more request fails.
	 */
	private int pageNo;
	/**
	 * These two values serve both as the Message.what codes handled by mHandler and as the flag
	 * passed to requestPublishedRoom.
	 */
	private static final int LOAD_MORE_FLAG = 1;
	private static final int FLESH_FLAG = 0;
	private PullToRefreshListView mPullRefreshListView;//刷新集合
	private ListView publishedRoomListView;

	private ProgressDialog mProgressDialog;

	/**
	 * Receives parsed listing pages from requestPublishedRoom. The no-argument Handler binds to
	 * the looper of the thread that constructs the activity, so list and view updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FLESH_FLAG:
				// A first page replaces the whole list. The empty-state tip is shown only for a
				// non-null empty list.
				publishedRoomList = (List<HousePublishVo>) msg.obj;
				if(publishedRoomList!=null && publishedRoomList.size()==0){
					noDatatipLayout.setVisibility(View.VISIBLE);
					topLayout.setVisibility(View.GONE);
				}else{
					noDatatipLayout.setVisibility(View.GONE);
					topLayout.setVisibility(View.VISIBLE);
				}
				// A new adapter is built on every first-page load, and its constructor pads
				// isNeedDeleteList to the new size.
				publishAdapter = new RoomPublishedAdapter(PublishedRoomListActivity.this,publishedRoomList);
				publishedRoomListView.setAdapter(publishAdapter);
				// Only pull-up does anything here, which matches the PULL_UP_TO_REFRESH mode set
				// in initView.
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// 下拉刷新
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// 上拉刷新
						requestPublishedRoom(LOAD_MORE_FLAG);
					}
				});
				publishedRoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						//点击进入详细信息
						Intent intent = new Intent(getApplicationContext(),
								RoomInfoActivity.class);
						Bundle mBundle = new Bundle();
						// The click position is shifted down by one before indexing, so position 1
						// opens the first entry.
						mBundle.putSerializable(INTENT_PUBLISH_ROOM_FLAG, publishedRoomList.get(position-1));
						intent.putExtras(mBundle);
						startActivity(intent);

					}
				});
				break;
			case LOAD_MORE_FLAG:
				// An empty page means there is nothing more to load. The pull indicator is still
				// closed so that pull-up can be used again.
				List<HousePublishVo> morePublishedRoomList = (List<HousePublishVo>) msg.obj;
				if(morePublishedRoomList.size()==0){
					Toast.makeText(PublishedRoomListActivity.this, "没有数据了", Toast.LENGTH_LONG).show();
					mPullRefreshListView.onRefreshComplete();
				}else{
					publishedRoomList.addAll(morePublishedRoomList);
					//新加载的条目同样需要删除标记
					for(int i=0;i<morePublishedRoomList.size();i++){
						// New rows get the current mode flag, so rows loaded while delete mode is
						// on show their delete icon at once.
						isNeedDeleteList.add(isDeLeleteState);
					}
					publishAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}

				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_published_list);

		// requestBuildingInfo must run last. It reads buildingId and http set in initVar, and
		// writes into views found by setActionBar and initView.
		setActionBar();
		initVar();
		initView();

		requestBuildingInfo(); //请求建物详细信息
	}

	public static final String INTENT_PUBLISH_ROOM_FLAG = "publishRoomVo";

	private void initVar() {
		// Building chosen on an earlier visit, read from preferences. JSONObject.putOpt skips the
		// key when the value is null.
		buildingId = PreferencesUtils.getString(getApplicationContext(),
				"buildingID");
		db = DbUtils.create(getApplicationContext());
		// A database error is only printed and leaves dbbuildList null. getBuildingNameList then
		// returns an empty list.
		try {
			dbbuildList = db.findAll(Building.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		http = new HttpUtils();
		gson = new Gson();
		isNeedDeleteList = new ArrayList<Boolean>();
	}

	private void initView() {
		buildingImg = (ImageView) findViewById(R.id.img_room_building);
		buildingNameText = (TextView) findViewById(R.id.tvw_item_building_name);
		floorText = (TextView) findViewById(R.id.tvw_item_building_floor);
		roomsText = (TextView) findViewById(R.id.tvw_item_building_rooms);
		addressText = (TextView) findViewById(R.id.tvw_item_building_address);
		baseInfoLayout = (RelativeLayout) findViewById(R.id.relayout_room_publish_baseinfo);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_publishedroomlist);

		publishedRoomListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(publishedRoomListView);//打开长按菜单
		// Only pull-up is enabled, so the list loads further pages but is never refreshed by
		// pulling down.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

		noDatatipLayout = (LinearLayout) findViewById(R.id.linlayout_room_published_tip);
		topLayout = (LinearLayout) findViewById(R.id.linlayout_room_published_top);

		publishButt = (Button) findViewById(R.id.butt_waterfee_checkin);
		deleteButt = (Button) findViewById(R.id.butt_room_published_delete);
		publishButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//发布新房源
				Intent intent = new Intent(getApplicationContext(),RoomNubQueryActivity.class);
				startActivity(intent);
				// Closes this screen after starting the publishing flow, so pressing back there
				// does not return to this list.
				finish();
			}
		});
		deleteButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//点击此按钮后，每一条条目都会出现删除按钮，并且可以点击删除，再次点击取消删除
				if(publishAdapter==null){
					return;
				}
				// Flips delete mode, sets every existing flag to match, then redraws. Rows added
				// later by load-more take the same value.
				isDeLeleteState = !isDeLeleteState;
				if(isDeLeleteState){
					deleteButt.setText("完成");
					for(int i=0;i<isNeedDeleteList.size();i++){
						isNeedDeleteList.set(i, true);
					}
				}else{
					deleteButt.setText("删除房源");
					for(int i=0;i<isNeedDeleteList.size();i++){
						isNeedDeleteList.set(i, false);
					}
				}
				publishAdapter.notifyDataSetChanged();
			}
		});
		baseInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//查看建物信息
				Intent intent = new Intent(getApplicationContext(),
						BuildingInfoActivity.class);
				// Tells the building screen which activity opened it.
				intent.putExtra("fromActivity", "publishedRoomListActivity");
				startActivity(intent);
			}
		});
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_roomlist, null);
		actionbarNameText = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		// The custom back area simply closes the activity.
		LinearLayout bakeLayout = (LinearLayout)actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		changeBuildingButt = (ImageButton) actionbarLayout
				.findViewById(R.id.butt_change_building);
		changeBuildingButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//点击可以切换建物
				try {
					// Buildings are read again on each tap, so the picker reflects the database at
					// that moment.
					dbbuildList = db.findAll(Building.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				buildingNameList = getBuildingNameList(dbbuildList);
				mywindow = new PoupWindowUtil();
				mywindow.setItems(buildingNameList);
				// On a pick, the popup's current position indexes both buildingNameList and
				// dbbuildList. This works because getBuildingNameList builds names in the same
				// order.
				changeBuildingPoup = mywindow.getSelectPoup(
						PublishedRoomListActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								changeBuildingPoup.dismiss();
								buildingName = buildingNameList.get(mywindow
										.getCurrentPosition());
								buildingNameText.setText(buildingName);
								//保存选中的建物id
								buildingId = dbbuildList.get(mywindow
										.getCurrentPosition()).getBuildingId()
										+ "";
								PreferencesUtils.putString(
										getApplicationContext(), "buildingID",
										buildingId);
								//根据建物请求发布房源
								requestBuildingInfo();
							}
						});
				changeBuildingPoup.showAtLocation(
						findViewById(R.id.relayout_published_room_list),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// With DISPLAY_SHOW_CUSTOM alone, the inflated layout replaces the default title and home
		// elements.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	//改變建物dialog
	private void showChangeBuildDialog() {
		// Shows a bottom popup listing the building names. A tap saves the chosen id to
		// preferences and reloads the building details; Cancel only closes the popup.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.view_dialog_select_build,
				null, true);
		ListView buildingListView = (ListView) menuView
				.findViewById(R.id.ls_change_building);
		Button cancelButt = (Button) menuView.findViewById(R.id.butt_select_cancel);
		cancelButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		buildingNameList = getBuildingNameList(dbbuildList);
		buildingListView.setAdapter(new DialogListAdapter(buildingNameList,
				PublishedRoomListActivity.this));
		buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
											int position, long arg3) {
				popupWindow.dismiss();
				buildingName = buildingNameList.get(position);
				buildingNameText.setText(buildingName);
				//保存选中的建物id
				buildingId = dbbuildList.get(position).getBuildingId() + "";
				PreferencesUtils.putString(
						PublishedRoomListActivity.this, "buildingID",
						buildingId);

				requestBuildingInfo(); //请求建物信息
			}
		});
		popupWindow = new SelectPoupWindow(
				PublishedRoomListActivity.this, menuView);
		popupWindow.showAtLocation(
				findViewById(R.id.relayout_published_room_list),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	//返回建物列表
	private List<String> getBuildingNameList(List<Building> dbbuildList) {
		// Adds one name per building in the same order, so index i of the result names
		// dbbuildList.get(i). Null or empty input gives an empty list, never null.
		List<String> buildingNameList = new ArrayList<String>();
		if (dbbuildList != null && dbbuildList.size() > 0) {
			for (int i = 0; i < dbbuildList.size(); i++) {
				buildingNameList.add(dbbuildList.get(i).getName());
			}
			return buildingNameList;
		} else {
			return buildingNameList;
		}
	}

	//根据建物id请求建物信息
	private void requestBuildingInfo() {
		// Writes to the shared url field, which each request method overwrites before sending.
		url = "https://api.example/app/appbuilding/buildingDetail.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The server takes its parameters as a JSON string in the jsonParam query value, with
		// format=json, sent over GET.
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// Each request reapplies the same client settings: a 2 * 1000 = 2000 ms cache lifetime, a
		// pool of five threads, and NetworkTool's cookie store so the session is shared with other
		// requests.
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The progress dialog opened here stays up until some branch calls
						// dismissDialog. For scode "0" that happens when the listing reply
						// arrives.
						mProgressDialog = ProgressDialog.show(PublishedRoomListActivity.this, "请稍后", "正在请求数据");
						LogUtils.i("-------------楼层详情--url--" + getRequestUrl());
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("-------------楼层详情"+responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// Only "-1" and "0" are handled. Any other scode leaves the screen
							// unchanged and the dialog open; a reply that fails to parse closes it.
							if(scode.equals("-1")){
								dismissDialog();
							}else if(scode.equals("0")){
								JSONObject dataJson = json.getJSONObject("data");
								// Parses the data object into a Building and fills both the header
								// card and the action bar title. Only after the header is filled
								// is page one of the listings requested.
								Building building = gson.fromJson(dataJson.toString(), Building.class);
								buildingName = building.getName();
								buildingNameText.setText(buildingName);
								actionbarNameText.setText(buildingName);
								if(building.getAddress()!=null){
									addressText.setText(building.getAddress());
								}
								floorText.setText(building.getFloor()+"层");
								roomsText.setText(building.getRooms()+"间");
								// The card name picks one of three drawables. A null name uses the
								// first, and any other value keeps whatever image was shown
								// before.
								String buildingImgName = building.getBuildingCard();
								if(buildingImgName!=null){
									if(buildingImgName.equals("img1")){
										buildingImg.setImageResource(R.drawable.img_building01);
									}else if(buildingImgName.equals("img2")){
										buildingImg.setImageResource(R.drawable.img_building02);
									}else if(buildingImgName.equals("img3")){
										buildingImg.setImageResource(R.drawable.img_building03);
									}
								}else{
									buildingImg.setImageResource(R.drawable.img_building01);
								}
								//建物请求发布列表
								requestPublishedRoom(FLESH_FLAG);
							}
						} catch (JSONException e) {
							dismissDialog();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
					}
				});
	}

	//根据建物Id请求已发布房源列表
	private void requestPublishedRoom(final int flag) {

		// flag decides both which page to ask for and which mHandler case receives the parsed
		// rows.
		url = "https://api.example/app/apppublish/published.shtml";
		//上翻页和刷新时设置查询pageno
		if(flag==FLESH_FLAG){
			// Example: after two successful pull-ups pageNo is 3, and a refresh sets it back to 1.
			// A failed pull-up moves it from 3 to 4 and onFailure drops it back to 3.
			pageNo = 1;
		}else if(flag==LOAD_MORE_FLAG){
			pageNo++;
		}
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId);
			jsonObject.putOpt("pageNo", pageNo);
			jsonObject.putOpt("pageSize", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// No dialog is opened here. The one shown by requestBuildingInfo or
						// deletePublishedInfo is closed at the top of onSuccess.
						LogUtils.i("-------------已发布房间--url--" + getRequestUrl());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("-------------已发布房间"+ responseInfo.result);
						// Closed before parsing, so the dialog goes away whatever the reply
						// contains.
						dismissDialog();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// On "-1" the server's message is shown and the pull indicator is
							// closed.
							if(scode.equals("-1")){
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								mPullRefreshListView.onRefreshComplete();
							}else if(scode.equals("0")){

								//解析列表
								JSONObject dataJsonObject = json.getJSONObject("data");
								// The rows sit in data.data of the reply. Gson maps the array to
								// HousePublishVo objects through a TypeToken, because a generic
								// List type cannot be passed as a class.
								JSONArray array = dataJsonObject.getJSONArray("data");
								List<HousePublishVo> publishedRoomList =
										gson.fromJson(array.toString(), new TypeToken<List<HousePublishVo>>(){}.getType());
								// Rows are posted to mHandler rather than applied here, so all
								// list and adapter changes happen in handleMessage.
								if(flag==FLESH_FLAG){
									Message msgs = new Message();
									msgs.obj = publishedRoomList;
									msgs.what = FLESH_FLAG;
									mHandler.sendMessage(msgs);
								}else if(flag==LOAD_MORE_FLAG){
									Message msgs = new Message();
									msgs.obj = publishedRoomList;
									msgs.what = LOAD_MORE_FLAG;
									mHandler.sendMessage(msgs);
								}


							}
						} catch (JSONException e) {
							// A malformed reply only closes the pull indicator.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						if(flag==LOAD_MORE_FLAG){
							// Undoes this call's increment, so the next pull-up asks for the same
							// page again.
							pageNo--;
						}
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	//删除已发布房源
	private void deletePublishedInfo(final int position){
		// position indexes publishedRoomList, so it must be the adapter position of the row whose
		// icon was tapped. That entry's id and house id are sent as strings.
		url = "https://api.example/app/apppublish/delete.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingId);
			jsonObject.putOpt("publishId", publishedRoomList.get(position).getId()+"");
			jsonObject.putOpt("houseId", publishedRoomList.get(position).getHouseId()+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// This dialog is closed on "-1", on a parse error or on network failure.
						// After a successful delete it stays up until the reload of page one
						// succeeds.
						mProgressDialog = ProgressDialog.show(PublishedRoomListActivity.this, "请稍后", "正在删除");
						LogUtils.i("-------------删除发布信息--url--" + getRequestUrl());
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("-------------删除发布信息"+responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							if(scode.equals("-1")){
								dismissDialog();
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}else if(scode.equals("0")){
								Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
								// The row is removed and redrawn at once. Page one is then fetched
								// again, and a new adapter replaces this one.
								publishedRoomList.remove(position);
								publishAdapter.notifyDataSetChanged();
								//删除成功后重新请求已发布列表
								requestPublishedRoom(FLESH_FLAG);
							}
						} catch (JSONException e) {
							dismissDialog();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
					}
				});
	}

	/**
	 * Delete mode, false at start. The delete button toggles it, and load-more copies it into new
	 * flags.
	 */
	private boolean isDeLeleteState;

	//点击编辑后删除房间列表适配器
	class RoomPublishedAdapter extends BaseAdapter {

		/**
		 * Used only to inflate row layouts.
		 */
		private Context context;
		/**
		 * Holds the same list object passed in, so the activity's addAll and remove appear after
		 * notifyDataSetChanged.
		 */
		private List<HousePublishVo> publishedHouseList;

		public RoomPublishedAdapter(Context context, List<HousePublishVo> publishedHouseList) {
			this.context = context;
			this.publishedHouseList = publishedHouseList;
			//保证每个条目都有删除标记
			while(isNeedDeleteList.size()<publishedHouseList.size()){
				isNeedDeleteList.add(false);
			}
		}

		@Override
		public int getCount() {
			return publishedHouseList.size();
		}

		@Override
		public Object getItem(int position) {
			return publishedHouseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder itemHolder;
			// Holder reuse: the child views are looked up once per inflated row and kept in its
			// tag.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_room_published, null);
				itemHolder = new ViewHolder();
				itemHolder.roomCode = (TextView) convertView.findViewById(R.id.tvw_published_room_code);
				itemHolder.righthImg = (ImageView) convertView.findViewById(R.id.img_room_published_right);
				itemHolder.deleteImg = (ImageView) convertView.findViewById(R.id.img_room_published_delete);
				itemHolder.publishedDateFrom = (TextView) convertView.findViewById(R.id.tvw_published_dates);
				convertView.setTag(itemHolder);
			}else{
				itemHolder = (ViewHolder) convertView.getTag();
			}
			//赋值
			itemHolder.roomCode.setText(publishedHouseList.get(position).getHouseCode());
			// A days value of 0 shows the fixed today text. Otherwise the count is wrapped in a
			// red font tag and rendered through Html.fromHtml.
			if(publishedHouseList.get(position).getDays()!=0){
				String days = "已发布<font color='red'>"+publishedHouseList.get(position).getDays() +"</font>天";
				itemHolder.publishedDateFrom.setText(Html.fromHtml(days));
			}else{
				itemHolder.publishedDateFrom.setText("今天发布");
			}
			//是否需要删除房源
			if(isNeedDeleteList.get(position)){
				itemHolder.deleteImg.setVisibility(View.VISIBLE);
				itemHolder.righthImg.setVisibility(View.GONE);
			}else{
				itemHolder.deleteImg.setVisibility(View.GONE);
				itemHolder.righthImg.setVisibility(View.VISIBLE);
			}
			// The listener is set again on every bind, so a recycled row deletes the entry it now
			// shows, not the one it was first built for.
			itemHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//请求删除房源
					showDeleteDialog(position);

				}
			});
			return convertView;
		}

		//条目信息描述
		class ViewHolder{
			TextView roomCode;
			TextView publishedTimeText;
			TextView publishedDateFrom;
			ImageView righthImg;
			ImageView deleteImg;
		}
	}

	/**
	 * Deletion runs only after the user confirms with the positive button; the negative button
	 * just closes the dialog.
	 */
	private void showDeleteDialog(final int position) {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否要删除这条求租信息？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//删除发布信息
						deletePublishedInfo(position);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	private void dismissDialog() {
		// mProgressDialog stays null until some request's onStart runs, and several paths may call
		// this for one dialog, so both checks are needed.
		if(mProgressDialog !=null){
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}

}
