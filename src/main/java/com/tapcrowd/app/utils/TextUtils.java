package com.tapcrowd.app.utils;

import android.text.Html;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TextUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** URL-encodes text for the questions server, which decodes it. */
    public static String encode(String text) {
        // Spaces become '+' as in form encoding; null text throws.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** The plain text of stored text that may hold HTML markup and entities. */
    public static String formatText(String text) {
        // Example: "Yes &amp; no" gives "Yes & no"; null or "" gives "".
        return isEmpty(text) ? "" : Html.fromHtml(text).toString().trim();
    }

    public static String joinNames(String firstname, String name) {
        // Example: (null, "Lee") gives "Lee"; both null give "".
        return ((firstname == null ? "" : firstname) + " " + (name == null ? "" : name)).trim();
    }
}
