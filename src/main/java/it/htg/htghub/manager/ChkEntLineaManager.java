/*
 * Keeps "chkentLinea" rows in the local SQLite database, one logical record per bordero, with
 * porta, tipo and rete alongside. saveChkEntLinea logs its input and then updates the rows for
 * that bordero or inserts a new one. listRete tells whether any row is flagged rete "false".
 * Counting, dumping and rete updates are delegated to DbUtils, and deletes run on the shared
 * HtgHubDbHelper instance. A process-wide singleton holds the first Context it receives, and
 * write_chkentLinea runs a ThreadChkEntLinea and waits for it.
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

public class ChkEntLineaManager {
    private static final String TAG = ChkEntLineaManager.class.getSimpleName();
    /**
     * Static and set only once, by the first getInstance call; every later call keeps this Context
     * whatever it is passed.
     */
    private static Context context;
    private static ChkEntLineaManager instance = null;
    protected AlertDialog dialog = null;

    /**
     * Used only by findBordero; the other methods use the shared HtgHubDbHelper instance.
     */
    private HtgHubDbHelper helper;

    // Campi dati
    private String bordero = "";
    private String porta = "";
    private String tipo = "";
    private String rete = "";

    private ChkEntLineaManager(final Context c) {
        context = c;
        helper = new HtgHubDbHelper(c);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ChkEntLineaManager getInstance(final Context c) {
        if (instance == null) {
            instance = new ChkEntLineaManager(c);
        }
        return instance;
    }

    public void write_chkentLinea() {
        ThreadChkEntLinea elab_thread = new ThreadChkEntLinea(context);
        elab_thread.start();
        // Blocks until elab_thread has ended or the wait is interrupted; an interrupt is only
        // printed.
        synchronized (elab_thread) {
            try {
                elab_thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True unless some row has rete equal to "false" ignoring case; an empty table gives true, and
     * a null rete is not counted as false. A query error gives false. Example: "true", "false",
     * "true" stops at the second row and returns false.
     */
    public boolean listRete() {
        SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        boolean allTrue = true;

        try {
            cursor = db.query("chkentLinea",
                    new String[]{"rete"},
                    null, null, null, null, null);

            int reteCol = cursor.getColumnIndexOrThrow("rete");

            while (cursor.moveToNext()) {
                String reteValue = cursor.getString(reteCol);
                if ("false".equalsIgnoreCase(reteValue)) {
                    allTrue = false;
                    break;
                }
            }

        } catch (Exception e) {
            DLog.e(TAG, "Errore dans listRete " + e.getMessage());
            allTrue = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allTrue;
    }

    /**
     * Copies the four values unchanged into their same-named columns.
     */
    private ContentValues getConfirmValues(
            String bordero,
            String porta,
            String tipo,
            String rete
    ) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("bordero", bordero);
        contentValues.put("porta", porta);
        contentValues.put("tipo", tipo);
        contentValues.put("rete", rete);
        return contentValues;
    }

    /**
     * Upserts by bordero after logging the input and device id. The query passes null as the
     * column list, so it asks for all columns, though only the row count is used. On any error the
     * bordero and message are logged through Utils.logError and nothing is returned to the caller.
     */
    public void saveChkEntLinea(
            String bordero,
            String porta,
            String tipo,
            String rete
    ) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase;
        String selection;
        String[] selectionArgs;

        Utils.logError(context, " - ChkEntLineaManager: metodo saveChkEntLinea, - Bordero: " + bordero + " - UUID/IMEI: " + Utils.getDeviceId(context) +
                " - Porta: " + porta + " - Tipo: " + tipo + " - rete: " + rete);
        HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
        try {
            sqLiteDatabase = dbHelper.getWritableDatabase();
            ContentValues confirmValues = getConfirmValues(bordero, porta, tipo, rete);

            selection = "bordero=?";
            selectionArgs = new String[]{bordero};

            cursor = sqLiteDatabase.query(
                    "chkentLinea",
                    null,
                    selection,
                    selectionArgs,
                    null, null, null);
            int count = cursor.getCount();
            long countUpdate = 0;

            // On this branch countUpdate is the number of updated rows, and on the insert branch
            // it is the new row id or -1, so the logged value needs reading with that in mind.
            if (count > 0) {
                countUpdate = sqLiteDatabase.update(
                        "chkentLinea",
                        confirmValues,
                        selection,
                        selectionArgs);
            } else {
                countUpdate = sqLiteDatabase.insert("chkentLinea", null, confirmValues);
            }

            DLog.d(TAG, "ChkEntLineaManager count = " + countUpdate);

        } catch (Exception e) {
            Utils.logError(context, " - ChkEntLineaManager: erreur saveChkEntLinea Bordero: " + bordero + ": " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * The value is matched against the bordero column.
     */
    public int updateRete(String bordero) {
        return DbUtils.updateRete(context, "chkentLinea", "bordero", bordero);
    }

    /**
     * Matches on the rete column itself, so every row with this rete value is targeted.
     */
    public int updateReteRiavvio(String rete) {
        return DbUtils.updateRete(context, "chkentLinea", "rete", rete);
    }

    /**
     * DbUtils produces the count and receives listRowdb as a callback for dumping the rows.
     */
    public long getRecordsCount() {
        return DbUtils.getRecordsCount(context, "chkentLinea", new Runnable() {
            @Override
            public void run() {
                listRowdb();
            }
        });
    }

    /**
     * Logs bordero, porta, tipo and rete for each row; errors are logged, not thrown.
     */
    public void listRowdb() {
        HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = new String[]{"bordero", "porta", "tipo", "rete"};
            String logPrefix = " - ChkEntLineaManager: metodo listRowdb";

            DbUtils.listTableRows(context, db, "chkentLinea", columns, logPrefix);

        } catch (Exception e) {
            DbUtils.logError(context, " - ChkEntLineaManager: metodo listRowdb" + " - Errore: " + e.getMessage());
        }
    }

    /**
     * Counts the rows with this bordero on the private helper; a query error is not caught here.
     */
    public long findBordero(String bordero) {
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        String selection = "bordero=?";
        String[] selectionArgs = new String[]{bordero};
        Cursor cursor = sqLiteDatabase.query(
                "chkentLinea",
                new String[]{"*"},
                selection,
                selectionArgs,
                null, null, null);
        long count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Deletes the rows for this bordero on the shared helper and leaves that database open for
     * other callers. It returns 0 when the database is not open or the delete fails, and logs
     * either case.
     */
    public int delete(Context externalcontext, String bordero) {
        String selection = "bordero=?";
        String[] whereArgs = new String[]{bordero};
        int rows = 0;
        try {
            HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(externalcontext);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            if (db != null && db.isOpen()) {
                rows = db.delete("chkentLinea", selection, whereArgs);

            } else {
                Utils.logError(externalcontext, " - ChkEntLineaManager: metodo Delete database non aperta");
            }
        } catch (Exception e) {
            Utils.logError(externalcontext, " - ChkEntLineaManager: metodo Delete errore " + e.getMessage());
        }
        return rows;
    }

    /**
     * Removes the rows whose rete equals the given value. On any error it logs under the tag
     * DB_DELETE and returns 0, and it does no open-database check.
     */
    public int deleteChkEntLineaFalse(Context externalcontext, String rete) {
        int rows = 0;
        try {
            HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(externalcontext);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            rows = db.delete("chkentLinea", "rete = ?", new String[]{rete});
        } catch (Exception e) {
            DLog.e("DB_DELETE", "Errore in deleteChkEntLineaFalse: " + e.getMessage());
        }
        return rows;
    }

    public static String getTAG() {
        return TAG;
    }

    public String getBordero() {
        return bordero;
    }

    public String getPorta() {
        return porta;
    }

    public String getTipo() {
        return tipo;
    }

    public String getRete() {
        return rete;
    }

    @Override
    public String toString() {
        return "ChkEntLineaManager" +
                "{" +
                ", Bordero='" + bordero + '\'' +
                ", porta='" + porta + '\'' +
                ", tipo='" + tipo + '\'' +
                '}';
    }
}
