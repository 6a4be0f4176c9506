/*
 * Shows the not-yet-rented rooms of the building whose ID is stored in preferences, as a pull-up
 * list that loads more pages. On creation it first fills the list from the first 15 cached
 * HouseModel rows, then asks the server for page 1. Each server reply is parsed into floors of
 * rooms and handed to mHandler, which either rebuilds the list and replaces the cache (refresh) or
 * appends rows (load more). When a load-more request fails, the next page is read from the local
 * database instead, using the same pageNo counter.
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
 * 未出租房源
 */
public class NotRentedRoomFragment extends Fragment {

    public static final String INTENT_BUILDING_FLAG = "buildingname";

    /**
     * Message codes for mHandler; the first two also serve as the flag passed to requestRoomData
     * to choose between resetting and advancing pageNo.
     */
    private static final int FLESH_FLAG = 0;
    private static final int LOAD_MORE_FLAG = 1;
    private static final int LOAD_LACAL_DATA = 2;

    /**
     * Null when the preference is absent, in which case neither the cache read nor the server
     * request runs; otherwise it is parsed with Integer.parseInt for every database query.
     */
    private String buildingID; // 从偏好设置读取的buildingID
    private String url; // 请求地址
    private List<HouseModel> roomList; // 房源列表
    /**
     * Set to 1 on refresh and incremented before each load-more request, so it already names the
     * wanted page when the local fallback uses it.
     */
    private int pageNo; // 当前页数
    private Gson gson;
    private HttpUtils http; // xUtils
    private DbUtils db;

    private Button addRoomButt; // 新增房源按钮
    private LinearLayout roomListHeader; // 顶部加载条
    private TextView tipText; // 没有数据时显示的提示
    private PullToRefreshListView mPullRefreshListView;
    private RoomListAdapter roomAdapter; // 房源列表适配器
    private ListView actualListView;

    /**
     * Runs on the thread that created the fragment, so list and adapter updates from the request
     * callbacks happen there.
     */
    private Handler mHandler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    switch (msg.what) {
	    case FLESH_FLAG:
		// A refresh discards whatever rows were shown, cached or appended, and starts a new list.
		roomList = new ArrayList<HouseModel>();
		List<HouseModelBo> floorList = (List<HouseModelBo>) msg.obj;
		if (floorList.size() == 0) {
		    tipText.setVisibility(View.VISIBLE);
		} else {
		    tipText.setVisibility(View.GONE);
		}

		// The server groups rooms by floor; the floors are flattened in order into one room list.
		for (int i = 0; i < floorList.size(); i++) {
		    roomList.addAll(floorList.get(i).getHouseModels());
		}
		// 更新缓存
		try {
		    // Replaces every cached row of this building with the refreshed rows; a DbException is
		    // only logged, and the fresh list is still shown.
		    List<HouseModel> dbRoomList = db.findAll(Selector.from(HouseModel.class).where("buildingId", "=", Integer.parseInt(buildingID)));
		    db.deleteAll(dbRoomList);
		    db.saveAll(roomList);
		} catch (DbException e) {
		    e.printStackTrace();
		}

		// 设置listview
		if (getActivity() != null) {
		    roomAdapter = new RoomListAdapter(roomList, getActivity());
		    actualListView.setAdapter(roomAdapter);
		}
		// The listener reads the roomList field when tapped, so rows appended later by load more
		// are reachable too.
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (getActivity() != null) {
			    Intent intent = new Intent(getActivity(), TanantCheckInActivity.class);
			    Bundle mBundle = new Bundle();
			    // The position is shifted down by one before indexing roomList, which matches the
			    // data only when exactly one header row precedes the first room.
			    mBundle.putSerializable("house", roomList.get(position - 1)); // 传递变量
			    intent.putExtras(mBundle);
			    startActivity(intent);
			}

		    }
		});
		break;
	    case LOAD_MORE_FLAG:
		List<HouseModelBo> moreFloorList = (List<HouseModelBo>) msg.obj;
		if (moreFloorList.size() == 0) {
		    showToast("没有数据了");
		    mPullRefreshListView.onRefreshComplete();
		}
		for (int i = 0; i < moreFloorList.size(); i++) {
		    // Appends to the list the current adapter already wraps, so notifying it is enough to
		    // show the new rows.
		    roomList.addAll(moreFloorList.get(i).getHouseModels());
		}
		roomAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
		break;
	    case LOAD_LACAL_DATA:
		// 从数据库获取更多数据
		try {
		    // Reads page pageNo of 15 rows sorted by code; for example pageNo 3 gives offset (3 -
		    // 1) * 15 = 30, i.e. cached rows 31 to 45.
		    List<HouseModel> dbMoreRoomList = db.findAll(Selector.from(HouseModel.class).where("buildingId", "=", Integer.parseInt(buildingID))
			    .orderBy("code").limit(15).offset((pageNo - 1) * 15));
		    roomList.addAll(dbMoreRoomList);
		    roomAdapter.notifyDataSetChanged();
		    mPullRefreshListView.onRefreshComplete();
		} catch (NumberFormatException e) {
		    e.printStackTrace();
		} catch (DbException e) {
		    e.printStackTrace();
		}
		break;
	    }
	};
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View rootView = inflater.inflate(R.layout.activity_room_list, container, false);
	// Must run before the views are used below, because it sets db and buildingID that the cache
	// read depends on.
	initVar();

	addRoomButt = (Button) rootView.findViewById(R.id.butt_roomlist_add);
	roomListHeader = (LinearLayout) rootView.findViewById(R.id.linlayout_roomlist_head);
	tipText = (TextView) rootView.findViewById(R.id.tvw_tip);
	mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_roomlist);
	actualListView = mPullRefreshListView.getRefreshableView();
	registerForContextMenu(actualListView);

	// 从本地读取
	if (buildingID != null) {
	    try {
		// Shows up to the first 15 cached rooms at once, before any network reply; without a cache
		// hit roomAdapter stays null until a refresh succeeds.
		roomList = db.findAll(Selector.from(HouseModel.class).where("buildingId", "=", Integer.parseInt(buildingID)).limit(15).offset(0));
	    } catch (NumberFormatException e) {
		e.printStackTrace();
	    } catch (DbException e) {
		e.printStackTrace();
	    }
	    if (roomList != null) {
		if (getActivity() != null) {
		    roomAdapter = new RoomListAdapter(roomList, getActivity());
		    // 设置listview
		    actualListView.setAdapter(roomAdapter);
		}
	    }
	}
	// Only pull-up is enabled; a refresh happens only once, when the view is created.
	mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
	// 上拉加载更多, 首次刷新失败时也可用(失败时从本地读取)
	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

	    @Override
	    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	    }

	    @Override
	    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestRoomData(LOAD_MORE_FLAG);
	    }
	});
	addRoomButt.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		if (getActivity() != null) {
		    Intent intent = new Intent(getActivity(), AddRoomActivity.class);
		    startActivity(intent);
		}

	    }
	});

	// 请求更新数据
	if (buildingID != null) {
	    requestRoomData(FLESH_FLAG);
	}

	return rootView;
    }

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
     * 请求数据
     * 
     * @param flag
     *            刷新FLESH_FLAG 或 加载更多 LOAD_MORE_FLAG
     */
    private void requestRoomData(final int flag) {

	url = "https://rooms.example/ehome/apphouse/noRentList.shtml";

	RequestParams params = new RequestParams();
	// Any flag other than the two listed leaves pageNo unchanged.
	if (flag == FLESH_FLAG) {
	    pageNo = 1;
	} else if (flag == LOAD_MORE_FLAG) {
	    pageNo++;
	}
	JSONObject jsonObject = new JSONObject();
	try {
	    // A JSONException here is only logged, and the request is still sent with whatever fields
	    // were set.
	    jsonObject.putOpt("buildingId", buildingID);
	    jsonObject.putOpt("pageNo", pageNo + "");
	    jsonObject.putOpt("pageSize", "");
	} catch (JSONException e) {
	    e.printStackTrace();
	}

	params.addQueryStringParameter("format", "json");
	params.addQueryStringParameter("jsonParam", jsonObject.toString());

	HttpUtils http = new HttpUtils();
	// A 2 * 1000 ms (two second) cache expiry; the shared cookie store lets the request carry
	// NetworkTool's session cookies.
	http.configCurrentHttpCacheExpiry(2 * 1000);
	http.configRequestThreadPoolSize(5); // 设置同时5个异步任务
	http.configCookieStore(NetworkTool.cookieStore);
	http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
	    @Override
	    public void onStart() {
		// The top loading bar appears only for a refresh, not for load more.
		if (flag == FLESH_FLAG) {
		    roomListHeader.setVisibility(View.VISIBLE);
		}
	    }

	    @Override
	    public void onSuccess(ResponseInfo<String> responseInfo) {
		roomListHeader.setVisibility(View.GONE); // 加载完毕后隐藏顶部的条

		try {
		    JSONObject json = new JSONObject(responseInfo.result);
		    // A reply with scode "-1" shows smsg, "0" carries rooms under data.data, and any other
		    // code just stops the pull indicator.
		    String scode = json.getString("scode");
		    String msg = json.getString("smsg");
		    if (scode.equals("-1")) {
			showToast(msg);
			mPullRefreshListView.onRefreshComplete();
		    } else if (scode.equals("0")) {

			JSONObject json1 = json.getJSONObject("data");
			JSONArray array = json1.getJSONArray("data");
			// The TypeToken keeps the generic element type so Gson builds HouseModelBo objects
			// rather than plain maps.
			List<HouseModelBo> floorList = gson.fromJson(array.toString(), new TypeToken<List<HouseModelBo>>() {
			}.getType());

			// Parsed data goes to mHandler instead of being applied here, so all list changes
			// happen in one place.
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
		roomListHeader.setVisibility(View.GONE); // 加载完毕后隐藏顶部的条

		// A failed refresh keeps the cached rows already shown; a failed load more falls back to
		// the local database.
		if (flag == LOAD_MORE_FLAG) {
		    Message msgs = new Message();
		    msgs.what = LOAD_LACAL_DATA; // 从本地获取更多数据
		    mHandler.sendMessage(msgs);
		}

	    }

	});

    }

    private void showToast(String s) {
	// Skips the toast when the fragment is no longer attached to an activity.
	if (getActivity() != null) {
	    Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}
    }

}
