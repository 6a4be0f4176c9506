/*
 * Edits an existing room listing. It receives a HousePublishVo through the launching intent, loads
 * the configuration catalogue and then the room's current details, and lets the user change
 * layout, orientation, decoration, area and configuration items before saving. At start the
 * requests run in a fixed chain: the catalogue must arrive before the detail call, because the
 * detail handler builds the grid adapter from both. Every call uses the one HttpUtils instance,
 * the shared cookie store and the same url field. Every call expects a JSON reply holding scode
 * and smsg, where "0" means success and "-1" shows smsg as a toast. Picker taps fetch a fresh
 * option list and open a bottom popup, and the chosen code replaces the value that is later sent
 * on save.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.HouseConfigAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HouseConfigureSettingVo;
import com.zallario.ehome.model.HouseConfigureVo;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.model.HousePublishVo;
import com.zallario.ehome.model.SysTypeVo;
import com.zallario.ehome.utils.PoupWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls getSupportActionBar, so the base class must supply the support action bar.
 */
public class RoomInfoActivity extends BaseActivity{

	
	private Button editButt;
	private ActionBar actionbar;
	private GridView houseConfigGrid;
	/**
	 * Set once from the intent extra; only its house code and id are read afterwards.
	 */
	private HousePublishVo house;
	
	private HttpUtils http;
	private Gson gson;
	/**
	 * One popup helper is reused by all three pickers. Each picker resets its items before
	 * building a popup, so the position it reports always indexes the list that was just set.
	 */
	private PoupWindowUtil mywindow;
	/**
	 * Each request's onStart replaces this reference, so dismissDialog can only close the most
	 * recently shown dialog.
	 */
	private ProgressDialog mProgressDialog ;
	
	/**
	 * String form of the house id, sent as houseId in every request and in each selected
	 * configuration entry.
	 */
	private String houseID;
	
	private String houseCode;
	/**
	 * apart, orientation and renovation hold type codes as strings. They are first filled from the
	 * detail reply and then overwritten by a picker choice. area is read from the edit field only
	 * when saving.
	 */
	private String apart;
	private String orientation;
	private String area;
	private String renovation;
	/**
	 * One map per checked configuration item, each holding houseId and configureCode, serialized
	 * as configuraSetting on save.
	 */
	private List<Map<String, String>> selectedElectronicList ;
	private boolean isClickedSaveButt;
	private EditText areaEdt;
	private TextView apartText;
	/**
	 * Replaced on every picker tap with the list just fetched, so the options are never cached
	 * between taps.
	 */
	private List<SysTypeVo> apartList ;
	private List<SysTypeVo> orientationList ;
	private List<SysTypeVo> renovationList ;
	private List<HouseConfigureVo> houseConfigureList;

	/**
	 * Built in parallel with the matching SysTypeVo list, so index i here and index i there
	 * describe the same option.
	 */
	private List<String> apartNameList ;
	private List<String> orientationNameList ;
	private List<String> renovationNameList ;
	private TextView orientationText;
	private TextView renovationText;

	/**
	 * Shared by all request methods; each one overwrites it before calling send.
	 */
	private String url;
	/**
	 * Kept in a field so the item listener, which is created before the popup exists, can dismiss
	 * it when clicked.
	 */
	private PopupWindow selectPoup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_edit);
		// initVar must run first because setActionBar shows houseCode. initView must run before
		// the requests because their callbacks write into its views.
		initVar();
		setActionBar() ;
		initView();
		// Starts the load chain: configuration list first, then room details.
		requesHouseConfig();
	}

	private void initVar() {
		selectedElectronicList = new ArrayList<Map<String,String>>() ;
		http = new HttpUtils() ;
		gson = new Gson() ;
		// Precondition: the activity must be started with a HousePublishVo under "publishRoomVo".
		// Without it, the next line throws.
		house = (HousePublishVo) getIntent().getSerializableExtra("publishRoomVo");
		houseCode = house.getHouseCode() ;
		houseID = house.getHouseId()+"";
		mywindow = new PoupWindowUtil();
	}

	
	private void initView() {
		apartText = (TextView)findViewById(R.id.tvw_editroom_apart);
		areaEdt = (EditText)findViewById(R.id.edt_aeditroom_area);
		editButt = (Button)findViewById(R.id.butt_editroom_edit);
		orientationText = (TextView)findViewById(R.id.tvw_editroom_orientation);
		renovationText = (TextView)findViewById(R.id.tvw_editroom_renovation);
		
		houseConfigGrid = (GridView)findViewById(R.id.grid_main_room) ;
		 
		 // The three picker labels share one flow: hide the keyboard, then fetch the option list
		 // for type 0 (layout), 1 (orientation) or 2 (decoration).
		 apartText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeInputMethod();
				requestApart(0);
			}
		}); 
		 orientationText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeInputMethod();
				requestApart(1);
			}
		});
		 renovationText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closeInputMethod();
					requestApart(2);
				}
			});
		 
		editButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isClickedSaveButt = true;
				area = areaEdt.getText().toString();
				// Only an empty field is rejected; whitespace or non-numeric text passes and is
				// sent as typed. The three picker codes are not checked here.
				if(area.length() == 0){
					Toast.makeText(getApplicationContext(), "请输入面积", Toast.LENGTH_SHORT).show();
				} else {
					// rebuild the selection on every save so repeated saves don't duplicate entries
					selectedElectronicList.clear();
					// The selection is read from the adapter's static map. Each value supplies a
					// configure code, and each entry becomes one houseId and configureCode pair.
					if(HouseConfigAdapter.map.size() != 0){
					for (Iterator iterator = HouseConfigAdapter.map.keySet().iterator(); iterator.hasNext();) {
						Map<String, String> selectedMap = new HashMap<String, String>();
						selectedMap.put("houseId", houseID) ;
						Object key = iterator.next();
						selectedMap.put("configureCode", HouseConfigAdapter.map.get(key).getConfigureCode());
						selectedElectronicList.add(selectedMap);
					}
				
					}
					// The statistics event is recorded as soon as the save request is sent,
					// whether or not the save later succeeds.
					editRoomInfo() ;
					appCount();
				}
				
			}
		});
		
	}

	private void appCount() {
		// Records one "roomedit" occurrence with label "pass", plus a 100 ms duration under the
		// same event.
		StatService.onEvent(getApplicationContext(), "roomedit", "pass", 1);
		StatService.onEventDuration(getApplicationContext(), "roomedit", "pass", 100);
	}
	
	private void setActionBar() {
		actionbar = getSupportActionBar() ;
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_room_edit, null, false);
		TextView title = (TextView)actionbarLayout.findViewById(R.id.tvw_title);
		// The action bar title is the house code, not a fixed string.
		title.setText(houseCode);
		LinearLayout bakeLayout = (LinearLayout)actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}); 
		ImageButton deleteButt = (ImageButton)actionbarLayout.findViewById(R.id.butt_delete);
		// The button is hidden, so the delete confirmation wired below appears only if this
		// visibility is changed.
		deleteButt.setVisibility(View.GONE);
		deleteButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDeleteDialog();
			}
		});
		
		// Passing only DISPLAY_SHOW_CUSTOM turns off the default title and home display, leaving
		// just the inflated layout.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	private void selectrenovationDialog() {
		
		// Rebuilt from renovationList on every call, so the names always line up with the codes
		// fetched last.
		renovationNameList  = new ArrayList<String>();
		for (int i = 0; i < renovationList.size(); i++) {
			renovationNameList.add(renovationList.get(i).getTypeName());
		}
		
		mywindow.setItems(renovationNameList) ;
         selectPoup = mywindow.getSelectPoup(RoomInfoActivity.this,new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				selectPoup.dismiss();
 				// The popup position indexes both lists. For example, position 1 shows the second
 				// name and stores the second entry's code.
 				renovationText.setText(renovationNameList.get(mywindow.getCurrentPosition()));
				// Appending "" turns the type code into the string form that editRoomInfo sends as
				// decoration.
				renovation = renovationList.get(mywindow.getCurrentPosition()).getTypeCode()+"";
 			}
         })  ;
 		//设置layout在PopupWindow中显示的位置   
         selectPoup.showAtLocation(findViewById(R.id.relayout_roomedit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  		
	}
		
	/**
	 * Same pattern as the decoration picker, but for layout: fills apartText and stores the code
	 * in apart, which is sent as size.
	 */
	private void  selectApartDialog() {
		apartNameList  = new ArrayList<String>();
		for (int i = 0; i < apartList.size(); i++) {
			apartNameList.add(apartList.get(i).getTypeName());
		}
		
		mywindow.setItems(apartNameList) ;
          selectPoup = mywindow.getSelectPoup(RoomInfoActivity.this,new OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				selectPoup.dismiss();
  				apartText.setText(apartNameList.get(mywindow.getCurrentPosition()));
  				apart =  apartList.get(mywindow.getCurrentPosition()).getTypeCode()+"";
  			
  			}
          })  ;
  		//设置layout在PopupWindow中显示的位置   
          selectPoup.showAtLocation(findViewById(R.id.relayout_roomedit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  
	
	}
		
		/**
		 * Same pattern again for orientation: fills orientationText and stores the code in
		 * orientation, which is sent as toward.
		 */
		private void  selectorientationDialog() {
			orientationNameList  = new ArrayList<String>();
			for (int i = 0; i < orientationList.size(); i++) {
				orientationNameList.add(orientationList.get(i).getTypeName());
			}
			
			mywindow.setItems(orientationNameList) ;
	         selectPoup = mywindow.getSelectPoup(RoomInfoActivity.this,new OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				selectPoup.dismiss();
	 				orientationText.setText(orientationNameList.get(mywindow.getCurrentPosition()));
	 				orientation = orientationList.get(mywindow.getCurrentPosition()).getTypeCode()+"";
	 			}
	         })  ;
	 		//设置layout在PopupWindow中显示的位置   
	         selectPoup.showAtLocation(findViewById(R.id.relayout_roomedit_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  
		
		}

	/**
	 * type picks the option endpoint: 0 for layout, 1 for orientation, 2 for decoration. Any other
	 * value leaves url as whatever the last request set. The same type then routes the parsed list
	 * to its picker.
	 */
	private void requestApart(final int type) {
//		请求户型
		if(type == 0 ){
			url = "https://rooms.example/ehome/apphousesize/housezize.shtml";			
		} else if(type == 1) {
//		请求房间朝向
			url = "https://rooms.example/ehome/apphousetoward/housetoward.shtml";
		} else if(type == 2 ) {
			//		请求装修程度
			url = "https://rooms.example/ehome/apphousedecoration/housedecoration.shtml";
		} 
		RequestParams params = new RequestParams() ;
		params.addQueryStringParameter("format", "json");
		// Sets the xUtils cache expiry to 2000 ms, so an identical GET repeated within two seconds
		// may be answered from the cache.
		http.configCurrentHttpCacheExpiry(2*1000) ;
		// Shares the cookie store held by NetworkTool, so these calls carry the same cookies as
		// the app's other requests.
		http.configCookieStore(NetworkTool.cookieStore) ;
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
					mProgressDialog = ProgressDialog.show(RoomInfoActivity.this, "请稍后", "正在请求数据");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-------------成功---" + responseInfo.result);
				// The dialog is closed before parsing, so a malformed reply still leaves the
				// screen usable.
				dismissDialog() ;
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");

					// Only "-1" and "0" are handled; any other scode is ignored without feedback.
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
								.show();
					} else if (scode.equals("0")) {
						// The list sits two levels deep: the outer data is an object whose own
						// data field is the array.
						json = json.getJSONObject("data");
						if(type == 0 ){
							apartList = gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<SysTypeVo>>() {}.getType()) ;
							// An empty array still opens an empty popup. A missing array throws
							// JSONException, and no popup opens.
							if(apartList != null){
								selectApartDialog();
							}
						} else if(type == 1) {
							orientationList = gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<SysTypeVo>>() {}.getType()) ;
							if(orientationList != null){
								selectorientationDialog();
							}
						} else if(type == 2 ) {
							renovationList = gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<SysTypeVo>>() {}.getType()) ;
							if(renovationList != null){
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
				System.out.println("failure...." + msg);
				dismissDialog() ;
			}
		});
	
	}
	
	/**
	 * First step of the load chain. It fetches the full configuration catalogue that the grid
	 * adapter needs.
	 */
	private void requesHouseConfig() {
//		 获取房屋配置url
			url = "https://rooms.example/ehome/apphouseconfigure/configure.shtml";			
		RequestParams params = new RequestParams() ;
		params.addQueryStringParameter("format", "json");
		http.configCurrentHttpCacheExpiry(2*1000) ;
		http.configCookieStore(NetworkTool.cookieStore) ;
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
					mProgressDialog = ProgressDialog.show(RoomInfoActivity.this, "请稍后", "正在请求数据");
					System.out.println("-----获取房屋配置 url---" + this.getRequestUrl());
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-----获取房屋配置信息--------成功---" + responseInfo.result);
				dismissDialog() ;
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");

					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
								.show();
					} else if (scode.equals("0")) {
						json = json.getJSONObject("data");
						// Must be stored before the detail call below, because that handler passes
						// this list to the adapter.
						houseConfigureList = gson.fromJson(json.getJSONArray("data").toString(), new TypeToken<List<HouseConfigureVo>>() {}.getType()) ;
						requesHouseInfo() ;//请求房屋详情
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...." + msg);
				dismissDialog() ;
			}
		});
	
	}
	
	
	
	/**
	 * Second step of the load chain. It reads the room's saved values into the fields and views
	 * and then builds the configuration grid.
	 */
	private void requesHouseInfo() {
//		获取房间详情
		url = "https://rooms.example/ehome/apphouse/houseDetail.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// JSONObject.putOpt skips a null value, so the parameter carries an empty object only
			// if houseID is null.
			jsonObject.putOpt("houseId", houseID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		// Parameters travel as one JSON string in the jsonParam query field of a GET request.
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// This call starts from a callback, so the progress dialog is skipped when the
				// activity is already finishing.
				if (!isFinishing()) {
					mProgressDialog = ProgressDialog.show(RoomInfoActivity.this, "请稍后", "正在请求数据");
					System.out.println("-----获取房屋详情   url---" + this.getRequestUrl());
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-----获取房屋详情--------成功---" + responseInfo.result);
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");

					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
								.show();
					} else if (scode.equals("0")) {
						json = json.getJSONObject("data");
						
						HouseModel housevo = gson.fromJson(json.toString(), HouseModel.class) ;
						
						// Codes go into the fields that are sent on save, while the display
						// strings go into the labels. This way an untouched picker resubmits the
						// stored code.
						apart = housevo.getSize() ;
						orientation = housevo.getToward() ;
						renovation= housevo.getDecoration() ;
						
						apartText.setText(housevo.getSizeDisplay());
						orientationText.setText(housevo.getTowardDisplay());
						renovationText.setText(housevo.getDecorationDisplay());
						
						// A null or zero area leaves the field empty, so the save check asks for a
						// value.
						if(housevo.getArea() != null && housevo.getArea().intValue() != 0){
							areaEdt.setText(housevo.getArea()+"");
						}
						List<HouseConfigureSettingVo> defaultConfigList = housevo.getConfigureSettingVos() ;
						List<String> defaultConfigCOdelist = new ArrayList<String>() ;
						for (int i = 0; i < defaultConfigList.size() ;i++) {
							defaultConfigCOdelist.add(defaultConfigList.get(i).getConfigureCode());
						}

						// The adapter receives the full catalogue together with the codes already
						// set on the house. The save handler later reads the user's choice from
						// the adapter's map.
						HouseConfigAdapter houseConfigAdapter = new HouseConfigAdapter(getApplicationContext(),houseConfigureList,defaultConfigCOdelist) ;
						houseConfigGrid.setAdapter(houseConfigAdapter) ;

						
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
	 * Sends the edited values. On "0" it returns to PublishedRoomListActivity; on network failure
	 * it shows a toast.
	 */
	private void editRoomInfo() {
			url = "https://rooms.example/ehome/apphouse/edit.shtml";
			RequestParams params = new RequestParams() ;
			JSONObject jsonObject = new JSONObject() ;
			try {
				// putOpt drops null values, so a field never set (for example, details that failed
				// to load and no picker used) is left out of the request instead of being sent as
				// null.
				jsonObject.putOpt("houseId", houseID) ;
				jsonObject.putOpt("size", apart) ;
				jsonObject.putOpt("area", area) ;
				jsonObject.putOpt("decoration", renovation) ;
				jsonObject.putOpt("toward", orientation) ;
				// The configuration list is serialized by Gson and stored as a string inside the
				// JSON. For example: configuraSetting is
				// "[{\"houseId\":\"12\",\"configureCode\":\"A\"}]".
				jsonObject.putOpt("configuraSetting", gson.toJson(selectedElectronicList)) ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addQueryStringParameter("format", "json");
			params.addQueryStringParameter("jsonParam", jsonObject.toString());
			http.configCurrentHttpCacheExpiry(2*1000) ;
			http.configCookieStore(NetworkTool.cookieStore) ;
			http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					System.out.println(houseID+"_"+apart+"_"+area+"编辑房间url"+this.getRequestUrl());
					mProgressDialog = ProgressDialog.show(RoomInfoActivity.this, "请稍后", "正在保存");
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissDialog() ;
					System.out.println("-------------成功---" + responseInfo.result);		
					try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");

							if (scode.equals("-1")) {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")) {
								Intent intent = new Intent(getApplicationContext(),PublishedRoomListActivity.class) ;
								// With CLEAR_TOP, if the list activity is already in the task, the
								// activities above it are finished rather than a new copy being
								// stacked.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					dismissDialog() ;
					Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					System.out.println("failure...." + msg);
				}
			});
			
			
	}
	
	
	
	/**
	 * Deletes the house by id without a progress dialog. On "0" it shows the server message and
	 * returns to RoomManagerActivity using the same CLEAR_TOP behaviour.
	 */
	private void deleteRoom() {
		url = "https://rooms.example/ehome/apphouse/delete.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("houseId", houseID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-------------成功---" + responseInfo.result);

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");

					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
								.show();
					} else if (scode.equals("0")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent(getApplicationContext(),
								RoomManagerActivity.class);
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
	
	
	/**
	 * Asks for confirmation. Only the positive button calls deleteRoom; the negative button just
	 * closes the dialog.
	 */
	private void showDeleteDialog() {
		AlertDialog alertDialog = 
				new AlertDialog.Builder(RoomInfoActivity.this).setMessage("您确定要删除吗？")  
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		                  
		                    @Override  
		                    public void onClick(DialogInterface dialog, int which) {  
		                   		deleteRoom() ;
		                    }  
		                })  
		                .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		                  
		                    @Override  
		                    public void onClick(DialogInterface dialog, int which) {  
		                      
		                    }  
		                }).create();  
		        alertDialog.show();  
		
	}

	
	/**
	 * Asks for confirmation before leaving. The positive button finishes the activity; the
	 * negative button keeps it open.
	 */
	private void showBackDialog() {
		AlertDialog alertDialog = 
				new AlertDialog.Builder(RoomInfoActivity.this).setMessage("确定要返回吗？")  
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		                  
		                    @Override  
		                    public void onClick(DialogInterface dialog, int which) {  
		                   		finish() ;
		                    }  
		                })  
		                .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		                  
		                    @Override  
		                    public void onClick(DialogInterface dialog, int which) {  
		                      
		                    }  
		                }).create();  
		        alertDialog.show();  

	}
	

	
	/**
	 * Safe to call when no dialog was shown or when it is already closed, which covers requests
	 * whose onStart skipped the dialog.
	 */
	private void dismissDialog() {
		  if (mProgressDialog != null && mProgressDialog.isShowing()) {  
              mProgressDialog.dismiss();  
          }
	}
	
	
	/**
	 * Hides the keyboard using the area field's window token, which covers the window holding
	 * every view on this screen.
	 */
	private void closeInputMethod() {
		//得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
		//如果开启
	       imm.hideSoftInputFromWindow(areaEdt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		//关闭软键盘

	}
}
	
	/**
	 * StatService.onResume and onPause must be paired in these callbacks so the page time is
	 * measured.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
