package com.soltatec.app;

import android.Manifest;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scans for Bluetooth devices. Tapping a row returns its name and address in EXTRA_NAME and
 * EXTRA_ADDR with RESULT_OK.
 */
public class SelectDispositivoBT extends ListActivity {
    public static final int REQUEST_BLUETOOTH_ENABLE = 8;
    public static final String EXTRA_NAME = "NAME";
    public static final String EXTRA_ADDR = "ADDR";
    public static final int REQUEST_COARSE_LOCATION = 495;

    private final ArrayList<HashMap<String, String>> mDevices = new ArrayList<>();
    private SimpleAdapter mAdapter;
    private BluetoothAdapter mBluetooth;
    private final BroadcastReceiver mBtFoundReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addDevice(dev);
            }
        }
    };

    /**
     * Discovery can report the same device more than once, so rows are de-duplicated by address.
     * The name may be null and is stored as is.
     */
    protected void addDevice(BluetoothDevice dev) {
        for (HashMap<String, String> dto : mDevices) {
            if (dto.get("ADDR").equals(dev.getAddress())) {
                return;
            }
        }
        HashMap<String, String> dto = new HashMap<>(2);
        dto.put("NAME", dev.getName());
        dto.put("ADDR", dev.getAddress());
        mDevices.add(dto);
        mAdapter.notifyDataSetChanged();
    }

    private BluetoothAdapter adapter() {
        // BluetoothManager exists from API 18. Older releases fall back to the default adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) return null;
            return manager.getAdapter();
        } else {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * From API 28 LocationManager answers directly. Before that, the LOCATION_MODE setting is
     * read, and a missing value counts as off.
     */
    public static Boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        } else {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Calling finish() inside onCreate skips onStart and onStop. So validBth and the unregister in
     * onStop never run with a null adapter or an unregistered receiver.
     */
    private void checkBluetooth() {
        mBluetooth = adapter();
        if (mBluetooth == null) {
            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Location must be on for discovery results. If it is off, settings are opened and this
        // screen closes instead of waiting.
        if (!isLocationEnabled(this)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            finish();
        }
    }

    private void doBtDiscoveryPermission() {
        // Only permissions not yet granted are requested. If none are missing, the scan starts at
        // once.
        ArrayList<String> permits = PermissionsActivity.necessaryPermits(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
        if (!permits.isEmpty()) {
            ActivityCompat.requestPermissions(this, permits.toArray(new String[0]), REQUEST_COARSE_LOCATION);
        } else {
            doBtDiscovery();
        }
    }

    private void doBtDiscovery() {
        // Each scan starts from an empty list. A running discovery is cancelled first so the new
        // one starts fresh.
        mDevices.clear();
        mAdapter.notifyDataSetChanged();
        if (mBluetooth.isDiscovering()) {
            mBluetooth.cancelDiscovery();
        }
        mBluetooth.startDiscovery();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkBluetooth();
        setupListView();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes mDevices directly because the adapter is backed by that same list.
        HashMap<String, String> item = mDevices.get(position);
        Intent i = new Intent();
        i.putExtra(EXTRA_ADDR, item.get("ADDR"));
        i.putExtra(EXTRA_NAME, item.get("NAME"));
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        validBth();
    }

    private void validBth() {
        boolean enable = mBluetooth.isEnabled();
        if (!enable) {
            Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(i, REQUEST_BLUETOOTH_ENABLE);
        }
        // The receiver is registered in both branches, so the unregister in onStop always has a
        // matching register. When Bluetooth is off, the scan starts later from onActivityResult.
        registerReceivers();
        if (enable) {
            doBtDiscoveryPermission();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Discovery is stopped along with the screen rather than left running.
        if (mBluetooth.isDiscovering()) {
            mBluetooth.cancelDiscovery();
        }
        unregisterReceiver(mBtFoundReceiver);
    }

    private void registerReceivers() {
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mBtFoundReceiver, filter);
    }

    private void setupListView() {
        String[] from = {"NAME", "ADDR"};
        mAdapter = new SimpleAdapter(this, mDevices, android.R.layout.simple_list_item_2,
                from, new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(mAdapter);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_BLUETOOTH_ENABLE) {
            if (resultCode == RESULT_OK) {
                doBtDiscoveryPermission();
            } else {
                finish();
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_COARSE_LOCATION) {
            // Only the first result decides. An empty array, as from a cancelled request, counts
            // as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doBtDiscovery();
            } else {
                finish();
            }
        }
    }
}
