/*
 * Collects a name and phone number for an insurance enquiry and posts them to the server. The
 * button handler validates the input in a fixed order and calls applyInsurance only when every
 * check passes. applyInsurance stores nothing locally: it shows a progress dialog from onStart,
 * and both outcomes close that dialog through dismissDialog. On a success code it calls
 * SysApplication's finishOther, starts MainActivity and finishes itself. On code "-1" the server's
 * own message is shown as a toast.
 */
package com.zallario.ehome.activity.finance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.MainActivity;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请保险页面
 */
public class InsuranceApplyActivity extends BaseActivity {
    private ActionBar actionbar;
    private EditText nameEdt;
    private EditText PhoneEdt;
    private Button applyButt;
    private String name;
    private String phone;

    private String url;
    private HttpUtils http;
    /**
     * Created in the request's onStart and read only by dismissDialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_insurance_apply);
        SysApplication.getInstance().addActivity(this);
        setActionBar();

        http = new HttpUtils();
        nameEdt = (EditText) findViewById(R.id.edt_applyinsurance_name);
        PhoneEdt = (EditText) findViewById(R.id.edt_applyinsurance_phone);
        applyButt = (Button) findViewById(R.id.butt_applyinsurance);
        applyButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stored in fields rather than locals because applyInsurance reads name and phone
                // when it builds the JSON.
                name = nameEdt.getText().toString();
                phone = PhoneEdt.getText().toString();

                // The first failing check shows its toast and stops. Trimming is used only for the
                // emptiness test, so " 138..." with a leading space reaches isMobile and the
                // server untrimmed.
                if (name.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else if (phone.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isMobile(phone)) {
                    Toast.makeText(getApplicationContext(), "电话号码不正确", Toast.LENGTH_SHORT).show();
                } else {
                    applyInsurance();
                }

            }
        });
    }

    private void setActionBar() {
        actionbar = getSupportActionBar();
        View actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.actionbar_wihtback, null);
        TextView leftTextView = (TextView) actionbarLayout
                .findViewById(R.id.tvw_title);
        leftTextView.setText("登记信息");
        LinearLayout bakeLayout = (LinearLayout) actionbarLayout
                .findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionbarLayout);
    }

    private void applyInsurance() {
        url = "https://house.example/app/appfinance/insurance.shtml";
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            // Both values are non-null here, since they come from getText().toString() and passed
            // the emptiness checks.
            jsonObject.putOpt("userName", name);
            jsonObject.putOpt("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.addQueryStringParameter("format", "json");
        // Unlike the list request, this sends the JSON in the POST body; only format=json stays in
        // the query string.
        params.addBodyParameter("jsonParam", jsonObject.toString());
        http.configCurrentHttpCacheExpiry(2000);
        http.configCookieStore(NetworkTool.cookieStore);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Shown through the activity context, so the dialog belongs to this screen.
                mProgressDialog = ProgressDialog.show(InsuranceApplyActivity.this, "请稍后", "正在申请");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String code = json.getString("scode");
                    String smsg = json.getString("smsg");
                    // A code other than "-1" or "0" only closes the dialog, with no message and no
                    // navigation.
                    if (code.equals("-1")) {
                        Toast.makeText(getApplicationContext(), smsg, Toast.LENGTH_SHORT).show();
                    } else if (code.equals("0")) {
                        // finishOther is called before MainActivity starts and before this screen
                        // finishes.
                        SysApplication.getInstance().finishOther();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the dialog is already closed, so the user
                    // can tap again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissDialog();
                Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The guard covers an outcome arriving when the dialog was never created or is already closed,
     * so dismiss is never called on null.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
