/*
 * Collects the text constants of the question screen: translation keys, a message shown without
 * translation, and fixed role and type words.
 */
package com.tapcrowd.app.utils;

public class Strings {

    // keys that localization.Translations looks up
    public static final String ANSWER_HINT = "question_answer_hint";
    public static final String NO_ANSWER_HINT = "question_no_answer_hint";
    public static final String ANONYMOUS_NAME = "question_anonymous_name";
    public static final String ALREADY_ANSWERED_MESSAGE = "question_answered_message";
    public static final String DONE_LABEL = "general_label_done";
    public static final String LOGIN_REQUIRED_MESSAGE = "general_login_required";
    public static final String CONNECTION_FAILED_MESSAGE = "general_connection_failed";

    // shown as it is
    public static final String EMPTY_ANSWER_MESSAGE = "Please type an answer first.";

    /**
     * The tests pass these same words as the registrant_role extra.
     */
    public static final String ROLE_SPEAKER = "speaker";
    public static final String ROLE_ATTENDEE = "attendee";
    public static final String VIEW_TYPE = "android";
}
