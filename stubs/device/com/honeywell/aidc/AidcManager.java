/*
 * Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which ships only with Honeywell
 * handhelds and their vendor library, neither of which is available to this build. It keeps the
 * original package and only the members the app calls; scans are handed in by BarcodeReader.scan.
 */
package com.honeywell.aidc;

import android.content.Context;

/**
 * Entry point to the scanner service. There is no service to bind here, so create() calls back at
 * once, on the caller's thread.
 */
public final class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    private AidcManager() {
    }

    public static void create(Context context, CreatedCallback callback) {
        callback.onCreated(new AidcManager());
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }

    /**
     * No service connection to close. Readers stay usable, since the app keeps using the shared
     * reader of an activity that has been destroyed.
     */
    public void close() {
    }
}
