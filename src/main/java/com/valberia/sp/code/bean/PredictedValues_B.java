/*
 * Predicted FVC, FEV1, PEF and FEV1/FVC values, held as strings exactly as set. Any field never
 * set stays null.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

public class PredictedValues_B implements Serializable {
	private String fvc;//预计FVC
	private String fev1;//预计FEV1
	private String pef;//预计PEF
	private String fev1Fvc;//预计FEV1_FVC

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

	public String getPEF() {
		return pef;
	}

	public void setPEF(String pef) {
		this.pef = pef;
	}

	public String getFEV1_FVC() {
		return fev1Fvc;
	}

	public void setFEV1_FVC(String fev1Fvc) {
		this.fev1Fvc = fev1Fvc;
	}
}
