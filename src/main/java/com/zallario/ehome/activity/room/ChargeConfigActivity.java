/*
 * Lets the user draw up a rent bill for one house. It loads the house's starting charges from the
 * server, shows rent, water, power and custom fees, keeps a running total, and then submits the
 * bill. onCreate reads a RentModel from the intent, wires the views, registers a receiver and
 * sends the rentInit GET request; its success callback fills three fee lists that the adapters and
 * the total calculation share. Each rent edit sends a local broadcast, and the receiver answers it
 * by summing every amount into totalAmount. The save button checks the dates and rent, packs the
 * non-zero amounts into map lists, submits them, and on success opens BillInfoActivity with the
 * new rent id.
 */
package com.zallario.ehome.activity.room;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.ChargeCustomerFeeAdapter;
import com.zallario.ehome.adapter.ChargePowerFeeAdapter;
import com.zallario.ehome.adapter.ChargeWaterFeeAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.HouseCustomCostVo;
import com.zallario.ehome.model.HousePowerRecordVo;
import com.zallario.ehome.model.HouseWaterRecordVo;
import com.zallario.ehome.model.RentInitModel;
import com.zallario.ehome.model.RentModel;
import com.zallario.ehome.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the bill form; its fee lists stay null until the init request succeeds, and every
 * handler that uses them depends on that.
 */
public class ChargeConfigActivity extends BaseActivity {

    /**
     * Action shared by sendBroadcast and the filter in registerBroadcast, so each broadcast
     * carrying it makes ReceiveBroadCast recompute the total.
     */
    public static final String BROADCAST_ACTION = "com.ehome.broadcast";

    private ActionBar actionbar;
    private TextView title;

    // 初始数据

    private RentModel rentModel;
    // 当前日期
    private int year;// 年
    /**
     * With year, these seed both date pickers; monthOfYear is Calendar's zero-based month and
     * dayOfMonth is set in initVar to today's day number plus one.
     */
    private int monthOfYear;// 月
    private int dayOfMonth;// 日

    // View
    // layout
    private TextView tanantNameText;
    private TextView tanantPhoneText;
    private TextView startDateText;
    private TextView endDateText;
    private ListView customerFeeLv;
    private ListView waterFeeLv;
    private ListView powerFeeLv;
    private TextView totalCashText;
    // button
    private Button configButt;
    private TextView addCustomerFee;
    private TextView metarReading;// 读取抄表
    // edit
    private EditText rentEdt;

    /**
     * One HttpUtils instance serves both the init and the submit request, and each call
     * reconfigures its cache expiry and cookie store before sending.
     */
    private HttpUtils http;
    private String url;
    private Gson gson;
    /**
     * Holds whichever progress dialog the latest request's onStart opened; dismissDialog closes
     * it.
     */
    private ProgressDialog mProgressDialog;
    // json
    private RentInitModel rentInitModel;
    /**
     * Filled only from the submit response and passed on to BillInfoActivity as a String.
     */
    private String rentId;

    // 账目数据

    private String houseCode;
    /**
     * Starts as the intent RentModel's house id and is replaced by the server's value once
     * rentInit succeeds.
     */
    private Integer houseId;
    /**
     * These lists are the same objects the three adapters display, taken from RentInitModel; they
     * are null before the init response, which is why the click handlers and invilidateTotalCash
     * check for null first.
     */
    private List<HouseWaterRecordVo> waterFeeList;
    private List<HousePowerRecordVo> powerFeeList;
    private List<HouseCustomCostVo> customerFeeList;
    /**
     * Rebuilt on every save tap from the non-zero amounts, then serialized by Gson into the JSON
     * strings sent with the bill.
     */
    private List<Map<String, String>> waterMapList;
    private List<Map<String, String>> powerMapList;
    private List<Map<String, String>> customerFeeMapList;

    private ChargeWaterFeeAdapter waterFeeAdapter;
    private ChargePowerFeeAdapter powerFeeAdapter;
    private ChargeCustomerFeeAdapter customerFeeAdapter;
    private double total;
    /**
     * Written by invilidateTotalCash and sent as the bill total on submit.
     */
    private Double totalAmount;// 总费用

    private String startDate;
    private String endDate;
    /**
     * Set on the first save tap after loading, even if validation then fails; once true, back
     * closes the screen without the confirm dialog.
     */
    private boolean isClickedSaveButt;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Last rent value reported by the server, copied into the rent field.
     */
    private String rent;

    /** intent 传递参数 **/
    public static final String INTENT_RENT = "rentmodel";
    /**
     * Bundle key under which the new rent id is handed to BillInfoActivity.
     */
    public static final String INTENT_RENT_ID_FLAG = "rent_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_bill_config);
        SysApplication.getInstance().addActivity(this);
        // setActionBar runs first so that title exists when the init request's success callback
        // sets the house code on it.
        setActionBar();// 设置抬头
        // initVar must come before initView, which reads rentModel to fill the tenant name and
        // phone.
        initVar();// 变量初始化
        initView();
        registerBroadcast();
        // The request comes last because its callback writes into views and adapters that initView
        // and setActionBar have already created.
        requesChargeInfo();
    }

    /**
     * 变量初始化
     */
    private void initVar() {
        http = new HttpUtils();
        gson = new Gson();

        waterMapList = new ArrayList<Map<String, String>>();
        powerMapList = new ArrayList<Map<String, String>>();
        customerFeeMapList = new ArrayList<Map<String, String>>();

        // Precondition: the starting intent must carry a Serializable RentModel under "rent",
        // because getHouseId is called on it at once.
        rentModel = (RentModel) getIntent().getSerializableExtra("rent");
        houseId = rentModel.getHouseId();

        // 初始日期
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        // Plus one, so both pickers open on the day after today rather than on today.
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH) + 1;

    }

    /**
     * Binds the views, shows the tenant from rentModel and attaches every click and text listener;
     * no server data exists yet at this point.
     */
    private void initView() {
        tanantNameText = (TextView) findViewById(R.id.tvw_billconfig_tanant);
        tanantPhoneText = (TextView) findViewById(R.id.edt_billconfig_phone);
        startDateText = (TextView) findViewById(R.id.tvw_billconfig_startDate);
        endDateText = (TextView) findViewById(R.id.tvw_billconfig_endDate);
        customerFeeLv = (ListView) findViewById(R.id.lv_charge_info);
        waterFeeLv = (ListView) findViewById(R.id.lv_charge_water);
        powerFeeLv = (ListView) findViewById(R.id.lv_charge_power);
        totalCashText = (TextView) findViewById(R.id.tvw_charge_cash_total);
        configButt = (Button) findViewById(R.id.butt_charge_config);
        addCustomerFee = (TextView) findViewById(R.id.text_charge_add);
        metarReading = (TextView) findViewById(R.id.text_charge_meter_reading);
        rentEdt = (EditText) findViewById(R.id.edt_billconfig_rent);

        tanantNameText.setText(rentModel.getRenterName());
        tanantPhoneText.setText(rentModel.getRenterPhone());

        // 读取抄表
        metarReading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the meter reading screen with no extras; nothing from it is read back
                // here.
                Intent intent = new Intent(getApplicationContext(), HydroElectricManagerActivity.class);
                startActivity(intent);

            }
        });

        // Each change to the rent text, including the server value set in the init callback,
        // triggers a broadcast so the total follows the typed rent.
        rentEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                sendBroadcast();
            }
        });

        // 设置开始时间
        startDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker always opens at the stored year and month fields, not at the date
                // currently shown in the text view.
                DatePickerDialog dp = new DatePickerDialog(ChargeConfigActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
                        // The month is shifted to one-based and written without zero padding, so
                        // monthOfYear 2 and dayOfMonth 5 give text ending in "-3-5".
                        startDateText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                    }
                }, year, monthOfYear, dayOfMonth);
                dp.show();
            }
        });

        // 设置结束时间
        endDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DatePickerDialog dp = new DatePickerDialog(ChargeConfigActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
                        // Same format as the start date, so the save handler can parse both with
                        // one pattern.
                        endDateText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                    }
                }, year, monthOfYear, dayOfMonth);
                dp.show();
            }
        });

        // 添加费用
        addCustomerFee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the init response there is no list or adapter to add a fee to, so the tap
                // is ignored.
                if (customerFeeList == null) {
                    return;
                }
                showSetFeeDialog();
            }
        });

        // 保存帐目
        configButt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving is ignored until the init request has filled the fee lists.
                if (waterFeeList == null) {
                    return;
                }
                isClickedSaveButt = true;

                startDate = startDateText.getText().toString();
                if (!StringUtil.isDate(startDate)) {
                    Toast.makeText(getApplicationContext(), "请选择开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(rentEdt.getText())) {
                    Toast.makeText(getApplicationContext(), "请输入房租", Toast.LENGTH_SHORT).show();
                    return;
                }

                endDate = endDateText.getText().toString();
                try {
                    // Both dates are parsed with yyyy-MM-dd; an end date equal to the start
                    // passes, because only a strictly earlier end is rejected.
                    Long endDateLogn = new SimpleDateFormat("yyyy-MM-dd").parse(endDate).getTime();
                    Long starDateLong = new SimpleDateFormat("yyyy-MM-dd").parse(startDate).getTime();
                    if (endDateLogn < starDateLong) {
                        Toast.makeText(ChargeConfigActivity.this, "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show();
                        return;
                    }

                } catch (ParseException e1) {
                    // Any end text that does not parse, including empty text, ends up here.
                    Toast.makeText(getApplicationContext(), "请选择结束日期", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 重新提交时不保留上次的条目
                waterMapList.clear();
                powerMapList.clear();
                customerFeeMapList.clear();

                // 水费
                for (int i = 0; i < waterFeeList.size(); i++) {
                    // Only non-zero amounts are sent, as strings; id 7 with amount 12.5 becomes
                    // {"waterId":"7","waterAmount":"12.5"}.
                    if (waterFeeList.get(i).getWaterAmount() != 0) {
                        Map<String, String> waterMap = new HashMap<String, String>();
                        waterMap.put("waterId", waterFeeList.get(i).getId() + "");
                        waterMap.put("waterAmount", waterFeeList.get(i).getWaterAmount() + "");
                        waterMapList.add(waterMap);
                    }

                }

                // 电费
                for (int i = 0; i < powerFeeList.size(); i++) {
                    if (powerFeeList.get(i).getPowerAmount() != 0) {
                        Map<String, String> powerMap = new HashMap<String, String>();
                        powerMap.put("powerId", powerFeeList.get(i).getId() + "");
                        powerMap.put("powerAmount", powerFeeList.get(i).getPowerAmount() + "");
                        powerMapList.add(powerMap);
                    }

                }

                // 其他费用
                for (int i = 0; i < customerFeeList.size(); i++) {
                    // Custom fees added through showSetFeeDialog are included here like the fees
                    // from the server, under the same three keys.
                    if (customerFeeList.get(i).getCustomAmount() != 0) {
                        Map<String, String> customerFeeMap = new HashMap<String, String>();
                        customerFeeMap.put("customId", customerFeeList.get(i).getId() + "");
                        customerFeeMap.put("customName", customerFeeList.get(i).getCustomName() + "");
                        customerFeeMap.put("customAmount", customerFeeList.get(i).getCustomAmount() + "");
                        customerFeeMapList.add(customerFeeMap);
                    }
                }
                // Runs only after every check above has passed and the three map lists have been
                // rebuilt.
                submitChargeInfo();

            }
        });

    }

    /**
     * 添加自定义水电煤费用
     */
    private void showSetFeeDialog() {
        // Asks for a name and an amount and appends a new custom fee to the shared
        // customerFeeList.
        View view = getLayoutInflater().inflate(R.layout.view_dialog_set_fee, null);
        final EditText feeNameEdt = (EditText) view.findViewById(R.id.edt_dialog_setfee_name);
        final EditText feeEdt = (EditText) view.findViewById(R.id.edt_dialog_setfee_fee);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before validation, so a missing name or amount only shows a
                // toast and the user must open the dialog again.
                dialog.dismiss();
                if (TextUtils.isEmpty(feeNameEdt.getText().toString())) {
                    Toast.makeText(ChargeConfigActivity.this, "请输入名称", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(feeEdt.getText().toString())) {
                    Toast.makeText(ChargeConfigActivity.this, "请输入费用", Toast.LENGTH_SHORT).show();
                } else {

                    HouseCustomCostVo fee = new HouseCustomCostVo();
                    fee.setCustomName(feeNameEdt.getText().toString());
                    fee.setCustomAmount(Double.parseDouble(feeEdt.getText().toString()));
                    customerFeeList.add(fee);
                    // The adapter shows customerFeeList itself, so notifying it and resizing the
                    // ListView displays the new row; this method sends no total-update broadcast
                    // of its own.
                    customerFeeAdapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(customerFeeLv);
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // Registered for the activity's lifetime and paired with unregisterReceiver in onDestroy.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        registerReceiver(receiveBroadCast, filter);
    }

    // 抬头
    @SuppressWarnings("deprecation")
    private void setActionBar() {
        // Replaces the default bar with a custom layout whose back area confirms before leaving
        // and whose right area opens the bill history.
        actionbar = getSupportActionBar();
        View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_charge_info, null);
        title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
        // houseCode is assigned only in the init success callback, which sets this title again.
        title.setText(houseCode);
        LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as the hardware back key in onKeyDown.
                if (!isClickedSaveButt) {
                    showBackDialog();
                } else {
                    finish();
                }

            }
        });

        LinearLayout historyLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_right);
        historyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), BillHistoryActivity.class);
                // The house id goes out as a String, so 12 is sent as "12".
                intent.putExtra("houseId", houseId + "");
                intent.putExtra("houseCode", houseCode);
                startActivity(intent);

            }
        });
        // With only DISPLAY_SHOW_CUSTOM set, the bar shows the custom view and no default title or
        // home item.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
    }

    /**
     * 请求账目
     */
    private void requesChargeInfo() {
        // Fetches the bill's starting data with a GET request; the house id travels as JSON inside
        // the jsonParam query parameter.
        url = "https://rental.example/app/apprent/rentInit.shtml";
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addQueryStringParameter("format", "json");
        params.addQueryStringParameter("jsonParam", jsonObject.toString());
        // xUtils may answer an identical GET from its cache within these two seconds.
        http.configCurrentHttpCacheExpiry(2 * 1000);
        // Uses the cookie store kept in NetworkTool, so this request carries the same cookies as
        // the app's other NetworkTool requests.
        http.configCookieStore(NetworkTool.cookieStore);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Runs before the request goes out; the dialog is closed in both onSuccess and
                // onFailure.
                mProgressDialog = ProgressDialog.show(ChargeConfigActivity.this, "请稍后", "正在请求数据");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Response envelope: scode "-1" shows smsg, "0" carries the data object, and
                    // any other code changes nothing; a missing key throws JSONException, which is
                    // caught and printed below.
                    String scode = json.getString("scode");
                    String msg = json.getString("smsg");
                    if (scode.equals("-1")) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    } else if (scode.equals("0")) {
                        JSONObject dataJson = json.getJSONObject("data");

                        rentInitModel = gson.fromJson(dataJson.toString(), RentInitModel.class);

                        // The server's house id replaces the one from the intent and is used by
                        // the history link and by submit.
                        houseId = rentInitModel.getHouseId();
                        houseCode = rentInitModel.getCode();
                        title.setText(houseCode);

                        // 开始时间
                        if (rentInitModel.getLastRentTime() != null) {
                            // The start is the last rent time, and the end defaults to one month
                            // after it through addMonth.
                            startDateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(rentInitModel.getLastRentTime()));

                            /*** 设置结束日期 为lastRentTime 加一个月 ***/
                            endDateText.setText(addMonth(new SimpleDateFormat("yyyy-MM-dd").format(rentInitModel.getLastRentTime())));
                        } else {
                            // Placeholder text shown when the server has no last rent time.
                            startDateText.setText("请选择时间");
                        }

                        if (rentInitModel.getRent() != null) {
                            rent = rentInitModel.getRent();
                            // setText fires the TextWatcher, and broadcast delivery is
                            // asynchronous, so the receiver runs after this callback has assigned
                            // all three lists; with no rent from the server, no total appears
                            // until the rent field is edited.
                            rentEdt.setText(rent + "");
                        }

                        // 其他费用
                        customerFeeList = rentInitModel.getHouseCustomCostVos();
                        customerFeeAdapter = new ChargeCustomerFeeAdapter(customerFeeList, ChargeConfigActivity.this);
                        customerFeeLv.setAdapter(customerFeeAdapter);
                        // The ListView is resized only when the list has rows.
                        if (customerFeeList.size() > 0) {
                            setListViewHeightBasedOnChildren(customerFeeLv);
                        }

                        // 水费
                        waterFeeList = rentInitModel.getHouseWaterRecordVos();
                        waterFeeAdapter = new ChargeWaterFeeAdapter(waterFeeList, ChargeConfigActivity.this);
                        waterFeeLv.setAdapter(waterFeeAdapter);
                        if (waterFeeList.size() > 0) {
                            setListViewHeightBasedOnChildren(waterFeeLv);
                        }

                        // 电费
                        powerFeeList = rentInitModel.getHousePowerRecordVos();
                        powerFeeAdapter = new ChargePowerFeeAdapter(powerFeeList, ChargeConfigActivity.this);
                        powerFeeLv.setAdapter(powerFeeAdapter);
                        if (powerFeeList.size() > 0) {
                            setListViewHeightBasedOnChildren(powerFeeLv);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed init leaves the lists null, so saving and adding fees stay disabled.
                System.out.println("failure...." + msg);
                dismissDialog();
            }
        });
    }

    /**
     * Returns the date one month later in yyyy-MM-dd; Calendar.add clamps the day, so the 31st
     * followed by a 30-day month becomes the 30th, and text that does not parse returns "".
     */
    private String addMonth(String date) {
        Calendar rightNow;
        Date dt;
        Date dt1;
        String reStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            dt = sdf.parse(date);
            rightNow = Calendar.getInstance();
            rightNow.setTime(dt);
            rightNow.add(Calendar.MONTH, 1);// 日期加1个月

            dt1 = rightNow.getTime();
            reStr = sdf.format(dt1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return reStr;
    }

    /**
     * 提交账目信息
     */
    private void submitChargeInfo() {
        // Sends the bill; every value goes as a String, and the three fee lists go as JSON array
        // strings nested inside the jsonParam object.
        url = "https://rental.example/app/apprent/rent.shtml";
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("houseId", houseId + "");
            // The house code comes from the intent's RentModel, while the house id comes from the
            // server.
            jsonObject.putOpt("houseCode", rentModel.getCode());
            jsonObject.putOpt("rent", rentEdt.getText().toString());
            jsonObject.putOpt("rentStartDate", startDate);// 开始时间
            jsonObject.putOpt("rentEndDate", endDate);// 结束时间
            // Appended as a String, so 1130.5 is sent as "1130.5".
            jsonObject.putOpt("totalAmount", totalAmount + "");// 总计
            jsonObject.putOpt("rentWater", gson.toJson(waterMapList));// 水费
            jsonObject.putOpt("rentPower", gson.toJson(powerMapList));// 电费
            jsonObject.putOpt("rentCost", gson.toJson(customerFeeMapList));// 其他费用
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addQueryStringParameter("format", "json");
        params.addQueryStringParameter("jsonParam", jsonObject.toString());
        http.configCurrentHttpCacheExpiry(2 * 1000);
        http.configCookieStore(NetworkTool.cookieStore);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                mProgressDialog = ProgressDialog.show(ChargeConfigActivity.this, "请稍后", "正在提交");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                System.out.println("-------------成功---" + responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String scode = json.getString("scode");
                    String msg = json.getString("smsg");
                    if (scode.equals("-1")) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    } else if (scode.equals("0")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        // The integer rent id is stored as a String; finish afterwards means back
                        // from the bill details does not return to this form.
                        rentId = dataJson.getInt("rentId") + "";

                        // 进入账目详情
                        Intent intent = new Intent(getApplicationContext(), BillInfoActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable(INTENT_RENT_ID_FLAG, rentId);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                dismissDialog();
                // Only network failures show a toast; a server scode of "-1" shows the server's
                // own message above.
                Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                System.out.println("failure...." + msg);
            }
        });

    }

    /**
     * 计算总价
     */
    private void invilidateTotalCash() {
        // Before the init response the lists are null, so nothing is computed.
        if (waterFeeList == null) {
            return;
        }
        // 水电
        Double waterFeeCount = 0d;
        Double powerFeeCount = 0d;
        Double customerFeeCount = 0d;

        // Every entry is summed, zero amounts included; only submit filters out zeros.
        for (int i = 0; i < waterFeeList.size(); i++) {
            waterFeeCount += waterFeeList.get(i).getWaterAmount();
        }

        for (int i = 0; i < powerFeeList.size(); i++) {
            powerFeeCount += powerFeeList.get(i).getPowerAmount();
        }

        for (int i = 0; i < customerFeeList.size(); i++) {
            customerFeeCount += customerFeeList.get(i).getCustomAmount();
        }

        // 房租
        String rentTemp = rentEdt.getText().toString();

        // "." alone (a decimal being typed) is no amount yet
        if (TextUtils.isEmpty(rentTemp) || rentTemp.equals(".")) {
            rentTemp = "0.0";
        }
        // Example: rent 1000, water 30.5, power 80 and custom 20 give 1130.5, shown as
        // "应收金额:1130.5".
        totalAmount = Double.parseDouble(rentTemp) + waterFeeCount + powerFeeCount + customerFeeCount;
        totalCashText.setText("应收金额:" + totalAmount);

    }

    /**
     * Sets a ListView's height to the sum of its measured rows plus dividers, so every row is
     * shown without the list scrolling inside itself.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than rows; three rows of 60 px with a 2 px divider give 3 ×
        // 60 + 2 × 2 = 184.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * 触发更新广播
     */
    private void sendBroadcast() {
        // A no-argument overload of Context.sendBroadcast; it sends the action that this
        // activity's own receiver listens for.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        sendBroadcast(intent);

    }

    /**
     * The dialog exists only after a request's onStart, hence the null check; isShowing avoids
     * dismissing a dialog that is already closed.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 更新总价广播
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        /**
         * Called on the main thread for each BROADCAST_ACTION intent, and only recomputes and
         * shows the total.
         */
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            invilidateTotalCash();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerReceiver in registerBroadcast so the receiver does not outlive the
        // activity.
        unregisterReceiver(receiveBroadCast);

    }

    /**
     * Confirms leaving; "确定" finishes the activity and "取消" leaves the form as it is.
     */
    private void showBackDialog() {
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("确定要返回吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        alertDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key the same way as the action bar back area.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下了back键   onKeyDown()");
            if (!isClickedSaveButt) {
                showBackDialog();
            } else {
                finish();
            }
            // 已处理返回键，不再交给默认的返回处理
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
