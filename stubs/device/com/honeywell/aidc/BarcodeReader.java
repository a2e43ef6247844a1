/*
 * Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which ships only with Honeywell
 * handhelds and their vendor library, neither of which is available to this build. It keeps the
 * original package and only the members the app calls; scans are handed in by BarcodeReader.scan.
 */
package com.honeywell.aidc;

import java.util.EventListener;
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

    private boolean closed;
    private final List<BarcodeListener> barcodeListeners = new CopyOnWriteArrayList<BarcodeListener>();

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
    }

    public void removeTriggerListener(TriggerListener listener) {
    }

    public void claim() throws ScannerUnavailableException {
        if (closed) {
            throw new ScannerUnavailableException();
        }
        if (!claimed.contains(this)) {
            claimed.add(this);
        }
    }

    public void release() {
        claimed.remove(this);
    }

    /** A closed reader gets no more scans and can't be claimed again. */
    void closeWithManager() {
        closed = true;
        release();
    }

    // Properties, aimer, illumination and decoding are hardware: nothing to do without one.
    public void setProperty(String name, String value) throws UnsupportedPropertyException {
    }

    public void setProperties(Map<String, Object> map) {
    }

    public void aim(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
    }

    public void light(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
    }

    public void decode(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
    }
}
