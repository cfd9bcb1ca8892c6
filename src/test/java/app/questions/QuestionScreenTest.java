/*
 * Base for the question screen tests: it builds AnswerQuestionActivity under Robolectric from an
 * intent with the extras the app passes, fills the local database, and drives the paused main
 * looper by hand. Tests call create, then store, then show. create's onCreate opens the database
 * that store writes to, and show runs the fragment's setup. A separate JVM process can serve as
 * the questions server; it is paused and resumed with kill signals and killed after each test.
 */
package app.questions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import database.Database;

/** Starts the app as its launcher does, with rows stored in its database and the stand-in server on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class QuestionScreenTest {

    /**
     * Replaced on every create; the earlier activity is left in whatever state it had reached.
     */
    protected ActivityController<AnswerQuestionActivity> controller;
    protected AnswerQuestionActivity activity;
    /**
     * Null until startServer runs, so stopServer acts only when a server was started.
     */
    private Process server;

    /** Runs the README's start command for the stand-in and waits until it listens. */
    protected void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/QuestionsServer.java").redirectErrorStream(true).start();
        // readLine blocks until the process prints its first line, so this returns only once the
        // server is up; with errors merged into the output, a compile failure becomes the
        // assertion message.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line.startsWith("Questions server listening"));
    }

    /** Holds the stand-in's answers back, or lets them go, as a slow network would. */
    protected void holdServer(boolean hold) throws Exception {
        // SIGSTOP freezes the process without closing its socket, so requests get no reply until
        // SIGCONT; this needs a Unix kill command.
        new ProcessBuilder("kill", hold ? "-STOP" : "-CONT", String.valueOf(server.pid())).start().waitFor();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            // waitFor makes sure the process has exited before the next test starts its own.
            server.destroyForcibly();
            server.waitFor();
        }
    }

    /** Stores the session that the app's sign-in would. */
    protected static void signIn(String registrantId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("login", "tom@example.com").putString("registrantid", registrantId).putString("secret", "s3cret").commit();
    }

    /** Creates the launcher activity with the extras; its fragment shows once show() is called. */
    protected void create(String questionId, String role, boolean fromNotification) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerQuestionActivity.class)
                .putExtra("questionid", questionId).putExtra("eventid", "e1")
                .putExtra("registrant_role", role).putExtra("FROM_NOIFICATION", fromNotification);
        // Only onCreate runs here, which also opens the database; the fragment appears once show
        // moves the activity on.
        controller = Robolectric.buildActivity(AnswerQuestionActivity.class, intent).create();
        activity = controller.get();
    }

    protected static void store(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come as column, value pairs: store("registrant", "id", "r1", "company", "c1")
        // saves id r1 with company c1, and an odd count throws at the last column.
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        Database.saveRecord(table, values);
    }

    protected void open(String questionId, String role, boolean fromNotification) {
        create(questionId, role, fromNotification);
        show();
    }

    protected void show() {
        // Moves the activity to visible, then idle runs everything posted to the main looper so
        // far, including the fragment's setup.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    protected Menu menu() {
        // The menu lives on the AppCompat action bar toolbar, found by the library's id.
        return ((Toolbar) view(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    protected static void waitUntil(BooleanSupplier condition) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Ten seconds at most; after that the test fails with timed out.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // poll waits up to 100 ms for work posted from background threads, and idle then runs
            // whatever is due, since the paused looper runs nothing on its own.
            main.poll(100);
            main.idle();
        }
    }
}
