package com.valberia.sp.code.report;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.WaveData;

import java.util.Arrays;

/**
 * The subclass rescales each waveform so that its peak speed matches the PEF the device reported.
 */
public class Sp80bExpDevice extends SP70BEXPDevice {
	@Override
	protected void deliverResult() {
		ResultData resultData = new ResultData();
		resultData.setDeviceType(DeviceType.SP80BEXP);
		resultData.setTotalNumber(totalNumber);
		resultData.setPredictedValues_BEXP(predictedValuesBExp);
		resultData.setFVCDatas_BEXP(fvcDatasBExp);
		resultData.setVersion(version);
		if (fvcDatasBExp != null && waveDatas != null && fvcDatasBExp.size() > 0 && waveDatas.size() > 0) {
			int size = waveDatas.size();
			// The i-th wave is paired with the i-th record, so fvcDatasBExp must hold at least as
			// many entries as waveDatas.
			for (int i = 0; i < size; i++) {
				FVCData_BEXP fvcData_bexp = fvcDatasBExp.get(i);
				WaveData waveData = waveDatas.get(i);
				if (waveData != null && waveData.getSpeeds() != null && waveData.getSpeeds().length > 0) {
					// Scaling changes the wave's own speed array in place.
					float[] speeds = waveData.getSpeeds();
					float[] sorted = Arrays.copyOf(speeds, speeds.length);
					Arrays.sort(sorted);
					float maxDataValue = sorted[sorted.length - 1];//最大值
					float maxDataDeviceValue = Float.parseFloat(normalizeDecimal(fvcData_bexp.getPEF()));
					//设备PEF
					float offset = Math.abs(maxDataDeviceValue - maxDataValue) / Math.min(maxDataDeviceValue, maxDataValue);
					// A zero peak or PEF leaves the speeds as they are.
					if (Math.min(maxDataDeviceValue, maxDataValue) > 0 && offset >= 0.01f) {//相对误差不小于1%时按比例修正
						float scale = maxDataDeviceValue / maxDataValue;
						for (int j = 0; j < speeds.length; j++) {
							speeds[j] = speeds[j] * scale;
						}
						waveDatas.get(i).setSpeeds(speeds);
						// Wave data is attached only if at least one wave has speeds.
						resultData.setWaveDatas(waveDatas);
					} else {
						resultData.setWaveDatas(waveDatas);
					}
				}
			}
		}
		if (onOperateListener != null) {
			onOperateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, resultData);
		}
	}
}
