/*
 * Builds the byte frames sent to the device, one static method per command, each starting with its
 * command code. Most frames end with a 7-bit checksum of the bytes before it; the start and
 * measure-start frames end with a fixed byte instead. Each method fills a new array, stores it in
 * the shared static field and returns it, so no call depends on another having run first.
 */
package com.valberia.sp.code.report;

import com.valberia.sp.code.bean.UserParams;

import java.util.Calendar;

public class CommandBuilder {

	/** 命令 */
	static byte[] command;

	/**
	 * 开始命令
	 * <br>80
	 * */
	public static byte[] getStartCommand() {
		command = new byte[2];
		command[0] = (byte) 0x80;
		command[1] = (byte) 0x00;
		return command;
	}

	/**
	 * 传感器信息获取命令
	 * <br>82
	 * */
	public static byte[] getDeviceInfoCommand() {
		command = new byte[2];
		command[0] = (byte) 0x82;
		// The checksum of the single byte 0x82 is 0x82 & 0x7F, giving 0x02.
		command[1] = (byte) checksum(command);
		return command;
	}

	/**
	 * 时间同步命令
	 * <br>83
	 * */
	public static byte[] getTimeSyncCommand() {
		command = new byte[10];
		command[0] = (byte) 0x83;
	
		// Year is sent as an offset from 2000 in 7 bits. Calendar months start at 0, hence the +1.
		// Every field is read from one instant.
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR) - 2000;
		int month = now.get(Calendar.MONTH) + 1;
		int date = now.get(Calendar.DATE);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		int second = now.get(Calendar.SECOND);
		int mms = now.get(Calendar.MILLISECOND);

		// Each field is masked to its bit width; date, hour, minute and second stay below 128, so
		// they need no mask.
		command[1] = (byte) (year & 0x7F);
		command[2] = (byte) (month & 0x0F);
		command[3] = (byte) date;
		command[4] = (byte) hour;
		command[5] = (byte) minute;
		command[6] = (byte) second;
		// Milliseconds (0 to 999) are split into two 7-bit groups, low bits first: 999 gives 103
		// in byte 7 and 7 in byte 8.
		command[7] = (byte) (mms & 0x7F);
		command[8] = (byte) (mms >> 7 & 0x7F);

		command[9] = (byte) checksum(command);

		return command;
	}

	/**
	 * 设置用户信息命令（检测命令）
	 * <br>8B
	 * */
	public static byte[] getUserParamsCommand(UserParams userParams) {
		command = new byte[9];
		// A null sex, standard or smoke leaves its default here: 0x00, pattern 0x01 and 0x00 (no
		// smoking).
		int gender = 0x00;
		if (userParams.getSex() != null) {
			switch (userParams.getSex()) {
			case MALE:
				gender = 0x00;
				break;
			case FEMALE:
				gender = 0x01;
				break;
			}
		}

		int pattern = 0x01;
		if (userParams.getStandard() != null) {
			switch (userParams.getStandard()) {
			case ECCS:
				pattern = 0x01;
				break;
			case KNUDSON:
				pattern = 0x02;
				break;
			case USA:
				pattern = 0x03;
				break;
			}
		}

		int smoke = 0x00;
		if (userParams.getSmoke() != null) {
			switch (userParams.getSmoke()) {
			case NOSMOKE:
				smoke = 0x00;
				break;
			case SMOKE:
				smoke = 0x01;
				break;
			}
		}

		command[0] = (byte) 0x8B;
		// Bit 7 of height moves to bit 2 and bit 7 of weight to bit 3, because bytes 4 and 5 keep
		// only seven bits; a height of 175 (0xAF) gives 0x04 here and 47 in byte 4, and bits above
		// bit 7 are lost.
		command[1] = (byte)(((userParams.getHeight()&0x80)>>5)|((userParams.getWeight()&0x80)>>4));
		command[2] = (byte)(gender&0x7F);
		command[3] = (byte)(userParams.getAge()&0x7F);
		command[4] = (byte)(userParams.getHeight()&0x7F);
		command[5] = (byte)(userParams.getWeight()&0x7F);
		command[6] = (byte)(pattern&0x7F);
		command[7] = (byte)(smoke&0x7F);
		command[8] = (byte) checksum(command);
		return command;
	}

	/**
	 * 测量开始通知命令
	 * <br>90
	 * */
	public static byte[] getMeasureStartCommand() {
		command = new byte[2];
		command[0] = (byte) 0x90;
		command[1] = (byte) 0x10;
		return command;
	}

	/**
	 * 设置命令
	 * <br>91
	 * 
	 * @param type
	 *            设置类型
	 * @param value
	 *            设置值
	 * */
	public static byte[] getSettingCommand(int type, int value) {
		command = new byte[4];
		command[0] = (byte) 0x91;
		// The casts keep the low eight bits of type and value, with no 7-bit mask.
		command[1] = (byte) type;
		command[2] = (byte) value;
		command[3] = (byte) checksum(command);
		return command;
	}

	/**
	 * 停止测量命令
	 * <br>92
	 * */
	public static byte[] getStopCommand() {
		command = new byte[3];
		command[0] = (byte) 0x92;
		command[1] = (byte) 0x00;
		command[2] = (byte) checksum(command);
		return command;
	}

	/**
	 * 询问仪器当前状态命令
	 * <br>93
	 * */
	public static byte[] getQueryCommand() {
		command = new byte[2];
		command[0] = (byte) 0x93;
		command[1] = (byte) checksum(command);
		return command;
	}

	/**
	 * 请求传输采样数据
	 * <br>94
	 * */
	public static byte[] getDataRequestCommand() {
		command = new byte[2];
		command[0] = (byte) 0x94;
		command[1] = (byte) checksum(command);
		return command;
	}

	/**
	 * Adds every byte but the last as an unsigned value and keeps the low seven bits, so the
	 * result is 0 to 127 and goes in the final slot.
	 */
	private static short checksum(byte[] buff) {
		short i, size, sum;
		sum = 0;
		size = (short) (buff.length - 1);
		for (i = 0; i < size; i++)
			sum += (buff[i] & 0xFF);

		sum = (short) (sum & 0x007F);
		return sum;
	}

}
