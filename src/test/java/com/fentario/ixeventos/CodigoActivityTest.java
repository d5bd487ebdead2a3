/*
 * Drives CodigoActivity through its text field and save button, then checks what each save does to
 * the stored codigo and to the presenca rows, using the exec and rows helpers shared from
 * MainActivityTest. A refused save shows an error toast, starts nothing and leaves the store
 * alone. An accepted save starts MainActivity, and only a code that differs from the stored one
 * empties presenca.
 */
package com.fentario.ixeventos;

import static com.fentario.ixeventos.MainActivityTest.exec;
import static com.fentario.ixeventos.MainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodigoActivityTest {

    /**
     * Types the code, presses btnCodigo and returns the activity that the press started, or null
     * when it started none, which is how a refused save shows up.
     */
    private static Intent save(CodigoActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.editText)).setText(code);
        activity.findViewById(R.id.btnCodigo).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String codigo() {
        return new MainControl().codigo(RuntimeEnvironment.getApplication());
    }

    @Test
    public void blankCodeShowsErrorAndChangesNothing() {
        exec("INSERT INTO presenca (data,url,resposta) values (?,?,?)", "2026-12-15 10:00:00", "1;2;3;4", "Não");
        CodigoActivity activity = Robolectric.buildActivity(CodigoActivity.class).setup().get();
        // Spaces alone count as blank, so the save is refused even though the text is not empty.
        assertNull(save(activity, "   "));
        assertEquals(activity.getString(R.string.txt_codigoerro), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A fresh store holds an empty codigo, so this shows that nothing was written.
        assertEquals("", codigo());
        assertEquals("1;2;3;4|Não\n", rows());
    }

    @Test
    public void newCodeClearsScansAndSameCodeKeepsThem() {
        exec("UPDATE controle set codigo = ?", "EV1");
        exec("INSERT INTO presenca (data,url,resposta) values (?,?,?)", "2026-12-15 10:00:00", "1;2;3;4", "Não");
        CodigoActivity activity = Robolectric.buildActivity(CodigoActivity.class).setup().get();

        // Saving the code that is already stored still returns to MainActivity, and the pending
        // row is kept.
        assertEquals(MainActivity.class.getName(), save(activity, "EV1").getComponent().getClassName());
        assertEquals("1;2;3;4|Não\n", rows());

        // A different code, with its inner space kept as typed, replaces the stored one and
        // deletes every presenca row.
        assertEquals(MainActivity.class.getName(), save(activity, "EV 2").getComponent().getClassName());
        assertEquals("EV 2", codigo());
        assertEquals("", rows());
    }
}
