/*
 * Shows the details of one service and places an order for it at a chosen receiving address.
 * onCreate reads the address from the launching intent and the service id from preferences, then
 * requestServiceInfo fetches the service detail and fills the name, spec and price views. The
 * confirm button calls takeOrder only when an address is present, and a response with scode "0"
 * opens OrderConfigActivity with the new order id. Both requests share the http client, the url
 * field and mProgressDialog: each onStart replaces the dialog and dismissDialog closes it.
 */
package com.zallario.ehome.activity.life;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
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
import com.zallario.ehome.model.ReceivingAddressVo;
import com.zallario.ehome.model.ServiceVo;
import com.zallario.ehome.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeOrderActivity extends BaseActivity {

	private ActionBar actionbar;
	private ProgressDialog mProgressDialog;
	private HttpUtils http;
	private Gson gson;
	/**
	 * Each request method overwrites this before sending, so it only holds the endpoint of the
	 * most recent request.
	 */
	private String url;
	private String serviceId; //服务Id
	/**
	 * Set only when an order response has scode "0", and then passed straight on in the intent.
	 */
	private String orderId;  //生成订单后的Id
	/**
	 * Extra key under which the order id is handed to OrderConfigActivity.
	 */
	public static final String INTENT_ORDERID_FLAG = "intent_orderdeId";

	
	private TextView serviceNameText;
	private TextView specifiactionText;
	private TextView priceText;
	private RelativeLayout selectAddressLayout;
	private RelativeLayout addressLayout;
	private TextView receiverNameText;
	private TextView phoneText;
	private TextView citText;
	private TextView distinctText;
	private TextView detailAddressText;
	private Button takeOrderButt;
	
	/**
	 * Null when the activity was started without a "selected-address" extra; the address block is
	 * then hidden and ordering is refused.
	 */
	private ReceivingAddressVo address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_takeorder);
		SysApplication.getInstance().addActivity(this);
		setActionBar();
		initVar();
		initView();
		requestServiceInfo();
	}
	private void initVar() {
		address = (ReceivingAddressVo) getIntent().getSerializableExtra("selected-address");
		// Null if nothing was stored under this key; putOpt then leaves serviceId out of the
		// request JSON, because it skips null values.
		serviceId = PreferencesUtils.getString(getApplicationContext(), "preshare_service");
		
		http = new HttpUtils();
		gson = new Gson();
	}
	private void initView() {
		serviceNameText = (TextView)findViewById(R.id.tvw_takeorder_name);
		specifiactionText = (TextView)findViewById(R.id.tvw_takeorder_specifi);
		priceText = (TextView)findViewById(R.id.tvw_takeorder_price);
	
	    selectAddressLayout = (RelativeLayout)findViewById(R.id.rellayout_select_address);
		addressLayout = (RelativeLayout)findViewById(R.id.relayout_reciever_address);
		receiverNameText = (TextView)findViewById(R.id.tvw_takeorder_receiver);
	    phoneText = (TextView)findViewById(R.id.tvw_takeorder_phone);
		citText = (TextView)findViewById(R.id.text_takeorder_city);
		distinctText = (TextView)findViewById(R.id.tvw_takeorder_distick);
		detailAddressText = (TextView)findViewById(R.id.tvw_takeorder_detailaddress);
		
		takeOrderButt = (Button)findViewById(R.id.butt_orderconfig);
		selectAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is read from the launching intent only in initVar, so a new choice
				// reaches this screen only through a fresh launch that carries the extra.
				Intent intent = new Intent(getApplicationContext(),AddressListActivity.class);
				startActivity(intent);
			}
		});
		if(address!=null){
			addressLayout.setVisibility(View.VISIBLE);
			receiverNameText.setText(address.getUserName());
			phoneText.setText(address.getTelephone());
			citText.setText(address.getCityDisplay());
			distinctText.setText(address.getDistrictDisplay());
			detailAddressText.setText(address.getReceivingAddress());
		}else {
			addressLayout.setVisibility(View.GONE);
		}
		 takeOrderButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(address!=null){
					// The statistic is recorded on every guarded tap before the server answers, so
					// orders that fail are counted too.
					takeOrder();
					appCount();	
				}else {
					Toast.makeText(getApplicationContext(), "请先选择收货地址", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    /**
     * 应用预定煤气次数
     */
	private void appCount() {
		  // Records one "takeorder" event labelled "pass", plus a duration event with a fixed 100
		  // ms.
		  StatService.onEvent(getApplicationContext(), "takeorder", "pass", 1);
	      StatService.onEventDuration(getApplicationContext(), "takeorder", "pass", 100L);
	}   
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_takeorder,null);
    	TextView titleView = (TextView) actionbarLayout.findViewById(R.id.tvw_takeorder);
    	
    	titleView.setText("预订煤气");
    	LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	// With only DISPLAY_SHOW_CUSTOM set, the inflated layout replaces the default title and
    	// home views.
    	actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	actionbar.setCustomView(actionbarLayout);
	}
	private void requestServiceInfo() {
		url = "https://service.example/ehome/appservice/detail.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The service id travels as a JSON string in the jsonParam query parameter, next to
			// format=json.
			jsonObject.putOpt("serviceId", serviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		
		// With a 2000 ms cache expiry, a repeat of the same GET within two seconds may be served
		// from the xUtils cache.
		http.configCurrentHttpCacheExpiry(2000L);
		// Uses the shared NetworkTool.cookieStore, so this request carries the same session
		// cookies as the app's other requests.
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Replaces any earlier dialog reference, so dismissDialog only closes the one
				// shown most recently.
				mProgressDialog = ProgressDialog.show(TakeOrderActivity.this, "请稍后", "正在请求数据");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-------------成功---"+responseInfo.result);
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String smsg = json.getString("smsg");
					// Only scode "0" fills the views; "-1" shows the server's message. A missing
					// key throws JSONException and is only printed.
					if(!scode.equals("-1")){
						if(scode.equals("0")){
							JSONObject dataJson = json.getJSONObject("data");
							ServiceVo service = gson.fromJson(dataJson.toString(),ServiceVo.class);
							if(service!=null){
								serviceNameText.setText(service.getDescription());
								// The spec number and unit are joined with no space, e.g. spec 15
								// with unit "kg" shows "15kg". The price text adds a fixed note
								// that a delivery fee of 6 is included.
								specifiactionText.setText(String.valueOf(service.getSpec())+service.getSpecUnit());
								priceText.setText(service.getPrice()+"元"+"(包含配送费6元)");
							}
						}
					}else {
						Toast.makeText(getApplicationContext(), smsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...."+msg);
				dismissDialog();
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void takeOrder(){
		url = "https://service.example/ehome/apporder/save.shtml";
        RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("serviceId", serviceId);
			// The quantity is always 1, sent as a string.
			jsonObject.putOpt("purchaseQuantity", "1");
			// address is non-null here because the button listener only calls takeOrder after
			// checking it.
			jsonObject.putOpt("addressId", "" + address.getId());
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
				mProgressDialog = ProgressDialog.show(TakeOrderActivity.this, "请稍后", "正在下单");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("-------下单------成功---"+responseInfo.result);
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					 String smsg = json.getString("smsg");
					if(!scode.equals("-1")){
						// A scode other than "0" or "-1" closes the dialog and does nothing else.
						if(scode.equals("0")){
					        JSONObject dataJson = json.getJSONObject("data");
					        // A missing data or orderId key throws, and the catch below shows the
					        // network-error toast.
					        orderId = dataJson.getString("orderId");
					        Intent intent = new Intent(getApplicationContext(),OrderConfigActivity.class);
					        intent.putExtra(INTENT_ORDERID_FLAG, orderId);
					        startActivity(intent);
						}
					}else {
						Toast.makeText(getApplicationContext(), smsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				System.out.println("failure...."+msg);
			}
		});
	}	
	private void dismissDialog() {
		// The null check covers a call made before any onStart has run, and isShowing avoids
		// dismissing twice.
		if(mProgressDialog!=null){if(mProgressDialog.isShowing()) mProgressDialog.dismiss();}
	}
	@Override

	public void onResume() {
	  super.onResume();
	  // StatService.onResume and onPause must stay paired so the statistics can measure time on
	  // this page.
	  StatService.onResume(this);
	}
	@Override
	public void onPause() {
	  super.onPause();
	  StatService.onPause(this);
	}


}
