/*
 * Turns the byte stream from a measuring device into predicted values, FVC records and flow waves,
 * and runs the request and reply exchange that fetches them. onDataReceived appends incoming bytes
 * to the shared queue and starts a ReceiveThread on first use. That thread reads a one-byte
 * command and a fixed-length payload for it, stores parsed values in inherited fields, sends the
 * next request, and sets errorCode before arming the timer. Multi-byte values arrive as 7-bit
 * bytes, low byte first. deliverResult packs the fields into a ResultData for the listener, and
 * cancelProcessThread clears the queue and stops the thread.
 */
package com.valberia.sp.code.report;

import android.text.TextUtils;
import android.util.Log;

import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.PredictedValues_BEXP;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.WaveData;
import com.valberia.sp.code.connect.ValberiaSdk;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *  功能：主要用于解析SP70BEXP设备信息（接收线程）
 */
public class SP70BEXPDevice extends ValberiaDevice{
    /**
     * Used only as the log tag in deliverResult.
     */
    private String tag = "ContecSP70BEXP";
    /**
     * Created lazily by onDataReceived and set back to null by cancelProcessThread, so the first
     * data after a cancel starts a fresh thread.
     */
    public ReceiveThread receiveThread = null;
    /**
     * 接收线程
     */
    public class ReceiveThread extends Thread{
        /**
         * Set true by the constructor and cleared only by stopRunning; every read and every frame
         * step checks it, so the thread can leave in the middle of a frame.
         */
        private boolean running = false;
        /**
         * Filled by onDataReceived on the caller's thread and polled here, which is why a
         * concurrent queue is used.
         */
        private ConcurrentLinkedQueue<Byte> queue;
        //临时缓冲区
        private byte[] buffer = new byte[128];
        public ReceiveThread(ConcurrentLinkedQueue<Byte> queue){
            this.queue = queue;
            running = true;
        }

        @Override
        public void run() {
            // Each pass handles one frame: the command byte goes to buffer[0] and its payload to
            // buffer[1] onward, overwriting the previous frame.
            while(running){
                // 未连接、未收到数据不处理
                if(queue == null || queue.isEmpty()){
                    continue;
                }
                // 读第一个字节（命令字）
                readBytes(buffer, 0 ,1);
                // readBytes returns early once stopped and leaves the buffer partly filled, so
                // this check keeps stale bytes from being parsed.
                if(!running){
                    return;
                }
                // A byte matching no case is dropped, and the next byte is then taken as a
                // command.
                switch(buffer[0]){
                    // The one payload byte is read only to consume it; the reply is the time sync
                    // request.
                    case (byte)0xF0:
                        readBytes(buffer, 1, 1);
                        if(!running){
                            return;
                        }
                        sendData(CommandBuilder.getTimeSyncCommand());
                        // errorCode is set before startTimer in every handler that sends the next
                        // request. The order is 2 time sync, 3 device info, 4 data request, 5
                        // measure start, 6 record request, 7 stop.
                        errorCode = SdkConstants.ERRORCODE_SETTIME_TIMEOUT;
                        startTimer();
                        break;
                    case (byte)0xF3:
                        // Both payload bytes are consumed without being used before the device
                        // info request is sent.
                        readBytes(buffer, 1, 2);
                        if(!running){
                            return;
                        }
                        sendData(CommandBuilder.getDeviceInfoCommand());
                        errorCode = SdkConstants.ERRORCODE_VERSION_TIMEOUT;
                        startTimer();
                        break;
                    //设备信息，解析版本号
                    case (byte)0xF2:
                        readBytes(buffer, 1, 7);
                        if(!running){
                            return;
                        }
                        // Only the low 7 bits of payload bytes 4 to 6 are used, joined as
                        // major.minor.sub; bytes 6=2, 5=1 and 4=3 give "2.1.3".
                        int subVersion = buffer[4] & 0x7f;
                        int minorVersion = buffer[5] & 0x7f;
                        int majorVersion = buffer[6] & 0x7f;
                        version = majorVersion + "." + minorVersion + "." + subVersion;
                        sendData(CommandBuilder.getDataRequestCommand());
                        errorCode = SdkConstants.ERRORCODE_PREDICT_TIMEOUT;
                        startTimer();
                        break;
                    //操作类型0的结果应答，buffer[1]为0表示成功
                    case (byte)0xFB:
                        readBytes(buffer, 1, 2);
                        if(!running){
                            return;
                        }
                        // cancelProcessThread clears running on this same thread, so the loop ends
                        // after the break; a later onDataReceived starts a new thread.
                        cancelProcessThread();
                        cancelTimer();
                        if (onOperateListener != null) {
                            // Success carries no payload; any nonzero status byte is reported as a
                            // generic failure.
                            if (buffer[1] == 0)
                                onOperateListener.onSuccess(SdkConstants.OPERATE_SET_PARAMS, null);
                            else
                                onOperateListener.onFail(SdkConstants.OPERATE_SET_PARAMS, SdkConstants.ERRORCODE_FAIL);
                        }
                        break;
                    //预计值
                    case (byte)0xE4:
                        // Reads 22 payload bytes into buffer[1..22]; parsePredictedValues uses
                        // buffer[2..21].
                        readBytes(buffer, 1, 22);
                        if(!running){
                            return;
                        }
                        //解析预计值
                        parsePredictedValues(buffer);
                        sendData(CommandBuilder.getMeasureStartCommand());
                        errorCode = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
                        startTimer();
                        break;
                    //波形数据
                    case (byte)0xE2:
                        readBytes(buffer, 1, 4);
                        if(!running){
                            return;
                        }
                        // When busy is false, only the four header bytes are consumed here; the
                        // points and the trailing byte are not read in this branch.
                        if(busy){
                            // The record number and the point count are each two 7-bit bytes, low
                            // first, so each is at most 16383. For example, buffer[1]=0x05 and
                            // buffer[2]=0x01 give 5 | 1<<7 = 133.
                            int currentDataNumber = (buffer[1] & 0x7f | (buffer[2] & 0x7f) << 7) & 0xffff;
                            int pointCount = (buffer[3] & 0x7f | (buffer[4] & 0x7f) << 7) & 0xffff;
                            // The three arrays are replaced for each wave frame and filled by
                            // parseWavePoint at waveIndex; a count of zero leaves them empty and
                            // skips the loop.
                            waveTimes = new float[pointCount];
                            waveSpeeds = new float[pointCount];
                            waveVolumes = new float[pointCount];
                            waveIndex = 0;
                            while(pointCount > waveIndex){
                                // Each point is eight bytes: a flag byte holding the high bits,
                                // then seven data bytes.
                                byte[] pointBuffer = new byte[64];
                                readBytes(pointBuffer, 0, 8);
                                if(!running){
                                    return;
                                }
                                //解析波点
                                parseWavePoint(pointBuffer);

                                // Incremented only after parsing, because parseWavePoint writes at
                                // the current waveIndex.
                                waveIndex++;

                            }
                            WaveData waveData = new WaveData();
                            waveData.setWaveCount(pointCount);
                            waveData.setTimes(waveTimes);
                            waveData.setSpeeds(waveSpeeds);
                            waveData.setVolumes(waveVolumes);
                            // One WaveData per wave frame is added in arrival order; deliverResult
                            // pairs it by index with the FVC record in fvcDatasBExp.
                            waveDatas.add(waveData);
                            // The byte after the points lands in buffer[5] and is not used.
                            readBytes(buffer, 5, 1);
                            if(!running){
                                return;
                            }
                            // The record number is compared with the total from the 0xE0 reply;
                            // only the last record ends the exchange, and any other asks for the
                            // next record.
                            if(currentDataNumber == totalNumber){
                                if (ValberiaSdk.isDelete) {
                                    // The final setting byte depends on ValberiaSdk.isDelete and is
                                    // sent before the result is delivered.
                                    sendData(CommandBuilder.getSettingCommand(0x7F, 1));
                                } else {
                                    sendData(CommandBuilder.getSettingCommand(0x7E, 1));
                                }

                                //延时
                                delay(500);
                                //拿到所有的结果，回调处理
                                deliverResult();
                            }else{
                                // Later records are requested with 0x01; the first one is
                                // requested with 0x00 in the 0xE0 handler.
                                sendData(CommandBuilder.getSettingCommand(0x01, 1));
                                errorCode = SdkConstants.ERRORCODE_STORAGE_DATA_TIMEOUT;
                                startTimer();
                            }
                        }
                        break;
                    //数据总条数
                    case (byte)0xE0:
                        // Nine payload bytes are consumed, but only buffer[1] and buffer[2] are
                        // used, as the record total.
                        readBytes(buffer, 1, 9);
                        if(!running){
                            return;
                        }
                        totalNumber = (buffer[1] & 0x7f | (buffer[2] & 0x7f) << 7) & 0xffff;
                        // The current operation decides the outcome: an info request reports the
                        // count and stops, while a data request starts fetching records.
                        if(operation == SdkConstants.OPERATE_GET_DATA_INFO){
                            cancelProcessThread();
                            cancelTimer();
                            if(onOperateListener != null){
                                onOperateListener.onDataInformation(totalNumber);
                            }
                        }else if(operation == SdkConstants.OPERATE_GET_DATA){
                            // With no records, both lists are dropped and the result is delivered
                            // at once; deliverResult then skips the speed correction because its
                            // lists are null or empty.
                            if(totalNumber == 0){
                                if(fvcDatasBExp != null){
                                    fvcDatasBExp.clear();
                                    fvcDatasBExp = null;
                                }
                                if(waveDatas != null){
                                    waveDatas.clear();
                                    waveDatas = null;

                                }

                                //初始化
                                initData();

                                cancelProcessThread();
                                cancelTimer();
                                deliverResult();
                                break;
                            }else{
                                //初始化list
                                fvcDatasBExp = new ArrayList<FVCData_BEXP>();
                                // Fresh lists are created for each fetch, so records from an
                                // earlier fetch are not mixed in.
                                waveDatas = new ArrayList<WaveData>();
                                // Asks for the first record with 0x00; the next expected reply is
                                // an 0xE1 FVC frame.
                                sendData(CommandBuilder.getSettingCommand(0x00, 1));
                                errorCode = SdkConstants.ERRORCODE_STORAGE_DATA_TIMEOUT;
                                startTimer();
                                break;
                            }
                        }
                        break;
                    //操作类型2的结果应答，buffer[1]为0表示成功
                    case (byte)0xE3:
                        // Same two-byte status reply as 0xFB, but reported for the delete
                        // operation.
                        readBytes(buffer, 1, 2);
                        if(!running){
                            return;
                        }
                        cancelProcessThread();
                        cancelTimer();
                        if (onOperateListener != null) {
                            if (buffer[1] == 0)
                                onOperateListener.onSuccess(SdkConstants.OPERATE_DELETE_DATA, null);
                            else
                                onOperateListener.onFail(SdkConstants.OPERATE_DELETE_DATA, SdkConstants.ERRORCODE_FAIL);
                        }
                        break;
                    //FVC数据
                    case (byte)0xE1:
                        // Reads 43 payload bytes into buffer[1..43]; parseFvcData reads as far as
                        // buffer[42].
                        readBytes(buffer, 1, 43);
                        if(!running){
                            return;
                        }
                        if(busy){
                            // When buffer[1] is 0x7F or 0x7E, the exchange ends without parsing
                            // and without calling the listener; the thread is stopped and initData
                            // runs.
                            if(buffer[1] == 0x7F || buffer[1] == 0x7E){
                                cancelProcessThread();
                                cancelTimer();
                                initData();
                            }else{
                                //解析FVCData
                                FVCData_BEXP fvcData = parseFvcData(buffer);
                                // fvcDatasBExp is created only by an 0xE0 reply with a nonzero
                                // total. An 0xE1 record before that finds the list null.
                                fvcDatasBExp.add(fvcData);
                                // After an FVC record this request is sent, and the wave frame
                                // (0xE2) for the same record is expected next, under the wave
                                // timeout code.
                                sendData(CommandBuilder.getStopCommand());
                                errorCode = SdkConstants.ERRORCODE_STORAGE_WAVE_TIMEOUT;
                                startTimer();
                            }
                        }
                        break;
                }

            }
        }

        /**
         * 从队列中取数据，队列为空时等待，直到取满或线程停止
         */
        public void readBytes(byte[] buffer, int offset, int size){
            // Fills buffer[offset..offset+size-1] one byte at a time. When the queue is empty, i
            // is decremented so the same slot is tried again, which makes the call block until
            // enough bytes arrive or running is cleared.
            for(int i = offset; i < offset + size; i++){
                if(!running){
                    return;
                }
                if(queue != null && !queue.isEmpty()){
                    buffer[i] = queue.poll();
                }else{
                    i--;
                }
            }
        }

        /**
         * Only clears the flag; the thread leaves at its next check and is not joined.
         */
        public void stopRunning(){
            this.running = false;
        }
    }



    /**
     * 解析预计值
     */
    private void parsePredictedValues(byte[] buffer){
        //初始化预计值
        predictedValuesBExp = new PredictedValues_BEXP();
        // Each value is a 7-bit byte pair, low first, starting at buffer[2], divided by 100 and
        // formatted to two decimals. DecimalFormat uses the default locale, so the decimal
        // separator may be a comma, which deliverResult handles with normalizeDecimal.
        DecimalFormat df1 = new DecimalFormat("0.00");
        //FVC预计值
        int FVC = buffer[2] & 0x7f;
        int FVC2 = buffer[3] & 0x7f;
        // For example, buffer[2]=44 and buffer[3]=3 give 3<<7 | 44 = 428, which is 4.28 and
        // formats as "4.28".
        double FVC_2 = (FVC2 << 7 | FVC) & 0xffff;
        float FVC3 = (float)FVC_2/100;
        String FVC_str = df1.format(FVC3);
        predictedValuesBExp.setFVC(FVC_str);
        //FEV1预计值
        int FEV1 = buffer[4] & 0x7f;
        int FEV1_2 = buffer[5] & 0x7f;
        double FEV1_3 = (FEV1_2 << 7 | FEV1) & 0xffff;
        float FEV1_4 = (float)FEV1_3 / 100;
        String FEV1_str = df1.format(FEV1_4);
        predictedValuesBExp.setFEV1(FEV1_str);
        //PEF预计值
        int PEF = buffer[6] & 0x7f;
        int PEF2 = buffer[7] & 0x7f;
        double PEF_2 = (PEF2 << 7| PEF) & 0xffff;
        float PEF_3 = (float)PEF_2 / 100;
        String PEF_str = df1.format(PEF_3);
        predictedValuesBExp.setPEF(PEF_str);
        //FEV1_FVC预计值
        int FEV1_FVC = buffer[8] & 0x7f;
        int FEV1_FVC2 = buffer[9] & 0x7f;
        double FEV1_FVC_2 = (FEV1_FVC2 << 7| FEV1_FVC) & 0xffff;
        // The ratio uses one decimal instead of two: a raw 825 becomes 82.5 and formats as "82.5".
        float FEV1_FVC_3 = (float) FEV1_FVC_2 / 10;
        DecimalFormat df2 = new DecimalFormat("0.0");
        String FEV1_FVC_C = df2.format(FEV1_FVC_3);
        predictedValuesBExp.setFEV1_FVC(FEV1_FVC_C);
        //FEF25预计值
        int FEF25 = buffer[10] & 0x7f;
        int FEF252 = buffer[11] & 0x7f;
        double FEF25_2 = (FEF252 << 7| FEF25) & 0xffff;
        float FEF25_3 = (float)FEF25_2 / 100;
        String FEF25_str = df1.format(FEF25_3);
        predictedValuesBExp.setFEF25(FEF25_str);
        //FEF50预计值
        int FEF50 = buffer[12] & 0x7f;
        int FEF502 = buffer[13] & 0x7f;
        double FEF50_2 = (FEF502 << 7| FEF50) & 0xffff;
        float FEF50_3 = (float)FEF50_2 / 100;
        String FEF50_str = df1.format(FEF50_3);
        predictedValuesBExp.setFEF50(FEF50_str);
        //FEF75预计值
        int FEF75 = buffer[14] & 0x7f;
        int FEF752 = buffer[15] & 0x7f;
        double FEF75_2 = (FEF752 << 7| FEF75) & 0xffff;
        float FEF75_3 = (float)FEF75_2 / 100;
        String FEF75_str = df1.format(FEF75_3);
        predictedValuesBExp.setFEF75(FEF75_str);
        //FEF2575预计值
        int FEF2575 = buffer[16] & 0x7f;
        int FEF25752 = buffer[17] & 0x7f;
        double FEF2575_2 = (FEF25752 << 7| FEF2575) & 0xffff;
        float FEF2575_3 = (float)FEF2575_2 / 100;
        String FEF2575_str = df1.format(FEF2575_3);
        predictedValuesBExp.setFEF2575(FEF2575_str);
        //FEV3预计值
        int FEV3 = buffer[18] & 0x7f;
        int FEV32 = buffer[19] & 0x7f;
        double FEV3_2 = (FEV32 << 7| FEV3) & 0xffff;
        float FEV3_3 = (float)FEV3_2 / 100;
        String FEV3_str = df1.format(FEV3_3);
        predictedValuesBExp.setFEV3(FEV3_str);
        //FEV6预计值
        int FEV6 = buffer[20] & 0x7f;
        int FEV62 = buffer[21] & 0x7f;
        double FEV6_2 = (FEV62 << 7| FEV6) & 0xffff;
        float FEV6_3 = (float)FEV6_2 / 100;
        String FEV6_str = df1.format(FEV6_3);
        predictedValuesBExp.setFEV6(FEV6_str);
    }

    /**
     * 解析波点，buffer[0]存放后续各字节的最高位
     */
    private void parseWavePoint(byte[] buffer){
        // Bit n of buffer[0] is bit 7 of buffer[n+1]. Each shift moves that flag bit to position
        // 7, so tag2 (0x02) << 6 and tag7 (0x40) << 1 both give 0x80.
        int time1 = buffer[1] & 0x7f;
        int tag1 = buffer[0] & 0x01;
        int time11 = (time1 | tag1 << 7) & 0xffff;

        int time2 = buffer[2] & 0x7f;
        int tag2 = buffer[0] & 0x02;
        int time22 = (time2 | tag2 << 6)& 0xffff;

        int time3 = buffer[3] & 0x7f;
        int tag3 = buffer[0] & 0x04;
        int time33 = (time3 | tag3 << 5)& 0xffff;

        // Time is three 8-bit bytes, low first, in units of 1/10000. For example, time11=0x90,
        // time22=0x01 and time33=0 give 0x190 = 400, which is 0.04.
        int time = (time11 | time22 << 8| time33 << 16) & 0xffffff;
        float time_real = (float) time / 10000;

        int speed1 = buffer[4] & 0x7f;
        int tag4 = buffer[0] & 0x08;
        int speed11 = (speed1 | tag4 << 4) & 0xffff;

        int speed2 = buffer[5] & 0x7f;
        int tag5 = buffer[0] & 0x10;
        int speed22 = (speed2 | tag5 << 3)& 0xffff;

        // Speed and volume are two 8-bit bytes each, low first, divided by 1000: a raw 2500
        // becomes 2.5.
        int speed = (speed11 | speed22 << 8) & 0xffff;
        float speed_real = (float) speed / 1000;

        int volume1 = buffer[6] & 0x7f;
        int tag6 = buffer[0] & 0x20;
        int volume11 = (volume1 | tag6 << 2) & 0xffff;

        int volume2 = buffer[7] & 0x7f;
        int tag7 = buffer[0] & 0x40;
        int volume22 = (volume2 | tag7 << 1) & 0xffff;

        int volume = (volume11 | volume22 << 8)& 0xffff;
        float volume_real = (float)volume / 1000;

        // Writes at waveIndex, so the caller must keep waveIndex below the array length set from
        // the point count.
        waveTimes[waveIndex] = time_real;
        waveSpeeds[waveIndex] = speed_real;
        waveVolumes[waveIndex] = volume_real;
    }

    /**
     * 解析FVCData
     */
    private FVCData_BEXP parseFvcData(byte[] buffer){
        FVCData_BEXP fvcData = new FVCData_BEXP();


        // Only codes 0 to 4 set a type and a name; any other value leaves both as FVCData_BEXP's
        // defaults.
        int measureType = buffer[2] & 0x7f;
        switch(measureType){
            case 0:
                fvcData.setMeasureType(0);
                fvcData.setMeasureTypeName("ALL");
                break;
            case 1:
                fvcData.setMeasureType(1);
                fvcData.setMeasureTypeName("FVC");
                break;
            case 2:
                fvcData.setMeasureType(2);
                fvcData.setMeasureTypeName("VC");
                break;
            case 3:
                fvcData.setMeasureType(3);
                fvcData.setMeasureTypeName("MVV");
                break;
            case 4:
                fvcData.setMeasureType(4);
                fvcData.setMeasureTypeName("MV");
                break;
        }

        int number1 = buffer[3] & 0x7f;
        int number2 = buffer[4] & 0x7f;
        int number = (number1 | number2 << 7) & 0xffff;
        fvcData.setNumber(number);
        int year = buffer[5] & 0x7f;
        // The year byte is an offset that is added to 2000.
        fvcData.setYear(year + 2000);
        int month = buffer[6] & 0x7f;
        fvcData.setMonth(month);
        int day = buffer[7] & 0x7f;
        fvcData.setDay(day);
        int hour = buffer[8] & 0x7f;
        fvcData.setHour(hour);
        int minute = buffer[9] & 0x7f;
        fvcData.setMinute(minute);
        int second = buffer[10] & 0x7f;
        fvcData.setSecond(second);
        int gender = buffer[11] & 0x7f;
        // Only 0 and 1 are stored; any other value leaves the gender at its default.
        switch (gender){
            case 0:
                fvcData.setGender(0);
                break;
            case 1:
                fvcData.setGender(1);
                break;
        }
        int age = buffer[12] & 0x7f;
        fvcData.setAge(age);
        int height1 = buffer[13] & 0x7f;
        int height2 = buffer[14] & 0x7f;
        int height = (height1 | height2 << 7) & 0xffff;
        fvcData.setHeight(height);
        int standardType = buffer[15] & 0x7f;
        // Only codes 1 to 3 are stored; 0 or any other value leaves the standard type and its name
        // unset.
        switch(standardType){
            case 1:
                fvcData.setStandardType(1);
                fvcData.setStandardTypeName("ERS");
                break;
            case 2:
                fvcData.setStandardType(2);
                fvcData.setStandardTypeName("K_NUDSON");
                break;
            case 3:
                fvcData.setStandardType(3);
                fvcData.setStandardTypeName("USA");
                break;
        }
        int drug = buffer[16] & 0x7f;
        // Any nonzero byte is stored as 1.
        fvcData.setDrug(drug == 0 ? 0 : 1);

        //FVC
        int FVC1 = buffer[17] & 0x7f;
        int FVC2 = buffer[18] & 0x7f;
        // Measured values use the same encoding as the predicted ones: a 7-bit byte pair, low
        // first, divided by 100 and formatted with two decimals in the default locale.
        double FVC = (FVC1 | FVC2 << 7) & 0xffff;
        FVC = FVC / 100;
        DecimalFormat df1 = new DecimalFormat("0.00");
        fvcData.setFVC(df1.format((float) FVC));
        //FEV0.5
        int FEV0_5_1 = buffer[19] & 0x7f;
        int FEV0_5_2 = buffer[20] & 0x7f;
        double FEV0_5 = (FEV0_5_1 | FEV0_5_2 << 7) & 0xffff;
        FEV0_5 = FEV0_5 / 100;
        fvcData.setFEV05(df1.format((float) FEV0_5));
        //FEV1
        int FEV1_1 = buffer[21] & 0x7f;
        int FEV1_2 = buffer[22] & 0x7f;
        double FEV1 = (FEV1_1 | FEV1_2 << 7) & 0xfff;
        FEV1 = FEV1 / 100;
        fvcData.setFEV1(df1.format((float) FEV1));
        //FEV1%
        int eigenValue1 = buffer[23] & 0x7f;
        int eigenValue2 = buffer[24] & 0x7f;
        double eigenValue = (eigenValue1 | eigenValue2 << 7) & 0xffff;
        // FEV1% is scaled by 10 and shown with one decimal, like the predicted ratio.
        float eigenValue_real = (float)eigenValue / 10;
        DecimalFormat df2 = new DecimalFormat("0.0");
        String eigenValue_r = df2.format(eigenValue_real);
        fvcData.setFEV1_FVC(eigenValue_r);
        //FEV3
        int FEV3_1 = buffer[25] & 0x7f;
        int FEV3_2 = buffer[26] & 0x7f;
        double FEV3 = (FEV3_1 | FEV3_2 << 7) & 0xffff;
        FEV3 = FEV3 / 100;
        fvcData.setFEV3(df1.format((float) FEV3));
        //FEV6
        int FEV6_1 = buffer[27] & 0x7f;
        int FEV6_2 = buffer[28] & 0x7f;
        double FEV6 = (FEV6_1 | FEV6_2 << 7) & 0xffff;
        FEV6 = FEV6 / 100;
        fvcData.setFEV6(df1.format((float) FEV6));
        //PEF
        int PEF1 = buffer[29] & 0x7f;
        int PEF2 = buffer[30] & 0x7f;
        double PEF = (PEF1 | PEF2 << 7) & 0xffff;
        PEF = PEF / 100;
        fvcData.setPEF(df1.format((float) PEF));
        //FEF25
        int FEF25_1 = buffer[31] & 0x7f;
        int FEF25_2 = buffer[32] & 0x7f;
        double FEF25 = (FEF25_1 | FEF25_2 << 7) & 0xffff;
        FEF25 = FEF25 / 100;
        fvcData.setFEF25(df1.format((float) FEF25));
        //FEF50
        int FEF50_1 = buffer[33] & 0x7f;
        int FEF50_2 = buffer[34] & 0x7f;
        double FEF50 = (FEF50_1 | FEF50_2 << 7) & 0xffff;
        FEF50 = FEF50 / 100;
        fvcData.setFEF50(df1.format((float) FEF50));
        //FEF75
        int FEF75_1 = buffer[35] & 0x7f;
        int FEF75_2 = buffer[36] & 0x7f;
        double FEF75 = (FEF75_1 | FEF75_2 << 7) & 0xffff;
        FEF75 = FEF75 / 100;
        fvcData.setFEF75(df1.format((float) FEF75));
        //FEF25-75
        int FEF2575_1 = buffer[37] & 0x7f;
        int FEF2575_2 = buffer[38] & 0x7f;
        double FEF2575 = (FEF2575_1 | FEF2575_2 << 7) & 0xffff;
        FEF2575 = FEF2575 / 100;
        fvcData.setFEF2575(df1.format((float) FEF2575));
        //PEFT
        int PEFT1 = buffer[39] & 0x7f;
        int PEFT2 = buffer[40] & 0x7f;
        // PEFT and EVOL are stored as unscaled integers in decimal strings.
        int PEFT = (PEFT1 | PEFT2 << 7) & 0xffff;
        fvcData.setPEFT(PEFT + "");
        //EVOL
        int EVOL1 = buffer[41] & 0x7f;
        int EVOL2 = buffer[42] & 0x7f;
        int EVOL = (EVOL1 | EVOL2 << 7) & 0xffff;
        fvcData.setEVOL(EVOL + "");

        return fvcData;
    }

    @Override
    public void onDataReceived(byte[] data) {
        // Bytes are queued only when the inherited dataQueue exists; otherwise they are dropped,
        // but a thread may still be started.
        if(dataQueue != null){
            for (int i = 0; i < data.length; i++) {
                dataQueue.offer(data[i]);
            }
        }
        // Only one reader runs at a time; after a cancel, the next chunk of data starts a new
        // thread on the same queue.
        if(receiveThread == null){
            receiveThread = new ReceiveThread(dataQueue);
            receiveThread.start();
        }
    }

    /**
     * Builds the result from the fields filled by the receive thread. Wave data is set only inside
     * the correction loop, so if either list is null or empty, no waves are set on the result.
     */
    protected void deliverResult() {
        ResultData result = new ResultData();
        result.setDeviceType(DeviceType.SP70BEXP);
        result.setTotalNumber(totalNumber);
        result.setPredictedValues_BEXP(predictedValuesBExp);
        result.setFVCDatas_BEXP(fvcDatasBExp);
        result.setVersion(version);
        // 按FVC数据中的PEF校正波形中的流速数据
        if (fvcDatasBExp != null && waveDatas != null && fvcDatasBExp.size() > 0 && waveDatas.size() > 0) {
            int count = waveDatas.size();
            // Pairs the FVC record and the wave at the same index, for as many entries as there
            // are waves.
            for (int i = 0; i < count; i++) {
                FVCData_BEXP fvcData = fvcDatasBExp.get(i);
                WaveData waveData = waveDatas.get(i);
                if (waveData == null || waveData.getSpeeds() == null || waveData.getSpeeds().length == 0) {
                    continue;
                }
                float[] speeds = waveData.getSpeeds();
                // Sorts a copy so the peak speed can be found while the wave keeps its time order.
                float[] speedsTemp = Arrays.copyOf(speeds, speeds.length);
                Arrays.sort(speedsTemp);
                float maxSpeed = speedsTemp[speedsTemp.length - 1];
                Log.e(tag, "fvcdata.getPEF() = " + fvcData.getPEF());
                // The PEF string came from a locale-dependent DecimalFormat and may hold a comma,
                // which Float.parseFloat would reject; normalizing it first avoids that.
                float pef = Float.parseFloat(normalizeDecimal(fvcData.getPEF()));
                Log.e(tag, "pef = " + pef);
                // Speeds are rescaled only when the peak speed differs from PEF by at least 1% of
                // the smaller value, and neither is zero. For example, PEF 5.00 and a peak of 4.80
                // give 0.2/4.8 ≈ 0.042, so every speed is multiplied by about 1.042.
                if (Math.min(pef, maxSpeed) > 0 && Math.abs((pef - maxSpeed)) / Math.min(pef, maxSpeed) >= 0.01f) {
                    float c = pef / maxSpeed;
                    for (int j = 0, length = speeds.length; j < length; j++) {
                        // Scales the array from getSpeeds in place and sets it back, so every
                        // point keeps its shape relative to the peak.
                        speeds[j] *= c;
                    }
                    waveDatas.get(i).setSpeeds(speeds);
                    result.setWaveDatas(waveDatas);
                } else {
                    result.setWaveDatas(waveDatas);
                }

            }
        }
        // Reported as OPERATE_GET_DATA even when the total is zero and the lists are null.
        if(onOperateListener != null)
            onOperateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, result);
    }

    @Override
    public void cancelProcessThread() {
        // Clearing the queue keeps leftover bytes from an interrupted frame away from the next
        // thread; this is also called from inside the receive thread.
        if(dataQueue != null){
            dataQueue.clear();
        }
        if(receiveThread != null){
            receiveThread.stopRunning();
            receiveThread = null;
        }
    }

    /**
     * 将小数中的逗号替换为点，以便解析
     */
    protected String normalizeDecimal(String s) {
        // For example, "4,28" becomes "4.28"; null, empty and comma-free strings are returned
        // unchanged.
        if (!TextUtils.isEmpty(s) && s.contains(",")) {
            return s.replace(",", ".");
        }
        return s;
    }
}
