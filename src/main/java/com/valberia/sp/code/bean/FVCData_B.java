package com.valberia.sp.code.bean;

import java.io.Serializable;

/**
 * History record for SP70B/SP80B. Measured values are held as text, exactly as they are set, with
 * no parsing or range check.
 */
public class FVCData_B implements Serializable {
	/**
	 * Exposed through getMeatureType/setMeatureType. Renaming those accessors breaks existing
	 * callers.
	 */
	private int measureType;
	private String measureTypeName;
	private int number;//编号
	/**
	 * Date and time parts are stored as separate ints and never checked against each other; month
	 * 13 is accepted.
	 */
	private int year;//年
	private int month;//月
	private int day;//日
	private int hour;//时
	private int minute;//分
	private int second;//秒
	/**
	 * Raw code with no validation. Its meaning is fixed by whoever fills the record.
	 */
	private int gender;
	private int age;//年龄
	private int height;//身高
	/**
	 * The numeric code and standardTypeName are set independently; nothing keeps them consistent.
	 */
	private int standardType;
	private String standardTypeName;
	private int drug;

	/**
	 * These four Strings default to null until set, so callers must handle a missing value.
	 */
	private String fvc;//FVC测量值
	private String fev1;//FEV1测量值
	private String pef;//PEF测量值
	private String fev1Fvc;//FEV1占FVC比测量值
	
	/**
	 * Accessor names keep this spelling; the field is measureType.
	 */
	public int getMeatureType() {
		return this.measureType;
	}

	public void setMeatureType(int measureType) {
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

	/**
	 * @return FVC测量值
	 */
	public String getFVC() {
		return fvc;
	}

	/**
	 * @param fvc the fvc to set
	 */
	public void setFVC(String fvc) {
		this.fvc = fvc;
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
	public void setFEV1(String fev1) {
		this.fev1 = fev1;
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
	 * @return FEV1占FVC比测量值
	 */
	public String getFEV1_FVC() {
		return fev1Fvc;
	}

	/**
	 * @param fev1Fvc the fev1Fvc to set
	 */
	public void setFEV1_FVC(String fev1Fvc) {
		this.fev1Fvc = fev1Fvc;
	}

	public int getDrug() {
		return drug;
	}

	public void setDrug(int drug) {
		this.drug = drug;
	}
}
