/*
 * Offers three operations as buttons. Each button puts an operation title and code taken from
 * string resources into an intent, starts the matching next screen, and closes this one. onCreate
 * shows the title passed in the launching intent and calls ActivitySetting to wire the buttons.
 * onResume, which runs after onCreate, shows or hides two of the buttons from the current
 * SettingsManager flags, so a changed setting takes effect whenever the screen comes back to the
 * foreground.
 */
package it.htg.htghub.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.htg.htghub.R;
import it.htg.htghub.manager.SettingsManager;

public class UscitaActivity extends Activity {

    private static final String TAG = "UscitaActivity";

    /**
     * Only TITOLO_OPERAZIONE_EXTRA is read here. The outgoing intents use literal keys, and the
     * chiudi linea handler sends its title under "titolooperazione".
     */
    public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
    public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";

    /**
     * These are overwritten by each button handler just before being put into the outgoing intent.
     * RISULTATO is set only by the two handlers that open OperatorActivity.
     */
    private String TITOLO_OPERAZIONE;
    private String CODICE_OPERAZIONE;
    private String RISULTATO;

    private Resources res;

    private Button btnPalletMisto;
    private Button btnChiudiLinea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uscita);
        res = getResources();

        // A missing extra gives null, which the TextView shows as empty text.
        TITOLO_OPERAZIONE = getIntent().getStringExtra(TITOLO_OPERAZIONE_EXTRA);

        // Titolo operazione
        TextView titoloTextView = findViewById(R.id.titoloperazione);
        titoloTextView.setText(TITOLO_OPERAZIONE);
        titoloTextView.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

        ActivitySetting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Button EVENT HANDLERS */

    /*
     * Metodo di configurazione dei pulsanti
     */
    public void ActivitySetting() {

        // Uscita linea
        Button uscitaLineaButton = findViewById(R.id.uscita_linea_btn);
        // Opens OperatorActivity with a result code, title and operation code. finish then removes
        // this screen, so going back from the next screen skips it.
        uscitaLineaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_uscita_linea);
                RISULTATO = res.getString(R.string.codice_risultato);
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_uscita_linea);

                Intent intent = new Intent(UscitaActivity.this, OperatorActivity.class);
                intent.putExtra("risultato", RISULTATO);
                intent.putExtra("titoloperazione", TITOLO_OPERAZIONE);
                intent.putExtra("codiceoperazione", CODICE_OPERAZIONE);

                startActivity(intent);
                finish();
            }
        });

        // Chiudi linea
        btnChiudiLinea = findViewById(R.id.chiudi_linea_btn);
        // ChiudiLineaActivity receives only a title and an operation code, with no result extra.
        btnChiudiLinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_chiudi_linea);
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_chiudi_linea);

                Intent intent = new Intent(UscitaActivity.this, ChiudiLineaActivity.class);
                intent.putExtra("titolooperazione", TITOLO_OPERAZIONE);
                intent.putExtra("codiceoperazione", CODICE_OPERAZIONE);

                startActivity(intent);
                finish();
            }
        });

        // Pallet misto
        btnPalletMisto = findViewById(R.id.pallet_misto_btn);
        // Same flow as the uscita linea button, with the pallet misto code and title.
        btnPalletMisto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_uscita_pmix);
                RISULTATO = res.getString(R.string.codice_risultato);
                TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_uscita_pmix);

                Intent intent = new Intent(UscitaActivity.this, OperatorActivity.class);
                intent.putExtra("codiceoperazione", CODICE_OPERAZIONE);
                intent.putExtra("risultato", RISULTATO);
                intent.putExtra("titoloperazione", TITOLO_OPERAZIONE);

                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Visibilità button — nasconde il bottone se la funzionalità è disabilitata in configurazione
        btnPalletMisto.setVisibility(
                SettingsManager.getInstance(this).getChkprepplt() ? View.VISIBLE : View.GONE);

        btnChiudiLinea.setVisibility(
                SettingsManager.getInstance(this).getChkchiuln() ? View.VISIBLE : View.GONE);
    }
}
