/*
 * List adapter that renders each HouseRentVo as a single row showing its creation date as a
 * four-digit year, month and day joined by hyphens. Every method indexes the list passed to the
 * constructor.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.HouseRentVo;

import java.text.SimpleDateFormat;
import java.util.List;

public class BillHistoryAdapter extends BaseAdapter{

	private List<HouseRentVo> houseRentList;
	private Context context;
	
	public BillHistoryAdapter(List<HouseRentVo> houseRentList, Context context){
		this.houseRentList = houseRentList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return houseRentList.size();
	}

	@Override
	public Object getItem(int position) {
		return houseRentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_bill_history_list, null);
		
		TextView dateText = (TextView) view.findViewById(R.id.tvw_bill_history_date);
		
		// A new SimpleDateFormat per row uses the device's default locale and time zone, and these
		// decide which day is shown.
		dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(houseRentList.get(position).getCreateDate()));
		
		return view;
	}

}
