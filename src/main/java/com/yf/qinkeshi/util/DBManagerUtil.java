/*
 * Keeps one lazily created xUtils DbManager for the app database and brings existing tables up to
 * date with their entity classes when the schema version rises. The first call to getDBInstance
 * builds the manager through initDB, whose upgrade listener calls updateTable for the affected
 * entity classes. updateTable compares the table's current columns with the class's non-static,
 * non-final fields, which getFieldList gathers up the superclass chain, and adds each missing
 * column with ALTER TABLE. Every open of the database turns on write-ahead logging.
 */
package com.yf.qinkeshi.util;

import android.database.Cursor;

import com.yf.qinkeshi.domain.AlarmSetting;
import com.yf.qinkeshi.domain.ConcernPerson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DBManagerUtil {
    private static volatile DbManager _dbManager;

    /**
     * Both the method lock and the inner block guard creation, so only one DbManager is built and
     * later calls return the cached one.
     */
    public static synchronized DbManager getDBInstance() {
        if (_dbManager != null) {
            return _dbManager;
        }
        synchronized (DBManagerUtil.class) {
            if (_dbManager != null) {
                return _dbManager;
            }
            _dbManager = initDB();
        }
        return _dbManager;
    }


    private static DbManager initDB() {
        _dbManager = x.getDb(new DbManager.DaoConfig().setDbName("QinKeShi_DB.db")
                .setDbVersion(9)
                .setAllowTransaction(true)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        // Only one branch runs, picked by the target version. With version 9
                        // configured, any older database reaches the last branch, which updates
                        // both entity tables.
                        if (oldVersion < 2 && newVersion == 2) {
                            updateTable(db, AlarmSetting.MattressAlarmSetting.class);
                        } else if (oldVersion < 3 && newVersion == 3) {
                            updateTable(db, AlarmSetting.MattressAlarmSetting.class);
                            updateTable(db, ConcernPerson.class);
                        } else if (oldVersion < 4 && newVersion == 4) {
                            updateTable(db, AlarmSetting.MattressAlarmSetting.class);
                            updateTable(db, ConcernPerson.class);
                        } else if (oldVersion < 5 && newVersion == 5) {
                            updateTable(db, AlarmSetting.MattressAlarmSetting.class);
                            updateTable(db, ConcernPerson.class);
                        } else if (oldVersion < 6 && newVersion == 6) {
                            updateTable(db, AlarmSetting.MattressAlarmSetting.class);
                            updateTable(db, ConcernPerson.class);
                        } else if (oldVersion < 9 && newVersion == 9) {
                            updateTable(db, AlarmSetting.MattressAlarmSetting.class);
                            updateTable(db, ConcernPerson.class);
                        }
                    }
                }).setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {

                        // Write-ahead logging lets readers proceed while a write is in progress on
                        // the SQLite database.
                        db.getDatabase().enableWriteAheadLogging();

                    }
                }));

        return _dbManager;
    }

    public static <T> boolean tableExist(DbManager db, Class<T> type) {
        try {
            // A DbException during the check counts as a missing table, so updateTable then skips
            // that class.
            return db.getTable(type).tableIsExist();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void updateTable(DbManager db, Class<?> type) {
        try {
            if (tableExist(db, type)) {
                // Dots in the mapped table name become underscores before the name goes into raw
                // SQL.
                String tableName = db.getTable(type).getName().replace(".", "_");
                String query = "select * from " + tableName;
                Map<String, String> dbMaps = new HashMap<String, String>();
                // The whole-table select serves only to read column names from the cursor; no rows
                // are iterated.
                Cursor cursor = db.execQuery(query);
                int count = cursor.getColumnCount();
                for (int i = 0; i < count; i++) {
                    dbMaps.put(cursor.getColumnName(i), cursor.getColumnName(i));
                }
                cursor.close();
                ArrayList<Field> fieldList = getFieldList(type, new ArrayList<Field>());
                for (Field field : fieldList) {
                    if (dbMaps.containsKey(field.getName())) {
                        continue;
                    }
                    // Recording the name stops a second ALTER when the same field name appears
                    // again further up the class hierarchy.
                    dbMaps.put(field.getName(), field.getName());
                    // Only String fields (TEXT) and int, long or boolean fields (INTEGER) get a
                    // column; fields of any other type get none. For example, a new String field
                    // note on table T runs "alter table T add note TEXT".
                    if (field.getType().toString().equals("class java.lang.String")) {
                        db.execNonQuery("alter table " + tableName + " add " + field.getName() + " TEXT ");
                    } else if (field.getType().toString().equals("int") || field.getType().toString().equals("long") || field.getType().toString().equals("boolean")) {
                        db.execNonQuery("alter table " + tableName + " add " + field.getName() + " INTEGER ");
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static ArrayList<Field> getFieldList(Class clazz, ArrayList<Field> fieldList) {
        Field[] fields = clazz.getDeclaredFields();
        try {
            for (Field field : fields) {
                if (Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                fieldList.add(field);
            }
            // Recurses until getSuperclass returns null, so each ancestor's fields are added after
            // the class's own.
            if (clazz.getSuperclass() != null) {
                getFieldList(clazz.getSuperclass(), fieldList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fieldList;
    }

}
