/*
 * Lists custom fee entries as read-only rows: the name followed by a colon, then the amount
 * followed by "元".
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.CustomerFee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//自定款项
public class CustomerFeeAdapter extends BaseAdapter {

	private Context context;
	private List<CustomerFee> feeList;
	/**
	 * This map is static, and each constructor call replaces it with a new empty HashMap. All
	 * instances therefore share the map made by the newest adapter.
	 */
	public static Map<String,String> map;
	private int index;
	public CustomerFeeAdapter(List<CustomerFee> feeList, Context context) {
		this.feeList = feeList;
		this.context = context;
		map=new HashMap<String,String>();
	}

	@Override
	public int getCount() {
		return feeList.size();
	}

	@Override
	public Object getItem(int position) {
		return feeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is never reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_room_fee_list, null);
		TextView feeNameText=(TextView)view.findViewById(R.id.text_item_fee_name);
		TextView feeText=(TextView)view.findViewById(R.id.edt_item_fee);
		feeNameText.setText(feeList.get(position).getCustomName()+":");
		// For example, an amount of 300 displays as "300元".
		feeText.setText(feeList.get(position).getCustomAmount()+"元");
		return view;
	}
}
