/*
 * List adapter for electricity charges that reuses the water-fee row layout and overwrites its
 * label with the electricity text. Each row shows the amount in yuan, the usage computed from the
 * current and previous meter readings, and the reading date.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.HouseRentPowerVo;
import com.zallario.ehome.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class BillPowerFeeAdapter extends BaseAdapter{
	
	private List<HouseRentPowerVo> housePowerFeeList;
	private Context context;
	
	public BillPowerFeeAdapter(List<HouseRentPowerVo> housePowerFeeList, Context context){
		this.housePowerFeeList = housePowerFeeList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return housePowerFeeList.size();
	}

	@Override
	public Object getItem(int position) {
		return housePowerFeeList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Returns the position it receives, as the other bill adapters do.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Shares item_bill_water_fee with BillWaterFeeAdapter, so changes to that layout affect
		// both lists.
		View view = LayoutInflater.from(context).inflate(R.layout.item_bill_water_fee, null);
		
		TextView text = (TextView) view.findViewById(R.id.text_item_bill_water);
		TextView powerText = (TextView) view.findViewById(R.id.tvw_item_bill_water);
		TextView powerUsedText = (TextView) view.findViewById(R.id.tvw_item_bill_water_used);
		TextView dateText = (TextView) view.findViewById(R.id.tvw_item_bill_water_date); 
		
		text.setText("电费");
		powerText.setText(housePowerFeeList.get(position).getPowerAmount() + "元");
		// Readings are numeric strings. A non-numeric value makes parseDouble throw
		// NumberFormatException, and a null makes it throw NullPointerException. For example, a
		// scale of "120.5" and a last scale of "100" give 20.5, shown as "20.5(120.5-100)" with
		// the raw strings in brackets.
		Double powerUsed = Double.parseDouble(housePowerFeeList.get(position).getPowerScale()) - Double.parseDouble(housePowerFeeList.get(position).getPowerLastScale());
		powerUsedText.setText(powerUsed + "(" +housePowerFeeList.get(position).getPowerScale() + "-" + housePowerFeeList.get(position).getPowerLastScale() + ")");
		// The date is formatted with the default locale and time zone, then passed through
		// StringUtil.toDBC before display.
		dateText.setText(StringUtil.toDBC(new SimpleDateFormat("yyyy-MM-dd")
				.format(housePowerFeeList.get(position).getMeterReadingTime())));
		
		return view;
	}

}
