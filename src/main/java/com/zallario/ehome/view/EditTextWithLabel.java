/*
 * One fee row for the check-in screen. The constructor registers the FeeModel in
 * TanantCheckInActivity.feeMap by its id and afterwards edits that same object, so the map holds
 * the amount currently typed.
 */
package com.zallario.ehome.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.room.TanantCheckInActivity;
import com.zallario.ehome.model.FeeModel;

/**
 * 入住界面的一条费用：左边费用名称，右边金额输入框。
 * 创建时把费用放进 TanantCheckInActivity.feeMap，修改金额时更新该费用。
 */
public class EditTextWithLabel extends LinearLayout {

	private FeeModel fee;

	public EditTextWithLabel(Context context, AttributeSet attrs, FeeModel fee) {
		super(context, attrs);
		this.fee = fee;
		LayoutInflater.from(context).inflate(R.layout.view_edittext_label, this, true);
		TextView labelText = (TextView) findViewById(R.id.tvw_label);
		EditText amountEdt = (EditText) findViewById(R.id.edt_label_value);

		labelText.setText(fee.getCustomName());
		// Appending "" turns whatever getCustomAmount returns into text, and the field shows
		// exactly that string.
		amountEdt.setText(fee.getCustomAmount() + "");
		TanantCheckInActivity.feeMap.put(fee.getId(), fee);

		// The listener is added after setText, so showing the stored amount does not trigger a
		// write-back.
		amountEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 空白按0元
				if (s.length() > 0) {
					// The text is read with Integer.parseInt, so the stored amount is a whole
					// number.
					EditTextWithLabel.this.fee.setCustomAmount(Integer.parseInt(s.toString()));
				} else {
					EditTextWithLabel.this.fee.setCustomAmount(0);
				}
			}
		});
	}

}
