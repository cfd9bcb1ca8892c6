/*
 * Small view helpers: a fixed sans-serif typeface, a text colour set on a TextView found by id,
 * and text whose web and mail addresses become links.
 */
package com.tapcrowd.app.utils;

import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static void applyTypeface(TextView textView) {
        textView.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * The view with that id must exist under root and be a TextView, or this throws.
     */
    public static void setTextColorById(int id, int color, View root) {
        ((TextView) root.findViewById(id)).setTextColor(color);
    }

    /** Makes the web and mail addresses in the text clickable. */
    public static void linkifyText(TextView textView, String text) {
        textView.setText(text);
        // This runs after setText because Linkify scans the text already in the view.
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }
}
