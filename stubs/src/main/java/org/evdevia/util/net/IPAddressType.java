package org.evdevia.util.net;

/**
 * Stand-in for the maker's utility library, which can't be had.
 * Kinds of IP address.
 */
public enum IPAddressType {
	IPv4Address
}
