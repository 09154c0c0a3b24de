/*
 * Turns the byte stream from an SP80B spirometer into results for the listener. onDataReceived
 * queues incoming bytes and starts a ReceiveThread, which reads one packet at a time and picks its
 * handler by the leading byte. Each handler either sends the next request, setting errorCode and
 * calling startTimer, or ends the exchange through cancelProcessThread, cancelTimer and a listener
 * callback. A normal run goes from the 0xF3 greeting to device info (0xF2), then optional
 * predicted values (0xE4), the record count (0xE0) and one 0xE1 record after another until the
 * last index, when deliverResult reports totalNumber, version, predictedValuesB and fvcDatasB.
 */
package com.valberia.sp.code.report;

import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_B;
import com.valberia.sp.code.bean.PredictedValues_B;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.connect.ValberiaSdk;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * SP80B 设备实现
 */
public class Sp80bDevice extends ValberiaDevice {

	private String deviceModel = "ValberiaSP80B";

	/**
	 * 接收数据的线程
	 */
	public ReceiveThread receiveThread = null;

	/**
	 * Bytes are queued before the thread check, so the first chunk is already waiting when a new
	 * thread starts. A thread stopped by cancelProcessThread is set to null, so the next chunk
	 * starts a fresh one.
	 */
	@Override
	public void onDataReceived(byte[] buffer) {
		if (dataQueue != null) {
			for (int i = 0; i < buffer.length; i++) {
				dataQueue.offer(buffer[i]);
			}
		}
		if (receiveThread == null) {
			receiveThread = new ReceiveThread(dataQueue);
			receiveThread.start();
		}
	}

	/**
	 * Reads every packet into the same bBuffer, so a packet's fields are valid only until the next
	 * packet is read.
	 */
	public class ReceiveThread extends Thread {
		private ConcurrentLinkedQueue<Byte> queue = null;
		private boolean running = false;
		/**
		 * The largest packet read is an 0xE1 record of 26 bytes (header plus 25), which fits in
		 * 128.
		 */
		private byte[] bBuffer = new byte[128];

		/**
		 * 处理接收到的数据的线程
		 *
		 * @param queue 保存接收到的数据的原始队列
		 */
		public ReceiveThread(ConcurrentLinkedQueue<Byte> queue) {
			this.queue = queue;
			running = true;
		}

		/**
		 * 从原始队列中取出数据并构建对象返回给应用程序
		 */
		@Override
		public void run() {
			while (running) {
				// When the queue is empty the loop checks again at once without sleeping. A
				// leading byte that matches no case is dropped, and the next byte is tried as a
				// header.
				if (queue != null && !queue.isEmpty()) {
					readBytes(bBuffer, 0, 1);
					switch (bBuffer[0] & 0xff) {
						case 0xF3:
							readBytes(bBuffer, 1, 2);
							// readBytes returns early when running turns false, leaving the buffer
							// part-filled, so every case checks running before using it.
							if (!running)
								return;
							// 发送获取设备信息的请求
							sendData(CommandBuilder.getDeviceInfoCommand());
							errorCode = SdkConstants.ERRORCODE_VERSION_TIMEOUT;
							startTimer();
							break;
						case 0xF2: // 设备信息
							readBytes(bBuffer, 1, 7);
							if (!running)
								return;
							// The version bytes arrive lowest part first, so bytes[4..6] of 0, 1,
							// 1 give "1.1.0".
							int subVersion = bBuffer[4] & 0x7F;
							int minorVersion = bBuffer[5] & 0x7F;
							int majorVersion = bBuffer[6] & 0x7F;
							version = majorVersion + "." + minorVersion + "." + subVersion;

							// 检查固件版本
							if (isFirmwareNewer(majorVersion, minorVersion, subVersion)) {
								// 发送数据请求
								sendData(CommandBuilder.getDataRequestCommand());
								// On this path the 0xE4 handler later sends the same measure-start
								// command, so both branches reach the 0xE0 count.
								errorCode = SdkConstants.ERRORCODE_PREDICT_TIMEOUT;
							} else {
								// 发送开始的命令
								sendData(CommandBuilder.getMeasureStartCommand());
								errorCode = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
							}
							startTimer();
							break;
						case 0xFB: // 操作结果回复
							readBytes(bBuffer, 1, 2);
							if (!running)
								return;

							// cancelProcessThread stops this very thread, so the loop ends after
							// the break. Any later bytes start a new thread.
							cancelProcessThread();
							cancelTimer();
							// 回调
							if (onOperateListener != null) {
								if (bBuffer[1] == 0) {
									onOperateListener.onSuccess(SdkConstants.OPERATE_SET_PARAMS, null);
								} else {
									onOperateListener.onFail(SdkConstants.OPERATE_SET_PARAMS, SdkConstants.ERRORCODE_FAIL);
								}
							}
							break;
						case 0xE3: // 操作结果回复
							readBytes(bBuffer, 1, 2);
							if (!running)
								return;

							cancelProcessThread();
							cancelTimer();
							// 回调
							if (onOperateListener != null) {
								if (bBuffer[1] == 0) {
									onOperateListener.onSuccess(SdkConstants.OPERATE_DELETE_DATA, null);
								} else {
									onOperateListener.onFail(SdkConstants.OPERATE_DELETE_DATA, SdkConstants.ERRORCODE_FAIL);
								}
							}
							break;
						case 0xE0: // 气量数据总数
							readBytes(bBuffer, 1, 3);
							if (!running)
								return;
							// Device numbers carry 7 bits per byte, low byte first. For example,
							// 0x10 and 0x02 give 16 | (2 << 7) = 272.
							totalNumber = ((bBuffer[1] & 0x7F) | ((bBuffer[2] & 0x7F) << 7)) & 0xFFFF;

							// With any other operation value, the count is stored but no reply is
							// sent.
							if (operation == SdkConstants.OPERATE_GET_DATA_INFO) {
								cancelProcessThread();
								cancelTimer();

								if (onOperateListener != null) {
									onOperateListener.onDataInformation(totalNumber);
								}
							} else if (operation == SdkConstants.OPERATE_GET_DATA) {
								/* 如果数量为零 */
								if (totalNumber == 0) {
									/* 清空已有数据 */
									if (fvcDatasB != null) {
										// Setting the list to null makes deliverResult report null
										// records rather than an empty list.
										fvcDatasB.clear();
										fvcDatasB = null;
									}

									initData();
									cancelProcessThread();
									cancelTimer();
									deliverResult();
								} else {
									// The 0xE1 handler adds to this list, so it must exist before
									// the first record arrives.
									fvcDatasB = new ArrayList<FVCData_B>();
									sendData(CommandBuilder.getSettingCommand(0x00, 0x01));
									errorCode = SdkConstants.ERRORCODE_STORAGE_DATA_TIMEOUT;
									startTimer();
								}
							}
							break;
						case 0xE4: // 预测值
							readBytes(bBuffer, 1, 10);
							if (!running) {
								return;
							}
							parsePredictedValues(bBuffer);
							sendData(CommandBuilder.getMeasureStartCommand());
							errorCode = SdkConstants.ERRORCODE_STORAGE_INFO_TIMEOUT;
							startTimer();
							break;
						case 0xE1: // 一条气量数据
						{
							readBytes(bBuffer, 1, 25);
							if (!running)
								return;

							// These two marker values end the exchange without adding a record or
							// calling the listener.
							if (bBuffer[1] == 0x7F || bBuffer[1] == 0x7E) {
								cancelProcessThread();
								cancelTimer();

								initData();
								break;
							}
							FVCData_B data = parseFvcData(bBuffer);
							fvcDatasB.add(data);
							// The record's own index, checked against totalNumber, decides whether
							// this is the last record. An index that never equals the count keeps
							// the requests going.
							int currentIndex = ((bBuffer[3] & 0x7F) | ((bBuffer[4] & 0x7F) << 7)) & 0xFFFF;

							if (currentIndex == totalNumber) {
								// ValberiaSdk.isDelete selects which closing setting command is sent
								// after the last record.
								if (ValberiaSdk.isDelete) {
									sendData(CommandBuilder.getSettingCommand(0x7F,
											0x01));
								} else {
									sendData(CommandBuilder.getSettingCommand(0x7E,
											0x01));
								}
								// 等待500ms
								delay(500);

								// On this path the process thread and timer stay as they are.
								deliverResult();
							} else {
								sendData(CommandBuilder.getSettingCommand(0x01,
										0x01));
								errorCode = 7;
								startTimer();
							}
							break;
						}
						case 0xF0:
							readBytes(bBuffer, 1, 1);
							if (!running)
								return;
							sendData(CommandBuilder.getTimeSyncCommand());
							errorCode = SdkConstants.ERRORCODE_SETTIME_TIMEOUT;
							startTimer();
							break;
					}
				}
			}
		}

		/**
		 * 从队列中读取数据到字节数组中
		 *
		 * @param bytes  结果数组
		 * @param offset 从结果数组的何处开始放数据
		 * @param count  要从队列中取出多少个字节
		 */
		public void readBytes(byte[] bytes, int offset, int count) {
			// i-- retries the same slot while the queue is empty, so the call waits until count
			// bytes arrive or running turns false.
			for (int i = offset; i < count + offset && running; i++) {
				if (queue != null && !queue.isEmpty()) {
					bytes[i] = queue.poll();
				} else {
					i--;
				}
			}
		}

		/**
		 * 停止线程
		 */
		public void stopRunning() {
			// Only clears the flag. The thread ends once its current readBytes or loop check sees
			// it.
			running = false;
		}
	}

	@Override
	public void cancelProcessThread() {
		// Clearing the queue drops bytes left from the previous exchange before the thread
		// reference is released.
		if (dataQueue != null) {
			dataQueue.clear();
		}
		if (receiveThread != null) {
			receiveThread.stopRunning();
			receiveThread = null;
		}
	}

	/**
	 * Reports the fields as they stand. fvcDatasB is null when the device reported zero records.
	 */
	protected void deliverResult() {
		ResultData resultData = new ResultData();
		resultData.setDeviceType(DeviceType.SP80B);
		resultData.setTotalNumber(totalNumber);
		resultData.setPredictedValues_B(predictedValuesB);
		resultData.setFVCDatas_B(fvcDatasB);
		resultData.setVersion(version);
		if (onOperateListener != null) {
			onOperateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, resultData);
		}
	}

	/**
	 * 检测设备的固件版本是否高于 1.1.0
	 *
	 * @param major 主版本号
	 * @param minor 次版本号
	 * @param sub   子版本号
	 * @return 是否高于 1.1.0
	 */
	protected boolean isFirmwareNewer(int major, int minor, int sub) {
		// A later field counts only when the earlier ones equal 1.1. For example, 1.1.1 and 1.2.0
		// give true, while 1.1.0, 1.0.3 and 0.5.0 give false.
		if (major != 1) {
			return major > 1;
		}
		if (minor != 1) {
			return minor > 1;
		}
		if (sub > 0) {
			return true;
		}

		return false;
	}

	@Override
	public void cancelTimer() {
		// Setting timer to null makes a second call do nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// 解析预测值
	private void parsePredictedValues(byte[] bytes) {
		predictedValuesB = new PredictedValues_B();
		DecimalFormat df = new DecimalFormat("0.00");
		// bytes[2..9] hold four 14-bit values. The first three are in hundredths, so 272 is
		// formatted as "2.72". The ratio is in tenths, so 853 becomes "85.3".
		int fvc = (bytes[2] & 0x7F) | ((bytes[3] & 0x7F) << 7);
		predictedValuesB.setFVC(df.format((float) (fvc & 0xFFFF) / 100));
		int fev1 = (bytes[4] & 0x7F) | ((bytes[5] & 0x7F) << 7);
		predictedValuesB.setFEV1(df.format((float) (fev1 & 0xFFFF) / 100));
		int pef = (bytes[6] & 0x7F) | ((bytes[7] & 0x7F) << 7);
		predictedValuesB.setPEF(df.format((float) (pef & 0xFFFF) / 100));
		int fev_fvc = (bytes[8] & 0x7F) | ((bytes[9] & 0x7F) << 7);
		float f = (float) (fev_fvc & 0xFFFF) / 10;
		DecimalFormat df2 = new DecimalFormat("0.0");
		predictedValuesB.setFEV1_FVC(df2.format(f));
	}

	private FVCData_B parseFvcData(byte[] bytes) {
		FVCData_B fvcData = new FVCData_B();

		// A type code outside 0 to 4 leaves the type fields unset. Gender and standard type work
		// the same way for codes they do not list.
		switch (bytes[2] & 0x7f) {
			case 0x00:
				fvcData.setMeatureType(0);
				fvcData.setMeasureTypeName("ALL");
				break;
			case 0x01:
				fvcData.setMeatureType(1);
				fvcData.setMeasureTypeName("FVC");
				break;
			case 0x02:
				fvcData.setMeatureType(2);
				fvcData.setMeasureTypeName("VC");
				break;
			case 0x03:
				fvcData.setMeatureType(3);
				fvcData.setMeasureTypeName("MVV");
				break;
			case 0x04:
				fvcData.setMeatureType(4);
				fvcData.setMeasureTypeName("MV");
				break;
		}
		// bytes[3..4] hold the same index that run compares with totalNumber.
		fvcData.setNumber(((bytes[3] & 0x7F) | ((bytes[4] & 0x7F) << 7)) & 0xFFFF);

		// The device sends a two-digit year, so 24 becomes 2024.
		fvcData.setYear((bytes[5] & 0x7f) + 2000);
		fvcData.setMonth(bytes[6] & 0x7f);
		fvcData.setDay(bytes[7] & 0x7f);
		fvcData.setHour(bytes[8] & 0x7f);
		fvcData.setMinute(bytes[9] & 0x7f);
		fvcData.setSecond(bytes[10] & 0x7f);

		switch (bytes[11] & 0x7F) {
			case 0x00:
				fvcData.setGender(0);
				break;
			case 0x01:
				fvcData.setGender(1);
				break;
		}

		fvcData.setAge((bytes[12] & 0x7f));
		// Height is a 14-bit value built from two 7-bit bytes, like the counts.
		fvcData.setHeight(((bytes[13] & 0x7f) | ((bytes[14] & 0x7f) << 7)) & 0xffff);
		switch (bytes[15] & 0x7f) {
			case 0x01:
				fvcData.setStandardType(1);
				fvcData.setStandardTypeName("ERS");
				break;
			case 0x02:
				fvcData.setStandardType(2);
				fvcData.setStandardTypeName("KNUDSON");
				break;
			case 0x03:
				fvcData.setStandardType(3);
				fvcData.setStandardTypeName("USA");
				break;

		}

		// Any nonzero code counts as 1.
		int drug = (bytes[16] & 0x7f) == 0 ? 0 : 1;
		fvcData.setDrug(drug);
		int fvc = (bytes[17] & 0x7F) | ((bytes[18] & 0x7F) << 7);
		DecimalFormat df = new DecimalFormat("0.00");
		fvcData.setFVC(df.format((float) (fvc & 0xFFFF) / 100));
		int fev1 = (bytes[19] & 0x7F) | ((bytes[20] & 0x7F) << 7);
		fvcData.setFEV1(df.format((float) (fev1 & 0xFFFF) / 100));
		int pef = (bytes[21] & 0x7F) | ((bytes[22] & 0x7F) << 7);
		fvcData.setPEF(df.format((float) (pef & 0xFFFF) / 100));
		// bytes[17..24] use the same scaling as the predicted values: hundredths for FVC, FEV1 and
		// PEF, and tenths for the ratio.
		int fev_fvc = (bytes[23] & 0x7F) | ((bytes[24] & 0x7F) << 7);
		float f = (float) (fev_fvc & 0xFFFF) / 10;
		DecimalFormat df2 = new DecimalFormat("0.0");
		fvcData.setFEV1_FVC(df2.format(f));

		return fvcData;
	}

}
