/*
 * Hosts the main screen: a left drawer listing the user's buildings beside a content area that
 * always holds a MainFragment. On creation it reads the stored user name to show login state,
 * installs the fragment, then fetches the building list over HTTP. A successful reply replaces the
 * local Building table, settles which building ID is kept under the "buildingID" preference, and
 * fills the drawer. Choosing a drawer item stores that building's ID and swaps in a fresh
 * MainFragment, so the selection passes between this activity and the fragment only through that
 * preference key. Back presses open a quit dialog that broadcasts an exit action.
 */
package com.zallario.ehome.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.activity.room.AddBuildingActivity;
import com.zallario.ehome.activity.setting.SettingActivity;
import com.zallario.ehome.adapter.MainBuildingAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.fragment.MainFragment;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 项目主界面
 */
public class MainActivity extends BaseActivity {

	private TextView title;
	private ImageView menuLeftImg;
	private FrameLayout fram;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private Gson gson;
	private HttpUtils http;
	/**
	 * Public action string; nothing in this class reads it.
	 */
	public static final String GET_BUILDIGN_ACTION = "com.zallario.main.building";

	private String url;

	/**
	 * Null until requestBuildingData succeeds or loadLocalBuildData runs, which is why
	 * onDrawerOpened checks it before building an adapter; drawer item positions index directly
	 * into this list.
	 */
	private List<Building> buildingList;

	/**
	 * Null when no user name is stored; refreshLoginState branches on exactly that.
	 */
	private String userName;

	private DbUtils db;

	/**
	 * Stores the handler in mHandler; no code in this class reads that field back.
	 */
	public void setHandler(Handler h) {
		mHandler = h;
	}

	private Handler mHandler;

	private ImageView faceImg;
	private LinearLayout setLayout;
	private TextView userNameText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_two);
		initVar();
		initView();
		refreshLoginState();
		mDrawerLayout.isDrawerOpen(fram);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_launcher, R.string.app_name, R.string.app_name) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			// Every opening rebuilds the adapter from the current buildingList and rereads the
			// user name, so a login completed in LoginActivity shows up the next time the drawer
			// is opened.
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (buildingList != null) {
					mDrawerList.setAdapter(new MainBuildingAdapter(
							buildingList, MainActivity.this));
					mDrawerList
							.setOnItemClickListener(new DrawerItemClickListener());
				}
				userName = PreferencesUtils.getString(getApplicationContext(),
						LoginActivity.PREFERENCE_USERNAME);
				refreshLoginState();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		addMainFragment();
		requestBuildingData();
	}

	/**
	 * Creates the HTTP client, the JSON parser and the default database handle; userName may come
	 * back null when nobody has logged in.
	 */
	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		userName = PreferencesUtils.getString(getApplicationContext(),
				LoginActivity.PREFERENCE_USERNAME);
		db = DbUtils.create(this);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tvw_main_actionbar_title);
		menuLeftImg = (ImageView) findViewById(R.id.img_main_actionbar);
		menuLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the action-bar image toggles the left drawer: close it when open, open
				// it otherwise.
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.closeDrawers();
				} else {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});

		faceImg = (ImageView) findViewById(R.id.img_setteing_face);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		fram = (FrameLayout) findViewById(R.id.menuPane);
		setLayout = (LinearLayout) findViewById(R.id.linlayout_setting);
		setLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						SettingActivity.class);
				startActivity(intent);
			}
		});
		userNameText = (TextView) findViewById(R.id.tvw_setting_username);
	}

	/**
	 * Logged in: show the name and disable the text view, which also stops a click listener left
	 * over from an earlier logged-out refresh from firing. Logged out: show the login prompt and
	 * make the text open LoginActivity.
	 */
	private void refreshLoginState() {
		if (userName != null) {
			userNameText.setText(userName);
			userNameText.setEnabled(false);
			faceImg.setBackgroundResource(R.drawable.img_setting_face_login);
		} else {
			faceImg.setBackgroundResource(R.drawable.img_setting_face_not_login);
			userNameText.setText("点击登录");
			userNameText.setEnabled(true);
			userNameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Replaces whatever occupies content_frame with a new MainFragment; it is called again after
	 * the stored building ID changes so the fragment is rebuilt for the new selection.
	 */
	private void addMainFragment() {
		MainFragment mainFragment = new MainFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction()
				.replace(R.id.content_frame, mainFragment);
		transaction.commit();
	}

	/**
	 * Sends a GET with format=json and a jsonParam holding empty pageNo and pageSize values, using
	 * the shared NetworkTool.cookieStore so the session cookie saved at login or registration goes
	 * with it.
	 */
	private void requestBuildingData() {
		url = "https://service.example/ehome/appbuilding/list.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("pageNo", "");
			jsonObject.putOpt("pageSize", "");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// A 2000 ms cache expiry means an identical GET repeated within two seconds may be
		// answered from the HttpUtils cache rather than the server.
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Reply handling: scode "-1" shows the server message, "0" carries the
							// list in data.data, and any other code is ignored. A missing key
							// makes getString throw JSONException, which is only logged.
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							if (scode.equals("-1")) {
								Toast.makeText(MainActivity.this, msg,
										Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")) {
								JSONObject data = json.getJSONObject("data");
								JSONArray dataArry = data.getJSONArray("data");
								buildingList = (List<Building>) gson.fromJson(
										dataArry.toString(),
										new TypeToken<List<Building>>() {
										}.getType());
								// With no buildings the user is prompted and sent to
								// AddBuildingActivity; the drawer is left unfilled.
								if (buildingList.size() == 0) {
									Toast.makeText(MainActivity.this,
											"您还没有楼房，请先建楼", Toast.LENGTH_SHORT)
											.show();
									Intent intent = new Intent(
											MainActivity.this,
											AddBuildingActivity.class);
									startActivity(intent);
								} else {
									try {
										// Dropping and recreating the table before saving makes it
										// mirror exactly the fresh server list; otherwise rows
										// from an earlier fetch would remain and the lookup below
										// could match a building the server no longer returns.
										db.dropTable(Building.class);
										db.createTableIfNotExist(Building.class);
									} catch (DbException e) {
										e.printStackTrace();
									}
									saveBuildToDB();

									// Keeps the stored selection only if it still exists in the
									// fresh table. Example: stored "7", server returns IDs 3 and
									// 5, the query finds nothing, so "3" is stored and the
									// fragment rebuilt; if "5" were stored, nothing changes and
									// the fragment is not rebuilt.
									String buildingID = PreferencesUtils
											.getString(MainActivity.this,
													"buildingID");
									if (buildingID != null) {
										try {

											List<Building> dbbuildList = db
													.findAll(Selector
															.from(Building.class)
															.where("buildingId",
																	"=",
																	Integer.parseInt(buildingID)));
											if (dbbuildList.size() == 0) {
												PreferencesUtils
														.putString(
																MainActivity.this,
																"buildingID",
																""
																		+ buildingList
																				.get(0)
																				.getBuildingId());
												addMainFragment();
											}
										} catch (DbException e) {
											e.printStackTrace();
										}
									} else {
										PreferencesUtils
												.putString(
														MainActivity.this,
														"buildingID",
														""
																+ buildingList
																		.get(0)
																		.getBuildingId());
										addMainFragment();
									}

									mDrawerList
											.setAdapter(new MainBuildingAdapter(
													buildingList,
													MainActivity.this));
									mDrawerList
											.setOnItemClickListener(new DrawerItemClickListener());

								}
							}
						} catch (JSONException e1) {

							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Writes every entry of buildingList in one call; a failure is only logged, leaving the table
	 * possibly empty after the drop above.
	 */
	private void saveBuildToDB() {
		try {
			db.saveAll(buildingList);
		} catch (DbException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Fills the drawer from the Building table instead of the network, wiring the same adapter and
	 * click listener as the online path.
	 */
	private void loadLocalBuildData() {
		try {
			buildingList = db.findAll(Building.class);
			mDrawerList.setAdapter(new MainBuildingAdapter(buildingList,
					MainActivity.this));
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles a drawer tap: rebuilds the content fragment, marks the row checked, stores that
	 * building's ID and closes the drawer pane.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// commit() is asynchronous, so the transaction runs after this handler returns, by
			// which point the new building ID has already been written below.
			MainFragment mainFragment = new MainFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();

			FragmentTransaction transaction = fragmentManager.beginTransaction()
					.replace(R.id.content_frame, mainFragment);
			transaction.commit();

			mDrawerList.setItemChecked(position, true);
			PreferencesUtils.putString(MainActivity.this,
					"buildingID",
					"" + buildingList.get(position).getBuildingId());
			mDrawerLayout.closeDrawer(fram);

		}
	}

	/**
	 * Returning true for BACK consumes the key so the activity is not finished by default; the
	 * dialog decides instead. All other keys fall through to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			showQuitDialog();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming resets the "tab_position" preference to 0 and broadcasts the "Exit APP" action;
	 * cancelling just dismisses the dialog.
	 */
	private void showQuitDialog() {
		Dialog alertDialog = new AlertDialog.Builder(MainActivity.this)
				.setMessage("您确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PreferencesUtils.putInt(getApplicationContext(),
								"tab_position", 0);
						Intent exit = new Intent();
						exit.setAction("Exit APP");
						sendBroadcast(exit);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
}
