package session;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The signed-in user, as the app's sign-in stores it in the preferences "session". */
public class Session {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static String getLogin(Context context) {
        return preferences(context).getString("login", null);
    }

    public static String getRegistrantId(Context context) {
        return preferences(context).getString("registrantid", null);
    }

    /** Hash version 2: the SHA-256 of the user's stored secret followed by the timestamp, in hex. */
    public static String getHash(Context context, String timestamp) {
        try {
            // The secret and the timestamp are joined as text, then hashed as UTF-8 bytes.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((preferences(context).getString("secret", "") + timestamp).getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zeros, so %064x pads back to 64 hex digits; signum 1 keeps
            // the value positive.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }
}
