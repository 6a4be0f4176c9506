/*
 * Binds a list of HouseModel rooms to list rows, one row per room in list order, and reuses
 * inflated rows through a ViewHolder kept in each row's tag. Each row shows the room code and the
 * size text. It also shows either the renter's name or a status text. A floor heading appears only
 * on the first row of each run of equal floors, so the list must already be grouped by floor for
 * each floor to get a single heading.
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
import com.zallario.ehome.model.HouseModel;

import java.util.List;

public class RoomListAdapter extends BaseAdapter {
	
	/**
	 * Kept as passed. getCount and getView read it on every call.
	 */
	private List<HouseModel> roomList;
	private Context context;
	
	
	public RoomListAdapter(List<HouseModel> roomList, Context context) {
		this.roomList = roomList;
		this.context = context;
	}

	

	@Override
	public int getCount() {
		return roomList.size();
	}

	@Override
	public Object getItem(int position) {
		return roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder itemHolder;
		// A new row is inflated and its views are looked up only when there is no recycled row.
		// Otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_room_list, null);
			itemHolder = new ViewHolder();
			
			itemHolder.topLayout = (LinearLayout) convertView.findViewById(R.id.linlayout_item_room_top);
			
			itemHolder.code = (TextView) convertView.findViewById(R.id.tvw_item_roomlist_code);//房间部分的木牌
			
			itemHolder.text_apart = (TextView) convertView.findViewById(R.id.text_item_room_apart);
			itemHolder.text_state = (TextView) convertView.findViewById(R.id.text_item_room_state);//人员状态的木牌
			
			itemHolder.apart = (TextView) convertView.findViewById(R.id.tvw_item_roomlist_apart);//房间状态下的面积
			itemHolder.state = (TextView) convertView.findViewById(R.id.tvw_item_roomlist_state);//房间状态下的  状态/住户姓名
			
			
			itemHolder.floor = (TextView) convertView.findViewById(R.id.tvw_floor);
			
			
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		
		// 楼层变化时显示楼层标题
		if (position == 0) {
			itemHolder.topLayout.setVisibility(View.VISIBLE);
			itemHolder.floor.setText(roomList.get(position).getFloor()+"楼");
		} else if (roomList.get(position).getFloor() != roomList.get(position-1).getFloor()) {
			itemHolder.topLayout.setVisibility(View.VISIBLE);
			itemHolder.floor.setText(roomList.get(position).getFloor()+"楼");
		} else {
			itemHolder.topLayout.setVisibility(View.GONE);
		}
		
		//设置 房间编号
		itemHolder.code.setText(roomList.get(position).getCode());
		
		//设置 房间面积
		itemHolder.apart.setText(roomList.get(position).getSizeDisplay());
		
		//设置 房间状态，如果是已出租，则显示住户姓名
		if (roomList.get(position).getStatus().equals("3")) {
			itemHolder.state.setText(roomList.get(position).getRenterName());
		} else {
			itemHolder.state.setText(roomList.get(position).getStatusDisplay());
		}

		return convertView;
	}
	
	/**
	 * Caches the views of one inflated row so findViewById runs once per row, not on every bind.
	 */
	class ViewHolder {
		LinearLayout topLayout;
		TextView code;
		TextView apart;
		TextView state;
		
		TextView floor;
		
		
		TextView text_apart;
		TextView text_state;
	}

}
