package it.htg.htghub.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import it.htg.htghub.utils.DLog;

public class DbUtils 
{
    private static final String TAG = "DbUtils";

    public static void logError(Context c, String message) 
    {
        DLog.e(TAG, message);
    }

	/**
	 * Returns false as soon as one row of tableName has rete equal to "false", ignoring case.
	 * Returns true for an empty table, or when every value differs, including NULL.
	 */
	public static boolean isReteListTrue(Context context, String tableName) 
	{
    	Cursor mCursor = null;
		HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
		try
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			mCursor = db.query(tableName, new String[]{ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_RETE}, null, null, null, null, null);						
			int reteColumnIndex = mCursor.getColumnIndex(ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_RETE);
			while(mCursor.moveToNext())
			{
				String rete = mCursor.getString(reteColumnIndex);
				if("false".equalsIgnoreCase(rete))
				{
					// The finally block still runs on this early return, so the cursor is closed.
					return false;
				}
			}
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
		        mCursor = null;
			}
		}
        return true;
	}

	/**
	 * Sets rete to "true" on the rows of tableName whose keyColumn equals keyValue. keyColumn
	 * is inserted as a column name, and only keyValue is a bound argument. Returns the number of
	 * rows changed, which is 0 when nothing matches.
	 */
	public static int updateRete(Context context, String tableName, String keyColumn, String keyValue) 
	{
		HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// This constant is "rete", the same column name in all four line tables, so the update
		// applies to any of them.
		contentValues.put(ConfermaLetturaContract.ConfermaLetturaEntry.COLUMN_NAME_RETE,"true");
		String whereClause = keyColumn + "=?";
		String[] whereArgs = {keyValue};
		int rowsAffected = db.update(tableName, contentValues, whereClause, whereArgs);
		return rowsAffected;
	}

	/**
	 * Counts the rows in tabella. run is executed synchronously on the calling thread, and only
	 * when at least one row exists. run may be null.
	 */
	public static long getRecordsCount(Context context, String tabella, Runnable run) 
	{
    	long linesCount = 0;
		HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		linesCount = DatabaseUtils.queryNumEntries(db, tabella);
		if(linesCount > 0 && run != null)
		{
			run.run();
		}
		return linesCount;
	}
	
		/**
	 * Accède en sécurité à une colonne d'un Cursor, 
	 * évitant les exceptions quand une colonne n'existe pas ou est NULL.
	 */
	    public static String getStringSafe(Cursor cursor, String columnName) {
	    // getColumnIndex returns -1 for a missing column. Both that and SQL NULL give "", so
	    // callers cannot tell an empty stored value from an absent one.
	    int index = cursor.getColumnIndex(columnName);
	    if (index < 0 || cursor.isNull(index)) {
	        DLog.w(TAG, "Colonne manquante ou valeur NULL : " + columnName);
	        return "";
	    }
	    return cursor.getString(index);
	}
	
	public static double getDoubleSafe(Cursor c, String columnName) {
	    int index = c.getColumnIndex(columnName);
	    // A missing column or NULL gives 0.0, which cannot be told apart from a stored zero.
	    if (index < 0 || c.isNull(index)) {
	        DLog.w(TAG, "Colonne manquante ou valeur NULL : " + columnName);
	        return 0.0d;
	    }
	    return c.getDouble(index);
	}
	
	public static float getFloatSafe(Cursor c, String columnName) {
	    int index = c.getColumnIndex(columnName);
	    if (index < 0 || c.isNull(index)) {
	        DLog.w(TAG, "Colonne manquante ou valeur NULL : " + columnName);
	        return 0.0f;
	    }
	    return c.getFloat(index);
	}
	
	
	/**
	 * Exécute une requête de sélection sur la table spécifiée et logge toutes les lignes.
	 * 
	 * @param context     Contexte Android (Activity ou ApplicationContext)
	 * @param db          Instance SQLiteDatabase déjà ouverte
	 * @param tableName   Nom de la table à lire
	 * @param columns     Colonnes à sélectionner (non-null, non-vide)
	 * @param tag         Préfixe de logs (ex: "clkLineaListener")
	 */
	public static void listTableRows(Context context,
	                                 SQLiteDatabase db,
	                                 String tableName,
	                                 String[] columns,
	                                 String tag) 
	{
	    Cursor c = null;
	    try {
	        c = db.query(tableName,
	                columns,
	                null,  // WHERE clause
	                null,  // selectionArgs
	                null,  // groupBy
	                null,  // having
	                null); // orderBy

	        // An empty table logs a single "no records" line instead of row lines.
	        if (c != null && c.getCount() > 0) 
	        {
	            logError(context,
	                     tag + " - numero record presenti a db tabella " + tableName + " = " + c.getCount());

	            while (c.moveToNext()) 
	            {
	                StringBuilder sb = new StringBuilder();
	                sb.append("Record presenti a db della tabella ").append(tableName).append(": ");

	                for (String col : columns) 
	                {
	                    // Columns not present in the result print as empty values instead of
	                    // throwing.
	                    String value = getStringSafe(c, col);
	                    sb.append(col).append(": ").append(value).append(" - ");
	                }

	                logError(context, tag + " - " + sb.toString());
	            }
	        } 
	        else 
	        {
	            logError(context, tag + " - Nessun record trovato nella tabella " + tableName + ".");
	        }
	    } 
	    catch (Exception e) 
	    {
	    	// Any exception, including an unknown table, is only logged. Callers get no failure
	    	// signal.
	    	logError(context, tag + " - Exception durante lettura della tabella " + tableName + ": " + e.getMessage());
	    } 
	    finally 
	    {
	        if (c != null) c.close();
	    }
	}
	
	/**
	 * Supprime les lignes de {@code tableName} pour lesquelles {@code colonne = valeur}.
	 *
	 * @param context contexte pour logger l’erreur
	 * @param tableName nom de la table
	 * @param colonne nom de la colonne à filtrer
	 * @param valeur valeur à matcher dans la colonne
	 * @param tag préfixe de logs
	 * @return le nombre de lignes supprimées
	 */
	public static int deleteRowsByColumn(Context context,
	                                     String tableName,
	                                     String colonne,
	                                     String valeur,
	                                     String tag) 
	{
	    HtgHubDbHelper dbHelper = HtgHubDbHelper.getInstance(context);

	    int deletedRows = 0;
	    try 
	    {
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        // colonne is concatenated as the column name, and valeur is bound. The method returns
	        // 0 both when nothing matches and when the delete throws.
	        deletedRows = db.delete(tableName,
	                colonne + " = ?",
	                new String[]{ valeur });

	        DLog.d(TAG, "deleteRowsByColumn: table=" + tableName + ", " + colonne + "=" + valeur + ", deletedRows=" + deletedRows);
	        logError(context, tag + " - deleteRowsByColumn: table: " + tableName + " - " + colonne + ": " + valeur + " - deletedRows: " + deletedRows);
	    } 
	    catch (Exception e) 
	    {
	    	DLog.e(TAG, "Errore deleteRowsByColumn table=" + tableName + " : " + e.getMessage());
	        logError(context, tag + " - Errore deleteRowsByColumn table=" + tableName + " : " + e.getMessage());
	    }

	    return deletedRows;
	}
}
