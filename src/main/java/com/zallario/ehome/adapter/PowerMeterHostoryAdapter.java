/*
 * Lists a house's electricity reading history, one HousePowerRecordVo per row, showing the
 * reading, its date and a delete button unless the record's status is 1. A delete goes from the
 * button to a confirm dialog, then to a GET request that carries the record id as a JSON query
 * parameter along with the shared cookie store. A reply code of 0 removes the record from the list
 * and redraws it. One HttpUtils instance, made in the constructor, serves every request.
 */
package com.zallario.ehome.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HousePowerRecordVo;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电表抄表历史列表适配器
 * 
 */
public class PowerMeterHostoryAdapter extends BaseAdapter {
	private List<HousePowerRecordVo> powerHostoryList;
	/**
	 * An Activity is needed here because it is used to inflate rows, build dialogs and show
	 * toasts.
	 */
	private Activity context;
	private String url;
	/**
	 * A single client that is reused for every delete.
	 */
	private HttpUtils http;

	public PowerMeterHostoryAdapter(List<HousePowerRecordVo> powerHostoryList,
			Activity context) {
		this.powerHostoryList = powerHostoryList;
		this.context = context;
		http = new HttpUtils();
	}

	@Override
	public int getCount() {

		return powerHostoryList.size();
	}

	@Override
	public Object getItem(int position) {

		return powerHostoryList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hydroelectric_hostory_list, null);
			itemHolder = new ViewHolder();
			itemHolder.degreeText = (TextView) convertView
					.findViewById(R.id.tvw_item_hydroelectric_degree);

			itemHolder.dateText = (TextView) convertView
					.findViewById(R.id.tvw_item_hydroelectric_date);
			itemHolder.deleteButt = (ImageButton) convertView
					.findViewById(R.id.img_hydroelectric_delete);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}

		itemHolder.degreeText.setText(powerHostoryList.get(position)
				.getPowerScale());
		// 格式化日期
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");
		// The reading time must be a whole millisecond count in text; anything else throws
		// NumberFormatException while the row is bound.
		itemHolder
				.dateText
				.setText(formate.format(Long
						.parseLong(powerHostoryList.get(position)
								.getMeterReadingTime())));
		// The listener is replaced on each bind, so a recycled row deletes the record now at this
		// position.
		itemHolder.deleteButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDeleteDialog(position);
			}
		});
		// Both branches are needed: a recycled row may have hidden the button for an earlier
		// status-1 record.
		if(powerHostoryList.get(position).getStatus()==1){
			itemHolder.deleteButt.setVisibility(View.GONE);
		}else{
			itemHolder.deleteButt.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView degreeText;
		TextView dateText;
		ImageButton deleteButt;
	}

	/**
	 * 删除确认框
	 */
	private void showDeleteDialog(final int positon) {
		// Deletion starts only from the confirm button; cancel just closes the dialog. The record
		// is taken now, as a delete still waiting for its reply shifts the positions when it ends.
		final HousePowerRecordVo record = powerHostoryList.get(positon);
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setMessage("您确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteHistory(record);
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * 删除历史抄表记录
	 */
	private void deleteHistory(final HousePowerRecordVo record) {
		url = "https://server.example/appmeter/deletePower.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The id is sent as a string inside the JSON, so id 42 gives jsonParam
			// {"powerId":"42"}.
			jsonObject.putOpt("powerId", "" + record.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		http.configCurrentHttpCacheExpiry(2000);
			// Uses the cookie store held in NetworkTool, so this request carries the same cookies
			// as other requests that share it.
			http.configCookieStore(NetworkTool.cookieStore);//放入cookie
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The reply must be JSON with both scode and smsg; if either is
							// missing, a JSONException is caught and nothing is shown.
							JSONObject json = new JSONObject(
									responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// Only scode "0" removes the row, the record taken when the dialog
							// opened, wherever it now stands. "-1" shows the server's smsg; other
							// codes show nothing.
							if (scode.equals("-1")) {
								Toast.makeText(context, msg, Toast.LENGTH_LONG)
										.show();
							} else if (scode.equals("0")) {
								Toast.makeText(context, "删除成功",
										Toast.LENGTH_LONG).show();
								// Removes by object rather than by index, so deletes that finish
								// out of order still remove the right rows.
								powerHostoryList.remove(record);
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the list is left unchanged and only a generic network toast
						// is shown.
						System.out.println("failure...." + msg);
						Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}
