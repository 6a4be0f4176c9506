/*
 * Lists electricity meter charges, one row per HousePowerRecordVo. Each row shows units used with
 * the two readings, the reading date, an editable amount and a checkbox. Checked rows write each
 * parseable amount into their record. Unchecking sets the amount to 0 and remembers the typed text
 * in untickedFees, so a rebuilt row keeps its unticked state and text. Each change sends a
 * "com.ehome.broadcast" intent with no extras.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.HousePowerRecordVo;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 电表费用列表
 * 
 * 
 */
public class ChargePowerFeeAdapter extends BaseAdapter {
	/**
	 * Records are changed in place and set back at the same index.
	 */
	private List<HousePowerRecordVo> housePowerFeeList;
	private Context context;
	// 用户取消勾选的行: 位置 -> 输入框里的金额, 重绘时保留勾选状态和输入
	private SparseArray<String> untickedFees = new SparseArray<String>();

	public ChargePowerFeeAdapter(List<HousePowerRecordVo> housePowerFeeList, Context context) {
		this.housePowerFeeList = housePowerFeeList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return housePowerFeeList.size();
	}

	@Override
	public Object getItem(int position) {
		return housePowerFeeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated each call, so old listeners never touch these views.
		View view = LayoutInflater.from(context).inflate(R.layout.item_charge_power_fee, null);
		TextView powerUsedText = (TextView) view.findViewById(R.id.tvw_charge_water_used);
		TextView unitText = (TextView) view.findViewById(R.id.tvw_charge_water_price_unit);
		TextView dateText = (TextView) view.findViewById(R.id.tvw_charge_water_price_date);
		final EditText powerFeeEdt = (EditText) view.findViewById(R.id.edt_charge_water_fee);
		final CheckBox feeCheck = (CheckBox) view.findViewById(R.id.checkbox_charge_water_fee);

		// Both readings must be non-null, or the usage text stays blank. Readings "1200" and
		// "1250" show "50.0(1200-1250)", and a non-numeric reading throws NumberFormatException.
		if (housePowerFeeList.get(position).getPowerScale() != null
				&& housePowerFeeList.get(position).getPowerLastScale() != null) {
			double powerUserd = Double.parseDouble(housePowerFeeList.get(position).getPowerScale())
					- Double.parseDouble(housePowerFeeList.get(position).getPowerLastScale());
			powerUsedText.setText(powerUserd + "(" + housePowerFeeList.get(position).getPowerLastScale() + "-"
					+ housePowerFeeList.get(position).getPowerScale() + ")");
		}
		// An unticked row shows its remembered text; otherwise the record's amount, for example
		// 36.0 shows "36.0".
		powerFeeEdt.setText(untickedFees.get(position, housePowerFeeList.get(position).getPowerAmount() + ""));
		// The reading time is a string of epoch milliseconds, shown as yyyy-MM-dd in the device's
		// time zone. A null or empty value leaves the date blank, as in the water adapter.
		if (housePowerFeeList.get(position).getMeterReadingTime() != null
				&& !"".equals(housePowerFeeList.get(position).getMeterReadingTime())) {
			dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(Long.parseLong(housePowerFeeList.get(position)
					.getMeterReadingTime())));
		}

		powerFeeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// 检查选中按钮
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the remembered text current while unticked, so edits to an unticked row
				// survive a redraw.
				if (!feeCheck.isChecked()) {
					untickedFees.put(position, s.toString());
				}
				// Empty text or a lone "-" neither parses nor broadcasts.
				if (s.length() > 0 && !s.toString().equals("-")) {
					if (feeCheck.isChecked()) {
						// 设置总金额发生变化
						HousePowerRecordVo powerRecord = housePowerFeeList.get(position);
						try {
							powerRecord.setPowerAmount(Double.parseDouble(s.toString()));
						} catch (NumberFormatException e) {
							// a lone point ("." or "-.") is skipped like empty text
							return;
						}
						// Reached only when parsing succeeded, because a failed parse returns
						// before this.
						housePowerFeeList.set(position, powerRecord);
					}
					// Sent for unticked rows too, although their record stays at 0.
					sendBroadcast();
				}
			}
		});

		feeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					// The typed text is saved before zeroing, so ticking again restores the amount
					// from the field.
					untickedFees.put(position, powerFeeEdt.getText().toString());
					HousePowerRecordVo powerRecord = housePowerFeeList.get(position);
					powerRecord.setPowerAmount(0d);
					housePowerFeeList.set(position, powerRecord);
				} else {
					untickedFees.remove(position);
					// An empty field on ticking keeps the amount at 0.
					if (!TextUtils.isEmpty(powerFeeEdt.getText().toString())) {
						HousePowerRecordVo powerRecord = housePowerFeeList.get(position);
						try {
							powerRecord.setPowerAmount(Double.parseDouble(powerFeeEdt.getText().toString()));
						} catch (NumberFormatException e) {
							// "-" or a lone point: the amount stays 0, as for an empty field
						}
						housePowerFeeList.set(position, powerRecord);
					}
				}
				sendBroadcast();
			}
		});
		// Set after the listener is attached; a row the user unticked stays unticked. If ticking
		// changes the box, the callback stores the field's amount and broadcasts.
		feeCheck.setChecked(untickedFees.indexOfKey(position) < 0);

		return view;
	}

	/**
	 * Only the action is set, so a receiver learns that something changed but gets no amount.
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.ehome.broadcast");
		context.sendBroadcast(intent);
	}
}
