/*
 * Shows a two-tab screen that swaps a water-reading fragment and a power-reading fragment in one
 * content frame, under a custom action bar that shows the current building's name. onCreate reads
 * the saved building id from preferences and looks up that building's name in the local database
 * before the action bar is built, so the title can show it. It also fetches the fragment manager
 * before the first setChioceItem(0) call, which needs it. Picking a building from the popup writes
 * its id back to preferences and reloads the water tab. Both the action bar's back area and the
 * back key go through jumpToMain, which starts MainActivity.
 */
package com.zallario.ehome.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.DialogListAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.fragment.PowerReaderFloorFragment;
import com.zallario.ehome.fragment.WaterReaderFloorFragment;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.utils.PoupWindowUtil;
import com.zallario.ehome.utils.PreferencesUtils;
import com.zallario.ehome.view.SelectPoupWindow;

import java.util.ArrayList;
import java.util.List;

public class HydroElectricManagerActivity extends BaseActivity {

    private LinearLayout waterFeeLayout;
    private LinearLayout powerFeeLayout;

    private TextView waterFeeText;
    private TextView powerFeeText;

    private ImageView waterFeeImg;
    private ImageView powerFeeImg;

    private WaterReaderFloorFragment waterReaderFragment;
    private PowerReaderFloorFragment powerReaderFragment;

    private FragmentManager fragManager;

    private ActionBar actionbar;

    private DbUtils db;
    private TextView buildingNameText;
    private ImageButton changeBuildingButt;
    private String buildingName;
    /**
     * Holds the names taken from dbbuildList in the same order, so a popup position indexes both
     * lists; the pick handlers rely on this to turn a tapped row into a building id.
     */
    private List<String> buildingNameList;
    private List<Building> dbbuildList;

    private PopupWindow popupWindow;
    private String buildingID;
    /**
     * Kept as a field because the popup's click handler reads getCurrentPosition() from this same
     * instance after the user picks a row.
     */
    private PoupWindowUtil mywindow;
    private PopupWindow changeBuildingPoup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_hydroelectric_manager);
        // initVar must run before setActionBar, because the title is set from buildingName.
        // initView must run before setChioceItem, because that call colours the tab views.
        initVar();
        setActionBar();
        initView();
        // Assigned before setChioceItem(0), which opens a transaction on it.
        fragManager = getSupportFragmentManager();
        setChioceItem(0);
    }

    /**
     * 初始化变量
     */
    private void initVar() {
        // When the key has never been stored, the lookup below is skipped and buildingName stays
        // null, so the title shows no name.
        buildingID = PreferencesUtils.getString(getApplicationContext(), "buildingID");
        db = DbUtils.create(getApplicationContext());
        db = DbUtils.create(getApplicationContext());
        try {
            // A failure here is only logged, and the building lookup below still runs.
            db.createTableIfNotExist(HouseModel.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // 读取当前选中的楼栋
        if (buildingID != null) {
            try {
                // This local list shadows the dbbuildList field, so the field stays unset until
                // the picker loads it. A non-numeric id throws NumberFormatException, which is
                // caught, and the name then stays null. Only the first match is used.
                List<Building> dbbuildList = db.findAll(Selector.from(Building.class).where("buildingId", "=", Integer.parseInt(buildingID)));
                // 判断是否存在此数据
                if (dbbuildList.size() > 0) {
                    // 第一栋
                    buildingName = dbbuildList.get(0).getName();
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            } catch (DbException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        waterFeeLayout = (LinearLayout) findViewById(R.id.linlayout_hydroelectric_water);
        powerFeeLayout = (LinearLayout) findViewById(R.id.linlayout_hydroelectric_power);
        waterFeeText = (TextView) findViewById(R.id.tvw_hydroelectric_water);
        powerFeeText = (TextView) findViewById(R.id.tvw_hydroelectric_power);
        waterFeeImg = (ImageView) findViewById(R.id.img_hydroelectric_water);
        powerFeeImg = (ImageView) findViewById(R.id.img_hydroelectric_power);

        waterFeeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setChioceItem(0);
            }

        });
        powerFeeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setChioceItem(1);
            }

        });

    }

    private void setActionBar() {
        actionbar = getSupportActionBar();
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_roomlist, null);
        buildingNameText = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
        buildingNameText.setText(buildingName);

        LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                jumpToMain();
            }
        });
        changeBuildingButt = (ImageButton) actionbarLayout.findViewById(R.id.butt_change_building);
        changeBuildingButt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 从数据库中取得所有楼栋
                try {
                    // If the query throws, dbbuildList keeps its earlier value (null on the first
                    // open), and getBuildingNameList then yields an empty list.
                    dbbuildList = db.findAll(Building.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                buildingNameList = getBuildingNameList(dbbuildList);
                mywindow = new PoupWindowUtil();
                // 为popuwindow添加数据
                mywindow.setItems(buildingNameList);
                // 把popuwindow赋予获取的窗口
                changeBuildingPoup = mywindow.getSelectPoup(HydroElectricManagerActivity.this, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 关闭popupwindow
                        changeBuildingPoup.dismiss();
                        buildingName = buildingNameList.get(mywindow.getCurrentPosition());
                        buildingNameText.setText(buildingName);
                        buildingID = "" + dbbuildList.get(mywindow.getCurrentPosition()).getBuildingId();
                        PreferencesUtils.putString(getApplicationContext(), "buildingID", buildingID);
                        // Returns to the water tab with a newly created fragment after the
                        // building changes.
                        setChioceItem(0);
                    }
                });
                // 显示在主界面的底部中间
                changeBuildingPoup.showAtLocation(findViewById(R.id.relayout_hydroelectric_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        // 显示自定义的panel到actionbar
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
    }

    /**
     * 显示用户选择楼栋的对话框
     */
    private void showChangeBuildDialog() {
        // 拿到主线布局中的视图
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 拿到对话框的视图
        View menuView = inflater.inflate(R.layout.view_dialog_select_build, null, true);
        // 取得显示楼菜单的
        ListView buildingListView = (ListView) menuView.findViewById(R.id.ls_change_building);
        // 从数据库中取得所有楼栋
        try {
            dbbuildList = db.findAll(Building.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // 定义取消按钮
        Button cancelButt = (Button) menuView.findViewById(R.id.butt_select_cancel);
        cancelButt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 关闭popupwindow
                popupWindow.dismiss();
            }
        });
        buildingNameList = getBuildingNameList(dbbuildList);
        DialogListAdapter buildingAdapter = new DialogListAdapter(buildingNameList, HydroElectricManagerActivity.this);
        buildingListView.setAdapter(buildingAdapter);

        buildingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 关闭popupwindow
                popupWindow.dismiss();
                buildingName = buildingNameList.get(position);
                buildingNameText.setText(buildingName);
                // Position comes from the same adapter data as buildingNameList, so it also
                // indexes dbbuildList.
                buildingID = "" + dbbuildList.get(position).getBuildingId();
                PreferencesUtils.putString(getApplicationContext(), "buildingID", buildingID);
                setChioceItem(0);
            }
        });
        // 自定义一个PopupWindow
        popupWindow = new SelectPoupWindow(HydroElectricManagerActivity.this, menuView);
        // 显示在主界面的底部中间
        popupWindow.showAtLocation(findViewById(R.id.relayout_hydroelectric_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Index 0 selects water and index 1 selects power. Any other value only clears both tabs and
     * commits an empty transaction. Each call builds a new fragment, and replace removes whatever
     * the frame held before.
     */
    public void setChioceItem(int index) {
        FragmentTransaction transaction = fragManager.beginTransaction();
        // Clearing both tabs first leaves exactly one tab highlighted after a valid index.
        clearChioce();
        switch (index) {
            case 0:
                waterFeeText.setTextColor(getResources().getColor(R.color.red_text));
                waterFeeImg.setVisibility(View.VISIBLE);
                waterReaderFragment = new WaterReaderFloorFragment();
                transaction.replace(R.id.frame_hydroelectric_content, waterReaderFragment);
                break;
            case 1:
                powerFeeText.setTextColor(getResources().getColor(R.color.red_text));
                powerFeeImg.setVisibility(View.VISIBLE);
                powerReaderFragment = new PowerReaderFloorFragment();
                transaction.replace(R.id.frame_hydroelectric_content, powerReaderFragment);
                break;
        }
        // 提交事务
        transaction.commit();

    }

    public void clearChioce() {
        waterFeeText.setTextColor(getResources().getColor(R.color.main_tab_text));
        powerFeeText.setTextColor(getResources().getColor(R.color.main_tab_text));
        waterFeeImg.setVisibility(View.GONE);
        powerFeeImg.setVisibility(View.GONE);
    }

    /**
     * Copies the names in list order. A null or empty input gives an empty list, never null, so
     * callers can index it safely.
     */
    private List<String> getBuildingNameList(List<Building> dbbuildList) {
        List<String> buildingNameList = new ArrayList<String>();
        if (dbbuildList != null && dbbuildList.size() > 0) {
            for (int i = 0; i < dbbuildList.size(); i++) {
                buildingNameList.add(dbbuildList.get(i).getName());
            }
            return buildingNameList;
        } else {
            return buildingNameList;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key jumps to the main screen, and the event is still passed to super afterward.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            System.out.println("按下了back键   onKeyDown()");
            jumpToMain();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 回到主页面
     */
    private void jumpToMain() {
        // SysApplication's finishOther is called before MainActivity is started and this activity
        // finishes.
        SysApplication.getInstance().finishOther();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

}
