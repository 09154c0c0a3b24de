/*
 * Drives each public operation of the SDK end to end as an app would, against instruments built by
 * the base class: scanning with Bluetooth on and off, connecting and disconnecting, custom name
 * prefixes, user parameters, the record count, B- and EXP-format downloads with waves, deletion
 * and the version string. Results are read from the event and status queues, so each test also
 * fixes which callbacks come and in what order.
 */
package com.valberia.sp.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_B;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.UserParams;
import com.valberia.sp.code.bean.WaveData;
import com.valberia.sp.code.callback.BleScanCallback;
import com.valberia.sp.code.connect.ValberiaSdk;
import com.valberia.sp.stubs.Spirometer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** One test a job of shared/PLAN.md, through ValberiaSdk as an app calls it. */
public class ValberiaSdkJobsTest extends SdkTestBase {

    @Test
    public void scanReportsNamedDevicesThenCompletesOrFailsWithBluetoothOff() throws Exception {
        BlockingQueue<String> scan = new LinkedBlockingQueue<>();
        BleScanCallback callback = new BleScanCallback() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                scan.add(device.getName());
            }

            @Override
            public void onScanError(int errCode) {
                scan.add("error " + errCode);
            }

            @Override
            public void onScanComplete() {
                scan.add("complete");
            }
        };
        // The unnamed instrument advertises first, yet the first scan result is the named one, so
        // a device without a name is not reported.
        Spirometer unnamed = spirometer(null, false, V_NEW);
        Spirometer named = spirometer("PULMO80B-01", false, V_NEW);
        sdk.startLeScan(callback, 300);
        unnamed.advertise();
        named.advertise();
        assertEquals("PULMO80B-01", scan.poll(5, TimeUnit.SECONDS));
        // After the 300 timeout the scan ends with onScanComplete.
        assertEquals("complete", scan.poll(5, TimeUnit.SECONDS));

        // This scan is stopped by hand with Bluetooth off, and the next event is error 1 rather
        // than complete.
        sdk.startLeScan(callback, 0);
        BluetoothAdapter.getDefaultAdapter().disable();
        // Stopping on an SDK that never scanned must not throw or reach this callback.
        new ValberiaSdk(RuntimeEnvironment.getApplication()).stopLeScan();
        sdk.stopLeScan();
        assertEquals("error 1", scan.poll(5, TimeUnit.SECONDS));
        sdk.startLeScan(callback, 300);
        // A scan started while Bluetooth is off also reports error 1.
        assertEquals("error 1", scan.poll(5, TimeUnit.SECONDS));
        BluetoothAdapter.getDefaultAdapter().enable();
        sdk.startLeScan(callback, 300);
        // With Bluetooth back on, the same callback finds the instrument again.
        named.advertise();
        assertEquals("PULMO80B-01", scan.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void connectReportsConnectedOrUnknownName() throws Exception {
        connect(spirometer("PULMO80B-01", false, V_NEW));
        sdk.disconnect();
        assertEquals(4, nextStatus());
        sdk.connect(spirometer("SPIRO-01", false, V_NEW).device(), statuses::add);
        // A name matching no prefix gives 0 as the very next status, with no connecting 2 before
        // it.
        assertEquals(0, nextStatus());
    }

    @Test
    public void ownPrefixesAreMatchedOnConnect() throws Exception {
        // Both forms return true for new prefixes; CLINIC-7 then matches the custom SP70B prefix,
        // and the download reports SP70B.
        assertTrue(sdk.defineBTPrefix(DeviceType.SP70B, "CLINIC"));
        assertTrue(sdk.defineBTPrefix(DeviceType.SP80BEXP, new String[]{"WARD-A", "WARD-B"}));
        connect(spirometer("CLINIC-7", false, V_NEW, bRecord(1, 432, 351, 765, 812)));
        assertEquals(DeviceType.SP70B, download().getDeviceType());
    }

    @Test
    public void setUserParamsIsConfirmed() throws Exception {
        connect(spirometer("PULMO80B-01", false, V_NEW));
        UserParams params = new UserParams();
        params.setSex(UserParams.Sex.FEMALE);
        params.setAge(42);
        params.setHeight(178);
        params.setWeight(140);
        // Standard and smoke stay null, and the instrument still confirms with success type 0.
        sdk.setUserParams(params);
        assertEquals("success 0", next());
    }

    @Test
    public void dataInformationGivesTheRecordCount() throws Exception {
        connect(spirometer("PULMO80B-01", false, V_NEW, bRecord(1, 432, 351, 765, 812), bRecord(2, 441, 362, 790, 821)));
        assertEquals(2, count());
    }

    @Test
    public void getDataDecodesBFamilyRecords() throws Exception {
        connect(spirometer("PULMO80B-01", false, V_NEW, bRecord(1, 432, 351, 765, 812), bRecord(2, 441, 362, 790, 821)));
        ResultData data = download();
        assertEquals(DeviceType.SP80B, data.getDeviceType());
        assertEquals("1.2.0", data.getVersion());
        assertEquals("4.50", data.getPredictedValues_B().getFVC());
        assertEquals("84.5", data.getPredictedValues_B().getFEV1_FVC());
        assertEquals(2, data.getFVCDatas_B().size());
        FVCData_B second = data.getFVCDatas_B().get(1);
        // Number is 2 for the second record although both headers begin with 1; year 26 reads as
        // 2026, and 441, 362, 790, 821 as "4.41", "3.62", "7.90", "82.1".
        assertEquals(2, second.getNumber());
        assertEquals(2026, second.getYear());
        assertEquals(2, second.getDay());
        assertEquals(178, second.getHeight());
        assertEquals("ERS", second.getStandardTypeName());
        assertEquals("4.41", second.getFVC());
        assertEquals("3.62", second.getFEV1());
        assertEquals("7.90", second.getPEF());
        assertEquals("82.1", second.getFEV1_FVC());
    }

    @Test
    public void getDataDecodesExpFamilyRecordsWithWaves() throws Exception {
        // All three records have PEF 6.00 and the first two a wave peak of 6000, equal to it, so
        // their speeds are not rescaled; the third has no wave points.
        connect(spirometer("PULMO70BEXP-01", true, V_NEW,
                expRecord(1, 600, 0, 6000, 4000), expRecord(2, 600, 0, 6000, 3000, 1000), expRecord(3, 600)));
        ResultData data = download();
        assertEquals(DeviceType.SP70BEXP, data.getDeviceType());
        assertEquals("4.00", data.getPredictedValues_BEXP().getFEF2575());
        assertEquals("4.45", data.getPredictedValues_BEXP().getFEV6());
        FVCData_BEXP record = data.getFVCDatas_BEXP().get(1);
        assertEquals(2, record.getNumber());
        assertEquals(1, record.getGender());
        assertEquals("K_NUDSON", record.getStandardTypeName());
        assertEquals(1, record.getDrug());
        assertEquals("4.32", record.getFVC());
        assertEquals("2.50", record.getFEV05());
        assertEquals("3.51", record.getFEV1());
        assertEquals("81.2", record.getFEV1_FVC());
        assertEquals("6.00", record.getPEF());
        assertEquals("3.50", record.getFEF2575());
        assertEquals("120", record.getPEFT());
        assertEquals("30", record.getEVOL());
        // The wave list holds one entry per record, the empty third included.
        assertEquals(3, data.getWaveDatas().size());
        WaveData wave = data.getWaveDatas().get(1);
        assertEquals(4, wave.getWaveCount());
        // Times start at 65536, read as 6.5536, and step by 1000, read as 0.1; volumes start at
        // 200 and step by 400, read as 0.2 and 0.4.
        assertArrayEquals(new float[]{6.5536f, 6.6536f, 6.7536f, 6.8536f}, wave.getTimes(), 1e-4f);
        assertArrayEquals(new float[]{0f, 6f, 3f, 1f}, wave.getSpeeds(), 1e-4f);
        assertArrayEquals(new float[]{0.2f, 0.6f, 1.0f, 1.4f}, wave.getVolumes(), 1e-4f);
    }

    @Test
    public void deleteDataEmptiesTheInstrument() throws Exception {
        connect(spirometer("PULMO80B-01", false, V_NEW, bRecord(1, 432, 351, 765, 812)));
        sdk.deleteData();
        // Delete is confirmed as success type 2 before the count is asked.
        assertEquals("success 2", next());
        assertEquals(0, count());
    }

    @Test
    public void disconnectThenConnectAgain() throws Exception {
        // The same instrument is reused, so reconnecting finds its stored record still there.
        Spirometer spirometer = spirometer("PULMO80B-01", false, V_NEW, bRecord(1, 432, 351, 765, 812));
        connect(spirometer);
        sdk.disconnect();
        assertEquals(4, nextStatus());
        connect(spirometer);
        assertEquals(1, count());
    }

    @Test
    public void sdkVersion() {
        assertEquals("1.6", sdk.getSdkVersion());
    }
}
