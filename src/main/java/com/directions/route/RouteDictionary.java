package com.directions.route;

import java.util.Locale;

/**
 * Duration and distance texts in the language of a routing answer ("el-gr" Greek, any other
 * English).
 */
public final class RouteDictionary {

    private RouteDictionary() {
    }

    private static boolean isGreek(String language) {
        return language != null && language.toLowerCase(Locale.ROOT).startsWith("el");
    }

    /**
     * Whole minutes, rounded up: "25 min", "1 h 5 min"; in Greek "25 λεπτά", "1 ώρ. 5 λεπτά".
     */
    public static String durationSecondsToText(int seconds, String language) {
        int minutes = (seconds + 59) / 60;
        String min = isGreek(language) ? " λεπτά" : " min";
        if (minutes < 60) {
            return minutes + min;
        }
        return minutes / 60 + (isGreek(language) ? " ώρ. " : " h ") + minutes % 60 + min;
    }

    /**
     * Metres below a kilometre, else kilometres with one decimal: "850 m", "1.2 km"; in Greek
     * "850 μ.", "1,2 χλμ".
     */
    public static String distanceMetersToText(int meters, String language) {
        if (meters < 1000) {
            return meters + (isGreek(language) ? " μ." : " m");
        }
        Locale locale = isGreek(language) ? new Locale("el", "GR") : Locale.US;
        return String.format(locale, "%.1f", meters / 1000.0) + (isGreek(language) ? " χλμ" : " km");
    }
}
