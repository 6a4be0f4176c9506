/*
 * Queries credit records for the ID card and name handed over in the intent, lists the returned
 * rows, and on a tap opens a dialog that a second, detail request fills in. initVar reads the
 * extras before onCreate builds the header and calls requestCredit, which POSTs them. The request
 * callback stores the parsed rows in creditList, which creditAdapter and the click listener both
 * use. A tap stores the row id in creditId and assigns the dialog's view fields before calling
 * getCreditInfo, because that method reads creditId and writes into those views. Both requests
 * share the HttpUtils instance, the url field and NetworkTool.cookieStore.
 */
package com.zallario.ehome.activity.life;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditListActivity extends BaseActivity
{

	/**
	 * 身份证号码
	 */
	private String idCard;
	private Gson gson;
	private HttpUtils http;
	private String url;
	private TextView topText;
	private LinearLayout creditListHead;
	/**
	 * Rows are untyped Maps from Gson; the code reads the keys id, seq, name, date and caseNo from
	 * them.
	 */
	private List<Map> creditList;
	private ListView creaditListView;
	/**
	 * Shown when the query returns no rows and hidden otherwise.
	 */
	private TextView tipText;//提示text

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(CreditListActivity.this);
		setContentView(R.layout.activity_service_credit_list);
		setActionBar();
		initVar();
		topText = (TextView) findViewById(R.id.tvw_item_credit_qury_result);
		creditListHead = (LinearLayout) findViewById(R.id.linlayout_creditlist_head);
		tipText= (TextView) findViewById(R.id.tvw_creditlist_tip);
		creaditListView = (ListView) findViewById(R.id.ls_credit);
		// The ID card is HTML-escaped before it is embedded, so text like "a<b" becomes "a&lt;b"
		// and is displayed literally by Html.fromHtml; a missing extra shows the word null in red.
		String title = "对<font color='red'>" + TextUtils.htmlEncode(idCard == null ? "null" : idCard) + "</font>的查询结果";
		topText.setText(Html.fromHtml(title));
		requestCredit();
	}

	private void initVar()
	{
		// Both extras are put by CreditInquiryActivity; name is not checked there and may be
		// empty.
		idCard = getIntent().getStringExtra("idCard");
		name = getIntent().getStringExtra("name");
		http = new HttpUtils();
		gson = new Gson();
	}

	private ActionBar actionbar;

	private void setActionBar()
	{
		actionbar = getSupportActionBar();
		LayoutInflater inflater = LayoutInflater.from(this);
		View actionbarLayout = inflater.inflate(R.layout.actionbar_wihtback,
				null);
		TextView titleText = (TextView) actionbarLayout
				.findViewById(R.id.tvw_title);
		titleText.setText("征信查询");
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	/**
	 * 征信
	 */
	private void requestCredit()
	{
		url = "https://server.example/ehome/appcredit/query.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try
		{
			// putOpt skips null values, so a missing extra leaves its key out of the JSON instead
			// of writing null.
			jsonObject.putOpt("pname", name);
			jsonObject.putOpt("cardNum", idCard);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		// Unlike the two GET requests in this file, this query sends jsonParam in the POST body,
		// while format=json stays on the query string.
		params.addBodyParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);
		// This setting is made on the shared HttpUtils instance, so it also applies to the later
		// detail requests.
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				System.out.println("-----征信查询--" + getRequestUrl());
				creditListHead.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// The loading bar is hidden before parsing, so it is already gone if the JSON
				// turns out to be malformed.
				creditListHead.setVisibility(View.GONE);
				try
				{
					JSONObject jsonObject = new JSONObject(
							responseInfo.result);
					String scode = jsonObject.getString("scode");
					String smsg = jsonObject.getString("smsg");
					if (scode.equals("-1"))
					{
						
					} else if (scode.equals("0"))
					{
						JSONObject dataJsonObject = jsonObject
								.getJSONObject("data");
						// The result rows are nested under data.detail.
						JSONArray jsonArray=dataJsonObject.getJSONArray("detail");
						 creditList = gson.fromJson(jsonArray.toString(),
								new TypeToken<List<Map>>()
								{
								}.getType());
						 // An empty result shows the tip text in place of any rows.
						 if(creditList!=null&& creditList.size()>0)
						 {
							 tipText.setVisibility(View.GONE);
						 }else
						 {
							 tipText.setVisibility(View.VISIBLE);
						 }
						 creditAdapter adapter=new creditAdapter(creditList,getApplicationContext());
						 creaditListView.setAdapter(adapter);
						 //点击条目 获取明细详情
						 creaditListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id)
							{
								// Gson parses numbers in an untyped Map as Double, so an id of 12
								// in the JSON is sent back as "12.0"; the row must have an id key,
								// or toString throws.
								creditId=creditList.get(position).get("id").toString();
								LayoutInflater inflater = getLayoutInflater();
								View layout = inflater.inflate(R.layout.view_dialog_credit_info,
								                             (ViewGroup) findViewById(R.id.dialog_credit));
								// These fields are reassigned on every tap, so the detail callback
								// writes into the most recently opened dialog.
								creditDialogHead=(LinearLayout) layout.findViewById(R.id.linlayout_dialog_credit_head);
								nameText=(TextView) layout.findViewById(R.id.tvw_credit_dialog_name);
								idCardText=(TextView) layout.findViewById(R.id.tvw_credit_dialog_idcard);
								courtText=(TextView) layout.findViewById(R.id.tvw_credit_dialog_court);
								dateText=(TextView) layout.findViewById(R.id.tvw_credit_dialog_date);
								caseNoText=(TextView) layout.findViewById(R.id.tvw_credit_dialog_caseno);
								standardText=(TextView) layout.findViewById(R.id.tvw_credit_dialog_standard);
								cancelButt=(Button) layout.findViewById(R.id.butt_credit_dialog_cancel);
								AlertDialog.Builder builder=new AlertDialog.Builder(CreditListActivity.this).setView(layout);
								// The dialog is declared final so the cancel listener can capture
								// it and dismiss it.
								final AlertDialog dialog=builder.create();
								dialog.show();
								cancelButt.setOnClickListener(new View.OnClickListener()
								{
									
									@Override
									public void onClick(View v)
									{
										dialog.dismiss();
									}
								});
								// The detail request starts after the dialog is shown, so its
								// loading bar appears inside the dialog while the fields fill in.
								getCreditInfo();
							}
						});
					}
				} catch (JSONException e)
				{
					
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				creditListHead.setVisibility(View.GONE);
			}
		});
	}

	// 征信详细信息部分
	private TextView nameText;
	private TextView idCardText;
	private TextView caseNoText;
	private TextView courtText;
	private TextView dateText;
	private TextView standardText;
	private Button cancelButt;
	private LinearLayout creditDialogHead;//头部进度条
	
	private String creditId;
	
	/**
	 * 获取征信详情
	 */
	private void getCreditInfo()
	{
		// This overwrites the shared url field that requestCredit also uses.
		url = "https://server.example/ehome/appcredit/detail.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try
		{
			// creditId holds the id of the row that was last tapped.
			jsonObject.putOpt("id", creditId);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		// Here jsonParam goes on the query string of a GET, unlike the POST body used by the list
		// query.
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				System.out.println("-----征信查询--" + getRequestUrl());
				creditDialogHead.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				creditDialogHead.setVisibility(View.GONE);
				try
				{
					JSONObject jsonObject = new JSONObject(
							responseInfo.result);
					String scode = jsonObject.getString("scode");
					String smsg = jsonObject.getString("smsg");
					if (scode.equals("-1"))
					{
						
					} else if (scode.equals("0"))
					{
						JSONObject dataJsonObject = jsonObject
								.getJSONObject("data");
						// getString throws if any one of these six keys is absent, and then none
						// of the dialog fields are updated.
						String name=dataJsonObject.getString("pname");
						String caseCode=dataJsonObject.getString("caseCode");
						String idCard=dataJsonObject.getString("partyCardNum");
						String court=dataJsonObject.getString("execCourtName");
						String date=dataJsonObject.getString("caseCreateTime");
						String standard=dataJsonObject.getString("execMoney");
						if(name!=null)
						{
							nameText.setText(name);
						}
						if(idCard!=null)
						{
							idCardText.setText(idCard);
						}
						if(caseCode!=null)
						{
							caseNoText.setText(caseCode);
						}
						if(court!=null)
						{
							courtText.setText(court);
						}
						if(date!=null)
						{
							dateText.setText(date);
						}
						if(standard!=null)
						{
							standardText.setText(standard);
						}
					}
				} catch (JSONException e)
				{
					
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// On failure only the loading bar is hidden; the dialog fields keep whatever text
				// the layout gave them.
				creditDialogHead.setVisibility(View.GONE);
			}
		});
	}

	private String name;

	/**
	 * Binds one Map per row and inflates a new item_credit_list view on every getView call.
	 */
	class creditAdapter extends BaseAdapter
	{
		private List<Map> creditList;
		private Context context;

		public creditAdapter(List<Map> creditList, Context context)
		{
			this.creditList = creditList;
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return creditList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return creditList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_credit_list, null);
			TextView positionText = (TextView) view
					.findViewById(R.id.tvw_item_credit_position);
			TextView nameText = (TextView) view
					.findViewById(R.id.tvw_item_credit_name);
			TextView dateText = (TextView) view
					.findViewById(R.id.tvw_item_credit_date);
			TextView caseNo = (TextView) view
					.findViewById(R.id.tvw_item_credit_case_no);
			// Each row must contain seq, name, date and caseNo, or toString throws; a numeric seq
			// of 1 is displayed as "1.0" because Gson parses it as a Double.
			positionText.setText(creditList.get(position)
					.get("seq").toString());
			nameText.setText(creditList.get(position)
					.get("name").toString());
			dateText.setText(creditList.get(position)
					.get("date").toString());
			caseNo.setText(creditList.get(position)
					.get("caseNo").toString());
			return view;
		}
	}
}
