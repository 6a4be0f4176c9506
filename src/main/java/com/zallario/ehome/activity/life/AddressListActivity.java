/*
 * Shows the user's saved receiving addresses and sends the one tapped on to TakeOrderActivity.
 * onCreate builds the custom action bar, creates the HttpUtils and Gson helpers, binds the views
 * and then fires a single GET for the first page of addresses. The request callback parses the
 * response into addressList, and both the AddressAdapter and the item click listener read that one
 * field, so a tapped position always points at the address shown in that row. The add button opens
 * AddAddressActivity without waiting for a result.
 */
package com.zallario.ehome.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zallario.ehome.adapter.AddressAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.ReceivingAddressVo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity
{
	private ListView addressListView;
	private Button addAddressButt;
	private AddressAdapter adapter;
	private Gson gson;
	private List<ReceivingAddressVo> addressList;
	private ActionBar actionbar;
	private HttpUtils http;
	private String url;
	private LinearLayout servicelistHead;//头部进度条
	/**
	 * Key under which the chosen ReceivingAddressVo goes into the extras bundle; the receiving
	 * activity must read it under this same key.
	 */
	public static final String INTENT_ADDRESS_FLAG="selected-address";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_addresslist);
		SysApplication.getInstance().addActivity(AddressListActivity.this);
		setActionBar();
		initVar();
		initView();
		// Called last because its callbacks touch servicelistHead and addressListView, which
		// initView assigns; called earlier they would still be null.
		requestAddress();
	}
	
	private void initVar()
	{
		http=new HttpUtils();
		gson=new Gson();
	}
	
	private void initView()
	{
		addAddressButt= (Button) findViewById(R.id.butt_addresslist_add);
		addressListView= (ListView) findViewById(R.id.listview_address);
		servicelistHead= (LinearLayout) findViewById(R.id.linlayout_addresslist_head);
		addAddressButt.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The list is fetched only from onCreate, so an address added on that screen does
				// not appear here until this activity is created again.
				Intent intent=new Intent(getApplicationContext(), AddAddressActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void setActionBar()
	{
		actionbar = getSupportActionBar();
		LayoutInflater inflater = LayoutInflater.from(this);
		View actionbarLayout = inflater.inflate(R.layout.actionbar_takeorder,
				null);
		TextView takeOrderTextView=(TextView) actionbarLayout.findViewById(R.id.tvw_takeorder);
		takeOrderTextView.setText("地址列表");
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
		// Passing only DISPLAY_SHOW_CUSTOM clears the title and home options, so only the inflated
		// layout shows in the bar.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	private void requestAddress()
	{
		url="https://server.example/ehome/appaddress/listPage.shtml";
		RequestParams params=new RequestParams();
		JSONObject jsonObject=new JSONObject();
		try
		{
			// Only the first page of 15 is ever requested, so this screen has no paging; both
			// values are sent as strings.
			jsonObject.putOpt("pageNo", "1");
			jsonObject.putOpt("pageSize", "15");
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		params.addQueryStringParameter("format","json");
		// The paging object travels serialized as the jsonParam query value, next to format=json,
		// on a GET.
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// Responses may be served from the HttpUtils cache for 2000 ms, so reopening the screen
		// within two seconds can show the same result without a new fetch.
		http.configCurrentHttpCacheExpiry(2000); 
		// Uses the static NetworkTool.cookieStore, the same store the other screens pass, so this
		// request carries their cookies.
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				System.out.println("-----请求服务 url--" + getRequestUrl());
				// The loading bar is shown here and hidden on every outcome: success, a JSON parse
				// failure and a network failure.
				servicelistHead.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				System.out
						.println("-----请求服务--------成功---" + responseInfo.result);
				servicelistHead.setVisibility(View.GONE);
				try
				{
					// The body must be a JSON object with string keys scode and smsg; if either is
					// missing, a JSONException is thrown and handled below.
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					String scode=jsonObject.getString("scode");
					String smsg=jsonObject.getString("smsg");
					// Only scode "0" fills the list; any other code leaves the list as it was.
					if(scode.equals("-1"))
					{
		
					}
					else if(scode.equals("0"))
					{
						JSONObject dataJsonObject=jsonObject.getJSONObject("data");
						// The address array is nested under data.data in the response.
						JSONArray jsonArray=dataJsonObject.getJSONArray("data");
						// The TypeToken carries the generic List type so Gson builds
						// ReceivingAddressVo elements; the list is kept in the field for the click
						// listener.
						addressList = gson.fromJson(jsonArray.toString(),new TypeToken<List<ReceivingAddressVo>>(){}.getType());
						adapter=new AddressAdapter(getApplicationContext(), addressList);
						addressListView.setAdapter(adapter);
						addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id)
							{
								Intent intent =new Intent(getApplicationContext(), TakeOrderActivity.class);
								Bundle mBundle=new Bundle();
								// position indexes addressList directly, which works because the
								// adapter was built from this same list; putSerializable requires
								// ReceivingAddressVo to be Serializable.
								mBundle.putSerializable(INTENT_ADDRESS_FLAG, addressList.get(position));
								// With CLEAR_TOP, an existing TakeOrderActivity in the task has
								// the activities above it cleared and receives the address, and
								// finish() takes this screen off the back stack as well.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtras(mBundle);
								startActivity(intent);
								finish();
								
							}
						});
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					servicelistHead.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				System.out.println("failure...." + msg);
				servicelistHead.setVisibility(View.GONE);
				// The list stays as it was, and the user only sees the short toast.
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			}

		});
	}
}
