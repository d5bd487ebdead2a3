/*
 * Launches MainActivity as the launcher would and checks what it starts, its menu, what a scan
 * shows and stores, and the pending-rows warning. Outcomes are read from Robolectric shadows and
 * straight from the database. The static exec and rows helpers open MainDb on each call and close
 * it again, so they work on the same tables as the app code; the other test classes in this
 * package share them. Robolectric gives every test a fresh application and data directory, so each
 * test starts with an empty codigo and no presenca rows.
 */
package com.fentario.ixeventos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the intent that the package manager gives the home screen, so launching also checks
     * that MainActivity is the declared launcher entry; setup() then runs create, start and
     * resume.
     */
    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Opening through MainDb lets the helper create the tables on first use, and closing after
     * each statement leaves no handle open between the test's writes and the app's own reads.
     */
    static void exec(String sql, Object... args) {
        SQLiteDatabase db = new MainDb(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    /**
     * Returns one "url|resposta" line per row in data order, or an empty string when presenca is
     * empty; for example, one unsent row gives "1;2;3;4|Não\n".
     */
    static String rows() {
        SQLiteDatabase db = new MainDb(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("select url, resposta from presenca order by data", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append('|').append(c.getString(1)).append('\n');
        }
        c.close();
        db.close();
        return sb.toString();
    }

    /**
     * Returns null when nothing was started, so a test can follow it with assertNull.
     */
    private static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void startRunsServiceAndAsksForCodeOnlyWhenNoneIsStored() {
        launch();
        ShadowApplication shadowApp = shadowOf(app);
        // getNextStartedService and getNextStartedActivity take intents off queues, so each assert
        // uses up what the launch started.
        assertEquals(MainService.class.getName(), started(shadowApp.getNextStartedService()));
        assertEquals(CodigoActivity.class.getName(), started(shadowApp.getNextStartedActivity()));

        // Empties the activity queue so that the second launch is judged only on what it starts
        // itself.
        shadowApp.clearNextStartedActivities();
        exec("UPDATE controle set codigo = ?", "EV1");
        launch();
        assertEquals(MainService.class.getName(), started(shadowApp.getNextStartedService()));
        // With a code stored, the service still starts, but no code screen is requested.
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void menuItemHasIconAndOpensCodeScreen() {
        exec("UPDATE controle set codigo = ?", "EV1");
        MainActivity activity = launch();
        // MenuBuilder is a concrete menu that the activity can inflate into without a real
        // toolbar, so the item's icon can be read back.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_settings).getIcon());

        // Goes through the activity's item-selection handler, as a tap on the menu item would.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(CodigoActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
    }

    /**
     * Presses btnScan and checks that the scan was requested through PortraitActivity with the
     * zxing request code. It then hands back a result whose Intents.Scan.RESULT extra carries the
     * contents, which is the extra IntentIntegrator reads when it parses a result.
     */
    private static void scan(MainActivity activity, int resultCode, String contents) {
        activity.findViewById(R.id.btnScan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PortraitActivity.class.getName(), started(request.intent));
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    @Test
    public void scanShowsFieldsAndStoresUnsentRow() {
        exec("UPDATE controle set codigo = ?", "EV1");
        MainActivity activity = launch();
        // Seven fields: the fourth is shown as nome and the seventh as regional.
        scan(activity, Activity.RESULT_OK, "10;20;Membro;Ana;D'Ávila;Dojo Centro;Regional Sul");
        TextView nome = activity.findViewById(R.id.nome);
        TextView regional = activity.findViewById(R.id.regional);
        assertEquals("Ana", nome.getText().toString());
        assertEquals("Regional Sul", regional.getText().toString());
        assertEquals(View.VISIBLE, regional.getVisibility());
        assertEquals(activity.getString(R.string.confirmation_scan), ShadowToast.getTextOfLatestToast());
        // The scan also vibrates for 500 ms, as recorded by Robolectric's vibrator shadow.
        assertEquals(500L, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        // The stored url loses the apostrophe, so D'Ávila is kept as DÁvila, and the row starts
        // with resposta Não.
        assertEquals("10;20;Membro;Ana;DÁvila;Dojo Centro;Regional Sul|Não\n", rows());
    }

    @Test
    public void shortScanClearsFieldsAndCancelledScanStoresNothing() {
        exec("UPDATE controle set codigo = ?", "EV1");
        MainActivity activity = launch();
        TextView tipo = activity.findViewById(R.id.tipo);
        tipo.setText("Membro");

        // A cancelled scan with no contents writes no row and leaves the text already on screen
        // untouched.
        scan(activity, Activity.RESULT_CANCELED, null);
        assertEquals("", rows());
        assertEquals("Membro", tipo.getText().toString());

        // Four fields are too few to fill the screen, so the fields are blanked and hidden, yet
        // the row is still stored.
        scan(activity, Activity.RESULT_OK, "1;2;3;4");
        assertEquals("", tipo.getText().toString());
        assertEquals(View.INVISIBLE, tipo.getVisibility());
        assertEquals("1;2;3;4|Não\n", rows());
    }

    @Test
    public void warningShowsOnlyWhileRowsAreUnsent() {
        exec("UPDATE controle set codigo = ?", "EV1");
        MainActivity activity = launch();
        View aviso = activity.findViewById(R.id.txtAviso);
        // The test relies on a click to make the activity look at presenca again; with no rows,
        // the warning stays hidden.
        aviso.performClick();
        assertEquals(View.INVISIBLE, aviso.getVisibility());

        // A row whose resposta is Não is what counts as unsent here.
        exec("INSERT INTO presenca (data,url,resposta) values (?,?,?)", "2026-12-15 10:00:00", "1;2;3;4", "Não");
        aviso.performClick();
        assertEquals(View.VISIBLE, aviso.getVisibility());
    }
}
