/*
 * Shows the rooms of the building whose id is stored in preferences under "buildingID". It draws
 * them first from the local xUtils SQLite cache, then from the server's paged rent list.
 * onCreateView shows up to 15 cached rows at once and starts a page-1 request, and each pull-up
 * requests the next page. The request callback passes the parsed HouseModelBo groups to mHandler,
 * using the request flag as the message code. The handler flattens the groups into roomList and
 * rewrites the cache on a refresh; when a page request fails, it reads that page from the cache
 * instead. pageNo and roomList are shared between the requests and the handler.
 */
package com.zallario.ehome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.zallario.ehome.activity.room.AddRoomActivity;
import com.zallario.ehome.activity.room.TanantCheckInActivity;
import com.zallario.ehome.adapter.RoomListAdapter;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.model.HouseModelBo;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间列表
 */
public class RentedRoomFragment extends Fragment {
	/**
	 * These flags serve both as the flag argument of requestRoomData and as Message.what codes for
	 * mHandler, so their values must stay distinct.
	 */
	private static final int FLESH_FLAG = 0;// 刷新标识
	private static final int LOAD_MORE_FLAG = 1;// 加载更多标识
	private static final int LOAD_LACAL_DATA = 2;
	public final static String INTENT_BUILDING_FLAG = "buildingname";
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	/**
	 * Holds every room currently listed. A refresh replaces it and later pages append to it; item
	 * clicks index into it.
	 */
	private List<HouseModel> roomList;
	private String buildingID;// 建筑物id
	private TextView tipText;
	private LinearLayout roomListHeader;
	private RoomListAdapter roomAdapter;
	// 数据库utils
	private DbUtils db;
	private HttpUtils http;
	private Button addRoomButt;
	private Gson gson;
	// 页数
	private int pageNo;
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_room_list,
				container, false);
		// Must run before the cache query and the first request below, because it sets buildingID
		// and db from the activity's context.
		initVar();
		addRoomButt = (Button) rootView.findViewById(R.id.butt_roomlist_add);
		roomListHeader = (LinearLayout) rootView
				.findViewById(R.id.linlayout_roomlist_head);
		tipText = (TextView) rootView.findViewById(R.id.tvw_tip);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_roomlist);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);

		if (buildingID != null) {
			try {
				// Parseable only if the stored id is numeric; a NumberFormatException leaves
				// roomList null, so no adapter is set until a refresh arrives.
				roomList = db.findAll(Selector.from(HouseModel.class)
						.where("buildingId", "=", Integer.parseInt(buildingID))
						.limit(15).offset(0));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (roomList != null) {
				if (getActivity() != null) {
					roomAdapter = new RoomListAdapter(roomList, getActivity());
					actualListView.setAdapter(roomAdapter);
				}
			}
		}
		// Only pulling up triggers a request; pulling down has no effect. Pull-up paging is
		// attached here, so it also works (falling back to the cache) when the first refresh fails.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						requestRoomData(LOAD_MORE_FLAG);
					}
				});
		addRoomButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(),
							AddRoomActivity.class);
					startActivity(intent);
				}
			}
		});
		// Without a stored building id, no first request is made and the list stays empty.
		if (buildingID != null)
			requestRoomData(FLESH_FLAG);
		return rootView;
	}

	/**
	 * 初始化一些变量
	 */
	private void initVar() {

		http = new HttpUtils();
		gson = new Gson();
		if (getActivity() != null) {
			buildingID = PreferencesUtils.getString(getActivity(), "buildingID");
			db = DbUtils.create(getActivity());
			try {
				db.createTableIfNotExist(HouseModel.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求房间数据
	 * 
	 * @param flag
	 */
	private void requestRoomData(final int flag) {
		url = "https://api.example/ehome/apphouse/rentList.shtml";
		RequestParams params = new RequestParams();
		// A refresh resets to page 1 and a pull-up advances one page; pageNo is not rolled back on
		// failure, so the next pull-up skips ahead.
		if (flag == FLESH_FLAG) {
			pageNo = 1;
		} else if (flag == LOAD_MORE_FLAG) {
			pageNo++;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// putOpt skips a null key value, so buildingId is omitted from the JSON when no id is
			// stored.
			jsonObject.putOpt("buildingId", buildingID);
			jsonObject.putOpt("pageNo", pageNo + "");
			jsonObject.putOpt("pageSize", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		// A new client is configured for each request, using a 2000 ms cache expiry, five request
		// threads and the cookie store shared through NetworkTool.
		HttpUtils http = new HttpUtils();
		// 设置http访问的缓存
		http.configCurrentHttpCacheExpiry(2000);
		// 设置http请求的线程
		http.configRequestThreadPoolSize(5);
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The loading header is shown only for the page-1 refresh; every outcome
						// of the request hides it again.
						if (flag == FLESH_FLAG)
							roomListHeader.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						roomListHeader.setVisibility(View.GONE);

						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// "-1" shows the server message and "0" carries data; any other code,
							// or a malformed body, leaves the list unchanged and ends the pull-up.
							if (scode.equals("-1")) {
								showToast(msg);
								mPullRefreshListView.onRefreshComplete();
							} else if (scode.equals("0")) {
								// The rooms sit under data.data as an array of groups, and Gson
								// maps each group to a HouseModelBo.
								JSONArray array = json.getJSONObject("data")
										.getJSONArray("data");
								List<HouseModelBo> floorList = gson
										.fromJson(
												array.toString(),
												new TypeToken<List<HouseModelBo>>() {
												}.getType());
								// The flag is forwarded as the message code, so mHandler applies
								// the result as a replacement (refresh) or an append (load more).
								if (flag == FLESH_FLAG) {
									Message msgs = new Message();
									msgs.obj = floorList;
									msgs.what = FLESH_FLAG;
									mHandler.sendMessage(msgs);
								} else if (flag == LOAD_MORE_FLAG) {
									Message msgs = new Message();
									msgs.obj = floorList;
									msgs.what = LOAD_MORE_FLAG;
									mHandler.sendMessage(msgs);
								}
							} else {
								mPullRefreshListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							mPullRefreshListView.onRefreshComplete();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						roomListHeader.setVisibility(View.GONE);
						// Only a failed page request falls back to the cache. A failed refresh
						// sends nothing and leaves the list as onCreateView set it.
						if (flag == LOAD_MORE_FLAG) {
							Message msgs = new Message();
							msgs.what = LOAD_LACAL_DATA;
							mHandler.sendMessage(msgs);
						}
					}
				});
	}

	/**
	 * 处理消息
	 */
	private Handler mHandler = new Handler() {
		// The Handler is created at field initialisation, so messages run on the looper of the
		// thread that creates the fragment.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLESH_FLAG:
				// A new list replaces the old one, so a fresh adapter has to be built below.
				roomList = new ArrayList<HouseModel>();
				List<HouseModelBo> floorList = (List<HouseModelBo>) msg.obj;
				// The empty tip depends on the number of groups returned, not on the number of
				// rooms; a group with no rooms still hides it.
				if (floorList.size() == 0) {
					tipText.setVisibility(View.VISIBLE);
				} else {
					tipText.setVisibility(View.GONE);
				}
				for (int i = 0; i < floorList.size(); i++) {
					roomList.addAll(floorList.get(i).getHouseModels());
				}
				try {
					// The whole cache for this building is replaced by the page-1 rooms, so later
					// cache reads see only what this refresh returned.
					List<HouseModel> dbRoomList = db.findAll(Selector
							.from(HouseModel.class)
							.where("buildingId", "=",
									Integer.parseInt(buildingID)));
					db.deleteAll(dbRoomList);
					db.saveAll(roomList);
				} catch (DbException e) {
					e.printStackTrace();
				}

				if (getActivity() != null) {
					roomAdapter = new RoomListAdapter(roomList, getActivity());
					actualListView.setAdapter(roomAdapter);
				}
				actualListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The position is reduced by one before indexing roomList, so list
								// row 1 opens roomList item 0; a click on row 0 would ask for
								// index -1.
								if (getActivity() != null) {
									Intent intent = new Intent(getActivity(),
											TanantCheckInActivity.class);
									Bundle mBundle = new Bundle();
									// 将值放入bundle中,注意我们的对象必须要序列化
									mBundle.putSerializable("house", roomList
											.get(position - 1));
									intent.putExtras(mBundle);
									startActivity(intent);
								}
							}
						});
				break;
			case LOAD_MORE_FLAG:
				List<HouseModelBo> moreFloorList = (List<HouseModelBo>) msg.obj;
				// With no groups, the toast is shown and the pull-up ends; the steps below then
				// notify an unchanged list and end the pull-up again.
				if (moreFloorList.size() == 0) {
					showToast("没有数据了");
					mPullRefreshListView.onRefreshComplete();
				}
				for (int i = 0; i < moreFloorList.size(); i++) {
					roomList.addAll(moreFloorList.get(i).getHouseModels());
				}
				// Relies on roomAdapter having been set, either from the cache in onCreateView or
				// by a refresh.
				roomAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;
			case LOAD_LACAL_DATA:
				try {
					// Reads the cached slice for the current page, sorted by code. For example,
					// after a refresh and a failed pull-up, pageNo is 2, giving offset (2 - 1) *
					// 15 = 15 and rows 16 to 30. Because only page 1 is ever written to the cache,
					// the slice may be empty.
					List<HouseModel> dbMoreRoomList = db.findAll(Selector
							.from(HouseModel.class)
							.where("buildingId", "=",
									Integer.parseInt(buildingID))
							.orderBy("code").limit(15)
							.offset((pageNo - 1) * 15));
					roomList.addAll(dbMoreRoomList);
					roomAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		};
	};

	/**
	 * 简单方式显示Toast消息
	 * 
	 * @param s
	 *            需要显示的消息内容
	 */
	private void showToast(String s) {
		// Callbacks can arrive after the fragment has left its activity, so the toast is skipped
		// when there is no activity.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
		}
	}

}
