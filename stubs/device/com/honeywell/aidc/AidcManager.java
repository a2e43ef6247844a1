/*
 * Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which ships only with Honeywell
 * handhelds and their vendor library, neither of which is available to this build. It keeps the
 * original package and only the members the app calls; scans are handed in by BarcodeReader.scan.
 */
package com.honeywell.aidc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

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

    private final List<BarcodeReader> readers = new ArrayList<BarcodeReader>();

    public BarcodeReader createBarcodeReader() {
        BarcodeReader reader = new BarcodeReader();
        readers.add(reader);
        return reader;
    }

    /**
     * Ends the connection to the scanner service: the readers made by this manager close with it.
     */
    public void close() {
        for (BarcodeReader reader : readers) {
            reader.closeWithManager();
        }
    }
}
