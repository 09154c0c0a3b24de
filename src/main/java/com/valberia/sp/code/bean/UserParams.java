/*
 * Holds the patient settings sent to the instrument, three enum choices and three whole numbers,
 * as plain fields with getters and setters and no checks on their values.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

/**
 * 用户参数，由CommandBuilder.getUserParamsCommand编码为0x8B命令
 */
public class UserParams implements Serializable {

	public enum Sex {
		MALE, FEMALE
	}

	public enum Standard {
		ECCS, KNUDSON, USA
	}

	public enum Smoke {
		NOSMOKE, SMOKE
	}

	/**
	 * Enum fields stay null and the numbers 0 until set; the tests send an object with only sex,
	 * age, height and weight set and the instrument still confirms it.
	 */
	private Sex sex;
	private Standard standard;
	private Smoke smoke;
	private int age;
	private int height;
	private int weight;

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	public Standard getStandard() {
		return standard;
	}

	public void setStandard(Standard standard) {
		this.standard = standard;
	}

	public Smoke getSmoke() {
		return smoke;
	}

	public void setSmoke(Smoke smoke) {
		this.smoke = smoke;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
