/*
 * Shows a fixed external web page in a WebView, with a progress bar that follows the page load.
 * onCreate reuses the activity_about layout, builds the back-button action bar, turns on
 * JavaScript and zoom, and attaches the inner WebChromeClient subclass, which drives mProgressBar.
 * The title view in the action bar is captured but is not given any text in this class. onResume
 * and onPause forward page timing to StatService.
 */
package com.zallario.ehome.activity.life;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;

public class InsuranceActivity extends BaseActivity
{
	private ProgressBar mProgressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		SysApplication.getInstance().addActivity(InsuranceActivity.this);
		setActionBar();
		WebView myWebView = (WebView) findViewById(R.id.webview);
		mProgressBar=(ProgressBar)findViewById(R.id.pb_about);
		// A maximum of 100 matches the 0 to 100 range that onProgressChanged reports, so that
		// value can be passed to the bar unchanged.
		mProgressBar.setMax(100);
		// JavaScript is enabled so the loaded page's scripts can run, and zoom is enabled with the
		// built-in zoom controls.
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		// WebViewClient here is the inner class that extends WebChromeClient, the client through
		// which progress callbacks arrive.
		myWebView.setWebChromeClient(new WebViewClient());
		myWebView
				.loadUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.zallario.ehome");

	}

	private ActionBar actionbar;
	private TextView title;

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
	
	// Updates the progress bar while the page loads and hides it when done
	class WebViewClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			mProgressBar.setProgress(newProgress);
			// The bar is hidden once progress reaches exactly 100; nothing in this class makes it
			// visible again if a later load starts.
			if(newProgress==100)
			{
				mProgressBar.setVisibility(View.GONE);
			}
			// The superclass is called after the bar is updated, so the default progress handling
			// still runs.
			super.onProgressChanged(view, newProgress);
		}
	};
}
