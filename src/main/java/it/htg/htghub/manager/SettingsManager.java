/*
 * Keeps the app's settings as one record in a single-row SQLite table named "settings" and caches
 * it in memory. getInstance creates one process-wide manager bound to the application context and
 * a database helper. getData loads the record once through loadSettings and then returns the
 * cached copy. loadSettings reads the first table row, or, when the table is empty, fills the
 * record from the bundled raw properties resource and inserts it as the row. saveSettings writes a
 * record over the stored row and replaces the cache only when the update touched a row. The
 * per-setting getters read the cached record directly, so getData, loadSettings, setData or a
 * successful saveSettings must run first; otherwise they throw NullPointerException.
 */
package it.htg.htghub.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.htg.htghub.R;
import it.htg.htghub.db.HtgHubDbHelper;
import it.htg.htghub.model.SettingsData;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.DataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SettingsManager {
	private static final String TAG = SettingsManager.class.getSimpleName();
	/**
	 * Keys looked up in the bundled properties resource when the table is seeded. The database
	 * columns read in loadSettings use the same names in lower case, such as "cmdope" for CMDOPE.
	 * Only this key is public.
	 */
	public static final String DEVICEAUTHORIZED = "DEVICEAUTHORIZED";
	private static final String DB = "DB";
	private static final String CMDOPE = "CMDOPE";
	private static final String CMDBRD = "CMDBRD";
	private static final String CONFERMALETTURA = "CONFERMALETTURA";
	private static final String FTPPORT = "FTPPORT";
	private static final String FTPIP = "FTPIP";
	private static final String FTPLOGIN = "FTPLOGIN";
	private static final String FTPPWD = "FTPPWD";
	private static final String FTPREMOTEDIR = "FTPREMOTEDIR";
	private static final String CMDANL = "CMDANL";
	private static final String COLRIP = "COLRIP";
	private static final String CHKAUTOMEZZO = "CHKAUTOMEZZO";
	private static final String CMDBRDARR = "CMDBRDARR";
	private static final String CMDBRDDST = "CMDBRDDST";
	private static final String CMDCOLIST = "CMDCOLIST";
	private static final String SEDINV = "SEDINV";
	private static final String CHKCHIULN = "CHKCHIULN";
	private static final String CHKENT = "CHKENT";
	private static final String CHKARRLN = "CHKARRLN";
	private static final String CHKSEDINV = "CHKSEDINV";
	private static final String WS = "WS";
	private static final String CMDREPA = "CMDREPA";
	private static final String CMDModifyEpal = "CMDModifyEpal";
	private static final String CHKEPAL = "CHKEPAL";
	private static final String CHKLOG = "CHKLOG";
	private static final String CMDASSOPMIX = "CMDASSOPMIX";
	private static final String WS2 = "WS2";
	private static final String CHKPREPPLT = "CHKPREPPLT";
	private static final String TMR = "TMR";
	private static final String FTPS = "FTPS";
	private static final String FTPMODE = "FTPMODE";
	private static final String CMDASSOGATE = "CMDASSOGATE";
	private static final String TIMEOUTSOCK = "TIMEOUTSOCK";
	private static final String CMDVISSCHSPE = "CMDVISSCHSPE";
	private static final String CHKFOTO = "CHKFOTO";
	private static final String CHKSCHEDASPE = "CHKSCHEDASPE";
	private static final String FTPREMOTELOG = "FTPREMOTELOG";
	private static final String FTPIPLOG = "FTPIPLOG";
	private static final String FTPUSRLOG = "FTPUSRLOG";
	private static final String FTPPWDLOG = "FTPPWDLOG";
	private static final String CHKUBI = "CHKUBI";
	private static final String WSCHKENTUSC = "WSCHKENTUSC";
	private static final String CHKENTUSC = "CHKENTUSC";
	/**
	 * Cached record returned by getData and read by every getter. It stays null until getData,
	 * loadSettings, setData or a successful saveSettings assigns it.
	 */
	SettingsData data;
	private static SettingsManager instance;
	/**
	 * Static so that getData can call getInstance(appContext) without a caller-supplied context.
	 */
	private static Context appContext;

	/**
	 * Fixed value returned unchanged by getCfg. No other shown code reads or changes it.
	 */
	private String cfg  = "@PLM.CFG.E03";
	
	/**
	 * Instance copies of every setting, read only by getSettingsData. The shown code never assigns
	 * them after their initializers, so they keep their declared defaults, such as port 21 and
	 * false for every flag.
	 */
	private String deviceauthorized = "";
    private String db = "";
    private String cmdOPE = "";
    private String cmdBRD = "";
    private String confermaLettura  = "";
    private int ftpport = 21;
    private String ftpip = "";
    private String ftplogin = "";
    private String ftppwd = "";
    private String ftpremotedir = "";
    private String cmdanl = "";
    private boolean colRip = false;
    private boolean chkautomezzo = false;
    private String cmdbrdarr = "";
    private String cmdbrddst = "";
    private String cmdcolist = "";
    private String sedinv = "";
    private boolean chkchiuln = false;
    private boolean chkent = false;
    private boolean chkarrln = false;
    private boolean chksedinv = false;
    private String ws = "";
    private String cmdREPA = "";
    private String cmdModifyEpal = "";
    private boolean chkepal = false;
    private boolean chklog = false;
    private String cmdAssoPmix = "";
	private String ws2 = "";
    private boolean chkprepplt = false;
    private String tmr = "";
    private boolean ftps = false;
    private String ftpmode = "";
    private String cmdAssoGate = "";
    private String timeoutsock = "";
    private String cmdVisSchSPE = "";
    private boolean chkfoto = false;
    private boolean chkschedaspe = false;
    private String ftpremotelog = "";
    private String ftpiplog = "";
    private String ftpusrlog = "";
    private String ftppwdlog = "";
    private boolean chkubi = false;
    private boolean chkentusc = false;
    private String wschkentusc = "";

	/**
	 * Helper that opens the database for loadSettings and saveSettings. deleteTable builds its own
	 * helper instead of using this one.
	 */
	private HtgHubDbHelper helper;

	/**
	 * Stores the application context rather than the given one, so the long-lived singleton does
	 * not keep an Activity alive.
	 */
	private SettingsManager(Context context) {
	    appContext = context.getApplicationContext();
	    helper = new HtgHubDbHelper(appContext);
	}

	/**
	 * Synchronized so that two threads making the first call at the same time still create only
	 * one manager. The context matters only on that first call; later calls ignore it.
	 */
	public static synchronized SettingsManager getInstance(Context c) {	    
	    if (instance == null) {
	        instance = new SettingsManager(c);
	    }
	    return instance;
	}

	/**
	 * Loads the record lazily on the first call and returns the same cached object afterwards,
	 * even if the table changes later. getInstance(appContext) resolves to this same object,
	 * because the constructor is reached only through getInstance.
	 */
	public synchronized SettingsData getData() {
        if(data == null) data = SettingsManager.getInstance(appContext).loadSettings();
	    return data;
	}

    /**
     * Replaces only the in-memory record. Nothing is written to the database, so a later
     * loadSettings brings back the stored row.
     */
    public synchronized void setData(SettingsData data) {
        this.data = data;
    }   
    
	/**
	 * Not synchronized, and it replaces data with a fresh empty record before filling it. A getter
	 * running on another thread at the same moment can therefore see default values. The method
	 * reads the table when it has a row and seeds it otherwise, and it always returns the new
	 * record.
	 */
	public SettingsData loadSettings() {
		data = new SettingsData();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The limit argument "1" returns at most one row, so count is either 0 or 1.
		Cursor c = db.query("settings", null, null, null, null, null, null, "1");
		int count = c.getCount();
		DLog.v(TAG, "loadSettings count " + count);
		if (count == 0) {
	            // empty table: seed it from the bundled properties resource
	            InputStream inputStream = appContext.getResources().openRawResource(R.raw.htghub);			 
	            Properties props = new Properties();
	            // Try-with-resources on the existing stream variable closes the resource stream
	            // whether or not loading succeeds.
	            try (inputStream) {
	                props.load(inputStream);
	                data.deviceauthorized = props.getProperty(DEVICEAUTHORIZED, "");
	                data.db = props.getProperty(DB, "");
	                data.cmdOPE = props.getProperty(CMDOPE, "");
	                data.cmdBRD = props.getProperty(CMDBRD, "");
	                data.confermaLettura = props.getProperty(CONFERMALETTURA, "");
	                
					try {
						// A non-numeric value such as "ftp" makes parseInt throw. The error is
						// logged, and ftpport keeps whatever value new SettingsData() gave it. A
						// missing key parses the default "21".
						data.ftpport = Integer.parseInt(props.getProperty(FTPPORT, "21"));
					}
					catch (NumberFormatException nfe) {
						DLog.e(TAG, "loadSettings NumberFormatException " + nfe.getMessage());
					}
					
	                data.ftpip = props.getProperty(FTPIP, "");
	                data.ftplogin = props.getProperty(FTPLOGIN, "");
	                data.ftppwd = props.getProperty(FTPPWD, "");
	                data.ftpremotedir = props.getProperty(FTPREMOTEDIR, "");
	                data.cmdanl = props.getProperty(CMDANL, "");
	                
	                // Boolean.parseBoolean gives true only for the text "true", ignoring case.
	                // Values such as "1" or "yes" become false.
	                String checked = props.getProperty(COLRIP, "false");
					data.colRip = Boolean.parseBoolean(checked);

					checked = props.getProperty(CHKAUTOMEZZO, "false");
					data.chkautomezzo = Boolean.parseBoolean(checked);
					
					data.cmdbrdarr = props.getProperty(CMDBRDARR, "");
					data.cmdbrddst = props.getProperty(CMDBRDDST, "");
					data.cmdcolist = props.getProperty(CMDCOLIST, "");
					data.sedinv = props.getProperty(SEDINV, "");

					checked = props.getProperty(CHKCHIULN, "false");
					data.chkchiuln = Boolean.parseBoolean(checked);

					checked = props.getProperty(CHKENT, "false");
					data.chkent = Boolean.parseBoolean(checked);

					checked = props.getProperty(CHKARRLN, "false");
					data.chkarrln = Boolean.parseBoolean(checked);

					checked = props.getProperty(CHKSEDINV, "false");
					data.chksedinv = Boolean.parseBoolean(checked);
					
					data.ws = props.getProperty(WS, "");
					
					data.cmdREPA = props.getProperty(CMDREPA, "");
					data.cmdModifyEpal = props.getProperty(CMDModifyEpal, "");
					
					checked = props.getProperty(CHKEPAL, "false");
					data.chkepal = Boolean.parseBoolean(checked);

					checked = props.getProperty(CHKLOG, "false");
					data.chklog = Boolean.parseBoolean(checked);

					data.cmdAssoPmix = props.getProperty(CMDASSOPMIX, "");
					
					data.ws2 = props.getProperty(WS2, "");
					
					checked = props.getProperty(CHKPREPPLT, "false");
					data.chkprepplt = Boolean.parseBoolean(checked);
					
					data.tmr = props.getProperty(TMR, "");
					
					data.ftps = Boolean.parseBoolean(props.getProperty(FTPS, "false"));
					
					data.ftpmode = props.getProperty(FTPMODE, "");
					
					data.cmdAssoGate = props.getProperty(CMDASSOGATE, "");

                    // The 300000 default applies only when the key is absent. A present but empty
                    // value such as "TIMEOUTSOCK=" stores "", unlike the blank check in the
                    // database branch.
                    data.timeoutsock = props.getProperty(TIMEOUTSOCK, "300000");

                    data.cmdVisSchSPE = props.getProperty(CMDVISSCHSPE, "");

                    data.chkfoto = Boolean.parseBoolean(props.getProperty(CHKFOTO, "false"));

                    data.chkschedaspe = Boolean.parseBoolean(props.getProperty(CHKSCHEDASPE, "false"));

                    data.ftpremotelog = props.getProperty(FTPREMOTELOG, "");
                    data.ftpiplog = props.getProperty(FTPIPLOG, "");
                    data.ftpusrlog = props.getProperty(FTPUSRLOG, "");
                    data.ftppwdlog = props.getProperty(FTPPWDLOG, "");

                    data.chkubi = Boolean.parseBoolean(props.getProperty(CHKUBI, "false"));
                    data.chkentusc = Boolean.parseBoolean(props.getProperty(CHKENTUSC, "false"));
                    data.wschkentusc = props.getProperty(WSCHKENTUSC, "");
	            } catch (IOException e) {
	                DLog.e(TAG, "loadSettings IOException " + e.getMessage());
	            }
	            // Inserting the seeded record means the next load takes the database branch
	            // instead of reading the resource again. The row's columns come from
	            // DataUtils.toContentValues, which must match the column names read below.
	            db.insert("settings", null, DataUtils.toContentValues(data));
		} else {
			// Safe to move to the first row here because count is 1 in this branch.
			c.moveToFirst();
			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column. The
			// catch then stops reading at that column, so every later field keeps its SettingsData
			// default while the earlier ones are already set.
			try {
			    data.deviceauthorized = c.getString(c.getColumnIndexOrThrow("deviceauthorized"));
				data.db = c.getString(c.getColumnIndexOrThrow("db"));
				data.cmdOPE = c.getString(c.getColumnIndexOrThrow("cmdope"));
				data.cmdBRD = c.getString(c.getColumnIndexOrThrow("cmdbrd"));
				data.confermaLettura = c.getString(c.getColumnIndexOrThrow("confermalettura"));
				data.ftpport = c.getInt(c.getColumnIndexOrThrow("ftpport"));
				data.ftpip = c.getString(c.getColumnIndexOrThrow("ftpip"));
				data.ftplogin = c.getString(c.getColumnIndexOrThrow("ftplogin"));
				data.ftppwd = c.getString(c.getColumnIndexOrThrow("ftppwd"));
				data.ftpremotedir = c.getString(c.getColumnIndexOrThrow("ftpremotedir"));
				data.cmdanl = c.getString(c.getColumnIndexOrThrow("cmdanl"));
				// Flags are stored as integers and converted by getBoolean, where only 1 means
				// true.
				data.colRip = getBoolean(c, "colrip");
				data.chkautomezzo = getBoolean(c, "chkautomezzo");

				data.cmdbrdarr = c.getString(c.getColumnIndexOrThrow("cmdbrdarr"));
				data.cmdbrddst = c.getString(c.getColumnIndexOrThrow("cmdbrddst"));
				data.cmdcolist = c.getString(c.getColumnIndexOrThrow("cmdcolist"));
				data.sedinv = c.getString(c.getColumnIndexOrThrow("sedinv"));

				data.chkchiuln = getBoolean(c, "chkchiuln");
				data.chkent = getBoolean(c, "chkent");

				data.chkarrln = getBoolean(c, "chkarrln");
				data.chksedinv = getBoolean(c, "chksedinv");

				data.ws = c.getString(c.getColumnIndexOrThrow("ws"));

				data.cmdREPA = c.getString(c.getColumnIndexOrThrow("cmdrepa"));
				data.cmdModifyEpal = c.getString(c.getColumnIndexOrThrow("cmdmodifyepal"));
				data.chkepal = getBoolean(c, "chkepal");
				data.chklog = getBoolean(c, "chklog");
				data.cmdAssoPmix = c.getString(c.getColumnIndexOrThrow("cmdassopmix"));
				data.ws2 = c.getString(c.getColumnIndexOrThrow("ws2"));
				data.chkprepplt = getBoolean(c, "chkprepplt");
				data.tmr = c.getString(c.getColumnIndexOrThrow("tmr"));
			    data.ftps = getBoolean(c, "ftps");
				data.ftpmode = c.getString(c.getColumnIndexOrThrow("ftpmode"));
				data.cmdAssoGate = c.getString(c.getColumnIndexOrThrow("cmdassogate"));
				data.timeoutsock = c.getString(c.getColumnIndexOrThrow("timeoutsock"));
				// A null or blank stored timeout falls back to "300000", the same default the seed
				// path uses for a missing key.
				if (data.timeoutsock == null || data.timeoutsock.trim().isEmpty())
					data.timeoutsock = "300000";
                data.cmdVisSchSPE = c.getString(c.getColumnIndexOrThrow("cmdvisschspe"));
                data.chkfoto = getBoolean(c, "chkfoto");
                // Read inline with the same rule as getBoolean: only the integer 1 is true.
                data.chkschedaspe = c.getInt(c.getColumnIndexOrThrow("chkschedaspe")) == 1;
                data.ftpremotelog = c.getString(c.getColumnIndexOrThrow("ftpremotelog"));
                data.ftpiplog = c.getString(c.getColumnIndexOrThrow("ftpiplog"));
                data.ftpusrlog = c.getString(c.getColumnIndexOrThrow("ftpusrlog"));
                data.ftppwdlog = c.getString(c.getColumnIndexOrThrow("ftppwdlog"));
                data.chkubi = getBoolean(c, "chkubi");
    			data.chkentusc = getBoolean(c, "chkentusc");
    			data.wschkentusc = c.getString(c.getColumnIndexOrThrow("wschkentusc"));
			} catch (IllegalArgumentException e) {
				DLog.e(TAG, "loadSettings IllegalArgumentException " + e.getMessage());
			}
		}
		// Both the cursor and the database are closed on both branches before returning. A caught
		// IllegalArgumentException still reaches these lines.
		c.close();
		db.close();
		return data;
	}
	
	/**
	 * Only the exact value 1 yields true. Values such as 0, 2 or -1 all yield false. An unknown
	 * column name throws IllegalArgumentException, which loadSettings catches.
	 */
	private boolean getBoolean(Cursor c, String columnName) {
		int value = c.getInt(c.getColumnIndexOrThrow(columnName));
		if (value == 1) return true;
		return false;
	}
	
	/**
	 * Removes all rows, so the next loadSettings call finds an empty table and seeds it again from
	 * the resource. The cached data is left as is, so getData keeps returning the old record until
	 * loadSettings or setData replaces it.
	 */
	public void deleteTable() {
        HtgHubDbHelper helper = new HtgHubDbHelper(appContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("settings", null, null);
        db.close();
    }
	
	
	/**
	 * Overwrites the stored row with the given record. If the table is empty, the update touches 0
	 * rows and nothing is inserted, so the method returns false and the cache is unchanged.
	 * loadSettings has to run first to create the row.
	 */
	public boolean saveSettings(SettingsData settings) {
		SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = DataUtils.toContentValues(settings);
        // no where clause: updates every row
        int rows = db.update("settings", cv, null, null);
        db.close();
        // The cache is swapped only after a successful write, so the getters never report values
        // that failed to persist.
        if (rows > 0) {
            this.data = settings;
            return true;
        }
		return false;
	}

	/**
	 * Builds a new record from this manager's own fields rather than from the cached data or the
	 * database. As the shown code stands, the result holds the declared defaults, for example
	 * ftpport 21 and empty strings elsewhere.
	 */
	public SettingsData getSettingsData() {	    
		SettingsData settings = new SettingsData();
		settings.deviceauthorized = deviceauthorized;
		settings.db = db;
		settings.cmdOPE = cmdOPE;
		settings.cmdBRD = cmdBRD;
		settings.confermaLettura = confermaLettura;
		settings.ftpport = ftpport;
		settings.ftpip = ftpip;
		settings.ftplogin = ftplogin;
		settings.ftppwd = ftppwd;
		settings.ftpmode = ftpmode;
		settings.ftpremotedir = ftpremotedir;
		settings.cmdanl = cmdanl;
		settings.colRip = colRip;
		settings.chkautomezzo = chkautomezzo;
		settings.cmdbrdarr = cmdbrdarr;
		settings.cmdbrddst = cmdbrddst;
		settings.cmdcolist = cmdcolist;
		settings.sedinv = sedinv;
		settings.chkchiuln = chkchiuln;
		settings.chkent = chkent;
		settings.chkarrln = chkarrln;
		settings.chksedinv = chksedinv;
		settings.ws = ws;
		settings.cmdREPA = cmdREPA;
		settings.cmdModifyEpal = cmdModifyEpal;
		settings.chkepal = chkepal;
		settings.chklog = chklog;
		settings.cmdAssoPmix = cmdAssoPmix;
		settings.ws2 = ws2;
		settings.chkprepplt = chkprepplt;
		settings.tmr = tmr;
		settings.ftps = ftps;
		settings.ftpmode = ftpmode;
		settings.cmdAssoGate = cmdAssoGate;
		settings.timeoutsock = timeoutsock;
        settings.cmdVisSchSPE = cmdVisSchSPE;
        settings.chkfoto = chkfoto;
        settings.chkschedaspe = chkschedaspe;
        settings.ftpremotelog = ftpremotelog;
        settings.ftpiplog = ftpiplog;
        settings.ftpusrlog = ftpusrlog;
        settings.ftppwdlog = ftppwdlog;
        settings.chkubi = chkubi;
        settings.chkentusc = chkentusc;
        settings.wschkentusc = wschkentusc;
		
		return settings;
	}

	/**
	 * Returns the fixed cfg string. It does not depend on the loaded record.
	 */
	public String getCfg() {
        return cfg;
    }    

	/**
	 * This getter and all those below read the cached data field directly, without loading. Each
	 * throws NullPointerException if no record has been cached yet.
	 */
	public String getDeviceauthorized() {
        return data.deviceauthorized;
    }

    public String getDb() {
        return data.db;
    }

    public String getCmdope() {
        return data.cmdOPE;
    }

    public String getCmdbrd() {
        return data.cmdBRD;
    }

    public String getConfermalettura() {
        return data.confermaLettura;
    }

    public int getFtpport() {
        return data.ftpport;
    }

    public String getFtpip() {
        return data.ftpip;
    }

    public String getFtplogin() {
        return data.ftplogin;
    }

    public String getFtppwd() {
        return data.ftppwd;
    }

    public String getFtpremotedir() {
        return data.ftpremotedir;
    }

    public String getWs() {
        return data.ws;
    }

    public String getCmdanl() {
        return data.cmdanl;
    }

    /**
     * Returns a boxed Boolean autoboxed from the primitive field, so it is never null once data is
     * set.
     */
    public Boolean getColRip() {
        return data.colRip;
    }

    public String getCmdbrdarr() {
        return data.cmdbrdarr;
    }

    public String getCmdbrddst() {
        return data.cmdbrddst;
    }

    public String getCmdcolist() {
        return data.cmdcolist;
    }

    public String getSedinv() {
        return data.sedinv;
    }

    public boolean getChkchiuln() {
        return data.chkchiuln;
    }

    public boolean getChkautomezzo() {
        return data.chkautomezzo;
    }

    public boolean getChkent() {
    	return data.chkent;
    }

    /**
     * Reads the chkarrln field, although the method name ends in "arrl".
     */
    public boolean getChkarrl() {
        return data.chkarrln;
    }

    public boolean getChksedinv() {
        return data.chksedinv;
    }

	public String getCmdREPA() {
		return data.cmdREPA;
	}

	public String getCmdModifyEpal() {
		return data.cmdModifyEpal;
	}

	public boolean getChkepal() {
		return data.chkepal;
	}

	public boolean getChklog() {
		return data.chklog;
	}

	public String getCmdAssoPmix() {
		return data.cmdAssoPmix;
	}

	public String getWs2() {
		return data.ws2;
	}

	public boolean getChkprepplt() {
	    return data.chkprepplt;
	}

	public String getTmr() {
	    return data.tmr;
	}

	/**
	 * True only when the stored flag was 1, or when the seeded resource value was "true".
	 */
	public boolean getFtps() {
        return data.ftps;
    }
    
    public String getFtpmode() {
        return data.ftpmode;
    }

    public String getCmdAssoGate() {
        return data.cmdAssoGate;
    }

	/**
	 * Returned as text for callers to parse. When the record came from the database, it is never
	 * blank, because loadSettings substitutes "300000".
	 */
	public String getTimeoutsock() {
        return data.timeoutsock;
    }

    public String getCmdVisSchSPE() {
        return data.cmdVisSchSPE;
    }

    public boolean getChkfoto() {
        return data.chkfoto;
    }

    /**
     * Reflects the integer-to-boolean rule applied inline in loadSettings, where only 1 is true.
     */
    public boolean getChkschedaspe() {
        return data.chkschedaspe;
    }

    public String getFtpremotelog() {
        return data.ftpremotelog;
    }

    public String getFtpiplog() {
        return data.ftpiplog;
    }

    public String getFtpusrlog() {
        return data.ftpusrlog;
    }

    /**
     * Returns the stored text as loaded, or "" when seeding found no such key.
     */
    public String getFtppwdlog() {
        return data.ftppwdlog;
    }

	public boolean getChkubi() {
		return data.chkubi;
	}
	
	public String getWschkentusc() {
		return data.wschkentusc;
	}

	/**
	 * Last getter. Like the others, it reflects the cached record, not a fresh read of the table.
	 */
	public boolean getChkentusc() {
		return data.chkentusc;
	}

}
