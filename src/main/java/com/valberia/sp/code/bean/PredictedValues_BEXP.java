/*
 * Predicted values for the extended models: the four basic values plus FEF25, FEF50, FEF75,
 * FEF25–75, FEV3 and FEV6. Values are stored and returned as strings without parsing or checks,
 * and unset fields stay null. PredictedValues_SP10 extends this class without adding fields.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

public class PredictedValues_BEXP implements Serializable {
	private String fvc;// 预计FVC
	private String fev1;// 预计FEV1
	/**
	 * The ratio is kept as text, so no rounding or unit conversion happens here.
	 */
	private String fev1Fvc;// 预计FEV1%FVC
	private String pef;// 预计PEF
	private String fef25;// 预计25%流速
	private String fef50;// 预计50%流速
	private String fef75;// 预计75%流速
	private String fef2575;// 预计2575%流速
	private String fev3;// 预计FEV3
	private String fev6;// 预计FEV6

	public String getFVC() {
		return fvc;
	}

	public void setFVC(String fvc) {
		this.fvc = fvc;
	}

	public String getFEV1() {
		return fev1;
	}

	public void setFEV1(String fev1) {
		this.fev1 = fev1;
	}

	public String getFEV1_FVC() {
		return fev1Fvc;
	}

	public void setFEV1_FVC(String fev1Fvc) {
		this.fev1Fvc = fev1Fvc;
	}

	public String getPEF() {
		return pef;
	}

	public void setPEF(String pef) {
		this.pef = pef;
	}

	public String getFEF25() {
		return fef25;
	}

	public void setFEF25(String fef25) {
		this.fef25 = fef25;
	}

	public String getFEF50() {
		return fef50;
	}

	public void setFEF50(String fef50) {
		this.fef50 = fef50;
	}

	public String getFEF75() {
		return fef75;
	}

	public void setFEF75(String fef75) {
		this.fef75 = fef75;
	}

	public String getFEF2575() {
		return fef2575;
	}

	public void setFEF2575(String fef2575) {
		this.fef2575 = fef2575;
	}

	public String getFEV3() {
		return fev3;
	}

	public void setFEV3(String fev3) {
		this.fev3 = fev3;
	}

	public String getFEV6() {
		return fev6;
	}

	public void setFEV6(String fev6) {
		this.fev6 = fev6;
	}
}
