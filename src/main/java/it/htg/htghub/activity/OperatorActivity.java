package it.htg.htghub.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.R;
import it.htg.htghub.manager.BackupManager;
import it.htg.htghub.manager.BordereauManager;
import it.htg.htghub.manager.ConfermaLetturaManager;
import it.htg.htghub.manager.NetworkManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.CheckOpe;
import it.htg.htghub.request.CmdOPERequest;
import it.htg.htghub.response.CmdOPEResponse;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.util.ArrayList;

/**
 * Lettura colli di un'operazione (entrata, inventario, uscita linea, pallet misto, ritiro fattori):
 * the operator is checked on cmdOPE, then every parcel scanned or typed is saved in
 * confermalettura, with the anomalies of the last parcel added through AnomalieActivity. Ending the
 * screen marks its reads ready to send and starts the backup that sends them.
 */
public class OperatorActivity extends BaseActivity {

    private static final String TAG = "OperatorActivity";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String RISULTATO_EXTRA = "risultato";
    private static final int ANOMALIE_REQUEST_CODE = 10;

    private Resources res;
    private String CODICE_OPERAZIONE, TITOLO_OPERAZIONE, RISULTATO;
    private String operatorCode;

    private EditText operatore;
    private EditText collo;
    private TextView letture;
    private Button anomalieButton;

    // reads of this screen, sent at the end
    private final ArrayList<String> colliLetti = new ArrayList<>();
    // last read: anomalies are saved into it again (upsert keyed on the parcel)
    private String lastIstante;
    private String peso = "", lun = "", lar = "", alt = "", anomalia = "", colIdentici = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator);
        res = getResources();

        CODICE_OPERAZIONE = getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA);
        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        RISULTATO = getIntent().getStringExtra(RISULTATO_EXTRA);
        // ritiro fattori and UscitaDateHubActivity send no risultato
        if (RISULTATO == null) RISULTATO = res.getString(R.string.codice_risultato);

        TextView titolo = findViewById(R.id.titoloperazione);
        titolo.setText(TITOLO_OPERAZIONE);

        operatore = findViewById(R.id.operatorCode);
        collo = findViewById(R.id.colloCode);
        letture = findViewById(R.id.operatorLetture);
        anomalieButton = findViewById(R.id.operatorAnomalieButton);

        operatore.setOnEditorActionListener((v, actionId, event) -> {
            if (!isDone(actionId, event)) return false;
            checkOperatore(operatore.getText().toString());
            return true;
        });
        collo.setOnEditorActionListener((v, actionId, event) -> {
            if (!isDone(actionId, event)) return false;
            leggiCollo(collo.getText().toString());
            return true;
        });

        anomalieButton.setOnClickListener(v -> {
            Intent intent = new Intent(OperatorActivity.this, AnomalieActivity.class);
            intent.putExtra(AnomalieActivity.ANOMALIA_EXTRA, TITOLO_OPERAZIONE);
            intent.putExtra(AnomalieActivity.CODICE_COLLO_EXTRA, colliLetti.get(colliLetti.size() - 1));
            intent.putExtra(AnomalieActivity.OPERATOR_EXTRA, operatorCode);
            intent.putExtra(AnomalieActivity.CODE_OPERATION_EXTRA, CODICE_OPERAZIONE);
            startActivityForResult(intent, ANOMALIE_REQUEST_CODE);
        });
        findViewById(R.id.operatorFineButton).setOnClickListener(v -> fine());

        operatore.requestFocus();
    }

    // IME done, or Enter from a hardware keyboard
    private boolean isDone(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    private void checkOperatore(String codice) {
        codice = codice.trim();
        if (codice.isEmpty()) return;
        showStandardProgressDialog(getString(R.string.login_loading));
        doCmdOPERequest(codice, false);
    }

    /**
     * Operator check on ws; on error the same request goes once to ws2, and only a second error
     * shows the settings error dialog.
     */
    private void doCmdOPERequest(final String codice, final boolean ws2) {
        SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
        CmdOPERequest request = CmdOPERequest.buildRequest(getApplicationContext(),
                ws2 ? settings.getWs2() : settings.getWs(), codice,
                this::doCmdOPEResponse,
                error -> {
                    DLog.e(TAG, "doCmdOPERequest onErrorResponse error " + error);
                    if (ws2) {
                        showSettingsErrorDialog(error);
                    } else {
                        doCmdOPERequest(codice, true);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(settings.getTimeoutsock()),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Only the first row counts. An accepted operator locks his field and enables the parcel one;
     * a refusal (E_102 holds the reason) or an empty reply alarms and clears the field.
     */
    private void doCmdOPEResponse(String response) {
        hideProgressDialog();
        SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
        ArrayList<CheckOpe> checkOpeList = new CmdOPEResponse(response).getCheckOpeList();
        if (checkOpeList == null || checkOpeList.isEmpty()) {
            rifiuta(String.format(res.getString(R.string.message_server_db), Utils.getCurrentTimestamp(),
                    settings.getCmdope(), settings.getDb()), operatore);
        } else if (checkOpeList.get(0).isOk()) {
            operatorCode = checkOpeList.get(0).getCode();
            operatore.setTextColor(Color.BLACK);
            operatore.setEnabled(false);
            collo.setEnabled(true);
            collo.requestFocus();
            informazione(String.format(res.getString(R.string.operator_ok), operatorCode), R.color.colorPrimary, letture);
        } else {
            rifiuta(String.format(res.getString(R.string.message_server), Utils.getCurrentTimestamp(),
                    settings.getCmdope(), checkOpeList.get(0).getCode()), operatore);
        }
    }

    private void rifiuta(String msg, EditText campo) {
        alarm(msg);
        informazione(msg, R.color.colorAccent, letture);
        Utils.logError(getApplicationContext(), " - " + TAG + ": " + msg);
        error_camp(R.color.colorAccent, campo);
    }

    /**
     * One parcel = one read. A parcel still in confermalettura (read and not yet sent) is refused.
     */
    private void leggiCollo(String codice) {
        codice = codice.trim();
        if (codice.isEmpty()) return;
        if (ConfermaLetturaManager.getInstance(getApplicationContext()).findSegnacolloLetto(codice)) {
            rifiuta(String.format(res.getString(R.string.operator_collo_gia_letto), Utils.getCurrentTimestamp(), codice), collo);
            return;
        }
        if (colliLetti.isEmpty()) BordereauManager.getInstance().startLetturaColliSession();
        colliLetti.add(codice);
        lastIstante = Utils.getDatalinea();
        peso = lun = lar = alt = anomalia = colIdentici = "";
        salvaLettura(codice);

        collo.setTextColor(Color.BLACK);
        collo.setText("");
        collo.requestFocus();
        anomalieButton.setEnabled(true);
        informazione(String.format(res.getString(R.string.operator_letture), colliLetti.size(), codice), R.color.colorSuccess, letture);
    }

    private void salvaLettura(String codice) {
        ConfermaLetturaManager.getInstance(getApplicationContext()).saveConfermaLettura(CODICE_OPERAZIONE, lastIstante,
                codice, operatorCode, "", peso, lun, lar, alt, anomalia, RISULTATO,
                "", colIdentici, "", res.getString(R.string.str_false));
    }

    /**
     * AnomalieActivity returns the weight, the dimensions or the anomaly code (each with the
     * parcel code): the read of that parcel is saved again with them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ANOMALIE_REQUEST_CODE || resultCode != RESULT_OK || data == null) return;
        if (data.hasExtra(AnomalieActivity.PESO_EXTRA)) {
            peso = safeTrim(data.getStringExtra(AnomalieActivity.PESO_EXTRA));
            colIdentici = safeTrim(data.getStringExtra(AnomalieActivity.COLIDENTICI_EXTRA));
        } else if (data.hasExtra(AnomalieActivity.LUN_EXTRA)) {
            lun = safeTrim(data.getStringExtra(AnomalieActivity.LUN_EXTRA));
            lar = safeTrim(data.getStringExtra(AnomalieActivity.LAR_EXTRA));
            alt = safeTrim(data.getStringExtra(AnomalieActivity.ALT_EXTRA));
            colIdentici = safeTrim(data.getStringExtra(AnomalieActivity.COLIDENTICI_EXTRA));
        } else {
            anomalia = safeTrim(data.getStringExtra(AnomalieActivity.ANOMALIA_EXTRA));
        }
        salvaLettura(data.getStringExtra(AnomalieActivity.CODICE_COLLO_EXTRA));
    }

    /**
     * The reads of this screen become rete=true and the backup sends them in the background.
     * dataodierna/codicehub from UscitaDateHubActivity have no column in a read and are not used.
     */
    private void fine() {
        ConfermaLetturaManager manager = ConfermaLetturaManager.getInstance(getApplicationContext());
        for (String codice : colliLetti) {
            manager.updateRete(codice);
        }
        BordereauManager.getInstance().endLetturaColliSession();
        BackupManager.runBackupAsync(getApplicationContext(), null, " - " + TAG + ": metodo fine");
        finish();
    }

    @Override
    public void onBackPressed() {
        fine();
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        runOnUiThread(() -> {
            beep();
            if (operatore.isEnabled()) {
                operatore.setText(event.getBarcodeData());
                checkOperatore(event.getBarcodeData());
            } else {
                leggiCollo(event.getBarcodeData());
            }
        });
    }

    @Override
    protected void onImageReceived() {
        updateImageCheckMenuVisibility();
    }

    @Override
    protected void permissionsOK(int requestCode) {
    }

    @Override
    protected void permissionsKO(int requestCode) {
    }
}
