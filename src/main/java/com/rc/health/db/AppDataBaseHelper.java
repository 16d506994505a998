/*
 * Opens the app's SQLite database through ORMLite, creating the Concern, Collect and SearchHistory
 * tables on first use. When the stored version is lower than DATABASE_VERSION, it drops and
 * recreates all three tables, which discards their rows. Callers share one helper through
 * getInstance and fetch DAOs through getDao, which stores each DAO so repeated lookups return the
 * same object.
 */
package com.rc.health.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rc.health.home.bean.Collect;
import com.rc.health.home.bean.Concern;
import com.rc.health.home.bean.SearchHistory;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppDataBaseHelper extends OrmLiteSqliteOpenHelper {

    // database name
    private static final String DATABASE_NAME = "mydb.db";
    // database version
    private static final int DATABASE_VERSION = 8;

    private static AppDataBaseHelper instance;

    public AppDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first caller's context is kept in the shared helper, and contexts passed on later calls
     * are ignored.
     */
    public static synchronized AppDataBaseHelper getInstance(Context context) {
        if(instance == null) {
            synchronized (AppDataBaseHelper.class) {
                if(instance == null) {
                    instance = new AppDataBaseHelper(context);
                }
            }
        }
        return instance;
    }

    private Map<String, Dao> daoCache = new HashMap<String, Dao>();

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if(daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }

        if(dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }

        return dao;
    }

    @Override
    public void close() {
        super.close();
        Set<String> keys = daoCache.keySet();
        for(String key : keys) {
            Dao dao = daoCache.get(key);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Tables are created in order inside one try block, and an exception is only printed,
            // so a failure on one table leaves the later ones uncreated.
            TableUtils.createTable(connectionSource, Concern.class);
            TableUtils.createTable(connectionSource, Collect.class);
            TableUtils.createTable(connectionSource, SearchHistory.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        // The true flag tells TableUtils to ignore errors for a table that does not exist, so the
        // upgrade still reaches onCreate when any of the three tables is missing.
        try {
            // 在引入版本号后，当后续升级时，操作这个版本换，里面的表会被删除，所以，如果在新版本中，运行时使用到了原版中的表，记得增加，否则，会正常原因在sql中找不到此表而造成报错
            TableUtils.dropTable(connectionSource, Concern.class, true);
            TableUtils.dropTable(connectionSource, Collect.class, true);
            TableUtils.dropTable(connectionSource, SearchHistory.class, true);
            // recreate the dropped tables
            onCreate(db, connectionSource);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
