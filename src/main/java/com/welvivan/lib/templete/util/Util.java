package com.welvivan.lib.templete.util;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * Helpers of the templete library (it uses nothing from com.welvivan.app).
 */
public class Util {

	/** The densest random row (a_a3) holds 2 items in 70dp. */
	private static final int DENSEST_ROW_DIP = 70;
	private static final int DENSEST_ROW_COUNT = 2;

	public static int dipToPixel(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. Example: 70dp at density 1.5 gives 105 + 0.5, truncated to
		// 105.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * the most items one page of the given height (px) can hold
	 */
	public static int getMaxCount(Context context, int pageHeight) {
		int rowHeight = dipToPixel(context, DENSEST_ROW_DIP);
		// Guards the division below against a density of 0.
		if (rowHeight <= 0) {
			return 0;
		}
		// Whole rows only. Example: 800px at 105px per row is 7 rows, so 14 items.
		return (pageHeight / rowHeight) * DENSEST_ROW_COUNT;
	}

	/**
	 * "10000" -> "10,000"; anything that is not a whole number is returned as it is
	 */
	public static String formatCurrency(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Spaces around the number are ignored. A decimal, or a value beyond long range, falls
			// to the catch.
			long number = Long.parseLong(value.trim());
			return new DecimalFormat("#,##0").format(number);
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
