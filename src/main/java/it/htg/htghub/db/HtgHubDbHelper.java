/*
 * Opens the HTGHUB.db database through a single shared SQLiteOpenHelper and defines its five
 * tables from the contract constants. Each table has a VARCHAR _id primary key, and every other
 * column is VARCHAR apart from a few INTEGER columns in settings. onCreate runs the five CREATE
 * statements once, when no database file exists. Any version increase drops all five tables and
 * recreates them empty. close clears the shared instance, so the next getInstance call builds a
 * new helper.
 */
package it.htg.htghub.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.htg.htghub.db.ArrivoLineaContract.ArrivoLineaEntry;
import it.htg.htghub.db.ChiudiLineaContract.ChiudiLineaEntry;
import it.htg.htghub.db.ChkENTLineaContract.ChkEntLineaEntry;
import it.htg.htghub.db.ConfermaLetturaContract.ConfermaLetturaEntry;
import it.htg.htghub.db.SettingsContract.SettingsEntry;
import it.htg.htghub.utils.DLog;

/**
 * Classe de gestion de la base de données
 * 
 *
 */
public class HtgHubDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Tag used for the log line written in the constructor.
	 */
	private static final String TAG = HtgHubDbHelper.class.getSimpleName();
	/**
	 * Shared by every caller; getInstance and close are both synchronized on the class, so they
	 * never run at the same time.
	 */
	private static HtgHubDbHelper instance;

	/** Retourne l'instance du DbHelper */
	public static synchronized HtgHubDbHelper getInstance(Context context) {
		// Only the first caller's context is used to build the helper; contexts passed in later
		// calls are ignored while the instance exists.
		if (instance == null) {
			// Toujours utiliser l'applicationContext pour éviter les leaks
			instance = new HtgHubDbHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Ferme proprement la base de données
	 */
	@Override
	public synchronized void close()
	{
		// The instance is cleared before the database is closed, so a later getInstance call
		// reopens it through a new helper; when no instance is held, nothing is closed.
		if (instance != null) 
		{
			instance = null;
			super.close(); // ferme la base de données
		}
	}	
    
    
	/**
	 * Raising this number makes onUpgrade run on existing installs, which deletes all stored rows;
	 * lowering it reaches onDowngrade.
	 */
	private static final int DATABASE_VERSION = 20;
    private static final String DATABASE_NAME = "HTGHUB.db";
    
    // Table Settings
	private static final String VARCHAR_TYPE = " VARCHAR";
	/**
	 * The type strings begin with a space so each can be appended right after a column name, for
	 * example "peso" + VARCHAR_TYPE gives "peso VARCHAR".
	 */
	private static final String INTEGER_TYPE = " INTEGER";
	/**
	 * Gives "_id VARCHAR PRIMARY KEY ,". Because the key is not INTEGER PRIMARY KEY, SQLite does
	 * not make it an alias for rowid, so no id is assigned automatically.
	 */
	private static final String PRIMARY_KEY = " PRIMARY KEY ";
    /**
     * Lists the settings columns in the contract's order. chkarrln, chksedinv, chkepal, chklog,
     * chkprepplt and tmr are INTEGER; every other column is VARCHAR, which gives it TEXT affinity
     * in SQLite. A column added here reaches existing databases only through a version increase.
     */
    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE " +  SettingsEntry.TABLE_NAME + "(" + 
    SettingsEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + "," +
    SettingsEntry.COLUMN_NAME_DEVICEAUTHORIZED + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_DB + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDOPE + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDBRD + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CONFERMALETTURA + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPPORT + VARCHAR_TYPE + "," +    
    SettingsEntry.COLUMN_NAME_FTPIP + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPLOGIN + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPPWD + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPREMOTEDIR + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDANL + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_COLRIP + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKAUTOMEZZO + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDBRDARR + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDBRDDST + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDCOLIST + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_SEDINV + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKCHIULN + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKENT + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKARRLN + INTEGER_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKSEDINV + INTEGER_TYPE + "," +
    SettingsEntry.COLUMN_NAME_WS + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDREPA + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDModifyEpal + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKEPAL + INTEGER_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKLOG + INTEGER_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDASSOPMIX + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_WS2 + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKPREPPLT + INTEGER_TYPE + "," +
    SettingsEntry.COLUMN_NAME_TMR + INTEGER_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPS + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPMODE + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDASSOGATE + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_TIMEOUTSOCK + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CMDVISSCHSPE + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKFOTO + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKSCHEDASPE + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPREMOTELOG + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPIPLOG + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPUSRLOG + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_FTPPWDLOG + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKUBI + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_CHKENTUSC + VARCHAR_TYPE + "," +
    SettingsEntry.COLUMN_NAME_WSCHKENTUSC + VARCHAR_TYPE + ")";
    /**
     * IF EXISTS keeps onUpgrade from failing when a table is absent from an older database.
     */
    private static final String DROP_TABLE_SETTINGS = "DROP TABLE IF EXISTS " + SettingsEntry.TABLE_NAME;
    // Fin Table Settings
    
    // Table conferma lettura
    private static final String CREATE_TABLE_CONFERMALETTURA = "CREATE TABLE " + ConfermaLetturaEntry.TABLE_NAME + "(" + 
    ConfermaLetturaEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + "," +
    ConfermaLetturaEntry.COLUMN_NAME_OPERATIONCODE + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_ISTANTE + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_SEGNACOLLO + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_OPERATORCODE + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_BRDCODEINT + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_PESO + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_LUNGHEZZA + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_LARGHEZZA + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_ALTEZZA + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_ANOMALIA + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_CONSEGNA_RESULT + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_CONSEGNA_PMIX + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_COLLO_IDENTICI + VARCHAR_TYPE + "," +
    ConfermaLetturaEntry.COLUMN_NAME_UBICAZIONE_COLLO + VARCHAR_TYPE + "," +    
    ConfermaLetturaEntry.COLUMN_NAME_RETE + VARCHAR_TYPE + ")";    
    /**
     * Dropped in onUpgrade, so pending confermalettura rows are lost on any version increase.
     */
    private static final String DROP_TABLE_CONFERMALETTURA = "DROP TABLE IF EXISTS " + ConfermaLetturaEntry.TABLE_NAME;    
    // Fin Table conferma lettura
    
    // Table Chiudi Linea
    private static final String CREATE_TABLE_CHIUDILINEA = "CREATE TABLE " + ChiudiLineaEntry.TABLE_NAME + "(" + 
    ChiudiLineaEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + "," +
    ChiudiLineaEntry.COLUMN_NAME_SEDEDESTINO + VARCHAR_TYPE + "," +
    ChiudiLineaEntry.COLUMN_NAME_AUTISTA + VARCHAR_TYPE + "," +
    ChiudiLineaEntry.COLUMN_NAME_TARGA + VARCHAR_TYPE + "," +
    ChiudiLineaEntry.COLUMN_NAME_SIGILLO + VARCHAR_TYPE + "," +
    ChiudiLineaEntry.COLUMN_NAME_PORTA + VARCHAR_TYPE + "," +
    ChiudiLineaEntry.COLUMN_NAME_SPINNERPERCENT + VARCHAR_TYPE + "," +
    ChiudiLineaEntry.COLUMN_NAME_RETE + VARCHAR_TYPE + ")";    
    /**
     * Dropped along with the other tables on upgrade.
     */
    private static final String DROP_TABLE_CHIUDILINEA = "DROP TABLE IF EXISTS " + ChiudiLineaEntry.TABLE_NAME;    
    // Fin Table Chiudi Linea
    
    // Table Arrivo Linea
    private static final String CREATE_TABLE_ARRIVOLINEA = "CREATE TABLE " + ArrivoLineaEntry.TABLE_NAME + "(" + 
    ArrivoLineaEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + "," +
    ArrivoLineaEntry.COLUMN_NAME_SEGNACOLLO + VARCHAR_TYPE + "," +
    ArrivoLineaEntry.COLUMN_NAME_PORTA + VARCHAR_TYPE + "," +
    ArrivoLineaEntry.COLUMN_NAME_PERCENTCARICO + VARCHAR_TYPE + "," +
    ArrivoLineaEntry.COLUMN_NAME_RETE + VARCHAR_TYPE + ")";    
    /**
     * Dropped along with the other tables on upgrade.
     */
    private static final String DROP_TABLE_ARRIVOLINEA = "DROP TABLE IF EXISTS " + ArrivoLineaEntry.TABLE_NAME;    
    // Fin Table Arrivo Linea
    
    // Table Controllo Ingresso Linea
    private static final String CREATE_TABLE_CHKENTLINEA = "CREATE TABLE " + ChkEntLineaEntry.TABLE_NAME + "(" + 
    ChkEntLineaEntry._ID + VARCHAR_TYPE + PRIMARY_KEY + "," +
    ChkEntLineaEntry.COLUMN_NAME_BORDERO + VARCHAR_TYPE + "," +
    ChkEntLineaEntry.COLUMN_NAME_PORTA + VARCHAR_TYPE + "," +
    ChkEntLineaEntry.COLUMN_NAME_TIPO + VARCHAR_TYPE + "," +
    ChkEntLineaEntry.COLUMN_NAME_RETE + VARCHAR_TYPE + ")";    
    /**
     * Dropped along with the other tables on upgrade.
     */
    private static final String DROP_TABLE_CHKENTLINEA = "DROP TABLE IF EXISTS " + ChkEntLineaEntry.TABLE_NAME;    
    // Fin Table Controllo Ingresso Linea
    
    // Virgule
    private static final String COMMA_SEP = ",";

	/**
	 * The constructor is public, so it can be called directly as well as through getInstance.
	 * SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
	 * getWritableDatabase call, not here.
	 */
	public HtgHubDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		DLog.v(TAG, "Creating database " + DATABASE_NAME + " Version " + DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file is new. No table refers to another, so the order of the
	 * CREATE statements does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SETTINGS);
		db.execSQL(CREATE_TABLE_CONFERMALETTURA);
		db.execSQL(CREATE_TABLE_CHIUDILINEA);
		db.execSQL(CREATE_TABLE_ARRIVOLINEA);
		db.execSQL(CREATE_TABLE_CHKENTLINEA);
	}

	/**
	 * Drops and recreates every table whatever the two versions are; going from 19 to 20, for
	 * example, leaves all five tables empty, settings included.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_TABLE_SETTINGS);
		db.execSQL(DROP_TABLE_CONFERMALETTURA);
		db.execSQL(DROP_TABLE_CHIUDILINEA);
		db.execSQL(DROP_TABLE_ARRIVOLINEA);
		db.execSQL(DROP_TABLE_CHKENTLINEA);
		onCreate(db);
	}
	
	/**
	 * Calls the SQLiteOpenHelper default, which throws SQLiteException, so opening a newer
	 * database with this version 20 code fails.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}

}
