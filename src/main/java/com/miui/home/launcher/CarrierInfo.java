/*
 * Holds a string ID and two integer codes, mcc and mnc, both starting at -1.
 */
package com.miui.home.launcher;

class CarrierInfo {
	public String ID;
	public int mcc = -1;
	public int mnc = -1;

	CarrierInfo() {
	}
}
