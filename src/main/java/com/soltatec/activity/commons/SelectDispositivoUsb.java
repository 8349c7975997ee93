/*
 * Lists the USB devices currently attached and lets the user pick one, returning its vendor and
 * product IDs to the caller. onCreate gets the UsbManager and binds a SimpleAdapter to mDevices.
 * Each onStart registers attach and detach receivers and rebuilds the list from the manager, and
 * onStop unregisters them, so those two calls must stay paired. The broadcasts feed addDevice and
 * removeDevice, which edit mDevices and notify the adapter. A tap ends the activity with RESULT_OK
 * and the IDs as int extras under EXTRA_VID and EXTRA_PID.
 */
package com.soltatec.activity.commons;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import juno.util.Util;

public class SelectDispositivoUsb extends ListActivity {
	public static final String TAG = SelectDispositivoUsb.class.getSimpleName();
	
	public static final String EXTRA_VID = "VID";
	public static final String EXTRA_PID = "PID";

	/**
	 * Key under which each row map keeps its UsbDevice, next to the "VID" and "PID" display
	 * strings that the adapter reads.
	 */
	public static final String DEVICE = "DEVICE";

	/**
	 * Backing list shared with mAdapter, so positions here are the same positions passed to
	 * onListItemClick.
	 */
	private final ArrayList<HashMap<String, Object>> mDevices = new ArrayList<HashMap<String, Object>>();

	private SimpleAdapter mAdapter;
	private UsbManager mUsb;

	protected void addDevice(UsbDevice device) {
		for (HashMap<String, Object> entry : mDevices) {
			UsbDevice tmp = (UsbDevice) entry.get(DEVICE);

			// Devices delivered by broadcasts are new instances, so compare by value
			if (device.equals(tmp)) {
				return;
			}
		}

		// Row labels depend on API level. A device with no product name, vendor 10 and product 20
		// shows "<Device>" over "VID:10 PID:20" on 21 and up, and "VID:10" over "PID:20" below
		// that; IDs are printed in decimal.
		HashMap<String, Object> map = new HashMap<String, Object>(3);

		if (Build.VERSION.SDK_INT >= 21) {
			String cad = device.getProductName();
			map.put("VID", Util.isBlank(cad) ? "<Device>" : cad);
			map.put("PID", "VID:" + device.getVendorId() + " PID:" + device.getProductId());
			map.put(DEVICE, device);
		} else {
			map.put("VID", "VID:" + device.getVendorId());
			map.put("PID", "PID:" + device.getProductId());
			map.put(DEVICE, device);
		}

		mDevices.add(map);
		mAdapter.notifyDataSetChanged();
	}

	protected void removeDevice(UsbDevice device) {
		for (HashMap<String, Object> entry : mDevices) {
			UsbDevice tmp = (UsbDevice) entry.get(DEVICE);

			if (device.equals(tmp)) {
				// Returning right after the remove stops the for-each from advancing over a
				// modified list, which would throw ConcurrentModificationException.
				mDevices.remove(entry);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	private void checkUsb() {
		mUsb = (UsbManager) getSystemService(Context.USB_SERVICE);

		if (mUsb == null) {
			Toast.makeText(this, "Usb no disponible", Toast.LENGTH_LONG).show();
			// Finishing inside onCreate sends the activity to onDestroy without onStart, so
			// printDeviceList never runs with a null mUsb.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		checkUsb();
		setupListView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, Object> map = mDevices.get(position);
		UsbDevice device = (UsbDevice) map.get(DEVICE);

		Intent i = new Intent();
		i.putExtra(EXTRA_VID, device.getVendorId());
		i.putExtra(EXTRA_PID, device.getProductId());

		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceivers();
		printDeviceList();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Must match registerReceivers in onStart, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mUsbAttachReceiver);
		unregisterReceiver(mUsbDetachReceiver);
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		registerReceiver(mUsbDetachReceiver, filter);

		filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		registerReceiver(mUsbAttachReceiver, filter);
	}

	private void printDeviceList() {
		// Cleared first because onStart runs on every return to the foreground, and devices may
		// have come or gone while the receivers were off; addDevice then re-adds the ones present
		// now.
		mDevices.clear();
		mAdapter.notifyDataSetChanged();
		HashMap<String, UsbDevice> deviceList = mUsb.getDeviceList();

		if (!deviceList.isEmpty()) {
			for (UsbDevice d : deviceList.values()) {
				addDevice(d);
			}
		}
	}

	private void setupListView() {
		String[] from = { "VID", "PID" };
		int[] to = { android.R.id.text1, android.R.id.text2 };

		int layout = android.R.layout.simple_list_item_2;
		mAdapter = new SimpleAdapter(this, mDevices, layout, from, to);

		setListAdapter(mAdapter);
	}

	private final BroadcastReceiver mUsbAttachReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each receiver is registered with a single-action filter, yet it still checks the
			// action and ignores intents that lack the device extra.
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
				UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (usbDevice != null) {
					addDevice(usbDevice);
				}
			}
		}
	};

	private final BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
				UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (usbDevice != null) {
					removeDevice(usbDevice);
				}
			}
		}
	};
}
