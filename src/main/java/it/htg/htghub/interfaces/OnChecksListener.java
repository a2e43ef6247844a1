package it.htg.htghub.interfaces;

import android.app.AlertDialog;

public interface OnChecksListener {
    /**
     * Values passed as the ko argument of onChecksKO, naming the failed check.
     */
    int KO_NETWORK = 0;
    int KO_GPS = 1;

    public void onChecksOK();

    /**
     * @param dialog dialog da mostrare
     * @param ko KO_NETWORK o KO_GPS
     */
    public void onChecksKO(AlertDialog dialog, int ko);

}
