/*
 * Implemented by QuickSwitchView, which redraws all its toggle icons on each call.
 */
package com.miui.home.launcher.gadget;

/**
 * Told by QuickSwitchController when a toggle's state icon has changed.
 */
public interface QuickSwitchListener {
    void onIconChanged(int toggleId);
}
