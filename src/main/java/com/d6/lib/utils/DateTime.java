/*
 * Turns a past timestamp into a relative "ago" label. The constructor fixes the gap between now
 * and the timestamp once. getTimeString then chooses the unit with strict thresholds: a minute or
 * less gives "now", then minutes, hours and days, each rounded to the nearest whole unit. Anything
 * over a week gives the full date.
 */
package com.d6.lib.utils;

import android.content.Context;

import com.d6.lib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {

    public static final long SECONDS = 60L;
    public static final long MINUTES = 60L;
    public static final long HOURS = 24L;
    public static final long ONE_DAY = 86400000L;
    public static final long ONE_WEEK = 604800000L;
    public static final long ONE_HOUR = 3600000L;
    public static final long ONE_MINUTE = 60000L;
    public static final long ONE_SECOND = 1000L;

    private Long time;
    private Long timeDifference;
    private Calendar calendar = Calendar.getInstance();
    private Context context;

    public DateTime(Context context, Long timeStamp) {
        this.time = timeStamp;

        // The difference is frozen at construction, so a reused instance keeps its original label.
        // A future timestamp gives a negative difference, which shows as "now".
        this.timeDifference = calendar.getTimeInMillis() - timeStamp;
        this.context = context;
    }

    public String getTimeString() {

        String numOfSM = "0";
        // Strict comparisons mean exactly 60000 ms still shows "now".
        if (timeDifference > ONE_MINUTE) {
            if (timeDifference > ONE_HOUR) {
                if (timeDifference > ONE_DAY) {
                    if (timeDifference > ONE_WEEK) {
                        return calculateDate();
                    }
                    // Rounding picks the count: 1.4 days rounds to 1 and uses day_ago, while 1.5
                    // days (129,600,000 ms) rounds to 2 and uses days_ago.
                    numOfSM = String.valueOf(calculateDays());

                    if (numOfSM.equals("1")) {
                        return String.format(context.getString(R.string.day_ago), Integer.parseInt(numOfSM));
                    } else {
                        return String.format(context.getString(R.string.days_ago), Integer.parseInt(numOfSM));
                    }
                }
                // For example, 90 minutes is 1.5 hours, which rounds to 2 hours; 23.6 hours rounds
                // to 24.
                numOfSM = String.valueOf(calculateHours());
                if (numOfSM.equals("1")) {
                    return String.format(context.getString(R.string.hour_ago), Integer.parseInt(numOfSM));
                } else if (numOfSM.equals("0")) {
                    return String.format(context.getString(R.string.hours_ago), 24);
                } else {
                    return String.format(context.getString(R.string.hours_ago), Integer.parseInt(numOfSM));
                }
            }
            // For example, 61 s rounds to 1 (minute_ago), and 59.6 min rounds to 60 (minutes_ago).
            numOfSM = String.valueOf(calculateMinutes());
            if (numOfSM.equals("1")) {
                return String.format(context.getString(R.string.minute_ago), Integer.parseInt(numOfSM));
            } else {
                return String.format(context.getString(R.string.minutes_ago), Integer.parseInt(numOfSM));
            }
        }
        return context.getString(R.string.now);
    }

    private String calculateSeconds() {
        double milliseconds = timeDifference;
        return String.valueOf((Math.round(milliseconds * 1.0 / ONE_SECOND)));
    }

    private String calculateMinutes() {

        double milliseconds = timeDifference;
        return String.valueOf((Math.round(milliseconds * 1.0 / ONE_MINUTE)));
    }

    private String calculateHours() {
        double milliseconds = timeDifference;
        return String.valueOf((Math.round(milliseconds * 1.0 / ONE_HOUR)));
    }

    private String calculateDays() {
        double milliseconds = timeDifference;
        return String.valueOf(Math.round(milliseconds * 1.0 / ONE_DAY));
    }

    public String calculateDate() {
        // Uses the device's default locale for month names, for example "3 March 2021" style.
        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
        return formatter.format(new Date(time));
    }
}
