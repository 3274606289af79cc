/*
 * Stores step records waiting in the cache, as JsonInfo objects, in the wristband_cachestep table
 * of the shared DBUtil database. Writes pass through DBUtil's locked insert, update and delete
 * helpers. The two reads lock the same DBUtil object and rebuild JsonInfo objects from a cursor.
 * findAccount returns every row newest-id first, or null when the table is empty, so callers must
 * check for null before iterating. The instance is a lazy singleton bound to the first context
 * given.
 */
package com.galnelin.wrist.util.dbDao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnelin.wrist.model.json.JsonInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheStepDBUtil {

    private DBUtil mDBUtil;
    private static CacheStepDBUtil instance;
    private Context context;

    private static final String TABLE_NAME = "wristband_cachestep";

    /**
     * SQLite assigns id through AUTOINCREMENT. Every other column is declared varchar, so numeric
     * values such as step and calorie are stored as text.
     */
    public static final String CREATE_TABLE_ACCOUNT = "create table if not exists "
            + TABLE_NAME
            + "("
            + "id "
            + "integer PRIMARY KEY AUTOINCREMENT,"
            + "step            \t varchar(20),"
            + "distance        \t varchar(20),"
            + "calorie         \t varchar(20),"
            + "createtime          varchar(20),"
            + "mac             \t varchar(20),"
            + "mode            \t varchar(20),"
            + "time            \t varchar(20),"
            + "token           \t varchar(20))";

    private CacheStepDBUtil(Context contex) {
        this.context = contex;
        mDBUtil = DBUtil.getInstance(context);
    }

    /**
     * Not locked: the first call creates the instance from its context, and later contexts are not
     * used.
     */
    public static CacheStepDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStepDBUtil(context);
        }
        return instance;
    }

    /**
     * 添加缓存的步数数据
     */
    public int createRole(JsonInfo ai) {

        ContentValues values = new ContentValues();
        // No id is put here, so SQLite gives each inserted row the next increasing id.
        values.put("step", ai.getStep());
        values.put("distance", ai.getDistance());
        values.put("calorie", ai.getCalorie());
        values.put("createtime", ai.getCreate_time());
        values.put("mac", ai.getMac());
        values.put("mode", ai.getMode());
        values.put("time", ai.getTime());
        values.put("token", ai.getToken());

        // The row id or -1 that insert returns is not passed on; this method gives 0 in every
        // case.
        mDBUtil.insert(TABLE_NAME, values);
        return 0;
    }

    public int removeAccount(JsonInfo ai) {
        // Removes the row whose id equals the JsonInfo's id. Returns the count deleted, or -1 when
        // DBUtil caught an exception.
        return mDBUtil.delete(TABLE_NAME, ai.getId());
    }

    /**
     * 清空缓存的步数数据
     */
    public int clearAccount() {
        return mDBUtil.delete(TABLE_NAME, null, null);
    }

    /**
     * 更新缓存的步数数据
     */
    public int modifyRole(JsonInfo ai) {

        ContentValues values = new ContentValues();
        values.put("step", ai.getStep());
        values.put("distance", ai.getDistance());
        values.put("calorie", ai.getCalorie());
        values.put("createtime", ai.getCreate_time());
        values.put("mac", ai.getMac());
        values.put("mode", ai.getMode());
        values.put("time", ai.getTime());
        values.put("token", ai.getToken());
        // The id is used only in the where clause and is not among the updated values. A JsonInfo
        // whose id matches no row updates nothing and returns 0.
        return mDBUtil.update(TABLE_NAME, ai.getId(), values);
    }

    /**
     * 通过id查询缓存的步数数据
     *
     * @param id 记录id
     * @return JsonInfo 成功：返回数据，否则返回null
     */
    public JsonInfo findAccountById(int id) {
        synchronized (mDBUtil) {
            JsonInfo ai = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            String sql = "select * from " + TABLE_NAME + " where id=?";
            Cursor c = db.rawQuery(sql, new String[] { "" + id });
            // Column indexes 0 to 8 follow the order of CREATE_TABLE_ACCOUNT. If no row matches,
            // ai stays null.
            while (c.moveToNext()) {
                ai = new JsonInfo();
                ai.setId(c.getInt(0));
                ai.setStep(c.getString(1));
                ai.setDistance(c.getString(2));
                ai.setCalorie(c.getString(3));
                ai.setCreate_time(c.getString(4));
                ai.setMac(c.getString(5));
                ai.setMode(c.getString(6));
                ai.setTime(c.getString(7));
                ai.setToken(c.getString(8));
            }
            c.close();
            db.close();
            return ai;
        }
    }

    /**
     * 查询全部缓存的步数数据，按id倒序
     *
     * @return 数据列表，没有数据时返回null
     */
    public List<JsonInfo> findAccount() {
        synchronized (mDBUtil) {
            SQLiteDatabase db = mDBUtil.getWritableDatabase();

            // Sorting by id descending puts the most recently inserted rows first. For example,
            // ids 1, 2 and 3 come back as 3, 2, 1.
            Cursor c = db.query(TABLE_NAME, new String[] { "id","step", "distance", "calorie","createtime", "mac", "mode","time","token" }, null, null, null, null, "id desc");

            // analysisAll closes the cursor. The database itself is left open here.
            return analysisAll(c);
        }
    }

    /**
     * Turns every row of the cursor into a JsonInfo and closes the cursor on both paths. An empty
     * result gives null rather than an empty list.
     */
    private List<JsonInfo> analysisAll(Cursor cursor) {
        List<JsonInfo> users = null;
        int resultCounts = cursor.getCount();
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            users = null;
            return users;
        }
        users = new ArrayList<JsonInfo>();

        for (int i = 0; i < resultCounts; i++) {

            // The id is read by position 0 because findAccount lists id first. The other columns
            // are looked up by name, so their order in the projection does not matter.
            JsonInfo user = new JsonInfo(cursor.getInt(0),
                    cursor.getString(cursor.getColumnIndex("step")),
                    cursor.getString(cursor.getColumnIndex("distance")),
                    cursor.getString(cursor.getColumnIndex("calorie")),
                    cursor.getString(cursor.getColumnIndex("createtime")),
                    cursor.getString(cursor.getColumnIndex("mac")),
                    cursor.getString(cursor.getColumnIndex("mode")),
                    cursor.getString(cursor.getColumnIndex("time")),
                    cursor.getString(cursor.getColumnIndex("token")));
            users.add(user);
            // Advances once per row for exactly getCount rows. For example, with 3 rows it reads
            // rows 0, 1 and 2 and then stops.
            cursor.moveToNext();
        }
        cursor.close();
        return users;
    }

}
