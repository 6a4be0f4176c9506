/*
 * Collects a feedback text and a contact entry, checks them when submit is pressed, and sends them
 * to the server with the logged-in session's cookies. The click handler copies the fields into
 * content and phone, and feedback then reads those to build a JSON string that is passed as a
 * query parameter of a GET request. The callback shows a progress dialog on start and closes it
 * through dismissDialog on success or failure. On a success code it opens SettingActivity and
 * finishes this screen.
 */
package com.zallario.ehome.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈的界面，输入反馈内容和联系方式，与后台交互给出的结果进行判断，若返回码scode==0，则直接跳到设置的页面
 */
public class FeedBackActivity extends BaseActivity {
	private ActionBar actionbar;
	private EditText contentEdt;
	private EditText phoneEdt;
	private Button submitButt;
	private HttpUtils http;
	/**
	 * Filled by the click handler just before feedback runs, and feedback reads these rather than
	 * the edit texts.
	 */
	private String content;
	private String phone;
	private String url;
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		SysApplication.getInstance().addActivity(FeedBackActivity.this);
		/*
		 * 设置actionbar
		 */
		setActionBar();
		http = new HttpUtils();
		contentEdt = (EditText) findViewById(R.id.edt_feedback_content);
		phoneEdt = (EditText) findViewById(R.id.edt_feedback_contact);
		
		submitButt = (Button) findViewById(R.id.butt_feedback);
		submitButt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				content = contentEdt.getText().toString();
				phone = phoneEdt.getText().toString();
				//判断反馈的内容或联系方式是否为空
				if (content.trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入内容" , Toast.LENGTH_SHORT).show();
				} else if (phone.trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入联系方式", Toast.LENGTH_SHORT).show();
				} else if (NetworkTool.cookieStore != null) {
					feedback();
				} else {
					Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		TextView title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		title.setText("意见反馈");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		/*
		 * 返回键对应绑定事件，点击后退出该activity，返回到上一个activity
		 */
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	private void feedback() {
		url = "https://api.example/app/appfeedback/add.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("content", content);
			jsonObject.putOpt("account", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole payload travels as one URL-encoded query parameter, since the request is a
		// GET.
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// Cached responses for this request expire after 2000 ms, and the shared cookie store
		// carries the login session into the request.
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mProgressDialog = ProgressDialog.show(FeedBackActivity.this,
								"请稍后", "正在提交");
					}
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							//与后台交互的得到的值有两个key，分别为scode和smsg，分别代表了返回码和返回信息
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// Codes other than -1 and 0 are ignored after the dialog closes. A
							// response lacking scode or smsg throws JSONException, which only
							// prints the stack trace, so the user sees no message.
							if(scode.equals("-1")){
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
							}else if(scode.equals("0")){
								Intent intent = new Intent(getApplicationContext(),SettingActivity.class);
								FeedBackActivity.this.startActivity(intent);
								// Finishing after starting SettingActivity removes this screen
								// from the back stack.
								FeedBackActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
						System.out.println("failure...." + msg);
					}
				});
	}
	
	/**
	 * Skips the dismiss when the dialog was never shown or is already gone, so both callbacks can
	 * call it.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
