/*
 * Shows finance service items as rows with the item name, a rate range, a term range and the
 * application conditions. Recycled rows are reused through a ViewHolder kept in the view tag.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.FinanceServiceItemVo;

import java.util.List;

//金融服务细项
public class FinanceAdapter extends BaseAdapter{
	private List<FinanceServiceItemVo> financeItemlist;
	private Context context;
	public FinanceAdapter(Context context,List<FinanceServiceItemVo> financeItemlist ) {
		this.context=context;
		this.financeItemlist=financeItemlist;
	}
	@Override
	public int getCount() {
		return financeItemlist.size();
	}

	@Override
	public Object getItem(int position) {
		return financeItemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;

		// The four TextViews are looked up only on first inflation. Later binds take them from the
		// tag and overwrite every text.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_finance_list, null);
		
			itemHolder = new ViewHolder();
			itemHolder.titleText=(TextView)convertView.findViewById(R.id.tvw_finance_service_title);
			itemHolder.annualrateText=(TextView)convertView.findViewById(R.id.tvw_annual_rate);
			itemHolder.deadLineText=(TextView)convertView.findViewById(R.id.tvw_finance_deadline);
			itemHolder.descripText=(TextView)convertView.findViewById(R.id.tvw_finance_item_descipt);
			
			
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		
		itemHolder.titleText.setText(financeItemlist.get(position).getServiceItemName());
		// The rate range is the min and max joined by a hyphen, for example min 4.5 and max 6.5
		// give "4.5-6.5".
		itemHolder.annualrateText.setText(financeItemlist.get(position).getMinRate()+"-"+financeItemlist.get(position).getMaxRate());
		// The term range has the prefix "期限:" and the suffix "年", for example 1 and 3 give
		// "期限:1-3年".
		itemHolder.deadLineText.setText("期限:"+financeItemlist.get(position).getMinDate()+"-"+financeItemlist.get(position).getMaxDate()+"年");
		itemHolder.descripText.setText(financeItemlist.get(position).getApplyCondition());
		return convertView;
	}
	/**
	 * Caches the four row views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView titleText;
		TextView annualrateText;
		TextView deadLineText;
		TextView descripText;
	}
}
