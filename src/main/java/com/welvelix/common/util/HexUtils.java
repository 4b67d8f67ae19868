/*
 * Converts between hexadecimal text and byte arrays: hexToBytes reads two characters per byte in
 * either case, and bytesToHex writes uppercase.
 */
package com.welvelix.common.util;

import com.welvelix.common.ThLogger;

public final class HexUtils {
	private static final ThLogger logger = ThLogger.forTag(ThLogger.decrypt("25161B011E150406163A10360B05"));

	private static byte hexCharToByte(char ch) {
		byte result;
		if (ch >= '0' && ch <= '9') {
			result = (byte) (ch - '0');
		} else if (ch >= 'a' && ch <= 'f') {
			result = (byte) (ch - 'a' + 10);
		} else if (ch >= 'A' && ch <= 'F') {
			result = (byte) (ch - 'A' + 10);
		} else {
			throw new NumberFormatException("Wrong hex number: " + ch);
		}

		return result;
	}

	public static byte[] hexToBytes(String in) {
		// An odd trailing character is ignored, e.g. "1F2" yields one byte, 31 from 1*16+15.
		byte[] result = new byte[in.length() / 2];

		for (int i = 0; i < result.length; i++) {
			char high = in.charAt(2 * i);
			char low = in.charAt(2 * i + 1);

			try {
				result[i] = (byte) (hexCharToByte(high) * 16 + hexCharToByte(low));
			} catch (Exception e) {
				// Logs the whole input before rethrowing the NumberFormatException.
				logger.warn("hexToByte str:" + in);
				throw e;
			}
		}

		return result;
	}

	public static String bytesToHex(byte[] input) {
		final String hexArray = "0123456789ABCDEF";

		if (input == null) {
			return null;
		}

		StringBuilder output = new StringBuilder(2 * input.length);
		for (byte b : input) {
			// Masking with 0x0F undoes the sign extension of negative bytes, so -1 gives "FF".
			output.append(hexArray.charAt(b >> 4 & 0x0F));
			output.append(hexArray.charAt(b & 0x0F));
		}

		return output.toString();
	}
}
