/*
 * Binds a list of OrderBo items to rows built from item_order_list, one row per element, and
 * reuses recycled rows through a ViewHolder kept in each row's tag. Row text comes from the order
 * part (service name, amount, status, creation time) and from the service part (spec and unit).
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.model.OrderBo;

import java.text.SimpleDateFormat;
import java.util.List;

public class OrderAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference, so the caller and this adapter see the same list.
	 */
	private List<OrderBo> orderlist;

	public OrderAdapter(Context context,List<OrderBo> orderlist) {
		this.context=context;
		this.orderlist=orderlist;
	}

	@Override
    public int getCount() {

	    return orderlist.size();
    }

	@Override
    public Object getItem(int position) {

	    return orderlist.get(position);
    }

	@Override
    public long getItemId(int position) {

	    // The id is the position itself, so a row's id changes when earlier items are inserted or
	    // removed.
	    return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row looks up its child views; a recycled row already carries its
		// holder in its tag, which saves a findViewById per field on every bind.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
			holder = new ViewHolder();
			holder.serviceNameText=(TextView) convertView.findViewById(R.id.tvw_item_order_name);
			holder.priceText=(TextView) convertView.findViewById(R.id.tvw_item_order_price);
			holder.sepicationText=(TextView) convertView.findViewById(R.id.tvw_item_order_specificat);
			holder.stateText=(TextView) convertView.findViewById(R.id.tvw_item_order_state);
			holder.timeText=(TextView) convertView.findViewById(R.id.tvw_item_order_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}   

		holder.serviceNameText.setText(orderlist.get(position).getOrderVo().getServiceName());
		// An amount of 120 shows as 价格:120元.
		holder.priceText.setText("价格:"+orderlist.get(position).getOrderVo().getOrderAmount()+"元");
		// Spec and unit are joined with no space, so spec 2 with unit h gives 规格:2h.
		holder.sepicationText.setText("规格:"+orderlist.get(position).getServiceVo().getSpec()+orderlist.get(position).getServiceVo().getSpecUnit());
		holder.stateText.setText(orderlist.get(position).getOrderVo().getStatusDisplay());
		  // The pattern leaves out the year, so only month, day, hour and minute show, for example
		  // 03-05 14:07; a new formatter is built for each bind.
		  SimpleDateFormat  sdf=new SimpleDateFormat("MM-dd HH:mm");
		String time=sdf.format(orderlist.get(position).getOrderVo().getCreateDate());
		holder.timeText.setText(time);
		return convertView;
    }

	class ViewHolder {
		TextView serviceNameText;
		ImageView serviceDescImg;
		TextView priceText;
		TextView sepicationText;
		TextView stateText;
		TextView timeText;
	}
}
