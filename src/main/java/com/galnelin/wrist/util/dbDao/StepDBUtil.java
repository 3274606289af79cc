/*
 * Stores step records as StepInfo objects in the wristban_step table of the shared DBUtil
 * database. Each record has a step count, a distance, calories, begin and end values and a time.
 * Writes pass through DBUtil's synchronized insert, update and delete methods, which close the
 * database after each statement. The id lookup and the full listing lock the same DBUtil instance,
 * and the listing returns null when the table is empty. The instance is a lazy singleton built
 * from the first context supplied.
 */
package com.galnelin.wrist.util.dbDao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnelin.wrist.util.StepInfo;

import java.util.ArrayList;
import java.util.List;

public class StepDBUtil {

    private DBUtil mDBUtil;
    private static StepDBUtil instance;
    private Context context;

    private static final String TABLE_NAME = "wristban_step";

    /**
     * The calorie value is stored in a column named calories, which every read and write below
     * must use. All data columns are varchar.
     */
    public static final String CREATE_TABLE_ACCOUNT = "create table if not exists "
            + TABLE_NAME
            + "("
            + "id "
            + "integer PRIMARY KEY AUTOINCREMENT,"
            + "step            "
            + "varchar(20),"
            + "distance        "
            + "varchar(20),"
            + "calories        "
            + "varchar(20),"
            + "begin           "
            + "varchar(20),"
            + "end             "
            + "varchar(20),"
            + "time            "
            + "varchar(20))";

    private StepDBUtil(Context contex) {
        this.context = contex;
        mDBUtil = DBUtil.getInstance(context);
    }

    /**
     * Not locked: the first context creates the instance and later ones are ignored.
     */
    public static StepDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new StepDBUtil(context);
        }
        return instance;
    }

    /**
     * 添加步数数据
     */
    public int createRole(StepInfo ai) {

        ContentValues values = new ContentValues();
        // Prints the step, distance and calorie values to standard output on every insert.
        System.out.println("get value: "+ai.getStep()+" dis: "+ai.getDistance()+"cal: "+ai.getCalorie());
        values.put("step", ai.getStep());
        values.put("distance", ai.getDistance());
        // StepInfo's calorie maps to the calories column.
        values.put("calories", ai.getCalorie());
        values.put("begin", ai.getBegin());
        values.put("end", ai.getEnd());
        values.put("time", ai.getTime());

        // The outcome of insert is not passed on; callers always receive 0.
        mDBUtil.insert(TABLE_NAME, values);
        return 0;
    }

    public int removeAccount(StepInfo ai) {
        // Deletes the row whose id matches, returning the rows removed or -1 if DBUtil caught an
        // exception.
        return mDBUtil.delete(TABLE_NAME, ai.getId());
    }

    /**
     * 清空步数数据
     */
    public int clearAccount() {
        // Passing null for both where arguments removes every step row.
        return mDBUtil.delete(TABLE_NAME, null, null);
    }

    /**
     * 更新步数数据
     */
    public int modifyRole(StepInfo ai) {

        ContentValues values = new ContentValues();
        values.put("step", ai.getStep());
        values.put("distance", ai.getDistance());
        values.put("calories", ai.getCalorie());
        values.put("begin", ai.getBegin());
        values.put("end", ai.getEnd());
        values.put("time", ai.getTime());

        // Only the row with ai.getId() changes. An unknown id updates nothing and returns 0.
        return mDBUtil.update(TABLE_NAME, ai.getId(), values);
    }

    /**
     * 通过id查询步数数据
     *
     * @param id 记录id
     * @return StepInfo 成功：返回数据，否则返回null
     */
    public StepInfo findAccountById(int id) {
        // Locks the DBUtil monitor so this query cannot overlap a synchronized DBUtil write that
        // closes the database.
        synchronized (mDBUtil) {
            StepInfo ai = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            String sql = "select * from " + TABLE_NAME + " where id=?";
            Cursor c = db.rawQuery(sql, new String[] { "" + id });
            // Indexes 0 to 6 follow the column order in CREATE_TABLE_ACCOUNT. No matching row
            // leaves ai null.
            while (c.moveToNext()) {
                ai = new StepInfo();
                ai.setId(c.getInt(0));
                ai.setStep(c.getString(1));
                ai.setDistance(c.getString(2));
                ai.setCalorie(c.getString(3));
                ai.setBegin(c.getString(4));
                ai.setEnd(c.getString(5));
                ai.setTime(c.getString(6));
            }
            c.close();
            // Closing here is fine for later calls because DBUtil reopens the database on its next
            // getWritableDatabase.
            db.close();
            return ai;
        }
    }

    /**
     * 查询全部步数数据，按id倒序
     *
     * @return 数据列表，没有数据时返回null
     */
    public List<StepInfo> findAccount() {
        synchronized (mDBUtil) {
            SQLiteDatabase db = mDBUtil.getWritableDatabase();

            // Sorted by id descending, so the latest insert is first. For example, ids 1, 2 and 3
            // arrive as 3, 2, 1.
            Cursor c = db.query(TABLE_NAME, new String[] { "id","step", "distance", "calories","begin", "end", "time" }, null, null, null, null, "id desc");

            // analysisAll takes ownership of the cursor and closes it. The database itself is not
            // closed here.
            return analysisAll(c);
        }
    }

    /**
     * Builds one StepInfo per row through the seven-argument constructor and closes the cursor on
     * both paths. An empty table gives null rather than an empty list.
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

            // Position 0 is id because the projection lists it first. The other values are located
            // by column name.
            StepInfo user = new StepInfo(cursor.getInt(0),
                    cursor.getString(cursor.getColumnIndex("step")),
                    cursor.getString(cursor.getColumnIndex("distance")),
                    cursor.getString(cursor.getColumnIndex("calories")),
                    cursor.getString(cursor.getColumnIndex("begin")),
                    cursor.getString(cursor.getColumnIndex("end")),
                    cursor.getString(cursor.getColumnIndex("time")));
            users.add(user);
            // Advances once per counted row. For example, with 2 rows it reads rows 0 and 1, then
            // leaves the loop.
            cursor.moveToNext();
        }
        cursor.close();
        return users;
    }

}
