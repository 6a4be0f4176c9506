/*
 * Lists the default fee items for the building whose ID is stored in preferences, and lets the
 * user add new items. initVar reads the building ID and looks up its name in the local database.
 * onCreate then calls requestDefFee, which fills customerFeeList from the server and binds it to
 * feeAdapter with an "add fee" footer. The footer opens showSetFeeDialog. That dialog posts the
 * new item through setFee and also appends it to the shared customerFeeList, so the list updates
 * without reloading. Both back paths go to BuildingInfoTransition.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.DialogListAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.CheckOutModel;
import com.zallario.ehome.model.CustomerFee;
import com.zallario.ehome.model.FeeModel;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置默认收费项
 *
 */
public class SetFeeActivity extends BaseActivity {
	private ActionBar actionbar;
	private ProgressDialog mProgressDialog;
	private Gson gson;
	private HttpUtils http;
	private PopupWindow popupWindow;
	private ImageButton changeBuildingButt;
	private LinearLayout tipLayout;
	private ListView customerListView;
	/**
	 * Built on each successful fee request around the current customerFeeList. The add-fee dialog
	 * calls it to refresh the rows.
	 */
	private feeAdapter customerFeeAdapter;
	/**
	 * Replaced on each successful fee request. The footer button and the add dialog both read and
	 * append to it, so they always act on the most recent list.
	 */
	private List<FeeModel> customerFeeList;
	private List<String> buildingNameList;
	private DbUtils db;
	private Button setFeeButt;
	private String url;
	private String buildingID;// 楼栋id
	private String buildingName;// 楼栋名称
	private TextView buildingNameText;
	private List<Building> dbbuildList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_definitefee);
		initVar();
		setActionBar();
		initView();
		// Without a stored building ID there is nothing to query, and the list stays empty.
		if (buildingID != null) {
			requestDefFee();
		}
	}

	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		// initVar runs before setActionBar so that buildingName is already known when the title is
		// set.
		buildingID = PreferencesUtils.getString(getApplicationContext(),"buildingID");
		db = DbUtils.create(getApplicationContext());
		try {
			db.createTableIfNotExist(CheckOutModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		try {
			// If no building ID is stored, Integer.parseInt(null) throws NumberFormatException,
			// which is caught; buildingName then stays null. This local list is only used to get
			// the name and is separate from the dbbuildList field.
			List<Building> dbbuildList = db.findAll(Selector.from(Building.class).where(
					"buildingId", "=", Integer.parseInt(buildingID)));
			if (dbbuildList.size() > 0) {
				buildingName = dbbuildList.get(0).getName();
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (DbException e1) {
			e1.printStackTrace();
		}

	}

	private void initView() {
		tipLayout = (LinearLayout) findViewById(R.id.linlayout_fee_set_top);
		customerListView = (ListView) findViewById(R.id.lv_setfee);
	}

	private void appCount() {
		// Reports a "setfee" event to Baidu Mobile Statistics with a count of 1 and a duration of
		// 100.
		StatService.onEvent(getApplicationContext(), "setfee", "pass", 1);
		StatService.onEventDuration(getApplicationContext(), "setfee", "pass",
				100);
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_roomlist, null);
		// The title shows the current building name and is updated again when a building is picked
		// in showChangeBuildDialog.
		buildingNameText = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		// 标题
		buildingNameText.setText(buildingName);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		// 点击返回键
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				jumpToTransition();
			}
		});
		changeBuildingButt = (ImageButton) actionbarLayout
				.findViewById(R.id.butt_change_building);
		// The change-building button is hidden, so this screen offers no visible way to switch
		// buildings.
		changeBuildingButt.setVisibility(View.GONE);

		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/**
	 * Loads every Building from the database into the dbbuildList field and shows their names in a
	 * bottom popup. The name list and dbbuildList share the same order, so a tapped position picks
	 * matching entries from both.
	 */
	private void showChangeBuildDialog() {
		View menuView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_dialog_select_build, null, true);
		ListView buildingListView = (ListView) menuView
				.findViewById(R.id.ls_change_building);
		try {
			dbbuildList = db.findAll(Building.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// 取消
		Button cancelButt = (Button) menuView.findViewById(R.id.butt_select_cancel);
		cancelButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		// 加载数据源
		buildingNameList = getBuildingNameList(dbbuildList);
		buildingListView
				.setAdapter(new DialogListAdapter(buildingNameList, this));
		buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				popupWindow.dismiss();
				buildingName = buildingNameList.get(position);
				buildingNameText.setText(buildingName);
				// The new ID is saved to preferences so later screens use the same building, and
				// the fees for it are then fetched again.
				buildingID = dbbuildList.get(position).getBuildingId() + "";
				PreferencesUtils.putString(SetFeeActivity.this,"buildingID",buildingID);
				requestDefFee();
			}
		});
		popupWindow = new SelectPoupWindow(this, menuView);
		popupWindow.showAtLocation(
				findViewById(R.id.relayout_setfee_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Copies building names in database order. A null or empty input gives an empty list, so the
	 * adapter never receives null.
	 */
	private List<String> getBuildingNameList(List<Building> dbbuildList) {
		List<String> buildingNameList = new ArrayList<String>();
		if (dbbuildList != null && dbbuildList.size() > 0) {
			for (int i = 0; i < dbbuildList.size(); i++) {
				buildingNameList.add(dbbuildList.get(i).getName());
			}
			return buildingNameList;
		} else {
			return buildingNameList;
		}
	}

	/**
	 * 获取默认收费
	 */
	private void requestDefFee() {
		// Sends the building ID as JSON in "jsonParam" over GET, with a 2000 ms cache window and
		// the shared session cookies.
		url = "https://server.example/app/appcustomcost/getFee.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("----------------获取收费项 url--"
								+ getRequestUrl());
						mProgressDialog = ProgressDialog.show(
								SetFeeActivity.this, "请稍后", "正在请求数据");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							if (scode.equals("-1")) {
							} else if (scode.equals("0")) {
								// On code "0" the fee items sit in a nested array at data.data,
								// which Gson turns into FeeModel objects using the TypeToken for
								// the generic list type.
								JSONObject dataObject = json.getJSONObject("data");
								JSONArray array = dataObject.getJSONArray("data");
								customerFeeList = gson.fromJson(array.toString(),
										new TypeToken<List<FeeModel>>() {
										}.getType());
								// The tip layout appears only when the building has no fee items
								// yet.
								if (customerFeeList.size() == 0) {
									tipLayout.setVisibility(View.VISIBLE);
								} else {
									tipLayout.setVisibility(View.GONE);
								}
								View footView = getLayoutInflater().inflate(
										R.layout.view_foot_set_fee, null);
								setFeeButt = (Button) footView
										.findViewById(R.id.butt_setfee);
								setFeeButt
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// The limit check uses exact equality with 5. The
												// listener reads the field at click time, so it sees
												// items added through the dialog.
												if (customerFeeList.size() == 5) {
													Toast.makeText(
															getApplicationContext(),
															"只能添加5项",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													showSetFeeDialog();
												}
											}
										});
								customerFeeAdapter = new feeAdapter(
										customerFeeList, SetFeeActivity.this);
								// The footer is added only on the first load, so repeated requests
								// do not stack footers. On later loads, the newly inflated footer
								// and its button are not attached to the list.
								if (customerListView.getFooterViewsCount() == 0) {// 优化加载
									customerListView.addFooterView(footView);
								}
								customerListView.setAdapter(customerFeeAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
						System.out.println("failure...." + msg);
					}
				});

	}

	/**
	 * Asks for a fee name and an amount. The positive button rejects empty fields and keeps the
	 * dialog open; otherwise it submits the item and adds it to the list.
	 */
	private void showSetFeeDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.view_dialog_set_fee, null);
		final EditText feeNameEdt = (EditText) layout
				.findViewById(R.id.edt_dialog_setfee_name);
		final EditText feeEdt = (EditText) layout
				.findViewById(R.id.edt_dialog_setfee_fee);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (TextUtils.isEmpty(feeNameEdt.getText().toString())) {
							Toast.makeText(SetFeeActivity.this, "请输入名称",
									Toast.LENGTH_SHORT).show();
							// Writes false into the dialog's "mShowing" field so that the click
							// does not close the dialog and the user can correct the input.
							donotcloseDialog(dialog);
						} else if (TextUtils
								.isEmpty(feeEdt.getText().toString())) {
							Toast.makeText(SetFeeActivity.this, "请输入费用",
									Toast.LENGTH_SHORT).show();
							donotcloseDialog(dialog);
						} else {
							try {
								// Writes true into the same "mShowing" field on the dialog's
								// superclass, through reflection, before the dialog is closed. Any
								// failure, such as a missing field, is caught and only printed.
								Field field = dialog
										.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为true，表示对话框已关闭
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							closeDialog(dialog);
							CustomerFee fee = new CustomerFee();
							fee.setCustomName(feeNameEdt.getText().toString());
							fee.setCustomAmount(feeEdt.getText().toString());
							List<CustomerFee> customerList = new ArrayList<CustomerFee>();
							customerList.add(fee);
							// The server receives a one-item CustomerFee list, with the amount
							// kept as the raw text.
							setFee(customerList);
							FeeModel feeModel = new FeeModel();
							feeModel.setCustomName(feeNameEdt.getText()
									.toString());
							feeModel.setCustomAmount(Integer.parseInt(feeEdt
									.getText().toString()));
							// The local list is updated right away and does not wait for the
							// server reply. For example, name "水费" with amount "30" becomes a
							// FeeModel with amount 30 and shows as "水费:" and "30元".
							customerFeeList.add(feeModel);
							customerFeeAdapter.notifyDataSetChanged();
							customerFeeAdapter.invalidateTipLayout();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeDialog(dialog);
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 关闭dialog
	 *
	 * @param dialog
	 */
	private void closeDialog(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为true，表示对话框已关闭
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 不关闭dialog
	 *
	 * @param dialog
	 */
	private void donotcloseDialog(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框未关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加收费项
	 */
	private void setFee(List<CustomerFee> feeList) {
		url = "https://server.example/app/appcustomcost/setting.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("customCost", gson.toJson(feeList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2 * 1000);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mProgressDialog = ProgressDialog.show(
								SetFeeActivity.this, "请稍后", "正在提交数据");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						System.out.println("-------------成功---"
								+ responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// Code "-1" shows the server's "smsg" text. Code "0" does nothing,
							// because the item was already added to the local list.
							if (scode.equals("-1")) {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} else if (scode.equals("0")) {

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						Toast.makeText(getApplicationContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
						System.out.println("failure...." + msg);
					}
				});

	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onResume is paired with StatService.onPause below so that page time can be
		// measured.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * CLEAR_TOP brings an existing BuildingInfoTransition to the front and removes the activities
	 * above it; this screen then finishes.
	 */
	private void jumpToTransition(){
		Intent intent = new Intent(getApplicationContext(), BuildingInfoTransition.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to BuildingInfoTransition, and the key is then still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			jumpToTransition();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapts the shared FeeModel list by reference, so notifyDataSetChanged shows items that were
	 * appended to customerFeeList.
	 */
	class feeAdapter extends BaseAdapter {
		private List<FeeModel> feeList;
		private Context context;

		public feeAdapter(List<FeeModel> feeList, Context context) {
			super();
			this.feeList = feeList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return feeList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return feeList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for each call, and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_room_fee_list, null);
			TextView feeNameText = (TextView) view
					.findViewById(R.id.text_item_fee_name);
			TextView feeText = (TextView) view.findViewById(R.id.edt_item_fee);
			feeNameText.setText(feeList.get(position).getCustomName() + ":");
			feeText.setText(feeList.get(position).getCustomAmount() + "元");
			return view;
		}

		/**
		 * Only hides the "no fees" tip once the list has items. It never shows the tip again.
		 */
		private void invalidateTipLayout() {
			if (feeList.size() > 0) {
				tipLayout.setVisibility(View.GONE);
			}
		}
	}

}
