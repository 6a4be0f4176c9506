/*
 * Lists life services that can be bought, each with description, price, spec and a buy button.
 * Tapping buy saves the service id as a string in preferences under PRESHARE_SERVICE_FLAG and
 * starts TakeOrderActivity. The id is passed through preferences, not through the intent.
 */
package com.zallario.ehome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.life.TakeOrderActivity;
import com.zallario.ehome.model.ServiceVo;
import com.zallario.ehome.utils.PreferencesUtils;

import java.util.List;

//生活服务项目
public class LiveServiceAdapter extends BaseAdapter {
	private List<ServiceVo> servicelist;
	private Context context;

	/**
	 * The preference key under which the last tapped service id is stored.
	 */
	public static final  String PRESHARE_SERVICE_FLAG="preshare_service";
	public LiveServiceAdapter(Context context, List<ServiceVo> servicelist) {
		this.context = context;
		this.servicelist = servicelist;
	}

	@Override
	public int getCount() {
		return servicelist.size();
	}

	@Override
	public Object getItem(int position) {
		return servicelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_liveservice_list, null);
			holder = new ViewHolder();
			holder.serviceNameText = (TextView) convertView
					.findViewById(R.id.tvw_item_service_name);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.tvw_item_service_price);
			holder.sepicationText = (TextView) convertView
					.findViewById(R.id.tvw_item_service_specificat);
			holder.buyButt = (Button) convertView
					.findViewById(R.id.butt_item_live_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The name line shows the service description.
		holder.serviceNameText.setText(servicelist.get(position)
				.getDescription());
		// For example, a price of 25 displays as "价格:25元".
		holder.priceText.setText("价格:" + servicelist.get(position).getPrice()
				+ "元");
		// The spec and its unit are joined with no separator, for example 500 and "ml" give
		// "规格:500ml".
		holder.sepicationText.setText("规格:"
				+ servicelist.get(position).getSpec()
				+ servicelist.get(position).getSpecUnit());

		// A new listener is set on every bind and replaces the old one, so a recycled button acts
		// on its current position.
		holder.buyButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap overwrites the stored id, so the preference holds only the most recent
				// choice.
				PreferencesUtils.putString(context,PRESHARE_SERVICE_FLAG, ""+servicelist.get(position).getId());
				Intent intent=new Intent(context,TakeOrderActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an
				// Activity, such as an application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * getView fills the three TextViews and the button.
	 */
	class ViewHolder {
		TextView serviceNameText;
		ImageView serviceDescImg;
		TextView priceText;
		TextView sepicationText;
		Button buyButt;
	}
}
