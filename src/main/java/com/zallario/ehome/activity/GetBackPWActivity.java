/*
 * Drives a password-recovery screen: the user enters a phone number, asks for an SMS verification
 * code, then submits the phone and code to be checked. The send-code button passes the empty and
 * StringUtil.isMobile checks, disables itself and starts a 120-second TimeCount that relabels it
 * each second and re-enables it at the end. Both requests use one shared HttpUtils as GET calls
 * carrying a "jsonParam" query parameter built from the phone and validateCode fields, which the
 * click handlers set just before each request reads them. When the check returns scode "0", the
 * phone number goes to ChangePassWDActivity under INTNET_PHONE_FLAG.
 */
package com.zallario.ehome.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.zallario.ehome.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class GetBackPWActivity extends BaseActivity {

	private EditText phoneEdt;
	private EditText validateEdt;
	private Button getValidateCode;
	private Button nextStepButt;
	private ActionBar actionbar;
	/**
	 * Shared by both requests; created in initVar, so it exists before any button can be clicked.
	 */
	private HttpUtils http;
	/**
	 * Overwritten by each request method just before it sends.
	 */
	private String url;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 验证码
	 */
	private String validateCode;

	/**
	 * Intnet请求过程中的标记，传给下个界面
	 */
	public static final String INTNET_PHONE_FLAG = "mobile";

	/**
	 * 计时时间设置
	 */
	private TimeCount mTimer;

	/**
	 * 收到消息0时恢复获取验证码按钮
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getValidateCode.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_getback);
		SysApplication.getInstance().addActivity(this);
		setActionBar();
		// initVar must run before initView's listeners can fire, because they use mTimer and http.
		initVar();
		initView();
	}

	/**
	 * The timer runs 120000 ms with 1000 ms ticks, about 120 label updates; the same instance is
	 * started again on every later send click.
	 */
	private void initVar() {
		http = new HttpUtils();
		// 2分钟时间
		mTimer = new TimeCount(120000, 1000);
	}

	private void initView() {
		phoneEdt = (EditText) findViewById(R.id.edt_getbackpasswn_username);
		validateEdt = (EditText) findViewById(R.id.edt_getback_valicode);
		getValidateCode = (Button) findViewById(R.id.butt_getback_validecode);
		nextStepButt = (Button) findViewById(R.id.butt_getback_nextstep);
		getValidateCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is trimmed only for the empty test; the untrimmed value is what
				// isMobile checks and what is sent.
				phone = phoneEdt.getText().toString();
				if (phone.trim().length() == 0) {
					Toast.makeText(GetBackPWActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The button locks and the timer starts only after both checks pass, so bad
					// input leaves the button usable.
					if (!StringUtil.isMobile(phone)) {
						Toast.makeText(GetBackPWActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
					} else {
						// 设置成不可点击
						getValidateCode.setEnabled(false);
						// 开始计时
						mTimer.start();
						// 获取验证码
						getValidateCode();
					}
				}
			}
		});

		nextStepButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both fields are read again on each click, so the phone checked is the current
				// text, not necessarily the number the code was sent to.
				phone = phoneEdt.getText().toString();
				validateCode = validateEdt.getText().toString();
				if (phone.trim().length() == 0) {
					Toast.makeText(GetBackPWActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!StringUtil.isMobile(phone)) {
						Toast.makeText(GetBackPWActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
					} else {
						// Only blankness is tested here; whether the code is correct is decided by
						// the server in validatePhone.
						if (validateCode.trim().length() == 0) {
							Toast.makeText(GetBackPWActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
						} else {
							// 验证
							validatePhone();
						}
					}
				}
			}
		});
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_takeorder,
				null);

		TextView titleTV = (TextView) actionbarLayout.findViewById(R.id.tvw_takeorder);
		titleTV.setText("找回密码");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GetBackPWActivity.this.finish();
			}
		});
		// DISPLAY_SHOW_CUSTOM replaces the default title bar with the inflated layout and its back
		// area.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/*********************************************** 下方是内部方法 ************************************************/
	/**
	 * 获取验证码
	 */
	private void getValidateCode() {
		url = "https://app.example/appcheckcode/checkCode.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("mobile", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.addQueryStringParameter("format", "json");
		// The JSON object text, for example {"mobile":"..."}, is sent as one query parameter next
		// to format=json.
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// getString throws JSONException when scode or smsg is missing, which ends in
					// the catch below.
					String scode = json.getString("scode");
					String smsg = json.getString("smsg");
					if (scode.equals("-1")) {
					} else if (scode.equals("0")) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...." + msg);
			}
		});
	}

	/**
	 * 验证验证码的正确性
	 */
	private void validatePhone() {
		// Sends both the phone and the entered code in one JSON object, in the same way as the
		// code request.
		url = "https://app.example/appfindpwd/check.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("mobile", phone);
			jsonObject.putOpt("checkCode", validateCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String scode = json.getString("scode");
					String msg = json.getString("smsg");
					// "-1" shows the server's smsg as a long toast, "0" moves on, and any other
					// scode changes nothing on screen.
					if (scode.equals("-1")) {
						Toast.makeText(GetBackPWActivity.this, msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						// 跳转到下一个activity
						Intent intent = new Intent(GetBackPWActivity.this,
								ChangePassWDActivity.class);
						// The next screen reads the phone number under the key "mobile".
						intent.putExtra(INTNET_PHONE_FLAG, phone);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("failure...." + msg);
			}
		});
	}

	// 定义内部类处理时间
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getValidateCode.setText("重新发送");
			getValidateCode.setBackgroundResource(R.drawable.butt_tanantinfo);
			getValidateCode.setClickable(true);
			getValidateCode.setEnabled(true);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// 设置成不可点击
			getValidateCode.setClickable(false);
			getValidateCode.setBackgroundColor(getResources().getColor(R.color.diver_color));
			// Integer division drops the remainder: 119400 ms left shows "119秒".
			getValidateCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
