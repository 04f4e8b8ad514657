/*
 * Pairs one long and one int, set together by the constructor.
 */
package com.miui.home.launcher;

final class LongIntPair {
	long longValue;
	int intValue;

	public LongIntPair(long lv, int iv) {
		longValue = lv;
		intValue = iv;
	}
}
