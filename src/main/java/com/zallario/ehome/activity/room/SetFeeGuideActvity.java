/*
 * Shown after a building is created, this screen offers one way forward and one way back. Its
 * button opens AddWaterAndElectricityFee, while the title-bar back area and the hardware back key
 * both open BuildingListActivity. Every exit calls finish(), so this page never stays on the back
 * stack.
 */
package com.zallario.ehome.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;

/**
 * @ClassName: SetFeeGuideActvity
 * @Description: 建楼成功后 马上设置水电费提示页
 */
public class SetFeeGuideActvity extends BaseActivity {
	
	private ActionBar actionbar;

	private Button setFeeButt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setroomnub_finish);
		SysApplication.getInstance().addActivity(this);
		setActionBar();
		
		setFeeButt = (Button)findViewById(R.id.butt_set_fee_next);
		// Finishing right after starting the fee screen means pressing back there does not return
		// to this guide.
		setFeeButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),AddWaterAndElectricityFee.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void setActionBar() {
		actionbar = getSupportActionBar();
		// The custom layout takes over the title bar, and DISPLAY_SHOW_CUSTOM below makes only
		// this layout show.
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_wihtback, null);
		TextView title = (TextView)actionbarLayout.findViewById(R.id.tvw_title);
		title.setText("建楼成功");
		LinearLayout bakeLayout = (LinearLayout)actionbarLayout.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToBuildingList();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
	
	private void jumpToBuildingList() {
		Intent intent = new Intent(getApplicationContext(),BuildingListActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and every key, back included, still reaches the
		// superclass handler afterwards.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			jumpToBuildingList();
		}
		return super.onKeyDown(keyCode, event);
	}


}
