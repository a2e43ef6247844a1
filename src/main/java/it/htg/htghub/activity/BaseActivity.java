/*
 * Base class for the app's screens. It builds the shared settings menu and routes its items.
 * Logout and configuration change go through a PIN dialog, and a confirmed logout sends two Volley
 * requests, each retried once against the second server address. Most message and progress dialogs
 * share the dialog field. The Honeywell reader is created asynchronously in onCreate, configured
 * and claimed in onResume, released in onPause and closed in onDestroy, while
 * Constants.barcodeReader always points at the reader of the resumed activity. Alarm players live
 * only between onResume and onPause, and a local broadcast receiver forwards image notifications
 * to the subclass hook onImageReceived.
 */
package it.htg.htghub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import it.htg.htghub.Constants;
import it.htg.htghub.R;
import it.htg.htghub.interfaces.NetworkObserver;
import it.htg.htghub.manager.BordereauManager;
import it.htg.htghub.manager.FtpSessionBuffer;
import it.htg.htghub.manager.NetworkManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.request.InsMatRequest;
import it.htg.htghub.request.PinLogoutRequest;
import it.htg.htghub.utils.BeepUtil;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply onImageReceived. The network callbacks below only swap the network menu icon,
 * and the trigger and failure callbacks drive the Honeywell reader owned by this activity.
 */
public abstract class BaseActivity extends PermissionActivity implements NetworkObserver, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * These menu item fields stay null until onCreateOptionsMenu runs, so every method that
     * touches them checks for null first.
     */
    protected MenuItem settingsApp = null;
    protected MenuItem settingsFtp = null;
    protected MenuItem settingsLog = null;
    private MenuItem settingsNetwork = null;
    protected MenuItem settingsLogout = null;
    /**
     * Public so other code can read it; updateImageCheckMenuVisibility and startChkImage toggle it
     * as the file count changes.
     */
    public MenuItem settingsCheckImage = null;
    protected MenuItem settingsChangeCfg = null;
    /**
     * Shared slot for whichever AlertDialog was shown last: a progress dialog, a message popup,
     * the files alert or one set through setDialog. hideProgressDialog dismisses whatever is in
     * it, not only progress dialogs.
     */
    protected AlertDialog dialog = null;

    /**
     * updateTextOrHide hides any view whose value contains this marker.
     */
    static final String MASK_PATTERN = "---";
    /**
     * Defaults to false; while false, onCreateOptionsMenu hides the network status item.
     */
    private boolean bMenuEnab;
    private BordereauReceiver receiver;
    private Resources res;

    /**
     * Created lazily in onResume by initPlayer and released and nulled in onPause, so they exist
     * only while the activity is in the foreground; playAlarm tolerates null.
     */
    private MediaPlayer mediaPlayer, mediaPlayerOk, mediaPlayerErr;
    /**
     * Filled once in onCreate; onResume builds the ringtone and vibrator only when it is non-null.
     */
    private Uri notificationSoundUri;
    private Ringtone ringtone;
    private Vibrator vibrator;

    private TextView risp_message_server;

    /**
     * Views of the most recently inflated PIN dialog; setupPinDialogLayout reassigns them on every
     * opening, and the listeners read these fields rather than local copies.
     */
    private EditText itemEdtActivatePin, itemEdtNomeDispositivo;
    private Button confirmBtnActivatePin, backButtonActivatePin;
    private LayoutInflater inflater;

    private String useAction = "";
    /**
     * Last PIN text read from the field. validate overwrites it with the trimmed text on every
     * change, and logout and changeConfiguration compare it with the stored PIN.
     */
    private String editTextPin = "";

    //PIN
    private AlertDialog.Builder builderActivatePIN;
    /**
     * A new PIN dialog is built on each opening; dismissDialogIfNeeded and onDestroy null this
     * reference.
     */
    private AlertDialog dialogActivatePIN = null;
    private AlertDialog dialogActivateMail = null;

    /**
     * Custom progress dialog, separate from the dialog field; it is created once and only
     * showCustomProgressDialog and dismissCustomProgressDialog manage it.
     */
    private Dialog progressDialog;

    /**
     * Set elsewhere when a message must wait for the window; onResume hands it to
     * tryShowPendingDialog, which shows it in the popup that finishes the activity on OK.
     */
    protected String pendingDialogMessage = null;

    /**
     * Set after the PIN dialog is shown and cleared by its dismiss listener and in onDestroy; it
     * stops a second PIN dialog from stacking on one already visible.
     */
    private boolean isDialogShowing = false;

    /**
     * Assigned only in the asynchronous creation callback, so it is null until that callback runs;
     * onDestroy closes it only when set.
     */
    private AidcManager manager;

    // This activity's reader, made by its own manager; Constants.barcodeReader points at the
    // reader of the activity in front.
    private BarcodeReader barcodeReader;

    /**
     * Compared with the trimmed text typed into the password popup before SettingsActivity is
     * opened.
     */
    private static final String SETTINGS_PSW = "<SETTINGS_PASSWORD>";

    /**
     * Keys inside the private "PrefPin" preferences file. isPinValid reads SHARED_PIN, and
     * restartApp removes or rewrites the others.
     */
    private String SHARED_PIN = "mysharedpin",
        SHARED_IMEI = "mysharedimei",
        SHARED_CFG_PIN = "mysharedcfgpin",
        SHARED_LASTACCESS = "mysharedlastAccess",
        SHARED_PIN_AUTHORIZED = "mysharedauthorizedpin";

    /**
     * AidcManager.create answers through a callback. If that callback arrives after onResume, the
     * reader exists but gets no listeners, properties or claim until the next onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create the AidcManager providing a Context and a
        // CreatedCallback implementation.
        AidcManager.create(this, new AidcManager.CreatedCallback() {

            @Override
            public void onCreated(final AidcManager aidcManager) {
                // save the manager reference so we can use it in the activity
                manager = aidcManager;
                // create the barcode reader
                Constants.barcodeReader = barcodeReader = manager.createBarcodeReader();
            }
        });

        // The observer gives onNetworkEnabled and onNetworkDisabled; onDestroy unregisters it with
        // the same instance.
        NetworkManager.getInstance(getApplicationContext()).registerNetworkObserver(this);

        receiver = new BordereauReceiver();

        res = getResources();

        // The default notification sound URI; RingtoneManager returns it as a content URI.
        notificationSoundUri = RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
        // Receiver notified when an image is available
        IntentFilter filter = new IntentFilter();
        // This action string must match the one BordereauReceiver tests for. Only broadcasts sent
        // through LocalBroadcastManager in this process reach the receiver, which onDestroy
        // unregisters.
        filter.addAction("ActionImageAvailable");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);

    }

    /**
     * str is the resource text for logout or for configuration change, and it decides what
     * confirming the PIN does. The layout must exist before the logic step, because that step
     * reads the view fields it fills.
     */
    private void showAlertPopupPIN(String str) {
        // Vérifica se l'attività è ancora valida (non in fase di chiusura o distrutta)
        if (isFinishing() || isDestroyed()) {
            Log.e(TAG, "? Cannot show dialog, activity is finishing or destroyed");
            return;
        }
        View v = setupPinDialogLayout();
        setupPinDialogLogic(v, str);
        // Show the dialog
        showPinDialogSafely();
    }
    /**
     * Each call builds a new non-cancelable builder and inflates a new layout, replacing the view
     * fields. The back button is forced visible and the device-name field hidden, because this
     * dialog only asks for a PIN.
     */
    private View setupPinDialogLayout() {
        builderActivatePIN = new AlertDialog.Builder(this)
            .setTitle(R.string.attention).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);

        View view = getLayoutInflater().inflate(R.layout.popup_activate_pin, null);
        builderActivatePIN.setView(view);

        risp_message_server = view.findViewById(R.id.messageQuery);
        itemEdtActivatePin = view.findViewById(R.id.itemEdtActivatePin);
        itemEdtNomeDispositivo = view.findViewById(R.id.itemEdtNomeDispositivo);
        confirmBtnActivatePin = view.findViewById(R.id.confirmBtnActivatePin);
        backButtonActivatePin = view.findViewById(R.id.backButtonActivatePin);

        backButtonActivatePin.setVisibility(View.VISIBLE);
        itemEdtNomeDispositivo.setVisibility(View.GONE);

        return view;
    }
    /**
     * handleIntent runs before the dialog is created, so a PIN carried as a query parameter of a
     * VIEW intent pre-fills the field. The listeners are attached afterwards to the freshly
     * created dialog.
     */
    private void setupPinDialogLogic(View view, String stringToCheck) {
        Button btnBarcode = view.findViewById(R.id.btnBarcode);
        Button testB = view.findViewById(R.id.demoButtonActivatePin);

        // getIntent is the intent that started this activity, so the same PIN pre-fills the field
        // on every opening while that intent is unchanged.
        handleIntent(getIntent());

        // Creating the dialog
        dialogActivatePIN = builderActivatePIN.create();

        setupOnShowListener(getPinTextWatcher(), stringToCheck);
        setupClickListeners(btnBarcode, stringToCheck);
    }
    /**
     * Focus, the text watcher and the editor action listener are attached only once the dialog is
     * shown, so they bind to the views of the current layout.
     */
    private void setupOnShowListener(TextWatcher textWatcher, String callerAction) {
        dialogActivatePIN.setOnShowListener(dialog -> {

            itemEdtActivatePin.setFocusableInTouchMode(true);
            itemEdtActivatePin.requestFocus(); // Set focus

            itemEdtActivatePin.addTextChangedListener(textWatcher);

            itemEdtActivatePin.setOnEditorActionListener((v, actionId, event) -> {
                // The Done key upper-cases and trims the PIN and writes it back; other editor
                // actions leave the text as typed.
                if (itemEdtActivatePin.getText().length() > 0) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Save current text in local variable
                        editTextPin = itemEdtActivatePin.getText().toString().trim().toUpperCase();
                        // Update input field with current text
                        itemEdtActivatePin.setText(editTextPin);
                        // Clear focus
                        clearEdtRmFocus(itemEdtActivatePin);
                    }
                }

                // This check runs for every editor action, not only Done, so any IME action on a
                // non-empty field runs the chosen action.
                if( validate()){
                    // Esegui l'azione basata sulla stringa controllata
                    executePinAction(callerAction);
                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            });
        });
    }
    /**
     * The QR button and the confirm button lead to the same action string; the back button works
     * in two steps, clearing a non-empty field first and closing the dialog only when the field is
     * already empty.
     */
    private void setupClickListeners(Button btnBarcode, String callerAction) {
        // Listener for btnBarcode to read PIN from QR Code
        btnBarcode.setOnClickListener(request -> {
            // Start the barcode scanning functionality
            startBarcodeScan(callerAction);
                                        });
        // Listener for the confirm button
        confirmBtnActivatePin.setOnClickListener(v -> {
            // No validate call here: the text watcher keeps this button disabled while the trimmed
            // field is empty.
            executePinAction(callerAction);// Esegui l'azione basata sulla stringa controllata
                                        });
        // Listener for the back button
        backButtonActivatePin.setOnClickListener(v -> {
            Utils.logError(getApplicationContext(), " - BaseActivity: metodo onClick dialog PIN, premuto il Pulsante: " + backButtonActivatePin.getText() + " - PIN");
            if (!TextUtils.isEmpty(itemEdtActivatePin.getText().toString().trim())) {
                // Solo se il testo non è vuoto, lo svuota
                itemEdtActivatePin.setText("");
                itemEdtActivatePin.requestFocus();   // Focus on EditText
            } else {
                // Se il testo è vuoto, chiudi il dialog
                dialogActivatePIN.dismiss();
            }
        });
    }
    /**
     * Showing is skipped when the activity is ending or a PIN dialog is already up.
     * BadTokenException, thrown when the window token is no longer valid, is logged instead of
     * crashing. The dismiss listener is attached after show and resets the flag however the dialog
     * closes.
     */
    private void showPinDialogSafely() {
        if (!isFinishing() && !isDestroyed() && !isDialogShowing) {
            try {
                dialogActivatePIN.show();
                isDialogShowing = true;
                dialogActivatePIN.setOnDismissListener(dialog -> {
                    isDialogShowing = false; // Resetta il flag quando il dialog viene chiuso
                });
            } catch (WindowManager.BadTokenException e) {
                Utils.logError(getApplicationContext(), " - BaseActivity: ? Errore durante il dialog.show(): " + e.getMessage());
            }
        }
    }
    /**
     * Launches the ML Kit code scanner restricted to QR codes, with auto-zoom. A result fills the
     * PIN only while the PIN field holds focus; otherwise the scanned value is dropped.
     */
    private void startBarcodeScan(String callerAction) {
        GmsBarcodeScannerOptions.Builder optionsBuilder = new GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE);
        Context context = getApplicationContext(); // Crea un GmsBarcodeScanner client
        GmsBarcodeScanner scanner = GmsBarcodeScanning.getClient(context, optionsBuilder.enableAutoZoom().build());
        scanner.startScan() // Avvia la scansione
            .addOnSuccessListener(barcode -> {
                String value = barcode.getDisplayValue(); // Check if QR code is valid
                // Null or empty display values are ignored, so a failed decode leaves the field
                // unchanged.
                if (value != null && !value.isEmpty()) {
                    // Ensure the EditText is referenced if it's not already
                    if (itemEdtActivatePin == null) {
                        itemEdtActivatePin = findViewById(R.id.itemEdtActivatePin);
                    }
                    if ( itemEdtActivatePin != null && itemEdtActivatePin.hasFocus()) {
                        // A 39-character QR payload is cut down to its PIN part here before it
                        // reaches the field and editTextPin.
                        value = sanitizePin(value);
                        itemEdtActivatePin.setText(value); // Set the new text
                        editTextPin = itemEdtActivatePin.getText().toString().trim();
                        clearEdtRmFocus(itemEdtActivatePin); // Clear focus before validation

                        // Same branching as executePinAction, but it runs only after validate
                        // confirms a non-empty PIN.
                        if (validate()) {
                            // If validation passes, trigger the logic based on the pending action
                            if (callerAction.equalsIgnoreCase(res.getString(R.string.str_logout))) {
                                logout();
                            } else if (callerAction.equalsIgnoreCase(res.getString(R.string.str_cambio_config))) {
                                changeConfiguration();
                            }
                        }
                    }
                }
            }).addOnFailureListener(e -> e.getMessage());
    }
    /**
     * In onTextChanged, i1 counts the characters replaced and i2 the characters inserted. The
     * button is enabled exactly when the trimmed text is non-empty, and it is made visible on a
     * net deletion: removing one character gives i1=1, i2=0.
     */
    private TextWatcher getPinTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                confirmBtnActivatePin.setEnabled(validate());
                if (i1 > i2) {
                    confirmBtnActivatePin.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {}
        };
    }
    /**
     * Matches the action text case-insensitively against the two resource strings; any other text
     * does nothing.
     */
    private void executePinAction(String callerAction) {
        if (callerAction.equalsIgnoreCase(res.getString(R.string.str_logout))) {
            logout();
        } else if (callerAction.equalsIgnoreCase(res.getString(R.string.str_cambio_config))) {
            changeConfiguration();
        }
    }
    /**
     * The typed PIN is checked only against the locally stored one. A match starts the server
     * request chain, which on success ends in restartApp; a mismatch shows a toast and closes the
     * PIN dialog.
     */
    private void logout() {
        Utils.logError(getApplicationContext()," - BaseActivity: metodo onClick in startChkLogout premuto il Pulsante OK, sulla richiesta di LOGOUT");
        if (isPinValid(sanitizePin(editTextPin))) {
            // The value sent to the server is the str_sse_logout resource text, not the typed PIN.
            doInsMatRequest(res.getString(R.string.str_sse_logout));
        } else {
            Utils.showCustomToast(this, getString(R.string.settings_pin_error_psw), res.getColor(R.color.colorWarning));
            dismissDialogIfNeeded();
        }
    }

    /**
     * Returns null for null. Example: a 39-character value keeps its last 17 characters, while 38-
     * or 40-character values pass through unchanged.
     */
    public String sanitizePin( String value ) {
        // A 39-character value keeps only the part after the first 22 characters
        if(value == null)
            return value;
        if (value.length() == 39) {
            value = value.substring(22);  // Remove the first 22 characters
        }
        return value;
    }


    /**
     * The stored PIN is read from SHARED_PIN in "PrefPin" with an empty default. The match is
     * exact and case-sensitive, so a PIN upper-cased by the Done key must match the stored case. A
     * null argument never matches.
     */
    private boolean isPinValid(String enteredPin) {
        SharedPreferences sharedPref = getSharedPreferences("PrefPin", MODE_PRIVATE);
        String storedPin = sharedPref.getString(SHARED_PIN, "");
        return storedPin.equals(enteredPin);
    }

    /**
     * Resets the PIN dialog to input mode: back hidden, confirm shown, and the server message
     * label emptied, repainted light and hidden.
     */
    private void clear_risp_m_s(TextView messageQuery) {
        backButtonActivatePin.setVisibility(View.GONE);
        confirmBtnActivatePin.setVisibility(View.VISIBLE);
        messageQuery.setText("");
        messageQuery.setBackgroundColor(res.getColor(R.color.cardview_light_background));
        messageQuery.setVisibility(View.GONE);
    }

    /**
     * Resets only the label, for layouts without the PIN buttons.
     */
    public void clear_risp_m_s_P(TextView messageQuery) {
        messageQuery.setText("");
        messageQuery.setBackgroundColor(res.getColor(R.color.cardview_light_background));
        messageQuery.setVisibility(View.GONE);
    }

    /**
     * coloreResId is a color resource id, resolved through resources. The field is recoloured,
     * emptied and refocused so the user can type again.
     */
    public void error_camp(int coloreResId, EditText editText) {
        editText.setTextColor(res.getColor(coloreResId));
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        if (!manufacturer.contains("urovo") && !model.contains("ct45")) {
            editText.setText("");
        }
        editText.setText("");
        editText.requestFocus();
    }

    /**
     * Has a side effect: editTextPin is overwritten with the trimmed field text, so the watcher
     * keeps it in step with every edit. It needs itemEdtActivatePin to be inflated.
     */
    private boolean validate() {
        editTextPin = itemEdtActivatePin.getText().toString().trim();
        return !TextUtils.isEmpty(editTextPin);
    }

    /**
     * Acts only on ACTION_VIEW intents that carry a data URI, reading the query parameter named by
     * str_pin. A missing parameter shows a toast. When the parameter is present, the PIN field
     * must already be inflated.
     */
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                String campoBarcode = data.getQueryParameter(res.getString(R.string.str_pin));
                if(campoBarcode != null ) {
                    itemEdtActivatePin.setText(campoBarcode);
                }else {
                    Utils.showCustomToast(this, res.getString(R.string.str_qr_code_not_found), res.getColor(R.color.colorWarning));
                }
            }
        }
    }

    /**
     * color is a color resource id; the label is shown with white text on that background.
     */
    public void informazione(String msg, int color, TextView label) {
        label.setVisibility(View.VISIBLE);
        label.setBackgroundColor(res.getColor(color));
        label.setTextColor(Color.WHITE);
        label.setText(msg);
    }

    /**
     * Item references are refreshed on every menu inflation. The network icon reflects the status
     * at inflation time and is later swapped by the network callbacks. The image item is visible
     * only while at least one file waits in the "files" or "image" folders.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DLog.d(TAG, "onCreateOptionsMenu");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);

        settingsFtp = menu.findItem(R.id.settingsFtp);
        settingsLog = menu.findItem(R.id.settingsLog);
        settingsNetwork = menu.findItem(R.id.settingsNetwork);
        if(bMenuEnab == false ){
            settingsNetwork.setVisible(false);
        }
        // Update icon based on network status
        if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
            settingsNetwork.setIcon(R.drawable.ic_action_network_cell_green);
        } else {
            settingsNetwork.setIcon(R.drawable.ic_action_network_cell_red);
        }

        settingsApp = menu.findItem(R.id.settingsApp);
        settingsCheckImage = menu.findItem(R.id.settingsCheckImage);
        settingsCheckImage.setVisible(numeroFotoNelDispositivo() > 0);
        settingsLogout = menu.findItem(R.id.settingsLogout);

        settingsChangeCfg = menu.findItem(R.id.settingsCfgChange);

        return true;
    }


    /**
     * Every branch falls through to super, whose result is returned even for items handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // The PIN dialog is opened only while the activity is alive, because a dialog on a
            // finishing window would throw.
            case R.id.settingsCfgChange:
                // handle
                if (!isFinishing() && !isDestroyed()) {
                    showAlertPopupPIN(res.getString(R.string.str_cambio_config));
                }
                break;

            case R.id.settingsApp:
                startSettingsApp();
            break;

            case R.id.settingsLogout:
                // handle
                if (!isFinishing() && !isDestroyed()) {
                    showAlertPopupPIN(res.getString(R.string.str_logout));
                }
                break;

            case R.id.settingsCheckImage:
                startChkImage();
            break;

            case R.id.settingsFtp:
                startSettingsFtp();
            break;

            case R.id.settingsLog:
                startSettingsLog();
            break;

            // In airplane mode the airplane settings screen opens, since network settings would
            // not help while every radio is off.
            case R.id.settingsNetwork:
                if (NetworkManager.getInstance(getApplicationContext()).isAirplaneModeOn()) {
                    Utils.startAirplaneSettings(this);
                } else {
                    Utils.startNetworkSettings(this);
                }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Metodo per il cambio di configurazione eseguito
    private void changeConfiguration() {
        if (isPinValid(sanitizePin(editTextPin))) {
            // disconnect the network manager and destroy NetworkManager properly
            NetworkManager.getInstance(getApplicationContext()).destroy();
            super.onBackPressed();
            restartApp( res.getString(R.string.menu_changecfg) );
        } else {
            Utils.showCustomToast(this, getString(R.string.settings_pin_error_psw), res.getColor(R.color.colorWarning));
            dismissDialogIfNeeded();
        }
    }

    /**
     * caller is compared exactly with the menu_logout and menu_changecfg texts. Logout removes the
     * PIN, the configuration PIN and the last-access key; configuration change resets the
     * configuration PIN to str_0. Every call clears the authorized flag, including one with any
     * other caller text.
     */
    public void restartApp(String caller) {
        // Resetta le preferenze in base al tipo di azione richiesta
        SharedPreferences settings = this.getSharedPreferences("PrefPin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String logout = res.getString(R.string.menu_logout);
        String changecfg = res.getString(R.string.menu_changecfg);

        if (caller.equals(logout)) {
            Utils.logError(getApplicationContext()," - BaseActivity: restartApp -> Logout eseguito");
            editor.remove(SHARED_PIN);
            editor.remove(SHARED_CFG_PIN);
            editor.remove(SHARED_LASTACCESS);
        } else if (caller.equals(changecfg)) {
            String matricola = Utils.getDeviceId(getApplicationContext());
            Utils.logError(getApplicationContext()," - BaseActivity: restartApp -> Cambio configurazione, configurazione resettata per matricola "+matricola+", configurazione = " + 0);
            editor.putString(SHARED_CFG_PIN, res.getString(R.string.str_0));
        }
        // Rimuovi le credenziali comuni
        editor.putBoolean(SHARED_PIN_AUTHORIZED, false);

        // Applica tutte le modifiche
        editor.apply();

        // Riavvia l'activity con un intent aggiornato
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task and makes
        // SplashActivity the new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Online with pending files, a warning popup shows the count. Online with none, the menu item
     * is hidden. Offline, a popup with the offline text shows the count, even when it is zero.
     * Each numeroFotoNelDispositivo call lists both folders again.
     */
    private void startChkImage() {

        if (NetworkManager.getInstance(getApplicationContext()).isOnline()) {
            Utils.logError(getApplicationContext(), " - BaseActivity: metodo onOptionsItemSelected case: settingsCheckImage premuto l'icona immagine trasmissione dati e foto da effettuare - copertura rete: " + NetworkManager.getInstance(getApplicationContext()).isOnline() + " - messaggio: " + (String.format(getString(R.string.str_sendWSImageOnLine), numeroFotoNelDispositivo())));

            if (numeroFotoNelDispositivo() > 0) {
                showMessagesDialogPopup(
                    (String.format(getString(R.string.str_sendWSImageOnLine), numeroFotoNelDispositivo())),
                    R.color.colorWarning,
                    false,
                    null,
                    res.getString(R.string.ok),
                    null,
                    null);
            } else {
                if (settingsCheckImage != null) settingsCheckImage.setVisible(false);
            }
        } else {
            Utils.logError(getApplicationContext(), " - BaseActivity: metodo onOptionsItemSelected case: settingsCheckImage premuto l'icona immagine trasmissione dati e foto da effettuare - copertura rete: " + NetworkManager.getInstance(getApplicationContext()).isOnline() + " - messaggio: " + (String.format(getString(R.string.str_sendWSImageOffLine), numeroFotoNelDispositivo())));
            showMessagesDialogPopup(
                (String.format(getString(R.string.str_sendWSImageOffLine), numeroFotoNelDispositivo())),
                R.color.colorAccent,
                false,
                null,
                res.getString(R.string.ok),
                null,
                null);
        }
    }

    /**
     * The first attempt goes to getWs. On error, the same request is rebuilt for getWs2 and
     * queued, and only a failure there reaches showSettingsErrorDialog. One progress dialog stays
     * up across both attempts until a response or the error dialog hides it.
     */
    private void doInsMatRequest(String pin_inserted) {
        // build the Request
        InsMatRequest request =
            InsMatRequest.buildRequest(
                this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                pin_inserted,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            doInsMatResponse(response);
                        } catch (JSONException e) {
                            showMessagesDialogPopup(res.getString(R.string.str_doInsMatResponse_cmd) + res.getString(R.string.str_query_inserimento_matricola) + res.getString(R.string.str_errori_dati_recevuti) + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        /* Retry with the other address */
                        InsMatRequest request =
                            InsMatRequest.buildRequest(
                                getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                pin_inserted,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            doInsMatResponse(response);
                                        } catch (JSONException e) {
                                            showMessagesDialogPopup(res.getString(R.string.str_doInsMatResponse_cmd) + res.getString(R.string.str_query_inserimento_matricola) + res.getString(R.string.str_errori_dati_recevuti) + e.getMessage());
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doInsMatRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                }
                            );
                        DLog.e(TAG, "doInsMatRequest onErrorResponse error " + error);
                        // DefaultRetryPolicy takes the initial timeout in ms, the retry count and
                        // the backoff multiplier, so each address is tried twice with the same
                        // timeout. getTimeoutsock must hold a decimal integer, or parseInt throws.
                        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()),1,1));
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                }
            );
        // Same policy as the fallback. The TAG passed when queueing labels these requests in the
        // queue.
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()),1,1));

        showStandardProgressDialog(getString(R.string.login_loading));
        // send the Request to the network
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);

    }

    /**
     * Each element of the response array is acted on separately. An element whose result matches
     * str_no shows its server message in a dialog that finishes the activity. Any other element
     * starts doPinLogoutRequest, so two such elements start two logout requests. A missing key
     * throws JSONException, which the response listener shows in a dialog.
     */
    private void doInsMatResponse(String response) throws JSONException {
        // The progress dialog is hidden before parsing, so it disappears even when the body is
        // malformed. A non-JSON body or a missing key throws JSONException to the caller.
        hideProgressDialog();
        JSONObject jObject = new JSONObject(response);
        JSONArray muliArr = jObject.getJSONArray(res.getString(R.string.str_L_1));

        for (int i = 0; i < muliArr.length(); i++) {
            // take an object putting a i cycle
            JSONObject jSubObject = muliArr.getJSONObject(i);

            if (jSubObject.getString(res.getString(R.string.str_risultato)).equalsIgnoreCase(res.getString(R.string.str_no))) {
                // CALL ERROR
                showMessagesDialogPopupSplash(jSubObject.getString(res.getString(R.string.str_messaggio)));
            } else {
                // OK CALL
                doPinLogoutRequest();
            }
        }
    }

    /**
     * Any non-null object is turned into a string with toString; only null yields the default.
     */
    public String getValueOrDefault(Object value, String defaultValue) {
        return (value != null) ? value.toString() : defaultValue;
    }

    /**
     * Used for server refusals: a non-cancelable dialog whose only exit button dismisses it and
     * finishes the activity, returning to the previous screen.
     */
    private void showMessagesDialogPopupSplash(String message) {
        Dialog dialogAuthorizedMailConfirm = new Dialog(this);

        dialogAuthorizedMailConfirm.setContentView(R.layout.popup_success_mail);
        dialogAuthorizedMailConfirm.setCancelable(false);
        dialogAuthorizedMailConfirm.setTitle(R.string.ok);

        TextView itemSuccessMessageMail = dialogAuthorizedMailConfirm.findViewById(R.id.itemSuccessMessageMail);
        Button btnExit = dialogAuthorizedMailConfirm.findViewById(R.id.exitBtnActivateMailClient);

        itemSuccessMessageMail.setText(message);
        dialogAuthorizedMailConfirm.show();

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogAuthorizedMailConfirm != null && dialogAuthorizedMailConfirm.isShowing()) {
                    dialogAuthorizedMailConfirm.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * Same two-address pattern as doInsMatRequest: primary address, one rebuilt request to getWs2
     * on error, and the error dialog only after both fail. The progress dialog is shown again,
     * because doInsMatResponse hid it.
     */
    public void doPinLogoutRequest() {
        // costruisco la request
        PinLogoutRequest request =
            PinLogoutRequest.buildRequest(
                this,
                SettingsManager.getInstance(getApplicationContext()).getWs(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PinLogoutResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        /* Retry with the other address */
                        PinLogoutRequest request =
                            PinLogoutRequest.buildRequest(
                                getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        PinLogoutResponse(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doPinLogoutRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                }
                            );
                        DLog.e(TAG, "doPinLogoutRequest onErrorResponse error " + error);
                        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()),1,1));
                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
                    }
                }
            );
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()),1,1));
        // allestisco la dialog di loading
        showStandardProgressDialog(getString(R.string.login_loading));
        // spedisco la Request sulla Network
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Handling order: hide progress, treat null or empty as empty, reject bodies not starting with
     * "{", then parse. An element whose result equals str_si clears the settings table, tears down
     * the network, leaves this screen and restarts as a logout; any other element shows the server
     * message and the device id.
     */
    public void PinLogoutResponse(String response) {
        try {
            hideProgressDialog();
            // Handling empty JSON response
            if (TextUtils.isEmpty(response)) {
                handleEmptyResponse();
                return;
            }
            // Check if the response is a valid JSON
            if (!response.trim().startsWith("{")) {
                // Throwing here sends non-JSON bodies, such as server error pages, into the
                // JSONException branch that inspects the raw text.
                throw new JSONException(res.getString(R.string.str_resonse_jsonexception) + response);
            }
            // parsing the JSON response
            JSONObject jObject = new JSONObject(response);
            JSONArray muliArr = jObject.getJSONArray(res.getString(R.string.str_L_1));
            // Iterating through each object in the "L_1" array
            for (int i = 0; i < muliArr.length(); i++) {
                // take an object putting a i cycle
                JSONObject jSubObject = muliArr.getJSONObject(i);
                // A missing key throws JSONException, which is handled below with the response
                // text.
                if (jSubObject.getString(res.getString(R.string.str_risultato_server)).equalsIgnoreCase(res.getString(R.string.str_si))) {
                    // DELETE THE TABLE
                    SettingsManager.getInstance(getApplicationContext()).deleteTable();
                    // disconnect the network manager and destroy NetworkManager properly
                    NetworkManager.getInstance(getApplicationContext()).destroy();
                    // realize there was a proper logout.
                    super.onBackPressed();
                    restartApp( res.getString(R.string.menu_logout) );
                } else {
                    showMessagesDialogPopup(
                        String.format(
                            res.getString(R.string.str_logout_message),
                            jSubObject.getString(res.getString(R.string.str_messaggio_server)),
                            jSubObject.getString(res.getString(R.string.str_matricola))
                        ), R.color.colorAccent,
                        false,
                        null,
                        res.getString(R.string.ok),
                        null,
                        null);
                }
            }
        } catch (JSONException e) {
            // Handling JSON parsing error
            if ( response.contains(res.getString(R.string.str_error_connect)) ) {
                // A body that contains the str_error_connect marker means the server could not
                // reach its database; this dialog finishes the activity on OK.
                showMessagesDialogDbConnect(String.format((res.getString(R.string.avvioko_trasmission)), Utils.getCurrentTimestamp(), res.getString(R.string.str_query_configurazione_pin_logout_cliente), res.getString(R.string.str_htg)));
                Utils.logError(getApplicationContext(), " - BaseActivity: " + res.getString(R.string.str_doPinLogoutResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_logout_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_jsonexception) + e.getMessage());
            } else {
                // Any other parsing failure only shows a toast and writes a log entry, so the
                // activity stays open.
                Utils.showCustomToast(this, " - BaseActivity: " + res.getString(R.string.str_doPinLogoutResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_logout_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) +  res.getString(R.string.str_errori_dati_recevuti) + e.getMessage(), res.getColor(R.color.colorWarning));
                Utils.logError(getApplicationContext(), " - BaseActivity: " + res.getString(R.string.str_doPinLogoutResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_logout_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_jsonexception) + e.getMessage());
            }
        } catch (Exception e) {
            // Handling any other exception
            DLog.e("PinLogoutResponse", "Error: " + e.getMessage());
            // Unexpected exceptions are only logged; no dialog or toast is shown.
            Utils.logError(getApplicationContext(), " - BaseActivity: " + res.getString(R.string.str_doPinLogoutResponse_cmd) + res.getString(R.string.str_query_configurazione_pin_logout_cliente) + res.getString(R.string.str_db) + res.getString(R.string.str_htg) + res.getString(R.string.str_exception) + e.getMessage());
        }
    }

    /**
     * Called for a null or empty logout response; the popup names the logout query and has a
     * single OK button with no action.
     */
    private void handleEmptyResponse() {
        showMessagesDialogPopup(
            String.format(
                res.getString(R.string.str_empty_show),
                res.getString(R.string.str_query_configurazione_pin_logout_cliente)
            ), R.color.colorAccent,
            false,
            null,
            res.getString(R.string.ok),
            null,
            null
        );
    }

    /**
     * Counts regular files in the "files" and "image" folders; only a non-zero total opens the
     * confirmation, otherwise a toast says nothing is pending.
     */
    private void startSettingsFtp() {
        // Check for files in the "files" folder
        int filesCount = countFilesInFolder("files");
        // Check for files in the "image" folder
        int imageCount = countFilesInFolder("image");

        if (filesCount > 0 || imageCount > 0) {
            showFilesAlert(filesCount + imageCount);
        } else {
            Utils.showCustomToast(getApplicationContext(), res.getString(R.string.message_verifica_presenza_file), res.getColor(R.color.finestre_bg));
        }
    }

    /**
     * The alert is stored in the dialog field, so hideProgressDialog can close it. OK does nothing
     * but a toast when offline. Online, it enables logging, enqueues every pending file and sends
     * asynchronously, and the callback reports the sent count with a plural string.
     */
    private void showFilesAlert(int totalFiles) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setMessage(String.format(res.getString(R.string.numero_file_presenti), totalFiles));
        builder.setPositiveButton(R.string.ok, (di, which) -> {
            NetworkManager nm = NetworkManager.getInstance(getApplicationContext());
            if (nm.isOnline()) {
                Utils.logError(getApplicationContext(), " - BaseActivity: metodo startSettingsFtp ");
                BordereauManager.getInstance().setLog(true);
                // Scan input folders and enqueue any pending files
                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());
                // Flush + async send with onSent callback
                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "utente-showFilesAlert",
                    count -> {
                        Utils.showCustomToast(
                            this,
                            getResources().getQuantityString(
                                R.plurals.files_sent,
                                count,
                                count
                            ),
                            res.getColor(R.color.reclamation_bg)
                        );
                    }
                );

            } else {
                Utils.showCustomToast(getApplicationContext(), res.getString(R.string.message_reload_no_connect), res.getColor(R.color.colorAccent));
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    // Number of files in the "files" and "image" folders
    public int numeroFotoNelDispositivo() {
        return countFilesInFolder("files") + countFilesInFolder("image");
    }

    /**
     * Count files in the given folder name.
     */
    private int countFilesInFolder(String folderName) {
        File folder = Utils.getFilesFolder(this, folderName);
        if (folder != null && folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                int count = 0;
                for (File f : files) {
                    if (f.isFile()) {
                        count++;
                    }
                }
                return count;
            }
        }
        return 0;
    }

    /**
     * The count toast appears before the network check, so it shows even when offline. When
     * online, sending the logs through NetworkManager comes first, then the same enqueue-and-send
     * path as the files alert.
     */
    private void startSettingsLog() {
        Utils.logError(getApplicationContext(), " - BaseActivity: metodo onOptionsItemSelected premuto il Pulsante startSettingsLog() per invio log ");
        // Check for files in the "logs" folder
        int filesCount = countFilesInFolder("logs");
        if (filesCount > 0) {
            Utils.showCustomToast(getApplicationContext(), (String.format(res.getString(R.string.numero_file_presenti_log), filesCount)), res.getColor(R.color.reclamation_bg));
            NetworkManager nm = NetworkManager.getInstance(getApplicationContext());
            if (nm.isOnline()) {
                Utils.logError(getApplicationContext()," - BaseActivity: metodo startSettingsLog: trovati " + filesCount + " file log, avvio invio...");
                BordereauManager.getInstance().setLog(true);
                NetworkManager.getInstance(getApplicationContext()).triggerSendLogs();
                // Scan input folders and enqueue any pending files
                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());
                // Flush + async send with onSent callback
                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "utente-startSettingsLog",
                    count -> {
                        Utils.showCustomToast(
                            this,
                            getResources().getQuantityString(
                                R.plurals.files_sent,
                                count,
                                count
                            ),
                            res.getColor(R.color.finestre_bg)
                        );
                    }
                );
            } else {
                Utils.showCustomToast(getApplicationContext(), res.getString(R.string.message_reload_no_connect), res.getColor(R.color.colorAccent));
            }
        } else {
            Utils.logError(getApplicationContext()," - BaseActivity: premuto OK su voce di menu INVIA LOG, messaggio " + res.getString(R.string.message_verifica_presenza_file));
            Utils.showCustomToast(getApplicationContext(), res.getString(R.string.message_verifica_presenza_file), res.getColor(R.color.colorAccent));
        }
    }

    /**
     * 1-based substring of a given length. Example: Mid("ABCDEF", 2, 3) takes substring(1, 4) =
     * "BCD". An INDEX below 1 or a range past the end throws StringIndexOutOfBoundsException.
     */
    public static String Mid(String STRINGA, int INDEX, int LUNGHEZZA) {
        return STRINGA.substring(INDEX-1, LUNGHEZZA+INDEX-1);
    }

    /**
     * show settings configuration Error
     */
    public void showSettingsErrorDialog(VolleyError error) {
        hideProgressDialog();
        showErrorDialog(error, getString(R.string.login_network_error), getString(R.string.login_server_error));
    }
    /**
     * networkEnabled Handling
     */
    @Override
    public void onNetworkEnabled() {
        if (settingsNetwork != null) {
            settingsNetwork.setIcon(R.drawable.ic_action_network_cell_green);
        }
    }
    /**
     * no InternetAccess Handling
     */
    @Override
    public void onNetworkDisabled() {
        if (settingsNetwork != null) {
            settingsNetwork.setIcon(R.drawable.ic_action_network_cell_red);
        }
    }

    /**
     * SettingsActivity opens only from the password popup's success callback; a wrong password
     * keeps the popup open.
     */
    private void startSettingsApp() {
        showPasswordPopupDialog(getString(R.string.settings_message), getResources().getColor(R.color.finestre_bg), () -> {
            Utils.logError(getApplicationContext(), " - BaseActivity: metodo startSettingsApp() password corretta");
            Intent i = new Intent(BaseActivity.this, SettingsActivity.class);
            startActivity(i);
        });
    }

    /**
     * Gestisce le connessioni di rete anche in fase di azione sui Dialog
     * @param error il VolleyError
     * @param networkMessage Messaggio in caso di problema di rete
     * @param serverMessage Messaggio in caso di errore NON relativo alla rete
     */
    public void showErrorDialog(VolleyError error, String networkMessage, String serverMessage) {
        // The dialog is built and shown from the builder without being stored in the dialog field,
        // so hideProgressDialog never closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        // A network problem gets OK plus a button that opens the network settings. Any other error
        // gets a single neutral OK. serverMessage is the text used in that second case.
        if (NetworkManager.isNetworkProblem(error)) {
            // not connected
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Apre il menù di gestione del settaggi della rete del cellulare (WI-Fi ecc.)
                    Utils.startNetworkSettings(BaseActivity.this);
                }
            });
            builder.setMessage(networkMessage);
        } else {
            // connected
            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(serverMessage);
        }
        builder.create();
        builder.show();
    }

    /**
     * Hiding the progress dialog first matters: the new popup replaces the dialog field, and the
     * spinner would otherwise lose its only reference while staying on screen. Nothing is shown
     * once the activity is finishing or destroyed.
     */
    protected void showMessagesDialogPopup(String message) {
        // Hide any existing progress dialog
        hideProgressDialog();
        // Check if activity is still valid
        if (isFinishing() || isDestroyed()) {
            Log.e(TAG, "Cannot show dialog, activity is not valid.");
            Utils.logError(getApplicationContext(), " - BaseActivity: metodo showMessagesDialogPopup() isFinishing() || isDestroyed() ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setMessage(message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Unlike showMessagesDialogPopup, it does not hide the progress dialog first; the dialog field
     * then refers to this popup.
     */
    protected void showMessagesDialogPopupConfermal64OK(String message) {
        // Check if activity is still valid
        if (isFinishing() || isDestroyed()) {
            Log.e(TAG, "Cannot show dialog, activity is not valid.");
            Utils.logError(getApplicationContext(), " - BaseActivity: metodo showMessagesDialog() isFinishing() || isDestroyed() ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setMessage(message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * OK dismisses the popup and finishes the activity; tryShowPendingDialog uses it for deferred
     * messages.
     */
    protected void showMessagesDialogPopupClose(String message) {
        // Check if activity is still valid
        if (isFinishing() || isDestroyed()) {
            Log.e(TAG, "Cannot show dialog, activity is not valid.");
            Utils.logError(getApplicationContext(), " - BaseActivity: metodo showMessagesDialog() isFinishing() || isDestroyed() ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                BaseActivity.this.finish();    // chiudere l'activity
            }
        });
        builder.setMessage(message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * dialog
     */
    protected void showMessagesDialogPopup(String message, int backColor, boolean showCancelButton, String cancelButtonText, String actionButtonText,
                                           Runnable okAction, Runnable cancelAction) {
        // Hide the progress dialog if it's visible
        hideProgressDialog();
        // Check if activity is valid before showing the dialog
        if (isFinishing() || isDestroyed()) {
            Log.e(TAG, "Cannot show dialog, activity is not valid.");
            Utils.logError(getApplicationContext(), " - BaseActivity: showMessagesDialogPopup() activity non valida");
            return;
        }
        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.popup_anomalie, null);
        TextView info = dialogView.findViewById(R.id.info);
        Button annullaButton = dialogView.findViewById(R.id.annullaButton);
        // Use your dedicated button for the action
        Button actionButton = dialogView.findViewById(R.id.anomalieButton);
        // Set the provided message info
        info.setText(message);
        info.setBackgroundColor(ContextCompat.getColor(this, backColor));
        info.setTextColor(Color.WHITE);
        info.setTextSize(16);
        info.setPadding(24, 24, 24, 24);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Show or hide the cancel button based on the flag
        if (showCancelButton) {
            annullaButton.setVisibility(View.VISIBLE);
            annullaButton.setText(cancelButtonText);
            annullaButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (cancelAction != null) cancelAction.run();
            });
        } else {
            annullaButton.setVisibility(View.GONE);
        }
        // If an action button text is provided, show the action button
        if (actionButtonText != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(actionButtonText);
            actionButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (okAction != null) okAction.run();
            });
        } else {
            // If no text is provided, hide the action button
            actionButton.setVisibility(View.GONE);
        }

        // A transparent window background lets the rounded or custom background of the inflated
        // layout show instead of the default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // All actions must be clicked on the buttons
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * color is a packed color int, not a resource id. The toast uses a custom view and a long
     * duration.
     */
    public void showCustomToast(Context context, String message, int color) {
        // Chargement de la vue personnalisée du Toast
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_custom, null);
        // Configuration of the personalized text
        TextView textView = layout.findViewById(R.id.toast_message);
        textView.setText(message);
        // Configuration of the background color
        layout.setBackgroundColor(color);
        // Création du Toast
        Toast customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_LONG);
        customToast.setView(layout);
        // Affichage du Toast
        customToast.show();
    }

    /**
     * Has no finishing check, unlike the other popups. OK finishes the activity and does not call
     * dismiss itself; the dialog goes away with the window.
     */
    protected void showMessagesDialogDbConnect(String message) {
        // Hide the progress dialog if it's visible
        hideProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.this.finish();
            }
        });

        builder.setMessage(message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog is built only on the first call, so the message text is set once; later calls
     * with a different message just show the existing dialog again. The context must be a live
     * Activity, otherwise nothing is shown.
     */
    public void showCustomProgressDialog(Context context, String message) {
        // Verifica che il context sia un'Activity valida
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Le contexte fourni n'est pas une activite' ! Impossible d'afficher le dialog.");
            return; // Esci se non è un'Activity
        }
        Activity activity = (Activity) context;
        // Verifica se l'actività è ancora valida (non in fase di chiusura o distrutta)
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w(TAG, "Impossible d'afficher le dialog : l'activite est fermee ou detruite.");
            return; // Non procedere se l'activity non è valida
        }
        // If the dialog does not already exist, create a new one
        if (progressDialog == null) {
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflate the custom layout
            progressDialog.setContentView(R.layout.progress_custom);
            progressDialog.setCancelable(false); // Non chiudibile
            // Transparent Background
            progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
            );
            // Define personalized text
            TextView textView = progressDialog.findViewById(R.id.progress_message);
            textView.setText(message);
        }
        // Display the progress dialog if it is not yet displayed
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    /**
     * Only the custom progress dialog is affected; the dialog field is left alone.
     */
    public void dismissCustomProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Whatever the dialog field holds is dismissed first, including a message popup, and the field
     * is replaced by the new progress dialog. A null message falls back to login_loading.
     */
    public void showStandardProgressDialog(String message) {
        // Vérifier si l'activité est encore valide (non en cours de destruction)
        if (isFinishing() || isDestroyed()) {
            Log.w(TAG, "Impossibile visualizzare le ProgressDialog : l'attivita e chiusa o distruta.");
            return;
        }
        hideProgressDialog();
        // ProgressDialog extends AlertDialog, so it can be stored in dialog
        this.dialog = new ProgressDialog(this);
        // If no message is provided, use the default message
        if (message == null) {
            message = getString(R.string.login_loading);
        }
        this.dialog.setMessage(message);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing; a hidden dialog keeps its
     * reference.
     */
    public void hideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Dismisses like hideProgressDialog but keeps the reference, so getDialog still returns it.
     */
    public void safeDismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Lets subclasses store their own AlertDialog in the shared slot, so hideProgressDialog and
     * onDestroy also close it.
     */
    public void setDialog(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    /**
     * Teardown order: dialogs, the local receiver, the barcode listeners, the AidcManager, the
     * network observer, then super. Closing the manager also ends the reader it created, which is
     * why onResume repoints Constants.barcodeReader to each activity's own reader.
     */
    @Override
    protected void onDestroy() {
        // Hide progress dialog
        hideProgressDialog();

        // Release PIN dialog if necessary
        if (dialogActivatePIN != null && dialogActivatePIN.isShowing()) {
            dialogActivatePIN.dismiss();
            dialogActivatePIN = null;
            isDialogShowing = false;
        }
        // Unregister the receiver to prevent memory leaks
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);

        DLog.d(TAG, "onDestroy");
        // Clean the BarcodeReader
        if (Constants.barcodeReader != null) {
            // unregister barcode event listener
            Constants.barcodeReader.removeBarcodeListener(this);
            // unregister trigger state change listener
            Constants.barcodeReader.removeTriggerListener(this);
        }

        // Close AidcManager if it is not null
        if (manager != null) {
            manager.close();
        }
        // Unregister network event listener
        NetworkManager.getInstance(getApplicationContext()).unregisterNetworkObserver(this);
        super.onDestroy();


    }

    /**
     * The reference is cleared in finally even when dismiss throws, so the next showAlertPopupPIN
     * builds a new dialog. isDialogShowing is reset by the dismiss listener only.
     */
    public void dismissDialogIfNeeded() {
        try {
            if (dialogActivatePIN != null && dialogActivatePIN.isShowing()) {
                dialogActivatePIN.dismiss();  // Close dialog properly
            }
        } catch (Exception e) {
            Utils.logError(getApplicationContext(), " - BaseActivity: metodo dismissDialogIfNeeded() Errore chiusura dialog PIN: " + e.getMessage());
        } finally {
            dialogActivatePIN = null;  // Reset dialog reference to prevent memory leaks
        }
    }

    /**
     * Players are released and nulled so onResume's initPlayer recreates them. The reader claim is
     * released so another app or screen can claim the scanner, and onResume claims it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Nasconde eventuali dialog attivi
        hideProgressDialog();
        // Chiude il dialog se è aperto
        dismissDialogIfNeeded();
        releasePlayer(mediaPlayer);
        releasePlayer(mediaPlayerOk);
        releasePlayer(mediaPlayerErr);
        mediaPlayer = null;
        mediaPlayerOk = null;
        mediaPlayerErr = null;
        // release the barcode reader claim, so that it can be used in other apps
        if (Constants.barcodeReader != null) {
            Constants.barcodeReader.release();
        }
    }

    /**
     * Release failures are swallowed, so one player that is already in a bad state does not stop
     * the others being released.
     */
    private void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
        }
    }
    /**
     * Restituisce un valore trimmato oppure vuoto se null
     */
    public String safeTrim(String value) {
        return (value == null) ? "" : value.trim();
    }
    /**
     * Only an exactly empty string gets the str_empty_gate text; a whitespace-only value is
     * trimmed to "" and returned, and null throws on trim.
     */
    public String safeGateTrim(String ncolli) {
        return "".equals(ncolli) ? res.getString(R.string.str_empty_gate) : ncolli.trim();
    }
    /**
     * Null becomes "0", but an empty string stays empty.
     */
    public String safePesoTrim(String pes) {
        return pes == null ? "0" : pes.trim();
    }

    /**
     * Setup order is listeners, trigger mode, properties, players, ringtone and vibrator, any
     * pending dialog, and finally the claim, so the reader is fully configured before this
     * activity owns it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The reader of another activity may be closed with it: this one uses its own.
        Constants.barcodeReader = barcodeReader;
        // apply properties
        if (Constants.barcodeReader != null) {

            // register bar code event listener
            Constants.barcodeReader.addBarcodeListener(this);

            // set the trigger mode to auto control
            try {
                // If the property is unsupported, a toast is shown and the rest of the setup
                // continues with the reader's current trigger mode.
                Constants.barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText( this, res.getString(R.string.str_failed_apply_properties), Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            Constants.barcodeReader.addTriggerListener(this);

            // Properties are applied together in one call: Code 128, GS1-128, QR, Code 39, Data
            // Matrix, UPC-A, EAN-13, EAN-8 and Interleaved 2 of 5 are enabled, while Aztec,
            // Codabar and PDF417 are disabled.
            Map<String, Object> properties = new HashMap<String, Object>();
            // Set Symbologies On/Off
            properties.put("DEC_CODE128_ENABLED", true);
            properties.put("DEC_GS1_128_ENABLED", true);
            properties.put("DEC_QR_ENABLED", true);
            properties.put("DEC_CODE39_ENABLED", true);
            properties.put("DEC_DATAMATRIX_ENABLED", true);
            properties.put("DEC_UPCA_ENABLE", true);
            properties.put("DEC_EAN13_ENABLED", true);
            properties.put("DEC_EAN8_ENABLED", true);
            properties.put("DEC_AZTEC_ENABLED", false);
            properties.put("DEC_CODABAR_ENABLED", false);
            properties.put("DEC_I25_ENABLED", true);
            properties.put("DEC_PDF417_ENABLED", false);
            // Set Max Code 39 barcode length
            properties.put("DEC_CODE39_MAX_LENGTH", 30);
            // Turn on window decoding
            properties.put("DEC_WINDOW_MODE", true);
            // Enable bad read response
            properties.put("NTF_BAD_READ_ENABLED", true);
            // Transmit check digit for EAN 13 and EAN 8
            properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
            properties.put("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true);
            // Apply the properties
            Constants.barcodeReader.setProperties(properties);
        }

        // Controllo che le risorse non siano già attive prima di crearle
        mediaPlayer = initPlayer(mediaPlayer, R.raw.alert, res.getString(R.string.str_alarm_alert));
        mediaPlayerOk = initPlayer(mediaPlayerOk, R.raw.ok, res.getString(R.string.str_alarm_OK));
        mediaPlayerErr = initPlayer(mediaPlayerErr, R.raw.err, res.getString(R.string.str_alarm_err));

        // Without a notification URI the vibrator stays null, and playAlarm then skips vibration.
        if (notificationSoundUri != null) {
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationSoundUri);
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }

        // tryShowPendingDialog() → il metodo che contiene la logica per verificare se il dialog può essere mostrato.
        if (pendingDialogMessage != null) {
            tryShowPendingDialog();
        }

        // claim scanner
        if (Constants.barcodeReader != null) {
            try {
                Constants.barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, res.getString(R.string.str_non_disponibile), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Méthode utilitaire pour initialiser un MediaPlayer s'il est null
    private MediaPlayer initPlayer(MediaPlayer player, int resId, String label) {
        if (player == null) {
            player = MediaPlayer.create(this, resId);
            if (player != null) {
                player.setVolume(1.0f, 1.0f);
            } else {
                Utils.logError(this, " - BaseActivity: onResume() MediaPlayer " + label + " non creato");
            }
        }
        return player;
    }

    /**
     * A window token means the window is attached. The message is copied and cleared before
     * showing, so a later retry cannot show it twice. Without a token it retries every 500 ms on
     * the main looper until the window attaches, and it gives up silently once the activity is
     * finishing or destroyed.
     */
    private void tryShowPendingDialog() {

        Log.d(TAG, "handleFailureResponse() called; thread="
            + Thread.currentThread().getName()
            + " , isFinishing=" + isFinishing()
            + " , isDestroyed=" + isDestroyed()
            + " , time=" + System.currentTimeMillis());
        Log.d(TAG, "stack=" + Log.getStackTraceString(new Throwable()));
        if (pendingDialogMessage == null) return;
        if (!isFinishing() && !isDestroyed() &&
            getWindow() != null &&
            getWindow().getDecorView().getWindowToken() != null) {
            String message = pendingDialogMessage;
            pendingDialogMessage = null;
            showMessagesDialogPopupClose(message);
        } else if (!isFinishing() && !isDestroyed()) {
            // Window not ready yet: retry later
            new Handler(Looper.getMainLooper()).postDelayed(this::tryShowPendingDialog, 500);
        }
    }

    /*
     * BarcodeReader.TriggerListener
     */
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event){
        try {
            Constants.barcodeReader.aim(event.getState());
            Constants.barcodeReader.light(event.getState());
            Constants.barcodeReader.decode(event.getState());
        } catch (ScannerNotClaimedException e) {

            e.printStackTrace();
            Toast.makeText(this, res.getString(R.string.str_scanner_not_claim), Toast.LENGTH_SHORT).show();
        } catch (ScannerUnavailableException e) {

            e.printStackTrace();
            Toast.makeText(this, res.getString(R.string.str_non_disponibile), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {

                Toast.makeText(BaseActivity.this, res.getString(R.string.str_no_data), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Joue une alarme sonore si le MediaPlayer est disponible et enregistre un message dans les logs
    private void playAlarm(MediaPlayer player, String typeAlarme, String messageReceived) {
        try {
            // Déclenche la vibration si supportée
            if (vibrator != null) {
                vibrator.vibrate(500);
            }
            // Vérifie que l'instance du MediaPlayer est valide
            if (player != null) {
                Utils.logError(getApplicationContext(), " - BaseActivity: " + typeAlarme + " - " + messageReceived);
                // Redémarre la lecture si déjà en cours
                if (player.isPlaying()) {
                    player.seekTo(0);
                }
                player.start();
            }
        } catch (IllegalStateException e) {
            Utils.logError(getApplicationContext(), " - BaseActivity: errore playAlarm " + typeAlarme + " : " + e.getMessage());
        }
    }

    /**
     * Each public alarm picks one of the three players created in onResume; while paused the
     * players are null and only the vibration happens.
     */
    public void alarm(String message) {
        playAlarm(mediaPlayer, "alarm", message);
    }

    public void alarmOk(String message) {
        playAlarm(mediaPlayerOk, "alarmOk", message);
    }

    public void alarmErr(String message) {
        playAlarm(mediaPlayerErr, "alarmErr", message);
    }

    // Chiude la tastiera virtuale se aperta
    public void closeKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    // Apre la tastiera virtuale
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void beep() {
        BeepUtil.getInstance(this).beep();
    }

    // Rimuove il focus da un EditText se necessario
    protected void clearEdtRmFocus(EditText editText) {
        if (editText != null && editText.hasFocus()) {
            editText.clearFocus();
        }
    }
    /**
     * The separator comes from a system property whose key is a resource string, and it is
     * appended when the path lacks it. An existing file yields null. Otherwise a File object is
     * returned for a file that is not yet created on disk.
     */
    public File createFile(String fileName, String pathFile) {
        // Verifica se il path termina con il separatore, altrimenti lo aggiunge
        if (!pathFile.endsWith(System.getProperty(res.getString(R.string.message_file_separator)))) {
            pathFile += System.getProperty(res.getString(R.string.message_file_separator));
        }
        // Costruisci il percorso completo del file aggiungendo il nome del file
        String fullPath = pathFile + fileName;

        File file = new File(fullPath);
        if(file.exists()) {
            return null;
        }else {
            return file;
        }
    }

    // Tronca la stringa se supera la lunghezza massima specificata
    public String truncateIfNecessary(String value, int maxLength) {
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    //Restituisce l’URI per il suono di notifica
    public Uri getNotificationSoundUri() {
        return notificationSoundUri;
    }

    /**
     * Same behaviour as informazione: color is a resource id, the text is white and the view is
     * made visible.
     */
    public void informazione_T(String msg, int color, TextView textView_messaggioOK_T) {
        textView_messaggioOK_T.setVisibility(View.VISIBLE);
        textView_messaggioOK_T.setBackgroundColor(res.getColor(color));
        textView_messaggioOK_T.setTextColor(Color.WHITE);
        textView_messaggioOK_T.setText(msg);
    }

    /**
     * Safe to call before the menu exists; it re-counts both folders each time.
     */
    public void updateImageCheckMenuVisibility() {
        if (settingsCheckImage != null) {
            settingsCheckImage.setVisible(numeroFotoNelDispositivo() > 0);
        }
    }
    public void setVisibility(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or whitespace-only values hide the view; otherwise the trimmed value is shown.
     */
    public void setTextOrHide(TextView textView, String value) {
        if (value == null || value.trim().isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value.trim());
        }
    }

    /**
     * Only "", "0" and "0.0" count as zero after trimming. Example: " 0.0 " is zero, while "0.00"
     * or "00" are not.
     */
    public boolean isZero(String input) {
        String value = safeTrim(input);
        return value.isEmpty() || "0".equals(value) || "0.0".equals(value);
    }

    /**
     * Inner class, so it can call the activity's onImageReceived; it ignores every action but
     * "ActionImageAvailable".
     */
    private class BordereauReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            DLog.v(TAG, "onReceive action " + action);
            if("ActionImageAvailable".equals(action)){
                onImageReceived();
            }
        }
    }
    /**
     * Traitement à effectuer lors de la réception de l'image.
     */
    protected abstract void onImageReceived();


    /**
     * backColor is a packed color int, not a resource id. A wrong password shows a toast and
     * leaves the popup open for another try; a match dismisses it before running
     * onPasswordCorrect. Back and touches outside the popup do not close it.
     */
    public void showPasswordPopupDialog(String messaggioInfo, int backColor, Runnable onPasswordCorrect) {

        // Inflate the custom layout
        View dialogView = getLayoutInflater().inflate(R.layout.popup_password, null);

        // Trovare i campi e i pulsanti nel layout
        TextView info = dialogView.findViewById(R.id.info);
        EditText passwordInput = dialogView.findViewById(R.id.passwordInput);
        Button okButton = dialogView.findViewById(R.id.okButton);
        Button annullaButton = dialogView.findViewById(R.id.cancelButton);

        // Imposta il messaggio informativo
        info.setText(messaggioInfo);
        info.setBackgroundColor(backColor);
        // Hides characters
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Create AlertDialog
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setView(dialogView)
            .create();

        okButton.setOnClickListener(v -> {
            String value = passwordInput.getText() != null ? passwordInput.getText().toString().trim() : "";
            if (SETTINGS_PSW.equals(value)) {
                dialog.dismiss();
                        if (onPasswordCorrect != null) {
                            onPasswordCorrect.run(); // Launch corresponding activity
                        }
                    } else {
                        Utils.showCustomToast(
                            getApplicationContext(),
                            getString(R.string.settings_message_error_psw),
                            getResources().getColor(R.color.colorWarning)
                        );
                    }
            });

        // Cancel button logic
        annullaButton.setOnClickListener(v -> dialog.dismiss());

        // The dialog is not cancelable by pressing the back button
        dialog.setCancelable(false);
        // Display the dialog
        dialog.show();
    }

    /**
     * A click copies the last "-"-separated part of the text with dots removed. Example:
     * "ABC-12.345" splits to ["ABC", "12.345"], and "12.345" becomes "12345". Text without "-" is
     * used whole, and empty text copies nothing.
     */
    public void setupClipboardListener(TextView editText) {
        editText.setOnClickListener(view -> {
            String livraisonText = editText.getText().toString();
            if (livraisonText.isEmpty()) return;
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            String numLivraison = livraisonText.split("-")[livraisonText.split("-").length - 1]
                .replace(".", "")
                .trim();
            ClipData clip = ClipData.newPlainText(getString(R.string.str_label), numLivraison);
            clipboard.setPrimaryClip(clip);
            // Show custom toast
            showCustomToast(this,
                String.format(getString(R.string.str_copiato), numLivraison),
                getResources().getColor(R.color.colorSuccess));
        });
    }

    /**
     * Empty values and values containing "---" hide the view. With formatResId 0 the original,
     * untrimmed value is shown; otherwise the trimmed value fills the format string.
     */
    public void updateTextOrHide(TextView textView, CharSequence value, int formatResId) {
        String safeValue = safeTrim(value != null ? value.toString() : null);
        if (safeValue.isEmpty() || safeValue.contains(MASK_PATTERN)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            if (formatResId != 0) {
                textView.setText(getString(formatResId, safeValue));
            } else {
                textView.setText(value);
            }
        }
    }

    // Show a personalized popup dialog with a configurable OK button and color.
    public void showCustomPopupDialog(String messaggio, int backColor, boolean showOkButton, boolean showCertificationButton,
                                      Runnable onOkAction, Runnable onCertifyAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Layout of the personalized dialog
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_anomalie, null);
        // References to the dialog elements
        TextView infoTextView = dialogView.findViewById(R.id.info);
        Button okButton = dialogView.findViewById(R.id.anomalieButton);
        Button cancelButton = dialogView.findViewById(R.id.annullaButton);
        // Reference to the new button
        Button certificationButton = dialogView.findViewById(R.id.certificazione_btn);
        LinearLayout buttonContainer = dialogView.findViewById(R.id.buttonContainer);
        // Custom style
        infoTextView.setText(messaggio);
        infoTextView.setBackgroundColor(backColor);
        infoTextView.setTextColor(Color.BLACK);
        infoTextView.setTextSize(16);
        infoTextView.setPadding(24, 24, 24, 24);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Configurable Button OK
        okButton.setVisibility(showOkButton ? View.VISIBLE : View.GONE);
        // Configurable Button Certification
        certificationButton.setVisibility(showCertificationButton ? View.VISIBLE : View.GONE);

        aggiornaBottoni(cancelButton, okButton, showOkButton);
        // Actions in the OK button
        if (showOkButton && onOkAction != null) {
            okButton.setOnClickListener(v -> {
                dialog.dismiss();
                onOkAction.run();
            });
        }
        // Actions in the Certification button
        if (showCertificationButton && onCertifyAction != null) {
            certificationButton.setOnClickListener(v -> {
                dialog.dismiss();
                onCertifyAction.run();
            });
        }
        // Actions in the CANCEL button (always configurable)
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The dialog is not cancelable by pressing the back button or outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Display the dialog
        dialog.show();
    }
    /**
     * With OK shown, both buttons get width 0 and weight 1, so they split the row equally, with a
     * 24-pixel right margin on cancel. Otherwise cancel fills the row alone. The params assume the
     * buttons sit inside a LinearLayout.
     */
    private void aggiornaBottoni(Button cancelButton, Button okButton, boolean showOk) {
        if (showOk) {
            okButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            cancelParams.setMargins(0, 0, 24, 0);
            LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            cancelButton.setLayoutParams(cancelParams);
            okButton.setLayoutParams(okParams);
        } else {
            okButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            cancelButton.setLayoutParams(cancelParams);
        }
    }
}
