/*
 * Stand-in for the Google code scanner (Google Play services / ML Kit), which needs a device with
 * Play services and a camera, neither of which is available to this build. It keeps the original
 * package and only the members the app calls; a scanned value is handed in by
 * GmsBarcodeScanning.setNextResult.
 */
package com.google.mlkit.vision.codescanner;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;

public interface GmsBarcodeScanner {

    /**
     * Scans one code: the task succeeds with the barcode read, or fails.
     */
    Task<Barcode> startScan();
}
