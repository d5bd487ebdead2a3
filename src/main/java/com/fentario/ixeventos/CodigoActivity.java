/*
 * Lets the user enter the event code kept in the single controle row, then returns to
 * MainActivity. MainActivity.CheckCodigo opens this screen whenever the stored code is blank, and
 * its settings menu opens it on demand. On a tap, the typed text is compared with the stored code.
 * Only when they differ are all presenca rows deleted and the new code written, using separate
 * read and write openings of MainDb.
 */
package com.fentario.ixeventos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CodigoActivity extends AppCompatActivity {
    private final static String TAG = "EventoCodigoActivity";
    Button btnCodigo;
    EditText editText;
    /**
     * Kept because inside the click listener "this" is the listener, not the activity.
     */
    Context mContext = this;
    String codigo;
    /**
     * A field rather than a local, so if controle has no rows it still holds the value read on an
     * earlier tap, or null on the first.
     */
    String codigoAntigo;

    public static void ToastCodigoErro(Context context) {
        Toast.makeText(context, context.getString(R.string.txt_codigoerro), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codigo);
        btnCodigo = findViewById(R.id.btnCodigo);
        editText = findViewById(R.id.editText);
        btnCodigo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SQLiteDatabase bd = null;
                MainDb ch = null;
                String codigoText = editText.getText().toString();
                // Only space characters are stripped, so "   " is rejected while a tab or newline
                // passes as a code.
                if (codigoText.isEmpty() || codigoText.replace(" ", "").isEmpty()) {
                    ToastCodigoErro(mContext);
                } else {
                    codigo = editText.getText().toString();
                    try {
                        ch = new MainDb(mContext);
                        bd = ch.getReadableDatabase();
                        String valorSql = "select codigo from controle";
                        Cursor cursor;
                        cursor = bd.rawQuery(valorSql, null);
                        Log.d(TAG, valorSql);
                        // Keeps the last row's value; controle normally has the one row
                        // MainDb.onCreate inserts, with codigo ''.
                        while (cursor.moveToNext()) {
                            codigoAntigo = cursor.getString(cursor.getColumnIndex("codigo"));
                            Log.d(TAG, "Código Atual: " + codigo);
                            Log.d(TAG, "Código Antigo: " + codigoAntigo);
                        }
                        cursor.close();
                        if (bd != null) {
                            bd.close();
                        }
                        ch.close();
                        // Example: with '' stored, typing "ABC" takes the else branch, and typing
                        // "ABC" again later changes nothing. The comparison is exact, so "abc" or
                        // " ABC" count as a new code.
                        if (codigo.equals(codigoAntigo)) {
                            //NÃO FAZ NADA
                        } else {
                            ch = new MainDb(mContext);
                            bd = ch.getWritableDatabase();
                            // Every scan row goes, whether sent or still marked 'Não', so the log
                            // restarts empty for the new code.
                            bd.execSQL("DELETE FROM presenca");
                            Log.d(TAG, "DELETE FROM presenca");
                            // There is no WHERE clause, so every controle row gets the code, which
                            // is passed as a bound argument.
                            bd.execSQL("UPDATE controle set codigo = ?", new Object[]{codigo});
                            Log.d(TAG, "UPDATE controle set codigo ='" + codigo + "'");
                            if (bd != null) {
                                bd.close();
                            }
                            ch.close();
                        }
                        // This is only reached when nothing above threw. After a failure the code
                        // screen stays open. The code screen is closed and the main screen below
                        // it is brought back.
                        Intent intent = new Intent(CodigoActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Throwable Ex) {
                        if (bd != null) {
                            bd.close();
                        }
                        if (ch != null) {
                            ch.close();
                        }
                        Log.e(TAG, Ex.getMessage());
                    }
                }
            }
        });
    }
}
