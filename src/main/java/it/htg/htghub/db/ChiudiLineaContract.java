/*
 * Names the chiudiLinea table and its columns, which HtgHubDbHelper creates as VARCHAR columns
 * after a VARCHAR _id primary key.
 */
package it.htg.htghub.db;

import android.provider.BaseColumns;

public final class ChiudiLineaContract 
{
	
	public static abstract class ChiudiLineaEntry implements BaseColumns
	{
		public static final String TABLE_NAME = "chiudiLinea";
		public static final String COLUMN_NAME_SEDEDESTINO = "sededestino";
		public static final String COLUMN_NAME_AUTISTA = "autista";
		public static final String COLUMN_NAME_TARGA = "targa";
		public static final String COLUMN_NAME_SIGILLO = "sigillo";
		public static final String COLUMN_NAME_PORTA = "porta";
		public static final String COLUMN_NAME_SPINNERPERCENT = "spinnerpercent";
		/**
		 * DbUtils reads and writes this column through the confermalettura constant, so both
		 * values must stay "rete".
		 */
		public static final String COLUMN_NAME_RETE = "rete";
	}

}
