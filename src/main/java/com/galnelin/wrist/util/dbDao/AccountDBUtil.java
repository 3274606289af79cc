/*
 * Maps AccountInfo objects to rows of the vf_account table through the shared DBUtil helper.
 * Insert, update and delete go through DBUtil methods, which lock the helper and close the
 * database after each call. The lookup by id locks the same helper object itself and runs a raw
 * query. The class is a lazy singleton, and the context given on the first getInstance call is the
 * one kept.
 */
package com.galnelin.wrist.util.dbDao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnelin.wrist.model.db.AccountInfo;

public class AccountDBUtil {

	private DBUtil mDBUtil;
	private static AccountDBUtil instance;
	private Context context;

	private static final String TABLE_NAME = "vf_account";

	/**
	 * The id column is a plain primary key with no autoincrement, so callers must supply a unique
	 * id. Phone and birthday are not null, so a row without them is rejected.
	 */
	public static final String CREATE_TABLE_ACCOUNT = "create table if not exists "
			+ TABLE_NAME
			+ "("
			+ "id integer not null , "
			+ "phone varchar(20) not null, "
			+ "password varchar(50), "
			+ "nickname varchar(20),"
			+ "gender varchar(2),"
			+ "birthday date not null," + "head_url varchar(100)," + "primary key(id))";

	private AccountDBUtil(Context contex) {
		this.context = contex;
		mDBUtil = DBUtil.getInstance(context);
	}

	/**
	 * Not locked: the first caller's context builds the instance, and contexts passed on later
	 * calls are ignored.
	 */
	public static AccountDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDBUtil(context);
		}
		return instance;
	}

	/**
	 * 增加用户到数据库
	 */
	public int createRole(AccountInfo ai) {

		ContentValues values = new ContentValues();
		// The id comes from AccountInfo, so inserting an id that already exists makes
		// DBUtil.insert return -1, and this method then returns -1.
		values.put("id", ai.getId());
		values.put("phone", ai.getPhone());
		values.put("password", ai.getPassword());
		values.put("nickname", ai.getNickname());
		values.put("gender", ai.getGender());
		values.put("birthday", ai.getBirthday());
		values.put("head_url", ai.getHeadUrl());

		// -1 when SQLite rejects the row, as insert returns it
		return mDBUtil.insert(TABLE_NAME, values) == -1 ? -1 : 0;
	}

	public int removeAccount(AccountInfo ai) {
		// Deletes by the id column and returns the number of rows removed, or -1 if DBUtil caught
		// an exception.
		return mDBUtil.delete(TABLE_NAME, ai.getId());
	}

	/**
	 * 清空数据库中的用户
	 */
	public int clearAccount() {
		// Null where and whereArgs remove every row of the table.
		return mDBUtil.delete(TABLE_NAME, null, null);
	}

	/**
	 * 更新用户信息
	 */
	public int modifyRole(AccountInfo ai) {

		ContentValues values = new ContentValues();
		values.put("id", ai.getId());
		values.put("phone", ai.getPhone());
		values.put("password", ai.getPassword());
		values.put("nickname", ai.getNickname());
		values.put("gender", ai.getGender());
		values.put("birthday", ai.getBirthday());
		values.put("head_url", ai.getHeadUrl());
		// Matches on the account's id. A result of 0 means no row had that id, and -1 means the
		// update threw.
		return mDBUtil.update(TABLE_NAME, ai.getId(), values);
	}

	/**
	 * 通过用户id查询用户
	 * 
	 * @param id 用户id
	 * @return AccountInfo 成功：返回用户信息，否则返回null
	 */
	public AccountInfo findAccountById(int id) {
		// Locks the same monitor that DBUtil's synchronized methods use, so this read cannot
		// interleave with an insert or delete that would close the database mid-query.
		synchronized (mDBUtil) {
			AccountInfo ai = null;
			SQLiteDatabase db = mDBUtil.getWritableDatabase();
			String sql = "select * from " + TABLE_NAME + " where id=?";
			Cursor c = db.rawQuery(sql, new String[] { "" + id });
			// Since id is the primary key, at most one row matches. With no match the loop never
			// runs and null is returned.
			while (c.moveToNext()) {
				ai = new AccountInfo();
				ai.setId(c.getInt(0));
				ai.setPhone(c.getString(1));
				ai.setPassword(c.getString(2));
				ai.setNickname(c.getString(3));
				ai.setGender(c.getString(4));
				ai.setBirthday(c.getString(5));
				ai.setHeadUrl(c.getString(6));
			}
			c.close();
			// Closes the helper's database; the next getWritableDatabase call on DBUtil opens it
			// again.
			db.close();
			return ai;
		}
	}

}
