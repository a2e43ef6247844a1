/*
 * Sends each read confirmation stored in the local confermalettura table with rete set to "true"
 * to a web service, and removes the confirmations the server accepts. run() loads the rows with
 * getListConfermaLettura(), where each row becomes a lightweight instance holding its columns,
 * then queues one request per row through doConfermaLetturaRequest(). That request targets the
 * primary service address and, if Volley reports an error, is rebuilt once for the secondary
 * address. A reply from either is handled by doConfermaLetturaResponse(). An OK reply deletes all
 * rows with that segnacollo. A KO reply shows a toast and deletes them only when its text contains
 * the cancelled-shipment string. The static Context must be set by the Context constructor before
 * any of this runs.
 */
package it.htg.htghub.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.htg.htghub.R;
import it.htg.htghub.db.DbUtils;
import it.htg.htghub.db.HtgHubDbHelper;
import it.htg.htghub.model.ConfermaLettura;
import it.htg.htghub.request.ConfermaLetturaRequest;
import it.htg.htghub.response.ConfermaLetturaResponse;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.util.ArrayList;

public class ThreadConfermaLettura extends Thread {

    private static final String TAG = ThreadConfermaLettura.class.getSimpleName();

    ArrayList<ThreadConfermaLettura> listConfermaLetturaManager;

    /**
     * Shared by every instance; instances built from a cursor rely on the value left by the last
     * Context constructor call.
     */
    private static Context context;

    private HtgHubDbHelper helper;

    private String operationcode = "";
    private String istante = "";
    private String segnacollo = "";
    private String operatorcode = "";
    private String brdcodeint = "";
    private String peso = "";
    private String lunghezza = "";
    private String larghezza = "";
    private String altezza = "";
    private String anomalia = "";
    private String result = "";
    private String pmix = "";
    private String colloidentici = "";
    private String ubicazioneCollo = "";
    /**
     * Copied from the row but not sent; the query already limits rows to those with rete "true".
     */
    private String rete = "";

    /**
     * Stays null unless assigned from outside this class; each use checks for null before showing
     * or dismissing.
     */
    protected AlertDialog dialog = null;

    ThreadConfermaLettura(Context context) {
        this.context = context;
        helper = new HtgHubDbHelper(context);
    }

    /**
     * Copies fifteen columns at the cursor's current position into a plain holder; it sets neither
     * context nor helper.
     */
    ThreadConfermaLettura(Cursor cursor) {
        this.operationcode = DbUtils.getStringSafe(cursor, "operationcode");
        this.istante = DbUtils.getStringSafe(cursor, "istante");
        this.segnacollo = DbUtils.getStringSafe(cursor, "segnacollo");
        this.operatorcode = DbUtils.getStringSafe(cursor, "operatorcode");
        this.brdcodeint = DbUtils.getStringSafe(cursor, "brdcodeint");
        this.peso = DbUtils.getStringSafe(cursor, "peso");
        this.lunghezza = DbUtils.getStringSafe(cursor, "lunghezza");
        this.larghezza = DbUtils.getStringSafe(cursor, "larghezza");
        this.altezza = DbUtils.getStringSafe(cursor, "altezza");
        this.anomalia = DbUtils.getStringSafe(cursor, "anomalia");
        this.result = DbUtils.getStringSafe(cursor, "result");
        this.pmix = DbUtils.getStringSafe(cursor, "pmix");
        this.colloidentici = DbUtils.getStringSafe(cursor, "colloidentici");
        this.ubicazioneCollo = DbUtils.getStringSafe(cursor, "ubicazioneCollo");
        this.rete = DbUtils.getStringSafe(cursor, "rete");
    }

    public void run() {

        // Holding this instance's monitor lets the notify() below wake a thread waiting on the
        // same object; since requests are only queued, that happens before any reply is handled.
        synchronized (this) {

            ArrayList<ThreadConfermaLettura> listConfermaLettura = getListConfermaLettura();
            // One request per stored row, passing every field except rete; for an empty table
            // nothing is queued and notify() still runs.
            for (int i = 0; i < listConfermaLettura.size(); i++) {
                doConfermaLetturaRequest(
                        listConfermaLettura.get(i).operationcode,
                        listConfermaLettura.get(i).istante,
                        listConfermaLettura.get(i).segnacollo,
                        listConfermaLettura.get(i).operatorcode,
                        listConfermaLettura.get(i).brdcodeint,
                        listConfermaLettura.get(i).peso,
                        listConfermaLettura.get(i).lunghezza,
                        listConfermaLettura.get(i).larghezza,
                        listConfermaLettura.get(i).altezza,
                        listConfermaLettura.get(i).anomalia,
                        listConfermaLettura.get(i).result,
                        listConfermaLettura.get(i).pmix,
                        listConfermaLettura.get(i).colloidentici,
                        listConfermaLettura.get(i).ubicazioneCollo
                );
            }
            notify();
        }

    }


    /**
     * Returns an empty list without logging when the database is closed. After an exception it
     * returns the rows read before the failure. The cursor is closed in finally on every path,
     * including the early return.
     */
    public ArrayList<ThreadConfermaLettura> getListConfermaLettura() {
        ArrayList<ThreadConfermaLettura> list = new ArrayList<>();
        Cursor c = null;
        try {
            HtgHubDbHelper helper = HtgHubDbHelper.getInstance(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            if (db != null && db.isOpen()) {

                // Solo le letture da inviare in rete
                String where = "rete=?";
                String[] params = {"true"};
                c = db.query("confermalettura", null, where, params, null, null, null);
                // moveToFirst() is false for an empty result, so the do-while body never runs for
                // zero rows; otherwise the first row is read before the cursor advances.
                if (c != null && c.moveToFirst()) {
                    do {
                        list.add(new ThreadConfermaLettura(c));
                    } while (c.moveToNext()); // fine do
                }

            } else return list;
        } catch (IllegalStateException ex) {
            Utils.logError(context, " - ThreadConfermaLettura: metodo getListConfermaLettura() DB chiuso pendant listRete: "+ex.getMessage());
        } catch (Exception ex) {
            Utils.logError(context, " - ThreadConfermaLettura: metodo getListConfermaLettura() Errore: "+ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }


    /**
     * Conferma lettura, con ws2 di riserva in caso di errore
     */
    public void doConfermaLetturaRequest(final String operationcode,
                                         final String istante,
                                         final String segnacollo,
                                         final String operatorcode,
                                         final String brdcodeint,
                                         final String peso,
                                         final String lunghezza,
                                         final String larghezza,
                                         final String altezza,
                                         final String anomalia,
                                         final String result,
                                         final String pmix,
                                         final String colloidentici,
                                         final String ubicazioneCollo
    ) {
        // Shows the dialog only when one is set and not yet visible.
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }

        // Primary attempt against the getWs() address; segnacollo is final because the listeners
        // capture it to know which rows to delete.
        final ConfermaLetturaRequest request = ConfermaLetturaRequest.buildRequest(
                context,
                SettingsManager.getInstance(context.getApplicationContext()).getWs(),
                operationcode,
                istante,
                segnacollo,
                operatorcode,
                brdcodeint,
                peso,
                lunghezza,
                larghezza,
                altezza,
                anomalia,
                result,
                pmix,
                colloidentici,
                ubicazioneCollo,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doConfermaLetturaResponse(response, segnacollo);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Fallback to the getWs2() address with the same fields. If it fails as
                        // well, the dialog is dismissed and the rows stay for a later run.
                        ConfermaLetturaRequest request = ConfermaLetturaRequest.buildRequest(
                                context,
                                SettingsManager.getInstance(context.getApplicationContext()).getWs2(),
                                operationcode,
                                istante,
                                segnacollo,
                                operatorcode,
                                brdcodeint,
                                peso,
                                lunghezza,
                                larghezza,
                                altezza,
                                anomalia,
                                result,
                                pmix,
                                colloidentici,
                                ubicazioneCollo,

                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        doConfermaLetturaResponse(response, segnacollo);
                                    }
                                },

                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Dismiss dell'alert dialog, comunicazione chiusa
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });

                        // Initial timeout in milliseconds comes from the timeoutsock setting, for
                        // example "5000" gives 5 seconds; a non-numeric value throws
                        // NumberFormatException. Volley's default retry count and backoff
                        // multiplier apply.
                        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(context.getApplicationContext()).getTimeoutsock()),
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(request, TAG);

                    }

                });

        // Same timeout and retry rules as the fallback request.
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(context.getApplicationContext()).getTimeoutsock()),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(request, TAG);


    }


    /**
     * gestione confermaLetturaResponse
     * */
    private void doConfermaLetturaResponse(String response, final String segnacollo) {
        // The dialog is dismissed before the reply is inspected, so it closes whatever the
        // outcome.
        ConfermaLetturaResponse confermaLetturaResponse = new ConfermaLetturaResponse(response);
        // Dismiss dell'alert dialog, comunicazione chiusa
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        ArrayList<ConfermaLettura> list = confermaLetturaResponse.getConfermaLetturaList();
        // An empty list ends the handling with no log or toast, and the rows remain pending.
        if(!list.isEmpty()) {
            ConfermaLettura confermaLettura = list.get(0);
            // Only the first parsed entry decides the outcome.
            if(confermaLettura.isOk()) {
                Utils.logError(context, " - ThreadConfermaLettura: metodo doConfermaLetturaResponse risposta OK  - "+segnacollo);
                // The count returned by delete() is ignored, so the following log line is written
                // even when nothing was removed.
                delete(context, segnacollo);
                Utils.logError(context, " - ThreadConfermaLettura: metodo doConfermaLetturaResponse cancellazione OK - "+segnacollo);
            }else{
                // On KO the rows are kept for the next run unless the check below matches.
                Utils.logError(context, " - ThreadConfermaLettura: metodo doConfermaLetturaResponse KO - " + confermaLettura.getBarcodeLetto() +" - "+segnacollo);
                DLog.d(TAG, "saveConfermaLetturaResponse " + confermaLettura.getBarcodeLetto());
                Utils.showCustomToast(context, String.format(context.getString(R.string.str_info), confermaLettura.getBarcodeLetto(), segnacollo), context.getColor(R.color.colorAccent));

                /* spedizione annullata: la lettura si cancella comunque */
                if ( confermaLettura.getBarcodeLetto().contains(context.getResources().getString(R.string.str_spe_annullata))){
                    delete(context, segnacollo);
                    Utils.logError(context, " - ThreadConfermaLettura: metodo doConfermaLetturaResponse cancellazione KO - "+segnacollo);
                }
            }
        }
    }


    /**
     * Delete ConfermaLettura per segnacollo
     */
    public int delete(Context context, String segnacollo){
        // Holds the number of deleted rows. It stays 0 if the database is unavailable or the
        // delete throws.
        int affectedRows = 0;
        String[] whereArgs = new String[] { segnacollo };
        SQLiteDatabase db = null;
        try {
            HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
            db = dbHelper.getWritableDatabase();
            if (db !=null && db.isOpen()) {
                // Deletes every row with that segnacollo, so several stored confirmations for the
                // same parcel code are removed by one reply; the value is bound through whereArgs.
                affectedRows = db.delete("confermalettura", "segnacollo= ?", whereArgs);
            }else{
                Utils.logError(context, " - ThreadConfermaLettura: metodo Delete ConfermaLettura: database non disponibile");
            }
        }catch (Exception e) {
            Utils.logError(context, " - ThreadConfermaLettura: metodo Delete errore durante la cancellazione: "+e.getMessage());
        }
        return affectedRows;
    }


}
