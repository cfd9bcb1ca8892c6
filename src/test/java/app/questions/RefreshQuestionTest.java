/*
 * Robolectric tests of what the question screen shows after it refreshes a question from the
 * questions server. If the server answers, the screen shows the server's answer, marks the stored
 * record answered and hides menu item 9012. If the server is down, the screen keeps the stored
 * text. A reply that arrives while another fragment covers the screen is shown after the back
 * stack is popped. A question still open keeps the answer field enabled and the item visible.
 */
package app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aventri.bsa20528.R;

import org.junit.Test;

import database.Database;

public class RefreshQuestionTest extends QuestionScreenTest {

    /**
     * Opens from a notification a question of stubs/questions.tsv, stored unanswered, as the speaker
     * it is addressed to; the server, when it runs, answers once the options menu is built.
     */
    private void openFromNotification(String questionId, boolean serverRunning) throws Exception {
        if (serverRunning) {
            startServer();
            holdServer(true);
        }
        signIn("r9");
        create(questionId, "speaker", true);
        store("speakers", "id", "s1", "firstname", "Tom", "name", "Lee", "registrantid", "r9");
        store("question", "id", questionId, "question_speakerid", "s1", "question_description", "Stored question?", "question_isanswered", "0");
        show();
        // This check runs while the server is held, so the item's visibility shows the screen
        // before any reply; only then is the server released.
        assertTrue(menu().findItem(9012).isVisible());
        if (serverRunning)
            holdServer(false);
        // Non-empty question text marks the end of loading: it comes from the server's reply, or
        // from the stored copy when no server runs.
        waitUntil(() -> text(R.id.tv_question_to_speaker).length() > 0);
    }

    @Test
    public void showsTheServersAnswer() throws Exception {
        openFromNotification("q2", true);
        assertEquals("By the questions that the audience keeps asking afterwards.", text(R.id.tv_answer));
        // The stored record is rewritten from the reply, so its flag changes from the stored "0"
        // to "1".
        assertEquals("1", Database.findRecord("question", "id", "q2").getString("question_isanswered"));
        assertFalse(menu().findItem(9012).isVisible());
    }

    @Test
    public void showsTheLocalCopyWhenTheServerIsDown() throws Exception {
        openFromNotification("q2", false);
        assertEquals("Stored question?", text(R.id.tv_question_to_speaker));
    }

    @Test
    public void refreshArrivingWhileAnotherScreenShowsWaitsForTheReturn() throws Exception {
        startServer();
        holdServer(true);
        signIn("r9");
        open("q1", "speaker", true);
        // The question screen is covered by an empty fragment on the back stack, so the reply has
        // to arrive while the screen is not showing.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        holdServer(false);
        // The sleep gives the released reply time to arrive, and the looper idle after it delivers
        // whatever was posted while the screen is covered.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();

        // Popping the back stack brings the question screen back, where the held-over result must
        // now appear.
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitUntil(() -> text(R.id.tv_question_to_speaker).length() > 0);
        assertEquals("Will the slides be shared after the session?", text(R.id.tv_question_to_speaker));
    }

    @Test
    public void questionStillOpenKeepsTheSpeakersInput() throws Exception {
        openFromNotification("q1", true);
        assertEquals("Will the slides be shared after the session?", text(R.id.tv_question_to_speaker));
        // The test polls rather than asserting at once, since the field may only become enabled
        // after the refresh is processed.
        waitUntil(() -> view(R.id.edit_text_answer).isEnabled());
        assertTrue(menu().findItem(9012).isVisible());
    }
}
