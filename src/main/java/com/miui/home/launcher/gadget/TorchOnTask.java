/*
 * Runnable that, when run, passes state 1 (on, as the receiver maps it) to its TorchView's
 * setTorch, holding no state but that view.
 */
package com.miui.home.launcher.gadget;

/**
 * Posted once the torch's preview surface has been added: finishes turning the torch on. Turning
 * the torch off removes it.
 */
class TorchOnTask implements Runnable {
    private final TorchView torchView;

    TorchOnTask(TorchView torchView) {
        this.torchView = torchView;
    }

    @Override
    public void run() {
        torchView.setTorch(1);
    }
}
