package org.telegram.util;

import android.text.TextUtils;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the backend sends them ("yyyy-MM-dd HH:mm:ss") shown relative to now.
 */
public class TimeUtils {

    /**
     * "Just now" under a minute, minutes under an hour, hours on the same day, "Yesterday HH:mm",
     * then "MM-dd HH:mm" in the same year and "yyyy-MM-dd" before; text that is not such a time is
     * returned as it is, null as "".
     */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date;
        try {
            // A new format per call, since SimpleDateFormat is not thread-safe; Locale.US fixes
            // the digits, and the device time zone applies.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // A time in the future gives a negative difference and so shows "just now".
        long diff = System.currentTimeMillis() - date.getTime();
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (diff < 60 * 1000L) {
            return LocaleController.getString("MomentJustNow", R.string.MomentJustNow);
        }
        if (diff < 60 * 60 * 1000L) {
            // 150 s ago gives 2 minutes.
            return LocaleController.formatString("MomentMinutesAgo", R.string.MomentMinutesAgo, (int) (diff / 60000));
        }
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            // Whole hours: 5400 s earlier on the same day gives 1.
            return LocaleController.formatString("MomentHoursAgo", R.string.MomentHoursAgo, (int) (diff / 3600000));
        }
        // Cloning keeps now intact; add crosses the year, so on 1 January yesterday is 31
        // December.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return LocaleController.formatString("MomentYesterdayAt", R.string.MomentYesterdayAt, new SimpleDateFormat("HH:mm", Locale.US).format(date));
        }
        return new SimpleDateFormat(sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd", Locale.US).format(date);
    }
}
