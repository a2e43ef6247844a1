/*
 * Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which ships only with Honeywell
 * handhelds and their vendor library, neither of which is available to this build. It keeps the
 * original package and only the members the app calls; scans are handed in by BarcodeReader.scan.
 */
package com.honeywell.aidc;

public class ScannerNotClaimedException extends Exception {
}
