/*
 * Shows the stored configuration in an editable form and writes it back. onCreate sets the layout
 * and calls init. init fills the date and device-id labels, binds each field to its view, copies
 * the values read from SettingsManager into the views, and attaches one shared SettingsWatcher to
 * the text fields. Tapping the save button runs save, which reads the views back into a new
 * SettingsData, checks that the required values are present, stores them through SettingsManager
 * only when the check passes, and reports the outcome in a modal dialog. save relies on the view
 * references that init assigns, so init must run first.
 */
package it.htg.htghub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import it.htg.htghub.R;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.SettingsData;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.EncodingUtils;
import it.htg.htghub.utils.Utils;

import java.util.function.BiConsumer;

public class SettingsActivity extends Activity {

    /**
     * Tag passed to DLog when save falls back to the default FTP port.
     */
    private static final String TAG = "SettingsActivity";

    private Resources res;
    /**
     * Its enabled state is switched by SettingsWatcher as the text fields are edited, and its
     * click runs save.
     */
    private Button settingsButton;
    private EditText settingsDb;
    private EditText settingsCmdOPE;
    private EditText settingsCmdBRD;
    private EditText settingsConfermaLettura;
    private EditText settingsFtpport;
    private EditText settingsFtpip;
    private EditText settingsFtplogin;
    private EditText settingsFtppwd;
    private EditText settingsFtpremotedir;
    private EditText settingsCmdanl;
    private EditText settingsCmdBrdarr;
    private EditText settingsCmdBrddst;
    private EditText settingsCmdcolist;
    private EditText settingsSedInv;
    private EditText settingsWS;
    private EditText settingsCmdrepa;
    private EditText settingsTimer;
    private EditText settingsFtpmode;
    private EditText settingsWS2;
    private CheckBox settingsCOLRip;
    private EditText settingsTimeoutsock;
    private EditText settingsCmdVisschspe;
    private EditText settingsFtpremotelog;
    private EditText settingsFtpiplog;
    private EditText settingsFtpusrlog;
    private EditText settingsFtppwdlog;
    private CheckBox settingsChkAutomezzo;

    private CheckBox settingsChkchuidiLn;
    private CheckBox settingsChkarrln;
    private CheckBox settingsChkepal;
    private CheckBox settingsChkent;

    private CheckBox settingsChkFtps;
    private CheckBox settingsChksedinv;
    private CheckBox settingsChkfoto;
    private CheckBox settingsChklog;
    private CheckBox settingsChkpreplt;
    private CheckBox settingsChkschedaspe;


    private EditText settingsDeviceAuthorized;
    private EditText settingsCmdAssoPmix;
    private EditText settingsCmdAssoGate;
    private EditText settingsCmdModifyEpal;
    private CheckBox settingsChkubi;
    private EditText settingsImei;
    private EditText settingsWschkentusc;
    private CheckBox settingsChkentusc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init runs, because init looks up every view by id in this
        // layout.
        setContentView(R.layout.activity_settings);
        res = getResources();
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The action-bar up arrow closes the screen without saving. Any other item falls
            // through to the default handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The date and device-id labels are for display only; save never reads them back.
     */
    private void init() {

        ((TextView) findViewById(R.id.settingsDateValue)).setText(Utils.getTodayDate());
        ((TextView) findViewById(R.id.settingsImeiValue)).setText(Utils.getDeviceId(SettingsActivity.this));


        // Configuro il pulsante di save

        settingsButton = findViewById(R.id.settingsButton);
        // Each tap writes a log line through Utils.logError and then hands all validation, storage
        // and user feedback to save.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logError(getApplicationContext(), " - SettingsActivity: settingsButton metodo onClick prima del metodo save: - ");
                save();

            }
        });
        // ========================================
        //  Valorizzazione dei campi
        // ========================================

        SettingsManager sm = SettingsManager.getInstance(getApplicationContext());
        // This single watcher is attached to every EditText filled through setEditText. An edit in
        // any of them therefore sets the save button's state from that one field's content.
        SettingsWatcher settingsWatcher = new SettingsWatcher();


        // Associa valore al campo EditText
        BiConsumer<EditText, String> setEditText = (editText, value) -> {
            // A null view is skipped instead of failing, and a null stored value is shown as an
            // empty field. The listener is added after setText, so the initial fill does not fire
            // the watcher.
            if (editText == null) return;
            editText.setText(value != null ? value : "");
            editText.addTextChangedListener(settingsWatcher);
        };

        // Associa valore al campo CheckBox
        BiConsumer<CheckBox, Boolean> setCheckBox = (checkBox, value) -> {
            // This has the same null guard as the text fields, but check boxes get no watcher, so
            // toggling one never changes the save button state.
            if (checkBox == null) return;
            checkBox.setChecked(value);
        };

        // save reads these same references later, so each one used there must be assigned here.
        settingsDeviceAuthorized = findViewById(R.id.settingsDeviceAuthorized);
        settingsDb = findViewById(R.id.settingsDb);
        settingsCmdOPE = findViewById(R.id.settingsCmdOPE);
        settingsCmdBRD = findViewById(R.id.settingsCmdBRD);
        settingsConfermaLettura = findViewById(R.id.settingsConfermaLettura);
        settingsFtpport = findViewById(R.id.settingsFtpport);
        settingsFtpip = findViewById(R.id.settingsFtpip);
        settingsFtplogin = findViewById(R.id.settingsFtplogin);
        settingsFtppwd = findViewById(R.id.settingsFtppwd);
        settingsFtpmode = findViewById(R.id.settingsFtpmode);
        settingsFtpremotedir = findViewById(R.id.settingsFtpremotedir);
        settingsCmdanl = findViewById(R.id.settingsCmdanl);
        settingsCmdBrdarr = findViewById(R.id.settingsCmdBrdarr);
        settingsCmdBrddst = findViewById(R.id.settingsCmdBrddst);
        settingsCmdcolist = findViewById(R.id.settingsCmdcolist);
        settingsSedInv = findViewById(R.id.settingsSedinv);
        settingsWS = findViewById(R.id.settingsWS);
        // settingsCmdrepa is bound to the view with id settingsCmdChkEpal and shows the value of
        // getCmdREPA.
        settingsCmdrepa = findViewById(R.id.settingsCmdChkEpal);
        settingsCmdModifyEpal = findViewById(R.id.settingsCmdModifyEpal);
        settingsTimer = findViewById(R.id.settingsTimer);
        settingsFtpmode = findViewById(R.id.settingsFtpmode);
        settingsWS2 = findViewById(R.id.settingsWS2);
        settingsCmdAssoPmix = findViewById(R.id.settingsCmdAssoPmix);
        settingsCmdAssoGate = findViewById(R.id.settingsCmdAssoGate);
        settingsTimeoutsock = findViewById(R.id.settingsTimeoutsock);
        settingsCmdVisschspe = findViewById(R.id.settingsCmdVisSchSPE);
        settingsFtpremotelog = findViewById(R.id.settingsFtpremotelog);
        settingsFtpiplog = findViewById(R.id.settingsFtpiplog);
        settingsFtpusrlog = findViewById(R.id.settingsFtpusrlog);
        settingsFtppwdlog = findViewById(R.id.settingsFtppwdlog);
        settingsWschkentusc = findViewById(R.id.settingsWschkentusc);

        settingsCOLRip = findViewById(R.id.settingsCOLRip);
        settingsChkAutomezzo = findViewById(R.id.settingsAutomezzo);
        settingsChkchuidiLn = findViewById(R.id.settingsChkchuidiLn);
        settingsChkarrln = findViewById(R.id.settingsChkarrln);
        settingsChkepal = findViewById(R.id.settingsChkepal);
        settingsChkent = findViewById(R.id.settingsChkent);
        settingsChkFtps = findViewById(R.id.settingsFtps);
        settingsChksedinv = findViewById(R.id.settingsChksedinv);
        settingsChkepal = findViewById(R.id.settingsChkepal);
        settingsChkfoto = findViewById(R.id.settingsFoto);
        settingsChklog = findViewById(R.id.settingsChklog);
        settingsChkpreplt = findViewById(R.id.settingsChkpreplt);
        settingsChkschedaspe = findViewById(R.id.settingsChkSchedaSpe);
        settingsChkubi = findViewById(R.id.settingsChkubi);
        settingsChkentusc = findViewById(R.id.settingsChkentusc);


        // Stored strings are copied into the fields as they are. The numeric FTP port is turned
        // into text with String.valueOf, so a stored 21 appears as "21".
        setEditText.accept(settingsDeviceAuthorized, sm.getDeviceauthorized());
        setEditText.accept(settingsDb, sm.getDb());
        setEditText.accept(settingsCmdOPE, sm.getCmdope());
        setEditText.accept(settingsCmdBRD, sm.getCmdbrd());
        setEditText.accept(settingsConfermaLettura, sm.getConfermalettura());
        setEditText.accept(settingsFtpport, String.valueOf(sm.getFtpport()));
        setEditText.accept(settingsFtpip, sm.getFtpip());
        setEditText.accept(settingsFtplogin, sm.getFtplogin());
        setEditText.accept(settingsFtppwd, sm.getFtppwd());
        setEditText.accept(settingsFtpremotedir, sm.getFtpremotedir());
        setEditText.accept(settingsCmdanl, sm.getCmdanl());
        setEditText.accept(settingsCmdBrdarr, sm.getCmdbrdarr());
        setEditText.accept(settingsCmdBrddst, sm.getCmdbrddst());
        setEditText.accept(settingsCmdcolist, sm.getCmdcolist());
        setEditText.accept(settingsSedInv, sm.getSedinv());
        setEditText.accept(settingsWS, sm.getWs());
        setEditText.accept(settingsCmdrepa, sm.getCmdREPA());
        setEditText.accept(settingsCmdModifyEpal, sm.getCmdModifyEpal());
        setEditText.accept(settingsTimer, sm.getTmr());
        setEditText.accept(settingsFtpmode, sm.getFtpmode());
        setEditText.accept(settingsWS2, sm.getWs2());
        setEditText.accept(settingsCmdAssoPmix, sm.getCmdAssoPmix());
        setEditText.accept(settingsCmdAssoGate, sm.getCmdAssoGate());
        setEditText.accept(settingsTimeoutsock, sm.getTimeoutsock());
        setEditText.accept(settingsCmdVisschspe, sm.getCmdVisSchSPE());
        setEditText.accept(settingsFtpremotelog, sm.getFtpremotelog());
        setEditText.accept(settingsFtpiplog, sm.getFtpiplog());
        setEditText.accept(settingsFtpusrlog, sm.getFtpusrlog());
        setEditText.accept(settingsFtppwdlog, sm.getFtppwdlog());
        setEditText.accept(settingsWschkentusc, sm.getWschkentusc());

        // Check box states are applied after all text fields are filled, from the boolean getters
        // of SettingsManager.
        setCheckBox.accept(settingsCOLRip, sm.getColRip());
        setCheckBox.accept(settingsChkAutomezzo, sm.getChkautomezzo());
        setCheckBox.accept(settingsChkchuidiLn, sm.getChkchiuln());
        setCheckBox.accept(settingsChkarrln, sm.getChkarrl());
        setCheckBox.accept(settingsChkent, sm.getChkent());
        setCheckBox.accept(settingsChksedinv, sm.getChksedinv());
        setCheckBox.accept(settingsChkepal, sm.getChkepal());
        setCheckBox.accept(settingsChklog, sm.getChklog());
        setCheckBox.accept(settingsChkpreplt, sm.getChkprepplt());
        setCheckBox.accept(settingsChkFtps, sm.getFtps());
        setCheckBox.accept(settingsChkfoto, sm.getChkfoto());
        setCheckBox.accept(settingsChkschedaspe, sm.getChkschedaspe());
        setCheckBox.accept(settingsChkubi, sm.getChkubi());
        setCheckBox.accept(settingsChkentusc, sm.getChkentusc());


    }

    /**
     * Builds a fresh SettingsData from what is on screen rather than editing the stored settings,
     * so what is saved is exactly what this method copies from the views.
     */
    private void save() {
        SettingsData data = new SettingsData();

        // Text values are trimmed. Input made only of spaces therefore becomes empty and fails the
        // required-field check below.
        data.deviceauthorized = settingsDeviceAuthorized.getText().toString().trim();
        data.db = settingsDb.getText().toString().trim();
        data.cmdOPE = settingsCmdOPE.getText().toString().trim();
        data.cmdBRD = settingsCmdBRD.getText().toString().trim();
        data.confermaLettura = settingsConfermaLettura.getText().toString().trim();
        data.ftpip = settingsFtpip.getText().toString().trim();
        data.ftplogin = settingsFtplogin.getText().toString().trim();
        data.ftpremotedir = settingsFtpremotedir.getText().toString().trim();
        data.ws = settingsWS.getText().toString().trim();
        data.ws2 = settingsWS2.getText().toString().trim();
        data.cmdanl = settingsCmdanl.getText().toString().trim();
        data.cmdbrdarr = settingsCmdBrdarr.getText().toString().trim();
        data.cmdbrddst = settingsCmdBrddst.getText().toString().trim();
        data.cmdcolist = settingsCmdcolist.getText().toString().trim();
        data.sedinv = settingsSedInv.getText().toString().trim();
        data.cmdREPA = settingsCmdrepa.getText().toString().trim();
        data.cmdModifyEpal = settingsCmdModifyEpal.getText().toString().trim();
        data.timeoutsock = settingsTimeoutsock.getText().toString().trim();
        data.cmdAssoPmix = settingsCmdAssoPmix.getText().toString().trim();
        data.cmdAssoGate = settingsCmdAssoGate.getText().toString().trim();
        data.cmdVisSchSPE = settingsCmdVisschspe.getText().toString().trim();

        // Text that cannot be parsed falls back to 21 and is logged; an empty field counts as
        // unparsable. For example, "abc" becomes 21 and still passes the ftpport > 0 check. A
        // parsed 0 or negative number is kept as typed and fails that check.
        try {
            data.ftpport = Integer.parseInt(settingsFtpport.getText().toString().trim());
        } catch (NumberFormatException e) {
            data.ftpport = 21;
            DLog.e(TAG, "Invalid FTP port, using default 21");
        }

        // The emptiness check below looks at the result of safeDecode, not at the typed text.
        String ftppwdEncoded = settingsFtppwd.getText().toString().trim();   // valore codificato inserito
        String ftppwdDecoded = EncodingUtils.safeDecode(ftppwdEncoded); // valore decodificato da salvare
        data.ftppwd = ftppwdDecoded;

        // ftpmode follows the same path: the decoded value is both what is validated and what is
        // stored.
        String ftpmodeEncoded = settingsFtpmode.getText().toString().trim();   // valore codificato inserito
        String ftpmodeDecoded = EncodingUtils.safeDecode(ftpmodeEncoded); // valore decodificato da salvare
        data.ftpmode = ftpmodeDecoded;

        // Check box states are copied directly and play no part in the validation.
        data.colRip = settingsCOLRip.isChecked();
        data.chkautomezzo = settingsChkAutomezzo.isChecked();
        data.chkchiuln = settingsChkchuidiLn.isChecked();
        data.chkent = settingsChkent.isChecked();
        data.chkarrln = settingsChkarrln.isChecked();
        data.chksedinv = settingsChksedinv.isChecked();
        data.chkepal = settingsChkepal.isChecked();
        data.chklog = settingsChklog.isChecked();
        data.chkprepplt = settingsChkpreplt.isChecked();
        data.tmr = settingsTimer.getText().toString().trim();
        data.ftps = settingsChkFtps.isChecked();
        data.chkfoto = settingsChkfoto.isChecked();
        data.chkschedaspe = settingsChkschedaspe.isChecked();
        data.ftpremotelog = settingsFtpremotelog.getText().toString().trim();
        data.ftpiplog = settingsFtpiplog.getText().toString().trim();
        data.ftpusrlog = settingsFtpusrlog.getText().toString().trim();
        data.ftppwdlog = settingsFtppwdlog.getText().toString().trim();
        data.chkubi = settingsChkubi.isChecked();
        data.chkentusc = settingsChkentusc.isChecked();
        data.wschkentusc = settingsWschkentusc.getText().toString().trim();

        // The listed strings must be non-empty after trimming, and the port must be positive.
        // deviceauthorized, ws, ws2 and cmdAssoGate are not in this list, so they can be saved
        // empty.
        boolean allOk = !data.db.isEmpty()
                && !data.cmdOPE.isEmpty()
                && !data.cmdBRD.isEmpty()
                && !data.confermaLettura.isEmpty()
                && data.ftpport > 0
                && !data.ftpip.isEmpty()
                && !data.ftplogin.isEmpty()
                && !data.ftppwd.isEmpty()
                && !data.ftpremotedir.isEmpty()
                && !data.cmdanl.isEmpty()
                && !data.cmdbrdarr.isEmpty()
                && !data.cmdbrddst.isEmpty()
                && !data.cmdcolist.isEmpty()
                && !data.sedinv.isEmpty()
                && !data.cmdREPA.isEmpty()
                && !data.cmdModifyEpal.isEmpty()
                && !data.cmdAssoPmix.isEmpty()
                && !data.tmr.isEmpty()
                && !data.ftpmode.isEmpty()
                && !data.timeoutsock.isEmpty()
                && !data.cmdVisSchSPE.isEmpty()
                && !data.ftpremotelog.isEmpty()
                && !data.ftpiplog.isEmpty()
                && !data.ftpusrlog.isEmpty()
                && !data.ftppwdlog.isEmpty()
                && !data.wschkentusc.isEmpty() ;

        // The dialog cannot be cancelled, so the user has to press OK. One builder serves both
        // outcomes; only the message differs.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.attention);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setCancelable(false);

        // Storing happens only when the check passes. A failed check leaves the saved settings as
        // they were.
        if (allOk) {
            SettingsManager sm = SettingsManager.getInstance(getApplicationContext());
            sm.saveSettings(data);
            dialogBuilder.setMessage(R.string.settings_save_ok);
        } else {
            dialogBuilder.setMessage(R.string.settings_error_fields_empty);
        }

        // OK closes the screen once saved; after a failed check it stays, with the typed values.
        dialogBuilder.setNeutralButton(R.string.ok, (dialog, which) -> {
            if (allOk) finish();
        });

        dialogBuilder.create().show();
    }

    /**
     * Only onTextChanged does any work. The button state depends on the field being edited, not on
     * the others. For example, clearing any watched field to spaces disables saving, and typing
     * one character in any watched field enables it again, even if other fields are still empty.
     */
    private class SettingsWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().isEmpty()) {
                settingsButton.setEnabled(false);
                return;
            }
            settingsButton.setEnabled(true);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


}
