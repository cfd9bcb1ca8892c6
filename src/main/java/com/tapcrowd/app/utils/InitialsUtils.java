package com.tapcrowd.app.utils;

public class InitialsUtils {

    /** The upper-case first letter of each word; empty for no text. */
    public static String getInitial(String text) {
        StringBuilder initials = new StringBuilder();
        // Example: "  anna   berg " gives "AB". Splitting an empty string yields one empty word,
        // which is skipped below.
        for (String word : (text == null ? "" : text).trim().split("\\s+")) {
            if (word.length() > 0)
                initials.append(Character.toUpperCase(word.charAt(0)));
        }
        return initials.toString();
    }
}
