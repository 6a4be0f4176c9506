/*
 * Fills a grid with one cell per entry, showing icons[i] as the image and names[i] as the text.
 * The count comes from names, so icons needs at least as many entries. getView inflates
 * item_room_grid only when no recycled view is offered, keeps the found views in a ViewHolder
 * stored as the view's tag, and reuses that holder on later calls.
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

//房间首页功能格子适配器：图标加名称
public class RoomGridAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	private int[] icons;

	public RoomGridAdapter(Context context, String[] names, int[] icons) {
		this.context = context;
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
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
					R.layout.item_room_grid, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img_item_room_grid);
			holder.name = (TextView) convertView.findViewById(R.id.tvw_item_room_grid_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every call, not only after inflating, because a recycled view
		// still shows the previous position's icon and name.
		holder.icon.setImageResource(icons[position]);
		holder.name.setText(names[position]);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
