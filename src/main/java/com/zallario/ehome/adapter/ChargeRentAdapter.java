/*
 * Lists rented rooms with code, tenant name and last rent date, grouped under floor headers. Rows
 * are recycled through a ViewHolder kept in each view's tag. A header appears on the first row and
 * wherever a row's floor differs from the row before it, so each floor gets a single header only
 * when the list is ordered by floor.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.RentModel;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 小区租赁
 * 
 * 
 */
public class ChargeRentAdapter extends BaseAdapter {

	List<RentModel> rentModelList;
	private Context context;

	public ChargeRentAdapter(List<RentModel> rentModelList, Context context) {
		this.rentModelList = rentModelList;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		// A new view is inflated only when there is none to reuse; its four text views are found
		// once and cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_room_list, null);
			itemHolder = new ViewHolder();

			itemHolder.code = (TextView) convertView.findViewById(R.id.tvw_item_roomlist_code);
			itemHolder.tanant = (TextView) convertView.findViewById(R.id.tvw_item_roomlist_apart);
			itemHolder.state = (TextView) convertView.findViewById(R.id.tvw_item_roomlist_state);
			itemHolder.floor = (TextView) convertView.findViewById(R.id.tvw_floor);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		// 楼层变化时显示楼层标题
		if (position == 0) {
			itemHolder.floor.setVisibility(View.VISIBLE);
			itemHolder.floor.setText(rentModelList.get(position).getFloor() + "楼");
		} else {
			if (rentModelList.get(position).getFloor() != rentModelList.get(position - 1).getFloor()) {
				itemHolder.floor.setVisibility(View.VISIBLE);
				itemHolder.floor.setText(rentModelList.get(position).getFloor() + "楼");
			} else {
				// A recycled view may still show a header, so it is hidden here.
				itemHolder.floor.setVisibility(View.GONE);
			}
		}
		itemHolder.code.setText(rentModelList.get(position).getCode());
		itemHolder.tanant.setText(rentModelList.get(position).getRenterName());
		// The last rent time fills the state field as yyyy-MM-dd.
		itemHolder.state.setText(new SimpleDateFormat("yyyy-MM-dd").format(rentModelList.get(position)
				.getLastRentTime()));
		return convertView;
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView code; // 编号
		TextView tanant; // 租客信息
		TextView state; // 最近租赁日期
		TextView floor; // 楼
	}
}
