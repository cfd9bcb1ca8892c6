package com.tapcrowd.app.utils;

import android.util.Log;

import androidx.fragment.app.Fragment;

public class Navigator {

    /** The parts that are not null, joined with "/". */
    public static String buildLink(String... parts) {
        // Example: ("a", null, "b") gives "a/b"; no parts, or only nulls, give "".
        StringBuilder link = new StringBuilder();
        for (String part : parts) {
            if (part != null)
                link.append(link.length() == 0 ? "" : "/").append(part);
        }
        return link.toString();
    }

    /**
     * Records the screen that is shown. Stand-in: the app has no analytics service here, so the
     * record is a log line.
     */
    public static void navigate(Fragment fragment, String link) {
        // The tests read this tag and the "ClassName link" message back.
        Log.i("Navigator", fragment.getClass().getSimpleName() + " " + link);
    }
}
