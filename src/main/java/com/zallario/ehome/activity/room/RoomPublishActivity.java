/*
 * Edits one house passed in through the launching intent and publishes it to the server. On create
 * it loads the full list of configuration options, and only after that succeeds does it load the
 * house detail, so the grid adapter gets both the options and the house's preset codes. The detail
 * response also seeds the size, orientation and decoration codes. Tapping one of those labels
 * fetches that type list and shows a bottom popup, and picking an item stores its code. Publish
 * checks those codes, gathers the checked configuration codes from the adapter's static map and
 * sends everything as one JSON query parameter. All requests share the url field, the one
 * HttpUtils instance and the mProgressDialog that dismissDialog closes.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.HouseConfigAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HouseConfigureSettingVo;
import com.zallario.ehome.model.HouseConfigureVo;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.model.SysTypeVo;
import com.zallario.ehome.utils.PoupWindowUtil;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源编辑发布页面
 */
public class RoomPublishActivity extends BaseActivity{
	private ActionBar actionbar;
	private ProgressDialog mProgressDialog;
	/**
	 * Overwritten by each request method just before it sends, so it only ever holds the endpoint
	 * of the latest call.
	 */
	private String url;
	private HttpUtils http;
	private Gson gson;
	/**
	 * Each type list and its name list run in parallel: index i of the name list is the type name
	 * of item i, so a popup position maps straight back to a type code.
	 */
	private List<SysTypeVo> apartList;
	private List<String> apartNameList;

	private List<SysTypeVo> renovationList;
	private List<String> renovationNameList;

	private List<SysTypeVo> orientationList;
	private List<String> orientationNameList;
	
	private Button publishButt;
	
	private TextView apartText;
	private EditText areaEdt;
	private TextView orientationText;
	private TextView renovationText;
	private String houseCode;
	
	private PoupWindowUtil mywindow;
	private PopupWindow popupWindow;
	private PopupWindow selectPoup;
	/**
	 * Type codes sent on publish. Null means not chosen yet, and publish refuses to send until all
	 * three are set, either by the detail response or by a popup pick.
	 */
	private String renovation;
	private String apart;
	private String orientation;
	/**
	 * Raw text from the area field, copied on each publish tap and sent as a string without
	 * parsing.
	 */
	private String area;
	private HouseModel house;
	private String houseID;
	
	/**
	 * Becomes true on any tap of the publish button, even when validation then fails; after that,
	 * back leaves without the confirmation dialog.
	 */
	private boolean isClickedSaveButt;
	private GridView houseConfigGrid;
	private List<HouseConfigureVo> houseConfigureList;
	/**
	 * One map per checked configuration, each holding houseId and configureCode; Gson turns the
	 * list into a JSON array string for the publish payload.
	 */
	private List<Map<String, String>> selectedElectronicList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the app-wide activity registry, the same one jumpToMain later calls
		// finishOther on.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_publish);
		
		// initVar must run first: setActionBar reads houseCode for the title and initView reads
		// house, and both are set here.
		initVar();
		setActionBar();
		initView();
		
		// Starts the config-then-detail chain; the grid stays empty until both calls succeed.
		requesHouseConfig();
	}

	
	private void initVar() {
		selectedElectronicList = new ArrayList<Map<String,String>>();
		http = new HttpUtils();
		gson = new Gson();
		// The intent must carry a "house" extra; without it house is null and the next line
		// throws.
		house = (HouseModel) getIntent().getSerializableExtra("house");
		houseCode = house.getCode();
		houseID = house.getHouseId()+"";	
		mywindow = new PoupWindowUtil();
	}
	private void initView(){
		apartText = (TextView) findViewById(R.id.tvw_editroom_apart);
		areaEdt = (EditText) findViewById(R.id.edt_aeditroom_area);
		publishButt = (Button) findViewById(R.id.butt_editroom_publish);
		orientationText = (TextView) findViewById(R.id.tvw_editroom_orientation);
		renovationText = (TextView) findViewById(R.id.tvw_editroom_renovation);
		houseConfigGrid = (GridView) findViewById(R.id.grid_main_room);
		
		// Labels show display text from the intent's house, while the matching code fields stay
		// null until the detail response or a popup pick fills them.
		apartText.setText(house.getSizeDisplay());
		orientationText.setText(house.getTowardDisplay());
		renovationText.setText(house.getDecorationDisplay());
		// A missing or zero area leaves the field empty, so the user must type one before publish
		// accepts it.
		if (house.getArea() != null && house.getArea() != 0) {
			areaEdt.setText(house.getArea() + "");
		}
		apartText.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				closeInputMethod();
				// The number picks the endpoint and popup in requestApart: 0 size, 1 orientation,
				// 2 decoration.
				requestApart(0);
			}
		});
		
		orientationText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInputMethod();
				requestApart(1);
			}
		});
		
		renovationText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInputMethod();
				requestApart(2);
			}
		});
		
		publishButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClickedSaveButt = true;
				area = areaEdt.getText().toString();
				// Checks run in this order and stop at the first gap, so only one toast shows per
				// tap.
				if (area.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入面积", Toast.LENGTH_SHORT).show();
				} else if (apart == null) {
					Toast.makeText(getApplicationContext(), "请选择户型", Toast.LENGTH_SHORT).show();
				} else if (orientation == null) {
					Toast.makeText(getApplicationContext(), "请选择朝向", Toast.LENGTH_SHORT).show();
				} else if (renovation == null) {
					Toast.makeText(getApplicationContext(), "请选择装修风格", Toast.LENGTH_SHORT).show();
				} else {
					// rebuild the selection so a repeated publish does not send duplicates
					selectedElectronicList.clear();
					// HouseConfigAdapter.map is static and only its values are read; for example
					// two checked entries give two maps, both carrying this houseID plus their own
					// configureCode.
					if (HouseConfigAdapter.map.size() != 0) {
						Iterator iterator = HouseConfigAdapter.map.keySet().iterator();
						while (iterator.hasNext()) {
							Map<String, String> selectedMap = new HashMap<String, String>();
							selectedMap.put("houseId", houseID);
							selectedMap.put("configureCode",HouseConfigAdapter.map.get(iterator.next()).getConfigureCode());
							selectedElectronicList.add(selectedMap);
						}
						
					}
					// publish reads area, apart, orientation, renovation and
					// selectedElectronicList from the fields set above.
					publish();
				}		
			}
		});
	}
	
	/**
	 * Records one event and one duration of 100 under the same event id and label.
	 */
	private void appCount() {
		StatService.onEvent(getApplicationContext(), "roomedit", "pass", 1);
		StatService.onEventDuration(getApplicationContext(), "roomedit", "pass",100);
	}
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = 	LayoutInflater.from(this).inflate(R.layout.actionbar_room_edit, null);
		TextView title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		title.setText(houseCode);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any publish tap, back asks for confirmation; after one, it leaves
				// directly. onKeyDown applies the same rule to the hardware key.
				if (!isClickedSaveButt) {
					showBackDialog();
				} else {
					finish();
				}			
			}
		});
		ImageButton delButt = (ImageButton) actionbarLayout.findViewById(R.id.butt_delete);
		// The shared bar layout has a delete button, which this screen hides.
		delButt.setVisibility(View.GONE);
		// Only the custom display option is set, which clears the title and home options so just
		// the inflated layout shows.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);      //自定义actionbar布局
	}
	
	private void selectrenovationDialog() {
		// The name list is rebuilt from the latest response each time, keeping it index-aligned
		// with renovationList.
		renovationNameList = new ArrayList<String>();
		for (int i = 0; i < renovationList.size(); i++) {
			renovationNameList.add(renovationList.get(i).getTypeName());
		}
		// mywindow is shared by all three pickers, so its items must be replaced before each
		// getSelectPoup or the previous picker's list would show.
		mywindow.setItems(renovationNameList);
		selectPoup = mywindow.getSelectPoup(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPoup.dismiss();
				// The popup's current position indexes both lists; for example position 2 shows
				// renovationNameList[2] and stores renovationList[2]'s type code as a string.
				renovationText.setText(renovationNameList.get(mywindow.getCurrentPosition()));
				renovation = renovationList.get(mywindow.getCurrentPosition()).getTypeCode()+"";
			}
		});
		// Anchored to the bottom centre of the screen's root layout.
		selectPoup.showAtLocation(findViewById(R.id.relayout_roomedit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * 户型选择
	 */
	private void selectApartDialog() {
		apartNameList = new ArrayList<String>();
		for (int i = 0; i < apartList.size(); i++) {
			apartNameList.add(apartList.get(i).getTypeName());
		}
		mywindow.setItems(apartNameList);
		selectPoup = mywindow.getSelectPoup(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPoup.dismiss();
				apartText.setText(apartNameList.get(mywindow.getCurrentPosition()));
				// The code is converted with + "" so the field always holds a String for the
				// publish JSON.
				apart = apartList.get(mywindow.getCurrentPosition()).getTypeCode()+"";			
			}
		});
		selectPoup.showAtLocation(findViewById(R.id.relayout_roomedit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void selectorientationDialog() {
		orientationNameList = new ArrayList<String>();
		for (int i = 0; i < orientationList.size(); i++) {
			orientationNameList.add(orientationList.get(i).getTypeName());
		}
		mywindow.setItems(orientationNameList);
		selectPoup = mywindow.getSelectPoup(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPoup.dismiss();
				orientationText.setText(orientationNameList.get(mywindow.getCurrentPosition()));
				orientation = orientationList.get(mywindow.getCurrentPosition()).getTypeCode()+"";		
			}
		});
		selectPoup.showAtLocation(findViewById(R.id.relayout_roomedit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * 
	 * @param type 0:请求户型信息   1:表示请求朝向  2:请求  装修风格
	 */
	private void requestApart(final int type) {
		// Each endpoint answers with the same envelope and a data.data array of SysTypeVo.
		if (type ==0) {
			url = "https://house-service.example/api/apphousesize/housezize.shtml";
		}else if (type ==1) {
			url = "https://house-service.example/api/apphousetoward/housetoward.shtml";
		}else if (type==2) {
			url = "https://house-service.example/api/apphousedecoration/housedecoration.shtml";
		} 
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format","json");
		// Sets a 2000 ms cache expiry for this GET on the shared HttpUtils.
		http.configCurrentHttpCacheExpiry(2000);    //缓存过期时间
		// Sends the cookie store held by NetworkTool, so session cookies set by other requests go
		// along with this one.
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpMethod.GET,url, params , new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Stored in the shared field so both success and failure paths can close it
				// through dismissDialog.
				mProgressDialog = ProgressDialog.show(RoomPublishActivity.this, "请稍后", "正在请求数据");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-------------成功---"+responseInfo.result);
				dismissDialog();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg= json.getString("smsg");
					// Envelope rule used by every call here: scode "-1" shows smsg, "0" means the
					// payload is under data; any other code is ignored without feedback.
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}else if (scode.equals("0")) {
						JSONObject dataJson = json.getJSONObject("data");
						// type is final so this callback knows which list to fill and which popup
						// to open.
						if (type == 0) {
							apartList = gson.fromJson(dataJson.getJSONArray("data").toString(), new TypeToken<List<SysTypeVo>>() {}.getType());
							if (apartList!=null) {
								selectApartDialog();	
							}
						}else if (type == 1) {
							orientationList = gson.fromJson(dataJson.getJSONArray("data").toString(), new TypeToken<List<SysTypeVo>>() {}.getType());
							if (orientationList!=null) {
								selectorientationDialog();
							}
						}else if (type ==2) {
							renovationList = gson.fromJson(dataJson.getJSONArray("data").toString(), new TypeToken<List<SysTypeVo>>() {}.getType());
							if (renovationList!=null) {
								selectrenovationDialog();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...."+msg);
				dismissDialog();
			}
		});
	
	}
	/**
	 * 
	 *  请求房屋整体配置
	 */
	private void requesHouseConfig() {
		// First request of the startup chain; its result waits in houseConfigureList until the
		// detail arrives.
		url = "https://house-service.example/api/apphouseconfigure/configure.shtml";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");
		http.configCurrentHttpCacheExpiry(2000); // 缓存过期时间
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(RoomPublishActivity.this, "请稍后",
						"正在请求数据");
				System.out.println("-----获取房屋配置 url---"+getRequestUrl());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-----获取房屋配置信息--------成功---"
						+ responseInfo.result);
				dismissDialog();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						JSONObject dataJson = json.getJSONObject("data");
						// All available configuration options, later given to the adapter along
						// with the house's preset codes.
						houseConfigureList = gson.fromJson(dataJson
								.getJSONArray("data").toString(),
								new TypeToken<List<HouseConfigureVo>>() {
								}.getType());
						// The detail request starts only here, so the adapter is always built with
						// the option list ready; if this call fails, the detail is never fetched.
						requesHouseInfo();			
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...."+msg);
				dismissDialog();
			}
		});
	}
	/**
	 *  请求房屋详情  ，配置信息和房屋的配置信息默认状态
	 */
	private void requesHouseInfo() {
		url = "https://house-service.example/api/apphouse/houseDetail.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// houseId travels inside a JSON object string, for example houseID "15" gives
			// jsonParam={"houseId":"15"}.
			jsonObject.putOpt("houseId", houseID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000); // 缓存过期时间
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Skips the progress dialog when the activity is already finishing, since showing
				// one then would have no live window.
				if (!isFinishing()) {
					mProgressDialog = ProgressDialog.show(RoomPublishActivity.this, "请稍后",
							"正在请求数据");
					System.out.println("-----获取房屋详情   url---" + getRequestUrl());
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-----获取房屋详情--------成功---"
						+ responseInfo.result);
				dismissDialog();
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						JSONObject dataJson = json.getJSONObject("data");
						// Replaces the intent's house with the server copy; the labels set in
						// initView are not refreshed from it.
						house = gson.fromJson(dataJson.toString(),
								HouseModel.class);
						// Seeds the codes so an unchanged house can be published without reopening
						// each picker.
						apart = house.getSize();
						orientation = house.getToward();
						renovation = house.getDecoration();
						List<HouseConfigureSettingVo> defaultConfigList = house
								.getConfigureSettingVos();
						// Codes of the configurations the house already has; the adapter receives
						// them as its preset selection.
						List<String> defaultConfigCOdelist = new ArrayList<String>();
						for (int i = 0; i < defaultConfigList.size(); i++) {
							defaultConfigCOdelist.add(defaultConfigList.get(i)
									.getConfigureCode());
						}
						HouseConfigAdapter houseConfigAdapter = new HouseConfigAdapter(
								getApplicationContext(), houseConfigureList,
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
	/**
	 *  发布房源
	 */
	private void publish() {
		url = "https://house-service.example/api/apppublish/publish.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// buildingId comes from preferences under "buildingID", not from the house object.
			jsonObject.putOpt("buildingId", PreferencesUtils.getString(getApplicationContext(), "buildingID"));
			jsonObject.putOpt("houseId", houseID);
			jsonObject.putOpt("size", apart);
			jsonObject.putOpt("area", area);
			jsonObject.putOpt("decoration", renovation);
			jsonObject.putOpt("toward", orientation);
			// gson.toJson returns a String, so configuraSetting is nested as a JSON string value,
			// not as an array.
			jsonObject.putOpt("configuraSetting", gson.toJson(selectedElectronicList));			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.addQueryStringParameter("format","json");
		// The whole payload travels in the query string of a GET request.
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);    //缓存过期时间
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				System.out.println(houseID+"_"+apart+"_"+area+"编辑房间url"+getRequestUrl());
				mProgressDialog = ProgressDialog.show(RoomPublishActivity.this, "请稍后", "正在发布");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				System.out.println("-------------成功---"+responseInfo.result);
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg= json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}else if (scode.equals("0")) {
						// On success the dialog lets the user keep publishing or return to the
						// main screen.
						showSuccessTipDialog();	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				// Unlike the lookup requests, a failed publish also tells the user with a toast.
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				System.out.println("failure...."+msg);
			}
		});
	
	}
	/**
	 * 删除，房源
	 */
	private void deleteRoom() {
		// Deletes the house by id; no progress dialog is shown for this request.
		url = "https://house-service.example/api/apphouse/delete.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("houseId", houseID);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.addQueryStringParameter("format","json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);    //缓存过期时间
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-------------成功---"+responseInfo.result);
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg= json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}else if (scode.equals("0")) {
						Intent intent = new Intent(getApplicationContext(), RoomListActivity.class);
						// CLEAR_TOP closes whatever sits above an existing RoomListActivity in the
						// task before this screen also finishes.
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
				System.out.println("failure...."+msg);
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		});	
	}
	/**
	 *  显示弹出确认删除对话框
	 */
	private void showDeleteDialog() {
		// Only the positive button calls deleteRoom; cancel just closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(this).
				setMessage("您确定要删除吗？").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteRoom();
					}
				}).
				setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).
				create();
		alertDialog.show();
	}
	/**
	 *  显示发布房源成功对话框
	 */
	private void showSuccessTipDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this).
				setTitle("发布成功").
				setMessage("是否继续发布房源？").
				setPositiveButton("继续发布", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Continuing goes to RoomNubQueryActivity with CLEAR_TOP, then this screen
						// finishes.
						Intent intent = new Intent(getApplicationContext(), RoomNubQueryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();	
					}
				}).
				setNegativeButton("返回主页", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Returning home routes through jumpToMain so other registered screens are
						// handled first.
						jumpToMain();
					}
				}).
				create();
		alertDialog.show();
	}
	
	private void showBackDialog() {
		// Confirm finishes this screen and drops any unsaved edits; cancel leaves everything as it
		// was.
		Dialog alertDialog = new AlertDialog.Builder(this).
				setMessage("确定要返回吗？").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();					
					}
				}).
				setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).
				create();
		alertDialog.show();
	}
	/**
	 * 关闭对话框
	 */
	private void dismissDialog() {
		// The dialog is only created in onStart callbacks, so it can be null; the isShowing check
		// avoids dismissing one that is already gone.
		if (mProgressDialog != null&&mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			
		}

	}
	private void jumpToMain() {
		// Calls finishOther on the registry this activity joined in onCreate, then starts
		// MainActivity and finishes itself.
		SysApplication.getInstance().finishOther();
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}
	private void closeInputMethod(){
		//获取InputMethodManager对象 
		InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// isActive() with no argument only reports whether the input method is active at all;
		// hiding then uses the area field's window token, since it is the only text input here.
		boolean isOpen = imm.isActive();
		if(isOpen){
			imm.hideSoftInputFromWindow(areaEdt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The statistics service gets paired resume and pause calls so it can time this page.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the bar's back button; returning true consumes the key, so the default back
		// handling does not also finish the activity.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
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
