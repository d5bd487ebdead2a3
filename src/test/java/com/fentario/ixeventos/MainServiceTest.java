/*
 * Runs MainService's sync against stubs/EventServer.java, started as a separate JVM process, then
 * checks which presenca rows turned from Não to Sim and which records the server printed. A reader
 * thread gathers the server's output lines into served. sync creates the service and idles the
 * main looper until the post class has logged two more finishes. startServer must run before any
 * row is expected to be sent, and stopServer kills the process after each test.
 */
package com.fentario.ixeventos;

import static com.fentario.ixeventos.MainActivityTest.exec;
import static com.fentario.ixeventos.MainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * The reader thread writes to this list while the test thread reads it, hence a copy-on-write
     * list.
     */
    private final List<String> served = new CopyOnWriteArrayList<>();
    private Process server;

    /** Starts stubs/EventServer.java as the README does and collects what it prints. */
    private void startServer() throws Exception {
        // Uses the java launcher of the JVM that runs the tests, which runs the single source file
        // directly; the file is found relative to the working directory.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // With stderr merged in, a compile error or a crash also lands in served and shows up in
        // the failure message.
        server = new ProcessBuilder(java, "stubs/EventServer.java").redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                // The loop ends when the process exits and its output stream closes.
                for (String line; (line = in.readLine()) != null; ) {
                    served.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread cannot keep the test JVM alive while it is still blocked on output.
        reader.setDaemon(true);
        reader.start();
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 seconds for the listening line, and fails early if the process has
        // already exited.
        while (served.stream().noneMatch(l -> l.startsWith("EventServer listening"))) {
            assertTrue("event server did not start: " + served, System.currentTimeMillis() < end && server.isAlive());
            Thread.sleep(50);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /** Creates MainService as Android does and waits until its first SincLogs has made both posts. */
    private static void sync() throws Exception {
        // ShadowLog keeps earlier entries within a test, so progress is counted from this
        // baseline; one test below calls sync twice.
        int before = finished();
        Robolectric.buildService(MainService.class).create();
        long end = System.currentTimeMillis() + 20000;
        while (finished() < before + 2) {
            assertTrue("SincLogs did not finish", System.currentTimeMillis() < end);
            // Idling the main looper runs whatever the service posted to it; polling every 20 ms
            // gives up after 20 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static int finished() {
        // Counts entries under the EventoPostPresencaWs tag that start with either prefix; sync
        // treats each one as a finished post.
        return (int) ShadowLog.getLogsForTag("EventoPostPresencaWs").stream()
                .filter(l -> l.msg.startsWith("FINISH OUT") || l.msg.startsWith("A lista")).count();
    }

    private static void scan(String data, String url) {
        // Every inserted row starts unsent, with resposta Não.
        exec("INSERT INTO presenca (data,url,resposta) values (?,?,?)", data, url, "Não");
    }

    @Test
    public void serviceSendsUnsentRowsAndMarksThemSent() throws Exception {
        startServer();
        // A seminar and a presence scan pending together each go to their own endpoint.
        scan("2026-12-15 10:00:00", "11;22;33;Membro");
        scan("2026-12-15 10:00:01", "5;77;x;y;z;w");
        sync();
        assertEquals("11;22;33;Membro|Sim\n5;77;x;y;z;w|Sim\n", rows());
        // The server lowercases the first letter of each key, so these lines show camelCase
        // whatever the app sent. The presence record has a space inside data, while the seminar
        // record has a T there and takes kumiteId from the second field.
        assertTrue(served.toString(), served.contains("kept /api/evento/PostPresenca {\"presencaId\":\"11\","
                + "\"organizacaoId\":\"22\",\"centroCustoId\":\"33\",\"tipo\":\"Membro\",\"data\":\"2026-12-15 10:00:00\"}"));
        assertTrue(served.toString(), served.contains("kept /api/evento/PostSeminario {\"organizacaoId\":\"5\","
                + "\"kumiteId\":\"77\",\"data\":\"2026-12-15T10:00:01\"}"));
    }

    @Test
    public void rowsStayUnsentWithoutServerOrWhenTooShort() throws Exception {
        scan("2026-12-15 10:00:00", "11;22;33;Membro");
        // With no server listening, the sync still finishes and the row stays Não.
        sync();
        assertEquals("11;22;33;Membro|Não\n", rows());

        startServer();
        // Clears the first row so that the next check sees only the short row.
        exec("DELETE FROM presenca");
        scan("2026-12-15 10:00:00", "11;22;33");
        sync();
        assertEquals("11;22;33|Não\n", rows());
        // Only the listening line was printed, so the three-field row was never posted.
        assertEquals(1, served.size());

        // A scan stored after the pending rows were read is not in the batch and stays unsent.
        scan("2026-12-15 10:00:05", "12;22;33;Membro");
        scan("2026-12-15 10:00:06", "13;22;33;Membro");
        // Calls the post directly with one "data,url" item; it returns true, and only that row
        // turns to Sim.
        assertTrue(new PostPresencaWs().PostPresencas(RuntimeEnvironment.getApplication(),
                List.of("2026-12-15 10:00:05,12;22;33;Membro")));
        assertEquals("11;22;33|Não\n12;22;33;Membro|Sim\n13;22;33;Membro|Não\n", rows());
    }
}
