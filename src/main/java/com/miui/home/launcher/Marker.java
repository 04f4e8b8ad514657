/*
 * Has no fields or behavior; only a package-private constructor.
 */
package com.miui.home.launcher;

class Marker {
	Marker() {
	}
}
