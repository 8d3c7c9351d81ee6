/*
 * Stores, updates, looks up and removes machine records in the table created by DBHelper, keyed by
 * the machineUUID column filled from getMachineID12. Each public method opens the database, does
 * one operation and closes it again, so no connection or cursor outlives a call. Reads rebuild
 * Machine objects from the columns and set their 16-id to the stored UUID followed by the
 * password. Every write here stores isOnline as 0.
 */
package com.galneto.newbenelife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galneto.newbenelife.entities.Machine;

import java.util.ArrayList;
import java.util.List;

public class SQLOperate {

	private DBHelper helper;

	public SQLOperate(Context context) {
		this.helper = new DBHelper(context);
	}

	/**
	 * Inserts unconditionally: the UUID column has no unique constraint, so the same UUID can be
	 * stored twice unless isExsitMachine is checked first.
	 */
	public void saveMachine(Machine machine) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.Machine.MACHINE_UUID, machine.getMachineID12());
		values.put(DBHelper.Machine.MACHINE_PASS, machine.getPassword());
		values.put(DBHelper.Machine.MACHINE_LOC, machine.getLocation());
		values.put(DBHelper.Machine.MACHINE_NAME, machine.getName());
		values.put(DBHelper.Machine.MACHINE_MODE, machine.getModel());
		values.put(DBHelper.Machine.ICON_NAME, machine.getIconName());
		values.put(DBHelper.Machine.IP, machine.getIp());
		values.put(DBHelper.Machine.IS_BIND, machine.isBind()?1:0);
		values.put(DBHelper.Machine.IS_ONLINE, 0);
		
		Log.d("Machine.TABLE", machine.getMachineID12());
		db.insert(DBHelper.Machine.TABLE, null, values);
		close(db);
	}
	
	/**
	 * Rewrites every column of rows matching the machine's UUID, but does nothing when the
	 * password is null or empty, so a missing password never overwrites a stored one.
	 */
	public void updateMachine(Machine machine){
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.Machine.MACHINE_UUID, machine.getMachineID12());
		values.put(DBHelper.Machine.MACHINE_PASS, machine.getPassword());
		String password = machine.getPassword() ;
		if(password==null || password.length()<=0){
			close(db);
			return ;
		}
		
		values.put(DBHelper.Machine.MACHINE_LOC, machine.getLocation());
		values.put(DBHelper.Machine.MACHINE_NAME, machine.getName());
		values.put(DBHelper.Machine.MACHINE_MODE, machine.getModel());
		values.put(DBHelper.Machine.ICON_NAME, machine.getIconName());
		values.put(DBHelper.Machine.IP, machine.getIp());
		values.put(DBHelper.Machine.IS_BIND, machine.isBind()?1:0);
		values.put(DBHelper.Machine.IS_ONLINE, 0);
		
		db.update(DBHelper.Machine.TABLE, values, DBHelper.Machine.MACHINE_UUID + "=?",
				new String[] {machine.getMachineID12() });
		close(db);
	}
	
	public void updateMachineName(String machineID){
		
	}

	/**
	 * Same update as updateMachine but with no password check and without the location column, so
	 * the stored location is kept and an empty password is written as is.
	 */
	public void updateMachineName(Machine machine) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBHelper.Machine.MACHINE_UUID, machine.getMachineID12());
		values.put(DBHelper.Machine.MACHINE_PASS, machine.getPassword());
		values.put(DBHelper.Machine.MACHINE_NAME, machine.getName());
		values.put(DBHelper.Machine.MACHINE_MODE, machine.getModel());
		values.put(DBHelper.Machine.ICON_NAME, machine.getIconName());
		values.put(DBHelper.Machine.IP, machine.getIp());
		values.put(DBHelper.Machine.IS_BIND, machine.isBind() ? 1 : 0);
		values.put(DBHelper.Machine.IS_ONLINE, 0);

		db.update(DBHelper.Machine.TABLE, values, DBHelper.Machine.MACHINE_UUID + "=?",
				new String[] { machine.getMachineID12() });
		close(db);
	}

	public void deleteMachine(String machineID) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		db.delete(DBHelper.Machine.TABLE, DBHelper.Machine.MACHINE_UUID + "=?",
				new String[] { machineID });
		close(db);
	}

	/**
	 * Returns the first row with the given UUID as a Machine, or null when none matches; when a
	 * UUID is duplicated, rows after the first are ignored.
	 */
	public Machine getMachine(String machineID) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		Cursor cursor = null;
		String table = DBHelper.Machine.TABLE;
		String whereClause = DBHelper.Machine.MACHINE_UUID + "=?";
		String[] whereArgs = { machineID };
		cursor = db.query(table, null, whereClause, whereArgs, null, null, null);

		Machine machine = new Machine();
		while (cursor != null && cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_NAME));
			String password = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_PASS));
			String location = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_LOC));
			String machineUUID = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_UUID));

			String mode = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_MODE));

			String iconName = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.ICON_NAME));
			// Any stored value other than 1, including 0, reads back as not bound.
			boolean isBind = cursor.getInt(cursor
					.getColumnIndex(DBHelper.Machine.IS_BIND)) == 1 ? true : false;
			String ip = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.IP));
			
			machine.setName(name);
			machine.setLocation(location);
			// Rebuilds the longer id by concatenation: UUID "AB" and password "12" give "AB12".
			machine.setMachineID16(machineUUID + password);
			machine.setPassword(password);
			machine.setModel(mode);
			machine.setIconName(iconName);
			machine.setIp(ip);
			machine.setBind(isBind);
			
			close(cursor);
			close(db);
			return machine;
		}
		close(cursor);
		close(db);
		return null;
	}

	/**
	 * Returns one Machine per row in query order, or an empty list when the table has no rows.
	 */
	public List<Machine> getMachineList() {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		Cursor cursor = null;
		String table = DBHelper.Machine.TABLE;
		cursor = db.query(table, null, null, null, null, null, null);
		List<Machine> machines = new ArrayList<Machine>();
		while (cursor != null && cursor.moveToNext()) {
			Machine machine = new Machine();
			String name = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_NAME));
			String machineUUID = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_UUID));
			String password = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_PASS));
			String location = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_LOC));

			String mode = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.MACHINE_MODE));

			String iconName = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.ICON_NAME));
			int isBindFlag = cursor.getInt(cursor
					.getColumnIndex(DBHelper.Machine.IS_BIND));
			boolean isBind =  isBindFlag== 1 ? true : false;
			String ip = cursor.getString(cursor
					.getColumnIndex(DBHelper.Machine.IP));
			
			machine.setName(name);
			machine.setLocation(location);
			machine.setMachineID16(machineUUID + password);
			machine.setPassword(password);
			machine.setModel(mode);
			machine.setIconName(iconName);
			machine.setIp(ip);
			machine.setBind(isBind);
			machines.add(machine);
		}
		close(cursor);
		close(db);
		return machines;
	}

	/**
	 * Only checks whether some row has the UUID by selecting its id; the row itself is not read.
	 */
	public boolean isExsitMachine(String machineID) {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		String query = "SELECT " + DBHelper.Machine.ID + " from " + DBHelper.Machine.TABLE
				+ " where " + DBHelper.Machine.MACHINE_UUID + "=?";
		Cursor cursor = db.rawQuery(query, new String[] { machineID });
		if(cursor != null && cursor.moveToNext()) {
			close(cursor); 
			close(db);
			return true;
		}
		close(cursor); 
		close(db);
		return false;
	}

	/**
	 * Closes the handle the helper opened; the next getWritableDatabase call opens a fresh one.
	 */
	private void close(SQLiteDatabase database) {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * Skips cursors that are null or already closed, so the readers can call it on every exit
	 * path.
	 */
	private void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Deletes all rows; the table itself and its autoincrement sequence remain.
	 */
	public void clearMachine() {
		SQLiteDatabase db = this.helper.getWritableDatabase();
		db.delete(DBHelper.Machine.TABLE, null, null); 
		close(db);
	}

}
