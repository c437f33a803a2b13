/*
 * Converts an integer amount in fen to yuan text with two decimal places.
 */
package com.ls.sjdtbz.util;

import android.content.Context;

import java.math.BigDecimal;

public class AmountUtil {

	/**
	 * 分转元，保留两位小数："990" → "9.90"
	 * @throws NumberFormatException amount 不是整数时
	 */
	public static String changeF2Y(Context context, String amount) {
		// The parsed value is used unscaled at scale 2. For example, "5" gives "0.05" and "-150"
		// gives "-1.50".
		return BigDecimal.valueOf(Long.parseLong(amount.trim()), 2).toPlainString();
	}
}
