package com.selnelor.hicmd.utility;

import java.math.BigInteger;

public class StringUtils {

	public static boolean hexInRange(String hexStr, String start, String end) {
		// Bounds are inclusive and compared as BigInteger, so values wider than a long are
		// handled.
		BigInteger hex = toBigInteger(hexStr);
		BigInteger s = toBigInteger(start);
		BigInteger e = toBigInteger(end);
		if (hex.compareTo(s) < 0 || hex.compareTo(e) > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * transfrom the string to BigInteger
	 * 
	 * @param str
	 * @return
	 */
	public static BigInteger toBigInteger(String str) {
		boolean isHex = false;
		if (str.startsWith("0x") || str.startsWith("0X")) {
			isHex = true;
		}

		String dataString = str;
		if (isHex) {
			dataString = str.substring(2);
		}
		int radix = isHex ? 16 : 10;
		// An empty string or a bare "0x" throws NumberFormatException; a leading '-' is accepted.
		return new BigInteger(dataString, radix);
	}

	public static boolean isEmpty(String str) {
		return (null == str || str.trim().length() == 0);
	}

	public static String toHexString(long value) {
		// Negative values give "" instead of a two's-complement hex form.
		if (value < 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("0x");
		String str = Long.toHexString(value);
		sb.append(str);
		return sb.toString();
	}

	/**
	 * <li>if begin with "0x" or "0X" the substring the input
	 * <li>transfrom hex string to long value
	 * 
	 * @param input
	 * @return
	 */
	public static long parseHexValue(String input) {
		// Always base 16, with or without prefix: "10" gives 16.
		if (input.startsWith("0x") || input.startsWith("0X")) {
			input = input.substring(2);
		}
		return Long.parseLong(input, 16);
	}

	/**
	 * <li>remove the quotes of the file path if contains
	 * 
	 * @param fileName
	 * @return
	 */
	public static String removeQuotes(String fileName) {
		// Only a matching pair of quotes is stripped; mixed quotes like "a' are kept.
		if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
			return fileName.substring(1, fileName.length() - 1);
		}
		if (fileName.startsWith("'") && fileName.endsWith("'")) {
			return fileName.substring(1, fileName.length() - 1);
		}
		return fileName;
	}

	public static String toHexString(long value, int len) {
		StringBuilder sb = new StringBuilder();
		// format string as 0x00000000 style
		sb.append("0x");
		// Only the low 32 bits are kept. Zeros pad up to len digits, e.g. (0x1A, 4) gives
		// "0x001a"; longer results are not cut.
		String str = Integer.toHexString((int) value);
		int curLen = str.length();

		for (int idx = curLen; idx < len; idx++) {
			sb.append("0");
		}

		sb.append(str);
		return sb.toString();
	}

	/**
	 * 将数值变成十六进制方式显示
	 * 
	 * @param value
	 * @param len
	 * @return
	 */
	public static String toHexStr(long value, int len) {
		StringBuilder sb = new StringBuilder();
		String str = Integer.toHexString((int) value);
		int curLen = str.length();

		for (int idx = curLen; idx < len; idx++) {
			sb.append("0");
		}

		// An 8-digit result, e.g. -128 as "ffffff80", is cut to its last len digits, at least two:
		// "80" for len 2, "ff80" for len 4.
		if (str.length() == 8) {
			sb.append(str.subSequence(8 - Math.min(Math.max(len, 2), 8), 8));
		} else {
			sb.append(str);
		}

		return sb.toString();
	}

	/**
	 * <li> if begin with 0x or OX, append 0 to it, if length less than len <li>
	 * otherwise do nothing
	 * 
	 * @param value
	 * @param len
	 * @return
	 */
	public static String convertString(String value, int len) {
		StringBuilder sb = new StringBuilder();
		// Zeros go after the prefix, e.g. ("0x1f", 4) gives "0x001f". Unprefixed input is returned
		// unchanged.
		if (value.startsWith("0x") || value.startsWith("0X")) {
			sb.append("0x");
			String str = value.substring(2);
			int curLen = str.length();
			for (int idx = curLen; idx < len; idx++) {
				sb.append("0");
			}
			sb.append(str);
		} else {
			sb.append(value);
		}
		return sb.toString();
	}

	public static long convertStringToLong(String str) {
		// Blank gives 0, but a non-blank string is not trimmed, so " 12" throws
		// NumberFormatException.
		if (str.trim().isEmpty()) {
			return 0;
		}

		if (str.startsWith("0x") || str.startsWith("0X")) {
			return Long.parseLong(str.substring(2), 16);
		} else {
			return Long.parseLong(str, 10);
		}
	}

	public static int convertStringToInt(String str) {
		if (str.trim().isEmpty()) {
			return 0;
		}

		if (str.startsWith("0x") || str.startsWith("0X")) {
			return Integer.parseInt(str.substring(2), 16);
		} else {
			return Integer.parseInt(str, 10);
		}
	}

	public static String addQuote(String str) {
		return new StringBuilder().append('"').append(str).append('"')
				.toString();
	}

	/**
	 * trim the string ,if null return ""
	 * 
	 * @param str
	 * @return
	 */
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 将数字转换为带单位的方式
	 * 
	 * @param num
	 * @return
	 */
	public static String convertUnit(long num) {
		// Uses the largest unit that divides evenly: 3072 gives "3K", 2097152 gives "2M", 1536
		// stays "1536". Nothing beyond M, so 1073741824 gives "1024M".
		long tmpNum = num;
		String unit = "";
		if (tmpNum == 0) {
			return "0";
		} else if (tmpNum % 1024 != 0) {
			return String.valueOf(tmpNum);
		} else {
			unit = "K";
			tmpNum = tmpNum / 1024;

			if (tmpNum < 1024) {
				return String.valueOf(tmpNum) + unit;
			} else if (tmpNum % 1024 != 0) {
				return String.valueOf(tmpNum) + unit;
			} else {
				unit = "M";
				tmpNum = tmpNum / 1024;
				return String.valueOf(tmpNum) + unit;
			}
		}
	}

	/**
	 * convet number fro string in format of 2M, into 2 *1024*1024
	 * 
	 * @param strNum
	 * @return
	 */
	public static long convertToNumber(String strNum) {
		if (strNum == null || strNum.trim().length() == 0) {
			return -1;
		}
		strNum = strNum.toLowerCase();
		long unit = 1;
		int index = strNum.length();
		// Suffix letters are tested in the order g, k, m, b, and the digits before the first hit
		// are parsed: "2M" gives 2097152, "1kb" gives 1024, "512" gives 512. Blank or unparsable
		// input gives -1.
		if ((index = strNum.indexOf("g")) != -1) {
			unit = 1024 * 1024 * 1024;
		} else if ((index = strNum.indexOf("k")) != -1) {
			unit = 1024;
		} else if ((index = strNum.indexOf("m")) != -1) {
			unit = 1024 * 1024;
		} else if ((index = strNum.indexOf("b")) != -1) {
			unit = 1;
		} else {
			index = strNum.length();
		}
		try {
			return Long.parseLong(strNum.substring(0, index)) * unit;
		} catch (NumberFormatException nf) {

			return -1;
		}
	}

}
