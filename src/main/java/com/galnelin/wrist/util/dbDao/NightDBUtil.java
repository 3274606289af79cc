/*
 * Stores sleep-period records as StepInfo objects in the wristban_night table through the shared
 * DBUtil helper. Each record has a begin, an end, a time, a wake value and a type, all kept as
 * text. Inserts, updates and deletes go through DBUtil's locked helpers, which close the database
 * after each call. The two reads lock the same DBUtil object and map cursor columns back onto
 * StepInfo setters. The instance is a lazy singleton tied to the first context passed in.
 */
package com.galnelin.wrist.util.dbDao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnelin.wrist.util.StepInfo;

import java.util.ArrayList;
import java.util.List;

public class NightDBUtil {

    private DBUtil mDBUtil;
    private static NightDBUtil instance;
    private Context context;

    private static final String TABLE_NAME = "wristban_night";

    /**
     * id is assigned by AUTOINCREMENT. The remaining five columns are varchar, so StepInfo values
     * are stored as strings.
     */
    public static final String CREATE_TABLE_ACCOUNT = "create table if not exists "
            + TABLE_NAME
            + "("
            + "id "
            + "integer PRIMARY KEY AUTOINCREMENT,"
            + "begin            "
            + "varchar(20),"
            + "end        \t\t"
            + "varchar(20),"
            + "time        \t\t"
            + "varchar(20),"
            + "wake        \t\t"
            + "varchar(20),"
            + "type        \t\t"
            + "varchar(20))";

    private NightDBUtil(Context contex) {
        this.context = contex;
        mDBUtil = DBUtil.getInstance(context);
    }

    /**
     * Not locked: the first call creates the instance, and any later context argument is ignored.
     */
    public static NightDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NightDBUtil(context);
        }
        return instance;
    }

    /**
     * 添加夜间数据
     */
    public int createRole(StepInfo ai) {

        ContentValues values = new ContentValues();
        // Only the five data columns are put; SQLite supplies the id.
        values.put("begin", ai.getBegin());
        values.put("end", ai.getEnd());
        values.put("time", ai.getTime());
        values.put("wake", ai.getWake());
        values.put("type", ai.getType());

        // Whatever insert returns, this method reports 0.
        mDBUtil.insert(TABLE_NAME, values);
        return 0;
    }

    public int removeAccount(StepInfo ai) {
        // Removes by the StepInfo's id and returns the rows deleted, or -1 if DBUtil caught an
        // error.
        return mDBUtil.delete(TABLE_NAME, ai.getId());
    }

    /**
     * 清空夜间数据
     */
    public int clearAccount() {
        // Null where and whereArgs clear every night record.
        return mDBUtil.delete(TABLE_NAME, null, null);
    }

    /**
     * 更新夜间数据
     */
    public int modifyRole(StepInfo ai) {

        ContentValues values = new ContentValues();
        values.put("begin", ai.getBegin());
        values.put("end", ai.getEnd());
        values.put("time", ai.getTime());
        values.put("wake", ai.getWake());
        values.put("type", ai.getType());

        // Only the row whose id equals ai.getId() is rewritten. The id itself is not changed.
        return mDBUtil.update(TABLE_NAME, ai.getId(), values);
    }

    /**
     * 通过id查询夜间数据
     *
     * @param id 记录id
     * @return StepInfo 成功：返回数据，否则返回null
     */
    public StepInfo findAccountById(int id) {
        // Holds the DBUtil monitor so no locked DBUtil write can close the database while this
        // query runs.
        synchronized (mDBUtil) {
            StepInfo ai = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            String sql = "select * from " + TABLE_NAME + " where id=?";
            // Indexes 0 to 5 follow the column order in CREATE_TABLE_ACCOUNT. No match leaves
            // null.
            Cursor c = db.rawQuery(sql, new String[] { "" + id });
            while (c.moveToNext()) {
                ai = new StepInfo();
                ai.setId(c.getInt(0));
                ai.setBegin(c.getString(1));
                ai.setEnd(c.getString(2));
                ai.setTime(c.getString(3));
                ai.setWake(c.getString(4));
                ai.setType(c.getString(5));
            }
            c.close();
            // The next call on DBUtil reopens the database through getWritableDatabase.
            db.close();
            return ai;
        }
    }

    /**
     * 查询全部夜间数据，按id倒序
     *
     * @return 数据列表，没有数据时返回null
     */
    public List<StepInfo> findAccount() {
        synchronized (mDBUtil) {
            SQLiteDatabase db = mDBUtil.getWritableDatabase();

            // The newest rows come first because AUTOINCREMENT ids only grow. For example, ids 1,
            // 2 and 3 come back as 3, 2, 1.
            Cursor c = db.query(TABLE_NAME, new String[] { "id","begin", "end", "time","wake", "type" }, null, null, null, null, "id desc");

            // analysisAll closes the cursor. The database stays open after this call.
            return analysisAll(c);
        }
    }

    /**
     * Builds one StepInfo per row through setters and closes the cursor on both paths. Returns
     * null, not an empty list, when there are no rows.
     */
    private List<StepInfo> analysisAll(Cursor cursor) {
        List<StepInfo> users = null;
        int resultCounts = cursor.getCount();
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            users = null;
            return users;
        }
        users = new ArrayList<StepInfo>();

        for (int i = 0; i < resultCounts; i++) {

            StepInfo user = new StepInfo();

            // The id is read by position because findAccount puts it first. The other fields are
            // found by column name, independent of projection order.
            user.setId(cursor.getInt(0));
            user.setBegin(cursor.getString(cursor.getColumnIndex("begin")));
            user.setEnd(cursor.getString(cursor.getColumnIndex("end")));
            user.setTime(cursor.getString(cursor.getColumnIndex("time")));
            user.setWake(cursor.getString(cursor.getColumnIndex("wake")));
            user.setType(cursor.getString(cursor.getColumnIndex("type")));


            users.add(user);
            // Moves exactly once per counted row, so the loop ends on the last row without
            // checking moveToNext's result.
            cursor.moveToNext();
        }
        cursor.close();
        return users;
    }

}
