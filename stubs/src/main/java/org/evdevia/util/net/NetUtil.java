package org.evdevia.util.net;

/**
 * Stand-in for the maker's utility library, which can't be had.
 * IPv4 addresses as dotted text and as numbers: "10.0.0.1" is 167772161.
 */
public class NetUtil {

	/**
	 * Four dot-separated decimals, each 0..255.
	 */
	public static boolean isValidIPv4(String ip) {
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
			return false;
		for (String part : ip.split("\\.")) {
			if (Integer.parseInt(part) > 255)
				return false;
		}
		return true;
	}

	public static long ipString2Long(String ip) {
		if (!isValidIPv4(ip))
			throw new IllegalArgumentException("Not an IPv4 address: " + ip);
		long ret = 0;
		for (String part : ip.split("\\.")) {
			ret = (ret << 8) + Integer.parseInt(part);
		}
		return ret;
	}

	public static String ipLong2String(long ip) {
		return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
	}
}
