/*
 * Lists Bluetooth devices, one row per device, each showing the device name and its hardware
 * address.
 */
package com.zallario.ehome.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallario.ehome.R;

import java.util.List;

/**
 * 蓝牙设备列表适配器：每行显示设备名称和地址。
 * 列表由调用者添加设备后 notifyDataSetChanged，所以这里保留同一个 List。
 */
public class BlueToothAdapter extends BaseAdapter{

	private Context context;
	private List<BluetoothDevice> deviceList;

	public BlueToothAdapter(Context context, List<BluetoothDevice> deviceList) {
		this.context = context;
		this.deviceList = deviceList;
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		View view = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_list, null);

		TextView nameText = (TextView) view.findViewById(R.id.tvw_bluetooth_name);
		TextView addressText = (TextView) view.findViewById(R.id.tvw_bluetooth_address);

		// getName may return null when the remote name is not known; getAddress gives the MAC
		// address as text in colon-separated form.
		nameText.setText(deviceList.get(position).getName());
		addressText.setText(deviceList.get(position).getAddress());

		return view;
	}

}
