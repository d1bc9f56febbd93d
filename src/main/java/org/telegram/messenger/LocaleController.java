package org.telegram.messenger;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * The app's texts: the string and plurals resources of the current locale.
 */
public class LocaleController {

    /** Whether the current locale is written right to left. */
    public static boolean isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    /** The text of the string resource; the key names it and is returned when it is missing. */
    public static String getString(String key, int res) {
        try {
            // A missing or bad resource id throws here. The catch turns it into "LOC_ERR:" plus
            // the key, so the gap shows in the UI instead of crashing.
            return ApplicationLoader.applicationContext.getString(res);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR:" + key;
        }
    }

    /** The string resource used as a format, filled with the arguments. */
    public static String formatString(String key, int res, Object... args) {
        try {
            String format = ApplicationLoader.applicationContext.getString(res);
            // Numbers are formatted in the app's configured locale. A format that does not match
            // args throws and also ends in the LOC_ERR text.
            return String.format(getCurrentLocale(), format, args);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR:" + key;
        }
    }

    /** The plurals resource named by the key, in the form for the count, filled with the count. */
    public static String formatPluralString(String key, int count) {
        try {
            Resources resources = ApplicationLoader.applicationContext.getResources();
            // Resolved by name at run time; an id of 0 means the package has no plurals resource
            // of that name.
            int id = resources.getIdentifier(key, "plurals", ApplicationLoader.applicationContext.getPackageName());
            if (id == 0) {
                return "LOC_ERR:" + key;
            }
            // count is passed twice: once to pick the quantity form and once as the format
            // argument, e.g. 3 picks the "other" form and fills it with 3.
            return resources.getQuantityString(id, count, count);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR:" + key;
        }
    }

    private static Locale getCurrentLocale() {
        // The first locale of the configuration's list is the one in use.
        return ApplicationLoader.applicationContext.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * A user's status line: "online" while the online time has not passed, else the time last
     * seen, else "last seen recently".
     */
    public static String formatUserStatus(int currentAccount, org.telegram.tgnet.TLRPC.User user) {
        // In seconds, the unit of status.expires.
        int now = (int) (System.currentTimeMillis() / 1000);
        // A null user or status, or an expires of 0 or less, gives "Lately".
        if (user != null && user.status != null && user.status.expires > 0) {
            // An online status whose expiry has passed falls through and shows as last seen at
            // that expiry.
            if (user.status instanceof org.telegram.tgnet.TLRPC.TL_userStatusOnline && user.status.expires > now) {
                return getString("Online", com.legocity.longchat.R.string.Online);
            }
            // The multiply is done in long, because int seconds times 1000 overflows. The result
            // is shown in the device's default time zone.
            String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new java.util.Date(user.status.expires * 1000L));
            return formatString("LastSeenDate", com.legocity.longchat.R.string.LastSeenDate, time);
        }
        return getString("Lately", com.legocity.longchat.R.string.Lately);
    }
}
