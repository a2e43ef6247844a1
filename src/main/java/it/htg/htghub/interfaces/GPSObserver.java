/*
 * Callbacks an observer implements to learn GPS was enabled or disabled.
 */
package it.htg.htghub.interfaces;

public interface GPSObserver {
    public void onGPSEnabled();
    public void onGPSDisabled();
}
