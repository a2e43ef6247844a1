/*
 * Names the arrivoLinea table and its columns; HtgHubDbHelper builds the table from these
 * constants, adding the BaseColumns _id as a VARCHAR primary key.
 */
package it.htg.htghub.db;

import android.provider.BaseColumns;

public final class ArrivoLineaContract 
{
	
	public static abstract class ArrivoLineaEntry implements BaseColumns
	{
		public static final String TABLE_NAME = "arrivoLinea";
		public static final String COLUMN_NAME_SEGNACOLLO = "segnacollo";
		public static final String COLUMN_NAME_PORTA = "porta";
		public static final String COLUMN_NAME_PERCENTCARICO = "percentcarico";
		public static final String COLUMN_NAME_RETE = "rete";
	}

}
