package com.fentario.ixeventos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a presenca query and hands the matching rows to PostPresencaWs in one call per endpoint:
 * presence rows first, then seminar rows.
 */
public class ManagerPresenca {

    /**
     * sql must return the columns data and url.
     */
    public void ManagerService(Context context, String sql) {
        //Inicializar variáveis
        PostPresencaWs postPresencaWs = new PostPresencaWs();
        EventPresenca eventPresenca = new EventPresenca();
        SQLiteDatabase bd = null;
        MainDb ch = null;
        try {
                List<String> dataArray = new ArrayList<String>();
                List<String> seminarioArray = new ArrayList<String>();
                //Iniciar o banco de dados
                    ch = new MainDb(context);
                    bd = ch.getReadableDatabase();
                //Executar o Select recebido
                    Cursor cursor;
                    cursor = bd.rawQuery(sql, null);
                    Log.d("EventoManagerPresenca", sql);
                //Pegar o Valor do Banco de Dados de Acordo com a situação
                    while (cursor.moveToNext()) {
                        String date = cursor.getString(cursor.getColumnIndex("data"));
                        String url = cursor.getString(cursor.getColumnIndex("url"));
                        //Array dos Codigos
                        eventPresenca.eventDate = date;
                        eventPresenca.eventUrl = url;
                        Log.d("EventoManagerPresenca", "eventUrl: " + eventPresenca.eventUrl);
                        // Rows whose url has no ';' are not passed on.
                        if (eventPresenca.eventUrl.contains(";")) {
                            String[] urlCampos = eventPresenca.eventUrl.split(";");
                            Log.d("EventoManagerPresenca","Check: " + urlCampos.length);
                            // Example: "a;b;c;d" splits into 4 parts and is kept. "a;b;c" gives 3
                            // parts and is dropped.
                            if (urlCampos.length >= 4) {
                                //Se o objeto for menor que 4, não adiciona no array. Evitar erros.
                                Log.d("EventoManagerPresenca", eventPresenca.eventDate+","+eventPresenca.eventUrl);
                                // Each entry has the form "yyyy-MM-dd HH:mm:ss,<url>". The first
                                // comma separates the date from the url. More than five fields
                                // make a seminar record, which PostPresencaWs sends elsewhere.
                                (urlCampos.length > 5 ? seminarioArray : dataArray).add(eventPresenca.eventDate + "," + eventPresenca.eventUrl);
                            }
                        }
                    }
                    //Fechar o Cursor
                    cursor.close();
                    if (bd != null) {
                        bd.close();
                    }
                    ch.close();
                    // These are called after the database is closed, even when a list is empty.
                    postPresencaWs.PostPresencas(context, dataArray);
                    postPresencaWs.PostPresencas(context, seminarioArray);
            } catch (Exception ex) {
                // After any error nothing is posted and the rows stay as they were.
                Log.d("EventoManagerPresenca", "Erro: "+ex.getMessage());
                if (bd != null) {
                    bd.close();
                }
                if (ch != null) {
                    ch.close();
                }
            }

        }
}
