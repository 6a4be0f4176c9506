/*
 * Shows one rent bill fetched from the server for the rent_id extra, and prints it on a Bluetooth
 * receipt printer. onCreate sets up the action bar, creates the BluetoothService, HTTP client and
 * Gson, binds the views, and then sends the request. The success callback fills rentBill and the
 * string fields that print later reuses. Printing takes two steps: the print button resolves a
 * printer address and starts a connection, and only the Handler calls print once the connection
 * succeeds. One ProgressDialog field is shared by the network request and the connection attempt,
 * so dismissDialog closes whichever one is showing.
 */
package com.zallario.ehome.activity.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.BillCustomerFeeAdapter;
import com.zallario.ehome.adapter.BillPowerFeeAdapter;
import com.zallario.ehome.adapter.BillWaterFeeAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HouseRentCostVo;
import com.zallario.ehome.model.HouseRentPowerVo;
import com.zallario.ehome.model.HouseRentWaterVo;
import com.zallario.ehome.model.RentBillModel;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zj.btsdk.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single bill; it is registered with SysApplication on creation and leaves by
 * returning to ChargeListActivity.
 */
public class BillInfoActivity extends BaseActivity {

	/**
	 * Assigned only inside requestBillInfo just before the GET request is sent.
	 */
	private String url;

	/**
	 * Taken from the rent_id intent extra; it is sent as the request key and forwarded to
	 * BlueToothListActivity so that screen receives the same bill id.
	 */
	private String rentId;

	private String houseCode;

	private String renterName;

	private String renterPhone;

	private List<HouseRentCostVo> customerFeeList;

	private List<HouseRentWaterVo> waterFeeList;

	private List<HouseRentPowerVo> powerFeeList;

	/**
	 * Stays null until a response with scode 0 arrives; the message button and print both return
	 * early while it is null.
	 */
	private RentBillModel rentBill;

	private ListView customerFeeListView;
	private ListView waterFeeListView;
	private ListView powerFeeListView;
	private BillCustomerFeeAdapter billCustomerAdapter;

	private TextView roomCodeText;
	private TextView tanantNameText;
	private TextView phoneText;
	private TextView billDateText;
	private TextView rangeText;
	private TextView rentText;
	private TextView totalCashText;
	private Button sendMsgButt;
	private Button printButt;

	private ActionBar actionbar;

	/**
	 * Holds either the loading dialog or the printer-connection dialog, whichever was shown last.
	 */
	private ProgressDialog mProgressDialog;

	private String chargeRange;

	private BillWaterFeeAdapter billWaterAdapter;

	private BillPowerFeeAdapter billPowerAdapter;

	private String rent;

	/**
	 * Text of the bill total, kept so print can repeat it in the footer.
	 */
	private String totalCach;

	private Gson gson;

	private HttpUtils http;

	// 请求开启蓝牙的请求码
	private static final int REQUEST_ENABLE_BT = 2;

	/**
	 * Created in initVar with mHandler, so every connection event comes back through that Handler
	 * on the main thread; it is stopped and cleared in onDestroy.
	 */
	private BluetoothService mService;

	private BluetoothDevice device;

	/**
	 * Preference key under which the last successfully connected printer address is stored.
	 */
	public static final String PRE_ADDRESS = "prefrence_address";

	public static final String INTENT_RENT_FLAG = "rentmodel";

	/**
	 * Holds the creation date formatted as yyyy-MM-dd, e.g. 2020-03-05, and is reused in the
	 * printed header.
	 */
	private String billCreateDate;

	/**
	 * Stays null when the bill has no start date, because it is assigned only when the date is
	 * present.
	 */
	private String rentStartDate;

	private String rentEndDate;

	// The Handler that gets information back from the BluetoothService
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what selects the kind of event: 1 carries a state in arg1, while 5 and 6 each close
			// the dialog and show a toast.
			switch (msg.what) {
			case 1: // 连接状态变化
				switch (msg.arg1) {
				case 0:
				case 1:
					Log.d("蓝牙调试", "等待连接.....");
					break;
				case 2:
					Log.d("蓝牙调试", "正在连接.....");
					break;
				// Only this state saves the address and starts printing, so a printer is
				// remembered only after a successful connection; the next tap then skips device
				// selection.
				case 3:
					// 保存选择记录
					PreferencesUtils.putString(BillInfoActivity.this,
							PRE_ADDRESS, address);
					dismissDialog();
					Toast.makeText(getApplicationContext(), "连接成功，开始打印",
							Toast.LENGTH_SHORT).show();
					print();
					break;
				}
				break;
			case 5: // 蓝牙已断开连接
				dismissDialog();
				Toast.makeText(getApplicationContext(), "蓝牙断开连接",
						Toast.LENGTH_SHORT).show();
				break;
			case 6: // 无法连接设备

				dismissDialog();
				Toast.makeText(getApplicationContext(),
						"无法连接设备,请先确认需要连接的蓝牙设备已开启", Toast.LENGTH_SHORT)
						.show();
				// After a failed connection the saved address is left unchanged, so the dialog
				// lets the user pick another device instead.
				reSearchBluetoothDialog();
				break;
			}
		}

	};

	/**
	 * Set by the print button just before connecting and read back in the Handler when the
	 * connection succeeds.
	 */
	private String address;

	/**
	 * Must run before requestBillInfo, which needs http and gson, and before any click, because
	 * the print button uses mService.
	 */
	private void initVar() {

		// 蓝牙初始化
		mService = new BluetoothService(this, mHandler);

		http = new HttpUtils();

		gson = new Gson();

		rentId = getIntent().getStringExtra("rent_id");
	}

	private void initView() {
		/**
		 * 获得控件
		 */
		roomCodeText = (TextView) findViewById(R.id.tvw_bill_roomcode);
		tanantNameText = (TextView) findViewById(R.id.tvw_bill_tannant_name);
		phoneText = (TextView) findViewById(R.id.tvw_bill_phone);
		billDateText = (TextView) findViewById(R.id.tvw_bill_time);
		rangeText = (TextView) findViewById(R.id.tvw_bill_range);
		rentText = (TextView) findViewById(R.id.tvw_bill_rent);
		totalCashText = (TextView) findViewById(R.id.tvw_bill_total);
		sendMsgButt = (Button) findViewById(R.id.butt_bill_sendmsg);
		printButt = (Button) findViewById(R.id.butt_bill_print);

		/**
		 * 加入监听器
		 */
		sendMsgButt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing is passed on until the bill has loaded, so SendMessageActivity always
				// receives a non-null rentBill.
				if (rentBill == null) {
					return;
				}
				// 跳转到编辑短信界面编辑信息内容
				Intent intent = new Intent(getApplicationContext(),
						SendMessageActivity.class);
				Bundle mBundle = new Bundle();

				// 传递该账单到信息编辑界面用于短信填充
				mBundle.putSerializable("rentBill", rentBill);

				intent.putExtras(mBundle);

				startActivity(intent);
			}
		});

		printButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three outcomes: no adapter gives a toast; adapter off asks the system to enable
				// it; otherwise it connects. Enabling does not print, so the user must tap again.
				if (!mService.isAvailable()) {
					Toast.makeText(BillInfoActivity.this, "蓝牙不可用，无法打印",
							Toast.LENGTH_LONG).show();
				} else {
					if (!mService.isBTopen()) {
						Intent enableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
					} else {

						// A stored address wins; the intent's address extra is used only when no
						// preference has been saved yet.
						if (PreferencesUtils.getString(
								getApplicationContext(), PRE_ADDRESS) == null)// 从意图获取发送地址
						{
							address = getIntent().getStringExtra("address");
						} else// 从存储获取蓝牙设备地址
						{
							address = PreferencesUtils.getString(
									getApplicationContext(), PRE_ADDRESS);
						}

						if (address != null) {
							device = mService.getDevByMac(address);
							// 连接打印机
							mService.connect(device);

							mProgressDialog = ProgressDialog.show(
									BillInfoActivity.this, "请稍后", "正在连接打印机");
						} else {
							// 没有蓝牙设备信息，跳转到蓝牙选择界面
							Intent intent = new Intent(
									getApplicationContext(),
									BlueToothListActivity.class);
							intent.putExtra("rent_id", rentId);
							startActivity(intent);
						}
					}
				}

			}
		});

		customerFeeListView = (ListView) findViewById(R.id.lv_bill_customer);
		waterFeeListView = (ListView) findViewById(R.id.lv_bill_water);
		powerFeeListView = (ListView) findViewById(R.id.lv_bill_power);
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		TextView tv_title = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		tv_title.setText("账单详情");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom back area takes the same path as the hardware back key.
				jumpToChargeList();
			}
		});

		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/**
	 * 对话框：是否重新搜索设备
	 */
	private void reSearchBluetoothDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("无法连接")
				.setMessage("您需要重新搜索蓝牙设备吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转到蓝牙搜索界面
						Intent intent = new Intent(getApplicationContext(),
								BlueToothListActivity.class);
						intent.putExtra("rent_id", rentId);
						startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();// 创建按钮

		alertDialog.show();
	}

	/**
	 * Writes three blocks in GBK encoding to the connected printer: a centered title, a
	 * left-aligned body and a total footer. It relies on the fields filled by the success
	 * callback.
	 */
	private void print() {
		if (rentBill == null) {
			return;
		}
		// The same command array is reused; only cmd[2] changes, switching from centered to
		// left-aligned as the existing comments note.
		byte[] cmd = new byte[6];

		// 居中处理
		cmd[0] = 0x1b;
		cmd[1] = 0x61;
		cmd[2] &= 0xEF;
		cmd[2] = 0x31;
		mService.write(cmd);
		String msg = "示例住所--收租单" + " \n" + "客服热线400-000-0000" + " \n";
		mService.sendMessage(msg, "GBK");

		// 左对齐
		cmd[2] = 0x30;
		mService.write(cmd);

		msg = "-------------------------------" + "\n";

		msg += "房号:" + houseCode + "\n";
		msg += "姓名:" + renterName + "\n";
		msg += "联系电话:" + renterPhone + "\n";
		msg += "账单时间:" + billCreateDate + "\n";
		msg += "交租范围:" + rentStartDate + "~" + rentEndDate + "\n";

		msg += "-------------------------------" + "\n";

		msg += "房租:" + rent + "元" + "\n";

		// Usage is the current reading minus the last one; for readings "120" and "135", waterUsed
		// is 15.0 and prints as 15.0吨(120-135). A reading that is not numeric throws
		// NumberFormatException.
		for (int i = 0; i < rentBill.getHouseRentWaterVos().size(); i++) {

			double waterUsed = Double.parseDouble(rentBill.getHouseRentWaterVos().get(i).getWaterScale())
					- Double.parseDouble(rentBill.getHouseRentWaterVos().get(i)
							.getWaterLastScale());

			msg += "水费:" + rentBill.getHouseRentWaterVos().get(i).getWaterAmount() + "元"
					+ "\n";

			msg += "     " + waterUsed + "吨" + "("
					+ rentBill.getHouseRentWaterVos().get(i).getWaterLastScale()
					+ "-" + rentBill.getHouseRentWaterVos().get(i).getWaterScale()
					+ ")" + "\n";

			msg += "     "
					+ new SimpleDateFormat("yyyy-MM-dd").format(rentBill
							.getHouseRentWaterVos().get(i)
							.getMeterReadingTime()) + "(抄表)" + "\n";
		}

		// Same steps as the water loop; for readings "800" and "862.5" the line reads
		// 62.5度(800-862.5).
		for (int i = 0; i < rentBill.getHouseRentPowerVos().size(); i++) {

			double PowerUsed = Double.parseDouble(rentBill.getHouseRentPowerVos().get(i).getPowerScale())
					- Double.parseDouble(rentBill.getHouseRentPowerVos().get(i)
							.getPowerLastScale());

			msg += "电费:" + rentBill.getHouseRentPowerVos().get(i).getPowerAmount() + "元"
					+ "\n";

			msg += "     " + PowerUsed + "度" + "("
					+ rentBill.getHouseRentPowerVos().get(i).getPowerLastScale()
					+ "-" + rentBill.getHouseRentPowerVos().get(i).getPowerScale()
					+ ")" + "\n";

			msg += "     "
					+ new SimpleDateFormat("yyyy-MM-dd").format(rentBill
							.getHouseRentPowerVos().get(i)
							.getMeterReadingTime()) + "(抄表)" + "\n";
		}

		// Custom fees print as name:amount元, in the order the server returned them.
		for (int i = 0; i < rentBill.getHouseRentCostVos().size(); i++) {

			msg += rentBill.getHouseRentCostVos().get(i).getCustomName() + ":"
					+ rentBill.getHouseRentCostVos().get(i).getCustomAmount()
					+ "元" + "\n";
		}

		msg += "-------------------------------" + "\n";

		// The body is sent before the total, so the footer follows the separator line.
		mService.sendMessage(msg, "GBK");

		msg = "          总金额:" + totalCach + "元" + "\n\n";
		msg += "          签名:" + "\n\n\n";

		mService.sendMessage(msg, "GBK");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the enable-Bluetooth request is handled, and only RESULT_OK produces feedback; a
		// refusal is silently ignored.
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "蓝牙已经打开", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_billinfo);

		SysApplication.getInstance().addActivity(this);
		setActionBar();
		initVar();
		initView();
		// Runs last, so the views and http it uses already exist.
		requestBillInfo();
	}

	private void requestBillInfo() {

		url = "https://api.example/ehome/apprent/rentDetail.shtml";

		RequestParams params = new RequestParams();

		JSONObject jsonObject = new JSONObject();
		try {
			// putOpt skips a null value, so a missing rent_id sends an empty JSON object.
			jsonObject.putOpt("rentId", rentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		// Responses are cached for 2000 ms, and the shared NetworkTool cookie store carries the
		// login session.
		http.configCurrentHttpCacheExpiry(1000 * 2);
		http.configCookieStore(NetworkTool.cookieStore);

		// 请求账单详情
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						mProgressDialog = ProgressDialog.show(
								BillInfoActivity.this, "请稍后",
								"正在请求数据");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String smsg = json.getString("smsg");

							// 请求失败
							if (scode.equals("-1")) {
								return;
							}

							else if (scode.equals("0")) {
								JSONObject dataJson = json.getJSONObject("data");
								rentBill = gson.fromJson(dataJson.toString(),
										RentBillModel.class);

								// 获取账单信息
								houseCode = rentBill.getHouseCode();

								renterName = rentBill.getRenterName();

								renterPhone = rentBill.getRenterPhone();

								billCreateDate = new SimpleDateFormat(
										"yyyy-MM-dd").format(rentBill
										.getCreateDate());

								// Appending an empty string turns the numeric rent into text for
								// the screen and for print.
								rent = rentBill.getRent() + "";

								rentText.setText(rent + "元");

								totalCach = rentBill.getTotalAmount() + "";
								// 显示账单信息
								roomCodeText.setText(houseCode);
								tanantNameText.setText(renterName);
								phoneText.setText(renterPhone);
								totalCashText.setText(rentBill.getTotalAmount()
										+ "元");
								billDateText.setText(new SimpleDateFormat(
										"yyyy-MM-dd").format(rentBill
										.getCreateDate()));

								// A missing date leaves its field unchanged, so the range keeps
								// the earlier value.
								if (rentBill.getRentStartDate() != null)
									rentStartDate = new SimpleDateFormat(
											"yyyy-MM-dd").format(rentBill
											.getRentStartDate());
								if (rentBill.getRentEndDate() != null)
									rentEndDate = new SimpleDateFormat(
											"yyyy-MM-dd").format(rentBill
											.getRentEndDate());
								rangeText.setText(rentStartDate + "~"
										+ rentEndDate);

								billCustomerAdapter = new BillCustomerFeeAdapter(
										rentBill.getHouseRentCostVos(),
										BillInfoActivity.this);
								billWaterAdapter = new BillWaterFeeAdapter(
										rentBill.getHouseRentWaterVos(),
										BillInfoActivity.this);
								billPowerAdapter = new BillPowerFeeAdapter(
										rentBill.getHouseRentPowerVos(),
										BillInfoActivity.this);

								customerFeeListView
										.setAdapter(billCustomerAdapter);
								// Height is recomputed only for non-empty lists; an empty list
								// keeps its layout height.
								if (rentBill.getHouseRentCostVos().size() > 0) {
									ChargeConfigActivity
											.setListViewHeightBasedOnChildren(customerFeeListView);
								}

								waterFeeListView.setAdapter(billWaterAdapter);
								if (rentBill.getHouseRentWaterVos().size() > 0) {
									ChargeConfigActivity
											.setListViewHeightBasedOnChildren(waterFeeListView);
								}

								powerFeeListView.setAdapter(billPowerAdapter);
								if (rentBill.getHouseRentPowerVos().size() > 0) {
									ChargeConfigActivity
											.setListViewHeightBasedOnChildren(powerFeeListView);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network errors only show a toast; rentBill keeps its earlier value, so
						// the buttons stay inert on first load.
						dismissDialog();
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
						System.out.println("failure...." + msg);

					}
				});
	}

	/**
	 * Safe to call when no dialog was ever shown or when it is already closed.
	 */
	private void dismissDialog() {
		// 取消对话框
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");

			// The key event is still passed to super after finish, so the default back handling
			// also runs.
			jumpToChargeList();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void jumpToChargeList() {
		Intent intent = new Intent(getApplicationContext(),
				ChargeListActivity.class);
		// CLEAR_TOP removes the screens stacked above an existing ChargeListActivity instead of
		// adding a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 移动数据统计分析
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 移动数据统计分析
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止蓝牙服务
		if (mService != null) {
			mService.stop();
		}
		mService = null;
	}

}
