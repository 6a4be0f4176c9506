/*
 * Collects the water and power unit prices as text and passes both on to AddBuildingCustomerFee
 * under the two extra keys. Both fields must be non-empty before moving on, and the water field is
 * checked first. The action-bar back button and the hardware back key follow the same rule: when
 * both fields are empty they go straight to BuildingListActivity, and otherwise they ask for
 * confirmation first.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;

/**

 * @Description: 设置水费，电费
 */
public class AddWaterAndElectricityFee extends BaseActivity {
    private ActionBar actionbar;

    /**
     * Extra key under which the water price text is passed to the next screen.
     */
    public static final String INTENT_WATER_UNIT_PRICE  = "water_unit_price"; // 发给下个activity的数据标志
    /**
     * Extra key under which the power price text is passed to the next screen.
     */
    public static final String INTENT_POWER_UNIT_PRICE  = "power_unit_price"; // 发给下个activity的数据标志



    /**
     * Read as text and never parsed here, so whatever was typed, e.g. "3.5", is passed on
     * unchanged.
     */
    private EditText waterPriceUnit;
    private EditText powerPriceUnit;
    private Button nextButt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_addbuilding_two);
        // Registers this screen with the application object, which jumpToBuildingList later asks
        // to finishOther.
        SysApplication.getInstance().addActivity(AddWaterAndElectricityFee.this);
        // 设置ActionBar
        setActionBar();
        waterPriceUnit = (EditText)findViewById(R.id.edt_setwaterfee_fee);
        powerPriceUnit =  (EditText)findViewById(R.id.edt_setpowerfee_fee);
        nextButt = (Button)findViewById(R.id.butt_set_fee_next);
        nextButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 水电费单价
                String waterUnitPrice = waterPriceUnit.getText().toString();
                String powerUnitPrice = powerPriceUnit.getText().toString();

                // Checks the water field first, so when both fields are empty only the water
                // message appears.
                if (TextUtils.isEmpty(waterPriceUnit.getText())) {
                    Toast.makeText(getApplicationContext(), "水费单价不能为空" , Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(powerPriceUnit.getText())) {
                    Toast.makeText(getApplicationContext(), "电费单价不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 跳转到下一个页面
                    Intent intent = new Intent(getApplicationContext(), AddBuildingCustomerFee.class);
                    intent.putExtra(INTENT_WATER_UNIT_PRICE, waterUnitPrice);
                    intent.putExtra(INTENT_POWER_UNIT_PRICE, powerUnitPrice);
                    // This screen is not finished here, so going back from the next screen returns
                    // to it with the entered prices.
                    startActivity(intent);
                }

            }
        });
    }
    /**
     * 设置actionbar
     */
    private void setActionBar() {
        actionbar = getSupportActionBar();
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_wihtback, null);
        TextView titleTextView = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
        titleTextView.setText("确定房间数");
        LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);

        // back 回退
        bakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without asking only when both fields are empty, and any typed text in
                // either field brings up the confirm dialog.
                if (TextUtils.isEmpty(waterPriceUnit.getText()) && TextUtils.isEmpty(powerPriceUnit.getText())) {
                    jumpToBuildingList();
                }else{
                    //提示是否退出，该dialog
                    showBackDialog();
                }
            }
        });

        // 设置actionbar布局
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
    }
    
    
    
    
    /**
     * 返回提示dialog
     */
    private void showBackDialog() {
        // "是" leaves for the building list, and "否" runs no code, so the dialog just closes and
        // the input stays.
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("当前页面信息还未保存 是否退出？").setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                jumpToBuildingList();
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        alertDialog.show();
    }

    /**
     * 跳转页面
     */
    private void jumpToBuildingList() {
    	// finishOther is called on the application object before the list screen starts, and this
    	// screen finishes after it.
    	SysApplication.getInstance().finishOther();
        Intent intent = new Intent(getApplicationContext(), BuildingListActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same empty-fields rule as the action-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下了back键   onKeyDown()");
            // 输入框都为空则直接返回
            if (TextUtils.isEmpty(waterPriceUnit.getText()) && TextUtils.isEmpty(powerPriceUnit.getText())) {
                jumpToBuildingList();
            }else{
                //提示是否退出，该dialog
            	showBackDialog();
            }
            // Returning true consumes the key, so the default back behaviour does not also finish
            // this screen.
            return true;
        }
        // Any other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
