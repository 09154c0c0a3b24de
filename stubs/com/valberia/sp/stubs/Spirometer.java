/*
 * Stand-in for the Bluetooth LE spirometer, a device that is not here. It is no part of the SDK:
 * built on Robolectric's Bluetooth shadows, it offers the instrument's GATT service and answers the
 * SDK's commands in the byte frames that the device classes in report/ parse.
 */
package com.valberia.sp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.valberia.sp.code.factory.GattUuids;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Connections to the device go through accept(), which gives the GATT a service with a write and a
 * notify characteristic and wraps the SDK's callback, so that each write to the send
 * characteristic schedules answer() on the single daemon thread 3 ms later. answer() picks a reply
 * by the first command byte and sends it as notifications, writing numbers as two 7-bit bytes. The
 * 0x91 command with type 0x00 puts cursor on the first record, and each later 0x91 moves it one
 * record on. A 0x92 sends the wave of the record at cursor, so it needs a 0x91 first.
 */
public class Spirometer {

    /** One stored record, in device units. */
    public static class Record {
        final int[] info;
        final int[] values;
        final int[][] wave;

        /**
         * @param info   measure type, year (two digits), month, day, hour, minute, second, gender,
         *               age, height, standard, drug
         * @param values B: FVC, FEV1, PEF (1/100), FEV1/FVC (1/10); EXP: FVC, FEV0.5, FEV1,
         *               FEV1/FVC, FEV3, FEV6, PEF, FEF25, FEF50, FEF75, FEF25-75, PEFT, EVOL
         * @param wave   EXP only: points of time (1/10000 s), speed and volume (1/1000)
         */
        public Record(int[] info, int[] values, int[][] wave) {
            this.info = info;
            this.values = values;
            this.wave = wave;
        }
    }

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "spirometer");
        thread.setDaemon(true);
        return thread;
    });
    private final BluetoothDevice device;
    private final boolean exp;
    private final int[] version;
    private final int[] predicted;
    private final List<Record> records;
    private byte[] userParams;
    private int cursor;
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdkCallback;
    private BluetoothGattCharacteristic receive;

    /**
     * @param exp       true for the EXP frames (SP70BEXP, SP80BEXP, SP10), false for SP70B/SP80B
     * @param version   major, minor, revision of the firmware
     * @param predicted predicted values in the order of the E4 frame
     */
    public Spirometer(String name, String address, boolean exp, int[] version, int[] predicted,
                      List<Record> records) {
        this.exp = exp;
        this.version = version;
        this.predicted = predicted;
        this.records = new ArrayList<>(records);
        device = ShadowBluetoothDevice.newInstance(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    public BluetoothDevice device() {
        return device;
    }

    /** Sends one advertisement to every scan the adapter is running. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback
                : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Every advertisement here reports a fixed RSSI of -60 and an empty scan record,
            // whereas a real radio reports the measured signal strength and the advertised bytes.
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service =
                new BluetoothGattService(GattUuids.mainService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(GattUuids.sendCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        receive = new BluetoothGattCharacteristic(GattUuids.receiveCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        receive.addDescriptor(new BluetoothGattDescriptor(GattUuids.clientConfigDescriptor,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(receive);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(receive);
        sdkCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                sdkCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                sdkCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                sdkCallback.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (GattUuids.sendCharacteristic.equals(c.getUuid())) {
                    byte[] command = c.getValue().clone();
                    radio.schedule(() -> answer(command), 3, TimeUnit.MILLISECONDS);
                }
                sdkCallback.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                sdkCallback.onCharacteristicChanged(g, c, value);
            }
        });
        radio.schedule(() -> shadow.notifyConnection(device.getAddress()), 3, TimeUnit.MILLISECONDS);
    }

    private void answer(byte[] command) {
        switch (command[0] & 0xFF) {
            case 0x80:
                notify(frame(0xF0, 1));
                break;
            case 0x83:
                notify(frame(0xF3, 2));
                break;
            case 0x82: {
                byte[] frame = frame(0xF2, 7);
                frame[4] = (byte) version[2];
                frame[5] = (byte) version[1];
                frame[6] = (byte) version[0];
                notify(frame);
                break;
            }
            case 0x94: {
                byte[] frame = frame(0xE4, exp ? 22 : 10);
                putNumbers(frame, 2, predicted);
                notify(frame);
                break;
            }
            case 0x90: {
                byte[] frame = frame(0xE0, exp ? 9 : 3);
                putNumbers(frame, 1, new int[]{records.size()});
                notify(frame);
                break;
            }
            case 0x91:
                setting(command[1] & 0xFF);
                break;
            case 0x92:
                notify(wave(records.get(cursor), cursor + 1));
                break;
            case 0x93: {
                records.clear();
                notify(frame(0xE3, 2));
                break;
            }
            case 0x8B: {
                userParams = command;
                byte[] frame = frame(0xFB, 2);
                frame[1] = (byte) (checksum(command) == command[command.length - 1] ? 0 : 1);
                notify(frame);
                break;
            }
            default:
                break;
        }
    }

    private void setting(int type) {
        byte[] frame = frame(0xE1, exp ? 43 : 25);
        if (type == 0x7F || type == 0x7E) {
            frame[1] = (byte) type;
            if (type == 0x7F) {
                records.clear();
            }
            notify(frame);
            return;
        }
        cursor = type == 0x00 ? 0 : cursor + 1;
        Record record = records.get(cursor);
        int[] info = record.info;
        frame[2] = (byte) info[0];
        putNumbers(frame, 3, new int[]{cursor + 1});
        for (int i = 1; i <= 8; i++) {
            frame[4 + i] = (byte) info[i];
        }
        putNumbers(frame, 13, new int[]{info[9]});
        frame[15] = (byte) info[10];
        frame[16] = (byte) info[11];
        putNumbers(frame, 17, record.values);
        notify(frame);
    }

    private byte[] wave(Record record, int number) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xE2);
        byte[] head = new byte[4];
        putNumbers(head, 0, new int[]{number, record.wave.length});
        out.writeBytes(head);
        for (int[] point : record.wave) {
            int[] raw = {point[0] & 0xFF, point[0] >> 8 & 0xFF, point[0] >> 16 & 0xFF,
                    point[1] & 0xFF, point[1] >> 8 & 0xFF, point[2] & 0xFF, point[2] >> 8 & 0xFF};
            int high = 0;
            for (int i = 0; i < raw.length; i++) {
                high |= (raw[i] >> 7) << i;
            }
            out.write(high);
            for (int b : raw) {
                out.write(b & 0x7F);
            }
        }
        out.write(0);
        return out.toByteArray();
    }

    /** Sends a frame as notifications of at most 20 bytes. */
    private void notify(byte[] frame) {
        for (int start = 0; start < frame.length; start += 20) {
            byte[] part = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + 20));
            receive.setValue(part);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, receive, part);
        }
    }

    private static byte[] frame(int header, int length) {
        byte[] frame = new byte[length + 1];
        frame[0] = (byte) header;
        return frame;
    }

    /** Two bytes a number: the low 7 bits, then the next 7. */
    private static void putNumbers(byte[] frame, int offset, int[] numbers) {
        for (int i = 0; i < numbers.length; i++) {
            frame[offset + 2 * i] = (byte) (numbers[i] & 0x7F);
            frame[offset + 2 * i + 1] = (byte) (numbers[i] >> 7 & 0x7F);
        }
    }

    private static byte checksum(byte[] command) {
        int sum = 0;
        for (int i = 0; i < command.length - 1; i++) {
            sum += command[i] & 0xFF;
        }
        return (byte) (sum & 0x7F);
    }
}
