/*
 * Creates and opens bdlog.db. controle holds one settings row seeded with an empty code, a 2000
 * timeout and a 60000 sincTime. presenca logs each scan with its time, text and send status.
 * Raising DATABASE_VERSION drops both tables and recreates them, discarding all stored scans and
 * the code.
 */
package com.fentario.ixeventos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MainDb extends SQLiteOpenHelper{
    String TAG = "MainDb";
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "bdlog.db";
    private static final String TABELA_CONTROLE = "controle";
    private static final String TABELA_PRESENCA = "presenca";
    /**
     * The quoted numbers are stored as integers through SQLite's column affinity for int.
     */
    private static final String INSERT_TABLE_CONTROLE = "insert into controle (codigo, timeout, sincTime) values ('', '2000', '60000')";
    private static final String TABLE_CREATE_CONTROLE =
            "create table " + TABELA_CONTROLE + " (codigo string, timeout int, sincTime int);";
    private static final String TABLE_CREATE_PRESENCA =
            "create table " + TABELA_PRESENCA + " (data String, url String, resposta String, UNIQUE (data) ON CONFLICT IGNORE);";

    public MainDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE_CONTROLE);
        sqLiteDatabase.execSQL(TABLE_CREATE_PRESENCA);
        sqLiteDatabase.execSQL(INSERT_TABLE_CONTROLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase bd, int oldVersion, int newVersion) {
        Log.d(TAG, "Atualizando o banco de dados da versão " + oldVersion + " para " + newVersion + " e deletando os dados antigos.");
        // SQLiteOpenHelper calls onUpgrade only when the version rises, so this test holds on
        // every upgrade.
        if (newVersion >= oldVersion+1) {
            try {
                bd.execSQL("DROP TABLE IF EXISTS " + TABELA_CONTROLE);
                bd.execSQL("DROP TABLE IF EXISTS " + TABELA_PRESENCA);
                onCreate(bd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
