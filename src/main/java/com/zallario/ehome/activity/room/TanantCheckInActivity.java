/*
 * Collects one tenant's check-in details for a room and submits them to the server. onCreate reads
 * the room passed in the launching Intent and fills in default dates. It then fetches the room's
 * details to prefill the tenant fields, the last meter readings and one labelled field per custom
 * fee. The check-in button validates the phone, rent, dates and meter readings in that order,
 * turns the static feeMap into HouseCustomerFee records and posts everything as one JSON
 * parameter. On success it marks the cached room with status "3" and returns to
 * RentManagerActivity; until the button has been pressed once, leaving asks for confirmation.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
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
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.FeeModel;
import com.zallario.ehome.model.HouseCustomerFee;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.utils.StringUtil;
import com.zallario.ehome.view.EditTextWithLabel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租户入住
 * 
 */
public class TanantCheckInActivity extends BaseActivity {

	
	private String buildingId;
	private EditText nameEdt;// 租户名称
	private Button checkinButt;// 入住按钮
	private EditText rentEdt;// 租金
	private EditText bailEdt;// 押金
	private EditText startTimeEdt;// 起租时间
	private EditText endTimeEdt;// 到租时间
	private EditText phoneEdt;// 联系电话
	private EditText idCardEdt;//身份证号码
	private EditText waterDegreeEdt;//水表度数
	private EditText powerDegreeEdt;//电表度数
	private LinearLayout feeLayout;//租户费用布局


	private HttpUtils http;
	private DbUtils db;
	private Gson gson;
	private ActionBar actionbar;
	private ProgressDialog mProgressDialog;
	private String roomNub;
	private String tenantName;
	private String rent;
	private String bail;
	private TextView title;
	
	
	private Calendar calendar;
	/**
	 * Initial date shown by both date pickers, copied once in initVar; monthOfYear is zero-based
	 * as Calendar returns it.
	 */
	private int year, monthOfYear, dayOfMonth;
	private String startDate;
	private String endDate;
	private String phone;
	private String identityCard;
	private String url;

	private String roomID;
	private HouseModel house;

	/**
	 * Last meter readings from the room detail, used as lower bounds in validation; they stay 0
	 * until the detail request succeeds, so before then any reading of zero or more passes.
	 */
	private int waterDegree;
	private int powerDegree;
	
	/**
	 * Becomes true on any tap of the check-in button, even if validation then fails; after that,
	 * back leaves without the confirmation dialog.
	 */
	private boolean isClickedSaveButt;

	private List<FeeModel> customerFeeList;
	
	/**
	 * Rebuilt from feeMap each time validation passes, then serialized by Gson into the customCost
	 * field of the check-in request.
	 */
	private List<HouseCustomerFee> houseFeeList;

	/**
	 * 存放费用价格和值
	 */
	public static Map<Integer, FeeModel> feeMap;
	
	
	/**
	 * initVar must run before initView because initView uses calendar; setActionBar runs first
	 * while roomNub is still null, so the real room code reaches the title only when the detail
	 * response arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_tannant_checkin);
		setActionBar();
		initVar();
		initView();
		setListener();
		requesHouseInfo();
		
	}

	/**
	 * 初始化变量
	 */
	private void initVar() {
		// The "house" extra must be present, since getCode is called on it without a null check.
		house = (HouseModel) getIntent().getSerializableExtra("house");
		houseFeeList = new ArrayList<HouseCustomerFee>();
		buildingId = PreferencesUtils.getString(getApplicationContext(),
				"buildingID");
		// feeMap is static and replaced on every creation, so entries from an earlier instance of
		// this screen do not carry over.
		feeMap = new HashMap<Integer, FeeModel>();
		roomNub = house.getCode();
		roomID = house.getHouseId() + "";
		http = new HttpUtils();
		// Creating the HouseModel table here lets the findAll in the check-in success path query
		// it even when nothing has been cached yet.
		db = DbUtils.create(this);
		try {
			// 入住成功后要更新缓存的房间
			db.createTableIfNotExist(HouseModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		gson = new Gson();
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		// Only the picker default gets the +1; calendar itself still holds today, which initView
		// relies on.
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) + 1;// 日期选择框默认为当天的下一天
	}

	private void initView() {
		nameEdt = (EditText) findViewById(R.id.edt_checkin_tanantname);
		phoneEdt = (EditText) findViewById(R.id.edt_checkin_phone);
		idCardEdt = (EditText) findViewById(R.id.edt_checkin_identitycard);
		rentEdt = (EditText) findViewById(R.id.edt_checkin_rent);
		bailEdt = (EditText) findViewById(R.id.edt_checkin_bail);
		startTimeEdt = (EditText) findViewById(R.id.edt_checkin_startDate);
		endTimeEdt = (EditText) findViewById(R.id.edt_checkin_endDate);
		checkinButt = (Button) findViewById(R.id.butt_checkin);
		waterDegreeEdt = (EditText) findViewById(R.id.edt_checkin_water_degree);
		powerDegreeEdt = (EditText) findViewById(R.id.edt_checkin_poewr_degree);
		feeLayout = (LinearLayout) findViewById(R.id.relayout_checkin_fee);
		
		// The start field defaults to today, even though the picker opens on the following day.
		startTimeEdt.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// calendar still holds today, so this gives the same day one year later; the picker fields
		// were copied earlier and are not shifted by this change.
		calendar.add(Calendar.MONTH, 12);//设置结束日期为12个月
		Date defaultEndDate = calendar.getTime();
		endTimeEdt.setText(new SimpleDateFormat("yyyy-MM-dd").format(defaultEndDate));

	}

	private void setListener() {

		checkinButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
				
				// Set before any checks, so even a rejected attempt switches off the back
				// confirmation.
				isClickedSaveButt=true;

				startDate = startTimeEdt.getText().toString();
				endDate = endTimeEdt.getText().toString();
				String endTime = endTimeEdt.getText().toString();
				rent = rentEdt.getText().toString();
				tenantName = nameEdt.getText().toString();
				phone = phoneEdt.getText().toString();
				bail = bailEdt.getText().toString();
				identityCard = idCardEdt.getText().toString();
				// Checks run in a fixed order, and only the first failing one shows a toast; rent
				// is checked only for emptiness, not format.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(TanantCheckInActivity.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isMobile(phone)) {
					Toast.makeText(TanantCheckInActivity.this, "手机号码不正确",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(rent)) {
					Toast.makeText(TanantCheckInActivity.this, "租金不能为空",
							Toast.LENGTH_SHORT).show();

				} else if (TextUtils.isEmpty(startDate)) {
					Toast.makeText(getApplicationContext(), "起租日期不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isDate(startDate)) {
					Toast.makeText(TanantCheckInActivity.this, "起租日期格式不正确",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(endDate)) {
					Toast.makeText(getApplicationContext(), "到租日期不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isDate(endDate)) {
					Toast.makeText(TanantCheckInActivity.this, "到租日期格式不正确",
							Toast.LENGTH_SHORT).show();

				} else {
					// Both dates are parsed to milliseconds, so equal dates pass and only an end
					// before the start is rejected; a ParseException is just printed, and the
					// meter checks below still run.
					try {
						long endDateMill = new SimpleDateFormat("yyyy-MM-dd")
								.parse(endDate).getTime();
						long startDateMill = new SimpleDateFormat("yyyy-MM-dd")
								.parse(startDate).getTime();
						if (endDateMill < startDateMill) {
							Toast.makeText(TanantCheckInActivity.this,
									"到租日期不能小于开始日期", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					
					// From here the meter readings are validated against the last readings from
					// the server.
					if(TextUtils.isEmpty(waterDegreeEdt.getText())){
						Toast.makeText(TanantCheckInActivity.this, "水表刻度不能为空",
								Toast.LENGTH_SHORT).show();
						return;
					}else if(Integer.parseInt(waterDegreeEdt.getText().toString())<waterDegree){
						Toast.makeText(getApplicationContext(), "水表刻度只能大于上次刻度"+waterDegree,
								Toast.LENGTH_SHORT).show();
						return;
					}
					if(TextUtils.isEmpty(powerDegreeEdt.getText())){
						Toast.makeText(TanantCheckInActivity.this, "电表刻度不能为空",
								Toast.LENGTH_SHORT).show();
					}else if(Integer.parseInt(powerDegreeEdt.getText().toString())<powerDegree){
						Toast.makeText(getApplicationContext(), "电表刻度只能大于上次刻度"+powerDegree,
								Toast.LENGTH_SHORT).show();
					}else{
						// Clearing first keeps repeated taps from adding the same fees twice; the
						// map key is ignored, and each fee's id, name and amount are copied as
						// strings in HashMap iteration order.
						houseFeeList.clear();
						Iterator<Map.Entry<Integer, FeeModel>> iter = feeMap.entrySet().iterator();
						while(iter.hasNext()){
							Map.Entry<Integer, FeeModel> entry =  iter.next();
							HouseCustomerFee fee = new HouseCustomerFee();
							fee.setCustomId(entry.getValue().getId()+"");
							fee.setCustomName(entry.getValue().getCustomName());
							fee.setCustomAmount(entry.getValue().getCustomAmount()+"");
							houseFeeList.add(fee);
						}
						
						
						
						// checkIn reads the fields captured above plus houseFeeList; the stat
						// events are recorded as soon as the request is queued, whatever its
						// outcome.
						checkIn();// 办理入住
						StatService.onEvent(TanantCheckInActivity.this, "checkin", "pass", 1);
						StatService.onEventDuration(TanantCheckInActivity.this,
								"checkin", "pass", 100L);
					}
					
					
				}
			}
		});

		startTimeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The picker opens whenever the field gains focus and always starts at the
					// initVar date, not at the field's current text.
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							TanantCheckInActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									// monthOfYear is zero-based, hence +1; month and day are
									// written without zero padding, which the later "yyyy-MM-dd"
									// parse still accepts.
									startTimeEdt.setText(year + "-" + (monthOfYear+1) + "-"
											+ dayOfMonth);
								}
							}, TanantCheckInActivity.this.year,
							TanantCheckInActivity.this.monthOfYear,
							TanantCheckInActivity.this.dayOfMonth);

					datePickerDialog.show();
				}
			}
		});

		// Same behaviour as the start picker, writing the chosen date into the end field.
		endTimeEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(
							TanantCheckInActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									endTimeEdt.setText(year + "-" + (monthOfYear+1) + "-"
											+ dayOfMonth);
								}
							}, TanantCheckInActivity.this.year,
							TanantCheckInActivity.this.monthOfYear,
							TanantCheckInActivity.this.dayOfMonth);

					datePickerDialog.show();
				}
			}
		});

	}

	/**
	 * 请求房间详细信息
	 */
	private void requesHouseInfo() {
		// Fetches the room detail with a GET whose houseId is wrapped in the jsonParam query
		// value; the 2000 ms cache expiry means an identical GET repeated within two seconds may
		// be answered from the HttpUtils cache.
		url = "https://ehome.example/ehome/apphouse/houseDetail.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("houseId", roomID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000L);
		// The shared cookie store carries the session cookies used by the other requests.
		http.configCookieStore(NetworkTool.cookieStore);

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Kept in mProgressDialog so dismissDialog can close it on both success
						// and failure.
						mProgressDialog = ProgressDialog.show(
								TanantCheckInActivity.this, "请稍后", "正在请求数据");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// "-1" shows the server message and "0" carries data; any other code
							// is ignored without feedback.
							if (scode.equals("-1")) {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")) {
								JSONObject dataJson = json.getJSONObject("data");
								// Replaces the room from the Intent with the server copy, so later
								// reads of house see the fresh data.
								house = gson.fromJson(dataJson.toString(),
										HouseModel.class);
								roomNub = house.getCode();// 房间编号
								title.setText(roomNub);
								
								if (house.getRenterName() != null) {
									nameEdt.setText(house.getRenterName());
								}
								if (house.getPhone() != null) {
									phoneEdt.setText(house.getPhone());
								}
								if(house.getIdCard() !=null){
									idCardEdt.setText(house.getIdCard());
								}
								// A rent or deposit of 0 is treated as unset and leaves the field
								// empty.
								if (house.getRent() != null&&house.getRent()!=0) {
									rentEdt.setText(house.getRent()
											+ "");
								}
								if (house.getBail()!=null&&house.getBail()!=0) {
									bailEdt.setText(house.getBail() + "");
								}
								if (house.getBeginDt() != null) {
									startTimeEdt.setText(new SimpleDateFormat(
											"yyyy-MM-dd").format(house
											.getBeginDt()));
								}
								if (house.getEndDt() != null) {
									endTimeEdt.setText(new SimpleDateFormat(
											"yyyy-MM-dd").format(house
											.getEndDt()));
								}
								// These values become the lower bounds checked in the click
								// handler; a reading of 0 leaves the field empty.
								waterDegree = house.getWaterNumber();
								if(waterDegree!=0){
									waterDegreeEdt.setText(waterDegree+"");
								}
								powerDegree = house.getPowerNumber();
								if(powerDegree!=0){
									powerDegreeEdt.setText(powerDegree+"");
								}
								
								customerFeeList = house.getHouseCustomCostVos();
								 // Views are removed first so a repeated response does not
								 // duplicate the fee fields; each EditTextWithLabel receives its
								 // FeeModel.
								 feeLayout.removeAllViews();
								for(int i=0;i<customerFeeList.size();i++){
									EditTextWithLabel edt = new EditTextWithLabel(TanantCheckInActivity.this, null, customerFeeList.get(i));
									feeLayout.addView(edt);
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

	/**
	 * 显示确认对话框
	 */
	private void showCheckOutDialog() {
		// The positive button runs deleteRoom; the negative button only closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("确定删除吗？")
				.setMessage("您确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteRoom();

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
	 * 删除房间
	 */
	private void deleteRoom() {
		// Same request shape as the detail request, but without a progress dialog, and a failure
		// is only logged.
		url = "https://ehome.example/ehome/apphouse/delete.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("houseId", roomID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000L);
		http.configCookieStore(NetworkTool.cookieStore);

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out
								.println("-------------成功---" + responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							if (scode.equals("-1")) {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")) {
								Intent intent = new Intent(
										getApplicationContext(),
										RoomStateListActivity.class);
								// If RoomStateListActivity is already in the task, the activities
								// above it are finished instead of a second copy being stacked.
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
					}
				});
	}

	/**
	 * Replaces the action bar with a custom view whose back area follows the same confirmation
	 * rule as the hardware back key.
	 */
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		title = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		title.setText(roomNub);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!isClickedSaveButt){
					showBackDialog();
				}else{
					finish();
				}
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	
	
	/**
	 * 办理入住
	 */
	private void checkIn() {
		// Unlike the GET requests, jsonParam goes in the POST body while format stays in the query
		// string; the meter readings are sent as the raw field text.
		url = "https://ehome.example/ehome/apphouse/checkin.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("houseId", roomID);
			jsonObject.putOpt("name", tenantName);
			jsonObject.putOpt("phone", phone);
			jsonObject.putOpt("beginDt", startDate);
			jsonObject.putOpt("endDt", endDate);
			jsonObject.putOpt("rent", rent);
			jsonObject.putOpt("bail", bail);
			jsonObject.putOpt("idCard", identityCard);
			jsonObject.putOpt("waterNumber", waterDegreeEdt.getText().toString());
			jsonObject.putOpt("powerNumber", powerDegreeEdt.getText().toString());
			
			// gson.toJson returns a string, so customCost is embedded as a JSON-encoded string
			// value rather than a nested array.
			jsonObject.putOpt("customCost", gson.toJson(houseFeeList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addBodyParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000L);
		http.configCookieStore(NetworkTool.cookieStore);

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						System.out.println("-----start 办理入住--"+getRequestUrl());
						// The check-in progress dialog is shown with an empty title.
						mProgressDialog = ProgressDialog.show(
								TanantCheckInActivity.this, "", "正在办理入住");
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissDialog();
						Toast.makeText(TanantCheckInActivity.this, "办理入住失败,网络访问异常",
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> resultinfo) {
						System.out.println("------------办理入住---返回数据:"
								+ resultinfo.result);
						dismissDialog();
						try {
							JSONObject json = new JSONObject(resultinfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							if (scode.equals("-1")) {
								Toast.makeText(TanantCheckInActivity.this, msg,
										Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")) {
								Toast.makeText(TanantCheckInActivity.this,
										"入住成功", Toast.LENGTH_LONG).show();
								try {
									// Updates the local cache by marking the first cached row with
									// this houseId as status "3"; if no row matches, nothing
									// changes, and database errors are only printed without
									// stopping the navigation below.
									List<HouseModel> dbRoomList = db
											.findAll(Selector
													.from(HouseModel.class)
													.where("houseId",
															"=",
															Integer.parseInt(roomID)));
									if (dbRoomList.size() > 0) {
										HouseModel dbRoom = dbRoomList.get(0);
										dbRoom.setStatus("3");
										db.update(dbRoom);
									}
								}catch (NumberFormatException e1) {
									e1.printStackTrace();
								} catch (DbException e1) {
									e1.printStackTrace();
								}
								Intent intent = new Intent(
										TanantCheckInActivity.this,
										RentManagerActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// RentManagerActivity receives "flag" = "2" and is brought to the
								// top of the task.
								intent.putExtra("flag", "2");
								startActivity(intent);
								finish();
								try {
									HouseModel ho = db.findById(
											HouseModel.class, roomID);
									
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							// A malformed response only closes the progress dialog; it was already
							// closed above, so this call does nothing then.
							dismissDialog();
						}
					}
				});

	}

	/**
	 * 隐藏dialog
	 */
	private void dismissDialog() {
		// The guard makes repeated calls, or calls before any dialog exists, do nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	
	/**
	 * Confirmation shown on back before the check-in button has been pressed; confirming finishes
	 * the activity.
	 */
	private void showBackDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("确定要返回吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			if(!isClickedSaveButt){
				showBackDialog();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and onPause are paired here so the statistics SDK can time the
		// page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
