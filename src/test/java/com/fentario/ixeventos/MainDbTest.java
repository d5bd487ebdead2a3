/*
 * Checks the database that MainDb builds: the defaults MainControl reads from a new store, how
 * presenca treats a second row with the same data value, and what a version change does to stored
 * data.
 */
package com.fentario.ixeventos;

import static com.fentario.ixeventos.MainActivityTest.exec;
import static com.fentario.ixeventos.MainActivityTest.rows;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainDbTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshStoreHoldsDefaultsAndOneScanPerSecond() {
        MainControl control = new MainControl();
        assertEquals("", control.codigo(context));
        // These are the defaults read from a store that nothing has written to: an empty codigo, a
        // timeout of 2000 and a sincTime of 60000.
        assertEquals(2000, control.timeout(context));
        assertEquals(60000, control.sincTime(context));

        exec("INSERT INTO presenca (data,url,resposta) values (?,?,?)", "2026-12-15 10:00:00", "1;2;3;4", "Não");
        // This row has the same data value as the one above. The expected output keeps only the
        // first row, and execSQL is expected not to throw, so the schema itself drops the
        // duplicate.
        exec("INSERT INTO presenca (data,url,resposta) values (?,?,?)", "2026-12-15 10:00:00", "5;6;7;8", "Não");
        assertEquals("1;2;3;4|Não\n", rows());
    }

    @Test
    public void upgradeDropsAndRecreatesBothTables() {
        exec("UPDATE controle set codigo = ?", "EV1");
        exec("INSERT INTO presenca (data,url,resposta) values (?,?,?)", "2026-12-15 10:00:00", "1;2;3;4", "Não");
        SQLiteDatabase db = new MainDb(context).getWritableDatabase();
        // Writing another version number into the file makes the next MainDb open take
        // SQLiteOpenHelper's version-change path; the asserts expect both the stored codigo and
        // the rows to be gone afterwards.
        db.setVersion(6);
        db.close();

        assertEquals("", new MainControl().codigo(context));
        assertEquals("", rows());
    }
}
