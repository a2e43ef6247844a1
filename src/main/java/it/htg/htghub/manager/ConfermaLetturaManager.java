/*
 * Keeps parcel read confirmations in the SQLite table confermalettura and offers insert-or-update,
 * lookups by segnacollo, a check on the rete column and several kinds of deletion. One lazily
 * built instance holds the Context from its first getInstance call in a static field, along with a
 * HtgHubDbHelper of its own, while several queries open the database through
 * HtgHubDbHelper.getInstance instead. Writes go through saveConfermaLettura, which builds the row
 * with getConfirmValues and then chooses update or insert after an existence query on segnacollo.
 * Most methods catch their errors, log them and return a neutral value such as 0 or false.
 */
package it.htg.htghub.manager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import it.htg.htghub.db.DbUtils;
import it.htg.htghub.db.HtgHubDbHelper;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ConfermaLetturaManager {

    private static final String TAG = "ConfermaLetturaManager";
    /**
     * Set only by the constructor, so it stays the Context passed to the first getInstance call;
     * later calls with another Context do not replace it.
     */
    private static Context context;
    protected AlertDialog dialog = null;
    /**
     * Built here with new HtgHubDbHelper, apart from the HtgHubDbHelper.getInstance object;
     * saveConfermaLettura, findSegnacolloCons and findSegnacolloLetto use this one, while
     * listRowdb, listRete and the delete methods use getInstance.
     */
    private HtgHubDbHelper helper;

    // generali
    private static ConfermaLetturaManager instance;
    /**
     * Backing values for the getters below; each starts as an empty string, and none of the
     * database methods reads or writes them, since they work on their parameters and local
     * variables.
     */
    private String operationcode    = "";	//dovrebbe essere un codice intero
    private String istante          = "";	//ddmmyyyyHHmmss
    private String segnacollo       = "";	//chiave ad esempio: 24077808100225
    private String operatorcode     = "";	//user
    private String brdcodeint      	= "";   //codice interno bancale
    private String peso    	        = "";
    private String lunghezza        = "";
    private String larghezza        = "";
    private String altezza          = "";
    private String anomalia         = "";
    private String result           = "";
    private String pmix             = "";
    private String colloidentici    = "";
    private String ubicazioneCollo  = "";
    private String rete             = "";

    private ConfermaLetturaManager(Context context) {
        ConfermaLetturaManager.context = context;
        helper = new HtgHubDbHelper(context);
    }

    /**
     * synchronized keeps two threads from each building an instance; the Context argument matters
     * only on the first call.
     */
    public static synchronized ConfermaLetturaManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfermaLetturaManager(context);
        }
        return instance;
    }

    /**
     * Starts ThreadConfermaLettura and blocks the caller until the thread has ended. On
     * interrupt, the stack trace is printed and the method returns.
     */
    public void write_confermaLettura() {
        // The thread receives the stored static Context, not a Context from the caller.
        ThreadConfermaLettura t = new ThreadConfermaLettura(context);
        t.start();
        synchronized (t) {
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public long getRecordsCount() {
        // Passes the table name and listRowdb as a method reference to DbUtils.getRecordsCount;
        // whether and when listRowdb runs is decided there.
        return DbUtils.getRecordsCount(context, "confermalettura", this::listRowdb);
    }

    public void listRowdb() {
        HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String table = "confermalettura";
            // These 15 names match the keys written by getConfirmValues, including the camel-case
            // ubicazioneCollo.
            String[] columns = {
                    "operationcode",
                    "istante",
                    "segnacollo",
                    "operatorcode",
                    "brdcodeint",
                    "peso",
                    "lunghezza",
                    "larghezza",
                    "altezza",
                    "anomalia",
                    "result",
                    "pmix",
                    "colloidentici",
                    "ubicazioneCollo",
                    "rete",
            };

            String contextName = " - ConfermaLetturaManager: metodo listRowdb";
            DbUtils.listTableRows(context, db, table, columns, contextName);

        } catch (Exception e) {
            // Any failure, including opening the database, is logged through DbUtils.logError and
            // not rethrown, so the caller gets no signal.
            String errorMsg = " - ConfermaLetturaManager: metodo listRowdb - Errore: " + e.getMessage();
            DbUtils.logError(context, errorMsg);
        }
    }

    /**
     * Upserts one confirmation keyed on segnacollo: an existence query picks update when any row
     * already has that segnacollo and insert otherwise, so on update every row with that
     * segnacollo gets the same values. Both branches log the full record, including the device id
     * from Utils.getDeviceId, through Utils.logError. Any exception, such as the one a null
     * operatorcode raises inside getConfirmValues, is logged with the segnacollo, and nothing is
     * saved.
     */
    public void saveConfermaLettura(   String operationcode,
                                       String istante,
                                       String segnacollo,
                                       String operatorcode,
                                       String brdcodeint,
                                       String peso,
                                       String lunghezza,
                                       String larghezza,
                                       String altezza,
                                       String anomalia,
                                       String result,
                                       String pmix,
                                       String colloidentici,
                                       String ubicazionecollo,
                                       String rete) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            // A closed database ends the call after an error log; nothing is written and the
            // caller is not told.
            if (!db.isOpen()) {
                DLog.e(TAG, "Database e' chiuso — impossibile salvare ConfermaLettura!");
                return;
            }

            // Only pmix is defaulted. A null in the other columns is stored as SQL NULL by
            // ContentValues, except operatorcode, which throws in getConfirmValues.
            if (pmix == null) pmix = "";

            ContentValues values = getConfirmValues(
                    operationcode, istante, segnacollo, operatorcode, brdcodeint,
                    peso, lunghezza, larghezza, altezza, anomalia, result, pmix,
                    colloidentici, ubicazionecollo, rete
            );

            String where = "segnacollo=?";
            String[] whereArgs = { segnacollo };

            // Selecting the constant 1 tests for a match without reading any columns; moveToFirst
            // succeeds only if at least one row exists.
            cursor = db.query(
                    "confermalettura",
                    new String[]{ "1" },
                    where, whereArgs,
                    null, null, null
            );

            if (cursor != null && cursor.moveToFirst()) {
                // rowsUpdated can be greater than 1 when several rows share this segnacollo.
                long rowsUpdated = db.update("confermalettura", values, where, whereArgs);
                DLog.d(TAG, "Aggiornati " + rowsUpdated + " record ConfermaLettura per segnacollo: " + segnacollo);

                Utils.logError(context, " - ConfermaLetturaManager: metodo saveConfermaLettura " +
                        "- codice operazione: " + operationcode +
                        " - istante: " + istante +
                        " - IMEI/UUID: " + Utils.getDeviceId(context) +
                        " - segnacollo: " + segnacollo +
                        " - codice operatore: " + operatorcode +
                        " - codice interno brd: " + brdcodeint +
                        " - peso: " + peso +
                        " - lunghezza: " + lunghezza +
                        " - larghezza: " + larghezza +
                        " - altezza: " + altezza +
                        " - anomalia: " + anomalia +
                        " - result: " + result +
                        " - pmix: " + pmix +
                        " - colloidentici: " + colloidentici +
                        " - ubicazioneCollo: " + ubicazionecollo +
                        " - rete: " + rete);

            } else {
                // insert returns -1 instead of throwing when SQLite rejects the row, so a newRowId
                // of -1 in the log marks a failed insert.
                long newRowId = db.insert("confermalettura", null, values);
                DLog.d(TAG, "Inserito nuovo record ConfermaLettura con id " + newRowId);

                Utils.logError(context, " - ConfermaLetturaManager: metodo saveConfermaLettura " +
                        "codice operazione: " + operationcode +
                        " - istante: " + istante +
                        " - IMEI/UUID: " + Utils.getDeviceId(context) +
                        " - segnacollo: " + segnacollo +
                        " - codice operatore: " + operatorcode +
                        " - codice interno brd: " + brdcodeint +
                        " - peso: " + peso +
                        " - lunghezza: " + lunghezza +
                        " - larghezza: " + larghezza +
                        " - altezza: " + altezza +
                        " - anomalia: " + anomalia +
                        " - result: " + result +
                        " - pmix: " + pmix +
                        " - colloidentici: " + colloidentici +
                        " - ubicazioneCollo: " + ubicazionecollo +
                        " - rete: " + rete +
                        " - newRowId: " + newRowId);
            }

        } catch (Exception e) {
            Utils.logError(context, " - ConfermaLetturaManager: errore saveConfermaLetturaResponse" +
                    " segnacollo: " + segnacollo + " : " + e.getMessage());
        } finally {
            // Only the cursor is closed here; the database object is left open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Maps each argument to its column name. ubicazionecollo goes to "ubicazioneCollo".
     */
    private ContentValues getConfirmValues(String operationcode,
                                           String istante,
                                           String segnacollo,
                                           String operatorcode,
                                           String brdcodeint,
                                           String peso,
                                           String lunghezza,
                                           String larghezza,
                                           String altezza,
                                           String anomalia,
                                           String result,
                                           String pmix,
                                           String colloidentici,
                                           String ubicazionecollo,
                                           String rete) {

        ContentValues values = new ContentValues();
        values.put("operationcode", operationcode);
        values.put("istante", istante);
        values.put("segnacollo", segnacollo);
        // Double quotes in operatorcode become single quotes, so A"B is stored as A'B; a null
        // operatorcode throws at this point.
        values.put("operatorcode", operatorcode.replace("\"", "'"));
        values.put("brdcodeint", brdcodeint);
        values.put("peso", peso);
        values.put("lunghezza", lunghezza);
        values.put("larghezza", larghezza);
        values.put("altezza", altezza);
        values.put("anomalia", anomalia);
        values.put("result", result);
        values.put("pmix", pmix);
        values.put("colloidentici", colloidentici);
        values.put("ubicazioneCollo", ubicazionecollo);
        values.put("rete", rete);
        return values;
    }


    /**
     * Scans the rete column of every row and returns false at the first value that equals "false"
     * ignoring case, so "FALSE" also counts. A null rete or any other text is passed over, so an
     * empty table, or one holding only "true" and null, gives true. An error inside the try also
     * gives false, but getReadableDatabase is called before the try, so a failure there reaches
     * the caller.
     */
    public boolean listRete() {
        HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String rete = "false";

        try {
            // Esegui la query per recuperare il valore del campo `rete` dalla tabella `confermalettura`
            cursor = db.query(
                    "confermalettura",
                    new String[]{ "rete" },
                    null, null, null, null, null
            );

            // getColumnIndexOrThrow throws if the column is missing, and the catch turns that into
            // false.
            int columnIndex = cursor.getColumnIndexOrThrow("rete");

            while (cursor.moveToNext()) {
                rete = cursor.getString(columnIndex);

                if ("false".equalsIgnoreCase(rete)) {
                    return false;
                }
            }
        } catch (Exception e) {
            DLog.e(TAG, "Errore dans listRete " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Se nessun `false` è stato trovato o se non ci sono record, restituisci `true`
        return true;
    }

    /**
     * Hands the work to DbUtils.updateRete with the table, the name "segnacollo" and the parcel
     * code; what it writes is decided in DbUtils.
     */
    public int updateRete(String segnacollo) {
        return DbUtils.updateRete(context, "confermalettura", "segnacollo", segnacollo);
    }

    /**
     * Same DbUtils call, but with the name "rete" and a rete value instead of a segnacollo.
     */
    public int updateReteRiavvio(String rete) {
        return DbUtils.updateRete(context, "confermalettura", "rete", rete);
    }


    /**
     * Counts the rows with this segnacollo, 0 when there are none, by opening a cursor over all
     * their columns and reading getCount. There is no try block, so a database or query error
     * reaches the caller.
     */
    public long findSegnacolloCons(String segnacollo) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columnsToReturn = { "*" };
        String selection = "segnacollo=?";
        String[] selectionArgs = { segnacollo };

        Cursor cursor = db.query(
                "confermalettura",
                columnsToReturn,
                selection, selectionArgs,
                null, null, null
        );

        long rowCount = cursor.getCount();
        cursor.close();

        return rowCount;
    }

    // Controlla se il segnacollo è già presente in confermalettura
    public boolean findSegnacolloLetto(String segnacollo) {
        Cursor cursor = null;
        boolean trovato = false;

        try {
            // Usa il database in sola lettura
            SQLiteDatabase db = helper.getReadableDatabase();

            // Colonna da restituire: usiamo "1" per vedere se almeno un valore c'è
            String[] columns = { "1" };
            String selection = "segnacollo = ? ";
            String[] selectionArgs = { segnacollo };

            // Esegui la query con LIMIT 1
            cursor = db.query(
                    "confermalettura",     // nome tabella
                    columns,               // colonna "1"
                    selection, selectionArgs,
                    null, null, null,
                    "1"                    // limit
            );

            // Se c'è almeno una riga → ritorna true
            if (cursor != null && cursor.moveToFirst()) {
                trovato = true;
            }

        } catch (Exception e) {
            // Errors are logged and the method answers false, the same answer as for a segnacollo
            // that is not found.
            Log.e(TAG, "Errore in findSegnacolloLetto: " + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return trovato;
    }

    /**
     * Uses the Context argument rather than the stored one and deletes every row with the
     * segnacollo. It returns the number of rows deleted, or 0 when the database is not open or an
     * error occurs.
     */
    public int delete(Context context, String segnacollo) {
        int righe = 0;
        try {
            // Ottieni DB writable
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getWritableDatabase();

            String tableName = "confermalettura";
            String whereClause = "segnacollo= ?";
            String[] arg = {segnacollo};

            if (db != null && db.isOpen()) {
                // Esegui la DELETE
                righe = db.delete(tableName, whereClause, arg);

            } else {
                Utils.logError(context, " - ConfermaLetturaManager: metodo Delete database non disponibile");
            }
        } catch (Exception e) {
            Utils.logError(context, "- ConfermaLetturaManager: metodo Delete Errore durante la cancellazione " +
                    "delete(segnacollo = " + segnacollo + "): " + e.getMessage());
        }

        return righe;
    }

    /**
     * Keeps only the rows whose istante matches istanteAttuale character for character and deletes
     * the others. Rows with a null istante do not match != and stay. It returns the deleted count,
     * or 0 on error, which is reported only to DLog.
     */
    public int deleteOldDate(Context context, String istanteAttuale) {
        int deletedRows = 0;
        try {
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getWritableDatabase();

            String table = "confermalettura";
            String selection = "istante != ?";
            String[] selectionArgs = { istanteAttuale };

            deletedRows = db.delete(table, selection, selectionArgs);
        } catch (Exception e) {
            DLog.e("DB_DELETE", "Errore suppressione dei vecchi dati (date != " + istanteAttuale + "): " + e.getMessage());
        }
        return deletedRows;
    }

    /**
     * Uses the stored static Context and returns the number of rows deleted, or 0 on error.
     */
    public int deleteEntriesOlderThanSevenDays() {
        int deletedRows = 0;
        try {
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getWritableDatabase();

            // The cutoff is now minus 7 calendar days as yyyyMMddHHmmss; istante (ddMMyyyyHHmmss)
            // is reordered the same way before the text comparison.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            // Calendar.add on DAY_OF_YEAR rolls back into the previous month or year as needed, so
            // the cutoff is seven days before now at the same clock time.
            Calendar sevenDaysAgo = Calendar.getInstance();
            sevenDaysAgo.add(Calendar.DAY_OF_YEAR, -7);
            String sevenDaysAgoString = sdf.format(sevenDaysAgo.getTime());

            String table = "confermalettura";
            // substr is 1-based: characters 5 to 8 give the year, 3 to 4 the month, 1 to 2 the day
            // and 9 onward the time, so ddMMyyyyHHmmss becomes yyyyMMddHHmmss. With both strings
            // as 14 digits in the same order, the text comparison < follows time order.
            String selection = "substr(istante,5,4) || substr(istante,3,2) || substr(istante,1,2) || substr(istante,9) < ?";
            String[] selectionArgs = { sevenDaysAgoString };

            deletedRows = db.delete(table, selection, selectionArgs);
        } catch (Exception e) {
            DLog.e("DB_DELETE", "Errore in fase di suppressione dei vecchi ingressi: " + e.getMessage());
        }
        return deletedRows;
    }

    /**
     * Deletes rows whose rete equals the given rete and returns the count, 0 when the database is
     * unavailable or on error.
     */
    public int deleteSpeConfirmFalse(Context context, String rete) {
        int righe = 0;
        try {
            // Ottieni DB writable
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getWritableDatabase();

            String tableName = "confermalettura";
            String whereClause = "rete= ?";
            String[] arg = {rete};

            // Controlla se il database è disponibile
            if (db != null && db.isOpen()) {
                // Rows whose rete is NULL never match rete = ?, so they are not deleted.
                righe = db.delete(tableName, whereClause, arg);
            } else {
                Utils.logError(context, " - ConfermaLetturaManager: metodo Delete database non disponibile");
            }
        } catch (Exception e) {
            Utils.logError(context, " - ConfermaLetturaManager: metodo Delete errore durante la cancellazione: " + e.getMessage());
        }
        return righe;
    }

    public String getOperationcode() {
        return operationcode;
    }

    public String getIstante() {
        return istante;
    }

    public String getSegnacollo() {
        return segnacollo;
    }

    public String getOperatorcode() {
        return operatorcode;
    }

    public String getBrdcodeint() {
        return brdcodeint;
    }

    public String getPeso() {
        return peso;
    }

    public String getLunghezza() {
        return lunghezza;
    }

    public String getLarghezza() {
        return larghezza;
    }

    public String getAltezza() {
        return altezza;
    }

    public String getResult() {
        return result;
    }

    public String getPmix() {
        return pmix;
    }

    public String getColloidentici() {
        return colloidentici;
    }

    public String getUbicazioneCollo() {
        return ubicazioneCollo;
    }

    public String getRete() {
        return rete;
    }

    @Override
    public String toString() {
        return "ConfermaLetturaManager{" +
                "operationcode" + operationcode + '\'' +
                ", istante='" + istante + '\'' +
                ", segnacollo='" + segnacollo + '\'' +
                ", operatorcode='" + operatorcode + '\'' +
                ", brdcodeint='" + brdcodeint + '\'' +
                ", peso='" + peso + '\'' +
                ", lunghezza" + lunghezza + '\'' +
                ", larghezza='" + larghezza + '\'' +
                ", altezza='" + altezza + '\'' +
                ", anomalia='" + anomalia + '\'' +
                ", result='" + result + '\'' +
                ", pmix='" + pmix + '\'' +
                ", colloidentici='" + colloidentici + '\'' +
                ", ubicazioneCollo='" + ubicazioneCollo + '\'' +
                '}';
    }
}
