/*
 * Sends each pending entry from the local chkentLinea table whose rete column is "true" to a check
 * web service, and removes the entries the server confirms. run() reads the rows through
 * getListChkEntLinea(), which wraps each row in a lightweight instance built from the cursor, then
 * queues one request per row through doChkEntLineaRequest(). Each request goes first to the
 * primary service address and, on a Volley error, once more to the secondary one. A reply from
 * either goes to doChkEntLineaResponse(), which deletes the rows for that bordero when the first
 * parsed entry is OK and otherwise shows a toast. The Context lives in a static field, so the
 * Context constructor must have run before run() or any database or network call.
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
import it.htg.htghub.model.ENTUSC;
import it.htg.htghub.request.CHKENTUSCLineaRequest;
import it.htg.htghub.response.CHKENTUSCResponse;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.util.ArrayList;

/** Controllo pending entrata Linea invii */
public class ThreadChkEntLinea extends Thread {

    private static final String TAG = ThreadChkEntLinea.class.getSimpleName();

    ArrayList<ThreadChkEntLinea> listChkEntLineaManager;

    /**
     * Shared by every instance, including those built from a cursor, which never set it
     * themselves; each call to the Context constructor replaces it for all instances.
     */
    private static Context context;

    private HtgHubDbHelper helper;

    private String bordero = "";
    private String porta = "";
    private String tipo = "";
    private String rete = "";


    /**
     * Stays null unless assigned from outside this class; every show and dismiss below checks for
     * null first.
     */
    protected AlertDialog dialog = null;

    ThreadChkEntLinea(Context context) {
        this.context = context;
        helper = new HtgHubDbHelper(context);
    }

    /**
     * Builds a plain data holder for one pending row by copying four columns at the cursor's
     * current position; it sets neither context nor helper.
     */
    ThreadChkEntLinea(Cursor cursor) {
        this.bordero = DbUtils.getStringSafe(cursor, "bordero");
        this.porta = DbUtils.getStringSafe(cursor, "porta");
        this.tipo = DbUtils.getStringSafe(cursor, "tipo");
        this.rete = DbUtils.getStringSafe(cursor, "rete");
    }

    public void run() {

        // Holding this instance's monitor lets the notify() at the end wake a thread waiting on
        // the same object. Requests are only queued inside the loop, so that wake-up comes before
        // any server reply arrives.
        synchronized (this) {
            ArrayList<ThreadChkEntLinea> listChkEntLinea = getListChkEntLinea();
            // One request per pending row; with no pending rows nothing is queued and notify()
            // still runs.
            for (int i = 0; i < listChkEntLinea.size(); i++) {
                doChkEntLineaRequest(
                        listChkEntLinea.get(i).bordero,
                        listChkEntLinea.get(i).porta,
                        listChkEntLinea.get(i).tipo
                        );
            }
            notify();
        }
    }


    @SuppressWarnings("resource")
    public ArrayList<ThreadChkEntLinea> getListChkEntLinea() {
        ArrayList<ThreadChkEntLinea> list = new ArrayList<ThreadChkEntLinea>();
        Cursor c = null;
        try {
            // Reads through the shared helper instance, not the helper field set by the
            // constructor.
            HtgHubDbHelper helper = HtgHubDbHelper.getInstance(context);
            SQLiteDatabase db = helper.getReadableDatabase();

            if (db !=null && db.isOpen()) {
                // Solo i pending da inviare in rete
                String where = "rete = ?";
                // Matches only rows whose rete column holds the text "true".
                String[] params = {"true"};
                c = db.query("chkentLinea", null, where, params, null, null, null);

                // Each new instance copies the columns of the row the cursor currently points at,
                // so the cursor must stay open until the loop ends.
                while (c.moveToNext()) {
                    list.add(new ThreadChkEntLinea(c));
                }
            }else{
                Utils.logError(context, "listChkEntLinea: metodo getListArrivoLinea() database chiuso, impossibile leggere i dati.");
            }

        } catch (IllegalStateException ex) {
            Utils.logError(context, "ThreadArrivoLinea: metodo getListArrivoLinea() DB in stato illegale: "+ex.getMessage());
        } catch (Exception ex) {
            Utils.logError(context, "ThreadArrivoLinea: metodo getListArrivoLinea() Errore generico: "+ex.getMessage());
        }finally {
            // Closed in finally so the cursor is released whether the query succeeded or threw;
            // after an error the returned list holds only the rows read before the failure.
            if (c != null) {
                c.close();
            }
        }
        return list;
    }


    /**
     * delete pending per bordero
     * */
    public int delete(Context context, String bordero){
        // Holds the number of deleted rows. It stays 0 when the database is closed or the delete
        // throws.
        int affectedRows = 0;
        String[] whereArgs = new String[] { bordero };
        SQLiteDatabase db = null;
        try {
            HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
            db = dbHelper.getWritableDatabase();
            if (db !=null && db.isOpen()) {
                // Removes every row with that bordero, so duplicates of one bordero go together;
                // the value is bound through whereArgs rather than joined into the SQL text.
                affectedRows = db.delete("chkentLinea", "bordero=?", whereArgs);
            }else{
                Utils.logError(context, " - ThreadChkEntLinea: metodo delete database non aperta");
            }
        }catch (Exception e) {
            Utils.logError(context, " - ThreadChkEntLinea: metodo delete errore "+e.getMessage());
        }
        return affectedRows;
    }



    /**
     * check entrata Linea, con ws2 di riserva in caso di errore
     * */
    public void
    doChkEntLineaRequest(final String bordero, String porta, String tipo) {

        // Shows the dialog only if one is set and not already visible, so consecutive requests for
        // several rows do not show it again.
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }

        // Primary attempt against the address from getWs(); bordero is final because both
        // listeners capture it.
        final CHKENTUSCLineaRequest request = CHKENTUSCLineaRequest.buildRequest(
                context,
                SettingsManager.getInstance(context.getApplicationContext()).getWs(),
                bordero,
                porta,
                tipo,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doChkEntLineaResponse(response, bordero);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Fallback that rebuilds the same request for the getWs2() address. If
                        // this one fails too, no response handler runs, the dialog is dismissed
                        // and the row stays in the table for a later run.
                        CHKENTUSCLineaRequest request = CHKENTUSCLineaRequest.buildRequest(
                                context,
                                SettingsManager.getInstance(context.getApplicationContext()).getWs2(),
                                bordero,
                                porta,
                                tipo,

                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        doChkEntLineaResponse(response, bordero);
                                    }
                                },

                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Dismiss dell'alert dialog, comunicazione chiusa
                                        if(dialog != null && dialog.isShowing()){
                                            dialog.dismiss();
                                        }
                                    }
                                });


                        // The timeoutsock setting is parsed as the initial timeout in
                        // milliseconds, for example "5000" gives 5 seconds; a non-numeric value
                        // throws NumberFormatException here. Volley's default retry count and
                        // backoff multiplier apply, so each address may be tried more than once
                        // before the error listener fires.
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
     * gestione response check Entrata Linea
     * */
    private void doChkEntLineaResponse(String response, final String bordero) {
        // The dialog is dismissed before the content is inspected, so it closes for OK, KO and
        // empty replies alike.
        CHKENTUSCResponse chkEntLineaResponse = new CHKENTUSCResponse(response);
        // Dismiss dell'alert dialog, comunicazione chiusa
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        ArrayList<ENTUSC> list = chkEntLineaResponse.getEntuscList();
        // Only the first parsed entry decides the outcome. With no entries only a toast is shown
        // and the row stays pending.
        if(!list.isEmpty()) {

            ENTUSC entusc = list.get(0);
            if(entusc.isOk()) {
                Utils.logError(context, " - ThreadChkEntLinea: metodo doChkEntLineaResponse risposta OK doChkEntLineaResponse: " + bordero);
                // ris is the number of rows removed: 0 if nothing matched or the delete failed.
                int ris = delete(context, bordero);
                Utils.logError(context, " -  ThreadChkEntLinea: metodo doChkEntLineaResponse cancellazione OK doChkEntLineaResponse: " + bordero +", n record cancellati= " + ris);
            }else{
                Utils.logError(context, " -  ThreadChkEntLinea: metodo doChkEntLineaResponse Server non connesso doChkEntLineaResponse: " + entusc.getCode() + "\n - "+ response);
                DLog.d(TAG, "doChkEntLineaResponse " + entusc.getCode());
                // On a non-OK code the row is kept, so the next run sends it again.
                Utils.showCustomToast(context, "La show: " + SettingsManager.getInstance(context).getWschkentusc() + entusc.getCode(), context.getColor(R.color.colorAccent));
            }

        } else {
            Utils.showCustomToast(context, String.format(context.getResources().getString(R.string.str_show_vuota), SettingsManager.getInstance(context).getWschkentusc()), context.getColor(R.color.colorAccent));
        }

    }

}
