/*
 * Each instance reads and writes the LOCATION_HISTORY table through the App's shared database
 * session: addLocationHistory appends a row, getLocationRouteHistory reads every row in insert
 * order and truncateDatabase empties the table. The static dialog helpers need no instance.
 */
package com.raltevan.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.raltevan.ClassGlobal;
import com.raltevan.R;

import org.greenrobot.greendao.database.Database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Location broadcast, the route history (table LOCATION_HISTORY of the app's database) and the
 * one shared progress dialog.
 */
public class Utilities {
    /**
     * Static, so one dialog is shared across every activity; showing a new one first dismisses the
     * old.
     */
    private static ProgressDialog progressDialog;
    private Database db;

    public Utilities(Context context) {
        // The application context must be App, or the cast throws ClassCastException.
        db = ((App) context.getApplicationContext()).getDaoSession().getDatabase();
    }

    public void broadcastLocation(Context context, double latitude, double longitude) {
        Intent intent = new Intent(ClassGlobal.BROADCAST_NAME);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        // setPackage keeps the broadcast inside this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void addLocationHistory(double latitude, double longitude) {
        // Local time in a fixed US locale, so the digits stay ASCII and the text sorts by time.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        db.execSQL("INSERT INTO LOCATION_HISTORY (LATITUDE, LONGITUDE, LOCATION_TIME) VALUES (?, ?, ?)",
                new Object[]{latitude, longitude, time});
    }

    /**
     * The recorded fixes, oldest first, as "lat,lng,time;lat,lng,time;...".
     */
    public String getLocationRouteHistory() {
        StringBuilder history = new StringBuilder();
        // rowid order is insertion order; each row ends with ';', so two rows give
        // lat,lng,time;lat,lng,time; and an empty table gives an empty string.
        Cursor cursor = db.rawQuery("SELECT LATITUDE, LONGITUDE, LOCATION_TIME FROM LOCATION_HISTORY ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                history.append(cursor.getDouble(0)).append(',').append(cursor.getDouble(1)).append(',')
                        .append(cursor.getString(2)).append(';');
            }
        } finally {
            cursor.close();
        }
        return history.toString();
    }

    public void truncateDatabase() {
        db.execSQL("DELETE FROM LOCATION_HISTORY");
    }

    public static void showProgressDialog(Activity activity) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later show starts fresh.
        progressDialog = null;
    }
}
