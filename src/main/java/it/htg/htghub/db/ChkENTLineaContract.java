/*
 * Names the chkentLinea table and its columns, from which HtgHubDbHelper builds the table with
 * every column VARCHAR.
 */
package it.htg.htghub.db;

import android.provider.BaseColumns;

public final class ChkENTLineaContract 
{
	
	public static abstract class ChkEntLineaEntry implements BaseColumns
	{
		public static final String TABLE_NAME = "chkentLinea";
		public static final String COLUMN_NAME_BORDERO = "bordero";
		public static final String COLUMN_NAME_PORTA = "porta";
		public static final String COLUMN_NAME_TIPO = "tipo";
		public static final String COLUMN_NAME_RETE = "rete";
	}

}
