/*
 * Callbacks an observer implements to learn network access was enabled or disabled.
 */
package it.htg.htghub.interfaces;

public interface NetworkObserver {
    public void onNetworkEnabled();
    public void onNetworkDisabled();
}
