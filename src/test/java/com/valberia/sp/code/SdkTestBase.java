/*
 * Gives each test a new SDK with init(false) and a listener that turns each operation callback
 * into a text event such as "success 1", "fail 3 0" or "info 2", while connect statuses go on a
 * second queue. Helpers build instruments and records, connect and expect statuses 2 then 3,
 * download and count, each waiting at most ten seconds per event. After each test the SDK
 * disconnects.
 */
package com.valberia.sp.code;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.callback.OnOperateListener;
import com.valberia.sp.code.connect.ValberiaSdk;
import com.valberia.sp.stubs.Spirometer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An app's use of the SDK against the spirometer stand-in, with what the callbacks report. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Firmware 1.2.0, new enough for an SP80B to be asked for predicted values, unlike 1.1.0 or
     * 1.0.3.
     */
    protected static final int[] V_NEW = {1, 2, 0};
    /**
     * 450 reads back as FVC "4.50", 820 as PEF "8.20" and 845 as FEV1/FVC "84.5".
     */
    protected static final int[] B_PREDICTED = {450, 380, 820, 845};
    /**
     * Ten values for the EXP format; the tests read 400 as FEF25-75 "4.00" and 445 as FEV6 "4.45".
     */
    protected static final int[] EXP_PREDICTED = {450, 380, 820, 845, 700, 480, 220, 400, 440, 445};

    protected ValberiaSdk sdk;
    protected final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    protected final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    /**
     * Written on the callback thread and read on the test thread, hence volatile.
     */
    protected volatile ResultData result;

    @Before
    public void setUpSdk() {
        BluetoothAdapter.getDefaultAdapter().enable();
        sdk = new ValberiaSdk(RuntimeEnvironment.getApplication());
        sdk.init(false);
        sdk.setOnOperateListener(new OnOperateListener() {
            @Override
            public void onSuccess(int type, ResultData data) {
                // Stored before its event is queued, so a test that has taken "success 1" sees
                // this result.
                result = data;
                events.add("success " + type);
            }

            @Override
            public void onFail(int type, int errCode) {
                events.add("fail " + type + " " + errCode);
            }

            @Override
            public void onDataInformation(int number) {
                events.add("info " + number);
            }
        });
    }

    @After
    public void disconnect() {
        sdk.disconnect();
    }

    /** A B record: FVC, FEV1, PEF in 1/100 and FEV1/FVC in 1/10. */
    protected static Spirometer.Record bRecord(int day, int... values) {
        // Only the day varies in the header; bRecord(2, 441, 362, 790, 821) reads back as FVC
        // "4.41" and FEV1/FVC "82.1".
        return new Spirometer.Record(new int[]{1, 26, 12, day, 9, 30, 5, 0, 42, 178, 1, 0}, values, null);
    }

    /** An EXP record with the given PEF (1/100) and wave speeds (1/1000), 0.1 s apart. */
    protected static Spirometer.Record expRecord(int day, int pef, int... speeds) {
        int[][] wave = new int[speeds.length][];
        for (int i = 0; i < speeds.length; i++) {
            // Each point is time, speed, volume: for i = 1 it is {66536, speeds[1], 600}, read
            // back as time 6.6536 and volume 0.6.
            wave[i] = new int[]{1000 * i + 65536, speeds[i], 400 * i + 200};
        }
        // PEF is the seventh value; 432 reads back as FVC "4.32", and 120 and 30 as PEFT "120" and
        // EVOL "30".
        return new Spirometer.Record(new int[]{1, 26, 12, day, 9, 30, 5, 1, 42, 178, 2, 1},
                new int[]{432, 250, 351, 812, 420, 430, pef, 550, 400, 200, 350, 120, 30}, wave);
    }

    protected static Spirometer spirometer(String name, boolean exp, int[] version, Spirometer.Record... records) {
        // Every instrument gets the same address; exp picks the predicted set of its format.
        return new Spirometer(name, "00:11:22:33:44:55", exp, version, exp ? EXP_PREDICTED : B_PREDICTED,
                Arrays.asList(records));
    }

    protected void connect(Spirometer spirometer) throws InterruptedException {
        sdk.connect(spirometer.device(), statuses::add);
        assertEquals(2, nextStatus());
        assertEquals(3, nextStatus());
    }

    protected int nextStatus() throws InterruptedException {
        Integer status = statuses.poll(10, TimeUnit.SECONDS);
        // Returns -1 after a ten-second timeout, so assertEquals fails with a value instead of a
        // NullPointerException from unboxing null.
        return status == null ? -1 : status;
    }

    protected String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    /** The download, and the instrument's reply to its closing command, which ends it. */
    protected ResultData download() throws InterruptedException {
        sdk.getData();
        assertEquals("success 1", next());
        settle();
        return result;
    }

    /** The SDK takes a new operation only once the thread that reported the last one is done. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(200);
    }

    protected int count() throws InterruptedException {
        sdk.getDataInformation();
        String info = next();
        // Returns -1 when no event comes or the next one is not a count, such as "fail 3 0"; "info
        // 2" gives 2.
        return info != null && info.startsWith("info ") ? Integer.parseInt(info.substring(5)) : -1;
    }
}
