/*
 * Shows the details of one order handed over in the launching intent. onCreate installs a custom
 * action bar with a title and a back area, then initVar reads the serialized OrderBo and creates
 * an HttpUtils client, then initView fills the text views from the order's nested order data and,
 * when present, its receiving address. The order field is shared state used by initView and
 * requestOrderInfo, so initVar must run first. requestOrderInfo sends a GET for the order's detail
 * and reads the status fields of the JSON reply. The resume and pause hooks report to StatService.
 */
package com.zallario.ehome.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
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
import com.zallario.ehome.model.OrderBo;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity {

	
	private ActionBar actionbar;
	private TextView productNameText;
	private TextView discountText;
	private TextView payAmountText;
	private TextView orderIdText;
	private TextView orderTimeText;
	private TextView payAwayText;
	private TextView receiverText;
	private TextView phoneText;
	private TextView addressText;
	
	
	private OrderBo order;
	
	private HttpUtils http;
	
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_service_oderinfo);
		SysApplication.getInstance().addActivity(this);
		
		
		setActionBar();
		
		// initVar has to come before initView, because initView dereferences the order it loads.
		initVar();
		
		initView();
		
		
	}
	
	
	/**
	 * 初始化变量
	 */
	private void initVar(){
		Intent intent = getIntent();
		// The caller must put an OrderBo under OrderListActivity.INTENT_ORDER_FLAG, as the list
		// screen does for the tapped row. Without it, order is null and initView fails on its
		// first getter.
		order  = (OrderBo) intent.getSerializableExtra(OrderListActivity.INTENT_ORDER_FLAG);
		
		http = new HttpUtils();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		productNameText = (TextView)findViewById(R.id.tvw_orderinfo_proname);
		discountText = (TextView)findViewById(R.id.tvw_orderinfo_discount);
		payAmountText = (TextView)findViewById(R.id.tvw_orderinfo_payamount);
		orderIdText = (TextView)findViewById(R.id.tvw_orderinfo_orderid);
		orderTimeText = (TextView)findViewById(R.id.tvw_orderinfo_time);
		payAwayText = (TextView)findViewById(R.id.tvw_orderinfo_payway);
		receiverText = (TextView)findViewById(R.id.tvw_orderinfo_receiver);
		phoneText = (TextView)findViewById(R.id.tvw_orderinfo_phone);
		addressText = (TextView)findViewById(R.id.tvw_orderinfo_address);
		
		productNameText.setText(order.getOrderVo().getServiceName());
		// Appending "" turns each value into a String, so setText receives text. A null value
		// shows as the word null.
		discountText.setText(order.getOrderVo().getFavourableAmount()+"");
		payAmountText.setText(order.getOrderVo().getPayAmount()+"");
		orderIdText.setText(order.getOrderVo().getOrderNo()+"");
		payAwayText.setText(order.getOrderVo().getChannelPayName()+"");
		// The creation date is optional. For the 5th of March at 14:07 this pattern shows "03-05
		// 14:07", using the device's default locale and time zone.
		if(order.getOrderVo().getCreateDate() != null)
			orderTimeText.setText(new SimpleDateFormat("MM-dd HH:mm").format(order.getOrderVo().getCreateDate()));
		// The address part is optional. When it is absent, the receiver, phone and address views
		// keep their layout's default text.
		if(order.getReceivingAddressVo() != null)
			receiverText.setText(order.getReceivingAddressVo().getUserName()+"");
		if(order.getReceivingAddressVo() != null)
			phoneText.setText(order.getReceivingAddressVo().getTelephone()+"");
		if(order.getReceivingAddressVo() != null)
			addressText.setText(order.getReceivingAddressVo().getReceivingAddress()+"");
		
	}
	
	
	/**
	 * 初始化上部 actionbar
	 */
	private void setActionBar(){
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_takeorder, null);
		TextView titleText = (TextView) actionbarLayout.findViewById(R.id.tvw_takeorder);
		titleText.setText("订单详情");
		
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back area only finishes this screen, which returns to whatever started it.
				finish();
			}
		});
		
		// Showing only the custom option hides the default title and home views, so the inflated
		// layout fills the bar.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	
	/**
	 * 加载订单详情
	 */
	private void requestOrderInfo(){
		url = "https://orders.example/app/apporder/detail.shtml";
		
		RequestParams params = new RequestParams();
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			// org.json's putOpt skips a null value, so a missing id sends jsonParam as {}.
			jsonObject.putOpt("orderId", order.getOrderVo().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The server takes its arguments as a format flag plus one JSON string, for example
		// jsonParam={"orderId":...}.
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		
		http.configCurrentHttpCacheExpiry(2000);
		// The cookie store shared through NetworkTool sends the session cookies that other
		// requests have collected.
		http.configCookieStore(NetworkTool.cookieStore);
		
		
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
		         	JSONObject json = new JSONObject(responseInfo.result);  
		         	// getString throws JSONException if scode or smsg is missing, which the catch
		         	// below logs. Status "-1" and "0" are the two outcomes the reply is tested
		         	// for.
		         	String scode = json.getString("scode");  
		         	String smsg = json.getString("smsg");
		         	
		         	if (scode.equals("-1")) {
		         		
					}else if(scode.equals("0")){
						JSONObject data = json.getJSONObject("data");
				        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...."+msg);
			}
		});
	}
	
	
	
	
	
	
	
	/**
	 * StatService.onResume and onPause are paired so that time spent on this page is counted.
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
