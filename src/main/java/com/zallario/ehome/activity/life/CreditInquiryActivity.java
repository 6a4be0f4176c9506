/*
 * Collects an ID card number and a name and passes both to CreditListActivity, which runs the
 * actual query. onCreate must call setActionBar before setting the title, because setActionBar is
 * what assigns the title field from the inflated custom bar. Only the ID card is validated; the
 * name may be left empty. onResume and onPause report page timing to StatService.
 */
package com.zallario.ehome.activity.life;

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

import com.baidu.mobstat.StatService;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;

public class CreditInquiryActivity extends BaseActivity
{

	private EditText idcardEdt;
	private EditText nameEdt;
	private Button queryButt;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_credit);
		SysApplication.getInstance().addActivity(CreditInquiryActivity.this);
		setActionBar();
		// title is assigned only inside setActionBar, so this line must stay after that call.
		title.setText("信用查询");
		initView();
	}

	private void initView()
	{
		idcardEdt = (EditText) findViewById(R.id.edt_insurance_idcard);
		nameEdt = (EditText) findViewById(R.id.edt_insurance_name);
		queryButt = (Button) findViewById(R.id.butt_insurance);
		queryButt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String idCard = idcardEdt.getText().toString();
				String name = nameEdt.getText().toString();
				// Whitespace-only input counts as empty, but the untrimmed text is what gets
				// passed on; for example, " 123 " is sent with its spaces.
				if (idCard.trim().length() == 0)
				{
					Toast.makeText(getApplicationContext(), "身份照号不能为空", Toast.LENGTH_SHORT).show();
				} else
				{
					Intent intent = new Intent(getApplicationContext(),
							CreditListActivity.class);
					// The keys "idCard" and "name" are read back by CreditListActivity.initVar;
					// renaming a key on only one side makes that value arrive as null.
					intent.putExtra("idCard", idCard);
					intent.putExtra("name", name);
					startActivity(intent);
				}
			}
		});
	}

	private ActionBar actionbar;

	private void setActionBar()
	{
		actionbar = getSupportActionBar();
		LayoutInflater inflater = LayoutInflater.from(this);
		View actionbarLayout = inflater.inflate(R.layout.actionbar_wihtback,
				null);
		title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		bakeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		/**
		 * 该方法用于Activity 的onResume用于重新统计起始时间，建议在每个Activity的 onResume 调用本方法。
		 */
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		/**
		 * 该方法用于重新统计结束页面结束时刻，建议在每个Activity的 onPause调用本方法
		 */
		StatService.onPause(this);
	}
}
