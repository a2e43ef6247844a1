/*
 * Lets the operator pick an anomaly code from a spinner filled with BordereauManager's Anl list.
 * The operator can then photograph the package with the camera app, open a photo by tapping it and
 * delete it with a long press. Each photo is written to a cache file whose name is built from the
 * selected code, the package code and a timestamp. Two parallel lists hold each photo's cache path
 * and base name at the same index, and both survive recreation through the saved state. On confirm
 * the files are moved into the app's image folder and the chosen code is returned as the activity
 * result.
 */
package it.htg.htghub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.Constants;
import it.htg.htghub.R;
import it.htg.htghub.adapter.PhotoAdapter;
import it.htg.htghub.manager.BordereauManager;
import it.htg.htghub.manager.PermissionsManager;
import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.model.Anl;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * AnomaliaActivity
 */
public class AnomaliaActivity extends BaseActivity {

    /**
     * Intent keys: ANOMALIA_EXTRA carries the anomaly title shown on arrival and is also the key
     * of the result that carries the selected code.
     */
    public static final String ANOMALIA_EXTRA = "anomalia_extra";
    public static final String CODE_OPERATION_EXTRA = "codeoperationextra";
    public static final String OPERATOR_EXTRA = "operator_extra";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titolo_operazione";
    public static final String CODICE_COLLO_EXTRA = "collocodice";

    /**
     * Base name of the capture in progress. It becomes the entry in photoNamesList and later the
     * final file name in moveFiles.
     */
    private String photoFile=null;
    private String tabCode = "";
    private Spinner anomaliaSpinner;
    private static final int CAPTURE_IMAGE_REQUEST_CODE=10;

    /**
     * Becomes true after the first successful capture and is what enables inviaButton from the
     * photo button's click handler.
     */
    private boolean fotoFatta = false; // flag
    private TextView photoAnomalia;
    private Button photoButton;
    private PhotoAdapter adapter;
    private Button inviaButton;
    /**
     * Photo counter: it goes up by one on each successful capture and down by one on each delete.
     */
    private int index;
    /**
     * Entry i of photoUriList is a cache file path, and entry i of photoNamesList is its base
     * name. The adapter gets these same list objects, so notifyDataSetChanged shows their changes.
     */
    private ArrayList<String> photoUriList = new ArrayList<>();
    private ArrayList<String> photoNamesList = new ArrayList<>();
    private static final String TAG = "AnomaliaActivity";
    private static final String URI = "Uri";
    private String speANL= "";
    private String anomalia;
    /**
     * Absolute path of the cache file handed to the camera. It is added to photoUriList only when
     * the camera returns RESULT_OK.
     */
    private String currentPhotoPath;
    private ArrayList<Anl> anlList;
    private Resources res;
    private String sCollo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the adapter is built so that the adapter wraps the restored lists rather
        // than new empty ones.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
            photoFile = savedInstanceState.getString("photoFile");
            photoUriList = savedInstanceState.getStringArrayList("photoUriList");
            photoNamesList = savedInstanceState.getStringArrayList("photoNamesList");
        }
        setContentView(R.layout.activity_anomalia);

        res = getResources();

        TextView titoloOperazione = findViewById(R.id.titoloperazione);
        anlList = BordereauManager.getInstance().getAnlList();

        // Scrivo nella TextView il tipo di anomalia
        Object[] args = new Object[1]; //numero risultati params

        // Fills the single placeholder of the tipo_di_anomalia string resource.
        args[0] = getIntent().getStringExtra(ANOMALIA_EXTRA);
        String operationCode = getIntent().getStringExtra(CODE_OPERATION_EXTRA);
        String operatorCode = getIntent().getStringExtra(OPERATOR_EXTRA);
        titoloOperazione.setText(String.format(res.getString(R.string.tipo_di_anomalia), args));
        titoloOperazione.setBackgroundColor(this.getResources().getColor(R.color.finestre_bg));
        photoAnomalia = findViewById(R.id.photoAnomalia);
        photoButton = findViewById(R.id.photoScanButton); //abilito e nascondo
        // Package code, trimmed into every photo name by createImageFile. It must be present in
        // the intent, because trim on a null value throws.
        sCollo = getIntent().getStringExtra(CODICE_COLLO_EXTRA);

        //Definisco l'adapter
        adapter = new PhotoAdapter(this, photoUriList, photoNamesList);

        //Associo l'adapter alla listView
        ListView photoList = findViewById(R.id.photoList);
        photoList.setAdapter(adapter);

        //Definisco il listener per l'onClick sulla lista delle foto
        photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap opens ViewFotoActivity and passes the photo's cache path under the "Uri"
                // key.
                String item = photoUriList.get(position);
                Intent intent = new Intent(getApplicationContext(), ViewFotoActivity.class);
                intent.putExtra(URI, item);
                AnomaliaActivity.this.startActivity(intent);
            }
        });

        //Definisco il listener per l'onLongClick sulla lista delle foto
        photoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final String uri = photoUriList.get(position);
                AnomaliaActivity.this.showDeleteDialog(uri);
                return true;
            }
        });

        //Associo l'onClick della fotocamera
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // anomalia holds the code of the current spinner selection. Selecting the "no anomaly"
                // code blocks photo capture and shows a message instead.
                if(anomalia.equalsIgnoreCase(res.getString(R.string.str_codice_nessun_anomalia))) {
                    showMessagesDialogPopup(res.getString(R.string.str_nessuna_anomalia), R.color.colorAccent, false, null, res.getString(R.string.ok), null, null);
                } else {
                    startCaptureImage();
                }
                // Checked right after launching the camera, so it only reflects earlier captures.
                // A capture that completes later enables the button in onActivityResult.
                if (fotoFatta) {
                    inviaButton.setEnabled(true);
                }
            }
        });

        inviaButton = findViewById(R.id.buttonAvantiAnomalia);
        inviaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Files are moved before finishing, so the caller finds them in the image folder.
                // The returned extra is the selected Anl code, not the title that came in.
                moveFiles();
                Utils.logError(getApplicationContext(), " - AnomaliaActivity: metodo onClick Pulsante inviaButton sendPhotos - ");
                Intent returnIntent = new Intent();
                returnIntent.putExtra(ANOMALIA_EXTRA, anomalia);
                setResult(Activity.RESULT_OK, returnIntent);

                finish(); // torno indietro
            }
        });

        anomaliaSpinner = findViewById(R.id.anomaliaSpinner);

        anomaliaSpinner.setFocusable(true);
        anomaliaSpinner.setFocusableInTouchMode(true);

        //create an ArrayAdaptar from the Anl list
        ArrayAdapter<Anl> dataAdapter = new ArrayAdapter<Anl>(this, android.R.layout.simple_spinner_item, anlList);

        //set the view for the Drop down list
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //set the ArrayAdapter to the spinner
        anomaliaSpinner.setAdapter(dataAdapter);

        anomaliaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
                // Each selection sets both anomalia and tabCode to the item's code, so the next
                // photo name uses the code in view when the camera starts.
                Anl anl = (Anl) adapter.getSelectedItem();
                anomalia = tabCode = anl.getCode();
                photoButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Toast.makeText(AnomaliaActivity.this, "Nothing selected.", Toast.LENGTH_LONG).show();

            }
        });

    }

    //Do on Button click
    public void getSelectedUser(View v) {

        //Fetch Selected Anl
        Anl anl = (Anl) anomaliaSpinner.getSelectedItem();

        //And build its details
        displayUserData(anl);
    }

    //Builds the details text of the Anl
    private void displayUserData(Anl anl) {
        String msg = "Code: " + anl.getCode() + "\n" +
                "Description: " + anl.getDescription();
    }


    /**
     * Mostra il dialog di cancellazione
     */
    private void showDeleteDialog(final String uri) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.attention);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file is deleted if it exists, and the delete result is only logged. indexOf
                // must run before the path is removed by value, so that the name at the same
                // position goes too. For example, with paths [a, b] and names [na, nb], deleting b
                // finds position 1 and leaves [a] and [na].
                File file = new File(uri);
                if (file.exists())
                    DLog.v(TAG, "showDeleteDialog photo delete " + file.delete());
                int position = photoUriList.indexOf(uri);
                photoNamesList.remove(position);
                photoUriList.remove(uri);
                index--;
                adapter.notifyDataSetChanged();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, null);

        alertDialogBuilder.setMessage(R.string.photo_delete);

        // A new dialog opens only when the tracked one is absent or already closed, so repeated
        // long presses do not stack dialogs.
        AlertDialog alertDialog = getDialog();
        if (alertDialog == null || !alertDialog.isShowing()) {
            setDialog(alertDialogBuilder.show());
        }
    }

    /**
     * Sposto i file dalla cartella cache a files
     */
    private void moveFiles() {
        DLog.i(TAG, "moveFiles photoUriList " + photoUriList);
        // Nothing moves unless both lists exist and have the same size. The lists are not changed
        // afterwards, and renameTo's outcome is only logged.
        if (photoUriList != null && photoNamesList != null) {
            int size = photoUriList.size();
            DLog.i(TAG, "photoUriList size " + size);
            if (size == photoNamesList.size()) {
                for (int i = 0; i < size; i++) {
                    String filePath = photoUriList.get(i);
                    String imageName = photoNamesList.get(i);
                    File src = new File(filePath);
                    // The target drops the random part that createTempFile added. For example,
                    // cache file P8123.jpg with name P becomes P.jpg in the image folder returned
                    // by Utils.getFilesFolder.
                    File dst = new File(Utils.getFilesFolder(this, Constants.IMAGE_FOLDER), imageName + Constants.IMAGE_EXTENSION);
                    DLog.v(TAG, "moveFiles from " + src.getAbsolutePath() + " to " + dst.getAbsolutePath() + " " +
                            src.renameTo(dst));
                }
            }
        }
    }

    /**
     * onActivityResult calls these setters with the fields' own current values.
     */
    public void setPhotoNamesList(ArrayList<String> photoNamesList) {
        this.photoNamesList = photoNamesList;
    }

    public void setPhotoUriList(ArrayList<String> photoUriList) {
        this.photoUriList = photoUriList;
    }

    public ArrayList<String> getPhotoUriList()
    {
        return this.photoUriList;
    }

    public void setFotoFatta(boolean fotoFatta) {
        this.fotoFatta = fotoFatta;
    }

    /**
     * Lancio un intent per fare una foto
     */
    private void startCaptureImage() {

        // Without camera permission it only asks for it, and permissionsOK has an empty body, so
        // the user has to tap again after granting.
        if (!PermissionsManager.hasCameraPermissions(this)) {
            PermissionsManager.requestCameraPermissions(this);
        } else {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Continues only if some installed app handles ACTION_IMAGE_CAPTURE; otherwise the tap
            // does nothing.
            if (intent.resolveActivity(this.getPackageManager()) != null) {
                // Create the File where the photo should go
                File outFile = null;

                // An IOException is logged and leaves outFile null, so the camera is not started.
                try {
                    outFile = createImageFile(this);
                } catch (IOException e) {
                    DLog.e(TAG, "startCaptureImage IOException " + e.getMessage());
                }

                // Continue only if the File was successfully created
                if (outFile != null) {
                    currentPhotoPath = outFile.getAbsolutePath();

                    // Wraps the cache file in a content URI under the authority named by
                    // str_package_provider, which lets the camera app write the full-size image
                    // into it.
                    Uri imageUri = FileProvider.getUriForFile(
                            this,
                            res.getString(R.string.str_package_provider),
                            outFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * Crea il file temporaneo in cache in cui scrivere la foto
     */
    private File createImageFile(Context context) throws IOException {
        // Fills the str_format_files_foto resource with the selected code, the trimmed package
        // code and Utils.getDatalinea(). File.createTempFile rejects prefixes shorter than three
        // characters with IllegalArgumentException.
        photoFile = String.format(res.getString(R.string.str_format_files_foto),
                tabCode,
                sCollo.trim(),
                Utils.getDatalinea());
        File storageDir = context.getCacheDir();

        // Creates an empty file in the cache directory named prefix plus a generated string plus
        // ".jpg", so each capture gets a distinct path.
        File image = File.createTempFile(
                photoFile,
                Constants.IMAGE_EXTENSION,
                storageDir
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

    /**
     * Chiamo e registro i risultati dell'Intent lanciato
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // Only a camera result with RESULT_OK records the pending photo. After a cancel the lists
        // stay as they are, and the empty cache file created for that capture is left in place.
        if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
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
    }

    /**
     * Barcode reads are ignored on this screen.
     */
    @Override
    public void onBarcodeEvent(BarcodeReadEvent event) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button finishes without setting a result, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Mostro il pulsante foto solo se le foto sono abilitate nelle impostazioni
        if (SettingsManager.getInstance(getApplicationContext()).getChkfoto()) {
            photoButton.setVisibility(View.VISIBLE);
        } else {
            photoAnomalia.setVisibility(View.GONE);
            inviaButton.setEnabled(true);
        }
        super.onResume();
    }


    /**
     * Image and permission callbacks from BaseActivity have no body here.
     */
    @Override
    protected void onImageReceived() {

    }

    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }
}
