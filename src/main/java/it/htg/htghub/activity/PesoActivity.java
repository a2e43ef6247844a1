/*
 * Collects a weight and, when enabled, a count of identical parcels for one parcel, optionally
 * photographs it, and returns the values to the caller as an activity result. Both listener types
 * call validate, which copies the trimmed fields into sPeso and sColIdentici and enables the photo
 * button once both are non-empty. Each capture writes into a temporary file in the cache
 * directory, and onActivityResult appends its path and name to two parallel lists shown by
 * PhotoAdapter. On send, moveFiles renames the cached photos into the image folder before the
 * result is set. Settings read in onResume decide whether the count field and photo button appear.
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

public class PesoActivity extends BaseActivity {
    private static final String TAG = PesoActivity.class.getSimpleName();
    public static final String OPERATOR_EXTRA = "operator_extra";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titolo_operazione";
    public static final String CODICE_COLLO_EXTRA = "collocodice";
    /**
     * Read on entry as the anomaly type shown in the title, and reused as the result key that
     * carries the weight.
     */
    public static final String PESO_EXTRA = "peso_extra";
    public static final String COLIDENTICI_EXTRA = "colidentici_extra";
    public static final String CODE_OPERATION_EXTRA = "codeoperationextra";

    /**
     * Matched in onActivityResult to recognise the camera's reply.
     */
    private static final int CAPTURE_IMAGE_REQUEST_CODE = 10;


    /**
     * Extra key under which a photo path is handed to ViewFotoActivity.
     */
    private static final String URI = "Uri";
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    private Resources res;

    private EditText peso;
    private EditText colIdentici;
    private Button scButton;
    private Button photoButton;
    private PhotoAdapter adapter;
    /**
     * Refreshed by validate with the trimmed field text; these are what the send button returns.
     */
    private String sPeso = "";
    /**
     * Parcel code from the intent, used inside each photo's file name.
     */
    private String sCollo = "";
    private String sColIdentici = "";

    /**
     * Absolute path of the cache file the camera is writing; set before launch so onActivityResult
     * can record it.
     */
    private String currentPhotoPath;
    /**
     * Formatted name prefix from createImageFile, later used as the destination name in moveFiles;
     * it lacks the random digits in the cache file's name.
     */
    private String photoFile = null;

    private boolean fotoFatta = false;

    /**
     * Parallel to photoNamesList: index i here is a cache path, the same index there is its
     * destination name, and deletion and moving rely on that pairing.
     */
    private ArrayList<String> photoUriList = new ArrayList<>();
    private Button inviaButton;
    private ArrayList<String> photoNamesList = new ArrayList<>();
    private View colliidenticiContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the adapter is built, so the photo list survives the activity being
        // recreated while the camera runs.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            photoFile = savedInstanceState.getString("photoFile");
            photoUriList = savedInstanceState.getStringArrayList("photoUriList");
            photoNamesList = savedInstanceState.getStringArrayList("photoNamesList");
        }
        setContentView(R.layout.activity_peso);

        res = getResources();
        peso = findViewById(R.id.pesotexte);

        TextView titoloOperazione = findViewById(R.id.titoloperazione);

        ListView photoList = findViewById(R.id.photoList);

        String tipoAnomalia = getIntent().getStringExtra(PESO_EXTRA);
        getIntent().getStringExtra(CODE_OPERATION_EXTRA);
        getIntent().getStringExtra(OPERATOR_EXTRA);
        Object[] args = new Object[]{tipoAnomalia};
        String titoloMessaggio = String.format(res.getString(R.string.tipo_di_anomalia), args);
        titoloOperazione.setText(titoloMessaggio);
        titoloOperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        colliidenticiContainer = findViewById(R.id.colliidenticiContainer);
        colIdentici = findViewById(R.id.colidentici);
        // The adapter holds these same list instances, so every change to them is followed by
        // notifyDataSetChanged.
        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);
        photoList.setAdapter(adapter);
        peso.requestFocus();

        photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes photoUriList directly, relying on the adapter showing rows in
                // list order.
                String uri2show = photoUriList.get(position);
                Intent i = new Intent(getApplicationContext(), ViewFotoActivity.class);
                i.putExtra(URI, uri2show);
                startActivity(i);
            }
        });

        photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String uri2show = photoUriList.get(position);
                showDeleteDialog(uri2show);
                return true;
            }
        });

        photoButton = findViewById(R.id.photoScanButton);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCaptureImage();
                // fotoFatta reflects only a capture already finished, since startCaptureImage just
                // launches the camera; the new photo's result enables sending in onActivityResult.
                if (fotoFatta) {
                    inviaButton.setEnabled(true);
                    peso.setEnabled(false);
                    colIdentici.setEnabled(false);
                }
            }
        });

        sCollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);

        inviaButton = findViewById(R.id.buttonAvantiPeso);
        inviaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; files are moved first so the photos are in the
                // image folder when the caller gets the result.
                if (validate()) {
                    //Se la foto e fatta allora memorizzare la foto nella cartella corretta
                    moveFiles();
                    Utils.logError(getApplicationContext(), " - " + TAG + ": metodo onClick Pulsante inviaButton sendPhotos" + " - ");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(PesoActivity.PESO_EXTRA, sPeso);
                    resultIntent.putExtra(PesoActivity.COLIDENTICI_EXTRA, sColIdentici);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        });

        TextWatcher dataWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit of either field; validate only ever enables the button, so
                // clearing a field disables it here.
                boolean ok = validate();
                photoButton.setEnabled(ok);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        };
        peso.addTextChangedListener(dataWatcher);
        colIdentici.addTextChangedListener(dataWatcher);

        TextView.OnEditorActionListener onEditListner = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With a weight present, the Next action stores it and moves focus to the count
                // field.
                if (peso.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_NEXT) {
                    sPeso = peso.getText().toString().trim();
                    colIdentici.setEnabled(true);
                    colIdentici.requestFocus();
                    colIdentici.selectAll();
                }
                validate();
                peso.requestFocus();
                // Returning false leaves the action unconsumed, so the platform's default handling
                // still runs.
                return false;
            }
        };

        peso.setOnEditorActionListener(onEditListner);


        TextView.OnEditorActionListener onEditListner2 = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action with non-empty text stores the count here; validate
                // refreshes it anyway.
                if (colIdentici.getText().length() > 0 && actionId == EditorInfo.IME_ACTION_DONE) {
                    sColIdentici = colIdentici.getText().toString().trim();
                }
                validate();
                colIdentici.requestFocus();
                return false;
            }
        };

        colIdentici.setOnEditorActionListener(onEditListner2);

    }


    @Override
    protected void onResume() {
        // Re-read on each resume so changes made in settings apply when returning to this screen.
        boolean colipresenti = SettingsManager.getInstance(this).getColRip();
        int visibility = colipresenti ? View.VISIBLE : View.GONE;
        colliidenticiContainer.setVisibility(visibility);
        boolean foto = SettingsManager.getInstance(this).getChkfoto();
        visibility = foto ? View.VISIBLE : View.GONE;
        photoButton.setVisibility(visibility);
        // With photos turned off no capture is expected, so sending is allowed at once.
        if (!foto) {
            inviaButton.setEnabled(true);
        }
        super.onResume();
    }

    /**
     * Asks for confirmation, then deletes the photo file and its entry in both parallel lists.
     */
    private void showDeleteDialog(final String uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File f = new File(uri);
                        if (f.exists()) {
                            boolean deleted = f.delete();
                            DLog.v(TAG, "showDeleteDialog photo delete " + deleted);
                        }
                        // The index must be looked up before the path is removed, otherwise the
                        // matching name in photoNamesList could not be found.
                        int index = photoUriList.indexOf(uri);
                        photoNamesList.remove(index);
                        photoUriList.remove(uri);
                        adapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setMessage(R.string.photo_delete);

        AlertDialog dialog = getDialog();

        // A dialog is shown only if none is already up, so repeated long presses do not stack
        // dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = builder.show();
            setDialog(dialog);
        }
    }

    @Override
    protected void onImageReceived() {

    }

    /**
     * Returns true only when both trimmed fields are non-empty, and refreshes sPeso and
     * sColIdentici either way. Example: weight " 12.5 " and count "" give sPeso "12.5" and false,
     * leaving the photo button untouched.
     */
    private boolean validate() {

        boolean valid = false;
        sPeso = peso.getText().toString().trim();
        sColIdentici = colIdentici.getText().toString().trim();
        if (!sPeso.isEmpty() && !sColIdentici.isEmpty()) {
            photoButton.setEnabled(true);
            valid = true;
        }
        return valid;
    }

    /**
     * Renames each cached photo into the image folder as its paired name plus ".jpg"; if the two
     * lists differ in size nothing is moved.
     */
    private void moveFiles() {
        DLog.i(TAG, "moveFiles photoUriList " + photoUriList);
        if (photoUriList != null && photoNamesList != null) {
            int uriListSize = photoUriList.size();
            DLog.i(TAG, "photoUriList size " + uriListSize);
            if (uriListSize == photoNamesList.size()) {
                for (int i = 0; i < uriListSize; i++) {
                    String pathSrc = photoUriList.get(i);
                    String fileName = photoNamesList.get(i);
                    File file = new File(pathSrc);
                    File fileDest = new File(Utils.getFilesFolder(this, "image"), fileName + ".jpg");
                    // renameTo reports failure only by returning false, which is just logged; the
                    // source file then stays in the cache.
                    boolean moved = file.renameTo(fileDest);
                    DLog.v(TAG, "moveFiles from " + file.getAbsolutePath() + " to " + fileDest.getAbsolutePath() + " " + moved);
                }
            }
        }
    }

    /**
     * Replaces the list reference; the adapter keeps pointing at the instance it was built with.
     */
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
     * Without camera permission only the request is made; permissionsOK does nothing here, so the
     * camera opens on a later press.
     */
    private void startCaptureImage() {

        if (!PermissionsManager.hasCameraPermissions(this)) {
            PermissionsManager.requestCameraPermissions(this);
        } else {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no app can handle image capture, nothing happens.
            if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // A failure to create the file is logged and leaves photoFile null, so the
                    // camera is not launched.
                    photoFile = createImageFile(this);
                } catch (IOException ex) {
                    DLog.e(TAG, "startCaptureImage IOException " + ex.getMessage());
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    currentPhotoPath = photoFile.getAbsolutePath();
                    String packageProvider = res.getString(R.string.str_package_provider);
                    // Content URI with the authority from resources, through which the camera app
                    // writes into this app's private cache file.
                    Uri photoURI = FileProvider.getUriForFile(this, packageProvider, photoFile);
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(imageCaptureIntent, CAPTURE_IMAGE_REQUEST_CODE);
                }
            }
        }
    }


    /**
     * Builds the name prefix from the format resource with "PES_", the trimmed parcel code and
     * Utils.getDatalinea(), and stores it in the photoFile field. createTempFile appends random
     * digits and ".jpg", keeping each cache file distinct even when the prefix repeats.
     */
    private File createImageFile(Context context) throws IOException {
        photoFile = String.format(res.getString(R.string.str_format_files_foto_vol_pes), "PES_", sCollo.trim(), Utils.getDatalinea());
        File cacheDir = context.getCacheDir();
        File image = File.createTempFile(
                photoFile,  /* prefix */
                ".jpg",         /* suffix */
                cacheDir      /* directory */
        );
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
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // A cancelled or failed capture leaves both lists and fotoFatta unchanged.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            fotoFatta = true;
            // Path and name are appended together to keep the two lists paired by index.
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void permissionsOK(final int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    public void onBarcodeEvent(BarcodeReadEvent barcodeReadEvent) {

    }

}
