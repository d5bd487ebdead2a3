package com.fentario.ixeventos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * controle holds one settings row: codigo, timeout and sincTime. presenca holds one row per scan.
 */
public class MainDb extends SQLiteOpenHelper{
    String TAG = "MainDb";
    /**
     * Raising this number runs onUpgrade, which drops both tables and loses the code and every
     * stored scan.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "bdlog.db";
    private static final String TABELAA = "controle";
    private static final String TABELAB = "presenca";
    private static final String INSERT_TABLEA = "insert into controle (codigo, timeout, sincTime) values ('', '2000', '60000')";
    private static final String TABLE_CREATEA =
            "create table " + TABELAA + " (codigo string, timeout int, sincTime int);";
    /**
     * A scan whose data timestamp already exists is skipped without raising an error.
     */
    private static final String TABLE_CREATEB =
            "create table " + TABELAB + " (data String, url String, resposta String, UNIQUE (data) ON CONFLICT IGNORE);";

    public MainDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATEA);
        sqLiteDatabase.execSQL(TABLE_CREATEB);
        sqLiteDatabase.execSQL(INSERT_TABLEA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase bd, int oldVersion, int newVersion) {
        Log.d(TAG, "Atualizando o banco de dados da versão " + oldVersion + " para " + newVersion + " e deletando os dados antigos.");
        // SQLiteOpenHelper only calls onUpgrade when newVersion is greater, so this check always
        // passes here.
        if (newVersion >= oldVersion+1) {
            try {
                bd.execSQL("DROP TABLE IF EXISTS " + TABELAA);
                bd.execSQL("DROP TABLE IF EXISTS " + TABELAB);
                onCreate(bd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
