/*
 * Shows house configuration options as toggle buttons and records which ones are on. The static
 * map holds the selected options keyed by configure code, for other code to read. isCheckedList
 * holds each position's chosen state and stays null until that toggle first changes.
 * isDefaultCheckedList marks positions whose code is in defaultConfigList. A bind applies the
 * chosen state if there is one, otherwise the default.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zallario.ehome.R;
import com.zallario.ehome.model.HouseConfigureVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//编辑房间固定项
public class HouseConfigAdapter extends BaseAdapter{

	private List<HouseConfigureVo> mList;
	private List<String> defaultConfigList;
	//默认选中的配置
	private static List<Boolean> isDefaultCheckedList;
	//手动选择的配置
	private static List<Boolean> isCheckedList;

	private Context mContext;
	public static Map<String,HouseConfigureVo> map;
	/**
	 * Both state lists are rebuilt at mList's size here. Since they are static, a new adapter
	 * replaces them for every instance.
	 */
	public HouseConfigAdapter(Context pContext,List<HouseConfigureVo> pList,List<String> defaultConfigList) {
		this.mContext = pContext;
		this.mList = pList;
		this.defaultConfigList=defaultConfigList;
		map=new HashMap<String,HouseConfigureVo>();
		isDefaultCheckedList=new ArrayList<Boolean>();
		isCheckedList=new ArrayList<Boolean>();
		for (int i = 0; i < mList.size(); i++) {
			isDefaultCheckedList.add(false);
		}
		for (int i = 0; i < mList.size(); i++) {
			isCheckedList.add(null);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_electronic, null);
		final ToggleButton electrinic=(ToggleButton) view.findViewById(R.id.toggleButton);
		electrinic.setTextOff(mList.get(position).getConfigureName());
		electrinic.setTextOn(mList.get(position).getConfigureName());
		// The reset to unchecked runs before the listener is attached, so it fires no callback on
		// this new view.
		electrinic.setChecked(false);
		electrinic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					map.put(mList.get(position).getConfigureCode(), mList.get(position));
					isCheckedList.set(position, true);
				}else {
					map.remove(mList.get(position).getConfigureCode());
					isCheckedList.set(position, false);
				}
			}
		});
		
		// The default flag is recomputed on each bind, so it follows the current
		// defaultConfigList.
		if (defaultConfigList.contains(mList.get(position).getConfigureCode())) {
			isDefaultCheckedList.set(position, true);
		}else {
			isDefaultCheckedList.set(position, false);
		}
		// The listener is already attached, so applying a true state here puts the option into map
		// and records true in isCheckedList. For example, a default code shows as on and counts as
		// selected on first display, with no tap.
		if (isCheckedList.get(position)!=null) {
			electrinic.setChecked(isCheckedList.get(position));
		}else {
			electrinic.setChecked(isDefaultCheckedList.get(position));
		}
		return view;
	}

}
