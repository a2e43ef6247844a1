/*
 * Runs the line-arrival screen: the operator enters or scans a value into the porta field, picks a
 * load percentage, optionally takes photos, and sends. On send, the photos are moved to the image
 * folder, the arrival is stored through ArrivoLineaManager, a row is written to a CSV file, and
 * then a request goes to the primary web service, with the secondary service tried if the first
 * fails. validate() is the shared gate: it reloads sPorta and sPercent from the widgets and
 * switches the photo button on or off, while fotoFatta, set by the camera result, controls the
 * send button. The first result in the server reply decides the outcome: success shows a toast,
 * flushes the FTP buffer and closes the screen; failure raises an alarm, highlights porta and, for
 * a not-found code, deletes the local record.
 */
package it.htg.htghub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.Config;
import it.htg.htghub.R;
import it.htg.htghub.adapter.PhotoAdapter;
import it.htg.htghub.manager.ArrivoLineaManager;
import it.htg.htghub.manager.FtpSessionBuffer;
import it.htg.htghub.manager.NetworkManager;
import it.htg.htghub.manager.PermissionsManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.BRDARR;
import it.htg.htghub.model.RigaLinea;
import it.htg.htghub.request.ArrivoLineaRequest;
import it.htg.htghub.response.BRDARRResponse;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ArrivoLineaActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the tag under which Volley requests are queued.
     */
    private static final String TAG = ArrivoLineaActivity.class.getSimpleName();

    /**
     * Matched in onActivityResult so that only camera returns add a photo.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;
    /**
     * Extra key under which the tapped photo's path is handed to ViewFotoActivity.
     */
    private static final String URI = "Uri";

    /**
     * PORTA_EXTRA, ETTICHETA_BOTTONE_EXTRA and CODICE_COLLO_EXTRA are written into the result
     * intent on success, and CODICE_COLLO_EXTRA is also read from the launching intent in
     * onCreate.
     */
    public static final String PORTA_EXTRA = "porta_extra";
    public static final String ETTICHETA_BOTTONE_EXTRA = "etichettabottone";
    public static final String CODICE_COLLO_EXTRA = "rigacollo";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titolooperazione";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String TITOLO_OPERAZIONE_MASTER_EXTRA = "titoloperazionemaster";

    private TextView titoloperazione;
    private String TITOLO_OPERAZIONE;
    private String TITOLO_OPERAZIONE_MASTER;
    /**
     * Read from the intent and used for the CSV file name, then overwritten by createImageFile
     * with the arrival-line code before the photo names are built.
     */
    private String CODICE_OPERAZIONE;

    private View buttonContainer;

    /**
     * Holds the porta text as it was before each edit, but only when that earlier text matched
     * sPattern; otherwise the previous value is kept.
     */
    private CharSequence mText = "";

    private Spinner spinnerPercentCarico;

    /**
     * If sPercent contains this marker, the request is never sent and a dialog is shown instead.
     */
    static final String MASK_PATTERN = "---";
    /**
     * Requires one to ten digits, an optional decimal part of exactly one digit, and an optional
     * trailing percent sign: "100%" and "12.3" match, while "12.34" and ".5" do not.
     */
    private final Pattern sPattern = Pattern.compile("^[0-9]\\d{0,9}(\\.\\d{1,1})?%?$");

    private TextView photoCarico;
    private EditText porta;
    /**
     * Parcel code from the launching intent. It keys the local save, the CSV map, the server
     * request and the photo file names.
     */
    private String segnacollo;
    private Button inviaButton;
    private Button photoScanButton;
    private Button exeButton;

    private View portaContainer;

    /**
     * CSV file created once in onCreate. Every call to scanCollo rewrites it from scratch with the
     * whole listaCert map.
     */
    public File fileToSend = null;

    private ListView photoList;
    private PhotoAdapter adapter;
    private Resources res;
    /**
     * Name prefix of the photo currently being taken, set in createImageFile. When the camera
     * returns, it is paired with currentPhotoPath and later becomes the final file name plus
     * ".jpg".
     */
    private String photoFile = null;

    /**
     * Holds at most the first three characters of the spinner selection. validate() and the
     * spinner listener both refresh it.
     */
    private String sPercent = "";
    private String sPorta = "";
    private String sEttichetta = "";

    private String fileName;
    private Integer index;

    private boolean isDone = false;
    /**
     * Becomes true after the first successful camera return. Until then the text watcher leaves
     * the send button alone, and handleInviaClick refuses to send when photos are required.
     */
    private boolean fotoFatta = false;
    /**
     * Time of the last accepted barcode, in milliseconds since the epoch, used to debounce
     * onBarcodeEvent.
     */
    private long lastScanTime = 0;

    private String fileUri;
    private String currentPhotoPath;

    /**
     * photoUriList and photoNamesList are parallel: index i in both describes the same photo.
     * Additions and deletions update both lists so the pairs stay aligned.
     */
    private ArrayList<String> photoUriList = new ArrayList<>();
    private ArrayList<String> photoNamesList = new ArrayList<>();
    private ArrayList<String> fileCsvUriList;

    /**
     * Keyed by parcel code, so writing the same code twice replaces its row instead of adding a
     * duplicate.
     */
    private Map<String, RigaLinea> listaCert = null;

    private int dataLength = 0;

    private static final int ARRIVOLINEA_CREATION_ACTIVITY_ID = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the adapter is built, so the adapter wraps the restored lists and the
        // photos taken before recreation show up again.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            photoFile = savedInstanceState.getString("photoFile");
            photoUriList = savedInstanceState.getStringArrayList("photoUriList");
            photoNamesList = savedInstanceState.getStringArrayList("photoNamesList");
        }

        setContentView(R.layout.activity_arrivolinea);

        res = getResources();

        titoloperazione = findViewById(R.id.titoloperazione);
        buttonContainer = findViewById(R.id.buttonContainer);

        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);
        CODICE_OPERAZIONE = getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA);
        segnacollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);
        TITOLO_OPERAZIONE_MASTER = getIntent().getStringExtra(TITOLO_OPERAZIONE_MASTER_EXTRA);

        photoCarico = findViewById(R.id.photoCarico);

        porta = findViewById(R.id.porta);
        porta.requestFocus();

        listaCert = new HashMap<>();

        titoloperazione.setText(TITOLO_OPERAZIONE);
        titoloperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        // The CSV name is derived from the operation code plus "_", and the file is placed in the
        // "files" folder.
        fileName = Utils.getFileNameCsv(CODICE_OPERAZIONE + "_");
        fileToSend = createFile(fileName, Utils.getFilesFolder(this, "files").getAbsolutePath());

        // The adapter receives the same list objects the activity edits, so it only needs
        // notifyDataSetChanged after an add or remove.
        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);
        photoList = findViewById(R.id.photoList);
        photoList.setAdapter(adapter);

        //cliccare sulla foto per aprire la galleria per visualizzare la foto
        photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter rows follow photoUriList order, so the clicked position indexes that
                // list directly.
                String photoUri = photoUriList.get(position);
                Intent intent = new Intent(getApplicationContext(), ViewFotoActivity.class);
                intent.putExtra(URI, photoUri);
                startActivity(intent);

            }
        });

        //tener premuto sulla foto per cancellare la foto
        photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the normal click handler does not
                // also open the photo.
                showDeleteDialog(photoUriList.get(position));
                return true;
            }
        });

        // Execute is for confirmation from a detailed view
        // Define an onClick action for the button
        exeButton = findViewById(R.id.exeButton);
        exeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrival is saved locally before the online check, so it is stored even when
                // nothing is sent. Unlike the send button, this path neither moves photos nor
                // writes the CSV row.
                ArrivoLineaManager.getInstance(getApplicationContext()).saveArrivoLinea(segnacollo, sPorta, sPercent, res.getString(R.string.str_false));
                if (NetworkManager.getInstance(getApplicationContext()).isOnline() && !sPercent.contains(MASK_PATTERN)) {
                    doArrivoLineaRequest();
                } else {
                    showMessagesDialogPopup(res.getString(R.string.str_carico), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);
                }
            }
        });

        photoScanButton = findViewById(R.id.photoScanButton);
        photoScanButton.setOnClickListener(v -> handlePhotoScanClick());

        inviaButton = findViewById(R.id.sendButton);
        inviaButton.setOnClickListener(v -> handleInviaClick());

        spinnerPercentCarico = findViewById(R.id.caricoChooser);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapterPercent = ArrayAdapter.createFromResource(this, R.array.array_carico, android.R.layout.simple_spinner_item);
        // The options come from R.array.array_carico, and each is shown as a single-line spinner
        // item.
        adapterPercent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinnerPercentCarico.setAdapter(adapterPercent);
        spinnerPercentCarico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selected = spinnerPercentCarico.getSelectedItem().toString();
                // Only the first three characters count as the percentage: an entry such as "50%
                // carico" becomes "50%", and an entry shorter than three characters is kept whole.
                sPercent = selected.length() >= 3 ? selected.substring(0, 3) : selected;
                // validate() already sets the photo button's state itself, so this branch only
                // repeats the enable when the form is complete.
                if (validate()) {
                    photoScanButton.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                Toast.makeText(ArrivoLineaActivity.this, "Nothing selected.", Toast.LENGTH_LONG).show();
            }
        });

        TextWatcher portaTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // By the time onTextChanged runs the text already holds the edit, so validate()
                // sees the new porta value. Before any photo exists, typing never enables sending.
                if (fotoFatta) {
                    inviaButton.setEnabled(validate());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // beforeTextChanged receives the text as it was before the change, so mText tracks
                // the last valid earlier value, not the new one.
                mText = isValid(s) ? s : mText;

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        porta.addTextChangedListener(portaTextWatcher);

        // On Next or Done, sPorta is first set to the trimmed, upper-cased text, and validate()
        // then reloads it as the trimmed text without upper-casing.
        setNextFocusListener(porta, () -> sPorta = getTextUpper(porta), spinnerPercentCarico);

        closeKeyboard();
    }

    /**
     * Utility method to set an editor action listener in order to
     * update the model when focus moves to the next field
     *
     * @param field       the {@link EditText} whose editor action is handled
     * @param mUpdate     the method to be performed on the editor action
     * @param nextControl the next control to be focused
     */
    private void setNextFocusListener(final EditText field, final Runnable mUpdate, final View nextControl) {
        // Only Next and Done are consumed. For any other action the listener returns false, so the
        // keyboard's default handling still runs.
        field.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                //Execute callback
                mUpdate.run();

                // The callback runs before validation, so validate() sees the field after the
                // model update.
                if (validate()) {
                    photoScanButton.setEnabled(true);
                }

                //close keyboard
                closeKeyboard();

                // A null next control is allowed and simply leaves focus where it is.
                if (nextControl != null) {
                    nextControl.requestFocus();
                }
                return true; // focus has been handled
            }
            return false;   // focus has not been handled (yet)
        });
    }

    private String getTextUpper(EditText mTextField) {
        return mTextField.getText().toString().trim().toUpperCase();
    }

    private void handlePhotoScanClick() {
        // If the "no percent" code is still selected, a reminder dialog appears instead of the
        // camera, because a photo only makes sense once a load value has been chosen.
        if (sPercent.equalsIgnoreCase(res.getString(R.string.str_codice_nessun_percent))) {
            showMessagesDialogPopup(res.getString(R.string.str_carico), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);
        } else {
            startCaptureImage();
            // The camera result arrives later, in onActivityResult, so this only enables sending
            // when an earlier photo has already come back.
            if (fotoFatta) {
                inviaButton.setEnabled(true);
            }
        }
    }

    private void handleInviaClick() {
        // With photos on, the send button does nothing until at least one photo has come back
        // from the camera.
        if (!fotoFatta && SettingsManager.getInstance(getApplicationContext()).getChkfoto()) return;

        // Photos are moved out of the cache into the image folder before the save, so they are in
        // place before the FTP upload that follows a successful reply.
        moveFilesPhoto();
        ArrivoLineaManager.getInstance(getApplicationContext()).saveArrivoLinea(segnacollo, sPorta, sPercent, res.getString(R.string.str_false));
        Utils.logError(getApplicationContext(), " - ArrivoLineaActivity: metodo saveArrivoLinea in handleInviaClick() Collo: " + segnacollo + " - Portata: " + sPorta + " - Percent: " + sPercent);
        // The order is: save locally, update the network state, then add the CSV row through
        // scanCollo, and only after that try the network.
        ArrivoLineaManager.getInstance(getApplicationContext()).updateRete(segnacollo);
        scanCollo(segnacollo);
        if (NetworkManager.getInstance(getApplicationContext()).isOnline() && !sPercent.contains(MASK_PATTERN)) {
            doArrivoLineaRequest();
        } else {
            showMessagesDialogPopup(res.getString(R.string.str_carico), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);
        }
    }

    /**
     * The primary request goes to getWs(). On any Volley error, an identical request is built for
     * getWs2(), and a second failure shows the settings error dialog. Both requests report to
     * doArrivoLineaResponse.
     */
    private void doArrivoLineaRequest() {
        ArrivoLineaRequest request = ArrivoLineaRequest.buildRequest(this,
                SettingsManager.getInstance(getApplicationContext()).getWs(), segnacollo, sPorta, sPercent,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        doArrivoLineaResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ArrivoLineaRequest requestNuovo = ArrivoLineaRequest.buildRequest(getApplicationContext(),
                                SettingsManager.getInstance(getApplicationContext()).getWs2(), segnacollo, sPorta, sPercent,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        doArrivoLineaResponse(response);
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DLog.e(TAG, "doArrivoLineaRequest onErrorResponse error " + error);
                                showSettingsErrorDialog(error);
                            }
                        });
                        // The fallback uses the same retry policy as the first request.
                        // Integer.parseInt throws NumberFormatException if the timeout setting is
                        // not a plain integer.
                        requestNuovo.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        DLog.e(TAG, "doArrivoLineaRequest onErrorResponse error " + error);

                        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(requestNuovo, TAG);
                    }
                });
        // The settings value is the initial timeout in milliseconds, combined with Volley's
        // default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(Integer.parseInt(SettingsManager.getInstance(getApplicationContext()).getTimeoutsock()), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The progress dialog is shown once, before the first request, and doArrivoLineaResponse
        // hides it whichever service answered.
        showStandardProgressDialog(getString(R.string.login_loading));
        NetworkManager.getInstance(getApplicationContext()).addToRequestQueue(request, TAG);
    }


    /**
     * Hides the progress dialog, then parses the raw body into BRDARR records and branches on the
     * first one.
     */
    private void doArrivoLineaResponse(String response) {
        hideProgressDialog();
        /*
        Parse the response
        */
        BRDARRResponse brdarrResponse = new BRDARRResponse(response);

        ArrayList<BRDARR> risultati = brdarrResponse.getBrdARRList();

        if (risultati == null || risultati.isEmpty()) {

            // A null or empty result list is treated as a server or database error. The same
            // formatted message, built from the current time, the command and the database
            // setting, is raised as an alarm, written to the log and shown in a popup.
            alarm(String.format(res.getString(R.string.message_server_db),
                    Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdbrdarr(),
                    SettingsManager.getInstance(getApplicationContext()).getDb()));
            Utils.logError(getApplicationContext(), " - ArrivoLineaActivity: metodo BRDARRResponse KO - " + String.format(res.getString(R.string.message_server_db),
                    Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdbrdarr(),
                    SettingsManager.getInstance(getApplicationContext()).getDb()));

            showMessagesDialogPopup(String.format(res.getString(R.string.message_server_db),
                    Utils.getCurrentTimestamp(),
                    SettingsManager.getInstance(getApplicationContext()).getCmdbrdarr(),
                    SettingsManager.getInstance(getApplicationContext()).getDb()), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);
        } else {
            // Only the first record decides the outcome; any further records are ignored.
            BRDARR risultato = risultati.get(0);


            if (risultato.isOk()) {

                Utils.logError(getApplicationContext(), " - ArrivoLineaActivity: metodo doArrivoLineaResponse brdarr.isOk Collo: " + segnacollo + " - Portata: " + sPorta + " - Percent: " + sPercent);

                showCustomToast(this,
                        String.format(res.getString(R.string.arrivo_linea_conferma_ok),
                                SettingsManager.getInstance(getApplicationContext()).getCmdbrdarr(),
                                Utils.getCurrentTimestamp(),
                                risultato.getCode()), res.getColor(R.color.colorSuccess));

                // The send button is hidden at once so that it cannot be pressed again while the
                // activity is closing.
                inviaButton.setVisibility(View.GONE);

                // manda tutti i files al controller FTP
                FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());

                // Runs after scanAndEnqueueAll has queued the files. The callback receives the
                // number of files sent and picks the plural form from it, so 1 gives the singular
                // string.
                FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "utente-showSuccessDialog-ArrivoLineaActivity", filesSent -> {

                    String filesSentString = getResources().getQuantityString(R.plurals.files_sent, filesSent, filesSent);
                    Utils.showCustomToast(getApplicationContext(), filesSentString, res.getColor(R.color.finestre_bg));
                });

                // Only with this setting on does the caller get RESULT_OK and the porta, parcel
                // and button-label extras. Otherwise finish() leaves the default RESULT_CANCELED
                // result.
                if (SettingsManager.getInstance(getApplicationContext()).getChkentusc()) {
                    sEttichetta = res.getString(R.string.str_ettichetta_bottone);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(PORTA_EXTRA, sPorta);
                    returnIntent.putExtra(CODICE_COLLO_EXTRA, segnacollo);
                    returnIntent.putExtra(ETTICHETA_BOTTONE_EXTRA, sEttichetta);
                    setResult(Activity.RESULT_OK, returnIntent);
                }

                // The activity closes without waiting for the async FTP flush. The callback uses
                // the application context, so its toast can still appear afterwards.
                finish();

            } else {
                // A KO record raises an alarm and shows a popup with the server code, then turns
                // porta red and selects its text so the operator can re-enter it.
                alarm(String.format(res.getString(R.string.arrivo_linea_conferma),
                        Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdbrdarr(),
                        risultato.getCode()));

                showMessagesDialogPopup(String.format(res.getString(R.string.arrivo_linea_conferma),
                        Utils.getCurrentTimestamp(),
                        SettingsManager.getInstance(getApplicationContext()).getCmdbrdarr(),
                        risultato.getCode()), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);

                porta.setTextColor(Color.RED);
                porta.selectAll();
                porta.requestFocus();

                // bordereau non trovato: cancella l'arrivo linea
                if (risultato.getCode().contains(res.getString(R.string.str_server_arl_brd_non_trovato))) {
                    // Only when the server code contains the "bordereau not found" text is the
                    // local arrival for this parcel deleted. Other KO codes keep the saved record.
                    porta.requestFocus();
                    Utils.logError(getApplicationContext(), " - ArrivoLineaActivity: metodo BRDARRResponse - risposta Arrivo Bordereau non trovato - " + segnacollo);

                    ArrivoLineaManager.getInstance(this).delete(getApplicationContext(), segnacollo);
                    Utils.logError(getApplicationContext(), " - ArrivoLineaActivity: metodo BRDARRResponse - cancellazione Arrivo Bordereau non trovato - " + segnacollo);
                }
            }
        }
    }

    /**
     * Locks the porta field and hides the keyboard.
     */
    public void disableCamp() {
        porta.setEnabled(false);
        closeKeyboard();
    }

    /**
     * matches() requires the whole sequence to fit sPattern, not just a prefix of it.
     */
    private boolean isValid(CharSequence s) {
        return sPattern.matcher(s).matches();
    }


    /**
     * Builds one CSV row with the device id, today's date, the current time, the parcel code and
     * sPercent, and stores it in listaCert under the parcel code. It then rewrites the whole CSV
     * and appends the file's URI to fileCsvUriList. If an IOException occurs, the URI list is left
     * unchanged.
     */
    private void scanCollo(String barcodeScan) {
        //copia la linea letta
        RigaLinea cert = new RigaLinea();
        cert.setSN(Utils.getDeviceId(this));
        cert.setsCOLDATA(Utils.getTodayDate());
        cert.setsCOLIST(Utils.getCurrentTime());
        cert.setsCOLIDF(barcodeScan);
        cert.setsPERCENT(sPercent);

        listaCert.put(barcodeScan, cert);

        File csvFile = null;
        try {
            csvFile = scriviFile(fileToSend, listaCert);
            if (csvFile.exists()) {
                // The list is created lazily on the first successful write. Every later write
                // appends the same file's URI again.
                if (fileCsvUriList == null) {
                    fileCsvUriList = new ArrayList<>();
                }
                // Uri.fromFile produces a "file:" scheme string, not a bare filesystem path.
                fileUri = Uri.fromFile(csvFile).toString();
                fileCsvUriList.add(fileUri);
                setFileCsvUriList(fileCsvUriList);
            }
        } catch (IOException e) {
        }
    }


    /**
     * FileOutputStream without the append flag truncates the file, so each call leaves exactly the
     * rows currently in the map. Rows are written in HashMap iteration order, and getBytes uses
     * the platform default charset.
     */
    public File scriviFile(File file, Map<String, RigaLinea> listaCert) throws IOException {

        FileOutputStream fos = new FileOutputStream(file);

        // getLinea() supplies each row's full text. No separator is added here, so line breaks
        // must already be in that text.
        for (Map.Entry<String, RigaLinea> entry : listaCert.entrySet()) {
            byte[] linea = entry.getValue().getLinea().getBytes();
            fos.write(linea);
        }

        fos.flush();
        fos.close();

        return file;
    }

    public ArrayList<String> getFileCsvUriList() {
        return fileCsvUriList;
    }

    public void setFileCsvUriList(ArrayList<String> fileCsvUriList) {
        this.fileCsvUriList = fileCsvUriList;
    }

    /**
     * Besides returning a result, this reloads sPorta (trimmed) and sPercent (first three
     * characters) and sets the photo button's state. The form is complete when porta is not blank
     * and the full spinner text differs from the "no percent" code.
     */
    private boolean validate() {

        sPorta = porta.getText().toString().trim();

        String selected = spinnerPercentCarico.getSelectedItem().toString();
        sPercent = selected.length() >= 3 ? selected.substring(0, 3) : selected;

        boolean fillPorta = !TextUtils.isEmpty(porta.getText().toString().trim());
        // This compares the whole selected text, whereas handlePhotoScanClick compares only the
        // three-character sPercent with the same code.
        boolean fillPercentCarico = spinnerPercentCarico.getSelectedItem() != null && !spinnerPercentCarico.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.str_codice_nessun_percent));
        boolean enabled = fillPorta && fillPercentCarico;

        photoScanButton.setEnabled(enabled);

        return enabled;
    }

    /**
     * After confirmation, deletes the photo file if it still exists and removes its entry from
     * both parallel lists. The dialog opens only if no other dialog tracked by getDialog() is
     * showing.
     */
    private void showDeleteDialog(final String uri) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        //cancella il file foto mobile
                        File fileFoto = new File(uri);
                        if (fileFoto.exists()) {
                            boolean isFileDeleted = fileFoto.delete();
                            DLog.v(TAG, "showDeleteDialog photo delete " + isFileDeleted);
                        }
                        // The index is read before the URI is removed, so the name at the same
                        // position is dropped and the two lists stay aligned.
                        int position = photoUriList.indexOf(uri);
                        photoNamesList.remove(position);
                        photoUriList.remove(uri);

                        if (index != null) {
                            index--;
                        }
                        adapter.notifyDataSetChanged();

                    }
                }
        );
        builder.setNegativeButton(R.string.cancel, null);

        builder.setMessage(R.string.photo_delete);

        // show popup
        final AlertDialog dlg = getDialog();
        if (dlg == null || !dlg.isShowing()) {
            setDialog(builder.show());
        }
    }

    /**
     * Each photo in the cache is renamed into the image folder as its stored name plus ".jpg".
     * This is skipped entirely if the two lists differ in size. The result of renameTo is only
     * logged, and the lists keep the old cache paths.
     */
    private void moveFilesPhoto() {


        DLog.i(TAG, "moveFiles photoUriList " + photoUriList);

        if (photoUriList != null && photoNamesList != null) {
            int photoSize = photoUriList.size();
            DLog.i(TAG, "photoUriList size " + photoSize);
            if (photoSize == photoNamesList.size()) {
                // Index i pairs the path and the name of the same photo, which holds only because
                // both lists are always changed together.
                for (int i = 0; i < photoSize; i++) {
                    String uri = photoUriList.get(i);
                    String name = photoNamesList.get(i);
                    File fileFoto = new File(uri);
                    File fileFotoNew = new File(Utils.getFilesFolder(this, "image"), name + ".jpg");
                    DLog.v(TAG, "moveFiles from " + fileFoto.getAbsolutePath() + " to " + fileFotoNew.getAbsolutePath() + " " + fileFoto.renameTo(fileFotoNew));
                }
            }
        }
    }

    private void moveFilesCsv() {
        //sposta i file csv nella cartella files
        if (fileCsvUriList != null) {
            // Each listed CSV is renamed into the "files" folder under its own file name. As with
            // the photos, the rename result is only logged.
            for (String uri : fileCsvUriList) {
                File fileCsv = new File(uri);

                File fileCsvNew = new File(Utils.getFilesFolder(this, "files"), fileCsv.getName());
                DLog.v(TAG, "moveFiles " + fileCsv.renameTo(fileCsvNew));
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

    /**
     * Without the camera permission, this only requests it and returns; the permissionsOK override
     * in this class is empty. With the permission, the camera is launched only if a camera app can
     * handle the intent and the temp file could be created.
     */
    private void startCaptureImage() {
        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        if (!PermissionsManager.hasCameraPermissions(this)) {
            PermissionsManager.requestCameraPermissions(this);
        } else {

            // If no installed app resolves ACTION_IMAGE_CAPTURE, nothing happens and no message is
            // shown.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // An IOException here is only logged, and the camera is not opened.
                    photoFile = createImageFile(this);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    DLog.e(TAG, "startCaptureImage IOException " + ex.getMessage());
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The path is kept in a field because the camera returns only a result code.
                    // onActivityResult reads the path from here, and onSaveInstanceState carries
                    // it across recreation.
                    currentPhotoPath = photoFile.getAbsolutePath();
                    // The camera writes the full-size image into the file through a FileProvider
                    // URI, whose authority comes from a string resource.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, res.getString(R.string.str_package_provider), photoFile));
                    startActivityForResult(takePictureIntent, CAPTURE_IMAGE_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * Builds the photo name from the arrival-line operation code, the trimmed parcel code and
     * Utils.getDatalinea(), and stores it in photoFile. createTempFile then adds random digits
     * between that prefix and ".jpg" in the cache folder, and throws IllegalArgumentException if
     * the prefix is shorter than three characters.
     */
    private File createImageFile(Context context) throws IOException {
        // Create an image file name
        CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_arrivo_linea);
        photoFile = String.format(res.getString(R.string.str_format_files_foto), CODICE_OPERAZIONE, segnacollo.trim(), Utils.getDatalinea());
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
        // photoFile is saved together with the path, because the name pairs with currentPhotoPath
        // when the camera result comes back to a recreated activity.
        outState.putString("photoFile", photoFile);
        outState.putStringArrayList("photoUriList", photoUriList);
        outState.putStringArrayList("photoNamesList", photoNamesList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {

            fotoFatta = true;
            photoUriList.add(currentPhotoPath);
            photoNamesList.add(photoFile);
            adapter.notifyDataSetChanged();

            // The setters assign the same list objects and the same flag back to themselves.
            setPhotoUriList(photoUriList);
            setPhotoNamesList(photoNamesList);
            setFotoFatta(fotoFatta);

            if (fotoFatta) {
                inviaButton.setEnabled(true);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar Up button closes the screen directly, without the FTP flush that
        // onBackPressed performs.
        if (id == android.R.id.home) // action bar back button
        {
            finish(); // behave the same as the back key
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onImageReceived() {
        updateImageCheckMenuVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());

        if (settingsManager.getChkarrl() && res.getString(R.string.titolo_operazione_arrivo_linea).equals(TITOLO_OPERAZIONE)) {
            setTitle(R.string.titolo_operazione_arrivo_linea);
        }

        boolean chkfoto = settingsManager.getChkfoto();

        photoScanButton.setVisibility(chkfoto ? View.VISIBLE : View.GONE);
        if (!chkfoto) {
            photoCarico.setVisibility(View.GONE);
            inviaButton.setEnabled(true);
        }

    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {

        // Debounce: ignora scan arrivati troppo vicini tra loro
        final long nowTime = System.currentTimeMillis();
        if (nowTime - lastScanTime < Config.MIN_SCAN_INTERVAL_MS) {
            Utils.logError(getApplicationContext(), " - LetturaColliActivity: metodo onBarcodeEvent Scan ignorato: intervallo corto tra due scans");
            return;
        }

        // actual scan
        lastScanTime = nowTime;
        // The view changes are posted with runOnUiThread so that they always run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update UI to reflect the data
                if (porta.hasFocus() && porta.getText().length() >= 0) {

                    // The barcode is used only while porta has focus. It replaces the whole text,
                    // and focus then moves to the spinner, mirroring the Next key path.
                    porta.setText(event.getBarcodeData());
                    sPorta = (porta.getText().toString().trim());
                    spinnerPercentCarico.requestFocus();

                    if (validate()) {
                        photoScanButton.setEnabled(true);
                    }

                    //close keyboard
                    closeKeyboard();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        hideProgressDialog();

        // manda tutti i files al controller FTP
        FtpSessionBuffer.scanAndEnqueueAll(getApplicationContext());

        FtpSessionBuffer.flushAndSendAsync(getApplicationContext(), "utente-onBackpressed-ArrivoLineaActivity", filesSent -> {

            String filesSentString = getResources().getQuantityString(R.plurals.files_sent, filesSent, filesSent);
            Utils.showCustomToast(getApplicationContext(), filesSentString, res.getColor(R.color.finestre_bg));
        });

        if (!exeButton.isEnabled()) {
            super.onBackPressed();
        }
    }
}
