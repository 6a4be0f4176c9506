/*
 * Runs the app's startup sequence. onCreate registers a download-complete receiver, fetches a push
 * API key into Constant.baiduPushAPPKey and starts a version check. A failed or negative check
 * goes straight to authenticate(). When the server reports scode "0", an update dialog appears;
 * its confirm button enqueues an APK download through DownloadManager and then authenticates, and
 * its cancel button either exits or authenticates. authenticate() sends the stored session id and
 * opens MainActivity on success, otherwise LoginActivity. When the download finishes, the receiver
 * installs the file only if its package name and signatures match the installed app.
 */
package com.zallario.ehome.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.Constant;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.cookie.PersistentCookieStore;
import com.zallario.ehome.utils.FileUtil;
import com.zallario.ehome.utils.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面：检查版本并认证
 */
public class WelcomeActivity extends Activity {

	/**
	 * Set by each request method just before its send call and not read afterwards, so it only
	 * reflects the last request built.
	 */
	private String url;

	/**
	 * Shared by all three requests. versionCheck and authenticate reconfigure its cache expiry and
	 * cookie store, and requests sent later inherit those settings.
	 */
	private HttpUtils http;
	private Gson gson;
	/**
	 * Filled from the update response's data.url before the dialog is shown; downloadAPKFile reads
	 * it.
	 */
	private String versionUpdateUrl;
	/**
	 * Holds data.enforce. The cancel button exits the app when it equals "F" and authenticates
	 * otherwise.
	 */
	private String forceUpdateFlag;
	private DownloadCompleteReceiver receiver;
	/**
	 * Assigned only when a download is enqueued. While it is null, the receiver and
	 * isSignedLikeThisApp skip their work.
	 */
	private DownloadManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		// 把当前activity加入Application
		SysApplication.getInstance().addActivity(this);

		// 注册结束下载接收器
		receiver = new DownloadCompleteReceiver();
		// Registered before any download can be enqueued so its completion broadcast is received;
		// onDestroy unregisters it.
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		http = new HttpUtils(5000);
		// 获取百度推送的apiKey，登录时用它绑定推送
		getBaiduPushKey();
		// 另开一个线程做版本检查
		new Thread(new Runnable() {

			@Override
			public void run() {
				// HttpUtils.send is asynchronous, so this thread ends once the request is queued;
				// the result arrives in the callback.
				versionCheck();
			}
		}).start();

	}

	/**
	 * Returns the installed versionName, falling back to "1.0" if the package lookup throws; the
	 * value is sent as curVersion.
	 */
	private String getVersion() {
		String version = "1.0";
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			version = packInfo.versionName;
			System.out.println("当前版本*****" + packInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private void versionCheck() {

		RequestParams params = new RequestParams();
		url = "https://app.example/ehome/appversion/checkVersion.shtml";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("curVersion", getVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both values go in the query string, e.g. format=json&jsonParam={"curVersion":"1.0"}.
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		// [设置缓存时间]
		http.configCurrentHttpCacheExpiry(2000);
		http.send(HttpRequest.HttpMethod.GET, url, params,

		new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed check never blocks startup; it proceeds to authentication as if no
				// update were needed.
				authenticate();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				JSONObject json = null;
				try {
					json = new JSONObject(arg0.result);
					String scode = json.getString("scode");
					String smsg = json.getString("smsg");

					// scode "-1" means no update and "0" carries update data. Any other scode
					// matches neither branch, so it neither authenticates nor shows a dialog.
					if (scode.equals("-1")) {
						// 无需更新
						authenticate();

					} else if (scode.equals("0")) {
						// 需要更新
						JSONObject dataJson = json.getJSONObject("data");
						versionUpdateUrl = dataJson.getString("url");
						forceUpdateFlag = dataJson.getString("enforce");
						showUpdateDialog();
					}
				} catch (JSONException e) {
					// Malformed JSON, or a missing scode, smsg or data key, also falls back to
					// authentication.
					authenticate();
				}
			}
		});

	}

	/**
	 * 认证
	 */
	private void authenticate() {
		RequestParams params = new RequestParams();
		String sessionId = null;
		// Reads the session id saved under LoginActivity.PREFERENCE_SESSIONID. If none is stored,
		// no request is sent and the login screen opens.
		sessionId = PreferencesUtils.getString(this,
				LoginActivity.PREFERENCE_SESSIONID);
		if (sessionId != null) {
			url = "https://app.example/ehome/applogin/index.shtml";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("sessionId", sessionId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.addQueryStringParameter("format", "json");
			// Unlike versionCheck, jsonParam travels in the POST body here, while format stays in
			// the query string.
			params.addBodyParameter("jsonParam", jsonObject.toString());
			// [设置缓存时间]
			http.configCurrentHttpCacheExpiry(2000);
			// A persistent cookie store is attached before sending so cookies from this response
			// are kept against the application context.
			http.configCookieStore(new PersistentCookieStore(getApplicationContext()));

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							System.out
									.println("----------start getsessionID");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							jumpToLogin();
						}

						@Override
						public void onSuccess(ResponseInfo<String> resp) {
							JSONObject json = null;
							try {
								json = new JSONObject(resp.result);
								String scode = json.getString("scode");
								String smsg = json.getString("smsg");

								// Only scode "0" leads to the main screen. "-1", a network failure
								// and a parse error all lead to login.
								if (scode.equals("-1")) {
									jumpToLogin();

								} else if (scode.equals("0")) {
									// 跳转到主界面
									DefaultHttpClient httpClient = (DefaultHttpClient) http
											.getHttpClient();
									PersistentCookieStore cookieStore = new PersistentCookieStore(
											getApplicationContext());

									// Publishes a PersistentCookieStore through
									// NetworkTool.cookieStore so later screens, such as the
									// contact list, send the same cookies.
									NetworkTool.cookieStore = cookieStore;

									jumpToMain();
								}
							} catch (JSONException e) {
								jumpToLogin();
							}
						}
					});
		} else {
			// 跳转到登陆界面,没有认证信息则进入登陆界面
			jumpToLogin();
		}
	}

	/**
	 * Fire-and-forget fetch of the push API key. Only scode "0" stores data.apiKey; a failure or
	 * any other code leaves Constant.baiduPushAPPKey unchanged, and nothing waits for this result.
	 */
	private void getBaiduPushKey() {
		url = "https://app.example/ehome/apppush/android.shtml";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						System.out.println("-----获取百度推送appkey--"
								+ this.getRequestUrl());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("failure...." + msg);

					}

					@Override
					public void onSuccess(ResponseInfo<String> resp) {
						JSONObject json = null;
						try {
							json = new JSONObject(resp.result);

							String scode = json.getString("scode");
							String smsg = json.getString("smsg");

							if (scode.equals("-1")) {

							} else if (scode.equals("0")) {
								JSONObject data = json.getJSONObject("data");
								String baiduPushKey = data.getString("apiKey");
								Constant.baiduPushAPPKey = baiduPushKey;

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void showUpdateDialog() {
		// The dialog is non-cancelable, so it stays until the user presses one of the two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("发现新版本，需要更新吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 下载软件
				downloadAPKFile();
				// Authentication starts right after the download is enqueued, so the app moves on
				// while DownloadManager fetches the APK in the background.
				authenticate();
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// forceUpdateFlag was set in the same onSuccess call that opened this dialog, so
				// it is non-null here.
				if (forceUpdateFlag.equals("F")) {
					// 强制升级，用户取消则退出应用
					SysApplication.getInstance().exit();
				} else {
					authenticate();
				}

			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * 跳转到主界面
	 */
	private void jumpToMain() {
		// Starts the next screen without finishing this activity, so WelcomeActivity stays on the
		// back stack.
		Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
		startActivity(i);
	}

	/**
	 * 跳转到登陆界面
	 */
	private void jumpToLogin() {
		Intent i = new Intent(WelcomeActivity.this, LoginActivity.class);
		startActivity(i);
	}

	/**
	 * 下载再安装
	 */
	@SuppressLint("NewApi")
	private void downloadAPKFile() {
		System.out.println("***************开始下载**" + versionUpdateUrl);
		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(versionUpdateUrl));
	
		// The download may use mobile data or Wi-Fi, shows a running notification and is listed in
		// the Downloads UI.
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE| DownloadManager.Request.NETWORK_WIFI);
		down.setShowRunningNotification(true);  
		down.setVisibleInDownloadsUi(true); 
		
		// The file is saved as ehome.apk under the app's external files directory, with
		// createAPKFilePath()'s return value as the subdirectory.
		down.setDestinationInExternalFilesDir(getApplicationContext(),
				createAPKFilePath(), "ehome.apk");
		// enqueue returns the download id, which the completion broadcast later carries in
		// EXTRA_DOWNLOAD_ID.
		manager.enqueue(down);
	}

	/**
	 * Ensures an appdata directory under FileUtil.getSDPath() and an empty ehome.apk file inside
	 * it, then returns the directory path. Failures of mkdir and createNewFile are ignored.
	 */
	private String createAPKFilePath() {
		File sdcardFile = new File(FileUtil.getSDPath() + File.separator + "appdata");
		if (!sdcardFile.exists()) {
			sdcardFile.mkdir();
		}
		File apkFile = new File(sdcardFile + File.separator + "ehome.apk");
		if (!apkFile.exists()) {
			try {
				apkFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sdcardFile.getPath();
	}

	/**
	 * 下载的安装包须与当前应用包名相同且签名一致
	 */
	@SuppressLint("NewApi")
	private boolean isSignedLikeThisApp(Context context, long downId) {
		// Returns true only when the download's local file name is found, the file parses as an
		// APK with this app's package name, and its signature array equals the installed app's.
		// Every missing or failing step returns false.
		if (manager == null) {
			return false;
		}
		String path = null;
		Cursor cursor = manager.query(new DownloadManager.Query()
				.setFilterById(downId));
		if (cursor == null) {
			return false;
		}
		try {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
			}
		} finally {
			// Closed in finally so the cursor is released even if reading the column throws.
			cursor.close();
		}
		if (path == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(path,
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element in order, so a
			// different count or order fails the check.
			return installedInfo.signatures != null
					&& Arrays.equals(installedInfo.signatures,
							archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Once unregistered, a download that finishes after this activity is destroyed
			// triggers no install.
			unregisterReceiver(receiver);
		}

	}

	/**
	 * Handles DownloadManager completion broadcasts. It resolves the download's content URI and
	 * launches the package installer only when the URI exists and isSignedLikeThisApp passes;
	 * otherwise it only logs.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			Uri installUri = null;

			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

				// Defaults to -1 if the broadcast carries no download id.
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				Intent install = new Intent(Intent.ACTION_VIEW);
				if (null != manager) {
					installUri = manager.getUriForDownloadedFile(downId);
				}

				if (installUri == null) {
					System.out.println("文件不存在。。。。。。"+installUri);
				} else if (!isSignedLikeThisApp(context, downId)) {
					System.out.println("安装包签名不一致，不安装。。。。。。");
				} else {
					System.out.println("下载完成。。。。。。。开始安装。。。。。。");
					install.setDataAndType(installUri,
							"application/vnd.android.package-archive");
					// NEW_TASK lets the installer activity start from the receiver's context.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				}
			}
		}
	}
}
