/*
 * Shows a disclaimer. Accepting stores true under the str_accepted resource key in the private
 * user_conditions preferences and returns RESULT_OK; declining returns RESULT_CANCELED, and the
 * launcher decides what follows. A dialog variant records acceptance the same way but ends the
 * whole process on refusal.
 */
package it.htg.htghub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import it.htg.htghub.R;

public class DisclaimerActivity extends Activity {
    /**
     * This preferences file name is public, so the acceptance flag can be read from the same file
     * elsewhere.
     */
    public static final String PREFS_NAME = "user_conditions";
    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        res = getResources();

        Button button = findViewById(R.id.disclaimerButton);

        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //This boolean saves the acceptance in the preferences file
                        SharedPreferences settings = getSharedPreferences(DisclaimerActivity.PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(res.getString(R.string.str_accepted),true);
                        // apply writes asynchronously: the in-memory preferences see the flag at
                        // once, but it may reach disk after finish.
                        editor.apply();

                        // The result lets the caller tell acceptance from cancel; leaving with
                        // Back, without either button, keeps the default RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
        );

        Button disclaimerCancelButton = findViewById(R.id.disclaimerCancelButton);
        disclaimerCancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
        );

    }

    private void showSuccessErrAccDialog() {
        AlertDialog.Builder secondBuilder = new AlertDialog.Builder(this);

        // The dialog is not cancelable, so the user must pick Agree or Disagree. Agree only saves
        // the flag; it neither sets a result nor finishes.
        secondBuilder.setMessage("LEGAL DISCLAIMER: ... ")
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final  DialogInterface dialog, int id) {
                        SharedPreferences settings = getSharedPreferences(DisclaimerActivity.PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean(res.getString(R.string.str_accepted),true);
                        editor.apply();
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // System.exit ends the whole process, not just this activity, and no
                        // result is delivered.
                        System.exit(0);
                    }
                });

        secondBuilder.show();
    }
}
