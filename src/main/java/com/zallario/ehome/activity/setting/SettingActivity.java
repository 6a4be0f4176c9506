/*
 * Settings screen that wires six rows to actions: password change, logout, the rating and about
 * pages, feedback and a dial prompt. onCreate reads the stored user name once. A null name hides
 * the logout row and sends the password row to login instead. Logging out shows a confirm dialog,
 * then logOut starts an asynchronous quit request while cleanLocalData wipes the cookie and
 * preference files and nulls the shared cookie store. The reply decides what follows: code "0"
 * opens login and finishes this screen, while code "-1" shows the server's message.
 */
package com.zallario.ehome.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.DbUtils;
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

public class SettingActivity extends BaseActivity {
	/**
	 * Extra key under which the rating row passes 0 and the about row passes 1, so both rows open
	 * AboutActivity and differ only in this value.
	 */
	public final static String INTENT_FLAG = "evaluate";
	
	private ActionBar actionbar;

	private RelativeLayout changePWLayout;
	private RelativeLayout lougoutLayout;
	private RelativeLayout evaluteLayout;
	private RelativeLayout feedBackLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout phoneLayout;

	private String url;
	private HttpUtils http;
	private DbUtils db;
	/**
	 * Read once in onCreate and not refreshed on resume, so row visibility and the click branches
	 * follow the login state at creation time.
	 */
	private String userName;
	/**
	 * Created in the quit request's onStart and closed through dismissDialog on both success and
	 * failure.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application singleton, on which the logout success path
		// later calls finishOther.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);

		setActionBar();

		http = new HttpUtils();
		db = DbUtils.create(getApplicationContext());
		// The checks below treat a null name as not logged in.
		userName = PreferencesUtils.getString(getApplicationContext(), LoginActivity.PREFERENCE_USERNAME);

		changePWLayout = (RelativeLayout) findViewById(R.id.relayout_modify_pw);
		evaluteLayout = (RelativeLayout) findViewById(R.id.relayout_setting_evalute);
		feedBackLayout = (RelativeLayout) findViewById(R.id.relayout_setting_feedback);
		aboutLayout = (RelativeLayout) findViewById(R.id.relayout_setting_about);
		phoneLayout = (RelativeLayout) findViewById(R.id.relayout_setting_cusphone);
		lougoutLayout = (RelativeLayout) findViewById(R.id.relayout_setting_logout);

		if(userName != null){
			lougoutLayout.setVisibility(View.VISIBLE);
		} else {
			lougoutLayout.setVisibility(View.GONE);
		}


		changePWLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a user name the tap shows a login prompt and opens LoginActivity instead
				// of the password page.
				if(userName != null){
					Intent intent = new Intent(getApplicationContext(), ModifyPassWDActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "您还未登录，请先登录", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
				}
			}
		});


		lougoutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(userName != null){
					showLoutOutDialog();
				}else {
					Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});


		evaluteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
				intent.putExtra(INTENT_FLAG, 0);
				startActivity(intent);
			}
		});


		phoneLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});


		feedBackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), FeedBackActivity.class);
				startActivity(intent);
			}
		});


		aboutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),AboutActivity.class);
				intent.putExtra(INTENT_FLAG, 1);
				startActivity(intent);
			}
		});
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();

		// Inflated with a null parent, so the view is attached by setCustomView below rather than
		// by the inflater.
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_wihtback, null);
		TextView titleText = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		titleText.setText("设置");

		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// DISPLAY_SHOW_CUSTOM on its own replaces the default title and home options, so only the
		// inflated title and back row show.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	private void showLoutOutDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("确定退出吗？")
				.setMessage("您确定要退出吗？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// logOut hands NetworkTool.cookieStore to the quit request before it is
						// cleared here. Local data stays cleared even if the request then fails.
						logOut();
						
						cleanLocalData();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		alertDialog.show();
	}

	private void showCallDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("确定退房吗？")
				.setMessage("您需要拨打客服电话吗？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// places the call.
						Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		alertDialog.show();
	}

	
	private void logOut(){
		// The quit call is a GET with format=json as its only query parameter.
		url = "https://app.example/ehome/applogin/quit.shtml";

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");

		http.configCurrentHttpCacheExpiry(2000L);
		http.configCookieStore(NetworkTool.cookieStore);

		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Shown on this activity and kept up until onSuccess or onFailure calls
				// dismissDialog.
				mProgressDialog = ProgressDialog.show(SettingActivity.this, "请稍后", "正在退出");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				
				System.out.println("-------------成功---"+responseInfo.result );
				try {
					// Expects an object with string fields scode and smsg. If the body is not JSON
					// or either field is missing, a JSONException is thrown and only printed, so
					// the user stays on this screen.
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// Only "-1" and "0" are handled; any other scode just closes the progress
					// dialog.
					if (scode.equals("-1")) {

						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

					} else if (scode.equals("0")) {
						
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
						
						// LoginActivity is started before this activity finishes, so the user
						// lands on the login screen.
						finish();
				        SysApplication.getInstance().finishOther();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				
				// There is no retry; the user stays on settings with a generic network-error
				// toast.
				Toast.makeText(getApplicationContext(), "网络连接异常",Toast.LENGTH_SHORT).show();
				System.out.println("failure...."+msg);
			}
		});
	}

	private void cleanLocalData() {
		// clear() removes every key in CookiePrefsFile, not only cookie entries.
		SharedPreferences sharePre = getApplicationContext().getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		// commit writes synchronously, so the files are empty before the quit reply comes.
		editor.clear().commit();

		SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		// Also written with commit, so both files are empty before this method returns.
		editor2.clear().commit();


		// Anything that reads the static NetworkTool.cookieStore after this point sees null until
		// something assigns it again.
		NetworkTool.cookieStore = null;
	}
	
	private void dismissDialog() {
		// The null check covers a callback that arrives before onStart has created the dialog, and
		// isShowing keeps an already closed dialog from being dismissed a second time.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume here and onPause below are paired, so the statistics library can
		// time each visit to this page.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
