/*
 * Shows the list of buildings and loads it with a GET request that asks for JSON. If the request
 * fails or the reply can't be parsed, it falls back to Building rows stored in the local database.
 * Both load paths bind a BuildingListAdapter and an item listener. Tapping a building saves its id
 * in preferences and opens BuildingInfoTransition. The action bar's edit text flips every entry of
 * the adapter's static isDeleteList. Back, from the action bar or the key, closes the other
 * activities and returns to MainActivity.
 */
package com.zallario.ehome.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.BuildingListAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.utils.LogUtils;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼层列表
 */

public class BuildingListActivity extends BaseActivity {
	
	/**
	 * Assigned only in requestBuildingData.
	 */
	private String url;
	private Button addBuildingButt; //添加按钮
	private Button addBuildingTopButt; //添加按钮
	private ListView buildingListView;
	private LinearLayout buildingListHeader;
	private LinearLayout tipLayout; //添加按钮的父布局
	private Gson gson;
	/**
	 * Stays null until a server reply or the local load fills it. The item listeners read it by
	 * tap position, so it must be the same list the adapter shows.
	 */
	private List<Building> buildingList = null;
	private HttpUtils http;
	private DbUtils db;	
	private BuildingListAdapter buildingAdapter;
	private ActionBar actionbar;
	/**
	 * Edit mode, false at start. Each tap on the edit text inverts it, but only once a non-empty
	 * list has loaded.
	 */
	private boolean flag;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_building_list);
		// Registered with SysApplication, whose finishOther() is called in jumpToMain. The calls
		// below must keep their order: requestBuildingData's callbacks use http, the header and
		// the list view, which initVar and initView set up.
		SysApplication.getInstance().addActivity(this);
		

		// 设置Actionbar的样式
		setActionBar();
		
		// 变量初始化
		initVar();
		
		// 控件初始化
		initView();
				
		// 网络请求获取楼层数据
		requestBuildingData();		
	}

	
	// 变量初始化
	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		// Used only by loadLocalData as the offline source of buildings.
		db = DbUtils.create(getApplicationContext());
	}

	
	// 控件初始化
	private void initView() {
		
		buildingListView = (ListView) findViewById(R.id.pull_refresh_buildinglist);
		buildingListHeader = (LinearLayout) findViewById(R.id.linlayout_buildinglist_head);
		tipLayout = (LinearLayout) findViewById(R.id.linlayout_buildinglist_tip);	
		addBuildingButt = (Button) findViewById(R.id.butt_buildinglist_add);	
		addBuildingTopButt = (Button) findViewById(R.id.butt_building_add);	
		
		
		// addBuildingButt is shown only when the loaded list is non-empty. When the list is empty,
		// tipLayout is shown instead (see onSuccess).
		addBuildingButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到添加楼层的页面
				Intent intent = new Intent(getApplicationContext(), AddBuildingActivity.class);
				startActivity(intent);
			}
		});
		
		addBuildingTopButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到添加楼层的页面
				Intent intent = new Intent(getApplicationContext(), AddBuildingActivity.class);
				startActivity(intent);
			}
		});
	}


	// 设置Actionbar的样式
	private void setActionBar() {
		
		actionbar = getSupportActionBar();
		// Inflated with no parent; it becomes the custom action bar view at the end of this
		// method.
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_building_list, null);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {      //返回
               jumpToMain();
			}
		});
		TextView deleteText = (TextView) actionbarLayout.findViewById(R.id.text_building_delete);
		deleteText.setText("编辑");
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// Taps are ignored until a non-empty buildingList has loaded.
				if (buildingList != null && buildingList.size() > 0) {
					
					if (flag == false) {		
						 flag = true;
					} else {
						flag = false;
					}				
				
					if (flag == true) {
						// Copies the new flag into every entry. With three buildings, the first
						// tap makes all three true and the second makes them false again.
						for (int i = 0; i < BuildingListAdapter.isDeleteList.size(); i++) {
							BuildingListAdapter.isDeleteList.set(i, true);
						}
					} else {
						for (int i = 0; i < BuildingListAdapter.isDeleteList.size(); i++) {
							BuildingListAdapter.isDeleteList.set(i, false);
						}
					}
						buildingAdapter.notifyDataSetChanged();				
				}
			}
		});

		actionbar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);	
	}
	
	
	// 网络请求获取楼层数据
	private void requestBuildingData() {
		url = "https://server.example/app/appbuilding/list.shtml";
		
		RequestParams params = new RequestParams(); // 封装请求参数
		params.addQueryStringParameter("format", "json");	
		// Sets the HttpUtils cache expiry to 2000 ms, so a repeat request within two seconds may
		// get a cached reply.
		http.configCurrentHttpCacheExpiry(1000 * 2);
		
		// 使用cookie自动登录
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,				
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The header acts as a loading indicator; both onSuccess and onFailure
						// hide it again.
						buildingListHeader.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						buildingListHeader.setVisibility(View.GONE);
						
						try {
							// 处理获取的json
							JSONObject json = new JSONObject(responseInfo.result);

							// 获取message处理
							String scode = json.getString("scode");
							// getString throws JSONException if "scode" or "smsg" is missing,
							// which leads to the local fallback below.
							String msg = json.getString("smsg");
							// "-1" shows smsg as a toast and "0" parses the list. Any other scode
							// leaves the screen as it was.
							if (scode.equals("-1")) {
						        showToast(msg); // 提示错误信息
							} else if (scode.equals("0")) {
								// 返回楼层列表数据
								JSONObject dataJson = json.getJSONObject("data");
								LogUtils.i("=========楼层列表==" + " 返回" + dataJson);

								// The list sits two levels deep, for example
								// {"scode":"0","smsg":"...","data":{"data":[...]}}. Gson maps each
								// element to a Building.
								JSONArray array = dataJson.getJSONArray("data");
								buildingList = gson.fromJson(array.toString(),
										new TypeToken<List<Building>>() {
										}.getType());
								
								// With an empty list, no adapter is set, so whatever the list view
								// showed before stays.
								if (buildingList.size() == 0) {
									// 如果楼层列表为空,添加按钮显示
									tipLayout.setVisibility(View.VISIBLE);
									addBuildingButt.setVisibility(View.GONE);

								} else {
									// 如果楼层列表存在,添加按钮隐藏
									tipLayout.setVisibility(View.GONE);
									addBuildingButt.setVisibility(View.VISIBLE);
									
									//列表适配器
									buildingAdapter = new BuildingListAdapter(buildingList,BuildingListActivity.this);
									buildingListView.setAdapter(buildingAdapter);
								}
								
								// 点击条目楼层添加监听事件,从楼层界面进入具体房间界面
								buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int position, long arg3) {
										 //全局保存buildingid
										PreferencesUtils.putString(BuildingListActivity.this,"buildingID",buildingList.get(position).getBuildingId()+"");
										
										// 跳转到楼层详细信息界面
										Intent intent = new Intent(getApplicationContext(),BuildingInfoTransition.class);
										intent.putExtra("buildingId",buildingList.get(position).getBuildingId()+"");
										startActivity(intent);
										
									}
								});
								
							}		
						} catch (JSONException e) {
							// Any JSONException, whether from a malformed body or a missing key,
							// is handled the same way as a network failure.
							Toast.makeText(getApplicationContext(), "服务器连接异常,加载本地数据", Toast.LENGTH_SHORT).show();
							loadLocalData();
						}
					}
								

					@Override
					public void onFailure(HttpException error, String msg) {
						buildingListHeader.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "服务器连接异常,加载本地数据", Toast.LENGTH_SHORT).show();
						loadLocalData();
					}

				});
	}
	
	
	// 加载本地数据
	private void loadLocalData() {
		// 网络请求失败加载本地数据
		try {
			// On DbException, buildingList keeps its earlier value, which is null if nothing has
			// loaded yet.
			buildingList = db.findAll(Building.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		LogUtils.i("----buildingList-------" + buildingList);

		// 列表适配器
		if (buildingList != null && buildingList.size() > 0) {
			buildingAdapter = new BuildingListAdapter(buildingList,BuildingListActivity.this);
			buildingListView.setAdapter(buildingAdapter);
			
			
			// 点击条目楼层添加监听事件,从楼层界面进入具体房间界面
			buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					 //全局保存buildingid
					PreferencesUtils.putString(BuildingListActivity.this,"buildingID",buildingList.get(position).getBuildingId()+"");
					// 跳转到楼层详细信息界面
					Intent intent = new Intent(getApplicationContext(),BuildingInfoTransition.class);
					intent.putExtra("buildingId",buildingList.get(position).getBuildingId()+"");
					startActivity(intent);
				}
			});
		}
	}
	
	
	private void showToast(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	
	
	// 跳转到主界面
	private void jumpToMain() {
		
		// The other activities are closed before MainActivity starts, and then this one finishes.
		SysApplication.getInstance().finishOther();
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The Back key goes to the main screen too, and super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");			
			jumpToMain();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
