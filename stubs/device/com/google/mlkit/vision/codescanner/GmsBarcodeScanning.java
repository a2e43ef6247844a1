/*
 * Stand-in for the Google code scanner (Google Play services / ML Kit), which needs a device with
 * Play services and a camera, neither of which is available to this build. It keeps the original
 * package and only the members the app calls; a scanned value is handed in by
 * GmsBarcodeScanning.setNextResult.
 */
package com.google.mlkit.vision.codescanner;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;

public final class GmsBarcodeScanning {

    private static String nextResult;

    private GmsBarcodeScanning() {
    }

    /**
     * Hands in the value the next scan reads. Each value is read by one scan only.
     */
    public static synchronized void setNextResult(String rawValue) {
        nextResult = rawValue;
    }

    private static synchronized String takeNextResult() {
        String rawValue = nextResult;
        nextResult = null;
        return rawValue;
    }

    /**
     * The options are not used: the handed-in value counts as read, whatever its format.
     */
    public static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return () -> {
            String rawValue = takeNextResult();
            if (rawValue == null) {
                return Tasks.forException(new Exception("no camera"));
            }
            return Tasks.forResult(new Barcode(rawValue));
        };
    }
}
