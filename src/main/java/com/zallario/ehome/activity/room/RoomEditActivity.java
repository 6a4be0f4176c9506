/*
 * Lets the user edit one room's layout, orientation, decoration, area and configuration items,
 * then save or delete it over HTTP. On create it loads the full configuration catalogue. Only
 * after that succeeds does it load the room's details, which fill the labels, the area box and a
 * grid adapter built from the catalogue plus the room's current codes. Tapping layout, orientation
 * or decoration fetches that type list and opens a bottom popup; the choice writes both the label
 * and the code field sent on save. Saving turns the adapter's shared map into rows, sends them
 * with the codes, and on success returns to the room list. Back asks for confirmation until save
 * has been tapped.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.HouseConfigAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HouseConfigureSettingVo;
import com.zallario.ehome.model.HouseConfigureVo;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.model.SysTypeVo;
import com.zallario.ehome.utils.PoupWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomEditActivity extends BaseActivity {

	private TextView apartText;
	private EditText areaEdt;
	private Button editButt;
	private TextView orientationText;
	private TextView renovationText;
	private GridView houseConfigGrid;

	private ProgressDialog mProgressDialog;
	private ActionBar actionbar;
	private HttpUtils http;
	private Gson gson;
	/**
	 * One popup helper reused by all three pickers; setItems replaces its list each time, so
	 * getCurrentPosition indexes whichever list was set last.
	 */
	private PoupWindowUtil mywindow;
	/**
	 * Popup built by the most recent picker; its item listener dismisses it through this field.
	 */
	private PopupWindow selectPoup;
	private PopupWindow popupWindow;
	private List<String> apartNameList;
	private List<SysTypeVo> apartList;
	/**
	 * Configuration catalogue stored by requesHouseConfig; requesHouseInfo reads it when it builds
	 * the grid adapter.
	 */
	private List<HouseConfigureVo> houseConfigureList;
	private List<SysTypeVo> orientationList;
	private List<String> orientationNameList;
	private List<SysTypeVo> renovationList;
	private List<String> renovationNameList;
	/**
	 * Rows of houseId and configureCode sent as configuraSetting on save; cleared and rebuilt on
	 * every valid save tap.
	 */
	private List<Map<String, String>> selectedElectronicList;
	/** 用户点击 保存 后，保存标识为true,点击返回不再提示退出 */
	private boolean isClickedSaveButt;

	private String houseCode;
	/**
	 * Room id from the intent extra houseId; -1 when the extra is absent.
	 */
	private int houseID;
	/**
	 * Type codes sent on save: first filled from the room details, then replaced by any picker
	 * choice.
	 */
	private String apart;
	private String area;
	private String orientation;
	private String renovation;
	/**
	 * Shared by every request method; each one sets it just before building its request.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_edit);

		// initVar runs first because setActionBar puts houseCode in the title and the request
		// methods use http and gson.
		initVar();
		setActionBar();
		initView();
		// Starts the load chain: configuration catalogue first, then room details.
		requesHouseConfig();
	}

	private void initVar() {
		selectedElectronicList = new ArrayList<Map<String, String>>();
		http = new HttpUtils();
		gson = new Gson();

		houseCode = getIntent().getStringExtra("houseCode");
		houseID = getIntent().getIntExtra("houseId", -1);
		mywindow = new PoupWindowUtil();
	}

	private void initView() {
		apartText = (TextView) findViewById(R.id.tvw_editroom_apart);
		areaEdt = (EditText) findViewById(R.id.edt_aeditroom_area);
		editButt = (Button) findViewById(R.id.butt_editroom_edit);
		orientationText = (TextView) findViewById(R.id.tvw_editroom_orientation);
		renovationText = (TextView) findViewById(R.id.tvw_editroom_renovation);
		houseConfigGrid = (GridView) findViewById(R.id.grid_main_room);

		// The three labels share requestApart with 0 for layout, 1 for orientation and 2 for
		// decoration, and each first hides the keyboard opened by the area field.
		apartText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeInputMethod();
				requestApart(0);
			}
		});
		orientationText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeInputMethod();
				requestApart(1);
			}
		});
		renovationText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeInputMethod();
				requestApart(2);
			}
		});
		editButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Set before the area check, so even a tap rejected for an empty area lets back
				// finish without asking.
				isClickedSaveButt = true;
				area = areaEdt.getText().toString();
				// Only emptiness is checked; the text is sent as entered.
				if (area.length() == 0)
					Toast.makeText(getApplicationContext(), "请输入面积", Toast.LENGTH_SHORT).show();
				else {
					// 重复保存时不重复提交之前已加入的配置
					selectedElectronicList.clear();
					// Each entry of the adapter's static map becomes one row pairing this houseID
					// with the entry's configureCode, so three entries give three rows that all
					// carry the same houseId.
					if (HouseConfigAdapter.map.size() != 0) {
						for (Iterator iterator = HouseConfigAdapter.map.keySet().iterator(); iterator.hasNext();) {
							Map<String, String> selectedMap = new HashMap<String, String>();
							selectedMap.put("houseId", houseID + "");
							selectedMap.put("configureCode", HouseConfigAdapter.map.get(iterator.next()).getConfigureCode());
							selectedElectronicList.add(selectedMap);
						}
					}
					// appCount runs on every valid tap, before the save result is known.
					editRoomInfo();
					appCount();
				}
			}
		});
	}

	/**
	 * Reports a roomedit/pass event with count 1 and a fixed duration of 100 to the statistics
	 * service.
	 */
	private void appCount() {
		StatService.onEvent(getApplicationContext(), "roomedit", "pass", 1);
		StatService.onEventDuration(getApplicationContext(), "roomedit", "pass", 100L);
	}

	/** 设置标示条 */
	private void setActionBar() {
		actionbar = getSupportActionBar();
		final View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_room_edit, null);
		TextView title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		title.setText(houseCode);

		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isClickedSaveButt)// 未保存时，弹框询问用户是都要退出
					showBackDialog();
				else
					finish();
			}
		});
		// Delete always goes through a confirmation; deleteRoom runs only from its positive
		// button.
		ImageButton deleteButt = (ImageButton) actionbarLayout.findViewById(R.id.butt_delete);
		deleteButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDeleteDialog();
			}
		});

		// With only DISPLAY_SHOW_CUSTOM set, the default title and home are hidden and the
		// inflated layout is shown alone.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/** 显示装修情况选择popwindow */
	private void selectrenovationDialog() {
		// Names are built in the same order as renovationList, so a popup position indexes the
		// same item in both lists.
		renovationNameList = new ArrayList<String>();
		for (int i = 0; i < renovationList.size(); i++) {
			renovationNameList.add(renovationList.get(i).getTypeName());
		}
		mywindow.setItems(renovationNameList);
		selectPoup = mywindow.getSelectPoup(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPoup.dismiss();
				renovationText.setText(renovationNameList.get(mywindow.getCurrentPosition()));
				// The code, not the name, is kept for the save request; appending "" turns it into
				// a string.
				renovation = renovationList.get(mywindow.getCurrentPosition()).getTypeCode() + "";
			}
		});
		selectPoup.showAtLocation(findViewById(R.id.relayout_roomedit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 显示户型选择popwindow */
	private void selectApartDialog() {
		// Same pattern as the decoration picker: name list and apartList share indexes.
		apartNameList = new ArrayList<String>();
		for (int i = 0; i < apartList.size(); i++) {
			apartNameList.add(apartList.get(i).getTypeName());
		}
		mywindow.setItems(apartNameList);
		selectPoup = mywindow.getSelectPoup(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPoup.dismiss();
				apartText.setText(apartNameList.get(mywindow.getCurrentPosition()));
				// Stores the chosen layout code for editRoomInfo.
				apart = apartList.get(mywindow.getCurrentPosition()).getTypeCode() + "";
			}
		});
		selectPoup.showAtLocation(findViewById(R.id.relayout_roomedit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 显示朝向选择popwindow */
	private void selectorientationDialog() {
		// Same pattern again: orientationNameList mirrors orientationList by index.
		orientationNameList = new ArrayList<String>();
		for (int i = 0; i < orientationList.size(); i++) {
			orientationNameList.add(orientationList.get(i).getTypeName());
		}
		mywindow.setItems(orientationNameList);
		selectPoup = mywindow.getSelectPoup(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPoup.dismiss();
				orientationText.setText(orientationNameList.get(mywindow.getCurrentPosition()));
				// Stores the chosen orientation code for editRoomInfo.
				orientation = orientationList.get(mywindow.getCurrentPosition()).getTypeCode() + "";
			}
		});
		selectPoup.showAtLocation(findViewById(R.id.relayout_roomedit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 获取户型数据,装修情况数据,朝向数据 */
	private void requestApart(final int type) {
		// type picks the endpoint; any other value leaves url at whatever the last request set.
		if (type == 0)// 户型
			url = "https://api.example/ehome/apphousesize/housezize.shtml";
		else if (type == 1)// 朝向
			url = "https://api.example/ehome/apphousetoward/housetoward.shtml";
		else if (type == 2)// 装修情况
			url = "https://api.example/ehome/apphousedecoration/housedecoration.shtml";

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");
		// Sets the HttpUtils cache expiry to 2000 for this send.
		http.configCurrentHttpCacheExpiry(2000L);
		// Uses the cookie store held in NetworkTool, shared by every request here.
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Replaces mProgressDialog, so dismissDialog always closes the dialog shown last.
				mProgressDialog = ProgressDialog.show(RoomEditActivity.this, "请稍后", "正在请求数据");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// -1 shows the server's smsg; 0 carries the list under data.data; any other
					// code only closes the spinner.
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						JSONObject dataJson = json.getJSONObject("data");
						if (type == 0) { // 户型
							// type is final so this callback can read it and choose which list to
							// fill and which picker to open.
							apartList = gson.fromJson(dataJson.getJSONArray("data").toString(), new TypeToken<List<SysTypeVo>>() {
							}.getType());
							// Gson yields null when data.data is a JSON null; then no popup opens.
							if (apartList != null)
								selectApartDialog();
						} else if (type == 1) { // 朝向
							orientationList = gson.fromJson(dataJson.getJSONArray("data").toString(), new TypeToken<List<SysTypeVo>>() {
							}.getType());
							if (orientationList != null)
								selectorientationDialog();
						} else if (type == 2) { // 装修情况
							renovationList = gson.fromJson(dataJson.getJSONArray("data").toString(), new TypeToken<List<SysTypeVo>>() {
							}.getType());
							if (renovationList != null)
								selectrenovationDialog();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...." + msg);
				dismissDialog();
			}
		});
	}

	/** 获取房间配置信息并绑定到GridView */
	private void requesHouseConfig() {
		url = "https://api.example/ehome/apphouseconfigure/configure.shtml";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");
		http.configCurrentHttpCacheExpiry(2000L);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(RoomEditActivity.this, "请稍后", "正在请求数据");
				System.out.println("-----获取房屋配置 url---" + this.getRequestUrl());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-----获取房屋配置信息--------成功---" + responseInfo.result);
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						JSONObject dataJson = json.getJSONObject("data");
						houseConfigureList = gson.fromJson(dataJson.getJSONArray("data").toString(), new TypeToken<List<HouseConfigureVo>>() {
						}.getType());
						// Room details are requested only after the catalogue is stored, because
						// the adapter built in that callback needs houseConfigureList.
						requesHouseInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...." + msg);
				dismissDialog();
			}
		});
	}

	/** 获取房屋信息 */
	private void requesHouseInfo() {
		url = "https://api.example/ehome/apphouse/houseDetail.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// houseId travels as JSON text in the jsonParam query parameter, the same shape used
			// by edit and delete.
			jsonObject.putOpt("houseId", houseID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000L);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// This request starts from another request's callback, so the dialog is skipped if
				// the activity is already finishing.
				if (!isFinishing())
					mProgressDialog = ProgressDialog.show(RoomEditActivity.this, "请稍后", "正在请求数据");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						JSONObject dataJson = json.getJSONObject("data");
						HouseModel house = gson.fromJson(dataJson.toString(), HouseModel.class);
						// Codes are stored here so a save that opens no picker still sends the
						// room's current values.
						apart = house.getSize();
						orientation = house.getToward();
						renovation = house.getDecoration();
						// 设置户型 面积 朝向 装修情况
						apartText.setText(house.getSizeDisplay());
						orientationText.setText(house.getTowardDisplay());
						renovationText.setText(house.getDecorationDisplay());
						// A missing or zero area leaves the box empty instead of showing 0.
						if (house.getArea() != null && house.getArea().intValue() != 0)
							areaEdt.setText(house.getArea() + "");

						// 设置房屋配置信息
						List<HouseConfigureSettingVo> defaultConfigList = house.getConfigureSettingVos();
						// Only the codes of the room's current items are collected; the adapter
						// receives them together with the full catalogue.
						List<String> defaultConfigCOdelist = new ArrayList<String>();
						for (int i = 0; i < defaultConfigList.size(); i++) {
							defaultConfigCOdelist.add(defaultConfigList.get(i).getConfigureCode());
						}
						HouseConfigAdapter houseConfigAdapter = new HouseConfigAdapter(getApplicationContext(), houseConfigureList,
								defaultConfigCOdelist);
						houseConfigGrid.setAdapter(houseConfigAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...." + msg);
				dismissDialog();
			}
		});
	}

	/** 保存修改房间信息 */
	private void editRoomInfo() {
		url = "https://api.example/ehome/apphouse/edit.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("houseId", houseID);
			// If neither the room details nor a picker set apart, renovation or orientation, they
			// stay null and putOpt leaves that key out.
			jsonObject.putOpt("size", apart);
			jsonObject.putOpt("area", area);
			jsonObject.putOpt("decoration", renovation);
			jsonObject.putOpt("toward", orientation);
			// configuraSetting holds the rows as a Gson JSON string nested inside jsonParam, such
			// as [{"houseId":"5","configureCode":"A"}].
			jsonObject.putOpt("configuraSetting", gson.toJson(selectedElectronicList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000L);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				System.out.println(houseID + "_" + apart + "_" + area + "编辑房间url" + this.getRequestUrl());
				mProgressDialog = ProgressDialog.show(RoomEditActivity.this, "请稍后", "正在保存");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// Same scode handling as the loaders: -1 shows smsg, 0 leaves the screen,
					// anything else does nothing.
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						// CLEAR_TOP brings back an existing room list and drops activities above
						// it; finish then removes this screen too.
						Intent intent = new Intent(getApplicationContext(), RoomManagerActivity.class);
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
				// Unlike the loaders, a failed save also tells the user with a toast.
				dismissDialog();
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				System.out.println("failure...." + msg);
			}
		});
	}

	/** 删除房间 */
	private void deleteRoom() {
		url = "https://api.example/ehome/apphouse/delete.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("houseId", houseID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000L);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			// No progress dialog is shown for delete, so its callbacks never call dismissDialog.
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						Intent intent = new Intent(getApplicationContext(), RoomManagerActivity.class);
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
				System.out.println("failure...." + msg);
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 在删除房间时候，弹框询问用户是都要删除 */
	private void showDeleteDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage("您确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteRoom();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// The negative button has no action; the dialog simply closes.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		alertDialog.show();
	}

	/** 在点击返回时候，弹框询问用户是都要退出 */
	private void showBackDialog() {
		// Shared by the action bar back button and the hardware back key while no save has been
		// tapped.
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage("确定要返回吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		alertDialog.show();
	}

	private void dismissDialog() {
		// Null before any request starts; the isShowing check avoids dismissing one dialog twice.
		if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 关闭软键盘 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive with no view tells whether any view is using the input method; the keyboard is
		// then hidden through areaEdt's window token.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(areaEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Statistics page tracking starts here and must be paired with onPause.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here, and returning true consumes the key so the default back action
		// does not also finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			if (!isClickedSaveButt) {
				showBackDialog();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
