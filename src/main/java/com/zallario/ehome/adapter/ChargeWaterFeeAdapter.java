/*
 * Binds water-meter records to list rows, each showing usage derived from two meter readings, the
 * reading date, an editable amount and a tick box. The listeners update records in the given list
 * in place. While a row is ticked, typed amounts are parsed into its record. Unticking sets the
 * record's amount to 0 and keeps the field text in untickedFees, so a later rebind restores both
 * the text and the unticked state. Each accepted change sends a broadcast with the action
 * "com.ehome.broadcast".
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
import com.zallario.ehome.model.HouseWaterRecordVo;

import java.text.SimpleDateFormat;
import java.util.List;

//编辑写入水费适配器
public class ChargeWaterFeeAdapter extends BaseAdapter{
	
	/**
	 * The listeners write edited amounts straight into this list, so whoever holds the same list
	 * sees them.
	 */
	private List<HouseWaterRecordVo> houseWaterFeeList;
	private  Context context;
	// 用户取消勾选的行: 位置 -> 输入框里的金额, 重绘时保留勾选状态和输入
	private SparseArray<String> untickedFees=new SparseArray<String>();
	public ChargeWaterFeeAdapter(List<HouseWaterRecordVo> houseWaterFeeList,Context context) {
		this.houseWaterFeeList=houseWaterFeeList;
		this.context=context;
	}

	@Override
	public int getCount() {
		return houseWaterFeeList.size();
	}

	@Override
	public Object getItem(int position) {
		return houseWaterFeeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so listeners left on
		// an old row never act on a different position.
		View view=LayoutInflater.from(context).inflate(R.layout.item_charge_water_fee_list, null);
		TextView waterUsedText=(TextView)view.findViewById(R.id.tvw_charge_water_used);
		TextView priceUnitText=(TextView)view.findViewById(R.id.tvw_charge_water_price_unit);
		TextView dateText=(TextView)view.findViewById(R.id.tvw_charge_water_price_date);
		final EditText WaterFeeEdt=(EditText)view.findViewById(R.id.edt_charge_water_fee);
		final CheckBox feeCheck=(CheckBox)view.findViewById(R.id.checkbox_charge_water_fee);
		// An unticked row shows its saved text; any other row shows the record's amount. For
		// example, an amount of 12.5 shows "12.5", and an unticked row whose field held "8" shows
		// "8" again.
		WaterFeeEdt.setText(untickedFees.get(position, houseWaterFeeList.get(position).getWaterAmount()+""));
		if (houseWaterFeeList.get(position).getWaterLastScale()!=null&&houseWaterFeeList.get(position).getWaterScale()!=null) {
			// Usage is the current scale minus the last scale, both parsed as doubles. For
			// example, last "120" and current "135.5" give 15.5, displayed as "15.5(120-135.5)".
			Double waterUserd=Double.parseDouble(houseWaterFeeList.get(position).getWaterScale())-Double.parseDouble(houseWaterFeeList.get(position).getWaterLastScale());
			  waterUsedText.setText(waterUserd+"("+houseWaterFeeList.get(position).getWaterLastScale()+"-"+houseWaterFeeList.get(position).getWaterScale()+")");
		}
		if (houseWaterFeeList.get(position).getMeterReadingTime()!=null&&!("".equals(houseWaterFeeList.get(position).getMeterReadingTime()))) {
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");	
			// The reading time is parsed as epoch milliseconds and formatted as yyyy-MM-dd in the
			// device's default time zone.
			dateText.setText(dateFormat.format(Long.parseLong(houseWaterFeeList.get(position).getMeterReadingTime())));
		}
		WaterFeeEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(final Editable s) {
				// While the row is unticked, every edit is mirrored into untickedFees, so a rebind
				// restores what the user typed even though the record holds 0.
				if (!feeCheck.isChecked()) {
					untickedFees.put(position, s.toString());
				}
				// Empty text and a lone minus sign count as unfinished input, so they cause no
				// record change and no broadcast.
				if (s.length()>0&&!s.toString().equals("-")) {
					if (feeCheck.isChecked()) {
						HouseWaterRecordVo waterRecord=houseWaterFeeList.get(position);
						try {
							waterRecord.setWaterAmount(Double.parseDouble(s.toString()));
						} catch (NumberFormatException e) {
							// a lone point ("." or "-.") is skipped like empty text
							return;
						}
						houseWaterFeeList.set(position, waterRecord);
					}
					// A broadcast is sent here even for an unticked row, where the text was only
					// saved in untickedFees.
					sendBroadcast();
				}
			}
		});
		feeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unticking saves the field text first and then sets the amount to 0. This takes
				// the row's amount out of the list's totals while the typed input survives
				// rebinds.
				if (isChecked==false) {
					untickedFees.put(position, WaterFeeEdt.getText().toString());
					HouseWaterRecordVo waterRecord=houseWaterFeeList.get(position);
					waterRecord.setWaterAmount(0.00);
					houseWaterFeeList.set(position, waterRecord);
				}else {
					// Ticking drops the saved entry so later binds start ticked, then copies the
					// parsed field amount into the record. An empty field leaves the amount as it
					// was, for example 0 from an earlier untick.
					untickedFees.remove(position);
					if (!TextUtils.isEmpty(WaterFeeEdt.getText().toString())) {
						HouseWaterRecordVo waterRecord=houseWaterFeeList.get(position);
						try {
							waterRecord.setWaterAmount(Double.parseDouble(WaterFeeEdt.getText().toString()));
						} catch (NumberFormatException e) {
							// "-" or a lone point: the amount stays 0, as for an empty field
						}
						houseWaterFeeList.set(position, waterRecord);
					}
				}
				sendBroadcast();
			}
		});
		// A bind starts the row ticked unless the user unticked it. The listener is already
		// attached, so if ticking changes the state, the field's amount is copied into the record
		// and a broadcast is sent.
		feeCheck.setChecked(untickedFees.indexOfKey(position)<0);
		return view;
	}
	/**
	 * The intent carries no extras, so receivers get the amounts only from the shared list.
	 */
	private void sendBroadcast() {
		Intent intent=new Intent();
		 intent.setAction("com.ehome.broadcast");
		context.sendBroadcast(intent);
	}
}
