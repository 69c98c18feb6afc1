package com.zalvevik.gba;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.compat.BaseListActivity;

/** Lists paired and discovered Bluetooth devices and returns the address of the one picked. */
public class BluetoothDeviceListActivity extends BaseListActivity
{
	public static final String EXTRA_ADDRESS = "address";

	ArrayAdapter<String> deviceAdapter;
	private final BroadcastReceiver discoveryReceiver = new DeviceDiscoveryReceiver(this);
	private BluetoothAdapter bluetoothAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);

		deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setAdapter(deviceAdapter);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			deviceAdapter.add(device.getName() + "\n" + device.getAddress());
		}

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(discoveryReceiver, filter);

		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.bluetooth_scanning);
		bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		bluetoothAdapter.cancelDiscovery();
		unregisterReceiver(discoveryReceiver);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		String item = deviceAdapter.getItem(position);
		String address = item.substring(item.lastIndexOf('\n') + 1);
		// The "none found" line holds no address.
		if (!BluetoothAdapter.checkBluetoothAddress(address)) return;

		bluetoothAdapter.cancelDiscovery();
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ADDRESS, address));
		finish();
	}
}
