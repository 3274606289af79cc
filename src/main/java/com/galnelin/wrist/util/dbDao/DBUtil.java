/*
 * Opens galnelin.db and, on first creation, builds the account, step, night and cache-step tables
 * from the DDL that each table class publishes. Its insert, update and delete helpers open the
 * writable database, run one statement and close it again. query instead leaves the database open
 * for the cursor it returns. Table classes get this object through getInstance and depend on its
 * monitor to serialize their work.
 */
package com.galnelin.wrist.util.dbDao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galnelin.wrist.util.LogUtil;

/**
 * One SQLiteOpenHelper for galnelin.db holding all four tables. Its methods synchronize on this
 * instance, and the table classes lock the same object for their reads.
 */
public class DBUtil extends SQLiteOpenHelper {

	public static final String DB_NAME = "galnelin.db";
	public static final int DB_VERSION = 1;

	public static final String TAG = "DBUtil";

	private static DBUtil instance;

	private DBUtil(Context context) {
		// A null cursor factory gives the default cursors. DB_VERSION decides whether onUpgrade
		// runs.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created. The if-not-exists form keeps each
		// statement harmless if a table is already there.
		db.execSQL(AccountDBUtil.CREATE_TABLE_ACCOUNT);
        db.execSQL(StepDBUtil.CREATE_TABLE_ACCOUNT);
        db.execSQL(NightDBUtil.CREATE_TABLE_ACCOUNT);
        db.execSQL(CacheStepDBUtil.CREATE_TABLE_ACCOUNT);
        System.out.println("==================db onreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs the version change; no table is altered or recreated.
		LogUtil.i(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
	}

	@Override
	public void close() {
		synchronized (this) {
			try {
				// Goes through getWritableDatabase, so it opens the database if needed before
				// closing it. Failures are logged rather than thrown.
				getWritableDatabase().close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Not locked. The first context passed creates the helper, and later contexts are not used.
	 */
	public static DBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DBUtil(context);
		}
		return instance;
	}
	
	public long insert(String table, ContentValues values) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
            System.out.println("==================db insert");
			// Returns the new row id, or -1 if SQLite refused the row, for example on a duplicate
			// primary key or a null in a not-null column.
			long err = db.insert(table, null, values);
			db.close();
			return err;
		}
	}

	public int update(String table, int id, ContentValues values) {
		synchronized (this) {
			// Matches a single row by its numeric id, which is turned into the one selection
			// argument.
			return update(table, values, "id=?", new String[] { String.valueOf(id) }, true);
		}
	}
	
	public int update(String table, String dataTime, ContentValues values) {
		synchronized (this) {
			// Matches rows whose weight_time column equals dataTime.
			return update(table, values, "weight_time=?", new String[] { dataTime }, true);
		}
	}
	
	public int update(String table, ContentValues values, String where, String[] whereArgs, boolean ver) {
		synchronized (this) {
			int ret = -1;
			try {
				SQLiteDatabase db = getWritableDatabase();
				// Returns the number of rows changed. If getWritableDatabase or update throws, the
				// error is logged and -1 is returned.
				ret = db.update(table, values, where, whereArgs);
				db.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			return ret;
		}
	}
	
	public Cursor query(String sql) {
		synchronized (this) {
			// With no selection arguments, the sql must contain no placeholders.
			return query(sql, null);
		}
	}
	
	public Cursor query(String sql, String[] selectionArgs) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			// The caller owns the returned cursor and must close it. The database is not closed
			// because the cursor still reads from it.
			return db.rawQuery(sql, selectionArgs);
		}
	}
	
	public int delete(String table, int id) {
		synchronized (this) {
			// Deletes at most the row with this id, because every table here keys on id.
			return delete(table, "id=?", new String[] { String.valueOf(id) });
		}
	}
	
	public int delete(String table, String where, String[] whereArgs) {
		synchronized (this) {
			int ret = -1;
			SQLiteDatabase db = getWritableDatabase();
			try {
				// A null where clause removes all rows of the table. A thrown error leaves ret at
				// -1 and is logged.
				ret = db.delete(table, where, whereArgs);
				db.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			return ret;
		}
	}
	
	public void clearTables() {
		synchronized (this) {
			// Empties the cs_image and cs_weight_remind tables, one delete call each.
			delete("cs_image", null, null);
			delete("cs_weight_remind", null, null);
		}
	}

}
