/*
 * Process-wide holder for state kept in memory: the anl, rigaCollo and cfg lists that callers set,
 * a log flag, and a flag that blocks file uploads. startLetturaColliSession raises the block and
 * endLetturaColliSession clears it, so the two belong around a reading session, while
 * isFileUploadBlocked lets any thread check it. The single instance is built lazily from the
 * application context.
 */
package it.htg.htghub.manager;

import android.content.Context;

import it.htg.htghub.HTGHubApplication;
import it.htg.htghub.db.HtgHubDbHelper;
import it.htg.htghub.model.Anl;
import it.htg.htghub.model.Cfg;
import it.htg.htghub.model.RigaCollo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BordereauManager
 */

public class BordereauManager {
    private static final String TAG = "BordereauManager";
    public Boolean isLog = false;
    private ArrayList<Anl> anlList;
    private ArrayList<RigaCollo> rigaColloList;
    private ArrayList<Cfg> cfgList;

    // Application Context
    private final Context context;

    private HtgHubDbHelper helper;

    // singleton
    private static BordereauManager instance;

    /**
     * Atomic, so a value set on one thread is seen at once by others.
     */
    private final AtomicBoolean blockFileUpload = new AtomicBoolean(false);

    private BordereauManager(Context context) {
        // The application context keeps this long-lived singleton from holding on to an activity.
        this.context = context.getApplicationContext(); // forza contesto globale
        this.helper = new HtgHubDbHelper(this.context);
    }

    public boolean isFileUploadBlocked() {
        return blockFileUpload.get();
    }

    public void setFileUploadBlocked(boolean blocked) {
        blockFileUpload.set(blocked);
    }

    public void startLetturaColliSession() {
        setFileUploadBlocked(true);
    }

    public void endLetturaColliSession() {
        setFileUploadBlocked(false);
    }

    public void setRigaColloList(ArrayList<RigaCollo> rigaColloList) {
        this.rigaColloList = rigaColloList;
    }
    /**
     * Returns a synchronized view backed by the stored list, so changes made through it reach that
     * list; the list must be set first, because a null list makes this throw NullPointerException.
     */
    public synchronized List<RigaCollo> getRigaColloList() {
        return Collections.synchronizedList(rigaColloList);
    }

    public static synchronized BordereauManager getInstance() {
        if(instance == null){
            instance = new BordereauManager(HTGHubApplication.getAppContext());
        }
        return instance;
    }

    public ArrayList<Anl> getAnlList() {
        return anlList;
    }
    public void setAnlList(ArrayList<Anl> anlList) {
        this.anlList = anlList;
    }

    public Boolean getLog() {
        return isLog;
    }

    public void setLog(Boolean log) {
        isLog = log;
    }

    public void setCfgList(ArrayList<Cfg> cfgList) {
        this.cfgList = cfgList;
    }

}
