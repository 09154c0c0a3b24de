/*
 * Wraps Android BLE scanning, connection setup and device operations behind one object. Scanning
 * uses the adapter's LE scan, passes named devices to one stored BleScanCallback, and can be ended
 * by a Timer. connect finds the DeviceType whose prefix is the longest match for the advertised
 * name, builds a ValberiaDevice and a CommunicationManager from the factories, and hands off to
 * the device. The data operations forward to that device only while it reports connected, and each
 * re-attaches the stored OnOperateListener first. The timeout and delete settings are static, so
 * every instance shares them.
 */
package com.valberia.sp.code.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valberia.sp.code.factory.ConnectionFactory;
import com.valberia.sp.code.factory.DeviceFactory;
import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.base.CommunicationManager;
import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.UserParams;
import com.valberia.sp.code.callback.BleScanCallback;
import com.valberia.sp.code.callback.ConnectCallback;
import com.valberia.sp.code.callback.OnOperateListener;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * VALBERIA-SDK接口类
 */
public class ValberiaSdk {

    private String logTag = "ValberiaSdk";

    /**
     * Connection timeout in ms, static so it applies across instances; setConnectTimeout keeps it
     * positive.
     */
    public static int connectOverTime = 20000;

    /**
     * 是否删除数据
     */
    public static boolean isDelete = false;

    /**
     * The current device; replaced by each connect that gets past the early return, and cleared by
     * disconnect.
     */
    private ValberiaDevice valberiaDevice;
    /**
     * Auto-stop timer, present only while a scan with a positive timeout runs.
     */
    private Timer scanTimer;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bleScanner;

    /**
     * The scan listener and stopLeScan both report here, so it stays the first caller's callback
     * for the life of this instance.
     */
    private BleScanCallback scanCallback;
    private int scanTimeout = 0;
    /**
     * Guards startLeScan against overlapping scans; stopLeScan clears it even when the adapter is
     * missing or off.
     */
    private boolean scanning = false;
    private ConnectCallback connectCallback;
    private Context context;
    /**
     * connect returns early when this is set and the static CommunicationManager.enabled flag is
     * true.
     */
    private CommunicationManager communicationManager;
    /**
     * Maps an advertised-name prefix to a device type; defineBTPrefix extends it and
     * matchDeviceType reads it.
     */
    private Map<String, DeviceType> btPrefixMap;
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Devices with no advertised name are never forwarded, so every reported device has a
            // name to match against the prefix table.
            if(device.getName()==null){
                return;
            }
            if (scanCallback != null) {
                scanCallback.onScanResult(device, rssi, scanRecord);
            }
        }
    };

    /**
     * 数据操作回调
     */
    private OnOperateListener operateListener = null;

    /**
     * VALBERIA-SDK构造函数，构造时进行预配置
     * @param context 上下文
     */
    public ValberiaSdk(Context context) {
        super();
        this.context = context;
        // May be null on hardware without Bluetooth; the scan methods check for this and report
        // the unsupported error.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        btPrefixMap = new HashMap<>();
        // Several prefixes share a type and some are prefixes of others, such as PULMO80B and
        // PULMO80BEXP, so matching must try longer keys first.
        btPrefixMap.put("PULMO70B", DeviceType.SP70B);
        btPrefixMap.put("PULMO80B", DeviceType.SP80B);
        btPrefixMap.put("PULMO70A", DeviceType.SP70BEXP);
        btPrefixMap.put("PULMO70BEXP", DeviceType.SP70BEXP);
        btPrefixMap.put("PULMO80A", DeviceType.SP80BEXP);
        btPrefixMap.put("PULMO80BEXP", DeviceType.SP80BEXP);
        btPrefixMap.put("PULMO80BFC1", DeviceType.SP80BEXP);
        btPrefixMap.put("PULMO01", DeviceType.SP10);
    }


    /**
     * 设备名称和设备类型匹配（最长前缀优先）
     *
     * @param name 设备广播名称
     * @return 匹配到的设备类型，未匹配返回null
     */
    private DeviceType matchDeviceType(String name) {
        if (TextUtils.isEmpty(name))
            return null;
        // Rebuilt from the unordered btPrefixMap on every call, so prefixes added later are
        // included and iteration runs from the longest key to the shortest.
        Map<String, DeviceType> prefixMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (o1.length() > o2.length()) {
                    return -1;
                } else if (o1.length() < o2.length()) {
                    return 1;
                } else {
                    // Equal-length keys are ordered by text rather than treated as equal;
                    // otherwise the TreeMap would keep only one of them.
                    return o1.compareTo(o2);
                }
            }
        });
        prefixMap.putAll(btPrefixMap);
        DeviceType ret = null;
        Iterator<String> keys = prefixMap.keySet().iterator();
        // The first hit is the longest matching prefix. Example: PULMO80BEXP-01 checks PULMO80BEXP
        // (11 chars) before PULMO80B (8 chars) and yields SP80BEXP, not SP80B; a name matching no
        // key returns null.
        while (keys.hasNext()) {
            String key = keys.next();
            if (name.startsWith(key)) {
                ret = prefixMap.get(key);
                break;
            }
        }
        return ret;

    }

    /**
     * Writes the static field, so the flag applies to every instance.
     */
    public void init(boolean isDelete) {
        ValberiaSdk.isDelete = isDelete;
    }

    /**
     * 停止BLE搜索
     */
    public synchronized void stopLeScan() {
        // Cleared before the adapter checks, so a later startLeScan can try again even when this
        // call ends with an error.
        scanning = false;
        if (scanTimer != null) {
            // Cancelling from inside the timer's own task is allowed and makes that task the last
            // one this Timer runs.
            scanTimer.cancel();
            scanTimer = null;
        }
        // Error 0 means no adapter and 1 means Bluetooth is off. The scan counts as stopped in
        // both cases.
        if (null == bluetoothAdapter) {
            if (scanCallback != null) scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_UNSUPPORT);
            return;
        } else if (!bluetoothAdapter.isEnabled()) {
            if (scanCallback != null) scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_DISABLE);
            return;
        }
        // Reached only with an enabled adapter, so onScanComplete is reported only on this path
        // and never after an error.
        bluetoothAdapter.stopLeScan(leScanCallback);
        if (scanCallback != null) {
            scanCallback.onScanComplete();
        }
        return;
    }

    /**
     * 启动BLE搜索
     *
     * @param callback 扫面回调
     * @param timeout  扫描超时（ms），传入0则一直搜索，需要手动停止！
     */
    public synchronized void startLeScan(BleScanCallback callback, int timeout) {
        // A call made while a scan is running is ignored, including its callback and timeout.
        if (scanning)
            return;
        // 仅在尚未设置回调时保存传入的回调
        if (scanCallback == null){
            scanCallback = new WeakReference<BleScanCallback>(callback).get();
        }

        // Stored before the adapter checks; a missing or disabled adapter reports through
        // scanCallback and leaves scanning false.
        scanTimeout = timeout;
        if (null == bluetoothAdapter) {
            scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_UNSUPPORT);
            return;
        } else if (!bluetoothAdapter.isEnabled()) {
            scanCallback.onScanError(SdkConstants.SCAN_FAIL_BT_DISABLE);
            return;
        }
        Log.e(logTag, "\u542f\u52a8BLE\u641c\u7d22");

        bluetoothAdapter.startLeScan(leScanCallback);
        scanning = true;
        // A zero or negative timeout schedules nothing, and the scan runs until stopLeScan is
        // called. With 10000, stopLeScan runs on the Timer thread after ten seconds; because it is
        // synchronized, it waits for any start or stop in progress.
        if (scanTimeout > 0) {
            scanTimer = new Timer();
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 关闭BLE搜索
                    stopLeScan();
                }
            }, scanTimeout);
        }
    }

    /**
     * 设置连接超时时间
     * @param connectOverTime 超时时间，Unit：ms
     */
    public void setConnectTimeout(int connectOverTime) {
        // Example: 5000 is stored as is, while 0 or -1 resets it to the 20000 ms default.
        if (connectOverTime > 0) {
            ValberiaSdk.connectOverTime = connectOverTime;
        } else {
            ValberiaSdk.connectOverTime = 20000;
        }
    }

    /**
     * 连接特定BLE设备
     * @param device BLE设备实例
     * @param callback 连接回调
     */
    public void connect(BluetoothDevice device, ConnectCallback callback) {
        // Once a manager exists and the static enabled flag is set, no new connection is built.
        // The state goes to the callback stored by the earlier connect, not the one passed here,
        // and device is ignored.
        if (null != communicationManager && CommunicationManager.enabled) {
            if (null == valberiaDevice || !valberiaDevice.isConnected()) {
                if (null != connectCallback)
                    connectCallback.onConnectStatus(SdkConstants.CONNECT_CONNECTING);
            } else {
                if (null != connectCallback)
                    connectCallback.onConnectStatus(SdkConstants.CONNECT_CONNECTED);
            }
            return;
        }

        // Stored before the null check, so a null device replaces the stored callback and returns
        // without any report.
        connectCallback = callback;

        if (null == device) {
            return;
        }

        // A name matching no prefix gives a null type, which is passed to the factory as is; a
        // null device from the factory is reported as an unsupported type.
        DeviceType deviceType = matchDeviceType(device.getName());
        valberiaDevice = DeviceFactory.getInstance().createDevice(deviceType);
        if (null == valberiaDevice) {
            Log.e(logTag, "\u521b\u5efa\u8bbe\u5907\u5931\u8d25");
            callback.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_DEVICETYPE);
            return;
        }
        communicationManager = ConnectionFactory.getInstance().createConnection(context, device, valberiaDevice);
        if (null == communicationManager) {
            Log.e(logTag, "\u521b\u5efa\u901a\u4fe1\u65b9\u5f0f\u5931\u8d25");
            callback.onConnectStatus(SdkConstants.CONNECT_UNSUPPORT_BLUETOOTHTYPE);
            return;
        }
        Log.e(logTag, "\u521b\u5efa\u901a\u4fe1\u65b9\u5f0f\u6210\u529f");

        // The manager is attached to the device before the device's connect starts, and that
        // connect reports to the callback passed here.
        valberiaDevice.setCommunicationManager(communicationManager);
        valberiaDevice.connect(callback);
    }

    /**
     * 断开设备连接
     */
    public void disconnect() {
        // Only the device is dropped; communicationManager stays set, so the early return in
        // connect still depends on CommunicationManager.enabled.
        if (valberiaDevice != null) {
            valberiaDevice.disconnect();
            valberiaDevice = null;
        } else {
            Log.i(logTag, "\u672a\u521b\u5efa\u6b64\u8bbe\u5907");
        }
    }

    /**
     * 获得血氧数据
     */
    public void getData() {
        // Forwards only with a connected device and a listener. The listener is re-attached
        // because connect may have replaced the device since it was set. With no listener, nothing
        // is reported.
        if (null != valberiaDevice && valberiaDevice.isConnected() && null != operateListener) {
            valberiaDevice.setOnOperateListener(operateListener);
            valberiaDevice.getData();
        } else if (null != operateListener) {
            operateListener.onFail(SdkConstants.OPERATE_GET_DATA, SdkConstants.ERRORCODE_UNCONNECT);
        }
    }

    public String getSdkVersion() {
        return SdkConstants.SDK_VERSION;
    }


    /**
     * Uses the same guard as getData and fails with OPERATE_DELETE_DATA when not connected.
     */
    public void deleteData() {
        if (null != valberiaDevice && valberiaDevice.isConnected() && null != operateListener) {
            valberiaDevice.setOnOperateListener(operateListener);
            valberiaDevice.deleteData();
        } else if (null != operateListener) {
            operateListener.onFail(SdkConstants.OPERATE_DELETE_DATA, SdkConstants.ERRORCODE_UNCONNECT);
        }
    }


    /**
     * Uses the same guard as getData; userParams goes to the device unchecked.
     */
    public void setUserParams(UserParams userParams) {
        if (null != valberiaDevice && valberiaDevice.isConnected() && null != operateListener) {
            valberiaDevice.setOnOperateListener(operateListener);
            valberiaDevice.setUserParams(userParams);
        } else if (null != operateListener) {
            operateListener.onFail(SdkConstants.OPERATE_SET_PARAMS, SdkConstants.ERRORCODE_UNCONNECT);
        }
    }

    /**
     * Uses the same guard as getData and fails with OPERATE_GET_DATA_INFO when not connected.
     */
    public void getDataInformation() {
        if (null != valberiaDevice && valberiaDevice.isConnected() && null != operateListener) {
            valberiaDevice.setOnOperateListener(operateListener);
            valberiaDevice.getDataInformation();
        } else if (null != operateListener) {
            operateListener.onFail(SdkConstants.OPERATE_GET_DATA_INFO, SdkConstants.ERRORCODE_UNCONNECT);
        }
    }

    /**
     * Kept for later devices too, since each operation method re-attaches it before calling a
     * device created by a later connect.
     */
    public void setOnOperateListener(OnOperateListener operateListener) {
        this.operateListener = operateListener;
        if (null != valberiaDevice) {
            valberiaDevice.setOnOperateListener(operateListener);
        }
    }


    /**
     * Stops at the first empty or already known prefix and returns false, but prefixes before it
     * in the array stay registered. Example: {"X1", "PULMO01"} adds X1 and then fails. A prefix
     * repeated inside the array also fails on its second occurrence.
     */
    public boolean defineBTPrefix(DeviceType deviceType, String[] prefixes) {
        if (null == prefixes || null == deviceType)
            return false;
        for (int index = 0; index < prefixes.length; index++) {
            if (TextUtils.isEmpty(prefixes[index])) {
                return false;
            }
            if (btPrefixMap.containsKey(prefixes[index])) {
                return false;
            }
            btPrefixMap.put(prefixes[index], deviceType);
        }
        return true;
    }

    /**
     * Never overrides a built-in or earlier prefix; a taken key returns false and leaves the map
     * unchanged.
     */
    public boolean defineBTPrefix(DeviceType deviceType, String prefix) {

        if (null == deviceType || TextUtils.isEmpty(prefix))
            return false;
        if (btPrefixMap.containsKey(prefix)) {
            return false;
        }
        btPrefixMap.put(prefix, deviceType);
        return true;
    }
}
