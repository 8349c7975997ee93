/*
 * Activity for choosing a Bluetooth device. onCreate checks for an adapter and for location being
 * on, closing early otherwise, and then wires the list. Each onStart registers the discovery
 * receiver; if Bluetooth is on, it fills the list with paired devices and starts a scan once
 * location permissions are granted. If Bluetooth is off, the system enable dialog is shown and
 * onActivityResult continues the same path. Found devices reach the list through the receiver, and
 * onStop cancels the scan and unregisters the receiver.
 */
package com.soltatec.app.printer;

import android.Manifest;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.soltatec.R;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices, printers first, and scans for more. Tapping a row returns its
 * name and address in EXTRA_NAME and EXTRA_ADDR with RESULT_OK.
 */
public class BluetoothSelectorActivity extends AppCompatActivity {
    public static final int REQUEST_BLUETOOTH_ENABLE = 8;
    public static final String EXTRA_NAME = "NAME";
    public static final String EXTRA_ADDR = "ADDR";
    /**
     * Request code for the location permission prompt, which may ask for fine and coarse location
     * together; matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_COARSE_LOCATION = 495;

    private BluetoothListAdapter mAdapter;
    private View mProgressBar;
    private BluetoothAdapter mBluetooth;
    /**
     * Registered in onStart and unregistered in onStop. Each found device goes to addDevice, and
     * the end of discovery hides the progress bar.
     */
    private final BroadcastReceiver mBtFoundReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addDevice(dev);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Duplicates are matched by address because discovery can report the same device more than
     * once, and paired devices already listed would otherwise appear twice.
     */
    protected void addDevice(BluetoothDevice dev) {
        for (BluetoothDevice dto : mAdapter) {
            if (dto.getAddress().equals(dev.getAddress())) {
                return;
            }
        }
        mAdapter.addItem(dev);
    }

    /**
     * Uses BluetoothManager from API 18 on and the static default adapter before that; null means
     * no Bluetooth, which checkBluetooth reports before closing.
     */
    private BluetoothAdapter adapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) return null;
            return manager.getAdapter();
        } else {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * From API 28 LocationManager answers directly; earlier versions read the LOCATION_MODE secure
     * setting, and a missing value counts as off.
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

    private void checkBluetooth() {
        mBluetooth = adapter();
        if (mBluetooth == null) {
            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // When location is off the user is sent to location settings and this selector closes, so
        // it must be opened again afterwards.
        if (!isLocationEnabled(this)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            finish();
        }
    }

    private void doBtDiscoveryPermission() {
        // Only permissions not yet granted are requested. If none are missing, the scan starts at
        // once.
        // Each scan starts from the paired devices, printers first.
        mAdapter.setItems(mBluetooth.getBondedDevices());
        mAdapter.sort();
        mAdapter.sortPrintersFirstStable();
        ArrayList<String> permits = new ArrayList<>();
        for (String permit : new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}) {
            if (ActivityCompat.checkSelfPermission(this, permit) != PackageManager.PERMISSION_GRANTED) {
                permits.add(permit);
            }
        }
        if (!permits.isEmpty()) {
            // The scan then starts from onRequestPermissionsResult once the user answers.
            ActivityCompat.requestPermissions(this, permits.toArray(new String[0]), REQUEST_COARSE_LOCATION);
        } else {
            doBtDiscovery();
        }
    }

    private void doBtDiscovery() {
        // A running discovery is cancelled first so the new one starts fresh.
        if (mBluetooth.isDiscovering()) {
            mBluetooth.cancelDiscovery();
        }
        mBluetooth.startDiscovery();
        mProgressBar.setVisibility(View.VISIBLE);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_selector);
        checkBluetooth();
        setupListView();
    }

    /**
     * Not an override: this activity is not a ListActivity, so the click listener set in
     * setupListView calls this method.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        BluetoothDevice item = mAdapter.getItem(position);
        Intent i = new Intent();
        i.putExtra(EXTRA_ADDR, item.getAddress());
        i.putExtra(EXTRA_NAME, item.getName());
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
        // Receivers are registered whether or not Bluetooth is on, so onStop can always unregister
        // them; when Bluetooth is off, discovery waits for the enable dialog's result.
        registerReceivers();
        if (enable) {
            doBtDiscoveryPermission();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Discovery is cancelled once the activity stops being visible; the adapter would
        // otherwise keep scanning.
        if (mBluetooth.isDiscovering()) {
            mBluetooth.cancelDiscovery();
        }
        unregisterReceiver(mBtFoundReceiver);
    }

    private void registerReceivers() {
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mBtFoundReceiver, filter);
    }

    private void setupListView() {
        mAdapter = new BluetoothListAdapter(this);
        mProgressBar = findViewById(R.id.progressBar);
        ListView listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(mAdapter);
        // The lambda ignores parent and passes the captured listView, which is the same view.
        listView.setOnItemClickListener((parent, v, position, id) -> onListItemClick(listView, v, position, id));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused enable request closes the selector; an accepted one runs the same permission
        // and scan path as onStart.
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
            // The decision rests on grantResults[0], the first permission asked for; an empty
            // result, as when the prompt is interrupted, counts as refused and closes the
            // selector.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doBtDiscovery();
            } else {
                finish();
            }
        }
    }
}
