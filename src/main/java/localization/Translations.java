package localization;

import android.content.Context;

/** The app's texts and theme values, from its resources. */
public class Translations {

    private static Context context;

    /** Called once by the app's start. */
    public static void init(Context appContext) {
        context = appContext;
    }

    /** The text for the key; the key itself when there is none. */
    public static String translate(String key) {
        // The key is looked up by name at run time; 0 means there is no such string.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    /** The theme's colour of that name. */
    public static int getThemeValue(String key) {
        // Unlike translate, a missing colour has no fallback and throws.
        return context.getResources().getColor(context.getResources().getIdentifier(key, "color", context.getPackageName()), context.getTheme());
    }
}
