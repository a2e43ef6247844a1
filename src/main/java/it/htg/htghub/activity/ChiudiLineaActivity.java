/*
 * Runs the screen for closing a line. The operator fills sede destino, autista, targa, sigillo and
 * porta by typing or by barcode scan and picks a load percentage from a spinner. The entered
 * values live in the s* string fields, which validate(), the editor actions and the scan handlers
 * all rewrite, and validate() also decides whether the photo button is enabled. When the photo
 * setting is on, the send button works only after a photo has been taken. Sending renames the
 * photos into the image folder, saves the record locally, writes a CSV row and, when online, posts
 * to the primary web service, retrying once on the secondary one. The reply either finishes the
 * activity or flags the sede.
 */
package it.htg.htghub.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.Config;
import it.htg.htghub.R;
import it.htg.htghub.adapter.PhotoAdapter;
import it.htg.htghub.interfaces.SimpleOnItemSelectedListener;
import it.htg.htghub.manager.ChiudiLineaManager;
import it.htg.htghub.manager.FtpSessionBuffer;
import it.htg.htghub.manager.NetworkManager;
import it.htg.htghub.manager.PermissionsManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.BRDDST;
import it.htg.htghub.model.RigaLinea;
import it.htg.htghub.request.ChiudiLineaRequest;
import it.htg.htghub.response.BRDDSTResponse;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Classe per la gestione delle funzioni dell'activity per il modulo di chiudi linea
 */
public class ChiudiLineaActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the tag under which requests are added to the NetworkManager
     * queue.
     */
    private static final String TAG = "ChiudiLineaActivity";

    /**
     * Intent extra keys read once in onCreate; callers must supply them, because the title and
     * code feed the UI, the CSV name and the photo names.
     */
    public static final String TITOLO_OPERAZIONE_EXTRA = "titolooperazione";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String TITOLO_OPERAZIONE_MASTER_EXTRA = "titoloperazionemaster";

    /**
     * Matches the camera result in onActivityResult to the capture started by startCaptureImage.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;

    /**
     * Extra key that passes a photo's cache path to ViewFotoActivity.
     */
    private static final String URI = "Uri";

    /**
     * Prefixes both the CSV file name and each photo file name.
     */
    private String CODICE_OPERAZIONE;
    private String TITOLO_OPERAZIONE;
    /**
     * onResume compares TITOLO_OPERAZIONE with the chiudi linea label to decide the window title.
     */
    private String TITOLO_OPERAZIONE_MASTER;

    private View scrollContent;
    private TextView titoloperazione;
    private View sede_destino_code_container;
    private View buttonContainer;
    private View autistaContainer;
    private View sigilloContainer;

    /**
     * CSV file created in onCreate and rewritten in full by scriviFile each time scanCollo runs.
     */
    public File fileToSend = null;
    private EditText sede_destino;
    private EditText autista;
    private EditText targa;
    private EditText sigillo;
    private EditText porta;

    private Resources res;

    private Button resetButton;

    private String currentPhotoPath;

    private Button photoScanButton;
    private Button inviaButton;
    private TextView photoLinea;
    private Spinner spinnerPercent;
    private ListView photoList;
    private PhotoAdapter adapter;
    private Integer index;
    /**
     * Accepts one to ten digits, then optionally a dot with exactly one digit, then an optional
     * percent sign: "75.5%" and "100" match, but "75.55" and ".5" do not.
     */
    private final Pattern sPattern = Pattern.compile("^[0-9]\\d{0,9}(\\.\\d{1,1})?%?$");
    /**
     * Base name of the photo being taken; onActivityResult adds it to photoNamesList, and
     * moveFilesPhoto later uses it as the final file name.
     */
    private String photoFile = null;
    /**
     * Several places write these values. Editor actions and scans store upper-cased text, and
     * validate() stores the trimmed text as typed. Whichever runs last decides what is saved and
     * sent.
     */
    private String sTarga = "";
    private String sAutista = "";
    private String sSedeDestino = "";
    private String sSigillo = "";
    /**
     * Holds at most the first three characters of the spinner entry; an entry such as "100 %" is
     * stored as "100".
     */
    private String sPercent = "";
    private String sPorta = "";
    /**
     * Read and written only through isDone() and setDone().
     */
    private boolean isDone = false;
    /**
     * Becomes true after the first successful capture. It gates handleInviaClick when the photo
     * setting is on, and the text watcher only toggles the send button once it is true.
     */
    private boolean fotoFatta = false;
    /**
     * photoUriList and photoNamesList are parallel: index i holds a photo's cache path and its
     * destination base name. onActivityResult and showDeleteDialog change both together, and
     * moveFilesPhoto does nothing when their sizes differ.
     */
    private ArrayList<String> photoUriList = new ArrayList<>();
    private ArrayList<String> photoNamesList = new ArrayList<>();
    private String fileUri;
    /**
     * Receives a file URI string on each scanCollo call, so repeated sends add the same CSV URI
     * again.
     */
    private ArrayList<String> fileCsvUriList;
    /**
     * Rows are keyed by the sede code, so a second send with the same code replaces the earlier
     * row instead of adding one.
     */
    private Map<String, RigaLinea> listaCert = null;

    private String fileName = null;

    private CharSequence mText = "";

    private int dataLength = 0;

    /**
     * Time in milliseconds of the last scan that passed the minimum-interval check.
     */
    private long lastScanTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore must run before the adapter is built below, so the adapter receives the
        // photo lists that survived the camera round trip.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            photoFile = savedInstanceState.getString("photoFile");
            photoUriList = savedInstanceState.getStringArrayList("photoUriList");
            photoNamesList = savedInstanceState.getStringArrayList("photoNamesList");
        }
        setContentView(R.layout.activity_chiudi_linea);

        res = this.getResources();

        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        CODICE_OPERAZIONE = getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA);
        TITOLO_OPERAZIONE_MASTER = getIntent().getStringExtra(TITOLO_OPERAZIONE_MASTER_EXTRA);

        titoloperazione = findViewById(R.id.titoloperazione);
        titoloperazione.setText(TITOLO_OPERAZIONE);
        titoloperazione.setBackgroundColor(ContextCompat.getColor(this, R.color.finestre_bg));

        scrollContent = findViewById(R.id.scrollContent);

        sede_destino = findViewById(R.id.sedeDestino);
        autista = findViewById(R.id.autista);
        targa = findViewById(R.id.targa);
        sigillo = findViewById(R.id.sigillo);
        porta = findViewById(R.id.porta);

        // Focus starts on sede because the scan and Next-key chains move from sede to autista,
        // targa, sigillo, porta and the spinner.
        sede_destino.requestFocus();

        listaCert = new HashMap<>();

        // The CSV name comes from the operation code, and the file sits in the app "files" folder
        // before any row is written.
        fileName = Utils.getFileNameCsv(CODICE_OPERAZIONE + "_");
        fileToSend = createFile(fileName, Utils.getFilesFolder(this, "files").getAbsolutePath());

        // The adapter holds these same list objects, so every change to them must be followed by
        // notifyDataSetChanged.
        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);
        photoList = findViewById(R.id.photoList);
        photoList.setAdapter(adapter);

        // Tapping a photo opens it full screen by its cache path.
        photoList.setOnItemClickListener((parent, view, position, id) -> {
            Intent openPhotoActivity = new Intent(ChiudiLineaActivity.this, ViewFotoActivity.class);
            openPhotoActivity.putExtra(URI, photoUriList.get(position));
            startActivity(openPhotoActivity);
        });

        // Returning true consumes the long press, so the delete dialog opens without the tap
        // handler also opening the viewer.
        photoList.setOnItemLongClickListener((parent, view, position, id) -> {
            showDeleteDialog(photoUriList.get(position));
            return true;
        });

        photoScanButton = findViewById(R.id.photoScanButton);
        photoScanButton.setOnClickListener(v -> {
            // The checked IOException is rethrown unchecked, because a click listener cannot
            // declare it.
            try {
                handlePhotoScanClick();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });

        inviaButton = findViewById(R.id.sendButton);
        inviaButton.setOnClickListener(v -> handleInviaClick());

        spinnerPercent = findViewById(R.id.caricoChooser);
        ArrayAdapter<CharSequence> adapterPercent = ArrayAdapter.createFromResource(this, R.array.array_carico, android.R.layout.simple_spinner_item);
        adapterPercent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPercent.setAdapter(adapterPercent);
        spinnerPercent.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Truncation matches validate(), so both keep the same three-character value for
                // the percentage.
                sPercent = spinnerPercent.getSelectedItem().toString();
                if (sPercent.length() >= 3) {
                    sPercent = sPercent.substring(0, 3);
                }
                if (validate()) {
                    photoScanButton.setEnabled(true);
                }
            }
        });

        // Typing only re-enables or disables the send button after a photo exists; before that,
        // the button state is left to onResume and the capture result.
        SimpleTextWatcher simpleTextWatcher = new SimpleTextWatcher(() -> {
            if (fotoFatta) {
                inviaButton.setEnabled(validate());
            }
        });

        sede_destino.addTextChangedListener(simpleTextWatcher);
        autista.addTextChangedListener(simpleTextWatcher);
        targa.addTextChangedListener(simpleTextWatcher);
        sigillo.addTextChangedListener(simpleTextWatcher);
        porta.addTextChangedListener(simpleTextWatcher);

        // Each field stores its upper-cased value on Next or Done and passes focus along the
        // chain, and porta hands focus to the spinner.
        setNextFocusListener(sede_destino, () -> sSedeDestino = getTextUpper(sede_destino), autista);
        setNextFocusListener(autista, () -> sAutista = getTextUpper(autista), targa);
        setNextFocusListener(targa, () -> sTarga = getTextUpper(targa), sigillo);
        setNextFocusListener(sigillo, () -> sSigillo = getTextUpper(sigillo), porta);
        setNextFocusListener(porta, () -> sPorta = getTextUpper(porta), spinnerPercent);

        closeKeyboard();
    }

    /**
     * Handles only Next and Done. It stores the value, revalidates, hides the keyboard and moves
     * focus, then returns true so the keyboard does not move focus itself. Any other action
     * returns false and keeps the default behaviour.
     */
    private void setNextFocusListener(EditText editText, Runnable dataAction, View nextView) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                dataAction.run();
                if (validate()) {
                    photoScanButton.setEnabled(true);
                }
                closeKeyboard();
                if (nextView != null) {
                    nextView.requestFocus();
                }
                return true;
            }
            return false;
        });
    }


    /**
     * Trims first, then upper-cases with the default locale, so "  ab12 " becomes "AB12".
     */
    private String getTextUpper(EditText editText) {
        return editText.getText().toString().trim().toUpperCase();
    }

    /**
     * Does the same as the list tap handler: it opens the photo at the given position in the
     * viewer.
     */
    private void openPhoto(int position) {
        Intent openPhotoActivity = new Intent(this, ViewFotoActivity.class);
        openPhotoActivity.putExtra(URI, photoUriList.get(position));
        startActivity(openPhotoActivity);
    }

    /**
     * Clears the form by delegating to pulisci().
     */
    private void handleExeButtonClick() {
        pulisci();
    }

    private void handlePhotoScanClick() throws IOException {
        // When the spinner is still on the no-percentage entry, it shows a popup instead of
        // opening the camera.
        if (sPercent.equalsIgnoreCase(res.getString(R.string.str_codice_nessun_percent))) {
            showMessagesDialogPopup(res.getString(R.string.str_carico), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);
        } else {
            startCaptureImage();
            // This check runs right after the camera is launched, so it reflects a photo from an
            // earlier capture; a new photo enables the button in onActivityResult instead.
            if (fotoFatta) inviaButton.setEnabled(true);
        }
    }

    private void handleInviaClick() {
        // With photos on, nothing is moved, saved or sent until at least one photo has been taken.
        if (!fotoFatta && SettingsManager.getInstance(getApplicationContext()).getChkfoto()) return;

        // The order matters. Photos are renamed into the image folder, then the record is saved,
        // then the CSV row is written, and only then is the network tried, so the local copy
        // exists even when the send fails or is skipped.
        moveFilesPhoto();

        // Salva sempre localmente
        ChiudiLineaManager.getInstance(this).saveChiudiLinea(sSedeDestino, sAutista,
                sTarga, sSigillo, sPorta, sPercent, res.getString(R.string.str_false));
        // The local save and updateRete both run whether or not the device is online.
        ChiudiLineaManager.getInstance(this).updateRete(sSedeDestino);
        // Writes the sede as a CSV row together with the current percentage.
        scanCollo(sSedeDestino);

        Utils.logError(getApplicationContext(), " - ChiudiLineaActivity: metodo saveChiudiLinea in handleInviaClick() " +
                "Sede: " + sSedeDestino + " - Autista: " + sAutista + " - Targa: " + sTarga +
                " - Sigillo: " + sSigillo + " - Porta: " + sPorta);

        // Logica Online
        if (NetworkManager.getInstance(this).isOnline() && !sPercent.contains(("---"))) {
            // Sent only when online and when the percentage does not contain "---"; otherwise only
            // the popup is shown, and the data stays saved locally.
            doChiudiLineaRequest();
        } else {
            showMessagesDialogPopup(res.getString(R.string.str_carico), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);
        }
    }

    /**
     * Posts to the primary web service with the current field values. On an error it builds the
     * same request against the secondary service, and only a failure there shows the settings
     * error dialog. Both paths lead successful replies to doChiudiLineaResponse.
     */
    private void doChiudiLineaRequest() {
        ChiudiLineaRequest request = ChiudiLineaRequest.buildRequest(this, SettingsManager.getInstance(getApplicationContext()).getWs(),
                sSedeDestino, sAutista, sTarga, sSigillo, sPorta, sPercent,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doChiudiLineaResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ChiudiLineaRequest chiudiLineaRequest2 = ChiudiLineaRequest.buildRequest(getApplicationContext(), SettingsManager.getInstance(getApplicationContext()).getWs2(),
                                sSedeDestino, sAutista, sTarga, sSigillo, sPorta, sPercent,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doChiudiLineaResponse(response);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        DLog.e(TAG, "doChiudiLineaRequest onErrorResponse error " + error);
                                        showSettingsErrorDialog(error);
                                    }
                                });
                        // Integer.parseInt needs the timeout setting to be an integer string; for
                        // example "5000" gives a 5000 ms initial timeout with Volley's default
                        // retry count and backoff.
                        chiudiLineaRequest2.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        DLog.e(TAG, "doChiudiLineaRequest onErrorResponse error " + error);

                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(chiudiLineaRequest2, TAG);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The progress dialog is shown before queuing, and doChiudiLineaResponse hides it first
        // thing.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Only the first BRDDST in the reply is examined. A null or empty list shows the
     * server/database message and keeps the activity open. An OK result confirms and finishes. Any
     * other result alerts and highlights the sede.
     */
    private void doChiudiLineaResponse(String response) {
        hideProgressDialog();
        // Parses the raw reply into BRDDST results.
        BRDDSTResponse brddstResponse = new BRDDSTResponse(response);
        ArrayList<BRDDST> risultati = brddstResponse.getBrdDSTList();

        if (risultati == null || risultati.isEmpty()) {
            alarm(String.format(res.getString(R.string.message_server_db), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdbrddst(), SettingsManager.getInstance(getApplicationContext()).getDb()));
            if (resetButton != null) {
                resetButton.setVisibility(View.VISIBLE);
            }
            Utils.logError(getApplicationContext(), " - ArrivoLineaActivity: metodo doChiudiLineaResponse - " + "risposta  - " + String.format(res.getString(R.string.message_server_db), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdbrddst(),
                    SettingsManager.getInstance(getApplicationContext()).getDb()));

            showMessagesDialogPopup(String.format(res.getString(R.string.message_server_db), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdbrddst(),
                    SettingsManager.getInstance(getApplicationContext()).getDb()), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);
        } else {
            BRDDST risultato = risultati.get(0);
            if (risultato.isOk()) {
                Utils.logError(getApplicationContext(), " - ChiudiLineaActivity: metodo doChiudiLineaResponse brddst.isOk " + "Sede: " + sSedeDestino + " - Autista: " + sAutista + " - Targa: " + sTarga + " - Sigillo: " + sSigillo + " - Porta: " + sPorta);

                Utils.showCustomToast(getApplicationContext(), String.format(res.getString(R.string.chiudi_linea_conferma_ok), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdbrddst(), risultato.getCode()), res.getColor(R.color.colorSuccess));
                // On success, pending files are scanned, queued and sent in the background. The
                // toast reports the count with a plural string, so 1 and 3 files read correctly.
                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());
                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "utente-doChiudiLineaResponse-ChiudiLineaActivity OK", filesSent -> {
                    String fileSentMessage = getResources().getQuantityString(R.plurals.files_sent, filesSent, filesSent);
                    Utils.showCustomToast(getApplicationContext(), fileSentMessage, res.getColor(R.color.finestre_bg));
                });
                // Finishes at once without waiting for the upload; the callback uses the
                // application context so it can still toast afterwards.
                finish();
            } else {
                alarm(String.format(res.getString(R.string.chiudi_linea_conferma), Utils.getCurrentTimestamp(), SettingsManager.getInstance(getApplicationContext()).getCmdbrddst(), SettingsManager.getInstance(getApplicationContext()).getDb(),
                        risultato.getCode()));

                showMessagesDialogPopup(String.format(res.getString(R.string.chiudi_linea_conferma),
                                Utils.getCurrentTimestamp(),
                                SettingsManager.getInstance(getApplicationContext()).getCmdbrddst(),
                                SettingsManager.getInstance(getApplicationContext()).getDb(),
                                risultato.getCode()),
                        R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);

                // Turns the sede red, selects it and focuses it, so the next scan or keystroke
                // replaces the rejected code.
                sede_destino.setTextColor(Color.RED);
                sede_destino.selectAll();
                sede_destino.requestFocus();

                // When the reply code contains the "sede not recognised" text, the local record
                // for that sede is also deleted.
                if (risultato.getCode().contains(res.getString(R.string.str_codice_sede_non_riconosciuto))) {
                    sede_destino.requestFocus();
                    Utils.logError(getApplicationContext(), " - ChiudiLineaActivity: metodo doChiudiLineaResponse risposta Codice sede non riconosciuto BRDDSTResponse: " + sSedeDestino);
                    ChiudiLineaManager.getInstance(this).delete(getApplicationContext(), sSedeDestino);
                    Utils.logError(getApplicationContext(), " - ChiudiLineaActivity: metodo doChiudiLineaResponse cancellazione Codice sede non riconosciuto BRDDSTResponse: " + sSedeDestino);
                }
                // Hiding the send button stops this instance from sending again after a rejection.
                inviaButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empties all five text fields and returns focus to sede; the spinner and the photos are left
     * unchanged.
     */
    public void pulisci() {
        sede_destino.setText("");
        autista.setText("");
        targa.setText("");
        sigillo.setText("");
        porta.setText("");
        sede_destino.requestFocus();
        resetButton.setVisibility(View.GONE);
        closeKeyboard();
    }

    /**
     * Locks all five text fields and the spinner against further input.
     */
    public void disableCamp() {
        sede_destino.setEnabled(false);
        autista.setEnabled(false);
        targa.setEnabled(false);
        sigillo.setEnabled(false);
        porta.setEnabled(false);
        spinnerPercent.setEnabled(false);

        closeKeyboard();
    }

    /**
     * Checks the whole string against sPattern, so partial matches are rejected.
     */
    private boolean isValid(CharSequence target) {
        return sPattern.matcher(target).matches();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which sends queued files and
     * closes the activity.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());
                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "utente-showSuccessDialog-ChiudiLineaActivity", filesSent -> {
                    String fileSentMessage = getResources().getQuantityString(R.plurals.files_sent, filesSent, filesSent);
                    Utils.showCustomToast(getApplicationContext(), fileSentMessage, res.getColor(R.color.finestre_bg));
                });
                ChiudiLineaActivity.this.finish();
            }
        });

        builder.setMessage(R.string.confirm_invio_dati_success);
        builder.show();
    }

    private void scanCollo(String barcodeScan) {
        // Builds one row from the device id, today's date, the current time, the scanned code and
        // the current percentage.
        RigaLinea riga = new RigaLinea();
        riga.setSN(Utils.getDeviceId(this));
        riga.setsCOLDATA(Utils.getTodayDate());
        riga.setsCOLIST(Utils.getCurrentTime());
        riga.setsCOLIDF(barcodeScan);
        riga.setsPERCENT(sPercent);
        listaCert.put(barcodeScan, riga);

        try {
            // Rewrites the whole file from the map, so the file always holds one row per distinct
            // code. An IOException leaves the URI list unchanged.
            File csvFile = scriviFile(fileToSend, listaCert);
            if (csvFile.exists()) {
                if (fileCsvUriList == null) {
                    fileCsvUriList = new ArrayList<>();
                }
                fileUri = Uri.fromFile(csvFile).toString();
                fileCsvUriList.add(fileUri);
                setFileCsvUriList(fileCsvUriList);
            }
        } catch (IOException e) {
        }
    }

    /**
     * FileOutputStream opens the file for overwrite, so earlier contents are replaced. Rows are
     * written in HashMap iteration order, with no fixed sequence, using the platform default
     * charset.
     */
    public File scriviFile(File fileToSend, Map<String, RigaLinea> listaCert) throws IOException {
        FileOutputStream os = new FileOutputStream(fileToSend);

        for (Map.Entry<String, RigaLinea> entry : listaCert.entrySet()) {
            os.write(entry.getValue().getLinea().getBytes());
        }
        os.flush();
        os.close();
        return fileToSend;
    }

    public ArrayList<String> getFileCsvUriList() {
        return fileCsvUriList;
    }

    public void setFileCsvUriList(ArrayList<String> fileCsvUri) {
        this.fileCsvUriList = fileCsvUri;
    }

    /**
     * Besides returning the result, this refreshes sSedeDestino, sPorta, sAutista, sSigillo, sTarga
     * and sPercent from the widgets, and it sets the enabled state of photoScanButton. It returns true
     * only when all five fields are non-empty after trimming and the spinner is not on the "nessun
     * percent" entry.
     */
    private boolean validate() {
        boolean isOK;

        sSedeDestino = sede_destino.getText().toString().trim();
        sPorta = porta.getText().toString().trim();
        sAutista = autista.getText().toString().trim();
        sSigillo = sigillo.getText().toString().trim();
        sTarga = targa.getText().toString().trim();
        sPercent = spinnerPercent.getSelectedItem().toString();
        if (sPercent.length() >= 3) {
            sPercent = sPercent.substring(0, 3);
        }

        // Presence is checked on freshly read widget text, not on the stored fields.
        boolean fillCampi = !TextUtils.isEmpty(sede_destino.getText().toString().trim()) && !TextUtils.isEmpty(autista.getText().toString().trim()) && !TextUtils.isEmpty(targa.getText().toString().trim()) && !TextUtils.isEmpty(sigillo.getText().toString().trim()) && !TextUtils.isEmpty(porta.getText().toString().trim());
        // A null selection counts as not chosen.
        boolean fillPercentCarico = spinnerPercent.getSelectedItem() != null && !spinnerPercent.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.str_codice_nessun_percent));
        if (fillCampi && fillPercentCarico) {
            isOK = true;
        } else {
            isOK = false;
        }

        photoScanButton.setEnabled(isOK);
        return isOK;
    }

    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

    /**
     * The confirmation deletes the cache file and removes the same entry from both parallel lists.
     * If another dialog is already showing, nothing opens.
     */
    private void showDeleteDialog(String uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                File file = new File(uri);
                if (file.exists()) {
                    boolean deleted = file.delete();
                    DLog.v(TAG, "showDeleteDialog photo delete " + deleted);
                }
                // The position must be found before the path is removed, because afterwards
                // indexOf could no longer locate it and the names list would fall out of step.
                int position = photoUriList.indexOf(uri);
                photoNamesList.remove(position);
                photoUriList.remove(uri);
                if (index != null) {
                    index--;
                }
                adapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.setMessage(R.string.photo_delete);

        AlertDialog dialog = getDialog();
        if (dialog == null || !dialog.isShowing()) {
            dialog = builder.show();
            setDialog(dialog);
        }
    }

    private void moveFilesPhoto() {
        DLog.i(TAG, "moveFiles photoUriList " + photoUriList);
        if (photoUriList != null && photoNamesList != null) {
            // A size mismatch skips every rename, because pairing paths with names by index would
            // then be wrong.
            int size = photoUriList.size();
            DLog.i(TAG, "photoUriList size " + size);
            int sizeNames = photoNamesList.size();
            if (size == sizeNames) {
                for (int i = 0; i < size; i++) {
                    String sourcePath = photoUriList.get(i);
                    String destString = photoNamesList.get(i);
                    File source = new File(sourcePath);
                    // createTempFile adds a random part to the cache name, but the destination
                    // uses only the stored base name plus ".jpg", so two photos with the same base
                    // name map to the same destination.
                    File dest = new File(Utils.getFilesFolder(this, "image"), destString + ".jpg");

                    // renameTo returns false on failure without throwing; the result is only
                    // logged.
                    boolean move = source.renameTo(dest);

                    DLog.v(TAG, "moveFiles from " + source.getAbsolutePath() + " to " + dest.getAbsolutePath() + " " + move);
                }
            }
        }
    }

    /**
     * Renames each listed CSV into the app "files" folder under its own file name.
     */
    private void moveFilesCsv() {
        if (fileCsvUriList != null) {
            for (String filePath : fileCsvUriList) {
                File source = new File(filePath);
                File dest = new File(Utils.getFilesFolder(this, "files"), source.getName());
                boolean move = source.renameTo(dest);
                DLog.v(TAG, "moveFiles " + move);
            }
        }
    }

    public void setPhotoNamesList(ArrayList<String> photoNamesList) {
        this.photoNamesList = photoNamesList;
    }

    public ArrayList<String> getPhotoUriList() {
        return photoUriList;
    }

    public void setPhotoUriList(ArrayList<String> photoUriList) {
        this.photoUriList = photoUriList;
    }

    public void setFotoFatta(boolean fotoFatta) {
        this.fotoFatta = fotoFatta;
    }

    private void startCaptureImage() {
        // Without camera permission it only asks for it; the user has to tap again once permission
        // is granted.
        if (!PermissionsManager.hasCameraPermissions(this)) {
            PermissionsManager.requestCameraPermissions(this);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Nothing happens when no camera app can handle the intent or when the file cannot be
            // created; the second case is only logged.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile(this);
                } catch (IOException ex) {
                    DLog.e(TAG, "startCaptureImage IOException " + ex.getMessage());
                }

                if (photoFile != null) {
                    // The path is stored before launching, so onActivityResult knows which file
                    // the camera wrote to.
                    currentPhotoPath = photoFile.getAbsolutePath();
                    // The camera app receives a FileProvider content URI whose authority comes
                    // from a string resource, not a raw file path.
                    Uri photoURI = FileProvider.getUriForFile(this, res.getString(R.string.str_package_provider), photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST_CODE);
                }
            }
        }
    }

    private File createImageFile(Context context) throws IOException {
        // Sets the photoFile field as a side effect, so the base name recorded in onActivityResult
        // always belongs to the last capture started. File.createTempFile needs this prefix to be
        // at least three characters.
        photoFile = String.format(res.getString(R.string.str_format_files_foto) , CODICE_OPERAZIONE, sSedeDestino.trim(), Utils.getDatalinea());
        File storageDir = context.getCacheDir();
        File image = File.createTempFile(photoFile, ".jpg", storageDir);
        return image;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera can outlive this instance: onCreate takes back the photo being taken and the
        // photos already taken.
        outState.putString("currentPhotoPath", currentPhotoPath);
        outState.putString("photoFile", photoFile);
        outState.putStringArrayList("photoUriList", photoUriList);
        outState.putStringArrayList("photoNamesList", photoNamesList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // A cancelled or failed capture leaves the lists and the flags untouched, while the empty
        // temp file stays in the cache.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            fotoFatta = true;

            // Path and name are appended together, which keeps the two lists aligned index by
            // index.
            photoUriList.add(currentPhotoPath);
            photoNamesList.add(photoFile);
            adapter.notifyDataSetChanged();

            setPhotoUriList(photoUriList);
            setPhotoNamesList(photoNamesList);
            setFotoFatta(fotoFatta);

            if (fotoFatta) {
                inviaButton.setEnabled(true);
            }
        }
        // The superclass still receives every result, including ones this class handles.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The Up button finishes without the file upload that onBackPressed starts.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // With photos required, the photo button is shown. Without them, the send button is
        // enabled at once, and handleInviaClick does not wait for a photo.
        if (SettingsManager.getInstance(getApplicationContext()).getChkfoto()) {
            photoScanButton.setVisibility(View.VISIBLE);

        } else {
            if (photoLinea != null) {
                photoLinea.setVisibility(View.GONE);
            }
            inviaButton.setEnabled(true);
        }

        // The title is set only when the close-line setting is on and the intent title equals the
        // chiudi linea label.
        if (SettingsManager.getInstance(getApplicationContext()).getChkchiuln() && TITOLO_OPERAZIONE.equals(res.getString(R.string.label_title_chiudi_linea))) {
            setTitle(res.getString(R.string.label_title_chiudi_linea));
        }

        super.onResume();
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        this.isDone = done;
    }

    @Override
    public void onBarcodeEvent(BarcodeReadEvent event) {
        // The interval check runs before focus is tested, so a scan that no field accepts still
        // restarts the interval.
        final long currentTime = System.currentTimeMillis();

        // Ignore any scans coming in less than 500 ms since the last one was received
        if (currentTime - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
            Utils.logError(getApplicationContext(), " - LetturaColliActivity: metodo onBarcodeEvent Scan ignorato: intervallo corto tra due scans");
            return;
        }

        // Handle the new event.
        lastScanTime = currentTime;

        // Use runOnUiThread to ensure updates are done on the main thread
        runOnUiThread(() -> {
            // Extract barcode data
            String barcodeData = event.getBarcodeData();

            // Check which EditText has focus
            if (sede_destino.hasFocus()) {
                handleBarcodeInput(sede_destino, barcodeData, view -> {
                    sSedeDestino = getTextUpper(sede_destino);
                    autista.requestFocus();
                });
            } else if (autista.hasFocus()) {
                handleBarcodeInput(autista, barcodeData, view -> {
                    sAutista = getTextUpper(autista);
                    targa.requestFocus();
                });
            } else if (targa.hasFocus()) {
                handleBarcodeInput(targa, barcodeData, view -> {
                    sTarga = getTextUpper(targa);
                    sigillo.requestFocus();
                });
            } else if (sigillo.hasFocus()) {
                handleBarcodeInput(sigillo, barcodeData, view -> {
                    sSigillo = getTextUpper(sigillo);
                    porta.requestFocus();
                });
            } else if (porta.hasFocus()) {
                handleBarcodeInput(porta, barcodeData, view -> {
                    // Porta keeps the scanned text in its original case, while the other fields
                    // store it upper-cased.
                    sPorta = porta.getText().toString().trim();
                    spinnerPercent.requestFocus();
                });
            }
        });
    }

    /**
     * setText replaces any existing content and fires the text watcher. The callback then stores
     * the value and moves focus before revalidation.
     */
    private void handleBarcodeInput(EditText fieldReceptor, String dataCaptured, Consumer<View> afterInput) {
        fieldReceptor.setText(dataCaptured);
        afterInput.accept(fieldReceptor);
        if (validate()) {
            photoScanButton.setEnabled(true);
        }
        closeKeyboard();
    }

    @Override
    public void onBackPressed() {
        hideProgressDialog();
        super.onBackPressed();
        FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());
        FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "utente-onBackpressed-ChiudiLineaActivity", filesSent -> {
            String fileSentMessage = getResources().getQuantityString(R.plurals.files_sent, filesSent, filesSent);
            Utils.showCustomToast(getApplicationContext(), fileSentMessage, res.getColor(R.color.finestre_bg));
        });
    }

    @Override
    protected void onImageReceived() {
        updateImageCheckMenuVisibility();
    }
}
