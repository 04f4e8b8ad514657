/*
 * Class with no fields or behaviour, only a package-private no-argument constructor.
 */
package com.miui.home.launcher;

class EmptyHolder {
    EmptyHolder() {
    }
}
