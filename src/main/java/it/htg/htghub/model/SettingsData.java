/*
 * Holds the application settings as public mutable fields that callers read and write directly,
 * with no validation. The constructor gives every string an empty value and every flag false,
 * except ftpport, which starts at 21, the standard FTP control port. getTimeoutValue is the only
 * method here that interprets a stored value.
 */
package it.htg.htghub.model;

public class SettingsData {

    public String deviceauthorized;
    public String db;
    public String cmdOPE;
    public String cmdBRD;
    public String confermaLettura;
    public int ftpport;
    public String ftpip;
    public String ftplogin;
    public String ftppwd;
    public String ftpremotedir;
    public String cmdanl;
    public boolean colRip;
    public boolean chkautomezzo;
    public String cmdbrdarr;
    public String cmdbrddst;
    public String cmdcolist;
    public String sedinv;
    public boolean chkchiuln;
    public boolean chkent;
    public boolean chkarrln;
    public boolean chksedinv;
    public String ws;
    public String cmdREPA;
    public String cmdModifyEpal;
    public boolean chkepal;
    public boolean chklog;
    public String cmdAssoPmix;
    public String ws2;
    public boolean chkprepplt;
    public String tmr;
    public boolean ftps;
    public String ftpmode;
    public String cmdAssoGate;
    public String timeoutsock;
    public String cmdVisSchSPE;
    public boolean chkfoto;
    public boolean chkschedaspe;
    public String ftpremotelog;
    public String ftpiplog;
    public String ftpusrlog;
    public String ftppwdlog;
    public boolean chkubi;
    public boolean chkentusc;
    public String wschkentusc;

    public SettingsData() {
        deviceauthorized = "";
        db = "";
        cmdOPE = "";
        cmdBRD = "";
        confermaLettura = "";
        ftpport = 21;
        ftpip = "";
        ftplogin = "";
        ftppwd = "";
        ftpremotedir = "";
        cmdanl = "";
        colRip = false;
        chkautomezzo = false;
        cmdbrdarr = "";
        cmdbrddst = "";
        cmdcolist = "";
        sedinv = "";
        chkchiuln = false;
        chkent = false;
        chkarrln = false;
        chksedinv = false;
        ws = "";
        cmdREPA = "";
        cmdModifyEpal = "";
        chkepal = false;
        chklog = false;
        cmdAssoPmix ="";
        ws2 = "";
        chkprepplt = false;
        tmr = "";
        ftps = false;
        ftpmode = "";
        cmdAssoGate = "";
        timeoutsock = "";
        cmdVisSchSPE = "";
        chkfoto = false;
        chkschedaspe = false;
        ftpremotelog = "";
        ftpiplog = "";
        ftpusrlog = "";
        ftppwdlog = "";
        chkubi = false;
        chkentusc = false;
        wschkentusc = "";
    }

    /**
     * Returns timeoutsock as an int when it parses after trimming, otherwise dfValue. Examples: "
     * 30 " gives 30; null, blank, "abc", "2.5" or "99999999999" (beyond int range) give dfValue;
     * "-5" gives -5, since no range check is made.
     */
    public int getTimeoutValue(int dfValue) {
        if (timeoutsock != null && !timeoutsock.trim().isEmpty()) {
            try {
                // Trimming matters because Integer.parseInt rejects surrounding spaces, so without
                // it " 30 " would fall back to the default.
                dfValue = Integer.parseInt(timeoutsock.trim());
            } catch (NumberFormatException e) {
                // not a number: keep the default value
            }
        }
        return dfValue;
    }
}
