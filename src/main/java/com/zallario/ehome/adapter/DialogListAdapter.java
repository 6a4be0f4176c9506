/*
 * Adapts a plain list of strings to a pop-up chooser, one text row per string.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;

import java.util.List;

//弹出选择框的文字列表适配器
public class DialogListAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public DialogListAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_list, null);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}

}
