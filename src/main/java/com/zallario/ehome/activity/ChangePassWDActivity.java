/*
 * Second step of password recovery: takes the phone number passed in by the previous screen,
 * checks that the new password is not blank and was typed the same way twice, then posts it to the
 * server. The button click stores the typed password in a field, and changePasswd reads that
 * field, so the checks always run before the request is built. A progress dialog stays up while
 * the request runs. The server's scode decides the outcome, and on "0" the user is sent back to
 * the login screen with a notice.
 */
package com.zallario.ehome.activity;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第二步：手机号验证通过后设置新密码
 */
public class ChangePassWDActivity extends BaseActivity {

	private ActionBar actionbar;
	private EditText passwordEdt;
	private EditText rePasswordEdt;
	private Button configButt;
	private HttpUtils http;
	private String url;
	/**
	 * Comes from the intent extra and is null if that extra is absent; org.json putOpt then leaves
	 * the mobile key out of the body.
	 */
	private String phone;
	/**
	 * Set on each confirm click just before changePasswd runs; the request body reads the password
	 * from here.
	 */
	private String password;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		SysApplication.getInstance().addActivity(this);
		setActionBar();
		http = new HttpUtils();
		phone = getIntent().getStringExtra(GetBackPWActivity.INTNET_PHONE_FLAG);

		passwordEdt = (EditText) findViewById(R.id.edt_changepw_password);
		rePasswordEdt = (EditText) findViewById(R.id.edt_changepw_password_two);
		configButt = (Button) findViewById(R.id.butt_changepw);
		configButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				password = passwordEdt.getText().toString();
				String rePassword = rePasswordEdt.getText().toString();
				// Blankness is judged on the trimmed text, but the untrimmed text is what gets
				// sent, so leading or trailing spaces stay part of the password.
				if (password.trim().length() == 0) {
					Toast.makeText(ChangePassWDActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!rePassword.equals(password)) {
					Toast.makeText(ChangePassWDActivity.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					changePasswd();
				}
			}
		});
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		TextView title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		title.setText("设置新密码");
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

	/**
	 * 提交新密码
	 */
	private void changePasswd() {
		url = "https://api.example/app/appfindpwd/edit.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("mobile", phone);
			jsonObject.putOpt("password", password);
			// Both password fields carry the same value, because the click handler already checked
			// that the second box matches.
			jsonObject.putOpt("password2", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		// The JSON travels in the POST body as a single form field, while format=json goes in the
		// query string.
		params.addBodyParameter("jsonParam", jsonObject.toString());
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(ChangePassWDActivity.this, "请稍后", "正在提交");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// "-1" shows the server's own smsg. Any scode other than "-1" or "0" only
					// closes the dialog and leaves the screen unchanged.
					if (scode.equals("-1")) {
						Toast.makeText(ChangePassWDActivity.this, msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						Toast.makeText(getApplicationContext(), "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
						// 回到登录界面，关掉找回密码的两个界面
						Intent intent = new Intent(ChangePassWDActivity.this, LoginActivity.class);
						// With CLEAR_TOP, the activities above an existing LoginActivity in the
						// task are finished, rather than a new login screen being stacked on top
						// of them.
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
				dismissDialog();
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void dismissDialog() {
		// Guards against a failure callback that arrives before onStart has created the dialog,
		// and against dismissing it twice.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
