package com.selnelor.hicmd.utility;

import com.selnelor.hicmd.exception.InvalidDataFormatException;

/**
 * Range checks with inclusive bounds: value equal to start or end passes.
 */
public class InvalidCheckUtils {

	/**
	 * throws if the value is not within [start, end]
	 * 
	 * @param value
	 * @param start
	 * @param end
	 * @param errorMsg
	 * @throws InvalidDataFormatException
	 */
	private static void checkLongRange(long value, long start, long end,
			String errorMsg) throws InvalidDataFormatException {
		if (value < start || value > end) {
			throw new InvalidDataFormatException(errorMsg);
		} else {
			return;
		}
	}

	private static void checkIntRange(int value, int start, int end,
			String errorMsg) throws InvalidDataFormatException {
		if (value < start || value > end) {
			throw new InvalidDataFormatException(errorMsg);
		} else {
			return;
		}
	}

	/**
	 * 检查十六进制字符串是否在范围内
	 * 
	 * @param hexString
	 * @param start
	 * @param end
	 * @param errorMsg
	 * @throws InvalidDataFormatException
	 */
	private static void checkHexRange(String hexString, long start, long end,
			String errorMsg) throws InvalidDataFormatException {
		// Parsed as hex only with a "0x" or "0X" prefix, otherwise as decimal. A blank string
		// reads as 0, so it passes whenever 0 lies in range.
		long value = StringUtils.convertStringToLong(hexString);
		if (value < start || value > end) {
			throw new InvalidDataFormatException(errorMsg);
		} else {
			return;
		}
	}

}
