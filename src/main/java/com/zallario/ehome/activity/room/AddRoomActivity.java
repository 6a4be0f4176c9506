/*
 * Lets the user pick a floor of the current building and asks the server to add a room on that
 * floor. onCreate builds the action bar, then initVar reads the building ID from preferences and
 * looks up that building's floor count in the local database, then initView wires the two clicks.
 * The floor popup lists labels 1 to that count, and a pick is stored in selectedFloor. The add
 * button refuses to send while selectedFloor is empty, and otherwise addRoom sends a GET request
 * carrying buildingId and floor as a JSON query parameter. A "0" reply opens RoomAddAndDelete and
 * closes this screen, and a "-1" reply shows the server's message.
 */
package com.zallario.ehome.activity.room;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 添加房间页面
 */

public class AddRoomActivity extends BaseActivity {
	private ActionBar actionbar;
	/**
	 * Created in initVar from the application context and used only there, for the building
	 * lookup.
	 */
	private DbUtils db;
	private TextView floorText;
	private Button addRoomButt;
	/**
	 * One client is kept for the screen, so each press of the add button reuses it with the same
	 * cache and cookie settings.
	 */
	private HttpUtils http;
	/**
	 * Replaced by a new popup on every call to selectFloorDialog, and the cancel and item
	 * listeners dismiss whichever popup is stored here when they fire.
	 */
	private PopupWindow popupWindow;
	private List<String> floorList; // 楼层List
    /**
     * Stays 0 when the building ID cannot be parsed or has no matching row, and 0 gives an empty
     * floor list.
     */
    private int floor;  // 楼层数
    private String buildingID; //楼栋ID
    /**
     * The empty string marks "no floor chosen", and it is replaced only by a label picked from the
     * popup.
     */
    private String selectedFloor = "";  //已选的楼层
	/**
	 * Created in the request's onStart and closed through dismissDialog when the request ends.
	 */
	private ProgressDialog mProgressDialog;
    private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// The layout must be set before setActionBar and initView look up views in it.
		setContentView(R.layout.activity_room_add);
		setActionBar();
		// Must run before any click can open the floor popup, because it sets the floor count that
		// the popup list is built from.
		initVar();
		initView();
	}

	/**
	 * 初始化变量
	 * */
	private void initVar() {
		http = new HttpUtils();
		db = DbUtils.create(this.getApplicationContext());
		// If the stored value is not a whole number, parseInt below throws NumberFormatException,
		// which is caught, and floor stays 0.
		buildingID = PreferencesUtils.getString(getApplicationContext(), "buildingID");

		try {
			// Looks for the Building row whose buildingId equals the parsed number and takes the
			// floor count of the first match.
			List<Building>  buildingList = db.findAll(Selector.from(Building.class).where("buildingId", "=", Integer.parseInt(buildingID)));
			if(buildingList.size() > 0){
				floor = buildingList.get(0).getFloor(); // 楼层数
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		floorText = (TextView) findViewById(R.id.edt_text_addroom_floor);
		addRoomButt = (Button) findViewById(R.id.butt_addroom);
		//楼层
		floorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//select 选择楼层dialog
				selectFloorDialog();
			}
		});
		//添加房间
		addRoomButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks the request until a floor has been picked from the popup, so addRoom
				// always sends a non-empty floor.
				if(selectedFloor.equals("")){
					//楼层未选择
					Toast.makeText(getApplicationContext(), "请选择楼层", Toast.LENGTH_SHORT).show();

				}else{
					//添加房间
					addRoom();
				}
			}
		});
	}

	/**
	 * 获取楼层List  1 2 3 4 5
	 * */
	private List<String> getFloorStrList() {
		// Builds the labels "1" to floor, e.g. floor 3 gives "1", "2", "3". When floor is not
		// above 0, the list is empty.
		List<String> floorList = new ArrayList<String>();
		if(floor > 0 ){
			for(int i = 1; i <= floor; i++){
				floorList.add(i+"");
			}
			return floorList;
		}else{
			return floorList; // 返回空List
		}
	}

	/**
	 * 设置actionbar
	 */
	private void setActionBar() {
		actionbar = getSupportActionBar();
		// The custom bar is inflated with no parent and is attached later through setCustomView.
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_wihtback, null);
		TextView titleTextView = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		titleTextView.setText("添加房间");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);

		// back 回退
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddRoomActivity.this.finish();
			}
		});

		// 设置actionbar布局
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/**
	 * 选择楼层弹窗
	 * */
	private void selectFloorDialog(){
		// 设置view 控件
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.view_dialog_select_floor, null, true);
		ListView floorListView = (ListView)menuView.findViewById(R.id.ls_selectfloor_floor);
		Button cancelButt = (Button)menuView.findViewById(R.id.butt_selectfloor_cancel);
		cancelButt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// 楼层列表
		floorList = getFloorStrList();
		// With no floors, no adapter or listener is set, so the popup shows an empty list and the
		// cancel button.
		if(floorList.size() > 0){
			floorListView.setAdapter(new DialogListAdapter(floorList,this));
			floorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popupWindow.dismiss();
					// The position maps straight into floorList, e.g. position 0 gives "1", and
					// that label is both shown and stored.
					floorText.setText(floorList.get(position));
					selectedFloor = floorList.get(position); //已选楼层

				}
			});
		}

		// 设置弹出窗口设置
		popupWindow = new SelectPoupWindow(this, menuView);
		popupWindow.showAtLocation(findViewById(R.id.relayout_roomeadd_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 添加房间
	 * */
	private void addRoom() {
        url = "https://service.example/ehome/apphouse/add.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// Both values go as strings, e.g. buildingId "12" and floor "3" give
			// {"buildingId":"12","floor":"3"}.
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("floor", selectedFloor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		// The whole JSON body travels as one query parameter named jsonParam, next to format=json.
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		// 设置HTTP utils缓存时间2秒
		http.configCurrentHttpCacheExpiry(2000);
		// 设置COOKIE缓存工具
		http.configCookieStore(NetworkTool.cookieStore);

		// HTTPrequest
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mProgressDialog = ProgressDialog.show(AddRoomActivity.this, "请稍后", "正在添加");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					   // The dialog is closed before parsing, so it also closes when the reply
					   // cannot be parsed.
					   dismissDialog();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
						    String msg = json.getString("smsg");
							// Only "-1" and "0" are handled, so any other code leaves the user on
							// this screen with no message, and a missing key throws JSONException,
							// which is caught below.
							if (scode.equals("-1")) {
								// 请求失败 "-1"
								Toast.makeText(AddRoomActivity.this, msg, Toast.LENGTH_SHORT).show();
							} else if (scode.equals("0")) {
								// 返回成功
								 // 到房间列表界面
								Intent intent = new Intent(getApplicationContext(), RoomAddAndDelete.class);
								// If RoomAddAndDelete is already in the task, the activities above
								// it are cleared and that instance is brought to the front.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						Toast.makeText(AddRoomActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	  * 隐藏dialog
	 * */
	private void dismissDialog(){
		// Guards against a dialog that was never created or has already been closed.
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}


	@Override
	public void onResume() {
		// The statistics calls are paired, with onResume here and onPause below.
		super.onResume();
		// 百度统计SDK
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 百度统计SDK
		StatService.onPause(this);
	}
}
