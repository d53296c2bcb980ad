package utils;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Day names for the day numbers of reminders, which count as java.util.Calendar does (1 is
 * Sunday).
 */
public class DateUtils {

    public static String getDayName(Integer dayId, Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return new DateFormatSymbols(locale).getWeekdays()[dayId];
    }
}
