/*
 * Package-private class that declares no fields, constructors or methods.
 */
package com.miui.home.launcher.gadget;

class GadgetPlaceholder {
}
