/*
 * Collects a user name and password, posts them to the login service and, on success, sets up push
 * and session state before opening the main screen. login checks that both fields are non-empty
 * and sends one POST whose body carries a "jsonParam" JSON object; a progress dialog shows from
 * onStart until success or failure dismisses it. On scode "0" it hands the user name to the push
 * receiver, starts push work, saves sessionId and the user name in preferences, and starts
 * MainActivity. It then copies the HttpUtils client's cookies into a PersistentCookieStore and
 * publishes the live store through NetworkTool.cookieStore. Two links open the password-recovery
 * and registration screens.
 */
package com.zallario.ehome.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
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

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText usernameEdt;
	private EditText passwordEdt;
	private Button loginButt;
	private TextView registerTV;
	private TextView lostPassWDTV;
	private TextView registerText;
	private ActionBar actionbar;
	/**
	 * 以键值对的形式储存key为sessionId
	 */
	public static String PREFERENCE_SESSIONID = "sessionId";
	/**
	 * Preference key under which the logged-in user name is saved next to the session id.
	 */
	public static String PREFERENCE_USERNAME = "name";
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * sessionId
	 */
	private String sessionId;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 请求链接
	 */
	private String url;
	/**
	 * 网络请求
	 */
	private HttpUtils http;

	/**
	 * Null until the first request's onStart creates it; dismissDialog checks for this.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		setActionBar();
		initVar();
		initView();
	}

	private void initVar() {
		// One instance is kept, so the client read after login is the same one that received the
		// login response's cookies.
		http = new HttpUtils();
	}

	private void initView() {
		usernameEdt = (EditText) findViewById(R.id.edt_login_username);
		passwordEdt = (EditText) findViewById(R.id.edt_login_password);
		loginButt = (Button) findViewById(R.id.butt_login);
		registerTV = (TextView) findViewById(R.id.tvw_login_register);
		lostPassWDTV = (TextView) findViewById(R.id.tvw_login_lostpasswd);
		lostPassWDTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转到找回密码
				Intent intent = new Intent(LoginActivity.this, GetBackPWActivity.class);
				startActivity(intent);
			}
		});
		registerTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到注册界面
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		loginButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 登录
				login();
			}
		});
	}

	/**
	 * Push binding is skipped entirely when no key is configured.
	 */
	private void onBindBaiduPush() {
		if (Constant.baiduPushAPPKey != null) {
			// 以apikey的方式登录
			PushManager.startWork(getApplicationContext(), 0,
					Constant.baiduPushAPPKey);
		}
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_login, null);

		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoginActivity.this.finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/*********************************************** 下方是internet 请求************************************************/
	private void login() {
		userName = usernameEdt.getText().toString();
		password = passwordEdt.getText().toString();
		// isEmpty does not trim, so a name or password made only of spaces is still sent.
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {

			RequestParams params = new RequestParams();
			url = "https://app.example/applogin/login.shtml";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("userName", userName);
				jsonObject.putOpt("password", password);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addQueryStringParameter("format", "json");
			// The JSON goes in the POST body here, while format stays in the query string.
			params.addBodyParameter("jsonParam", jsonObject.toString());
			// Sets the xUtils response cache expiry for this HttpUtils instance to 2000 ms.
			http.configCurrentHttpCacheExpiry(2000);
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					mProgressDialog = ProgressDialog.show(LoginActivity.this, "请稍后", "正在登录");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The dialog is closed before parsing, so it goes away even when the JSON
					// turns out invalid.
					dismissDialog();
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String scode = json.getString("scode");
						String msg = json.getString("smsg");
						if (scode.equals("-1")) {
							// 登录失败
							Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
						} else if (scode.equals("0")) {
							// 用户名存入Receiver的静态变量，方便app存活状态下接收推送消息
							MyPushMessageReceiver.username = userName;
							// 绑定百度推送
							onBindBaiduPush();
							// 可以保存sessionId在本地
							JSONObject sessionJson = json.getJSONObject("data");
							// A missing "data" object or "sessionId" throws, which skips saving
							// preferences, navigation and cookie copying.
							sessionId = sessionJson.getString("sessionId");
							PreferencesUtils.putString(LoginActivity.this, PREFERENCE_SESSIONID,
									sessionId);
							PreferencesUtils.putString(LoginActivity.this, PREFERENCE_USERNAME,
									userName);
							// 跳转到首页
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							// startActivity returns at once, so the cookie copying below still
							// runs in this callback.
							startActivity(intent);

							// The cast relies on getHttpClient returning a DefaultHttpClient,
							// whose store holds the cookies this client has received, including
							// those from the login response.
							DefaultHttpClient httpClient = (DefaultHttpClient) http.getHttpClient();
							List<Cookie> cookieList = httpClient.getCookieStore().getCookies();

							PersistentCookieStore myCookieStore = new PersistentCookieStore(LoginActivity.this.getApplicationContext());
							// Each cookie is copied so it is kept in the persistent store; the
							// global below gets the client's live store itself.
							for (Cookie cookie : cookieList) {

								myCookieStore.addCookie(cookie);
							}
							// 给全局变量赋值
							NetworkTool.cookieStore = httpClient.getCookieStore();
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The dialog is closed first, then a fixed network-error toast is shown
					// whatever the failure message says.
					dismissDialog();
					Toast.makeText(getApplicationContext(), "登录失败,网络访问异常", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	private void dismissDialog() {
		// Guards against a dialog that was never created or is already gone.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
