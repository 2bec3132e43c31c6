package org.evdevia.util.lang;

/**
 * Stand-in for the maker's utility library, which can't be had.
 * Hex text to bytes and back.
 */
public class Util {

	/**
	 * Decodes hex pairs, with blanks allowed between them: "0a 1b" gives {10, 27}. Text that is
	 * not whole hex pairs gives null.
	 */
	public static byte[] decodeHexstring(String hex) {
		if (!hex.matches("\\s*([0-9a-fA-F]{2}\\s*)*"))
			return null;
		String digits = hex.replaceAll("\\s", "");
		byte[] ret = new byte[digits.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}

	/**
	 * Lower-case hex pairs joined by the separator: {10, 27} and " " give "0a 1b".
	 */
	public static String asHex(byte[] bytes, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(String.format("%02x", bytes[i]));
		}
		return sb.toString();
	}
}
