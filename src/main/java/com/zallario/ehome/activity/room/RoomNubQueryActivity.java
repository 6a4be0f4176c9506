/*
 * Lets the user look up a room by its number within the building stored under the "buildingID"
 * preference, then opens the publishing screen for that room. initVar reads the id and finds the
 * building's name in the local Building table. setActionBar uses that name for the title, so
 * onCreate must keep this call order. The query button checks the input, stores it in romNub and
 * calls requesHouseInfo, which sends both values as one JSON query parameter. An scode of "0"
 * passes the parsed HouseModel to RoomPublishActivity, while "-1" shows the server's message.
 */
package com.zallario.ehome.activity.room;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.app.SysApplication;
import com.zallario.ehome.config.NetworkTool;
import com.zallario.ehome.model.Building;
import com.zallario.ehome.model.HouseModel;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomNubQueryActivity extends BaseActivity {
	
	private HttpUtils http;
	private DbUtils db;
	private Gson gson;
	
	private String buildingId;
	private String buildingName;
	
	private Button queryButt;
	private EditText nubEdt;
	
	private String url;
	/**
	 * Overwritten on every valid click, just before requesHouseInfo reads it.
	 */
	private String romNub;

	private ActionBar actionbar;
	
	/**
	 * Created only in onStart and only while the activity is not finishing, so it can still be
	 * null when dismissDialog runs.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_room_publish_nub_search);
		initVar();
		setActionBar();
		initView();
	}

	private void initVar() {
		http = new HttpUtils();
		gson = new Gson();
		
        buildingId = PreferencesUtils.getString(getApplicationContext(), "buildingID");
        
        db = DbUtils.create(getApplicationContext());
        
        // The id is null when the preference was never set; buildingName then stays null and the
        // title falls back to the default text. A non-numeric id makes Integer.parseInt throw
        // NumberFormatException, which is caught with the same result.
        if(buildingId != null){
        	
        	try {
				List<Building> dbbuildList = db.findAll(Selector.from(Building.class)
						.where("buildingId","=",Integer.parseInt(buildingId)));
				// Only the first matching row is used; an empty result leaves the name null.
				if ( dbbuildList.size() > 0 ) {
					buildingName = dbbuildList.get(0).getName();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			} 
        }
	}

	private void initView() {
		nubEdt = (EditText)findViewById( R.id.edt_room_publish_nub );
		queryButt = (Button)findViewById( R.id.butt_room_publish_query );
		queryButt.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isEmpty is true for null or zero-length text, so an empty field only shows a
				// prompt and sends nothing; text made only of spaces still passes.
				if ( TextUtils.isEmpty( nubEdt.getText() )) {
					Toast.makeText( getApplicationContext(), "请输入房间号", Toast.LENGTH_SHORT ).show();
				}
				else {
					romNub = nubEdt.getText().toString();
					requesHouseInfo();
				}
			}
		});
	}

	private void setActionBar() {
		actionbar = getSupportActionBar();
		
        View actionbarLayout = LayoutInflater.from( this ).inflate(
                R.layout.actionbar_wihtback, null);
        TextView title = (TextView) actionbarLayout
                .findViewById(R.id.tvw_title);
        // Depends on initVar having run before this method.
        if(buildingName != null){
        	title.setText(buildingName);
        }else {
        	title.setText("选择房间");
        }
        
        LinearLayout bakeLayout = (LinearLayout) actionbarLayout
                .findViewById(R.id.layout_back);
        bakeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Showing only the custom view hides the default title and home icon, so the inflated
        // layout alone fills the bar.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionbar.setCustomView(actionbarLayout);
	}
	
	private void requesHouseInfo(){
		
		url = "https://house-app.example/app/apppublish/serachCode.shtml";
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a missing buildingId is left out of the JSON rather
            // than sent as null.
            jsonObject.putOpt("buildingId", buildingId);
            jsonObject.putOpt("houseCode", romNub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Everything travels in the query string: format=json plus jsonParam holding, for example,
        // {"buildingId":"12","houseCode":"301"}.
        params.addQueryStringParameter("format", "json");
        params.addQueryStringParameter("jsonParam", jsonObject.toString());
        
        // 2 * 1000 = 2000 ms; an identical GET repeated within that window may be answered from
        // the cache.
        http.configCurrentHttpCacheExpiry(2 * 1000);
        http.configCookieStore(NetworkTool.cookieStore);
        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>(){

					@Override
					public void onStart() {
						if ( !isFinishing() ) {
							mProgressDialog = ProgressDialog.show( RoomNubQueryActivity.this, "请稍后", "正在请求数据" );
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("-----获取房屋详情--------成功---" + responseInfo.result);
						// Dismissed before parsing, so the dialog closes even when the JSON below
						// throws.
						dismissDialog();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String scode = json.getString("scode");
							String msg = json.getString("smsg");
							// Only "-1" and "0" are acted on; any other scode, or a missing field
							// that makes getString throw, ends with no visible result.
							if (scode.equals("-1")) {
								Toast.makeText( getApplicationContext(), msg, Toast.LENGTH_LONG ).show();
							}else if(scode.equals("0")){
								JSONObject dataJson = json.getJSONObject( "data" );
								// The data object is turned back into a string so Gson can map it
								// to HouseModel, which travels as a Serializable extra under
								// "house".
								HouseModel house = gson.fromJson( dataJson.toString(), HouseModel.class );
								Intent intent = new Intent( getApplicationContext(), RoomPublishActivity.class );
								Bundle mBundle = new Bundle();
								mBundle.putSerializable( "house", house );
								intent.putExtras(mBundle);
								startActivity( intent );
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("failure...."+msg);
						// A failure only logs and closes the dialog; the user sees no message.
						dismissDialog();
					}
                });
	}
	
	/**
	 * Accepts a null or already closed dialog, so both callbacks can call it without checks.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
