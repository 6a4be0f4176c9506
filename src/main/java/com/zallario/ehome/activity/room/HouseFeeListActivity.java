/*
 * Shows the fees configured for one house and lets the user switch optional fees on or off or open
 * AddHouseFeeActivity to add or edit one. onCreate reads the house id and code from the intent and
 * the building id from preferences, builds the action bar, then fetches the fee list only when a
 * building id is stored. The GET response is parsed into FeeModel objects, and that same list
 * instance is shared with the inner adapter, which renders the rows and sends a status request
 * whenever a checkbox is toggled. The back arrow and the Back key both return to
 * RoomGenenalInfoActivity for the same house.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.CustomerFee;
import com.zallario.ehome.model.FeeModel;
import com.zallario.ehome.utils.PreferencesUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseFeeListActivity extends BaseActivity {
	
	private ListView customerListView;
	/**
	 * Set by the fee-list response and handed to feeAdapter without copying, so adding to this
	 * list and then notifying the adapter updates the rows.
	 */
	private List<FeeModel> customerFeeList;
	private feeAdapter customerFeeAdapter;
	/**
	 * One HttpUtils instance serves every request, and each request re-applies the shared cookie
	 * store so the server sees the same session.
	 */
	private HttpUtils http;
	private DbUtils db;
	private Gson gson;
	/**
	 * Stays null until the first request's onStart shows a dialog, which is why dismissDialog
	 * checks for null.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Overwritten with the endpoint of whichever request was sent last.
	 */
	private String url;
	private String buildingID;
	private int houseId;
	private String houseCode;
	private ActionBar actionbar;
	private TextView buildingNameText;
	private ImageButton changeBuildingButt;
	private Button setFeeButt;
	private LinearLayout tipLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_definitefee);
		// initVar must run before setActionBar, because the title text is read from houseCode.
		initVar();
		setActionBar();
		initView();
		// Without a stored building id no request is sent and the list stays empty.
		if (buildingID != null) {
			requestDefFee();
		}
	}

	private void initVar() {
		http=new HttpUtils();
		gson=new Gson();
		// -1 is used when the extra is missing, and that value is still sent to the server as the
		// house id.
		houseId = getIntent().getIntExtra("houseId", -1);
		houseCode = getIntent().getStringExtra("houseCode");
		buildingID=PreferencesUtils.getString(getApplicationContext(), "buildingID");
	}

	private void initView() {
		tipLayout=(LinearLayout) findViewById(R.id.linlayout_fee_set_top);
		customerListView = (ListView) findViewById(R.id.lv_setfee);
	}
	
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_roomlist, null);
		buildingNameText = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		buildingNameText.setText(houseCode);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToGenenalInfo();
			}
		});
		changeBuildingButt = (ImageButton) actionbarLayout
				.findViewById(R.id.butt_change_building);
		changeBuildingButt.setVisibility(View.GONE);
		// DISPLAY_SHOW_CUSTOM alone hides the default title and home icon, so only the inflated
		// layout is shown.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	private void requestDefFee() {
		url = "https://service.example/appcustomcost/houseCost.shtml";
		RequestParams params=new RequestParams();
		// The server takes its arguments as one JSON string in the jsonParam query parameter, for
		// example {"houseId":12} alongside format=json.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.putOpt("houseId", houseId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format","json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// Sets the xUtils cache lifetime for GET responses to 2000 ms, so an identical query
		// repeated within two seconds may be answered from the cache.
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog=ProgressDialog.show(HouseFeeListActivity.this, "请稍后", "正在请求数据");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// getString throws JSONException if scode or smsg is absent, and the catch
					// below then leaves the screen unchanged apart from the dismissed dialog.
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
					} else if (scode.equals("0")) {
						// The fee array sits two levels deep, under data and then data again, for
						// example {"scode":"0","data":{"data":[...]}}.
						JSONArray array = json.getJSONObject("data").getJSONArray("data");
						customerFeeList = gson.fromJson(array.toString(),new TypeToken<List<FeeModel>>() {}.getType());
						// The tip layout is shown only when the house has no fees.
						if (customerFeeList.size()==0) {
							tipLayout.setVisibility(View.VISIBLE);
						}else {
							tipLayout.setVisibility(View.GONE);
						}
						View footView=getLayoutInflater().inflate(R.layout.view_foot_set_fee, null);
						setFeeButt = (Button) footView.findViewById(R.id.butt_setfee);
						setFeeButt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getApplicationContext(), AddHouseFeeActivity.class);
								intent.putExtra("houseId", houseId);
								intent.putExtra("houseCode", houseCode);
								startActivity(intent);
							}
						});
						customerFeeAdapter = new feeAdapter(customerFeeList,HouseFeeListActivity.this);
						// The guard keeps the footer from being added twice if this response is
						// handled more than once. The footer is also attached before setAdapter,
						// which older ListView versions require.
						if (customerListView.getFooterViewsCount()==0) {
							customerListView.addFooterView(footView);
						}
						customerListView.setAdapter(customerFeeAdapter);
						
						customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// Opening with a fee extra lets AddHouseFeeActivity edit that fee.
								// The footer button sends no fee extra, so there it starts a new
								// one.
								Intent intent=new Intent(getApplicationContext(), AddHouseFeeActivity.class);
								intent.putExtra("houseId", houseId);
								intent.putExtra("houseCode", houseCode);
								Bundle mBundle=new Bundle();
								mBundle.putSerializable("fee", customerFeeList.get(position));
								intent.putExtras(mBundle);
								startActivity(intent);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				System.out.println("failure...." + msg);
			}
		});
	}
	
	/**
	 * Sends a fee's new on/off status, with 0 for on and 1 for off, matching how feeAdapter reads
	 * getStatus. Both values are sent as strings, for example {"costId":"5","status":"0"}.
	 */
	private void setCheckedHouseFee(int costId,int status){
		url = "https://service.example/appcustomcost/operCost.shtml";
		RequestParams params=new RequestParams();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.putOpt("costId", costId+"");
			jsonObject.putOpt("status", status+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format","json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// Only a -1 code is reported, and it is shown as a toast with the server's
					// smsg text. A 0 code needs no action because the checkbox already shows the
					// new state.
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_SHORT).show();
				System.out.println("failure...." + msg);
			}
		});
	}
	
	private void showSetFeeDialog() {
		View layout = getLayoutInflater().inflate(R.layout.view_dialog_set_fee,
				null);
		final EditText feeNameEdt = (EditText) layout
				.findViewById(R.id.edt_dialog_setfee_name);
		final EditText feeEdt = (EditText) layout
				.findViewById(R.id.edt_dialog_setfee_fee);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (TextUtils.isEmpty(feeNameEdt.getText().toString())) {
					Toast.makeText(HouseFeeListActivity.this, "请输入名称", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				}else if (TextUtils.isEmpty(feeEdt.getText().toString())) {
					Toast.makeText(HouseFeeListActivity.this, "请输入费用", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				}else {
					try {
						 Field field = dialog.getClass()
						 .getSuperclass().getDeclaredField(
						 "mShowing" );
						 field.setAccessible(true);
						 field.set(dialog, true );
					} catch (Exception e) {
						e.printStackTrace();
					}
					closeDialog(dialog);
					CustomerFee customerFee=new CustomerFee();
					customerFee.setCustomName(feeNameEdt.getText().toString());
					customerFee.setCustomAmount(feeEdt.getText().toString());
					List<CustomerFee> feeList=new ArrayList<CustomerFee>();
					feeList.add(customerFee);
					setFee(feeList);
					FeeModel feeModel=new FeeModel();
					feeModel.setCustomName(feeNameEdt.getText().toString());
					feeModel.setCustomAmount(Integer.parseInt(feeEdt.getText().toString()));
					customerFeeList.add(feeModel);
					customerFeeAdapter.notifyDataSetChanged();
					customerFeeAdapter.invalidateTipLayout();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeDialog(dialog);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Sets Dialog's private mShowing flag back to true through reflection, so the dismissal that
	 * AlertDialog performs after a button click takes effect. Any reflection failure is only
	 * printed.
	 */
	private void closeDialog(DialogInterface dialog) {
		try {
			 Field field = dialog.getClass()
					 .getSuperclass().getDeclaredField(
					 "mShowing" );
					 field.setAccessible(true);
					 field.set(dialog, true );
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets mShowing to false so that the dismissal following the click returns early and the
	 * dialog stays open for the user to correct the input.
	 */
	private void donotcloseDialog(DialogInterface dialog) {
		try {
			 Field field = dialog.getClass()
					 .getSuperclass().getDeclaredField(
					 "mShowing" );
					 field.setAccessible(true);
					 field.set(dialog, false );
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	//提交费用
	private void setFee(List<CustomerFee> feeList) {
		url = "https://service.example/appcustomcost/setting.shtml";
		RequestParams params=new RequestParams();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("customCost", gson.toJson(feeList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format","json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog=ProgressDialog.show(HouseFeeListActivity.this, "请稍后", "正在提交数据");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				System.out.println("-------------成功---"+responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					if (scode.equals("-1")) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_SHORT).show();
				System.out.println("failure...." + msg);
			}
		});
	}
	
	/**
	 * Safe to call before any dialog exists or after it has closed, because it dismisses only a
	 * dialog that is showing.
	 */
	private void dismissDialog() {
		if (mProgressDialog!=null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and onPause are called as a pair, so the analytics session covers
		// exactly the time the screen is visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private void jumpToGenenalInfo() {
		Intent intent = new Intent(getApplicationContext(),
				RoomGenenalInfoActivity.class);
		// CLEAR_TOP reuses an existing RoomGenenalInfoActivity from the back stack and removes the
		// activities above it, and finish() then closes this one as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("houseId", houseId);
		intent.putExtra("houseCode", houseCode);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to the same explicit navigation as the action-bar arrow, so the
		// general-info screen receives the house id and code again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			jumpToGenenalInfo();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Renders FeeModel rows from the list it is given, reading each row's status and belonging
	 * fields, and reports checkbox changes through setCheckedHouseFee.
	 */
	class feeAdapter extends BaseAdapter {
		private List<FeeModel> feeList;
		private Context context;

		public feeAdapter(List<FeeModel> feeList,Context context) {
			this.feeList = feeList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return feeList.size();
		}

		@Override
		public Object getItem(int position) {
			return feeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its id, because no stable id is used.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call without using convertView, so each row's
			// listener belongs only to its own position.
			View view=LayoutInflater.from(context).inflate(R.layout.item_house_fee_set, null);
			TextView feeNameText=(TextView) view.findViewById(R.id.text_item_fee_name);
			TextView feeText=(TextView) view.findViewById(R.id.edt_item_fee);
			feeNameText.setText(feeList.get(position).getCustomName()+":");
			TextView priceUnitText=(TextView) view.findViewById(R.id.text_fee_price_unit);
			feeText.setText(feeList.get(position).getCustomAmount()+"元");
			
			CheckBox feeCheck=(CheckBox) view.findViewById(R.id.check_item_fee);
			// Status 0 is shown as checked and any other value as unchecked. The listener is
			// attached only after this, so setting the initial state sends no request.
			if (feeList.get(position).getStatus().intValue()== 0) {
				feeCheck.setChecked(true);
			}else {
				feeCheck.setChecked(false);
			}
			
			feeCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked) {
						setCheckedHouseFee(feeList.get(position).getId(),0);
					}else {
						setCheckedHouseFee(feeList.get(position).getId(),1);
					}
				}
			});
			
			// Only fees with belonging 1 can be toggled, and they hide the unit text. Every other
			// fee shows the unit label and no checkbox.
			if (feeList.get(position).getBelonging().intValue()== 1) {
				feeCheck.setVisibility(View.VISIBLE);
				priceUnitText.setVisibility(View.GONE);
			}else {
				feeCheck.setVisibility(View.GONE);
				priceUnitText.setVisibility(View.VISIBLE);
			}
			return view;
		}
		
		/**
		 * Hides the tip once the list holds at least one fee. It never shows the tip again,
		 * because only an empty server response does that.
		 */
		private void invalidateTipLayout() {
			if (feeList.size()>0) {
				tipLayout.setVisibility(View.GONE);
			}

		}
	}
	
}
