/*
 * Checks how the question screen lays out stored questions for each case of questioner, speaker,
 * photo and role, using only rows placed in the local database before the screen shows. It also
 * checks the screen record logged by Navigator and the photo load's success and failure paths.
 * Each test builds the activity with create, stores rows and then calls show; open rebuilds the
 * screen for another question against the rows already stored.
 */
package app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.aventri.bsa20528.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

public class OpenQuestionTest extends QuestionScreenTest {

    @Test
    public void showsStoredQuestion() {
        // In the attendee role the question is shown read-only.
        create("q1", "attendee", false);
        store("registrant", "id", "r1", "firstname", "Anna", "name", "Berg", "company", "Nordwind");
        store("speakers", "id", "s1", "firstname", "Tom", "name", "Lee", "company", "Acme");
        store("question", "id", "q1", "question_registrantid", "r1", "question_speakerid", "s1",
                "question_description", "Slides on example.com &amp; more?", "question_isanswered", "0");
        show();

        assertEquals("Anna Berg", text(R.id.tv_name_questioner));
        assertEquals("Nordwind", text(R.id.tv_company_name_questioner));
        assertEquals("AB", text(R.id.tv_profile_initial));
        // The entity &amp; in the stored text shows as a plain ampersand.
        assertEquals("Slides on example.com & more?", text(R.id.tv_question_to_speaker));
        // Exactly one link span covers example.com; 29 is the full length of the shown text.
        assertEquals(1, ((Spanned) ((TextView) view(R.id.tv_question_to_speaker)).getText()).getSpans(0, 29, URLSpan.class).length);
        assertEquals(0xFF212121, ((TextView) view(R.id.tv_question_to_speaker)).getCurrentTextColor());
        assertEquals("Tom Lee", text(R.id.tv_name_speaker));
        assertEquals("Acme", text(R.id.tv_company_name_speaker));
        assertEquals("TL", text(R.id.tv_profile_initial_speaker));
        // An unanswered question shows the input panel, not the answer panel, but an attendee can
        // neither type nor send.
        assertTrue(shown(R.id.rel_question_type_answer));
        assertFalse(shown(R.id.rel_answer_from_speaker));
        assertFalse(view(R.id.edit_text_answer).isEnabled());
        assertEquals("Type your answer", ((TextView) view(R.id.edit_text_answer)).getHint().toString());
        // 9012 is the send action.
        assertFalse(menu().findItem(9012).isVisible());
    }

    @Test
    public void recordsTheScreenWithItsLink() {
        open("q7", "attendee", false);
        // The first log line under the Navigator tag is the fragment's simple class name followed
        // by the link that buildLink joins with slashes.
        assertEquals("AnswerQuestionFragment 102/detail/q7", ShadowLog.getLogsForTag("Navigator").get(0).msg);
    }

    @Test
    public void questionerIsShownByWhatIsStored() {
        create("q1", "attendee", false);
        store("registrant", "id", "r1", "firstname", "Anna", "name", "Berg", "company", "Nordwind");
        store("registrant", "id", "r2", "firstname", "Ben", "name", "Ott");
        // question_anonymous 1 hides the questioner, although registrant r1 is stored with names.
        store("question", "id", "q1", "question_registrantid", "r1", "question_anonymous", "1");
        store("question", "id", "q2", "question_registrantid", "r2");
        store("question", "id", "q3", "question_registrantid", "r404", "question_askedbyname", "Cleo", "question_askedbycompany", "Initech");
        show();
        assertEquals("Anonymous", text(R.id.tv_questioner_name_anonymous));
        assertFalse(shown(R.id.tv_name_questioner));
        assertTrue(shown(R.id.image_view_anonymous));

        open("q2", "attendee", false);
        // A stored registrant who is not anonymous is named in the anonymous-name view, while the
        // named view stays hidden.
        assertEquals("Ben Ott", text(R.id.tv_questioner_name_anonymous));
        assertFalse(shown(R.id.tv_name_questioner));

        // r404 has no registrant row, so the names stored in the question itself fill the named
        // views, with the anonymous image beside them.
        open("q3", "attendee", false);
        assertEquals("Cleo", text(R.id.tv_name_questioner));
        assertEquals("Initech", text(R.id.tv_company_name_questioner));
        assertTrue(shown(R.id.image_view_anonymous));
    }

    @Test
    public void photoStaysWhenItLoadsAndInitialsShowWhenItFails() throws Exception {
        // A real 10 by 10 PNG file, so the file URL decodes to a bitmap of known width.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        create("q1", "attendee", false);
        store("registrant", "id", "r1", "firstname", "Anna", "name", "Berg", "imageurl", photo.toURI().toString());
        // No file exists at this path, so the speaker's load fails.
        store("speakers", "id", "s1", "firstname", "Tom", "name", "Lee", "imageurl", "file:///no/such/photo.png");
        store("question", "id", "q1", "question_registrantid", "r1", "question_speakerid", "s1");
        show();
        ImageView attendee = (ImageView) view(R.id.rounded_image_attendee);
        // The loads run on background threads and post back to the main looper; waiting for width
        // 10 makes sure the downloaded photo is the one set on the view.
        waitUntil(() -> shown(R.id.tv_profile_initial_speaker) && ((BitmapDrawable) attendee.getDrawable()).getBitmap().getWidth() == 10);
        assertTrue(shown(R.id.rounded_image_attendee));
        assertFalse(shown(R.id.tv_profile_initial));
        // A failed photo hides the speaker's image and shows the speaker's initials.
        assertFalse(shown(R.id.rounded_image_speaker));
        assertEquals("TL", text(R.id.tv_profile_initial_speaker));
    }

    @Test
    public void photoFailingAfterTheUserLeftIsIgnored() throws Exception {
        startServer();
        // The server is frozen before the screen opens, so the speaker's photo request hangs.
        holdServer(true);
        create("q1", "attendee", false);
        store("speakers", "id", "s1", "firstname", "Tom", "name", "Lee", "imageurl", activity.getString(R.string.questions_server_url) + "s1.png");
        store("question", "id", "q1", "question_speakerid", "s1");
        show();
        // The screen is torn down while the photo is still pending.
        controller.pause().stop().destroy();
        holdServer(false);
        // Once the server is let go, the load finishes; the sleep gives the thread time to post,
        // and idle then runs the late callback after the screen is gone, so the test passes if
        // that throws nothing.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speakerIsShownByWhatIsStored() {
        create("q1", "attendee", false);
        store("speakers", "id", "s1", "firstname", "Tom", "name", "Lee");
        // s2 has no name columns.
        store("speakers", "id", "s2");
        store("question", "id", "q1", "question_speakerid", "s1");
        store("question", "id", "q2", "question_speakerid", "s2");
        show();
        // A question with only a speaker shows the speaker's name in the centre view and not in
        // the named one.
        assertEquals("Tom Lee", text(R.id.tv_speaker_name_center));
        assertFalse(shown(R.id.tv_name_speaker));

        open("q2", "attendee", false);
        // A speaker row without names is shown as Anonymous.
        assertEquals("Anonymous", text(R.id.tv_speaker_name_center));
        assertFalse(shown(R.id.tv_name_speaker));
    }

    @Test
    public void answerPanelFollowsTheQuestionAndTheRole() {
        // Signed in as r9, the registrant of s1, so s1's questions can be answered in the speaker
        // role.
        signIn("r9");
        create("q1", "speaker", false);
        store("speakers", "id", "s1", "firstname", "Tom", "name", "Lee", "registrantid", "r9");
        store("speakers", "id", "s2", "firstname", "Eva", "name", "Kim", "registrantid", "r7");
        store("question", "id", "q1", "question_speakerid", "s1", "question_isanswered", "0");
        store("question", "id", "q2", "question_speakerid", "s1", "question_isanswered", "1", "question_answer", "Yes &amp; no");
        store("question", "id", "q3", "question_speakerid", "s1", "question_isanswered", "1");
        store("question", "id", "q4", "question_speakerid", "s2", "question_isanswered", "0");
        show();
        // For a question that is unanswered and addressed to the signed-in speaker, typing and
        // sending are on.
        assertTrue(view(R.id.edit_text_answer).isEnabled());
        assertTrue(menu().findItem(9012).isVisible());

        open("q2", "speaker", false);
        assertTrue(shown(R.id.rel_answer_from_speaker));
        // An answered question shows its stored answer with entities decoded, and sending is off.
        assertEquals("Yes & no", text(R.id.tv_answer));
        assertFalse(menu().findItem(9012).isVisible());

        open("q3", "speaker", false);
        assertTrue(shown(R.id.rel_question_type_answer));
        // An answered question with no answer text keeps the input panel, disabled, with the
        // no-answer hint.
        assertEquals("No answer was given.", ((TextView) view(R.id.edit_text_answer)).getHint().toString());
        assertFalse(view(R.id.edit_text_answer).isEnabled());

        // addressed to another speaker's registrant: the role is downgraded to attendee
        open("q4", "speaker", false);
        assertFalse(view(R.id.edit_text_answer).isEnabled());
        assertFalse(menu().findItem(9012).isVisible());
    }
}
