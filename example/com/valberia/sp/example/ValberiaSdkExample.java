/*
 * Runs one app session end to end on Robolectric: a scan whose first result completes a future,
 * then a connect whose status 3 asks for the record count, whose callback asks for the records.
 * The download's success completes a second future that the test thread waits on before printing
 * and disconnecting. Each step starts only from the callback of the step before it, and the two
 * futures carry results from the SDK's callback threads to the test thread.
 */
package com.valberia.sp.example;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valberia.sp.code.bean.FVCData_B;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.callback.BleScanCallback;
import com.valberia.sp.code.callback.OnOperateListener;
import com.valberia.sp.code.connect.ValberiaSdk;
import com.valberia.sp.stubs.Spirometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * What an app does with the SDK: scan, connect, read the record count and the records, disconnect.
 * Robolectric is the Android host and stubs/ the spirometer.
 */
@RunWith(RobolectricTestRunner.class)
public class ValberiaSdkExample {

    @Test
    public void run() throws Exception {
        // The host's part: Bluetooth on, and an instrument with two stored records.
        BluetoothAdapter.getDefaultAdapter().enable();
        // With the false flag the instrument sends the B format: version {1, 2, 0} reads back as
        // "1.2.0", predicted 450 as FVC "4.50", and the record values 432 and 812 as FVC "4.32"
        // and FEV1/FVC "81.2".
        Spirometer spirometer = new Spirometer("PULMO80B-01", "00:11:22:33:44:55", false,
                new int[]{1, 2, 0}, new int[]{450, 380, 820, 845}, Arrays.asList(
                new Spirometer.Record(new int[]{1, 26, 12, 1, 9, 30, 5, 0, 42, 178, 1, 0},
                        new int[]{432, 351, 765, 812}, null),
                new Spirometer.Record(new int[]{1, 26, 12, 2, 10, 15, 40, 0, 42, 178, 1, 0},
                        new int[]{441, 362, 790, 821}, null)));

        // The app's part.
        ValberiaSdk sdk = new ValberiaSdk(RuntimeEnvironment.getApplication());
        CompletableFuture<BluetoothDevice> found = new CompletableFuture<>();
        // The scan is started before the instrument advertises, so the advertisement reaches a
        // running scan.
        sdk.startLeScan(new BleScanCallback() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                System.out.println("found " + device.getName() + " " + device.getAddress());
                // Later results change nothing, since a CompletableFuture completes only once.
                found.complete(device);
            }

            @Override
            public void onScanError(int errCode) {
                System.out.println("scan error " + errCode);
            }

            @Override
            public void onScanComplete() {
            }
        }, 10000);
        spirometer.advertise();
        // Throws TimeoutException if nothing is found within five seconds.
        BluetoothDevice device = found.get(5, TimeUnit.SECONDS);
        sdk.stopLeScan();

        CompletableFuture<ResultData> result = new CompletableFuture<>();
        // The listener is set before connect so that the count and download callbacks of the chain
        // below reach it.
        sdk.setOnOperateListener(new OnOperateListener() {
            @Override
            public void onSuccess(int type, ResultData data) {
                // Type 1 is the download; other successes are ignored here.
                if (type == 1) result.complete(data);
            }

            @Override
            public void onFail(int type, int errCode) {
                // Any failed operation fails the future, so get throws at once instead of waiting
                // the full 30 seconds.
                result.completeExceptionally(new IllegalStateException("operation " + type + " failed: " + errCode));
            }

            @Override
            public void onDataInformation(int number) {
                System.out.println("records on the instrument: " + number);
                // Asked from inside the count callback, so the download begins only after the
                // count reply.
                sdk.getData();
            }
        });
        sdk.connect(device, status -> {
            System.out.println("connect status " + status);
            // Status 3 is connected; earlier statuses such as 2, connecting, are only printed.
            if (status == 3) sdk.getDataInformation();
        });

        ResultData data = result.get(30, TimeUnit.SECONDS);
        System.out.println("firmware " + data.getVersion() + ", predicted FVC "
                + data.getPredictedValues_B().getFVC());
        for (FVCData_B record : data.getFVCDatas_B()) {
            // Measured values are strings already formatted by the SDK, such as "4.32", so they
            // print with %s; the date parts are ints padded to two digits.
            System.out.printf("record %d  %d-%02d-%02d %02d:%02d  FVC %s  FEV1 %s  PEF %s  FEV1/FVC %s%n",
                    record.getNumber(), record.getYear(), record.getMonth(), record.getDay(),
                    record.getHour(), record.getMinute(), record.getFVC(), record.getFEV1(),
                    record.getPEF(), record.getFEV1_FVC());
        }
        sdk.disconnect();
    }
}
