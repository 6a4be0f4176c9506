/*
 * List adapter that shows one row per HouseRentCostVo, pairing each custom fee's name with its
 * amount in yuan. The list is kept by reference, so getCount and getView read its current
 * contents, and it must not be null.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.HouseRentCostVo;

import java.util.List;

public class BillCustomerFeeAdapter extends BaseAdapter{
	
	private List<HouseRentCostVo> houseCustomerFeeList;
	private Context context;
	
	public BillCustomerFeeAdapter(List<HouseRentCostVo> houseCustomerFeeList, Context context){
		this.houseCustomerFeeList = houseCustomerFeeList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return houseCustomerFeeList.size();
	}

	@Override
	public Object getItem(int position) {
		return houseCustomerFeeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an id stays stable only while the list order does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so no row state carries over
		// between positions.
		View view = LayoutInflater.from(context).inflate(R.layout.item_bill_customer_fee, null);
		
		TextView customerFeeNameText = (TextView) view.findViewById(R.id.tvw_item_bill_customer_name);
		TextView customerFeeText = (TextView) view.findViewById(R.id.tvw_item_bill_customer_fee);
		
		customerFeeNameText.setText(houseCustomerFeeList.get(position).getCustomName());
		// The amount is shown as it is, with no rounding or padding; for example
		// 12.5 becomes "12.5元".
		customerFeeText.setText(houseCustomerFeeList.get(position).getCustomAmount() + "元");
		
		return view;
	}

}
