package com.valberia.sp.code.report;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.FVCData_BEXP;
import com.valberia.sp.code.bean.FVCData_SP10;
import com.valberia.sp.code.bean.PredictedValues_SP10;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.WaveData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the SP10 report from data gathered by the parent class. It converts the predicted values
 * and FVC records into the SP10 bean types.
 */
public class Sp10ResultBuilder extends SP70BEXPDevice {

	@Override
	protected void deliverResult() {
		ResultData result = new ResultData();
		result.setDeviceType(DeviceType.SP10);
		result.setTotalNumber(totalNumber);
		predictedValues = new PredictedValues_SP10();
		predictedValues.setFVC(predictedSource.getFVC());
		predictedValues.setFEV1(predictedSource.getFEV1());
		predictedValues.setFEV1_FVC(predictedSource.getFEV1_FVC());
		predictedValues.setPEF(predictedSource.getPEF());
		predictedValues.setFEF25(predictedSource.getFEF25());
		predictedValues.setFEF50(predictedSource.getFEF50());
		predictedValues.setFEF75(predictedSource.getFEF75());
		predictedValues.setFEF2575(predictedSource.getFEF2575());
		predictedValues.setFEV3(predictedSource.getFEV3());
		predictedValues.setFEV6(predictedSource.getFEV6());
		result.setPredictedValues_SP10(predictedValues);
		// FVC records are only converted when fvcList is non-null; otherwise fvcDatas keeps
		// whatever it held before.
		if (fvcList != null) {
			fvcDatas = new ArrayList<>();
			for (int i = 0; i < fvcList.size(); i++) {
				FVCData_SP10 fvcData = new FVCData_SP10();
				fvcData.setMeasureTypeName(fvcList.get(i).getMeasureTypeName());
				fvcData.setMeasureType(fvcList.get(i).getMeasureType());
				fvcData.setNumber(fvcList.get(i).getNumber());
				fvcData.setYear(fvcList.get(i).getYear());
				fvcData.setMonth(fvcList.get(i).getMonth());
				fvcData.setDay(fvcList.get(i).getDay());
				fvcData.setHour(fvcList.get(i).getHour());
				fvcData.setMinute(fvcList.get(i).getMinute());
				fvcData.setSecond(fvcList.get(i).getSecond());
				fvcData.setGender(fvcList.get(i).getGender());
				fvcData.setAge(fvcList.get(i).getAge());
				fvcData.setHeight(fvcList.get(i).getHeight());
				fvcData.setStandardType(fvcList.get(i).getStandardType());
				fvcData.setStandardTypeName(fvcList.get(i).getStandardTypeName());
				fvcData.setDrug(fvcList.get(i).getDrug());
				fvcData.setFVC(fvcList.get(i).getFVC());
				fvcData.setFEV05(fvcList.get(i).getFEV05());
				fvcData.setFEV1(fvcList.get(i).getFEV1());
				fvcData.setFEV1_FVC(fvcList.get(i).getFEV1_FVC());
				fvcData.setFEV3(fvcList.get(i).getFEV3());
				fvcData.setFEV6(fvcList.get(i).getFEV6());
				fvcData.setPEF(fvcList.get(i).getPEF());
				fvcData.setFEF25(fvcList.get(i).getFEF25());
				fvcData.setFEF50(fvcList.get(i).getFEF50());
				fvcData.setFEF75(fvcList.get(i).getFEF75());
				fvcData.setFEF2575(fvcList.get(i).getFEF2575());
				fvcData.setPEFT(fvcList.get(i).getPEFT());
				fvcData.setEVOL(fvcList.get(i).getEVOL());
				fvcDatas.add(fvcData);
			}
		}
		if (fvcList != null && waveDatas != null
				&& fvcList.size() > 0 && waveDatas.size() > 0){
			// Each wave is paired with the FVC record at the same index, so fvcList must hold at
			// least as many records as waveDatas.
			int len = waveDatas.size();
			for (int i = 0; i < len; i++){
				FVCData_BEXP fvc = fvcList.get(i);
				WaveData wave = waveDatas.get(i);
				if (wave != null && wave.getSpeeds() != null){
					float[] speed = wave.getSpeeds();
					float peak = 0;
					// Sorting a copy keeps the speed samples in time order; the last element of
					// the sorted copy is the peak.
					float[] sort = Arrays.copyOf(speed, speed.length);
					Arrays.sort(sort);
					peak = sort[sort.length - 1];
					float PEF = peak;
					float PEF_POWER = Float.parseFloat(normalizeDecimal(fvc.getPEF()));
					// 波形峰值与PEF相差1%以上时按比例缩放流速
					if (Math.abs(PEF_POWER - PEF) / Math.min(PEF_POWER,PEF) >= 0.01f){
						// Example: a record PEF of 6.00 and a wave peak of 5.00 differ by 20%, so
						// co is 1.2 and the scaled peak becomes 6.00.
						float co = PEF_POWER / PEF;
						for (int j = 0; j < speed.length; j++){
							speed[j] *= co;
						}
						waveDatas.get(i).setSpeeds(speed);
						// Wave data is only attached when at least one wave has speeds; otherwise
						// the result carries none.
						result.setWaveDatas(waveDatas);
					} else {
						result.setWaveDatas(waveDatas);
					}
				}
			}
		}
		result.setFVCDatas_SP10(fvcDatas);
		result.setVersion(version);
		if (onOperateListener != null){
			onOperateListener.onSuccess(1, result);
		}
	}

}
