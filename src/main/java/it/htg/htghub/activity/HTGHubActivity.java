/*
 * Runs the main hub screen. On creation it checks the device with the server through a
 * transmission-init request. An OK reply first handles any pending backup or image upload, then
 * loads the ANL table, falling back to a second web-service address if the first fails. The
 * operation buttons get their listeners only after that table is stored in BordereauManager, and
 * each one launches its own activity with operation extras. A KO reply that is not a connection
 * error re-sends the init request on a growing delay through the shared handler, while the
 * server-status bar shows each state with a color animation. onResume starts HubService once, and
 * the exit dialog and onDestroy stop it.
 */
package it.htg.htghub.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.R;
import it.htg.htghub.manager.BackupManager;
import it.htg.htghub.manager.BordereauManager;
import it.htg.htghub.manager.ConfermaLetturaManager;
import it.htg.htghub.manager.NetworkManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.request.AnlRequest;
import it.htg.htghub.response.AnlResponse;
import it.htg.htghub.response.BaseResponse;
import it.htg.htghub.service.HubService;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.TrasmissionUtils;
import it.htg.htghub.utils.Utils;

/**
 * Implements ServiceConnection so the activity itself is the callback passed to bindService and
 * unbindService.
 */
public class HTGHubActivity extends BaseActivity implements ServiceConnection {

    private final static String TAG = HTGHubActivity.class.getSimpleName();
    /**
     * Stays null until the first onResume and also works as a start-once flag, so the service is
     * started on the first resume only. startHubService and stopHubService rely on it being set.
     */
    private Intent serviceIntent = null;
    /**
     * Set only from the result of bindService in startHubService. stopHubService clears it before
     * unbinding, so unbindService runs at most once per binding.
     */
    private boolean serviceBound = false;
    /**
     * Set in onServiceConnected when the binder passes the name check, and cleared on disconnect.
     */
    private HubService hubService = null;
    private LocalBroadcastManager localBroadcastManager;
    private Resources res;
    private Button btnInventario;
    private View rettificaEpalContainer;
    /**
     * Delay in ms for the next init retry. scheduleTask posts with the current value and raises it
     * afterwards, so the first retry waits 1000 ms.
     */
    private long currentTimeout = 1000;
    /**
     * Main-thread handler that carries only the init retries, so onDestroy can cancel them all in
     * one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Feeds the retry log line only and is not reset, so it keeps counting across the whole life
     * of the screen.
     */
    private int currentRetry = 0;
    /**
     * Scratch values written by the button handlers just before they build an Intent.
     * updateInventarioButton also sets TITOLO_OPERAZIONE, and the inventory button sends whatever
     * value it last received.
     */
    private String RISULTATO, CODICE_OPERAZIONE, TITOLO_OPERAZIONE;
    ProgressBar progressBar;
    /**
     * Intent extra keys under which the launched activities receive the operation title, code and
     * result.
     */
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String RISULTATO_EXTRA = "risultato";
    public static final String MATRICOLA_EXTRA = "nomatricola";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: Service unbound");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htghub);
        res = getResources();
        TextView dataOdierna = findViewById(R.id.data_odierna);
        btnInventario = findViewById(R.id.inventario_btn);
        rettificaEpalContainer = findViewById(R.id.rettificaEpalContainer);

        TextView matricolaDbTextView = findViewById(R.id.matricola_imei_db);

        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        // getDb() must not return null, and the date row appears only for a non-empty value.
        if (!SettingsManager.getInstance(getApplicationContext()).getDb().equals("")){
            dataOdierna.setVisibility(View.VISIBLE);
            dataOdierna.setText(String.format(res.getString(R.string.data_odierna), Utils.getTodayDate()));
            dataOdierna.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        }

        matricolaDbTextView.setText(String.format(getString(R.string.maticola_imei_db), Utils.getDeviceId(this), SettingsManager.getInstance(getApplicationContext()).getDb()));
        matricolaDbTextView.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        // Copies only the text before the first hyphen, with dots removed and trimmed. For
        // example, "12.345 - X" gives "12345".
        matricolaDbTextView.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            String matricola = matricolaDbTextView.getText().toString().split("-")[0].replace(".", "").trim();
            ClipData clip = ClipData.newPlainText(res.getString(R.string.str_label), matricola);
            clipboard.setPrimaryClip(clip);
            showCustomToast(this, String.format(res.getString(R.string.str_copiato), matricola), res.getColor(R.color.finestre_bg));
        });

        updateImageCheckMenuVisibility();

        // Starts the startup chain, and the operation buttons stay without listeners until that
        // chain reaches doAnlResponse.
        doTrasmissionInitRequest();
    }

    private void doTrasmissionInitRequest(){

        // A transport error goes straight to the settings dialog and is not retried. Only a KO
        // reply body can lead to scheduleTask.
        TrasmissionUtils.doTrasmissionInitRequest(this, TAG, response -> {
            try {
                doTrasmissionInitResponse(response);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, error -> {
            DLog.e(TAG, "doTrasmissionInitRequest onErrorResponse error " + error);
            showSettingsErrorDialog(error);
        });

    }

    /**
     * Chooses the next step from the init reply. OK leads to doAnlRequest, either directly or
     * after 5 s, while KO either retries or stops with a warning.
     */
    private void doTrasmissionInitResponse(String response) throws InterruptedException {

        // Runs for every reply, OK or KO, so the initial dialog never outlives the first answer.
        hideProgressDialog(); //Dialog iniziale caricamento

        BaseResponse baseResponse = new BaseResponse(response);
        if(baseResponse.isOk()) {

            updateServerStatus(getString(R.string.server_online),false, R.color.colorSuccess);
            Utils.logError(getApplicationContext(), " - HTGHubActivity: metodo doTrasmissionInitResponse - "+ this.getLocalClassName().toString() +" - "+ response);

            //Cancello le conferme lettura più vecchie di 7 giorni
            ConfermaLetturaManager.getInstance(HTGHubActivity.this).deleteEntriesOlderThanSevenDays();

            //Controllo se l'ultima trasmissione dei dati è andata a buon fine
            boolean trasmissionOK = BackupManager.trasmissioneOK(getApplicationContext(), " - HTGHubActivity: metodo doTrasmissionInitResponse");

            //Se entro nell'app e non ho trasmesso i dati prima del backup
            // (si verifica se l'app precedentemente è stata abbandonata senza fare il backup, es. kill applicazione)
            // o vuol dire che c'è stato un errore durante la trasmissione della bolla
            // quindi pulisco i record non trasmessi e lancio il backup
            if(!trasmissionOK){

                BackupManager.stampaDB(getApplicationContext(), " - HTGHubActivity:");
                BackupManager.controllo_cancella_RecordFalse(getApplicationContext()," - HTGHubActivity: metodo doTrasmissionInitResponse di ");

                Utils.logError(getApplicationContext(), " - LoginActivity: metodo doTrasmissionInitResponse: trasmissioneOK = false - Inizio chiamata backup dopo login:  Prima del metodo chiamate_Backup dopo login: ");
                // The backup runs asynchronously and its callback only logs. The ANL load does not
                // wait for it and starts after a fixed 5 s delay.
                BackupManager.runBackupAsync(getApplicationContext(), () -> {
                    Utils.logError(getApplicationContext(), " - HTGHubActivity: metodo doTrasmissionInitResponse: trasmissioneOK = false, Backup terminato dopo risposta OK senza trasmissioneOK");
                },  " - HTGHubActivity: metodo doTrasmissionInitResponse " );
                showCustomProgressDialog(this, getString(R.string.login_trasmission));

                // Posted on a new Handler rather than the field one, so the
                // removeCallbacksAndMessages call in onDestroy does not reach this 5 s step.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    dismissCustomProgressDialog();
                    doAnlRequest();
                }, 5000);

                //Se la trasmissione è andata a buon fine e ci sono immagini nel dispositivo
                //le trasmetto e dopo 5 secondi faccio partire il caricamento con la doAnlRequest
            }else if(numeroFotoNelDispositivo()>0){

                // Images are sent only when the device is online, but the progress dialog, the 5 s
                // wait and the ANL load happen either way.
                if(NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                    NetworkManager.getInstance(getApplicationContext()).scanAndSendImagesPHPftp();
                }
                showCustomProgressDialog(this, getString(R.string.login_trasmission_img));

                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    dismissCustomProgressDialog();
                    doAnlRequest();
                }, 5000);
            }else{

                //Se non ho nessuna immagine da trasmettere allora faccio partire la procedura del caricamento tabella finale
                doAnlRequest();
            }

        } else {

            // A reply that contains the connect-error text shows the KO warning and schedules no
            // retry. Any other KO shows the device-id message with a spinner and retries.
            if(!response.contains(res.getString(R.string.str_err_connect))){

                safeDismissDialog();
                updateServerStatus(String.format(res.getString(R.string.str_autenticazione_db), res.getString(R.string.str_query_controllo_matricola), Utils.getCurrentTimestamp(), String.format(res.getString(R.string.str_msg_registrazione_matricola), Utils.getDeviceId(this))),true, R.color.colorWarning);

                Utils.logError(getApplicationContext(), " - HTGHubActivity: metodo doTrasmissionInitResponse - Risposta KO - " + String.format(res.getString(R.string.str_autenticazione_db), res.getString(R.string.str_query_controllo_matricola), Utils.getCurrentTimestamp(), String.format(res.getString(R.string.str_msg_registrazione_matricola), Utils.getDeviceId(this))));

                // Each KO reply schedules exactly one new init request, and that request's reply
                // comes back here, so retries go on until an OK or connect-error reply arrives.
                scheduleTask();

            } else {

                safeDismissDialog();
                updateServerStatus(getString(R.string.loginko_trasmission),true, R.color.colorWarning);

                Utils.logError(getApplicationContext(), " - HTGHubActivity: metodo doTrasmissionInitResponse - Risposta KO - "+res.getString(R.string.message_error_connect));

            }
        }

    }

    /**
     * Posts the next init request with the current delay, then adds 5000 ms while the delay is
     * below 60000. Delays therefore run 1000, 6000, 11000 … 56000, then 61000 for every later
     * retry.
     */
    private void scheduleTask() {

        currentRetry++;

        Utils.logError(getApplicationContext(), "Retry n°" + currentRetry + " in " + currentTimeout + " ms");

        // 🔹 esegui task
        handler.postDelayed(this::doTrasmissionInitRequest, currentTimeout);

        // 🔹 aumenta timeout fino a circa 1 minuto
        if (currentTimeout < 60000) {
            currentTimeout += 5000; // aumenta di 5 secondi
        }
    }

    /**
     * color must be a color resource id, not a color value, because it is resolved with
     * ContextCompat. The views are looked up again on each call, and the progressBar field is
     * refreshed too.
     */
    private void updateServerStatus(String message, boolean showSpinner, int color) {

        LinearLayout serverStatusContainer = findViewById(R.id.serverStatusContainer);
        TextView serverStatusText = findViewById(R.id.serverStatusText);
        progressBar = serverStatusContainer.findViewById(R.id.progress_bar);

        // Wrapped in runOnUiThread so the view changes and the animation happen on the UI thread
        // whichever thread calls this.
        runOnUiThread(() -> {

            // Only the message is lowercased, so this match needs a resource string with no
            // upper-case letters. A match hides the whole bar instead of showing the text.
            if(message.toLowerCase().contains(getString(R.string.str_matricola_autorizzata))){
                serverStatusContainer.setVisibility(View.GONE);
            } else {

                serverStatusContainer.setVisibility(View.VISIBLE);

                serverStatusText.setText(message);
                progressBar.setVisibility(showSpinner ? View.VISIBLE : View.GONE);

                // The container background must be a ColorDrawable or this cast throws. Starting
                // from the current color makes one state blend into the next.
                int colorFrom = ((ColorDrawable)serverStatusContainer.getBackground()).getColor();

                int colorTo = ContextCompat.getColor(this, color);

                ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

                animator.setDuration(600); // durata animazione in ms

                animator.addUpdateListener(animation -> serverStatusContainer.setBackgroundColor((int) animation.getAnimatedValue()));

                animator.start();

            }

        });

    }

    /**
     * Called only from doAnlResponse after the ANL list is stored, so the buttons do nothing
     * before that. Calling it again simply replaces each listener.
     */
    public void ActivitySetting(){
        //BOLLE ENTRATA
        Button entrataBtn = findViewById(R.id.entrata_btn);
        entrataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entry and inventory pass code, result and title, while the other operations pass
                // the title only.
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_entrata_linea);
                RISULTATO =res.getString(R.string.codice_risultato);
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_entrata);
                Intent intent = new Intent(HTGHubActivity.this, OperatorActivity.class);
                intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
                intent.putExtra(RISULTATO_EXTRA, RISULTATO);
                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                startActivity(intent);
            }
        });
        //BOLLE USCITA
        Button uscitaBtn = findViewById(R.id.uscita_btn);
        uscitaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_uscita);
                Intent intent = new Intent(HTGHubActivity.this, UscitaActivity.class);
                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                startActivity(intent);
            }
        });
        //BOLLE INVENTARIO
        btnInventario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_inventario);
                RISULTATO =res.getString(R.string.codice_risultato);

                Intent intent = new Intent(HTGHubActivity.this, OperatorActivity.class);
                intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
                intent.putExtra(RISULTATO_EXTRA, RISULTATO);
                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                startActivity(intent);

            }
        });
        //BOLLE CERTIFICAZIONE
        Button certificazioneBtn = findViewById(R.id.certificazione_btn);
        certificazioneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_certificazione);
                Intent intent = new Intent(HTGHubActivity.this, CertificazioneActivity.class);
                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                startActivity(intent);
            }
        });
        //RETTIFICA EPAL
        Button rettificaEpalBtn = findViewById(R.id.rettificaEpal_btn);
        rettificaEpalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_rettifica_epal);
                Intent intent = new Intent(HTGHubActivity.this, RettificaEpalActivity.class);
                intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
                startActivity(intent);
            }
        });

    }

    /**
     * Runs on every return from a launched activity and re-reads the settings, so changes to
     * chkubi and chkepal show up without recreating the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(String.format(getString(R.string.app_name_version) ,Utils.VersionName(this)));
        updateInventarioButton();
        rettificaEpalContainer.setVisibility(SettingsManager.getInstance(this).getChkepal() ? View.VISIBLE : View.GONE);
        // Later resumes find serviceIntent set and skip this. On Android O and later,
        // startForegroundService obliges HubService to call startForeground shortly after it
        // starts.
        if (serviceIntent == null) {
            serviceIntent = new Intent(this, HubService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
        updateImageCheckMenuVisibility();
        Log.i(TAG, "onStart: Service Started");
    }

    private void updateInventarioButton(){
        if(SettingsManager.getInstance(getApplicationContext()).getChkubi()){
            btnInventario.setText(R.string.titolo_operazione_ubi_inventario);
            TITOLO_OPERAZIONE = getString(R.string.titolo_operazione_ubi_inventario);
        } else {
            btnInventario.setText(R.string.titolo_operazione_inventario);
            TITOLO_OPERAZIONE = getString(R.string.titolo_operazione_inventario);
        }
    }

    /**
     * serviceIntent must already be set by onResume. The method both starts and binds the service,
     * and does nothing while a binding is held.
     */
    private void startHubService() {
        if (!serviceBound) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            serviceBound = bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Can run twice, from the exit dialog and then from onDestroy. The flag and null checks mean
     * the second call only repeats stopService.
     */
    public void stopHubService() {
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);


        }
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }

    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        // We've bound to HubService, cast the IBinder and get the HubService instance
        DLog.v(TAG, "onServiceConnected");
        // The binder's toString is checked for the hub service name before the cast, so a binder
        // of another kind is ignored instead of failing the cast.
        if (service.toString().contains(res.getString(R.string.str_service_hub))) {
            HubService.HubBinder binder = (HubService.HubBinder) service;
            hubService = binder.getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        if(hubService != null){
            hubService = null;
        }
        DLog.v(TAG, "onServiceDisconnected");
    }

    /**
     * The menu item fields are inherited and are made visible after the base call. The log item
     * appears only when chklog is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        settingsApp.setVisible(true);
        settingsFtp.setVisible(true);
        settingsLogout.setVisible(true);
        settingsChangeCfg.setVisible(true);

        if(SettingsManager.getInstance(getApplicationContext()).getChklog()) {
            settingsLog.setVisible(true);
        }

        return true;
    }


    @Override
    public void onBarcodeEvent(final BarcodeReadEvent barcodeReadEvent) { }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected void permissionsOK(int requestCode) {
    }

    @Override
    protected void permissionsKO(int requestCode) {
    }

    /**
     * Loads the ANL table from the primary web service. On error it builds the same request
     * against getWs2, and shows the settings dialog only if that also fails. Either success ends
     * in doAnlResponse.
     */
    private void doAnlRequest(){
        AnlRequest anlRequest = AnlRequest.buildRequest(this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                res.getString(R.string.codice_tabella_anl),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doAnlResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG,"doTabRequest onErrorResponse error " + error);
                        AnlRequest anlRequest2 = AnlRequest.buildRequest(getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                res.getString(R.string.codice_tabella_anl),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doAnlResponse(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG,"doTabRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        // Uses the same timeout and retry policy as the primary request, so the
                        // fallback gets an equal time budget.
                        int timeout = Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock());
                        anlRequest2.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(anlRequest2, TAG);
                    }
                });
        // Timeoutsock must be an integer string, or parseInt throws before the request is queued.
        // The policy allows one retry, and Volley doubles its timeout (backoff multiplier 1).
        int timeout = Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock());
        anlRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Shown before queueing and closed by safeDismissDialog in doAnlResponse.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(anlRequest, TAG);
    }

    /**
     * Stores the parsed list in the BordereauManager singleton before wiring the buttons, so no
     * operation can start ahead of the list.
     */
    private void doAnlResponse(String response) {
        safeDismissDialog();
        AnlResponse anlResponse = new AnlResponse(response);
        Utils.logError(getApplicationContext(), " - HTGHubActivity: metodo doAnlResponse - " + response);
        BordereauManager.getInstance().setAnlList(anlResponse.getAnlList());
        ActivitySetting();
    }

    /**
     * Exit asks for confirmation, and cancel leaves everything running. On OK the service is
     * stopped and NetworkManager destroyed before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        safeDismissDialog();
        showMessagesDialogPopup(getString(R.string.login_exit),
                R.color.colorWarning,
                true,
                getString(R.string.cancel),
                getString(R.string.ok),
                () -> {
                    Utils.logError(getApplicationContext(), " - LoginActivity: uscita dall'app HTGHub");
                    stopHubService();
                    NetworkManager.getInstance(getApplicationContext()).destroy();
                    super.onBackPressed();
                },
                null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The device check's retries stop with the screen.
        handler.removeCallbacksAndMessages(null);
        // Also covers exits that bypass the back dialog, and the flag in stopHubService prevents a
        // second unbind.
        stopHubService();
        safeDismissDialog();
    }

    /**
     * Keeps the image menu state in step with each newly received image.
     */
    @Override
    protected void onImageReceived() {
        updateImageCheckMenuVisibility();
    }

}
