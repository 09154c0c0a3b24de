/*
 * Checks the SDK's edge cases: operations with no link, an instrument that stops answering, each
 * way a connect fails, the prefix rules, firmware-dependent requests, wave rescaling, the init
 * flag, empty instruments and the SP10 result beans. Connect failures are produced through
 * Robolectric shadows of BluetoothDevice and BluetoothGatt, whose interceptors decide whether the
 * link comes up and which services it offers.
 */
package com.valberia.sp.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_SP10;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.UserParams;
import com.valberia.sp.code.factory.GattUuids;
import com.valberia.sp.stubs.Spirometer;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The rules, branches and error paths that the jobs rest on. */
public class ValberiaSdkRulesTest extends SdkTestBase {

    @Test
    public void everyOperationFailsWithZeroWhenNothingIsConnected() throws Exception {
        sdk.setUserParams(new UserParams());
        sdk.getData();
        sdk.deleteData();
        sdk.getDataInformation();
        // Events come in call order, each with code 0 and the operation's type: 0 user params, 1
        // download, 2 delete, 3 count.
        assertEquals("fail 0 0", next());
        assertEquals("fail 1 0", next());
        assertEquals("fail 2 0", next());
        assertEquals("fail 3 0", next());
    }

    @Test
    public void silentInstrumentFailsAfterFiveSecondsAndTheNextOperationRuns() throws Exception {
        Spirometer spirometer = spirometer("PULMO80B-01", false, V_NEW, bRecord(1, 432, 351, 765, 812));
        connect(spirometer);
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(spirometer.device()).getBluetoothGatts().get(0));
        // With 257 as the write result the instrument stays silent, and getData reports fail 1 1.
        gatt.setWriteCharacteristicResult(257);
        long start = System.nanoTime();
        sdk.getData();
        assertEquals("fail 1 1", next());
        // At least 4.9 seconds must pass before the failure, a little slack under the five-second
        // wait.
        assertFalse(System.nanoTime() - start < 4_900_000_000L);
        settle();
        // After settle and with writes working again, the next operation runs normally, so a
        // timed-out one does not block the SDK.
        gatt.setWriteCharacteristicResult(0);
        assertEquals(1, count());
    }

    @Test
    public void connectReportsEachWayALinkFails() throws Exception {
        sdk.connect(device("PULMO80B-02", BluetoothDevice.DEVICE_TYPE_CLASSIC), statuses::add);
        // A classic-only device gives status 1 with no connecting status before it.
        assertEquals(1, nextStatus());

        sdk.setConnectTimeout(200);
        // Nothing answers this device, so after 2 the 200 timeout closes it with 4.
        sdk.connect(device("PULMO80B-03", BluetoothDevice.DEVICE_TYPE_LE), statuses::add);
        assertEquals(2, nextStatus());
        assertEquals(4, nextStatus());
        sdk.setConnectTimeout(0);

        BluetoothDevice serviceless = device("PULMO80B-04", BluetoothDevice.DEVICE_TYPE_LE);
        // The link comes up offering no services, so no main service is found: 2 then 5.
        shadowOf(serviceless).setGattConnectionInterceptor(gatt -> accept(shadowOf(gatt), serviceless));
        sdk.connect(serviceless, statuses::add);
        assertEquals(2, nextStatus());
        assertEquals(5, nextStatus());

        BluetoothDevice noNotify = device("PULMO80B-05", BluetoothDevice.DEVICE_TYPE_LE);
        // The main service, receive characteristic and config descriptor all exist, yet in this
        // setup notifications are not turned on, giving 2 then 6.
        shadowOf(noNotify).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service =
                    new BluetoothGattService(GattUuids.mainService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic receive = new BluetoothGattCharacteristic(GattUuids.receiveCharacteristic,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            receive.addDescriptor(new BluetoothGattDescriptor(GattUuids.clientConfigDescriptor,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(receive);
            shadowOf(gatt).addDiscoverableService(service);
            accept(shadowOf(gatt), noNotify);
        });
        sdk.connect(noNotify, statuses::add);
        assertEquals(2, nextStatus());
        assertEquals(6, nextStatus());

        connect(spirometer("PULMO80B-01", false, V_NEW));
        // The second callback negates what it gets, so the positive 3 that comes next arrives
        // through the first connection's callback, not the new one.
        sdk.connect(spirometer("PULMO70B-01", false, V_NEW).device(), status -> statuses.add(-status));
        assertEquals(3, nextStatus());
    }

    private static BluetoothDevice device(String name, int type) {
        // One address for all these devices, distinct from the instruments' address.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        return device;
    }

    private static void accept(ShadowBluetoothGatt gatt, BluetoothDevice device) {
        // Reported from a new thread, so isCurrent waits until connect has stored the link;
        // delivered on the connecting thread inside connectGatt, it would find bluetoothGatt still
        // null, since that thread already holds the reentrant lock, and be ignored.
        new Thread(() -> gatt.notifyConnection(device.getAddress())).start();
    }

    @Test
    public void longestPrefixWinsAndKnownOrEmptyPrefixesAreRefused() throws Exception {
        // Refused: an empty prefix, one already known, and an array holding either.
        assertFalse(sdk.defineBTPrefix(DeviceType.SP10, ""));
        assertFalse(sdk.defineBTPrefix(DeviceType.SP10, "PULMO80B"));
        assertFalse(sdk.defineBTPrefix(DeviceType.SP10, new String[]{"NEW-1", ""}));
        assertFalse(sdk.defineBTPrefix(DeviceType.SP10, new String[]{"NEW-2", "PULMO01"}));
        // The name also starts with the known PULMO80B, yet the result is SP80BEXP, given by a
        // longer matching prefix.
        connect(spirometer("PULMO80BFC1-01", true, V_NEW, expRecord(1, 600, 0, 6000)));
        assertEquals(DeviceType.SP80BEXP, download().getDeviceType());
    }

    @Test
    public void bFamilyFirmwareDecidesWhetherPredictedValuesAreAsked() throws Exception {
        int[] v110 = {1, 1, 0};
        // On an SP80B, 1.1.0 and 1.0.3 are too old to be asked for predicted values: the version
        // string and the record still come, but the predicted values are null.
        for (int[] old : new int[][]{v110, {1, 0, 3}}) {
            connect(spirometer("PULMO80B-01", false, old, bRecord(1, 432, 351, 765, 812)));
            ResultData sp80b = download();
            assertEquals(old[0] + "." + old[1] + "." + old[2], sp80b.getVersion());
            assertNull(sp80b.getPredictedValues_B());
            assertEquals(1, sp80b.getFVCDatas_B().size());
            sdk.disconnect();
            assertEquals(4, nextStatus());
        }

        connect(spirometer("PULMO70B-01", false, v110, bRecord(1, 432, 351, 765, 812)));
        // The same 1.1.0 counts as new for an SP70B, so predicted PEF 820 reads as "8.20".
        assertEquals("8.20", download().getPredictedValues_B().getPEF());
    }

    @Test
    public void wavesOffThePefByOnePercentOrMoreAreRescaledToIt() throws Exception {
        // Wave 1 peaks at 5000 against PEF 6.00, off by 20%, and is scaled by 1.2 to {0, 6, 3};
        // wave 2 peaks at 5.96, off by 0.04 / 5.96, about 0.67%, under 1%, and stays as it is.
        connect(spirometer("PULMO80BEXP-01", true, V_NEW,
                expRecord(1, 600, 0, 5000, 2500), expRecord(2, 600, 0, 5960, 2000), expRecord(3, 600)));
        ResultData data = download();
        assertEquals(DeviceType.SP80BEXP, data.getDeviceType());
        assertArrayEquals(new float[]{0f, 6f, 3f}, data.getWaveDatas().get(0).getSpeeds(), 1e-4f);
        assertArrayEquals(new float[]{0f, 5.96f, 2f}, data.getWaveDatas().get(1).getSpeeds(), 1e-4f);
        // A record without wave points still gets a wave entry, with count 0.
        assertEquals(0, data.getWaveDatas().get(2).getWaveCount());
    }

    @Test
    public void initTrueDeletesWhatWasReadAndInitFalseKeepsIt() throws Exception {
        String[] names = {"PULMO80B-01", "PULMO70A-01"};
        for (int i = 0; i < names.length; i++) {
            boolean exp = i == 1;
            Spirometer.Record record = exp ? expRecord(1, 600, 0, 6000) : bRecord(1, 432, 351, 765, 812);
            // One B and one EXP instrument, each holding the same record twice.
            connect(spirometer(names[i], exp, V_NEW, record, record));
            sdk.init(false);
            download();
            assertEquals(2, count());
            // With init(true) the download deletes what it read, so the count drops from 2 to 0.
            sdk.init(true);
            download();
            assertEquals(0, count());
            sdk.disconnect();
            assertEquals(4, nextStatus());
        }
    }

    @Test
    public void emptyInstrumentGivesNullLists() throws Exception {
        connect(spirometer("PULMO80B-01", false, V_NEW));
        ResultData b = download();
        // An empty instrument still gives a result: total 0, a null record list, predicted values
        // present.
        assertEquals(0, b.getTotalNumber());
        assertNull(b.getFVCDatas_B());
        assertNotNull(b.getPredictedValues_B());
        sdk.disconnect();
        assertEquals(4, nextStatus());

        connect(spirometer("PULMO70A-01", true, V_NEW));
        ResultData exp = download();
        // In the EXP format both the record and the wave lists are null.
        assertNull(exp.getFVCDatas_BEXP());
        assertNull(exp.getWaveDatas());
        assertNotNull(exp.getPredictedValues_BEXP());
    }

    @Test
    public void sp10GetsSp10BeansAndRescaledWaves() throws Exception {
        // The name selects SP10; only the first record has a wave, peaking at 5000 against PEF
        // 6.00.
        connect(spirometer("PULMO01-01", true, V_NEW, expRecord(1, 600, 0, 5000), expRecord(2, 600)));
        ResultData data = download();
        assertEquals(DeviceType.SP10, data.getDeviceType());
        // SP10 records come only as SP10 beans, so the EXP list stays null.
        assertNull(data.getFVCDatas_BEXP());
        assertEquals("4.00", data.getPredictedValues_SP10().getFEF2575());
        FVCData_SP10 record = data.getFVCDatas_SP10().get(0);
        assertEquals("6.00", record.getPEF());
        assertEquals("120", record.getPEFT());
        // Speeds are scaled by 6.00 / 5.000 = 1.2, so 5000 reads as 6.
        assertArrayEquals(new float[]{0f, 6f}, data.getWaveDatas().get(0).getSpeeds(), 1e-4f);
    }
}
