/*
 * Lists the user's orders one page at a time, with pull-up to load more. onCreate sets up the
 * action bar, the HTTP client, Gson and the database table, then the views, and then requests page
 * 1. requestOrder sends a GET with pageNo and a page size of 15 and decodes the reply into OrderBo
 * objects. On success it posts the list to mHandler, using the request flag as the message code.
 * The handler's refresh branch replaces orderList, the adapter and the listeners, and its
 * load-more branch appends to the list. pageNo is shared across requests: it is reset to 1 on
 * refresh, raised before a load-more and lowered again on any failure. Both the back key and the
 * action bar back area go to MainActivity.
 */
package com.zallario.ehome.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.OrderAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.OrderBo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {

	
	private LinearLayout orderListHeader;
	
	private Button takeOrderButt;
	private LinearLayout noOrderLayout;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	
	private OrderAdapter orderAdapter;
	
	private HttpUtils http;
	private Gson gson;
	/**
	 * This list backs orderAdapter, and load-more appends into it, so a refresh must have set it
	 * first.
	 */
	private List<OrderBo> orderList;
	
	
	private String url; 
	private DbUtils db;
	
	
	/**
	 * These flags serve both as the request mode passed to requestOrder and as the Message.what
	 * codes handled in mHandler. The handler treats LOAD_LACAL_DATA as a no-op.
	 */
	private static final int LOAD_MORE_FLAG = 1;
	private static final int FLESH_FLAG = 0;
	private static final int LOAD_LACAL_DATA = 2;
	private ActionBar actionbar;
	
	/**
	 * This is the page last requested. A refresh sets it to 1 and a pull-up raises it to 2. If
	 * page 2 fails it falls back to 1, so the next pull asks for page 2 again.
	 */
	private int pageNo;
	
	public static final String INTENT_ORDER_FLAG = "intent_order";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_orderlist);
		SysApplication.getInstance().addActivity(this);
		
		setActionBar();
		initData();
		initView();
		
		requestOrder(FLESH_FLAG);
		
	}

	
	private void setActionBar(){
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_takeorder, null);
		TextView titleText = (TextView) actionbarLayout.findViewById(R.id.tvw_takeorder);
		titleText.setText("订单列表");
		
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
		
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				returnToMain();
			}
		});
		
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		http = new HttpUtils();
		gson = new Gson();
		// The OrderBo table is created if it is missing. A DbException is only logged, and the
		// screen goes on without it.
		db = DbUtils.create(this);
		
		try {
			db.createTableIfNotExist(OrderBo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		orderListHeader = (LinearLayout)findViewById(R.id.linlayout_orderlist_head);
		takeOrderButt = (Button)findViewById(R.id.butt_orderlist_take);
		noOrderLayout = (LinearLayout)findViewById(R.id.linlayout_no_order);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_orderlist);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// Only the pull from the bottom is enabled, which matches the listener below. That
		// listener acts on pull-up and ignores pull-down.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		
	}
	
	
	private void returnToMain(){
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		SysApplication.getInstance().finishOther();
		startActivity(intent);
	}
	
	
	/**
	 * 加载订单
	 */
	private void requestOrder(final int flag){
		url = "https://orders.example/app/apporder/myorder.shtml";
		
		final RequestParams params = new RequestParams();
		
		// Any other flag, such as LOAD_LACAL_DATA, leaves pageNo as it is.
		if (flag == FLESH_FLAG) {
			pageNo = 1;
		}else if (flag == LOAD_MORE_FLAG) {
			pageNo++;
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			// Both values are sent as strings, for example {"pageNo":"2","pageSize":"15"}.
			jsonObject.putOpt("pageNo", pageNo+"");
			jsonObject.putOpt("pageSize", "15");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		
		// A client is built for each call, configured with a 2000 ms cache expiry, a pool of 5
		// request threads and the shared cookie store.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(2000);
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The loading header appears only for a refresh. Both onSuccess and onFailure hide
				// it.
				if (flag == FLESH_FLAG) {
					orderListHeader.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				orderListHeader.setVisibility(View.GONE);
				
				try {
		         	JSONObject json = new JSONObject(responseInfo.result);  
		         	String scode = json.getString("scode");  
		         	String msg = json.getString("smsg");
		         	
		         	// Status "-1" shows the server's message. Any failure on a load-more undoes
		         	// the page increment and stops the pull spinner.
		         	if (scode.equals("-1")) {
		         		Toast.makeText(OrderListActivity.this, msg, Toast.LENGTH_LONG).show();
		         		if (flag == LOAD_MORE_FLAG) {
		         			pageNo--;// 这一页没取到，下次上拉再取
		         		}
		         		mPullRefreshListView.onRefreshComplete();
					}else if(scode.equals("0")){
						JSONObject data = json.getJSONObject("data");
						// The orders sit in the array at data.data. A TypeToken keeps the element
						// type, which is needed to decode a generic List.
						JSONArray array = data.getJSONArray("data");
						List<OrderBo> orderList = gson.fromJson(array.toString(), new TypeToken<List<OrderBo>>() {}.getType());
						
						
						// The list goes through mHandler rather than the views directly. The
						// handler is created as an activity field with no looper argument, so it
						// runs on the thread that created it, which is the main thread.
						if (flag == FLESH_FLAG) {
							Message msgs = new Message();
							msgs.obj = orderList;
							msgs.what = FLESH_FLAG;
							mHandler.sendMessage(msgs);
						}else if (flag == LOAD_MORE_FLAG) {
							Message msgs = new Message();
							msgs.obj = orderList;
							msgs.what = LOAD_MORE_FLAG;
							mHandler.sendMessage(msgs);
						}
						
				        }
				} catch (JSONException e) {
					if (flag == LOAD_MORE_FLAG) {
						pageNo--;// 这一页没取到，下次上拉再取
					}
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				orderListHeader.setVisibility(View.GONE);
				Toast.makeText(OrderListActivity.this, "请求数据失败,网络访问异常", Toast.LENGTH_LONG).show();
				if (flag == LOAD_MORE_FLAG) {
					pageNo--;// 这一页没取到，下次上拉再取
				}
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	
	
	
	private Handler mHandler=new Handler(){
	 	    @SuppressWarnings("unchecked")
			@Override
	 	    public void handleMessage(android.os.Message msg) {
	 	    		switch (msg.what) {
					case FLESH_FLAG:
						orderList = (List<OrderBo>) msg.obj;
						
						// A null list skips both checks and goes straight to the adapter. An empty
						// list shows the no-order panel, whose button opens
						// LiveServiceListActivity and closes this screen.
						if (orderList != null && orderList.size() == 0) {
							noOrderLayout.setVisibility(View.VISIBLE);
							takeOrderButt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(getApplicationContext(), LiveServiceListActivity.class);
									startActivity(intent);
									finish();
								}
							});
						}else {
							noOrderLayout.setVisibility(View.GONE);
						}
						
						// The adapter and both listeners are set up only after a successful
						// refresh, so pull-up and item taps do nothing before the first page
						// arrives.
						orderAdapter = new OrderAdapter(OrderListActivity.this, orderList);
						actualListView.setAdapter(orderAdapter);
						mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
							@Override
							public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {
							}
	
							@Override
							public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
								requestOrder(LOAD_MORE_FLAG);
							}
						});
						
						actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
									long arg3) {
								Intent intent = new Intent(getApplicationContext(), OrderInfoActivity.class);
			    				Bundle mBundle = new Bundle();
			    				// The pull-to-refresh ListView places its loading header at
			    				// position 0, so rows are shifted by one. Tapping the first order
			    				// gives position 1, which maps to index 0.
			    				mBundle.putSerializable(INTENT_ORDER_FLAG, orderList.get(position-1));
			    				intent.putExtras(mBundle);
			    				startActivity(intent);
							}
						});
						
						break;
					case LOAD_MORE_FLAG:
						List<OrderBo> moreOrderList = (List<OrderBo>) msg.obj;
						// An empty page only shows a toast and stops the spinner, and pageNo is
						// not lowered. After an empty page 3, the next pull asks for page 4.
						if (moreOrderList.size() == 0) {
							Toast.makeText(OrderListActivity.this, "没有数据了", Toast.LENGTH_LONG).show();
							
							mPullRefreshListView.onRefreshComplete();
						}else {
							// The new orders go into the same list instance the adapter holds, so
							// notifyDataSetChanged is enough to show them.
							orderList.addAll(moreOrderList);
							orderAdapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
						break;
					case LOAD_LACAL_DATA:
						
						break;
	 	    		}
	 	    }
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			System.out.println("按下了back键   onKeyDown()");  
			// After returning to MainActivity, the event still goes to the superclass, whose
			// default back handling finishes this activity.
			returnToMain();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	
	
	
	/**
	 * StatService.onResume and onPause are paired so that time spent on this page is counted.
	 */
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
