/*
 * Shows an enlarged photo from the file path passed in the "Uri" extra. The file is decoded
 * through NetworkManager with a 700 by 700 target size and set on the zoom image view. Permission,
 * image and barcode callbacks do nothing here.
 */
package it.htg.htghub.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.R;
import it.htg.htghub.manager.NetworkManager;

/**
 * ViewFoto Activity: mostra ingrandita la foto indicata dall'extra "Uri"
 */
public class ViewFotoActivity extends BaseActivity {

    private final static String TAG = "ViewFotoActivity";

    private static final String URI = "Uri";

    private String viewUriFoto;

    private static final int PHOTO_WIDTH = 700;
    private static final int PHOTO_HEIGHT = 700;

    @Override
    protected void permissionsOK(int requestCode) {

    }

    @Override
    protected void permissionsKO(int requestCode) {

    }

    @Override
    protected void onImageReceived() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_foto);


        viewUriFoto = getIntent().getStringExtra(URI);
        NetworkManager networkManager = NetworkManager.getInstance(getApplicationContext());
        // The path comes straight from the extra; both 700 limits go to the decoder as the
        // requested width and height.
        Bitmap myBitmap = networkManager.decodeSampledBitmapFromFile(viewUriFoto, PHOTO_WIDTH, PHOTO_HEIGHT);
        ImageView viewPhotoZoom = findViewById(R.id.viewPhotoZoom);
        viewPhotoZoom.setImageBitmap(myBitmap);
    }


    @Override
    public void onBarcodeEvent(BarcodeReadEvent barcodeReadEvent) {

    }
}
