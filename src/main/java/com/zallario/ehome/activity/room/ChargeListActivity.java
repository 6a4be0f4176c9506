/*
 * Shows a paged rent list for the currently selected building, first from a local database cache
 * and then from the server. initVar reads the saved building ID and resolves its name from the
 * cached Building table, initView fills the list with up to 15 cached RentModel rows, and onCreate
 * then requests page 1. requestHydroPower sends the paged GET and posts the parsed groups to
 * mHandler, which replaces the list and cache on a refresh and appends on a load-more. Picking
 * another building from the action bar saves its ID to preferences and restarts from page 1.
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.DialogListAdapter;
import com.zallario.ehome.adapter.HydroPowerAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.RentModel;
import com.zallario.ehome.model.RentModelBo;
import com.zallario.ehome.utils.PoupWindowUtil;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收租列表
 */
public class ChargeListActivity extends BaseActivity {
	
	/**
	 * Built by showChangeBuildDialog; its cancel button and its item clicks dismiss it.
	 */
	private PopupWindow popupWindow;//切换楼栋
	private ImageButton changeBuildingButt;//切换楼栋列表按钮
	private ActionBar actionbar;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private String url;
	private Gson gson;
	private HttpUtils http;
	
	private String buildingName;//楼栋名
	/**
	 * Kept as a string and parsed with Integer.parseInt for every database query; a null value
	 * makes onCreate and initView skip loading.
	 */
	private String buildingID;//楼栋ID
	private TextView buildingNameText;
	
	private DbUtils db;
	private List<String> buildingNameList;
	/**
	 * Flat list the adapter shows: a refresh replaces it and a load-more appends to it, and item
	 * clicks index into it.
	 */
	private List<RentModel> rentList;
	private HydroPowerAdapter hydroPoerAdapter;
	private PopupWindow changeBuildingPoup;
	/**
	 * Filled each time a picker opens; its order matches buildingNameList, so one position selects
	 * both the name and the ID.
	 */
	private List<Building> dbbuildList;
	
	/**
	 * Set to 1 by a refresh and incremented by each load-more before the request parameters are
	 * built.
	 */
	private int pageNo;
	
	private int year;
	/**
	 * Calendar.MONTH counts from 0, so one is added; March gives 2 + 1 = 3.
	 */
	private int month;
	
	public static final String INTENT_BUILDING_FLAG = "buildingname";
	public static final String INTENT_RENT_FLAG = "rent";
	
	private Button checkInButt;//做租用登记
	private LinearLayout hydroPowerHeader;
	private LinearLayout tipLayout;
	
	private PoupWindowUtil mywindow;//选择楼栋弹出框
	

	//消息标记位
		private static final int LOAD_MORE_FLAG = 1;//加载更多
		/**
		 * Used both as the request mode and as Message.what, so the handler branch always matches
		 * the kind of request that produced the data.
		 */
		private static final int FLESH_FLAG = 0;
		private static final int LOAD_LACAL_DATA = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_hydropower_list);
		// initVar has to run first: setActionBar titles the bar with buildingName, and initView
		// queries db with buildingID.
		SysApplication.getInstance().addActivity(this);
		initVar();
		setActionBar();
		initView();
		// With no saved building there is nothing to ask the server for, so the screen stays on
		// whatever cache initView found.
		if(buildingID != null){
			requestHydroPower(FLESH_FLAG);
		}
	}
	
	

	//初始化
	private void initVar() {
		buildingID = PreferencesUtils.getString(getApplicationContext(), "buildingID");
		http = new HttpUtils();
		gson = new Gson();
		
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Year and month are stored here but not read by any method in this class.
		month = calendar.get(Calendar.MONTH)+1;
		
		db = DbUtils.create(getApplicationContext());
		try {
			// Ensures the cache table exists before initView reads it and the handler deletes and
			// saves rows in it.
			db.createTableIfNotExist(RentModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			// The local list shadows the field, so this lookup only sets the title and does not
			// fill the picker list. A null or non-numeric ID makes parseInt throw
			// NumberFormatException, which is caught and leaves buildingName null.
			List<Building> dbbuildList = db.findAll(Selector.from(Building.class)
					.where("buildingId", "=", Integer.parseInt(buildingID)));
			if(dbbuildList.size() > 0){
				buildingName = dbbuildList.get(0).getName();
			}
			
		}  catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//初始化
	private void initView() {
		hydroPowerHeader = (LinearLayout) findViewById(R.id.linlayout_hydropower_head);
		
		tipLayout = (LinearLayout) findViewById(R.id.linlayout_hydro_nodata);
		checkInButt = (Button) findViewById(R.id.butt_waterfee_checkin);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_hydropowerlist);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		if(buildingID != null){
			try {
				// Shows the first 15 cached rows straight away so the list is not empty while the
				// network request runs.
				rentList = db.findAll(Selector.from(RentModel.class)
						.where("buildingId", "=", Integer.parseInt(buildingID)).limit(15).offset(0));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Stays null if the query threw, in which case no adapter is set until the first
			// refresh arrives.
			if(rentList != null){
				hydroPoerAdapter = new HydroPowerAdapter(rentList, getApplicationContext());
				actualListView.setAdapter(hydroPoerAdapter);
			}
		}
		
		
		// Only pull-up is enabled; it drives load-more through the listener that the refresh
		// branch installs.
		mPullRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
		
		
	}
	
	
	// Handler更新安排
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//刷新、第一次加载的数据
			case FLESH_FLAG:
				// A new list is built so a refresh discards every page loaded before it.
				rentList = new ArrayList<RentModel>();
				@SuppressWarnings("unchecked")
				List<RentModelBo> rentBoList = (List<RentModelBo>) msg.obj;
				// An empty first page shows the no-data tip, whose button opens
				// RentManagerActivity to register a rental.
				if(rentBoList.size() == 0){
					tipLayout.setVisibility(LinearLayout.VISIBLE);
					checkInButt.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent(getApplicationContext(),
									RentManagerActivity.class);
							startActivity(intent);
						}
					});
				}else{
					tipLayout.setVisibility(LinearLayout.GONE);
				}
				// Each RentModelBo carries a group of RentModel rows; groups of 3 and 2 flatten
				// into a list of 5.
				for(int i = 0; i < rentBoList.size(); i++){
					rentList.addAll(rentBoList.get(i).getRentModels());
				}
				
				try {
					// The cached rows for this building are deleted and replaced with the freshly
					// loaded page, so the next launch shows this data first.
					List<RentModel> dbRentList = db.findAll(Selector.from(RentModel.class)
							.where("buildingId", "=", Integer.parseInt(buildingID)));
					db.deleteAll(dbRentList);//清空数据库
					db.saveAll(rentList);//缓存至数据库
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				// Load-more appends to rentList and then calls notifyDataSetChanged on this
				// adapter, which was built on that list.
				hydroPoerAdapter = new HydroPowerAdapter(rentList, getApplicationContext());
				actualListView.setAdapter(hydroPoerAdapter);
				actualListView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
						Intent intent = new Intent(getApplicationContext(),
								ChargeConfigActivity.class);
						Bundle mBundle = new Bundle();
						// 列表头占一个位置
						mBundle.putSerializable(INTENT_RENT_FLAG,rentList.get(position - 1));
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				});
				// Pull-up paging is wired only here, after a refresh has delivered data.
				mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
							requestHydroPower(LOAD_MORE_FLAG);
					}
				});
				break;
			
			//上拉加载的数据
			case LOAD_MORE_FLAG:
				@SuppressWarnings("unchecked")
				List<RentModelBo> moreRentList = (List<RentModelBo>) msg.obj;
				// An empty page means the server has no more rows, which is reported with a toast.
				if(moreRentList.size() == 0){
					Toast.makeText(getApplicationContext(), "没有数据了", Toast.LENGTH_LONG).show();
					mPullRefreshListView.onRefreshComplete();
				}
				for(int i = 0; i < moreRentList.size(); i++){
					rentList.addAll(moreRentList.get(i).getRentModels());
				}
				hydroPoerAdapter.notifyDataSetChanged();
				// Ends the pull-up animation after the appended rows are shown.
				mPullRefreshListView.onRefreshComplete();
				break;
			}
			
		}
	};
	
	//设置toolbar
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_roomlist, null);
		buildingNameText = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		// buildingName is still null here when initVar found no matching building.
		buildingNameText.setText(buildingName);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		changeBuildingButt = (ImageButton) actionbarLayout.findViewById(R.id.butt_change_building);
		changeBuildingButt.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				try {
					// The building list is reloaded from the database each time the picker opens,
					// so it reflects the latest cached buildings.
					dbbuildList = db.findAll(Building.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				buildingNameList = getBuildingNameList(dbbuildList);
				
				mywindow = new PoupWindowUtil();
				mywindow.setItems(buildingNameList);
				changeBuildingPoup = mywindow.getSelectPoup(ChargeListActivity.this, new View.OnClickListener() {
                    public void onClick(View v) {
                    	changeBuildingPoup.dismiss();
                    	
                    	// The picker's current position indexes both buildingNameList and
                    	// dbbuildList, which getBuildingNameList keeps in the same order.
                    	buildingName = buildingNameList.get(mywindow.getCurrentPosition());
						buildingNameText.setText(buildingName);
						buildingID = dbbuildList.get(mywindow.getCurrentPosition()).getBuildingId()+"";
						//保存buildingID到SharedPreferences
						PreferencesUtils.putString(getApplicationContext(), "buildingID", buildingID );
						// A change of building always restarts paging from page 1.
						requestHydroPower(FLESH_FLAG);
                    }
                });
				changeBuildingPoup.showAtLocation(findViewById(R.id.relayout_hudropowerlist_main), 
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
				
			}
		});
		
		actionbar.setDisplayOptions(actionbar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
		

	}
	
	//显示切换楼栋的对话框
	private void showChangeBuildDialog() {

		// Builds a list-based building picker; selecting a row sets the title, saves the ID and
		// refreshes from page 1, the same steps as the action bar picker.
		LayoutInflater viewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = viewInflater.inflate(R.layout.view_dialog_select_build,null, true);
		ListView buildingListView = (ListView) menuView.findViewById(R.id.ls_change_building);
		try {
			dbbuildList = db.findAll(Building.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		Button cancelButt = (Button) menuView.findViewById(R.id.butt_select_cancel);
		cancelButt.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		
		buildingNameList = getBuildingNameList(dbbuildList);
		
		buildingListView.setAdapter(new DialogListAdapter(buildingNameList, this));
		buildingListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				popupWindow.dismiss();
				buildingName = buildingNameList.get(position);
				buildingNameText.setText(buildingName);
				buildingID = dbbuildList.get(position).getBuildingId()+"";
				//保存buildingID到SharedPreferences
				PreferencesUtils.putString(ChargeListActivity.this, "buildingID", buildingID );
				requestHydroPower(FLESH_FLAG);
			}
		});
		popupWindow = new SelectPoupWindow(ChargeListActivity.this, menuView);
		popupWindow.showAtLocation(findViewById(R.id.relayout_hudropowerlist_main), 
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 

	}
	
	//获取楼栋名称列表
	private List<String> getBuildingNameList(List<Building> dbbuildList) {
		// Returns an empty list for null or empty input, otherwise the names in the same order as
		// the buildings.
		List<String> buildingNameList = new ArrayList<String>();
		if(dbbuildList != null && dbbuildList.size() > 0){
			for(int i = 0; i < dbbuildList.size(); i++){
				buildingNameList.add(dbbuildList.get(i).getName());
			}
		}
		return buildingNameList;
	}
	
	
	/**
	 * flag chooses both the page number and which handler branch receives the result.
	 */
	private void requestHydroPower(final int flag) {
		url = "https://rental.example/api/apprent/rentList.shtml";
		final RequestParams params = new RequestParams();
		// A refresh resets to page 1 and each load-more adds one, so a refresh followed by two
		// load-mores requests page 3; any other flag leaves pageNo as it is.
		if(flag == FLESH_FLAG){
			pageNo = 1;
		}else if(flag == LOAD_MORE_FLAG){
			pageNo++;
		}
		// The parameters travel as a JSON string in the jsonParam query parameter next to
		// format=json; putOpt drops the buildingId key when the ID is null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("pageNo", pageNo+"");
			jsonObject.putOpt("pageSize", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 2);
		http.configRequestThreadPoolSize(5);
		// The shared cookie store sends the logged-in session with the request.
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("-----请求收租数据--"+this.getRequestUrl());
						// The header is shown only for a refresh; a load-more relies on the pull
						// animation instead.
						if(flag == FLESH_FLAG){
							hydroPowerHeader.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("-------------成功---"+responseInfo.result);
						hydroPowerHeader.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							final String scode = json.getString("scode");
							final String msg = json.getString("smsg");
							// scode "-1" shows the server's smsg, scode "0" parses data.data into
							// RentModelBo groups, and any other code only hides the header.
							if (scode.equals("-1")) {
								showToast(msg);
								mPullRefreshListView.onRefreshComplete();
							} else if (scode.equals("0")) {
								JSONObject dataJsonObject = json.getJSONObject("data");
								JSONArray array = dataJsonObject
										.getJSONArray("data");
								List<RentModelBo> rentList = gson.fromJson(array.toString(),new TypeToken<List<RentModelBo>>() {}.getType());

								// The list is handed to mHandler instead of being applied here, so
								// all list and adapter changes are made in handleMessage.
								if(flag == FLESH_FLAG){
									Message msgs = new Message();
									msgs.obj = rentList;
									msgs.what = FLESH_FLAG;
									mHandler.sendMessage(msgs);
								}else if(flag == LOAD_MORE_FLAG){
									Message msgs = new Message();
									msgs.obj = rentList;
									msgs.what = LOAD_MORE_FLAG;
									mHandler.sendMessage(msgs);
								}
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON or lacks a field stops the pull
							// animation without any message to the user.
							mPullRefreshListView.onRefreshComplete();
						}
		
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the list keeps its current rows; only the header
						// and pull animation are reset.
						hydroPowerHeader.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	private void showToast(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();

	}

	/**
	 *  需要統計的主頁
	 */
	@Override
	public void onResume() {
		// Each resume and pause pair reports this page to the statistics service.
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); 
	}
	

}
