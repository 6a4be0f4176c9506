/*
 * Fills the wallet tab with a grouped list of finance services and a line showing this month's
 * rent still to collect. onCreateView creates the shared HttpUtils and Gson, then fires two
 * independent GET requests whose callbacks update the views when they return, in either order. A
 * tap on a service opens either the insurance screen or a finance list that receives the service
 * id and its group's type name as extras.
 */
package com.zallario.ehome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import com.zallario.ehome.activity.finance.FinanceListActivity;
import com.zallario.ehome.activity.finance.InsuranceActivity;
import com.zallario.ehome.adapter.FinanceServiceAdapter;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.FinanceServiceBo;
import com.zallario.ehome.model.FinanceServiceVo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFrag extends Fragment {

	/**
	 * Extra keys put on the FinanceListActivity intent for the service id and group type name.
	 */
	public static final String INTENT_FINANCE_ID_FLAG = "financeId";
	public static final String INTENT_FINANCE_NAME = "financeName";

	private HttpUtils http;
	private Gson gson;
	private String url;
	private TextView banlanceText;
	private TextView rentText;
	private FinanceServiceAdapter financeAdapter;
	private ExpandableListView financeExpandListView;// 分组显示用lsitView
	private List<FinanceServiceBo> financeServiceList;

	private LinearLayout financeTopLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wallet, container,
				false);
		// Must run before the requests below, which use http and gson.
		initVar();
		banlanceText = (TextView) rootView.findViewById(R.id.tvw_wallet_monney);
		rentText = (TextView) rootView.findViewById(R.id.tvw_wallet_rent);
		// The header layout is shown while the service list loads and hidden on success or
		// failure.
		financeTopLayout = (LinearLayout) rootView.findViewById(R.id.linlayout_financeServicelist_head);
		financeExpandListView = (ExpandableListView) rootView
				.findViewById(R.id.expandlv_finance_service);
		requestFinanceData();
		getTotalRent();
		return rootView;
	}

	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
	}
	
	/**
	 * 请求金融服务列表
	 */
	private void requestFinanceData(){
		url = "https://api.example/ehome/appfinance/list.shtml";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");
		http.configCurrentHttpCacheExpiry(2000);
        // Widens the request pool so both of this fragment's requests can be in flight together.
        http.configRequestThreadPoolSize(5);
        http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				financeTopLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				financeTopLayout.setVisibility(View.GONE);
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					String scode=json.getString("scode");
					json.getString("smsg");
					if (scode.equals("-1")) {
					} else if(scode.equals("0")) {
						// The services sit in a nested data.data array; the TypeToken supplies the
						// generic List type Gson needs to build FinanceServiceBo objects.
						JSONArray array = json.getJSONObject("data").getJSONArray("data");
						financeServiceList = gson.fromJson(array.toString(), new TypeToken<List<FinanceServiceBo>>(){}.getType());
						financeAdapter = new FinanceServiceAdapter(financeServiceList, getActivity());
						financeExpandListView.setAdapter(financeAdapter);
						// Passing null removes the expand/collapse arrow, since groups cannot be
						// collapsed here.
						financeExpandListView.setGroupIndicator(null);
						for (int i = 0; i < financeServiceList.size(); i++) {
							financeExpandListView.expandGroup(i);// 初始全部展开
						}
						financeExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {//取消组的点击事件
							@Override
							public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
								// Returning true consumes the group click, so groups stay
								// expanded.
								return true;
							}
						});
						financeExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							@Override
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
									int childPosition, long id) {
								// The id is turned into a String with +"" before being put in the
								// intent extra.
								String financeServiceId = financeServiceList.get(groupPosition).getFinanceServiceVos().get(childPosition).getId()+"";
								if (getActivity()!=null) {
									// The "PROPERTY_INSURANCE" service code opens
									// InsuranceActivity with no extras; every other code opens
									// FinanceListActivity with the service id and the group's type
									// name.
									if (financeServiceList.get(groupPosition)
											.getFinanceServiceVos().get(childPosition).getServiceCode().equals("PROPERTY_INSURANCE")) {
										Intent intent =new Intent(getActivity(), InsuranceActivity.class);
										startActivity(intent);
									}else {
										Intent intent =new Intent(getActivity(), FinanceListActivity.class);
										intent.putExtra(INTENT_FINANCE_ID_FLAG, financeServiceId);
										intent.putExtra(INTENT_FINANCE_NAME, financeServiceList.get(groupPosition).getFinanceServiceTypeVo().getServiceTypeName());
										startActivity(intent);
									}
								}
								return true;
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				financeTopLayout.setVisibility(View.GONE);
				if (getActivity()!=null) {
					Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 *  获取总租金
	 */
	private void getTotalRent(){
		// Sent right after requestFinanceData; both callbacks run independently.
		url = "https://api.example/ehome/apprent/collect.shtml";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("format", "json");
		http.configCurrentHttpCacheExpiry(2000);
        http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					String scode=json.getString("scode");
					json.getString("smsg");
					if (scode.equals("-1")) {
					} else if(scode.equals("0")) {
						// getString on a JSON null yields the text "null", which is checked so the
						// label is left unchanged; e.g. collectRent 1500 shows "本月待收房租1500元".
						String rent = json.getJSONObject("data").getString("collectRent");
						if (rent!=null&&!rent.equals("null")) {
							rentText.setText("本月待收房租"+rent+"元");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure is only printed; the rent label keeps its layout text.
				System.out.println("failure...."+msg);
			}
		});
	}
}
