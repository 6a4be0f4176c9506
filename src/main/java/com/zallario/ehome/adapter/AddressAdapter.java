/*
 * Binds receiving addresses to list rows that show the name, the phone and a one-line address.
 * Rows are recycled through a ViewHolder stored in each view's tag, so the findViewById lookups
 * run only when a row is first inflated.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.ReceivingAddressVo;

import java.util.List;

//收货地址列表适配器
public class AddressAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list by reference, so changes to it appear after notifyDataSetChanged.
	 */
	private List<ReceivingAddressVo> addressList;

	public AddressAdapter(Context context, List<ReceivingAddressVo> addressList) {
		this.context = context;
		this.addressList = addressList;
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids shift when items are removed or
		// inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_address_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvw_item_address_name);
			holder.phone = (TextView) convertView.findViewById(R.id.tvw_item_address_phone);
			holder.detail = (TextView) convertView.findViewById(R.id.tvw_item_address_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReceivingAddressVo address = addressList.get(position);
		holder.name.setText(address.getUserName());
		holder.phone.setText(address.getTelephone());
		// The parts are joined with single spaces; for example, city A, district B and address C
		// give "A B C".
		holder.detail.setText(address.getCityDisplay() + " " + address.getDistrictDisplay()
				+ " " + address.getReceivingAddress());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView phone;
		TextView detail;
	}
}
