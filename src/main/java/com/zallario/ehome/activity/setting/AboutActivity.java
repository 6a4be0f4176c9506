/*
 * Displays one of two web pages in a WebView under a custom action bar, choosing the page and the
 * title from an integer intent extra. onCreate calls setActionBar first, because that method fills
 * the title field that the page branch then writes to.
 */
package com.zallario.ehome.activity.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;

/**
 * 关于我们（和用户评价）的界面，通过上一个activity传过来的标志位来判断是“关于我们”还是“用户评价”，
 * 调用同一个activity，只不过显示的资源路径不同
 */
public class AboutActivity extends BaseActivity{
	private ActionBar actionbar;
	/**
	 * Assigned only in setActionBar, so it stays null until that call has run.
	 */
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about);
		/*
		 * 设置actionbar
		 */
		setActionBar();
		/*
		 * 接收上一个activity传过来的标志位，用来区分是关于我们页面还是用户评价页面
		 * 传0为用户评价，传1为关于我们，默认值为-1，此时不加载任何页面
		 */
		int flag = getIntent().getIntExtra("evaluate", -1);
		
		WebView myWebView = (WebView)findViewById(R.id.webview);
		//使得界面能够加载JavaScript
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Any value other than 0 or 1, including the default -1 when the extra is absent, loads
		// nothing and leaves the title as the layout sets it.
		if(flag==0){
			myWebView.loadUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.zallario.ehome");
			title.setText("用户评价");
		}else if(flag==1){
			myWebView.loadUrl("https://api.example/app/appabout/about.shtml");
			title.setText("关于我们");
		}
	}
	
	private void setActionBar() {
		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_wihtback, null);
		title = (TextView) actionbarLayout.findViewById(R.id.tvw_title);
		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);
		/*
		 * 返回键对应绑定事件，点击后退出该activity，返回到上一个activity
		 */
		bakeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Showing only the custom view means the inflated layout replaces the bar's default title
		// and home icon.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}
}
