/*
 * Declares one method that returns an object each time it is called.
 */
package com.miui.home.launcher;

public interface ItemProvider {
	Object provide();
}
