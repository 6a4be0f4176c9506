/*
 * Lets the user enter a contact name, phone number and detailed address, pick a province, city and
 * district from three linked spinners, and submit them as a new address. Region lists are read
 * first from the local xUtils database. When a level has no cached rows, it is fetched from the
 * server, saved to the database and bound to its spinner, so later visits read it locally.
 * Selecting an item at one level fills the next level down, and each selection writes the chosen
 * region ID into a field that addAddress later sends. The first stored history order prefills the
 * form and its district is reselected once the district list loads.
 */
package com.zallario.ehome.activity.life;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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
import com.zallario.ehome.adapter.RegionSpinnerAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HostoryOrder;
import com.zallario.ehome.model.RegionVo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity{
	public static final String ORDER_INTENT_FLAG = "order";
	private Gson gson;
	private HttpUtils http;
	/**
	 * Shared by requestAddressData and addAddress; each call overwrites it before sending, so it
	 * holds whichever endpoint was set most recently.
	 */
	private String url;
	private ActionBar actionbar;
	private Button submitButt;
	private EditText customerNameEdit;
	private EditText phoneEdit;
	private EditText addressDetailEdit;
	private Spinner provinceSpinner;
		
	private Spinner citySpinner;
	private HostoryOrder hostoryOrder;
	private Spinner districtSpinner;
	private ProgressDialog mProgressDialog;
	private String customerName;
	private String phone;
	private String detailAddress;
	
	private String serviceID;
	/**
	 * Selected region IDs, kept as decimal strings built from getRegionId. They stay null until
	 * the matching spinner reports a selection, and addAddress sends whatever they hold at that
	 * moment.
	 */
	private String provinceID;
	
	private String cityID;
	/**
	 * Backing lists for the three spinners. The listeners index into them by position, so each
	 * must be the list currently bound to its spinner.
	 */
	private List<RegionVo> provinceList;
	private List<RegionVo> districtList;
	private List<RegionVo> cityList;
	private DbUtils db;
	private String districtID;
	/**
	 * Region IDs copied from the first stored history order in initView; they remain null when no
	 * history row exists.
	 */
	private String defaultProvinceID;
		
	private String defaultCityID;
	private String defaultDistinctID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_addaddress);
		SysApplication.getInstance().addActivity(this);
		setActionBar();
		// initVar must run before initView and localDBRegion, because both of those query db.
		initVar();
		initView();
		localDBRegion();//本地地址信息
	}
	
	/**
	 * 设置自定义导航条
	 */
	private void setActionBar(){
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_takeorder, null);
		TextView titleTextView = (TextView) actionbarLayout.findViewById(R.id.tvw_takeorder);
		titleTextView.setText("新增地址");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AddAddressActivity.this.finish();
			}
		});
		// DISPLAY_SHOW_CUSTOM alone hides the default title and home views, so only the inflated
		// layout with the back area is shown.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	/**
	 * 初始化变量
	 */
	private void initVar(){
		http = new HttpUtils();
		gson = new Gson();
		hostoryOrder = new HostoryOrder();
		db = DbUtils.create(this);
		// The tables are created up front so the findAll and saveAll calls made later have tables
		// to work on; a failure here is only logged.
		try {
			db.createTableIfNotExist(RegionVo.class);
			db.createTableIfNotExist(HostoryOrder.class);
		} catch (DbException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化组件
	 */
	private void initView(){
		customerNameEdit = (EditText) findViewById(R.id.edt_addaddress_name);
		phoneEdit = (EditText) findViewById(R.id.edt_addaddress_phone);
		addressDetailEdit = (EditText) findViewById(R.id.edt_addaddress_addressdetail);
		
		submitButt = (Button) findViewById(R.id.butt_addaddress);
		
		provinceSpinner = (Spinner) findViewById(R.id.spin_province);
		
		citySpinner = (Spinner) findViewById(R.id.spin_city);
		districtSpinner = (Spinner) findViewById(R.id.spin_district);
		
		//从数据库中获取上一次的订单数据 包括可获取的 联系人  电话  地址 
		try {
			List<HostoryOrder> hostoryOrderList = db.findAll(HostoryOrder.class);
			// Only the first row is used; saveHostoryOrder deletes all rows before saving, so at
			// most one row is expected.
			if(hostoryOrderList!=null&&hostoryOrderList.size()>0){
				customerNameEdit.setText(hostoryOrderList.get(0).getCustomerName());
				phoneEdit.setText(hostoryOrderList.get(0).getPhone());
				addressDetailEdit.setText(hostoryOrderList.get(0).getDetailAddress());
				//赋值区域ID
				defaultProvinceID = hostoryOrderList.get(0).getProvinceID();
				defaultCityID = hostoryOrderList.get(0).getCityID();
				defaultDistinctID = hostoryOrderList.get(0).getDistrictID();
				
				
			}
		} catch (DbException e1) {
			
			e1.printStackTrace();
		}
		
		submitButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customerName = customerNameEdit.getText().toString();
				phone = phoneEdit.getText().toString();
				detailAddress = addressDetailEdit.getText().toString();
				// Checks run in order and stop at the first failure, so only one toast appears.
				// All checks use trimmed lengths, while the untrimmed strings are what addAddress
				// sends.
				if(customerName.trim().length()==0){
					Toast.makeText(AddAddressActivity.this, "名字必须填写", Toast.LENGTH_SHORT).show();
				}else if(phone.trim().length()==0){
					Toast.makeText(AddAddressActivity.this, "电话必须填写", Toast.LENGTH_SHORT).show();
				}else if(phone.trim().length()!=0&&phone.trim().length()>12){
					Toast.makeText(AddAddressActivity.this, "电话号码不正确", Toast.LENGTH_SHORT).show();
				}else if(detailAddress.trim().length()==0){
					Toast.makeText(AddAddressActivity.this, "详细地址必须填写", Toast.LENGTH_SHORT).show();
					
				}else {
					// The region ID fields are not checked before submitting; addAddress sends
					// their current values.
					addAddress();
					// The statistics events are recorded as soon as the request is started, not
					// when it succeeds, because addAddress returns before the server answers.
					StatService.onEvent(AddAddressActivity.this, "takeorder", "pass", 1);
					StatService.onEventDuration(AddAddressActivity.this, "takeorder", "pass", 100);
				}
			}
		});
	}
		
	
	/** 
	 * 获取省  市  区
	 */
	private void localDBRegion() {

		try {
			// Rows with parentId 1 fill the province spinner. Each lower level is found by using
			// the selected item's regionId as parentId. For example, picking a province whose
			// regionId is 2 loads the rows whose parentId is 2 as its cities.
			provinceList = db.findAll(Selector.from(RegionVo.class)
					.where("parentId", "=", 1));
			if (provinceList != null && provinceList.size() > 0) {
				RegionSpinnerAdapter regionAdapter = new RegionSpinnerAdapter(AddAddressActivity.this, provinceList);
				provinceSpinner.setAdapter(regionAdapter);
				provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Setting an adapter makes the spinner report a selection for position 0,
						// so the city level fills for the first province without any user action.
						provinceID = "" + provinceList.get(position).getRegionId();
						try {
							cityList = db.findAll(Selector.from(RegionVo.class)
									.where("parentId", "=",Integer.parseInt(provinceID)));
							if (cityList != null && cityList.size() > 0) {
								RegionSpinnerAdapter regionAdapter = new RegionSpinnerAdapter(
										AddAddressActivity.this, cityList);
								citySpinner.setAdapter(regionAdapter);
							} else {
								// When no cities are cached, the server is asked. Its callback
								// later replaces cityList, the city adapter and the city listener.
								requestAddressData("city", ""+ provinceList.get(position).getRegionId());
							}
							// This listener is attached right away in both branches. If the
							// request branch was taken, the city callback later swaps it for one
							// that always asks the server for districts.
							citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {
									cityID = ""+ cityList.get(position).getRegionId();

									try {
										districtList = db
												.findAll(Selector
														.from(RegionVo.class)
														.where("parentId",
																"=",
																Integer.parseInt(cityID)));
										// The same cache-or-request choice is made at district
										// level, using the selected city's regionId as parentId.
										if (districtList != null && districtList.size() > 0) {
											RegionSpinnerAdapter regionAdapter = new RegionSpinnerAdapter(
													AddAddressActivity.this,
													districtList);
											districtSpinner
													.setAdapter(regionAdapter);
											districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

														@Override
														public void onItemSelected(
																AdapterView<?> parent,
																View view,
																int position,
																long id) {
															districtID = ""+ districtList.get(position).getRegionId();
														}

														@Override
														public void onNothingSelected(
																AdapterView<?> parent) {

														}
													});

											// The stored district is reselected only after the
											// adapter and listener are in place, so the listener
											// records its ID in districtID.
											setDefaultDistict();
										} else {
											requestAddressData("district", ""+ cityList.get(position).getRegionId());
										}

									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (DbException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {

								}
							});

						} catch (DbException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

			} else {// 本地没有数据从远处获取
				requestAddressData("province", "");
			}

		} catch (DbException e) {

			e.printStackTrace();
		}

	}
	

	/**
	 * 请求服务器获取地址信息
	 */
	private void requestAddressData(final String provinceOrCity, String regionID) {
		// provinceOrCity picks the endpoint: "province", "city" or "district". Any other value
		// leaves url at its previous value and sends an empty JSON object.
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		if (provinceOrCity.equals("province")) {
			try {
				url = "https://api.example/ehome/appregion/province.shtml";
				// The province level has no parent, so it is requested with an empty regionId.
				jsonObject.putOpt("regionId", "");
			} catch (JSONException e) {

				e.printStackTrace();
			}

		} else if (provinceOrCity.equals("city")) {
			url = "https://api.example/ehome/appregion/city.shtml";
			try {
				jsonObject.putOpt("regionId", regionID);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else if (provinceOrCity.equals("district")) {
			url = "https://api.example/ehome/appregion/area.shtml";
			try {
				jsonObject.putOpt("regionId", regionID);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		params.addQueryStringParameter("format", "json");
		// Region requests are GETs whose query carries format=json plus the JSON object as text,
		// e.g. jsonParam={"regionId":"12"}.
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// A fresh HttpUtils is built per region request, but it shares NetworkTool.cookieStore
		// with the other requests.
		HttpUtils http = new HttpUtils();
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						// Each request opens its own dialog and overwrites mProgressDialog, so
						// dismissDialog closes only the most recently opened one.
						mProgressDialog = ProgressDialog.show(
								AddAddressActivity.this, "请稍后", "正在请求数据");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {
							// Expects top-level scode and smsg strings. A missing key throws
							// JSONException, which is only logged. scode values other than "-1"
							// and "0" lead to no action.
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							//判断返回请求成功  
							if (scode.equals("-1")) { // 失败
								Toast.makeText(AddAddressActivity.this,
										msg, Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")){//成功 
								// Region rows sit under data.data. They are parsed into RegionVo
								// objects with Gson and cached through saveAll, so the next
								// localDBRegion call finds them in the database.
								JSONArray array = json.getJSONObject("data")
										.getJSONArray("data");
								if (provinceOrCity.equals("province")) {// 省
									provinceList = gson.fromJson(
											array.toString(),
											new TypeToken<List<RegionVo>>() {
											}.getType());
									try {
										db.saveAll(provinceList);
									} catch (DbException e) {

										e.printStackTrace();
									}
									//初始化省
									RegionSpinnerAdapter regionAdapter = new RegionSpinnerAdapter(AddAddressActivity.this, provinceList);
									provinceSpinner.setAdapter(regionAdapter);
									provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent,
												View view, int position, long id) {
											provinceID = ""+ provinceList.get(position).getRegionId();
											// On this path the province listener always asks the
											// server for cities, without looking in the local
											// cache first.
											requestAddressData("city",""+ provinceList.get(position).getRegionId());
											
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {
											
										}
									});
								} else if (provinceOrCity.equals("city")) {// 市
									// Same handling as the province branch, with the parsed cities
									// also cached so a later localDBRegion call reads them from
									// the database.
									cityList = gson.fromJson(array.toString(),new TypeToken<List<RegionVo>>() { }.getType());
									try {
										db.saveAll(cityList);
									} catch (DbException e) {

										e.printStackTrace();
									}
									if (provinceList != null) {
										RegionSpinnerAdapter regionAdapter = new RegionSpinnerAdapter(
												AddAddressActivity.this,
												cityList);
										citySpinner.setAdapter(regionAdapter);
									}
									citySpinner
											.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

												@Override
												public void onItemSelected(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													cityID = ""+ cityList.get(position).getRegionId();
													// On this path each city selection requests its
													// districts from the server.
													requestAddressData("district",""+ cityList.get(position).getRegionId());

												}

												@Override
												public void onNothingSelected(
														AdapterView<?> parent) {

												}
											});
								} else if (provinceOrCity.equals("district")) {
									// Districts are parsed and cached like the other levels; then
									// the spinner is bound and the stored default district is
									// applied.
									districtList = gson.fromJson(
											array.toString(),
											new TypeToken<List<RegionVo>>() {
											}.getType());
									try {
										db.saveAll(districtList);
									} catch (DbException e) {

										e.printStackTrace();
									}
									if (districtList != null) {
										RegionSpinnerAdapter regionAdapter = new RegionSpinnerAdapter(
												AddAddressActivity.this,
												districtList);
										districtSpinner
												.setAdapter(regionAdapter);
										districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

													@Override
													public void onItemSelected(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														System.out
																.println("***************选中了"
																		+ districtList
																				.get(position)
																				.getRegionName());
														districtID = ""+ districtList.get(position).getRegionId();
													}

													@Override
													public void onNothingSelected(
															AdapterView<?> parent) {

													}
												});
										setDefaultDistict();//设置默认区
									}

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						Toast.makeText(AddAddressActivity.this,
								"获取数据失败 。。。", Toast.LENGTH_LONG).show();
					}
				});
	}

	
	/**
	 * 新增地址的请求
	 */
	private void addAddress() {
		// Submits the form as a POST. Unlike the region GETs, format stays in the query while
		// jsonParam goes in the request body.
		url = "https://api.example/ehome/appaddress/create.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// putOpt skips null values, so a region ID that was never selected leaves its key
			// (province, city or district) out of the JSON entirely.
			jsonObject.putOpt("userName", customerName);
			jsonObject.putOpt("telephone", phone);
			jsonObject.putOpt("province", provinceID);
			jsonObject.putOpt("city", cityID);
			jsonObject.putOpt("district", districtID);
			jsonObject.putOpt("address", detailAddress);
			System.out.println(customerName+"_"+phone+"_"+provinceID+"_"+cityID+"_"+districtID+"_"+detailAddress);
		
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		params.addQueryStringParameter("format", "json");
		params.addBodyParameter("jsonParam", jsonObject.toString());
		// Reuses the http instance built in initVar, so the 2000 ms cache expiry and the shared
		// cookie store stay set on that instance for any later submits.
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {						
						System.out.println("-----添加地址 url--"+getRequestUrl());
						mProgressDialog = ProgressDialog.show(
								AddAddressActivity.this, "请稍后", "正在保存");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						System.out.println("-------------成功---"+responseInfo.result);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// The same scode convention as the region requests applies: "-1" shows
							// the server message, "0" counts as success, and any other value does
							// nothing.
							if (scode.equals("-1")) { // 失败
								Toast.makeText(AddAddressActivity.this,
										msg, Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")){//成功 
								Toast.makeText(AddAddressActivity.this,
										msg, Toast.LENGTH_LONG)
										.show();
								
								//跳转地址列表
								Intent intent = new Intent(getApplicationContext(),AddressListActivity.class);
								startActivity(intent);
								AddAddressActivity.this.finish();

							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissDialog();
							
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						System.out.println("failure...."+msg);
						Toast.makeText(AddAddressActivity.this,
								"提交失败，网络访问异常",
								Toast.LENGTH_LONG).show();
					}
				});
	}
	
	
	/**
	 * Copies the current form values and region IDs into hostoryOrder, then deletes every stored
	 * HostoryOrder row before saving it. This leaves a single row for initView to read back.
	 */
	private void saveHostoryOrder(){
		hostoryOrder.setCustomerName(customerName);
		hostoryOrder.setDetailAddress(detailAddress);
		hostoryOrder.setPhone(phone);
		hostoryOrder.setProvinceID(provinceID); 
		hostoryOrder.setCityID(cityID); 
		hostoryOrder.setDistrictID(districtID);
		
		try {
			List<HostoryOrder> hostoryOrderList = db.findAll(HostoryOrder.class);
			db.deleteAll(hostoryOrderList);
			db.save(hostoryOrder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns early until both a stored district ID and a district list exist. IDs are compared as
	 * strings, e.g. a stored "105" matches the item whose getRegionId gives 105. Every match calls
	 * setSelection, so the last match wins.
	 */
	private void setDefaultDistict() {
		System.out.println("**********默认区***"+defaultDistinctID);
		if (defaultDistinctID == null || districtList == null)
			return;

		for (int i = 0; i < districtList.size(); i++) {
			if (defaultDistinctID.equals("" +districtList.get(i).getRegionId())) {
				districtSpinner.setSelection(i);
			}
		}
	}
	


	/**
	 * Handles being called before any dialog was shown, and being called again after the dialog
	 * has already closed.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 百度移动统计
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 百度移动统计
		StatService.onPause(this);
	}
	
}
