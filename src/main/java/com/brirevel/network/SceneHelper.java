/*
 * Creates and migrates the SQLite database "mydb" at schema version 3. A new database runs the
 * same step as an upgrade out of version 2, so fresh and upgraded installs end up with the same
 * tables: person, person1, user, device_service_state and phone. A downgrade drops four of these
 * tables and rebuilds them through onCreate.
 */
package com.brirevel.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SceneHelper   extends SQLiteOpenHelper {

	private static final String DB_NAME = "mydb";
	private static final int VERSION = 3 ;

	public SceneHelper(Context context) {
		super(context, DB_NAME, null, VERSION );

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Passing 2 and 3 makes the onUpgrade loop run exactly one step, the version-2 step, and
		// that step creates every table.
		onUpgrade(db, 2, 3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each pass applies the step that leaves one version for the next, and only the step out
		// of version 2 does any work. For example, going from 1 to 3 runs version 1, which does
		// nothing, and then version 2, which creates all tables.
		for (int version = oldVersion; version < newVersion; version++) {
			switch (version) {
			case 2:
				upgradeToVersion1001(db);
				break;
			default:
				break;
			}
		}
	}
private void upgradeToVersion1001(SQLiteDatabase db) {
        String TABLE_CREATE = "create table IF NOT EXISTS "
            + " person"  + " (_id integer primary key autoincrement, "
            + SceneList.sce.NAME + " text,"
            + SceneList.sce.PIC+ " VARCHAR"
            + ")";
        db.execSQL(TABLE_CREATE);
        db.execSQL("create table IF NOT EXISTS person1(_id INTEGER PRIMARY KEY,devicemac VARCHAR,devicename VARCHAR,status int,status1 int,sceneId int,deviceip VARCHAR)");
        db.execSQL("create table IF NOT EXISTS user (_id INTEGER PRIMARY KEY, mac VARCHAR, name VARCHAR)");
        // device_service_state is dropped before it is created, so its rows are lost each time
        // this step runs. The other tables use IF NOT EXISTS and keep their rows.
        db.execSQL("DROP TABLE IF EXISTS device_service_state" );
        db.execSQL("create table IF NOT EXISTS device_service_state (_id INTEGER PRIMARY KEY, mac VARCHAR, status int, wifimac VARCHAR,version VARCHAR,type VARCHAR)");
        // The phone columns have no declared type, which SQLite accepts.
        db.execSQL("create table IF NOT EXISTS phone (_id INTEGER PRIMARY KEY,proVersion,account,email,password,uid,gatewaySevice_ip,gatewaySevice_port,gatewaySevice_communicationType,standbyGatewaySevice_ip,standbyGatewaySevice_port,standbyGatewaySevice_communicationType," +
        		"sevice_ip,sevice_port,sevice_communicationType,webSevice_ip,webSevice_port,heartRound,timeout,globalKey,communicationKey,usingKey)");
    	System.out.println("lalalalallalalalallllllllllllllllllllllll");
}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// phone is not dropped here, so its rows survive a downgrade and onCreate leaves that
		// table as it is.
		db.execSQL("DROP TABLE IF EXISTS person1");
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS person" );
		db.execSQL("DROP TABLE IF EXISTS device_service_state" );
		onCreate(db);
		// onCreate has already created device_service_state, so this CREATE TABLE uses IF NOT
		// EXISTS and leaves that table as it is.
		db.execSQL("CREATE TABLE IF NOT EXISTS device_service_state (_id INTEGER PRIMARY KEY, mac VARCHAR, status int, wifimac VARCHAR,version VARCHAR,type VARCHAR)");
		
	}
}
