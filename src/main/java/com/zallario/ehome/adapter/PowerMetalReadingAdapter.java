/*
 * Shows one row per MeterModel for electricity meter reading: room code, last reading, last
 * reading date and current reading. Tapping a row's history area opens PowerMeterHistoryActivity
 * for that house. Tapping the reading area opens a dialog where the user enters the last reading,
 * the current reading, a unit price and a date. Input that passes the checks is written back into
 * the same MeterModel, and the list is redrawn; this class sends nothing elsewhere. On bad input
 * the dialog stays open because a private Dialog flag is changed through reflection.
 */
package com.zallario.ehome.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.room.PowerMeterHistoryActivity;
import com.zallario.ehome.model.MeterModel;
import com.zallario.ehome.utils.StringUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 电表抄表列表适配器
 *
 */
public class PowerMetalReadingAdapter extends BaseAdapter{
	private List<MeterModel> meterModelList;
	private Context context;
	/**
	 * The date picker's start date is taken once, in the constructor, from the device clock; month
	 * is zero-based as Calendar returns it, which DatePickerDialog also expects.
	 */
	private int year;
	private int monthOfYear;
	/**
	 * This is today's day plus one, so an adapter built on the 14th opens the picker on the 15th.
	 */
	private int dayOfMonth;

	public PowerMetalReadingAdapter(List<MeterModel> meterModelList,Context context) {
		this.meterModelList=meterModelList;
		this.context=context;
		Calendar ca = Calendar.getInstance();    
		year = ca.get(Calendar.YEAR);
		monthOfYear =ca.get(Calendar.MONTH) ;
		dayOfMonth =ca.get(Calendar.DAY_OF_MONTH)+1 ;  
}

	@Override
    public int getCount() {

	    return meterModelList.size();
    }

	@Override
    public Object getItem(int position) {

	    return meterModelList.get(position);
    }

	@Override
    public long getItemId(int position) {

	    return position;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.item_water_fee_list, null);
			itemHolder=new ViewHolder();
			itemHolder.metalReadLayout=(LinearLayout) convertView.findViewById(R.id.linlayout_item_water_metal_left);
			itemHolder.historyfoLayout=(LinearLayout) convertView.findViewById(R.id.linlayout_water_info);
			itemHolder.roomCodeText=(TextView) convertView.findViewById(R.id.tvw_item_waterfee_roomnub);
			itemHolder.degreeLastText=(TextView) convertView.findViewById(R.id.tvw_item_waterfee_degree_lasttime);
			itemHolder.lastDateText=(TextView) convertView.findViewById(R.id.tvw_item_waterfee_date);
			itemHolder.degreeText=(TextView) convertView.findViewById(R.id.tvw_item_waterfee_degree);
			convertView.setTag(itemHolder);
		}else
		{
			itemHolder=(ViewHolder) convertView.getTag();
		}

		itemHolder.roomCodeText.setText(meterModelList.get(position).getCode());

		// A null or empty last reading shows as 0.
		if(meterModelList.get(position).getPowerLastScale()!=null&&!"".equals(meterModelList.get(position).getPowerLastScale())){
			itemHolder.degreeLastText.setText(meterModelList.get(position).getPowerLastScale());
		}else{
			itemHolder.degreeLastText.setText("0");
		}


		// The last time is either text that StringUtil.isDate accepts, shown as it is, or a
		// millisecond count in text, formatted as yyyy-MM-dd; Long.parseLong throws on text that
		// is neither.
		if (meterModelList.get(position).getPowerLastTime()!=null&&!"".equals(meterModelList.get(position).getPowerLastTime())) {
			if (StringUtil.isDate(meterModelList.get(position).getPowerLastTime())) {
				itemHolder.lastDateText.setText(meterModelList.get(position).getPowerLastTime());
			}else{
				// 格式化日期
				SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");	
				itemHolder.lastDateText.setText(formate.format(Long.parseLong(meterModelList.get(position).getPowerLastTime())));
			}
		}else{
			itemHolder.lastDateText.setText("");
		}
		// Unlike the last reading, the current reading is shown as it is, with no fallback for
		// null or empty.
		itemHolder.degreeText.setText(meterModelList.get(position).getPowerScale());
		// Both listeners are set again on every bind because a recycled row may still hold
		// listeners for another position; each one uses the final position captured here.
		itemHolder.historyfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,PowerMeterHistoryActivity.class);
				// The house id is turned into a string before it is added to the intent.
				intent.putExtra("houseId", meterModelList.get(position).getHouseId()+"");
				intent.putExtra("houseCode", meterModelList.get(position).getCode());
				context.startActivity(intent);
			}
		});

		itemHolder.metalReadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMeterReadingDialog(position);
			}
		});
		return convertView;
    }

	/**
	 * 抄表Dialog
	 */
	private void showMeterReadingDialog(final int position) {
		View layout = LayoutInflater.from(context).inflate(R.layout.view_dialog_meter_reading, null);
		final TextView houseCodeText = (TextView) layout.findViewById(R.id.tvw_dialog_meter_reading_roomnub);
		final TextView lastDegreeText = (TextView) layout.findViewById(R.id.edt_lastdegree);
		final TextView readingDate = (TextView) layout.findViewById(R.id.tvw_lastdate);
		final EditText priceUnit=(EditText) layout.findViewById(R.id.tvw_price_unit);
		houseCodeText.setText(meterModelList.get(position).getCode());

		// In the dialog a last reading of 0 counts as missing: the field is left empty with a
		// hint, and confirm then rejects it until a value is typed.
		if(meterModelList.get(position).getPowerLastScale()!=null&&!"".equals(meterModelList.get(position).getPowerLastScale())&&!"0".equals(meterModelList.get(position).getPowerLastScale())){
			lastDegreeText.setText(meterModelList.get(position).getPowerLastScale());
		}else{
			lastDegreeText.setHint("上次刻度");
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		//抄表日期默认为今天
		readingDate.setText(sdf.format(new Date()));
		//沿用上次抄表单价
		if(meterModelList.get(position).getPowerLastPrice()!=0)
		{
			priceUnit.setText(meterModelList.get(position).getPowerLastPrice()+"");
		}
		final EditText degree = (EditText) layout.findViewById(R.id.edt_water_degree);
		readingDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picker always opens on the date fixed in the constructor, not on the date
				// now in the field. The callback's parameters shadow the fields and leave them
				// unchanged. The text it writes is not zero-padded: month index 2 and day 5 give
				// Y-3-5, unlike the yyyy-MM-dd default.
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						readingDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
					}
				},year,monthOfYear,dayOfMonth);
				datePickerDialog.show();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Checks run in this order, and the first one that fails shows its toast and keeps
				// the dialog open.
				if (TextUtils.isEmpty(lastDegreeText.getText())) {
					Toast.makeText(context, "请填写上次刻度", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				} else if (TextUtils.isEmpty(degree.getText())) {
					Toast.makeText(context, "请填写当前刻度", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				}else if (TextUtils.isEmpty(priceUnit.getText())) {
					Toast.makeText(context, "请填写单价", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				} else if(Integer.parseInt(degree.getText().toString())<Integer.parseInt(lastDegreeText.getText().toString())){
					Toast.makeText(context, "不能小于上次刻度", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				}else {
					// The flag is set back first, so the dialog closes even if an earlier failed
					// attempt had cleared it.
					closeDialog(dialog);
					// The model is changed in place, so the set call stores the same object;
					// notifyDataSetChanged makes the row show the typed readings and date.
					MeterModel meterModel=meterModelList.get(position);
					meterModel.setPowerScale(degree.getText().toString());
					meterModel.setPowerLastPrice(Double.parseDouble(priceUnit.getText().toString())); 
					meterModel.setPowerLastTime(readingDate.getText().toString());
					meterModel.setPowerLastScale(lastDegreeText.getText().toString());
					meterModelList.set(position, meterModel);
					notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeDialog(dialog);
			}
		});
		builder.create().show();
		// The keyboard is requested 500 ms after show, on the Timer's own thread, once the dialog
		// is on screen and the current reading field has focus.
		degree.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) degree.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(degree, 0);
			}
		}, 500);
	}
	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	class ViewHolder
	{
		TextView roomCodeText;
		TextView degreeLastText;
		TextView lastDateText;
		TextView degreeText;
		LinearLayout metalReadLayout;
		LinearLayout historyfoLayout;
	}

	/**
	 * 允许dialog关闭
	 */
	private void closeDialog(DialogInterface dialog) {
		try {
			// The dialog's class is AlertDialog, and its superclass Dialog declares the private
			// mShowing flag. Setting it to true lets the usual dismissal after a button click
			// close the dialog. If reflection fails, the error is only printed.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保持dialog显示不退出
	 */
	private void donotcloseDialog(DialogInterface dialog) {
		try {
			// With mShowing false, Dialog treats itself as already hidden, so the dismissal that
			// follows the button click does nothing and the dialog stays on screen. If reflection
			// fails, the dialog closes as usual.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
