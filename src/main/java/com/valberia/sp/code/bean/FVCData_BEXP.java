package com.valberia.sp.code.bean;

import java.io.Serializable;

/**
 * 文 件 名: FVCData_BEXP
 */

public class FVCData_BEXP implements Serializable {
	/**
	 * History record for the EXP models and, through FVCData_SP10, for SP10. Field names and types
	 * form the serialized shape.
	 */
	private int measureType;
	private String measureTypeName;
	private int number;//编号
	/**
	 * Separate date and time parts, stored without validation.
	 */
	private int year;//年
	private int month;//月
	private int day;//日
	private int hour;//时
	private int minute;//分
	private int second;//秒
	private int gender;
	private int age;//年龄
	private int height;//身高
	private int standardType;
	private String standardTypeName;
	private int drug;
	/**
	 * All measured values are text and null until set. Nothing here converts or compares them.
	 */
	private String fvc;//FVC测量值
	private String fev05;//FEV05测量值
	private String fev1;//FEV1测量值
	private String fev1Fvc;//FEV1占FVC比测量值
	private String fev3;//FEV3测量值
	private String fev6;//FEV6测量值
	private String pef;//PEF测量值
	private String fef25;//FEF25测量值
	private String fef50;//FEF50测量值
	private String fef75;//FEF75测量值
	private String fef2575;//FEF2575测量值
	private String peft;//PEFT测量值
	private String evol;//EVOL测量值
	
	/**
	 * Unlike FVCData_B, these accessors are spelled getMeasureType/setMeasureType, so code shared
	 * between the two record types cannot use one name for both.
	 */
	public int getMeasureType() {
		return this.measureType;
	}

	public void setMeasureType(int measureType) {
		this.measureType = measureType;
	}

	/**
	 * @return the measureTypeName
	 */
	public String getMeasureTypeName() {
		return measureTypeName;
	}

	/**
	 * @param measureTypeName the measureTypeName to set
	 */
	public void setMeasureTypeName(String measureTypeName) {
		this.measureTypeName = measureTypeName;
	}

	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getYear() {
		return this.year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return this.month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return this.day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return this.hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return this.minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return this.second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	/**
	 * @return the gender
	 */
	public int getGender() {
		return gender;
	}

	/**
	 * @param gender the gender to set
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * @return the age
	 */
	public int getAge() {
		return age;
	}

	/**
	 * @param age the age to set
	 */
	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public int getStandardType() {
		return standardType;
	}

	public void setStandardType(int standardType) {
		this.standardType = standardType;
	}

	public String getStandardTypeName() {
		return standardTypeName;
	}

	public void setStandardTypeName(String standardTypeName) {
		this.standardTypeName = standardTypeName;
	}

	public int getDrug() {
		return drug;
	}

	public void setDrug(int drug) {
		this.drug = drug;
	}

	/**
	 * @return FVC测量值
	 */
	public String getFVC() {
		return fvc;
	}

	/**
	 * @param fvc the fvc to set
	 */
	public void setFVC(final String fvc) {
		this.fvc = fvc;
	}

	/**
	 * @return FEV05测量值
	 */
	public String getFEV05() {
		return fev05;
	}

	/**
	 * @param fev05 the fev05 to set
	 */
	public void setFEV05(final String fev05) {
		this.fev05 = fev05;
	}

	/**
	 * @return FEV1测量值
	 */
	public String getFEV1() {
		return fev1;
	}

	/**
	 * @param fev1 the fev1 to set
	 */
	public void setFEV1(final String fev1) {
		this.fev1 = fev1;
	}

	/**
	 * @return FEV1占FVC比测量值
	 */
	public String getFEV1_FVC() {
		return fev1Fvc;
	}

	/**
	 * @param fev1Fvc the fev1Fvc to set
	 */
	public void setFEV1_FVC(final String fev1Fvc) {
		this.fev1Fvc = fev1Fvc;
	}

	/**
	 * @return the fev3
	 */
	public String getFEV3() {
		return fev3;
	}

	/**
	 * @param fev3 the fev3 to set
	 */
	public void setFEV3(String fev3) {
		this.fev3 = fev3;
	}

	/**
	 * @return the fev6
	 */
	public String getFEV6() {
		return fev6;
	}

	/**
	 * @param fev6 the fev6 to set
	 */
	public void setFEV6(String fev6) {
		this.fev6 = fev6;
	}

	/**
	 * @return PEF测量值
	 */
	public String getPEF() {
		return pef;
	}

	/**
	 * @param pef the pef to set
	 */
	public void setPEF(String pef) {
		this.pef = pef;
	}

	/**
	 * @return FEF25测量值
	 */
	public String getFEF25() {
		return fef25;
	}

	/**
	 * @param fef25 the fef25 to set
	 */
	public void setFEF25(String fef25) {
		this.fef25 = fef25;
	}

	/**
	 * @return FEF50测量值
	 */
	public String getFEF50() {
		return fef50;
	}

	/**
	 * @param fef50 the fef50 to set
	 */
	public void setFEF50(String fef50) {
		this.fef50 = fef50;
	}

	/**
	 * @return FEF75测量值
	 */
	public String getFEF75() {
		return fef75;
	}

	/**
	 * @param fef75 the fef75 to set
	 */
	public void setFEF75(String fef75) {
		this.fef75 = fef75;
	}

	/**
	 * @return FEF2575测量值
	 */
	public String getFEF2575() {
		return fef2575;
	}

	/**
	 * @param fef2575 the fef2575 to set
	 */
	public void setFEF2575(String fef2575) {
		this.fef2575 = fef2575;
	}

	/**
	 * @return PEFT测量值
	 */
	public String getPEFT() {
		return peft;
	}

	/**
	 * @param peft the peft to set
	 */
	public void setPEFT(String peft) {
		this.peft = peft;
	}

	/**
	 * EVOL has no comment above its field. It is stored and returned as given.
	 */
	public String getEVOL() {
		return evol;
	}

	public void setEVOL(String evol) {
		this.evol = evol;
	}
}
