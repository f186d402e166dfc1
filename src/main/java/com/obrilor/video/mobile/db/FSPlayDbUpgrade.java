/*
 * Runs a one-time data migration after a schema upgrade. upgradeDbData checks a preference flag,
 * walks the existing download table inside a transaction, drops a fixed set of older tables, and
 * then sets the flag. The flag is set even when a step failed, because each step catches its own
 * errors, so the migration is not retried.
 */
package com.obrilor.video.mobile.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.playsdk.util.FSPlayPreference;
import com.obrilor.video.logger.FSLogcat;

public class FSPlayDbUpgrade {
	public static final String TAG = "FSPlayDbUpgrade";

	public SQLiteDatabase mDb;
	public Context mContext;

	public FSPlayDbUpgrade(SQLiteDatabase db, Context context) {
		mDb = db;
		mContext = context;
	}

	/**
	 * Counts sqlite_master rows of type table that have the trimmed name. Null arguments or a
	 * query error give false.
	 */
	private boolean isTableExist(SQLiteDatabase db, String tableName) {
		if (tableName == null || db == null)
		{
			return false;
		}

		Cursor cursor = null;
		int tableCnt = 0;
		try {
			String sql = "select count(*) as c from Sqlite_master where type ='table' and name ='"
					+ tableName.trim() + "' ";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				tableCnt = cursor.getInt(0);
			}

			return tableCnt > 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					try {
						cursor.close();
					} catch (Exception ex) {
					}
				}

				cursor = null;
			}
		}
	}
	private void upgradeVideoDownloadDb() {
		Cursor cursor = null;

		try {
			// setTransactionSuccessful is reached only if nothing threw. The endTransaction in
			// finally therefore commits on success and rolls back otherwise.
			mDb.beginTransaction();

			if (isTableExist(mDb, "fs_vendor_download")) {
				StringBuffer sql = new StringBuffer();
				sql.append("select * from fs_vendor_download order by ");
				sql.append("lastupdatesuccesstime desc, updatetime desc;");
				cursor = mDb.rawQuery(sql.toString(), null);

				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						syncVideoDownloadTableData(cursor);
					}
				}
			}

			mDb.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			mDb.endTransaction();

			if (cursor != null) {
				if (!cursor.isClosed()) {
					try {
						cursor.close();
					} catch (Exception ex) {
					}
				}

				cursor = null;
			}
		}
	}
	private void deleteOldTables() {
		try {
			// All drops share one try, so the first failure skips the ones after it. The "if
			// exists" clause means a missing table raises no error.
			mDb.execSQL("drop table if exists usersubscribe");
			mDb.execSQL("drop table if exists adconfig");
			mDb.execSQL("drop table if exists admaterial");
			mDb.execSQL("drop table if exists loadingadmaterial");
			mDb.execSQL("drop table if exists playhistoryinfos");
			mDb.execSQL("drop table if exists pushinfos");
			mDb.execSQL("drop table if exists searchhistory");
			mDb.execSQL("drop table if exists localvideofile");
			mDb.execSQL("drop table if exists localvideokeydir");

		} catch (Exception e) {
			FSLogcat.e(TAG, "deleteOldTables failed when onUpgrade, "
					+ e.getMessage());
		}
	}
	private void syncVideoDownloadTableData(Cursor cursor) {
	}

	public void upgradeDbData() {
		// Once the flag is true, later upgrades skip the migration entirely.
		if (FSPlayPreference.getInstance().getBoolean(FSPlayPreference.PreferenceID.PREF_UPGRADE_DATABASE)) {
			return;
		}

		upgradeVideoDownloadDb();
		deleteOldTables();

		FSPlayPreference.getInstance().putBoolean(FSPlayPreference.PreferenceID.PREF_UPGRADE_DATABASE, true);
	}
}
