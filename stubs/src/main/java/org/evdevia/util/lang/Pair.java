package org.evdevia.util.lang;

/**
 * Stand-in for the maker's utility library, which can't be had.
 * Two values of any types.
 */
public class Pair<A, B> {
	private A first;
	private B second;

	public A getFirst() {
		return first;
	}

	public void setFirst(A first) {
		this.first = first;
	}

	public B getSecond() {
		return second;
	}

	public void setSecond(B second) {
		this.second = second;
	}
}
