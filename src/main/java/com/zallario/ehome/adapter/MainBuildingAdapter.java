/*
 * Feeds building names to the side-menu list, recycling rows through a ViewHolder so that each
 * row's TextView is looked up only once.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.Building;

import java.util.List;

//主界面侧滑菜单的楼房列表适配器
public class MainBuildingAdapter extends BaseAdapter {

	/**
	 * Held by reference: the caller refreshes the menu by changing this list and calling
	 * notifyDataSetChanged.
	 */
	private List<Building> buildingList;
	private Context context;

	public MainBuildingAdapter(List<Building> buildingList, Context context) {
		this.buildingList = buildingList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return buildingList.size();
	}

	@Override
	public Object getItem(int position) {
		return buildingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_main_building, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvw_item_building_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind overwrites the name, so a recycled row never keeps the previous building's
		// text.
		holder.name.setText(buildingList.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
