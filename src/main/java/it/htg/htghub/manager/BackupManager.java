/*
 * Coordinates resending, checking and cleanup of the four local tables arrivoLinea, chiudiLinea,
 * chkentLinea and confermalettura, all through each manager's singleton. In runBackup, stampaDB
 * and controllo_cancella_RecordFalse the first three take part only when their SettingsManager
 * flag (getChkarrl, getChkchiuln, getChkentusc) is on, while confermalettura is always handled;
 * trasmissioneOK checks all four regardless. runBackup handles one table at a time and waits for
 * each writer to finish before moving on. runBackupAsync runs it on a new thread and reports back
 * on the main thread.
 */
package it.htg.htghub.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import it.htg.htghub.R;
import it.htg.htghub.db.DbUtils;
import it.htg.htghub.utils.Utils;

public class BackupManager {
    private static final String TAG = "BackupManager";

    /**
     * Completion hook that runBackupAsync posts to the main thread once runBackup returns.
     */
    public interface BackupCallback {
        void onBackupComplete();
    }

    /**
     * Runs on the calling thread, and each write_* blocks until its worker has ended. Use
     * runBackupAsync off the main thread. Order: arrivoLinea, chiudiLinea, chkentLinea, then
     * confermaLettura. One run at a time (HubService's resend too), so no row is sent twice.
     */
    public static synchronized void runBackup(Context ctx, String metodo) {
        Log.d(TAG, "Inizio backup");

        // ArrivoLinea
        SettingsManager sets = SettingsManager.getInstance(ctx);
        // Every section follows the same steps: pass "false" to updateReteRiavvio, log the count
        // it returns, then run the table's writer, which blocks until its worker ends.
        if (sets.getChkarrl()) {
            int nRecordArrivo = ArrivoLineaManager.getInstance(ctx).updateReteRiavvio("false");
            Utils.logError(ctx, " - HTGHubActivity: " + "Effettuato avvio app" +": passaggio rete a false = " + nRecordArrivo);
            Log.d(TAG, "Scrittura dei arriviLinea");
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo runBackup" + " Scrittura dei arriviLinea");
            ArrivoLineaManager.getInstance(ctx).write_arrivoLinea();
        }

        // ChiudiLinea
        SettingsManager sets1 = SettingsManager.getInstance(ctx);
        if (sets1.getChkchiuln()) {
            int nRecordChiudi = ChiudiLineaManager.getInstance(ctx).updateReteRiavvio("false");
            Utils.logError(ctx, " - HTGHubActivity: " + "Effettuato avvio app" +": passaggio rete a false = " + nRecordChiudi);
            Log.d(TAG, "Scrittura dei chiudiLinea");
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo runBackup"  + " Scrittura dei chiudiLinea");
            ChiudiLineaManager.getInstance(ctx).write_chiudiLinea();

        }

        // ChkEntLinea
        SettingsManager sets2 = SettingsManager.getInstance(ctx);
        if (sets2.getChkentusc()) {
            int nRecordChkEnt = ChkEntLineaManager.getInstance(ctx).updateReteRiavvio("false");
            Utils.logError(ctx, " - HTGHubActivity: " + "Effettuato avvio app" +": passaggio rete a false = " + nRecordChkEnt);
            Log.d(TAG, "Scrittura dei chkEntLinea");
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo runBackup" + " Scrittura dei chkEntLinea");
            ChkEntLineaManager.getInstance(ctx).write_chkentLinea();
        }

        // ConfermaLettura
            int nRecordConferma = ConfermaLetturaManager.getInstance(ctx).updateReteRiavvio("false");
            Utils.logError(ctx, " -  HTGHubActivity: " + "Effettuato avvio app" +": passaggio rete a false = " + nRecordConferma);
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo runBackup" + " Scrittura dei confermaLettura");
            ConfermaLetturaManager.getInstance(ctx).write_confermaLettura();

        Log.d(TAG, "Backup terminato");
        Utils.logError(ctx, metodo + " BackupManager: " + "metodo runBackup" + " Backup terminato");
    }

    /**
     * Each call starts a new thread; runBackup is synchronized on the class, so overlapping calls
     * wait their turn instead of running together. If runBackup throws, the thread ends without
     * posting the callback.
     */
    public static void runBackupAsync(Context ctx, BackupCallback callback, String metodo) {
        new Thread(() -> {
            runBackup(ctx,metodo); // lavoro pesante
            if (callback != null) {
                // Posted to the main looper so the callback can touch the UI; a null callback is
                // skipped.
                new Handler(Looper.getMainLooper()).post(callback::onBackupComplete);
            }
        }).start();
    }

    /**
     * trasmissioneOK
     * verifica se i dati del DB sono stati inviati al WS
     * @return true/false
     */
    public static boolean trasmissioneOK(Context ctx, String metodo) {
        // Starts true and is cleared by any table that has rows and for which
        // DbUtils.isReteListTrue holds; every table is checked even after one fails, so each
        // pending table gets its own log line. Example: confermalettura with 3 rows and
        // isReteListTrue true logs "(3)" and the method returns false.
        boolean trasmissioneOK = true;
        long numrecCl = ConfermaLetturaManager.getInstance(ctx).getRecordsCount();
        String nomeTabella = "confermalettura";
        boolean reteOK = DbUtils.isReteListTrue(ctx, nomeTabella);
        if (numrecCl > 0 && reteOK) {
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo trasmissioneOK" + " Dati pendenti: PackagesManager (" + numrecCl + ")");
            trasmissioneOK = false;
        }
        long numrecC = ChiudiLineaManager.getInstance(ctx).getRecordsCount();
        String nomeTabella1 = "chiudiLinea";
        boolean reteOK1 = DbUtils.isReteListTrue(ctx, nomeTabella1);
        if (numrecC > 0 && reteOK1) {
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo trasmissioneOK" + " Dati pendenti: ChiudiLineaManager (" + numrecC + ")");
            trasmissioneOK = false;
        }
        long numrecA = ArrivoLineaManager.getInstance(ctx).getRecordsCount();
        String nomeTabella2 = "arrivoLinea";
        boolean retelistaOK = DbUtils.isReteListTrue(ctx, nomeTabella2);
        if (numrecA  >  0 && retelistaOK) {
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo trasmissioneOK" + " Dati pendenti: ArrivoLineaManager (" + numrecA + ")");
            trasmissioneOK = false;
        }
        long n_entrate = ChkEntLineaManager.getInstance(ctx).getRecordsCount();
        String nomeTabella3 = "chkentLinea";
        boolean n_reteOk = DbUtils.isReteListTrue(ctx, nomeTabella3);
        if (n_entrate > 0 && n_reteOk) {
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo trasmissioneOK" + " Dati pendenti: ChkEntLineaManager (" + n_entrate + ")");
            trasmissioneOK = false;
        }
        // The summary line is written only when some table still has pending data.
        if(!trasmissioneOK) {
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo trasmissioneOK " + " - trasmissioneOK: " + trasmissioneOK
                    + " - Sono presenti dati nel database del terminale");
        }
        return trasmissioneOK;
    }

    /**
     * Lists the rows of each enabled table in the order arrivoLinea, chiudiLinea, chkentLinea,
     * then always lists confermalettura.
     */
    public static void stampaDB(Context ctx, String metodo) {
        Utils.logError(ctx, metodo + " BackupManager: " + "metodo stampaDB" + " - lettura dati presenti sul DB del dispositivo: ");
        // DB sul campo
        SettingsManager sets = SettingsManager.getInstance(ctx);
        if (sets.getChkarrl()) {
            ArrivoLineaManager.getInstance(ctx).listRowdb();
        }
        SettingsManager sets1 = SettingsManager.getInstance(ctx);
        if (sets1.getChkchiuln()) {
            ChiudiLineaManager.getInstance(ctx).listRowdb();
        }
        SettingsManager sets2 = SettingsManager.getInstance(ctx);
        if (sets2.getChkentusc()) {
            ChkEntLineaManager.getInstance(ctx).listRowdb();
        }
        ConfermaLetturaManager.getInstance(ctx).listRowdb();
    }

    /**
     * Deletes rows whose rete equals the str_false resource string from each enabled table and
     * always from confermalettura, in the order chiudiLinea, arrivoLinea, chkentLinea,
     * confermalettura; a log line is written only when a table actually lost rows.
     */
    public static void controllo_cancella_RecordFalse(Context ctx, String metodo) {
        // Cancello eventuali colli che rischiano di non inviare più al ws per crash
        SettingsManager sets1 = SettingsManager.getInstance(ctx);
        if (sets1.getChkchiuln()) {
            int nColliFalseChkChiuso = DbUtils.deleteRowsByColumn(ctx, "chiudiLinea", "rete", ctx.getString(R.string.str_false), TAG);
            if (nColliFalseChkChiuso > 0) {
                Utils.logError(ctx, metodo + " BackupManager: " + "metodo controllo_cancella_RecordFalse" + ": cancellati colli registrati prima del crash con rete = false, n record cancellati: " + nColliFalseChkChiuso);
            }
        }
        SettingsManager sets2 = SettingsManager.getInstance(ctx);
        if (sets2.getChkarrl()) {
            int nColliFalseChkarrl = DbUtils.deleteRowsByColumn(ctx, "arrivoLinea", "rete", ctx.getString(R.string.str_false), TAG);
            if (nColliFalseChkarrl > 0) {
                Utils.logError(ctx, metodo + " BackupManager: " + "metodo controllo_cancella_RecordFalse" + ": cancellati colli registrati prima del crash con rete = false, n record cancellati: " + nColliFalseChkarrl);
            }
        }
        SettingsManager sets5 = SettingsManager.getInstance(ctx);
        if (sets5.getChkentusc()) {
            int nColliFalseChkentusc = DbUtils.deleteRowsByColumn(ctx, "chkentLinea", "rete", ctx.getString(R.string.str_false), TAG);
            if (nColliFalseChkentusc > 0) {
                Utils.logError(ctx, metodo + " BackupManager: " + "metodo controllo_cancella_RecordFalse" + ": cancellati colli registrati prima del crash con rete = false, n record cancellati: " + nColliFalseChkentusc);
            }
        }
        int nColliFalse = DbUtils.deleteRowsByColumn(ctx, "confermalettura", "rete", ctx.getString(R.string.str_false), TAG);
        if (nColliFalse > 0) {
            Utils.logError(ctx, metodo + " BackupManager: " + "metodo controllo_cancella_RecordFalse" + ": cancellati colli registrati prima del crash con rete = false, n record cancellati: " + nColliFalse);
        }
    }
}
