/*
 * Shows a list of service providers of type GAS_TYPE, fetched from the server when the screen
 * opens. onCreate sets up a custom action bar, creates the HTTP and Gson helpers, finds the views
 * and then calls requestService. requestService sends one asynchronous GET request. Its callbacks
 * show the loading header, parse the reply into ServiceVo objects, show the empty tip and attach
 * the adapter and footer. The back key opens MainActivity through SysApplication. onResume and
 * onPause report page visits to StatService.
 */
package com.zallario.ehome.activity.life;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.LiveServiceAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.ServiceVo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveServiceListActivity extends BaseActivity {

    private ListView serviceListView;
    /**
     * Replaced as a whole each time a reply with scode "0" is parsed; the adapter is built on this
     * exact list.
     */
    private List<ServiceVo> seviceList;
    private LiveServiceAdapter adapter;
    /**
     * Loading header: made visible in onStart and hidden again on success, on a JSON parse error
     * or on request failure.
     */
    private LinearLayout servicelistHead;
    /**
     * Shown only when a parsed provider list has zero entries, hidden otherwise.
     */
    private LinearLayout tipLayout;

    private ActionBar actionbar;
    private String url;
    private HttpUtils http;
    private Gson gson;
    public static final String INTENT_SERVICE_ID = "service_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        // Registers this activity with the application-wide tracker whose finishOther is called in
        // jumpToMain.
        SysApplication.getInstance().addActivity(this);
        setActionBar();
        /**初始化工具*/
        initVar();
        // The views are looked up before the request starts because every callback touches
        // servicelistHead and the success path uses the list and tip views.
        serviceListView = (ListView) findViewById(R.id.listview_service);
        servicelistHead = (LinearLayout) findViewById(R.id.linlayout_servicelist_head);
        tipLayout = (LinearLayout) findViewById(R.id.linlayout_no_service_tip);
        this.requestService();
    }


    private void initVar() {
        http = new HttpUtils();
        gson = new Gson();
    }

    private void setActionBar() {
        actionbar = getSupportActionBar();
        LayoutInflater inflatert = LayoutInflater.from(this);
        View actionbarLayout = inflatert.inflate(R.layout.actionbar_takeorder, null);
        TextView title = (TextView) actionbarLayout.findViewById(R.id.tvw_takeorder);
        title.setText("预订煤气");
        LinearLayout bakeLayout = (LinearLayout) actionbarLayout.findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Passing only DISPLAY_SHOW_CUSTOM clears the title and home options, so the inflated
        // layout is the whole bar.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
    }

    /**
     * Starts MainActivity from the application context, then asks SysApplication to finish the
     * other tracked activities.
     */
    private void jumpToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        SysApplication.getInstance().finishOther();
    }


    private void requestService() {
        url = "https://api.example/ehome/appservice/listPage.shtml";
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            // The filter is one JSON object sent as the jsonParam query value, e.g.
            // {"serviceTypeCode":"GAS_TYPE","pageNo":"1","pageSize":"15"}; only page 1 with a page
            // size of 15 is ever requested.
            jsonObject.putOpt("serviceTypeCode", "GAS_TYPE");
            jsonObject.putOpt("pageNo", "1");
            jsonObject.putOpt("pageSize", "15");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addQueryStringParameter("format", "json");
        params.addQueryStringParameter("jsonParam", jsonObject.toString());
        // Uses the cookie store held in NetworkTool, so cookies kept there are sent with this
        // request.
        http.configCookieStore(NetworkTool.cookieStore);

        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        System.out.println("-----请求服务 url--" + this.getRequestUrl());
                        servicelistHead.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println("-----请求服务--------成功---"
                                + responseInfo.result);
                        servicelistHead.setVisibility(View.GONE);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // getString throws JSONException when scode or smsg is missing, which
                            // sends control to the catch block; smsg is read only for that check.
                            String scode = json.getString("scode");
                            json.getString("smsg");
                            // With scode "-1" all list setup is skipped. Any other code reaches
                            // the footer and adapter setup below, and only "0" also rebuilds the
                            // list.
                            if (!scode.equals("-1")) {
                                if (scode.equals("0")) {
                                    JSONObject data = json.getJSONObject("data");
                                    // Expected shape is {"scode":"0","data":{"data":[...]}}. The
                                    // inner array is turned back into text so Gson can map it,
                                    // with the TypeToken keeping the generic List<ServiceVo> type.
                                    JSONArray ja = data.getJSONArray("data");
                                    seviceList = gson.fromJson(ja.toString(),
                                            new TypeToken<List<ServiceVo>>() {
                                            }.getType());

                                    //服务商列表为空
                                    if (seviceList.size() == 0) tipLayout.setVisibility(View.VISIBLE);
                                    else tipLayout.setVisibility(View.GONE);

                                    adapter = new LiveServiceAdapter(getApplicationContext(), seviceList);
                                }
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                View mFooterView = inflater.inflate(R.layout.foot_serive_list, null);
                                // The footer is added before setAdapter, as older ListView
                                // versions require.
                                serviceListView.addFooterView(mFooterView);

                                serviceListView.setAdapter(adapter);
                                serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // A parse error only logs and hides the header; the list and tip keep
                            // their previous state.
                            e.printStackTrace();
                            servicelistHead.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        System.out.println("failure...." + msg);
                        servicelistHead.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Opens the main screen, then still passes the event to super, whose default back handling
        // closes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下了back键   onKeyDown()");
            jumpToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService counts page time, so onResume and onPause must be called as a pair.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
