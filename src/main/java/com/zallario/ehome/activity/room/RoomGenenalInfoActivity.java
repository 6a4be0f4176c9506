/*
 * Shows one house's area, decoration, layout type and orientation plus up to five custom fees, all
 * fetched in a single GET request keyed by the houseId extra. onCreate reads the houseId and
 * houseCode extras first, because the action bar title, both click listeners and the request all
 * use them. onSuccess parses the JSON reply, fills the four text views, and passes the parsed fee
 * list to CustomerFeeAdapter for the grid. Tapping the base-info block opens RoomEditActivity and
 * tapping the fee block opens HouseFeeListActivity, each with the same two extras.
 */
package com.zallario.ehome.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.FeeModel;
import com.zallario.ehome.utils.LogUtils;
import com.zallario.ehome.view.BuildingConfigGridView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomGenenalInfoActivity extends BaseActivity {

	private ActionBar 						actionbar;
	private	TextView						areaText,						//面积
											renovationText,					//装修
											apartText,						//房型
											orientationText;				//朝向
	
	
	private BuildingConfigGridView			customerFeeGrid;				//住户自定义费用
	private HttpUtils 						http;
	private String							url;
	private	Gson							gson;
	/**
	 * Falls back to -1 when the launching intent has no houseId extra, and that -1 is still sent
	 * in the request.
	 */
	private int 							houseId;						//当前房间id
	private RelativeLayout					baseInfoLayout;					//基本信息layout
	private RelativeLayout					customerFeeLayout;				//住户费用layout
	/**
	 * Shown as the action bar title and forwarded to both child screens.
	 */
	private	String							houseCode;					//当前房间code
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_manager_genenal_info);
		// initVar must run before setActionBar and requestHouseInfo, which read houseCode, http
		// and gson at call time.
		initVar();
		initView();
		setActionBar();
		requestHouseInfo();
	}
	
	/**
	 * 初始化本地变量
	 */
	private void initVar(){
		http	=	new HttpUtils();
		gson	=	new Gson();
		// Default -1 when the extra is absent.
		houseId =   getIntent().getIntExtra("houseId", -1);
		houseCode	=	getIntent().getStringExtra("houseCode");
		
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		areaText			=	(TextView)findViewById(R.id.tvw_room_gegenal_area);
		renovationText		=	(TextView)findViewById(R.id.tvw_room_gegenal_renovation);
		apartText			=	(TextView)findViewById(R.id.tvw_room_genenal_apart);
		orientationText		=	(TextView)findViewById(R.id.tvw_room_genenal_orientation);
		customerFeeGrid		=	(BuildingConfigGridView)findViewById(R.id.grid_room_manager_customerfee);
		baseInfoLayout		=	(RelativeLayout)findViewById(R.id.relayout_room_genenal_base_info);
		customerFeeLayout	=	(RelativeLayout)findViewById(R.id.relayout_room_genenal_info_fee);
		// The listener reads houseId and houseCode when the click happens, not when it is
		// registered.
		baseInfoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), RoomEditActivity.class);
				intent.putExtra("houseId", houseId);
				intent.putExtra("houseCode", houseCode);
				startActivity(intent);
				
			}
		});
		
		customerFeeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),HouseFeeListActivity.class);
				intent.putExtra("houseId", houseId);
				intent.putExtra("houseCode", houseCode);
				startActivity(intent);
				
			}
		});
		
	}
	
	/**
	 * 自定义actionbar
	 */
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout	=	LayoutInflater.from(this).inflate(R.layout.actionbar_wihtback, null);
		TextView	title	=	(TextView)actionbarLayout.findViewById(R.id.tvw_title);
		title.setText(houseCode);
		LinearLayout bakeLayout	=	(LinearLayout)actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Keeping only DISPLAY_SHOW_CUSTOM hides the default title and home views so the inflated
		// layout fills the bar.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	 }
	

	/**
	 * 请求房间信息
	 */
	private void requestHouseInfo(){
		
		url			=	"https://housing.example/ehome/apphouse/otherShows.shtml";
		
		
		RequestParams	params	=	new RequestParams();
		
		// The id is wrapped in a JSON object and sent as the jsonParam query value; for example,
		// houseId 12 gives jsonParam={"houseId":12}.
		JSONObject	jsonObject	=	new JSONObject();
		try {
			jsonObject.putOpt("houseId", this.houseId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam",jsonObject.toString());
		
		// Sets this client's cache expiry to 2000 ms.
		http.configCurrentHttpCacheExpiry(2000);
		// Shares the static NetworkTool.cookieStore, so cookies held there are sent with this
		// request.
		http.configCookieStore(NetworkTool.cookieStore);
		
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				LogUtils.i("house  详情-------------"+responseInfo.result);
				
				try {
					JSONObject	json	=	new JSONObject(responseInfo.result);
					// A reply without scode or smsg throws JSONException here, which the catch
					// below absorbs, so the views keep their layout defaults.
					String	scode		=	json.getString("scode");
					String	smsg		=	json.getString("smsg");
				// Only scode "0" fills the screen; "-1" and every other code leave it unchanged.
				if(scode.equals("-1")){
					
					
				}else if(scode.equals("0")){
					
					// getInt drops any fraction, so an area of 85.5 shows as "85平方".
					int	area			=	json.getJSONObject("data").getJSONObject("property").getInt("area");
					String	toward		=	json.getJSONObject("data").getJSONObject("property").getString("toward");
					String	decoration	=	json.getJSONObject("data").getJSONObject("property").getString("decoration");
					String	houseType	=	json.getJSONObject("data").getJSONObject("property").getString("houseType");
					
					areaText.setText(area +"平方");
					renovationText.setText(decoration);
					apartText.setText(houseType);
					orientationText.setText(toward);
					
					// The cost array is turned back into text so Gson can map each element onto
					// FeeModel.
					List<FeeModel>	feeList =	gson.fromJson(json.getJSONObject("data").getJSONArray("cost").toString(), 
							new TypeToken<List<FeeModel>>(){}.getType());
					
					// With a null or empty list, the grid gets no adapter and stays blank.
					if(null != feeList && feeList.size() > 0){
						CustomerFeeAdapter feeAdapter = new CustomerFeeAdapter(RoomGenenalInfoActivity.this, feeList);
						customerFeeGrid.setAdapter(feeAdapter);
					}
					
				}
						
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only shows a toast; no retry is made.
				Toast.makeText(RoomGenenalInfoActivity.this.getApplicationContext(),"网络连接异常",Toast.LENGTH_SHORT).show();
				System.out.println("failure...."+msg);

			}
		});
		
		
	}
	
	class	CustomerFeeAdapter	extends BaseAdapter{

		private Context context;
		private	List<FeeModel>	feeList;
		
		public CustomerFeeAdapter(Context context, List<FeeModel> feeList) {
			super();
			this.context = context;
			this.feeList = feeList;
		}

		@Override
		public int getCount() {
			
			// Caps the grid at five cells: 8 fees show 5, while 3 fees show 3.
			return	(feeList.size() <= 5) ? feeList.size() :5;
		}

		@Override
		public Object getItem(int position) {
			return feeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater	inflater  =	LayoutInflater.from(context);
			// A fresh row is inflated on every call, and convertView is not reused.
			View	view	  =	inflater.inflate(R.layout.item_building_transition_fee, null);
			TextView 	customerFeeName	  =	(TextView)view.findViewById(R.id.tvw_item_transition_fee_name);
			TextView 	customerFee		  =	(TextView)view.findViewById(R.id.tvw_item_transition_fee);
			
			customerFeeName.setText(feeList.get(position).getCustomName());
			// The amount is followed by the 元 suffix; for example, 120 shows as "120元".
			customerFee.setText(feeList.get(position).getCustomAmount()+"元");
			return view;
		}
		
	}
}
