/*
 * Collects a parcel's length, width and height, and also a count of identical parcels when the
 * repeated-parcels setting is on. Camera photos can back the entry, and the values go back to the
 * calling activity as result extras. Each edit runs validate, which copies the trimmed field texts
 * into lunCode, larCode, altCode and sColIdentici and enables the photo button. The camera writes
 * photos into temp files in the cache directory. Their paths and name prefixes are kept in two
 * parallel lists that feed the PhotoAdapter and are saved across recreation. Pressing send
 * validates again, renames every cached photo into the long-term image folder and finishes with
 * RESULT_OK.
 */
package it.htg.htghub.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.R;
import it.htg.htghub.adapter.PhotoAdapter;
import it.htg.htghub.manager.PermissionsManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Overrides BaseActivity's image, barcode and permission callbacks with empty bodies, so scans and
 * permission results cause no action on this screen.
 */
public class VolumeActivity extends BaseActivity {
    /**
     * Keys of the extras read from the starting intent (title, type, operator, parcel code,
     * operation code) and of the extras put into the result (the three dimensions and the
     * identical-parcel count).
     */
    public static final String TITOLO_OPERAZIONE_EXTRA = "titolo_operazione";
    public static final String VOLUME_EXTRA = "volume_extra";
    public static final String OPERATOR_EXTRA = "operator_extra";
    public static final String CODICE_COLLO_EXTRA = "collocodice";
    public static final String CODE_OPERATION_EXTRA = "codeoperationextra";
    public static final String LUN_EXTRA = "lun_extra";
    public static final String LAR_EXTRA = "lar_extra";
    public static final String ALT_EXTRA = "alt_extra";
    public static final String COLIDENTICI_EXTRA = "colidentici_extra";

    /**
     * Extra key under which the tapped photo's file path is passed to ViewFotoActivity.
     */
    private final static String URI = "Uri";
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Request code for the camera started by startCaptureImage; onActivityResult acts only on this
     * code.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;
    private static final String TAG = VolumeActivity.class.getSimpleName();
    private int index;
    private Button photoButton, inviaButton;
    private EditText lun, lar, alt, colIdentici;
    private ListView photoList;
    /**
     * Name prefix of the latest photo, built by createImageFile; it is appended to photoNamesList
     * when the capture succeeds and later becomes the final file name.
     */
    private String photoFile = null;
    /**
     * Parallel to photoNamesList: entry i here is a photo's cache path and entry i there is its
     * name, so this class adds and removes them in pairs.
     */
    private ArrayList<String> photoUriList;
    private ArrayList<String> photoNamesList;
    /**
     * Path of the temp file handed to the camera; onActivityResult reads it from here rather than
     * from the result intent.
     */
    private String currentPhotoPath;
    private String sCollo;
    private PhotoAdapter adapter;
    private Resources res;
    private String speVOL, lunCode, larCode, altCode, sColIdentici;
    /**
     * Becomes true after the first capture that returns RESULT_OK.
     */
    private boolean fotoFatta;
    private View colliidenticiContainer;

    /**
     * Starts with empty codes and empty lists, so PhotoAdapter gets non-null lists when no state
     * was saved; onCreate swaps in the saved lists otherwise.
     */
    public VolumeActivity() {
        fotoFatta = false;
        speVOL = "";
        sCollo = "";
        lunCode = "";
        larCode = "";
        altCode = "";
        sColIdentici = "";
        photoFile = null;
        photoUriList = new ArrayList<>();
        photoNamesList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the adapter is built, so photos taken before recreation show again.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            photoFile = savedInstanceState.getString("photoFile");
            photoUriList = savedInstanceState.getStringArrayList("photoUriList");
            photoNamesList = savedInstanceState.getStringArrayList("photoNamesList");
        }
        setContentView(R.layout.activity_volume);

        res = getResources();
        getIntent().getStringExtra(OPERATOR_EXTRA);
        String tipoAnomalia = getIntent().getStringExtra(VOLUME_EXTRA);
        getIntent().getStringExtra(CODE_OPERATION_EXTRA);

        TextView titoloOperazione = findViewById(R.id.titoloperazione);
        Object[] args = new Object[1];
        args[0] = tipoAnomalia;
        // The operation type from VOLUME_EXTRA fills the single placeholder of the
        // tipo_di_anomalia format string.
        titoloOperazione.setText(String.format(res.getString(R.string.tipo_di_anomalia), args));
        titoloOperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        colliidenticiContainer = findViewById(R.id.colliidenticiContainer);


        lun = findViewById(R.id.lung_test);
        lar = findViewById(R.id.larg_test);
        alt = findViewById(R.id.alt_test);
        colIdentici = findViewById(R.id.colidentici);
        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);
        photoList = findViewById(R.id.photoList);
        photoList.setAdapter(adapter);
        lun.requestFocus();
        photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's cache path is opened full screen in ViewFotoActivity.
                String photoUri = photoUriList.get(position);
                Intent intent = new Intent(getApplicationContext(), ViewFotoActivity.class);
                intent.putExtra(URI, photoUri);
                startActivity(intent);
            }
        });

        photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String photoUri = photoUriList.get(position);
                showDeleteDialog(photoUri);
                return true;
            }
        });

        photoButton = findViewById(R.id.photoScanButton);
        photoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startCaptureImage();
                // startCaptureImage only launches the camera, and fotoFatta is set later in
                // onActivityResult, so this check reflects earlier captures. After at least one
                // photo, a further press also enables sending and locks the input fields.
                if (fotoFatta) {
                    inviaButton.setEnabled(true);
                    lun.setEnabled(false);
                    lar.setEnabled(false);
                    alt.setEnabled(false);
                    colIdentici.setEnabled(false);
                }
            }
        });
        index = getSharedPreferences("PrefHTGHub", MODE_PRIVATE).getInt("PrefPhotoIndex", 1);
        sCollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);
        inviaButton = findViewById(R.id.buttonAvantiVolume);
        inviaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // validate rereads the four fields just before they go into the result, so text
                // typed without an IME action is still sent; " 40 " is returned as "40". Photos
                // are moved before finish so they already sit in the image folder when the caller
                // resumes.
                if (validate()) {
                    moveFiles();
                    Utils.logError(VolumeActivity.this.getApplicationContext(), " - VolumeActivity: " +
                            "metodo onClick Pulsante inviaButton - ");
                    Intent i = new Intent();
                    i.putExtra(LUN_EXTRA, lunCode);
                    i.putExtra(LAR_EXTRA, larCode);
                    i.putExtra(ALT_EXTRA, altCode);
                    i.putExtra(COLIDENTICI_EXTRA, sColIdentici);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
        // Any change in the four fields re-checks the form; unlike validate alone, this can also
        // disable the photo button when a required field is cleared.
        TextWatcher dataWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                photoButton.setEnabled(validate());
            }

            public void afterTextChanged(Editable s) {
            }
        };
        lun.addTextChangedListener(dataWatcher);
        lar.addTextChangedListener(dataWatcher);
        alt.addTextChangedListener(dataWatcher);
        colIdentici.addTextChangedListener(dataWatcher);
        lun.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the IME's default handling, such as moving focus, in place.
                if ((lun.getText().length() > 0) && ((actionId == EditorInfo.IME_ACTION_NEXT))) {
                    lunCode = lun.getText().toString().trim();
                }
                validate();
                return false;
            }
        });
        // Besides storing the width, each IME action here also hides the keyboard.
        lar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((lar.getText().length() > 0) && ((actionId == EditorInfo.IME_ACTION_NEXT))) {
                    larCode = lar.getText().toString().trim();
                }
                validate();
                closeKeyboard();
                return false;
            }
        });
        alt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With a height entered, NEXT or DONE moves focus to the identical-parcel field
                // and selects its text, so typing replaces the previous count.
                if ((alt.getText().length() > 0) && ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE))) {
                    altCode = alt.getText().toString().trim();
                    colIdentici.setEnabled(true);
                    colIdentici.requestFocus();
                    colIdentici.selectAll();
                }
                validate();
                closeKeyboard();
                return false;
            }
        });
        colIdentici.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The count is stored only on DONE, but validate below rereads every field anyway.
                if (colIdentici.getText().length() > 0 && (actionId == EditorInfo.IME_ACTION_DONE)) {
                    sColIdentici = colIdentici.getText().toString().trim();
                }
                validate();
                closeKeyboard();
                return false;
            }
        });
    }

    /**
     * Asks before deleting one photo; on OK the cache file is deleted if it still exists, and the
     * path and its name are dropped from both lists.
     */
    private void showDeleteDialog(final String uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                File fileDelete = new File(uri);
                if (fileDelete.exists()) {
                    DLog.v(TAG, "showDeleteDialog photo delete " + fileDelete.delete());
                }
                // The position is looked up before the path is removed, because the matching name
                // has to be removed at that same index.
                int position = photoUriList.indexOf(uri);
                photoNamesList.remove(position);
                photoUriList.remove(uri);
                VolumeActivity.this.index--;
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setMessage(R.string.photo_delete);
        // A new dialog is shown only when the base class holds none or it is closed, so repeated
        // long presses don't stack dialogs.
        AlertDialog alertDialog = getDialog();
        if (alertDialog == null || !alertDialog.isShowing()) {
            setDialog(builder.show());
        }
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setMessage(R.string.confirm_invio_dati_success);
        builder.show();
    }

    /**
     * Returns whether every required field is non-blank after trimming. Length, width and height
     * are always required, and the count too when getColRip is on. It also overwrites the four
     * code fields and enables the photo button on success but never disables it. With the setting
     * off and fields "40", "30" and "", it returns false and leaves the button as it was.
     */
    private boolean validate() {
        lunCode = lun.getText().toString().trim();
        larCode = lar.getText().toString().trim();
        altCode = alt.getText().toString().trim();
        sColIdentici = colIdentici.getText().toString().trim();
        boolean colliRip = SettingsManager.getInstance(getApplicationContext()).getColRip();

        if (colliRip) {
            if (lunCode.isEmpty() || larCode.isEmpty() || altCode.isEmpty() || sColIdentici.isEmpty()) {
                return false;
            } else {
                photoButton.setEnabled(true);
            }
            return true;
        } else {
            if (lunCode.isEmpty() || larCode.isEmpty() || altCode.isEmpty()) {
                return false;
            } else {
                photoButton.setEnabled(true);
            }
        }
        return true;
    }

    /**
     * Moves each cached photo into the Utils.getFilesFolder "image" folder, named after its
     * photoNamesList entry plus ".jpg". The name is the prefix given to createTempFile, so a cache
     * file P12345.jpg becomes P.jpg. Nothing moves if the lists differ in size, and a failed
     * rename is only logged.
     */
    private void moveFiles() {
        DLog.i(TAG, "moveFiles photoUriList " + photoUriList);
        if ((photoUriList != null) && (photoNamesList != null)) {
            int size = photoUriList.size();
            DLog.i(TAG, "photoUriList size " + size);
            if (size != photoNamesList.size())
                return;
            for (int i = 0; i < size; i++) {
                String photoUri = photoUriList.get(i);
                String photoFileName = photoNamesList.get(i);
                File photoFile = new File(photoUri);
                File long_termFile = new File(Utils.getFilesFolder(this, "image"), photoFileName + ".jpg");
                boolean moved = photoFile.renameTo(long_termFile);
                DLog.v(TAG, "moveFiles from " + photoFile.getAbsolutePath() + " to " + long_termFile.getAbsolutePath() + " " + moved);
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
     * Without camera permission it only asks for it; permissionsOK has an empty body, so after
     * granting, the button must be pressed again. If no camera app resolves the intent or the file
     * can't be created, nothing is launched.
     */
    private void startCaptureImage() {
        if (!PermissionsManager.hasCameraPermissions(this))
            PermissionsManager.requestCameraPermissions(this);
        else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                // This local shadows the photoFile field: the field holds the name prefix, this
                // variable the created File.
                File photoFile = null;
                try {
                    photoFile = createImageFile(this);
                } catch (IOException ex) {
                    DLog.e(TAG, "startCaptureImage IOException " + ex.getMessage());
                }
                if (photoFile != null) {
                    // The path is stored before launch because the camera writes the full image to
                    // the EXTRA_OUTPUT URI, and onActivityResult takes the path from this field.
                    currentPhotoPath = photoFile.getAbsolutePath();
                    // The authority comes from the str_package_provider string; getUriForFile
                    // throws if it doesn't match a configured FileProvider covering the cache
                    // directory.
                    Uri photoURI = FileProvider.getUriForFile(this, res.getString(R.string.str_package_provider), photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * Builds the prefix from the str_format_files_foto_vol_pes format with "VOL_", the trimmed
     * CODICE_COLLO_EXTRA code and the Utils.getDatalinea timestamp. It stores the prefix in the
     * photoFile field and creates an empty .jpg file with it in the app cache directory.
     */
    private File createImageFile(Context context) throws IOException {
        String timestamp = Utils.getDatalinea();
        photoFile = String.format(res.getString(R.string.str_format_files_foto_vol_pes),
                "VOL_",
                sCollo.trim(),
                timestamp);
        File storageDir = context.getCacheDir();
        return File.createTempFile(
                photoFile,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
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

    /**
     * Only a successful capture with request code 10 is recorded. The path and name are appended
     * at the same index so the lists stay parallel, and sending is enabled. A cancelled capture
     * adds nothing to the lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        if ((requestCode == CAPTURE_IMAGE_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            fotoFatta = true;
            photoUriList.add(currentPhotoPath);
            photoNamesList.add(photoFile);
            adapter.notifyDataSetChanged();
            index++;
            setPhotoUriList(photoUriList);
            setPhotoNamesList(photoNamesList);
            setFotoFatta(fotoFatta);
            if (fotoFatta) {
                inviaButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onResume() {

        // Settings are read on every resume, so changes made elsewhere apply on return; this
        // method sets the identical-parcel row and photo button visible but never hides them.
        if (SettingsManager.getInstance(this.getApplicationContext()).getColRip()) {
            colliidenticiContainer.setVisibility(View.VISIBLE);
        }
        if (SettingsManager.getInstance(this.getApplicationContext()).getChkfoto()) {
            photoButton.setVisibility(View.VISIBLE);
        }else{
            inviaButton.setEnabled(true);
        }
        super.onResume();
    }

    @Override
    protected void onImageReceived() {
    }


    @Override
    public void onBarcodeEvent(BarcodeReadEvent barcodeReadEvent) {
    }

    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen without setResult, so the caller gets RESULT_CANCELED
        // and no photos are moved.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
