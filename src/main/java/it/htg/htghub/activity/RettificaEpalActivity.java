/*
 * Runs a screen where a parcel code is checked with a server and the epal count on its shipment is
 * then corrected. The code comes from typing with the keyboard Done action, from a barcode scan,
 * or from an intent extra in anomaly mode. The check shows the shipment data and the current count
 * for editing, and confirm sends the edited count in a second call. Both calls go to the primary
 * web service first and are sent once more to the secondary one on a Volley error. The field
 * sCollo holds the current code and feeds both calls, and reset() returns the screen to its empty
 * entry state.
 */
package it.htg.htghub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.Config;
import it.htg.htghub.R;
import it.htg.htghub.manager.NetworkManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.ChkEpal;
import it.htg.htghub.model.ModifyEpal;
import it.htg.htghub.request.ChkEpalRequest;
import it.htg.htghub.request.ModifyEpalRequest;
import it.htg.htghub.response.ChkEpalResponse;
import it.htg.htghub.response.ModifyEpalResponse;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.util.ArrayList;

public class RettificaEpalActivity extends BaseActivity {

    /**
     * Used as the log tag and as the tag under which both requests are queued in NetworkManager.
     */
    private static final String TAG = "RettificaEpalActivity";
    /**
     * Intent extra key for the screen title; onCreate shows the title bar only when the value is
     * not empty.
     */
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    /**
     * Intent extra key; when true, the parcel code arrives as the "rigacollo" extra and the screen
     * closes with RESULT_OK after a reset or a successful modify.
     */
    public static final String IS_ANOMALIA = "is_anomalia";
    protected AlertDialog dialog = null;
    private View btnContainer;
    /**
     * Holds the shipment details; it is shown only after a check with an ok first row and is
     * hidden again by reset().
     */
    private View datiContainer;

    /**
     * Current parcel code, sent by both the check and the modify request. It is set by the Done
     * action, by a scan or by the extra, and emptied by reset().
     */
    private String sCollo = "";
    /**
     * Internal shipment code taken, trimmed, from the first row of a successful check.
     */
    private String sCodeIntSped;

    private TextView leggiNrSped;
    private TextView committente;
    private TextView note;

    /**
     * Code entry field; it is locked after a successful check so the checked code cannot change
     * while its count is edited.
     */
    private EditText epalCode;
    /**
     * Shows the count as the server returned it, while epalMod holds the value the user edits and
     * sends.
     */
    private EditText epalSpe;
    private EditText epalMod;

    private TextView textvepalmod, textvepalsped;
    private Button epalConfirmButton;
    private Button epalResetButton;

    boolean isAnomalia;
    private Resources res;
    private TextView risp_message_server;

    private int dataLength = 0;

    /**
     * Time in milliseconds of the last accepted scan; starting at 0 lets the first scan through
     * the interval check.
     */
    private long lastScanTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rettifica_epal);

        // Cached so the response handlers can format their message strings without looking up
        // resources each time.
        res = getResources();

        TextView titoloOperazione = findViewById(R.id.titoloperazione);
        risp_message_server = findViewById(R.id.messageQuery);
        String titolo = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        if (!titolo.equals("")) {
            titoloOperazione.setVisibility(View.VISIBLE);
            titoloOperazione.setText(titolo);
            titoloOperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        }

        isAnomalia = getIntent().getBooleanExtra(IS_ANOMALIA, false);
        // In anomaly mode the code is given by the caller, so the entry field is hidden just below
        // and the check is started at the end of onCreate.
        if(isAnomalia) sCollo = getIntent().getStringExtra("rigacollo");

        datiContainer = findViewById(R.id.datiContainer);
        btnContainer = findViewById(R.id.btnContainer);
        datiContainer.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        Button addEpal = findViewById(R.id.addEpal);
        Button reduceEpal = findViewById(R.id.reduceEpal);

        note = findViewById(R.id.note);
        epalMod = findViewById(R.id.epalMod);
        epalSpe = findViewById(R.id.epalSped);
        epalCode = findViewById(R.id.epalCode);
        if(isAnomalia) epalCode.setVisibility(View.GONE);
        committente = findViewById(R.id.committente);
        leggiNrSped = findViewById(R.id.nrSpedizione);
        textvepalmod = findViewById(R.id.textvepalmod);
        textvepalsped = findViewById(R.id.textvepalsped);

        // No upper bound is applied to the count. A cleared or unreadable count counts as 0.
        addEpal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int n;
                try {
                    n = Integer.parseInt(epalMod.getText().toString());
                } catch (NumberFormatException e) {
                    n = 0;
                }
                n++;
                epalMod.setText(String.valueOf(n));
            }
        });

        // Lowers the count, clamped at zero: "3" becomes "2", while "0" drops to -1 and is shown
        // as "0". Text that cannot be parsed is taken as 0, so it also ends as "0".
        reduceEpal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int n;
                try {
                    n = Integer.parseInt(epalMod.getText().toString());
                } catch (NumberFormatException e) {
                    n = 0;
                }
                n--;
                if (n == -1) {
                    epalMod.setText("0");
                } else {
                    epalMod.setText(String.valueOf(n));
                }
            }
        });

        epalConfirmButton = findViewById(R.id.btn_epalConfirm);

        epalConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends sCollo, the last checked code, rather than the field text. The count goes
                // as the raw text of epalMod and is not parsed here.
                doModifyEpalRequest(sCollo, epalMod.getText().toString());
            }
        });

        epalResetButton = findViewById(R.id.btn_epalReset);

        epalResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After clearing the screen in anomaly mode there is no field for entering another
                // code, so the screen closes and returns RESULT_OK with an empty intent.
                reset();
                epalResetButton.setVisibility(View.GONE);
                if (isAnomalia) {
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // non utilizzato
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled as soon as the code field holds non-blank text, even before
                // any check has run.
                epalConfirmButton.setEnabled(validate());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // non utilizzato
            }
        };

        epalCode.addTextChangedListener(textWatcher);

        epalCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard Done action the field text becomes the current code and is
                // checked. Returning false leaves the editor's default Done handling in place.
                if (epalCode.getText().length() >= 0 && actionId == EditorInfo.IME_ACTION_DONE) {
                    sCollo = epalCode.getText().toString();
                    doChkEpalRequest(sCollo);
                }
                return false;
            }
        });

        // Anomaly mode checks the code from the extra right away, so the user never types it.
        if(isAnomalia) {
            sCollo = getIntent().getStringExtra("rigacollo");
            doChkEpalRequest(sCollo);
        }
    }

    /**
     * Queues a check of the given code to the primary web service. On any Volley error the same
     * request is rebuilt for ws2 and queued once; a second error is logged and shown in the
     * settings error dialog. Either success path ends in doChkEpalResponse.
     */
    private void doChkEpalRequest(String segnacollo) {
        ChkEpalRequest chkRequest = ChkEpalRequest.buildRequest(RettificaEpalActivity.this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                segnacollo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doChkEpalResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ChkEpalRequest chkRequest = ChkEpalRequest.buildRequest(getApplicationContext(),
                        SettingsManager.getInstance(getApplicationContext()).getWs2(),
                        segnacollo,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                doChkEpalResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doChkEpalRequest onErrorResponse error "+ error);
                        showSettingsErrorDialog( error);

                    }
                });
                // The fallback gets the same timeout as the first try. The timeout setting must be
                // integer text, or Integer.parseInt throws inside this error callback.
                chkRequest.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "doChkEpalRequest onErrorResponse error "+ error);

                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkRequest, TAG);
            }
        });
        // DefaultRetryPolicy takes the initial timeout in milliseconds, then the retry count and
        // the backoff multiplier; here the timeout comes from settings and the other two use
        // Volley defaults.
        chkRequest.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Closes any dialog still open before showing a new one, so a repeated check does not
        // stack progress dialogs; doChkEpalResponse closes this one.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chkRequest, TAG);
    }

    /**
     * Handles three outcomes. An ok first row fills the shipment fields and opens count editing,
     * and a row that is not ok raises an alarm, shows the error and marks the code field. An empty
     * or null list reports a server or database problem.
     */
    private void doChkEpalResponse(String response) {
        hideProgressDialog();

        ChkEpalResponse chkResponse = new ChkEpalResponse(response);
        ArrayList<ChkEpal> chkEpalList = chkResponse.getChkEpalList();
        if (chkEpalList != null && !chkEpalList.isEmpty()) {
            // Restores the normal text colour in case an earlier failed check had marked the field
            // with error_camp.
            epalCode.setTextColor(Color.BLACK);
            ChkEpal chkEpal = chkEpalList.get(0);
            if (chkEpal.isOk()) {
                clear_risp_m_s(risp_message_server);
                datiContainer.setVisibility(View.VISIBLE);
                sCodeIntSped = chkEpalList.get(0).getCodeIntSpe().trim();
                leggiNrSped.setText(String.format(getString(R.string.numero_spedizione), chkEpalList.get(0).getNumeroSpedizione().trim()));
                committente.setText(String.format(getString(R.string.committente), chkEpalList.get(0).getCommittente().trim()));
                note.setText(chkEpalList.get(0).getNote().trim());
                // Both count fields start at the server value: epalSpe keeps it for reference and
                // epalMod is the one the buttons change.
                epalMod.setText(chkEpalList.get(0).getNumEpalSpedizione().trim());
                epalSpe.setText(chkEpalList.get(0).getNumEpalSpedizione().trim());
                // Locking the field also takes focus away from it, and onBarcodeEvent then rejects
                // scans until reset() enables it and gives it focus again.
                epalCode.setEnabled(false);
                viewVisiblelbledt();
                epalResetButton.setEnabled(true);
                epalConfirmButton.setEnabled(true);
                epalMod.requestFocus();
            } else {
                alarm(String.format(res.getString(R.string.message_unknow_packages), Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdREPA(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(), chkEpal.getCodeIntSpe(), sCollo));
                informazione_R(String.format(res.getString(R.string.epal_errore), Utils.getCurrentTimestamp(),
                                SettingsManager.getInstance(getApplicationContext()).getCmdREPA(), chkEpal.getCodeIntSpe(), sCollo), R.color.colorAccent, risp_message_server);
                // scrivo nel file di log
                Utils.logError(getApplicationContext(), " - " + TAG + ": metodo doChkEpalResponse KO: - " + String.format(res.getString(R.string.message_unknow_packages), Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdREPA(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(), chkEpal.getCodeIntSpe(), sCollo));

                // Puts the rejected code back in the field so the user sees which code failed, and
                // confirm is disabled so it cannot be sent.
                epalCode.setText(sCollo);
                epalConfirmButton.setEnabled(false);
                error_camp(R.color.colorAccent, epalCode);
            }
        } else {
            // An empty or null list means the reply held no rows; the command and database names
            // from settings go into the message and the error log.
            informazione_R(String.format(res.getString(R.string.message_server_db), Utils.getCurrentTimestamp(),
                            SettingsManager.getInstance(getApplicationContext()).getCmdREPA(),
                            SettingsManager.getInstance(getApplicationContext()).getDb()),
                    R.color.colorAccent, risp_message_server);
            // scrivo nel file di log
            Utils.logError(getApplicationContext(), " - " + TAG + ": metodo doChkEpalResponse KO: - " + String.format(res.getString(R.string.message_server_db), Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdREPA(),
                    SettingsManager.getInstance(getApplicationContext()).getDb()));
        }
    }

    /**
     * Shows the text on the given view with white text over the given background colour:
     * colorPrimary on success, colorAccent on errors. It also makes the reset button visible and
     * enabled, so every message offers a way back to the entry state.
     */
    private void informazione_R(String error, int colore, TextView view) {
        view.setVisibility(View.VISIBLE);
        view.setBackgroundColor(getResources().getColor(colore));
        view.setTextColor(Color.WHITE);
        view.setText(error);
        risp_message_server.setVisibility(View.VISIBLE);
        epalResetButton.setEnabled(true);
        epalResetButton.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes informazione_R: empties and hides the message, restores its light background and
     * hides the reset button.
     */
    private void clear_risp_m_s(TextView view) {
        epalResetButton.setVisibility(View.GONE);
        view.setText("");
        view.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        view.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the settingsApp menu item created by the base activity, so settings cannot be
        // opened from this screen.
        settingsApp.setVisible(false);
        return true;
    }

    /**
     * Follows the same primary-then-ws2 pattern as doChkEpalRequest, sending the code with the new
     * count. Both success paths end in doCFREPResponse.
     */
    private void doModifyEpalRequest(String segnacollo, String numEpalSped) {
        ModifyEpalRequest request = ModifyEpalRequest.buildRequest(RettificaEpalActivity.this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                segnacollo,
                numEpalSped,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doCFREPResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ModifyEpalRequest request = ModifyEpalRequest.buildRequest(getApplicationContext(),
                        SettingsManager.getInstance(getApplicationContext()).getWs2(),
                        segnacollo, numEpalSped,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                doCFREPResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "ModifyEpalRequest onErrorResponse error "+ error);
                        showSettingsErrorDialog( error);
                    }
                });
                request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                DLog.e(TAG, "ModifyEpalRequest onErrorResponse error "+ error);

                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Unlike the check request, no hideProgressDialog call comes first here; doCFREPResponse
        // closes the dialog.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    private void doCFREPResponse(String response) {
        hideProgressDialog();

        // The same format string and confirmation text from the first row are used on both success
        // and failure; the background colour of the message marks the result.
        ModifyEpalResponse cfrepResponse = new ModifyEpalResponse(response);
        ArrayList<ModifyEpal> modifyEpalList = cfrepResponse.getModifyEpalList();
        if (modifyEpalList != null && !modifyEpalList.isEmpty()) {
            ModifyEpal modifyEpal = modifyEpalList.get(0);
            if (modifyEpal.isOk()) {
                // reset() must run before informazione_R, because reset() ends in clear_risp_m_s,
                // which would otherwise hide the confirmation just shown.
                reset();
                informazione_R(String.format(res.getString(R.string.modify_epal_conferma), Utils.getCurrentTimestamp(),
                                SettingsManager.getInstance(getApplicationContext()).getCmdModifyEpal(),
                                SettingsManager.getInstance(getApplicationContext()).getDb(), modifyEpal.getConfermaOperazione()),
                        R.color.colorPrimary, risp_message_server);
                epalResetButton.setVisibility(View.VISIBLE);
                // In anomaly mode a successful change returns RESULT_OK to the caller at once.
                if (isAnomalia) {
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            } else {
                alarm(String.format(res.getString(R.string.modify_epal_conferma), Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdModifyEpal(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(), modifyEpal.getConfermaOperazione()));
                informazione_R(String.format(res.getString(R.string.modify_epal_conferma), Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdModifyEpal(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(), modifyEpal.getConfermaOperazione()), R.color.colorAccent, risp_message_server);
                // scrivo nel file di log
                Utils.logError(getApplicationContext(), " - " + TAG + ": metodo doCFREPResponse KO: - " + String.format(res.getString(R.string.modify_epal_conferma), Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdModifyEpal(),
                        SettingsManager.getInstance(getApplicationContext()).getDb(), modifyEpal.getConfermaOperazione()));
                // On a rejected change the code field is unlocked and the button container hidden,
                // so the user can enter another code or press reset.
                epalCode.setEnabled(true);
                epalConfirmButton.setEnabled(true);
                btnContainer.setVisibility(View.GONE);
                error_camp(R.color.colorAccent, epalCode);
                epalResetButton.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty or null list is reported as a server or database problem under the modify
            // command name.
            informazione_R(String.format(res.getString(R.string.message_server_db), Utils.getCurrentTimestamp(),
                            SettingsManager.getInstance(getApplicationContext()).getCmdModifyEpal(),
                            SettingsManager.getInstance(getApplicationContext()).getDb()),
                    R.color.colorAccent, risp_message_server);
            // scrivo nel file di log
            Utils.logError(getApplicationContext(), " - " + TAG + ": metodo doCFREPResponse KO: - " + String.format(res.getString(R.string.message_server_db), Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdModifyEpal(),
                    SettingsManager.getInstance(getApplicationContext()).getDb()));
        }
    }

    /**
     * Returns the screen to the entry state: the detail and count views are hidden, epalMod is set
     * to "0", and the code field and sCollo are emptied. The code field is re-enabled and focused,
     * and the message is cleared last.
     */
    private void reset() {
        viewNoVisiblelbledt();
        leggiNrSped.setText("");
        committente.setText("");
        note.setText("");
        epalMod.setText("0");
        epalSpe.setText("");
        epalCode.setEnabled(true);
        epalConfirmButton.setEnabled(false);
        // Emptying the field fires the text watcher, whose validate() gives false, so confirm
        // stays disabled after the line above.
        epalCode.setText("");
        sCollo = "";
        epalCode.setEnabled(true);
        epalCode.requestFocus();
        clear_risp_m_s(risp_message_server);
    }

    /**
     * Shows the count fields and their buttons after a successful check; datiContainer is made
     * visible separately by doChkEpalResponse.
     */
    private void viewVisiblelbledt() {
        epalSpe.setVisibility(View.VISIBLE);
        epalMod.setVisibility(View.VISIBLE);
        textvepalsped.setVisibility(View.VISIBLE);
        textvepalmod.setVisibility(View.VISIBLE);
        btnContainer.setVisibility(View.VISIBLE);
        epalResetButton.setVisibility(View.VISIBLE);
        epalConfirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides everything viewVisiblelbledt shows, and datiContainer as well.
     */
    private void viewNoVisiblelbledt() {
        btnContainer.setVisibility(View.GONE);
        datiContainer.setVisibility(View.GONE);
        textvepalsped.setVisibility(View.GONE);
        textvepalmod.setVisibility(View.GONE);
        epalSpe.setVisibility(View.GONE);
        epalMod.setVisibility(View.GONE);
        epalConfirmButton.setVisibility(View.GONE);
        epalResetButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setResult, so an anomaly-mode caller gets the
        // default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both permission callbacks have empty bodies, so permission results change nothing on this
     * screen.
     */
    @Override
    protected void permissionsKO(int checkPermissionType) {

    }

    @Override
    protected void permissionsOK(int checkPermissionType) {

    }

    /**
     * True when the code field holds any non-whitespace text; for example "  " gives false and "
     * A1 " gives true.
     */
    private boolean validate() {
        return !epalCode.getText().toString().trim().isEmpty();
    }

    @Override
    protected void onResume() {
        // Registered on each resume. When photos are sent, the image menu is refreshed and a toast
        // shows the plural message for the count; with result 3, the form for 3 is picked and 3 is
        // filled in.
        NetworkManager.getInstance(this).setOnPhotosSentListener(result -> {
            updateImageCheckMenuVisibility();
            Utils.showCustomToast(this, getResources().getQuantityString(R.plurals.files_sent, result, result),
                    getResources().getColor(R.color.reclamation_bg));
        });
        // Focus on the code field is what onBarcodeEvent checks before it accepts a scan.
        epalCode.requestFocus();
        super.onResume();
    }

    @Override
    protected void onImageReceived() {updateImageCheckMenuVisibility();}

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {

        // Scans arriving within Config.MIN_SCAN_INTERVAL_MS of the last accepted one are logged
        // and dropped. lastScanTime is not updated for them, so with a 1000 ms interval and a scan
        // accepted at 5000, scans at 5600 and 5900 are both dropped.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
            Utils.logError(getApplicationContext(), " - " + TAG + ": metodo onBarcodeEvent Scan ignorato: intervallo corto tra due scans");
            return;
        }

        lastScanTime = currentTime;

        // Views are changed only inside runOnUiThread, so this works even if the scanner delivers
        // the event off the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // A scan is refused while the code field lacks focus, for example after a
                // successful check moved focus to epalMod. The user then gets an alarm and an OK
                // popup, and the field text is selected.
                if (!epalCode.hasFocus() || epalCode.getText().length() < 0) {
                    alarm(String.format(res.getString(R.string.epal_errore_1), Utils.getCurrentTimestamp(), sCollo));
                    showMessagesDialogPopup(String.format(res.getString(R.string.epal_errore_1), Utils.getCurrentTimestamp(), sCollo), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);
                    epalCode.selectAll();
                } else {
                    // The scanned data replaces the field text, is trimmed into sCollo, and is
                    // checked after a beep.
                    epalCode.setText(event.getBarcodeData());
                    sCollo = epalCode.getText().toString().trim();
                    beep();
                    doChkEpalRequest(sCollo);
                }
            }
        });
    }
}
