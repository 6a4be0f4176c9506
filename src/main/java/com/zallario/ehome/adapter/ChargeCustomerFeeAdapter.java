/*
 * Lists custom fees, each with a checkbox and an editable amount, and writes edits back into the
 * HouseCustomCostVo list. A checked row copies each parseable amount into its record. Unchecking
 * sets the record to 0 and remembers the typed text in untickedFees, so a rebuilt row keeps both
 * its unchecked state and its text. Each change to an amount or a box sends a broadcast with
 * action "com.ehome.broadcast".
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
import com.zallario.ehome.model.HouseCustomCostVo;

import java.util.List;

/**
 * 客户自定义费用列表
 * 
 * 
 */
public class ChargeCustomerFeeAdapter extends BaseAdapter {
	/**
	 * Records are changed in place and set back at the same index.
	 */
	private List<HouseCustomCostVo> houseCustomerFeeList;
	private Context context;
	// 用户取消勾选的行: 位置 -> 输入框里的金额, 重绘时保留勾选状态和输入
	private SparseArray<String> untickedFees = new SparseArray<String>();

	public ChargeCustomerFeeAdapter(List<HouseCustomCostVo> houseCustomerFeeList, Context context) {
		this.houseCustomerFeeList = houseCustomerFeeList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return houseCustomerFeeList.size();
	}

	@Override
	public Object getItem(int position) {
		return houseCustomerFeeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Fresh inflation on every call means the watcher and listener below belong only to this
		// row's views.
		View view = LayoutInflater.from(context).inflate(R.layout.item_charge_customer_fee, null);
		TextView feeNameText = (TextView) view.findViewById(R.id.text_billconfig_fee_name);
		final EditText feeEdt = (EditText) view.findViewById(R.id.edt_billconfig_fee);
		final CheckBox feeCheck = (CheckBox) view.findViewById(R.id.checkbox_customer_fee);

		feeNameText.setText(houseCustomerFeeList.get(position).getCustomName());
		// An unchecked row shows its remembered text; otherwise the record's amount is shown as
		// text, for example 12.5 becomes "12.5".
		feeEdt.setText(untickedFees.get(position, houseCustomerFeeList.get(position).getCustomAmount() + ""));

		feeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the remembered text current while unchecked, so typing into an unchecked
				// row survives a redraw.
				if (!feeCheck.isChecked()) {
					untickedFees.put(position, s.toString());
				}
				// Empty text and a lone "-" skip both the parse and the broadcast, as when typing
				// "-3" passes through "-".
				if (s.length() > 0 && !s.toString().equals("-")) {
					// The typed amount is stored only while the box is checked, so an unchecked fee
					// stays 0.
					if (feeCheck.isChecked()) {
						// 设置总金额发生变化
						HouseCustomCostVo customerRecord = houseCustomerFeeList.get(position);
						try {
							customerRecord.setCustomAmount(Double.parseDouble(s.toString()));
						} catch (NumberFormatException e) {
							// a lone point ("." or "-.") is skipped like empty text
							return;
						}
						houseCustomerFeeList.set(position, customerRecord);
					}
					// Also sent for an unchecked row, whose record is left unchanged.
					sendBroadcast();
				}
			}
		});

		feeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					// The text is saved before the amount is zeroed, so checking the box again can
					// read the amount back from the field.
					untickedFees.put(position, feeEdt.getText().toString());
					HouseCustomCostVo customerRecord = houseCustomerFeeList.get(position);
					customerRecord.setCustomAmount(0d);
					houseCustomerFeeList.set(position, customerRecord);
				} else {
					untickedFees.remove(position);
					// With an empty field the record keeps the 0 it got when unchecked.
					if (!TextUtils.isEmpty(feeEdt.getText().toString())) {
						HouseCustomCostVo customerRecord = houseCustomerFeeList.get(position);
						try {
							customerRecord.setCustomAmount(Double.parseDouble(feeEdt.getText().toString()));
						} catch (NumberFormatException e) {
							// "-" or a lone point: the amount stays 0, as for an empty field
						}
						houseCustomerFeeList.set(position, customerRecord);
					}
				}
				sendBroadcast();
			}
		});
		// Set after the listener is attached; a row the user unchecked stays unchecked. If checking
		// changes the box, the callback re-reads the field and broadcasts.
		feeCheck.setChecked(untickedFees.indexOfKey(position) < 0);

		return view;
	}

	/**
	 * The intent has only the action and no extras.
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.ehome.broadcast");
		context.sendBroadcast(intent);
	}

}
