/*
 * Opens the local SQLite file that holds a single table of machines. The nested Machine constants
 * supply the table and column names, so queries elsewhere can refer to them by constant.
 */
package com.galneto.newbenelife.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	private static String DB_NAME = "benelife.sqlite";
	private static int VERSION = 2; 
	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION); 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce the varchar(20) lengths; isOnline and isBind hold the 0 or 1
		// values written by SQLOperate.
		db.execSQL("CREATE TABLE "+Machine.TABLE+"(" + Machine.ID
				+ " integer primary key autoincrement, "
				+ Machine.MACHINE_UUID + " varchar(20)," + Machine.MACHINE_PASS + " varchar(20)," 
				+ Machine.MACHINE_NAME + " varchar(20)," + Machine.IP + " varchar(20)," + Machine.MACHINE_MODE + " varchar(20),"
				+ Machine.MACHINE_LOC + " varchar(20)," + Machine.ICON_NAME + " varchar(20),"
				+ Machine.IS_ONLINE + " integer," + Machine.IS_BIND+" integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it empty, so stored machines are lost
		// rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS "+ Machine.TABLE);
		onCreate(db);
	}
	
	
	public final static class Machine {
		public final static String TABLE = "machine";
		public final static String ID = "id";
		public final static String MACHINE_UUID = "machineUUID";
		public final static String MACHINE_PASS = "machinePass";
		public final static String MACHINE_NAME = "machineName";
		public final static String MACHINE_MODE = "machineMode";
		public final static String MACHINE_LOC = "machineLoc";
		public final static String IP = "ip";
		public final static String ICON_NAME = "iconName";
		public final static String IS_ONLINE = "isOnline";
		public final static String IS_BIND = "isBind";
		
	}

}
