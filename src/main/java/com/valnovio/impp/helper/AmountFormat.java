/*
 * Static display helpers for amounts, dates and card numbers, plus small storage, email and toast
 * checks. The static amount formatters all parse a whole number of fen and divide it by 100, and
 * several methods are thin aliases of others. The card-number helpers are instance methods built
 * on regular expressions.
 */
package com.valnovio.impp.helper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

/**
 * 金额、日期等显示格式，以及存储卡和提示的小工具。金额均以“分”为单位的文本传入。
 */
public class AmountFormat {

	/** 分 → 元，两位小数："500" → "5.00"，空 → "0.00" */
	public static String format(String fen) {
		if (fen == null || fen.length() < 1)
			return "0.00";
		// Long.parseLong throws NumberFormatException on anything that is not a whole number, such
		// as "5.00"; "12" gives "0.12".
		return new DecimalFormat("0.00").format(Long.parseLong(fen.trim()) / 100.0);
	}

	public static String formatAmount(String fen) {
		return format(fen);
	}

	public static String formatPrice(String fen) {
		return format(fen);
	}

	/** 余额带千位分隔："123456" → "1,234.56" */
	public static String formatBalance(String fen) {
		if (fen == null || fen.length() < 1)
			return "0.00";
		// Same parse as format, but with grouping: "100000000" becomes "1,000,000.00".
		return new DecimalFormat("#,##0.00").format(Long.parseLong(fen.trim()) / 100.0);
	}

	/** "yyyyMMdd..." 或 "yyyy-MM-dd ..." → "yyyy-MM-dd" */
	public static String formatDate(String date) {
		// Every non-digit is removed first, so "2024-01-02 03:04" becomes "202401020304" and then
		// "2024-01-02"; fewer than 8 digits returns the input, with null becoming "".
		String digits = toDisplayText(date).replaceAll("\\D", "");
		if (digits.length() < 8)
			return toDisplayText(date);
		return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8);
	}

	/** 卡号去掉 BCD 补位的 F："6228…1F" → "6228…1" */
	public String parseCardNo(String value) {
		// Removes every "F" anywhere in the value, not only the padding at the end.
		return value.replace("F", "").trim();
	}

	public String decode(String value) {
		return parseCardNo(value);
	}

	/** 每四位一组："62284800…" → "6228 4800 …" */
	public String formatCardNo(String cardNo) {
		// The lookahead adds a space only when another digit follows, so "12345678" gives "1234
		// 5678" with no trailing space.
		return cardNo.replaceAll("(\\d{4})(?=\\d)", "$1 ");
	}

	/** 只留前四位和后四位："6228****0001" */
	public String maskCardNo(String cardNo) {
		// The lookbehind and lookahead are checked against the original string, so "622848000001"
		// becomes "6228****0001"; a non-digit breaks the run of digits.
		return cardNo.replaceAll("(?<=\\d{4})\\d(?=\\d{4})", "*");
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardMounted() {
		return hasExternalStorage();
	}

	public static boolean isValidEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static String toDisplayText(String text) {
		return text == null ? "" : text;
	}

	public static void showMessage(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void showToast(Context context, String message, int duration) {
		showMessage(context, message, duration);
	}
}
