/*
 * Grid adapter that shows each building configuration as a toggle and records the checked ones in
 * the static map, keyed by configure code. The constructor replaces map with an empty one, so each
 * new adapter starts a fresh selection that other classes can read statically. Codes in
 * selectedConfigList start checked, and isEnableList, matched by position, decides which toggles
 * the user can change.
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
import com.zallario.ehome.model.BuildingConfigureVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildingConfigAdapter extends BaseAdapter {
	private Context mContext;
	private List<BuildingConfigureVo> allConfigList;
	private List<String> selectedConfigList;
	/**
	 * Shared by all instances, so only the most recently built adapter's selections are kept.
	 * Configs sharing a code collapse into one entry.
	 */
	public static Map<String,BuildingConfigureVo> map;
	
	private List<Boolean> isEnableList;
	
	public BuildingConfigAdapter(Context pContext,List<BuildingConfigureVo> allConfigList,List<String> selectedConfigList,List<Boolean> isEnableList) {
		mContext = pContext;
		this.allConfigList = allConfigList;
		this.selectedConfigList = selectedConfigList;
		map = new HashMap<String,BuildingConfigureVo>();
		
		this.isEnableList = isEnableList;
	}

	@Override
	public int getCount() {
		return allConfigList.size();
	}

	@Override
	public Object getItem(int position) {
		return allConfigList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_grid_electronic, null);
		ToggleButton electrinic = (ToggleButton) view.findViewById(R.id.toggleButton);
		electrinic.setTextOff(allConfigList.get(position).getConfigureName());
		electrinic.setTextOn(allConfigList.get(position).getConfigureName());
		// Set while no listener is attached, so it changes no map entry.
		electrinic.setChecked(false);
		
		electrinic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					map.put(allConfigList.get(position).getConfigureCode(), allConfigList.get(position));
				}else {
					map.remove(allConfigList.get(position).getConfigureCode());
				}
			}
		});
		
		// The listener is attached before this preset, so setChecked(true) for a selected code
		// fires it and puts the config into map. Without that order, preselected configs would be
		// missing from map. Rows are rebuilt on each draw, so a selected code is put back whenever
		// its row is shown again.
		if(selectedConfigList.contains((allConfigList.get(position).getConfigureCode()))){
			electrinic.setChecked(true);
		}else {
			electrinic.setChecked(false);
		}
		
		// isEnableList needs an entry for every position. A disabled toggle still shows, and
		// records in map, its preset state.
		if(isEnableList.get(position)){
			electrinic.setEnabled(true);
		} else {
			electrinic.setEnabled(false);
		}
		
		return view;
	}

}
