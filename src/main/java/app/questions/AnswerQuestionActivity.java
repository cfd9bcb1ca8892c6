/*
 * Starts the question screen: it opens the shared database, the texts and the connectivity check,
 * then adds AnswerQuestionFragment over the whole content area with the launch intent's extras as
 * its arguments.
 */
package app.questions;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tapcrowd.app.utils.NetworkUtils;

import database.Database;
import localization.Translations;

/**
 * The start: shows AnswerQuestionFragment with the intent's extras (questionid, eventid,
 * registrant_role, FROM_NOIFICATION) as its arguments.
 */
public class AnswerQuestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Database.init(getApplicationContext());
        Translations.init(getApplicationContext());
        NetworkUtils.init(getApplicationContext());
        // This runs only on a first start, because after recreation the fragment manager restores
        // the fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            AnswerQuestionFragment fragment = new AnswerQuestionFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
