/*
 * Lists Bluetooth devices so the user can pick one, then opens BillInfoActivity with the chosen
 * device's address. Paired devices from mService fill the list first, then discovery starts.
 * ACTION_FOUND and ACTION_DISCOVERY_FINISHED broadcasts reach mReceiver, which turns them into
 * messages for mHandler. mHandler appends devices to the list shared with the adapter, and when
 * discovery ends it hides the header and shows the tip only if the list is empty. onDestroy stops
 * discovery and unregisters the receiver.
 */
package com.zallario.ehome.activity.room;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallario.ehome.R;
import com.zallario.ehome.activity.base.BaseActivity;
import com.zallario.ehome.adapter.BlueToothAdapter;
import com.zj.btsdk.BluetoothService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BlueToothListActivity extends BaseActivity {

	private ActionBar actionbar;

	private ListView blueToothListView;
	private BlueToothAdapter adapter;
	/**
	 * The adapter wraps this same list object, so adding to it and calling notifyDataSetChanged is
	 * enough to show a new row; a clicked position indexes into it directly.
	 */
	private List<BluetoothDevice> deviceList;
	private LinearLayout topLayout;
	private BluetoothService mService;

	private TextView tipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar();
		setContentView(R.layout.activity_room_bluetooth_list);

		tipText = (TextView) findViewById(R.id.tvw_tip);
		topLayout = (LinearLayout) findViewById(R.id.linlayout_bluetoothlist_head);
		
		blueToothListView = (ListView) findViewById(R.id.lv_bluetooth);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver is registered under two filters; the single unregisterReceiver call in
		// onDestroy removes both registrations.
		this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);
		deviceList = new ArrayList<BluetoothDevice>();
		adapter = new BlueToothAdapter(BlueToothListActivity.this,deviceList);
		
		mService = new BluetoothService(this, null);

		// 查看已配对的设备
		Set<BluetoothDevice> pairedDevices = mService.getPairedDev();
		// 如果有配对过的蓝牙设备，就显示到listview上。
		if (pairedDevices.size() > 0) {
			// Paired devices are added before discovery starts, so they always take the first
			// rows, ahead of any device found later.
			for (BluetoothDevice bluetoothDevice : pairedDevices) {
				deviceList.add(bluetoothDevice);
			}
		}

		// 寻找蓝牙设备，android会将查找到的设备以广播形式发出去。
		doDiscovery();

		// 把适配器存进去
		blueToothListView.setAdapter(adapter);
		blueToothListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// Discovery is stopped before leaving, because this activity finishes right after
				// starting the next one.
				mService.cancelDiscovery();

				Intent intent = new Intent(getApplicationContext(),
						BillInfoActivity.class);
				intent.putExtra("address",
						deviceList.get(position).getAddress());
				// rent_id is passed through unchanged from the intent that opened this screen; it
				// is null if the caller gave none.
				intent.putExtra("rent_id", getIntent().getStringExtra("rent_id"));
				startActivity(intent);
				finish();
			}
		});
	}

	private void doDiscovery() {
		// 调用法查找设备

		mService.startDiscovery();
	}

	/**
	 * Message codes: what 0 carries a found BluetoothDevice in obj to append to the list, and what
	 * 1 means discovery has finished.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				BluetoothDevice device = (BluetoothDevice) msg.obj;
				deviceList.add(device);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// An empty list at the end of discovery means neither paired nor discovered
				// devices exist, so only then is the tip shown.
				if (deviceList.size() == 0) {
					tipText.setVisibility(View.VISIBLE);
				} else {
					tipText.setVisibility(View.GONE);
				}
				topLayout.setVisibility(View.GONE);
				break;
			}
		}
	};
	// 通过广播来接受查找到的设备
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 如果找到设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// 如果这个设备没有绑定过
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					System.out.println(device.getName() + "\n"
							+ device.getAddress());
					Message msgs = new Message();
					msgs.obj = device;
					msgs.what = 0;
					mHandler.sendMessage(msgs);
				}
				// 如果搜索完成
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				Message msgs = new Message();

				msgs.what = 1;
				mHandler.sendMessage(msgs);
			}
		}

	};

	private void setActionBar() {

		actionbar = getSupportActionBar();
		View actionbarLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_addbuilding, null);
		// 设置标题
		TextView textTitle = (TextView) actionbarLayout
				.findViewById(R.id.tvw_addbuilding);
		textTitle.setText("蓝牙设备列表");

		LinearLayout bakeLayout = (LinearLayout) actionbarLayout
				.findViewById(R.id.layout_back);

		bakeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(actionbarLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			// Discovery may still be running if the user leaves without picking a device.
			mService.cancelDiscovery();
		}
		mService = null;
		// If this line were dropped, the receiver would leak and could still post to mHandler
		// after the activity is gone.
		unregisterReceiver(mReceiver);
	}

}
