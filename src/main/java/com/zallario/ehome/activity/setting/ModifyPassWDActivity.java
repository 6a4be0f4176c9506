/*
 * Lets the user change the password. The confirm button checks three edit texts, then modifyPasswd
 * posts the old and new password with the stored user name as a JSON body parameter, using the
 * shared login cookies. The click handler copies the fields into oldPassword, newPassword and
 * rePassword before modifyPasswd reads them. The request callback shows a progress dialog and
 * closes it on any outcome. It shows the server message on code -1 and returns to SettingActivity
 * on code 0.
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
import com.zallario.ehome.activity.LoginActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码，输入旧密码，新密码，再次输入新密码进行修改
 */
public class ModifyPassWDActivity extends BaseActivity {
	private ActionBar actionbar;
	private EditText oldPasswdEdt;
	private EditText newPasswordEdt;
	private EditText rePasswordEdt;
	private Button configButt;
	private HttpUtils http;
	/**
	 * Read once in onCreate from preferences under LoginActivity.PREFERENCE_USERNAME, and sent as
	 * the mobile value of the request.
	 */
	private String userName;
	private String oldPassword;
	private String newPassword;
	private String rePassword;
	private String url;
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_modify_password);
		setActionBar();
		http = new HttpUtils();
		userName = PreferencesUtils.getString(getApplicationContext(),LoginActivity.PREFERENCE_USERNAME);

		oldPasswdEdt = (EditText)findViewById(R.id.edt_modifypw_passwd);
		newPasswordEdt = (EditText)findViewById(R.id.edt_modifypw_newpassword);
		rePasswordEdt = (EditText)findViewById(R.id.edt_modifypw_password_two);
		configButt = (Button)findViewById(R.id.butt_modifypw);
		configButt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				oldPassword = oldPasswdEdt.getText().toString();
				newPassword = newPasswordEdt.getText().toString();
				rePassword = rePasswordEdt.getText().toString();
				//判断旧密码是否为空、新密码是否为空以及两次输入的新密码是否一致
				if(oldPassword.trim().length()==0){
					Toast.makeText(ModifyPassWDActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(newPassword.trim().length()==0){
					Toast.makeText(ModifyPassWDActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(!rePassword.equals(newPassword)){
					Toast.makeText(ModifyPassWDActivity.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				}
				else{
					// Unlike the feedback screen, no check of NetworkTool.cookieStore is made
					// before sending.
					modifyPasswd();
				}
			}
			
		});
		
	}
	
	private void setActionBar(){
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		TextView title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		title.setText("修改密码");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	private void modifyPasswd() {
		url = "https://api.example/app/appfindpwd/edit.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// Only equal entries reach this point, so sending newPassword for both password and
			// password2 gives the same values the user typed in both boxes.
			jsonObject.putOpt("mobile",userName);
			jsonObject.putOpt("oldpwd", oldPassword);
			jsonObject.putOpt("password", newPassword);
			jsonObject.putOpt("password2", newPassword);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// format stays in the query string while jsonParam goes in the POST body, so the passwords
		// are not part of the URL.
		params.addQueryStringParameter("format", "json");
		params.addBodyParameter("jsonParam", jsonObject.toString());
		// Cached responses expire after 2000 ms, and the shared cookie store carries the login
		// session.
		http.configCurrentHttpCacheExpiry(2000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				//返回码scode为-1时提示返回信息，为0时跳转到设置页面
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mProgressDialog = ProgressDialog.show(ModifyPassWDActivity.this,
								"请稍后", "正在提交");
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// Any other code, or a missing scode or smsg key, leaves the user on
							// this screen with no message, and the JSON error is only printed.
							if(scode.equals("-1")){
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
							}else if(scode.equals("0")){
								Intent intent = new Intent(getApplicationContext(),SettingActivity.class);
								ModifyPassWDActivity.this.startActivity(intent);
								ModifyPassWDActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
						// The error detail goes to standard output, while the user only sees the
						// generic toast.
						System.out.println("failure...." + msg);
					}
				});
	}
	
	/**
	 * Skips the dismiss when onStart never created the dialog or it is already closed.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
