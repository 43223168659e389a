// Stand-in for the JPush SDK's JPushInterface. Initialising registers this installation: it gets a
// registration id (made once, then kept in the app's preferences), and the SDK's broadcasts for a
// new registration and for the connection are sent to the app's own receivers, as the SDK sends
// them. No push server is reached; no message arrives by itself.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /**
     * The stand-in logs nothing, so there is nothing to switch.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_REGISTRATION_ID, null) == null) {
            String registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
            Intent registration = new Intent(ACTION_REGISTRATION_ID);
            registration.setPackage(context.getPackageName());
            registration.addCategory(context.getPackageName());
            registration.putExtra(EXTRA_REGISTRATION_ID, registrationId);
            context.sendBroadcast(registration);
        }
        Intent connection = new Intent(ACTION_CONNECTION_CHANGE);
        connection.setPackage(context.getPackageName());
        connection.addCategory(context.getPackageName());
        connection.putExtra(EXTRA_CONNECTION_CHANGE, true);
        context.sendBroadcast(connection);
    }

    /**
     * The id made by init, or an empty string before the first init.
     */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Kept on this installation; no push server is told.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }

    public static void setTags(Context context, int sequence, java.util.Set<String> tags) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet("tags", tags).apply();
    }
}
