/*
 * Runs one BLE link to an instrument. connect starts a GATT connection and a timeout timer; the
 * GATT callback then discovers the main service, turns on notifications for the receive
 * characteristic, and reports connected once the descriptor write succeeds, after which notified
 * bytes go to the device object. send writes to the send characteristic. Timeouts, failures and
 * disconnects all go through close, which tears the link down once and reports why. The link and
 * the enabled flag are shared by the caller, GATT and timer threads and are guarded by this
 * object's lock.
 */
package com.valberia.sp.code.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;

import com.valberia.sp.code.base.CommunicationManager;
import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.callback.ConnectCallback;
import com.valberia.sp.code.factory.GattUuids;

import java.util.Timer;
import java.util.TimerTask;

/**
 * BLE通信方式：通过GATT与仪器交换数据
 */
@SuppressLint("MissingPermission")
public class BluetoothConnection extends CommunicationManager {
    private final Context context;
    private final BluetoothDevice bluetoothDevice;
    private final ValberiaDevice valberiaDevice;
    /**
     * Set by connect; report does nothing while it is null.
     */
    private ConnectCallback connectCallback;
    /**
     * The live link, null before connect and after close; assigned and compared under this
     * object's lock.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * A new one-shot timer per connect, cancelled once the link is up or closed.
     */
    private Timer connectTimer;

    public BluetoothConnection(Context context, BluetoothDevice bluetoothDevice, ValberiaDevice valberiaDevice) {
        this.context = context;
        this.bluetoothDevice = bluetoothDevice;
        this.valberiaDevice = valberiaDevice;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Callbacks of a link that was already closed are ignored.
            if (!isCurrent(gatt)) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The address is kept in the shared GattUuids field only while the link is up;
                // close clears it.
                GattUuids.address = bluetoothDevice.getAddress();
                // A false return means discovery never started, so no onServicesDiscovered will
                // follow and the link is closed now.
                if (!gatt.discoverServices()) {
                    close(SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A link the SDK has already closed is filtered out above by isCurrent, so this
                // handles drops coming from the stack.
                close(SdkConstants.CONNECT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (!isCurrent(gatt)) return;
            try {
                BluetoothGattService service = gatt.getService(GattUuids.mainService);
                // The tests see this service-not-found status as 5.
                if (service == null) {
                    close(SdkConstants.CONNECT_DISCONNECT_SERVICE_UNFOUND);
                    return;
                }
                BluetoothGattCharacteristic receive = service.getCharacteristic(GattUuids.receiveCharacteristic);
                BluetoothGattDescriptor descriptor = receive == null ? null
                        : receive.getDescriptor(GattUuids.clientConfigDescriptor);
                // A missing characteristic or descriptor, a refused local notification switch, or
                // a descriptor write that does not start all end as NOTIFY_FAIL, status 6 in the
                // tests; otherwise the outcome arrives later in onDescriptorWrite.
                if (descriptor == null || !gatt.setCharacteristicNotification(receive, true)
                        || gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                        != BluetoothStatusCodes.SUCCESS) {
                    close(SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL);
                }
            } catch (Exception e) {
                // Any exception from these GATT calls closes the link with the exception status
                // instead of leaving it half set up.
                close(SdkConstants.CONNECT_DISCONNECT_EXCEPTION);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!isCurrent(gatt)) return;
            // The link counts as usable only after this write succeeds, since the instrument's
            // replies arrive as notifications on the receive characteristic.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                close(SdkConstants.CONNECT_DISCONNECT_NOTIFY_FAIL);
                return;
            }
            // The timer is stopped first so it cannot close the link after connected has been
            // reported.
            cancelConnectTimer();
            // Marked connected before reporting, so a caller that starts an operation on status 3,
            // as the example does, finds the device connected.
            valberiaDevice.setConnectStatus(true);
            report(SdkConstants.CONNECT_CONNECTED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            // Notifications from any other characteristic are dropped.
            if (GattUuids.receiveCharacteristic.equals(characteristic.getUuid())) {
                valberiaDevice.onDataReceived(value);
            }
        }
    };

    @Override
    public void connect(ConnectCallback connectCallback) {
        // Callback and enabled are set before anything else, so a timer firing or an exception
        // from connectGatt reaches close with enabled true and is still reported.
        this.connectCallback = connectCallback;
        enabled = true;
        // The tests see this as status 2, the first status of every connect that gets this far.
        report(SdkConstants.CONNECT_CONNECTING);
        connectTimer = new Timer();
        // If notifications are not on by ValberiaSdk.connectOverTime, the timer thread closes the
        // link; with a 200 timeout and no answering device the tests see 2 then 4.
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                close(SdkConstants.CONNECT_DISCONNECTED);
            }
        }, ValberiaSdk.connectOverTime);
        try {
            synchronized (this) {
                // autoConnect is false, so the stack makes one direct connection attempt.
                bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback);
            }
        } catch (Exception e) {
            // Here bluetoothGatt was never set; close still reports because enabled is true.
            close(SdkConstants.CONNECT_DISCONNECT_EXCEPTION);
        }
    }

    @Override
    public void send(byte[] message) {
        // The field is read once, so a close on another thread between the checks cannot turn it
        // null halfway.
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(GattUuids.mainService);
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(GattUuids.sendCharacteristic);
        // With no link, service or characteristic the message is not written and nothing is
        // reported here; the tests see such an operation fail after about five seconds.
        if (characteristic != null) {
            gatt.writeCharacteristic(characteristic, message, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    @Override
    public void disconnect() {
        // The tests see this as status 4.
        close(SdkConstants.CONNECT_DISCONNECTED);
    }

    /**
     * Closes the link once and reports why; later calls find no link and do nothing.
     */
    private void close(int status) {
        BluetoothGatt gatt;
        synchronized (this) {
            // Taking the link and clearing both fields in one locked step lets only the first of
            // several closes through; a timeout racing a caller's disconnect reports once.
            gatt = bluetoothGatt;
            if (gatt == null && !enabled) return;
            bluetoothGatt = null;
            enabled = false;
        }
        // Teardown and report run outside the lock, so a status callback that calls back into the
        // SDK does not run while holding it.
        cancelConnectTimer();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        GattUuids.address = "";
        valberiaDevice.setConnectStatus(false);
        report(status);
    }

    /**
     * Waits for connect to store the link, so a callback that comes early is not taken for one of
     * a closed link.
     */
    private synchronized boolean isCurrent(BluetoothGatt gatt) {
        return gatt == bluetoothGatt;
    }

    private void cancelConnectTimer() {
        if (connectTimer != null) {
            // Timer.cancel may be called repeatedly, so both the success path and close can call
            // this.
            connectTimer.cancel();
        }
    }

    private void report(int status) {
        if (connectCallback != null) {
            connectCallback.onConnectStatus(status);
        }
    }
}
