/*
 * Collects a building name, a floor count and a room count, checks them, and passes them as a
 * Building to SettingRoomNubActivity. Until the next button has been tapped once, both the
 * action-bar back and the hardware back key ask for confirmation through showBackDialog. After
 * that tap, both close the page directly.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.model.Building;

public class AddBuildingActivity extends BaseActivity {
	
	private ProgressDialog mProgressDialog;
	private Button nextButt; //下一步按钮
	private ActionBar actionbar;
	private HttpUtils http;
	private Gson gson;
	private String url;
	
	private EditText nameEdt; //楼栋名称
	private EditText floorsEdt; //楼层
	private EditText roomsEdt; //房间
	private String buildingName;
	private String floors;
	private String rooms;
	
	/**
	 * Set to true on any tap of the next button, even when validation then fails; from then on
	 * back leaves without confirmation.
	 */
	private boolean isClickedSaveButt; //是否点击了保存按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_building_two);
		SysApplication.getInstance().addActivity(this);
		setActionBar();
		initVar();
		initView();
		
	}

	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
	}
	private void initView() {
		nameEdt = (EditText)findViewById(R.id.edt_addbuild_name);
		floorsEdt = (EditText)findViewById(R.id.edt_addbuild_floor);
		roomsEdt = (EditText)findViewById(R.id.edt_addbuild_rooms);
		nextButt = (Button)findViewById(R.id.butt_add_building_next);
		nextButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClickedSaveButt = true;
				buildingName = nameEdt.getText().toString();
				// The floor and room counts are trimmed before parsing. The name is kept as typed
				// and is trimmed only for the blank check.
				floors = floorsEdt.getText().toString().trim();
				rooms = roomsEdt.getText().toString().trim();
				// A field that holds only spaces counts as empty.
				if(buildingName.trim().length()==0 || floors.trim().length()==0 || rooms.trim().length()==0){
					Toast.makeText(AddBuildingActivity.this, "信息输入不完整，不能添加", Toast.LENGTH_SHORT).show();
				}else {
					// The checks run in order and only the first that fails shows its toast; e.g.
					// floors "31" with rooms "0" reports only the floor limit.
					if(Integer.parseInt(floors)>30){
						Toast.makeText(AddBuildingActivity.this, "楼层数不能大于30", Toast.LENGTH_SHORT).show();
					}else if(Integer.parseInt(rooms)>50){
						Toast.makeText(AddBuildingActivity.this, "房间数不能大于50", Toast.LENGTH_SHORT).show();
					}else if(Integer.parseInt(floors)==0){
						Toast.makeText(AddBuildingActivity.this, "楼层数不能等于0", Toast.LENGTH_SHORT).show();
					}else if(Integer.parseInt(rooms)==0){
						Toast.makeText(AddBuildingActivity.this, "房间数不能等于0", Toast.LENGTH_SHORT).show();
					}else {
						Building building = new Building();
						building.setFloor(Integer.parseInt(floors));
						building.setRooms(Integer.parseInt(rooms));
						building.setName(buildingName);
						
						// The Building goes to SettingRoomNubActivity as a Serializable under the
						// key "building". This page stays on the back stack.
						Intent intent = new Intent(getApplicationContext(), SettingRoomNubActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("building", building);
						intent.putExtras(mBundle);
						startActivity(intent);
						
					}
				}
				
			}
		});
		
	}
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_addbuilding,null);
    	LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as onKeyDown, so the action-bar back and the hardware back behave the
				// same way.
				if(!isClickedSaveButt){ //没点击保存按钮
					showBackDialog();
				}else {
					finish();
				}
			}
		});
    	actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	actionbar.setCustomView(actionbarLayout);
	}
	private void showBackDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this).  
                setMessage("确定要返回吗？").  
                setPositiveButton("确定", new DialogInterface.OnClickListener() {   
                    // Only the positive button finishes the page; the negative button just closes
                    // the dialog.
                    public void onClick(DialogInterface dialog, int which) {   
                    	finish();
                    }   
                }).  
                setNegativeButton("取消", new DialogInterface.OnClickListener() {   
                    public void onClick(DialogInterface dialog, int which) {   
                    }   
                }).  
                create();   
        alertDialog.show();  
	}
	  @Override  
		public boolean onKeyDown(int keyCode, KeyEvent event) {  
			
			// Every other key goes to the default handling below.
			if (keyCode == KeyEvent.KEYCODE_BACK ) {  
			    System.out.println("按下了back键   onKeyDown()");
			    if(!isClickedSaveButt){
			    	showBackDialog();
			    }else {
			    	finish();
			    }
			    // 已自行处理返回键，避免默认行为直接关闭页面
			    return true;
			}
		    return super.onKeyDown(keyCode, event);  
		}  
	
}
