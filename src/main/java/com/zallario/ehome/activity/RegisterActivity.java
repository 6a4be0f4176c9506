/*
 * Registers a new account keyed by a mobile number. The user first requests a verification code,
 * which starts a 120-second countdown that locks the button, then submits number, code and
 * password; each step is validated locally before any request is sent. A successful registration
 * copies the HTTP client's cookies into a persistent store and the shared NetworkTool store, wipes
 * the app preferences, saves the session ID and user name, starts push binding and opens
 * MainActivity. The userName, password and validateCode fields carry values from the click
 * handlers into the request builders, so those handlers must run first.
 */
package com.zallario.ehome.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.Constant;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.cookie.PersistentCookieStore;
import com.zallario.ehome.push.MyPushMessageReceiver;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.utils.StringUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 用户注册实现
 */
public class RegisterActivity extends BaseActivity {

	private EditText userNameText;
	private EditText userPasswordText;// 密码
	private EditText userPasswordText2;// 重复密码
	private EditText validateCodeEdt;

	private TextView loginText;

	private ActionBar actionbar ; // 自定义标题栏

	private Button getValidtCodeButt;
	private Button registerButton;

	/**
	 * Filled by the click handlers just before getValidateCode or register reads them.
	 */
	private String userName;
	private String password;
	private String password2;
	private String validateCode;

	private String url;
	private HttpUtils http;
	/**
	 * Set from data.sessionId of a successful registration reply and saved to preferences.
	 */
	private String sessionId;

	private TimeCount mTimer; // 验证码时间定时器

	/**
	 * Sent as the "type" field of every registration request.
	 */
	private static final String identiyType = "o";

	/**
	 * Created in the registration request's onStart; may still be null when dismissDialog runs,
	 * which that method checks.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		SysApplication.getInstance().addActivity(this);
		setActionBar();
		// 120000 ms in total with a tick every 1000 ms; the same timer object is restarted each
		// time a code is requested.
		mTimer = new TimeCount(120000, 1000);
		http = new HttpUtils();
		userNameText = (EditText) findViewById(R.id.edt_register_username);
		userPasswordText = (EditText) findViewById(R.id.edt_register_password);
		userPasswordText2 = (EditText) findViewById(R.id.edt_register_password_two);
		validateCodeEdt = (EditText) findViewById(R.id.edt_register_validatecode);
		loginText = (TextView) findViewById(R.id.tvw_register_login);
		getValidtCodeButt = (Button) findViewById(R.id.butt_register_validatecode);
		registerButton = (Button) findViewById(R.id.butt_regesiter);
		loginText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转登录
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});

		getValidtCodeButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the number is checked here: it must be non-blank and pass
				// StringUtil.isMobile before any request is made.
				userName = userNameText.getText().toString();
				if (userName.trim().length() == 0) {
					Toast.makeText(RegisterActivity.this, "手机号不能为空",
							Toast.LENGTH_LONG).show();
				} else if (!StringUtil.isMobile(userName)) {
					Toast.makeText(RegisterActivity.this, "请输入正确手机号",
							Toast.LENGTH_SHORT).show();
				} else {
					// The countdown starts before the request is sent, so the button stays locked
					// for the full period even if the request fails.
					mTimer.start(); //验证码计时器
					getValidateCode();
				}
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order and the first failure shows a toast and stops. Password
				// length is measured after trimming and must be 6 to 16, so "abc12" (5) is
				// rejected; the repeat comparison uses the untrimmed text.
				userName = userNameText.getText().toString();
				validateCode = validateCodeEdt.getText().toString();
				password = userPasswordText.getText().toString();
				password2 = userPasswordText2.getText().toString();
				if (userName.trim().length() == 0) {
					Toast.makeText(RegisterActivity.this, "用户名不能为空",
							Toast.LENGTH_LONG).show();
				} else if (!StringUtil.isMobile(userName)) {
					Toast.makeText(RegisterActivity.this, "请输入正确手机号",
							Toast.LENGTH_SHORT).show();
				} else if (validateCode.trim().length() == 0) {
					Toast.makeText(RegisterActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else if (password.trim().length() == 0) {
					Toast.makeText(RegisterActivity.this, "密码不能为空",
							Toast.LENGTH_LONG).show();
				} else if (password.trim().length() > 16
						|| password.trim().length() < 6) {
					Toast.makeText(RegisterActivity.this, "密码为6到16位",
							Toast.LENGTH_LONG).show();
				} else if (!password2.equals(password)) {
					Toast.makeText(RegisterActivity.this, "两次密码不一样",
							Toast.LENGTH_LONG).show();
				} else {
					// 注册
					register();
				}
			}
		});
	}

	/**
	 * 
	 * @Description 设置顶部actionbar
	 */
	private void setActionBar() {
		// Replaces the action bar with a custom layout whose back area simply finishes this
		// activity.
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_register, null);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/**
	 * 
	 * @Description 获取验证码
	 */
	private void getValidateCode() {
		url = "https://service.example/ehome/appcheckcode/checkCode.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The mobile number travels in the jsonParam query parameter of a GET request.
			jsonObject.putOpt("mobile", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 只解析返回结果，不做处理
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							json.getString("scode");
							json.getString("smsg");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 
	 * @Description 用户注册
	 */
	private void register() {

		// A POST whose jsonParam goes in the body while format stays in the query string; userName
		// doubles as the name and mobile fields.
		RequestParams params = new RequestParams();
		url = "https://service.example/ehome/appregister/regist.shtml";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("userName", userName);
			jsonObject.putOpt("password", password);
			jsonObject.putOpt("password2", password);
			jsonObject.putOpt("type", identiyType);
			jsonObject.putOpt("name", userName);
			jsonObject.putOpt("mobile", userName);
			jsonObject.putOpt("checkCode", validateCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addBodyParameter("jsonParam", jsonObject.toString());
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The progress dialog shown here is dismissed on both success and failure.
						mProgressDialog = ProgressDialog.show(
								RegisterActivity.this, "请稍后", "正在注册");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// scode "-1" shows the server message; "0" means registered; other
							// codes and parse errors leave the user on this screen with no
							// message.
							if (scode.equals("-1")) {
								Toast.makeText(RegisterActivity.this, msg,
										Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")) {
								JSONObject data = json.getJSONObject("data");
								sessionId = data.getString("sessionId");

								MyPushMessageReceiver.username = userName;
								onBindBaiduPush(); // 绑定百度推送
								// The cookies set by this reply carry the new session: each one is
								// added to a PersistentCookieStore built on the application
								// context, and the client's live store is published through
								// NetworkTool.cookieStore so later requests, such as
								// MainActivity's building list, send the same session.
								DefaultHttpClient httpClient = (DefaultHttpClient) http
										.getHttpClient();
								List<Cookie> cookieList = httpClient
										.getCookieStore().getCookies();
								PersistentCookieStore myCookieStore = new PersistentCookieStore(
										RegisterActivity.this
												.getApplicationContext());
								for (Cookie cookie : cookieList) {
									myCookieStore.addCookie(cookie);
								}
								NetworkTool.cookieStore = httpClient
										.getCookieStore();
								// 清理sharePre
								SharedPreferences sharePre = RegisterActivity.this
										.getApplicationContext()
										.getSharedPreferences(
												PreferencesUtils.PREFERENCE_NAME,
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharePre.edit();
								editor.clear().commit();

								// 保存登录信息
								PreferencesUtils.putString(
										RegisterActivity.this,
										LoginActivity.PREFERENCE_SESSIONID,
										sessionId);
								PreferencesUtils.putString(
										RegisterActivity.this,
										LoginActivity.PREFERENCE_USERNAME,
										userName);
								Intent intent = new Intent(
										RegisterActivity.this,
										MainActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e1) {

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Called only when the request itself fails; the dialog is closed before
						// the toast.
						dismissDialog();
						Toast.makeText(getApplicationContext(), "注册失败，网络访问异常",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * 
	 * @Description 验证码定时器
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Drives the verification-code button: it is locked and shows the remaining seconds during
		 * the countdown, then unlocks with a resend label.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button's label, clickability and background once the full 120 s have
			// passed.
			getValidtCodeButt.setText("重新发送");
			getValidtCodeButt.setClickable(true);
			getValidtCodeButt.setBackgroundResource(R.drawable.butt_tanantinfo);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left, truncated by integer division; for example 45900 ms
			// remaining displays "45".
			getValidtCodeButt.setClickable(false);
			getValidtCodeButt.setBackgroundColor(getResources().getColor(R.color.diver_color));

			getValidtCodeButt.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Starts push work only when an app key is configured; a null key skips binding silently.
	 */
	private void onBindBaiduPush() {
		// 开启百度推送
		if (Constant.baiduPushAPPKey != null) {
			PushManager.startWork(getApplicationContext(), 0,
					Constant.baiduPushAPPKey);
		}
	}

	/**
	 * Dismisses only an existing, showing dialog, so calling it twice or before onStart is
	 * harmless.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
