/*
 * Shows contract records as list rows with house code, tenant name and phone. Recycled rows are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.HouseContractVo;

import java.util.List;

//合同列表适配器
public class ContactAdapter extends BaseAdapter{
	
	private List<HouseContractVo> contractList;
	private Context context;
 	
	public ContactAdapter(List<HouseContractVo> contractList,Context context) {
		this.contractList=contractList;
		this.context=context;
	}

	@Override
	public int getCount() {
		return contractList.size();
	}

	@Override
	public Object getItem(int position) {
		return contractList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;

		// The TextViews are looked up only when a row is first inflated. A recycled view reuses
		// the holder from its tag, so it must come from this adapter's layout.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_contact_list, null);
			itemHolder = new ViewHolder();
			itemHolder.code=(TextView)convertView.findViewById(R.id.tvw_item_contact_code);
			itemHolder.tanant=(TextView)convertView.findViewById(R.id.tvw_item_contact_tanant);
			itemHolder.phone=(TextView)convertView.findViewById(R.id.tvw_item_contact_phone);
			
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		
		// All three texts are set on every bind, so nothing from a recycled row's earlier position
		// stays visible.
		itemHolder.code.setText(contractList.get(position).getHouseCode());
		itemHolder.tanant.setText(contractList.get(position).getName());
		itemHolder.phone.setText(contractList.get(position).getPhone());
		return convertView;
	}
	/**
	 * Holds the looked-up row views; getView fills only code, tanant and phone.
	 */
	class ViewHolder {
		TextView floor;
		TextView code;
		TextView tanant;
		TextView phone;
		ImageView phoneImg;
		ImageView messageImg;
	}
}
