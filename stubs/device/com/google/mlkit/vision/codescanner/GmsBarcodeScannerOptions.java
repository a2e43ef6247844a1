/*
 * Stand-in for the Google code scanner (Google Play services / ML Kit), which needs a device with
 * Play services and a camera, neither of which is available to this build. It keeps the original
 * package and only the members the app calls; a scanned value is handed in by
 * GmsBarcodeScanning.setNextResult.
 */
package com.google.mlkit.vision.codescanner;

public class GmsBarcodeScannerOptions {

    private GmsBarcodeScannerOptions() {
    }

    /**
     * Formats and zoom only steer a camera, so the stand-in keeps neither.
     */
    public static class Builder {

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            return this;
        }

        public Builder enableAutoZoom() {
            return this;
        }

        public GmsBarcodeScannerOptions build() {
            return new GmsBarcodeScannerOptions();
        }
    }
}
