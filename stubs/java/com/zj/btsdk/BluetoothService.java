// Stand-in for the Bluetooth printer SDK (com.zj.btsdk.BluetoothService): hands on to Android's
// BluetoothAdapter and an RFCOMM (SPP) socket. Messages to the handler (may be null):
// what 1 with arg1 2 = connecting, arg1 3 = connected; what 5 = connection lost; what 6 = cannot connect.
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public class BluetoothService {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter adapter;
	private final Handler handler;
	private volatile BluetoothSocket socket;
	private volatile OutputStream out;

	public BluetoothService(Context context, Handler handler) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
	}

	public boolean isAvailable() {
		return adapter != null;
	}

	public boolean isBTopen() {
		return adapter != null && adapter.isEnabled();
	}

	public BluetoothDevice getDevByMac(String mac) {
		return adapter.getRemoteDevice(mac);
	}

	public Set<BluetoothDevice> getPairedDev() {
		Set<BluetoothDevice> set = adapter == null ? null : adapter.getBondedDevices();
		return set == null ? Collections.<BluetoothDevice> emptySet() : set;
	}

	public boolean startDiscovery() {
		return adapter != null && adapter.startDiscovery();
	}

	public boolean cancelDiscovery() {
		return adapter != null && adapter.cancelDiscovery();
	}

	public synchronized void connect(final BluetoothDevice device) {
		stop();
		report(1, 2);
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket s = null;
				try {
					cancelDiscovery();
					s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					s.connect();
					synchronized (BluetoothService.this) {
						socket = s;
						out = s.getOutputStream();
					}
				} catch (Exception e) {
					close(s);
					report(6, 0);
					return;
				}
				report(1, 3);
				// 读到结束或出错就是断开了 (stop() 之后不报)
				try {
					InputStream in = s.getInputStream();
					byte[] buffer = new byte[256];
					while (in.read(buffer) >= 0) {
					}
				} catch (IOException e) {
				}
				if (socket == s) {
					stop();
					report(5, 0);
				}
			}
		}, "BluetoothService").start();
	}

	public void write(byte[] data) {
		OutputStream o = out;
		if (o == null) {
			return;
		}
		try {
			o.write(data);
			o.flush();
		} catch (IOException e) {
			stop();
			report(5, 0);
		}
	}

	public void sendMessage(String message, String charset) {
		byte[] data;
		try {
			data = message.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			data = message.getBytes();
		}
		write(data);
	}

	public synchronized void stop() {
		BluetoothSocket s = socket;
		socket = null;
		out = null;
		close(s);
	}

	private static void close(BluetoothSocket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void report(int what, int arg1) {
		if (handler != null) {
			handler.obtainMessage(what, arg1, -1).sendToTarget();
		}
	}
}
