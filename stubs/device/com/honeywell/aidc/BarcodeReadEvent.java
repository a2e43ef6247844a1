/*
 * Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which ships only with Honeywell
 * handhelds and their vendor library, neither of which is available to this build. It keeps the
 * original package and only the members the app calls; scans are handed in by BarcodeReader.scan.
 */
package com.honeywell.aidc;

import java.util.EventObject;

public class BarcodeReadEvent extends EventObject {

    private final String barcodeData;

    public BarcodeReadEvent(Object source, String barcodeData) {
        super(source);
        this.barcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return barcodeData;
    }
}
