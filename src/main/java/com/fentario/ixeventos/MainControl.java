/*
 * Reads single values from the local database: the timeout, sincTime and codigo columns of
 * controle, and whether any presenca row is still unsent. Each method opens its own MainDb, reads
 * every result row keeping the last one, then closes it. On any exception a method returns a
 * default (0, "" or false) instead of throwing. The ch and bdw fields are shared by all methods of
 * an instance and overwritten on each call.
 */
package com.fentario.ixeventos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MainControl {
    MainDb ch = null;
    SQLiteDatabase bdw = null;

    /**
     * Yields 2000 with the row from MainDb.onCreate, or 0 if the row is missing or reading fails.
     */
    public int timeout(Context context) {
        int timeOut = 0;
        try {
            ch = new MainDb(context);
            bdw = ch.getReadableDatabase();
            String valorSqlw = "select timeout from controle";
            Cursor cursorw = bdw.rawQuery(valorSqlw, null);
            while (cursorw.moveToNext()) {
                timeOut = cursorw.getInt(cursorw.getColumnIndex("timeout"));
            }
            cursorw.close();
            if (bdw != null) {
                bdw.close();
            }
            if (ch != null) {
                ch.close();
            }
        } catch (Exception e) {
        }
        return timeOut;
    }

    /**
     * MainService uses this value as its timer period in milliseconds; the default row gives
     * 60000, one minute.
     */
    public int sincTime(Context context) {
        int sincTime = 0;

            try {
                ch = new MainDb(context);
                bdw = ch.getReadableDatabase();
                String valorSqlw = "select sincTime from controle";
                Cursor cursorw = bdw.rawQuery(valorSqlw, null);
                while (cursorw.moveToNext()) {
                    sincTime = cursorw.getInt(cursorw.getColumnIndex("sincTime"));
                }
                cursorw.close();
                if (bdw != null) {
                    bdw.close();
                }
                if (ch != null) {
                    ch.close();
                }
            } catch (Exception e) {
            }
        return sincTime;
    }

    /**
     * Returns "" when controle has no row or the read fails, which CheckCodigo treats as no code
     * set.
     */
    public String codigo(Context context) {
        String codigo = "";
            try {
                ch = new MainDb(context);
                bdw = ch.getReadableDatabase();
                String valorSqlw = "select codigo from controle";
                Cursor cursorw = bdw.rawQuery(valorSqlw, null);
                while (cursorw.moveToNext()) {
                    codigo = cursorw.getString(cursorw.getColumnIndex("codigo"));
                }
                cursorw.close();
                if (bdw != null) {
                    bdw.close();
                }
                if (ch != null) {
                    ch.close();
                }
            } catch (Exception e) {
            }
        return codigo;
    }

    public boolean pendingSync(Context context) {
            try {
                ch = new MainDb(context);
                bdw = ch.getReadableDatabase();
                // LIMIT 1 is enough because only the existence of one unsent row matters.
                String valorSqlw = "select data from presenca where resposta='Não' limit 1";
                Cursor cursorw = bdw.rawQuery(valorSqlw, null);
                String data = "";
                while (cursorw.moveToNext()) {
                    data = cursorw.getString(cursorw.getColumnIndex("data"));
                }
                cursorw.close();
                if (bdw != null) {
                    bdw.close();
                }
                if (ch != null) {
                    ch.close();
                }
                if (data != "" && data != null) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // A failure counts as nothing pending, which hides the warning.
                return false;
            }
    }
}
