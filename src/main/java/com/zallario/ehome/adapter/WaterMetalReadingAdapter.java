/*
 * Shows one row per MeterModel with the room code, the last water scale, the last reading date and
 * the current scale. Tapping a row's info area opens WaterMeterHistoryActivity for that house.
 * Tapping its reading area opens a dialog for a new reading. The dialog checks its fields, and it
 * stays open on bad input by clearing Dialog's mShowing flag through reflection. On valid input it
 * writes the values back into the same MeterModel and refreshes the rows. An Activity is required
 * because the code starts activities and reads the window manager to size the dialog.
 */
package com.zallario.ehome.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.room.WaterMeterHistoryActivity;
import com.zallario.ehome.model.MeterModel;
import com.zallario.ehome.utils.StringUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WaterMetalReadingAdapter extends BaseAdapter {

	private List<MeterModel> meterModelList;
	private Activity context;
	/**
	 * These set the date picker's starting date. They are fixed when the adapter is built.
	 */
	private int year,monthOfYear,dayOfMonth;
	
	public WaterMetalReadingAdapter(List<MeterModel> meterModelList,
			Activity context) {
		this.meterModelList = meterModelList;
		this.context = context;
		// Calendar months are zero-based, the same as DatePickerDialog expects, so monthOfYear is
		// passed through unchanged. dayOfMonth is one more than today's day of the month.
		final Calendar c = Calendar.getInstance(); 
		year = c.get(Calendar.YEAR);
		monthOfYear = c.get(Calendar.MONTH);
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH)+1;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_water_fee_list, null);
			itemHolder = new ViewHolder();

			itemHolder.metalReadLayout = (LinearLayout) convertView.findViewById(R.id.linlayout_item_water_metal_left);
			itemHolder.historyfoLayout = (LinearLayout) convertView.findViewById(R.id.linlayout_water_info);
			itemHolder.roomCodeText = (TextView) convertView.findViewById(R.id.tvw_item_waterfee_roomnub);
			itemHolder.degreeLastText = (TextView) convertView.findViewById(R.id.tvw_item_waterfee_degree_lasttime);
			itemHolder.lastDateText = (TextView) convertView.findViewById(R.id.tvw_item_waterfee_date);
			itemHolder.degreeText = (TextView) convertView.findViewById(R.id.tvw_item_waterfee_degree);
			
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		
		itemHolder.roomCodeText.setText(meterModelList.get(position).getCode());
		// A null or empty last scale shows "0".
		if (meterModelList.get(position).getWaterLastScale() != null && !"".equals(meterModelList.get(position).getWaterLastScale())) {
			itemHolder.degreeLastText.setText(meterModelList.get(position).getWaterLastScale());
		} else {
			itemHolder.degreeLastText.setText("0");
		}
		// A null time shows empty text, which clears any date left over from a recycled row. Text
		// that StringUtil.isDate accepts is shown as it is.
		if (meterModelList.get(position).getWaterLastTime() != null) {
			if (StringUtil.isDate(meterModelList.get(position).getWaterLastTime())) {
				itemHolder.lastDateText.setText(meterModelList.get(position).getWaterLastTime());
			} else {
				// A value that is not a date string is taken as epoch milliseconds and formatted.
				itemHolder.lastDateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(meterModelList.get(position).getWaterLastTime())));
			}
			
		} else {
			itemHolder.lastDateText.setText("");
		}
		itemHolder.degreeText.setText(meterModelList.get(position).getWaterScale());
		
		// Both listeners are set on every bind, so a recycled row acts on its current position and
		// not the one it was first built for.
		itemHolder.historyfoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, WaterMeterHistoryActivity.class);
				// The house id is sent as a string by concatenating it with "".
				intent.putExtra("houseId", ""+meterModelList.get(position).getHouseId());
				intent.putExtra("houseCode", meterModelList.get(position).getCode());
				context.startActivity(intent);
			}
		});
		
		
		//点击显示表阅读界面
		itemHolder.metalReadLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMeterReadingDialog(position);
			}
		});
		

		return convertView;
	}
	
	
	class ViewHolder {
		LinearLayout metalReadLayout,historyfoLayout;
		TextView roomCodeText,degreeLastText,lastDateText,degreeText;
		
	}
	
	//表阅读
	private void showMeterReadingDialog(final int position) {
        View layout = LayoutInflater.from(context).inflate(R.layout.view_dialog_meter_reading, null);
        
        final TextView houseCodeText = (TextView) layout.findViewById(R.id.tvw_dialog_meter_reading_roomnub);
        final EditText lastDegreeText = (EditText) layout.findViewById(R.id.edt_lastdegree);
        final TextView readingDate = (TextView) layout.findViewById(R.id.tvw_lastdate);
        final EditText priceUnit =  (EditText) layout.findViewById(R.id.tvw_price_unit);
        houseCodeText.setText(meterModelList.get(position).getCode());
        // A last price of 0 counts as no price, so the field is left empty.
        if (meterModelList.get(position).getWaterLastPrice() != 0) {
        	priceUnit.setText(meterModelList.get(position).getWaterLastPrice()+"");
		}
       
        if (meterModelList.get(position).getWaterLastScale() != null && !"".equals(meterModelList.get(position).getWaterLastScale())) {
        	lastDegreeText.setText(meterModelList.get(position).getWaterLastScale());
        } else {
        	// Only a hint is shown when there is no last scale. Validation then requires the user
        	// to type one.
        	lastDegreeText.setHint("上次刻度");
        }
        // The reading date defaults to today in yyyy-MM-dd. A date picked in the picker replaces
        // it.
        readingDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        
        final EditText degree = (EditText) layout.findViewById(R.id.edt_water_degree);
        
        readingDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the adapter's year, monthOfYear and dayOfMonth fields, not
				// at the date currently in the text. The listener's parameters shadow those
				// fields, so picking a date does not change them.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						context, new DatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The picker gives a zero-based month, hence the +1, so month
								// index 0 is written as 1. Month and day are not zero-padded here.
								readingDate.setText(year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
								
							}
						}, year, monthOfYear, dayOfMonth);
				datePickerDialog.show();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The checks run in this order: current scale, unit price, last scale, and then
				// the current scale must not be below the last. For example, last 120 and current
				// 115 shows the toast and keeps the dialog open. Both scales are parsed as
				// integers.
				if (TextUtils.isEmpty(degree.getText())) {
					Toast.makeText(context, "请填写当前刻度", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				} else if (TextUtils.isEmpty(priceUnit.getText())) {
					Toast.makeText(context, "请填写单价", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				}  else if (TextUtils.isEmpty(lastDegreeText.getText())) {
					Toast.makeText(context, "请填写上次刻度", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				} else if (Integer.parseInt(degree.getText().toString()) < Integer.parseInt(lastDegreeText.getText().toString())) {
					Toast.makeText(context, "不能小于上次刻度", Toast.LENGTH_SHORT).show();
					donotcloseDialog(dialog);
				} else {
					// This restores mShowing so that the dismissal following the click goes
					// through.
					closeDialog(dialog);
					// The MeterModel in the list is changed in place, and set stores the same
					// reference back. notifyDataSetChanged rebinds the rows so the new scale and
					// date show.
					MeterModel meterModel = meterModelList.get(position);
					meterModel.setWaterScale(degree.getText().toString());
					meterModel.setWaterLastPrice(Double.parseDouble(priceUnit.getText().toString()));
					meterModel.setWaterLastScale(lastDegreeText.getText().toString());
					meterModel.setWaterLastTime(readingDate.getText().toString());
					meterModelList.set(position, meterModel);
					notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A failed OK press earlier leaves mShowing false. Restoring it here lets Cancel
				// close the dialog.
				closeDialog(dialog);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
		// Focus goes to the current-scale field. The soft keyboard is requested half a second
		// after the dialog is shown.
		degree.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			public void run() {
				InputMethodManager inputManager = (InputMethodManager) degree
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(degree, 0);
			}

		}, 500);

		// The dialog is widened to the full display width after show().
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);

	}
	
	/**
	 * Sets the mShowing flag of the dialog class's superclass back to true, so the dialog's own
	 * dismissal proceeds. If the field cannot be found or set, the error is printed and nothing
	 * else changes.
	 */
	private void closeDialog(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为true，表示对话框已经在显示
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears the same mShowing flag. Dismissing is skipped while mShowing is false, so the dialog
	 * stays open after an OK press with bad input. Any reflection error is printed, and the dialog
	 * then closes as usual.
	 */
	private void donotcloseDialog(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，使对话框不被关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
