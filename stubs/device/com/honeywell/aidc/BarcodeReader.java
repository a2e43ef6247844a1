/*
 * Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which ships only with Honeywell
 * handhelds and their vendor library, neither of which is available to this build. It keeps the
 * original package and only the members the app calls; scans are handed in by BarcodeReader.scan.
 */
package com.honeywell.aidc;

import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The scanner. Only a claimed reader receives scans; claim() and release() are called on resume
 * and pause.
 */
public final class BarcodeReader {

    public interface BarcodeListener extends EventListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener extends EventListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private static final List<BarcodeReader> claimed = new CopyOnWriteArrayList<BarcodeReader>();

    private final List<BarcodeListener> barcodeListeners = new CopyOnWriteArrayList<BarcodeListener>();
    private final List<TriggerListener> triggerListeners = new CopyOnWriteArrayList<TriggerListener>();
    private final Map<String, Object> properties = new HashMap<String, Object>();

    BarcodeReader() {
    }

    /**
     * Stands for a physical scan: delivers a read of data, synchronously on the caller's thread, to
     * the barcode listeners of every claimed reader.
     */
    public static void scan(String data) {
        for (BarcodeReader reader : claimed) {
            for (BarcodeListener listener : reader.barcodeListeners) {
                listener.onBarcodeEvent(new BarcodeReadEvent(reader, data));
            }
        }
    }

    /** A listener already registered is not added twice (the app adds it on every resume). */
    public void addBarcodeListener(BarcodeListener listener) {
        if (!barcodeListeners.contains(listener)) {
            barcodeListeners.add(listener);
        }
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        barcodeListeners.remove(listener);
    }

    public void addTriggerListener(TriggerListener listener) {
        triggerListeners.add(listener);
    }

    public void removeTriggerListener(TriggerListener listener) {
        triggerListeners.remove(listener);
    }

    public void claim() throws ScannerUnavailableException {
        if (!claimed.contains(this)) {
            claimed.add(this);
        }
    }

    public void release() {
        claimed.remove(this);
    }

    public void setProperty(String name, String value) throws UnsupportedPropertyException {
        properties.put(name, value);
    }

    public void setProperties(Map<String, Object> map) {
        properties.putAll(map);
    }

    // Aimer, illumination and decoding are hardware; without one only the claim is checked.
    public void aim(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkClaimed();
    }

    public void light(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkClaimed();
    }

    public void decode(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkClaimed();
    }

    private void checkClaimed() throws ScannerNotClaimedException {
        if (!claimed.contains(this)) {
            throw new ScannerNotClaimedException("scanner not claimed");
        }
    }
}
