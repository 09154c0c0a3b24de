/*
 * Converts measurement data held in inherited fields into the SP10 result types and hands them to
 * the registered listener. deliverResult copies the predicted values and each FVC record field by
 * field from their BEXP forms, then rescales each wave's flow speeds so its peak matches the PEF
 * of the FVC record at the same index. Total count, version, wave list and listener come from the
 * parent class, and the converted predicted values and FVC list are written back to inherited
 * fields.
 */
package com.valberia.sp.code.report;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.FVCData_SP10;
import com.valberia.sp.code.bean.PredictedValues_SP10;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;
import com.valberia.sp.code.bean.WaveData;

import java.util.ArrayList;
import java.util.Arrays;

public class Sp10Device extends SP70BEXPDevice {

	@Override
	protected void deliverResult() {
		ResultData result = new ResultData();
		result.setDeviceType(DeviceType.SP10);
		result.setTotalNumber(totalNumber);
		// predictedValuesBExp is read with no null check, so it must be set before this runs; a
		// new SP10 object replaces the field on each call.
		predictedValuesSp10 = new PredictedValues_SP10();
		predictedValuesSp10.setFVC(predictedValuesBExp.getFVC());
		predictedValuesSp10.setFEV1(predictedValuesBExp.getFEV1());
		predictedValuesSp10.setFEV1_FVC(predictedValuesBExp.getFEV1_FVC());
		predictedValuesSp10.setPEF(predictedValuesBExp.getPEF());
		predictedValuesSp10.setFEF25(predictedValuesBExp.getFEF25());
		predictedValuesSp10.setFEF50(predictedValuesBExp.getFEF50());
		predictedValuesSp10.setFEF75(predictedValuesBExp.getFEF75());
		predictedValuesSp10.setFEF2575(predictedValuesBExp.getFEF2575());
		predictedValuesSp10.setFEV3(predictedValuesBExp.getFEV3());
		predictedValuesSp10.setFEV6(predictedValuesBExp.getFEV6());
		result.setPredictedValues_SP10(predictedValuesSp10);
		// FVC records are only converted when fvcDatasBExp is non-null; otherwise fvcDatasSp10 keeps
		// whatever it held before.
		if (fvcDatasBExp != null) {
			// A new list on each call, with one SP10 record per BEXP record in the same order.
			fvcDatasSp10 = new ArrayList<>();
			for (int i = 0; i < fvcDatasBExp.size(); i++) {
				FVCData_SP10 fvcData = new FVCData_SP10();
				fvcData.setMeasureTypeName(fvcDatasBExp.get(i).getMeasureTypeName());
				fvcData.setMeasureType(fvcDatasBExp.get(i).getMeasureType());
				fvcData.setNumber(fvcDatasBExp.get(i).getNumber());
				fvcData.setYear(fvcDatasBExp.get(i).getYear());
				fvcData.setMonth(fvcDatasBExp.get(i).getMonth());
				fvcData.setDay(fvcDatasBExp.get(i).getDay());
				fvcData.setHour(fvcDatasBExp.get(i).getHour());
				fvcData.setMinute(fvcDatasBExp.get(i).getMinute());
				fvcData.setSecond(fvcDatasBExp.get(i).getSecond());
				fvcData.setGender(fvcDatasBExp.get(i).getGender());
				fvcData.setAge(fvcDatasBExp.get(i).getAge());
				fvcData.setHeight(fvcDatasBExp.get(i).getHeight());
				fvcData.setStandardType(fvcDatasBExp.get(i).getStandardType());
				fvcData.setStandardTypeName(fvcDatasBExp.get(i).getStandardTypeName());
				fvcData.setDrug(fvcDatasBExp.get(i).getDrug());
				fvcData.setFVC(fvcDatasBExp.get(i).getFVC());
				fvcData.setFEV05(fvcDatasBExp.get(i).getFEV05());
				fvcData.setFEV1(fvcDatasBExp.get(i).getFEV1());
				fvcData.setFEV1_FVC(fvcDatasBExp.get(i).getFEV1_FVC());
				fvcData.setFEV3(fvcDatasBExp.get(i).getFEV3());
				fvcData.setFEV6(fvcDatasBExp.get(i).getFEV6());
				fvcData.setPEF(fvcDatasBExp.get(i).getPEF());
				fvcData.setFEF25(fvcDatasBExp.get(i).getFEF25());
				fvcData.setFEF50(fvcDatasBExp.get(i).getFEF50());
				fvcData.setFEF75(fvcDatasBExp.get(i).getFEF75());
				fvcData.setFEF2575(fvcDatasBExp.get(i).getFEF2575());
				fvcData.setPEFT(fvcDatasBExp.get(i).getPEFT());
				fvcData.setEVOL(fvcDatasBExp.get(i).getEVOL());
				fvcDatasSp10.add(fvcData);
			}
		}
		// When either list is null or empty, no wave list is put on the result.
		if (fvcDatasBExp != null && waveDatas != null
				&& fvcDatasBExp.size() > 0 && waveDatas.size() > 0){
			// Each wave is paired with the FVC record at the same index, so fvcDatasBExp must hold at
			// least as many records as waveDatas.
			int len = waveDatas.size();
			for (int i = 0; i < len; i++){
				FVCData_BEXP fvc = fvcDatasBExp.get(i);
				WaveData wave = waveDatas.get(i);
				if (wave != null && wave.getSpeeds() != null && wave.getSpeeds().length > 0){
					float[] speed = wave.getSpeeds();
					// The sort works on a copy so the wave's own speed order is kept; the last
					// element of the sorted copy is the largest speed.
					float[] sort = Arrays.copyOf(speed, speed.length);
					Arrays.sort(sort);
					float peak = sort[sort.length - 1];
					// The record's PEF text goes through normalizeDecimal before parsing; text
					// Float.parseFloat cannot read throws NumberFormatException out of this
					// method.
					float pef = Float.parseFloat(normalizeDecimal(fvc.getPEF()));
					// 波形峰值与PEF相差1%以上时按比例缩放流速
					// A zero peak or PEF leaves the speeds as they are.
					if (Math.min(pef,peak) > 0 && Math.abs(pef - peak) / Math.min(pef,peak) >= 0.01f){
						// Example: a record PEF of 6.00 and a wave peak of 5.00 differ by 20%, so
						// scale is 1.2 and the scaled peak becomes 6.00.
						float scale = pef / peak;
						for (int j = 0; j < speed.length; j++){
							speed[j] *= scale;
						}
						// The scaled array is stored back on the wave object in waveDatas, so the
						// list attached to the result carries the new speeds.
						waveDatas.get(i).setSpeeds(speed);
						// The wave list is attached in both branches, but only if at least one
						// wave has a non-empty speed array.
						result.setWaveDatas(waveDatas);
					} else {
						result.setWaveDatas(waveDatas);
					}
				}
			}
		}
		result.setFVCDatas_SP10(fvcDatasSp10);
		result.setVersion(version);
		// With no listener registered, the built result is dropped.
		if (onOperateListener != null){
			onOperateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, result);
		}
	}

}
