/*
 * Carries out one question operation over HTTP and mirrors the reply into the local question
 * table. perform picks the path from the operation id. send encodes the parameters as a query
 * string or form body and parses the reply as JSON. perform then copies every JSON field into a
 * row that replaces the stored question with the same id. Failures come back as values, not
 * exceptions: a message when answering, null when fetching.
 */
package app.questions;

import android.content.ContentValues;
import android.content.Context;

import com.aventri.bsa20528.R;
import com.tapcrowd.app.modules.askaquestion.AsyncInputOperations;
import com.tapcrowd.app.modules.askaquestion.ParcelableNameValuePair;
import com.tapcrowd.app.modules.askaquestion.QuestionRequestObject;
import com.tapcrowd.app.utils.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Scanner;

import database.Database;
import localization.Translations;

/**
 * Sends the loader's requests to the questions server (the setting questions_server_url) and keeps
 * the question it answers with in the local database.
 */
public class QuestionStore {

    private final Context context;

    public QuestionStore(Context context) {
        this.context = context;
    }

    /**
     * 100014 posts an answer: the stored question as a Record, or the message of a refusal or a
     * failed connection. 10033 fetches a question: the request object once it is stored, else null.
     */
    public Object perform(AsyncInputOperations operations) {
        boolean answering = operations.operationId == 100014;
        try {
            JSONObject json = send(answering ? "answer" : "question", operations.requestObject);
            // A reply with an error field is not stored; when answering, its text becomes the
            // result, so the server's own refusal message reaches the screen.
            if (json.has("error"))
                return answering ? json.getString("error") : null;
            ContentValues values = new ContentValues();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // isNull keeps JSON nulls as SQL NULL, where getString alone would store the text
                // null.
                values.put(key, json.isNull(key) ? null : json.getString(key));
            }
            Database.saveRecord("question", values);
            // A reply without an id throws JSONException here, after the save, and is reported
            // like a failed connection.
            return answering ? Database.findRecord("question", "id", json.getString("id")) : operations.requestObject;
        } catch (IOException | JSONException e) {
            return answering ? Translations.translate(Strings.CONNECTION_FAILED_MESSAGE) : null;
        }
    }

    private JSONObject send(String path, QuestionRequestObject request) throws IOException, JSONException {
        StringBuilder query = new StringBuilder();
        for (ParcelableNameValuePair parameter : request.parameters) {
            if (parameter.value != null)
                query.append(query.length() == 0 ? "" : "&").append(parameter.name).append('=').append(URLEncoder.encode(parameter.value, StandardCharsets.UTF_8));
        }
        String url = context.getString(R.string.questions_server_url) + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(request.post ? url : url + "?" + query).openConnection();
        if (request.post) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(query.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Replies with status 400 or above are read from the error stream, so a JSON refusal body
        // still reaches perform.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // The \A delimiter makes the whole stream a single token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
