package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.directions.route.TransitType;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: language, network and location checks, Greek text matching that
 * ignores case and accents, tinting, and small number and text tools.
 */
public class MyUtils {

    private static MyUtils instance;

    public static MyUtils getInstance(Context context) {
        if (instance == null) {
            instance = new MyUtils();
        }
        return instance;
    }

    /**
     * True unless the device language is Greek.
     */
    public static boolean isNotGreek() {
        return !"el".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isNotGreek(Context context) {
        return !"el".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * "el" on a Greek device, else "en".
     */
    public static String getCurrentLang() {
        return isNotGreek() ? "en" : "el";
    }

    /**
     * The index of the n-th (1-based) occurrence of sub in str, or -1 if there are fewer.
     */
    public static int nthOccurrence(String str, String sub, int n) {
        int index = -1;
        for (int i = 0; i < n; i++) {
            index = str.indexOf(sub, index + 1);
            if (index == -1) {
                return -1;
            }
        }
        return index;
    }

    public static boolean stringsEqualCheckNulls(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static void fillColorMenu(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Tints the view's compound drawables.
     */
    public static void fillColorViewItem(TextView view, int color) {
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Trolley numbers carry a one-character prefix "5" before the vehicle's own number (e.g.
     * "5123"); every other vehicle is a bus.
     */
    public static TransitType transitTypeOfVehicle(String vehicleNo) {
        if (vehicleNo != null && vehicleNo.length() > 3 && vehicleNo.startsWith("5")) {
            return TransitType.Trolley;
        }
        return TransitType.Bus;
    }

    /**
     * Draws a view that is not attached to a window (a map marker layout) into a bitmap.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable(Context context) {
        return isConnectedToInternet(context);
    }

    public boolean isGps_enabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isMobileLocation_enabled(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /**
     * The text in lower case without accents, one character for each character of text, so that
     * an index in it is an index in text too. "Άγιος" gives "αγιοσ".
     */
    private static String fold(String text) {
        StringBuilder folded = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            String base = Normalizer.normalize(String.valueOf(text.charAt(i)), Normalizer.Form.NFD);
            char c = Character.toLowerCase(base.charAt(0));
            folded.append(c == 'ς' ? 'σ' : c);
        }
        return folded.toString();
    }

    public boolean contains(String text, String query) {
        return containsIndex(text, query) != -1;
    }

    public boolean equals(String text, String query) {
        return fold(text).equals(fold(query));
    }

    public boolean startsWith(String text, String query) {
        return fold(text).startsWith(fold(query));
    }

    /**
     * Where query stands in text, ignoring case and accents, or -1.
     */
    public int containsIndex(String text, String query) {
        return fold(text).indexOf(fold(query));
    }

    /**
     * The address lines joined by ", ".
     */
    public String createFormattedAddressFromAddress(Address address) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        if (lines.isEmpty() && address.getFeatureName() != null) {
            lines.add(address.getFeatureName());
        }
        return android.text.TextUtils.join(", ", lines);
    }

    /**
     * The current time in the device's time format.
     */
    public String getCurDateAsSystem(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date());
    }
}
