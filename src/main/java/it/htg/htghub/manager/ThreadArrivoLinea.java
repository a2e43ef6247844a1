/*
 * Sends pending line-arrival records from the local arrivoLinea table to a web service and removes
 * each one the server accepts. An instance built from a Context sets the shared static context and
 * is the thread that runs; instances built from a Cursor only carry one row's values. run reads
 * the rows whose rete column equals the string "true" and calls doArrivoLineaRequest for each,
 * which queues an asynchronous Volley request to the primary address and, if that fails, to the
 * secondary one. Replies reach doArrivoLineaResponse, which deletes the row by segnacollo only on
 * an OK reply, so rejected or failed rows stay for the next run.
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
import it.htg.htghub.model.BRDARR;
import it.htg.htghub.request.ArrivoLineaRequest;
import it.htg.htghub.response.BRDARRResponse;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.util.ArrayList;

public class ThreadArrivoLinea extends Thread {

    private static final String TAG = ThreadArrivoLinea.class.getSimpleName();
    /**
     * Static, so the Context given to the Context constructor is also the one used by rows built
     * from a Cursor and by later instances; a Cursor-built instance never sets it.
     */
    private static Context context;

    private HtgHubDbHelper helper;
    /**
     * Optional progress dialog; every show and dismiss below checks for null first, so the flow
     * works the same when none is assigned.
     */
    protected AlertDialog dialog = null;

    ArrayList<ThreadArrivoLinea> listArrivoLineaManager;

    private String segnacollo = "";
    private String porta = "";
    private String percentCarico = "";
    private String rete = "";

    ThreadArrivoLinea(Context _context) {
        context = _context;
        helper = new HtgHubDbHelper(context);
    }

    /**
     * Value holder for one arrivoLinea row, read at the cursor's current position, so the caller
     * must already have moved the cursor onto a row.
     */
    ThreadArrivoLinea(Cursor cursor) {
        segnacollo = DbUtils.getStringSafe(cursor, "segnacollo");
        porta = DbUtils.getStringSafe(cursor, "porta");
        percentCarico = DbUtils.getStringSafe(cursor, "percentcarico");
        rete = DbUtils.getStringSafe(cursor, "rete");
    }


    @Override
    public void run() {
        // Holds this thread's monitor for the whole loop so notify can be called; since requests
        // are only queued here, notify wakes a waiter once all are queued, before any reply has
        // arrived.
        synchronized (this){
            ArrayList<ThreadArrivoLinea> onlineArrayList = getListArrivoLinea();  // creo la lista di oggetti
            // Example: with three rows whose rete is "true" and one whose rete is "false", three
            // requests are queued, one per row, in cursor order.
            for (int i = 0; i < onlineArrayList.size(); i++) {
                doArrivoLineaRequest(onlineArrayList.get(i).segnacollo,
                        onlineArrayList.get(i).porta,
                        onlineArrayList.get(i).percentCarico);
            }
            notify();
        }
    }

    // legge i record di arrivo linea con rete = true
    public ArrayList<ThreadArrivoLinea> getListArrivoLinea() {

        // Errors never escape: a closed database or an exception is only logged, so the caller
        // gets an empty or partial list, and the finally block closes the cursor in every case.
        Cursor cursor = null;
        ArrayList<ThreadArrivoLinea> listArrivoLinea = new ArrayList<>();
        try {
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getReadableDatabase();
            if (db != null && db.isOpen()) {
                String whereClause = "rete = ?";
                String[] whereArgs = {"true"};
                cursor = db.query("arrivoLinea", null, whereClause, whereArgs, null, null, null);
                while (cursor.moveToNext()) {
                    listArrivoLinea.add(new ThreadArrivoLinea(cursor));
                }
            } else {
                Utils.logError(context, "ThreadArrivoLinea: metodo getListArrivoLinea() database chiuso, impossibile leggere i dati.");
            }
        } catch (IllegalStateException e) {
            Utils.logError(context, "ThreadArrivoLinea: metodo getListArrivoLinea() DB in stato illegale: " + e.getMessage());
        } catch (Exception e) {
            Utils.logError(context, "ThreadArrivoLinea: metodo getListArrivoLinea() Errore generico: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listArrivoLinea;
    }



    // cancella i record dopo averli analizzati
    public int delete( Context context, String segnacollo) {
        // Removes every arrivoLinea row with this segnacollo, whatever its rete value, and returns
        // how many went; it returns 0 when the database is not open or the delete throws, since
        // errors are only logged.
        String[] args = new String[] {segnacollo};
        int affectedRows = 0;
        try {
            SQLiteDatabase db = HtgHubDbHelper.getInstance(context).getWritableDatabase();

            if (db != null && db.isOpen()) {
                String whereClause = "segnacollo=?";
                affectedRows = db.delete("arrivoLinea", whereClause, args);
            } else {
                Utils.logError(context," - ThreadArrivoLinea: metodo delete database non aperta");
            }
        } catch (Exception e) {
            Utils.logError(context , " - ThreadArrivoLinea: metodo delete errore " + e.getMessage());
        }
        return affectedRows;
    }




    public void doArrivoLineaRequest(String segnacollo, String porta, String percentCarico) {

        // The dialog shown here is dismissed in doArrivoLineaResponse or in the secondary error
        // handler, so it stays up across a primary failure and the fallback.
        if (dialog != null && ! dialog.isShowing())
            dialog.show();

        // faccio il richiesta al primo server primario
        ArrivoLineaRequest arrivoLineaRequest = ArrivoLineaRequest.buildRequest(context,
                SettingsManager.getInstance(context.getApplicationContext()).getWs(),
                segnacollo,
                porta,
                percentCarico,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doArrivoLineaResponse(response, segnacollo);
                    }
                }, new Response.ErrorListener() {

                    // Runs only after the primary request has failed, retries included; the same
                    // three values go to the getWs2 address with the same timeout.
                    @Override
                    public void onErrorResponse(final VolleyError error) {

                        // faccio la request del server secondario
                            ArrivoLineaRequest arrivoLineaRequest2 = ArrivoLineaRequest.buildRequest(context,
                                    SettingsManager.getInstance(context.getApplicationContext()).getWs2(),
                                    segnacollo,
                                    porta,
                                    percentCarico,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            doArrivoLineaResponse(response, segnacollo);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                           // Both addresses have failed: the dialog is closed and
                                           // nothing is deleted, so the row is sent again on the
                                           // next run.
                                           if (dialog != null && dialog.isShowing())
                                               dialog.dismiss();
                                        }
                                    });

                        // timeout della richiesta al secondo server
                            arrivoLineaRequest2.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(context.getApplicationContext()).getTimeoutsock()),
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                            NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(arrivoLineaRequest2, TAG);
                        }
                });

        // timeout della richiesta al primo server
        arrivoLineaRequest.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(context.getApplicationContext()).getTimeoutsock()),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // getTimeoutsock must hold an integer string, used as DefaultRetryPolicy's initial timeout
        // in milliseconds with Volley's default retry count and backoff multiplier; both requests
        // are tagged with TAG.
        NetworkManager.getInstance(context.getApplicationContext()).addToRequestQueue(arrivoLineaRequest, TAG);
    }



    private void doArrivoLineaResponse(String response, String segnacollo) {

        // The dialog is dismissed for every parsed reply, OK or not.
        BRDARRResponse brdARRResponse = new BRDARRResponse(response);

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // estraggo la lista
        ArrayList<BRDARR> brdARRList = brdARRResponse.getBrdARRList();

        // gestisco la risposta
        if (!brdARRList.isEmpty()) {
            // Only the first entry decides the outcome; further entries in the reply are ignored.
            BRDARR brdArr = brdARRList.get(0);  // uso solo il primo elemento

            // check sull'oggetto
            if (brdArr.isOk()) {
                // An OK reply deletes by the segnacollo captured when the request was built, not
                // by a field of this instance.
                Utils.logError(context," - ThreadArrivoLinea: metodo doArrivoLineaResponse risposta OK ArrivoLineaResponse: " + segnacollo);

                // in caso di risposta positiva elimino il record
                int deleted = delete(context, segnacollo);
                Utils.logError(context," -  ThreadArrivoLinea: metodo doArrivoLineaResponse cancellazione OK ArrivoLineaResponse: " + segnacollo + ", n record cancellati= " + deleted);

            } else{

                // A non-OK code leaves the row in place for the next run and shows the code after
                // the getCmdbrdarr value in a toast.
                Utils.logError(context," -  ThreadArrivoLinea: metodo doArrivoLineaResponse Server non connesso ArrivoLineaResponse: " + brdArr.getCode() + "\n - " + response);

                DLog.d(TAG, "saveArrivoLineaResponse "+brdArr.getCode());
                Utils.showCustomToast(context,  "La show: "
                        + SettingsManager.getInstance(context).getCmdbrdarr()
                        + brdArr.getCode(),
                        context.getColor(R.color.colorAccent));


            }

        }else{
            // risposta senza elementi
            Utils.showCustomToast(context,
                    String.format(context.getResources().getString(R.string.str_show_vuota),
                            SettingsManager.getInstance(context).getCmdbrdarr()),
                    context.getColor(R.color.colorAccent));
        }
    }



}
