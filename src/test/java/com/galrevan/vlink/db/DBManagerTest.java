/*
 * Checks that DBManager copies the bundled weather database into the app's databases folder and
 * that each of its lookups answers from that copy. Known keys return the stored text or number,
 * and unknown keys return an empty string, or 0 for the city code.
 */
package com.galrevan.vlink.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    @Test
    public void copiesWeatherDbFromAssetsAndLooksUpEachTable() {
        Context context = RuntimeEnvironment.getApplication();
        // The copy is expected at the standard private databases path for this package.
        File copy = new File("/data/data/" + context.getPackageName() + "/databases/weather.db");
        // Deleting any earlier copy makes getDataBase perform the copy again, so the length check
        // proves it did.
        copy.delete();
        DBManager manager = new DBManager(context);
        SQLiteDatabase db = manager.getDataBase(context.getPackageName());
        assertTrue(copy.length() > 0);

        assertEquals("晴", manager.queryWeather(db, "00"));
        assertEquals("sunny", manager.queryPic(db, "00", context));
        assertEquals("阵雨", manager.queryYahooWeather(db, "11"));
        assertEquals("shower", manager.queryYahooPic(db, "11", context));
        assertEquals(101010100, manager.queryCityCode(db, "北京"));
        assertEquals("北风", manager.queryWindDirection(db, "8"));

        // Keys absent from the tables give "" for the text lookups and 0 for queryCityCode rather
        // than an exception.
        assertEquals("", manager.queryWeather(db, "99"));
        assertEquals("", manager.queryPic(db, "99", context));
        assertEquals("", manager.queryYahooWeather(db, "99"));
        assertEquals("", manager.queryYahooPic(db, "99", context));
        assertEquals(0, manager.queryCityCode(db, "无此城"));
        assertEquals("", manager.queryWindDirection(db, "99"));
        db.close();
    }
}
