/*
 * Activity that lists attached USB devices and returns the vendor and product ids of the tapped
 * one. Each onStart registers attach and detach receivers and rebuilds the list from
 * UsbManager.getDeviceList; the receivers then add and remove rows as devices come and go. Each
 * row is a map holding two display strings and the UsbDevice itself. A SimpleAdapter shows the two
 * strings in the platform two-line layout, and clicks read the device back from the map.
 */
package com.soltatec.app.printer;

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

public class UsbSelectorActivity extends ListActivity {

    public static final String TAG = "UsbSelectorActivity";
    public static final String EXTRA_PID = "PID";
    public static final String EXTRA_VID = "VID";
    public static final String DEVICE = "DEVICE";

    /**
     * Backing data of mAdapter, which reads this list directly, so each change here must be
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, Object>> mDevices = new ArrayList<>();
    private UsbManager mUsb;
    private SimpleAdapter mAdapter;
    private final BroadcastReceiver mUsbAttachReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (dev != null) {
                    addDevice(dev);
                }
            }
        }
    };
    private final BroadcastReceiver mUsbDetachReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice dev = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (dev != null) {
                    removeDevice(dev);
                }
            }
        }
    };

    protected void addDevice(UsbDevice device) {
        // Devices delivered by broadcasts are new instances, so duplicates are detected by value.
        for (HashMap<String, Object> obj : mDevices) {
            if (device.equals(obj.get(DEVICE))) {
                return;
            }
        }
        // The keys EXTRA_VID and EXTRA_PID double as display columns. From API 21 the first line
        // shows the product name, or "<Device>" when it is blank, and the second both ids, e.g.
        // "VID:1234 PID:5678". Older APIs lack getProductName, so the two ids are split over the
        // two lines.
        HashMap<String, Object> map = new HashMap<>(3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String productName = device.getProductName();
            if (Util.isBlank(productName)) productName = "<Device>";
            map.put(EXTRA_VID, productName);
            map.put(EXTRA_PID, "VID:" + device.getVendorId() + " PID:" + device.getProductId());
            map.put(DEVICE, device);
        } else {
            map.put(EXTRA_VID, "VID:" + device.getVendorId());
            map.put(EXTRA_PID, "PID:" + device.getProductId());
            map.put(DEVICE, device);
        }
        mDevices.add(map);
        mAdapter.notifyDataSetChanged();
    }

    protected void removeDevice(UsbDevice device) {
        for (HashMap<String, Object> obj : mDevices) {
            if (device.equals(obj.get(DEVICE))) {
                // Returning right after remove ends the for-each before its iterator advances
                // again, which would otherwise throw ConcurrentModificationException.
                mDevices.remove(obj);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void checkUsb() {
        mUsb = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (mUsb == null) {
            Toast.makeText(this, "Usb no disponible", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUsb();
        setupListView();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position equals the mDevices index because the adapter is built directly on that list.
        UsbDevice device = (UsbDevice) mDevices.get(position).get(DEVICE);
        Intent i = new Intent();
        // The extras carry the numeric ids, not the display strings stored under the same keys in
        // the row map.
        i.putExtra(EXTRA_VID, device.getVendorId());
        i.putExtra(EXTRA_PID, device.getProductId());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers are registered before the snapshot, so a device attached during the rebuild is
        // still caught; addDevice skips it if the snapshot also returned it.
        registerReceivers();
        printDeviceList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // These pair with registerReceivers in onStart, so each start and stop registers and
        // unregisters exactly once.
        unregisterReceiver(mUsbAttachReceiver);
        unregisterReceiver(mUsbDetachReceiver);
    }

    private void registerReceivers() {
        // Register for broadcasts when a usb is detached
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbDetachReceiver, filter);
        // Register for broadcasts when a usb is attached
        filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        registerReceiver(mUsbAttachReceiver, filter);
    }

    private void printDeviceList() {
        // The list is cleared first so that devices detached while the activity was stopped, when
        // no receiver was listening, do not stay listed.
        mDevices.clear();
        mAdapter.notifyDataSetChanged();
        HashMap<String, UsbDevice> deviceList = mUsb.getDeviceList();
        if (!deviceList.isEmpty()) {
            for (UsbDevice device : deviceList.values()) {
                addDevice(device);
            }
        }
    }

    private void setupListView() {
        String[] from = {EXTRA_VID, EXTRA_PID};
        // from and the id array pair up by index: EXTRA_VID fills text1 and EXTRA_PID fills text2.
        mAdapter = new SimpleAdapter(this, mDevices, android.R.layout.simple_list_item_2,
                from, new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(mAdapter);
    }
}
