/*
 * List adapter for water charges. Each HouseRentWaterVo becomes a row with the amount in yuan, the
 * usage from the two meter readings and the reading date. Unlike the electricity adapter, it
 * leaves the row's label view as inflated.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.HouseRentWaterVo;
import com.zallario.ehome.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class BillWaterFeeAdapter extends BaseAdapter{
	
	private List<HouseRentWaterVo> houseWaterFeeList;
	private Context context;
	
	public BillWaterFeeAdapter(List<HouseRentWaterVo> houseWaterFeeList, Context context){
		this.houseWaterFeeList = houseWaterFeeList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return houseWaterFeeList.size();
	}

	@Override
	public Object getItem(int position) {
		return houseWaterFeeList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Returns the position it receives, so ids follow list order.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_bill_water_fee, null);
		
		TextView waterText = (TextView) view.findViewById(R.id.tvw_item_bill_water);
		TextView waterUsedText = (TextView) view.findViewById(R.id.tvw_item_bill_water_used);
		TextView dateText = (TextView) view.findViewById(R.id.tvw_item_bill_water_date);
		
		waterText.setText(houseWaterFeeList.get(position).getWaterAmount() + "元");
		// parseDouble throws on a null or non-numeric reading. For example, "35" and "30" give
		// 5.0. Double.toString adds ".0" to whole numbers, while the brackets repeat the raw
		// strings, giving "5.0(35-30)".
		Double waterUsed = Double.parseDouble(houseWaterFeeList.get(position).getWaterScale()) - Double.parseDouble(houseWaterFeeList.get(position).getWaterLastScale());
		waterUsedText.setText(waterUsed + "(" +houseWaterFeeList.get(position).getWaterScale() + "-" + houseWaterFeeList.get(position).getWaterLastScale() + ")");
		// The date uses the default locale and time zone, then goes through StringUtil.toDBC.
		dateText.setText(StringUtil.toDBC(new SimpleDateFormat("yyyy-MM-dd")
				.format(houseWaterFeeList.get(position).getMeterReadingTime())));
		
		return view;
	}

}
