/*
 * Collects a hub code and a delivery date, then opens OperatorActivity with them and the operation
 * code and title received from the caller. The date starts as today and can be changed through a
 * date picker. The hub code is typed, or scanned while the empty code field has focus. The Avanti
 * button, the keyboard's next or done action, and a scan all go through ActivityOperator, which
 * trims the code to three characters, starts the next screen and finishes this one. onResume
 * adapts the title and layout to the operation code.
 */
package it.htg.htghub.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.aidc.BarcodeReadEvent;

import it.htg.htghub.R;
import it.htg.htghub.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UscitaDateHubActivity extends BaseActivity {

    private static final String TAG = "UscitaDateHubActivity";

    /**
     * Holds the last scanned code; ActivityOperator takes its value from the field text, not from
     * this field.
     */
    private String sHubCode = "";
    private EditText hubCode;
    private TextView txtDateConsegna;
    private View hubContainer;
    private Button btnAvanti;
    private Resources res;
    private TextView risp_message_server;
    private String CODICE_OPERAZIONE, TITOLO_OPERAZIONE;
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    private Button resetButton;
    private int dataLength = 0;
    /**
     * Date sent as the "dataodierna" extra, kept without separators, for example ddMMyyyy after a
     * pick.
     */
    private String dataConsegna;
    Button btnsetDateConsegna;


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

        res = this.getResources();
        setContentView(R.layout.activity_uscita_date_hub);

        hubContainer = findViewById(R.id.hubContainer);
        hubCode = findViewById(R.id.hubCode);
        risp_message_server = findViewById(R.id.messageQuery);

        CODICE_OPERAZIONE = getIntent().getStringExtra(CODICE_OPERAZIONE_EXTRA);
        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);

        // Today's date with its slashes stripped, so the default has no separators, like a picked
        // date.
        dataConsegna = Utils.getTodayDate().replace("/", "");

        btnsetDateConsegna = findViewById(R.id.dateButton);
        txtDateConsegna = findViewById(R.id.dataConsegna);
        TextView titoloOperazione = findViewById(R.id.titoloperazione);
        titoloOperazione.setText(TITOLO_OPERAZIONE);
        titoloOperazione.setBackgroundColor(getResources().getColor(R.color.finestre_bg));
        txtDateConsegna.setText(String.format(getString(R.string.date_consegna_valeur), Utils.getTodayDate()));

        btnsetDateConsegna.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        btnAvanti = findViewById(R.id.avantiButton);

        btnAvanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityOperator(sHubCode);
            }
        });

        resetButton = findViewById(R.id.resetButton);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pulisci();
            }
        });

        TextWatcher textWatcherHubCode = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // validate only ever enables Avanti; clearing the field does not disable it again.
                validate();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text that parses as an integer above 3 is replaced whole by "3", so "12"
                // becomes "3". Letters or mixed codes throw NumberFormatException and stay as
                // typed. The replace re-enters this watcher, which then sees "3" and stops.
                try {
                    int currentNumber = Integer.parseInt(editable.toString());
                    if (currentNumber > 3) {
                        editable.replace(0, editable.length(), "3");
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        };


        hubCode.addTextChangedListener(textWatcherHubCode);


        hubCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (hubCode.getText().length() > 0) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                        // setText re-runs the watcher on the trimmed, upper-cased text before
                        // validation.
                        hubCode.setText(hubCode.getText().toString().trim().toUpperCase());

                        if (validate()) {
                            ActivityOperator(sHubCode);
                        }
                    }
                }
                // Focus stays on the field for the next entry; returning false lets the default
                // editor action run as well.
                hubCode.requestFocus();
                return false;
            }
        });
    }


    /**
     * Returns true when the trimmed field is non-empty and enables Avanti in that case. An empty
     * field returns false and leaves the button's state as it was.
     */
    private boolean validate() {
        boolean valid = false;

        if (!hubCode.getText().toString().trim().isEmpty()) {
            btnAvanti.setEnabled(true);
            valid = true;
        }

        return valid;
    }


    /**
     * Restores the entry state: clears the code and the server message, and swaps the reset button
     * back for Avanti.
     */
    private void pulisci() {
        hubCode.setText("");
        hubCode.setTextColor(Color.BLACK);
        hubCode.requestFocus();
        risp_message_server.setText("");
        risp_message_server.setBackgroundColor(getResources().getColor(R.color.cardview_light_background));
        resetButton.setVisibility(View.GONE);
        btnAvanti.setVisibility(View.VISIBLE);
    }


    /**
     * Called whenever an item in your options menu is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Upper-cases and trims the field text and keeps at most its first three characters, so "
     * abcde" gives "ABC" and "ab" gives "AB". It then passes the code, date and operation extras
     * to OperatorActivity and finishes, so going back does not return here.
     */
    private void ActivityOperator(String pHubCode) {

        String shortCode;
        String hubCodeText = hubCode.getText().toString().trim().toUpperCase();

        if (hubCodeText.length() > 3) {
            shortCode = hubCodeText.substring(0, 3);
        } else {
            shortCode = hubCodeText;
        }

        Intent i = new Intent(this, OperatorActivity.class);
        i.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
        i.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
        i.putExtra("dataodierna", dataConsegna);
        i.putExtra("codicehub", shortCode);

        if (hubCode.hasFocus()) {
            hubCode.clearFocus();
        }

        startActivity(i);
        finish();
    }

    private void showDatePicker() {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Calendar months are zero-based and the picker reports its month the same way, so
                // the month goes into set unchanged.
                Calendar mCal = java.util.Calendar.getInstance();
                mCal.set(year, monthOfYear, dayOfMonth);
                mCal.getTimeInMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String selectedDate = String.format(getString(R.string.date_consegna_valeur), sdf.format(mCal.getTime()));

                txtDateConsegna.setText(selectedDate);
                // Drops the first 16 characters of the formatted label and then the dashes, which
                // leaves the date as ddMMyyyy when the label's text before the date is that long.
                dataConsegna = selectedDate.substring(16).replace("-", "");
            }
        };

        // The dialog opens on the current date, not on the last date picked.
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, date, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    @Override
    protected void onResume() {
        // For the delivery-assignment operation, Avanti is enabled at once and no hub code is
        // needed. Other operations show the hub field and focus it so a scan can fill it.
        if (CODICE_OPERAZIONE.equalsIgnoreCase(res.getString(R.string.codice_operazione_assegnazione_consegna))) {
            this.setTitle(res.getString(R.string.titolo_operazione_assegnazione_consegna));
            this.btnAvanti.setEnabled(true);
        } else {
            this.setTitle(res.getString(R.string.titolo_operazione_uscita_linea));
            hubContainer.setVisibility(View.VISIBLE);
            hubCode.requestFocus();
        }

        super.onResume();
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (hubCode.hasFocus() && hubCode.getText().length() == 0) {
                    hubCode.setText(event.getBarcodeData());
                    sHubCode = hubCode.getText().toString().trim();
                    ActivityOperator(sHubCode);
                    hubCode.setText("");
                }
                beep();
            }
        });
    }
}
