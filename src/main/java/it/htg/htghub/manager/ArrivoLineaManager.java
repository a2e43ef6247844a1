/*
 * Keeps the local arrivoLinea table, whose rows are keyed by segnacollo and carry porta,
 * percentcarico and rete, and runs ThreadArrivoLinea while the caller waits for it to finish.
 * Every caller shares one instance from getInstance. saveArrivoLinea inserts a row or updates the
 * existing one. The rete helpers read or reset that column, and the delete methods remove rows by
 * segnacollo or by rete value. Most methods catch database errors, log them, and return 0 or
 * false; findSegnacolloCons does not catch them.
 */
package it.htg.htghub.manager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.htg.htghub.db.DbUtils;
import it.htg.htghub.db.HtgHubDbHelper;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

public class ArrivoLineaManager {

    /**
     * Static and shared by every method; only the constructor sets it, so the context from the
     * first getInstance call stays in use for the life of the instance.
     */
    private static Context context;
    private String segnacollo="";
    private String porta="";
    private String percentCarico="";
    private String rete="";

    public static String getTAG() {
        return TAG;
    }

    // The dialog
    protected AlertDialog dialog = null;

    // Database helper
    private HtgHubDbHelper helper;

    private static final String TAG = "ArrivoLineaManager";

    // Singleton
    private static ArrivoLineaManager instance;

    /**
     * Builds a private HtgHubDbHelper that only findSegnacolloCons uses; all other methods open
     * the database through HtgHubDbHelper.getInstance.
     */
    private ArrivoLineaManager(Context context)
    {
        ArrivoLineaManager.context = context;
        this.helper = new HtgHubDbHelper(context);
    }

    /**
     * Lazily creates the single instance under the class lock; ctx is used only on the first call,
     * and later calls return the existing object unchanged.
     */
    public static synchronized ArrivoLineaManager getInstance(Context ctx)
    {
        if( instance == null )
        {
            instance= new ArrivoLineaManager (ctx);
        }
        return instance;
    }

    /**
     * write_arrivoLinea
     * Avvia ThreadArrivoLinea e attende la sua notifica
     */
    public void write_arrivoLinea(){

        // Blocks the caller until t has ended. An interrupt ends the wait early, is only printed,
        // and the method then returns.
        ThreadArrivoLinea t = new ThreadArrivoLinea(context);
        // The worker must be started before joining, because join on a thread that has not started
        // returns at once and nothing would run.
        t.start();
        synchronized (t){   // ottieni la lock su t
            try {
                t.join();   // rilasciala e aspetta
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Controlla che nessun record abbia rete = false
     * @return true se nessun record ha rete = false, false altrimenti o in caso di errore
     */
    public boolean listRete(){
        SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        boolean reteOK = true;
        try {
            // The match is case-insensitive, so "FALSE" also fails the check; null values never
            // match, and an empty table leaves reteOK true.
            cursor = db.query("arrivoLinea", new String[]{"rete"}, null, null, null, null, null);
            int reteIndex = cursor.getColumnIndexOrThrow("rete");
            while (cursor.moveToNext()) {
                String reteValue = cursor.getString(reteIndex);
                if("false".equalsIgnoreCase(reteValue)){
                    reteOK = false;
                    // The first false row settles the answer, so the scan stops there.
                    break;
                }
            }
            return reteOK;
        }
        catch (Exception e) {
            DLog.e(TAG, "Errore dans listRete " + e.getMessage());
            return false;
        } finally {
            // Runs on every path, including the returns inside try and catch.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * @return ArrivoLinea ContentValues
     */
    private ContentValues getConfirmValues(String segnacollo, String porta, String percentCarico, String rete) {
        // Builds one map that both the update and the insert in saveArrivoLinea use, so both write
        // the same four columns.
        ContentValues values = new ContentValues();
        values.put("segnacollo", segnacollo);
        values.put("porta", porta);
        values.put("percentcarico", percentCarico);
        values.put("rete", rete);
        return values;
    }

    /**
     * saveArrivoLinea
     * salva segnacollo, porta, percentcarico, rete
     * @param segnaCollo Segnacollo
     * @param porta porta
     * @param percentcarico percentCarico
     * @param rete rete
     */
    public void saveArrivoLinea(String segnaCollo, String porta, String percentcarico, String rete) {

        // Writes the values and device id to the log before touching the database, so the entry
        // exists even if the write fails.
        Utils.logError(context," - " + TAG + ": metodo " + "saveArrivoLinea" +", - Segnacollo: " + segnaCollo + " - UUID/IMEI: " + Utils.getDeviceId(context) + " - Porta: " + porta + " - PercentCarico: " + percentcarico + " - rete: " + rete);

        HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = getConfirmValues(  segnaCollo,  porta,  percentcarico,  rete);
            String[] whereArgs = {segnaCollo};
            // A lookup by segnacollo decides between update and insert. Example: saving "A1" when
            // an A1 row exists updates that row, while saving "B2" with no match inserts a new
            // one.
            cursor = db.query("arrivoLinea", null, "segnacollo=?", whereArgs, null, null, null);
            long result;
            int count = cursor.getCount();
            if (count > 0) { // sgnacollo trovato, lo aggiorno
                // Rewrites every row that matches segnacollo, rete included; result is the number
                // of rows changed.
                result = db.update( "arrivoLinea", values, "segnacollo=?", whereArgs);
            } else { // segnacollo non trovato, lo inserisco
                // Here result is the new row id, or -1 when the insert fails.
                result = db.insert("arrivoLinea", null, values);
            }
            DLog.d(TAG, "saveConfirmResponse count = " + result);
        } catch ( Exception e) {
            // Errors are logged with the segnacollo and swallowed, so the caller gets no sign that
            // the save failed.
            Utils.logError(context," - " + TAG + ": " + "erreur saveArrivoLinea segnacollo: " + segnaCollo +": "+ e.getMessage());
        }  finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * updateRete
     *
     * @param segnacollo segnacollo
     * @return int
     */
    public int updateRete(String segnacollo) {

        // Passes the table, the column name segnacollo and the value to DbUtils.updateRete and
        // returns its result as is.
        return DbUtils.updateRete(context, "arrivoLinea", "segnacollo", segnacollo);
    }

    /**
     * updateReteRiavvio
     *
     * @param rete rete
     * @return int
     */
    public int updateReteRiavvio(String rete) {

        // Same DbUtils call as updateRete but with rete as the column argument; BackupManager
        // passes "false" here before each resend.
        return DbUtils.updateRete(context, "arrivoLinea", "rete", rete);
    }

    /**
     * getRecordsCount utilizzo modulo comune
     * @return long
     */
    public long getRecordsCount() {
        // Hands listRowdb to DbUtils as a method reference together with the table name; the count
        // comes back from DbUtils.
        return DbUtils.getRecordsCount(context, "arrivoLinea",this::listRowdb);
    }

    public void listRowdb() {

        // apri/crea db
        HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // lista le righe della tabella
            String[] columns = new String[]{"segnacollo", "porta", "percentCarico", "rete"};
            String tag = " - " + TAG + ": metodo listRowdb";
            // DbUtils prints the rows under a tag naming this method; a failure is logged and not
            // rethrown.
            DbUtils.listTableRows(context, db, "arrivoLinea", columns, tag);
        } catch (Exception e) {
            DbUtils.logError(context," - " + TAG + ": metodo listRowdb - Errore: " + e.getMessage());
        }
    }

    /**
     * Counts rows with the given segnacollo, 0 if none, through the instance's own helper; query
     * errors reach the caller because nothing here catches them.
     */
    public long findSegnacolloCons(String segnaCollo) {

        SQLiteDatabase db = helper.getWritableDatabase();    // lettura-scrittura
        Cursor cursor;

        cursor = db.query("arrivoLinea", new String[] {"*"} ,
                "segnacollo=?", new String[]{segnaCollo}, null, null, null);
        long count = cursor.getCount();
        // The count was read before closing, so it stays valid after the cursor is closed.
        cursor.close();
        return count;
    }

    /**
     * cancella record da db
     * @param context
     * @param segnaCollo
     * @return
     */
    public int  delete(Context context, String segnaCollo) {
        // Uses the context argument, not the stored one; returns 0 when the database is not open
        // or the delete throws, the same value as when no row matches.
        String[] whereArgs = {segnaCollo};

        int count=0;
        try {
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getWritableDatabase();
            if (db != null && db.isOpen()) {
                count= db.delete("arrivoLinea", "segnacollo=?", whereArgs);
            } else {
                Utils.logError(context," - " + TAG + ": metodo " + "Delete" + " database non aperta");
            }
        } catch (Exception e) {
            Utils.logError(context," - " + TAG + ": metodo " + "Delete" + " errore " + e.getMessage());
        }
        return count;
    }

    /**
     * Removes every arrivoLinea row whose rete equals the given string exactly and returns how
     * many went, or 0 after a logged error.
     */
    public int deleteChiudiLineaFalse(Context context, String rete) {
        int rowsDeleted = 0;
        try {
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getWritableDatabase();
            String whereClause = "rete = ?";
            String[] whereArgs = {rete};
            rowsDeleted = db.delete("arrivoLinea", whereClause, whereArgs);
        } catch (Exception e) {
            DLog.e("DB_DELETE", "Errore in deleteChiudiLineaFalse: " + e.getMessage());
        }
        return rowsDeleted;
    }

    public String getSegnacollo() {
        return segnacollo;
    }

    public String getPorta() {
        return porta;
    }

    public String getPercentCarico() {
        return percentCarico;
    }

    public String getRete() {
        return rete;
    }

    @Override
    public String toString() {
        return "ArrivoLineaManager{" +
                ", segnacollo='" + segnacollo + '\'' +
                ", porta='" + porta + '\'' +
                ", percentCarico='" + percentCarico + '\''  +
                '}';
    }

}
