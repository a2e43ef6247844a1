/*
 * Keeps "chiudiLinea" rows in the app's local SQLite database, one logical record per sededestino
 * value, and answers questions about them. saveChiudiLinea logs its arguments and then inserts or
 * updates by sededestino. listRete reports whether every stored row has a rete value other than
 * "false". Other methods count, dump, update or delete rows, mostly through DbUtils. The manager
 * is a process-wide singleton that keeps the first Context it receives and reaches the database
 * through HtgHubDbHelper, either its shared instance, a private helper or a helper built per call.
 * write_chiudiLinea starts a ThreadChiudiLinea and waits for it.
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

public class ChiudiLineaManager {
    private static final String TAG = ChiudiLineaManager.class.getSimpleName();
    /**
     * Static, so only the first construction sets it; later getInstance calls with another Context
     * leave it unchanged, and every method keeps using the first one.
     */
    private static Context context;
    private static ChiudiLineaManager instance = null;
    protected AlertDialog dialog = null;

    /**
     * Private helper used only by findsedeDestinoCons; the other queries go through
     * HtgHubDbHelper.getInstance or a helper created in the call.
     */
    private HtgHubDbHelper helper;

    // Campi dati
    private String sedeDestino = "";
    private String autista = "";
    private String targa = "";
    private String sigillo = "";
    private String porta = "";
    private String spinnerPercent = "";
    private String rete = "";

    private ChiudiLineaManager(final Context c) {
        context = c;
        helper = new HtgHubDbHelper(c);
    }

    /**
     * Synchronized so two threads cannot both see null and build two managers; the argument
     * matters only on the very first call.
     */
    public static synchronized ChiudiLineaManager getInstance(final Context c) {
        if (instance == null) {
            instance = new ChiudiLineaManager(c);
        }
        return instance;
    }

    public void write_chiudiLinea() {
        ThreadChiudiLinea elab_thread = new ThreadChiudiLinea(context);
        elab_thread.start();
        // Blocks the caller until elab_thread has ended or the wait is interrupted, and an
        // interrupt is only printed.
        synchronized (elab_thread) {
            try {
                elab_thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when no row has rete equal to "false" in any letter case, which includes an
     * empty table; a null rete is not treated as false. Any error while querying yields false.
     * Example: rows "true" and "FALSE" give false, because the loop stops at the second row.
     */
    public boolean listRete() {
        SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        boolean allTrue = true;

        try {
            cursor = db.query("chiudiLinea",
                    new String[]{"rete"},
                    null, null, null, null, null);

            // Throws if the column is absent, which lands in the catch and makes the result false.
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
     * Maps each argument to its column. Only sigillo is altered, with double quotes turned into
     * single quotes, so A"1 is stored as A'1; a null sigillo throws here.
     */
    private ContentValues getConfirmValues(
            String sedeDestino,
            String autista,
            String targa,
            String sigillo,
            String porta,
            String spinnerpercent,
            String rete
    ) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sededestino", sedeDestino);
        contentValues.put("autista", autista);
        contentValues.put("targa", targa);
        contentValues.put("sigillo", sigillo.replace("\"", "'"));
        contentValues.put("porta", porta);
        contentValues.put("spinnerpercent", spinnerpercent);
        contentValues.put("rete", rete);
        return contentValues;
    }

    /**
     * Upserts by sededestino after logging every argument and the device id through
     * Utils.logError. It counts the rows that match, updates all of them when there is at least
     * one, and otherwise inserts a new row. Errors, including a null sigillo, are only logged, so
     * the caller gets no sign of failure.
     */
    public void saveChiudiLinea(
            String sedeDestino,
            String autista,
            String targa,
            String sigillo,
            String porta,
            String spinnerpercent,
            String rete
    ) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase;

        Utils.logError(context, " - ChiudiLineaManager: metodo " + "saveChiudiLinea: " + " - sedeDestino: " + sedeDestino + " - Autista: " + autista + " - IMEI/UUID: " + Utils.getDeviceId(context) +
                " - Targa: " + targa + " - Sigillio: " + sigillo +
                " - Porta: " + porta + " - Percentuale: " + spinnerpercent + " - Rete: " + rete);
        try {
            sqLiteDatabase = HtgHubDbHelper.getInstance(context).getWritableDatabase();
            ContentValues confirmValues = getConfirmValues(sedeDestino, autista, targa, sigillo, porta, spinnerpercent, rete);

            String selection = "sededestino=?";
            String[] selectionArgs = new String[]{sedeDestino};

            cursor = sqLiteDatabase.query(
                    "chiudiLinea",
                    new String[]{"*"},
                    selection,
                    selectionArgs,
                    null, null, null);
            int count = cursor.getCount();
            long countUpdate = 0;

            // countUpdate holds the number of rows changed on this branch, but on the insert
            // branch it holds the new row id, or -1 on failure, so the logged number means
            // different things.
            if (count > 0) {
                countUpdate = sqLiteDatabase.update(
                        "chiudiLinea",
                        confirmValues,
                        selection,
                        selectionArgs);
            } else {
                countUpdate = sqLiteDatabase.insert("chiudiLinea", null, confirmValues);
            }

            DLog.d(TAG, "saveChiudiLineaResponse " + countUpdate);

        } catch (Exception e) {
            DLog.e(TAG, "Erreur dans saveChiudiLinea: " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Passes sededestino as the column to match and the argument as its value; the int returned is
     * whatever DbUtils.updateRete reports.
     */
    public int updateRete(String sedeDestino) {
        return DbUtils.updateRete(context, "chiudiLinea", "sededestino", sedeDestino);
    }

    /**
     * Same call, but it matches on the rete column, so it targets every row holding that rete
     * value.
     */
    public int updateReteRiavvio(String rete) {
        return DbUtils.updateRete(context, "chiudiLinea", "rete", rete);
    }

    /**
     * The count comes from DbUtils; the Runnable gives it a way to dump the table through
     * listRowdb.
     */
    public long getRecordsCount() {
        return DbUtils.getRecordsCount(context, "chiudiLinea", new Runnable() {
            @Override
            public void run() {
                listRowdb();
            }
        });
    }

    /**
     * Logs the seven listed columns of each row through DbUtils.listTableRows; a failure is logged
     * and not thrown.
     */
    public void listRowdb() {
        HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = new String[]{"sededestino", "autista", "targa", "sigillo", "porta", "spinnerpercent", "rete"};
            String logPrefix = " - ChiudiLineaManager: metodo listRowdb";

            DbUtils.listTableRows(context, db, "chiudiLinea", columns, logPrefix);

        } catch (Exception e) {
            DbUtils.logError(context, " - ConfermaLetturaManager: metodo listRowdb" + " - Errore: " + e.getMessage());
        }
    }

    /**
     * Returns how many rows carry this sededestino, or 0 if none do. There is no try here, so a
     * query error reaches the caller.
     */
    public long findsedeDestinoCons(String sedeDestino) {

        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        String selection = "sededestino=?";
        String[] selectionArgs = new String[]{sedeDestino};
        Cursor cursor = sqLiteDatabase.query(
                "chiudiLinea",
                new String[]{"*"},
                selection,
                selectionArgs,
                null, null, null);

        long count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Deletes every row with this sededestino through a new helper on the given Context, closes
     * that database afterwards and returns the number of rows removed.
     */
    public int delete(Context externalcontext, String sedeDestino) {
        String selection = "sededestino= ?";
        String[] whereArgs = new String[]{sedeDestino};
        HtgHubDbHelper dbHelper = new HtgHubDbHelper(externalcontext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = db.delete("chiudiLinea", selection, whereArgs);
        db.close();
        return rows;
    }

    /**
     * Removes the rows whose rete equals the given string, using its own helper and closing the
     * database like delete.
     */
    public int deleteChiudiLineaFalse(Context externalcontext, String rete) {
        String selection = "rete= ?";
        String[] whereArgs = new String[]{rete};
        HtgHubDbHelper dbHelper = new HtgHubDbHelper(externalcontext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = db.delete("chiudiLinea", selection, whereArgs);
        db.close();
        return rows;
    }

    public static String getTAG() {
        return TAG;
    }

    public String getSedeDestino() {
        return sedeDestino;
    }

    public String getAutista() {
        return autista;
    }

    public String getTarga() {
        return targa;
    }

    public String getSigillo() {
        return sigillo;
    }

    public String getPorta() {
        return porta;
    }

    public String getSpinnerPercent() {
        return spinnerPercent;
    }

    public String getRete() {
        return rete;
    }


    @Override
    public String toString() {
        return "ChiudiLineaManager" +
                "{" +
                ", sedeDestino='" + sedeDestino + '\'' +
                ", autista='" + autista + '\'' +
                ", targa='" + targa + '\'' +
                ", sigillo='" + sigillo + '\'' +
                ", porta='" + porta + '\'' +
                ", spinnerPercent='" + spinnerPercent + '\'' +
                '}';
    }
}
