/*
 * Screen-wide popup, as tall as its content, that takes focus and closes on outside taps.
 */
package com.zallario.ehome.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zallario.ehome.utils.ScreenUtils;

/**
 * 底部弹出的选择窗口，内容由调用者传入；点击窗口外关闭
 */
public class SelectPoupWindow extends PopupWindow {

	public SelectPoupWindow(Activity context, View contentView) {
		super(contentView, ScreenUtils.getScreenWidth(context), LayoutParams.WRAP_CONTENT, true);
		// On older platform versions a popup only dismisses on outside taps if it has a
		// background, so one is set alongside setOutsideTouchable.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
	}

}
