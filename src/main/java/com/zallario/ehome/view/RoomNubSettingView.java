/*
 * One room-count row per floor. The constructor seeds SettingRoomNubActivity.roomsMap for its
 * floor with the building's default room count, so floors nobody edits still have a count; later
 * edits overwrite that entry.
 */
package com.zallario.ehome.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.room.SettingRoomNubActivity;
import com.zallario.ehome.model.Building;

/**
 * 设置某一层的房间数：左边"N层"，右边房间数输入框。
 * 创建时按楼房的默认房间数放进 SettingRoomNubActivity.roomsMap，修改时更新该层。
 */
public class RoomNubSettingView extends LinearLayout {

	public RoomNubSettingView(Context context, AttributeSet attrs, Building building, final int floor) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_room_nub_setting, this, true);
		TextView floorText = (TextView) findViewById(R.id.tvw_room_nub_floor);
		EditText roomsEdt = (EditText) findViewById(R.id.edt_room_nub_rooms);

		floorText.setText(floor + "层");
		roomsEdt.setText(building.getRooms() + "");
		// Example from BuildingTest: a 2-floor building with 3 rooms starts with two entries of 3.
		// Typing 2 in the second row leaves 3 and 2, which the building list later shows as 5
		// rooms.
		SettingRoomNubActivity.roomsMap.put(floor, building.getRooms());

		roomsEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 空白按0间
				if (s.length() > 0) {
					// Keyed by floor, so editing a row replaces that floor's entry instead of
					// adding one.
					SettingRoomNubActivity.roomsMap.put(floor, Integer.parseInt(s.toString()));
				} else {
					SettingRoomNubActivity.roomsMap.put(floor, 0);
				}
			}
		});
	}

}
