/*
 * Builds a list-picker popup from the stored items. Callers call setItems, then getSelectPoup. A
 * tap records the row position and runs the caller's listener, which reads getCurrentPosition and
 * decides when to dismiss.
 */
package com.zallario.ehome.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zallario.ehome.R;
import com.zallario.ehome.adapter.DialogListAdapter;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.List;

/**
 * 列表选择弹窗：选中一项后记下位置并通知调用者，由调用者关闭和显示弹窗
 */
public class PoupWindowUtil {

	private List<String> items;
	private int currentPosition;

	public void setItems(List<String> items) {
		this.items = items;
		// Resets to 0, so before any tap getCurrentPosition reports the first row.
		currentPosition = 0;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public PopupWindow getSelectPoup(Activity context, final View.OnClickListener listener) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.view_dialog_select_build, null);
		ListView listView = (ListView) menuView.findViewById(R.id.ls_change_building);
		Button cancelButt = (Button) menuView.findViewById(R.id.butt_select_cancel);
		final PopupWindow popupWindow = new SelectPoupWindow(context, menuView);

		// The adapter receives the current list object, so a later setItems call affects only
		// popups built afterwards.
		listView.setAdapter(new DialogListAdapter(items, context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentPosition = position;
				// The listener gets the tapped row view, not the position; it reads the position
				// from getCurrentPosition, which was updated just before this call.
				listener.onClick(view);
			}
		});
		cancelButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

}
