/*
 * Sends locally stored presence or seminar records to the web API and marks them as sent when the
 * server answers. PostPresencas turns each "data,fields" entry into a JSON object, joins the
 * objects into one array and POSTs it with the timeout read from MainControl. The reply body is
 * checked by its opening characters, and only a match opens the local database to flag the rows.
 * Any other reply or any I/O failure leaves the rows untouched, so a later call can send them
 * again.
 */
package com.fentario.ixeventos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PostPresencaWs {

    /**
     * Posts all entries as one JSON array. Only on a recognised reply does it mark the presenca
     * rows of these entries as sent. Returns false on an empty list, any I/O failure or an
     * unexpected reply.
     */
    public boolean PostPresencas(Context context, List<String> presencas) {
        // The reply starts empty, so any path that never reads a body fails the prefix check at
        // the end and the method returns false.
        String result = "";

        if (presencas.size() > 0) {
            MainControl control = new MainControl();

            // The same value bounds both the connect and the read phases.
            int timeout = control.timeout(context);
            String strURL = "", strParam = "";
            int y = 1;
            // Each entry is "data,field0;field1;..."; more than five fields means a seminar record
            for (String presenca : presencas) {
                String[] presen = presenca.split(",");
                // Each entry needs at least one comma, or presen[1] throws, and nothing in this
                // method catches that.
                String[] param = presen[1].split(";");
                Log.d("EventoPostPresencaWs", "URL Length: " + param.length);
                // The URL is reassigned for each entry. ManagerPresenca hands seminar and presence
                // entries over in separate batches, so every entry picks the same endpoint.
                if (param.length > 5) {
                    strURL = context.getString(R.string.dns) + "/api/evento/PostSeminario";
                    // Seminar dates swap the space for 'T', turning "2024-05-01 10:00" style text
                    // into ISO form; presence dates below are sent unchanged.
                    strParam += "{\n" +
                            "\"OrganizacaoId\": \"" + param[0] + "\",\n" +
                            "\"KumiteId\": \"" + param[1] + "\",\n" +
                            "\"Data\": \"" + presen[0].replace(' ', 'T') + "\"\n" +
                            "}";
                } else {
                    strURL = context.getString(R.string.dns) + "/api/evento/PostPresenca";
                    strParam += "{\n" +
                            "\"PresencaId\": \"" + param[0] + "\",\n" +
                            "\"OrganizacaoId\": \"" + param[1] + "\",\n" +
                            "\"CentroCustoId\": \"" + param[2] + "\",\n" +
                            "\"Tipo\": \"" + param[3] + "\",\n" +
                            "\"Data\": \"" + presen[0] + "\"\n" +
                            "}";
                }
                // y runs one ahead of the entries built so far, so with three entries y becomes 2
                // and 3 (a comma after each) and then 4, which appends the closing bracket
                // instead.
                y++;
                if (y <= presencas.size())
                    strParam += ",";
                if (y > presencas.size())
                    strParam += "\n]";
            }
            Log.d("EventoPostPresencaWs", "URL: " + strURL);
            HttpURLConnection urlConnection = null;
            try {

                URL url = new URL(strURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setReadTimeout(timeout);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("keyCode", "YOUR_KEY_CODE");
                urlConnection.connect();

                // The opening bracket is added only here, after the loop has already closed the
                // array.
                strParam = "[\n" + strParam;
                Log.d("EventoPostPresencaWs", strParam);

                OutputStream ows = new BufferedOutputStream(urlConnection.getOutputStream());

                ows.write(strParam.getBytes());
                ows.flush();
                ows.close();

                // HttpURLConnection throws an IOException here for error status codes, which the
                // outer catch logs, leaving result empty.
                InputStream in = urlConnection.getInputStream();
                ByteArrayOutputStream ous = null;
                try {
                    ous = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        ous.write(buffer, 0, len);
                    }
                    byte[] byteArray = ous.toByteArray();
                    result = new String(byteArray, "utf-8");
                } catch (Exception e) {
                    Log.d("EventoPostPresencaWs", "Msg 1: '" + e);
                } finally {
                    if (ous != null)
                        ous.close();
                    if (in != null)
                        in.close();
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            } catch (MalformedURLException e) {
                Log.d("EventoPostPresencaWs", "Msg 2: '" + e + " >>> ");
            } catch (IOException e) {
                Log.d("EventoPostPresencaWs", "Msg 3: '" + e + " >>> ");
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            Log.d("EventoPostPresencaWs", "FINISH OUT: " + result);
            // Both accepted replies are JSON arrays whose first object begins with the id key of
            // the matching record type, written with a lowercase first letter.
            if (result.startsWith("[{\"presencaId\":") || result.startsWith("[{\"organizacaoId\":")) {
                MainDb db = new MainDb(context);
                SQLiteDatabase mydb = db.getWritableDatabase();
                // Only the rows sent in this batch are marked; a scan stored meanwhile stays 'Não'.
                for (String presenca : presencas) {
                    // Rows are matched by the text before the first comma of the entry, so every
                    // still-unsent row sharing that data value is flagged as well.
                    mydb.execSQL("UPDATE presenca set resposta ='Sim' where resposta = 'Não' and data = ?", new Object[]{presenca.split(",")[0]});
                    Log.d("EventoPostPresencaWs", "UPDATE presenca set resposta ='Sim' where data = " + presenca.split(",")[0]);
                }
                if (mydb != null)
                    mydb.close();
                db.close();
                return true;
            } else {
                // A reply in any other shape counts as a failure even if the server stored the
                // records, and those rows will be posted again.
                return false;
            }
        } else
            Log.d("EventoPostPresencaWs", "A lista está vazia");
        return false;
    }

}
