/*
 * Stand-in for the Google code scanner (Google Play services / ML Kit), which needs a device with
 * Play services and a camera, neither of which is available to this build. It keeps the original
 * package and only the members the app calls; a scanned value is handed in by
 * GmsBarcodeScanning.setNextResult.
 */
package com.google.mlkit.vision.barcode.common;

public class Barcode {

    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * For the plain text a QR code carries, the display value is the raw value.
     */
    public String getDisplayValue() {
        return rawValue;
    }
}
