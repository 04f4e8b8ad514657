/*
 * Runs a prepared batch of content-provider operations against one authority, and turns the two
 * checked failures of applyBatch into unchecked RuntimeExceptions so the Runnable signature holds.
 */
package com.miui.home.launcher;

import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

final class ApplyBatchRunnable implements Runnable {
    final String authority;
    final ArrayList operations;
    final ContentResolver resolver;

    ApplyBatchRunnable(ContentResolver cr,
                              String auth,
                              ArrayList ops) {
        this.resolver = cr;
        this.authority = auth;
        this.operations = ops;
    }

    @Override
    public void run() {
        try {
            // The whole list goes to the provider in one call, and the results it returns are
            // discarded.
            this.resolver.applyBatch(this.authority, this.operations);
        } catch (RemoteException e) {
            throw new RuntimeException("applyBatch failed with RemoteException.");
        } catch (OperationApplicationException e) {
            throw new RuntimeException("applyBatch failed with OperationApplicationException.");
        }
    }
}
