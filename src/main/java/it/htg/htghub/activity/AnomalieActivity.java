/*
 * Lets an operator pick one of three anomaly kinds (weight, volume or generic) for a collo, opens
 * the matching child activity for a result, and relays that result to its own caller. onCreate
 * reads the collo code, the title, the operator code and the operation code from the launching
 * intent into fields. Each button handler copies those fields into the child intent. When a child
 * returns RESULT_OK, onActivityResult builds a reply from the child's values plus the collo code,
 * sets RESULT_OK and finishes; any other result leaves this screen open.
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

/**
 * Identificazione delle anomalie di pesatura, dimensionamento e generiche attraverso
 * l'apertura delle differenti activity
 * 
 *
 */
public class AnomalieActivity extends Activity {

	/**
	 * These request codes are passed to startActivityForResult, and onActivityResult tells the
	 * three children apart only by these values, so they must stay distinct.
	 */
	private static final int PESO_CREATION_ACTIVITY_ID = 10;
	private static final int VOLUME_CREATION_ACTIVITY_ID = 20;
	private static final int ANOMALIA_CREATION_ACTIVITY_ID = 30; 
	private static final String TAG = "AnomalieActivity";
	/**
	 * Extra keys are shared with the children and the caller: PESO_EXTRA and ANOMALIA_EXTRA carry
	 * a formatted title into a child and the measured value back out.
	 */
	public static final String PESO_EXTRA = "peso_extra";
	public static final String ANOMALIA_EXTRA= "anomalia_extra";
    public static final String ALT_EXTRA     = "alt_extra";
    public static final String LAR_EXTRA     = "lar_extra";
    public static final String LUN_EXTRA     = "lun_extra";
    public static final String COLIDENTICI_EXTRA ="colidentici_extra";
    public static final String OPERATOR_EXTRA ="operator_extra";
	
	public static final String CODICE_COLLO_EXTRA = "codicecollo";
	public static final String TITOLO_OPERAZIONE_EXTRA = "titolooperationextra";
	public static final String CODE_OPERATION_EXTRA = "codeoperationextra";
 
	private Resources res ;
	private String collo;
	private String operatorCode;
	private String operationCode;
	private String TITOLO_OPERAZIONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anomalie);	
		res = getResources();
		TextView t = findViewById(R.id.titoloperazione);
        TextView m    = findViewById(R.id.codeoperatoreoperazione);  
        
        // The incoming title arrives under ANOMALIA_EXTRA and is substituted into each child's
        // title format, so a missing extra reaches those formats as null.
        TITOLO_OPERAZIONE = getIntent().getStringExtra(ANOMALIA_EXTRA);
        collo           = getIntent().getStringExtra(CODICE_COLLO_EXTRA);
 
        operatorCode    = getIntent().getStringExtra(OPERATOR_EXTRA);
        operationCode   = getIntent().getStringExtra(CODE_OPERATION_EXTRA);
       
        // Both labels come from format resources; the second one takes the operator code and then
        // the operation code, in that order.
        t.setText(String.format(
				res.getString(R.string.anomalia),
				TITOLO_OPERAZIONE
				));
		
		m.setText(String.format(
				res.getString(R.string.operatoreOperazione),
				operatorCode,operationCode));
		
		t.setBackgroundColor(getResources().getColor(R.color.finestre_bg));

		ActivitySetting();

	}
	/**
	 * Attivazione dei Button con i relativi Action Listeners
	 */
	public void ActivitySetting(){
		Button btn = findViewById(R.id.peso_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnomalieActivity.this, PesoActivity.class);
				// Children receive the collo code under the literal key "collocodice", not under
				// CODICE_COLLO_EXTRA. The reply carries this activity's own collo field rather
				// than a value taken back from the child.
				intent.putExtra("collocodice",collo);
				intent.putExtra(PESO_EXTRA, String.format(res.getString(R.string.str_di_anomalia_peso),TITOLO_OPERAZIONE));
				intent.putExtra(OPERATOR_EXTRA, operatorCode);
				intent.putExtra(CODE_OPERATION_EXTRA, operationCode);
				startActivityForResult(intent,PESO_CREATION_ACTIVITY_ID);
			}
		});
	
		btn = findViewById(R.id.volume_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnomalieActivity.this, VolumeActivity.class);
				intent.putExtra("collocodice",collo);
				// The volume title uses the literal key "volume_extra", while the other two
				// buttons reuse a shared constant.
				intent.putExtra("volume_extra", String.format(res.getString(R.string.str_di_anomalia_volume),TITOLO_OPERAZIONE));
				intent.putExtra(OPERATOR_EXTRA, operatorCode);
				intent.putExtra(CODE_OPERATION_EXTRA, operationCode);
				startActivityForResult(intent,VOLUME_CREATION_ACTIVITY_ID);
			}
		});
	
		btn = findViewById(R.id.anomalia_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnomalieActivity.this, AnomaliaActivity.class);
				intent.putExtra("collocodice",collo);
				intent.putExtra(ANOMALIA_EXTRA, String.format(res.getString(R.string.str_di_anomalia_),TITOLO_OPERAZIONE));
				intent.putExtra(OPERATOR_EXTRA, operatorCode);
				intent.putExtra(CODE_OPERATION_EXTRA, operationCode);
				startActivityForResult(intent,ANOMALIA_CREATION_ACTIVITY_ID);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * In caso di successo nell'uscita da una delle activity legate alla misura
	 * delle anomalie i dati acquisiti vengono restituiti insieme al codice collo
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled child returns here and this screen stays open
		// for another choice.
		if(requestCode == PESO_CREATION_ACTIVITY_ID){
			if(resultCode == RESULT_OK){
				String peso = data.getStringExtra(PESO_EXTRA);
				
				String colidenticiString = data.getStringExtra(COLIDENTICI_EXTRA);
				
				Intent intent = new Intent();
				intent.putExtra(PESO_EXTRA, peso);
				intent.putExtra(COLIDENTICI_EXTRA, colidenticiString);
				intent.putExtra(CODICE_COLLO_EXTRA,collo);
				
				setResult(RESULT_OK,intent);
				finish();
			}
			
			
		}else
		if(requestCode == VOLUME_CREATION_ACTIVITY_ID){
			if(resultCode == RESULT_OK){
				// The three dimensions and the COLIDENTICI_EXTRA value are copied through
				// unchanged as strings; nothing here parses or checks them.
				String lun = data.getStringExtra(LUN_EXTRA);
			     String lar = data.getStringExtra(LAR_EXTRA);
			     String alt = data.getStringExtra(ALT_EXTRA);
			     String colidenticiString = data.getStringExtra(COLIDENTICI_EXTRA);
						
				Intent intent = new Intent();
				intent.putExtra(LUN_EXTRA, lun);
				intent.putExtra(LAR_EXTRA, lar);
				intent.putExtra(ALT_EXTRA, alt);
				intent.putExtra(COLIDENTICI_EXTRA, colidenticiString);
				intent.putExtra(CODICE_COLLO_EXTRA,collo);
				
				setResult(RESULT_OK,intent);
				finish();
			}
		}
		else
		if(requestCode == ANOMALIA_CREATION_ACTIVITY_ID){
			if(resultCode == RESULT_OK){
				// The generic anomaly reply carries one value only and has no COLIDENTICI_EXTRA,
				// so a caller cannot read that extra for this case.
				String anomalia = data.getStringExtra(ANOMALIA_EXTRA);
			

				Intent intent = new Intent();
				intent.putExtra(ANOMALIA_EXTRA, anomalia);
				intent.putExtra(CODICE_COLLO_EXTRA,collo);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	}
	
}
