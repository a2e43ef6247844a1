/*
 * Sends pending line-closure records from the local chiudiLinea table to a web service and removes
 * each one the server accepts. The instance built from a Context sets the shared static context
 * and runs; instances built from a Cursor only carry one row's six values plus rete. run reads the
 * rows whose rete equals the string "true" and calls doChiudiLineaRequest for each, which queues
 * an asynchronous Volley request to the primary address and, on failure, to the secondary one.
 * doChiudiLineaResponse deletes the exact row that was sent only on an OK reply; failures and
 * rejections leave it for the next run.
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
import it.htg.htghub.model.BRDDST;
import it.htg.htghub.request.ChiudiLineaRequest;
import it.htg.htghub.response.BRDDSTResponse;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.util.ArrayList;

public class ThreadChiudiLinea extends Thread {
    private static final String TAG = ThreadChiudiLinea.class.getSimpleName();
    /**
     * Static and set only by the Context constructor, so every instance, including Cursor-built
     * rows, shares the last Context given.
     */
    private static Context context;

    private HtgHubDbHelper helper;
    /**
     * Optional; each show and dismiss checks for null, so nothing changes when no dialog is
     * assigned.
     */
    protected AlertDialog dialog = null;

    private String sedeDestino = "";
    private String autista = "";
    private String targa = "";
    private String sigillo = "";
    private String porta = "";
    private String spinnerPercent = "";
    private String rete = "";

    ThreadChiudiLinea(Context _context) {
        context = _context;
        helper = new HtgHubDbHelper(context);
    }

    /**
     * Reads the row at the cursor's current position, so the cursor must already be on a row.
     */
    ThreadChiudiLinea(Cursor cursor) {
        sedeDestino = DbUtils.getStringSafe(cursor, "sededestino");
        autista = DbUtils.getStringSafe(cursor, "autista");
        targa = DbUtils.getStringSafe(cursor, "targa");
        sigillo = DbUtils.getStringSafe(cursor, "sigillo");
        porta = DbUtils.getStringSafe(cursor, "porta");
        spinnerPercent = DbUtils.getStringSafe(cursor, "spinnerpercent");
        rete = DbUtils.getStringSafe(cursor, "rete");
    }


    @Override
    public void run() {
        // notify runs after every request has been queued, not after replies arrive, because the
        // requests complete asynchronously.
        synchronized (this){
            ArrayList<ThreadChiudiLinea> onlineArrayList = getListChiudiLinea();  // creo la lista di oggetti
            // Each row is sent with its six values in the order the delete whereClause expects
            // them back.
            for (int i = 0; i < onlineArrayList.size(); i++) {
                doChiudiLineaRequest(onlineArrayList.get(i).sedeDestino,
                        onlineArrayList.get(i).autista,
                        onlineArrayList.get(i).targa,
                        onlineArrayList.get(i).sigillo,
                        onlineArrayList.get(i).porta,
                        onlineArrayList.get(i).spinnerPercent);
            }
            notify();
        }
    }

    // legge i record di chiusura linea con rete = true
    public ArrayList<ThreadChiudiLinea> getListChiudiLinea() {

        // A closed database or any exception is logged rather than thrown, so the caller receives
        // an empty or partial list; the cursor is closed in the finally block either way.
        Cursor cursor = null;
        ArrayList<ThreadChiudiLinea> listChiudiLinea = new ArrayList<>();
        try {
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getReadableDatabase();
            if (db != null && db.isOpen()) {
                String whereClause = "rete = ?";
                // Only rows whose rete is stored as the text "true" match.
                String[] whereArgs = {"true"};
                cursor = db.query("chiudiLinea", null, whereClause, whereArgs, null, null, null);
                while (cursor.moveToNext()) {
                    listChiudiLinea.add(new ThreadChiudiLinea(cursor));
                }
            } else {
                Utils.logError(context, " - ThreadChiudiLinea: metodo getListChiudiLinea database chiuso, impossibile leggere i dati.");
            }
        } catch (IllegalStateException e) {
            Utils.logError(context, " - ThreadChiudiLinea: metodo getListChiudiLinea DB in stato illegale: " + e.getMessage());
        } catch (Exception e) {
            Utils.logError(context, " - ThreadChiudiLinea: metodo getListChiudiLinea Errore generico: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listChiudiLinea;
    }


    // cancella il record inviato: row holds its six values as sent (sededestino first), so a
    // closure saved since for the same sede is kept
    public int delete(Context context, String... row) {
        // row is bound in order to the six placeholders below, so its values must come in the
        // whereClause's column order.
        String[] args = row;
        int affectedRows = 0;
        try {
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getWritableDatabase();

            if (db != null && db.isOpen()) {
                // All six columns must match, so a stored row with any value changed since it was
                // sent is not removed.
                String whereClause = "sededestino= ? AND autista= ? AND targa= ? AND sigillo= ? AND porta= ? AND spinnerpercent= ?";
                affectedRows = db.delete("chiudiLinea", whereClause, args);
            } else {
                Utils.logError(context," - ThreadChiudiLinea: metodo delete database non aperta");
            }
        } catch (Exception e) {
            Utils.logError(context," - ThreadChiudiLinea: metodo delete errore " + e.getMessage());
        }
        return affectedRows;
    }

    /**
     * Queues the primary request; the six parameters are captured by the listeners and handed back
     * unchanged to doChiudiLineaResponse.
     */
    public void doChiudiLineaRequest(String sedeDestino,
                                     String autista,
                                     String targa,
                                     String sigillo,
                                     String porta,
                                     String spinnerPercent) {

        // Stays visible until a reply is handled or the secondary request also fails.
        if (dialog != null && ! dialog.isShowing())
            dialog.show();

        // faccio il richiesta al primo server primario
        ChiudiLineaRequest chiudiLineaRequest = ChiudiLineaRequest.buildRequest(context,
                SettingsManager.getInstance(context.getApplicationContext()).getWs(),
                sedeDestino,
                autista,
                targa,
                sigillo,
                porta,
                spinnerPercent,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The argument order here is the order delete binds, with sedeDestino
                        // first.
                        doChiudiLineaResponse(response, sedeDestino, autista, targa, sigillo, porta, spinnerPercent);
                    }
                }, new Response.ErrorListener() {

                    // Runs after the primary request has failed with its retries; the same six
                    // values go to the getWs2 address with the same timeout.
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                            // faccio la request del server secondario
                            ChiudiLineaRequest chiudiLineaRequest2 = ChiudiLineaRequest.buildRequest(context,
                                    SettingsManager.getInstance(context.getApplicationContext()).getWs2(),
                                    sedeDestino,
                                    autista,
                                    targa,
                                    sigillo,
                                    porta,
                                    spinnerPercent,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            doChiudiLineaResponse(response, sedeDestino, autista, targa, sigillo, porta, spinnerPercent);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Both addresses failed: only the dialog is closed and
                                            // the row remains for the next run.
                                            if (dialog != null && dialog.isShowing())
                                                dialog.dismiss();
                                        }
                                    });

                            // timeout della richiesta al secondo server
                            chiudiLineaRequest2.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(context.getApplicationContext()).getTimeoutsock()),
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                            NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(chiudiLineaRequest2, TAG);

                        }
                });


        // timeout della richiesta al primo server
        chiudiLineaRequest.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(context.getApplicationContext()).getTimeoutsock()),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // getTimeoutsock must parse as an integer; it sets the initial timeout in
            // milliseconds, with Volley's default retries and backoff multiplier.
            NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(chiudiLineaRequest, TAG);
    }


    /**
     * row must carry the six values in the order passed at the request call sites, since it is
     * handed to delete as is.
     */
    private void doChiudiLineaResponse(String response, String... row) {
        // Used only in log lines; the whole row is what identifies the record to delete.
        String sedeDestino = row[0];

        BRDDSTResponse brdDSTResponse = new BRDDSTResponse(response);

        // Dismissed for every parsed reply, whatever its outcome.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // estraggo la lista
        ArrayList<BRDDST> brdDSTList = brdDSTResponse.getBrdDSTList();

        // gestisco la risposta
        if (!brdDSTList.isEmpty()) {
            // Only the first entry is checked; later entries are ignored.
            BRDDST ddst = brdDSTList.get(0);  // uso solo il primo elemento

            // check sull'oggetto
            if (ddst.isOk()) {
                // Only the row just sent is deleted, and only after an OK reply.
                Utils.logError(context," - ThreadChiudiLinea: metodo doChiudiLineaResponse risposta OK ChiuidiLineaResponse: " + sedeDestino);

                // in caso di risposta positiva elimino il record
                int deleted = delete(context, row);
                Utils.logError(context," - ThreadChiudiLinea: metodo doChiudiLineaResponse cancellazione OK ChiuidiLineaResponse: " + sedeDestino + ", n record cancellati= " + deleted);

            } else{

                // A non-OK code keeps the row for the next run and appends the code to the
                // getCmdbrddst value in a toast.
                Utils.logError(context," - ThreadChiudiLinea: metodo doChiudiLineaResponse Server non connesso ChiuidiLineaResponse: " + ddst.getCode()  + "\n - " + response);

                DLog.d(TAG, "doChiudiLineaResponse "+ddst.getCode());
                Utils.showCustomToast(context,  "La show: "
                        + SettingsManager.getInstance(context).getCmdbrddst()
                        + ddst.getCode(),
                        context.getColor(R.color.colorAccent));


            }
        }else{
            // risposta senza elementi
            Utils.showCustomToast(context,
                    String.format(context.getResources().getString(R.string.str_show_vuota),
                            SettingsManager.getInstance(context).getCmdbrddst()),
                    context.getColor(R.color.colorAccent));

        }

    }

}
