/*
 * Offers three certification operations. Each button loads a title, an operation code and the
 * shared master title from string resources into fields, starts the next activity with them, and
 * then finishes, so Back from that screen does not return here. Arrivo linea and partenza linea
 * open ChiudiLineaActivity, while ritiro fattori opens OperatorActivity.
 */
package it.htg.htghub.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import it.htg.htghub.R;

/**
 * Attivazione delle possibili operazioni genitore da applicare ad un
 * operatore.
 * 
 *
 */
public class CertificazioneActivity extends Activity {

	private static final String TAG = "CertificazioneActivity" ;
	/**
	 * TITOLO_OPERAZIONE_EXTRA is used only for the OperatorActivity launch. The
	 * ChiudiLineaActivity launches pass the title under the literal key "titolooperazione", which
	 * differs from it by one letter.
	 */
	public static final String TITOLO_OPERAZIONE_EXTRA = "titoloperazione";
	public static final String CODICE_OPERAZIONE_EXTRA = "codiceoperazione";
	private Button btnArrivoLinea;
	private Button btnPartenzaLinea;
	private Button btnRitiroFattori;
	/**
	 * These fields are assigned inside each click handler just before use, so they hold the values
	 * of the last button pressed; nothing outside the handlers reads them.
	 */
	private String TITOLO_OPERAZIONE_MASTER;
	private String TITOLO_OPERAZIONE;
	private String CODICE_OPERAZIONE;
	private Resources res; 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificazione);

		// Resources are cached before ActivitySetting because the click handlers read their
		// strings through res.
		res = getResources(); 
		ActivitySetting();
	}
	/**
	 * Cosa fare in caso di button back 
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home/up closes the chooser without setting a result.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Apertura delle activity legate ai differenti tasti
	 */
	public void ActivitySetting(){

		btnArrivoLinea =findViewById(R.id.arrivo_linea_btn);
		btnArrivoLinea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				TITOLO_OPERAZIONE_MASTER  = res.getString(R.string.titolo_operazione_certificazione);
				TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_arrivo_linea);
				CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_arrivo_linea);

				// In every branch the master title travels under the literal key
				// "titoloperazionemaster".
				Intent intent = new Intent(CertificazioneActivity.this, ChiudiLineaActivity.class);
				intent.putExtra("titolooperazione", TITOLO_OPERAZIONE);
				intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
				intent.putExtra("titoloperazionemaster", TITOLO_OPERAZIONE_MASTER);
				startActivity(intent);
				// Calling finish removes this chooser from the back stack, so Back on the next
				// screen returns to whatever launched the chooser.
				finish();
			}
		});

		btnPartenzaLinea = findViewById(R.id.partenza_linea_btn);
		btnPartenzaLinea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TITOLO_OPERAZIONE = res.getString(R.string.titolo_operazione_partenza_linea);
				CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_partenza_linea);
				TITOLO_OPERAZIONE_MASTER  = res.getString(R.string.titolo_operazione_certificazione);

				Intent intent = new Intent(CertificazioneActivity.this, ChiudiLineaActivity.class);
				intent.putExtra("titolooperazione", TITOLO_OPERAZIONE);
				intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
				intent.putExtra("titoloperazionemaster", TITOLO_OPERAZIONE_MASTER);
				startActivity(intent);
				finish();
			}
		});

		btnRitiroFattori = findViewById(R.id.ritiro_fattori_btn);
		btnRitiroFattori.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TITOLO_OPERAZIONE  = res.getString(R.string.titolo_operazione_rittiro_fattori);
				CODICE_OPERAZIONE = res.getString(R.string.codice_operazione_rettiro_fattori);
				TITOLO_OPERAZIONE_MASTER  = res.getString(R.string.titolo_operazione_certificazione); 

				// Ritiro fattori goes to operator selection instead of closing a line, but passes
				// the same three values.
				Intent intent = new Intent(CertificazioneActivity.this, OperatorActivity.class);
				intent.putExtra(TITOLO_OPERAZIONE_EXTRA, TITOLO_OPERAZIONE);
				intent.putExtra(CODICE_OPERAZIONE_EXTRA, CODICE_OPERAZIONE);
				intent.putExtra("titoloperazionemaster", TITOLO_OPERAZIONE_MASTER);

				startActivity(intent);
				finish();
			}
		});

	}


}
