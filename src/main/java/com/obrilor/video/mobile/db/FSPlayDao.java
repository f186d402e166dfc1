/*
 * Gives DAO subclasses one SQLiteDatabase handle plus thin pass-through methods for raw SQL,
 * structured queries, writes and transactions. The transaction calls must run in the order begin,
 * setTransactionSuccessful, end. endTransaction commits only if success was marked after begin;
 * otherwise it rolls back.
 */
package com.obrilor.video.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class FSPlayDao
{
	public SQLiteDatabase db;
	
	public FSPlayDao(SQLiteDatabase db)
	{
		this.db = db;
	}
	
	public String quote(String value) 
	{
		return "'" + value + "'";
	}
	
	
	//
	//sql adapter
	public void execute(String sql) 
	{
		db.execSQL(sql);
	}
	
	public void execute(String sql, Object[] args) 
	{
		db.execSQL(sql, args);
	}
	
	public Cursor query(String sql) 
	{
		return db.rawQuery(sql, null);
	}

	public Cursor query(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Grouping and having are passed as null on every call.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, null, null,
				orderBy);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
	
	public void  beginTransaction() {
		db.beginTransaction();
	}
	
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	
	public void endTransaction() {
		db.endTransaction();
	}
	
	// dao list,for add
	public enum Dao {
		/**
		 * Each constant needs a case in FSPlayDbImpl.open, which otherwise returns null for it.
		 */
		FSVideoDownloadDao
	}
}
