/*
 * Shows one question from the local database, with who asked it and which speaker it was addressed
 * to, and lets a speaker type and send an answer. onCreateView reads the arguments and the stored
 * question, binds the views, then either renders at once or, when opened from a notification while
 * online and not yet answered, fetches the question first and renders when that loader finishes.
 * renderQuestion always disables the answer input; onCreateOptionsMenu re-enables it and shows
 * Done only for a speaker on an unanswered question. Done posts the answer through a second
 * loader, and the shared submitting flag blocks repeat posts until a result arrives.
 */
package app.questions;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.aventri.bsa20528.R;
import com.google.android.material.snackbar.Snackbar;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import com.tapcrowd.app.modules.askaquestion.QuestionRequestObject;
import com.tapcrowd.app.utils.DeviceUtils;
import com.tapcrowd.app.utils.ImageLoader;
import com.tapcrowd.app.utils.InitialsUtils;
import com.tapcrowd.app.utils.NetworkUtils;
import com.tapcrowd.app.utils.Navigator;
import com.tapcrowd.app.utils.Record;
import com.tapcrowd.app.utils.Strings;
import com.tapcrowd.app.utils.TextUtils;
import com.tapcrowd.app.utils.TimeUtils;
import com.tapcrowd.app.utils.ViewUtils;
import com.tapcrowd.app.views.RoundedImageView;
import localization.Translations;
import session.Session;
import database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Both network calls run as loaders on this fragment, told apart by id: 10033 fetches the question
 * and 100014 posts the answer, and onLoadFinished switches on those same ids.
 */
public class AnswerQuestionFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Object> {

    private TextView questionerCompanyText, questionerNameText, speakerCompanyText, speakerNameText, questionText, answerText;
    private EditText answerInput;
    private RoundedImageView attendeeImage, speakerImage;
    private TextView initialsText, speakerInitialsText, speakerNameCenterText;
    private MenuItem doneMenuItem;
    /**
     * registrantRole comes from the arguments, but renderQuestion may overwrite it with the
     * attendee role, and every later role check in this class reads the overwritten value.
     */
    private String questionId, registrantRole, eventId;
    private Record question;
    /**
     * answered is derived from question_isanswered wherever the question is read; submitting is
     * true from the moment an answer is sent until onLoadFinished clears it or the screen closes.
     */
    private boolean answered, fromNotification, submitting;
    /**
     * Raw question_answer value, used only to tell an answered question that has answer text from
     * one that has none.
     */
    private String savedAnswer;
    /**
     * Kept as a field rather than a local because the speaker image callback reads it later, when
     * a load fails.
     */
    private Record speaker = null;

    private RelativeLayout answerFromSpeakerLayout;
    private RelativeLayout answerTypeLayout;
    private ImageView anonymousImage;
    private TextView anonymousNameText;
    private View rootView;

    // message 2 closes the screen once the question turns out to be answered
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    /**
     * Must run before renderQuestion, which reads every field assigned here; it also applies the
     * theme text colour and the translated labels to each text view.
     */
    private void bindViews(View view) {
        attendeeImage = view.findViewById(R.id.rounded_image_attendee);
        questionerNameText = view.findViewById(R.id.tv_name_questioner);
        questionerCompanyText = view.findViewById(R.id.tv_company_name_questioner);
        questionText = view.findViewById(R.id.tv_question_to_speaker);
        answerText = view.findViewById(R.id.tv_answer);
        answerInput = view.findViewById(R.id.edit_text_answer);
        anonymousNameText = view.findViewById(R.id.tv_questioner_name_anonymous);
        initialsText = view.findViewById(R.id.tv_profile_initial);

        answerFromSpeakerLayout = view.findViewById(R.id.rel_answer_from_speaker);
        answerTypeLayout = view.findViewById(R.id.rel_question_type_answer);

        speakerImage = view.findViewById(R.id.rounded_image_speaker);
        speakerNameText = view.findViewById(R.id.tv_name_speaker);
        speakerCompanyText = view.findViewById(R.id.tv_company_name_speaker);
        speakerInitialsText = view.findViewById(R.id.tv_profile_initial_speaker);
        speakerNameCenterText = view.findViewById(R.id.tv_speaker_name_center);
        anonymousImage = view.findViewById(R.id.image_view_anonymous);

        ViewUtils.applyTypeface(questionerNameText);
        ViewUtils.applyTypeface(questionText);
        ViewUtils.applyTypeface(answerText);
        ViewUtils.applyTypeface(answerInput);
        ViewUtils.applyTypeface(anonymousNameText);
        ViewUtils.applyTypeface(speakerNameText);
        ViewUtils.applyTypeface(speakerNameCenterText);

        ViewUtils.setTextColorById(R.id.tv_name_questioner, Translations.getThemeValue("textcolor"), view);
        ViewUtils.setTextColorById(R.id.tv_company_name_questioner, Translations.getThemeValue("textcolor"), view);
        ViewUtils.setTextColorById(R.id.tv_question_to_speaker, Translations.getThemeValue("textcolor"), view);
        ViewUtils.setTextColorById(R.id.tv_answer, Translations.getThemeValue("textcolor"), view);
        ViewUtils.setTextColorById(R.id.edit_text_answer, Translations.getThemeValue("textcolor"), view);
        ViewUtils.setTextColorById(R.id.tv_name_speaker, Translations.getThemeValue("textcolor"), view);
        ViewUtils.setTextColorById(R.id.tv_company_name_speaker, Translations.getThemeValue("textcolor"), view);
        ViewUtils.setTextColorById(R.id.tv_questioner_name_anonymous, Translations.getThemeValue("textcolor"), view);
        ViewUtils.setTextColorById(R.id.tv_speaker_name_center, Translations.getThemeValue("textcolor"), view);

        // Only a starting value; renderQuestion sets the hint again depending on whether the
        // question is answered and on the viewer's role.
        answerInput.setHint(Translations.translate(Strings.ANSWER_HINT));
        answerInput.setContentDescription(Translations.translate(Strings.ANSWER_HINT));

        view.setBackgroundColor(Color.TRANSPARENT);


        attendeeImage.setContentDescription(Translations.translate("general_label_image"));
        speakerImage.setContentDescription(Translations.translate("general_label_image"));
        initialsText.setContentDescription(Translations.translate("general_label_image"));
        speakerInitialsText.setContentDescription(Translations.translate("general_label_image"));

    }

    /**
     * Fills the question, asker and speaker sections from the question field and then sets the
     * answer area; it does nothing when question is null, so the screen keeps the bare layout.
     */
    private void renderQuestion() {

        if (question != null) {

            String registrantId = question.getString("question_registrantid");

            Record registrant = Database.findRecord("registrant", "id", registrantId);

            // a speaker viewing someone else's question is treated as an attendee
            if (registrantRole.equalsIgnoreCase(Strings.ROLE_SPEAKER)) {
                String speakerId = question.getString("question_speakerid");
                if (!TextUtils.isEmpty(speakerId)) {
                    Record speakerRecord = Database.findRecord("speakers", "id", speakerId);
                    if (!TextUtils.isEmpty(Session.getRegistrantId(getActivity()))) {
                        // The role is demoted only when the speaker record has a registrantid and
                        // the logged-in registrant id differs from it. For example, a session id
                        // of "12" against a registrantid of "40" turns the viewer into an
                        // attendee, while a speaker record without that key keeps the speaker
                        // role.
                        if (speakerRecord.hasKey("registrantid") && !Session.getRegistrantId(getActivity()).equalsIgnoreCase(speakerRecord.getString("registrantid")))
                            registrantRole = Strings.ROLE_ATTENDEE;
                    }
                }
            }

            // A missing flag defaults to "0", so only an explicit "1" (any case) hides the asker's
            // identity.
            boolean questionAnonymous = question.getString("question_anonymous", "0").equalsIgnoreCase("1");
            String questionByName = question.getString("question_askedbyname");
            String questionByCompany = question.getString("question_askedbycompany");


            // When the image fails to load, the callback swaps the photo for initials. The null checks
            // protect against a load that finishes after onDestroyView has cleared the views.
            final ImageLoader.ImageLoadCallback attendeeCallback = new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded() {
                }

                @Override
                public void onImageFailed() {
                    if (attendeeImage != null && initialsText != null) {
                        attendeeImage.setVisibility(View.GONE);
                        initialsText.setVisibility(View.VISIBLE);
                        initialsText.setText(InitialsUtils.getInitial(registrant.getString("firstname")) + InitialsUtils.getInitial(registrant.getString("name")));
                    }
                }
            };

            // In the anonymous case no registrant data is shown, even if the registrant row
            // exists.
            if (questionAnonymous) {
                questionerNameText.setVisibility(View.GONE);
                questionerCompanyText.setVisibility(View.GONE);
                anonymousNameText.setVisibility(View.VISIBLE);
                anonymousNameText.setText(Translations.translate(Strings.ANONYMOUS_NAME));
                attendeeImage.setVisibility(View.GONE);
                anonymousImage.setVisibility(View.VISIBLE);
                initialsText.setVisibility(View.GONE);
            } else {
                // A non-empty row means the asker is a known registrant, so their profile data
                // takes priority over the asked-by fields stored on the question.
                if (registrant.rows.size() != 0) {

                    if (registrant.hasKey("imageurl")) {
                        attendeeImage.setVisibility(View.VISIBLE);
                        initialsText.setVisibility(View.GONE);

                        ImageLoader.load(registrant.getString("imageurl"), attendeeImage, attendeeCallback);
                    } else {
                        attendeeImage.setVisibility(View.GONE);
                        initialsText.setVisibility(View.VISIBLE);
                        initialsText.setText(InitialsUtils.getInitial(registrant.getString("firstname")) + InitialsUtils.getInitial(registrant.getString("name")));
                    }
                    // Missing parts become empty strings, so the joined value is never null. For
                    // firstname "Ana" and no name it is "Ana ", which trims to something non-empty
                    // and is shown; with both missing it is " ", which trims to empty and falls to
                    // the anonymous label.
                    String registrant_name = registrant.getString("firstname", "") + " " + registrant.getString("name", "");
                    if (registrant_name != null) {
                        if (registrant_name.trim().length() > 0) {
                            questionerNameText.setVisibility(View.VISIBLE);
                            questionerCompanyText.setVisibility(View.VISIBLE);
                            questionerNameText.setText(registrant_name);
                            anonymousNameText.setVisibility(View.GONE);
                            // With a company the name and company lines are shown; without one the
                            // name moves to the single anonymous-name line instead.
                            if (registrant.hasKey("company")) {
                                questionerCompanyText.setText(registrant.getString("company"));
                            } else {
                                questionerNameText.setVisibility(View.GONE);
                                questionerCompanyText.setVisibility(View.GONE);
                                anonymousNameText.setVisibility(View.VISIBLE);
                                anonymousNameText.setText(registrant_name);
                            }
                        } else {
                            questionerNameText.setVisibility(View.GONE);
                            questionerCompanyText.setVisibility(View.GONE);
                            anonymousNameText.setVisibility(View.VISIBLE);
                            anonymousNameText.setText(Translations.translate(Strings.ANONYMOUS_NAME));
                            attendeeImage.setVisibility(View.GONE);
                            anonymousImage.setVisibility(View.VISIBLE);
                        }
                    }
                } else {

                    // No registrant row exists, so the names typed with the question are used; the
                    // name and company views keep whatever visibility the layout gave them.
                    if (questionByName != null) {
                        questionerNameText.setText(questionByName);
                        if (questionByCompany != null) {
                            questionerCompanyText.setText(questionByCompany);
                        }
                        attendeeImage.setVisibility(View.GONE);
                        anonymousImage.setVisibility(View.VISIBLE);
                    } else {
                        questionerNameText.setVisibility(View.GONE);
                        questionerCompanyText.setVisibility(View.GONE);
                        anonymousNameText.setVisibility(View.VISIBLE);
                        anonymousNameText.setText(Translations.translate(Strings.ANONYMOUS_NAME));
                        attendeeImage.setVisibility(View.GONE);

                        anonymousImage.setVisibility(View.VISIBLE);
                        initialsText.setVisibility(View.GONE);
                    }
                }
            }

            // The same formatted text is set and then linkified, so links are found in exactly
            // what is shown.
            String question_description = TextUtils.formatText(question.getString("question_description"));
            questionText.setText(question_description);
            ViewUtils.linkifyText(questionText, question_description);
            questionText.setLinkTextColor(Color.BLUE);


            String speakerId = question.getString("question_speakerid");

            // The speaker section is filled only when the question names a speaker; otherwise it
            // keeps the layout defaults.
            if (speakerId != null) {

                speaker = Database.findRecord("speakers", "id", speakerId);

                // This callback mirrors the attendee one, null checks included: when a load fails,
                // it shows initials built from the joined name in place of the image.
                final ImageLoader.ImageLoadCallback speakerCallback = new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded() {
                    }

                    @Override
                    public void onImageFailed() {
                        if (speakerImage != null && speakerInitialsText != null) {
                            speakerImage.setVisibility(View.GONE);
                            speakerInitialsText.setVisibility(View.VISIBLE);
                            // Initials come from the joined full name, unlike the attendee
                            // callback, which takes one initial from each name part.
                            String speakerFullName = TextUtils.joinNames(speaker.getString("firstname"), speaker.getString("name"));
                            speakerInitialsText.setText(InitialsUtils.getInitial(speakerFullName));
                        }
                    }
                };

                if (speaker.hasKey("imageurl")) {
                    speakerImage.setVisibility(View.VISIBLE);
                    speakerInitialsText.setVisibility(View.GONE);
                    ImageLoader.load(speaker.getString("imageurl"), speakerImage, speakerCallback);
                } else {
                    speakerImage.setVisibility(View.GONE);
                    speakerInitialsText.setVisibility(View.VISIBLE);
                    String speakerFullName = TextUtils.joinNames(speaker.getString("firstname"), speaker.getString("name"));
                    speakerInitialsText.setText(InitialsUtils.getInitial(speakerFullName));
                }


                String firstname = speaker.getString("firstname");
                String name = speaker.getString("name");
                String fullName = TextUtils.joinNames(firstname, name);
                // A name that trims to empty shows the anonymous label centred, with the anonymous
                // profile drawable in place of the photo.
                if (fullName != null) {
                    if (fullName.trim().length() > 0) {
                        speakerNameText.setVisibility(View.VISIBLE);
                        speakerCompanyText.setVisibility(View.VISIBLE);
                        speakerNameText.setText(fullName);
                        if (speaker.hasKey("company"))
                            speakerCompanyText.setText(speaker.getString("company"));
                        else {
                            speakerNameText.setVisibility(View.GONE);
                            speakerCompanyText.setVisibility(View.GONE);
                            speakerNameCenterText.setVisibility(View.VISIBLE);
                            speakerNameCenterText.setText(fullName);
                        }
                    } else {
                        speakerNameText.setVisibility(View.GONE);
                        speakerCompanyText.setVisibility(View.GONE);
                        speakerNameCenterText.setVisibility(View.VISIBLE);
                        speakerNameCenterText.setText(Translations.translate(Strings.ANONYMOUS_NAME));
                        speakerImage.setImageResource(R.drawable.profile_anonymous);
                    }
                }
            }

            // The input starts disabled in every case; only onCreateOptionsMenu turns it back on,
            // and only for a speaker on an unanswered question.
            answerInput.setEnabled(false);

            if (answered) {
                answerFromSpeakerLayout.setVisibility(View.VISIBLE);
                answerTypeLayout.setVisibility(View.GONE);
                // Answered but with no stored answer text: the input area stays visible with the
                // no-answer hint, and removing the key listener stops typing even if the input is
                // enabled later.
                if (savedAnswer == null) {
                    answerFromSpeakerLayout.setVisibility(View.GONE);
                    answerTypeLayout.setVisibility(View.VISIBLE);
                    answerInput.setHint(Translations.translate(Strings.NO_ANSWER_HINT));
                    answerInput.setEnabled(false);
                    answerInput.setKeyListener(null);
                } else
                    answerText.setText(TextUtils.formatText(question.getString("question_answer")));
            } else {
                answerFromSpeakerLayout.setVisibility(View.GONE);
                answerTypeLayout.setVisibility(View.VISIBLE);
                answerInput.setHint(Translations.translate(Strings.ANSWER_HINT));
                answerInput.setContentDescription(Translations.translate(Strings.ANSWER_HINT));

                // A speaker gets an empty hint and a field that onCreateOptionsMenu will enable;
                // any other role gets a field with no key listener, so it cannot be typed into.
                if (registrantRole.equalsIgnoreCase(Strings.ROLE_SPEAKER)) {
                    answerInput.setHint("");
                    answerInput.setContentDescription("");
                } else {
                    answerInput.setEnabled(false);
                    answerInput.setKeyListener(null);
                }
            }

        }


    }

    /**
     * The question id is read here as well, because the navigation link built from it is recorded
     * before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionId = getArguments().getString("questionid");
        Navigator.navigate(this, Navigator.buildLink("102", "detail", questionId));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked, and the Done item and the input
        // enabling never happen.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 9012 is the id that onOptionsItemSelected checks to recognise Done.
        doneMenuItem = menu.add(Menu.NONE, 9012, 0, Translations.translate(Strings.DONE_LABEL));
        doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Hidden by default, so it is shown only in the single case below: unanswered and speaker
        // role.
        doneMenuItem.setVisible(false);
        if (answered) {
            doneMenuItem.setVisible(false);

        } else {
            if (registrantRole.equalsIgnoreCase(Strings.ROLE_SPEAKER)) {
                doneMenuItem.setVisible(true);
                // This relies on onCreateView having bound answerInput before the menu is built.
                answerInput.setEnabled(true);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No parent is passed, so the layout's root parameters are not resolved against a
        // container, and the view is not attached here because the fragment returns it.
        View view = inflater.inflate(R.layout.fragment_answer, null, false);

        rootView = view;

        final Bundle args = getArguments();
        questionId = args.getString("questionid");
        eventId = args.getString("eventid");
        // A role is expected in the arguments; renderQuestion calls equalsIgnoreCase on it when
        // the question exists.
        registrantRole = args.getString("registrant_role");

        question = Database.findRecord("question", "id", questionId);

        // The key must match the spelling used by whoever builds these arguments, or the flag
        // reads as false.
        fromNotification = args.getBoolean("FROM_NOIFICATION");


        // answered is true for any stored value other than "0", so "1" means answered, while a
        // null value leaves it false. savedAnswer is read separately because a question can be
        // marked answered without text.
        if (question != null) {

            final String isAnswered = question.getString("question_isanswered");
            savedAnswer = question.getString("question_answer");
            if (isAnswered != null)
                answered = !isAnswered.equalsIgnoreCase("0");
        }

        // Views are bound before either path below, because both end in renderQuestion.
        bindViews(view);

        // Network fetch happens only for an unanswered question opened from a notification while
        // online; in every other case the stored copy is rendered at once. On the fetch path the
        // screen stays unfilled until loader 10033 finishes.
        if (!answered && fromNotification && NetworkUtils.isOnline())
            fetchQuestion(questionId);
        else {
            renderQuestion();
        }

        return view;
    }

    /**
     * Every view reference is dropped so the fragment does not keep the old hierarchy alive.
     * The fragment's own loaders deliver no result while it is stopped, so none finds these null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        questionerCompanyText = null;
        questionerNameText = null;
        speakerCompanyText = null;
        speakerNameText = null;
        questionText = null;
        answerText = null;
        answerInput = null;
        attendeeImage = null;
        speakerImage = null;
        initialsText = null;
        speakerInitialsText = null;
        speakerNameCenterText = null;
        doneMenuItem = null;
        rootView = null;


        anonymousImage = null;
        answerFromSpeakerLayout = null;
        answerTypeLayout = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // submitting drops repeat taps while a post is in flight; the flag is cleared only in
        // onLoadFinished.
        if (item.getItemId() == 9012 && !submitting) {
            if (NetworkUtils.isLoggedIn(getActivity())) {
                // Surrounding whitespace is trimmed, so an answer of only spaces counts as empty
                // and is not sent.
                String answer = answerInput.getText().toString().trim();

                if (answer.length() > 0) {
                    // The flag is set before the request is started, so a second tap in the
                    // meantime finds it already true.
                    submitting = true;
                    submitAnswer(answer);
                } else {
                    Snackbar.make(rootView, Strings.EMPTY_ANSWER_MESSAGE, Snackbar.LENGTH_LONG).show();
                }

            } else {
                Snackbar.make(rootView, Translations.translate(Strings.LOGIN_REQUIRED_MESSAGE), Snackbar.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitAnswer(String answer) {

        // One timestamp feeds both the hash and the currenttimestamp parameter, so the two values
        // sent always match.
        final String currentTime = TimeUtils.currentTimestamp();

        final List<ParcelableNameValuePair> questionQueryParameters = new ArrayList<ParcelableNameValuePair>();
        questionQueryParameters.add(new ParcelableNameValuePair("eventid", eventId));
        questionQueryParameters.add(new ParcelableNameValuePair("questionid", question.getString("id")));
        // Only the answer text is passed through TextUtils.encode; the ids and login are sent as
        // they are.
        questionQueryParameters.add(new ParcelableNameValuePair("answer", TextUtils.encode(answer)));
        questionQueryParameters.add(new ParcelableNameValuePair("login", Session.getLogin(getContext())));
        questionQueryParameters.add(new ParcelableNameValuePair("hashversion", "2"));
        questionQueryParameters.add(new ParcelableNameValuePair("hash", Session.getHash(getContext(), currentTime)));
        questionQueryParameters.add(new ParcelableNameValuePair("currenttimestamp", currentTime));
        QuestionRequestObject questionRequestObject = new QuestionRequestObject(questionQueryParameters, true);
        // 100014 must match both the loader id below and the case in onLoadFinished that handles
        // the reply.
        AsyncInputOperations operations = new AsyncInputOperations(100014,
                questionRequestObject);
        final Bundle asyncLoaderBundle = new Bundle();
        asyncLoaderBundle.putParcelable("addQuestionRequestObject", operations);
        // restartLoader replaces a loader with this id and its old bundle, so a later submit posts
        // the new answer.
        LoaderManager.getInstance(this).restartLoader(100014, asyncLoaderBundle, this).forceLoad();
    }

    /**
     * Asks for the latest copy of one question under loader id 10033; the result is not read
     * directly, because onLoadFinished reads the question from the database again.
     */
    private void fetchQuestion(String qId) {
        final List<ParcelableNameValuePair> questionQueryParameters = new ArrayList<ParcelableNameValuePair>();
        questionQueryParameters.add(new ParcelableNameValuePair("qId", qId));
        questionQueryParameters.add(new ParcelableNameValuePair("eventid", eventId));
        questionQueryParameters.add(new ParcelableNameValuePair("udid", DeviceUtils.getUdid(getContext())));
        questionQueryParameters.add(new ParcelableNameValuePair("viewtype", Strings.VIEW_TYPE));
        QuestionRequestObject questionRequestObject = new QuestionRequestObject(questionQueryParameters, false);
        AsyncInputOperations operations = new AsyncInputOperations(10033,
                questionRequestObject);
        final Bundle asyncLoaderBundle = new Bundle();
        asyncLoaderBundle.putParcelable("addQuestionRequestObject", operations);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader would reuse an existing loader and its old bundle, so an existing one is
        // restarted with the new parameters; forceLoad starts the work in either branch.
        Loader<Object> loader = loaderManager.getLoader(10033);
        if (loader != null) {
            loaderManager.restartLoader(10033, asyncLoaderBundle, this).forceLoad();

        } else {
            loaderManager.initLoader(10033, asyncLoaderBundle, this).forceLoad();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        AsyncInputOperations operations = null;
        if (bundle != null) {
            operations = bundle.getParcelable("addQuestionRequestObject");
        }
        // A new store is created for each loader, so no store state is shared between the fetch
        // and the post.
        QuestionStore questionStore = new QuestionStore(getActivity());
        return new QuestionLoader<Object>(getActivity(), questionStore, operations);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object o) {
        switch (loader.getId()) {
            case 100014:
                if (o != null) {
                    if (o instanceof Record) {
                        Record r = (Record) o;
                        // A reply for a different question id is ignored, and submitting then
                        // stays true.
                        if (r.getString("id") != null && r.getString("id").equalsIgnoreCase(question.getString("id"))) {
                            // An answered reply shows a message and posts message 2 to the
                            // handler, which closes the screen. Otherwise submitting is cleared so
                            // the user can send again.
                            if (r.getString("question_isanswered").equalsIgnoreCase("1")) {
                                Snackbar.make(rootView, Translations.translate(Strings.ALREADY_ANSWERED_MESSAGE), Snackbar.LENGTH_LONG).show();
                                handler.sendEmptyMessage(2);
                            } else {
                                submitting = false;
                            }
                        }
                    } else if (o instanceof String) {
                        // The String is shown to the user as it is and the post is allowed again.
                        String message = (String) o;
                        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                        submitting = false;
                    }
                }
                break;
            case 10033:
                if (o != null) {
                    // Any non-null result triggers a new read from the database, so the rendered
                    // data is the stored copy, not the loader result itself.
                    question = Database.findRecord("question", "id", questionId);

                    if (question != null) {
                        final String isAnswered = question.getString("question_isanswered");
                        savedAnswer = question.getString("question_answer");
                        if (isAnswered != null)
                            answered = !isAnswered.equalsIgnoreCase("0");
                    }
                }

                // fall back to the locally stored question
                if (question == null) {
                    question = Database.findRecord("question", "id", questionId);
                }
                // Runs after a failed fetch too, so the screen is always filled from whatever copy
                // the database holds.
                renderQuestion();
                // the options menu is built again for the refreshed question: it enables the
                // input that renderQuestion disabled, and shows Done only while unanswered
                getActivity().invalidateOptionsMenu();

                break;
        }

    }

    /**
     * No loader result is kept in a field, as the question is always read from the database, so
     * nothing needs releasing on reset.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
}
