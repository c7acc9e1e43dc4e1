/*
 * Creates and upgrades the app's SQLite schema through Android's SQLiteOpenHelper. onCreate builds
 * ten tables for profiles, alarms, reminders, day and hour history, goals, devices, screen
 * snapshots and reset records, and onUpgrade rebuilds seven of them one at a time. Each rebuild
 * renames the live table to a temp name, recreates it with the same layout, copies the rows across
 * with INSERT ... SELECT and drops the temp table, all inside its own transaction. Only the
 * profile and device rebuilds keep their _id values, which other tables point at through
 * KEY_PROFILE_ID and KEY_DEVICE_ID. The two reset tables are dropped and recreated empty, and an
 * upgrade leaves TABLE_SCREEN untouched.
 */
package com.selmemex.keefit.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The base class calls onCreate when the database file has no schema yet, and onUpgrade when the
 * stored version is lower than the version passed to the constructor.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Log tag for the upgrade warning in onUpgrade.
     */
    private static String TAG = "DatabaseOpenHelper";

    /**
     * version must be at least 1, because the base class rejects lower values; raising it is what
     * triggers onUpgrade on the next open. Per SQLiteOpenHelper, a null name gives an in-memory
     * database.
     */
    public DatabaseOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running it again would leave existing tables and
     * their rows as they are. The number after each column is its position in the table, which is
     * also its index in a cursor from SELECT *. No foreign keys are declared, so SQLite does not
     * check that a KEY_PROFILE_ID or KEY_DEVICE_ID value matches an existing row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Method is called during creation of the database
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PROFILE"
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_NAME text not null, " // 1
                + "KEY_LANGUAGE text not null, " // 2
                + "KEY_GENDER int not null, " // 3
                + "KEY_HEIGHT double not null, " // 4
                + "KEY_WEIGHT double not null, " // 5
                + "KEY_AGE int not null, " // 6
                + "KEY_DATETIME_BEGIN text not null, " // 7
                + "KEY_DATETIME_END text not null); "); // 8

        // The repeat pattern is stored as seven separate int columns, one per weekday, rather than
        // as a single combined value.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ALARM "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_STATE int not null, " // 1
                + "KEY_HOUR int not null, " // 2
                + "KEY_MINUTE int not null, " // 3
                + "KEY_DURATION int not null, " // 4
                + "KEY_MONDAY int not null, " // 5
                + "KEY_TUESDAY int not null, " // 6
                + "KEY_WEDNESDAY int not null, " // 7
                + "KEY_THURSDAY int not null, " // 8
                + "KEY_FRIDAY int not null, " // 9
                + "KEY_SATURDAY int not null, " // 10
                + "KEY_SUNDAY int not null, " // 11
                + "KEY_PROFILE_ID int not null); "); // 12

        // Uses the same weekday layout as TABLE_ALARM, but has a begin hour, an end hour and an
        // interval in place of a single time. INTERVAL is the only column without the KEY_ prefix,
        // so statements must spell it exactly as written.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_REMINDER "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_STATE int not null, " // 1
                + "KEY_HOUR_BEGIN int not null, " // 2
                + "KEY_HOUR_END int not null, " // 3
                + "INTERVAL int not null, " // 4
                + "KEY_MONDAY int not null, " // 5
                + "KEY_TUESDAY int not null, " // 6
                + "KEY_WEDNESDAY int not null, " // 7
                + "KEY_THURSDAY int not null, " // 8
                + "KEY_FRIDAY int not null, " // 9
                + "KEY_SATURDAY int not null, " // 10
                + "KEY_SUNDAY int not null, " // 11
                + "KEY_PROFILE_ID int not null); "); // 12

        // Each day is stored twice: as text in KEY_DATE and as a number in KEY_DATE_LONG. The
        // upgrade copies both.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HISTORY_DAY "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_DATE text not null, " // 1
                + "KEY_DATE_LONG long not null, " // 2
                + "KEY_STEP int not null, " // 3
                + "KEY_BURN int not null, " // 4
                + "KEY_SLEEP_QUALITY int not null, " // 5
                + "KEY_SLEEP_DEEP_HOUR int not null, " // 6
                + "KEY_SLEEP_LIGHT_HOUR int not null, " // 7
                + "KEY_ACTIVE_HOUR int not null, " // 8
                + "KEY_PROFILE_ID int not null); "); // 9

        // Hour rows carry both KEY_PROFILE_ID and KEY_DEVICE_ID, while day rows carry only the
        // profile.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HISTORY_HOUR "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_DATE text not null, " // 1
                + "KEY_DATETIME text not null, " // 2
                + "KEY_DATETIME_LONG long not null, " // 3
                + "KEY_STEP int not null, " // 4
                + "KEY_BURN int not null, " // 5
                + "KEY_SLEEP_MOVE int not null, " // 6
                + "KEY_PROFILE_ID int not null, " // 7
                + "KEY_DEVICE_ID int not null ); "); // 8

        // KEY_GOAL_SLEEP is a double, while the step and burn goals are ints.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_GOAL "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_GOAL_STEP int not null, " // 1
                + "KEY_GOAL_BURN int not null, " // 2
                + "KEY_GOAL_SLEEP double not null, " // 3
                + "KEY_PROFILE_ID int not null); "); // 4

        // Device _id values are what KEY_DEVICE_ID holds in the hour history, screen and reset
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DEVICE "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_DEVICE_ADDRESS text not null); "); // 1

        // onUpgrade never rebuilds this table, so its rows survive an upgrade in their stored
        // form.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_SCREEN "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_DATE string not null, " // 1
                + "KEY_STEP int not null, " // 2
                + "KEY_DISTANCE double not null, " // 3
                + "KEY_BURN int not null, " // 4
                + "KEY_GOAL int not null, " // 5
                + "KEY_BATTARY int not null, " // 6
                + "KEY_PROFILE_ID int not null, " // 7
                + "KEY_DEVICE_ID int not null ); "); // 8
        
        // onUpgrade drops and recreates this table, so its data lasts only until the next version
        // change.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RESET_TIME "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_DATE string not null, " // 1
                + "KEY_DATETIME string not null, " // 2
                + "KEY_PROFILE_ID int not null, " // 3
                + "KEY_DEVICE_ID int not null ); "); // 4
        
        // Mirrors TABLE_HISTORY_HOUR without KEY_DATETIME_LONG, and KEY_BURN here is a double
        // rather than an int.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RESET_HISTORY_HOUR "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_DATE text not null, " // 1
                + "KEY_DATETIME text not null, " // 2
                + "KEY_STEP int not null, " // 3
                + "KEY_BURN double not null, " // 4
                + "KEY_SLEEP_MOVE int not null, " // 5
                + "KEY_PROFILE_ID int not null, " // 6
                + "KEY_DEVICE_ID int not null ); "); // 7

    }

    /**
     * The base class calls this while opening the database, inside the transaction it holds for
     * the version change, so each handle step below begins a nested transaction. By
     * SQLiteDatabase's nesting rule, if any nested transaction ends without being marked
     * successful, the whole outer transaction rolls back when it ends, and that includes the
     * version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged at warning level on every upgrade, with both version numbers.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Migrate existing database while preserving the data
        handleProfile(db);
        // Each step catches its own errors inside the step, so a failure in one of them, such as a
        // table that does not exist, is printed and the remaining steps still run.
        handleAlarm(db);
        handleReminder(db);
        handleHistoryDay(db);
        handleHistoryHour(db);
        handleGoal(db);
        handleDevice(db);
        
        //delete reset data when update database
        db.execSQL("DROP TABLE IF EXISTS TABLE_RESET_TIME");
        // Dropping first means the CREATE statements below always build fresh, empty tables,
        // whatever layout the old ones had. IF EXISTS keeps the drop from failing on a database
        // that never had these tables.
        db.execSQL("DROP TABLE IF EXISTS TABLE_RESET_HISTORY_HOUR");
        
        // Same definition as in onCreate. Change both places together, or new installs and
        // upgraded installs end up with different layouts.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RESET_TIME "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_DATE string not null, " // 1
                + "KEY_DATETIME string not null, " // 2
                + "KEY_PROFILE_ID int not null, " // 3
                + "KEY_DEVICE_ID int not null ); "); // 4
        
        // Same definition as onCreate's TABLE_RESET_HISTORY_HOUR, and kept in step with it the
        // same way.
        db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_RESET_HISTORY_HOUR "
                + "(_id integer primary key autoincrement, " // 0
                + "KEY_DATE text not null, " // 1
                + "KEY_DATETIME text not null, " // 2
                + "KEY_STEP int not null, " // 3
                + "KEY_BURN double not null, " // 4
                + "KEY_SLEEP_MOVE int not null, " // 5
                + "KEY_PROFILE_ID int not null, " // 6
                + "KEY_DEVICE_ID int not null ); "); // 7

    }

    /**
     * Rebuilds TABLE_PROFILE by rename, create, copy and drop. If the rename fails because the
     * table is missing, the exception skips every later statement, nothing is marked successful
     * and the finally block rolls the transaction back.
     */
    private void handleProfile(SQLiteDatabase db) {

        try {
            // 启动一个事务
            db.beginTransaction();

            // 重命名原表
            String tempTableName = "TABLE_PROFILE_temp";
            // The rename fails if the temp name already exists. The final DROP removes the temp
            // table, so a completed step leaves nothing behind that would block the next upgrade.
            String sql = "ALTER TABLE TABLE_PROFILE RENAME TO " + tempTableName;
            db.execSQL(sql);

            // 创建新表
            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PROFILE"
                    + "(_id integer primary key autoincrement, " // 0
                    + "KEY_NAME text not null, " // 1
                    + "KEY_LANGUAGE text not null, " // 2
                    + "KEY_GENDER int not null, " // 3
                    + "KEY_HEIGHT double not null, " // 4
                    + "KEY_WEIGHT double not null, " // 5
                    + "KEY_AGE int not null, " // 6
                    + "KEY_DATETIME_BEGIN text not null, " // 7
                    + "KEY_DATETIME_END text not null); "); // 8

            // _id is copied too, so the KEY_PROFILE_ID of rows in other tables still names the
            // same profile. Every column named here must exist in the temp table, or the
            // statement throws and the whole step rolls back.
            sql = "INSERT INTO TABLE_PROFILE "
                    + "(_id,KEY_NAME,KEY_LANGUAGE,KEY_GENDER,KEY_HEIGHT,KEY_WEIGHT,KEY_AGE,KEY_DATETIME_BEGIN,KEY_DATETIME_END) "
                    + " SELECT _id,KEY_NAME,KEY_LANGUAGE,KEY_GENDER,KEY_HEIGHT,KEY_WEIGHT,KEY_AGE,KEY_DATETIME_BEGIN,KEY_DATETIME_END FROM "
                    + tempTableName;
            // Inserting explicit _id values into an AUTOINCREMENT table also raises SQLite's
            // stored sequence to the largest copied id, so profiles created later get ids above
            // every old one.
            db.execSQL(sql);

            // The temp table is dropped only after the copy succeeds, and setTransactionSuccessful
            // is reached only if every statement before it ran without throwing.
            db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
            // 设置事务处理成功，不设置会自动回滚不提交
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            // The error is printed and swallowed here, so onUpgrade never sees it and goes on to
            // the next step.
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception thrown by the steps is handled the same way.
            e.printStackTrace();
        } finally {
            // 结束一个事务
            db.endTransaction();

        }

    }

    /**
     * Runs the same rename, create, copy and drop sequence for TABLE_ALARM.
     */
    private void handleAlarm(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String tempTableName_alarm = "TABLE_ALARM_temp";
            String sql_alarm = "ALTER TABLE TABLE_ALARM RENAME TO "
                    + tempTableName_alarm;
            db.execSQL(sql_alarm);

            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_ALARM "
                    + "(_id integer primary key autoincrement, " // 0
                    + "KEY_STATE int not null, " // 1
                    + "KEY_HOUR int not null, " // 2
                    + "KEY_MINUTE int not null, " // 3
                    + "KEY_DURATION int not null, " // 4
                    + "KEY_MONDAY int not null, " // 5
                    + "KEY_TUESDAY int not null, " // 6
                    + "KEY_WEDNESDAY int not null, " // 7
                    + "KEY_THURSDAY int not null, " // 8
                    + "KEY_FRIDAY int not null, " // 9
                    + "KEY_SATURDAY int not null, " // 10
                    + "KEY_SUNDAY int not null, " // 11
                    + "KEY_PROFILE_ID int not null); "); // 12

            // _id is not in the column list, so AUTOINCREMENT assigns new ids to the copied rows,
            // and an alarm may end up with a different _id than it had before.
            sql_alarm = "INSERT INTO TABLE_ALARM "
                    + "(KEY_STATE,KEY_HOUR,KEY_MINUTE,KEY_DURATION,KEY_MONDAY,KEY_TUESDAY,KEY_WEDNESDAY,KEY_THURSDAY,KEY_FRIDAY,KEY_SATURDAY,KEY_SUNDAY,KEY_PROFILE_ID) "
                    + " SELECT KEY_STATE,KEY_HOUR,KEY_MINUTE,KEY_DURATION,KEY_MONDAY,KEY_TUESDAY,KEY_WEDNESDAY,KEY_THURSDAY,KEY_FRIDAY,KEY_SATURDAY,KEY_SUNDAY,KEY_PROFILE_ID FROM "
                    + tempTableName_alarm;
            db.execSQL(sql_alarm);

            db.execSQL("DROP TABLE IF EXISTS " + tempTableName_alarm);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Rolls the transaction back unless setTransactionSuccessful was reached.
            db.endTransaction();

        }
    }

    /**
     * Runs the same sequence for TABLE_REMINDER.
     */
    private void handleReminder(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String tempTableName_reminder = "TABLE_REMINDER_temp";
            String sql_reminder = "ALTER TABLE TABLE_REMINDER RENAME TO "
                    + tempTableName_reminder;
            db.execSQL(sql_reminder);

            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_REMINDER "
                    + "(_id integer primary key autoincrement, " // 0
                    + "KEY_STATE int not null, " // 1
                    + "KEY_HOUR_BEGIN int not null, " // 2
                    + "KEY_HOUR_END int not null, " // 3
                    + "INTERVAL int not null, " // 4
                    + "KEY_MONDAY int not null, " // 5
                    + "KEY_TUESDAY int not null, " // 6
                    + "KEY_WEDNESDAY int not null, " // 7
                    + "KEY_THURSDAY int not null, " // 8
                    + "KEY_FRIDAY int not null, " // 9
                    + "KEY_SATURDAY int not null, " // 10
                    + "KEY_SUNDAY int not null, " // 11
                    + "KEY_PROFILE_ID int not null); "); // 12

            // As in the alarm copy, _id is left out, so reminders receive newly assigned ids.
            // INTERVAL is written without a prefix to match its column.
            sql_reminder = "INSERT INTO TABLE_REMINDER "
                    + "(KEY_STATE,KEY_HOUR_BEGIN,KEY_HOUR_END,INTERVAL,KEY_MONDAY,KEY_TUESDAY,KEY_WEDNESDAY,KEY_THURSDAY,KEY_FRIDAY,KEY_SATURDAY,KEY_SUNDAY,KEY_PROFILE_ID) "
                    + " SELECT KEY_STATE,KEY_HOUR_BEGIN,KEY_HOUR_END,INTERVAL,KEY_MONDAY,KEY_TUESDAY,KEY_WEDNESDAY,KEY_THURSDAY,KEY_FRIDAY,KEY_SATURDAY,KEY_SUNDAY,KEY_PROFILE_ID FROM "
                    + tempTableName_reminder;
            db.execSQL(sql_reminder);

            db.execSQL("DROP TABLE IF EXISTS " + tempTableName_reminder);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Commits or rolls back depending on whether the success mark was set.
            db.endTransaction();

        }
    }

    /**
     * Runs the same sequence for TABLE_HISTORY_DAY.
     */
    private void handleHistoryDay(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String tempTableName_history_day = "TABLE_HISTORY_DAY_temp";
            String sql_history_day = "ALTER TABLE TABLE_HISTORY_DAY RENAME TO "
                    + tempTableName_history_day;
            db.execSQL(sql_history_day);

            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HISTORY_DAY "
                    + "(_id integer primary key autoincrement, " // 0
                    + "KEY_DATE text not null, " // 1
                    + "KEY_DATE_LONG long not null, " // 2
                    + "KEY_STEP int not null, " // 3
                    + "KEY_BURN int not null, " // 4
                    + "KEY_SLEEP_QUALITY int not null, " // 5
                    + "KEY_SLEEP_DEEP_HOUR int not null, " // 6
                    + "KEY_SLEEP_LIGHT_HOUR int not null, " // 7
                    + "KEY_ACTIVE_HOUR int not null, " // 8
                    + "KEY_PROFILE_ID int not null); "); // 9

            // Both date forms are copied as stored, and _id is assigned anew.
            sql_history_day = "INSERT INTO TABLE_HISTORY_DAY "
                    + "(KEY_DATE,KEY_DATE_LONG,KEY_STEP,KEY_BURN,KEY_SLEEP_QUALITY,KEY_SLEEP_DEEP_HOUR,KEY_SLEEP_LIGHT_HOUR,KEY_ACTIVE_HOUR,KEY_PROFILE_ID) "
                    + " SELECT KEY_DATE,KEY_DATE_LONG,KEY_STEP,KEY_BURN,KEY_SLEEP_QUALITY,KEY_SLEEP_DEEP_HOUR,KEY_SLEEP_LIGHT_HOUR,KEY_ACTIVE_HOUR,KEY_PROFILE_ID FROM "
                    + tempTableName_history_day;
            db.execSQL(sql_history_day);

            db.execSQL("DROP TABLE IF EXISTS " + tempTableName_history_day);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();

        }
    }

    /**
     * Runs the same sequence for TABLE_HISTORY_HOUR.
     */
    private void handleHistoryHour(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String tempTableName_history_hour = "TABLE_HISTORY_HOUR_temp";
            String sql_history_hour = "ALTER TABLE TABLE_HISTORY_HOUR RENAME TO "
                    + tempTableName_history_hour;
            db.execSQL(sql_history_hour);

            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_HISTORY_HOUR "
                    + "(_id integer primary key autoincrement, " // 0
                    + "KEY_DATE text not null, " // 1
                    + "KEY_DATETIME text not null, " // 2
                    + "KEY_DATETIME_LONG long not null, " // 3
                    + "KEY_STEP int not null, " // 4
                    + "KEY_BURN int not null, " // 5
                    + "KEY_SLEEP_MOVE int not null, " // 6
                    + "KEY_PROFILE_ID int not null, " // 7
                    + "KEY_DEVICE_ID int not null ); "); // 8

            // KEY_PROFILE_ID and KEY_DEVICE_ID are copied as plain values. They keep pointing at
            // the right rows because handleProfile and handleDevice preserve the _id values they
            // refer to.
            sql_history_hour = "INSERT INTO TABLE_HISTORY_HOUR "
                    + "(KEY_DATE,KEY_DATETIME,KEY_DATETIME_LONG,KEY_STEP,KEY_BURN,KEY_SLEEP_MOVE,KEY_PROFILE_ID,KEY_DEVICE_ID) "
                    + " SELECT KEY_DATE,KEY_DATETIME,KEY_DATETIME_LONG,KEY_STEP,KEY_BURN,KEY_SLEEP_MOVE,KEY_PROFILE_ID,KEY_DEVICE_ID FROM "
                    + tempTableName_history_hour;
            db.execSQL(sql_history_hour);

            db.execSQL("DROP TABLE IF EXISTS " + tempTableName_history_hour);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the same sequence for TABLE_GOAL.
     */
    private void handleGoal(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String tempTableName_goal = "TABLE_GOAL_temp";
            String sql_goal = "ALTER TABLE TABLE_GOAL RENAME TO "
                    + tempTableName_goal;
            db.execSQL(sql_goal);

            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_GOAL "
                    + "(_id integer primary key autoincrement, " // 0
                    + "KEY_GOAL_STEP int not null, " // 1
                    + "KEY_GOAL_BURN int not null, " // 2
                    + "KEY_GOAL_SLEEP double not null, " // 3
                    + "KEY_PROFILE_ID int not null); "); // 4

            // Example: a goal row with KEY_GOAL_STEP 10000, KEY_GOAL_BURN 500 and KEY_GOAL_SLEEP
            // 7.5 comes out with the same three values and the same profile id, but with a newly
            // assigned _id.
            sql_goal = "INSERT INTO TABLE_GOAL "
                    + "(KEY_GOAL_STEP,KEY_GOAL_BURN,KEY_GOAL_SLEEP,KEY_PROFILE_ID) "
                    + " SELECT KEY_GOAL_STEP,KEY_GOAL_BURN,KEY_GOAL_SLEEP,KEY_PROFILE_ID FROM "
                    + tempTableName_goal;
            db.execSQL(sql_goal);

            db.execSQL("DROP TABLE IF EXISTS " + tempTableName_goal);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same rebuild sequence, for TABLE_DEVICE. _id is copied with the address, so the
     * KEY_DEVICE_ID of history and screen rows still names the same device.
     */
    private void handleDevice(SQLiteDatabase db) {
        // Follows the same try, catch and finally shape as the other steps, so a failure here is
        // printed and rolled back without stopping onUpgrade.
        try {
            db.beginTransaction();
            String tempTableName_device = "TABLE_DEVICE_temp";
            String sql_device = "ALTER TABLE TABLE_DEVICE RENAME TO "
                    + tempTableName_device;
            db.execSQL(sql_device);

            db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_DEVICE "
                    + "(_id integer primary key autoincrement, " // 0
                    + "KEY_DEVICE_ADDRESS text not null); "); // 1

            sql_device = "INSERT INTO TABLE_DEVICE "
                    + "(_id,KEY_DEVICE_ADDRESS) "
                    + " SELECT _id,KEY_DEVICE_ADDRESS FROM "
                    + tempTableName_device;
            // Because _id is copied explicitly, the AUTOINCREMENT sequence rises to the largest
            // old device id, so newly added devices never reuse an old id.
            db.execSQL(sql_device);

            db.execSQL("DROP TABLE IF EXISTS " + tempTableName_device);
            // Reached only after the copy and the drop both succeed.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
