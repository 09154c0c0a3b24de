/*
 * Singleton that picks a transport for a Bluetooth device. BLE devices get a BluetoothConnection
 * bound to the given device handler, and any other type yields null.
 */
package com.valberia.sp.code.factory;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.valberia.sp.code.base.CommunicationManager;
import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.connect.BluetoothConnection;

@SuppressLint("NewApi")
public class ConnectionFactory {
	private ConnectionFactory(){}
	
	public static ConnectionFactory getInstance(){
		return ConnectionFactoryHolder.INSTANCE;
	}
	
	public CommunicationManager createConnection(Context context,
                                                 BluetoothDevice bluetoothDevice, ValberiaDevice valberiaDevice) {
		// Classic and dual-mode devices return null. Set on a ValberiaDevice, that null makes
		// connect and send do nothing.
		if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE)
			return new BluetoothConnection(context, bluetoothDevice, valberiaDevice);
		
		return null;
	}

	/**
	 * The holder class delays creating the instance until getInstance first runs, and JVM class
	 * initialization creates it once.
	 */
	private static class ConnectionFactoryHolder {
		private static final ConnectionFactory INSTANCE = new ConnectionFactory();
	}
}
