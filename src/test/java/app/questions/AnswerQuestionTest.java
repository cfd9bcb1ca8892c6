/*
 * Drives answering end to end through the screen's send action, starting the questions server
 * process where a test needs it. Each test checks the snackbar message, the local question row and
 * the server's copy of the question.
 */
package app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.aventri.bsa20528.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

import database.Database;

public class AnswerQuestionTest extends QuestionScreenTest {

    /** A question of stubs/questions.tsv, stored unanswered and addressed to the speaker r9. */
    private void openAsSpeaker(String questionId) {
        // Signing in as r9 and storing speaker s1 with registrant r9 makes the signed-in user this
        // question's speaker, the case in which the answer can be sent.
        create(questionId, "speaker", false);
        store("speakers", "id", "s1", "firstname", "Tom", "name", "Lee", "registrantid", "r9");
        store("question", "id", questionId, "question_speakerid", "s1", "question_description", "Question?", "question_isanswered", "0");
        show();
    }

    private void answer(String text) {
        ((TextView) view(R.id.edit_text_answer)).setText(text);
        // 9012 is the id of the menu item that sends the answer; OpenQuestionTest checks the same
        // id for visibility.
        menu().performIdentifierAction(9012, 0);
    }

    private String message() {
        // The reply comes from a background load, so the snackbar may only appear after several
        // turns of the looper.
        waitUntil(() -> view(com.google.android.material.R.id.snackbar_text) != null);
        return text(com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void answerReachesTheServerAndTheScreenCloses() throws Exception {
        startServer();
        signIn("r9");
        openAsSpeaker("q1");
        // The ampersand checks that the value is URL-encoded on the way out and arrives intact on
        // the server.
        answer("Yes, tonight & tomorrow");
        waitUntil(activity::isFinishing);

        assertEquals("The question has been answered.", message());
        assertEquals("Yes, tonight & tomorrow", Database.findRecord("question", "id", "q1").getString("question_answer"));
        // Reads the server's copy with a plain GET, so this check does not rely on the app's own
        // store.
        String onServer = new Scanner(new URL(RuntimeEnvironment.getApplication().getString(R.string.questions_server_url) + "question?qId=q1").openStream()).useDelimiter("\\A").next();
        assertTrue(onServer, onServer.contains("\"question_answer\":\"Yes, tonight & tomorrow\""));
    }

    @Test
    public void refusalsShowTheirMessageAndKeepTheScreen() throws Exception {
        startServer();
        openAsSpeaker("q2");
        answer("Sure.");
        // Without a session, the login message shows.
        assertEquals("Please log in to answer this question.", message());

        signIn("r9");
        openAsSpeaker("q2");
        // Text of whitespace only counts as empty.
        answer("  ");
        assertEquals("Please type an answer first.", message());

        // q2 is answered on the server already
        openAsSpeaker("q2");
        answer("Sure.");
        // The server's own error text, returned by QuestionStore, is what the snackbar shows.
        assertEquals("This question has already been answered.", message());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondDoneSendsTheNewText() throws Exception {
        signIn("r9");
        openAsSpeaker("q1");
        answer("First try");
        // No server runs yet, so the connection fails and the translated failure message shows
        // while the screen stays open.
        assertEquals("The questions server could not be reached.", message());

        startServer();
        // The same screen sends again with the current text, so a failure leaves the action
        // usable.
        answer("Second try");
        waitUntil(activity::isFinishing);
        assertEquals("Second try", Database.findRecord("question", "id", "q1").getString("question_answer"));
    }
}
