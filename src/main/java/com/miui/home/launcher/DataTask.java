/*
 * Base for model jobs run as Runnables, holding the LauncherModel and a payload in mData.
 */
package com.miui.home.launcher;

abstract class DataTask implements Runnable {
    final LauncherModel model;
    protected Object mData;

    DataTask(LauncherModel launcherModel, Object data) {
        model = launcherModel;
        mData = data;
    }
}
