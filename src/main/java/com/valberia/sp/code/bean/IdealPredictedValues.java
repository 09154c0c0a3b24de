/*
 * Serializable holder for ideal predicted lung-function values, each kept twice: as a double and
 * as a display string. The two sets are separate fields with independent setters, so nothing keeps
 * a number and its string in step. A caller that sets one form must also set the other.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

/**
 * 文 件 名: IdealPredictedValues
 * 描    述: 理想预计值
 */

public class IdealPredictedValues implements Serializable {
	/**
	 * Numeric values default to 0.0, so an unset value reads as zero rather than as missing.
	 */
	private double FVC = 0.0;
	private double FEV1 = 0.0;
	private double FEV1Pred = 0.0;
	private double PEF = 0.0;
	private double FEF2575 = 0.0;
	private double FEF25 = 0.0;
	private double FEF75 = 0.0;
	
	/**
	 * String forms start empty rather than null, so an unset value returns an empty string.
	 */
	private String strFVC = "";
	private String strFEV1 = "";
	private String strFEV1Pred = "";
	private String strPEF = "";
	private String strFEF2575 = "";
	private String strFEF25 = "";
	private String strFEF75 = "";
	
	public double getFVC() {
		return FVC;
	}
	
	/**
	 * Setters store the value as given with no range check, so negative or NaN values pass
	 * through.
	 */
	public void setFVC(final double FVC) {
		this.FVC = FVC;
	}
	
	public double getFEV1() {
		return FEV1;
	}
	
	public void setFEV1(final double FEV1) {
		this.FEV1 = FEV1;
	}
	
	public double getFEV1Pred() {
		return FEV1Pred;
	}
	
	public void setFEV1Pred(final double FEV1Pred) {
		this.FEV1Pred = FEV1Pred;
	}
	
	public double getPEF() {
		return PEF;
	}
	
	public void setPEF(final double PEF) {
		this.PEF = PEF;
	}
	
	public double getFEF2575() {
		return FEF2575;
	}
	
	public void setFEF2575(final double FEF2575) {
		this.FEF2575 = FEF2575;
	}
	
	public double getFEF25() {
		return FEF25;
	}
	
	public void setFEF25(final double FEF25) {
		this.FEF25 = FEF25;
	}
	
	public double getFEF75() {
		return FEF75;
	}
	
	public void setFEF75(final double FEF75) {
		this.FEF75 = FEF75;
	}
	
	public String getStrFVC() {
		return strFVC;
	}
	
	public void setStrFVC(String strFVC) {
		this.strFVC = strFVC;
	}
	
	public String getStrFEV1() {
		return strFEV1;
	}
	
	public void setStrFEV1(String strFEV1) {
		this.strFEV1 = strFEV1;
	}
	
	public String getStrFEV1Pred() {
		return strFEV1Pred;
	}
	
	public void setStrFEV1Pred(String strFEV1Pred) {
		this.strFEV1Pred = strFEV1Pred;
	}
	
	public String getStrPEF() {
		return strPEF;
	}
	
	public void setStrPEF(String strPEF) {
		this.strPEF = strPEF;
	}
	
	public String getStrFEF2575() {
		return strFEF2575;
	}
	
	public void setStrFEF2575(String strFEF2575) {
		this.strFEF2575 = strFEF2575;
	}
	
	public String getStrFEF25() {
		return strFEF25;
	}
	
	public void setStrFEF25(String strFEF25) {
		this.strFEF25 = strFEF25;
	}
	
	public String getStrFEF75() {
		return strFEF75;
	}
	
	public void setStrFEF75(String strFEF75) {
		this.strFEF75 = strFEF75;
	}
}
