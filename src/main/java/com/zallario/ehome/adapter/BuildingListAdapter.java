/*
 * Feeds a list with building rows and lets the user delete a building after confirming. getView
 * builds each row, chooses a picture from the building card, and shows the delete button only when
 * the static isDeleteList flag at that position is true. A delete click runs showDeleteDialog and
 * then deleteBuilding, which sends a GET request carrying the building id as JSON. On server code
 * "0" it removes the matching local database row, drops the item from buildingList, refreshes the
 * list and stores the first remaining building id, or null, under the "buildingID" preference. The
 * progress dialog is kept in a field so the request callbacks can close it.
 */
package com.zallario.ehome.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建筑物列表
 * 
 * 
 */
public class BuildingListAdapter extends BaseAdapter {

	/**
	 * The constructor keeps the caller's list reference, so a successful delete also removes the
	 * item from the caller's list.
	 */
	private List<Building> buildingList;
	private Activity context;
	/**
	 * Local database from which the stored copy of a building is removed once the server confirms
	 * the delete.
	 */
	private DbUtils db;
	private HttpUtils http;
	/**
	 * Shown in onStart and closed through dismissDialog in both the success and the failure
	 * callback.
	 */
	private ProgressDialog mProgressDialog;
	private String url;
	/**
	 * Static, so it holds one flag per row for the adapter built most recently; the constructor
	 * resets every flag to false. Parallel to buildingList: getView reads the flag at the same
	 * position, so this list needs at least as many entries as buildingList.
	 */
	public static List<Boolean> isDeleteList;

	/**
	 * Replaces the static isDeleteList with one false per building, so every delete button starts
	 * hidden until a flag is set to true.
	 */
	public BuildingListAdapter(List<Building> buildingList, Activity context) {
		this.buildingList = buildingList;
		this.context = context;
		http = new HttpUtils();
		db = DbUtils.create(context);
		isDeleteList = new ArrayList<Boolean>();
		for (int i = 0; i < buildingList.size(); i++) {
			isDeleteList.add(false);
		}
	}

	@Override
	public int getCount() {
		return buildingList.size();
	}

	@Override
	public Object getItem(int position) {
		return buildingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so nothing from an
		// earlier row carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.item_room_building_list, null);
		ImageView buildingImg = (ImageView) view.findViewById(R.id.img_room_building);
		TextView nameText = (TextView) view.findViewById(R.id.tvw_item_building_name);
		TextView floorsText = (TextView) view.findViewById(R.id.tvw_item_building_floor);
		TextView roomsText = (TextView) view.findViewById(R.id.tvw_item_building_rooms);
		TextView addressText = (TextView) view.findViewById(R.id.tvw_item_building_address);
		ImageButton deleteButt = (ImageButton) view.findViewById(R.id.img_item_building_delete);
		// Card "img1", "img2" or "img3" picks one of three drawables, and a null card falls back
		// to the first. Any other non-null value leaves the layout's own image.
		if (buildingList.get(position).getBuildingCard() != null) {
			if (buildingList.get(position).getBuildingCard().equals("img1")) {
				buildingImg.setImageResource(R.drawable.img_building01);
			} else if (buildingList.get(position).getBuildingCard().equals("img2")) {
				buildingImg.setImageResource(R.drawable.img_building02);
			} else if (buildingList.get(position).getBuildingCard().equals("img3")) {
				buildingImg.setImageResource(R.drawable.img_building03);
			}
		} else {
			buildingImg.setImageResource(R.drawable.img_building01);
		}
		// The name must be non-null because it is trimmed before display.
		nameText.setText(buildingList.get(position).getName().trim());
		// Floor 5 shows "5层" and 12 rooms show "12间".
		floorsText.setText(buildingList.get(position).getFloor() + "层");
		roomsText.setText(buildingList.get(position).getRooms() + "间");
		// A null address leaves the text view as it was inflated.
		if (buildingList.get(position).getAddress() != null)
			addressText.setText(buildingList.get(position).getAddress());
		// 是否为删除列表
		if (isDeleteList.get(position)) {
			deleteButt.setVisibility(View.VISIBLE);
		} else {
			deleteButt.setVisibility(View.GONE);
		}
		// 删除楼宇
		deleteButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// position is captured when the row is built, so the dialog deletes the item at
				// that index.
				showDeleteDialog(position);
			}
		});
		return view;
	}

	private void deleteBuilding(final int position) {
		// 网络删除
		url = "https://server.example/ehome/appbuilding/delete.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The id is made a string by concatenation, so id 7 is sent as {"buildingId":"7"}.
			jsonObject.putOpt("buildingId", "" + buildingList.get(position).getBuildingId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 请求参数
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());

		// GET responses are kept in the HttpUtils cache for at most 2000 ms.
		http.configCurrentHttpCacheExpiry(2 * 1000l);
		// The request carries the cookies held in NetworkTool.cookieStore.
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(context, "请稍后", "正在删除");
				System.out.println("----------删除 楼房 url" + getRequestUrl());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed before parsing, so it also closes when the reply is not
				// valid JSON.
				dismissDialog();
				System.out.println("----------删除 楼房  " + responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A missing "scode" or "smsg" key throws JSONException, which is only printed.
					// Any code other than "-1" or "0" does nothing more.
					String scode = json.getString("scode");
					String msg = json.getString("smsg");

					if (scode.equals("-1")) {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					} else if (scode.equals("0")) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						try {
							// 数据库删除
							List<Building> dbBuildingList = db.findAll(Selector.from(Building.class).where(
									"buildingId", "=", buildingList.get(position).getBuildingId()));
							// Only the first matching database row is deleted. An empty result
							// skips the delete.
							if (dbBuildingList.size() > 0) {
								db.delete(dbBuildingList.get(0));
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
						// 界面更新
						buildingList.remove(position);
						notifyDataSetChanged();
						// Deleting the only building stores null. Otherwise the new first
						// building's id becomes the stored value.
						if (buildingList.size() > 0) {
							PreferencesUtils.putString(context, "buildingID", "" + buildingList.get(0).getBuildingId());
						} else {
							PreferencesUtils.putString(context, "buildingID", null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				System.out.println("failure...." + msg);
				Toast.makeText(context, "服务器连接异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 关闭Dialog
	private void dismissDialog() {
		// The null check covers the case where the dialog was never shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// 删除Dialog
	private void showDeleteDialog(final int position) {
		Dialog alertDialog = new AlertDialog.Builder(context).setMessage("您确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The network delete starts only on confirm. Cancel just closes the
						// dialog.
						deleteBuilding(position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
}
