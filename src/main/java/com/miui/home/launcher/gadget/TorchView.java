/*
 * View that turns a torch on or off and records the result in the torch_state system setting. At
 * construction it looks for a flash device file. If one is found, setTorch writes brightness
 * values to it. Otherwise it drives the camera flash in torch mode, which needs a 1x1 preview
 * surface, a started preview and a partial wake lock. A camera turn-on takes two calls: the first
 * adds the surface and posts torchRunnable, and a call made once the surface exists starts the
 * preview. Attaching and detaching both force the torch off around registering or unregistering
 * the toggle receiver.
 */
package com.miui.home.launcher.gadget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.mihome.R;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class TorchView extends FrameLayout {
    public static final String[] FLASH_PATHS = new String[]{"/sys/class/leds/flashlight/brightness", "/sys/class/leds/spotlight/brightness"};
    private Camera camera;
    private Camera.Parameters cameraParams;
    private String flashPath;
    private int flashOnValue;
    private FileWriter flashWriter = null;
    private SurfaceView previewView;
    private Runnable torchRunnable = new TorchOnTask(this);
    int torchState;
    private PowerManager.WakeLock wakeLock;

    public TorchView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TorchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFlashPaths();
    }

    /**
     * Keeps the first existing path, trying the resource path and then each FLASH_PATHS entry in
     * order. If only FLASH_PATHS[0] exists, it ends there. If none exists, flashPath becomes null
     * and setTorch uses the camera.
     */
    private void initFlashPaths() {
        Resources res = this.mContext.getResources();
        this.flashOnValue = res.getInteger(R.integer.flash_on_value);
        this.flashPath = res.getString(R.string.flash_device);
        boolean isPathSet = true;
        int i = 0;
        while (!new File(this.flashPath).exists()) {
            if (i == FLASH_PATHS.length) {
                isPathSet = false;
                break;
            } else {
                this.flashPath = FLASH_PATHS[i];
                i++;
            }
        }
        if (!isPathSet) {
            this.flashPath = null;
        }
    }

    /**
     * Code 0 means off. In the file branch only 1 writes flashOnValue and anything else writes 0,
     * while in the camera branch any nonzero code turns it on. An exception is printed and skips
     * the torchState and setting update.
     */
    final synchronized void setTorch(int code) {
        try {
            if (TextUtils.isEmpty(this.flashPath)) {
                // The camera is opened even for an off request, so the off branch always has one
                // to release.
                if (this.camera == null) {
                    this.camera = Camera.open();
                }
                if (code == 0) {
                    // Drops any pending posted turn-on so it cannot run after this turn-off.
                    removeCallbacks(this.torchRunnable);
                    this.cameraParams = this.camera.getParameters();
                    this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    this.camera.setParameters(this.cameraParams);
                    this.camera.stopPreview();
                    this.camera.release();
                    this.camera = null;
                    invalidate();
                    if (this.wakeLock != null) {
                        this.wakeLock.release();
                        this.wakeLock = null;
                    }
                    if (this.previewView != null) {
                        removeView(this.previewView);
                        this.previewView = null;
                    }
                    setVisibility(View.GONE);
                } else if (this.previewView == null) {
                    // a preview surface is needed first; retry once it is attached
                    setVisibility(View.VISIBLE);
                    this.previewView = new SurfaceView(this.mContext);
                    addView(this.previewView, 1, 1);
                    post(this.torchRunnable);
                    // Returns before recording state, so torchState and the setting change only on
                    // the later call that starts the preview.
                    return;
                } else {
                    this.cameraParams = this.camera.getParameters();
                    this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    List<Camera.Size> sizes = this.cameraParams.getSupportedPreviewSizes();
                    // Picks the smallest preview size by area, with the earlier entry winning
                    // ties: between 640x480 and 320x240 it takes 320x240.
                    Camera.Size smallestSize = sizes.get(0);
                    for (Camera.Size s : sizes) {
                        if (s.height * s.width < smallestSize.height * smallestSize.width) {
                            smallestSize = s;
                        }
                    }
                    this.cameraParams.setPreviewSize(smallestSize.width, smallestSize.height);
                    this.camera.setParameters(this.cameraParams);
                    this.camera.setPreviewDisplay(this.previewView.getHolder());
                    this.camera.startPreview();
                    // The partial wake lock keeps the CPU running while the torch is on; the off
                    // branch releases it.
                    this.wakeLock = ((PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorchServiceView");
                    this.wakeLock.acquire();
                }
            } else {
                // The writer opens lazily, stays open while the torch is on, and is closed and
                // cleared on turn-off.
                if (this.flashWriter == null) {
                    this.flashWriter = new FileWriter(this.flashPath);
                }
                this.flashWriter.write(String.valueOf(code == 1 ? this.flashOnValue : 0));
                // Flushing pushes the value to the device file at once instead of leaving it
                // buffered.
                this.flashWriter.flush();
                if (code == 0) {
                    this.flashWriter.close();
                    this.flashWriter = null;
                }
            }
            this.torchState = code;
            Settings.System.putInt(this.mContext.getContentResolver(), "torch_state", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mReceiver = new TorchReceiver(this);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts from a recorded off state before listening for toggle broadcasts.
        setTorch(0);
        IntentFilter filter = new IntentFilter("miui.intent.action.TOGGLE_TORCH");
        // A priority of -1000 ranks this receiver below receivers of this action with higher
        // priority.
        filter.setPriority(-1000);
        this.mContext.registerReceiver(this.mReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters, then forces the torch off, which releases the camera, wake lock or writer
        // in use.
        this.mContext.unregisterReceiver(this.mReceiver);
        setTorch(0);
        super.onDetachedFromWindow();
    }
}
