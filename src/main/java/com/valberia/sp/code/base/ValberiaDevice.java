/*
 * Base device driver that turns each operation into a command frame sent through a
 * CommunicationManager, and guards it with a five-second timeout. Each operation method sets
 * operation and errorCode and then calls startTimer. If nothing cancels the timer, the Timer
 * thread reports that pair through onFail and resets the state. busy blocks new requests; only
 * getData sets it, and initData clears it. setCommunicationManager must run before connect or
 * sendData, or those calls do nothing.
 */
package com.valberia.sp.code.base;

import com.valberia.sp.code.report.CommandBuilder;
import com.valberia.sp.code.bean.FVCData_B;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.FVCData_SP10;
import com.valberia.sp.code.bean.PredictedValues_B;
import com.valberia.sp.code.bean.PredictedValues_BEXP;
import com.valberia.sp.code.bean.PredictedValues_SP10;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.UserParams;
import com.valberia.sp.code.bean.WaveData;
import com.valberia.sp.code.callback.ConnectCallback;
import com.valberia.sp.code.callback.OnOperateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 仪器处理抽象类，请通过DeviceFactory来创建仪器处理类的实例
 */
public abstract class ValberiaDevice {
    protected CommunicationManager communicationManager;
    protected boolean connected = false;
    protected OnOperateListener onOperateListener = null;
    protected ConcurrentLinkedQueue<Byte> dataQueue = new ConcurrentLinkedQueue<>();

    /**
     * Holds at most one pending timeout: startTimer replaces it and cancelTimer nulls it.
     */
    protected Timer timer;

    /**
     * Volatile because the Timer thread reads errorCode and operation when the timeout fires,
     * after the caller's thread wrote them.
     */
    protected volatile int errorCode = -1;
    protected volatile int operation = -1;
    /**
     * While true, all four operation methods return without sending anything.
     */
    protected volatile boolean busy = false;

    protected PredictedValues_B predictedValuesB = null;
    protected ArrayList<FVCData_B> fvcDatasB = null;
    protected PredictedValues_BEXP predictedValuesBExp = null;
    protected ArrayList<FVCData_BEXP> fvcDatasBExp = null;
    protected ArrayList<WaveData> waveDatas = null;
    protected PredictedValues_SP10 predictedValuesSp10 = null;
    protected ArrayList<FVCData_SP10> fvcDatasSp10 = null;
    protected int totalNumber = 0;
    protected int waveIndex = 0;
    protected float[] waveTimes = null;
    protected float[] waveSpeeds = null;
    protected float[] waveVolumes = null;
    protected String version = null;

    /**
     * Clears busy and the counters. getData runs it before starting, and the timeout runs it after
     * reporting failure.
     */
    public void initData() {
        busy = false;
        totalNumber = 0;
        waveIndex = 0;
    }

    /**
     * Data is dropped without error when no transport has been set.
     */
    public void sendData(byte[] data) {
        if (communicationManager != null) {
            communicationManager.send(data);
        }
    }

    public void onDataReceived(byte[] bytes) {
    }

    public void setConnectStatus(boolean status) {
        this.connected = status;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    public void connect(final ConnectCallback connectCallback) {
        if (communicationManager != null) {
            communicationManager.connect(connectCallback);
        }
    }

    /**
     * The timer is cancelled first, so a pending onFail is not delivered after the link is closed.
     */
    public void disconnect() {
        cancelTimer();
        cancelProcessThread();
        if (communicationManager != null) {
            communicationManager.disconnect();
        }
    }

    /**
     * 删除仪器中的数据
     */
    public void deleteData() {
        // Unlike getData, this method does not set busy, so repeated calls each restart the timer.
        if (busy) return;
        sendData(CommandBuilder.getQueryCommand());
        operation = SdkConstants.OPERATE_DELETE_DATA;
        // Set before startTimer, so the values are in place if the timeout fires.
        errorCode = SdkConstants.ERRORCODE_TIMEOUT;
        startTimer();
    }

    /**
     * 设置仪器用户参数
     */
    public void setUserParams(UserParams userParams) {
        if (busy) return;
        sendData(CommandBuilder.getUserParamsCommand(userParams));
        operation = SdkConstants.OPERATE_SET_PARAMS;
        errorCode = SdkConstants.ERRORCODE_TIMEOUT;
        startTimer();
    }

    /**
     * 获取测量数据
     */
    public void getData() {
        if (busy) return;
        initData();
        busy = true;
        sendData(CommandBuilder.getStartCommand());
        operation = SdkConstants.OPERATE_GET_DATA;
        // On timeout, getData reports ERRORCODE_RESET_TIMEOUT (1), while set-params and delete
        // report ERRORCODE_TIMEOUT (2).
        errorCode = SdkConstants.ERRORCODE_RESET_TIMEOUT;
        startTimer();
    }

    /**
     * 获取测量的数据数量等信息
     */
    public void getDataInformation() {
        if (busy) return;
        sendData(CommandBuilder.getMeasureStartCommand());
        operation = SdkConstants.OPERATE_GET_DATA_INFO;
        errorCode = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
        startTimer();
    }

    /**
     * Only the first non-null listener is kept, and later calls are ignored. The WeakReference is
     * dereferenced at once, so the field holds an ordinary strong reference.
     */
    public void setOnOperateListener(OnOperateListener onOperateListener) {
        if (onOperateListener != null && this.onOperateListener == null) {
            this.onOperateListener = new WeakReference<>(onOperateListener).get();
        }
    }

    public void cancelProcessThread() {
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cancels any earlier timeout, so each operation gets a fresh 5000 ms window. The task is
     * scheduled once, so it fires at most one onFail per operation.
     */
    protected void startTimer() {
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, not the caller's. With no listener no failure is
                    // reported, but the state is still reset.
                    cancelProcessThread();
                    if (onOperateListener != null) {
                        onOperateListener.onFail(operation, errorCode);
                    }
                    initData();
                }
            }, 5000);
        }
    }

    /**
     * Blocks the calling thread. An interrupt is printed and swallowed, so the call returns early
     * and the interrupt flag is not restored.
     */
    protected void delay(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
