/*
 * Shows the activity_photo layout and holds no further logic of its own.
 */
package it.htg.htghub.activity;

import android.app.Activity;
import android.os.Bundle;

import it.htg.htghub.R;

public class PhotoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
    }
}
