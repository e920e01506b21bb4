/*
 * Shared constants: message and state codes, per-screen loop limits and sleep times, a frequency
 * list, an ascending value table and labels for QAM mode indexes. FP_CHANNEL is not in ascending
 * order. Its values span 115 to 858, the same bounds the scan dialog falls back to. Code that
 * searches it must scan every entry rather than rely on sorting.
 */
package com.symeto.constant;

/**
 * Every member is a static final value, so the class is only read.
 */
public class Constant {

	/** if update UI */
	public static final int REFRESH_UI = 63;
	
	public static final int MAIN_UPDATE_VALUE = 300;
	public static final int MAIN_LIMIT = 300;
	public static final int MAIN_SLEEP_TIME = 300;
	
	public static final int	BYTES = 20;
	public static final int DEVICE_ACTIVITY_LIMIT = 10;
	public static final int DEVICE_ACTIVITY_EACH_LIMIT = 3;
	public static final int DEVICE_ACTIVITY_SLEEP_TIME = 1000;
	public static final int	CONNECT = 100;
	public static final int	CONNECT_FAIL = 101;
	
	public static final int SCAN_ACTIVITY_LIMIT = 3;
	public static final int SCAN_ACTIVITY_SLEEP_TIME = 1000;
	public static final int SCAN = 200;
	public static final int SCAN_ACTIVITY_COMPLETE = 201;
	
	public static final int CHANGEFP_ACTIVITY_LIMIT = 5;
	public static final int CHANGEFP_ACTIVITY_SLEEP_TIME = 300;

	/** frequency values */
	public static final int[] FP_CHANNEL = { 171, 179, 187, 195, 203, 211, 219, 474,
			482, 490, 498, 506, 514, 522, 530, 538, 546, 554, 562, 610, 618,
			626, 634, 642, 650, 658, 666, 674, 682, 690, 698, 706, 714, 722,
			730, 738, 746, 754, 762, 770, 778, 786, 794, 802, 810, 818, 826,
			834, 842, 850, 858, 115, 123, 131, 139, 147, 155, 163, 227, 235,
			243, 251, 259, 267, 275, 283, 291, 299, 307, 315, 323, 331, 339,
			347, 355, 363, 371, 379, 387, 395, 403, 411, 419, 427, 435, 443,
			451, 459, 570, 578, 586, 594, 602 };
	
	
	/**
	 * Values rise strictly from 202 to 842, so a search over this table can rely on ascending
	 * order.
	 */
	public static final int[] INTENSITY = { 202, 211, 219, 227, 232, 240, 247,
			253, 262, 271, 276, 283, 289, 297, 310, 317, 322, 330, 335, 342,
			351, 360, 366, 374, 380, 387, 396, 404, 409, 416, 424, 435, 442,
			448, 455, 461, 467, 474, 481, 487, 494, 501, 509, 516, 521, 528,
			534, 541, 548, 557, 564, 571, 576, 584, 590, 597, 605, 611, 618,
			624, 630, 639, 645, 652, 658, 665, 671, 680, 685, 693, 698, 705,
			712, 720, 726, 734, 740, 747, 753, 760, 767, 772, 779, 785, 792,
			798, 804, 809, 816, 822, 826, 832, 836, 842 };
	
	/**
	 * Indexed by mode code: codes 0 to 3 share one text label with no number, and codes 4 to 8
	 * name 16QAM to 256QAM. ThresholdTable parses the number before "QAM", so codes 0 to 3 can't
	 * become a stored threshold.
	 */
	public static final String[] QAM = { "无信号", "无信号", "无信号", "无信号", "16QAM", "32QAM", "64QAM", "128QAM", "256QAM"};
}
