/*
 * Static insurance page whose only action is a button that opens InsuranceApplyActivity, under a
 * custom action bar with a back area that finishes the page.
 */
package com.zallario.ehome.activity.finance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;

/**
 * 保险页面
 */
public class InsuranceActivity extends BaseActivity {
    private ActionBar actionbar;
    private Button applyButt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_insrance);
        SysApplication.getInstance().addActivity(this);
        // Runs after setContentView, like the lookup below, so the layout is already in place.
        setActionBar();

        applyButt = (Button) findViewById(R.id.butt_insurance_apply);
        applyButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No extras are attached; InsuranceApplyActivity builds its request only from what
                // the user types.
                Intent intent = new Intent(getApplicationContext(), InsuranceApplyActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setActionBar() {
        actionbar = getSupportActionBar();
        View actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.actionbar_wihtback, null);
        TextView leftTextView = (TextView) actionbarLayout
                .findViewById(R.id.tvw_title);
        // The title is fixed text and does not come from the intent.
        leftTextView.setText("保险");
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
}
