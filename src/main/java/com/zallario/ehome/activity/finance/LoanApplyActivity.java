/*
 * Shows the terms of one finance item and submits a loan application for it. initVar takes the
 * item from the "financeItem" extra that FinanceListActivity puts there, and initView fills the
 * rate, term and condition labels from it. The submit handler checks name, phone, ID card and
 * amount in order. The amount must be an integer within the item's minimum and maximum loan
 * amount. applyLoan posts the form as JSON under a progress dialog. On success it calls
 * SysApplication's finishOther and returns to MainActivity.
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

import com.google.gson.Gson;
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
import com.zallario.ehome.model.FinanceServiceItemVo;
import com.zallario.ehome.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请贷款
 */
public class LoanApplyActivity extends BaseActivity {
    private ActionBar actionbar;
    /**
     * Read from the intent and never replaced; initView and the amount range check both depend on
     * it.
     */
    private FinanceServiceItemVo financeServiceItem;
    private TextView titleText;
    private TextView annualrateText;
    private TextView deadLineText;
    private TextView descripText;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText identityCardEdit;
    private EditText amountEdit;
    private Button submitButt;

    private String name;
    private String phone;
    private String identityCard;
    private String amount;

    private String url;
    private HttpUtils http;
    private Gson gson;
    private ProgressDialog mProgressDialog;
    /**
     * The item id as text, computed once so applyLoan can send it without going back to the item.
     */
    private String financeItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_finance_loan_apply);
        setActionBar();
        // initVar must come before initView, because initView reads financeServiceItem straight
        // away.
        initVar();
        initView();

    }

    private void initVar() {
        // Requires the extra to be present: getId() on the next line is called with no null check.
        financeServiceItem = (FinanceServiceItemVo) getIntent().getSerializableExtra("financeItem");
        // Adding "" turns the id into its string form, for example 12 becomes "12".
        financeItemId = financeServiceItem.getId() + "";

        http = new HttpUtils();
        gson = new Gson();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.tvw_finance_apply_title);
        annualrateText = (TextView) findViewById(R.id.tvw_finance_apply_annual_rate);
        deadLineText = (TextView) findViewById(R.id.tvw_finance_apply_deadline);
        descripText = (TextView) findViewById(R.id.tvw_finance_apply_item_descipt);

        titleText.setText(financeServiceItem.getServiceItemName());
        // Shown as min and max joined by a hyphen, for example 5 and 8 give "5-8".
        annualrateText.setText(financeServiceItem.getMinRate() + "-" + financeServiceItem.getMaxRate());
        // Same joining, followed by the year unit, for example 1 and 5 give "1-5年".
        deadLineText.setText(financeServiceItem.getMinDate() + "-" + financeServiceItem.getMaxDate() + "年");
        descripText.setText(financeServiceItem.getApplyCondition());

        nameEdit = (EditText) findViewById(R.id.edt_loanapply_name);
        phoneEdit = (EditText) findViewById(R.id.edt_loanapply_phone);
        identityCardEdit = (EditText) findViewById(R.id.edt_loanapply_identitycard);
        amountEdit = (EditText) findViewById(R.id.edt_loanapply_amount);
        submitButt = (Button) findViewById(R.id.butt_loan_apply);
        submitButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                name = nameEdit.getText().toString();
                phone = phoneEdit.getText().toString();
                identityCard = identityCardEdit.getText().toString();
                amount = amountEdit.getText().toString();
                // The checks run in order and the first failure shows its toast. Phone and ID card
                // are checked for blankness after trimming, but the format validators get the raw
                // text.
                if (name.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                } else if (phone.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isMobile(phone)) {
                    Toast.makeText(getApplicationContext(), "手机号码不正确", Toast.LENGTH_SHORT).show();
                } else if (identityCard.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "身份证号不能为空不能为空", Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isIdentityCard(identityCard)) {
                    Toast.makeText(getApplicationContext(), "身份证号码不正确", Toast.LENGTH_SHORT).show();
                } else if (amount.trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), "贷款额度不能为空", Toast.LENGTH_SHORT).show();
                } else if (parseAmount(amount) > financeServiceItem.getMaxLoanAmount()
                        || parseAmount(amount) < financeServiceItem.getMinLoanAmount()) {
                    Toast.makeText(getApplicationContext(), "贷款额度只能大于最小额度，或者小于最大额度", Toast.LENGTH_SHORT).show();
                } else {
                    applyLoan();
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
        leftTextView.setText("申请贷款");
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

    private void applyLoan() {
        url = "https://house.example/app/appfinance/add.shtml";
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        try {
            // financeItemId and the four inputs are all non-null at this point, so putOpt writes
            // every key.
            jsonObject.putOpt("financeItemId", financeItemId);
            jsonObject.putOpt("userName", name);
            jsonObject.putOpt("phone", phone);
            jsonObject.putOpt("idCard", identityCard);
            // The amount is sent as the raw typed text, not as the parsed integer, so " 5000"
            // keeps its space.
            jsonObject.putOpt("applyAmount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.addQueryStringParameter("format", "json");
        // The JSON goes in the POST body, as in the insurance form, with format=json in the query
        // string.
        params.addBodyParameter("jsonParam", jsonObject.toString());
        http.configCurrentHttpCacheExpiry(2000);
        http.configRequestThreadPoolSize(5);
        http.configCookieStore(NetworkTool.cookieStore);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                mProgressDialog = ProgressDialog.show(LoanApplyActivity.this, "请稍后", "正在提交");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String code = json.getString("scode");
                    String smsg = json.getString("smsg");
                    if (code.equals("-1")) {
                        // A server rejection keeps the form filled in so the user can correct it,
                        // and the longer toast gives room for the server's text.
                        Toast.makeText(getApplicationContext(), smsg, Toast.LENGTH_LONG).show();
                    } else if (code.equals("0")) {
                        Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();

                        // finishOther runs before MainActivity starts and before this screen
                        // finishes.
                        SysApplication.getInstance().finishOther();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The user can retry at once, because the field values are read again on the next
                // tap.
                Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
    }

    /**
     * 输入的额度，不是整数时为-1（按超出额度处理）
     */
    private int parseAmount(String s) {
        try {
            // Leading and trailing spaces are trimmed, so " 5000 " gives 5000. Input such as
            // "12.5", "abc" or "3000000000", which is beyond the int range, throws and is caught
            // below.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The null and isShowing guard lets both callbacks call this without knowing whether onStart
     * opened a dialog.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
