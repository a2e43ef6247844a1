/*
 * Names the settings table and its columns. HtgHubDbHelper's CREATE_TABLE_SETTINGS uses every
 * column constant here, in the same order, after the BaseColumns _id.
 */
package it.htg.htghub.db;

import android.provider.BaseColumns;

public final class SettingsContract 
{
	
	/**
	 * Holds only constants; a column added here must also be added to CREATE_TABLE_SETTINGS,
	 * together with a database version increase, before it exists on disk.
	 */
	public static abstract class SettingsEntry implements BaseColumns
	{
		public static final String TABLE_NAME = "settings";
		public static final String COLUMN_NAME_DEVICEAUTHORIZED = "deviceauthorized";
		public static final String COLUMN_NAME_DB = "db";
		public static final String COLUMN_NAME_CMDOPE = "cmdope";
		public static final String COLUMN_NAME_CMDBRD = "cmdbrd";
		public static final String COLUMN_NAME_CONFERMALETTURA = "confermalettura";
		public static final String COLUMN_NAME_FTPPORT = "ftpport";
		public static final String COLUMN_NAME_FTPIP = "ftpip";
		public static final String COLUMN_NAME_FTPLOGIN = "ftplogin";
		public static final String COLUMN_NAME_FTPPWD = "ftppwd";
		public static final String COLUMN_NAME_FTPREMOTEDIR = "ftpremotedir";
		public static final String COLUMN_NAME_CMDANL = "cmdanl";
		public static final String COLUMN_NAME_COLRIP = "colrip";
		public static final String COLUMN_NAME_CHKAUTOMEZZO = "chkautomezzo";
		public static final String COLUMN_NAME_CMDBRDARR = "cmdbrdarr";
		public static final String COLUMN_NAME_CMDBRDDST = "cmdbrddst";
		public static final String COLUMN_NAME_CMDCOLIST = "cmdcolist";
		public static final String COLUMN_NAME_SEDINV = "sedinv";
		public static final String COLUMN_NAME_CHKCHIULN = "chkchiuln";
		public static final String COLUMN_NAME_CHKENT = "chkent";
		/**
		 * This column and chksedinv, chkepal, chklog, chkprepplt and tmr are created as INTEGER,
		 * unlike the VARCHAR columns around them.
		 */
		public static final String COLUMN_NAME_CHKARRLN = "chkarrln";
		public static final String COLUMN_NAME_CHKSEDINV = "chksedinv";
		public static final String COLUMN_NAME_WS = "ws";
		public static final String COLUMN_NAME_CMDREPA = "cmdrepa";
		/**
		 * The constant name is mixed case, but the stored name is lowercase; SQLite matches column
		 * names without regard to case.
		 */
		public static final String COLUMN_NAME_CMDModifyEpal = "cmdmodifyepal";
		public static final String COLUMN_NAME_CHKEPAL = "chkepal";
		public static final String COLUMN_NAME_CHKLOG = "chklog";
		public static final String COLUMN_NAME_CMDASSOPMIX = "cmdassopmix";
		public static final String COLUMN_NAME_WS2 = "ws2";
		public static final String COLUMN_NAME_CHKPREPPLT = "chkprepplt";
		public static final String COLUMN_NAME_TMR = "tmr";
		public static final String COLUMN_NAME_FTPS = "ftps";
		public static final String COLUMN_NAME_FTPMODE = "ftpmode";
		public static final String COLUMN_NAME_CMDASSOGATE = "cmdassogate";
		public static final String COLUMN_NAME_TIMEOUTSOCK = "timeoutsock";
		public static final String COLUMN_NAME_CMDVISSCHSPE = "cmdvisschspe";
		public static final String COLUMN_NAME_CHKFOTO = "chkfoto";
		public static final String COLUMN_NAME_CHKSCHEDASPE = "chkschedaspe";
		public static final String COLUMN_NAME_FTPREMOTELOG = "ftpremotelog";
		public static final String COLUMN_NAME_FTPIPLOG = "ftpiplog";
		public static final String COLUMN_NAME_FTPUSRLOG = "ftpusrlog";
		public static final String COLUMN_NAME_FTPPWDLOG = "ftppwdlog";
		public static final String COLUMN_NAME_CHKUBI = "chkubi";
		public static final String COLUMN_NAME_CHKENTUSC = "chkentusc";
		/**
		 * This is the last column in CREATE_TABLE_SETTINGS, so a new column added after it must
		 * also be appended there before the closing parenthesis.
		 */
		public static final String COLUMN_NAME_WSCHKENTUSC = "wschkentusc";
	}

}
