/*
 * Gathers app-wide constants and static helpers: result codes, a day length in milliseconds, a bid
 * digit limit, date and time formatting, the stored user name lookup, messaging topic subscription
 * with a failure toast, endpoint strings and an IO dispatcher. The helpers that take a timestamp
 * share one rule: a time in hour 0 with minute below 59 is printed as the moment one day earlier,
 * so it counts toward the previous day. The reset hour and minute are instance methods, so those
 * static helpers build new AppConstant objects to read them.
 */
package com.brinorix.games2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public class AppConstant {
    public static final int RESULT_DEPOSIT = 1201;
    public static final int RESULT_WITHDRAW = 1202;
    public int GAME_RESET_HOUR() {
        // 00 is an octal literal equal to 0, so the reset window sits in the midnight hour.
        return 00;
    }

    public int GAME_RESET_MIN() {
        // Compared with strict less-than, so minutes 0 to 58 of hour 0 shift back a day and 00:59
        // does not.
        return 59;
    }

    /**
     * Equals 86,400,000; the cast applies to 24, making the product long, and the boxed value is
     * unboxed in each subtraction below.
     */
    public static Long DAY_MILLI = (long) 24 * 60 * 60 * 1000;
    public static int MAX_BID_DIGIT_LIMIT = 5;

    public static String DATE_DD_MM_YYYY() {
        // Uses the current time with no reset shift, giving a two-digit day, a three-letter
        // English month and a four-digit year.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", new Locale("EN"));
        return formatter.format(new Date());
    }

    public static String TIME_HH_MM_SS() {
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss aa", new Locale("EN"));
        return formatter.format(new Date());
    }

    /**
     * Returns "" when no USERNAME has been stored in the BRINORIX_GAMES preferences.
     */
    public static String UID(Context context) {
        // MODE_PRIVATE keeps the BRINORIX_GAMES file to this app; the writer of the user name must
        // use the same file name and key.
        SharedPreferences sph = context.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
        String uid = sph.getString("USERNAME", "");
        return uid;
    }

    public static String DATE_YYYY_MM_DD_FULL(long MILLI_SEC) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(MILLI_SEC);
        int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
        int MIN = calendar.get(Calendar.MINUTE);
        // Example: a timestamp at 00:30 local time gives HOUR 0 and MIN 30 < 59, so the date of
        // MILLI_SEC minus 86,400,000 is printed, the previous calendar day; at 01:00 the branch is
        // skipped. Calendar and SimpleDateFormat both use the default time zone, so the hour test
        // and the printed date agree.
        if (HOUR == new AppConstant().GAME_RESET_HOUR() && MIN < new AppConstant().GAME_RESET_MIN()) {
            return new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date(MILLI_SEC - DAY_MILLI));
        }
        return new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date(MILLI_SEC));
    }

    public static String DATE_YYYY_MM_DD_HALF(long MILLI_SEC) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(MILLI_SEC);
        int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
        int MIN = calendar.get(Calendar.MINUTE);
        if (HOUR == new AppConstant().GAME_RESET_HOUR() && MIN < new AppConstant().GAME_RESET_MIN()) {
            return new SimpleDateFormat("dd-MM-yyyy", new Locale("EN")).format(new Date(MILLI_SEC - DAY_MILLI));
        }
        return new SimpleDateFormat("dd-MM-yyyy", new Locale("EN")).format(new Date(MILLI_SEC));
    }

    public static String MILLI_TO_DATE_FULL(long MILLI_SEC) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(MILLI_SEC);
        int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
        int MIN = calendar.get(Calendar.MINUTE);
        if (HOUR == new AppConstant().GAME_RESET_HOUR() && MIN < new AppConstant().GAME_RESET_MIN()) {
            return new SimpleDateFormat("yyyy-MMM-dd | hh:mm:ss aa", new Locale("EN")).format(new Date(MILLI_SEC - DAY_MILLI));
        }
        return new SimpleDateFormat("yyyy-MMM-dd | hh:mm:ss aa", new Locale("EN")).format(new Date(MILLI_SEC));
    }

    public static String formatDate(long timeInMillis, String pattern) {
        // Unlike the other formatters, applies no reset shift and uses the device's default
        // locale, so month names and AM/PM markers follow the device language; an invalid pattern
        // makes the constructor throw IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(new Date(timeInMillis));
    }

    public static String TIME_HH_MM_SS(long MILLI_SEC) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(MILLI_SEC);
        int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
        int MIN = calendar.get(Calendar.MINUTE);
        if (HOUR == new AppConstant().GAME_RESET_HOUR() && MIN < new AppConstant().GAME_RESET_MIN()) {
            return new SimpleDateFormat("hh:mm:ss aa", new Locale("EN")).format(new Date(MILLI_SEC - DAY_MILLI));
        }
        return new SimpleDateFormat("hh:mm:ss aa", new Locale("EN")).format(new Date(MILLI_SEC));
    }

    public static String TIME_HH_MM(long MILLI_SEC) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(MILLI_SEC);
        int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
        int MIN = calendar.get(Calendar.MINUTE);
        if (HOUR == new AppConstant().GAME_RESET_HOUR() && MIN < new AppConstant().GAME_RESET_MIN()) {
            return new SimpleDateFormat("hh:mm aa", new Locale("EN")).format(new Date(MILLI_SEC - DAY_MILLI));
        }
        return new SimpleDateFormat("hh:mm aa", new Locale("EN")).format(new Date(MILLI_SEC));
    }

    public static String DURATION_MM_SS(long millis) {
        // Minutes are not capped at 59: 125,000 ms gives 2 minutes and 125 - 120 = 5 seconds,
        // "02:05", while 3,900,000 ms gives "65:00"; leftover milliseconds are dropped.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        String timeInMMSS = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        return timeInMMSS;
    }

    public final static String ADMIN_SUBSCRIPTION_TOPIC = "ADMIN";
    public final static String ALL_USERS_SUBSCRIPTION_TOPIC = "USERS";

    public static void setSubscriptionTopic(Context context, String topic) {
        // Subscription runs asynchronously and this returns at once; only a failed task shows a
        // toast, success is silent, and the listener holds the context until the task completes.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        String msg = "Subscription failed";
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public static void unSubscribeFromTopic(Context context, String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        String msg = "UnSubscription failed";
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public String DATABASE_URL() {
        return "https://your-project-id-default-rtdb.asia-southeast1.firebasedatabase.app/";
    }
    public static final String FCM_SEND_MESSAGE_URL =
            "https://fcm.googleapis.com/v1/projects/your-project-id/messages:send";
    public static final String FCM_AUTH_SCOPE =
            "https://www.googleapis.com/auth/firebase.messaging";
    /**
     * Exposes Kotlin's IO dispatcher to Java callers through the generated getIO accessor.
     */
    public static final CoroutineDispatcher dispatcherIO = Dispatchers.getIO();
}
