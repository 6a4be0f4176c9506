/*
 * Shows region names in a Spinner. The closed view uses the platform's spinner item layout and the
 * open list uses its drop-down layout, and both go through bindText.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.model.RegionVo;

import java.util.List;

//省市区下拉框适配器
public class RegionSpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<RegionVo> regionList;

	public RegionSpinnerAdapter(Context context, List<RegionVo> regionList) {
		this.context = context;
		this.regionList = regionList;
	}

	@Override
	public int getCount() {
		return regionList.size();
	}

	@Override
	public Object getItem(int position) {
		return regionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindText(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindText(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bindText(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			// Inflated against parent without attaching it, so the platform layout gets the
			// parent's layout params. Both platform layouts have a TextView root, which the cast
			// below relies on.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		((TextView) convertView).setText(regionList.get(position).getRegionName());
		return convertView;
	}
}
