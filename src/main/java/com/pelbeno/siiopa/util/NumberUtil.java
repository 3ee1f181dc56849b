/*
 * Rounds, formats and parses numbers through shared static formatters set up once in the static
 * block. numberFormat uses two decimals, no grouping and the default locale, and it backs most
 * formatting and all parsing. threeDigitFormat gives three decimals, decimalFormat drops trailing
 * zeros, and currencyFormat always shows two decimals.
 */
package com.pelbeno.siiopa.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

public class NumberUtil {

	private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	private static final NumberFormat threeDigitFormat = NumberFormat.getNumberInstance();
	/**
	 * Example: 2.50 formats as "2.5" and 3.0 as "3".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#.##");
	private static final NumberFormat currencyFormat = new DecimalFormat("0.00");

	static {
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);

		threeDigitFormat.setMinimumFractionDigits(3);
		threeDigitFormat.setMaximumFractionDigits(3);

		numberFormat.setGroupingUsed(false);
		threeDigitFormat.setGroupingUsed(false);
		currencyFormat.setGroupingUsed(true);
	}

	/**
	 * Going through String.valueOf keeps the shortest decimal text, so 1.005 rounds HALF_UP to
	 * 1.01 rather than using the binary value just below it. NaN gives 0. An infinite value makes
	 * the BigDecimal constructor throw NumberFormatException.
	 */
	public static double round(double d) {
		if (Double.isNaN(d))
			return 0;
		BigDecimal bd = new BigDecimal(String.valueOf(d));
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public static BigDecimal round(BigDecimal d) {

		BigDecimal bd = d.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd;
	}

	/**
	 * Same steps as round with one decimal, so 2.45 gives 2.5.
	 */
	public static double roundToOneDigit(double d) {
		if (Double.isNaN(d))
			return 0;
		BigDecimal bd = new BigDecimal(String.valueOf(d));
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public static double roundToTwoDigit(double d) {
		if (Double.isNaN(d))
			return 0;
		BigDecimal bd = new BigDecimal(String.valueOf(d));
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Example: 1.2345 gives 1.235.
	 */
	public static double roundToThreeDigit(double d) {
		if (Double.isNaN(d))
			return 0;
		BigDecimal bd = new BigDecimal(String.valueOf(d));
		bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	public static String format3DigitNumber(Double d) {
		if (d == null) {
			return threeDigitFormat.format(0);
		}
		String formated = threeDigitFormat.format(d);
		return formated;
	}

	public static String formatNumber(Double d, boolean acceptNegative) {
		// The unboxed comparison also matches -0.0, so a negative zero never shows a sign here.
		if (d == null || d == 0) {
			return numberFormat.format(0);
		}
		String formated = numberFormat.format(d);
		// Testing the text rather than the value treats anything printed with a leading minus as
		// negative.
		if (!acceptNegative && formated.startsWith("-")) {
			formated = numberFormat.format(0);
		}
		return formated;
	}

	public static String formatNumber(Double d) {
		return formatNumber(d, true);
	}

	public static String trimDecilamIfNotNeeded(Double d) {
		return trimDecilamIfNotNeeded(d, true);

	}

	public static String trimDecilamIfNotNeeded(Double d, boolean acceptNegative) {
		if (d == null) {
			return decimalFormat.format(0);
		}
		String formated = decimalFormat.format(d);
		if (!acceptNegative && formated.startsWith("-")) {
			formated = decimalFormat.format(0);
		}
		return formated;

	}

	public static String formatNumberAcceptNegative(Double d) {
		if (d == null) {
			return numberFormat.format(0);
		}
		String formated = numberFormat.format(d);
		return formated;
	}

	public static Number parse(String s) throws ParseException {
		// Empty input counts as 0. Otherwise parsing uses the default locale's separators and, as
		// NumberFormat.parse does, reads from the start and ignores trailing text.
		if (StringUtils.isEmpty(s))
			return 0;
		return numberFormat.parse(s);
	}

	public static Number parseOrGetZero(String s) {
		try {
			if (StringUtils.isEmpty(s))
				return 0;
			return numberFormat.parse(s);
		} catch (Exception e) {
			// Any failure, including unparsable text, yields 0.
			return 0;
		}
	}

	public static String getCurrencyFormat(Object amount) {
		// amount must be something currencyFormat can format, such as a Number.
		return CurrencyUtil.getCurrencySymbol() + currencyFormat.format(amount);
	}

	public static String getCurrencyFormatWithoutCurrencySymbol(Object amount) {
		return currencyFormat.format(amount);
	}

	public static BigDecimal convertToBigDecimal(double d) {
		// Double.toString keeps the shortest decimal text, so 0.1 becomes exactly 0.1.
		return new BigDecimal(Double.toString(d));
	}

	public static BigDecimal convertToBigDecimal(String d) {
		return new BigDecimal(d);
	}

	public static boolean isZero(Double d) {
		// Comparing against both zero texts makes values that round to zero at two places, such as
		// 0.004, count as zero.
		String str = numberFormat.format(d);
		return str.equals(numberFormat.format(0.0)) || str.equals(numberFormat.format(-0.0));
	}

	public static double parseDouble(String s) {
		double value = 0;
		try {
			if (StringUtils.isEmpty(s))
				return 0;
			value = numberFormat.parse(s).doubleValue();
		} catch (Exception e) {
			// Unlike parseOrGetZero, a failure surfaces as an unchecked exception wrapping the
			// cause.
			throw new RuntimeException(e);
		}
		return value;
	}

	public static String formatAmount(Double total) {
		return formatAmount((Number) total);
	}

	public static String formatAmount(Number total) {
		return currencyFormat.format(total);
	}

	public static String format(Number total) {
		return formatNumber(total, true);
	}

	public static String formatNumber(Number d, boolean acceptNegative) {
		if (d == null) {
			return numberFormat.format(0);
		}
		String formated = numberFormat.format(d);
		if (!acceptNegative && formated.startsWith("-")) {
			formated = numberFormat.format(0);
		}
		return formated;
	}
}
