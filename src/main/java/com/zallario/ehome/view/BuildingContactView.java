/*
 * One editable phone row for a building contact. The constructor registers the contact object in
 * BuildingInfoActivity.contactMap under its id, then edits that same object as the user types.
 * Whatever reads the map later sees the current phone with no copy-back step.
 */
package com.zallario.ehome.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.room.BuildingInfoActivity;
import com.zallario.ehome.model.BuildingContactVo;

/**
 * 楼房联系电话的一行。
 * 创建时把联系人放进 BuildingInfoActivity.contactMap，输入电话时更新该联系人的电话。
 */
public class BuildingContactView extends LinearLayout {

	public BuildingContactView(Context context, AttributeSet attrs, final BuildingContactVo vo) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_building_contact, this, true);
		EditText phoneEdt = (EditText) findViewById(R.id.tvw_building_edit_phone);

		if (vo.getContactPhone() != null) {
			phoneEdt.setText(vo.getContactPhone());
		}
		// A second row built for an object with the same id replaces the earlier map entry.
		BuildingInfoActivity.contactMap.put(vo.getId(), vo);

		// The listener is added after the initial setText, so filling in an existing phone does
		// not run afterTextChanged.
		phoneEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 空白的电话不提交
				if (s.length() > 0) {
					vo.setContactPhone(s.toString());
				} else {
					vo.setContactPhone(null);
				}
			}
		});
	}

}
