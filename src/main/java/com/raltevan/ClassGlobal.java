/*
 * Static helpers that several screens call: server URL constants, reverse geocoding of a position
 * to one address line, hiding the soft keyboard, decimal rounding, and a date picker that fills a
 * text field. getOnPouseBackground and getOnResumeBackground share the static pausedAt timestamp.
 * They must be called as a pause/resume pair so that a screen left in the background longer than
 * Act_Home.refMinutes reopens Act_Home and finishes itself.
 */
package com.raltevan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.raltevan.activity.Act_Home;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Server addresses and small helpers shared by every screen.
 */
public class ClassGlobal {
    public static final String Base_Url = "http://localhost:18085/";
    public static final String IMAGE_URL = Base_Url + "images/";
    /**
     * Intent action that the location receivers register for, as Fragment_Add_Remark_Dealer does.
     */
    public static final String BROADCAST_NAME = "com.raltevan.LOCATION_BROADCAST";

    /**
     * SystemClock.elapsedRealtime of the last pause, or -1 when no pause is pending, so a resume
     * with no pause before it counts as zero time away.
     */
    private static long pausedAt = -1;

    /**
     * Asks the geocoder for at most one result and returns its first address line, or "" when
     * there is no result, the line is null, or the lookup throws (for example with no geocoder
     * backend or no network).
     */
    public static String getGeoAddress(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a fresh View gives getWindowToken something to be called on.
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static double round(double value, int places) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 at 2 places
        // rounds HALF_UP to 2.68, whereas Math.round(2.675 * 100) / 100.0 gives 2.67 because 2.675
        // * 100 is 267.49999999999997.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static void selectDate(Activity activity, final EditText editText) {
        // One Calendar both sets the dialog's starting day (today) and formats the picked day, so
        // its time of day is kept but never shown.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                // The month argument is zero-based like Calendar's, so day 5 and month 2 print as
                // "05-03-" and the year; Locale.US keeps the digits ASCII whatever the device
                // locale.
                editText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public static void getOnPouseBackground() {
        pausedAt = SystemClock.elapsedRealtime();
    }

    public static void getOnResumeBackground(Activity activity) {
        // elapsedRealtime keeps counting while the device sleeps, so time away includes sleep;
        // resetting to -1 stops a second resume from reusing the same pause.
        long away = pausedAt < 0 ? 0 : SystemClock.elapsedRealtime() - pausedAt;
        pausedAt = -1;
        // refMinutes is in minutes and 60000L makes the product a long: with refMinutes 5 the
        // limit is 300000 ms, so 301000 ms away relaunches Act_Home, while 0 or less turns the
        // check off.
        if (Act_Home.refMinutes > 0 && away > Act_Home.refMinutes * 60000L) {
            Intent intent = new Intent(activity, Act_Home.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
