/*
 * Shows the list of items for one finance service and opens a loan application for the row the
 * user taps. onCreate reads the service id from the launching intent, builds the action bar and
 * looks up the views, then sends a single GET request. A header layout stays visible while that
 * request runs. When the reply is successful, Gson turns its data array into financeItemList,
 * which then backs both the adapter and the row-click handler. The tapped item is passed to
 * LoanApplyActivity as a Serializable extra.
 */
package com.zallario.ehome.activity.finance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.FinanceAdapter;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.FinanceServiceItemVo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceListActivity extends BaseActivity {
    private ActionBar actionbar;
    private TextView tipText;
    private LinearLayout financeTopLayout;
    private ListView financeListView;
    private FinanceAdapter financeAdapter;
    /**
     * Set only when the server answers with code "0". The click handler indexes this same list
     * that the adapter received, so row positions and list indices always match.
     */
    private List<FinanceServiceItemVo> financeItemList;

    private Gson gson;
    private String financeServiceId;
    private String financeServiceName;
    private HttpUtils http;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_finance_list);
        setActionBar();
        // Must run before requestFinance, because the request reads financeServiceId and sends
        // through http, and both are set here.
        initVar();

        financeTopLayout = (LinearLayout) findViewById(R.id.linlayout_financelist_head);
        tipText = (TextView) findViewById(R.id.tvw_finance_tip);
        financeListView = (ListView) findViewById(R.id.listview_finance);

        // The request is sent once per onCreate, and nothing else here reloads the list.
        requestFinance();

    }

    private void initVar() {
        financeServiceId = getIntent().getStringExtra("financeId");
        financeServiceName = getIntent().getStringExtra("financeName");
        http = new HttpUtils();
        gson = new Gson();
    }

    private void setActionBar() {
        actionbar = getSupportActionBar();
        View actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.actionbar_wihtback, null);
        TextView leftTextView = (TextView) actionbarLayout
                .findViewById(R.id.tvw_title);
        leftTextView.setText("房东贷");
        LinearLayout bakeLayout = (LinearLayout) actionbarLayout
                .findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // DISPLAY_SHOW_CUSTOM replaces the default title with the inflated bar, whose back area
        // simply finishes this screen.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
    }

    private void requestFinance() {
        url = "https://house.example/app/appfinance/service.shtml";
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt does nothing when the value is null, so if the launching intent has no
            // "financeId" extra, serviceId is left out of the JSON.
            jsonObject.putOpt("serviceId", financeServiceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.addQueryStringParameter("format", "json");
        // The whole JSON travels as one query value, for example jsonParam={"serviceId":"3"}
        // alongside format=json.
        params.addQueryStringParameter("jsonParam", jsonObject.toString());
        // In xUtils this expiry is in milliseconds, so a cached GET reply is reused for at most
        // two seconds.
        http.configCurrentHttpCacheExpiry(2000);
        http.configRequestThreadPoolSize(5);
        http.configCookieStore(NetworkTool.cookieStore);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The head layout acts as a loading indicator; both onSuccess and onFailure hide
                // it again.
                financeTopLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                financeTopLayout.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String code = json.getString("scode");
                    String smsg = json.getString("smsg");
                    // Only code "0" fills the list; any other code hides the header and leaves the
                    // list without an adapter.
                    if (code.equals("-1")) {

                    } else if (code.equals("0")) {
                        JSONArray array = json.getJSONArray("data");
                        // The TypeToken keeps the generic element type, so Gson builds
                        // FinanceServiceItemVo objects and not plain maps.
                        financeItemList = gson.fromJson(array.toString(),
                                new TypeToken<List<FinanceServiceItemVo>>() {
                                }.getType());
                        financeAdapter = new FinanceAdapter(FinanceListActivity.this, financeItemList);
                        financeListView.setAdapter(financeAdapter);
                        financeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0,
                                                    View arg1, int position, long arg3) {
                                Intent intent = new Intent(getApplicationContext(), LoanApplyActivity.class);
                                Bundle mBundle = new Bundle();
                                // The key "financeItem" must match the one LoanApplyActivity reads
                                // with getSerializableExtra.
                                mBundle.putSerializable("financeItem", financeItemList.get(position));
                                intent.putExtras(mBundle);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A missing scode, smsg or data key, or a body that is not JSON, ends here:
                    // the error is only printed and the screen shows no list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                financeTopLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
