/*
 * Builds fixed-width plain-text receipt rows by padding strings with spaces, and appends rows,
 * columns and separators to a StringBuilder or SpannableStringBuilder.
 */
package com.pelbeno.siiopa.print;

import android.text.SpannableStringBuilder;

public class PrintText {

	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String CENTER = "center";

	/**
	 * Text is cut to 35 characters, then padded; for CENTER each pass adds a space on both sides,
	 * so "ab" with cellSize 7 gives x = 2 and "  ab  " (six wide, since odd leftovers are
	 * dropped). When cellSize is below the text length, x is zero or negative and no padding is
	 * added.
	 */
	public static String getHtmlText(String text, int cellSize, String align) {
		if (text.length() > 35) {
			text = text.substring(0, 35);
		}
		if (align.equals(CENTER)) {
			int x = (cellSize - text.length()) / 2;
			for (int index = 1; index <= x; index++) {
				text = " " + text + " ";
			}
		} else if (align.equals(RIGHT)) {
			int x = cellSize - text.length();
			for (int index = 1; index <= x; index++) {
				text = " " + text;
			}
		} else if (align.equals(LEFT)) {
			int x = cellSize - text.length();
			for (int index = 1; index <= x; index++) {
				text = text + " ";
			}
		}
		return text;
	}

	public static void addNewRow(StringBuilder text) {
		text.append("\n");
	}

	public static void addNewRow(SpannableStringBuilder text) {
		text.append("\n");
	}

	public static void addColumn(StringBuilder text, String received) {
		text.append("" + received);
	}

	public static void addColumn(SpannableStringBuilder text, String received) {
		text.append("" + received);
	}

	public static void br(StringBuilder sb) {
		// With cellSize 1 the single space gets no padding, so each call appends " \n".
		String newLine = getHtmlText(" ", 1, CENTER);
		sb.append("" + newLine + "" + "\n");
	}

	public static void br(SpannableStringBuilder sb) {
		String newLine = getHtmlText(" ", 1, CENTER);
		sb.append("" + newLine + "" + "\n");
	}

	public static void addSeparator(StringBuilder text, int cellSize) {
		// For cellSize 32 the 18 dashes get x = 7 spaces per side, giving a 32-character line.
		String separator = getHtmlText("------------------", cellSize, CENTER);
		text.append("" + separator);
	}

}
