/*
 * Shows the contacts of one building, which is passed in the intent extra "building". onCreate
 * builds the action bar, reads the building id, binds the views and then sends a GET request that
 * carries the id as jsonParam and uses the shared NetworkTool cookie store. On scode "0" the
 * nested data.data array is parsed with Gson into contactList, which backs a ContactAdapter; an
 * empty list shows a tip text instead. Tapping a row opens a bottom popup whose buttons dial or
 * text that row's phone number.
 */
package com.zallario.ehome.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.ContactAdapter;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HouseContractVo;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表界面
 */
public class ContactListActivity extends BaseActivity {

	private ActionBar actionbar;
	private PopupWindow popupWindow;
	private HttpUtils http;
	private Gson gson;
	/**
	 * Created in initVar and used only to make sure the HouseModel table exists.
	 */
	private DbUtils db;
	private Building building;
	/**
	 * The building id as a string, e.g. id 12 becomes "12"; it is sent as buildingId.
	 */
	private String buildingID;

	private String url;

	/**
	 * Replaced by each successful response. The popup buttons index it by the tapped row position,
	 * so it must stay in step with the adapter.
	 */
	private List<HouseContractVo> contactList;
	private ContactAdapter contactAdapter;

	private ListView contactListView;
	private TextView tipText;
	
	/**
	 * Visible while the request runs and hidden on either success or failure.
	 */
	private LinearLayout contactListHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_list);
		setActionBar();
		initVar();
		// Views must be bound before requestContact, because its callbacks touch the header, the
		// tip text and the list.
		initView();
		requestContact();

	}

	private void initVar() {

		// The launching intent must carry a Serializable Building under "building"; without it
		// building is null and the next line throws.
		building = (Building) getIntent().getSerializableExtra("building");
		buildingID = building.getBuildingId() + "";

		http = new HttpUtils();
		gson = new Gson();
		db = DbUtils.create(getApplicationContext());
		try {
			// Errors while creating the table are only logged.
			db.createTableIfNotExist(HouseModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		tipText = (TextView) findViewById(R.id.tvw_contactlist_tip);
		contactListHeader=(LinearLayout) findViewById(R.id.linlayout_contractlist_head);
		contactListView = (ListView) findViewById(R.id.listview_contact_building);

	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		TextView tvw = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		tvw.setText("联系人");
		LinearLayout layoutBack = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the custom view is shown, replacing the default title display.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);

	}

	/**
	 * position comes from the list click and indexes contactList directly. Each click builds a new
	 * popup and stores it in popupWindow, so the cancel button dismisses the current one.
	 */
	private void showContactDialog(final int position) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.view_contact_dialog, null,
				true);
		Button cancelButt = (Button) menuView
				.findViewById(R.id.butt_select_cancel);
		Button callButt = (Button) menuView.findViewById(R.id.butt_contact_call);
		Button sendMsgButt = (Button) menuView
				.findViewById(R.id.butt_send_message);

		cancelButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		callButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + contactList.get(position).getPhone()));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phoneIntent);
			}
		});
		// 发送短信
		sendMsgButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:"
						+ contactList.get(position).getPhone());
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// EXCLUDE_FROM_RECENTS keeps the new messaging task out of the recent-apps list.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
		});
		popupWindow = new SelectPoupWindow(this, menuView);
		// Anchored to the root layout at bottom center with no offset.
		popupWindow.showAtLocation(
				this.findViewById(R.id.relayout_contractlist_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 请求联系人列表数据
	 */
	private void requestContact() {
		url = "https://app.example/ehome/apphousecontact/list.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("buildingId", buildingID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		// [设置缓存时间]
		http.configCurrentHttpCacheExpiry(2000);
		// [配置线程池大小]
		http.configRequestThreadPoolSize(5);

		// Reuses the store that WelcomeActivity published after authentication, so session cookies
		// go with this request.
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						contactListHeader.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						contactListHeader.setVisibility(View.GONE);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String scode = jsonObject.getString("scode");
							String smsg = jsonObject.getString("smsg");
							// "-1" and any other non-"0" code leave the list empty and the tip
							// hidden.
							if (scode.equals("-1")) {

							} else if (scode.equals("0")) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								// The array sits two levels deep, e.g.
								// {"scode":"0","smsg":"","data":{"data":[...]}}.
								JSONArray arrayStr = data.getJSONArray("data");
								contactList = gson
										.fromJson(
												arrayStr.toString(),
												new TypeToken<List<HouseContractVo>>() {
												}.getType());
								// An empty array only shows the tip. The adapter and click
								// listener are installed only when there is at least one contact.
								if (contactList.size() == 0) {
									tipText.setVisibility(View.VISIBLE);

								} else {
									contactAdapter = new ContactAdapter(contactList,
											getApplicationContext());
									contactListView.setAdapter(contactAdapter);
									contactListView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													showContactDialog(position);
												}

											});
								}

							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						contactListHeader.setVisibility(View.GONE);
					}
				});

	}

	
}
