/*
 * Serializable bundle of what is read from one device: model, record count, predicted values,
 * stored measurements, wave curves and a version string. It has separate fields for the B, BEXP
 * and SP10 families. Nothing here makes sure that only the family matching deviceType is filled,
 * so readers should choose getters by getDeviceType; the other fields stay null unless set. Lists
 * are stored by reference, so later changes to a list that was passed in show through the getters.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultData implements Serializable {
    private DeviceType deviceType;
    /**
     * Defaults to 0 until set.
     */
    private int totalNumber;

    private PredictedValues_B predictedValuesB;
    private PredictedValues_BEXP predictedValuesBExp;
    /**
     * Typed as PredictedValues_SP10 even though that class extends the BEXP class, so it is a slot
     * separate from predictedValuesBExp.
     */
    private PredictedValues_SP10 predictedValuesSp10;
    private ArrayList<FVCData_B> fvcDatasB;
    private ArrayList<FVCData_BEXP> fvcDatasBExp;
    private ArrayList<FVCData_SP10> fvcDatasSp10;
    private ArrayList<WaveData> waveDatas;
    private String version;
    
    public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public PredictedValues_B getPredictedValues_B() {
        return predictedValuesB;
    }

    public void setPredictedValues_B(PredictedValues_B predictedValuesB) {
        this.predictedValuesB = predictedValuesB;
    }

    public PredictedValues_BEXP getPredictedValues_BEXP() {
        return predictedValuesBExp;
    }

    public void setPredictedValues_BEXP(PredictedValues_BEXP predictedValuesBExp) {
        this.predictedValuesBExp = predictedValuesBExp;
    }

    public PredictedValues_SP10 getPredictedValues_SP10() {
        return predictedValuesSp10;
    }

    public void setPredictedValues_SP10(PredictedValues_SP10 predictedValuesSp10) {
        this.predictedValuesSp10 = predictedValuesSp10;
    }

    public ArrayList<FVCData_B> getFVCDatas_B() {
        return fvcDatasB;
    }

    public void setFVCDatas_B(ArrayList<FVCData_B> fvcDatasB) {
        this.fvcDatasB = fvcDatasB;
    }

    public ArrayList<FVCData_BEXP> getFVCDatas_BEXP() {
        return fvcDatasBExp;
    }

    public void setFVCDatas_BEXP(ArrayList<FVCData_BEXP> fvcDatasBExp) {
        this.fvcDatasBExp = fvcDatasBExp;
    }

    public ArrayList<FVCData_SP10> getFVCDatas_SP10() {
        return fvcDatasSp10;
    }

    public void setFVCDatas_SP10(ArrayList<FVCData_SP10> fvcDatasSp10) {
        this.fvcDatasSp10 = fvcDatasSp10;
    }

    public ArrayList<WaveData> getWaveDatas() {
        return waveDatas;
    }

    public void setWaveDatas(ArrayList<WaveData> waveDatas) {
        this.waveDatas = waveDatas;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


}
