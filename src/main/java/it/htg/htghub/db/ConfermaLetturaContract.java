/*
 * Names the confermalettura table and its columns; HtgHubDbHelper creates them as VARCHAR columns
 * in the order listed here.
 */
package it.htg.htghub.db;

import android.provider.BaseColumns;

/**
 * Contratto per la tabella di conferma lettura.
 * 
 */
public final class ConfermaLetturaContract 
{
	
	public static abstract class ConfermaLetturaEntry implements BaseColumns
	{
		public static final String TABLE_NAME = "confermalettura";
		public static final String COLUMN_NAME_OPERATIONCODE = "operationcode";
		public static final String COLUMN_NAME_ISTANTE = "istante";
		public static final String COLUMN_NAME_SEGNACOLLO = "segnacollo";
		public static final String COLUMN_NAME_OPERATORCODE = "operatorcode";
		public static final String COLUMN_NAME_BRDCODEINT = "brdcodeint";
		public static final String COLUMN_NAME_PESO = "peso";
		public static final String COLUMN_NAME_LUNGHEZZA = "lunghezza";
		public static final String COLUMN_NAME_LARGHEZZA = "larghezza";
		public static final String COLUMN_NAME_ALTEZZA = "altezza";
		public static final String COLUMN_NAME_ANOMALIA = "anomalia";
		/**
		 * The constant is named CONSEGNA_RESULT, but the column in the database is just "result".
		 */
		public static final String COLUMN_NAME_CONSEGNA_RESULT = "result";
		public static final String COLUMN_NAME_CONSEGNA_PMIX = "pmix";
		public static final String COLUMN_NAME_COLLO_IDENTICI = "colloidentici";
		public static final String COLUMN_NAME_UBICAZIONE_COLLO = "ubicazioneCollo";
		/**
		 * DbUtils uses this constant as the rete column name for any table it is given, so each
		 * contract's rete column must keep the same value.
		 */
		public static final String COLUMN_NAME_RETE = "rete";
	}

}
