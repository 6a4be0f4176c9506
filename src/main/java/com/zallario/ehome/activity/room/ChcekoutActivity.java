/*
 * Lets the user end the tenancy of one house after confirming in a dialog. The CheckOutModel
 * passed in the extra "house" fills the room code, last rent date and deposit, and its house ID is
 * the only parameter of the checkout GET request. A reply with scode "0" returns to
 * RentedRoomActivity with the activities above it cleared; any other code shows the server's
 * message, and a network failure shows a toast.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.CheckOutModel;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退租
 */
public class ChcekoutActivity extends BaseActivity {
	
	private ActionBar actionbar;
	private TextView coceText;//房间编号
	private TextView lastRentDateText;//上次租金日
	private TextView bailText;//应交押金
	private Button checkoutButt;
	
	private HttpUtils http;
	private String url;
	/**
	 * Read from the intent in onCreate and dereferenced immediately, so the extra must be present
	 * when the activity starts.
	 */
	private CheckOutModel house;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_checkout);
		SysApplication.getInstance().addActivity(this);
		setActionBar();
		http = new HttpUtils();
		
		house = (CheckOutModel) getIntent().getSerializableExtra("house");
		
		coceText = (TextView) findViewById(R.id.tvw_checkout_code);
		lastRentDateText = (TextView) findViewById(R.id.tvw_checkout_lastrentdate);
		bailText =  (TextView) findViewById(R.id.edt_acheckout_bail);
		checkoutButt = (Button) findViewById(R.id.butt_checkout_checkout);
		
		coceText.setText(house.getCode());
		// The last rent date is optional; when it is null the text view keeps its layout default.
		if(house.getLastTimeRent() != null){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
			String date = simpleDateFormat.format(house.getLastTimeRent());
			lastRentDateText.setText(date);
		}
		bailText.setText(house.getBail()+"");
		// The button only opens the confirmation dialog; the request is sent from its positive
		// button.
		checkoutButt.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				showCheckOutDialog();
			}
		});
		
	}

	//设置toolbar
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_wihtback, null);
		TextView roomName = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		roomName.setText("退房");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	
		actionbar.setDisplayOptions(actionbar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	
	//退房请求
	private void checkOut() {
		url = "https://rental.example/api/apphouse/checkout.shtml";
		final RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The house ID is sent as a string in the jsonParam query parameter.
			jsonObject.putOpt("houseId", house.getHouseId()+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// The HttpUtils created in onCreate is reused, and the shared cookie store sends the
		// logged-in session.
		http.configCurrentHttpCacheExpiry(1000 * 2);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {//执行前
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {//成功
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					final String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// The checkout counts as done only when scode is "0"; every other value shows
					// smsg and keeps this screen open.
					if (!scode.equals("-1") && scode.equals("0")) {
						Intent intent = new Intent(getApplicationContext(), RentedRoomActivity.class);
						// With FLAG_ACTIVITY_CLEAR_TOP, an existing RentedRoomActivity in the task
						// is brought forward and the screens above it are closed, and finish
						// removes this one too.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is only logged, so the user sees no result.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {//失败
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		});
	
}
	//显示退房的对话框
	private void showCheckOutDialog(){
	    Dialog alertDialog = new AlertDialog.Builder(this).  
	            setTitle("确定退房吗？").  
	            setMessage("您确定要退房吗？")  
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	            	  
	                public void onClick(DialogInterface dialog, int which) {  
	                		// The statistics events are recorded as soon as the request is sent,
	                		// whatever its outcome.
	                		checkOut();
	                    //应用统计--退房点击确定的次数、时长
	                		StatService.onEvent(getApplicationContext(), "checkout", "pass", 1);
	                		StatService.onEventDuration(getApplicationContext(), "checkout", "pass", 100);
	                }  
	            })  
	            .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	            	  
	                // Cancel does nothing beyond closing the dialog, so no request is made.
	                public void onClick(DialogInterface dialog, int which) {  
	                }  
	            })  
	           .create();  
	    alertDialog.show();  
	}
	
	
	
	/**
	 *  需要統計的主頁
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Each resume and pause pair reports this page to the statistics service.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); 
	}

	

}
