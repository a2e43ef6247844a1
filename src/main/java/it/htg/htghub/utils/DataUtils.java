package it.htg.htghub.utils;

import android.content.ContentValues;

import it.htg.htghub.db.SettingsContract.SettingsEntry;
import it.htg.htghub.model.SettingsData;

public class DataUtils {

    /**
     * One value per settings column. Flags are stored as 1/0, the form SettingsManager reads back
     * (only 1 is true). _ID is not set.
     */
    public static ContentValues toContentValues(SettingsData data) {
        ContentValues cv = new ContentValues();
        cv.put(SettingsEntry.COLUMN_NAME_DEVICEAUTHORIZED, data.deviceauthorized);
        cv.put(SettingsEntry.COLUMN_NAME_DB, data.db);
        cv.put(SettingsEntry.COLUMN_NAME_CMDOPE, data.cmdOPE);
        cv.put(SettingsEntry.COLUMN_NAME_CMDBRD, data.cmdBRD);
        cv.put(SettingsEntry.COLUMN_NAME_CONFERMALETTURA, data.confermaLettura);
        cv.put(SettingsEntry.COLUMN_NAME_FTPPORT, data.ftpport);
        cv.put(SettingsEntry.COLUMN_NAME_FTPIP, data.ftpip);
        cv.put(SettingsEntry.COLUMN_NAME_FTPLOGIN, data.ftplogin);
        cv.put(SettingsEntry.COLUMN_NAME_FTPPWD, data.ftppwd);
        cv.put(SettingsEntry.COLUMN_NAME_FTPREMOTEDIR, data.ftpremotedir);
        cv.put(SettingsEntry.COLUMN_NAME_CMDANL, data.cmdanl);
        cv.put(SettingsEntry.COLUMN_NAME_COLRIP, flag(data.colRip));
        cv.put(SettingsEntry.COLUMN_NAME_CHKAUTOMEZZO, flag(data.chkautomezzo));
        cv.put(SettingsEntry.COLUMN_NAME_CMDBRDARR, data.cmdbrdarr);
        cv.put(SettingsEntry.COLUMN_NAME_CMDBRDDST, data.cmdbrddst);
        cv.put(SettingsEntry.COLUMN_NAME_CMDCOLIST, data.cmdcolist);
        cv.put(SettingsEntry.COLUMN_NAME_SEDINV, data.sedinv);
        cv.put(SettingsEntry.COLUMN_NAME_CHKCHIULN, flag(data.chkchiuln));
        cv.put(SettingsEntry.COLUMN_NAME_CHKENT, flag(data.chkent));
        cv.put(SettingsEntry.COLUMN_NAME_CHKARRLN, flag(data.chkarrln));
        cv.put(SettingsEntry.COLUMN_NAME_CHKSEDINV, flag(data.chksedinv));
        cv.put(SettingsEntry.COLUMN_NAME_WS, data.ws);
        cv.put(SettingsEntry.COLUMN_NAME_CMDREPA, data.cmdREPA);
        cv.put(SettingsEntry.COLUMN_NAME_CMDModifyEpal, data.cmdModifyEpal);
        cv.put(SettingsEntry.COLUMN_NAME_CHKEPAL, flag(data.chkepal));
        cv.put(SettingsEntry.COLUMN_NAME_CHKLOG, flag(data.chklog));
        cv.put(SettingsEntry.COLUMN_NAME_CMDASSOPMIX, data.cmdAssoPmix);
        cv.put(SettingsEntry.COLUMN_NAME_WS2, data.ws2);
        cv.put(SettingsEntry.COLUMN_NAME_CHKPREPPLT, flag(data.chkprepplt));
        cv.put(SettingsEntry.COLUMN_NAME_TMR, data.tmr);
        cv.put(SettingsEntry.COLUMN_NAME_FTPS, flag(data.ftps));
        cv.put(SettingsEntry.COLUMN_NAME_FTPMODE, data.ftpmode);
        cv.put(SettingsEntry.COLUMN_NAME_CMDASSOGATE, data.cmdAssoGate);
        cv.put(SettingsEntry.COLUMN_NAME_TIMEOUTSOCK, data.timeoutsock);
        cv.put(SettingsEntry.COLUMN_NAME_CMDVISSCHSPE, data.cmdVisSchSPE);
        cv.put(SettingsEntry.COLUMN_NAME_CHKFOTO, flag(data.chkfoto));
        cv.put(SettingsEntry.COLUMN_NAME_CHKSCHEDASPE, flag(data.chkschedaspe));
        cv.put(SettingsEntry.COLUMN_NAME_FTPREMOTELOG, data.ftpremotelog);
        cv.put(SettingsEntry.COLUMN_NAME_FTPIPLOG, data.ftpiplog);
        cv.put(SettingsEntry.COLUMN_NAME_FTPUSRLOG, data.ftpusrlog);
        cv.put(SettingsEntry.COLUMN_NAME_FTPPWDLOG, data.ftppwdlog);
        cv.put(SettingsEntry.COLUMN_NAME_CHKUBI, flag(data.chkubi));
        cv.put(SettingsEntry.COLUMN_NAME_CHKENTUSC, flag(data.chkentusc));
        cv.put(SettingsEntry.COLUMN_NAME_WSCHKENTUSC, data.wschkentusc);
        return cv;
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }
}
