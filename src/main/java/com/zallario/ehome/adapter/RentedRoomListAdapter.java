/*
 * Lists rented rooms, one CheckOutModel per row, with room code, renter name and last rent date. A
 * floor header is shown above a row whose floor differs from the row before it. Grouping relies on
 * the list being ordered so that rooms on the same floor are adjacent; otherwise a floor's header
 * appears more than once.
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
import com.zallario.ehome.model.CheckOutModel;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 已出租房间列表适配器
 *
 */
public class RentedRoomListAdapter extends BaseAdapter{
	private List<CheckOutModel> rentedRoomList;
	private Context context;

	public RentedRoomListAdapter(List<CheckOutModel> rentedRoomList,Context context) {
		this.rentedRoomList=rentedRoomList;
		this.context=context;
	}

	@Override
	public int getCount() {
		return rentedRoomList.size();
	}
	@Override
	public Object getItem(int position) {
		return rentedRoomList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts when items are inserted or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  itemHolder;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_checkout_list, null);
			itemHolder=new ViewHolder();
			itemHolder.topLayout = (LinearLayout) convertView.findViewById(R.id.linlayout_item_room_top);
			itemHolder.code=(TextView) convertView.findViewById(R.id.tvw_item_checkout_code);
			itemHolder.tanant=(TextView) convertView.findViewById(R.id.tvw_item_checkout_tanant);
			itemHolder.lastRentedDate=(TextView) convertView.findViewById(R.id.tvw_item_checkout_lastrentdate);
			itemHolder.text_tanant=(TextView) convertView.findViewById(R.id.text_item_room_tanant);
			itemHolder.text_lasttime=(TextView) convertView.findViewById(R.id.text_item_room_lastrent);
			itemHolder.floor=(TextView) convertView.findViewById(R.id.tvw_checkout_floor);
			convertView.setTag(itemHolder);
		}else{
			itemHolder=(ViewHolder) convertView.getTag();
		}

		if (position == 0) { //第一个按楼层分组时，都需要加载GroupName
			itemHolder.topLayout.setVisibility(View.VISIBLE);
			// A floor of 3 shows as 3楼.
			itemHolder.floor.setText(rentedRoomList.get(position).getFloor()+"楼");
		} else {
			// With floors 1, 1, 2 in order, headers appear on rows 0 and 2 only.
			if (rentedRoomList.get(position).getFloor() != rentedRoomList.get(position - 1).getFloor()) {//楼层与上一项不同时显示分组头
				itemHolder.topLayout.setVisibility(View.VISIBLE);
				itemHolder.floor.setText(rentedRoomList.get(position).getFloor()+"楼");
			} else {
				// Hiding is needed because a recycled row may have shown a header for its earlier
				// position.
				itemHolder.topLayout.setVisibility(View.GONE);
			}
		}

		itemHolder.code.setText(rentedRoomList.get(position).getCode());
		itemHolder.tanant.setText(rentedRoomList.get(position).getRenterName());
		// A null date sets empty text, which also clears a date left on a recycled row.
		if(rentedRoomList.get(position).getLastTimeRent()!=null)
		{
			// Formatted as yyyy-MM-dd with a new formatter on each bind.
			SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");	
			String date =formate.format(rentedRoomList.get(position).getLastTimeRent());
			itemHolder.lastRentedDate.setText(date);
		}else{
			itemHolder.lastRentedDate.setText("");
		}
		return convertView;
	}

	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	class ViewHolder
	{
		LinearLayout topLayout;
		TextView code;
		TextView floor;
		TextView tanant;
		TextView lastRentedDate;
		TextView text_tanant;
		TextView text_lasttime;
	}
}
