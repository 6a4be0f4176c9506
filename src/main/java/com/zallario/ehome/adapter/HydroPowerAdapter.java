/*
 * Lists rental rooms under floor headers, showing the room code, renter name and last
 * rent-collection date. A header appears on the first row and on any row whose floor differs from
 * the previous row's floor. The list must therefore be ordered by floor for each floor to get one
 * header. Row views are recycled through a ViewHolder kept in the tag.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.RentModel;

import java.text.SimpleDateFormat;
import java.util.List;

//电控房间列表适配器
public class HydroPowerAdapter extends BaseAdapter{
	
	List<RentModel> rentModelList;
	private  Context context;
	
	public HydroPowerAdapter(List<RentModel> rentModelList,Context context) {
		this.rentModelList = rentModelList;
		this.context=context;
	}

	@Override
	public int getCount() {
		return rentModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return rentModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;

		// The views are looked up once per inflated row. Every bind then sets the header
		// visibility explicitly, so a recycled row never keeps a stale header.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_room_charge_list, null);
			itemHolder = new ViewHolder();
			itemHolder.topLayout=(LinearLayout)convertView.findViewById(R.id.linlayout_item_room_top);
			itemHolder.code=(TextView)convertView.findViewById(R.id.tvw_item_roomlist_code);
			itemHolder.tanant=(TextView)convertView.findViewById(R.id.tvw_item_roomlist_apart);
			itemHolder.lastChargeDate=(TextView)convertView.findViewById(R.id.tvw_item_roomlist_state);
			itemHolder.floor=(TextView)convertView.findViewById(R.id.tvw_floor);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}

		// For example, floors 1, 1, 2 give headers on rows 0 and 2, reading "1楼" and "2楼", and
		// hide the header on row 1.
		if (position==0) {
			itemHolder.topLayout.setVisibility(View.VISIBLE);
			itemHolder.floor.setText(rentModelList.get(position).getFloor()+"楼");
		}else {
			if (rentModelList.get(position).getFloor()!=rentModelList.get(position-1).getFloor()) {
				itemHolder.topLayout.setVisibility(View.VISIBLE);
				itemHolder.floor.setText(rentModelList.get(position).getFloor()+"楼");
			}else {
				itemHolder.topLayout.setVisibility(View.GONE);
			}
		}
		itemHolder.code.setText(rentModelList.get(position).getCode());
		itemHolder.tanant.setText(rentModelList.get(position).getRenterName());
		// A room with no last rent time shows "未收租" instead of a date. Otherwise the date is
		// formatted as yyyy-MM-dd in the default time zone.
		if (rentModelList.get(position).getLastRentTime()!=null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			itemHolder.lastChargeDate.setText(simpleDateFormat.format(rentModelList.get(position).getLastRentTime()));
		}else {
			itemHolder.lastChargeDate.setText("未收租");
		}
		return convertView;
	}
	/**
	 * getView fills floor, code, tanant, lastChargeDate and topLayout.
	 */
	class ViewHolder {
		TextView floor;
		TextView code;
		TextView tanant;
		TextView lastChargeDate;
		TextView text_state;
		TextView text_apart;
		LinearLayout topLayout;
	}
}
