/*
 * Stores the list of frequency points through Preferences as one comma-joined string. Checks
 * points against, and rounds them up to, the 8-step VHF and UHF grids between 115 and 858. Maps
 * points to channel numbers and back through Constant.FP_CHANNEL. transfer decodes a received byte
 * packet into an FPItem, and getSendData builds the four-byte request frame for a point's channel.
 */
package com.symeto.util;

import android.app.Activity;

import com.symeto.constant.Constant;
import com.symeto.domain.FPItem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class StringUtil {

	private static Preferences preferences;
	
	public static LinkedList<byte[]>  list=new LinkedList<byte[]> ();
	/**
	 * 保存频点列表到Preferences中
	 */
	public static void saveFrequencyPointList(Activity activity, ArrayList<String> list) {

		preferences = Preferences.getInstance(activity);

		// Each element gets a trailing comma, so ["123", "131"] is stored as "123,131,", and an
		// empty list stores the empty string.
		String frequencyPoints = "";

		for (String temp : list) {
			frequencyPoints = frequencyPoints + temp + ",";
		}
		preferences.setFrequencyPointList(frequencyPoints);
		preferences.doSavePrefs();
	}

	/**
	 * 获得保存在Preferences中的频点列表
	 */
	public static ArrayList<String> getFrequencyPointList(Activity activity) {

		preferences = Preferences.getInstance(activity);
		ArrayList<String> FPlist;

		// The empty case is handled apart because "".split(",") yields one empty element, which
		// would count as one point. Otherwise split drops the trailing empty piece, so "123,131,"
		// reads back as two points.
		if ("".equals(preferences.getFrequencyPointList())) {
			FPlist = new ArrayList<String>();
		} else {
			String[] list = preferences.getFrequencyPointList().split(",");
			FPlist = new ArrayList<String>();
			for (String temp : list) {
				FPlist.add(temp);
			}
		}

		return FPlist;
	}

	/**
	 * 获得保存在Preferences中的频点数量
	 */
	public static int getFrequencyPointNumber(Activity activity) {

		int number = getFrequencyPointList(activity).size();

		return number;
	}

	/**
	 * 判断是否是合法的频点
	 */
	public static boolean isNumeric(String str) {

		boolean flag = false;

		if (str != null && !"".equals(str)) {

			// At most nine digits, so that parseInt can't overflow.
			Pattern pattern = Pattern.compile("[0-9]{1,9}");
			// Leading zeros pass, so "0123" is accepted as 123.
			if (pattern.matcher(str).matches() && Integer.parseInt(str) >= 115 && Integer.parseInt(str) <= 858) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * 判断是否为纯数字
	 */
	public static boolean isNumeric2(String str) {

		boolean flag = false;

		if (str != null && !"".equals(str)) {

			// Unlike isNumeric there is no length or range limit, so "0" and a 20-digit string
			// both pass.
			Pattern pattern = Pattern.compile("[0-9]*");
			if (pattern.matcher(str).matches()) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * 再判断是否合乎规范
	 */
	public static boolean isLegalFrequency(String str) {

		boolean flag = false;

		if (isNumeric(str)) {

			int point = Integer.parseInt(str);

			// A point passes if it is on its band's grid, 115 + 8k below 474 or 474 + 8k from 474 up,
			// e.g. 123 or 482.
			if ((point < 474 && (point - 115) % 8 == 0) || (point >= 474 && (point - 474) % 8 == 0)) {
				flag = true;
			}
		}

		return flag;

	}

	/**
	 * 获得下一个合法的频点
	 */
	public static String getNextFrequency(String str) {

		String next = null;

		if (isNumeric(str)) {

			int point = Integer.parseInt(str);

			// Rounds up to the grid of the input's band, e.g. 116 gives 123 and 475 gives 482. The
			// VHF grid ends at 467, so 468 gives 474, the first UHF point.
			// Returns null if the input is out of range or rounding passes 858.
			if (point < 474) {// VHF
				while ((point - 115) % 8 != 0 && point < 474) {
					point++;
					if (point > 858) {
						return next;
					}
				}

			} else if (point >= 474) {// UHF

				while ((point - 474) % 8 != 0) {
					point++;
					if (point > 858) {
						return next;
					}
				}
			}
			next = String.valueOf(point);
		}

		return next;
	}

	// 开始结束频点范围数
	public static int getCountFromRange(int startFP, int endFP) {
		int countFromRangeVHF = 0;
		int countFromRangeUHF = 0;
		// Counts grid points in the inclusive range, e.g. 115..131 gives 3 and 470..482 gives 2
		// (474, 482); a start above the end gives 0. Only the grids are tested, not 115..858, so a
		// start of 107 also counts 107.
		while (startFP <= endFP) {
			if (startFP < 474) {
				if ((startFP - 115) % 8 == 0)
					countFromRangeVHF++;
			} else if (startFP >= 474) {
				if ((startFP - 474) % 8 == 0)
					countFromRangeUHF++;
			}
			startFP++;
		}
		int countFromRange = countFromRangeVHF + countFromRangeUHF;
		return countFromRange;

	}

	/**
	 * 接收数据进行解析
	 */
	public static FPItem transfer(byte[] data) {

		FPItem fItem = new FPItem();

		// Fields are read at fixed little-endian offsets, so data needs 4 to 20 bytes. Quality is
		// byte 4, the low byte of the SNR int.
		ByteBuffer buffer = ByteBuffer.allocate(20);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The absolute getters below ignore the position moved by put, and bytes past data's
		// length read as zero.
		buffer.put(data);
		// Bytes are signed, so a channel byte of 0x80 or more gives a negative channel, which
		// queryFP lifts to 6.
		fItem.setChannel(data[1]);
		fItem.setFp(queryFP(fItem.getChannel()));
		fItem.setMCU(data[2] & 0x03);
		fItem.setLock((data[2] & 0x30) >> 4);
		fItem.setQAM(data[3]);
		fItem.setRate(buffer.getInt(14));
		fItem.setSNR(buffer.getInt(4));
		fItem.setNumber(buffer.get(8));
		fItem.setUP(buffer.get(10));
		fItem.setIntensity(queryIntensity(buffer.getShort(12)));
		fItem.setQuality(buffer.get(4));
		fItem.setBattery(buffer.get(18));

		return fItem;
	}

	public static int queryChannel(String fp) {
		try {
			int frequency = Integer.parseInt(fp);

			// Channel numbers start at 6, so index i is channel i + 6; an unknown or unparsable
			// point gives 0.
			for (int i = 0; i < Constant.FP_CHANNEL.length; i++) {
				if (Constant.FP_CHANNEL[i] == frequency) {
					return i + 6;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static String queryFP(int channel) {
		// A channel above FP_CHANNEL.length + 5 throws ArrayIndexOutOfBoundsException.
		if (channel < 6) {
			channel = 6;
		}
		String frequency = String.valueOf(Constant.FP_CHANNEL[channel - 6]);

		return frequency;
	}

	public static int queryIntensity(int intensity)
	{
		// The first equal entry gives -(i + 5), and the first larger entry gives -(i + 4), the
		// same as matching the entry before it; e.g. a value between entries 1 and 2 gives -6.
		// Below entry 0 gives 0, and above every entry gives -98.
		for (int i = 0; i < Constant.INTENSITY.length; i++) {
			if (Constant.INTENSITY[i] == intensity) {
				return -(i + 5);
			}
			if (Constant.INTENSITY[i] > intensity) {
				if (i == 0) {
					return 0;
				} else {
					return -(i + 4);
				}
			}
		}
		return -98;
	}

	public static String addOne(String fp) {

		int frequency = Integer.parseInt(fp) + 1;

		return String.valueOf(frequency);
	}

	public static byte[] getSendData(String fp) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.put((byte) 0x66);
		buffer.put((byte) queryChannel(fp));
		// The third byte is the channel's complement as a check, e.g. channel 13 sends 66 0D F2
		// 99, and an unknown point sends channel 0 with check FF.
		buffer.put((byte) (queryChannel(fp) ^ 0xFF)); // 校验和
		buffer.put((byte) 0x99);
		return buffer.array();
	}

}
