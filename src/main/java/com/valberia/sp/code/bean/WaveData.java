/*
 * One measured curve stored as three float arrays of time, flow speed and volume, plus a wave
 * count.
 */
package com.valberia.sp.code.bean;

import java.io.Serializable;

/**
 * 文 件 名: WaveData
 */
public class WaveData implements Serializable {
	private int waveCount;
	private float[] times; //时间
	private float[] speeds; //流速
	private float[] volumes; //容量
	
	public int getWaveCount() {
		return waveCount;
	}

	public void setWaveCount(int waveCount) {
		this.waveCount = waveCount;
	}

	/**
	 * Arrays are stored and returned by reference, so callers share them with this object.
	 */
	public float[] getTimes() {
		return times;
	}
	
	public void setTimes(float[] times) {
		this.times = times;
	}
	
	public float[] getSpeeds() {
		return speeds;
	}
	
	public void setSpeeds(float[] speeds) {
		this.speeds = speeds;
	}
	
	public float[] getVolumes() {
		return volumes;
	}
	
	public void setVolumes(float[] volumes) {
		this.volumes = volumes;
	}
}
