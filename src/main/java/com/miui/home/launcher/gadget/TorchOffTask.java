package com.miui.home.launcher.gadget;

/**
 * Posted once the torch's preview surface has been added: finishes turning the torch on. Turning
 * the torch off removes it.
 */
class TorchOffTask implements Runnable {
    private final TorchView torchView;

    TorchOffTask(TorchView torchView) {
        this.torchView = torchView;
    }

    @Override
    public void run() {
        torchView.setTorch(1);
    }
}
