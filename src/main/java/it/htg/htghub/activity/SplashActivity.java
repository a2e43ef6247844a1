/*
 * Runs start-up and device activation. It loads the saved PIN, configuration id and device name
 * from the "PrefPin" preferences, and it requires the disclaimer, the camera and phone permissions
 * and Utils.performChecks. It then resends a saved PIN, or shows a PIN dialog fed by typing, an ML
 * Kit QR scan, a hardware scan or a VIEW link. Each request goes to WS and, on a Volley error, is
 * rebuilt for WS2. A positive PIN reply saves the credentials and starts InsMat, whose reply leads
 * through goToLogin to the configuration request; doCfgResponse saves the settings and, with
 * checksFinished cleared under lock, opens HTGHubActivity.
 */
package it.htg.htghub.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.HTGHubApplication;
import it.htg.htghub.R;
import it.htg.htghub.interfaces.OnChecksListener;
import it.htg.htghub.manager.BordereauManager;
import it.htg.htghub.manager.FtpSessionBuffer;
import it.htg.htghub.manager.NetworkManager;
import it.htg.htghub.manager.PermissionsManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.Cfg;
import it.htg.htghub.model.Configurazione;
import it.htg.htghub.model.SettingsData;
import it.htg.htghub.request.CfgRequest;
import it.htg.htghub.request.InsMatRequest;
import it.htg.htghub.request.MailRequest;
import it.htg.htghub.request.PinRequest;
import it.htg.htghub.response.BaseResponseRelease;
import it.htg.htghub.response.CfgResponse;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.EncodingUtils;
import it.htg.htghub.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private static final String ACTIVITY = "activity";

    private Resources res;
    /**
     * Request code passed to startActivityForResult for DisclaimerActivity and matched in
     * onActivityResult; results for any other code go only to the superclass.
     */
    private final static int DISCLAIMER_ACTIVITY_ID = 5;
    /**
     * Preferences file read for the disclaimer acceptance flag in onCreate and again in goToLogin;
     * activation data lives in the separate "PrefPin" file.
     */
    public static final String PREFS_NAME = "user_conditions";

    /**
     * Time in milliseconds of the last accepted hardware scan; onBarcodeEvent drops scans closer
     * than 500 ms to it, and the starting value 0 lets the first scan through.
     */
    private long lastScanTime = 0;


    /**
     * Set together with pinDialogPending in onChecksOK; onResume shows the PIN dialog only while
     * both are set and no PIN is saved, then clears them so this happens once per successful
     * check.
     */
    private boolean shouldShowPinDialog = false;
    private boolean isTrue = false, firstCfgCall = true;
    /**
     * onChecksOK sets it and goToLogin clears it just before the configuration request.
     * doCfgResponse reads it under lock to choose between opening HTGHubActivity (false) and
     * returning to the PIN step (true).
     */
    private boolean checksFinished = false;
    private boolean timeoutFinished = false;


    /**
     * Monitor held by onChecksOK and doCfgResponse while they read or write checksFinished and
     * timeoutFinished.
     */
    private final Object lock = new Object();


    /**
     * dialog and dialogActivatePIN point to the PIN popup or to the dialog handed over by
     * onChecksKO; dismissDialogIfNeeded is called before a new popup is built and on pause and
     * destroy.
     */
    private AlertDialog dialog = null;
    private AlertDialog dialogActivatePIN = null;
    private AlertDialog dialogActivateMail = null;


    private Matcher matcher = null;
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[^\\d]*[\\d]+[^\\d]+([\\d]+)");

    private Button confirmBtnActivatePin, backButtonActivatePin;
    /**
     * Message area of the PIN popup. It stays null until showAlertPopupPIN has run, and
     * handleEmptyResponse and handleFailureResponse test that null to decide whether the popup
     * must be opened first.
     */
    private TextView risp_message_server;
    /**
     * sCommand is the command label put into server messages, read from resources in onCreate;
     * editTextPin is the PIN in use, loaded from "PrefPin" and replaced by commitPinAndDeviceName.
     */
    private String sCommand, editTextPin;
    private LayoutInflater inflater;


    //popup mail
    private AlertDialog.Builder builderActivateMail;

    //popup activate pin
    private AlertDialog.Builder builderActivatePIN;


    private EditText itemEdtActivatePin, itemEdtNomeDispositivo;
    /**
     * Filled in performChecks once both permissions are granted, and printed in the mail
     * activation popup.
     */
    private String deviceId = null;
    private Boolean matAuthorized;

    SettingsData data;

    /**
     * Keys inside the "PrefPin" preferences file. handleSuccessfulResponse writes the PIN,
     * configuration id, IMEI and device name, and onCreate reads them back on the next start.
     */
    private String SHARED_PIN = "mysharedpin";
    private String SHARED_IMEI = "mysharedimei";
    private String SHARED_CFG_PIN = "mysharedcfgpin";
    /**
     * Retry counter and timestamp for InsMat connection errors. They are kept in "PrefPin" so the
     * wait and the attempt limit survive a restart, and resetRetry sets both to zero.
     */
    private static final String SHARED_lastRetryTime = "lastRetryTime";
    private static final String SHARED_retryCount = "retryCount";
    private String SHARED_NAME_DISPO = "mysharednamedispo";
    private String SHARED_CFG_NUMBER = "mysharedcfgnumber";
    private String SHARED_LASTACCESS = "mysharedlastAccess";
    private String SHARED_PIN_AUTHORIZED = "mysharedauthorizedpin";


    /**
     * Loaded from "PrefPin" in onCreate and written back in handleSuccessfulResponse together with
     * the PIN.
     */
    public String imeiId = null;

    private ProgressDialog progressDialog;

    /**
     * Upper-cased device name sent with the PIN. It is read from preferences only when a PIN is
     * saved, so on first start it stays null until the user types one or a fallback fills it.
     */
    private String edtDispositivo;
    private Integer cfgNumber;
    private String cfgPin;
    private String cfgScelta;
    /**
     * Last-access value read once in onCreate; handleConnectionError compares it with the current
     * last working day to decide whether the retry counter starts over.
     */
    private String lastAccess;


    /**
     * Code taken from the first configuration of a positive PIN reply; doInsMatRequest sends it,
     * and the polling loop in runTask sends it again on each round.
     */
    private String codice_sse;

    private static final String TAG = "SplashActivity";
    /**
     * Minimum gap of 60 000 ms between two InsMat connection retries, with at most MAX_RETRY
     * attempts before the error dialog.
     */
    private static final long RETRY_DELAY_MS = 60 * 1000;
    private static final int MAX_RETRY = 3;
    private boolean pinDialogPending = false;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = ((HTGHubApplication) getApplication()).getData();
        Utils.logError(getApplicationContext(), " - ************************************ SplashActivity: onCreate *************************************");
        setContentView(R.layout.activity_splash);

        res = getResources();
        // All activation state comes from the private "PrefPin" file; missing keys give empty
        // strings, 0 or false.
        SharedPreferences pref = getSharedPreferences("PrefPin", MODE_PRIVATE);

        imeiId = pref.getString(SHARED_IMEI, "");
        cfgPin = pref.getString(SHARED_CFG_PIN, "");
        lastAccess = pref.getString(SHARED_LASTACCESS, "");
        editTextPin = pref.getString(SHARED_PIN, "");
        // The device name is read only together with a saved PIN; without one, edtDispositivo
        // stays null and the dialog field starts empty.
        if (!TextUtils.isEmpty(editTextPin)) {
            edtDispositivo = pref.getString(SHARED_NAME_DISPO, "");
            Utils.logError(getApplicationContext(),
                    " - SplashActivity: metodo loadSharedPreferences() - SHARED_NAME_DISPO recuperato: [" + edtDispositivo + "]");
        }
        cfgNumber = pref.getInt(SHARED_CFG_NUMBER, 0);
        matAuthorized = pref.getBoolean(SHARED_PIN_AUTHORIZED, false);
        // The stored PIN is masked in the logged copy.
        Map<String, Object> prefsMap = new HashMap<>(pref.getAll());
        // Map.replace changes an entry only when the key exists, so with no saved PIN nothing is
        // added to the logged copy.
        prefsMap.replace(SHARED_PIN, "****");
        Utils.logError(getApplicationContext(), " - SplashActivity: metodo loadSharedPreferences Contenuto PREF_PIN: [" + prefsMap.toString() + "]");

        // Settings are loaded before any request, because doPinRequest and the other calls read
        // the WS, WS2 and socket timeout values from SettingsManager.
        SettingsManager.getInstance(getApplicationContext()).loadSettings();
        sCommand = res.getString(R.string.str_query_configurazione_pin_cliente);

        Utils.logError(this, " - SplashActivity: metodo logPinAndConfig in onCreate " +
                " valore pin: [" + (TextUtils.isEmpty(editTextPin) ? "vuoto" : "****") + "] " +
                "valore nomeDispo: [" + (TextUtils.isEmpty(edtDispositivo) ? "vuoto" : edtDispositivo) + "] " +
                "valore configurazione: [" + (!TextUtils.isEmpty(cfgPin) ? cfgPin : "vuoto") + "]");

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Without accepted conditions the disclaimer comes first; its result in onActivityResult
        // either starts performChecks or finishes the activity.
        boolean accepted = prefs.getBoolean(res.getString(R.string.str_accepted), false);

        if (!accepted) {
            showDisclaimer();
        } else {
            performChecks();
        }




    }


    /**
     * Mostra l’Activity di disclaimer.
     */
    private void showDisclaimer() {
        startActivityForResult(new Intent(this, DisclaimerActivity.class), DISCLAIMER_ACTIVITY_ID);
    }

    /**
     * Verifica i permessi e i requisiti di sistema.
     */
    @SuppressLint("HardwareIds")
    private void performChecks() {

        Utils.logError(getApplicationContext(), " - SplashActivity: metodo performChecks - ");

        // Permissions are requested one at a time, camera first, and each request returns here.
        // permissionsOK calls performChecks again, so the next missing permission is asked for or
        // the checks go on.
        if (!PermissionsManager.hasCameraPermissions(this)) {
            PermissionsManager.requestCameraPermissions(this);
            return;
        }

        if (!PermissionsManager.hasPhonePermissions(this)) {
            PermissionsManager.requestPhonePermissions(this);
            return;
        }

        // Read only after both permissions are granted.
        deviceId = Utils.getDeviceId(getApplicationContext());

        File logsFolder = new File(String.valueOf(Utils.getFilesFolder(this, "logs")));
        if (logsFolder.exists()) {
            logsFolder.listFiles();
        }

        Utils.logError(getApplicationContext(), " - SplashActivity: metodo " +
                "performChecks in checkCameraPermissions OK: ");

        // Utils.performChecks reports through this listener: onChecksOK starts the PIN path and
        // onChecksKO shows the dialog it receives.
        Utils.performChecks(this, new OnChecksListener() {

            @Override
            public void onChecksOK() {
                // Both flags are raised before deciding, so onResume can still open the PIN dialog
                // when no PIN ends up saved.
                shouldShowPinDialog = true;
                pinDialogPending = true;
                synchronized (lock) {
                    checksFinished = true;
                    // When Utils.checkPin accepts the saved PIN, configuration id and device name,
                    // they are resent with no user input. Otherwise nothing is shown here and the
                    // flags set above let onResume open the PIN dialog.
                    boolean shouldSendPin = Utils.checkPin(editTextPin, cfgPin, edtDispositivo);
                    if (shouldSendPin) {
                        Utils.logError(getApplicationContext(), " - SplashActivity: metodo performChecks di onChecksOK prima di eseguire " +
                                "la chiamata doPinRequest in data: " + Utils.getTodayDate() + " - matricola: " + Utils.getDeviceId(getApplicationContext()));
                        doPinRequest(editTextPin, cfgPin, edtDispositivo);
                    } else {
                        Utils.logError(getApplicationContext(), " - SplashActivity: metodo performChecks: false di onChecksOK primo accesso in data: " +
                                Utils.getTodayDate() + " - matricola: " + Utils.getDeviceId(getApplicationContext()) + " - prima di showAlertPopupPIN di richiesta PIN");
                        shouldShowPinDialog = true;
                        return;

                    }
                }
            }

            @Override
            public void onChecksKO(AlertDialog alertDialog, int ko) {
                // The received dialog is stored in both fields, so dismissDialogIfNeeded and
                // onResume see it as the current popup.
                dialogActivatePIN = alertDialog;
                dialog = dialogActivatePIN;
                dialog.show();
            }
        });
    }


    @SuppressLint({"HardwareIds", "MissingPermission"})
    private void getDeviceImei() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : null;
            Toast.makeText(this, res.getString(R.string.settings_imei) + imei, Toast.LENGTH_SHORT).show();
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void showAlertPopupPIN() {
        // Everything runs through runOnUiThread. When the caller is already on the UI thread the
        // block runs at once, so risp_message_server and the buttons are set before the caller's
        // next line.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {

                Utils.logError(getApplicationContext(), " - SplashActivity: metodo showAlertPopupPIN(), attivita distrutta annulla showAlertPopupPIN ");

                return;
            }

            // A popup still showing is dismissed first so the new one does not stack on it.
            dismissDialogIfNeeded();

            builderActivatePIN = new AlertDialog.Builder(SplashActivity.this);
            inflater = LayoutInflater.from(SplashActivity.this);
            final View v = inflater.inflate(R.layout.popup_activate_pin, null);

            builderActivatePIN
                    .setTitle(String.format(getApplicationContext().getString(R.string.app_name_version), Utils.VersionName(getApplicationContext())))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setView(v);

            risp_message_server = (TextView) v.findViewById(R.id.messageQuery);
            itemEdtActivatePin = v.findViewById(R.id.itemEdtActivatePin);
            itemEdtNomeDispositivo = v.findViewById(R.id.itemEdtNomeDispositivo);
            confirmBtnActivatePin = v.findViewById(R.id.confirmBtnActivatePin);
            backButtonActivatePin = v.findViewById(R.id.backButtonActivatePin);
            Button barcodeButton = v.findViewById(R.id.btnBarcode);
            Button demoButtonActivatePin = v.findViewById(R.id.demoButtonActivatePin);
            // The demo button is made visible here, whatever the layout sets.
            demoButtonActivatePin.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(edtDispositivo)) {
                itemEdtNomeDispositivo.setText(edtDispositivo);
            }

            // A VIEW link carrying the PIN is handled after the edit fields are found, because
            // handleIntent writes into them and may send the PIN at once, and before the dialog is
            // created.
            handleIntent(getIntent());
            dialogActivatePIN = builderActivatePIN.create();

            // Enables confirm only while both the PIN and the device name hold non-blank text. It
            // reacts to changes only, so until the first keystroke the button keeps its layout
            // state.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    boolean pinFilled = !itemEdtActivatePin.getText().toString().trim().isEmpty();
                    boolean nomeFilled = !itemEdtNomeDispositivo.getText().toString().trim().isEmpty();
                    confirmBtnActivatePin.setEnabled(pinFilled && nomeFilled);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            itemEdtActivatePin.addTextChangedListener(watcher);
            itemEdtNomeDispositivo.addTextChangedListener(watcher);

            // Focus and keyboard actions are wired when the dialog is shown, so the PIN field gets
            // focus once the window exists.
            dialogActivatePIN.setOnShowListener(dialogInterface -> {
                itemEdtActivatePin.setFocusableInTouchMode(true);
                itemEdtActivatePin.requestFocus();

                TextView.OnEditorActionListener editorListener = (textView, actionId, keyEvent) -> {
                    // Done on the soft keyboard, or Enter on either field, commits both fields
                    // and, if validation passes, sends the PIN with an empty configuration id.
                    // Returning true consumes the event even when validation fails.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        clearEdtRmFocus((EditText) textView);

                        if (!commitPinAndDeviceName())
                            return true;

                        doPinRequest(editTextPin, "", edtDispositivo);
                        return true;
                    }
                    return false;
                };

                itemEdtActivatePin.setOnEditorActionListener(editorListener);
                itemEdtNomeDispositivo.setOnEditorActionListener(editorListener);
            });


            barcodeButton.setOnClickListener(v1 -> {
                // The ML Kit scanner accepts only QR codes and uses auto zoom.
                GmsBarcodeScannerOptions.Builder optionsBuilder = new GmsBarcodeScannerOptions.Builder()
                        .setBarcodeFormats(Barcode.FORMAT_QR_CODE);

                // Avvia la scansione
                GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(
                        getApplicationContext(), optionsBuilder.enableAutoZoom().build());
                scanner.startScan()
                        .addOnSuccessListener(barcode -> {
                            String content = barcode.getDisplayValue();
                            if (content == null || content.isEmpty())
                                return;

                            // A scan fills the PIN only when the PIN field has focus; otherwise a
                            // toast says no field took it. A missing device name moves focus to
                            // that field and shows a warning instead of sending.
                            if (itemEdtActivatePin != null && itemEdtActivatePin.hasFocus()) {
                                content = sanitizePin(content);
                                itemEdtActivatePin.setText(content);
                                edtDispositivo = itemEdtNomeDispositivo.getText().toString().trim().toUpperCase();
                                clearEdtRmFocus(itemEdtActivatePin);

                                if (!commitPinAndDeviceName()) {
                                    itemEdtNomeDispositivo.requestFocus();
                                    showMessagesDialogPopup(res.getString(R.string.str_nome_dispositivo), R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);
                                } else {
                                    doPinRequest(editTextPin, "", edtDispositivo);
                                }
                                return;
                            }

                            showCustomToast(SplashActivity.this, res.getString(R.string.str_scansione_ok_no_camp), res.getColor(R.color.colorWarning));
                        })
                        .addOnFailureListener(e -> {
                            String errorMessage = e.getMessage();
                        });
            });


            demoButtonActivatePin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.logError(getApplicationContext(), " - SplashActivity: " +
                            "metodo onClick di demoButtonActivatePin dialog PIN, premuto il Pulsante: "
                            + demoButtonActivatePin.getText() + " - itemEdtActivatePin: " + itemEdtActivatePin.getText().toString() + ", esegue la versione DEMO");

                    // The demo path sends the fixed demo PIN and demo device name from resources
                    // with an empty configuration id, ignoring what was typed.
                    dismissDialogIfNeeded();
                    doPinRequest(res.getString(R.string.str_pin_demo), "", res.getString(R.string.str_nome_dispositivo_demo));
                }
            });


            // Confirm clears focus from both fields before committing, then sends only when
            // validation passes.
            confirmBtnActivatePin.setOnClickListener(v1 -> {
                clearEdtRmFocus(itemEdtActivatePin);
                clearEdtRmFocus(itemEdtNomeDispositivo);

                if (!commitPinAndDeviceName())
                    return;

                doPinRequest(editTextPin, "", edtDispositivo);
            });


            // Back clears the PIN and resets the message area, which also swaps the back button
            // for the confirm button again.
            backButtonActivatePin.setOnClickListener(v1 -> {
                Utils.logError(getApplicationContext(), " - SplashActivity: " +
                        "metodo onClick di backButtonActivatePin dialog PIN, premuto il Pulsante: "
                        + backButtonActivatePin.getText() + " - PIN");

                itemEdtActivatePin.setText("");
                clear_risp_m_s(risp_message_server);
            });

            setupClipboardListener(risp_message_server);

            // Checked again right before show, so no dialog is shown on an activity that is
            // finishing.
            if (isFinishing() || isDestroyed()) {
                Utils.logError(getApplicationContext(), " - SplashActivity: showAlertPopupPIN() annullato, Activity già distrutta");
                return;
            }

            if (canShowDialog()) {
                dialogActivatePIN.show();
            } else {
                Utils.logError(getApplicationContext(), " - SplashActivity: impossibile mostrare dialog PIN, Activity distrutta");
            }
        });
    }


    /**
     * Trims and upper-cases both fields and passes the PIN through sanitizePin. It writes the
     * results back into the fields and into editTextPin and edtDispositivo, then returns
     * validateForm. The shared fields change even when validation fails; for example "  ab1 "
     * becomes "AB1" before sanitizePin.
     */
    private boolean commitPinAndDeviceName() {
        String pinRaw = itemEdtActivatePin.getText().toString().trim().toUpperCase();
        String deviceRaw = itemEdtNomeDispositivo.getText().toString().trim().toUpperCase();

        editTextPin = sanitizePin(pinRaw);
        edtDispositivo = deviceRaw;

        itemEdtActivatePin.setText(editTextPin);
        itemEdtNomeDispositivo.setText(edtDispositivo);

        Utils.logError(getApplicationContext(), " - SplashActivity: commitPinAndDeviceName() PIN=[****] NOME_DISPO=[" + edtDispositivo + "]");

        return validateForm();
    }


    /**
     * Handles only an ACTION_VIEW intent whose URI carries the PIN as a query parameter. It needs
     * the popup fields to exist, which showAlertPopupPIN ensures by calling it after finding them.
     */
    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();

            if (data != null) {
                String pin = data.getQueryParameter(res.getString(R.string.str_pin));

                // A missing or blank PIN parameter only shows a warning, and the intent is kept.
                if (pin == null || pin.trim().isEmpty()) {
                    DLog.w(TAG, "handleIntent: QR code does not contain PIN parameter.");
                    showCustomToast(this, res.getString(R.string.str_qr_code_invalid), res.getColor(R.color.colorWarning));

                } else {
                    String sanitizedPin = sanitizePin(pin);
                    itemEdtActivatePin.setText(sanitizedPin.trim());
                    clearEdtRmFocus(itemEdtActivatePin);

                    // Validation reads the fields, so with the PIN set but no name typed, focus
                    // moves to the name field. The intent is replaced so reopening the popup does
                    // not process the link again.
                    if (!validateForm()) {
                        DLog.w(TAG, "handleIntent: Form validation failed after scanning PIN, waiting for IMEI input.");
                        showCustomToast(this, res.getString(R.string.str_nome_dispositivo), res.getColor(R.color.colorWarning));

                        itemEdtNomeDispositivo.requestFocus();

                        setIntent(new Intent()); // Clear the intent
                        return;
                    }

                    // Default nome dispositivo logic
                    if (edtDispositivo == null || edtDispositivo.trim().isEmpty()) {
                        if (itemEdtNomeDispositivo == null || itemEdtNomeDispositivo.getText() == null) {
                            // The build values are upper-cased and joined by a dash; for example
                            // manufacturer "m" and model "x1" give "M-X1".
                            edtDispositivo = (Build.MANUFACTURER + "-" + Build.MODEL).toUpperCase();
                        } else {
                            edtDispositivo = itemEdtNomeDispositivo.getText().toString().trim();
                        }
                    }

                    // An empty configuration id on the first send makes the server reply with the
                    // list of configurations for this PIN. The link is sent once.
                    setIntent(new Intent());
                    doPinRequest(sanitizedPin, "", edtDispositivo);
                }
            } else {
                DLog.w(TAG, "handleIntent: QR code data is null.");
                showCustomToast(this, res.getString(R.string.str_qr_code_not_found), res.getColor(R.color.colorWarning));
            }
        }
    }


    /**
     * Empties and hides the message area with a light background, and shows confirm instead of
     * back; the back button uses it.
     */
    @SuppressLint("SetTextI18n")
    private void clear_risp_m_s(TextView txt) {
        backButtonActivatePin.setVisibility(View.GONE);
        confirmBtnActivatePin.setVisibility(View.VISIBLE);
        txt.setText("");
        txt.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        txt.setVisibility(View.GONE);
    }


    private void message_info(int coloreResId, EditText editText, String hint) {
        editText.setHint(hint);
        editText.requestFocus();
        editText.setHintTextColor(getResources().getColor(coloreResId));
    }


    /*
     * Invia il PIN al server htg (WS, con fallback su WS2)
     */
    private void doPinRequest(String pin, String configurazione, String nomeDispo) {
        String appVers = Utils.VersionName(getApplicationContext());

        // Besides the first send, a second send carries the id picked by
        // handleMultipleConfigurations or the choice dialog, and the start-up path sends the saved
        // cfgPin. The licence name goes with its dashes removed, so "A-B" becomes "AB".
        PinRequest pinCall = PinRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), pin, getString(R.string.app_name_lic).replace("-", ""), configurazione, nomeDispo, appVers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                doPinResponse(response, pin, nomeDispo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error from WS rebuilds the same request for WS2. Only a failure there
                // shows the error dialog, which also hides the spinner.
                PinRequest pinBackupWs2 = PinRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), pin, getString(R.string.app_name_lic).replace("-", ""), configurazione, nomeDispo, appVers, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doPinResponse(response, pin, nomeDispo);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doPinRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                DLog.e(TAG, "doPinRequest onErrorResponse error " + error);
                pinBackupWs2.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), 1, 1f));
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(pinBackupWs2, TAG);
            }
        });

        // DefaultRetryPolicy takes the socket timeout setting as milliseconds, with one retry and
        // backoff 1, so each address can take about twice the timeout. The setting must parse as
        // an integer.
        pinCall.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), 1, 1f));

        // The spinner is shown before queuing; doPinResponse hides it on any reply and
        // showSettingsErrorDialog on final failure.
        showStandardProgressDialog(getString(R.string.login_loading));

        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(pinCall, TAG);
    }


    private void doPinResponse(String responseBody, String pin, String nomeDispo) {
        try {

            hideProgressDialog();

            // An empty body is reported in the popup rather than parsed.
            if (responseBody.isEmpty()) {
                handleEmptyResponse();
                return;
            }

            // Only a body starting with "{" is parsed. Anything else, such as an HTML page,
            // becomes a JSONException so it reaches the same handler as bad JSON.
            if (responseBody.trim().startsWith("{")) {
                JSONObject root = new JSONObject(responseBody);
                JSONArray array = root.getJSONArray(res.getString(R.string.str_L_1));

                // Each entry is handled on its own: a yes status saves and registers, a no status
                // goes to the refusal or configuration-choice path, and any other status is
                // skipped.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    String configData = entry.getString(res.getString(R.string.str_configurazioni_cliente));
                    String status = entry.getString(res.getString(R.string.str_risultato_server));

                    if (status.equalsIgnoreCase(res.getString(R.string.str_si))) {
                        handleSuccessfulResponse(configData, pin, nomeDispo);
                    } else if (status.equalsIgnoreCase(res.getString(R.string.str_no))) {
                        handleFailureResponse(entry, configData,  pin);
                    }
                }
            } else {
                throw new JSONException(res.getString(R.string.str_resonse_jsonexception) + responseBody);
            }
        } catch (JSONException e) {
            // A body containing the connection-error text opens the database connection dialog;
            // other parse errors only give a toast and a log line.
            if (responseBody.contains(res.getString(R.string.str_error_connect))) {
                showMessagesDialogDbConnect(String.format(res.getString(R.string.avvioko_trasmission), Utils.getCurrentTimestamp(), res.getString(R.string.str_query_configurazione_pin_cliente), res.getString(R.string.str_htg)));
                Utils.logError(getApplicationContext(), " - SplashActivity: " +
                        res.getString(R.string.str_doPinResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_jsonexception) + e.getMessage());
            } else {
                showCustomToast(this, res.getString(R.string.str_splashActivity_cmd) + res.getString(R.string.str_query_configurazione_pin_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_errori_dati_recevuti) + e.getMessage(), res.getColor(R.color.colorAccent));
                Utils.logError(getApplicationContext(), " - SplashActivity: " +
                        res.getString(R.string.str_doPinResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_jsonexception) + e.getMessage());
            }
        } catch (Exception e) {
            // Any other exception is only logged, and the popup stays as it was.
            DLog.e("doPinResponse", "Error: " + e.getMessage());

            Utils.logError(getApplicationContext(), " - SplashActivity: " +
                    res.getString(R.string.str_doPinResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_exception) + e.getMessage());
        }
    }


    private void handleEmptyResponse() {
        // No popup is open (PIN sent again at start): it is opened to show the empty reply.
        if (risp_message_server == null) showAlertPopupPIN();
        // The text is built in two steps: the empty-reply message is formatted with the command
        // name, then wrapped in the server format with the timestamp and sCommand.
        String message = String.format(res.getString(R.string.str_empty_show), res.getString(R.string.str_query_configurazione_pin_cliente));
        String fullMessage = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, message);
        informazione(fullMessage, R.color.colorAccent, risp_message_server);
        error_camp(R.color.colorAccent, itemEdtActivatePin);
        // Back becomes visible so the user can clear the PIN and try again.
        backButtonActivatePin.setVisibility(View.VISIBLE);
    }


    public boolean canShowDialog() {
        return !isFinishing() && !isDestroyed();
    }


    private void handleEmptyResponseCfg() {
        String message = String.format(res.getString(R.string.str_empty_configuration), res.getString(R.string.str_query_configurazione_pin_cliente));
        String fullMessage = String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(), sCommand, message);
        informazione(fullMessage, R.color.colorAccent, risp_message_server);
        error_camp(R.color.colorAccent, itemEdtActivatePin);
        backButtonActivatePin.setVisibility(View.VISIBLE);
    }


    /**
     * Uses only the first configuration of the reply, even when several are present. getString
     * throws JSONException on a missing key, and doPinResponse catches it.
     */
    private void handleSuccessfulResponse(String configData, String pin, String nomeDispo) throws JSONException {


        Utils.logError(getApplicationContext(), " - SplashActivity: metodo  handleSuccessfulResponse con " + "nomeDispo: [" + nomeDispo + "]");

        JSONArray configArray = new JSONArray(configData);
        JSONObject configObj = configArray.getJSONObject(0);

        // Kept in a field so the InsMat polling can send it again later.
        codice_sse = configObj.getString(res.getString(R.string.str_sse_configurazione));
        SharedPreferences pref = getSharedPreferences("PrefPin", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // apply writes to disk in the background, but the new values are already in memory for the
        // next read of "PrefPin".
        edit.putString(SHARED_PIN, pin);
        edit.putString(SHARED_CFG_PIN, configObj.getString(res.getString(R.string.str_id_configurazione)));
        edit.putString(SHARED_IMEI, imeiId);
        edit.putString(SHARED_NAME_DISPO, nomeDispo);
        edit.apply();
        Utils.logError(getApplicationContext(), " - SplashActivity: metodo " +
                "handleSuccessfulResponse numero di configurazioni: [1]  Salva la configurazione con id: [" + configObj.getString(res.getString(R.string.str_id_configurazione)) + "] - " +
                "codice: [" + configObj.getString(res.getString(R.string.str_codice_configurazione)) + "] - PIN: [****]" +
                " - Salvato - SHARED_NAME_DISPO: [" + nomeDispo + "] e va alla pagina di login");

        doInsMatRequest(codice_sse);
    }


    private void handleFailureResponse(JSONObject entry, String configData, String pin) throws JSONException {
        String serverMessage = entry.getString(res.getString(R.string.str_messaggio_server));
        // Any message other than the configuration-choice one is a refusal. With the popup open,
        // the refusal text and device id go into its message area, confirm is hidden and back is
        // shown.
        if (!serverMessage.equalsIgnoreCase(res.getString(R.string.str_messaggio_scelta_cfg))) {

            if (risp_message_server != null) {
                String fullMessage = String.format(res.getString(R.string.message_server_imei), Utils.getCurrentTimestamp(), sCommand, serverMessage, Utils.getDeviceId(getApplicationContext()));
                informazione(fullMessage, R.color.colorAccent, risp_message_server);
                confirmBtnActivatePin.setVisibility(View.GONE);
                backButtonActivatePin.setVisibility(View.VISIBLE);
                error_camp(R.color.colorAccent, itemEdtActivatePin);
            } else {
                if (isFinishing() || isDestroyed()) {
                    Log.w(TAG, "handleFailureResponse(): SplashActivity non più attiva, ignorato dialog.");
                    return;
                }
                // No popup is open (PIN sent again at start): it is opened to show the refusal.
                showAlertPopupPIN();

                // This variant adds the client, service, current and maximum licence values from
                // the entry. On the UI thread, showAlertPopupPIN above has already set
                // risp_message_server.
                String message = String.format(res.getString(R.string.message_server_cfg), Utils.getCurrentTimestamp(), sCommand,
                        entry.getString(res.getString(R.string.str_cliente)), serverMessage, entry.getString(res.getString(R.string.str_servizio)),
                        entry.getString(res.getString(R.string.str_licenze_cur)), entry.getString(res.getString(R.string.str_maxlicenze)),
                        Utils.getDeviceId(getApplicationContext()));
                informazione(message, R.color.colorAccent, risp_message_server);


            }

        } else {
            // The configuration-choice message hands configData on to the list handling.
            handleMultipleConfigurations(configData, pin );
        }
    }


    /**
     * Builds parallel lists of codes and Configurazione objects in reply order. No entries gives a
     * toast, and two or more open the choice dialog. A single entry is resent at once with its id,
     * so a lone configuration with id "7" leads to doPinRequest(pin, "7", name).
     */
    private void handleMultipleConfigurations(String configData, String pin) throws JSONException {
        JSONArray configArray = new JSONArray(configData);
        ArrayList<String> codici = new ArrayList<>();
        ArrayList<Configurazione> cfgList = new ArrayList<>();

        for (int j = 0; j < configArray.length(); j++) {
            JSONObject configObj = configArray.getJSONObject(j);
            String codice = configObj.getString(res.getString(R.string.str_codice_configurazione));
            codici.add(codice);
            cfgList.add(new Configurazione(
                    configObj.getString(res.getString(R.string.str_id_configurazione)),
                    configObj.getString(res.getString(R.string.str_codice_configurazione)),
                    configObj.getString(res.getString(R.string.str_descrizione_configurazione)),
                    configObj.getString(res.getString(R.string.str_sse_configurazione))
            ));
        }

        String[] codiciArray = codici.toArray(new String[0]);
        if (codiciArray.length == 0) {
            Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleMultipleConfigurations - Nessuna configurazione ricevuta");
            showCustomToast(getApplicationContext(), res.getString(R.string.str_conf_for_this_pin), getResources().getColor(R.color.colorWarning));
            return;
        }

        // fallback di sicurezza per il nome dispositivo
        if (edtDispositivo == null || edtDispositivo.trim().isEmpty()) {
            // Fills the device name from the build values, so the resend does not carry an empty
            // name.
            edtDispositivo = Build.MANUFACTURER + "-" + Build.MODEL;
            Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleMultipleConfigurations - edtDispositivo era vuoto, impostato fallback: [" + edtDispositivo + "]");
        }

        if (codiciArray.length == 1) {
            String onlyId = cfgList.get(0).getId();
            Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleMultipleConfigurations - una sola configurazione [" + onlyId + "] , chiamo doPinRequest() con dispositivo: [" + edtDispositivo + "]");
            doPinRequest(pin, onlyId, edtDispositivo);
        } else {
            Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleMultipleConfigurations - multiple configurazioni trovate: [" + codiciArray.length + "]");
            showSingleChoiceDialogCfg(codiciArray, codici, pin,  cfgList);
        }
    }


    /**
     * Lists the codes with nothing preselected; back or a tap outside closes the list without
     * sending. A tap stores the code in cfgScelta, closes the dialog and resends the PIN with the
     * id of the first configuration whose code matches.
     */
    private void showSingleChoiceDialogCfg(String[] codiciArray, ArrayList<String> codici, String pin, ArrayList<Configurazione> cfgList) {
        AlertDialog.Builder cfgMenu = new AlertDialog.Builder(this);
        cfgMenu.setTitle(getString(R.string.str_scegliCfg));

        cfgMenu.setSingleChoiceItems(codiciArray, -1, (dialog, which) -> {
            cfgScelta = codici.get(which);
            dialog.dismiss();

            // sorted is stable on this ordered stream and every kept item has the same code, so
            // list order decides: with codes [A, B, A] and ids [1, 2, 3], picking either A sends
            // id 1.
            List<Configurazione> selezionate = cfgList.stream().filter(cfg -> cfg.getCodice().equals(cfgScelta))
                    .sorted(Comparator.comparing(Configurazione::getCodice)).collect(Collectors.toList());

            if (!selezionate.isEmpty()) {
                String idScelto = selezionate.get(0).getId();
                Utils.logError(getApplicationContext(), " - SplashActivity: metodo showSingleChoiceDialogCfg " +
                                "sono presenti piu' di una configurazione,  SCELTA CONFIGURAZIONE: [" + cfgScelta + "] con ID: [" + idScelto + "] Esegue metodo doPinRequest");
                doPinRequest(pin, idScelto, edtDispositivo);
            } else {
                Utils.logError(getApplicationContext(), " - SplashActivity: metodo showSingleChoiceDialogCfg " +
                                "Errore, nessuna configurazione trovata per la scelta: " + cfgScelta);
            }
        });
        AlertDialog alertSingleChoiceDialog = cfgMenu.create();
        alertSingleChoiceDialog.show();
    }


    /**
     * Sends codice_sse with the InsMat request, WS first then WS2, and passes the reply to
     * doInsMatResponse; a checked JSONException from it is rethrown unchecked.
     */
    private void doInsMatRequest(String codice_sse) {
        InsMatRequest insMatCall = InsMatRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(), codice_sse,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            doInsMatResponse(response);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                InsMatRequest pinBackUpInsmat = InsMatRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), codice_sse,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    doInsMatResponse(response);
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doInsMatRequest onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                DLog.e(TAG, "doInsMatRequest onErrorResponse error " + error);
                pinBackUpInsmat.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), 1, 1f));
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(pinBackUpInsmat, TAG);
            }
        });

        insMatCall.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), 1, 1f));
        // Any spinner from the PIN step is hidden before a new one is shown, so only one is up.
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(insMatCall, TAG);
    }


    private void doInsMatResponse(String responseBody) throws JSONException {
        hideProgressDialog();
        // todayDate holds the last working day, not the calendar date. It is stored as last access
        // before the body is checked, so good and bad replies alike update it.
        String todayDate = Utils.getLastWorkingDay();

        SharedPreferences pre = getSharedPreferences("PrefPin", MODE_PRIVATE);
        // The counters are read before anything is written, and handleConnectionError receives
        // them together with the same editor.
        int retryCount = pre.getInt(SHARED_retryCount, 0);
        long lastRetryTime = pre.getLong(SHARED_lastRetryTime, 0);

        SharedPreferences.Editor edit = pre.edit();
        edit.putString(SHARED_LASTACCESS, todayDate);
        edit.apply();

        try {
            if (!isJsonObject(responseBody)) {
                throw new JSONException(res.getString(R.string.str_resonse_jsonexception) + responseBody);
            }

            JSONObject root = new JSONObject(responseBody);
            JSONArray resultsArray = root.getJSONArray(res.getString(R.string.str_L_1));

            // Result yes and not in transmission resets the retries and calls goToLogin. Result
            // yes and in transmission resets them, informs the user and polls again after a
            // second. Other combinations do nothing.
            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject entry = resultsArray.getJSONObject(i);
                if (isResultOkAndNotInTransmission(entry)) {
                    resetRetry(pre);
                    goToLogin();
                    clearAllFocus();
                } else if (isResultOkAndInTransmission(entry)) {
                    dismissDialogIfNeeded();
                    resetRetry(pre);
                    showCustomToast(getApplicationContext(), res.getString(R.string.str_info_utente), res.getColor(R.color.colorWarning));
                    scheduleTask();
                }
            }
        } catch (JSONException e) {
            DLog.e("SplashActivity", "JSON parsing error: " + e.getMessage());
            logJsonError("JSONException", e);
            // Only replies containing the connection-error text count toward the retry limit;
            // other parse errors just show a toast.
            if (responseBody.contains(res.getString(R.string.str_error_connect))) {
                handleConnectionError(pre, edit, retryCount, lastRetryTime, todayDate);
            } else {
                showCustomToast(this, buildErrorMessage(e.getMessage()), res.getColor(R.color.colorAccent));
            }
        }
    }


    /**
     * After trimming, the body must start with "{" and not with an HTML marker; "  {\"a\":1}"
     * passes, "<html>" does not.
     */
    private boolean isJsonObject(String response) {
        String trimmed = response.trim();
        return !trimmed.startsWith("<!DOCTYPE") && !trimmed.startsWith("<html") && trimmed.startsWith("{");
    }


    /**
     * Both checks compare case-insensitively against the yes and no resource strings, and they
     * throw JSONException when either key is missing.
     */
    private boolean isResultOkAndNotInTransmission(JSONObject entry) throws JSONException {
        return entry.getString(res.getString(R.string.str_risultato)).equalsIgnoreCase(res.getString(R.string.str_si)) &&
                entry.getString(res.getString(R.string.str_in_trasmissione)).equalsIgnoreCase(res.getString(R.string.str_no));
    }


    private boolean isResultOkAndInTransmission(JSONObject entry) throws JSONException {
        return entry.getString(res.getString(R.string.str_risultato)).equalsIgnoreCase(res.getString(R.string.str_si)) &&
                entry.getString(res.getString(R.string.str_in_trasmissione)).equalsIgnoreCase(res.getString(R.string.str_si));
    }


    private void clearAllFocus() {
        clearEdtRmFocus(itemEdtActivatePin);
        clearEdtRmFocus(itemEdtNomeDispositivo);
    }


    private void handleConnectionError(SharedPreferences pre, SharedPreferences.Editor edit, int retryCount, long lastRetryTime, String todayDate) {
        // The counter starts over when Utils.getLastWorkingDay() equals Utils.getTodayDate(), or
        // when lastAccess, read at onCreate, differs from the current last working day. The reset
        // is stored only if an attempt follows.
        if (Utils.getLastWorkingDay().equals(Utils.getTodayDate()) || !Objects.equals(lastAccess, todayDate)) {
            retryCount = 0;
        }
        long now = System.currentTimeMillis();
        // Below MAX_RETRY, an attempt is allowed once RETRY_DELAY_MS has passed. A last try 20 000
        // ms ago leaves 40 000 ms, shown as 40 sec, while a stored time of 0 lets the first
        // attempt through at once. An attempt records the count and time, then calls goToLogin
        // rather than repeating InsMat.
        if (retryCount < MAX_RETRY) {
            long elapsed = now - lastRetryTime;
            if (elapsed >= RETRY_DELAY_MS) {
                retryCount++;
                edit.putInt(SHARED_retryCount, retryCount);
                edit.putLong(SHARED_lastRetryTime, now);
                edit.putString(SHARED_LASTACCESS, todayDate);
                edit.apply();
                goToLogin();
            } else {
                long remaining = RETRY_DELAY_MS - elapsed;
                showCustomToast(this, "Attesa prima di nuovo tentativo: " + (remaining / 1000) + " sec", res.getColor(R.color.colorWarning));
            }
        } else {
            // With MAX_RETRY attempts used, a toast and the transmission dialog are shown and
            // nothing more is sent.
            showCustomToast(this, "Numero massimo di tentativi raggiunti..", res.getColor(R.color.colorWarning));
            showMessagesDialogDbConnect(String.format(res.getString(R.string.avvioko_trasmission), Utils.getCurrentTimestamp(), res.getString(R.string.str_query_inserimento_matricola), res.getString(R.string.str_htg_distributore)));
        }
    }


    private String buildErrorMessage(String errorMessage) {
        return " - SplashActivity: " + res.getString(R.string.str_doInsMatResponse_cmd) + res.getString(R.string.str_query_inserimento_matricola) + res.getString(R.string.str_db) + res.getString(R.string.str_htg_distributore) + res.getString(R.string.str_errori_dati_recevuti) + errorMessage;
    }


    /**
     * After 1000 ms runTask posts the next InsMat request. Handler() binds to the calling thread's
     * Looper, so this must run on a thread that has one, such as the UI thread.
     */
    private void scheduleTask() {
        Handler handler1 = new Handler();
        Runnable runnable1 = this::runTask;
        handler1.postDelayed(runnable1, 1000);
    }


    private void runTask() {
        // The second post runs on the same looper. Each round ends in doInsMatResponse, which
        // schedules the next one while the reply still says in transmission.
        Handler handler2 = new Handler();
        Runnable runnable2 = new Runnable() {
            public void run() {
                // The polling ends with the screen.
                if (!isFinishing() && !isDestroyed()) doInsMatRequest(codice_sse);
            }
        };
        handler2.post(runnable2);
    }


    private void logJsonError(String errorType, Exception e) {
        String logMsg = " - SplashActivity: " + res.getString(R.string.str_doInsMatResponse_cmd) + res.getString(R.string.str_query_inserimento_matricola) + res.getString(R.string.str_db) + res.getString(R.string.str_htg_distributore) + " - " + errorType + ": " + e.getMessage();
        Utils.logError(getApplicationContext(), logMsg);
    }


    /**
     * Called on each positive InsMat entry so a later connection error starts a fresh count.
     */
    private void resetRetry(SharedPreferences pre) {
        SharedPreferences.Editor edit = pre.edit();
        edit.putInt(SHARED_retryCount, 0);
        edit.putLong(SHARED_lastRetryTime, 0);
        edit.apply();
    }


    private void handleOfflineState() {
        Utils.logError(getApplicationContext(), " - SplashActivity: metodo handleOfflineState Offline - Palmare offLine");
        Toast.makeText(getApplicationContext(), R.string.message_reload_no_connect_card, Toast.LENGTH_LONG).show();
        scheduleTask();
    }


    private void showMessagesDialogPopupSplash(String message) {

        Dialog dialogAuthorizedMailConfirm = new Dialog(this);
        dialogAuthorizedMailConfirm.setContentView(R.layout.popup_success_mail);
        dialogAuthorizedMailConfirm.setCancelable(false);
        dialogAuthorizedMailConfirm.setTitle(R.string.ok);
        TextView risp_messaggio = dialogAuthorizedMailConfirm.findViewById(R.id.itemSuccessMessageMail);
        risp_messaggio.setText(message);
        Button exitBtnActivateMailClient = dialogAuthorizedMailConfirm.findViewById(R.id.exitBtnActivateMailClient);
        dialogAuthorizedMailConfirm.show();
        exitBtnActivateMailClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences pref = getSharedPreferences("PrefPin", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean(SHARED_PIN_AUTHORIZED, true);
                edit.apply();

                if (dialogAuthorizedMailConfirm != null && dialogAuthorizedMailConfirm.isShowing()) {
                    dialogAuthorizedMailConfirm.dismiss();
                }
                finish();
            }
        });
    }


    /*
     * popup attivazione mail client
     */
    public void showAlertPopupMail() {

        builderActivateMail = new AlertDialog.Builder(SplashActivity.this);

        // gestione popup attiva mail
        inflater = LayoutInflater.from(getApplicationContext());
        final View v = inflater.inflate(R.layout.popup_activation_mail, null);

        TextView mail_authorized = (TextView) v.findViewById(R.id.mail_authorized);
        mail_authorized.setText(String.format(res.getString(R.string.mail_authorized), deviceId));

        builderActivateMail.setTitle(R.string.attention);
        builderActivateMail.setIcon(android.R.drawable.ic_dialog_alert);
        builderActivateMail.setCancelable(false);

        Button demoButton = (Button) v.findViewById(R.id.demoButton);
        Button activateMailButton = (Button) v.findViewById(R.id.activateMailButton);

        builderActivateMail.setView(v);
        dialogActivateMail = builderActivateMail.create();
        dialogActivateMail.show();

        activateMailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialogActivateMail != null && !dialogActivateMail.isShowing())
                    dialogActivateMail.show();
            }
        });

        demoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                popupDemoMail(v);

            }
        });
    }


    public void popupDemoMail(View view) {
        if (dialogActivateMail != null && !dialogActivateMail.isShowing()) {
            dialogActivateMail.show();

        }
        goToLogin();

    }


    private void goToLogin() {
        DLog.i(TAG, "goToLogin");
        // The disclaimer flag is read again here. With it accepted, checksFinished is cleared so
        // that doCfgResponse opens HTGHubActivity.
        boolean accepted = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getBoolean(res.getString(R.string.str_accepted), false);

        if (!accepted) {
            showDisclaimer();
        } else {
            checksFinished = false;
            doCfgRequest();
        }
    }


    private void doCfgRequest() {
        Utils.logError(getApplicationContext(), " - SplashActivity: metodo doCfgRequest - ");
        // Asks WS for the configuration named by the cfg setting, then WS2 on a Volley error, and
        // passes the body to doCfgResponse.
        CfgRequest cfgCall = CfgRequest.buildRequest(this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                SettingsManager.getInstance(getApplicationContext()).getCfg(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // doCfgResponse catches errors inside its own try block, so this catch
                        // covers only what escapes it. When the device is online, it sets the
                        // bordereau log flag, queues all pending files and sends them, then toasts
                        // the count in its plural form, for example 3 files.
                        try{
                            doCfgResponse(response);
                        } catch (Exception e){
                            Utils.logError(getApplicationContext(), " - SplashActivity: medodo " +
                                    "doCfgRequest: eccezione chiamata a WS2 doCfgResponse Exception: " + e.getMessage() + ". e' on line il palmare? " + NetworkManager.getInstance(getApplicationContext()).isOnline());
                            if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                                Utils.logError(getApplicationContext(), " - SplashActivity: metodo onErrorResponse " +
                                        "Exception isOnline sendPhotos - " + e.getMessage());
                                BordereauManager.getInstance().setLog(true);
                                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());
                                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "doCfgRequest", count -> {
                                    String message = getResources().getQuantityString(R.plurals.files_sent, count, count);
                                    Utils.showCustomToast(getApplicationContext(), message, res.getColor(R.color.finestre_bg));
                                });
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Utils.logError(getApplicationContext(), " - SplashActivity: medodo " +
                                "doCfgRequest medodo onErrorResponse il palmare e' OFFLINE - VolleyError: " + e);


                        // The backup uses getBaseContext and WS2 but the same cfg name and the
                        // same error handling; only its failure ends in the error dialog.
                        CfgRequest cfgCallBackup = CfgRequest.buildRequest(getBaseContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                SettingsManager.getInstance(getApplicationContext()).getCfg(),
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            doCfgResponse(response);
                                        } catch (Exception f){
                                            Utils.logError(getApplicationContext(), " - SplashActivity: medodo " +
                                                    "doCfgRequest eccezione chiamata a WS2 doCfgResponse Exception: " + f.getMessage() + ". 'e on line il palmare? " + NetworkManager.getInstance(getApplicationContext()).isOnline());
                                            if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                                                Utils.logError(getApplicationContext(), " - SplashActivity: metodo onErrorResponse " +
                                                        "Exception isOnline sendPhotos - " + f.getMessage());
                                                BordereauManager.getInstance().setLog(true);
                                                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());
                                                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "doCfgRequest", count -> {
                                                    String message = getResources().getQuantityString(R.plurals.files_sent, count, count);
                                                    Utils.showCustomToast(getApplicationContext(), message, getResources().getColor(R.color.finestre_bg));
                                                });
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError e) {
                                        Utils.logError(getApplicationContext(), " - SplashActivity: medodo " +
                                                "doCfgRequest medodo onErrorResponse il palmare 'e OFFLINE - VolleyError: " + e);
                                        showSettingsErrorDialog(e);
                                    }
                                });
                        cfgCallBackup.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), 1, 1f));

                        DLog.e(TAG, "doCfgRequest onErrorResponse error " + e);
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(cfgCallBackup, TAG);
                    }
                });
        cfgCall.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), 1, 1f));
        showStandardProgressDialog(getString(R.string.login_loading));
        firstCfgCall = false;
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(cfgCall, TAG);
    }


    private void doCfgResponse(String response) {
        // The spinner is hidden first, so an early return on an empty list leaves the screen with
        // no spinner and no navigation.
        hideProgressDialog();

        SettingsData settings = new SettingsData();

        try {
            CfgResponse confResp = new CfgResponse(response);

            ArrayList<Cfg> cfgList = confResp.getCfgList();
            if (cfgList == null || cfgList.isEmpty()) {
                Utils.logError(getApplicationContext(), "doCfgResponse: cfgList vuoto");
                return;
            }

            // The full list goes to BordereauManager, but only the first entry feeds the settings.
            BordereauManager.getInstance().setCfgList(confResp.getCfgList());

            int cfgmRes = cfgList.size();

            settings.db = cfgList.get(0).getDB().trim();
            settings.deviceauthorized = cfgList.get(0).getDEVICE_AUTHORIZED().trim();
            try {
                // A port that does not parse falls back to 21, so "abc" or "" give 21, while "
                // 2121 " is trimmed and gives 2121.
                settings.ftpport = Integer.parseInt(cfgList.get(0).getFTPPORT().trim());
            } catch (NumberFormatException nfe) {
                DLog.e(TAG, "FTP port non valide: " + cfgList.get(0).getFTPPORT());
                settings.ftpport = 21;
            }
            // Plain text fields are trimmed, so a null value in the reply throws here and lands in
            // the outer catch.
            settings.ftpip = cfgList.get(0).getFTPIP().trim();
            settings.ftplogin = cfgList.get(0).getFTPLOGIN().trim();
            settings.ftppwd = cfgList.get(0).getFTPPWD().trim();
            settings.ftpremotedir = cfgList.get(0).getFTPREMOTEDIR().trim();
            settings.ftpmode = cfgList.get(0).getFTPMODE();
            settings.ws = cfgList.get(0).getWS().trim();
            settings.ws2 = cfgList.get(0).getWS2().trim();
            settings.tmr = cfgList.get(0).getTMR().trim();
            settings.timeoutsock = cfgList.get(0).getTIMEOUTSOCK().trim();
            settings.ftpremotelog = cfgList.get(0).getFTPREMOTELOG().trim();
            // Command texts go through EncodingUtils.safeDecode; some are trimmed first and others
            // are not, and the flags below go through Utils.parseBool.
            settings.cmdOPE = EncodingUtils.safeDecode(cfgList.get(0).getCMDOPE());
            settings.cmdBRD = EncodingUtils.safeDecode(cfgList.get(0).getCMDBRD());
            settings.confermaLettura = EncodingUtils.safeDecode(cfgList.get(0).getCONFERMALETTURA());
            settings.cmdanl = EncodingUtils.safeDecode(cfgList.get(0).getCMDANL());
            settings.cmdbrdarr = EncodingUtils.safeDecode(cfgList.get(0).getCMDBRDARR());
            settings.cmdbrddst = EncodingUtils.safeDecode(cfgList.get(0).getCMDBRDDST());
            settings.cmdcolist = EncodingUtils.safeDecode(cfgList.get(0).getCMDCOLIST());
            settings.sedinv = EncodingUtils.safeDecode(cfgList.get(0).getSEDINV());
            settings.cmdREPA = EncodingUtils.safeDecode(cfgList.get(0).getCMDREPA());
            settings.cmdModifyEpal = EncodingUtils.safeDecode(cfgList.get(0).getModifyEpal());
            settings.cmdVisSchSPE = EncodingUtils.safeDecode(cfgList.get(0).getCMDVISSCHSPE().trim());
            settings.cmdAssoPmix = EncodingUtils.safeDecode(cfgList.get(0).getCMDASSOPMIX().trim());
            settings.cmdAssoGate = EncodingUtils.safeDecode(cfgList.get(0).getCMDASSOGATE().trim());
            settings.wschkentusc = EncodingUtils.safeDecode(cfgList.get(0).getWSCHKENTUSC().trim());
            settings.colRip = Utils.parseBool(cfgList.get(0).getColRip());
            settings.chkautomezzo = Utils.parseBool(cfgList.get(0).getCHKAUTOMEZZO());
            settings.chkchiuln = Utils.parseBool(cfgList.get(0).getCHKCHIULN());
            settings.chkent = Utils.parseBool(cfgList.get(0).getCHKENT());
            settings.chkarrln = Utils.parseBool(cfgList.get(0).getCHKARRLN());
            settings.chksedinv = Utils.parseBool(cfgList.get(0).getCHKSEDINV());
            settings.chkepal = Utils.parseBool(cfgList.get(0).getCHKEPAL());
            settings.chklog = Utils.parseBool(cfgList.get(0).getCHKLOG());
            settings.chkprepplt = Utils.parseBool(cfgList.get(0).getCHKPREPPLT());
            settings.ftps = Utils.parseBool(cfgList.get(0).getFTPS());
            settings.chkfoto = Utils.parseBool(cfgList.get(0).getCHKFOTO());
            settings.chkschedaspe = Utils.parseBool(cfgList.get(0).getCHKSCHEDASPE());
            settings.ftpiplog = EncodingUtils.safeDecode(cfgList.get(0).getFTPIPLOG());
            settings.ftpusrlog = EncodingUtils.safeDecode(cfgList.get(0).getFTPUSRLOG());
            settings.ftppwdlog = EncodingUtils.safeDecode(cfgList.get(0).getFTPPWDLOG());
            settings.chkubi = Utils.parseBool(cfgList.get(0).getCHKUBI());
            settings.chkentusc = Utils.parseBool(cfgList.get(0).getCHKENTUSC());



            // Settings are saved only when every listed field is non-empty and the port is
            // positive; otherwise nothing is written and the settings already saved stay in use.
            if (settings.db.isEmpty() || settings.cmdOPE.isEmpty() || settings.cmdBRD.isEmpty() || settings.confermaLettura.isEmpty() ||
                    settings.ftpport <= 0 || settings.ftpip.isEmpty() || settings.ftplogin.isEmpty() || settings.ftppwd.isEmpty() || settings.ftpremotedir.isEmpty() ||
                    settings.cmdanl.isEmpty() || settings.cmdbrdarr.isEmpty() || settings.cmdbrddst.isEmpty() || settings.cmdcolist.isEmpty() || settings.tmr.isEmpty() ||
                    settings.sedinv.isEmpty() || settings.ws.isEmpty() || settings.ws2.isEmpty() || settings.cmdModifyEpal.isEmpty() ||
                    settings.cmdAssoPmix.isEmpty() || settings.cmdREPA.isEmpty() || settings.ftpmode.isEmpty() || settings.cmdAssoGate.isEmpty()
                    || settings.timeoutsock.isEmpty() || settings.cmdVisSchSPE.isEmpty() || settings.ftpremotelog.isEmpty() ||
                    settings.ftpiplog.isEmpty() || settings.ftpusrlog.isEmpty() || settings.ftppwdlog.isEmpty() || settings.wschkentusc.isEmpty()){

            } else {
                // Salva le impostazioni solo se tutti i campi sono validi
                SettingsManager.getInstance(getApplicationContext()).saveSettings(settings);
            }


            // Under lock, checksFinished false, as goToLogin leaves it, opens the main screen and
            // finishes this activity. When it is true, the saved PIN is resent if Utils.checkPin
            // accepts it, and otherwise the PIN popup opens.
            synchronized (lock) {
                timeoutFinished = true;

                if (checksFinished) {
                    boolean shouldSendPin = Utils.checkPin(editTextPin, cfgPin, edtDispositivo);

                    if (shouldSendPin) {
                        doPinRequest(editTextPin, cfgPin, edtDispositivo);
                    } else {
                        // primo accesso: mostro la PIN dialog
                        showAlertPopupPIN();
                    }
                } else {
                    startActivity(new Intent(this, HTGHubActivity.class));
                    dismissDialogIfNeeded();
                    finish();
                }
            }
        } catch (Exception e) {
            Utils.logError(getApplicationContext(), " - SplashActivity: metodo doCfgResponse eccezione chiamata: " + e.getMessage());

            // On any failure, including a missing field, the error is logged and, when online,
            // pending files are sent as in doCfgRequest; no navigation follows.
            if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
                BordereauManager.getInstance().setLog(true);
                Utils.logError(getApplicationContext(), " - SplashActivity: metodo doCfgResponse isOnline: " + e.getMessage());
                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());
                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), " - SplashActivity: metodo doCfgResponse", count -> {
                    String message = getResources().getQuantityString(R.plurals.files_sent, count, count);
                    Utils.showCustomToast(this, message, res.getColor(R.color.finestre_bg));
                });
            }

        }
    }


    // mostra un dialog di errore di rete o del server
    @Override
    public void showSettingsErrorDialog(VolleyError error) {
        // Last step of every WS2 fallback: hides the spinner and shows the error dialog with the
        // network or server text.
        hideProgressDialog();
        showErrorDialog(error, getString(R.string.login_network_error), getString(R.string.login_server_error));
    }


    @Override
    public void showErrorDialog(final VolleyError error, final String networkMessage, final String serverMessage) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.attention);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setCancelable(false);

        // NetworkManager.isNetworkProblem picks the layout. A network problem gives OK, which
        // closes the activity, and Settings, which opens the system network settings. Any other
        // error gives a single OK that closes it. The dialog cannot be cancelled.
        if (NetworkManager.isNetworkProblem(error)) {
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Utils.startNetworkSettings(SplashActivity.this);
                }
            });
            alertDialog.setMessage(networkMessage);
        } else {
            alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setMessage(serverMessage);

        }
        alertDialog.create();
        alertDialog.show();
    }


    /*
     * Invia la richiesta di attivazione mail al server htg (WS, con fallback su WS2)
     */
    private void doMailRequest(String nameClient, String imeiId) {
        MailRequest mailCall = MailRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(),
                getString(R.string.app_name).replace("-", ""),
                nameClient, imeiId,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        doMailResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MailRequest mailCallWS2 = MailRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(), getString(R.string.app_name).replace("-", ""), nameClient, imeiId,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                doMailResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DLog.e(TAG, "doLogin onErrorResponse error " + error);
                        showSettingsErrorDialog(error);
                    }
                });
                DLog.e(TAG, "doLogin onErrorResponse error " + error);
                mailCallWS2.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), 1, 1f));
                NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(mailCallWS2, TAG);
            }
        });

        mailCall.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), 1, 1f));
        hideProgressDialog();
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(mailCall, TAG);
    }


    private void doMailResponse(String response) {
        hideProgressDialog();
        BaseResponseRelease mailResponse = new BaseResponseRelease(response);
        String risposta_server = mailResponse.getCode();
        showMessagesDialogPopupSplash(risposta_server);
    }


    @Override
    protected void onImageReceived() {
        updateImageCheckMenuVisibility();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the disclaimer request is handled here. Accepted runs the checks, cancelled
        // finishes the activity, other result codes do nothing, and every result still reaches
        // super.
        if (requestCode == DISCLAIMER_ACTIVITY_ID) {
            if (resultCode == RESULT_OK) {
                performChecks();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        long now = System.currentTimeMillis();
        // Scans closer than 500 ms to the last accepted one are dropped. Since only accepted scans
        // move lastScanTime, scans at 1 000, 1 300 and 1 600 ms keep the first and the third.
        if (now - lastScanTime < 500) {
            Utils.logError(getApplicationContext(), " - SplashActivity: metodo onBarcodeEvent Scan ignorato: intervallo corto tra due scans");
            return;
        }
        lastScanTime = now;

        runOnUiThread(() -> {
            hideProgressDialog();
            String barcodeData = event.getBarcodeData();

            if (barcodeData == null || barcodeData.trim().isEmpty())
                return;

            // The data goes to whichever field has focus, PIN first, and with neither focused the
            // scan is ignored. The raw PIN is written as read, and commitPinAndDeviceName then
            // upper-cases and sanitizes it.
            if (itemEdtActivatePin != null && itemEdtActivatePin.hasFocus()) {

                Utils.logError(getApplicationContext(), " - SplashActivity: scan su PIN = " + barcodeData);
                itemEdtActivatePin.setText(barcodeData);

                clearEdtRmFocus(itemEdtActivatePin);

                if (commitPinAndDeviceName()) {
                    doPinRequest(editTextPin, "", edtDispositivo);
                } else {
                    itemEdtNomeDispositivo.requestFocus();
                    showMessagesDialogPopup(res.getString(R.string.str_nome_dispositivo), R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);
                }
                return;
            }

            // A scan into the name field sends as soon as validation passes; a failed validation
            // moves focus to the name field and shows the device-name warning.
            if (itemEdtNomeDispositivo != null && itemEdtNomeDispositivo.hasFocus()) {

                Utils.logError(getApplicationContext(), " - SplashActivity: scan su NOME DISPOSITIVO = " + barcodeData);
                itemEdtNomeDispositivo.setText(barcodeData);

                clearEdtRmFocus(itemEdtNomeDispositivo);

                if (commitPinAndDeviceName()) {
                    doPinRequest(editTextPin, "", edtDispositivo);
                } else {
                    itemEdtNomeDispositivo.requestFocus();
                    showMessagesDialogPopup(res.getString(R.string.str_nome_dispositivo), R.color.colorWarning, false, null, res.getString(R.string.ok), null, null);
                }
            }
        });
    }


    /**
     * Both fields are required after trimming, and each empty one gets an error text. Focus goes
     * to the first empty field, PIN before name, so with both empty both are marked and the PIN is
     * focused.
     */
    private boolean validateForm() {
        boolean valid = true;

        String pin = (itemEdtActivatePin.getText() != null) ? itemEdtActivatePin.getText().toString().trim() : "";
        String nomeDispositivo = (itemEdtNomeDispositivo.getText() != null) ? itemEdtNomeDispositivo.getText().toString().trim() : "";

        if (pin.isEmpty()) {
            itemEdtActivatePin.setError(getString(R.string.str_pin_obbligatorio));
            itemEdtActivatePin.requestFocus();
            valid = false;
        }
        if (nomeDispositivo.isEmpty()) {
            itemEdtNomeDispositivo.setError(getString(R.string.str_nome_dispositivo_obbligatorio));
            if (valid) itemEdtNomeDispositivo.requestFocus();
            valid = false;
        }
        return valid;
    }


    @Override
    protected void permissionsOK(int requestCode) {
        DLog.i(TAG, "permissionsOK");
        performChecks();
    }

    @Override
    protected void permissionsKO(int requestCode) {
        DLog.i(TAG, "permissionsKO");
        // Only a refused phone permission shows an error dialog; any other request code is ignored
        // here.
        switch (requestCode) {
            case PermissionsManager.PHONE_PERMISSIONS_REQUEST:
                showErrorDialog(R.string.error_phone_permission, requestCode, true);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The spinner and the current dialog are closed so no window stays attached to the ended
        // activity.
        hideProgressDialog();
        dismissDialogIfNeeded();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The same cleanup runs on pause; onResume may open the PIN popup again.
        hideProgressDialog();
        dismissDialogIfNeeded();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Shows the PIN popup at most once after onChecksOK. pinDialogPending is cleared on the
        // first resume where no PIN popup is showing, and the popup appears only if
        // shouldShowPinDialog is still set and no PIN is saved.
        if (pinDialogPending &&
                (dialogActivatePIN == null || !dialogActivatePIN.isShowing())) {

            pinDialogPending = false;

            if (shouldShowPinDialog && !isPinAlreadyRegistered()) {
                shouldShowPinDialog = false;

                if (!isFinishing() && !isDestroyed() && getWindow() != null) showAlertPopupPIN();
                else
                    Utils.logError(getApplicationContext(), " - SplashActivity: onResume -> skip showAlertPopupPIN perché Activity sta chiudendo");
            }
        }
    }


    // utility per capire se il PIN è già stato registrato
    private boolean isPinAlreadyRegistered() {
        // A non-empty PIN saved by handleSuccessfulResponse counts as registered; the server is
        // not asked again.
        SharedPreferences pref = getSharedPreferences("PrefPin", MODE_PRIVATE);
        String pin = pref.getString(SHARED_PIN, "");
        return pin != null && !pin.isEmpty();
    }
}
