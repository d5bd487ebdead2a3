/*
 * Main screen of the scanner app. On creation and on every start it makes sure MainService is
 * running, and it sends the user to CodigoActivity when no code is stored. The scan button opens
 * the ZXing scanner with PortraitActivity as the capture screen. The result arrives in
 * onActivityResult, which shows fields of the scanned text, refreshes the unsent-records warning
 * and appends the text with a timestamp to presenca marked 'Não'. MainService later sends those
 * rows, and MainControl answers both the code check and the pending-record check.
 */
package com.fentario.ixeventos;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "EventoMainActivity";
    private Toolbar toolbar;
    Button btnScan, btnRefresh;
    Context mContext = this;
    TextView textView;

    @Override
    protected void onStart() {
        // Runs on each return to the screen, so coming back from CodigoActivity with the code
        // still blank reopens it.
        super.onStart();
        CheckCodigo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckCodigo();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnScan = findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(MainActivity.this);
                // Any barcode format is accepted and orientation is free. The scan image is not
                // kept, and PortraitActivity replaces the library's default capture screen.
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                intentIntegrator.setOrientationLocked(false);
                intentIntegrator.setPrompt(getString(R.string.alert_scan));
                intentIntegrator.setCameraId(0);
                intentIntegrator.setBeepEnabled(true);
                intentIntegrator.setBarcodeImageEnabled(false);
                intentIntegrator.setCaptureActivity(PortraitActivity.class);
                // The result comes back through onActivityResult below.
                intentIntegrator.initiateScan();
            }
        });
        // The same txtAviso view serves as the warning and as its own refresh button: tapping it
        // checks again for unsent rows.
        btnRefresh = findViewById(R.id.txtAviso);
        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textView = findViewById(R.id.txtAviso);
                if (CheckSync()) {
                    textView.setVisibility(View.VISIBLE);
                    Log.d(TAG, "Há registros não sincronizados");
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    //Método que permite o uso de icones na action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if( menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled; it opens CodigoActivity so the code can be changed.
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(MainActivity.this, CodigoActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null when the result does not belong to the scanner, and that case goes to
        // super.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        SQLiteDatabase bd = null;
        MainDb ch = null;
        if (intentResult != null) {
            textView = findViewById(R.id.txtAviso);
            // Checked before this scan is stored, so the warning reflects the rows that were
            // pending before the new insert.
            if (CheckSync()) {
                textView.setVisibility(View.VISIBLE);
                Log.d(TAG, "Há registros não sincronizados");
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
            // Null contents means the user left the scanner without a code, and nothing is stored.
            if (intentResult.getContents() == null) {
                Log.d(TAG, "Cancelled scan");
            } else {
                Log.d(TAG,"Scanned: " + intentResult.getContents());
                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 500 milliseconds. The toast below appears before the insert, so it
                // shows even if storing fails.
                vibe.vibrate(500);
                Toast.makeText(this, getString(R.string.confirmation_scan), Toast.LENGTH_SHORT).show();
                String urlMensagem = intentResult.getContents();
                // Apostrophes are dropped because the text is placed inside quoted SQL literals in
                // the insert below; for example "a;b'c" becomes "a;bc".
                String trimUrlMensagem = urlMensagem.replace("'", "");
                // split drops trailing empty fields, so "0;1;A;B;C;D;" yields six fields and the
                // details are hidden.
                String[] urlCampos = trimUrlMensagem.split(";");
                Log.d(TAG,"URL Length: " + urlCampos.length);

                // Fields 2 to 6 are shown, so seven fields are needed
                if(urlCampos.length > 6)
                {
                    TextView textViewTipo = findViewById(R.id.tipo);
                    TextView textViewNome = findViewById(R.id.nome);
                    TextView textViewSobrenome = findViewById(R.id.sobrenome);
                    TextView textViewDojo = findViewById(R.id.dojo);
                    TextView textViewRegional = findViewById(R.id.regional);
                    textViewTipo.setText(urlCampos[2]);
                    textViewNome.setText(urlCampos[3]);
                    textViewSobrenome.setText(urlCampos[4]);
                    textViewDojo.setText(urlCampos[5]);
                    textViewRegional.setText(urlCampos[6]);
                    textViewTipo.setVisibility(View.VISIBLE);
                    textViewNome.setVisibility(View.VISIBLE);
                    textViewSobrenome.setVisibility(View.VISIBLE);
                    textViewDojo.setVisibility(View.VISIBLE);
                    textViewRegional.setVisibility(View.VISIBLE);
                } else {
                    // Clears and hides the details so a previous person's fields do not stay on
                    // screen after a shorter code.
                    TextView textViewTipo = findViewById(R.id.tipo);
                    TextView textViewNome = findViewById(R.id.nome);
                    TextView textViewSobrenome = findViewById(R.id.sobrenome);
                    TextView textViewDojo = findViewById(R.id.dojo);
                    TextView textViewRegional = findViewById(R.id.regional);
                    textViewTipo.setText("");
                    textViewNome.setText("");
                    textViewSobrenome.setText("");
                    textViewDojo.setText("");
                    textViewRegional.setText("");
                    textViewTipo.setVisibility(View.INVISIBLE);
                    textViewNome.setVisibility(View.INVISIBLE);
                    textViewSobrenome.setVisibility(View.INVISIBLE);
                    textViewDojo.setVisibility(View.INVISIBLE);
                    textViewRegional.setVisibility(View.INVISIBLE);

                }

                //Scan para Banco de Dados Local
                try {
                    // The timestamp has second resolution. presenca keeps data unique with ON
                    // CONFLICT IGNORE, so a second scan within the same second is silently
                    // dropped.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String currentDateandTime = sdf.format(new Date());
                    // 'Não' marks the row as unsent; pendingSync and MainService.SincLogs select
                    // on this value.
                    String resposta = "Não";
                    ch= new MainDb(this);
                    bd = ch.getWritableDatabase();
                    String valorSql = "INSERT INTO presenca (data,url,resposta) values ('" + currentDateandTime +"','"+trimUrlMensagem+"','"+resposta+"')";
                    bd.execSQL(valorSql);
                    Log.d(TAG, valorSql);
                    if (bd != null) {
                        bd.close();
                    }
                    ch.close();
                } catch (Throwable ex) {
                    if (bd != null) {
                        bd.close();
                    }
                    if (ch != null) {
                        ch.close();
                    }
                    Log.e(TAG, ex.getMessage());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Called from both onCreate and onStart. Makes sure the sync service runs, then reads the code
     * through MainControl and opens CodigoActivity if the code is empty or only spaces.
     */
    public void CheckCodigo(){
        //Inicia o Serviço
        if (startService(new Intent(getApplicationContext(), MainService.class)) == null) {
            Log.d(TAG, "O serviço foi ativado!");
            startService(new Intent(getApplicationContext(), MainService.class));
        } else {
            Log.d(TAG, "O serviço já está ativo!");
        }
        MainControl mainControl = new MainControl();
        String codigo = mainControl.codigo(this);
        if (codigo.isEmpty() || codigo.replace(" ", "").isEmpty()) {
            Intent intent = new Intent(MainActivity.this, CodigoActivity.class);
            // onCreate and onStart both get here on first launch; the second call reuses the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * True when at least one presenca row is still marked 'Não'; errors inside pendingSync give
     * false.
     */
    public boolean CheckSync() {
        //Verifica se existe registros não sincronizados
        MainControl mainControl = new MainControl();
        return mainControl.pendingSync(this);
    }
}
