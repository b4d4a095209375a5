/*
 * Answers the app's weather lookups from a SQLite file named weather.db that ships in the assets.
 * getDataBase must run first: on the first call it copies the asset into the package's databases
 * directory, then opens the file and returns the handle that each query method takes. Every query
 * selects by one key from a fixed table (weatherdb, yahoo, citycode, wind_direction) and reads one
 * column of the first matching row. On no match or any exception, each query returns an empty
 * string, or 0 for the city code.
 */
package com.galrevan.vlink.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
    private Context mContext;
    /**
     * Serves both as the asset to copy and as the file name under the databases directory.
     */
    private String DB_NAME = "weather.db";

    public DBManager(Context context) {
        this.mContext = context;
    }

    /**
     * packName is used to build an absolute path, so it must be the app's own package for the file
     * to land in its databases directory. The copy runs only when the file is absent; an existing
     * file is opened as it is.
     */
    public SQLiteDatabase getDataBase(String packName) {
        String dbPath = "/data/data/" + packName + "/databases/" + DB_NAME;
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            // Makes sure the databases directory exists before the empty target file is created in
            // it.
            dbFile.getParentFile().mkdirs();
            try {
                dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileOutputStream fos = new FileOutputStream(dbPath);
                //用输入流来读取dbfile这个文件
                InputStream is = mContext.getAssets().open(DB_NAME);
                //分多次读，每次读1024字节
                byte[] buffer = new byte[1024];
                int count = 0;
                //往输出流中写
                while ((count = is.read(buffer)) != -1) {
                    // Writing only count bytes keeps the final short read from adding stale buffer
                    // bytes; e.g. a 2500-byte asset goes out as 1024, 1024 and 452.
                    fos.write(buffer, 0, count);
                }
                is.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Opens the file whether or not the copy ran; a file left empty opens as a database with
        // no tables, and the queries then fall back to their defaults through their catch blocks.
        return SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

    // 查询天气
    public String queryWeather(SQLiteDatabase database, String keyId) {
        // The same empty string comes back when no row matches and when the query throws.
        String val = "";
        try {
            String table = "weatherdb";
            // keyId is passed as a bound ? argument; only the first row is read, so duplicate ids
            // resolve to whichever row SQLite returns first.
            Cursor cursor = database.rawQuery("select * from " + table + " where id = ?", new String[]{keyId});
            if (cursor.moveToFirst()) {
                //根据列名获取列索引
                val = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();//关闭cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    // 查询yahoo天气
    public String queryYahooWeather(SQLiteDatabase database, String keyId) {
        // Same lookup as queryWeather, but against the yahoo table's value column.
        String val = "";
        try {
            String table = "yahoo";
            Cursor cursor = database.rawQuery("select * from " + table + " where id = ?", new String[]{keyId});
            if (cursor.moveToFirst()) {
                //根据列名获取列索引
                val = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();//关闭cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    // 查询城市代码
    public int queryCityCode(SQLiteDatabase database, String city) {
        // 0 comes back both for a city with no row and for a failed query.
        int val = 0;
        try {
            String table = "citycode";
            // The city name is bound as an argument, and the code column of the first matching row
            // is read as an int.
            Cursor cursor = database.rawQuery("select * from " + table + " where city = ?", new String[]{city});
            if (cursor.moveToFirst()) {
                //根据列名获取列索引
                val = cursor.getInt(cursor.getColumnIndex("code"));
            }
            cursor.close();//关闭cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    //查询天气对应数据库插画
    public String queryPic(SQLiteDatabase database, String keyId, Context c) {
        // Reads the pic column from the same weatherdb row whose value column queryWeather
        // returns, so one id yields both the text and the picture key.
        String val = "";
        try {
            String table = "weatherdb";
            Cursor cursor = database.rawQuery("select * from " + table + " where id = ?", new String[]{keyId});
            if (cursor.moveToFirst()) {
                //根据列名获取列索引
                val = cursor.getString(cursor.getColumnIndex("pic"));
            }
            cursor.close();//关闭cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    //查询yahoo天气对应数据库插画
    public String queryYahooPic(SQLiteDatabase database, String keyId, Context c) {
        // Counterpart of queryPic for the yahoo table.
        String val = "";
        try {
            String table = "yahoo";
            Cursor cursor = database.rawQuery("select * from " + table + " where id = ?", new String[]{keyId});
            if (cursor.moveToFirst()) {
                //根据列名获取列索引
                val = cursor.getString(cursor.getColumnIndex("pic"));
            }
            cursor.close();//关闭cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    // 查询风向
    public String queryWindDirection(SQLiteDatabase database, String direction) {
        String val = "";
        try {
            String table = "wind_direction";
            // The direction argument is matched against the id column, and that row's
            // wind_direction column is returned.
            Cursor cursor = database.rawQuery("select * from " + table + " where id = ?", new String[]{direction});
            if (cursor.moveToFirst()) {
                //根据列名获取列索引
                val = cursor.getString(cursor.getColumnIndex("wind_direction"));
            }
            cursor.close();//关闭cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }
}
