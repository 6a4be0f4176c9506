/*
 * Lists the water meter history records of one house, with the scale and the reading date in each
 * row. The delete button is hidden for records whose status is 1. A delete asks for confirmation,
 * then sends a GET request with the record id in a JSON query parameter, using the cookie store
 * from NetworkTool. On reply code "0" the record is removed from the list and the rows refresh.
 * The list and context can be replaced through setters, which do not refresh the rows themselves.
 */
package com.zallario.ehome.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.zallario.ehome.model.HouseWaterRecordVo;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterMeterHosotryAdapter extends BaseAdapter {

	private List<HouseWaterRecordVo> waterHostoryList;
	private Activity context;
	/**
	 * Set on each delete request.
	 */
	private String url;
	/**
	 * One HttpUtils per adapter, reused for every delete.
	 */
	private HttpUtils http;
	
	public WaterMeterHosotryAdapter(
			List<HouseWaterRecordVo> waterHostoryList,
			Activity context) {
		this.waterHostoryList = waterHostoryList;
		this.context = context;
		http = new HttpUtils();
	}

	
	public List<HouseWaterRecordVo> getWaterHostoryList() {
		return waterHostoryList;
	}

	/**
	 * Only swaps the reference. The caller must call notifyDataSetChanged for the rows to change.
	 */
	public void setWaterHostoryList(
			List<HouseWaterRecordVo> waterHostoryList) {
		this.waterHostoryList = waterHostoryList;
	}


	public Context getContext() {
		return context;
	}



	public void setContext(Activity context) {
		this.context = context;
	}



	@Override
	public int getCount() {
		return waterHostoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return waterHostoryList.get(position);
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

			itemHolder.degreeText = (TextView) convertView.findViewById(R.id.tvw_item_hydroelectric_degree);
			itemHolder.dateText = (TextView) convertView.findViewById(R.id.tvw_item_hydroelectric_date);
			itemHolder.deleteButt = (ImageButton) convertView.findViewById(R.id.img_hydroelectric_delete);
			
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
	
		itemHolder.degreeText.setText(waterHostoryList.get(position).getWaterScale());
		// The reading time must be epoch milliseconds as text. Long.parseLong throws for anything
		// else, including null.
		itemHolder.dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(waterHostoryList.get(position).getMeterReadingTime())));
		itemHolder.deleteButt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog(position);
				
			}
		});
		// Visibility is set in both branches because rows are recycled. Status 1 records cannot be
		// deleted from here.
		if (waterHostoryList.get(position).getStatus() == 1) {
			itemHolder.deleteButt.setVisibility(View.GONE);
		} else {
			itemHolder.deleteButt.setVisibility(View.VISIBLE);
		}
			
		return convertView;
	}
	
	class ViewHolder {
		
		TextView degreeText,dateText;
		ImageButton deleteButt;
		
	}
	
	private void showDeleteDialog(final int position) {
		// The record is taken now, as a delete still waiting for its reply shifts the positions when it ends.
		final HouseWaterRecordVo record = waterHostoryList.get(position);
		 Dialog alertDialog = new AlertDialog.Builder(context).
         setMessage("您确定要删除吗？").  
         setPositiveButton("确定", new DialogInterface.OnClickListener() {  
             @Override  
             public void onClick(DialogInterface dialog, int which) {  
            	 deleteHistory(record);
             }  
         }).  
         setNegativeButton("取消", new DialogInterface.OnClickListener() {  
             @Override  
             public void onClick(DialogInterface dialog, int which) {  
             }  
         }).  
         create();  
		 alertDialog.show();
	}
	

	//删除历史记录
	private void deleteHistory(final HouseWaterRecordVo record) {
		url = "https://server.example/ehome/appmeter/deleteWater.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The id goes into the JSON as a string, for example {"waterId":"42"}.
			jsonObject.putOpt("waterId", record.getId()+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The request carries format=json plus jsonParam holding the JSON text.
		params.addQueryStringParameter("format", "json");
		params.addQueryStringParameter("jsonParam", jsonObject.toString());
		
		// GET responses from this HttpUtils are cached for 2000 ms.
		http.configCurrentHttpCacheExpiry(1000 * 2);  //2秒缓存
		// The shared cookie store is attached so the request carries the cookies held there.
		http.configCookieStore(NetworkTool.cookieStore);
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						System.out.println("-------------成功---" + responseInfo.result);
					
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// scode -1 shows the server's smsg. Code 0 removes the record taken
							// when the button was tapped, wherever it now stands. Any other code does
							// nothing. A missing scode or smsg ends in a printed JSONException
							// with no toast.
							if (scode.equals("-1")) {
								Toast.makeText(context, msg, Toast.LENGTH_LONG)
								.show();
							} else if (scode.equals("0")) {
								Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
								// The record is removed by object rather than by index, so this
								// still works if earlier deletes have shifted positions.
								waterHostoryList.remove(record);
								notifyDataSetChanged();
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the message is printed and a toast is shown. The
						// list is left unchanged.
						System.out.println("failure...." + msg);
						Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT)
								.show();
					}
					
				});
		
	}
	
}
