/*
 * Manages the SQLite file that holds the download table. onCreate builds fs_vendor_download.
 * onUpgrade, reached when the stored version is below DB_VERSION, creates the table if it is
 * missing and runs the one-time data migration. Failures in either step are logged and swallowed,
 * so opening the database does not fail on them.
 */
package com.obrilor.video.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilor.video.logger.FSLogcat;

public class FSPlayDbObrilor extends SQLiteOpenHelper
{
	public static final String TAG = "FSPlayDbObrilor";
	
	public static final String DB_NAME = "obrilor_play.db";
	/**
	 * Raising this value triggers onUpgrade on devices that hold an older file, and the switch in
	 * onUpgrade needs a matching case.
	 */
	public static final int DB_VERSION = 3;
	
	public static final String TABLE_VENDOR_DOWNLOAD = "fs_vendor_download";
	/**
	 * Column names and order match FSDbVideoDownloadEntity.getSqlKeys. status defaults to 5, while
	 * path and extras have no default, so inserts must supply them.
	 */
	public static final String SQL_CREATE_TABLE_VENDOR_DOWNLOAD = "create table if not exists "
				+ TABLE_VENDOR_DOWNLOAD
				+ "(_id           \t\t integer primary key autoincrement,"
				+ "downloadId           varchar(128) not null default '',"
				+ "status             \t integer not null default 5,"
				+ "path             \t varchar(512) not null,"
				+ "resolution           integer not null default 0,"
				+ "size           \t \t long not null default 0,"
				+ "done            \t long not null default 0,"
				+ "extras            \t varchar(512) not null,"
				+ "vid            \t \t varchar(32) not null default '',"
				+ "num            \t \t varchar(8) not null default '0',"
				+ "downloadType         integer not null default 0,"
				+ "downloadUrl          varchar(128) not null default '',"
				+ "cp            \t     varchar(32) not null default '',"
				+ "access_token         varchar(128) not null default '',"
				+ "ouid            \t varchar(128) not null default '',"
				+ "param            \t varchar(128) not null default '',"
				+ "account\t\t\t \t varchar(128) not null default '',"
				+ "fileName\t\t\t varchar(128) not null default '',"
				+ "realPath\t\t     varchar(512) not null default ''"
				+");";
	
	public Context mContext;

	public FSPlayDbObrilor(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try {
			db.execSQL(SQL_CREATE_TABLE_VENDOR_DOWNLOAD);
		} catch (Exception e) {
			FSLogcat.e(TAG, "Error in onCreate !");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The switch is on the target version, so only upgrades to version 3 do any work, whatever
		// oldVersion is. The "if not exists" clause keeps the create harmless when the table is
		// already there.
		switch (newVersion)
		{
			case 3:
				try {
					db.execSQL(SQL_CREATE_TABLE_VENDOR_DOWNLOAD);
					FSPlayDbUpgrade upgrade = new FSPlayDbUpgrade(db, mContext);
					upgrade.upgradeDbData();
				} catch (Exception e) {
					FSLogcat.e(TAG, "Error in onUpgrade !");
				}
				break;
			default:
				break;
		}
	}
}
